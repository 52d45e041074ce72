/*
 * Plays Spiderette, game 8, through the same Phone harness, reusing SpiderTest's card, column,
 * clear, top, waitMoves and onEvents. Only x and y are redefined, for seven wider columns. The
 * tests compare Baby (variant 0) with Standard (variant 1) on moving runs, and cover deals, suit
 * completion, undo, Continue and the win records.
 */
package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.game.SpiderTest.card;
import static solitaire.game.SpiderTest.clear;
import static solitaire.game.SpiderTest.column;
import static solitaire.game.SpiderTest.onEvents;
import static solitaire.game.SpiderTest.top;
import static solitaire.game.SpiderTest.waitMoves;

import java.util.Hashtable;


import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.model.Card;
import solitaire.model.GameStore;

/** Spiderette (game 8) played from the main menu, Baby (row 0) and Standard (row 1). */
public class SpideretteTest {
    @Before
    public void phone() {
        Phone.start();
    }

    /** x of column col's middle, and y that picks the last k + 1 cards of it (spacing 12). */
    static int x(int col) {
        // Columns are 25 wide from x = 2; column 3 gives 88.
        return 2 + 25 * col + 11;
    }

    static int y(GameScreen s, int col, int k) {
        int limit = s.columnLimits[col];
        // Face-down cards are 3 apart and face-up cards 15 apart from y = 56, and +21 lands inside
        // the card. Example: 1 down and 1 up gives 59; k = 0 taps y = 80.
        int last = 56 + limit * 3 + (s.columns[col].size() - limit - 1) * 15;
        return last - k * 15 + 21;
    }

    @Test
    public void newGameDealsSevenColumnsAndStockInBabyAndStandard() {
        for (int v = 0; v < 2; v++) {
            GameScreen s = Phone.newGame(8, v);
            assertTrue(s instanceof SpideretteGame);
            Hashtable seen = new Hashtable();
            for (int col = 0; col < 7; col++) {
                assertEquals(col + 1, s.columns[col].size());
                // Column col holds col + 1 cards with col face down, and with the 24-card stock
                // that makes 52 distinct cards.
                assertEquals(col, s.columnLimits[col]);
                for (int i = 0; i <= col; i++) {
                    seen.put(new Integer(code((Card) s.columns[col].elementAt(i))), "");
                }
            }
            assertEquals(24, s.stockCards.size());
            for (int i = 0; i < 24; i++) {
                seen.put(new Integer(code((Card) s.stockCards.elementAt(i))), "");
            }
            assertEquals(52, seen.size());
            assertEquals(4, s.foundations.length);
        }
    }

    static int code(Card c) {
        // Unique per card, since ranks stay below 100.
        return c.suit * 100 + c.rank;
    }

