/*
 * Drives the in-game screen of a multi-variant solitaire MIDlet: it loads theme and button images,
 * draws the footer soft-key buttons, runs a once-per-second clock, and turns the two soft keys
 * into resume, help, deselect, undo and back-to-menu actions. Layout state for the variant chosen
 * by midlet.gameIndex (Klondike, FreeCell, Spider, Pyramid, TriPeaks, Golf, Chinese, Yukon or
 * Spiderette) lives in shared fields such as columns, stockCards, reserveCards and foundations,
 * which restoreState replaces with what GameStore has saved. Undo steps GameStore's save version
 * back by one, calls restoreState, then looks up each restored card's image in cardImages by its
 * rank and suit key. The clock shows whole seconds since pauseStartMillis plus the banked
 * pausedTime. startClock, stopClock, showNotify and the resume key move those two fields so that
 * stopped and prompt intervals are not counted. The static deck and saving flag, and
 * GameStore.undosLeft, are shared beyond a single screen.
 */
package solitaire.game;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.model.Card;
import solitaire.model.Dealer;
import solitaire.model.GameStore;

/**
 * Both the clock thread from startClock and the thread from startDrawing run the same run() loop,
 * so the timing fields are written from more than one thread. Only startClock and stopClock are
 * synchronized.
 */
public class GameScreen extends Canvas implements Runnable {
    private Display display;
    private Solitaire midlet;
    /**
     * -1 means no pile is selected. The right soft key's deselect path clears it back to -1, and
     * drawButtons offers undo only while this and the other three selection fields are all -1.
     */
    int selectedPile = -1;
    /**
     * -1 means no card is selected. In Klondike (gameIndex 0) a set value makes the right soft key
     * only clear it, with no undo or help.
     */
    int selectedCard = -1;
    int[] pileSizes = new int[10];
    int[] pileHeights = new int[10];
    Image[] thumbnails = new Image[10];
    Card[] tableauPiles = new Card[10];
    Card[] rankPiles = new Card[13];
    Card[] spareCards = new Card[3];
    Card[] foundations = new Card[4];
    boolean animating = false;
    /**
     * Maps a card key to its face image. The key is the decimal string of rank + suit * 13, so
     * rank 5 of suit 2 is looked up as "31". Every image reattachment after an undo or restore
     * uses this key.
     */
    Hashtable cardImages = new Hashtable();
    public static Dealer deck;
    /**
     * Static, so one flag guards saveRecord across every GameScreen instance. It is set before a
     * SaveTask starts; nothing in this class sets it back.
     */
    static boolean saving = false;
    /**
     * Wall-clock millis of the previous clock tick. 0 means no tick yet, which turns off the
     * 30-second suspend check in run, and resuming from the prompt resets it to 0 for that reason.
     */
    private long lastTick = 0L;
    /**
     * The last elapsedSeconds computed while not paused. Resume and the menu path copy it into
     * pausedTime, so the count carries on from the value the player last saw.
     */
    private int lastTime = 0;
    /**
     * While true, saveRecord starts no SaveTask.
     */
    boolean locked = false;
    boolean gameOver = false;
    /**
     * One Vector of Card objects per column. restoreState replaces the whole array with what
     * GameStore.loadStacks returns, and the undo image loops index it from 0 up to a fixed count
     * of 4, 7, 8 or 10 depending on the game.
     */
    Vector[] columns;
    int rowGap = 15;
    int margin = 1;
    int statusCode = 6;
    boolean dragging = false;
    /**
     * Per-column counts, replaced by loadCloseCounts on restore for Klondike, Spider, Chinese,
     * Yukon and Spiderette. After a Klondike undo, a column whose non-zero limit equals its
     * current size has its limit lowered by one.
     */
    int[] columnLimits = {5, 5, 5, 5, 4, 4, 4, 4, 4, 4};
    int headerHeight = 16;
    Image cardBack = null;
    Image cardBackA;
    Image cardBackB;
    Image background;
    /**
     * When true, a pressed soft key is hidden for about 200 ms as press feedback: drawButtons
     * leaves out the pressed button and handleKey sleeps between two repaints.
     */
    boolean selectionActive = false;
    /**
     * True while handleKey handles the right soft key. restoreState reads it to keep the running
     * clock instead of rewinding it to the saved seconds.
     */
    private boolean inUndo = false;
    /**
     * Text shown as a prompt or notice. It is non-null while the resume question or the no-undos
     * notice is up, and handleKey clears it afterwards.
     */
    String message = null;
    /**
     * Holds variant + 1 of the images loaded last. It starts at 0, so setTheme loads images on its
     * first call unless variant + 1 is also 0.
     */
    private int loadedTheme = 0;
    boolean sluffBlinking = false;
    boolean blinking = false;
    boolean cellBlinking = false;
    private boolean softKeyPressed = false;
    /**
     * Y of the bottom edge of the footer. Every footer image is drawn with a BOTTOM anchor at this
     * value.
     */
    int buttonY;
    /**
     * Right-hand buttons are anchored to this x, and the clock repaints a strip this wide.
     */
    int screenWidth;
    int dragOffset = 0;
    int scrollOffset = 0;
    private int markerCount = 2;
    int[] drawPattern = new int[markerCount];
    /**
     * Seconds shown on the clock. run rewrites it every tick while not paused, so the starting 30
     * only stands until the first tick.
     */
    int elapsedSeconds = 30;
    int moveCount = -1;
    int score = 0;
    int passes = 0;
    boolean autoPlay = false;
    boolean hintShown = false;
    int cardOffset = 16;
    int space = 0;
    Vector reserveCards = new Vector();
    Vector dealtLayout;
    Vector stockCards;
    /**
     * Column a selection was taken from, or -1. A non-negative value makes the right soft key act
     * as deselect and shows the deselect button when not idle.
     */
    int fromColumn = -1;
    int selectedWaste = -1;
    int recycleCount = 0;
    public Graphics graphics;
    /**
     * Reference instant for the clock: elapsedSeconds is (now - pauseStartMillis) / 1000 +
     * pausedTime. Resume sets it to now, restoreState backdates it by the saved seconds, and
     * startClock moves it forward by the stopped interval.
     */
    long pauseStartMillis = 0L;
    int cardWidth = 27;
    int cardHeight = 18;
    int cardMargin = 6;
    boolean stopped = false;
    Vector secondWaste = new Vector();
    /**
     * Seconds banked before pauseStartMillis was last reset. It is added to every tick's count.
     */
    private int pausedTime = 0;
    /**
     * Millis at which the clock was stopped, or 0 when it is running. startClock adds the gap
     * since this instant to pauseStartMillis and sets it back to 0.
     */
    private long stopTime = 0L;
    private Image footerImage;
    private Image deselectButton;
    private Image helpButton;
    private Image undoButton;
    private Image menuButton;
    private Image yesButton;
    private Image noButton;
    /**
     * While set, startPulse starts no FlashTask.
     */
    boolean invalidMoveShown = false;
    private boolean menuPressed = false;
    private boolean helpPressed = false;
    /**
     * True while an undo is under way. It makes further right soft key presses return at once, and
     * it makes restoreState keep the live moveCount and undosLeft instead of the saved ones.
     */
    boolean undoActive = false;
    boolean deselectPressed = false;
    boolean selectPressed = false;
    /**
     * These are the face-up flags of a 28-card layout, replaced by loadFaceUpFlags when TriPeaks is
     * restored.
     */
    boolean[] triPeaksFaceUp = {true, true, false, true, false, false, true, false, false, false, true, false, true, false, false,
            true, false, false, false, true, false, true, false, false, true, false, false, false};
    /**
     * Shown screens are not expected to keep this in sync.
     */
    boolean redrawNeeded = false;
    /**
     * True when no animation has been started. In that state the right button is help and the
     * right soft key opens the rules screen, and each start method except startCellBlink sets it
     * to false.
     */
    public boolean idle = true;
    /**
     * Non-null once startClock has started a thread. stopClock sets it back to null so that the
     * next startClock can start a new loop.
     */
    private Thread clockThread;
    /**
     * Set when the player leaves for the rules or the menu. While it is set, showNotify shows no
     * resume prompt, and a long gap in run restarts timing instead of asking to resume.
     */
    private boolean rulesScreenActive = false;
    /**
     * True while the resume question is up. run stops counting, the footer shows yes and no, and
     * -6 means yes while -7 means back to the menu.
     */
    public boolean paused = false;
    boolean blinkOn = false;
    boolean sluffBlinkOn = false;
    int fanDepth = 8;
    int cardStep = 30;
    int maxStock = 0;
    int rowHeight;
    int[] rowY = new int[2];

