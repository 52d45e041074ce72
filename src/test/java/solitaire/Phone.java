package solitaire;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import solitaire.game.GameScreen;

/**
 * Runs the real MIDlet in MicroEmulator's Headless mode, with in-memory records, and drives it as
 * the phone does: keys and taps go through the emulator's event queue. Each test class runs in a
 * JVM of its own (see the pom), so it starts from a fresh phone.
 */
public final class Phone {
    /**
     * Negative codes stand for the arrow keys, select and the two soft keys; they are passed to
     * the emulator as they are.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A condition to wait for. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Set once by start() and kept for the whole JVM, so every test in a class shares this MIDlet
     * and its records.
     */
    private static Solitaire midlet;

    /** Starts the MIDlet once, and waits past the splash to the main menu. */
    public static synchronized Solitaire start() {
        if (midlet == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // The MIDlet is loaded by the same class loader as the tests, so the
                    // instanceof check and the casts to Solitaire work. "--rms memory" keeps the
                    // record stores in memory, so a fresh JVM starts with no save.
                    org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "solitaire.Solitaire"});
                }
            });
            // A daemon thread, so the emulator's thread does not keep the JVM alive after the
            // tests end.
            host.setDaemon(true);
            host.start();
            // Headless.main runs on the other thread, so the MIDlet may not exist yet when this
            // line is reached.
            waitFor("the MIDlet", new Check() {
                public boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() instanceof Solitaire;
                }
            });
            midlet = (Solitaire) MIDletBridge.getCurrentMIDlet();
            // The splash shows first; tests expect to start from the main menu.
            waitFor("the main menu", new Check() {
                public boolean holds() {
                    return current() == midlet.menuScreen;
                }
            });
        }
        return midlet;
    }

    public static Solitaire midlet() {
        return midlet;
    }

    public static MenuScreen menu() {
        return midlet.menuScreen;
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private static DisplayAccess access() {
        // Looked up on each call rather than cached.
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        return access.getDisplayAccess();
    }

    /** Presses and releases a key, then waits until the event thread has handled it. */
    public static void key(int code) {
        // Both events are queued before settle() waits, so the release is handled too.
        access().keyPressed(code);
        access().keyReleased(code);
        settle();
    }

    public static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    public static void tap(int x, int y) {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    public static void drag(int fromX, int fromY, int toX, int toY) {
        // The emulator holds back a drag event and may hand it on after a later release, so each
        // step is let through before the next.
        access().pointerPressed(fromX, fromY);
        settle();
        access().pointerDragged((fromX + toX) / 2, (fromY + toY) / 2);
        settle();
        access().pointerDragged(toX, toY);
        settle();
        access().pointerReleased(toX, toY);
        settle();
    }

    /** Waits until every event queued before it has been handled. */
    public static void settle() {
        // A one-element array, so the Runnable can set the flag; it also serves as the lock and
        // the wait object.
        final boolean[] done = {false};
        // callSerially runs this only after events queued earlier, so once it has run, those key
        // and pointer events have been handled.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // After 5 s this returns without failing, whether or not the Runnable has run.
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    // Wakes every 50 ms to check the deadline; the loop also covers a spurious
                    // wakeup.
                    done.wait(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Waits up to 5 s for the check; fails with what was awaited. */
    public static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 5000;
        // A check that throws counts as not holding yet; the last exception goes into the timeout
        // message.
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.holds()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    /** Waits for the SaveTask of the last move to finish. */
    public static void saved() {
        waitFor("the save", new Check() {
            public boolean holds() throws Exception {
                // "saving" is a private static flag, read with a null target.
                java.lang.reflect.Field saving = GameScreen.class.getDeclaredField("saving");
                saving.setAccessible(true);
                return !saving.getBoolean(null);
            }
        });
    }

    /** Moves the menu cursor to row with Up/Down keys, then presses select. */
    public static void choose(final int row) {
        // -1 means no row is highlighted; one Down is sent first so the loop has a row to step
        // from.
        if (menu().selectedRow == -1) {
            key(DOWN);
        }
        // At most 12 steps, so an unreachable row cannot loop forever; select is still pressed at
        // the end.
        for (int i = 0; i < 12 && menu().selectedRow != row; i++) {
            key(menu().selectedRow < row ? DOWN : UP);
        }
        key(FIRE);
    }

    /** From the main menu, opens the options of a game (0..8). */
    public static void openOptions(final int game) {
        choose(game);
        waitFor("the options of game " + game, new Check() {
            public boolean holds() {
                return menu().state == 1 && menu().gameType == game;
            }
        });
    }

    /** From a game or a game's options, back to the main menu. */
    public static void mainMenu() {
        // The menu is a GameScreen too, so it is excluded here.
        if (current() instanceof GameScreen && current() != menu()) {
            toMenu();
        }
        // State 0 is the main menu; any other state goes back through "Go Back".
        if (menu().state != 0) {
            toMainMenu();
        }
    }

    /**
     * From a game or the menus, deals a new game (0..8); variant is the row of the Spider or
     * Spiderette choice. An earlier save is cleared through the prompt's Yes.
     */
    public static GameScreen newGame(int game, int variant) {
        mainMenu();
        openOptions(game);
        choose(1);
        // States 4 and 5 are the Spider and Spiderette choice, shown only for those games.
        if (menu().state == 4 || menu().state == 5) {
            waitFor("the choice", new Check() {
                public boolean holds() {
                    // The choice counts as ready once a row is highlighted, or straight away in
                    // touch mode, where no row is.
                    return menu().selectedRow != -1 || menu().touchMode;
                }
            });
            choose(variant);
        }
        // Set while the prompt to overwrite an earlier save is up; the left soft key answers Yes.
        if (menu().confirmDelete) {
            key(LEFT_SOFT);
        }
        return game();
    }

    /** Waits for the game screen to show, past its resume prompt if any. */
    public static GameScreen game() {
        waitFor("a game screen", new Check() {
            public boolean holds() {
                return current() instanceof GameScreen && current() != menu();
            }
        });
        GameScreen screen = (GameScreen) current();
        // Waits for the save of the deal, so tests that read GameStore see this game.
        saved();
        return screen;
    }

    /** The left soft key "Menu": saves and goes back to the game's options. */
    public static void toMenu() {
        key(LEFT_SOFT);
        waitFor("the menu", new Check() {
            public boolean holds() {
                return current() == menu();
            }
        });
    }

    /** From a game's options, back to the main menu (row 2, "Go Back"). */
    public static void toMainMenu() {
        choose(2);
        waitFor("the main menu", new Check() {
            public boolean holds() {
                return menu().state == 0;
            }
        });
    }

    /** Pauses and resumes the MIDlet as the phone does for a call. */
    public static void pause() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    public static void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }
}
