package solitaire.game;

import static org.junit.Assert.*;
import static solitaire.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import solitaire.model.Card;
import solitaire.model.GameStore;

/** FreeCell (game 1) through the running MIDlet. Ranks: TWO=1 ... KING=12, ACE=13; suit % 2 is the colour. */
public class FreeCellTest {
    private FreeCellScreen game;

    @Before
    public void newDeal() {
        start();
        saved();
        game = (FreeCellScreen) newGame(1, 0);
    }

    private Card card(int rank, int suit) {
        Card c = new Card(rank, suit);
        // The image key is rank + suit * 13, as the game's own card images are keyed.
        c.image = (Image) game.cardImages.get("" + (rank + suit * 13));
        return c;
    }

    /**
     * Lays out the columns (bottom card first) and the eight top slots (cells 0-3, piles 4-7).
     * Given fewer than eight columns, column 7 gets an out-of-order pair so the board is not won.
     */
    private void board(Card[][] cols, Card[] top) {
        Vector[] columns = new Vector[8];
        for (int i = 0; i < 8; i++) {
            columns[i] = new Vector();
            // When i is past the given columns, the column stays empty.
            for (int j = 0; i < cols.length && j < cols[i].length; j++) {
                columns[i].addElement(cols[i][j]);
            }
        }
        // Rank 2 with rank 9 on top cannot be one descending run, so a laid board is never already
        // won.
        if (cols.length < 8) {
            columns[7].addElement(card(2, 0));
            columns[7].addElement(card(9, 1));
        }
        // Null leaves all eight slots empty; otherwise the given array is used as it is.
        game.foundations = top == null ? new Card[8] : top;
        game.columns = columns;
        // Events queued so far are handled before the test sends keys.
        settle();
    }

    private static void waitPastDoubleAction() throws InterruptedException {
        // 600 ms is past the 500 ms window, so the next select or tap counts as a new action.
        Thread.sleep(600); // a second select or tap within 500 ms is an auto move
    }

    private Card top(int col) {
        return (Card) game.columns[col].lastElement();
    }

    @Test
    public void newGameDealsEightColumns() {
        int[] sizes = new int[8];
        for (int i = 0; i < 8; i++) {
            sizes[i] = game.columns[i].size();
        }
        assertArrayEquals(new int[]{7, 7, 7, 7, 6, 6, 6, 6}, sizes);
        assertEquals(8, game.foundations.length);
        for (int i = 0; i < 8; i++) {
            assertNull(game.foundations[i]);
        }
        assertEquals(0, game.moveCount);
        assertTrue(GameStore.hasSavedStack("FreeCell"));
    }

    @Test
    public void cardGoesToFreeCellAndBackWithKeys() throws Exception {
        Card five = card(5, 1);
        // Rank 5 of suit 1 on rank 6 of suit 0: one lower and the other colour, so it may return
        // there.
        board(new Card[][]{{}, {}, {}, {card(6, 0), five}}, null);
        key(FIRE); // picks column 3, where the cursor starts
        key(UP);
        key(FIRE); // into free cell 3
        assertSame(five, game.foundations[3]);
        assertEquals(1, game.columns[3].size());
        waitPastDoubleAction();
        key(FIRE); // picks the cell
        assertEquals(3, game.selectedPile);
        key(DOWN);
        key(FIRE); // back onto the Six of the other colour
        assertSame(five, top(3));
        assertNull(game.foundations[3]);
    }

    @Test
    public void cardGoesOntoHigherOtherColourOrEmptyColumn() throws Exception {
        Card eight = card(8, 1);
        // Rank 8 of suit 1 fits on rank 9 of suit 0 but not on rank 10.
        board(new Card[][]{{}, {}, {card(10, 0)}, {eight}, {card(9, 0)}}, null);
        key(FIRE);
        key(RIGHT);
        key(FIRE); // the Eight onto the Nine of column 4
        assertEquals(0, game.columns[3].size());
        assertSame(eight, top(4));
        waitPastDoubleAction();
        drag(98, 95, 10, 120); // and dragged into the empty column 0
        assertEquals(1, game.columns[4].size());
        assertSame(eight, top(0));
    }