    /**
     * Keeps the midlet and display, switches to full screen and loads the seven footer button
     * images. The static deck is made here only if no earlier screen made one.
     */
    public GameScreen(Solitaire midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        this.setFullScreenMode(true);
        this.space = -2;
        System.out.println(new StringBuffer().append("Space==").append(this.space).toString());
        // deck is static, so it is created once and shared by every GameScreen created later.
        if (deck == null) {
            System.out.println("DECK IS NULL");
            deck = new Dealer();
        } else {
            System.out.println("DECK IS NOT NULL");
        }
        // The loads run in one try, so if one image fails the ones after it in the list stay null
        // and only one IOException is logged.
        try {
            this.footerImage = Image.createImage("/buttons/footer.png");
            this.helpButton = Image.createImage("/buttons/help_button.png");
            this.deselectButton = Image.createImage("/buttons/deselect_button.png");
            this.undoButton = Image.createImage("/buttons/undo_button.png");
            this.menuButton = Image.createImage("/buttons/menu_button.png");
            this.yesButton = Image.createImage("/buttons/yes_button.png");
            this.noButton = Image.createImage("/buttons/no_button.png");
        } catch (IOException io) {
            System.out.println(new StringBuffer().append("IOException").append(io).toString());
        }
        System.out.println(new StringBuffer().append("done load==").append(this.space).toString());
    }

