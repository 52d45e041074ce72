package solitaire.game;

/**
 * Blinks the picked Klondike waste card every 500 ms while it is picked, then clears its blink
 * phase and the guard that startSluff set.
 */
final class SluffTask extends Thread {

    private final GameScreen screen;

    SluffTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Runs until the card is put down. An interrupted sleep is logged and the loop goes on.
        while (this.screen.selectedCard != -1) {
            try {
                this.screen.sluffBlinkOn = !this.screen.sluffBlinkOn;
                this.screen.repaint();
                Thread.sleep(500L);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
            }
        }
        // Leaves the card drawn in its normal state.
        this.screen.sluffBlinkOn = false;
        this.screen.sluffBlinking = false;
        this.screen.repaint();
    }
}
