package solitaire.model;

import javax.microedition.lcdui.Image;

/**
 * A playing card. Within a suit the rank runs Two (1) to King (12), with the Ace high at 13, so
 * rank + suit * 13 gives the image keys 1..52. The colour follows from the suit.
 */
public final class Card {
    public static final int TWO = 1;
    public static final int KING = 12;
    public static final int ACE = 13;
    public int rank;
    public int suit;
    public int colour;
    public Image image;

    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
        // Colours alternate by suit: suits 0 and 2 share one colour, and suits 1 and 3 share the
        // other.
        this.colour = suit % 2;
    }
}
