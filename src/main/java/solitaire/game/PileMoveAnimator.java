package solitaire.game;

import solitaire.model.Card;

/**
 * Slides a card on a PyramidCanvas, then clears the slot it came from and refills reserve slot 0
 * from the end of pyramidStock.
 */
final class PileMoveAnimator extends Thread {

    private final int toX;
    private final int fromX;
    private final int toY;
    private final int fromY;
    private final Card card;
    private final PyramidCanvas table;

    PileMoveAnimator(PyramidCanvas table, int toX, int fromX, int toY, int fromY, Card card) {
        this.table = table;
        this.toX = toX;
        this.fromX = fromX;
        this.toY = toY;
        this.fromY = fromY;
        this.card = card;
    }

    public final void run() {
        this.table.gettingCardAnim = true;

        // Determine the card's movement
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;

        int stepX = deltaX / this.table.fanDepth;
        int stepY = deltaY / this.table.fanDepth;
        int remainderY = deltaY - stepY * this.table.fanDepth;
        int remainderX = deltaX - stepX * this.table.fanDepth;

        // As in MoveAnimator, floatX is seeded from the Y values and floatY from the X values, and
        // the loop adds the steps the same way, so the pairing stays consistent.
        this.table.moveX = fromY + remainderY;
        this.table.moveY = fromX + remainderX;
        this.table.fromStock = this.card.image;
        this.table.selected = true;

        for (int step = 0; step < this.table.fanDepth; step++) {
            this.table.moveX += stepY;
            this.table.moveY += stepX;
            this.table.repaint();
           
            try {
                Thread.sleep(this.table.cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.table.selected = false;

        // flipPending selects whether the card left a pyramid column at dragOffset or a reserve
        // slot at lastCol.
        if (this.table.flip) {
            this.table.columns[this.table.selectedRow].setElementAt(null, this.table.selectedCol);
        } else {
            this.table.reserveCards.setElementAt(null, this.table.tmpRow);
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

        if (this.table.isActive()) {
            this.table.showGameOver = true;
            this.table.repaint();
        }

        this.table.gettingCardAnim = false;
    }
}