    /**
     * Picks card set 4 for gameType 2 or 4 and set 2 otherwise, then builds the paths from variant
     * + 1. For example, variant 0 with gameType 4 loads "/s1_back.jpg" and "/cards/4/s1_card.png",
     * "/cards/4/s1_card2.png" and "/cards/4/s1_card3.png".
     */
    public final void setTheme(int gameType) {
        System.out.println(new StringBuffer().append("SET THEME game ").append(gameType).toString());
        int cardSet = 2;
        if (gameType == 4) {
            cardSet = 4;
        }
        if (gameType == 2) {
            cardSet = 4;
        }
        // images are only reloaded when the theme changed
        if (this.loadedTheme != this.midlet.variant + 1) {
            try {
                this.background = Image.createImage(new StringBuffer().append("/s").append(this.midlet.variant + 1).append("_back.jpg").toString());
                this.cardBack = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.variant + 1).append("_card.png").toString());
                this.cardBackA = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.variant + 1).append("_card2.png").toString());
                this.cardBackB = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.variant + 1).append("_card3.png").toString());
            } catch (IOException io) {
                System.out.println("IOException");
            }
            // The cache key is the variant alone, so a later call with the same variant but a
            // different gameType keeps the card backs already loaded. It is recorded even when a
            // load failed, so a failed theme is not retried until the variant changes.
            this.loadedTheme = this.midlet.variant + 1;
        }
    }

    /**
     * The footer and the left button are drawn with BOTTOM|LEFT at x 0, and the right button with
     * BOTTOM|RIGHT at screenWidth. While paused the pair is yes and no; otherwise it is menu and
     * one of help, undo or deselect.
     */
    public final void drawButtons(Graphics graphics) {
        Image buttonImage;
        if (this.paused) {
            // The buttons sit on buttonY at the left and right edges.
            graphics.drawImage(this.footerImage, 0, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.yesButton, 0, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
            buttonImage = this.noButton;
        } else {
            graphics.drawImage(this.footerImage, 0, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
            // a pressed button is hidden on touch screens
            if (!this.menuPressed || !this.selectionActive) {
                graphics.drawImage(this.menuButton, 0, this.buttonY, Graphics.BOTTOM | Graphics.LEFT);
            }
            // Idle shows help. When not idle and nothing is selected (all four selection fields
            // -1), or selectionActive is set, it shows undo; any other selection shows deselect.
            // For example, not idle with fromColumn 3 and selectionActive false gives deselect.
            // Each choice becomes null, and is not drawn, while its pressed flag and
            // selectionActive are both true.
            buttonImage = this.idle ? (!this.helpPressed || !this.selectionActive ? this.helpButton : null) : (this.fromColumn == -1 && this.selectedPile == -1 && this.selectedWaste == -1 && this.selectedCard == -1 || this.selectionActive ? (!this.undoActive || !this.selectionActive ? this.undoButton : null) : (!this.deselectPressed || !this.selectionActive ? this.deselectButton : null));
        }
        if (buttonImage != null) {
            graphics.drawImage(buttonImage, this.screenWidth, this.buttonY, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected void paint(Graphics graphics) {
    }

    /**
     * The blinking flag lets only one BlinkTask start. This method never clears the flag, so a
     * second task starts only after something else resets it.
     */
    public final void startBlink() {
        if (!this.blinking) {
            System.out.println("AT BLINK");
            this.blinking = true;
            (new BlinkTask(this)).start();
            this.idle = false;
        }
    }

    /**
     * Unlike the other start methods it has no running flag, so each call that passes the two
     * guards starts another FlashTask.
     */
    public final void startPulse() {
        if (this.invalidMoveShown) {
            return;
        }
        if (this.selectionActive) {
            return;
        }
        (new FlashTask(this)).start();
        this.idle = false;
    }

    /**
     * Works like startBlink but with the sluffBlinking flag and a SluffTask, and it logs the
     * selected card first.
     */
    public final void startSluff() {
        System.out.println(new StringBuffer().append("AT BLINK SLUFF ").append(this.selectedCard).append(" ").append(this.sluffBlinking).toString());
        if (!this.sluffBlinking) {
            this.sluffBlinking = true;
            (new SluffTask(this)).start();
            this.idle = false;
        }
    }

    /**
     * Guarded by cellBlinking like the others, but it leaves idle unchanged, so the help button
     * can stay up while it runs.
     */
    public final void startCellBlink() {
        if (!this.cellBlinking) {
            this.cellBlinking = true;
            (new CellBlinkTask(this)).start();
        }
    }

    /**
     * The new thread runs the same one-second clock loop as startClock. It is not stored in
     * clockThread, so a later startClock still starts its own loop.
     */
    public final void startDrawing(Graphics graphics) {
        this.graphics = graphics;
        (new Thread(this)).start();
    }

    /**
     * Does nothing while clockThread is set. For example, stopped at 10,000 ms and restarted at
     * 25,000 ms moves pauseStartMillis forward by 15,000, so those 15 seconds do not show on the
     * clock.
     */
    public final synchronized void startClock() {
        System.out.println(new StringBuffer().append("START AT pauseTime  start").append(this.pausedTime).append(" ").append(this.pauseStartMillis).toString());
        if (this.clockThread == null) {
            System.out.println("at start time");
            // The time since stopClock is not counted: the start moves on by that interval.
            if (this.stopTime != 0L) {
                this.pauseStartMillis += System.currentTimeMillis() - this.stopTime;
                this.stopTime = 0L;
            }
            this.clockThread = new Thread(this);
            this.clockThread.start();
        }

    }

    /**
     * stopped is shared by every run loop on this screen, so each of them ends at its next check,
     * up to a second later after the current sleep.
     */
    public final synchronized void stopClock() {
        this.clockThread = null;
        this.stopped = true;
        this.stopTime = System.currentTimeMillis();
        System.out.println(new StringBuffer().append("STOP AT  ").append(this.stopTime).toString());
    }

    /**
     * Called by the platform when the canvas is shown again. Unless the player is coming back from
     * the rules or the menu, it stops the clock and puts up the resume question at once.
     */
    protected void showNotify() {
        if (!this.rulesScreenActive) {
            this.stopClock();
            System.out.println("INTERRUPT FOUND PAUSE");
            this.message = "Do you want to resume your game?";
            this.paused = true;
            // stopTime is moved back to the last tick so that a later startClock skips the whole
            // interval since that tick, not just the time since now.
            this.stopTime = this.lastTick;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public void run() {
        // Cleared on entry, so a loop started after stopClock runs even though stopClock set the
        // shared flag.
        this.stopped = false;

        while (!this.stopped) {
            long now = System.currentTimeMillis();
            // a gap of more than 30 seconds between ticks means the application was suspended
            if (now - this.lastTick > 30000L && this.lastTick != 0L) {
                System.out.println("FOUND PAUSE");
                // Back from the rules or the menu: the seconds shown are banked and counting
                // starts again from now, so the time spent away is dropped without a prompt.
                if (this.rulesScreenActive) {
                    System.out.println("MENU FOUND PAUSE");
                    this.pausedTime = this.lastTime;
                    this.rulesScreenActive = false;
                    this.pauseStartMillis = now;
                } else if (!this.rulesScreenActive) {
                    System.out.println("INTERRUPT FOUND PAUSE");
                    this.message = "Do you want to resume your game?";
                    this.paused = true;
                    this.stopTime = this.lastTick;
                    this.repaint();
                    this.serviceRepaints();
                }
            }

            if (!this.paused) {
                // The cast binds to the millisecond difference before the division. For example,
                // 125,400 ms since pauseStartMillis with pausedTime 40 gives 125 + 40 = 165. The
                // difference has to stay below 2^31 ms (about 24.8 days) for the int to stay
                // positive.
                this.elapsedSeconds = (int) (now - this.pauseStartMillis) / 1000 + this.pausedTime;
                this.lastTime = this.elapsedSeconds;
            }

            // Only the top 16-pixel strip, where the clock is, is repainted each second.
            this.repaint(0, 0, this.screenWidth, 16);

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||ERROR").append(e).toString());
            }

            // lastTick is taken before the sleep, so two ticks are normally about 1,000 ms apart.
            // A gap over 30 seconds therefore appears only when the loop itself was held up.
            this.lastTick = now;
        }

    }

    // -6 is the left soft key, -7 the right soft key
    public final void handleKey(int keyCode) {
        // Any soft key turns off the menu screen's loading state.
        this.midlet.menuScreen.loading = false;
        if (keyCode == -6 && this.paused) {
            // Press feedback: the pressed state is painted, held for 200 ms, then painted away. An
            // interrupted sleep is ignored.
            if (this.selectionActive) {
                this.softKeyPressed = true;
                this.repaint();
                this.serviceRepaints();

                try {
                    Thread.currentThread();
                    Thread.sleep(200L);
                } catch (Exception e) {
                }

                this.softKeyPressed = false;
                this.repaint();
                this.serviceRepaints();
            }

            // Resuming banks the time shown so far in pausedTime and restarts startTime, so the
            // paused interval is not counted. A clock that showNotify stopped starts again, with
            // no last tick, so the prompt's wait is not taken for a new suspension.
            this.lastTick = 0L;
            this.startClock();
            this.pauseStartMillis = System.currentTimeMillis();
            this.paused = false;
            this.message = null;
            this.pausedTime = this.lastTime;
            this.rulesScreenActive = false;
            this.repaint();
        } else if (keyCode != -6 && (keyCode != -7 || !this.paused)) {
            if (keyCode == -7) {
                this.rulesScreenActive = true;
                // An undo already under way swallows the key. rulesScreenActive has been set above
                // by then.
                if (this.undoActive) {
                    System.out.println("undo true");
                    return;
                }

                if (this.selectionActive && !this.idle) {
                    this.fromColumn = -1;
                }

                // In Klondike a selected card is only dropped; no help or undo follows.
                if (this.selectedCard != -1 && this.midlet.gameIndex == 0) {
                    this.inUndo = false;
                    this.selectedCard = -1;
                    return;
                }

                // Keeps restoreState from rewinding the clock during this key's handling. It is
                // cleared after the try whatever happened.
                this.inUndo = true;

                try {
                    // Picks which footer button is drawn as pressed. With no selection and not
                    // idle, undoActive is also what makes restoreState keep the live move and undo
                    // counts.
                    if (this.idle) {
                        this.helpPressed = true;
                    } else if (this.fromColumn != -1) {
                        this.deselectPressed = true;
                    } else if (this.fromColumn == -1) {
                        this.undoActive = true;
                    }

                    if (this.selectedCard != -1 && this.midlet.gameIndex == 0) {
                        this.inUndo = false;
                    }

                    this.repaint();
                    this.serviceRepaints();
                    // With selectionActive, undoActive is forced on here even for a deselect. It
                    // is cleared only on the undo path and the waste and pile deselect paths.
                    if (this.selectionActive) {
                        this.undoActive = true;
                        Thread.currentThread();
                        Thread.sleep(200L);
                    }

                    System.out.println(new StringBuffer().append("undo true2 ").append(GameStore.undosLeft).append(" ").append(this.idle).toString());
                    // When nothing is being deselected and no undos remain (undosLeft 0), a
                    // notice is shown for 700 ms and nothing is undone.
                    if (!this.idle && !this.deselectPressed && this.selectedWaste == -1 && this.selectedPile == -1 && this.selectedCard == -1 && GameStore.undosLeft == 0) {
                        System.out.println("AT NO MORE UNDOS");
                        this.message = "No more undos available.";
                        this.repaint();
                        this.serviceRepaints();
                        Thread.currentThread();
                        Thread.sleep(700L);
                        this.message = null;
                        this.repaint();
                        this.serviceRepaints();
                    }

                    // Help: after the feedback pause, the rules screen opens with a link back to
                    // this screen and fromGame set.
                    if (this.idle) {
                        this.repaint();
                        this.serviceRepaints();
                        if (this.selectionActive) {
                            Thread.currentThread();
                            Thread.sleep(200L);
                        }

                        this.helpPressed = false;
                        RulesScreen rules;
                        (rules = new RulesScreen(this.midlet, this.display, "Rules", 3)).gameScreen = this;
                        rules.fromGame = true;
                        this.display.setCurrent(rules);
                    } else if (this.selectedWaste != -1) {
                        this.deselectPressed = false;
                        this.selectedWaste = -1;
                        this.undoActive = false;
                        this.selectedCard = -1;
                    } else if (this.selectedPile != -1) {
                        this.deselectPressed = false;
                        this.selectedPile = -1;
                        this.undoActive = false;
                        this.selectedCard = -1;
                    } else if (this.fromColumn != -1) {
                        this.deselectPressed = false;
                        this.fromColumn = -1;
                        this.selectedCard = -1;
                    } else if (this.selectedCard != -1) {
                        this.deselectPressed = false;
                        this.fromColumn = -1;
                        this.selectedCard = -1;
                    } else if (this.fromColumn == -1) {
                        switch (this.midlet.gameIndex) {
                            case 0:
                                System.out.println(new StringBuffer().append("game no at undo  ").append(GameStore.loadSaveVersion("Klondike")).append(" ").append(GameStore.undosLeft).append(" ").append(GameStore.hasStackHistory("Klondike")).toString());
                                // Undo needs a saved history, a save version other than 1 and at
                                // least one undo left. A failed check leaves the state unchanged.
                                if (GameStore.hasStackHistory("Klondike") && GameStore.loadSaveVersion("Klondike") != 1 && GameStore.undosLeft > 0) {
                                    System.out.println("s1");
                                    GameStore.decrementSaveVersion("Klondike");
                                    // undoRestoring is true only while the undo restores state,
                                    // and is set back to false at the end of the step.
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Klondike")) {
                                        // Only Klondike counts an undo as a move. Because
                                        // undoActive keeps restoreState from reloading moveCount,
                                        // the increment stands.
                                        ++this.moveCount;
                                        this.restoreState();

                                        try {
                                            // Restored cards get their faces again by the rank +
                                            // suit * 13 key; for example, rank 12 of suit 3 maps
                                            // to "51". The try wraps the whole pass, so an
                                            // exception at one card leaves the rest of the pass
                                            // without new images.
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("Exception").append(e).toString());
                                        }

                                        try {
                                            for (int index = 0; index < this.stockCards.size(); ++index) {
                                                Card card = (Card) this.stockCards.elementAt(index);
                                                ((Card) this.stockCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("Exception").append(e).toString());
                                        }
                                    }

                                    System.out.println("s3");
                                    // Foundations and the sluff cards are loaded again here,
                                    // outside the hasSavedStack check, so they are replaced even
                                    // when no saved stack exists.
                                    this.foundations = GameStore.loadFoundation("Klondike");
                                    System.out.println("s4");
                                    this.spareCards = GameStore.loadSluff("Klondike");

                                    for (int index = 0; index < this.spareCards.length; ++index) {
                                        if (this.spareCards[index] != null) {
                                            Card card = this.spareCards[index];
                                            this.spareCards[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                        }
                                    }

                                    // For each of the seven columns whose non-zero limit equals
                                    // its current size, the limit drops by one and the score rises
                                    // by 5. For example, limit 5 and a 5-card column become limit
                                    // 4, score + 5; limit 0 is never lowered.
                                    for (int col = 0; col < 7; ++col) {
                                        if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
                                            this.columnLimits[col] = this.columnLimits[col] - 1;
                                            this.score += 5;
                                        }
                                    }

                                    // The guard keeps undosLeft from going below 0. The outer
                                    // check already required it to be positive, so this takes
                                    // exactly one undo.
                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 1:
                                System.out.println(new StringBuffer().append("game no at undo  ").append(GameStore.loadSaveVersion("FreeCell")).append(" ").append(GameStore.undosLeft).append(" ").append(GameStore.hasStackHistory("FreeCell")).toString());
                                if (GameStore.hasStackHistory("FreeCell") && GameStore.loadSaveVersion("FreeCell") != 1 && GameStore.undosLeft > 0) {
                                    System.out.println("s1");
                                    GameStore.decrementSaveVersion("FreeCell");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("FreeCell")) {
                                        this.restoreState();

                                        try {
                                            // FreeCell restores eight columns and reattaches
                                            // images only for them.
                                            for (int col = 0; col < 8; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 2:
                                if (GameStore.hasStackHistory("Spider") && GameStore.loadSaveVersion("Spider") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Spider");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Spider")) {
                                        this.restoreState();

                                        try {
                                            // Spider walks ten columns, so loadStacks has to
                                            // return at least ten Vectors here or the pass stops
                                            // at the first missing one.
                                            for (int col = 0; col < 10; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 3:
                                if (GameStore.hasStackHistory("Pyramid") && GameStore.loadSaveVersion("Pyramid") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Pyramid");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Pyramid")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    // Pyramid columns can hold null entries, which are
                                                    // skipped. The stock and the waste pile are then
                                                    // refreshed as well; the waste loop catches per
                                                    // card, so one failure costs only that card.
                                                    if (this.columns[col].elementAt(row) != null) {
                                                        Card card = (Card) this.columns[col].elementAt(row);
                                                        ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                }
                                            }

                                            for (int index = 0; index < this.stockCards.size(); ++index) {
                                                Card card = (Card) this.stockCards.elementAt(index);
                                                ((Card) this.stockCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }

                                            for (int index = 0; index < this.reserveCards.size(); ++index) {
                                                try {
                                                    if (this.reserveCards.elementAt(index) != null) {
                                                        Card card = (Card) this.reserveCards.elementAt(index);
                                                        ((Card) this.reserveCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println(new StringBuffer().append("Error").append(e).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 4:
                                if (GameStore.hasStackHistory("TriPeaks") && GameStore.loadSaveVersion("TriPeaks") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("TriPeaks");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("TriPeaks")) {
                                        this.restoreState();

                                        try {
                                            // TriPeaks walks four columns, skipping null entries,
                                            // then the stock and the waste pile. This is the only
                                            // game that repaints right after its undo step.
                                            for (int col = 0; col < 4; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    if (this.columns[col].elementAt(row) != null) {
                                                        Card card = (Card) this.columns[col].elementAt(row);
                                                        ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                }
                                            }

                                            for (int index = 0; index < this.stockCards.size(); ++index) {
                                                Card card = (Card) this.stockCards.elementAt(index);
                                                ((Card) this.stockCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }

                                            for (int index = 0; index < this.reserveCards.size(); ++index) {
                                                try {
                                                    if (this.reserveCards.elementAt(index) != null) {
                                                        Card card = (Card) this.reserveCards.elementAt(index);
                                                        ((Card) this.reserveCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println(new StringBuffer().append("Error").append(e).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }

                                this.repaint();
                                break;
                            case 5:
                                if (GameStore.hasStackHistory("Golf") && GameStore.loadSaveVersion("Golf") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Golf");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Golf")) {
                                        this.restoreState();

                                        try {
                                            // Golf refreshes seven columns and then the waste pile
                                            // in the same try, so a failure in the columns also
                                            // skips the waste pile.
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }

                                            for (int index = 0; index < this.reserveCards.size(); ++index) {
                                                Card card = (Card) this.reserveCards.elementAt(index);
                                                ((Card) this.reserveCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 6:
                                if (GameStore.hasStackHistory("Chinese") && GameStore.loadSaveVersion("Chinese") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Chinese");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Chinese")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 7:
                                if (GameStore.hasStackHistory("Yukon") && GameStore.loadSaveVersion("Yukon") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Yukon");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Yukon")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            case 8:
                                if (GameStore.hasStackHistory("Spiderette") && GameStore.loadSaveVersion("Spiderette") != 1 && GameStore.undosLeft > 0) {
                                    GameStore.decrementSaveVersion("Spiderette");
                                    GameStore.undoRestoring = true;
                                    if (GameStore.hasSavedStack("Spiderette")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.columns[col].size(); ++row) {
                                                    Card card = (Card) this.columns[col].elementAt(row);
                                                    ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.undosLeft > 0) {
                                        --GameStore.undosLeft;
                                    }

                                    GameStore.undoRestoring = false;
                                }
                                break;
                            default:
                                break;
                        }

                        // Cleared even when the undo checks failed, so the next right soft key is
                        // handled again.
                        this.undoActive = false;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Error hapenedde").append(e).toString());
                }

                this.inUndo = false;
                this.repaint();
            }
        } else {
            this.rulesScreenActive = true;
            // gameIndex 0 to 8 maps to the GameStore names used throughout; any other index falls
            // back to "Klondike".
            String gameName = this.midlet.gameIndex == 0 ? "Klondike" : (this.midlet.gameIndex == 1 ? "FreeCell" : (this.midlet.gameIndex == 2 ? "Spider" : (this.midlet.gameIndex == 3 ? "Pyramid" : (this.midlet.gameIndex == 4 ? "TriPeaks" : (this.midlet.gameIndex == 5 ? "Golf" : (this.midlet.gameIndex == 6 ? "Chinese" : (this.midlet.gameIndex == 7 ? "Yukon" : (this.midlet.gameIndex == 8 ? "Spiderette" : "Klondike"))))))));
            System.out.println(new StringBuffer().append("at -6, num UNDOS ").append(GameStore.undosLeft).toString());
            // With no undos left, the move count is lowered by one and a full save is started in
            // the background. Otherwise only the score record is updated with the live score,
            // moves, seconds, undos and passes.
            if (GameStore.undosLeft == 0) {
                --this.moveCount;
                this.saveRecord();
            } else {
                GameStore.updateScore(this.score, this.moveCount, this.elapsedSeconds, GameStore.undosLeft, this.passes, gameName);
            }

            try {
                this.menuPressed = true;
                // Ends every running clock loop at its next check.
                this.stopped = true;
                this.softKeyPressed = true;
                this.repaint();
                this.serviceRepaints();
                if (this.selectionActive) {
                    Thread.currentThread();
                    Thread.sleep(200L);
                }

                this.menuPressed = false;
                this.repaint();
                this.serviceRepaints();
                // Here -7 can only arrive while paused, that is, the prompt was answered no. The
                // time shown is banked and counting is restarted, so the time spent on the prompt
                // is not counted.
                if (keyCode == -7) {
                    this.pausedTime = this.lastTime;
                    this.pauseStartMillis = System.currentTimeMillis();
                }

                this.message = null;
                this.paused = false;
                this.softKeyPressed = false;
                this.midlet.menuScreen.selectedRow = -1;
                // The menu offers to continue only when the game's save version is above 0.
                switch (this.midlet.gameIndex) {
                    case 0:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Klondike") > 0;
                        break;
                    case 1:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("FreeCell") > 0;
                        break;
                    case 2:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Spider") > 0;
                        break;
                    case 3:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Pyramid") > 0;
                        break;
                    case 4:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("TriPeaks") > 0;
                        break;
                    case 5:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Golf") > 0;
                        break;
                    case 6:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Chinese") > 0;
                        break;
                    case 7:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Yukon") > 0;
                        break;
                    case 8:
                        this.midlet.menuScreen.hasSavedGame = GameStore.loadSaveVersion("Spiderette") > 0;
                        break;
                    default:
                        break;
                }

                // The menu screen receives the current game index and is then shown with its press
                // flags cleared.
                this.midlet.menuScreen.state = 1;
                this.midlet.menuScreen.gameType = this.midlet.gameIndex;
                this.display.setCurrent(this.midlet.menuScreen);
                this.midlet.menuScreen.selectPressed = false;
                this.midlet.menuScreen.exitPressed = false;
                this.menuPressed = false;
            } catch (Exception e) {
                System.out.println("Thread interruped");
            }
        }

    }

    public boolean isWon() {
        return true;
    }

    /**
     * The static saving flag lets only one SaveTask run at a time across all panels. A call made
     * while a save is running, or once the game is won (locked), is dropped.
     */
    public final void saveRecord() {
        // SaveTask gets the whole screen, so it reads the fields as they are when it runs, not as
        // they were at this call.
        System.out.println(new StringBuffer().append("AT SAVE RECORD ").append(GameStore.undosLeft).toString());
        if (!saving && !this.locked) {
            saving = true;
            (new SaveTask(this)).start();
        }

    }

    /**
     * Replaces the live layout for the current game with GameStore's saved copy and parses the
     * saved score string. Only Klondike sluff cards, FreeCell and Yukon foundations and Golf waste
     * cards get images here; callers reattach the rest.
     */
    public final void restoreState() {
        switch (this.midlet.gameIndex) {
            // Klondike is the only game that restores passes, the fifth field.
            case 0: {
                this.columns = GameStore.loadStacks("Klondike");
                this.columnLimits = GameStore.loadCloseCounts("Klondike");
                this.stockCards = GameStore.loadStock("Klondike");
                this.foundations = GameStore.loadFoundation("Klondike");
                this.spareCards = GameStore.loadSluff("Klondike");

                for (int index = 0; index < this.spareCards.length; ++index) {
                    try {
                        if (this.spareCards[index] != null) {
                            this.spareCards[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(this.spareCards[index].rank + this.spareCards[index].suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                // saved fields: score:moves:seconds:undos:passes
                Vector fields = split(GameStore.loadScore("Klondike"), ":");
                // For example, "120:35:300:2:1" gives score 120, moveCount 35, a clock backdated
                // by 300 seconds, 2 undos left and passes 1. Fewer than five fields makes
                // elementAt throw, and a non-numeric field makes parseInt throw; neither is caught
                // here.
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                // During an undo the live moveCount and undosLeft are kept, so the count of undos
                // spent is not reset from the save.
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    // The seconds are multiplied as an int before widening, so a saved count above
                    // 2,147,483 would wrap. Setting pauseStartMillis to now minus the saved
                    // seconds makes the next tick start from that count plus pausedTime.
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                this.passes = Integer.parseInt(fields.elementAt(4).toString());
                break;
            }
            // FreeCell reads only the first four fields; passes keep their current value.
            // Foundation images are reattached one card at a time, so one failure costs only that
            // card.
            case 1: {
                this.columns = GameStore.loadStacks("FreeCell");
                this.foundations = GameStore.loadFoundation("FreeCell");
                System.out.println(new StringBuffer().append("foundation.length").append(this.foundations.length).toString());

                for (int index = 0; index < this.foundations.length; ++index) {
                    try {
                        if (this.foundations[index] != null) {
                            Card card = this.foundations[index];
                            this.foundations[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                String scoreData = GameStore.loadScore("FreeCell");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            // Spider reloads columns, limits, stock and foundations but reattaches no images; the
            // undo path does that for the ten columns.
            case 2: {
                this.columns = GameStore.loadStacks("Spider");
                System.out.println(new StringBuffer().append("cp").append(this.columns.length).toString());
                this.columnLimits = GameStore.loadCloseCounts("Spider");
                this.stockCards = GameStore.loadStock("Spider");
                this.foundations = GameStore.loadFoundation("Spider");
                System.out.println(new StringBuffer().append("foundation").append(this.foundations.length).toString());
                String scoreData = GameStore.loadScore("Spider");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                System.out.println("*****************************************START");
                break;
            }
            // Pyramid keeps two waste piles and a recycle count in addition to the columns and the
            // stock.
            case 3: {
                this.columns = GameStore.loadStacks("Pyramid");
                System.out.println(new StringBuffer().append("cp").append(this.columns.length).toString());
                this.reserveCards = GameStore.loadWastePile("Pyramid");
                this.secondWaste = GameStore.loadSecondWaste("Pyramid");
                this.stockCards = GameStore.loadStock("Pyramid");
                this.recycleCount = GameStore.loadRecycle("Pyramid");
                String scoreData = GameStore.loadScore("Pyramid");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            // TriPeaks replaces the default face-up flags with the saved ones, so the flags always
            // describe the layout just loaded.
            case 4: {
                this.reserveCards = GameStore.loadWastePile("TriPeaks");
                this.columns = GameStore.loadStacks("TriPeaks");
                System.out.println(new StringBuffer().append("cp").append(this.columns.length).toString());
                this.stockCards = GameStore.loadStock("TriPeaks");
                this.triPeaksFaceUp = GameStore.loadFaceUpFlags("TriPeaks");
                String scoreData = GameStore.loadScore("TriPeaks");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                // This loop only logs each waste index.
                for (int index = 0; index < this.reserveCards.size(); ++index) {
                    System.out.println(new StringBuffer().append("j ").append(index).toString());
                }
                break;
            }
            // Golf reattaches waste-pile images here one card at a time. A null element throws on
            // rank before the try and is not caught.
            case 5: {
                System.out.println("&&&&&&&&&&&&&&&&&3");
                this.columns = GameStore.loadStacks("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                this.stockCards = GameStore.loadStock("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.reserveCards = GameStore.loadWastePile("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                String scoreData = GameStore.loadScore("Golf");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                for (int index = 0; index < this.reserveCards.size(); ++index) {
                    Card card = (Card) this.reserveCards.elementAt(index);

                    try {
                        ((Card) this.reserveCards.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("ERROR:").append(e).toString());
                    }
                }
                break;
            }
            // Chinese reloads columns, stock, limits and foundations, with no image reattachment
            // here.
            case 6: {
                System.out.println("&&&&&&&&&&&&&&&&&3");
                this.columns = GameStore.loadStacks("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                this.stockCards = GameStore.loadStock("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.columnLimits = GameStore.loadCloseCounts("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                this.foundations = GameStore.loadFoundation("Chinese");
                String scoreData = GameStore.loadScore("Chinese");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            // Yukon loads no stock, so stockCards keeps whatever it held before.
            case 7: {
                System.out.println("Yukon&&&&&&&&&&&&&&&&&3");
                this.columns = GameStore.loadStacks("Yukon");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.columnLimits = GameStore.loadCloseCounts("Yukon");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                this.foundations = GameStore.loadFoundation("Yukon");

                for (int index = 0; index < this.foundations.length; ++index) {
                    try {
                        if (this.foundations[index] != null) {
                            Card card = this.foundations[index];
                            this.foundations[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                String scoreData = GameStore.loadScore("Yukon");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            // Spiderette follows the Spider steps and logs the size of each part it loaded.
            case 8: {
                this.columns = GameStore.loadStacks("Spiderette");
                System.out.println(new StringBuffer().append("cp").append(this.columns.length).toString());
                this.columnLimits = GameStore.loadCloseCounts("Spiderette");
                System.out.println(new StringBuffer().append("closeIndex").append(this.columnLimits.length).toString());
                this.stockCards = GameStore.loadStock("Spiderette");
                System.out.println(new StringBuffer().append("stock").append(this.stockCards.size()).toString());
                this.foundations = GameStore.loadFoundation("Spiderette");
                System.out.println(new StringBuffer().append("foundation").append(this.foundations.length).toString());
                String scoreData = GameStore.loadScore("Spiderette");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoActive) {
                    this.moveCount = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.undosLeft = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.pauseStartMillis = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Null or "" gives an empty Vector. Each one-character substring is compared with the
     * separator, so a separator longer than one character never matches and the whole text comes
     * back as one part. For example, "120:35::2" splits into "120", "35", "" and "2", and a
     * trailing separator adds a final "".
     */
    private static Vector split(String text, String separator) {
        Vector parts = new Vector();
        if (text != null && text.compareTo("") != 0) {
            int start = 0;

            for (int index = 0; index < text.length(); ++index) {
                if (text.substring(index, index + 1).compareTo(separator) == 0) {
                    String part = text.substring(start, index);
                    start = index + 1;
                    parts.addElement(part);
                }
            }

            // The text after the last separator is always added, so a text with no separator
            // yields one part.
            parts.addElement(text.substring(start, text.length()));
        }

        return parts;
    }

    /**
     * Static accessor for the private midlet field, for classes in this package that hold a
     * GameScreen.
     */
    static Solitaire getMidlet(GameScreen panel) {
        return panel.midlet;
    }
}
