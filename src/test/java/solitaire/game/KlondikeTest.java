/*
 * Plays Klondike from the main menu with keys, taps and drags, checking the deal, stock turns,
 * moves to columns and foundations, face-down cards turning up, the invalid-move notice, undo,
 * save and Continue, the win, and a set of cursor and pick edge cases. Most tests replace the
 * board through board() and waste(), which run on the display's event thread through onEvents,
 * then send input. Cards made by c() borrow their images from the canvas's cardImages table so
 * they can be drawn. deal() starts a fresh game before each test and waits for the clock to run.
 */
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

/** Klondike (game 0) played from the main menu with keys, taps and drags. */
public class KlondikeTest {
    // Ranks: TWO = 1 ... KING = 12, ACE = 13; suits 0 and 2 are one colour, 1 and 3 the other.
    static final int A = Card.ACE, K = Card.KING, Q = 11, J = 10;

    /**
     * The canvas under test; the Continue test swaps in the resumed one at its end.
     */
    GameScreen g;

    @Before
    public void deal() {
        Phone.start();
        g = newGame(0, 0);
        assertTrue(g instanceof KlondikeCanvas);
        // the time starts at 30 until the clock first runs
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds < 30;
            }
        });
    }

    Card c(int rank, int suit) {
        Card card = new Card(rank, suit);
        // Image key is rank + suit * 13 as a string: rank 11 in suit 1 gives "24".
        card.image = (Image) g.cardImages.get("" + (rank + suit * 13));
        return card;
    }

    /**
     * Lays out columns (down[i] face-down cards at the bottom of column i) and an empty stock.
     * With no face-down card left the game counts as won, so the boards keep one.
     */
    void board(final Card[][] cols, final int[] down) {
        // Runs as one serial event, so the whole board changes between two UI events and never
        // shows half-built.
        onEvents(new Runnable() {
            public void run() {
                for (int i = 0; i < 7; i++) {
                    g.columns[i] = new Vector();
                    for (int j = 0; j < cols[i].length; j++) {
                        g.columns[i].addElement(cols[i][j]);
                    }
                }
                // The down array becomes columnLimits itself: the count of face-down cards at the
                // bottom of each column.
                g.columnLimits = down;
                g.stockCards = new Vector();
                // An empty stock with passes 0 shows no waste; the cursor starts at column 0 on
                // row 1.
                g.passes = 0;
                g.spareCards = new Card[3];
                g.foundations = new Card[4];
                g.scrollOffset = 1;
                g.dragOffset = 0;
                g.repaint();
            }
        });
    }

    /** Puts one card on the waste, as a deal from the stock leaves it. */
    void waste(final Card card) {
        onEvents(new Runnable() {
            public void run() {
                g.stockCards.addElement(card);
                // Setting passes to the stock size marks every stock card dealt; slot 2 of
                // spareCards is the playable waste card, which the foundation test expects to be
                // cleared after the move.
                g.passes = g.stockCards.size();
                g.spareCards[2] = card;
            }
        });
    }

    static void onEvents(Runnable r) {
        // callSerially queues the runnable on the event thread; settle() follows before the caller
        // goes on.
        Display.getDisplay(Phone.midlet()).callSerially(r);
        settle();
    }

    Card top(int col) {
        return (Card) g.columns[col].lastElement();
    }

    // ---- jobs ----

    @Test
    public void newGameDealsSevenColumnsAndAStock() {
        for (int i = 0; i < 7; i++) {
            // Column i holds i + 1 cards with i face down: 28 dealt, 24 left in the stock.
            assertEquals(i + 1, g.columns[i].size());
            assertEquals(i, g.columnLimits[i]);
        }
        assertEquals(24, g.stockCards.size());
        assertEquals(0, g.passes);
        assertTrue(GameStore.hasSavedStack("Klondike"));
    }

    @Test
    public void stockTurnsThreeAndAnEmptyStockTakesTheWasteBack() {
        key(DOWN);
        key(FIRE);
        // One turn deals three cards, and slot 0 of the waste holds the third in stock order.
        assertEquals(3, g.passes);
        assertSame(g.stockCards.elementAt(2), g.spareCards[0]);
        for (int i = 0; i < 7; i++) {
            // The stock is tapped at (10, 30); seven more turns of three reach 3 + 21 = 24, every
            // card dealt.
            tap(10, 30);
        }
        assertEquals(24, g.passes);
        // With all 24 dealt, the next tap takes the waste back: passes returns to 0, the waste
        // empties and the stock still has 24.
        tap(10, 30);
        assertEquals(0, g.passes);
        assertNull(g.spareCards[0]);
        assertEquals(24, g.stockCards.size());
    }

    @Test
    public void wasteCardsRunsAndKingsGoOntoColumns() {
        // Right, Up, Fire picks column 1 and Left, Fire drops its J and rank 9 onto the Queen,
        // emptying column 1; then the waste rank 8 is picked and dropped there, and passes falls
        // to 0 as the only stock card is used.
        board(new Card[][]{{c(Q, 1)}, {c(J, 0), c(9, 1)}, {}, {c(K, 2)}, {c(3, 0)}, {c(4, 0)}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        waste(c(8, 0));
        key(RIGHT);
        key(UP);
        key(FIRE);
        key(LEFT);
        key(FIRE);
        assertEquals(3, g.columns[0].size());
        assertEquals(0, g.columns[1].size());
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        key(DOWN);
        keys(LEFT, 3);
        key(FIRE);
        assertEquals(4, g.columns[0].size());
        assertEquals(8, top(0).rank);
        assertEquals(0, g.passes);
        // a waste card dragged onto a column
        waste(c(7, 1));
        // Columns sit at x 13 + 25 per column; this drags from the waste at (38, 30) onto column
        // 0.
        drag(38, 30, 13, 140);
        assertEquals(7, top(0).rank);
        assertEquals(0, g.passes);
        // a King into an empty column, by a drag
        drag(88, 80, 63, 120);
        assertEquals(K, top(2).rank);
        assertEquals(0, g.columns[3].size());
        // anything else into an empty column is refused
        drag(113, 80, 88, 120);
        assertEquals(0, g.columns[3].size());
        assertEquals(1, g.columns[4].size());
    }

    @Test
    public void acesStartTheFoundationsWhichBuildUpBySuit() {
        board(new Card[][]{{c(A, 0)}, {c(Card.TWO, 0)}, {c(Card.TWO, 1)}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        // Two Fires on the Ace send it to the first foundation slot.
        key(FIRE);
        key(FIRE);
        assertEquals(A, g.foundations[0].rank);
        assertEquals(0, g.columns[0].size());
        // the spade Two dragged onto the spade Ace
        drag(38, 80, 88, 30);
        assertEquals(Card.TWO, g.foundations[0].rank);
        // the heart Two fits no foundation
        keys(RIGHT, 2);
        key(FIRE);
        key(FIRE);
        assertEquals(1, g.columns[2].size());
        assertNull(g.foundations[1]);
    }

    @Test
    public void anUncoveredFaceDownCardTurnsUp() {
        board(new Card[][]{{c(4, 1), c(6, 0)}, {c(7, 1)}, {}, {}, {}, {}, {c(5, 0), c(6, 2)}},
              new int[]{1, 0, 0, 0, 0, 0, 1});
        // Drags column 0's top onto column 1; the face-down card beneath is uncovered, so
        // columnLimits[0] drops from 1 to 0.
        drag(13, 85, 38, 120);
        assertEquals(2, g.columns[1].size());
        assertEquals(0, g.columnLimits[0]);
    }

    @Test
    public void aRefusedMoveShowsInvalidMove() {
        // Rank 6 of suit 0 onto rank 7 of suit 2 is refused: suits 0 and 2 share a colour.
        board(new Card[][]{{c(6, 0)}, {c(7, 2)}, {}, {}, {}, {}, {c(5, 0), c(6, 1)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertTrue(g.invalidMoveShown);
        assertEquals(1, g.columns[0].size());
        assertEquals(1, g.columns[1].size());
        // The notice clears by itself after a while.
        waitFor("the notice to go", new Check() {
            public boolean holds() {
                return !g.invalidMoveShown;
            }
        });
    }

    @Test
    public void theBarShowsTimeMovesAndScore() {
        assertEquals(0, g.moveCount);
        assertEquals(0, g.score);
        waitFor("a second", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        board(new Card[][]{{c(A, 0)}, {}, {}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        key(FIRE);
        // Moving the Ace to a foundation counts one move and one point.
        key(FIRE);
        saved();
        assertEquals(1, g.moveCount);
        assertEquals(1, g.score);
    }

    @Test
    public void undoGoesBackOneMove() {
        key(DOWN);
        key(FIRE);
        saved();
        assertEquals(3, g.passes);
        // Undo reverses the turn: passes back to 0 and the waste slots empty.
        key(RIGHT_SOFT);
        assertEquals(0, g.passes);
        assertNull(g.spareCards[0]);
        assertNull(g.spareCards[2]);
    }

    @Test
    public void menuSavesAndContinueRestoresTheGame() {
        key(DOWN);
        key(FIRE);
        saved();
        waitFor("a second", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        String board = text(g);
        int seconds = g.elapsedSeconds, moves = g.moveCount;
        toMenu();
        // as after a restart: no canvas to reuse, so the game comes from the records
        midlet().currentCanvas = null;
        choose(0);
        final GameScreen resumed = game();
        assertNotSame(g, resumed);
        assertEquals(board, text(resumed));
        assertEquals(moves, resumed.moveCount);
        assertEquals(3, resumed.passes);
        // The clock may differ by one second across the save.
        assertTrue(Math.abs(resumed.elapsedSeconds - seconds) <= 1);
        g = resumed;
    }

    /**
     * Writes each column's face-down count and its cards as rank/suit, separated by '|', then
     * stock ranks, the three waste slots ("-" when empty) and the score; equal strings mean equal
     * boards.
     */
    static String text(GameScreen s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            b.append(s.columnLimits[i]).append(':');
            for (int j = 0; j < s.columns[i].size(); j++) {
                Card card = (Card) s.columns[i].elementAt(j);
                b.append(card.rank).append('/').append(card.suit).append(' ');
            }
            b.append('|');
        }
        for (int j = 0; j < s.stockCards.size(); j++) {
            b.append(((Card) s.stockCards.elementAt(j)).rank).append(' ');
        }
        for (int j = 0; j < 3; j++) {
            b.append(s.spareCards[j] == null ? "-" : "" + s.spareCards[j].rank).append(' ');
        }
        return b.append(s.score).toString();
    }

    @Test
    public void aWonGameRecordsTheWinAndClearsTheSave() {
        int won = GameStore.loadGamesWon("Klondike").length;
        int streak = GameStore.loadCurrentWinStreak("Klondike");
        waitFor("a second", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        // Moving rank 6 onto rank 7 uncovers the last face-down card, which counts as a win and
        // scores 52.
        board(new Card[][]{{c(4, 1), c(6, 0)}, {c(7, 1)}, {}, {}, {}, {}, {}},
              new int[]{1, 0, 0, 0, 0, 0, 0});
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        assertTrue(g.gameOver);
        assertEquals(52, g.score);
        assertEquals(won + 1, GameStore.loadGamesWon("Klondike").length);
        assertTrue(GameStore.loadShortestTime("Klondike") >= 1);
        assertEquals(streak + 1, GameStore.loadCurrentWinStreak("Klondike"));
        assertTrue(GameStore.loadLongestWinStreak("Klondike") >= streak + 1);
        assertEquals("52", GameStore.loadHighScores("Klondike")[0][0]);
        assertFalse(GameStore.hasSavedStack("Klondike"));
    }

    // ---- slips ----

    @Test
    public void aKingNeverGoesOntoAnAce() {
        // King is rank 12 and Ace 13; a King on that Ace must be refused.
        board(new Card[][]{{c(A, 1)}, {c(K, 0)}, {}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        // keys: pick the King, fire on the Ace
        key(RIGHT);
        key(FIRE);
        key(LEFT);
        key(FIRE);
        assertEquals(1, g.columns[0].size());
        // a tap on the Ace while the King is picked; the refused King stays picked until Back
        tap(13, 80);
        assertEquals(1, g.columns[0].size());
        assertEquals(1, g.columns[1].size());
        key(RIGHT_SOFT);
        // a double select takes the first column that accepts: the empty one, not the Ace
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        assertEquals(1, g.columns[0].size());
        assertEquals(K, top(2).rank);
    }

    @Test
    public void aPickNeverHoldsFaceDownCards() {
        // after a refused move the target column is picked at the cursor depth
        board(new Card[][]{{c(J, 0), c(9, 1)}, {c(2, 0), c(4, 0), c(4, 2)}, {c(5, 3)}, {}, {}, {}, {}},
              new int[]{0, 2, 0, 0, 0, 0, 0});
        // The drop onto column 1 is refused and leaves column 1 picked; Fire on column 2 then
        // moves only its face-up card, the one below turns up, and columnLimits[1] falls to 1.
        key(UP);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals(2, g.columns[2].size());
        assertEquals(2, g.columns[1].size());
        assertEquals(1, g.columnLimits[1]);
        // Up from the stock row enters the tableau at depth 0, not at the depth left on another column
        board(new Card[][]{{c(3, 0)}, {c(J, 0), c(9, 1), c(8, 0)}, {}, {c(4, 1), c(6, 3), c(4, 3)}, {c(5, 0)}, {}, {}},
              new int[]{0, 0, 0, 2, 0, 0, 0});
        // After this walk, Fire must pick only column 3's face-up top, which lands on column 4's
        // rank 5; the card beneath turns up and columnLimits[3] falls from 2 to 1.
        key(RIGHT);
        keys(UP, 3);
        key(UP);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals(2, g.columns[4].size());
        assertEquals(1, g.columnLimits[3]);
    }

    @Test
    public void aHeldWasteCardGoesToTheChosenFoundationSlot() {
        board(new Card[][]{{c(3, 0)}, {}, {}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        // An Ace of suit 3 lands in slot 2, the slot the cursor reached, not one chosen by suit.
        waste(c(A, 3));
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        keys(RIGHT, 3);
        key(FIRE);
        assertEquals(A, g.foundations[2].rank);
        assertNull(g.spareCards[2]);
        assertEquals(0, g.passes);
    }

    @Test
    public void withEveryColumnEmptyUpAndDownFromTheTopRowLandOnTheLastColumn() {
        // the stock is filled in the same event, so the board is never seen as won
        onEvents(new Runnable() {
            public void run() {
                for (int i = 0; i < 7; i++) {
                    g.columns[i] = new Vector();
                }
                g.columnLimits = new int[7];
                g.stockCards = new Vector();
                g.stockCards.addElement(c(3, 0));
                g.stockCards.addElement(c(4, 0));
                g.stockCards.addElement(c(K, 1));
                g.passes = 3;
                g.spareCards = new Card[]{null, null, c(K, 1)};
                g.foundations = new Card[4];
                g.scrollOffset = 1;
                g.dragOffset = 0;
            }
        });
        // With every column empty, Down then Up leaves the cursor on row 1 at column 6.
        key(DOWN);
        key(UP);
        assertEquals(1, g.scrollOffset);
        assertEquals(6, g.dragOffset);
        // Down with a held waste King, and fire puts it into that column
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        // The held waste King goes into column 6 and the stock drops from 3 cards to 2.
        assertEquals(K, top(6).rank);
        assertEquals(2, g.stockCards.size());
    }

    @Test
    public void onlyTheFooterEndsActAsSoftKeys() {
        key(DOWN);
        key(FIRE);
        saved();
        assertEquals(3, g.passes);
        // A tap mid-footer 5 px above buttonY does nothing; one at the right end undoes the turn.
        tap(g.screenWidth / 2, g.buttonY - 5);
        assertEquals(3, g.passes);
        assertSame(g, current());
        tap(g.screenWidth - 5, g.buttonY - 5);
        assertEquals(0, g.passes);
    }

    @Test
    public void aFinishedFoundationTakesNoAceAndARunDropsOnNoFoundation() {
        board(new Card[][]{{c(A, 1)}, {c(3, 0), c(2, 1)}, {}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        onEvents(new Runnable() {
            public void run() {
                // Slot 0 holds the King of suit 0, so that foundation is finished; slot 1 holds
                // rank 2 of suit 0.
                g.foundations[0] = c(K, 0);
                g.foundations[1] = c(2, 0);
            }
        });
        // The double Fire skips the finished slot 0 and the used slot 1 and puts the Ace in slot
        // 2.
        key(FIRE);
        key(FIRE);
        assertEquals(K, g.foundations[0].rank);
        assertEquals(A, g.foundations[2].rank);
        // a run of two dragged onto the foundation whose next card is the lower one
        drag(38, 82, 113, 30);
        assertEquals(2, g.columns[1].size());
        assertEquals(2, g.foundations[1].rank);
    }

    @Test
    public void aTapPicksAColumnAndASecondTapMovesItToTheTappedColumn() {
        board(new Card[][]{{c(Q, 1)}, {c(J, 0)}, {}, {}, {}, {}, {c(5, 0), c(6, 0)}},
              new int[]{0, 0, 0, 0, 0, 0, 1});
        // The first tap picks column 1 and the second moves its J onto column 0's Queen.
        tap(38, 80);
        tap(13, 80);
        assertEquals(J, top(0).rank);
        assertEquals(0, g.columns[1].size());
    }
}
