/*
 * Plays Pyramid through the Phone harness: each test opens a fresh game from the main menu, stages
 * a layout by swapping cards of chosen ranks into place, then acts with keys and taps and checks
 * the board, the score and the GameStore records. put and clearRowsFrom rig the deal directly in
 * the screen's vectors, and the placed list keeps one put from taking a card an earlier put dealt.
 * board flattens the seven rows, the stock, the two reserve slots and the spill pile into one
 * string, so a state can be compared before and after a refused move, an undo or a restore. Tests
 * that change the board call saved so the store is written before the next input or assertion.
 */
package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.Phone.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import solitaire.model.Card;
import solitaire.model.GameStore;

/** Pyramid (game 3) played from the main menu with keys and taps. */
public class PyramidTest {
    /**
     * Ranks sit one below the face value, as in SpiderTest.card: a Queen (face 12) is 11 and a
     * Jack (face 11) is 10, so a pair adding to thirteen by face, such as Queen and Ace, is what
     * the game accepts.
     */
    private static final int QUEEN = 11, JACK = 10;
    /**
     * Reassigned after Continue, because the restored game is a new screen object.
     */
    private PyramidCanvas g;

    @Before
    public void newPyramid() {
        start();
        g = (PyramidCanvas) newGame(3, 0);
    }

    private static int rank(Vector v, int i) {
        Card c = (Card) v.elementAt(i);
        // An emptied slot gives -1, so put never picks a hole as a card of the wanted rank.
        return c == null ? -1 : c.rank;
    }

    /** Cards that put has dealt in this test, which a later put leaves where they are. */
    private final Vector placed = new Vector();

    /** Deals a card of the rank into v[i], swapped with one from the stock or the pyramid. */
    private void put(Vector v, int i, int rank) {
        Vector from = null;
        int at = -1;
        // Looks in the stock first, from its end, skipping the target slot itself and any card an
        // earlier put placed; at stays -1 until a match, which also stops the loop.
        for (int k = g.stockCards.size() - 1; k >= 0 && at < 0; k--) {
            if ((v != g.stockCards || k != i) && rank(g.stockCards, k) == rank
                    && !placed.contains(g.stockCards.elementAt(k))) {
                from = g.stockCards;
                at = k;
            }
        }
        // Then tries the pyramid, row r holding r + 1 cards.
        for (int r = 0; r < 7 && at < 0; r++) {
            for (int j = 0; j <= r && at < 0; j++) {
                if ((v != g.columns[r] || j != i) && rank(g.columns[r], j) == rank
                        && !placed.contains(g.columns[r].elementAt(j))) {
                    from = g.columns[r];
                    at = j;
                }
            }
        }
        // Swapping rather than overwriting keeps each of the 52 cards dealt once: the displaced
        // card takes the donor's place.
        Object c = from.elementAt(at);
        from.setElementAt(v.elementAt(i), at);
        v.setElementAt(c, i);
        placed.addElement(c);
    }

    /** Empties every pyramid row from the given one down. */
    private void clearRowsFrom(int row) {
        for (int r = row; r < 7; r++) {
            for (int j = 0; j <= r; j++) {
                // Slots are set to null, not removed, so each row keeps r + 1 entries and indices
                // still match positions.
                g.columns[r].setElementAt(null, j);
            }
        }
    }

    private void tapCard(int row, int col) {
        // Rows are 16 apart and each row above the bottom sits 11 further right; cards are 25
        // apart. Example: row 6, col 6 taps (157, 118); row 0, col 0 taps (73, 22).
        tap(11 * (6 - row) + 25 * col + 7, 17 + 16 * row + 5);
    }

    private void tapStock() {
        tap(20, 180);
    }

    private void tapRightSlot() {
        tap(140, 180);
    }

    private void waitGone(final int row, final int col) {
        waitFor("the card to go", new Check() {
            public boolean holds() {
                // Waiting for the animation flag too keeps the next input from landing
                // mid-animation.
                return g.columns[row].elementAt(col) == null && !g.gettingCardAnim;
            }
        });
        saved();
    }

    private static String code(Object card) {
        // Suit and rank make a key that is unique per card, and "-" marks an empty slot.
        return card == null ? "-" : ((Card) card).suit + "/" + ((Card) card).rank;
    }

