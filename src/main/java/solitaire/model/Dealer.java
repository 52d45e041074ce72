package solitaire.model;

import java.util.Vector;

/**
 * Deals new shuffled decks: one 52-card deck, or for Spider two decks (104 cards) made of 1, 2
 * or 4 suits.
 */
public final class Dealer {
    private int decks;
    private int suits;

    public Dealer() {
        this(1, 4);
    }

    public Dealer(int decks, int suits) {
        this.decks = decks;
        // Any count but 1 or 2 deals four suits. MenuScreen passes 0 when no suit row is picked;
        // its Continue passes 0 too, but SpiderCanvas restores a saved game without a Dealer.
        this.suits = suits == 1 || suits == 2 ? suits : 4;
    }

    /**
     * Returns new Cards in a new random order on each call, so every game can give them images
     * of its own card set.
     */
    public Vector getCards() {
        Card[] cards = new Card[this.decks * 52];
        for (int index = 0; index < cards.length; ++index) {
            // Ranks cycle 1..13, and each block of 13 takes the next suit modulo suits. For
            // example, 2 decks of 2 suits give suits 0,1,0,1,...: 104 cards with four copies of
            // each card.
            cards[index] = new Card(index % 13 + 1, index / 13 % this.suits);
        }
        return GameStore.shuffle(cards);
    }
}