    @Test
    public void cardsMoveWithKeysAndDragsAndIntoAnEmptyColumn() {
        GameScreen s = Phone.newGame(8, 1);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);         // any suit one rank higher
        column(s, 2, 1, 6);
        column(s, 3, 0);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        waitMoves(s, 1);
        assertEquals(9, top(s, 1));
        // A single card may go into an empty column.
        Phone.drag(x(2), y(s, 2, 0), x(3), 120);
        waitMoves(s, 2);
        assertEquals(6, top(s, 3));
    }

    /** A quick second tap on the picked column moves its card, as a double select does. */
    @Test
    public void doubleTapOnAColumnMovesItsCard() {
        GameScreen s = Phone.newGame(8, 1);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);
        Phone.tap(x(0), y(s, 0, 0));
        Phone.tap(x(0), y(s, 0, 0));
        waitMoves(s, 1);
        assertEquals(9, top(s, 1));
        assertEquals(1, s.columns[0].size());
    }

    @Test
    public void runsMoveInOneSuitInStandardAndInAnySuitsInBaby() {
        // Standard runs first, then Baby.
        for (int v = 1; v >= 0; v--) {
            GameScreen s = Phone.newGame(8, v);
            clear(s, 307);
            column(s, 0, 1, 10);
            column(s, 1, 1, 9, 108);      // mixed suits
            column(s, 2, 0, 10, 9, 8);    // one suit
            column(s, 3, 0, 11);
            Phone.drag(x(1), y(s, 1, 1), x(0), 120);
            // A mixed-suit 9 and 8 onto a 10: Baby takes them (1 down plus 10, 9, 8 makes 4),
            // while Standard refuses and the column stays at 2.
            assertEquals(v == 0 ? 4 : 2, s.columns[0].size());
            Phone.drag(x(2), y(s, 2, 2), x(3), 120);
            // A one-suit run of 10, 9, 8 onto the 11 is taken in both variants.
            assertEquals(4, s.columns[3].size());
        }
    }

    @Test
    public void stockDealsSevenBySelectAndTapThenThree() {
        GameScreen s = Phone.newGame(8, 0);
        Phone.key(Phone.DOWN);        // the stock row
        Phone.key(Phone.FIRE);
        waitMoves(s, 1);
        // A deal adds one card to each of the seven columns: 24 becomes 17, then 10, then 3.
        assertEquals(17, s.stockCards.size());
        assertEquals(2, s.columns[0].size());
        assertEquals(8, s.columns[6].size());
        Phone.tap(10, 30);
        waitMoves(s, 2);
        Phone.tap(10, 30);
        waitMoves(s, 3);
        assertEquals(3, s.stockCards.size());
        Phone.tap(10, 30);
        waitMoves(s, 4);
        assertEquals(0, s.stockCards.size());
        assertEquals(5, s.columns[0].size());
        // The last three cards fall on the first columns only: column 0 grows by four deals to 5,
        // while column 6 grows by three to 10.
        assertEquals(10, s.columns[6].size());
    }

    /** Also the slip S2: a keyed move threw before its suit check and its save. */
    @Test
    public void completedSuitByKeysGoesToFoundationForThirteen() {
        GameScreen s = Phone.newGame(8, 1);
        clear(s, 307);
        column(s, 0, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
        column(s, 1, 0, 1);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        waitMoves(s, 1);
        assertEquals(0, s.columns[0].size());
        assertEquals(Card.KING, s.foundations[0].rank);
        assertEquals(13, s.score);
        assertEquals(0, GameStore.loadStacks("Spiderette")[0].size());
        // The save itself must show the emptied column and the score of 13.
        assertEquals("13", GameStore.loadScore("Spiderette").split(":")[0]);
    }

    @Test
    public void uncoveredCardTurnsUp() {
        GameScreen s = Phone.newGame(8, 0);
        clear(s, 307);
        column(s, 0, 3, 9);
        column(s, 1, 0, 10);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        waitMoves(s, 1);
        assertEquals(3, s.columns[0].size());
        // The turned-up card leaves two face-down cards below it.
        assertEquals(2, s.columnLimits[0]);
    }

    @Test
    public void undoGoesBackOneMove() {
        GameScreen s = Phone.newGame(8, 0);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);
        column(s, 2, 1, 210);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        waitMoves(s, 1);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        waitMoves(s, 2);
        assertEquals(9, top(s, 2));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.saved();
        assertEquals(9, top(s, 1));
        assertEquals(210, top(s, 2));
    }

    @Test
    public void menuSavesAndContinueRestores() {
        GameScreen s = Phone.newGame(8, 1);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);
        Phone.drag(x(0), y(s, 0, 0), x(1), 120);
        waitMoves(s, 1);
        s.score = 26;
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);        // a deal, saved with the score
        Phone.saved();
        // The move count is read after the save, so Continue must reproduce it exactly.
        int moves = s.moveCount;
        Phone.toMenu();               // another game in between, so Continue builds a new screen
        Phone.toMainMenu();
        Phone.newGame(2, 0);
        Phone.mainMenu();
        Phone.openOptions(8);
        Phone.choose(0);
        GameScreen r = Phone.game();
        assertNotSame(s, r);
        for (int col = 0; col < 7; col++) {
            assertEquals(s.columns[col].size(), r.columns[col].size());
            assertEquals(top(s, col), top(r, col));
            assertEquals(s.columnLimits[col], r.columnLimits[col]);
        }
        assertEquals(17, r.stockCards.size());
        assertEquals(26, r.score);
        assertEquals(moves, r.moveCount);
        assertTrue(r.elapsedSeconds >= s.elapsedSeconds - 1);
    }

    @Test
    public void fourthSuitWinsRecordsAndClearsTheSave() {
        final GameScreen s = Phone.newGame(8, 0);
        clear(s, 307);
        for (int i = 0; i < 3; i++) {
            // Three foundations already hold Kings, so the suit completed below is the fourth.
            s.foundations[i] = card(s, 13);
        }
        column(s, 0, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
        column(s, 1, 0, 1);
        int won = GameStore.loadGamesWon("Spiderette").length;
        Phone.drag(x(1), y(s, 1, 0), x(0), 120);
        Phone.waitFor("the win", new Phone.Check() {
            public boolean holds() {
                return s.gameOver;
            }
        });
        Phone.saved();
        assertEquals(won + 1, GameStore.loadGamesWon("Spiderette").length);
        assertEquals(1, GameStore.loadCurrentWinStreak("Spiderette"));
        // Four suits at 13 each make 52.
        assertEquals("52", GameStore.loadHighScores("Spiderette")[0][0]);
        assertFalse(GameStore.hasSavedStack("Spiderette"));
        Phone.toMenu();
        assertFalse(Phone.menu().hasSavedGame);
    }
}
