package solitaire.game;

/**
 * Blinks the picked FreeCell free cell every 500 ms while it is picked, then clears the blink
 * phase and the guard that startCellBlink set.
 */
final class CellBlinkTask extends Thread {

    private final GameScreen screen;

    CellBlinkTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Runs until selectedPile is set to -1 elsewhere; an interrupted sleep is only logged and
        // the loop goes on.
        while (this.screen.selectedPile != -1) {
            try {
                this.screen.blinkOn = !this.screen.blinkOn;
                this.screen.repaint();
                Thread.sleep(500L);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
            }
        }
        // Ending with blinkOn false leaves the cell unhighlighted once the pick is dropped.
        this.screen.blinkOn = false;
        this.screen.cellBlinking = false;
        this.screen.repaint();
    }
}
