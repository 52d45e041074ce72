/*
 * Plays Spider through the Phone harness, with static helpers that SpideretteTest imports: card
 * turns a suit * 100 + face code into a Card with its image, column rebuilds one column on the
 * event thread, and clear fills every column with a buried card under a blocking one. x and y turn
 * a column and a card depth into a screen point for taps and drags, and waitMoves waits for the
 * move count and the save. Each test rigs the columns, acts with keys, taps or drags, and checks
 * the columns, foundations, score and GameStore records.
 */
package solitaire.game;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.model.Card;
import solitaire.model.GameStore;

/** Spider (game 2) played from the main menu, with keys, taps and drags. */
public class SpiderTest {
    /**
     * FIRE is the select key.
     */
    static final int K = Phone.FIRE;

    /** A card: suit * 100 + face, face 1 = Ace ... 13 = King. */
    static Card card(GameScreen s, int code) {
        int face = code % 100;
        // Example: 305 is face 5 of suit 3, rank 4; 113 is face 13 of suit 1, rank 12; any face of
        // 1 becomes Card.ACE.
        Card c = new Card(face == 1 ? Card.ACE : face - 1, code / 100);
        // Images are keyed by rank + suit * 13; for 305 that is "43".
        c.image = (Image) s.cardImages.get("" + (c.rank + c.suit * 13));
        return c;
    }

    /** Runs r on the event thread, between events, and waits for it. */
    static void onEvents(Runnable r) {
        // callSerially queues r behind pending events, so it never runs in the middle of one.
        Display.getDisplay(Phone.midlet()).callSerially(r);
        Phone.settle();
    }

    /** Sets column col to down face-down cards (Fives of suit 3) and then the face-up codes. */
    static void column(final GameScreen s, final int col, final int down, final int... up) {
        onEvents(new Runnable() {
            public void run() {
                s.columns[col].removeAllElements();
                for (int i = 0; i < down; i++) {
                    s.columns[col].addElement(card(s, 305));
                }
                for (int i = 0; i < up.length; i++) {
                    s.columns[col].addElement(card(s, up[i]));
                }
                // columnLimits holds how many cards at the bottom of the column are face down.
                s.columnLimits[col] = down;
            }
        });
    }

    /** Clears every column to one face-down and one face-up card that fit nowhere. */
    static void clear(GameScreen s, int faceUp) {
        for (int col = 0; col < s.columns.length; col++) {
            // A face-up 7 of suit 3 on each column, so each column blocks the others.
            column(s, col, 1, faceUp);
        }
    }

    static int top(GameScreen s, int col) {
        Card c = (Card) s.columns[col].lastElement();
        // Inverts card: Card.ACE gives face 1, any other rank gives rank + 1.
        return c.suit * 100 + (c.rank == Card.ACE ? 1 : c.rank + 1);
    }

    static void waitMoves(final GameScreen s, final int moves) {
        Phone.waitFor("move count " + moves, new Phone.Check() {
            public boolean holds() {
                return s.moveCount == moves;
            }
        });
        Phone.saved();
        // The check is repeated after the save, so a move counted twice fails here.
        assertEquals("moves counted once", moves, s.moveCount);
    }

    @Before
    public void phone() {
        Phone.start();
    }

    /** x of column col's middle, and y that picks the last k + 1 cards of it (spacing 8). */
    static int x(int col) {
        // Columns are 17 wide from x = 1; column 9 gives 162.
        return 1 + 17 * col + 8;
    }

    static int y(GameScreen s, int col, int k) {
        int limit = s.columnLimits[col];
        // Face-down cards are 3 apart and face-up cards 11 apart from y = 41, and +21 lands inside
        // the card. Example: 1 down and 1 up gives 44; k = 0 taps y = 65.
        int last = 41 + (s.columns[col].size() - limit - 1) * 11 + limit * 3;
        return last - k * 11 + 21;
    }

    @Test
    public void newGameDealsTenColumnsAndStockInOneTwoAndFourSuits() {
        int[] suits = {1, 2, 4};
        // Variants 0, 1 and 2 deal 1, 2 and 4 suits.
        for (int v = 0; v < 3; v++) {
            GameScreen s = Phone.newGame(2, v);
            assertTrue(s instanceof SpiderCanvas);
            Hashtable seen = new Hashtable();
            int[] sizes = {6, 6, 6, 6, 5, 5, 5, 5, 5, 5};
            for (int col = 0; col < 10; col++) {
                assertEquals(sizes[col], s.columns[col].size());
                // Only the last card in each column is face up; 54 cards in columns plus the
                // 50-card stock make 104.
                assertEquals(sizes[col] - 1, s.columnLimits[col]);
                for (int i = 0; i < sizes[col]; i++) {
                    seen.put(new Integer(((Card) s.columns[col].elementAt(i)).suit), "");
                }
            }
            assertEquals(50, s.stockCards.size());
            for (int i = 0; i < 50; i++) {
                seen.put(new Integer(((Card) s.stockCards.elementAt(i)).suit), "");
            }
            assertEquals(suits[v], seen.size());
        }
    }

