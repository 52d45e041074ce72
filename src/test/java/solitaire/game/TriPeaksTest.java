/*
 * Plays TriPeaks as game 4 on the running emulated phone and checks the canvas fields and the
 * GameStore records afterwards. Each test starts from a fresh deal, rewrites the live columns,
 * stockCards and triPeaksFaceUp so that a chosen card sits where a move needs it, and then plays
 * with keys, taps or raw pointer events. The helpers stockNext, withMatch and place move cards
 * around, swapping positions so that each card stays in one place. lastPeak strips the board down
 * to a single card. Plays slide while busy is set, so waitPlayed polls until the slide has
 * finished before any test reads the board. back returns to the main menu after every test.
 */
package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.Phone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import solitaire.model.Card;
import solitaire.model.GameStore;

/** TriPeaks (game 4) played from the main menu with keys and taps. */
public class TriPeaksTest {
    // cursorMap index (the order of the face-up flags) of each slot, bottom row first
    private static final int[] T = {0, 1, 3, 6, 10, 12, 15, 19, 21, 24, 2, 4, 7, 11, 13, 16, 20, 22, 25, 5, 8, 14, 17, 23, 26, 9, 18, 27};
    /**
     * These are the tap points for the stock pile and for the undo soft key on the soft-key row.
     * Every draw by tap in these tests hits STOCK_X, STOCK_Y.
     */
    private static final int STOCK_X = 20, STOCK_Y = 170, UNDO_X = 150, SOFT_Y = 200;

    /**
     * The canvas dealt for the current test. Tests read its fields and overwrite them directly.
     */
    private TriPeaksCanvas g;

    @Before
    public void deal() {
        start();
        // The cast is needed because the tests reach into the TriPeaks canvas fields.
        g = (TriPeaksCanvas) newGame(4, 0);
    }

    @After
    public void back() {
        // A test that already ended on the menu skips the in-game menu step.
        if (current() != menu()) {
            toMenu();
        }
        toMainMenu();
    }

    private static boolean adjacent(Card a, Card b) {
        int d = Math.abs(a.rank - b.rank);
        // A difference of 12 joins the two ends of the 13-rank range, so a play can wrap around
        // from the highest rank to the lowest.
        return d == 1 || d == 12;
    }

    private Card at(int row, int col) {
        // Row 0 holds the peaks and row 3 is the bottom row, with 3, 6, 9 and 10 slots. A played
        // slot reads as null.
        return (Card) g.columns[row].elementAt(col);
    }

    /** Moves the first stock card adjacent to card c to position i of the stock; false if none. */
    private boolean stockNext(Card c, int i) {
        // The search starts at i, so the cards before i stay put. A second call with i of 1 keeps
        // the card that an earlier call placed at 0.
        for (int j = i; j < g.stockCards.size(); j++) {
            Card s = (Card) g.stockCards.elementAt(j);
            if (adjacent(s, c)) {
                // The card is removed and then reinserted, so the stock size never changes and the
                // cards between i and j each shift back by one.
                g.stockCards.removeElementAt(j);
                g.stockCards.insertElementAt(s, i);
                return true;
            }
        }
        return false;
    }

    /** Swaps card c (in the stock or the tableau) with the tableau card at row, col. */
    private void place(Card c, int row, int col) {
        // The displaced tableau card takes c's old position, so the deal still holds each card
        // once.
        Card old = at(row, col);
        int j = g.stockCards.indexOf(c);
        if (j >= 0) {
            g.stockCards.setElementAt(old, j);
        } else {
            // All four rows are searched because the helpers pass in a card from any row.
            for (int r = 0; r < 4; r++) {
                int i = g.columns[r].indexOf(c);
                if (i >= 0) {
                    g.columns[r].setElementAt(old, i);
                }
            }
        }
        // The target slot is written last, so the indexOf searches above cannot find c in the slot
        // it is being moved to.
        g.columns[row].setElementAt(c, col);
    }

