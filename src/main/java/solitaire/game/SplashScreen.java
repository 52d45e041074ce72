package solitaire.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start-up picture. It makes itself current when built and, about two seconds later, shows
 * the next screen once; a missing image leaves a black screen and still goes on.
 */
public final class SplashScreen extends Canvas implements Runnable {

    private Image splashImage = null;
    private Display display;
    private Displayable next;

    public SplashScreen(String image, Display display, Displayable next) {
        this.display = display;
        this.next = next;
        setFullScreenMode(true);
        try {
            splashImage = Image.createImage(image);
        } catch (Exception e) {
            System.out.println("Error loading splash " + e);
        }
        // Made current before the thread starts, so the two seconds count from when the splash is
        // showing.
        display.setCurrent(this);
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (splashImage != null) {
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void run() {
        try {
            // An interrupted sleep is logged and the next screen is still shown, so start-up never
            // halts here.
            Thread.sleep(2000);
        } catch (Exception e) {
            System.out.println("Error" + e);
        }
        display.setCurrent(next);
    }
}
