/*
 * Starts the card game application: the constructor reads the saved theme into variant, builds the
 * menu screen once and shows a splash screen that leads to it. On resume startApp restarts the
 * clock of the game held in currentCanvas, and pauseApp stops it, so play time only runs while the
 * application is active. Both skip the clock when currentCanvas holds no game screen.
 */
package solitaire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import solitaire.game.GameScreen;
import solitaire.game.SplashScreen;
import solitaire.model.GameStore;

public class Solitaire extends MIDlet {

    public MenuScreen menuScreen = null;
    public int gameIndex = 0;
    public int variant = 0;
    public GameScreen currentCanvas;
    private boolean firstStart = true;

    
    static {
        String[] storeNames = {"0_store13", "1_store13", "2_store13", "3_store13", "4_store13", "5_store13"
                    , "6_store12", "7_store12", "8_store12"};
    }

    public Solitaire() {
        // variant is read before any screen exists because GolfCanvas builds its background and
        // card-back file names from it.
        this.variant = GameStore.loadTheme();

        if (menuScreen == null) {
            menuScreen = new MenuScreen(this, Display.getDisplay(this));
        }

        try {
            new SplashScreen("/splash.jpg", Display.getDisplay(this), menuScreen);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error").append(ex).toString());
        }
    }

    /**
     * startApp loads the card images on the first start and restarts the
     * clock of the current game when the application is resumed.
     */
    public void startApp() {
        // The image load on the first call fills the shared card images that game screens later
        // fetch with the same argument.
        if (firstStart) {

            GameStore.loadCardImages(2);
            firstStart = false;   
        }
        else {
         
            if(currentCanvas != null)
                currentCanvas.startClock();
            
        }
        System.out.println("StartApp");
    }

    /**
     * exitApp is used to exit the application
     */
    public final void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void pauseApp() {
       
       if(currentCanvas != null)
            currentCanvas.stopClock();
        System.out.println("AT MAIN PAUSE");
      
    }

    public void destroyApp(boolean unconditional) {
    }
    
}