    /** Finds a tableau card a stock card fits on, moves that stock card to the front. */
    private Card withMatch() {
        // This returns the first tableau card, peaks first, that some stock card fits. That stock
        // card is moved to the front, so the next draw puts it on the waste.
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < g.columns[r].size(); i++) {
                if (stockNext(at(r, i), 0)) {
                    return at(r, i);
                }
            }
        }
        // A deal in which no stock card fits any tableau card fails the test here.
        throw new AssertionError("no stock card fits");
    }

    /** The x a tap on bottom-row column c hits (at y 105: hit boxes sit 14 px below the card). */
    private static int bottomX(int c) {
        // Column 0 gives x 11 and column 1 gives x 28: a 3 px margin, a 17 px step per column,
        // then 8 px to the middle of the card.
        return 3 + 17 * c + 8;
    }

    private void waitPlayed(final Card c) {
        waitFor("the card on the waste", new Check() {
            public boolean holds() {
                // The waste keeps only its top card, so a size of 1 holding c means the play has
                // landed and the slide is over.
                return !g.busy && g.reserveCards.size() == 1 && g.reserveCards.elementAt(0) == c;
            }
        });
        saved();
    }

    private void drawWithKeys() {
        // Down moves the focus to the stock and Fire draws, which turns the front stock card onto
        // the waste.
        key(DOWN);
        key(FIRE);
        saved();
    }

    @Test
    public void newGameDealsThreePeaksAndStock() {
        int[] sizes = {3, 6, 9, 10};
        for (int r = 0; r < 4; r++) {
            // The rows hold 3 + 6 + 9 + 10 = 28 cards, which together with the 24 in the stock
            // makes 52.
            assertEquals(sizes[r], g.columns[r].size());
            assertFalse(g.columns[r].contains(null));
        }
        assertEquals(24, g.stockCards.size());
        assertEquals(0, g.reserveCards.size());
        int up = 0;
        for (int i = 0; i < 28; i++) {
            up += g.triPeaksFaceUp[i] ? 1 : 0;
        }
        // Only the ten bottom-row slots, T[0] to T[9], start face up.
        assertEquals(10, up);
        for (int c = 0; c < 10; c++) {
            assertTrue(g.triPeaksFaceUp[T[c]]);
        }
        // A fresh deal is saved before any move is made.
        assertTrue(GameStore.hasSavedStack("TriPeaks"));
    }

    @Test
    public void stockTurnsWasteCardBySelectAndTapAndBarCounts() {
        Card first = (Card) g.stockCards.elementAt(0);
        Card second = (Card) g.stockCards.elementAt(1);
        // The first draw is made by keys and the second by a tap. Each draw adds one point and one
        // move, so both end at 2 while the stock drops from 24 to 22.
        drawWithKeys();
        assertSame(first, g.reserveCards.lastElement());
        tap(STOCK_X, STOCK_Y);
        saved();
        assertEquals(1, g.reserveCards.size());
        assertSame(second, g.reserveCards.elementAt(0));
        assertEquals(22, g.stockCards.size());
        assertEquals(2, g.score);
        assertEquals(2, g.moveCount);
        waitFor("the clock", new Check() {
            public boolean holds() {
                // The upper bound of 30 rejects a clock that jumped instead of ticking.
                return g.elapsedSeconds >= 1 && g.elapsedSeconds < 30;
            }
        });
    }

    @Test
    public void adjacentCardsSlideToWasteAndUncoverTheCardAbove() {
        int c = 0;
        // This finds the first column pair whose left card fits stock card 0 and whose right card
        // fits stock card 1, so the two draws in order match the two plays.
        while (!(stockNext(at(3, c), 0) && stockNext(at(3, c + 1), 1))) {
            c++;
        }
        Card left = at(3, c), right = at(3, c + 1);
        drawWithKeys();
        key(UP);
        // The loop is capped at 10 steps, so a focus that never reaches column c ends the loop
        // instead of hanging. Here dragOffset is the focused column.
        for (int i = 0; i < 10 && g.dragOffset != c; i++) {
            key(g.dragOffset < c ? RIGHT : LEFT);
        }
        key(FIRE);
        waitPlayed(left);
        // Played slots become null rather than being removed, so the column indexes and T stay
        // valid.
        assertNull(at(3, c));
        assertFalse(g.triPeaksFaceUp[T[c]]);
        drawWithKeys();
        key(UP);
        for (int i = 0; i < 10 && g.dragOffset != c + 1; i++) {
            key(g.dragOffset < c + 1 ? RIGHT : LEFT);
        }
        key(FIRE);
        waitPlayed(right);
        // Two draws plus two plays give 4 points.
        assertEquals(4, g.score);
        // the row-2 card above columns c and c+1 is now face up and reachable
        assertTrue(g.triPeaksFaceUp[T[10 + c]]);
    }

    @Test
    public void undoGoesBackOneMove() {
        // The waste card is compared by rank and suit rather than by identity, because undo gives
        // back a card equal in value.
        tap(STOCK_X, STOCK_Y);
        saved();
        Card first = (Card) g.reserveCards.elementAt(0);
        tap(STOCK_X, STOCK_Y);
        saved();
        tap(UNDO_X, SOFT_Y);
        // Undo steps back over the second draw: the stock goes from 22 to 23 and the score from 2
        // to 1.
        assertEquals(23, g.stockCards.size());
        assertEquals(first.rank, ((Card) g.reserveCards.elementAt(0)).rank);
        assertEquals(first.suit, ((Card) g.reserveCards.elementAt(0)).suit);
        assertEquals(1, g.score);
    }

    @Test
    public void menuSavesAndContinueRestores() {
        // The fitting card is placed on the face-up bottom-left slot, so one draw and one tap at
        // bottomX(0) play it.
        place(withMatch(), 3, 0);
        tap(STOCK_X, STOCK_Y);
        saved();
        Card played = at(3, 0);
        tap(bottomX(0), 105);
        waitPlayed(played);
        waitFor("the clock", new Check() {
            public boolean holds() {
                // The test waits for 2 seconds so that the check on the restored clock below has a
                // nonzero value to compare.
                return g.elapsedSeconds >= 2 && g.elapsedSeconds < 30;
            }
        });
        toMenu();
        final int seconds = g.elapsedSeconds;
        toMainMenu();
        // another game in between, so Continue builds TriPeaks again from the saved records
        newGame(5, 0);
        toMenu();
        toMainMenu();
        openOptions(4);
        // Option 0 of game 4 is Continue, which builds a new canvas from the saved records.
        choose(0);
        final TriPeaksCanvas h = (TriPeaksCanvas) game();
        assertNotSame(g, h);
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < g.columns[r].size(); i++) {
                Card a = at(r, i), b = (Card) h.columns[r].elementAt(i);
                // Slots are compared by value, and a played slot must be null on both boards.
                assertTrue(a == null ? b == null : b != null && a.rank == b.rank && a.suit == b.suit);
            }
        }
        for (int i = 0; i < 28; i++) {
            assertEquals(g.triPeaksFaceUp[i], h.triPeaksFaceUp[i]);
        }
        assertEquals(g.stockCards.size(), h.stockCards.size());
        assertEquals(((Card) g.reserveCards.elementAt(0)).rank, ((Card) h.reserveCards.elementAt(0)).rank);
        // One draw and one play give a score of 2.
        assertEquals(2, h.score);
        waitFor("the restored time", new Check() {
            public boolean holds() {
                // The restored clock goes on from the saved seconds, within a 5-second window.
                return h.elapsedSeconds >= seconds && h.elapsedSeconds < seconds + 5;
            }
        });
    }

    /** Leaves only the peak at column 2, face up, with an adjacent waste card; the cursor on it. */
    private Card lastPeak() {
        // Row 0, column 2 is the third peak. Its face-up index is T[27], which is 27, the only
        // flag the loop below sets.
        place(withMatch(), 0, 2);
        for (int r = 1; r < 4; r++) {
            for (int i = 0; i < g.columns[r].size(); i++) {
                g.columns[r].setElementAt(null, i);
            }
        }
        g.columns[0].setElementAt(null, 0);
        g.columns[0].setElementAt(null, 1);
        for (int i = 0; i < 28; i++) {
            g.triPeaksFaceUp[i] = i == 27;
        }
        Card peak = at(0, 2);
        // The draw turns up the stock card that fits the peak, and Up then moves the focus onto
        // the peak.
        tap(STOCK_X, STOCK_Y);
        saved();
        key(UP);
        return peak;
    }

    @Test
    public void clearingThePeaksWinsRecordsAndClearsTheSave() {
        // The records persist across tests, so the test checks changes relative to the counts read
        // before the win.
        int wins = GameStore.loadGamesWon("TriPeaks").length;
        int streak = GameStore.loadCurrentWinStreak("TriPeaks");
        Card peak = lastPeak();
        waitFor("a second on the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1 && g.elapsedSeconds < 30;
            }
        });
        key(FIRE);
        waitPlayed(peak);
        assertTrue(g.won);
        // The draw brought the score to 1, so the single play that clears the peak ends at 52.
        assertEquals(52, g.score);
        assertEquals(wins + 1, GameStore.loadGamesWon("TriPeaks").length);
        assertTrue(GameStore.loadShortestTime("TriPeaks") > 0);
        assertEquals(streak + 1, GameStore.loadCurrentWinStreak("TriPeaks"));
        assertEquals(streak + 1, GameStore.loadLongestWinStreak("TriPeaks"));
        assertEquals(0, GameStore.loadCurrentLoseStreak("TriPeaks"));
        assertEquals("52", GameStore.loadHighScores("TriPeaks")[0][0]);
        assertFalse(GameStore.hasSavedStack("TriPeaks"));
        toMenu();
        // Without a saved game, the menu no longer marks one as available to continue.
        assertFalse(menu().hasSavedGame);
    }

    @Test
    public void tapsAfterWinChangeNothing() {
        Card peak = lastPeak();
        key(FIRE);
        waitPlayed(peak);
        int stock = g.stockCards.size();
        // A tap on the stock after the win leaves the stock size, the score and the cleared save
        // unchanged.
        tap(STOCK_X, STOCK_Y);
        saved();
        assertEquals(stock, g.stockCards.size());
        assertEquals(52, g.score);
        assertFalse(GameStore.hasSavedStack("TriPeaks"));
    }


    @Test
    public void tapPlayClearsTheFaceUpFlagOfThatCardAndKeysGoOnFromIt() {
        place(withMatch(), 3, 1);
        tap(STOCK_X, STOCK_Y);
        saved();
        Card played = at(3, 1);
        tap(bottomX(1), 105);
        waitPlayed(played);
        // A play by tap clears the flag of that card, T[1], while the other bottom cards, such as
        // the one behind T[7], keep theirs.
        assertFalse(g.triPeaksFaceUp[T[1]]);
        // (3,7) is still on the table and stays reachable
        assertTrue(g.triPeaksFaceUp[T[7]]);
        key(RIGHT);
        // The key focus moves on from the column that was tapped, so Right from column 1 lands on
        // 2.
        assertEquals(2, g.dragOffset);
    }

    @Test
    public void downDownReturnsToAFaceUpCard() {
        // bottom cards 3 and 4 are gone, so the row-2 card over them (2,3) is face up
        g.columns[3].setElementAt(null, 3);
        g.columns[3].setElementAt(null, 4);
        g.triPeaksFaceUp[T[3]] = false;
        g.triPeaksFaceUp[T[4]] = false;
        g.triPeaksFaceUp[T[13]] = true;
        // The card placed at row 2, column 0 fits the waste but stays face down and covered.
        place(withMatch(), 2, 0);
        Card covered = at(2, 0);
        tap(STOCK_X, STOCK_Y);
        saved();
        key(UP);
        assertEquals(3, g.dragOffset);
        keys(DOWN, 2);
        assertEquals(0, g.scrollOffset);
        // Two Downs from the tableau leave the scroll at 0 and the focus on the face-up card at
        // column 3.
        assertEquals(3, g.dragOffset);
        key(FIRE);
        waitFor("the slide", new Check() {
            public boolean holds() {
                return !g.busy;
            }
        });
        // Fire plays nothing from the covered slot, so the fitting card is still there.
        assertSame(covered, at(2, 0));
    }

    @Test
    public void secondSelectDuringTheSlideWaits() {
        place(withMatch(), 3, 0);
        Card x = at(3, 0);
        Card w = (Card) g.stockCards.elementAt(0);
        Card y = null;
        // y must fit the waste card w but be a card other than x. It is looked for in the stock
        // after index 0 and then in the tableau.
        for (int j = 1; y == null && j < g.stockCards.size(); j++) {
            Card s = (Card) g.stockCards.elementAt(j);
            y = adjacent(s, w) && s != x ? s : null;
        }
        for (int r = 0; y == null && r < 4; r++) {
            for (int i = 0; y == null && i < g.columns[r].size(); i++) {
                y = adjacent(at(r, i), w) && at(r, i) != x ? at(r, i) : null;
            }
        }
        place(y, 3, 1);
        tap(STOCK_X, STOCK_Y);
        saved();
        key(UP);
        // Three Lefts bring the focus to column 0, where x is.
        keys(LEFT, 3);
        key(FIRE);
        waitFor("the slide", new Check() {
            public boolean holds() {
                return g.busy;
            }
        });
        // This Right and Fire come while the slide of x is still running.
        key(RIGHT);
        key(FIRE);
        waitPlayed(x);
        // y fits w but not necessarily x. It staying in place and the score staying at 2 show that
        // only x was played.
        assertSame(y, at(3, 1));
        assertEquals(2, g.score);
    }

    @Test
    public void aTapQueuedRightBehindAPlayWaitsForTheSlide() {
        // Raw pointer events go straight to the display without waiting, so two taps can be queued
        // one right behind the other.
        DisplayAccess d = MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
        // whether the second tap comes before the slide has begun is down to thread timing, so
        // four pairs of bottom cards that both fit the waste are tried
        for (int k = 0; k < 8; k += 2) {
            Card w = (Card) g.stockCards.elementAt(0);
            Card[] xy = new Card[2];
            int f = 0;
            // xy[f] is overwritten until it holds a card that fits w. A match raises f, so the
            // slot is kept.
            for (int j = 1; f < 2 && j < g.stockCards.size(); j++) {
                Card s = (Card) g.stockCards.elementAt(j);
                xy[f] = s;
                f += adjacent(s, w) ? 1 : 0;
            }
            for (int r = 0; f < 2 && r < 4; r++) {
                // On the bottom row the search starts at k, so the pairs placed in earlier rounds
                // are not picked again.
                for (int i = r == 3 ? k : 0; f < 2 && i < g.columns[r].size(); i++) {
                    xy[f] = at(r, i);
                    // Slots emptied by earlier rounds are null and are skipped.
                    f += at(r, i) != null && adjacent(at(r, i), w) ? 1 : 0;
                }
            }
            place(xy[0], 3, k);
            place(xy[1], 3, k + 1);
            tap(STOCK_X, STOCK_Y);
            saved();
            d.pointerPressed(bottomX(k), 105);
            d.pointerReleased(bottomX(k), 105);
            d.pointerPressed(bottomX(k + 1), 105);
            d.pointerReleased(bottomX(k + 1), 105);
            waitPlayed(xy[0]);
            // After the first slide the waste holds xy[0], and the queued second tap must not have
            // played xy[1].
            assertSame(xy[1], at(3, k + 1));
        }
    }
}
