package solitaire.game;

import solitaire.model.Card;

/**
 * Slides a card into the reserve on a TriPeaksCanvas, then scores the move and checks for a win.
 */
final class MoveAnimator extends Thread {

    private final int toY;
    private final int fromY;
    private final int toX;
    private final int fromX;
    private final Card card;
    private final TriPeaksCanvas table;

    MoveAnimator(TriPeaksCanvas table, int toY, int fromY, int toX, int fromX, Card card) {
        this.table = table;
        this.toY = toY;
        this.fromY = fromY;
        this.toX = toX;
        this.fromX = fromX;
        this.card = card;
        // The table is busy from the moment the move is made, on the caller's thread, so no
        // second move can start before this one has slid its card into the reserve.
        this.table.busy = true;
    }

    public final void run() {
        
        // Determine the card's movement
        int deltaY = toY - fromY;
        int deltaX = toX - fromX;

        // The move is split into fanDepth equal integer steps, and the remainder is applied up
        // front so the card ends exactly on target. Example: deltaX 50 with fanDepth 8 gives step
        // 6 and remainder 2, and 2 + 8 * 6 = 50.
        int stepY = deltaY / this.table.fanDepth;
        int stepX = deltaX / this.table.fanDepth;

        int remainderX = deltaX - stepX * this.table.fanDepth;
        int remainderY = deltaY - stepY * this.table.fanDepth;

        this.table.animX = fromX + remainderX;
        this.table.animY = fromY + remainderY;
        this.table.animImage = this.card.image;

        this.table.animatingCard = true;

        for (int step = 0; step < this.table.fanDepth; step++) {
            this.table.animX += stepX;
            this.table.animY += stepY;
            this.table.repaint();
            try {
                Thread.sleep(this.table.cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.table.animatingCard = false;
        this.table.reserveCards.addElement(this.card);
        // The reserve keeps only its newest card.
        if (this.table.reserveCards.size() > 1) {
            this.table.reserveCards.removeElementAt(0);
        }

        // Score rises only while the game is not yet won.
        if(!this.table.won)
            this.table.score++;

        // A won game was already recorded and deleted by isWon, so it is not saved again.
        if(!this.table.won)
            this.table.saveRecord();
        this.table.repaint();

        if (this.table.isWon()) {
            this.table.won = true;
            this.table.repaint();
        }
        this.table.busy = false;
    }
}