    @Test
    public void acesStartFoundationsUpBySuit() throws Exception {
        Card ace = card(Card.ACE, 0), two = card(Card.TWO, 0), otherTwo = card(Card.TWO, 1);
        // Slots 4 to 7 are the foundation piles; Up from column 3 reaches cell 3, and Right
        // reaches pile 4.
        board(new Card[][]{{}, {}, {}, {card(5, 1), ace}, {two}, {otherTwo}}, null);
        key(FIRE);
        key(UP);
        key(RIGHT); // the first foundation pile
        key(FIRE);
        assertSame(ace, game.foundations[4]);
        waitPastDoubleAction();
        drag(120, 80, 98, 30); // a Two of another suit is refused and goes back
        assertSame(ace, game.foundations[4]);
        assertSame(otherTwo, top(5));
        waitPastDoubleAction();
        drag(98, 80, 98, 30); // the Two of the Ace's suit goes on
        assertSame(two, game.foundations[4]);
        assertEquals(0, game.columns[4].size());
        assertEquals(2, game.score);
    }

    @Test
    public void aFinishedPileTakesNoAce() throws Exception {
        Card ace = card(Card.ACE, 0), king = card(Card.KING, 1);
        Card[] top = new Card[8];
        top[4] = king;
        board(new Card[][]{{}, {}, {}, {card(5, 1), ace}}, top);
        key(FIRE);
        key(UP);
        key(RIGHT);
        key(FIRE); // onto the King of the finished pile: refused
        assertSame(king, game.foundations[4]);
        assertSame(ace, top(3));
        waitPastDoubleAction();
        key(LEFT);
        key(DOWN);
        key(FIRE);
        // The two selects come within 500 ms, which makes an auto move.
        key(FIRE); // a double select sends the Ace to the first empty pile
        assertSame(king, game.foundations[4]);
        assertSame(ace, game.foundations[5]);
    }

    @Test
    public void refusedMoveShowsInvalidMove() {
        board(new Card[][]{{}, {}, {}, {card(8, 0)}, {card(3, 1)}}, null);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertTrue(game.invalidMoveShown); // "Invalid move!" is drawn while this is set
        assertEquals(1, game.columns[3].size());
        assertEquals(1, game.columns[4].size());
        // -1: after a refused move nothing stays picked.
        assertEquals(-1, game.fromColumn);
        waitFor("the notice to go", new Check() {
            public boolean holds() {
                return !game.invalidMoveShown;
            }
        });
    }

    @Test
    public void pickedColumnOrCellBlinks() {
        Card[] top = new Card[8];
        top[3] = card(5, 1);
        board(new Card[][]{{}, {}, {}, {card(8, 0)}}, top);
        key(FIRE);
        assertEquals(3, game.fromColumn);
        blinks();
        key(RIGHT_SOFT); // deselect
        assertEquals(-1, game.fromColumn);
        waitFor("the blink to end", new Check() {
            public boolean holds() {
                return !game.blinking && !game.blinkOn;
            }
        });
        key(UP);
        key(FIRE); // picks free cell 3
        assertEquals(3, game.selectedPile);
        blinks();
    }

    /**
     * Waits for one full on and off cycle, which shows the blink runs on its own.
     */
    private void blinks() {
        waitFor("blink on", new Check() {
            public boolean holds() {
                return game.blinkOn;
            }
        });
        waitFor("blink off", new Check() {
            public boolean holds() {
                return !game.blinkOn;
            }
        });
    }

