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
 * Yukon (game 7) through the running MIDlet. A card is written face * 10 + suit, with J 11, Q 12,
 * K 13, A 14 and suits S 0, H 1, C 2, D 3 (colour = suit % 2). The footer is y 188..220, the piles
 * are at y 19 from x 39 in steps of 25, and column c is at x 2 + 25 * c from y 53.
 */
public class YukonTest {
    static final int S = 0, H = 1, C = 2, D = 3;
    YukonGame g;

    @Before
    public void newGame() {
        Phone.start();
        g = (YukonGame) Phone.newGame(7, 0);
    }

    /** Lays the columns out (cards from the top down) with their hidden counts and saves them as the dealt board. */
    void lay(final int[][] cols, final int[] hidden) {
        // The board is rebuilt on the display's event thread so no paint or key handler sees
        // half-laid columns.
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                for (int c = 0; c < 7; c++) {
                    g.columns[c] = new Vector();
                    for (int k = 0; k < cols[c].length; k++) {
                        // 112 gives rank 10 and suit 2. The image key is rank + suit * 13.
                        Card card = new Card(cols[c][k] / 10 - 1, cols[c][k] % 10);
                        card.image = (Image) g.cardImages.get("" + (card.rank + card.suit * 13));
                        g.columns[c].addElement(card);
                    }
                }
                // columnLimits[c] is the number of face-down cards at the top of column c.
                System.arraycopy(hidden, 0, g.columnLimits, 0, 7);
                g.foundations = new Card[4];
                // Saving makes this the board that Undo and Continue go back to.
                g.saveRecord();
                g.repaint();
            }
        });
        settle();
        saved();
    }

    static String code(Card card) {
        // This is the inverse of the coding in lay: rank 1, suit 2 gives "22".
        return card == null ? "-" : "" + ((card.rank + 1) * 10 + card.suit);
    }

    String col(int c) {
        StringBuffer s = new StringBuffer();
        for (int k = 0; k < g.columns[c].size(); k++) {
            s.append(k == 0 ? "" : " ").append(code((Card) g.columns[c].elementAt(k)));
        }
        return s.toString();
    }

    static int[] ints(int... v) {
        return v;
    }

    /** An empty column, and a column with a face-down card that keeps the board from counting as won. */
    static final int[] E = {}, B = {60 + C, 90 + D};

    @Test
    public void newGameDealsSevenColumnsWithZeroToSixFaceDown() throws Exception {
        int[] sizes = new int[7];
        for (int c = 0; c < 7; c++) {
            sizes[c] = g.columns[c].size();
        }
        // 1 + 6 + ... + 11 = 52, so every card is dealt and there is no stock.
        assertArrayEquals(ints(1, 6, 7, 8, 9, 10, 11), sizes);
        assertArrayEquals(ints(0, 1, 2, 3, 4, 5, 6), g.columnLimits);
        // Y1: the counts the game reads are the ones saved with the deal.
        assertArrayEquals(ints(0, 1, 2, 3, 4, 5, 6), GameStore.loadCloseCounts("Yukon"));
    }

    @Test
    public void keysMoveAGroupOntoTheOtherColourOneHigherAndTurnUpTheCardBelow() throws Exception {
        // The group 71 112 43 moves as a unit though it is not in sequence: only its first card
        // must be the other colour and one lower than 80.
        lay(new int[][] {{20 + C, 70 + H, 110 + C, 40 + D}, {80 + S}, E, E, E, B, E}, ints(1, 0, 0, 0, 0, 1, 0));
        int moves = g.moveCount;
        keys(UP, 3); // the third Up would reach the face-down card and is ignored
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        assertEquals("80 71 112 43", col(1));
        assertEquals("22", col(0));
        assertEquals(0, g.columnLimits[0]);
        assertEquals(moves + 1, g.moveCount);
    }

    @Test
    public void aKingGroupIsDraggedIntoAnEmptyColumn() throws Exception {
        lay(new int[][] {{50 + D, 130 + H, 90 + C}, E, E, E, E, B, E}, ints(1, 0, 0, 0, 0, 1, 0));
        // From column 0 (x 13), on its second card, to column 1 (x 37).
        drag(13, 75, 37, 130);
        saved();
        assertEquals("131 92", col(1));
        assertEquals("53", col(0));
        assertEquals(0, g.columnLimits[0]);
    }

    @Test
    public void cardsGoToTheFoundationByKeysDoubleSelectAndDrag() throws Exception {
        lay(new int[][] {{140 + S}, {20 + S}, {50 + D, 30 + S}, E, E, B, E}, ints(0, 0, 1, 0, 0, 1, 0));
        key(FIRE);
        key(UP);
        key(FIRE); // keys: the Ace to the first pile
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        key(FIRE); // double select: the Two finds its pile
        assertEquals("20", code(g.foundations[0]));
        assertEquals(2, g.score);
        key(RIGHT);
        // From column 2 (x 63) to the first pile (x 39..64).
        drag(63, 70, 50, 30);
        // Y5: a drag scores as keys do; the card under it turns up at once.
        assertEquals("30", code(g.foundations[0]));
        assertEquals(3, g.score);
        assertEquals(0, g.columnLimits[2]);
        assertEquals("53", col(2));
    }

    @Test
    public void aKingOnAnAceIsRefusedWithInvalidMove() throws Exception {
        // 14 is one above 13 in the coding, yet an Ace takes no King.
        lay(new int[][] {{130 + S}, {140 + H}, E, E, E, B, E}, ints(0, 0, 0, 0, 0, 1, 0));
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        waitFor("Invalid move!", new Check() {
            public boolean holds() {
                return g.invalidMoveShown;
            }
        });
        assertEquals("130", col(0));
        assertEquals("141", col(1));
    }

    @Test
    public void aTapOnTheRightSoftKeyUndoesAMoveAndTheMiddleOfTheFooterDoesNot() throws Exception {
        lay(new int[][] {{20 + C, 70 + H}, {80 + S}, E, E, E, B, E}, ints(1, 0, 0, 0, 0, 1, 0));
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        saved();
        assertEquals("80 71", col(1));
        // Both taps are in the footer. x 88 is its middle and x 170 the right soft key.
        tap(88, 215);
        assertEquals("80 71", col(1));
        tap(170, 215);
        assertEquals("80", col(1));
        // Undo also turns the Two of clubs face down again.
        assertEquals("22 71", col(0));
        assertEquals(1, g.columnLimits[0]);
    }

    @Test
    public void menuSavesAndContinueRestoresBoardFaceDownCardsTimeAndScore() throws Exception {
        lay(new int[][] {{20 + C, 140 + H}, E, E, E, E, B, E}, ints(1, 0, 0, 0, 0, 1, 0));
        key(FIRE);
        key(FIRE);
        saved();
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        final int seconds = g.elapsedSeconds;
        toMenu();
        midlet().currentCanvas = null; // as after a restart: Continue builds the game from the save
        choose(0);
        final YukonGame old = g;
        g = (YukonGame) game();
        assertNotSame(old, g);
        assertEquals("22", col(0));
        assertEquals(0, g.columnLimits[0]);
        assertEquals("141", code(g.foundations[0]));
        assertEquals(1, g.score);
        waitFor("the time", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= seconds;
            }
        });
    }

    @Test
    public void aWonGameShowsTheBannerRecordsTheWinAndClearsTheSave() throws Exception {
        // No B column here, so once 32 goes onto 41 nothing is face down and the board counts as
        // won.
        lay(new int[][] {{130 + S, 120 + H, 30 + C}, {40 + H}, E, E, E, E, E}, ints(0, 0, 0, 0, 0, 0, 0));
        waitFor("the clock", new Check() {
            public boolean holds() {
                return g.elapsedSeconds >= 1;
            }
        });
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        waitFor("the win", new Check() {
            public boolean holds() {
                return g.gameOver;
            }
        });
        assertEquals(52, g.score);
        assertEquals(1, GameStore.loadCurrentWinStreak("Yukon"));
        assertEquals(1, GameStore.loadLongestWinStreak("Yukon"));
        assertEquals(1, GameStore.loadGamesWon("Yukon").length);
        assertTrue(GameStore.loadShortestTime("Yukon") >= 1);
        assertEquals("52", GameStore.loadHighScores("Yukon")[0][0]);
        assertFalse(GameStore.hasSavedStack("Yukon"));
    }

    @Test
    public void keysAfterARefusedDragPickTheFocusedTopCard() throws Exception {
        lay(new int[][] {E, {70 + H}, {80 + S}, E, E, B, E}, ints(0, 0, 0, 0, 0, 1, 0));
        // 80 onto 71 is refused: a card goes onto the other colour one rank higher.
        drag(63, 70, 37, 120); // the Eight onto the Seven is refused; the focus stays on column 1
        assertEquals("80", col(2));
        key(DOWN); // the pick cannot shrink below the top card
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals("", col(1));
        assertEquals("80 71", col(2));
    }

    @Test
    public void aSingleCardDroppedNearTheTopRightGoesBack() throws Exception {
        lay(new int[][] {E, E, E, E, E, B, {50 + D}}, ints(0, 0, 0, 0, 0, 1, 0));
        // Column 6 spans x 152..177. The drop near the piles finds no place, so the card stays.
        drag(161, 70, 170, 40);
        assertEquals("53", col(6));
    }

    @Test
    public void aFinishedFoundationTakesNoAce() throws Exception {
        lay(new int[][] {{140 + S}, E, E, E, E, B, E}, ints(0, 0, 0, 0, 0, 1, 0));
        // A pile topped by a King is full, so the Ace stays in its column.
        Card king = new Card(Card.KING, H);
        king.image = (Image) g.cardImages.get("" + (Card.KING + H * 13));
        g.foundations[0] = king;
        key(FIRE);
        key(UP);
        key(FIRE);
        assertEquals("131", code(g.foundations[0]));
        assertEquals("140", col(0));
    }

    @Test
    public void twoQuickTapsWithNothingPickedLeaveThePhoneAnswering() {
        tap(50, 19);
        tap(50, 19);
        // Reaching the menu shows the phone still handles input after the taps.
        toMenu();
    }
}