    @Test
    public void cardsAndRunsMoveWithKeysTapsAndDrags() {
        GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        column(s, 0, 2, 9);           // 9 of spades, keys onto the red 10
        column(s, 1, 1, 110);
        column(s, 2, 1, 8, 7);        // same-suit run 8-7, dragged onto the 9
        column(s, 3, 0);              // empty column
        // A single card may go onto a card one rank higher of another suit.
        Phone.key(K);
        Phone.key(Phone.RIGHT);
        Phone.key(K);
        waitMoves(s, 1);
        assertEquals(9, top(s, 1));
        assertEquals(3, s.columns[1].size());
        // y(s, 2, 1) grabs the two-card run; column 1 then holds one face-down card plus the 10,
        // 9, 8 and 7.
        Phone.drag(x(2), y(s, 2, 1), x(1), 120);
        waitMoves(s, 2);
        assertEquals(5, s.columns[1].size());
        assertEquals(7, top(s, 1));
        // a quick second tap on the empty column moves the picked card there
        Phone.tap(x(4), y(s, 4, 0));
        // The tap on column 4 picks its 307, and the tap at y = 60 on the empty column 3 drops it
        // there.
        Phone.tap(x(3), 60);
        waitMoves(s, 3);
        assertEquals(307, top(s, 3));
        assertEquals(1, s.columns[4].size());
    }

    @Test
    public void stockDealsTenBySelectAndByTap() {
        GameScreen s = Phone.newGame(2, 0);
        Phone.key(Phone.UP);          // the stock row
        // UP moves the cursor to the stock row, which scrolls the view by one.
        assertEquals(1, s.scrollOffset);
        Phone.key(K);
        waitMoves(s, 1);
        // Each deal adds one card to every column: 50 becomes 40.
        assertEquals(40, s.stockCards.size());
        assertEquals(7, s.columns[0].size());
        assertEquals(6, s.columns[9].size());
        Phone.tap(170, 30);
        waitMoves(s, 2);
        assertEquals(30, s.stockCards.size());
        assertEquals(8, s.columns[0].size());
    }

    /** Q on K and A on 2 fit, K on A does not; K..A of one suit goes to a foundation. */
    @Test
    public void dealOntoLongColumnsIsOneMove() {
        GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        // Column 0 holds 13 cards and column 1 holds 13 face-up cards ending in an Ace of another
        // suit, so it is no completed suit.
        column(s, 0, 5, 13, 12, 11, 10, 9, 8, 7, 6);
        column(s, 1, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 101);
        Phone.tap(170, 30);
        waitMoves(s, 1);
        assertEquals(40, s.stockCards.size());
    }

    @Test
    public void completedSuitGoesToFoundationForThirteen() {
        GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        column(s, 0, 0, 12);
        column(s, 1, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
        column(s, 2, 0, 113);
        column(s, 3, 0, 1);
        Phone.key(K);                 // Q onto the red K
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        // The Queen of suit 0 goes onto the King of suit 1.
        Phone.key(K);
        waitMoves(s, 1);
        assertEquals(12, top(s, 2));
        Phone.key(Phone.RIGHT);       // A onto the 2: the suit completes
        Phone.key(K);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        // The Ace lands on column 1's K..2 of suit 0, which completes the suit: the column
        // empties, foundation 0 gets its King, and the score rises by 13.
        Phone.key(K);
        waitMoves(s, 2);
        assertEquals(0, s.columns[1].size());
        assertEquals(Card.KING, s.foundations[0].rank);
        assertEquals(13, s.score);
        column(s, 4, 0, 1);
        column(s, 5, 0, 13);
        Phone.key(Phone.RIGHT);       // K onto A is refused
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(K);
        Phone.key(Phone.LEFT);
        Phone.key(K);
        // The refused King stays where it was, and so does the Ace.
        assertEquals(1, s.columns[4].size());
        assertEquals(1, s.columns[5].size());
    }

    @Test
    public void uncoveredCardTurnsUp() {
        GameScreen s = Phone.newGame(2, 0);
        clear(s, 307);
        column(s, 0, 3, 9);
        column(s, 1, 0, 10);
        Phone.drag(x(0), y(s, 0, 0), x(1), 120);
        waitMoves(s, 1);
        // The 9 leaves three face-down cards, and the top one turns up, so the limit drops from 3
        // to 2.
        assertEquals(3, s.columns[0].size());
        assertEquals(2, s.columnLimits[0]);
    }

    @Test
    public void refusedMoveShowsInvalidMove() {
        final GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 4);
        Phone.key(K);
        Phone.key(Phone.RIGHT);
        Phone.key(K);
        Phone.waitFor("Invalid move!", new Phone.Check() {
            public boolean holds() {
                return s.invalidMoveShown;
            }
        });
        assertEquals(9, top(s, 0));
        Phone.saved();
        // A refused move adds no move, even after the save.
        assertEquals(0, s.moveCount);
    }

