/*
 * Exercises the behaviour every game canvas shares, mostly on a Golf deal: the ticking clock, the
 * right soft key opening the rules before any move, one-step undo, Back dropping a Klondike pick,
 * the resume prompt after a long pause, and two drawings checked pixel by pixel on off-screen
 * images. Each test starts a game with Phone.newGame, sends keys, waits on conditions with
 * Phone.waitFor and ends with Phone.toMenu, so the next test starts from the menu.
 */
package solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import solitaire.Phone;
import solitaire.model.GameStore;

/** The base canvas's jobs (clock, soft keys, undo, resume prompt), played through Golf. */
public class GameScreenTest {

    /**
     * Runs once for the class; every test assumes the phone is already running.
     */
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    private static GolfCanvas newGolf() {
        // Game 5 with option 0 must give a Golf canvas, or the cast fails.
        return (GolfCanvas) Phone.newGame(5, 0);
    }

    /** Turns a stock card: Down to the stock row, then select. */
    private static void turnStockCard(GolfCanvas golf) {
        // A scrollOffset of 1 is taken to be the stock row, so Down is sent only from another row
        // and the helper works from either.
        if (golf.scrollOffset != 1) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.saved();
    }

    @Test
    public void theClockTicksAndHelpOpensTheRulesBeforeTheFirstMove() {
        final GolfCanvas golf = newGolf();
        // Read before waiting, so the check compares against the value at deal time.
        final int start = golf.elapsedSeconds;
        Phone.waitFor("a clock tick", new Phone.Check() {
            public boolean holds() {
                return golf.elapsedSeconds > start;
            }
        });

        // With no move made yet, the right soft key opens RulesScreen instead of undoing; pressing
        // it again there must bring back the same canvas instance.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the rules", new Phone.Check() {
            public boolean holds() {
                return Phone.current() instanceof RulesScreen;
            }
        });
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game again", new Phone.Check() {
            public boolean holds() {
                return Phone.current() == golf;
            }
        });
        Phone.toMenu();
    }

    @Test
    public void undoGoesBackOneMoveThenRefuses() {
        final GolfCanvas golf = newGolf();
        // One turn takes a card off the stock, counts one move and leaves one undo; the first undo
        // restores the stock size and uses up the undo.
        int stock = golf.stockCards.size();
        turnStockCard(golf);
        assertEquals(stock - 1, golf.stockCards.size());
        assertEquals(1, golf.moveCount);
        assertEquals(1, GameStore.undosLeft);

        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(stock, golf.stockCards.size());
        assertEquals(0, GameStore.undosLeft);

        // With no undo left the board stays and the notice shows.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(stock, golf.stockCards.size());
        Phone.toMenu();
    }

    @Test
    public void theRightSoftKeyDeselectsAPickInsteadOfUndoing() {
        // Game 0 with option 0 gives Klondike; Fire on a column picks it, so fromColumn leaves -1.
        final KlondikeCanvas klondike = (KlondikeCanvas) Phone.newGame(0, 0);
        if (klondike.scrollOffset != 1) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        assertTrue(klondike.fromColumn != -1);
        // Read before Back, so the later comparison proves the deselect wrote no new save.
        int version = GameStore.loadSaveVersion("Klondike");

        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(-1, klondike.fromColumn);
        assertEquals(version, GameStore.loadSaveVersion("Klondike"));
        // Leaving only once blinking and blinkOn are both off keeps the pick's blink from running
        // on after the test.
        Phone.waitFor("the blink to end", new Phone.Check() {
            public boolean holds() {
                return !klondike.blinking && !klondike.blinkOn;
            }
        });
        Phone.toMenu();
    }

    @Test
    public void afterALongPauseThePromptAsksToResume() throws Exception {
        final GolfCanvas golf = newGolf();
        Phone.waitFor("a clock tick", new Phone.Check() {
            public boolean holds() {
                return golf.elapsedSeconds >= 1;
            }
        });
        // The 1200 ms sleep outlasts the clock loop's one-second sleep, so no tick overwrites
        // lastTick after it is set.
        Phone.pause();
        // The clock loop ends within its one-second sleep.
        Thread.sleep(1200);
        // The phone was away for more than 30 s: the last tick lies in the past.
        java.lang.reflect.Field lastTick = GameScreen.class.getDeclaredField("lastTick");
        // lastTick is a private field of GameScreen, so it can only be set here through
        // reflection.
        lastTick.setAccessible(true);
        lastTick.setLong(golf, System.currentTimeMillis() - 40000L);
        // The value before resuming: after Left soft accepts the prompt the clock must pass it yet
        // stay below it plus 5, proving the 40 s gap was not added.
        final int shown = golf.elapsedSeconds;
        Phone.resume();
        Phone.waitFor("the resume prompt", new Phone.Check() {
            public boolean holds() {
                return golf.paused && "Do you want to resume your game?".equals(golf.message);
            }
        });

        Phone.key(Phone.LEFT_SOFT);
        assertFalse(golf.paused);
        Phone.waitFor("the clock going on", new Phone.Check() {
            public boolean holds() {
                return golf.elapsedSeconds > shown;
            }
        });
        assertTrue("the paused time is not counted: " + golf.elapsedSeconds, golf.elapsedSeconds < shown + 5);

        Phone.pause();
        Thread.sleep(1200);
        lastTick.setLong(golf, System.currentTimeMillis() - 40000L);
        Phone.resume();
        Phone.waitFor("the resume prompt", new Phone.Check() {
            public boolean holds() {
                return golf.paused;
            }
        });
        // Right soft on the same prompt gives up the game and returns to the menu.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", new Phone.Check() {
            public boolean holds() {
                return Phone.current() == Phone.menu();
            }
        });
    }

    @Test
    public void theTimeBarShowsTheMovesBetweenTheTimeAndTheScore() {
        GolfCanvas golf = newGolf();
        int width = golf.getWidth();
        Image bar = Image.createImage(width, 16);
        ScreenRenderer.drawTimeBar(bar.getGraphics(), golf, 0, 7, 0);
        int[] row = new int[width];
        // Reads the full width of row 8, the middle of the 16 px bar.
        bar.getRGB(row, 0, width, 0, 8, width, 1);
        // The time ends before x 60 and the score starts at 120; the moves label lies between.
        int lit = 0;
        // Masking with 0xffffff drops alpha, so only non-black pixels count; more than 20 in x 60
        // to 119 means the moves label was drawn.
        for (int x = 60; x < 120; x++) {
            if ((row[x] & 0xffffff) != 0) {
                lit++;
            }
        }
        assertTrue("moves drawn on the " + width + " px bar", lit > 20);
        Phone.toMenu();
    }

    @Test
    public void aFullScreenInfoTextOfManyLinesIsEvenlySpaced() {
        GolfCanvas golf = newGolf();
        StringBuffer text = new StringBuffer();
        // Thirty "WWW " pieces give 119 characters after trim, enough wide letters to wrap over
        // many lines.
        for (int i = 0; i < 30; i++) {
            text.append("WWW ");
        }
        Image screen = Image.createImage(golf.getWidth(), golf.getHeight());
        ScreenRenderer.drawInfoScreen(screen.getGraphics(), golf, text.toString().trim());
        // The top row of each text line: a row with white text inside the black box after one
        // without.
        java.util.List<Integer> tops = new java.util.ArrayList<Integer>();
        boolean before = false;
        // The row is 20 px narrower than the screen and read from x 10, so 10 px on each side stay
        // out, as do 4 px at top and bottom.
        int[] row = new int[golf.getWidth() - 20];
        for (int y = 4; y < golf.getHeight() - 4; y++) {
            screen.getRGB(row, 0, row.length, 10, y, row.length, 1);
            boolean lit = false;
            for (int x = 0; x < row.length; x++) {
                lit |= (row[x] & 0xffffff) != 0;
            }
            // A lit row after an unlit one is a rising edge, the top of a new text line.
            if (lit && !before) {
                tops.add(y);
            }
            before = lit;
        }
        assertTrue("lines " + tops, tops.size() >= 5);
        // Every later gap must equal the first: tops at 10, 24 and 38 give gaps of 14 and 14 and
        // pass.
        for (int i = 2; i < tops.size(); i++) {
            assertEquals("line gaps " + tops, tops.get(1) - tops.get(0), tops.get(i) - tops.get(i - 1));
        }
        Phone.toMenu();
    }
}
