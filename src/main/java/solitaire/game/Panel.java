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

public class Panel extends Canvas implements Runnable {
    private Display display;
    private Solitaire midlet;
    int selectedCell = -1;
    int selectedSluff = -1;
    int[] stackX = new int[10];
    int[] stackY = new int[10];
    Image[] stackImages = new Image[10];
    Card[] cardSlots = new Card[10];
    Card[] rankCards = new Card[13];
    Card[] sluff = new Card[3];
    Card[] foundation = new Card[4];
    boolean animating = false;
    boolean dealt = false;
    Hashtable cardImages = new Hashtable();
    public static Dealer deck;
    static boolean saving = false;
    private long lastTick = 0L;
    private int lastTime = 0;
    boolean gameOver = false;
    boolean gameWon = false;
    Vector[] stacks;
    int rowGap = 15;
    int margin = 1;
    int columnGap = 6;
    boolean dragging = false;
    /**
     * These are the starting closed counts for 10 columns. They are replaced by the saved counts
     * on restore.
     */
    int[] closeCounts = {5, 5, 5, 5, 4, 4, 4, 4, 4, 4};
    int headerHeight = 16;
    Image cardFront = null;
    Image cardFront2;
    Image cardFront3;
    Image background;
    boolean touchScreen = false;
    private boolean inUndo = false;
    String message = null;
    private int loadedTheme = 0;
    boolean sluffBlinking = false;
    boolean blinking = false;
    boolean helpRunning = false;
    private boolean softKeyPressed = false;
    int footerY;
    int screenWidth;
    int cursorX = 0;
    int cursorY = 0;
    private int markerCount = 2;
    int[] markers = new int[markerCount];
    int time = 30;
    int moves = -1;
    int score = 0;
    int passes = 0;
    boolean autoPlay = false;
    boolean hintShown = false;
    int cardOffset = 16;
    int space = 0;
    Vector waste = new Vector();
    Vector discard;
    Vector stock;
    int selectedColumn = -1;
    int selectedWaste = -1;
    int recycleCount = 0;
    public Graphics graphics;
    long startTime = 0L;
    int cardWidth = 27;
    int cardPeek = 18;
    int cardMargin = 6;
    boolean stopped = false;
    Vector secondWaste = new Vector();
    private int pausedTime = 0;
    private long stopTime = 0L;
    private Image footerImage;
    private Image deselectButton;
    private Image helpButton;
    private Image undoButton;
    private Image menuButton;
    private Image yesButton;
    private Image noButton;
    boolean flashing = false;
    private boolean menuPressed = false;
    private boolean helpPressed = false;
    boolean undoPressed = false;
    boolean deselectPressed = false;
    boolean selectPressed = false;
    /**
     * These are the face-up flags of a 28-card layout, replaced by loadNavigation when TriPeaks is
     * restored.
     */
    boolean[] faceUp = {true, true, false, true, false, false, true, false, false, false, true, false, true, false, false,
            true, false, false, false, true, false, true, false, false, true, false, false, false};
    boolean redraw = false;
    public boolean showHelp = true;
    private Thread clockThread;
    private boolean rulesScreenActive = false;
    public boolean paused = false;

