package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.model.Card;
import solitaire.model.GameStore;

/**
 * Chinese (game 6) through the running MIDlet. A card is written face * 10 + suit, with J 11, Q 12,
 * K 13, A 14 and suits S 0, H 1, C 2, D 3 (colour = suit % 2). Column c is at x 2 + 25 * c from
 * y 53, 14 px a card; a tap picks from the lowest card whose top is more than 20 px above it. A
 * drop above y 93 tries the foundations first. The stock is at the top right, the footer y 188..220.
 */
public class ChineseTest {
    static final int S = 0, H = 1, C = 2, D = 3;
    /**
     * An empty column.
     */
    static final int[] E = {};
    /** A column with a face-down card, so that a laid board is not already won. */
    static final int[] B = {20 + D, 30 + C};
    ChineseCanvas g;

    @Before
    public void newGame() {
        Phone.start();
        g = (ChineseCanvas) Phone.newGame(6, 0);
    }

    /** Lays the columns out (cards from the top down) with their face-down counts, an empty stock, and saves them. */
    void lay(final int[][] cols, final int[] hidden) {
        // The board is changed on the event thread, so no key, paint or save runs partway through
        // it.
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                for (int c = 0; c < 7; c++) {
                    g.columns[c] = new Vector();
                    for (int k = 0; k < cols[c].length; k++) {
                        // Example: 140 + S gives rank 13, suit 0, and 22 gives rank 1, suit 2. The
                        // image key is rank + suit * 13, so rank 13, suit 1 gives "26".
                        Card card = new Card(cols[c][k] / 10 - 1, cols[c][k] % 10);
                        card.image = (Image) g.cardImages.get("" + (card.rank + card.suit * 13));
                        g.columns[c].addElement(card);
                    }
                }
                // The number of face-down cards at the top of each column, as saved and loaded by
                // loadCloseCounts.
                g.columnLimits = hidden;
                g.stockCards = new Vector();
                g.foundations = new Card[4];
                // Saves the laid board, so Continue and the GameStore checks see it and not the
                // deal.
                g.saveRecord();
                g.repaint();
            }
        });
        settle();
        saved();
    }

    static String code(Card card) {
        // The reverse of lay(): rank 1, suit 2 gives "22".
        return card == null ? "-" : "" + ((card.rank + 1) * 10 + card.suit);
    }

    static String col(Vector v) {
        StringBuffer s = new StringBuffer();
        for (int k = 0; k < v.size(); k++) {
            s.append(k == 0 ? "" : " ").append(code((Card) v.elementAt(k)));
        }
        return s.toString();
    }

    String col(int c) {
        return col(g.columns[c]);
    }

    static int[] ints(int... v) {
        return v;
    }

    void clockRuns(final int seconds) {
        waitFor("the clock", new Check() {
            public boolean holds() {
                // The bound of 30 s fails a clock that jumped ahead instead of counting from the
                // deal.
                return g.elapsedSeconds >= seconds && g.elapsedSeconds < 30;
            }
        });
    }

    @Test
    public void newGameDealsSevenColumnsOfSevenAndAThreeCardStock() {
        for (int c = 0; c < 7; c++) {
            assertEquals(7, g.columns[c].size());
        }
        // The first three columns are all face up; columns 3 to 6 have 3 to 6 face-down cards.
        assertArrayEquals(ints(0, 0, 0, 3, 4, 5, 6), g.columnLimits);
        assertArrayEquals(ints(0, 0, 0, 3, 4, 5, 6), GameStore.loadCloseCounts("Chinese"));
        assertEquals(3, g.stockCards.size());
        assertEquals(3, GameStore.loadStock("Chinese").size());
    }

    @Test
    public void keysMoveAGroupOntoTheOtherColourOneHigherAndTurnUpTheCardBelow() {
        // The cursor starts on the 8, and Up extends the pick to the 9 and 8 group. Right goes to
        // the 10, and the 2 left behind is turned up.
        lay(new int[][] {{20 + C, 90 + H, 80 + S}, {100 + C}, E, E, E, E, B}, ints(1, 0, 0, 0, 0, 0, 1));
        int moves = g.moveCount;
        key(UP);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        assertEquals("102 91 80", col(1));
        assertEquals("22", col(0));
        assertEquals(0, g.columnLimits[0]);
        assertEquals(moves + 1, g.moveCount);
    }

    @Test
    public void aKingGroupIsDraggedIntoAnEmptyColumn() {
        lay(new int[][] {{50 + D, 130 + H, 120 + C}, E, E, E, E, E, B}, ints(1, 0, 0, 0, 0, 0, 1));
        // x 13 is column 0 (2 to 27). The cards' tops are at 53, 67 and 81, and 95 - 20 = 75, so
        // the King at 67 is the lowest top more than 20 px above the touch: the King and Queen are
        // picked. x 37 is column 1.
        drag(13, 95, 37, 130);
        saved();
        assertEquals("131 122", col(1));
        assertEquals("53", col(0));
        assertEquals(0, g.columnLimits[0]);
    }

    @Test
    public void acesStartTheFoundationsByDoubleSelectAndTheTwoFollowsBySuitByDrag() {
        lay(new int[][] {{140 + S}, {20 + S}, {20 + H}, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        key(FIRE);
        key(FIRE);
        assertEquals("140", code(g.foundations[0]));
        assertEquals(1, g.score);
        // Dropped at y 30, above 93, so the foundations are tried first.
        drag(38, 80, 40, 30);
        assertEquals("20", code(g.foundations[0]));
        assertEquals(2, g.score);
        drag(63, 80, 65, 30); // the Two of hearts has no Ace to go on: it goes back
        assertNull(g.foundations[1]);
        assertEquals("21", col(2));
        assertEquals(2, g.score);
    }

    @Test
    public void selectOnTheStockDealsItsThreeCardsOntoTheFirstThreeColumnsOnce() {
        final Object[] stock = new Object[3];
        g.stockCards.copyInto(stock);
        // Six Ups climb the seven face-up cards of column 0, and the seventh reaches the stock.
        keys(UP, 7); // up the face-up cards of column 0, then to the stock
        key(FIRE);
        saved();
        for (int c = 0; c < 3; c++) {
            assertEquals(8, g.columns[c].size());
            assertSame(stock[c], g.columns[c].lastElement());
        }
        assertEquals(0, g.stockCards.size());
        assertEquals(0, GameStore.loadStock("Chinese").size());
        // A second select on the stock, now empty, deals nothing.
        tap(165, 30);
        assertEquals(8, g.columns[0].size());
        assertEquals(7, g.columns[3].size());
    }

    @Test
    public void aRefusedMoveShowsInvalidMove() {
        lay(new int[][] {{80 + S}, {100 + C}, E, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertTrue(g.invalidMoveShown);
        assertEquals("80", col(0));
        assertEquals("102", col(1));
        key(RIGHT);
        key(FIRE); // a card other than a King into an empty column
        assertEquals("80", col(0));
        assertEquals("", col(2));
    }

    @Test
    public void undoGoesBackOneMove() {
        lay(new int[][] {{20 + C, 80 + S}, {90 + H}, E, E, E, E, B}, ints(1, 0, 0, 0, 0, 0, 1));
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        assertEquals("91 80", col(1));
        key(RIGHT_SOFT);
        assertEquals("91", col(1));
        assertEquals("22 80", col(0));
        assertEquals(1, g.columnLimits[0]);
    }

    @Test
    public void menuSavesAndContinueRestoresBoardTimeAndScoreWithColumnZeroEmpty() {
        lay(new int[][] {{140 + H}, {20 + C, 50 + D}, E, E, E, E, B}, ints(0, 1, 0, 0, 0, 0, 1));
        key(FIRE);
        key(FIRE);
        saved();
        clockRuns(2);
        final int seconds = g.elapsedSeconds;
        toMenu();
        // With no current canvas, Continue has to build the game from the records.
        midlet().currentCanvas = null; // as after a restart: Continue builds the game from the save
        choose(0);
        final ChineseCanvas old = g;
        g = (ChineseCanvas) game();
        assertNotSame(old, g);
        // C1: the empty column 0 no longer stops Continue
        assertEquals("", col(0));
        assertEquals("22 53", col(1));
        assertEquals(1, g.columnLimits[1]);
        assertEquals("141", code(g.foundations[0]));
        assertEquals(1, g.score);
        clockRuns(seconds);
    }

    @Test
    public void aWonGameShowsTheBannerRecordsTheWinAndClearsTheSave() throws Exception {
        lay(new int[][] {{130 + S, 120 + H, 50 + S}, {60 + H}, E, E, E, E, E}, ints(0, 0, 0, 0, 0, 0, 0));
        clockRuns(1);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        // The flag is private, so it is read by reflection.
        final java.lang.reflect.Field won = ChineseCanvas.class.getDeclaredField("game_won");
        won.setAccessible(true);
        waitFor("the win", new Check() {
            public boolean holds() throws Exception {
                return won.getBoolean(g);
            }
        });
        saved();
        // A win scores 52, one point per card.
        assertEquals(52, g.score);
        assertEquals(1, GameStore.loadCurrentWinStreak("Chinese"));
        assertEquals(1, GameStore.loadLongestWinStreak("Chinese"));
        assertEquals(1, GameStore.loadGamesWon("Chinese").length);
        assertTrue(GameStore.loadShortestTime("Chinese") >= 1);
        assertEquals("52", GameStore.loadHighScores("Chinese")[0][0]);
        assertFalse(GameStore.hasSavedStack("Chinese"));
    }

    /** C2: a single King moved into an empty column is a saved move, by keys and by drag. */
    @Test
    public void aSingleKingMovedIntoAnEmptyColumnIsSaved() {
        lay(new int[][] {{50 + D, 130 + H}, E, {130 + S}, E, E, E, B}, ints(1, 0, 0, 0, 0, 0, 1));
        int moves = g.moveCount;
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        // Read from the records, not from the board in memory, so this checks what was saved.
        assertEquals("131", col(GameStore.loadStacks("Chinese")[1]));
        assertEquals(0, GameStore.loadCloseCounts("Chinese")[0]);
        // x 63 is column 2 (52 to 77), and x 88 is column 3, which is empty.
        drag(63, 80, 88, 130);
        saved();
        assertEquals("130", col(GameStore.loadStacks("Chinese")[3]));
        assertEquals(moves + 2, g.moveCount);
    }

    /** C6: after a drop refused in the top area, keys pick and move the card again. */
    @Test
    public void aCardRefusedInTheTopAreaGoesBackAndKeysStillMoveIt() {
        lay(new int[][] {{50 + S}, {60 + H}, {90 + S}, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        // The 5 is dropped at y 40, above 93. No foundation takes it, and it must return to column
        // 0.
        drag(13, 80, 63, 40);
        assertEquals("50", col(0));
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals("61 50", col(1));
        assertEquals("", col(0));
    }

    /** A quick tap on another column picks it; a quick second tap on the picked column auto-moves it. */
    @Test
    public void aDoubleTapMovesThePickedCardAndAQuickTapElsewherePicks() {
        lay(new int[][] {{140 + S}, {60 + H}, E, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        // Picks column 1; the quick tap on column 0 then picks that column instead of moving the 6
        // there.
        tap(38, 80);
        tap(13, 80);
        assertEquals("140", col(0));
        assertNull(g.foundations[0]);
        tap(13, 80);
        assertEquals("140", code(g.foundations[0]));
        assertEquals("", col(0));
    }

    @Test
    public void aStockOfTwoCardsDealsThemOntoTheFirstTwoColumns() {
        lay(new int[][] {{50 + S}, {60 + H}, {70 + C}, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                // Rank 2 gives code 33, and rank 3 gives code 43.
                g.stockCards.addElement(new Card(2, D));
                g.stockCards.addElement(new Card(3, D));
                g.saveRecord();
            }
        });
        settle();
        saved();
        tap(165, 30);
        saved();
        assertEquals("50 33", col(0));
        assertEquals("61 43", col(1));
        assertEquals("72", col(2));
        assertEquals(0, GameStore.loadStock("Chinese").size());
    }

    @Test
    public void aFinishedFoundationTakesNoAce() {
        lay(new int[][] {{140 + S}, E, E, E, E, E, B}, ints(0, 0, 0, 0, 0, 0, 1));
        Card king = new Card(Card.KING, H);
        king.image = (Image) g.cardImages.get("" + (Card.KING + H * 13));
        // A pile topped by a King is finished, so the Ace has to go to the next empty pile.
        g.foundations[0] = king;
        key(FIRE);
        key(FIRE);
        assertEquals("131", code(g.foundations[0]));
        assertEquals("140", code(g.foundations[1]));
    }
}
