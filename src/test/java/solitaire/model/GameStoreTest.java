/*
 * Checks GameStore on the in-memory record stores of the running MIDlet: saving and reading back a
 * dealt layout, deleting a game together with its close counts, stepping back through the undo
 * ring, and the high-score table. Stores are keyed by game name and persist between tests, so each
 * test writes the records it reads.
 */
package solitaire.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import solitaire.Phone;

/** The records the games rest on, in the running MIDlet's in-memory RecordStores. */
public class GameStoreTest {

    @BeforeClass
    public static void phone() {
        // The phone is started once for the whole class, which brings up the record stores.
        Phone.start();
    }

    private static String codes(Vector pile) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < pile.size(); i++) {
            Card card = (Card) pile.elementAt(i);
            // Piles are compared as suit/rank text, so loaded cards only need to equal the saved
            // ones in value.
            text.append(card.suit).append('/').append(card.rank).append(' ');
        }
        return text.toString();
    }

    private static Vector[] oneCardPiles(int rank) {
        Vector[] piles = new Vector[7];
        for (int i = 0; i < piles.length; i++) {
            piles[i] = new Vector();
            // Each of the seven piles holds one card of the given rank, with suits cycling 0 to 3,
            // so a loaded pile shows which save it came from.
            piles[i].addElement(new Card(rank, i % 4));
        }
        return piles;
    }

    @Test
    public void aDealtLayoutIsSavedAndReadBack() {
        // The layout is the tableau piles followed by the stock. The piles hold 1 to 7 cards, 28
        // in all, which leaves 24 for the stock.
        Vector deal = GameStore.dealLayout(new Dealer().getCards(), 0);
        Vector[] piles = (Vector[]) deal.elementAt(0);
        Vector stock = (Vector) deal.elementAt(1);
        assertEquals(24, stock.size());
        GameStore.saveStacks(piles, "Yukon");
        GameStore.saveStock(stock, "Yukon");

        // The first save is version 1. Once the game is deleted, the version reads 0.
        assertEquals(1, GameStore.loadSaveVersion("Yukon"));
        Vector[] back = GameStore.loadStacks("Yukon");
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, back[i].size());
            assertEquals(codes(piles[i]), codes(back[i]));
        }
        assertEquals(codes(stock), codes(GameStore.loadStock("Yukon")));

        GameStore.deleteGame("Yukon");
        assertFalse(GameStore.hasSavedStack("Yukon"));
        assertEquals(0, GameStore.loadSaveVersion("Yukon"));
    }

    @Test
    public void deletingAYukonOrSpideretteGameDeletesItsCloseCounts() throws Exception {
        String[] games = {"Yukon", "Spiderette"};
        for (int i = 0; i < games.length; i++) {
            GameStore.saveStacks(oneCardPiles(1), games[i]);
            GameStore.saveStock(new Vector(), games[i]);
            GameStore.saveCloseCounts(new int[]{1, 2, 3, 4, 5, 6, 7}, games[i]);
            GameStore.deleteGame(games[i]);
            // The close counts live in a store named after the game with Close appended. The
            // listing may be null when no stores exist.
            String[] stores = RecordStore.listRecordStores();
            for (int s = 0; stores != null && s < stores.length; s++) {
                assertFalse(games[i] + "Close", stores[s].equals(games[i] + "Close"));
            }
        }
    }

    @Test
    public void theUndoRingKeepsTheLastVersionsAndStepsBackThroughThem() {
        // 30 saves: the deal in slot 1, then versions wrap around slots 2..25.
        for (int save = 1; save <= 30; save++) {
            // Each save is marked by its rank, save % 13 + 1, so the last save, number 30, reads
            // rank 5.
            GameStore.saveStacks(oneCardPiles(save % 13 + 1), "Golf");
        }
        int version = GameStore.loadSaveVersion("Golf");
        assertTrue("version " + version, version >= 2 && version <= 25);
        assertEquals(30 % 13 + 1, ((Card) GameStore.loadStacks("Golf")[0].elementAt(0)).rank);

        // 23 undos step back from save 30 to save 7, which reads rank 8. Each of those versions is
        // still within the 24 slots of the ring.
        for (int back = 1; back <= 23; back++) {
            GameStore.decrementSaveVersion("Golf");
            assertEquals("after " + back + " undos", (30 - back) % 13 + 1, ((Card) GameStore.loadStacks("Golf")[0].elementAt(0)).rank);
        }
    }

    @Test
    public void highScoresKeepTheBestFiveFromHighToLow() {
        int[] scores = {40, 7, 90, 15, 60, 3, 75};
        for (int i = 0; i < scores.length; i++) {
            // Seven scores go in, but only the top five are kept, sorted from high to low, so 7
            // and 3 drop out. The date column comes back as it was given.
            GameStore.saveHighScore(scores[i], "1/2/2026", "Spider");
        }
        String[][] table = GameStore.loadHighScores("Spider");
        assertEquals(5, table.length);
        String[] expected = {"90", "75", "60", "40", "15"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], table[i][0]);
            assertEquals("1/2/2026", table[i][1]);
        }
    }
}