    public Panel(Solitaire midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        this.setFullScreenMode(true);
        this.space = -2;
        System.out.println(new StringBuffer().append("Space==").append(this.space).toString());
        // deck is static, so it is created once and shared by every Panel created later.
        if (deck == null) {
            System.out.println("DECK IS NULL");
            deck = new Dealer();
        } else {
            System.out.println("DECK IS NOT NULL");
        }
        // If any button image fails to load, the images after it stay null.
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
     * Card set 4 is used for game types 2 and 4, and set 2 for all others. Images are reloaded
     * only when midlet.game differs from the last loaded theme.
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
        if (this.loadedTheme != this.midlet.game + 1) {
            try {
                this.background = Image.createImage(new StringBuffer().append("/s").append(this.midlet.game + 1).append("_back.jpg").toString());
                this.cardFront = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.game + 1).append("_card.png").toString());
                this.cardFront2 = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.game + 1).append("_card2.png").toString());
                this.cardFront3 = Image.createImage(new StringBuffer().append("/cards/").append(cardSet).append("/s").append(this.midlet.game + 1).append("_card3.png").toString());
            } catch (IOException io) {
                System.out.println("IOException");
            }
            this.loadedTheme = this.midlet.game + 1;
        }
    }

    public final void drawButtons(Graphics graphics) {
        Graphics target;
        Image buttonImage;
        if (this.paused) {
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the buttons sit on footerY at
            // the left and right edges.
            graphics.drawImage(this.footerImage, 0, this.footerY, 36);
            graphics.drawImage(this.yesButton, 0, this.footerY, 36);
            target = graphics;
            buttonImage = this.noButton;
        } else {
            graphics.drawImage(this.footerImage, 0, this.footerY, 36);
            // a pressed button is hidden on touch screens
            if (!this.menuPressed || !this.touchScreen) {
                graphics.drawImage(this.menuButton, 0, this.footerY, 36);
            }
            target = graphics;
            // On the right, the help button shows while help is active. Otherwise undo shows when
            // nothing is selected or on a touch screen, and deselect shows in the other cases. A
            // button that is pressed on a touch screen is not drawn.
            buttonImage = this.showHelp ? (!this.helpPressed || !this.touchScreen ? this.helpButton : null) : (this.selectedColumn == -1 && this.selectedCell == -1 && this.selectedWaste == -1 && this.selectedSluff == -1 || this.touchScreen ? (!this.undoPressed || !this.touchScreen ? this.undoButton : null) : (!this.deselectPressed || !this.touchScreen ? this.deselectButton : null));
        }
        if (buttonImage != null) {
            target.drawImage(buttonImage, this.screenWidth, this.footerY, 40);
        }
    }

    protected void paint(Graphics graphics) {
    }

    /**
     * Each start method runs its task only when its flag is not already set, so repeated calls do
     * not start duplicate threads.
     */
    public final void startBlink() {
        if (!this.blinking) {
            System.out.println("AT BLINK");
            this.blinking = true;
            (new BlinkTask(this)).start();
            this.showHelp = false;
        }
    }

    /**
     * The pulse never runs on touch screens.
     */
    public final void startPulse() {
        if (this.flashing) {
            return;
        }
        if (this.touchScreen) {
            return;
        }
        (new FlashTask(this)).start();
        this.showHelp = false;
    }

    public final void startSluff() {
        System.out.println(new StringBuffer().append("AT BLINK SLUFF ").append(this.selectedSluff).append(" ").append(this.sluffBlinking).toString());
        if (!this.sluffBlinking) {
            this.sluffBlinking = true;
            (new SluffTask(this)).start();
            this.showHelp = false;
        }
    }

    public final void startHelp() {
        if (!this.helpRunning) {
            this.helpRunning = true;
            (new HelpTask(this)).start();
        }
    }

    public final void startDrawing(Graphics graphics) {
        this.graphics = graphics;
        (new Thread(this)).start();
    }

    /**
     * Synchronized together with stopClock, so that at most one clock thread is started while
     * clockThread is non-null.
     */
    public final synchronized void startClock() {
        System.out.println(new StringBuffer().append("START AT pauseTime  start").append(this.pausedTime).append(" ").append(this.startTime).toString());
        if (this.clockThread == null) {
            System.out.println("at start time");
            this.clockThread = new Thread(this);
            this.clockThread.start();
        }

    }

    /**
     * Clearing clockThread lets the next startClock create a fresh thread. The old loop ends on
     * its own through stopped.
     */
    public final synchronized void stopClock() {
        this.clockThread = null;
        this.stopped = true;
        this.stopTime = System.currentTimeMillis();
        System.out.println(new StringBuffer().append("STOP AT  ").append(this.stopTime).toString());
    }

    /**
     * Each time the canvas is shown, except on return from the rules screen, the clock stops and
     * the resume prompt appears.
     */
    protected void showNotify() {
        if (!this.rulesScreenActive) {
            this.stopped = true;
            System.out.println("INTERRUPT FOUND PAUSE");
            this.message = "Do you want to resume your game?";
            this.paused = true;
            this.stopTime = this.lastTick;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * This loop serves both as the clock thread and as the thread started by startDrawing. Setting
     * stopped to true ends every running loop after its current sleep.
     */
    public void run() {
        this.stopped = false;

        while (!this.stopped) {
            long now = System.currentTimeMillis();
            // a gap of more than 30 seconds between ticks means the application was suspended
            if (now - this.lastTick > 30000L && this.lastTick != 0L) {
                System.out.println("FOUND PAUSE");
                // When the gap came from the rules screen, the time shown so far is banked and
                // counting restarts from now, so time spent there is not added.
                if (this.rulesScreenActive) {
                    System.out.println("MENU FOUND PAUSE");
                    this.pausedTime = this.lastTime;
                    this.rulesScreenActive = false;
                    this.startTime = now;
                } else if (!this.rulesScreenActive) {
                    System.out.println("INTERRUPT FOUND PAUSE");
                    this.message = "Do you want to resume your game?";
                    this.paused = true;
                    this.stopTime = this.lastTick;
                    this.repaint();
                    this.serviceRepaints();
                }
            }

            // While paused, time stays frozen at its last value and lastTime keeps the value to
            // bank on resume.
            if (!this.paused) {
                // The elapsed time is in whole seconds since startTime, plus the seconds banked in
                // pausedTime. For example, a start 10 s ago with pausedTime 40 shows 50. The cast
                // to int applies to the millisecond difference before the division.
                this.time = (int) (now - this.startTime) / 1000 + this.pausedTime;
                this.lastTime = this.time;
            }

            // Only the 16-pixel header strip is repainted each second, which matches headerHeight.
            this.repaint(0, 0, this.screenWidth, 16);

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||ERROR").append(e).toString());
            }

            // lastTick takes the time read before the sleep, so the next gap measured is at least
            // about one second even with no suspension.
            this.lastTick = now;
        }

    }

    // -6 is the left soft key, -7 the right soft key
    public final void handleSoftKey(int keyCode) {
        this.midlet.displayManager.busy = false;
        if (keyCode == -6 && this.paused) {
            // On touch screens the pressed state is shown for 200 ms before it is released, so the
            // tap is visible.
            if (this.touchScreen) {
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
            // paused interval is not counted.
            this.startTime = System.currentTimeMillis();
            this.paused = false;
            this.message = null;
            this.pausedTime = this.lastTime;
            this.rulesScreenActive = false;
            this.repaint();
        } else if (keyCode != -6 && (keyCode != -7 || !this.paused)) {
            if (keyCode == -7) {
                this.rulesScreenActive = true;
                if (this.undoPressed) {
                    System.out.println("undo true");
                    return;
                }

                if (this.touchScreen && !this.showHelp) {
                    this.selectedColumn = -1;
                }

                // In Klondike (gameIndex 0) a right key press with a sluff card selected only
                // clears that selection and does not undo.
                if (this.selectedSluff != -1 && this.midlet.gameIndex == 0) {
                    this.inUndo = false;
                    this.selectedSluff = -1;
                    return;
                }

                this.inUndo = true;

                try {
                    if (this.showHelp) {
                        this.helpPressed = true;
                    } else if (this.selectedColumn != -1) {
                        this.deselectPressed = true;
                    } else if (this.selectedColumn == -1) {
                        this.undoPressed = true;
                    }

                    if (this.selectedSluff != -1 && this.midlet.gameIndex == 0) {
                        this.inUndo = false;
                    }

                    this.repaint();
                    this.serviceRepaints();
                    if (this.touchScreen) {
                        this.undoPressed = true;
                        Thread.currentThread();
                        Thread.sleep(200L);
                    }

                    System.out.println(new StringBuffer().append("undo true2 ").append(GameStore.savedGameId).append(" ").append(this.showHelp).toString());
                    // When nothing is being deselected and no undos remain (savedGameId 0), a
                    // notice is shown for 700 ms and nothing is undone.
                    if (!this.showHelp && !this.deselectPressed && GameStore.savedGameId == 0) {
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

                    // While help is showing, the right key opens the rules screen, and the game
                    // panel is kept so the rules screen can return to it.
                    if (this.showHelp) {
                        this.repaint();
                        this.serviceRepaints();
                        if (this.touchScreen) {
                            Thread.currentThread();
                            Thread.sleep(200L);
                        }

                        this.helpPressed = false;
                        RulesScreen rules;
                        (rules = new RulesScreen(this.midlet, this.display, "Rules", 3)).gamePanel = this;
                        rules.fromGame = true;
                        this.display.setCurrent(rules);
                    } else if (this.selectedWaste != -1) {
                        this.deselectPressed = false;
                        this.selectedWaste = -1;
                        this.undoPressed = false;
                        this.selectedSluff = -1;
                    } else if (this.selectedCell != -1) {
                        this.deselectPressed = false;
                        this.selectedCell = -1;
                        this.undoPressed = false;
                        this.selectedSluff = -1;
                    } else if (this.selectedColumn != -1) {
                        this.deselectPressed = false;
                        this.selectedColumn = -1;
                        this.selectedSluff = -1;
                    } else if (this.selectedSluff != -1) {
                        this.deselectPressed = false;
                        this.selectedColumn = -1;
                        this.selectedSluff = -1;
                    } else if (this.selectedColumn == -1) {
                        switch (this.midlet.gameIndex) {
                            case 0:
                                System.out.println(new StringBuffer().append("game no at undo  ").append(GameStore.loadSaveVersion("Klondike")).append(" ").append(GameStore.savedGameId).append(" ").append(GameStore.hasStackHistory("Klondike")).toString());
                                // An undo needs saved history, a save version other than 1, and at
                                // least one undo left. The stack count in the store is decremented
                                // before the state is reloaded.
                                if (GameStore.hasStackHistory("Klondike") && GameStore.loadSaveVersion("Klondike") != 1 && GameStore.savedGameId > 0) {
                                    System.out.println("s1");
                                    GameStore.decrementStackCount("Klondike");
                                    // bonusEligible is true only while the undo restores state,
                                    // and is set back to false at the end of the step.
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Klondike")) {
                                        // Restored cards come back without images, so each one is
                                        // given its image again from cardImages by rank + suit *
                                        // 13.
                                        ++this.moves;
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("Exception").append(e).toString());
                                        }

                                        try {
                                            for (int index = 0; index < this.stock.size(); ++index) {
                                                Card card = (Card) this.stock.elementAt(index);
                                                ((Card) this.stock.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }
                                        } catch (Exception e) {
                                            System.out.println(new StringBuffer().append("Exception").append(e).toString());
                                        }
                                    }

                                    System.out.println("s3");
                                    this.foundation = GameStore.loadFoundation("Klondike");
                                    System.out.println("s4");
                                    this.sluff = GameStore.loadSluff("Klondike");

                                    for (int index = 0; index < this.sluff.length; ++index) {
                                        if (this.sluff[index] != null) {
                                            Card card = this.sluff[index];
                                            this.sluff[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                        }
                                    }

                                    // In Klondike, a column whose closed count equals its card
                                    // count loses one from that count, and the score gains 5 for
                                    // each such column.
                                    for (int col = 0; col < 7; ++col) {
                                        if (this.closeCounts[col] != 0 && this.closeCounts[col] == this.stacks[col].size()) {
                                            this.closeCounts[col] = this.closeCounts[col] - 1;
                                            this.score += 5;
                                        }
                                    }

                                    // The undo counter is decremented here and never goes below
                                    // zero.
                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 1:
                                System.out.println(new StringBuffer().append("game no at undo  ").append(GameStore.loadSaveVersion("FreeCell")).append(" ").append(GameStore.savedGameId).append(" ").append(GameStore.hasStackHistory("FreeCell")).toString());
                                if (GameStore.hasStackHistory("FreeCell") && GameStore.loadSaveVersion("FreeCell") != 1 && GameStore.savedGameId > 0) {
                                    System.out.println("s1");
                                    GameStore.decrementStackCount("FreeCell");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("FreeCell")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 8; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 2:
                                if (GameStore.hasStackHistory("Spider") && GameStore.loadSaveVersion("Spider") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Spider");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Spider")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 10; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 3:
                                if (GameStore.hasStackHistory("Pyramid") && GameStore.loadSaveVersion("Pyramid") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Pyramid");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Pyramid")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                // Pyramid and TriPeaks stacks may hold null entries,
                                                // which are skipped when images are reassigned.
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    if (this.stacks[col].elementAt(row) != null) {
                                                        Card card = (Card) this.stacks[col].elementAt(row);
                                                        ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                }
                                            }

                                            for (int index = 0; index < this.stock.size(); ++index) {
                                                Card card = (Card) this.stock.elementAt(index);
                                                ((Card) this.stock.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }

                                            for (int index = 0; index < this.waste.size(); ++index) {
                                                try {
                                                    if (this.waste.elementAt(index) != null) {
                                                        Card card = (Card) this.waste.elementAt(index);
                                                        ((Card) this.waste.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println(new StringBuffer().append("Error").append(e).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 4:
                                if (GameStore.hasStackHistory("TriPeaks") && GameStore.loadSaveVersion("TriPeaks") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("TriPeaks");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("TriPeaks")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 4; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    if (this.stacks[col].elementAt(row) != null) {
                                                        Card card = (Card) this.stacks[col].elementAt(row);
                                                        ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                }
                                            }

                                            for (int index = 0; index < this.stock.size(); ++index) {
                                                Card card = (Card) this.stock.elementAt(index);
                                                ((Card) this.stock.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }

                                            for (int index = 0; index < this.waste.size(); ++index) {
                                                try {
                                                    if (this.waste.elementAt(index) != null) {
                                                        Card card = (Card) this.waste.elementAt(index);
                                                        ((Card) this.waste.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println(new StringBuffer().append("Error").append(e).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }

                                this.repaint();
                                break;
                            case 5:
                                if (GameStore.hasStackHistory("Golf") && GameStore.loadSaveVersion("Golf") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Golf");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Golf")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }

                                            for (int index = 0; index < this.waste.size(); ++index) {
                                                Card card = (Card) this.waste.elementAt(index);
                                                ((Card) this.waste.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 6:
                                if (GameStore.hasStackHistory("Chinese") && GameStore.loadSaveVersion("Chinese") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Chinese");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Chinese")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 7:
                                if (GameStore.hasStackHistory("Yukon") && GameStore.loadSaveVersion("Yukon") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Yukon");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Yukon")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            case 8:
                                if (GameStore.hasStackHistory("Spiderette") && GameStore.loadSaveVersion("Spiderette") != 1 && GameStore.savedGameId > 0) {
                                    GameStore.decrementStackCount("Spiderette");
                                    GameStore.bonusEligible = true;
                                    if (GameStore.hasSavedStack("Spiderette")) {
                                        this.restoreState();

                                        try {
                                            for (int col = 0; col < 7; ++col) {
                                                for (int row = 0; row < this.stacks[col].size(); ++row) {
                                                    Card card = (Card) this.stacks[col].elementAt(row);
                                                    ((Card) this.stacks[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            System.out.println("IOException");
                                        }
                                    }

                                    if (GameStore.savedGameId > 0) {
                                        --GameStore.savedGameId;
                                    }

                                    GameStore.bonusEligible = false;
                                }
                                break;
                            default:
                                break;
                        }

                        this.undoPressed = false;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Error hapenedde").append(e).toString());
                }

                this.inUndo = false;
                this.repaint();
            }
        } else {
            this.rulesScreenActive = true;
            // Any gameIndex outside 0 to 8 uses the "Klondike" record.
            String gameName = this.midlet.gameIndex == 0 ? "Klondike" : (this.midlet.gameIndex == 1 ? "FreeCell" : (this.midlet.gameIndex == 2 ? "Spider" : (this.midlet.gameIndex == 3 ? "Pyramid" : (this.midlet.gameIndex == 4 ? "TriPeaks" : (this.midlet.gameIndex == 5 ? "Golf" : (this.midlet.gameIndex == 6 ? "Chinese" : (this.midlet.gameIndex == 7 ? "Yukon" : (this.midlet.gameIndex == 8 ? "Spiderette" : "Klondike"))))))));
            System.out.println(new StringBuffer().append("at -6, num UNDOS ").append(GameStore.savedGameId).toString());
            // When no undos remain the state goes through saveRecord. Otherwise only the score
            // record is updated with the current counters.
            if (GameStore.savedGameId == 0) {
                --this.moves;
                this.saveRecord();
            } else {
                GameStore.updateScore(this.score, this.moves, this.time, GameStore.savedGameId, this.passes, gameName);
            }

            try {
                this.menuPressed = true;
                this.stopped = true;
                this.softKeyPressed = true;
                this.repaint();
                this.serviceRepaints();
                if (this.touchScreen) {
                    Thread.currentThread();
                    Thread.sleep(200L);
                }

                this.menuPressed = false;
                this.repaint();
                this.serviceRepaints();
                // For the right key (a paused game), the time shown so far is banked and the clock
                // restarts, so a later resume counts from here.
                if (keyCode == -7) {
                    this.pausedTime = this.lastTime;
                    this.startTime = System.currentTimeMillis();
                }

                this.message = null;
                this.paused = false;
                this.softKeyPressed = false;
                --this.moves;
                // Before the menu is shown, its selection and pressed flags are reset so that no
                // key state from the game carries over.
                this.midlet.displayManager.selectedIndex = -1;
                switch (this.midlet.gameIndex) {
                    case 0:
                        // Resume is offered only when a save version greater than zero exists for
                        // this game.
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Klondike") > 0;
                        break;
                    case 1:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("FreeCell") > 0;
                        break;
                    case 2:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Spider") > 0;
                        break;
                    case 3:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Pyramid") > 0;
                        break;
                    case 4:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("TriPeaks") > 0;
                        break;
                    case 5:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Golf") > 0;
                        break;
                    case 6:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Chinese") > 0;
                        break;
                    case 7:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Yukon") > 0;
                        break;
                    case 8:
                        this.midlet.displayManager.canResume = GameStore.loadSaveVersion("Spiderette") > 0;
                        break;
                    default:
                        break;
                }

                this.midlet.displayManager.mode = 1;
                this.midlet.displayManager.lastGame = this.midlet.gameIndex;
                this.display.setCurrent(this.midlet.displayManager);
                this.midlet.displayManager.upPressed = false;
                this.midlet.displayManager.downPressed = false;
                this.midlet.displayManager.leftPressed = false;
                this.midlet.displayManager.rightPressed = false;
                this.midlet.displayManager.firePressed = false;
                this.midlet.displayManager.leftSoftPressed = false;
                this.midlet.displayManager.rightSoftPressed = false;
                this.menuPressed = false;
            } catch (Exception e) {
                System.out.println("Thread interruped");
            }
        }

    }

    public boolean isActive() {
        return true;
    }

    /**
     * The static saving flag lets only one SaveTask run at a time across all panels. A call made
     * while a save is running is dropped.
     */
    public final void saveRecord() {
        System.out.println(new StringBuffer().append("AT SAVE RECORD ").append(GameStore.savedGameId).toString());
        if (!saving) {
            saving = true;
            (new SaveTask(this)).start();
        }

    }

    /**
     * Replaces the board of the current game with its last saved state from GameStore. Each game
     * restores only the piles it uses, so fields of other games keep their old values. Every score
     * record is expected to hold at least five ':'-separated integers for Klondike and four for
     * the others. Fewer fields, or fields that are not numbers, throw out of this method.
     */
    public final void restoreState() {
        switch (this.midlet.gameIndex) {
            case 0: {
                this.stacks = GameStore.loadStacks("Klondike");
                this.closeCounts = GameStore.loadCloseCounts("Klondike");
                this.stock = GameStore.loadStock("Klondike");
                this.foundation = GameStore.loadFoundation("Klondike");
                this.sluff = GameStore.loadSluff("Klondike");

                for (int index = 0; index < this.sluff.length; ++index) {
                    try {
                        if (this.sluff[index] != null) {
                            // Images are looked up by the decimal string of rank + suit * 13. For
                            // example, rank 5 in suit 2 gives key "31". A card whose key is
                            // missing ends up with a null image.
                            this.sluff[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(this.sluff[index].rank + this.sluff[index].suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                // saved fields: score:moves:seconds:undos:passes
                Vector fields = split(GameStore.loadScore("Klondike"), ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                // During an undo the move count and undo counter are kept as they are and not
                // taken from the save; score and passes are always reloaded.
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    // Sets startTime back by the saved seconds so the clock resumes from them. For
                    // example, 95 saved seconds puts startTime 95000 ms before now. This is
                    // skipped during an undo, so an undo does not rewind the running clock.
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                this.passes = Integer.parseInt(fields.elementAt(4).toString());
                break;
            }
            case 1: {
                this.stacks = GameStore.loadStacks("FreeCell");
                this.foundation = GameStore.loadFoundation("FreeCell");
                System.out.println(new StringBuffer().append("foundation.length").append(this.foundation.length).toString());

                for (int index = 0; index < this.foundation.length; ++index) {
                    try {
                        if (this.foundation[index] != null) {
                            Card card = this.foundation[index];
                            this.foundation[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                String scoreData = GameStore.loadScore("FreeCell");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            case 2: {
                this.stacks = GameStore.loadStacks("Spider");
                System.out.println(new StringBuffer().append("cp").append(this.stacks.length).toString());
                this.closeCounts = GameStore.loadCloseCounts("Spider");
                this.stock = GameStore.loadStock("Spider");
                this.foundation = GameStore.loadFoundation("Spider");
                System.out.println(new StringBuffer().append("foundation").append(this.foundation.length).toString());
                String scoreData = GameStore.loadScore("Spider");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                System.out.println("*****************************************START");
                break;
            }
            case 3: {
                this.stacks = GameStore.loadStacks("Pyramid");
                System.out.println(new StringBuffer().append("cp").append(this.stacks.length).toString());
                this.waste = GameStore.loadWastePile("Pyramid");
                this.secondWaste = GameStore.loadWastePile2("Pyramid");
                this.stock = GameStore.loadStock("Pyramid");
                // Pyramid also restores its recycle count, so the number of passes through the
                // stock survives an undo or resume.
                this.recycleCount = GameStore.loadRecycle("Pyramid");
                String scoreData = GameStore.loadScore("Pyramid");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            case 4: {
                this.waste = GameStore.loadWastePile("TriPeaks");
                this.stacks = GameStore.loadStacks("TriPeaks");
                System.out.println(new StringBuffer().append("cp").append(this.stacks.length).toString());
                this.stock = GameStore.loadStock("TriPeaks");
                // Restores the face-up flags of the TriPeaks layout together with its piles, so
                // the visibility of cards matches the restored stacks.
                this.faceUp = GameStore.loadNavigation("TriPeaks");
                String scoreData = GameStore.loadScore("TriPeaks");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                for (int index = 0; index < this.waste.size(); ++index) {
                    System.out.println(new StringBuffer().append("j ").append(index).toString());
                }
                break;
            }
            case 5: {
                System.out.println("&&&&&&&&&&&&&&&&&3");
                this.stacks = GameStore.loadStacks("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                this.stock = GameStore.loadStock("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.waste = GameStore.loadWastePile("Golf");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                String scoreData = GameStore.loadScore("Golf");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }

                for (int index = 0; index < this.waste.size(); ++index) {
                    Card card = (Card) this.waste.elementAt(index);

                    try {
                        ((Card) this.waste.elementAt(index)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("ERROR:").append(e).toString());
                    }
                }
                break;
            }
            case 6: {
                System.out.println("&&&&&&&&&&&&&&&&&3");
                this.stacks = GameStore.loadStacks("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                this.stock = GameStore.loadStock("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.closeCounts = GameStore.loadCloseCounts("Chinese");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                this.foundation = GameStore.loadFoundation("Chinese");
                String scoreData = GameStore.loadScore("Chinese");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            case 7: {
                System.out.println("Yukon&&&&&&&&&&&&&&&&&3");
                this.stacks = GameStore.loadStacks("Yukon");
                System.out.println("&&&&&&&&&&&&&&&&&4");
                System.out.println("&&&&&&&&&&&&&&&&&5");
                this.closeCounts = GameStore.loadCloseCounts("Yukon");
                System.out.println("&&&&&&&&&&&&&&&&&6");
                this.foundation = GameStore.loadFoundation("Yukon");

                for (int index = 0; index < this.foundation.length; ++index) {
                    try {
                        if (this.foundation[index] != null) {
                            Card card = this.foundation[index];
                            this.foundation[index].image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error").append(e).toString());
                    }
                }

                String scoreData = GameStore.loadScore("Yukon");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            case 8: {
                this.stacks = GameStore.loadStacks("Spiderette");
                System.out.println(new StringBuffer().append("cp").append(this.stacks.length).toString());
                this.closeCounts = GameStore.loadCloseCounts("Spiderette");
                System.out.println(new StringBuffer().append("closeIndex").append(this.closeCounts.length).toString());
                this.stock = GameStore.loadStock("Spiderette");
                System.out.println(new StringBuffer().append("stock").append(this.stock.size()).toString());
                this.foundation = GameStore.loadFoundation("Spiderette");
                System.out.println(new StringBuffer().append("foundation").append(this.foundation.length).toString());
                String scoreData = GameStore.loadScore("Spiderette");
                Vector fields = split(scoreData, ":");
                this.score = Integer.parseInt(fields.elementAt(0).toString());
                if (!this.undoPressed) {
                    this.moves = Integer.parseInt(fields.elementAt(1).toString());
                    GameStore.savedGameId = Integer.parseInt(fields.elementAt(3).toString());
                }

                if (!this.inUndo) {
                    this.startTime = System.currentTimeMillis() - (long) (Integer.parseInt(fields.elementAt(2).toString()) * 1000);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Splits text on a one-character separator, because each character is compared on its own and
     * a longer separator never matches. Null or empty text gives an empty Vector. Otherwise there
     * is always one more part than there are separators. For example, "120:34:95:3:1" gives five
     * parts, "a::b" gives "a", "" and "b", and a trailing separator adds a final empty part.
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

            // The text after the last separator is added even when it is empty, so the part count
            // is always the separator count plus one.
            parts.addElement(text.substring(start, text.length()));
        }

        return parts;
    }

    /**
     * Gives classes in the package access to the private midlet of a panel.
     */
    static Solitaire getMidlet(Panel panel) {
        return panel.midlet;
    }
}
