package solitaire;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import solitaire.game.GameScreen;
import solitaire.game.RulesScreen;
import solitaire.game.SpiderCanvas;
import solitaire.game.SpideretteGame;
import solitaire.game.SplashScreen;
import solitaire.model.GameStore;

/**
 * The start and the menus, driven through the running MIDlet. The tests share one phone
 * and run in name order; each starts and ends on the main menu. Golf (game 5) is the game played,
 * because a stock turn scores a point.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static final int GOLF = 5;
    private MenuScreen menu;

    @Before
    public void onMainMenu() {
        // Every test assumes the shared phone is on the main menu in state 0. A test that ends
        // elsewhere fails the next one here.
        Phone.start();
        menu = Phone.menu();
        assertSame(menu, Phone.current());
        assertEquals(0, menu.state);
    }

    /**
     * Reads a private field and searches the superclasses too, because a game canvas holds fields
     * declared in GameScreen.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void showing(final Object screen) {
        Phone.waitFor("" + screen, new Phone.Check() {
            public boolean holds() {
                return Phone.current() == screen;
            }
        });
    }

    private static void showingRules() {
        Phone.waitFor("the rules screen", new Phone.Check() {
            public boolean holds() {
                return Phone.current() instanceof RulesScreen;
            }
        });
    }

    private void waitState(final int state) {
        Phone.waitFor("menu state " + state, new Phone.Check() {
            public boolean holds() {
                return menu.state == state;
            }
        });
    }

    /** Paints the menu off screen, as the phone would, so a view that throws fails the test. */
    private void paintMenu() {
        // Painting into an image runs the same paint code without waiting for the display to
        // repaint.
        menu.paint(Image.createImage(176, 220).getGraphics());
    }

    /** A Golf game with one stock turn (one move, score 1), saved; back on its options. */
    private void golfWithOneMove() {
        Phone.newGame(GOLF, 0);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.saved();
        Phone.toMenu();
        // A save version above 1 shows that the save ran.
        assertTrue(GameStore.loadSaveVersion("Golf") > 1);
    }

    @Test
    public void t01_splashThenMainMenu() {
        // Start went through the splash to the nine games; a splash without its image goes on too.
        assertEquals(-1, menu.selectedRow);
        // The splash makes itself current and then returns to menu after about two seconds. The
        // missing image only leaves it black.
        new SplashScreen("/no_such_splash.jpg", Display.getDisplay(Phone.midlet()), menu);
        Phone.waitFor("the splash", new Phone.Check() {
            public boolean holds() {
                return Phone.current() instanceof SplashScreen;
            }
        });
        Phone.waitFor("the menu after the splash", new Phone.Check() {
            public boolean holds() {
                return Phone.current() == menu;
            }
        });
    }

    @Test
    public void t02_optionsShowContinueOnlyWithSave() {
        // A tap on the Golf row opens its options, with no Continue row: keys wrap past it
        Phone.tap(88, 16 + GOLF * 20 + 10);
        waitState(1);
        assertEquals(GOLF, menu.gameType);
        assertFalse(menu.hasSavedGame);
        assertEquals(-1, menu.selectedRow);
        // With no save, Down from no selection lands on row 1, New Game.
        Phone.key(Phone.DOWN);
        assertEquals(1, menu.selectedRow);
        // Row 0 (y 20..40) is Continue, which does nothing without a save.
        Phone.tap(88, 30);
        assertFalse(menu.loading);
        assertNull(Phone.midlet().currentCanvas);
        // Up from row 1 wraps to the last row, 7, skipping Continue.
        Phone.key(Phone.UP);
        assertEquals(7, menu.selectedRow);
        Phone.key(Phone.DOWN);
        assertEquals(1, menu.selectedRow);
        Phone.key(Phone.FIRE);
        Phone.game();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.saved();
        Phone.toMenu();
        assertTrue(menu.hasSavedGame);
        Phone.toMainMenu();
        // With the save, the options start on Continue
        Phone.openOptions(GOLF);
        assertTrue(menu.hasSavedGame);
        assertEquals(0, menu.selectedRow);
        Phone.toMainMenu();
    }

    @Test
    public void t03_newGamePromptNoKeepsYesRecordsLoss() {
        golfWithOneMove();
        // Counts are taken first, so the checks below hold whatever earlier tests stored.
        int lost = GameStore.loadGamesLost("Golf").length;
        int highs = GameStore.loadHighScores("Golf").length;
        int saveVersion = GameStore.loadSaveVersion("Golf");
        // No keeps the saved game
        Phone.choose(1);
        assertTrue(menu.confirmDelete);
        // Right soft is No.
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(menu.confirmDelete);
        showing(menu);
        assertEquals(saveVersion, GameStore.loadSaveVersion("Golf"));
        // Yes (a tap) records the loss and the score 1 as a high score, then deals
        Phone.choose(1);
        assertTrue(menu.confirmDelete);
        // A tap at the bottom left is the left soft key, Yes.
        Phone.tap(10, 210);
        Phone.game();
        assertEquals(lost + 1, GameStore.loadGamesLost("Golf").length);
        assertEquals(0, GameStore.loadCurrentWinStreak("Golf"));
        assertTrue(GameStore.loadCurrentLoseStreak("Golf") >= 1);
        Calendar c = Calendar.getInstance();
        String[][] high = GameStore.loadHighScores("Golf");
        assertEquals(highs + 1, high.length);
        assertEquals("1", high[0][0]);
        // High scores are dated day/month/year without zero padding.
        assertEquals(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR), high[0][1]);
        // The prompt is asked again after a Yes (confirmed was never cleared); score 0 is no high score
        Phone.toMenu();
        Phone.choose(1);
        assertTrue(menu.confirmDelete);
        showing(menu);
        // Left soft is Yes this time; the fresh game's score of 0 adds no high score.
        Phone.key(Phone.LEFT_SOFT);
        Phone.game();
        assertEquals(highs + 1, GameStore.loadHighScores("Golf").length);
        Phone.toMenu();
        Phone.toMainMenu();
    }

    @Test
    public void t04_spiderAndSpideretteChoices() throws Exception {
        // Spider: New Game offers 1, 2 or 4 suits; Back returns to New Game
        Phone.openOptions(2);
        Phone.choose(1);
        waitState(4);
        assertEquals(0, menu.selectedRow);
        Phone.key(Phone.RIGHT_SOFT);
        waitState(1);
        assertEquals(1, menu.selectedRow);
        // Rows 0..2 are 1, 2 and 4 suits. Yes is given whenever the prompt shows, since an earlier
        // deal may have left a save.
        for (int row = 0; row < 3; row++) {
            Phone.choose(1);
            waitState(4);
            Phone.choose(row);
            if (menu.confirmDelete) {
                Phone.key(Phone.LEFT_SOFT);
            }
            assertTrue(Phone.game() instanceof SpiderCanvas);
            Phone.toMenu();
        }
        Phone.toMainMenu();
        // Spiderette: Baby (a tap on row 0) or Standard
        Phone.openOptions(8);
        Phone.choose(1);
        waitState(5);
        // Suit rows are 20 px tall from y = 40, so 50 is the middle of row 0, Baby.
        Phone.tap(88, 40 + 10);
        GameScreen baby = Phone.game();
        assertTrue(baby instanceof SpideretteGame);
        assertEquals(Boolean.TRUE, field(baby, "easyMode"));
        assertEquals(1, menu.state);
        Phone.toMenu();
        Phone.choose(1);
        waitState(5);
        Phone.choose(1);
        // The Baby game left a save, so Standard asks for confirmation.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(Boolean.FALSE, field(Phone.game(), "easyMode"));
        Phone.toMenu();
        Phone.toMainMenu();
    }

    @Test
    public void t05_highScores() {
        // Golf has the scores of t03; Yukon has none ("No highest score yet")
        Phone.openOptions(GOLF);
        Phone.choose(3);
        assertTrue(menu.showHighScores);
        assertTrue(GameStore.loadHighScores("Golf").length > 0);
        paintMenu();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the options", new Phone.Check() {
            public boolean holds() {
                return !menu.showHighScores;
            }
        });
        assertEquals(1, menu.state);
        Phone.toMainMenu();
        Phone.openOptions(7);
        Phone.choose(3);
        assertEquals(0, GameStore.loadHighScores("Yukon").length);
        paintMenu();
        // A tap on the back button at the bottom right acts like Right soft.
        Phone.tap(170, 210);
        Phone.waitFor("the options", new Phone.Check() {
            public boolean holds() {
                return !menu.showHighScores;
            }
        });
        Phone.toMainMenu();
    }

    @Test
    public void t06_stats() throws Exception {
        // Golf has the losses of t03
        Phone.openOptions(GOLF);
        Phone.choose(4);
        assertTrue(menu.showStats);
        paintMenu();
        String[] values = (String[]) field(menu, "statValues");
        int lost = GameStore.loadGamesLost("Golf").length;
        assertTrue(lost > 0);
        // Golf is only ever lost in these tests, so it has no wins and a 0% rate.
        assertEquals("0", values[0]);
        assertEquals("" + lost, values[1]);
        assertEquals("0%", values[2]);
        assertEquals("0", values[4]);
        assertEquals("" + GameStore.loadCurrentLoseStreak("Golf"), values[5]);
        assertEquals("" + GameStore.loadLongestLoseStreak("Golf"), values[7]);
        // Back pressed twice in a row goes back once; the second press does not exit
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the options", new Phone.Check() {
            public boolean holds() {
                return !menu.showStats;
            }
        });
        // Gives a second Back time to act before checking that this MIDlet is still running.
        Thread.sleep(300);
        assertSame(Phone.midlet(), MIDletBridge.getCurrentMIDlet());
        assertEquals(1, menu.state);
        Phone.toMainMenu();
    }

    @Test
    public void t07_changeThemeSavedAndUsed() throws Exception {
        Phone.openOptions(GOLF);
        Phone.choose(5);
        assertTrue(menu.inThemeList);
        paintMenu();
        // Keys: Down three times and select picks theme 3
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE);
        assertFalse(menu.inThemeList);
        assertEquals(5, menu.selectedRow);
        // variant is the theme in use; the choice is also stored.
        assertEquals(3, Phone.midlet().variant);
        assertEquals(3, GameStore.loadTheme());
        // A tap on the second row picks theme 1
        Phone.choose(5);
        // Theme rows are 30 px tall from y = 0, so 45 is the middle of row 1.
        Phone.tap(88, 30 + 15);
        assertFalse(menu.inThemeList);
        assertEquals(1, Phone.midlet().variant);
        assertEquals(1, GameStore.loadTheme());
        // Continue shows the game in the chosen theme (its images are those of theme 1 + 1)
        Phone.choose(0);
        assertEquals(new Integer(2), field(Phone.game(), "loadedTheme"));
        Phone.toMenu();
        Phone.toMainMenu();
    }

    /**
     * Sorts between t07 and t08 under name order.
     */
    @Test
    public void t07b_tapBelowTheLastThemeKeepsTheTheme() throws Exception {
        // On a screen 480 px high the 13 theme rows (30 px each) end at 390; a tap below them picks none
        int theme = GameStore.loadTheme();
        Phone.openOptions(GOLF);
        Phone.choose(5);
        assertTrue(menu.inThemeList);
        Field height = MenuScreen.class.getDeclaredField("screenHeight");
        height.setAccessible(true);
        int phoneHeight = height.getInt(menu);
        // The height is restored straight after the tap and before any assert, so a failure cannot
        // leave the menu laid out for 480 px.
        height.setInt(menu, 480);
        Phone.tap(88, 420);
        height.setInt(menu, phoneHeight);
        assertEquals(theme, GameStore.loadTheme());
        assertEquals(theme, Phone.midlet().variant);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the options", new Phone.Check() {
            public boolean holds() {
                return !menu.inThemeList;
            }
        });
        Phone.toMainMenu();
    }

    @Test
    public void t08_rulesFromMenuAndGame() throws Exception {
        // From Spider's options: its rules, wrapped and scrolled by Up/Down, then Back
        Phone.openOptions(2);
        Phone.choose(6);
        Phone.waitFor("the rules painted", new Phone.Check() {
            public boolean holds() throws Exception {
                return Phone.current() instanceof RulesScreen && field(Phone.current(), "lines") != null;
            }
        });
        RulesScreen rules = (RulesScreen) Phone.current();
        Vector lines = (Vector) field(rules, "lines");
        assertTrue(lines.elementAt(0).toString().startsWith("Two decks"));
        // 30 presses are more than the text needs, so scrolling must stop with the last line at
        // the bottom.
        Phone.keys(Phone.DOWN, 30);
        int top = ((Integer) field(rules, "topLine")).intValue();
        assertEquals(lines.size(), top + ((Integer) field(rules, "visibleLines")).intValue());
        Phone.key(Phone.UP);
        assertEquals(top - 1, ((Integer) field(rules, "topLine")).intValue());
        Phone.key(Phone.RIGHT_SOFT);
        showing(menu);
        assertEquals(1, menu.state);
        Phone.toMainMenu();
        // From a game: Help's right soft key opens the rules, and Back returns to the game
        Phone.openOptions(GOLF);
        Phone.choose(1);
        if (menu.confirmDelete) {
            Phone.key(Phone.LEFT_SOFT);
        }
        GameScreen game = Phone.game();
        assertTrue(game.idle);
        // A bottom-right tap opens the rules from a game, and on the rules it is Back.
        Phone.tap(170, 210);
        showingRules();
        assertTrue(((RulesScreen) Phone.current()).fromGame);
        Phone.tap(170, 210);
        showing(game);
        Phone.toMenu();
        Phone.toMainMenu();
    }

    @Test
    public void t09_about() {
        Phone.openOptions(GOLF);
        Phone.choose(7);
        showingRules();
        Phone.tap(170, 210);
        showing(menu);
        assertEquals(1, menu.state);
        Phone.toMainMenu();
    }

    @Test
    public void t10_goBack() {
        // Keys: back on the game's row; a tap: no row highlighted
        Phone.openOptions(GOLF);
        Phone.choose(2);
        waitState(0);
        assertEquals(GOLF, menu.selectedRow);
        Phone.openOptions(1);
        // Options rows are 20 px tall from y = 20, so 70 is the middle of row 2, Go Back.
        Phone.tap(88, 20 + 2 * 20 + 10);
        waitState(0);
        assertEquals(-1, menu.selectedRow);
    }

    @Test
    public void t11_pauseStopsTheClock() throws Exception {
        Phone.openOptions(GOLF);
        Phone.choose(0);
        final GameScreen game = Phone.game();
        if (game.paused) {
            Phone.key(Phone.LEFT_SOFT);
        }
        // Lets the clock tick at least once before the first reading.
        Thread.sleep(1100);
        final int started = seconds(game);
        Phone.waitFor("the clock to run", new Phone.Check() {
            public boolean holds() throws Exception {
                return seconds(game) > started;
            }
        });
        Phone.pause();
        // A tick already under way may land just after the pause; waiting 1.2 s lets it through
        // before stopped is read.
        Thread.sleep(1200);
        final int stopped = seconds(game);
        Thread.sleep(2200);
        assertEquals(stopped, seconds(game));
        Phone.resume();
        Phone.waitFor("the clock to run again", new Phone.Check() {
            public boolean holds() throws Exception {
                return seconds(game) > stopped;
            }
        });
        // After resume the clock only has to pass stopped; the bound of stopped + 2 leaves room
        // for the wait's own delay.
        assertTrue("the paused 3.4 s are not counted", seconds(game) < stopped + 3);
        Phone.toMenu();
        Phone.toMainMenu();
    }

    private static int seconds(GameScreen game) throws Exception {
        return ((Integer) field(game, "elapsedSeconds")).intValue();
    }

    /**
     * Sorts last by name, so the exit, which ends the shared MIDlet, runs after every other test.
     */
    @Test
    public void t99_exit() {
        // Exit on the main menu and on the options (here the main menu) ends the MIDlet
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(menu.exitPressed);
        Phone.waitFor("the exit", new Phone.Check() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Solitaire);
            }
        });
    }
}
