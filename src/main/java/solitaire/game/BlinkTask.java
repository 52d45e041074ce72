package solitaire.game;

/**
 * Blinks the picked column every 500 ms while one is picked, then clears the blink phase and the
 * guard that startBlink set, so the next pick blinks again.
 */
final class BlinkTask extends Thread {

    private final GameScreen screen;

    BlinkTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Runs until fromColumn is set to -1 elsewhere; an interrupted sleep is only logged and
        // the loop goes on.
        while (this.screen.fromColumn != -1) {
            try {
                this.screen.blinkOn = !this.screen.blinkOn;
                this.screen.repaint();
                Thread.sleep(500L);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
            }
        }
        // Ending with blinkOn false leaves the column unhighlighted once the pick is dropped.
        this.screen.blinkOn = false;
        this.screen.blinking = false;
        this.screen.repaint();
    }
}
