/*
 * Plays Golf from the main menu with key presses and screen taps, checking the deal, stock turns,
 * column cards played onto the waste, the cursor skipping empty columns, save and Continue, the
 * win and its records, and taps that must change nothing. Several tests first rewrite the canvas's
 * columns and stockCards vectors to force a known position, then act and call saved() before
 * reading the board. deal() starts a fresh game before each test and back() returns to the main
 * menu after it.
 */
package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.Phone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import solitaire.model.Card;
import solitaire.model.GameStore;

/** Golf (game 5) played from the main menu with keys and taps. */
public class GolfTest {
    /**
     * Tap points: the stock at (40, 170) and the footer row at y 200.
     */
    private static final int STOCK_X = 40, STOCK_Y = 170, SOFT_Y = 200;

    private GolfCanvas g;

    @Before
    public void deal() {
        start();
        g = (GolfCanvas) newGame(5, 0);
    }

    @After
    public void back() {
        if (current() != menu()) {
            toMenu();
        }
        toMainMenu();
    }

    /**
     * A rank difference of 1 or 12 counts as a fit; 12 joins the lowest and highest ranks, 13 and
     * 1 giving 12.
     */
    private static boolean adjacent(Card a, Card b) {
        int d = Math.abs(a.rank - b.rank);
        return d == 1 || d == 12;
    }

    private Card top(int col) {
        return (Card) g.columns[col].lastElement();
    }

    /** Moves a stock card adjacent to the top of some column to the front; returns that column. */
    private int stockMatch() {
        // Scans columns 0 to 6 in order and takes the first stock card that fits; moving it to
        // index 0 makes it the next card turned, as the turn test shows elementAt(0) is dealt
        // first.
        for (int col = 0; col < 7; col++) {
            for (int j = 0; j < g.stockCards.size(); j++) {
                Card s = (Card) g.stockCards.elementAt(j);
                if (adjacent(s, top(col))) {
                    g.stockCards.removeElementAt(j);
                    g.stockCards.insertElementAt(s, 0);
                    return col;
                }
            }
        }
        // A deal with no fitting stock card fails the calling test here.
        throw new AssertionError("no stock card fits");
    }

    private static int columnX(int col) {
        // Columns sit 25 px apart from x 2, and the extra 10 aims at the card's middle: column 3
        // gives 2 + 75 + 10 = 87.
        return 2 + 25 * col + 10;
    }

    @Test
    public void newGameDealsSevenColumnsOfFiveAndStock() {
        for (int col = 0; col < 7; col++) {
            assertEquals(5, g.columns[col].size());
        }
        // Seven columns of five take 35 cards, leaving 17 of 52 in the stock.
        assertEquals(17, g.stockCards.size());
        assertEquals(0, g.reserveCards.size());
        assertTrue(GameStore.hasSavedStack("Golf"));
    }

