/*
 * Slides a chosen card across a PyramidCanvas on its own thread and then updates the table. run
 * raises gettingCardAnim for its whole length. It steps moveX and moveY fanDepth times with pauses
 * of cardStep ms while sliding is true. It then clears the card's source, refills reserve slot 0
 * from the top of secondWaste, saves unless the game is over, sets cardImg back to def and checks
 * for a win. fromPyramid, selectedRow, selectedCol and wasteSlot are read only after the slide, so
 * they must still describe the source when it ends.
 */
package solitaire.game;

import solitaire.model.Card;

final class PileMoveAnimator extends Thread {

    private final int toY;
    private final int fromY;
    private final int toX;
    private final int fromX;
    private final Card card;
    private final PyramidCanvas table;

    PileMoveAnimator(PyramidCanvas table, int toY, int fromY, int toX, int fromX, Card card) {
        this.table = table;
        this.toY = toY;
        this.fromY = fromY;
        this.toX = toX;
        this.fromX = fromX;
        this.card = card;
    }

    public final void run() {
        this.table.gettingCardAnim = true;

        // Determine the card's movement
        int deltaY = toY - fromY;
        int deltaX = toX - fromX;

        // For example, a 50 px move with fanDepth 8 gives stepX 6 and remainderX 2, so the card
        // starts 2 px along and lands exactly after 8 steps of 6.
        int stepY = deltaY / this.table.fanDepth;
        int stepX = deltaX / this.table.fanDepth;
        int remainderX = deltaX - stepX * this.table.fanDepth;
        int remainderY = deltaY - stepY * this.table.fanDepth;

        this.table.moveX = fromX + remainderX;
        this.table.moveY = fromY + remainderY;
        this.table.movingImage = this.card.image;
        this.table.sliding = true;

        for (int step = 0; step < this.table.fanDepth; step++) {
            this.table.moveX += stepX;
            this.table.moveY += stepY;
            this.table.repaint();
           
            try {
                Thread.sleep(this.table.cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.table.sliding = false;

        // fromPyramid tells whether the card left the pyramid at selectedRow, selectedCol or
        // reserve slot wasteSlot.
        if (this.table.fromPyramid) {
            this.table.columns[this.table.selectedRow].setElementAt(null, this.table.selectedCol);
        } else {
            this.table.reserveCards.setElementAt(null, this.table.wasteSlot);
        }

        if (this.table.reserveCards.elementAt(0) == null && this.table.secondWaste.size() != 0) {
            this.table.reserveCards.setElementAt(this.table.secondWaste.elementAt(this.table.secondWaste.size() - 1), 0);
            this.table.secondWaste.removeElementAt(this.table.secondWaste.size() - 1);
        }
        // A slide that ends after the win leaves the cleared save deleted.
        if (!this.table.showGameOver) {
            this.table.saveRecord();
        }
        this.table.cardImg = this.table.def;
        this.table.repaint();

        if (this.table.isWon()) {
            this.table.showGameOver = true;
            this.table.repaint();
        }

        this.table.gettingCardAnim = false;
    }
}