    @Test
    public void barShowsTimeMovesAndScore() throws Exception {
        Card[] top = new Card[8];
        top[0] = card(5, 1);
        top[1] = card(Card.TWO, 0);
        board(new Card[][]{{}, {}, {}, {card(Card.ACE, 0)}, {card(6, 0)}}, top);
        key(FIRE);
        key(UP);
        key(RIGHT);
        key(FIRE); // the Ace to a foundation scores
        saved();
        waitPastDoubleAction();
        drag(10, 30, 98, 120); // free cell to column
        saved();
        waitPastDoubleAction();
        drag(30, 30, 98, 30); // free cell to foundation
        saved();
        assertEquals(3, game.moveCount); // each move counts once
        assertEquals(2, game.score);
        waitFor("the clock", new Check() {
            public boolean holds() {
                return game.elapsedSeconds >= 1;
            }
        });
    }

    @Test
    public void undoGoesBackOneMove() {
        Card moved = top(3);
        key(FIRE);
        key(UP);
        key(FIRE); // the top of column 3 into free cell 3
        assertSame(moved, game.foundations[3]);
        saved();
        key(RIGHT_SOFT);
        assertNull(game.foundations[3]);
        assertEquals(7, game.columns[3].size());
        assertEquals(moved.rank, top(3).rank);
        assertEquals(moved.suit, top(3).suit);
    }

    @Test
    public void menuSavesAndContinueRestores() {
        final Card moved = top(3);
        // Moves the clock's start back 100 s, so elapsedSeconds reaches 100 without a wait.
        game.pauseStartMillis -= 100000L;
        game.score = 7;
        key(FIRE);
        key(UP);
        key(FIRE);
        saved();
        waitFor("the clock", new Check() {
            public boolean holds() {
                return game.elapsedSeconds >= 100;
            }
        });
        toMenu();
        midlet().currentCanvas = null; // as after the phone closed the MIDlet, so Continue reads the save
        choose(0);
        final FreeCellScreen resumed = (FreeCellScreen) game();
        assertNotSame(game, resumed);
        assertEquals(moved.rank, resumed.foundations[3].rank);
        assertEquals(moved.suit, resumed.foundations[3].suit);
        assertEquals(6, resumed.columns[3].size());
        assertEquals(7, resumed.score);
        // Under 110 s shows the time was restored from the save, not restarted and not counted
        // twice.
        assertTrue(resumed.elapsedSeconds >= 100 && resumed.elapsedSeconds < 110);
    }

    @Test
    public void wonGameRecordsAndClearsSave() {
        // Moves the clock back 50 s; the shortest time checked below must come from this game.
        game.pauseStartMillis -= 50000L;
        waitFor("the clock", new Check() {
            public boolean holds() {
                return game.elapsedSeconds >= 50;
            }
        });
        // Eight columns are given, so no extra pair is added. After rank 2 of suit 0 goes onto
        // rank 3 of suit 1, every column descends.
        board(new Card[][]{{}, {}, {}, {card(9, 0), card(2, 0)}, {card(3, 1)}, {}, {}, {}}, null);
        key(FIRE);
        key(RIGHT);
        key(FIRE); // the last out-of-order card goes onto the Three: every column now descends
        assertTrue(game.gameOver); // the banner
        saved();
        assertEquals(1, GameStore.loadGamesWon("FreeCell").length);
        assertEquals(1, GameStore.loadCurrentWinStreak("FreeCell"));
        assertEquals(1, GameStore.loadLongestWinStreak("FreeCell"));
        int best = GameStore.loadShortestTime("FreeCell");
        assertTrue(best >= 50 && best < 60);
        assertEquals("52", GameStore.loadHighScores("FreeCell")[0][0]);
        assertFalse(GameStore.hasSavedStack("FreeCell"));
        // The save is gone, so the menu has no saved game to continue.
        toMenu();
        assertFalse(menu().hasSavedGame); // no Continue
    }

    // Slips

    @Test
    public void freeCellDropsOnCellsKeepEveryCard() throws Exception {
        Card three = card(3, 0), four = card(4, 0), ace = card(Card.ACE, 1);
        Card[] top = new Card[8];
        top[0] = three;
        top[1] = four;
        top[2] = ace;
        board(new Card[][]{{card(9, 1)}}, top);
        // From cell 1 (x 30) onto the occupied cell 0 (x 5); neither card may be lost.
        drag(30, 30, 5, 30); // the Four onto the occupied cell holding the Three
        assertSame(three, game.foundations[0]);
        assertSame(four, game.foundations[1]);
        waitPastDoubleAction();
        drag(45, 30, 66, 30); // the Ace dropped back on its own cell
        assertSame(ace, game.foundations[2]);
    }