    @Test
    public void stockTurnsWasteCardBySelectAndTapAndBarCounts() {
        Card first = (Card) g.stockCards.elementAt(0);
        Card second = (Card) g.stockCards.elementAt(1);
        key(DOWN);
        key(FIRE);
        saved();
        assertSame(first, g.reserveCards.lastElement());
        tap(STOCK_X, STOCK_Y);
        saved();
        // After the second turn the waste still holds one card, the newly turned one, so the
        // previous waste card is not kept in reserveCards.
        assertEquals(1, g.reserveCards.size());
        assertSame(second, g.reserveCards.elementAt(0));
        assertEquals(15, g.stockCards.size());
        assertEquals(2, g.score);
        // Two turns give a score and a move count of 2 each, one per turn.
        assertEquals(2, g.moveCount);
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1 && g.elapsedSeconds < 30;
            }
        });
    }

    @Test
    public void columnTopGoesToWasteByTap() {
        int col = stockMatch();
        // The tap turns the fitting card stockMatch put first; the column tap at y 100 then plays
        // that column's top onto it.
        tap(STOCK_X, STOCK_Y);
        saved();
        Card played = top(col);
        tap(columnX(col), 100);
        saved();
        assertSame(played, g.reserveCards.elementAt(0));
        assertEquals(4, g.columns[col].size());
        // Score 2: one point for the turn and one for the played card.
        assertEquals(2, g.score);
        // a card that does not fit stays
        for (int c = 0; c < 7; c++) {
            if (!adjacent(top(c), played)) {
                int size = g.columns[c].size();
                tap(columnX(c), 100);
                assertEquals(size, g.columns[c].size());
                break;
            }
        }
    }

    @Test
    public void cursorSkipsEmptyColumn() {
        // dragOffset holds the cursor column; with column 1 emptied, Right from column 0 lands on
        // 2 and Left goes back to 0.
        g.columns[1].removeAllElements();
        key(RIGHT);
        assertEquals(2, g.dragOffset);
        key(LEFT);
        assertEquals(0, g.dragOffset);
    }

    @Test
    public void menuSavesAndContinueRestores() {
        int col = stockMatch();
        key(DOWN);
        key(FIRE);
        saved();
        key(UP);
        // At most seven steps, each toward col, bring the cursor onto the column that fits the
        // waste card.
        for (int i = 0; i < 7 && g.dragOffset != col; i++) {
            key(g.dragOffset < col ? RIGHT : LEFT);
        }
        key(FIRE);
        saved();
        assertEquals(4, g.columns[col].size());
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 2 && g.elapsedSeconds < 30;
            }
        });
        toMenu();
        final int seconds = g.elapsedSeconds;
        toMainMenu();
        // another game in between, so Continue builds Golf again from the saved records
        newGame(4, 0);
        toMenu();
        toMainMenu();
        // Option 0 of game 5 rebuilds Golf; the new instance must match the old one card by card.
        openOptions(5);
        choose(0);
        final GolfCanvas h = (GolfCanvas) game();
        assertNotSame(g, h);
        for (int c = 0; c < 7; c++) {
            assertEquals(g.columns[c].size(), h.columns[c].size());
            for (int i = 0; i < g.columns[c].size(); i++) {
                assertEquals(((Card) g.columns[c].elementAt(i)).rank, ((Card) h.columns[c].elementAt(i)).rank);
                assertEquals(((Card) g.columns[c].elementAt(i)).suit, ((Card) h.columns[c].elementAt(i)).suit);
            }
        }
        // 17 dealt to the stock minus one turn leaves 16.
        assertEquals(16, h.stockCards.size());
        assertEquals(((Card) g.reserveCards.elementAt(0)).rank, ((Card) h.reserveCards.elementAt(0)).rank);
        assertEquals(2, h.score);
        // The restored clock must resume from the time saved at the menu, within 5 s.
        waitFor("the restored time", new Check() {
            public boolean holds() {
                return h.elapsedSeconds >= seconds && h.elapsedSeconds < seconds + 5;
            }
        });
    }

    /** Leaves one card, in column 6, and turns a waste card it fits on. */
    private void lastCard() {
        // Takes the fitting column top, clears every column and leaves that card alone in column
        // 6; the tap then turns the stock card it fits.
        Card last = top(stockMatch());
        for (int c = 0; c < 7; c++) {
            g.columns[c].removeAllElements();
        }
        g.columns[6].addElement(last);
        tap(STOCK_X, STOCK_Y);
        saved();
    }

    @Test
    public void emptyingTheColumnsWinsRecordsAndClearsTheSave() {
        int wins = GameStore.loadGamesWon("Golf").length;
        int streak = GameStore.loadCurrentWinStreak("Golf");
        lastCard();
        waitFor("a second on the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1 && g.elapsedSeconds < 30;
            }
        });
        // Playing the last column card at y 40 empties the tableau; the score ends at 52.
        tap(columnX(6), 40);
        saved();
        assertTrue(g.isWon());
        assertEquals(52, g.score);
        assertEquals(wins + 1, GameStore.loadGamesWon("Golf").length);
        assertTrue(GameStore.loadShortestTime("Golf") > 0);
        assertEquals(streak + 1, GameStore.loadCurrentWinStreak("Golf"));
        assertEquals(streak + 1, GameStore.loadLongestWinStreak("Golf"));
        assertEquals(0, GameStore.loadCurrentLoseStreak("Golf"));
        // The 52 must be the first entry of the high-score table.
        assertEquals("52", GameStore.loadHighScores("Golf")[0][0]);
        assertFalse(GameStore.hasSavedStack("Golf"));
        toMenu();
        assertFalse(menu().hasSavedGame);
    }

    @Test
    public void footerMiddleTapDoesNotUndo() {
        tap(STOCK_X, STOCK_Y);
        saved();
        tap(STOCK_X, STOCK_Y);
        saved();
        // x 90 falls between the footer ends; stock and score stay at 15 and 2, so no undo ran.
        tap(90, SOFT_Y);
        assertEquals(15, g.stockCards.size());
        assertEquals(2, g.score);
    }

    @Test
    public void lastStockCardAfterAllColumnsAreEmptySelectsAColumn() {
        for (int c = 0; c < 7; c++) {
            g.columns[c].removeAllElements();
        }
        // Keeps only index 0, the next card to turn, so one tap empties the stock.
        while (g.stockCards.size() > 1) {
            g.stockCards.removeElementAt(1);
        }
        tap(STOCK_X, STOCK_Y);
        saved();
        // With columns and stock both empty, the cursor moves to row 0 and the last column, 6.
        assertEquals(0, g.scrollOffset);
        assertEquals(6, g.dragOffset);
    }

    @Test
    public void stockTapsAfterWinChangeNothing() {
        lastCard();
        tap(columnX(6), 40);
        saved();
        // Stock size after the win; a further tap must not turn, score or save.
        int stock = g.stockCards.size();
        tap(STOCK_X, STOCK_Y);
        saved();
        assertEquals(stock, g.stockCards.size());
        assertEquals(52, g.score);
        assertFalse(GameStore.hasSavedStack("Golf"));
    }
}
