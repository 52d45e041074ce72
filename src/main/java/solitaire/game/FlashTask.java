package solitaire.game;

/**
 * Shows "Invalid move!" for 700 ms after a refused move. The flag is set when the task is made,
 * so a second startPulse during the flash starts no second task.
 */
final class FlashTask extends Thread {

    private final GameScreen screen;

    FlashTask(GameScreen screen) {
        this.screen = screen;
        this.screen.invalidMoveShown = true;
    }

    public final void run() {
        try {
            this.screen.repaint();
            Thread.sleep(700L);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
        }
        // The flag is cleared even when the sleep throws, so a later startPulse can flash again,
        // and the repaint removes the notice.
        this.screen.invalidMoveShown = false;
        this.screen.repaint();
    }
}
