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
        // Spider passes 0 suits when it continues a save; a full deck is dealt then.
        this.suits = suits == 1 || suits == 2 ? suits : 4;
    }

    /**
     * Returns new Cards in a new random order on each call, so every game can give them images
     * of its own card set.
     */
    public Vector getCards() {
        Card[] cards = new Card[this.decks * 52];
        for (int index = 0; index < cards.length; ++index) {
            cards[index] = new Card(index % 13 + 1, index / 13 % this.suits);
        }
        return GameStore.shuffle(cards);
    }
}