    @Test
    public void cellThenColumnTapMovesToTappedColumn() throws Exception {
        Card five = card(5, 1);
        board(new Card[][]{{card(9, 1)}, {}, {}, {card(6, 0), five}, {}, {card(6, 0)}}, null);
        key(FIRE);
        key(UP);
        keys(LEFT, 3);
        key(FIRE); // the Five into free cell 0
        assertSame(five, game.foundations[0]);
        waitPastDoubleAction();
        tap(10, 30); // picks the cell
        waitPastDoubleAction();
        tap(120, 80); // column 5
        assertSame(five, top(5));
        assertEquals(1, game.columns[0].size());
        assertNull(game.foundations[0]);
    }

    @Test
    public void tapOnAFoundationPlaysThePickedCardOrCellThere() throws Exception {
        Card ace = card(Card.ACE, 0), two = card(Card.TWO, 0);
        Card[] top = new Card[8];
        top[0] = two;
        board(new Card[][]{{}, {}, {}, {card(5, 1), ace}}, top);
        key(FIRE); // picks column 3; the first touch of the game follows
        waitPastDoubleAction();
        tap(120, 30); // the second foundation pile
        assertSame(ace, game.foundations[5]);
        assertNull(game.foundations[3]);
        waitPastDoubleAction();
        tap(10, 30); // picks the cell
        waitPastDoubleAction();
        tap(120, 30);
        assertSame(two, game.foundations[5]);
        assertNull(game.foundations[0]);
        assertEquals(2, game.score);
    }

    @Test
    public void refusedCellDragLeavesCursorOnTheCell() {
        Card four = card(4, 0);
        Card[] top = new Card[8];
        top[1] = four;
        board(new Card[][]{{}, {card(9, 1)}}, top);
        drag(30, 30, 30, 120); // refused by column 1, the card goes back
        assertSame(four, game.foundations[1]);
        key(UP); // the cursor stays on the cell: Up and select work on it
        key(FIRE);
        assertEquals(1, game.selectedPile);
        saved();
        assertEquals(0, game.moveCount); // a refused drag is no move
    }

    @Test
    public void tapOnAColumnThenOnAnEmptyCellMovesTheCardThere() throws Exception {
        Card five = card(5, 1);
        board(new Card[][]{{}, {}, {}, {five}}, null);
        tap(75, 80); // picks column 3
        waitPastDoubleAction();
        tap(30, 30); // the empty cell 1
        assertSame(five, game.foundations[1]);
        assertEquals(0, game.columns[3].size());
    }

    @Test
    public void touchAboveAShortColumnAfterARunPicksItsCard() throws Exception {
        Card five = card(5, 1);
        board(new Card[][]{{card(9, 1), card(8, 0), card(7, 1)}, {}, {}, {five}, {card(6, 0)}}, null);
        tap(10, 80); // picks the run of three in column 0
        waitPastDoubleAction();
        // y 60 is above column 3's only card, but it still picks that card, not the earlier run.
        drag(75, 60, 98, 120); // a touch high on the lone Five, above every card by the finger shift, dragged onto the Six
        assertSame(five, top(4));
        assertEquals(0, game.columns[3].size());
        assertEquals(3, game.columns[0].size());
    }

    @Test
    public void anAceDraggedFromACellIntoAnEmptyPileScores() {
        Card ace = card(Card.ACE, 0);
        Card[] top = new Card[8];
        top[0] = ace;
        board(new Card[][]{{card(9, 1)}}, top);
        drag(10, 30, 98, 30);
        assertSame(ace, game.foundations[4]);
        assertNull(game.foundations[0]);
        assertEquals(1, game.score);
    }
}
