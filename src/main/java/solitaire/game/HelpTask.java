package solitaire.game;

/**
 * Blinks the picked FreeCell free cell every 500 ms while it is picked, then clears the blink
 * phase and the guard that startHelp set.
 */
final class HelpTask extends Thread {

    private final GameScreen screen;

    HelpTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        while (this.screen.selectedPile != -1) {
            try {
                this.screen.cancelled = !this.screen.cancelled;
                this.screen.repaint();
                Thread.sleep(500L);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
            }
        }
        this.screen.cancelled = false;
        this.screen.helpRunning = false;
        this.screen.repaint();
    }
}