    private static String codes(Vector v) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            b.append(code(v.elementAt(i))).append(' ');
        }
        return b.toString();
    }

    /** Turns cards one at a time, each save done before the next key. */
    private static void turn(int times) {
        for (int i = 0; i < times; i++) {
            // FIRE turns a card only while the cursor is on the stock, so callers move it there
            // first.
            key(FIRE);
            saved();
        }
    }

    private String board() {
        StringBuffer b = new StringBuffer();
        for (int r = 0; r < 7; r++) {
            b.append(codes(g.columns[r])).append("| ");
        }
        // a restored empty spill pile holds one null
        return b.append(codes(g.stockCards)).append("| ").append(codes(g.reserveCards)).append("| ")
                .append(codes(g.secondWaste).replaceAll("- ", "")).toString();
    }

    @Test
    public void newGameDealsSevenRowsAndAStock() {
        // The set proves the 28 pyramid cards and 24 stock cards are 52 different cards.
        java.util.HashSet<String> seen = new java.util.HashSet<String>();
        for (int r = 0; r < 7; r++) {
            assertEquals(r + 1, g.columns[r].size());
            for (int j = 0; j <= r; j++) {
                assertTrue(seen.add(code(g.columns[r].elementAt(j))));
            }
        }
        assertEquals(24, g.stockCards.size());
        for (int i = 0; i < 24; i++) {
            assertTrue(seen.add(code(g.stockCards.elementAt(i))));
        }
        assertEquals("- - ", codes(g.reserveCards));
        assertEquals(0, g.score);
        assertTrue(GameStore.hasSavedStack("Pyramid"));
    }

    @Test
    public void anUncoveredKingGoesAloneByKeyAndByTap() {
        // Kings at both ends of the bottom row: the cursor starts on the first, so FIRE removes
        // it, and a tap removes the other; each king scores 1.
        put(g.columns[6], 0, Card.KING);
        put(g.columns[6], 6, Card.KING);
        key(FIRE);
        assertNull(g.columns[6].elementAt(0));
        assertEquals(1, g.score);
        saved();
        tapCard(6, 6);
        assertNull(g.columns[6].elementAt(6));
        assertEquals(2, g.score);
        saved();
        // The stored score is the text before a colon.
        assertTrue(GameStore.loadScore("Pyramid").startsWith("2:"));
    }

    @Test
    public void cardsMakingThirteenArePairedByKeysAndByTaps() {
        // Queen with Ace by keys and Jack with a Two from a reserve slot by taps; each pair scores
        // 2, giving 4 in total.
        put(g.columns[6], 0, QUEEN);
        put(g.columns[6], 1, Card.ACE);
        put(g.columns[6], 3, JACK);
        put(g.stockCards, 0, Card.TWO);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        // The picked card goes at once, while its partner is checked only after waitGone.
        assertNull(g.columns[6].elementAt(0));
        waitGone(6, 1);
        assertEquals(2, g.score);
        tapStock();
        // Two turns move the stock's first card, the Two, from slot 1 into slot 0.
        tapStock();
        assertEquals(Card.TWO, rank(g.reserveCards, 0));
        tapCard(6, 3);
        tapRightSlot();
        assertNull(g.columns[6].elementAt(3));
        waitFor("the slot to clear", new Check() {
            public boolean holds() {
                return g.reserveCards.elementAt(0) == null && !g.gettingCardAnim;
            }
        });
        assertEquals(4, g.score);
    }

    @Test
    public void aKeyWhileAPairSlidesLeavesTheOtherCards() {
        put(g.columns[6], 0, QUEEN);
        put(g.columns[6], 1, Card.ACE);
        // A RIGHT pressed while the pair slides must leave this neighbour in place.
        Object next = g.columns[6].elementAt(2);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        waitGone(6, 1);
        assertSame(next, g.columns[6].elementAt(2));
        assertEquals(2, g.score);
    }

    @Test
    public void selectOnTheStockTurnsACardAndTheOlderSpills() {
        Object first = g.stockCards.elementAt(0), second = g.stockCards.elementAt(1), third = g.stockCards.elementAt(2);
        key(DOWN);
        key(FIRE);
        // The first turned card lands in slot 1; after three turns the newest is in slot 1, the
        // one before in slot 0 and the oldest is spilled, leaving 24 - 3 = 21.
        assertSame(first, g.reserveCards.elementAt(1));
        assertNull(g.reserveCards.elementAt(0));
        key(FIRE);
        key(FIRE);
        assertSame(third, g.reserveCards.elementAt(1));
        assertSame(second, g.reserveCards.elementAt(0));
        assertSame(first, g.secondWaste.lastElement());
        assertEquals(21, g.stockCards.size());
    }

    @Test
    public void anEmptyStockIsDealtAgainAtMostTwice() {
        Object first = g.stockCards.elementAt(0);
        key(DOWN);
        for (int pass = 1; pass <= 3; pass++) {
            // Each pass turns all 24 cards; the next FIRE redeals, and recycleCount stops at 2, so
            // a third emptying leaves the stock empty.
            keys(FIRE, 24);
            assertEquals(0, g.stockCards.size());
            key(FIRE);
            assertEquals(Math.min(pass, 2), g.recycleCount);
            assertEquals(pass < 3 ? 24 : 0, g.stockCards.size());
            if (pass == 1) {
                // The first redeal restores the original stock order.
                assertSame(first, g.stockCards.elementAt(0));
            }
        }
    }

    @Test
    public void aRefusedPairDoesNothing() {
        // Two fives make ten, so the pair is refused: board and score stay the same, the pick is
        // dropped and the cursor still moves to column 2.
        put(g.columns[6], 0, 5);
        put(g.columns[6], 1, 5);
        String before = board();
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals(before, board());
        assertEquals(-1, g.fromColumn);
        assertEquals(0, g.score);
        key(RIGHT);
        assertEquals(2, g.selectedCol);
    }

    @Test
    public void aPickedPyramidOrWasteCardBlinks() {
        put(g.columns[6], 0, 5);
        put(g.stockCards, 0, 5);
        key(FIRE);
        // fromColumn holds the picked pyramid column, and blinkOn must toggle on and off.
        assertEquals(0, g.fromColumn);
        waitFor("a pyramid blink", new Check() {
            public boolean holds() {
                return g.blinkOn;
            }
        });
        waitFor("a pyramid blink", new Check() {
            public boolean holds() {
                return !g.blinkOn;
            }
        });
        // RIGHT_SOFT drops the pick, then the turned five in the waste is picked instead.
        key(RIGHT_SOFT);
        assertEquals(-1, g.fromColumn);
        key(DOWN);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals(0, g.selectedWaste);
        waitFor("a waste blink", new Check() {
            public boolean holds() {
                return g.blinkOn;
            }
        });
        waitFor("a waste blink", new Check() {
            public boolean holds() {
                return !g.blinkOn;
            }
        });
        assertFalse(g.sliding);
    }

    @Test
    public void theBarShowsTimeAndScore() throws Exception {
        put(g.columns[6], 0, Card.KING);
        key(FIRE);
        final int start = g.elapsedSeconds;
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds > start;
            }
        });
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(176, 220);
        // Painting into an off-screen 176 x 220 image sets the layout fields checked below.
        g.paint(shot.getGraphics());
        assertEquals(176, g.screenWidth);
        assertEquals(220, g.buttonY);
        assertEquals(1, g.score);
    }

    @Test
    public void undoGoesBackOneMove() {
        put(g.columns[6], 0, Card.KING);
        key(DOWN);
        turn(1);
        String turned = board();
        // The king is removed after the turn, so one undo must bring back the turned state with
        // the king's image loaded and a score of 0.
        key(UP);
        turn(1);
        assertEquals(1, g.score);
        key(RIGHT_SOFT);
        assertEquals(turned, board());
        assertNotNull(((Card) g.columns[6].elementAt(0)).image);
        assertEquals(0, g.score);
    }

    @Test
    public void menuSavesAndContinueRestoresTheGame() throws Exception {
        put(g.columns[6], 6, Card.KING);
        tapCard(6, 6);
        saved();
        key(DOWN);
        // 24 turns empty the stock, one redeals, and two more turn cards, so recycleCount is 1.
        turn(27);
        assertEquals(1, g.recycleCount);
        waitFor("a second", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        String before = board();
        final int seconds = g.elapsedSeconds;
        toMenu();
        assertTrue(menu().hasSavedGame);
        // Without a current canvas, Continue must build the game from the store.
        midlet().currentCanvas = null; // as after a restart
        choose(0);
        g = (PyramidCanvas) game();
        assertEquals(before, board());
        assertEquals(1, g.recycleCount);
        assertEquals(1, g.score);
        waitFor("the saved time", new Check() {
            public boolean holds() {
                // The clock resumes from the saved time, allowing up to two seconds for the
                // restore.
                return g.elapsedSeconds >= seconds && g.elapsedSeconds <= seconds + 2;
            }
        });
        assertNotNull(((Card) g.columns[6].elementAt(5)).image);
        tapCard(6, 6);
        key(DOWN);
        // Input still works after the restore: DOWN moves the cursor into zone 1.
        assertEquals(1, g.selectedZone);
    }

    @Test
    public void aClearedPyramidWinsRecordsAndClearsTheSave() {
        int won = GameStore.loadGamesWon("Pyramid").length;
        // A king at the apex with every lower row empty: removing it clears the pyramid; the
        // one-second wait keeps the recorded shortest time above zero.
        put(g.columns[0], 0, Card.KING);
        clearRowsFrom(1);
        waitFor("a second", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        key(DOWN);
        key(UP);
        key(FIRE);
        saved();
        assertTrue(g.showGameOver);
        assertEquals(52, g.score);
        assertEquals(won + 1, GameStore.loadGamesWon("Pyramid").length);
        assertTrue(GameStore.loadShortestTime("Pyramid") > 0);
        assertTrue(GameStore.loadCurrentWinStreak("Pyramid") >= 1);
        assertEquals(0, GameStore.loadCurrentLoseStreak("Pyramid"));
        assertEquals("52", GameStore.loadHighScores("Pyramid")[0][0]);
        toMenu();
        assertFalse(menu().hasSavedGame);
        assertFalse(GameStore.hasSavedStack("Pyramid"));
    }

    @Test
    public void aPyramidClearedByAPairWithASlotCardLeavesNoSave() {
        // The Queen is left alone at the apex and the Ace is the first stock card: turning it,
        // picking the Queen and then the slot pairs them and clears the pyramid.
        put(g.columns[0], 0, QUEEN);
        put(g.stockCards, 0, Card.ACE);
        clearRowsFrom(1);
        key(DOWN);
        key(FIRE);
        key(UP);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        // The win shows before the slot's animation ends, and the save must still be gone once it
        // ends.
        assertTrue(g.showGameOver);
        waitFor("the slot to clear", new Check() {
            public boolean holds() {
                return g.reserveCards.elementAt(1) == null && !g.gettingCardAnim;
            }
        });
        saved();
        assertFalse(GameStore.hasSavedStack("Pyramid"));
    }

    @Test
    public void noWinWhileCardsAreLeftInThePyramid() {
        int won = GameStore.loadGamesWon("Pyramid").length;
        // Two fives in row 1 cannot pair, and with the rows below cleared the apex stays covered,
        // so nothing may count as a win.
        put(g.columns[1], 0, 5);
        put(g.columns[1], 1, 5);
        clearRowsFrom(2);
        g.stockCards.removeAllElements();
        g.score = 49;
        key(DOWN);
        key(UP);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertFalse(g.showGameOver);
        assertEquals(won, GameStore.loadGamesWon("Pyramid").length);
    }

    @Test
    public void aTapInTheEmptyCornerLeavesTheCursorCard() {
        put(g.columns[6], 0, Card.KING);
        // A point left of the apex holds no card, so the tap removes nothing.
        tap(5, 20);
        assertNotNull(g.columns[6].elementAt(0));
        assertEquals(0, g.score);
    }

    @Test
    public void keysAfterATapOnNoFreeCardStartFromTheFirstFreeCard() {
        put(g.columns[6], 0, Card.KING);
        put(g.columns[6], 1, Card.KING);
        tap(5, 20); // the empty corner
        // After the empty-corner tap, UP and FIRE reach the first free card, the left king.
        key(UP);
        key(FIRE);
        assertNull(g.columns[6].elementAt(0));
        saved();
        // Tapping a covered card likewise leaves the cursor on a free card, the second king.
        tapCard(5, 0); // a covered card
        key(FIRE);
        assertNull(g.columns[6].elementAt(1));
        assertEquals(2, g.score);
    }

    @Test
    public void undoOrContinueOfARedealKeepsBothSlots() {
        key(DOWN);
        turn(24);
        // the redeal's save ends before the next paint, as on a slow phone
        javax.microedition.lcdui.Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                g.keyPressed(FIRE);
                saved();
            }
        });
        settle();
        assertEquals(1, g.recycleCount);
        turn(1);
        key(RIGHT_SOFT);
        // Undo after the redeal and a turn keeps two reserve slots, and so does Continue after a
        // second undo.
        assertEquals(2, g.reserveCards.size());
        key(RIGHT);
        turn(1);
        key(RIGHT_SOFT);
        toMenu();
        midlet().currentCanvas = null;
        choose(0);
        g = (PyramidCanvas) game();
        assertEquals(2, g.reserveCards.size());
        key(DOWN);
        key(LEFT);
        // The left slot can still be picked after the restore.
        key(FIRE);
        assertNotNull(g.reserveCards.elementAt(1));
    }

    @Test
    public void theRightSoftKeyUndoesAfterContinueInANewScreen() {
        key(DOWN);
        turn(1);
        String turned = board();
        turn(1);
        toMenu();
        midlet().currentCanvas = null;
        choose(0);
        g = (PyramidCanvas) game();
        // After Continue builds a new screen, RIGHT_SOFT undoes the second turn, and the game
        // screen stays current.
        key(RIGHT_SOFT);
        assertSame(g, current());
        assertEquals(turned, board());
    }
}
