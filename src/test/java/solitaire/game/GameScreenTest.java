package solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import solitaire.Phone;
import solitaire.model.GameStore;

/** The base canvas's jobs (clock, soft keys, undo, resume prompt), played through Golf. */
public class GameScreenTest {

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    private static GolfCanvas newGolf() {
        return (GolfCanvas) Phone.newGame(5, 0);
    }

    /** Turns a stock card: Down to the stock row, then select. */
    private static void turnStockCard(GolfCanvas golf) {
        if (golf.scrollOffset != 1) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.saved();
    }

    @Test
    public void theClockTicksAndHelpOpensTheRulesBeforeTheFirstMove() {
        final GolfCanvas golf = newGolf();
        final int start = golf.elapsedSeconds;
        Phone.waitFor("a clock tick", new Phone.Check() {
            public boolean holds() {
                return golf.elapsedSeconds > start;
            }
        });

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
        int stock = golf.stockCards.size();
        turnStockCard(golf);
        assertEquals(stock - 1, golf.stockCards.size());
        assertEquals(1, golf.moveCount);
        assertEquals(1, GameStore.savedGameId);

        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(stock, golf.stockCards.size());
        assertEquals(0, GameStore.savedGameId);

        // With no undo left the board stays and the notice shows.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(stock, golf.stockCards.size());
        Phone.toMenu();
    }

    @Test
    public void theRightSoftKeyDeselectsAPickInsteadOfUndoing() {
        final KlondikeCanvas klondike = (KlondikeCanvas) Phone.newGame(0, 0);
        if (klondike.scrollOffset != 1) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        assertTrue(klondike.fromColumn != -1);
        int version = GameStore.loadSaveVersion("Klondike");

        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(-1, klondike.fromColumn);
        assertEquals(version, GameStore.loadSaveVersion("Klondike"));
        Phone.waitFor("the blink to end", new Phone.Check() {
            public boolean holds() {
                return !klondike.blinking && !klondike.cancelled;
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
        Phone.pause();
        // The clock loop ends within its one-second sleep.
        Thread.sleep(1200);
        // The phone was away for more than 30 s: the last tick lies in the past.
        java.lang.reflect.Field lastTick = GameScreen.class.getDeclaredField("lastTick");
        lastTick.setAccessible(true);
        lastTick.setLong(golf, System.currentTimeMillis() - 40000L);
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
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", new Phone.Check() {
            public boolean holds() {
                return Phone.current() == Phone.menu();
            }
        });
    }
}
