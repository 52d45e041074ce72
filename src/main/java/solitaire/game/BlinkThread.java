package solitaire.game;

/**
 * Toggles the blink phase every 500 ms while a waste card is picked. It exits once
 * selectedWaste returns to -1.
 */
final class BlinkThread extends Thread {

    private final PyramidCanvas canvas;

    BlinkThread(PyramidCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        while (this.canvas.selectedWaste != -1) {
            try {
                this.canvas.blinkOn = !this.canvas.blinkOn;
                this.canvas.repaint();
                Thread.sleep(500L);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Error ocurred").append(e).toString());
            }
        }
    }
}