    @Test
    public void undoGoesBackOneMove() {
        GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);
        column(s, 2, 1, 210);
        Phone.drag(x(0), y(s, 0, 0), x(1), 120);
        waitMoves(s, 1);
        Phone.key(K);                 // the 9 on to the next column by keys: one move
        Phone.key(Phone.RIGHT);
        Phone.key(K);
        waitMoves(s, 2);
        assertEquals(9, top(s, 2));
        // RIGHT_SOFT undoes only the keyed move; the earlier drag stays.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.saved();
        assertEquals(9, top(s, 1));
        assertEquals(210, top(s, 2));
    }

    @Test
    public void menuSavesAndContinueRestores() {
        GameScreen s = Phone.newGame(2, 1);
        clear(s, 307);
        column(s, 0, 1, 9);
        column(s, 1, 1, 110);
        Phone.drag(x(0), y(s, 0, 0), x(1), 120);
        waitMoves(s, 1);
        // The score is set directly, so the restore must carry it through the deal's save.
        s.score = 26;
        Phone.keys(Phone.UP, 2);
        Phone.key(K);                 // a deal, saved with the score
        waitMoves(s, 2);
        Phone.toMenu();               // another game in between, so Continue builds a new screen
        Phone.toMainMenu();
        Phone.newGame(8, 0);
        Phone.mainMenu();
        Phone.openOptions(2);
        Phone.choose(0);
        GameScreen r = Phone.game();
        assertNotSame(s, r);
        for (int col = 0; col < 10; col++) {
            assertEquals(s.columns[col].size(), r.columns[col].size());
            assertEquals(top(s, col), top(r, col));
            assertEquals(s.columnLimits[col], r.columnLimits[col]);
        }
        assertEquals(40, r.stockCards.size());
        assertEquals(26, r.score);
        assertEquals(2, r.moveCount);
        // The restored clock may run up to one second behind.
        assertTrue(r.elapsedSeconds >= s.elapsedSeconds - 1);
    }

    @Test
    public void eighthSuitWinsRecordsAndClearsTheSave() {
        final GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        for (int i = 0; i < 7; i++) {
            // Seven foundations already hold Kings, so the suit completed below is the eighth.
            s.foundations[i] = card(s, 13);
        }
        column(s, 0, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
        column(s, 1, 0, 1);
        int won = GameStore.loadGamesWon("Spider").length;
        Phone.waitFor("a second on the clock", new Phone.Check() {
            public boolean holds() {
                return s.elapsedSeconds >= 1;
            }
        });
        Phone.key(Phone.RIGHT);
        Phone.key(K);
        Phone.key(Phone.LEFT);
        Phone.key(K);
        Phone.waitFor("the win", new Phone.Check() {
            public boolean holds() {
                return s.gameOver;
            }
        });
        Phone.saved();
        assertEquals(won + 1, GameStore.loadGamesWon("Spider").length);
        assertTrue(GameStore.loadShortestTime("Spider") >= 1);
        assertEquals(1, GameStore.loadLongestWinStreak("Spider"));
        // Eight suits at 13 each make the high score 104.
        assertEquals("104", GameStore.loadHighScores("Spider")[0][0]);
        assertFalse(GameStore.hasSavedStack("Spider"));
        Phone.toMenu();
        assertFalse(Phone.menu().hasSavedGame);
    }

    /** Slip: a tap right of the tenth column (x >= 170) threw; it now picks column 9. */
    @Test
    public void tapRightOfTheLastColumnPicksColumnNine() {
        GameScreen s = Phone.newGame(2, 0);
        Phone.tap(174, 100);
        // A tap at x = 174, beyond column 9's right edge at 171, sets dragOffset and fromColumn to
        // 9.
        assertEquals(9, s.dragOffset);
        assertEquals(9, s.fromColumn);
    }

    /** Slip: a drop onto a column of 13+ face-up cards, and a completed suit, were not saved. */
    @Test
    public void dropsOntoLongColumnsAndCompletedSuitsAreSaved() {
        GameScreen s = Phone.newGame(2, 2);
        clear(s, 307);
        // The K..2 of suit 1 under a 10 and 9 makes 14 face-up cards; the 8 dropped on them makes
        // the saved 15.
        column(s, 0, 0, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 110, 109);
        column(s, 1, 0, 108);
        column(s, 2, 0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
        column(s, 3, 0, 1);
        Phone.drag(x(1), 150, x(0), 120);
        waitMoves(s, 1);
        // The store, not just the screen, must hold the 15 cards.
        assertEquals(15, GameStore.loadStacks("Spider")[0].size());
        Phone.drag(x(3), 150, x(2), 120);
        waitMoves(s, 2);
        assertEquals(0, GameStore.loadStacks("Spider")[2].size());
        // The saved score counts the one completed suit as 13.
        assertEquals(13, Integer.parseInt(GameStore.loadScore("Spider").split(":")[0]));
    }
}
