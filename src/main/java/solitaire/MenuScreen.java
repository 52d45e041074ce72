/*
 * Draws and drives the solitaire menu canvas: the game list (state 0), the per-game option list
 * (state 1), the Spider suit list (state 4) and the Spiderette variant list (state 5), with the
 * theme list, high scores, stats and a delete prompt switched on by flags. paint reads these
 * fields and picks one view, while keyPressed changes them. pointerPressed turns a tap into a row
 * index or a soft key and forwards it to keyPressed as a key code, after setting pointerDown so
 * the forwarded call keeps touchMode on. Choosing Continue shows the game canvas held in
 * solitaireApp.currentCanvas, building a new one when none exists or the game type changed.
 * Dealing a new game first asks for confirmation when GameStore reports a saved version, then
 * records a loss, the streaks and a dated high score for the old game, deletes it and builds a
 * fresh canvas.
 */
package solitaire;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.game.ChineseCanvas;
import solitaire.game.FreeCellScreen;
import solitaire.game.GameScreen;
import solitaire.game.GolfCanvas;
import solitaire.game.KlondikeCanvas;
import solitaire.game.PyramidCanvas;
import solitaire.game.RulesScreen;
import solitaire.game.ScreenRenderer;
import solitaire.game.SpideretteGame;
import solitaire.game.SpiderCanvas;
import solitaire.game.TriPeaksCanvas;
import solitaire.game.YukonGame;
import solitaire.model.GameStore;

/**
 * The menu canvas. It draws the main menu, per-game options, Spider and Spiderette variants, theme
 * list, high scores and stats, and it handles keys and taps for them. Which view shows is set by
 * state together with the inThemeList, showHighScores, showStats and confirmDelete flags.
 */
public final class MenuScreen extends GameScreen {

    /**
     * Full-screen backdrop drawn at the top-left corner by the stats, high score and menu views;
     * the theme list view draws its content through ScreenRenderer instead. If loading fails the
     * field stays null and only a message is printed.
     */
    private Image menuBackground = null;

    //Used to mark the selected row
    private Image selectBackgroundImage;
    /**
     * Footer strip drawn anchored at the bottom-left of every view, with the button images drawn
     * over it at the two bottom corners. pointerPressed treats a band of 22 pixels plus a 10 pixel
     * margin above the bottom edge as this footer area.
     */
    private Image footerImage;
    /**
     * Buttons come in plain and selected pairs. paint shows the selected image while the matching
     * flag (selectPressed, exitPressed, backPressed, yesPressed or noPressed) is set; for exit,
     * back, yes and no the selected image also needs touch mode or a running confirmation flash in
     * most views.
     */
    private Image selectButtonImage;
    private Image selectSelectedButtonImage;
    private Image exitButtonImage;
    private Image exitSelectedButtonImage;
    private Image backButtonImage;
    private Image backSelectedButtonImage;
    private Image yesButtonImage;
    private Image yesSelectedButtonImage;
    private Image noButtonImage;
    private Image noSelectedButtonImage;

    /**
     * Screen size cached in the constructor. The stats, high score and menu views refresh it on
     * each paint; pointerPressed and the theme list view use whatever value was stored last.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Highlighted row, or -1 for none. Touch devices start at -1 so nothing is highlighted until a
     * tap; key devices start at 0. In state 0 the row number is also the game index stored in
     * solitaireApp.gameIndex.
     */
    public int selectedRow = 0;
    /**
     * Set when a select press is handled; while true, the theme list draws the selected image for
     * the select button.
     */
    public boolean selectPressed = false;
    /**
     * Whether a saved game exists for the game picked on the main menu, refreshed from
     * GameStore.hasSavedStack on each main-menu select or tap. When false, row 0 of the options
     * list is not drawn, Up and Down start at row 1, and a tap on row 0 is ignored.
     */
    public boolean hasSavedGame = false;
    /**
     * Set by the right soft key; paint draws the selected exit image only while this and touchMode
     * are both true.
     */
    public boolean exitPressed = false;
    /**
     * Chooses which list paint draws and how select presses are routed. keyPressed moves between
     * 0, 1, 4 and 5; pointerPressed turns a state of 2 into 1 before forwarding a tap.
     */
    public int state = 0; //0 main menu, 1 game options, 4 spider options, 5 spiderette options
    /**
     * The list currently on screen, assigned by paint from state. The key and pointer handlers
     * read its length, so they depend on paint having run for the current state.
     */
    private String[] menuItems;

    /**
     * Game type used to pick which canvas class to build and which theme to set on it. This class
     * only reads it; in state 1 it is matched together with the highlighted row.
     */
    public int gameType = 0;
    /**
     * Type of the game canvas last built or shown from here. A Continue press reuses
     * solitaireApp.currentCanvas when that is set and this equals gameType; otherwise the old
     * canvas is dropped and a new one built.
     */
    private int lastGameType = 0;

    public boolean gameLoaded = false;

    /**
     * Shared application object. This class reads and writes its gameIndex, variant and
     * currentCanvas fields and hands it to every screen it builds.
     */
    Solitaire solitaireApp;
    private Display display;
    /**
     * Built once in the constructor and shown again each time the About row is picked, with
     * returnScreen pointed back at this menu.
     */
    private RulesScreen aboutScreen;

    /**
     * Holds the canvas built for a new Pyramid, TriPeaks, Golf, Chinese, Yukon, Spider or
     * Spiderette deal, which is also stored in solitaireApp.currentCanvas; the Change Theme row
     * copies solitaireApp.currentCanvas into it.
     */
    private GameScreen gameScreen;

    /**
     * While true, paint draws the theme list, and keyPressed handles Up, Down and -5 in its own
     * branch before any other key logic, moving and applying themeIndex.
     */
    public boolean inThemeList = false;

    /**
     * Set together with exitPressed by the right soft key; paint uses it for the Back image in the
     * stats, high score and theme views and, with touchMode, in states 4 and 5.
     */
    public boolean backPressed = false;

    /**
     * True when the last input came from the pointer. It hides the select button, decides whether
     * pressed button images and confirmation flashes show, and makes several branches reset
     * selectedRow to -1 instead of a row number.
     */
    public boolean touchMode = true;
    /**
     * Raised when a new deal would replace a game that GameStore reports a saved version for.
     * While set, paint draws Yes and No in the footer and the prompt text on top, the right soft
     * key answers No, and the left soft key or select answers Yes.
     */
    public boolean confirmDelete = false;
    /**
     * True only for the 200 ms flash after a tapped Yes or No, so paint draws the tapped button in
     * its selected image and the other one plain.
     */
    private boolean flashConfirm = false;
    /**
     * Cleared at the start of every select press and set when that press answered the delete
     * prompt, letting the deal branches go on without asking again.
     */
    public boolean confirmed = false;

    /**
     * Pressed flags for the No and Yes buttons, raised only during the touch confirmation flash.
     */
    public boolean noPressed = false;
    public boolean yesPressed = false;

    /**
     * When true and currentMessage is not null, paint draws currentMessage over the current view
     * through GameStore.drawMessage.
     */
    public boolean loading = false;

    /**
     * Highlighted theme in the theme list. Keys keep it in 0 to 12, with Down wrapping from 12 to
     * 0; a tap sets it from the y coordinate in 30 pixel rows. Applying it copies it into
     * solitaireApp.variant and saves it with GameStore.saveTheme.
     */
    private int themeIndex = 0;
    private int pendingIndex = 0;

    /**
     * Set by pointerPressed just before it forwards a tap, and consumed by the first keyPressed
     * call that follows, which then sets touchMode true; a key press without it sets touchMode
     * false.
     */
    private boolean pointerDown = false; //to distinguish touch-based key event from real keyevent

    /**
     * Message drawn by paint while loading is true; set to the loading or dealing text before a
     * canvas is built, and to null when an existing canvas is reused.
     */
    private String currentMessage;
    private String dealingMessage = "Please wait. Dealing a new game...";
    private String loadingMessage = "Loading...";

    /**
     * Views shown instead of the menu when rows 3 and 4 of the options list are picked; paint
     * checks stats first. While either is set, keyPressed ignores every key except the right soft
     * key.
     */
    boolean showHighScores = false;
    boolean showStats = false;

    /**
     * Rows of the Spider suit list; the state 4 branch maps rows 0, 1 and 2 to 1, 2 and 4 suits.
     */
    private String[] spiderOptions = {"1 Suit", "2 Suits", "4 Suits"};
    /**
     * Rows of the Spiderette list; row 0 builds SpideretteGame with true and any other row with
     * false.
     */
    private String[] spideretteOptions = {"Baby", "Standard"};
    /**
     * Row labels of the stats view, paired by index with statValues; both arrays hold eight
     * entries.
     */
    private String[] statLabels = {"Games Won", "Games Lost", "Percent Wins",
                                   "Shortest Win Time", "Current Win Streak",
                                   "Current Lose Streak", "Longest Win Streak", "Longest Lose Streak"};
    /**
     * Filled by paint with strings for the game in solitaireApp.gameIndex. Its starting text
     * matches the labels, and a game index outside 0 to 8 leaves whatever was stored last.
     */
    private String[] statValues = {"Games Won", "Games Lost", "Percent Wins",
                                   "Shortest Win Time", "Current Win Streak",
                                   "Current Lose Streak", "Longest Win Streak", "Longest Lose Streak"};

    /**
     * Loads the button, footer, background and highlight images, then picks touch or key mode from
     * hasPointerEvents and builds the About screen. The images load in three separate try blocks,
     * so a missing file leaves that image and the later ones in its own block null while the other
     * blocks still load.
     */
    public MenuScreen(Solitaire solitaireApp, Display display) {
        super(solitaireApp, display);

        this.display = display;
        this.solitaireApp = solitaireApp;

        this.screenWidth = getWidth();
        this.screenHeight = getHeight();


        try {

            exitSelectedButtonImage = Image.createImage("/buttons/exit_selected_button.png");
            backSelectedButtonImage = Image.createImage("/buttons/back_selected_button.png");
            yesSelectedButtonImage = Image.createImage("/buttons/yes_selected_button.png");
            noSelectedButtonImage = Image.createImage("/buttons/no_selected_button.png");

        } catch (Exception e) {
            System.out.println("2Error loading Image");
        }
        try {
            selectSelectedButtonImage = Image.createImage("/buttons/select_selected_button.png");

        } catch (Exception e) {
            System.out.println("3Error loading Image");
        }

        // Loaded here at construction, and again by paint each time the theme list is drawn.
        ScreenRenderer.loadImages();

        try {

            menuBackground = Image.createImage("/menu_back.jpg");

            footerImage = Image.createImage("/buttons/footer.png");

            exitButtonImage = Image.createImage("/buttons/exit_button.png");

            selectButtonImage = Image.createImage("/buttons/select_button.png");
            backButtonImage = Image.createImage("/buttons/back_button.png");
            yesButtonImage = Image.createImage("/buttons/yes_button.png");
            noButtonImage = Image.createImage("/buttons/no_button.png");

            //Used to mark the selected row
            selectBackgroundImage = Image.createImage("/select_background.png");


        } catch (Exception e) {
            System.out.println("1Error loading Image");
        }

        // A device with pointer events starts with no highlighted row, so the first tap picks a
        // row rather than landing on a preset one; key devices start on the first row.
        if (this.hasPointerEvents()) {
            this.selectedRow = -1;
            this.touchMode = true;
        } else {
            this.selectedRow = 0;
            this.touchMode = false;
        }
        // In full-screen mode getHeight covers the whole display, and every footer and button
        // image is anchored to that bottom edge.
        setFullScreenMode(true);

        String label = "About";
        int displayMode = 3;
        aboutScreen = new RulesScreen(solitaireApp, this.display, label, displayMode);

    }

    /**
     * Draws one of four views, checked in order: stats, high scores, theme list, then the menu
     * list for the current state. After that the loading message, the delete prompt and, when the
     * screen is wider than tall, a landscape notice are drawn on top in that order, so a later one
     * covers an earlier one.
     */
    protected final void paint(Graphics g) {
        System.out.println("Drawing menu - at paint from GameListScreen TOUCH status " + touchMode + " " + state);
        if (solitaireApp.currentCanvas == null) {
            System.out.println("PAINT CANVAS IS NULL");
        }

        // Stats view; its values are read again from GameStore on every paint.
        if (showStats) {
            System.out.println("stats");
            g.setColor(0, 0, 0);
            screenWidth = getWidth();
            screenHeight = getHeight();
            g.fillRect(0, 0, screenWidth, screenHeight);
            System.out.println("s1");
            //Draw the background image
            g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            System.out.println("s2");
            g.setColor(225, 225, 225);
            Font fff = Fonts.font;
            g.setFont(fff);
            System.out.println("s3");
            // Each case fills statValues for one game name from GameStore: the counts of won and
            // lost entries, their rounded percentage, the shortest time in seconds and the four
            // streak values.
            switch (solitaireApp.gameIndex) {

                case 0:
                    int lost = GameStore.loadGamesLost("Klondike").length;
                    int won = GameStore.loadGamesWon("Klondike").length;

                    // Rounded percentage from winPercent; for example 2 won and 1 lost gives 67%,
                    // and no games gives 0%.
                    int w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Klondike") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Klondike");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Klondike");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Klondike");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Klondike");
                    break;
                case 1:
                    lost = GameStore.loadGamesLost("FreeCell").length;
                    won = GameStore.loadGamesWon("FreeCell").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("FreeCell") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("FreeCell");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("FreeCell");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("FreeCell");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("FreeCell");
                    break;
                case 2:
                    lost = GameStore.loadGamesLost("Spider").length;
                    won = GameStore.loadGamesWon("Spider").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Spider") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Spider");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Spider");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Spider");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Spider");
                    break;
                case 3:
                    lost = GameStore.loadGamesLost("Pyramid").length;
                    won = GameStore.loadGamesWon("Pyramid").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Pyramid") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Pyramid");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Pyramid");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Pyramid");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Pyramid");
                    break;
                case 4:
                    lost = GameStore.loadGamesLost("TriPeaks").length;
                    won = GameStore.loadGamesWon("TriPeaks").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("TriPeaks") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("TriPeaks");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("TriPeaks");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("TriPeaks");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("TriPeaks");
                    break;
                case 5:
                    lost = GameStore.loadGamesLost("Golf").length;
                    won = GameStore.loadGamesWon("Golf").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Golf") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Golf");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Golf");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Golf");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Golf");
                    break;
                case 6:
                    lost = GameStore.loadGamesLost("Chinese").length;
                    won = GameStore.loadGamesWon("Chinese").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Chinese") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Chinese");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Chinese");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Chinese");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Chinese");
                    break;
                case 7:
                    lost = GameStore.loadGamesLost("Yukon").length;
                    won = GameStore.loadGamesWon("Yukon").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Yukon") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Yukon");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Yukon");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Yukon");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Yukon");
                    break;
                case 8:
                    lost = GameStore.loadGamesLost("Spiderette").length;
                    won = GameStore.loadGamesWon("Spiderette").length;
                    w2 = winPercent(won, lost);
                    statValues[0] = "" + won;
                    statValues[1] = "" + lost;
                    statValues[2] = "" + w2 + "%";
                    statValues[3] = "" + GameStore.loadShortestTime("Spiderette") + " sec";
                    statValues[4] = "" + GameStore.loadCurrentWinStreak("Spiderette");
                    statValues[5] = "" + GameStore.loadCurrentLoseStreak("Spiderette");
                    statValues[6] = "" + GameStore.loadLongestWinStreak("Spiderette");
                    statValues[7] = "" + GameStore.loadLongestLoseStreak("Spiderette");
                    break;
            }
            // Rows start 20 pixels from the top and are 20 pixels apart, each centred by halving
            // the screen width left after the text width, so the eighth row starts at y 160.
            int startHeight = 20;
            for (int i = 0; i < statLabels.length; i++) {
                String score = statLabels[i] + ": " + statValues[i];
                int horizontalOffset2 = (screenWidth - fff.stringWidth(score)) / 2;
                g.setColor(255, 255, 255);
                g.drawString(score, horizontalOffset2, startHeight + 20 * i , Graphics.TOP | Graphics.LEFT);
            }
            // The footer and the Back button are drawn after the rows, so they cover any row that
            // reaches the bottom.
            g.drawImage(this.footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            System.out.println("at BACKHI 1");
            g.drawImage(backPressed ? backSelectedButtonImage : backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (showHighScores) {
            // High score view; the list is read again from GameStore on every paint.
            System.out.println("highscores");

            //Draw a black background
            g.setColor(0, 0, 0);
            screenWidth = getWidth();
            screenHeight = getHeight();
            g.fillRect(0, 0, screenWidth, screenHeight);

            //Draw the background image
            g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(225, 225, 225);

            // An empty array is the default, so a game index outside 0 to 8 shows the "No highest
            // score yet" line.
            String[][] highScores = new String[0][0];
            Font fff = Fonts.font;
            g.setFont(fff);
            switch (solitaireApp.gameIndex) {
                case 0:
                    highScores = GameStore.loadHighScores("Klondike");
                    break;
                case 1:
                    highScores = GameStore.loadHighScores("FreeCell");
                    break;
                case 2:
                    highScores = GameStore.loadHighScores("Spider");
                    break;
                case 3:
                    highScores = GameStore.loadHighScores("Pyramid");
                    break;
                case 4:
                    highScores = GameStore.loadHighScores("TriPeaks");
                    break;
                case 5:
                    highScores = GameStore.loadHighScores("Golf");
                    break;
                case 6:
                    highScores = GameStore.loadHighScores("Chinese");
                    break;
                case 7:
                    highScores = GameStore.loadHighScores("Yukon");
                    break;
                case 8:
                    highScores = GameStore.loadHighScores("Spiderette");
                    break;
            }

            if (highScores.length == 0) {
                String message = "No highest score yet";
                int horizontalOffset2 = (screenWidth - fff.stringWidth(message)) / 2;
                g.setColor(225, 225, 225);
                g.drawString(message, horizontalOffset2, 80, Graphics.TOP | Graphics.LEFT);
            } else {

                for (int i = 0; i < highScores.length; i++) {

                    String score;
                    // Each row shows its rank and then fields 0 and 1 of the stored entry, with
                    // five spaces between them on screens wider than 128 pixels and one space
                    // otherwise, at y = 20 + 20 * i.
                    if (screenWidth > 128) {
                        score = (i + 1) + ".     " + highScores[i][0] + "     " + highScores[i][1];
                    } else {
                        score = (i + 1) + ". " + highScores[i][0] + " " + highScores[i][1];
                    }
                    int horizontalOffset2 = (screenWidth - fff.stringWidth(score)) / 2;
                    g.setColor(225, 225, 225);
                    g.drawString(score, horizontalOffset2, 20 + 20 * i, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.drawImage(this.footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            System.out.println("at BACKHI 2");
            g.drawImage(backPressed ? backSelectedButtonImage : backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);


        } else if (inThemeList) {
            // The theme list is drawn entirely by ScreenRenderer; its images are loaded again
            // first, and list wrapping is switched on only in touch mode.
            System.out.println("AT GAME LIST Paint");
            ScreenRenderer.loadImages();

            ScreenRenderer.listWrapping = touchMode;

            ScreenRenderer.drawThemeList(g, themeIndex, 0);

            //Draw the footer
            g.drawImage(footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            //draw select button if necessary
            if (!touchMode) {
                g.drawImage(selectPressed ? selectSelectedButtonImage : this.selectButtonImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }


            System.out.println("at BACKHI 3");
            g.drawImage(backPressed ? backSelectedButtonImage : backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);


            if (!touchMode) {
                g.drawImage(selectPressed ? selectSelectedButtonImage : this.selectButtonImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            System.out.println("othter");

            //Draw a black background
            g.setColor(0, 0, 0);
            screenWidth = getWidth();
            screenHeight = getHeight();
            g.fillRect(0, 0, screenWidth, screenHeight);

            //Draw the background image
            g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setColor(225, 225, 225);
            System.out.println("other2 " + state);
            Font fff = Fonts.font;
            g.setFont(fff);

            // Top of the first row: 16 on the main menu, 40 on the Spider and Spiderette lists and
            // 20 otherwise. pointerPressed uses the same offsets to turn a tap's y into a row, so
            // they must change together.
            int offSetForMenu = 20; //Default setting for menu

            // Opening the main menu resets GameStore.undosLeft to 0.
            if (state == 0) { //main menu
                menuItems = Fonts.mainMenuItems;
                GameStore.undosLeft = 0;
                offSetForMenu = 16;
            } else if (state == 1) { //game options

                menuItems = Fonts.optionItems;
            } else if (state == 4) { //Spider options

                System.out.println("spider_Options" + state);
                menuItems = spiderOptions;
                offSetForMenu = 40;  //Move it down by 20 pixels
            } else if (state == 5) { //Spiderette options

                System.out.println("spiderette_Options" + state);
                menuItems = spideretteOptions;
                offSetForMenu = 40;  //Move it down by 20 pixels
            }

            //Draw the menu text
            for (int i = 0; i < menuItems.length; i++) {

                // Each row keeps its slot at offSetForMenu + 20 * i, so hiding row 0 leaves a gap
                // rather than moving the other rows up, which keeps tap rows and key indices
                // aligned.
                String item = menuItems[i];
                //The first option row is hidden when there is no saved game
                if (hasSavedGame || i != 0 || state != 1) {
                    int horizontalOffset2 = (screenWidth - fff.stringWidth(item)) / 2;
                    // Both branches set white text, so the highlight image drawn behind the row,
                    // centred horizontally at the row's top, is what marks the selection.
                    if (selectedRow == i) {
                        System.out.println("other3");
                        g.setColor(255, 255, 255);

                        if (i >= 0) {
                            //draw the select image
                            g.drawImage(selectBackgroundImage, (screenWidth - selectBackgroundImage.getWidth()) / 2, offSetForMenu + (i * 20), Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        g.setColor(255, 255, 255);
                    }

                    // The text is centred vertically inside the highlight image; for example, a 20
                    // pixel highlight and a 14 pixel font move it down 3 pixels.
                    g.drawString(item, horizontalOffset2, offSetForMenu + (i * 20) + (selectBackgroundImage.getHeight() - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            }


            System.out.println("other4");

            //Draw the footer
            g.drawImage(footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            //draw back and select buttons if necessary
            if (confirmDelete) {
                System.out.println("Drawing YES/NO click for delete yes no touch flashDelete " + yesPressed + " " + noPressed + "  " + touchMode + " " + state + " " + flashConfirm);
                // During the 200 ms flash the tapped button is drawn selected and the other plain;
                // otherwise a selected image shows only while its flag is set in touch mode.
                if (flashConfirm) {
                    g.drawImage(((!yesPressed && flashConfirm) ? yesButtonImage : yesSelectedButtonImage), 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(((!noPressed && flashConfirm) ? noButtonImage : noSelectedButtonImage), screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    g.drawImage(((yesPressed && touchMode) ? yesSelectedButtonImage : yesButtonImage), 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(((noPressed && touchMode) ? noSelectedButtonImage : noButtonImage), screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
                System.out.println("other5");
            } else {

                // The select button appears only for key input; touch users pick a row by tapping
                // it.
                if (!touchMode) {
                    g.drawImage(selectButtonImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

                }
                System.out.println("at BACKHI 4" + " touch " + touchMode);
                // The right button is Back on the Spider and Spiderette lists and Exit elsewhere,
                // and its selected image shows only while the matching flag is set in touch mode.
                g.drawImage((state != 4 && state != 5) ? (((exitPressed) && touchMode) ? exitSelectedButtonImage : exitButtonImage) : (((backPressed) && touchMode) ? backSelectedButtonImage : backButtonImage), screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // Reusing an existing canvas clears currentMessage, so no overlay is drawn in that case
        // even while loading is true.
        if (loading && currentMessage != null) {
            System.out.println("IS LOADING");
            GameStore.drawMessage(g, currentMessage);
        }

        //Draw the delete confirmation screen
        if (confirmDelete) {
            // Drawn after the loading message, so the prompt text covers it.
            GameStore.drawMessage(g, "Your saved game will be cleared. Continue?");
        }

        // When the screen is wider than tall, this notice is drawn over everything painted above.
        if (getWidth() > getHeight()) {
            ScreenRenderer.drawInfoScreen(g, this, "Landscape view is not supported. Please switch back to Portrait view.");
        }
        System.out.println("DONE PAINT");
    }

    /**
     * Empty body, so nothing runs here when the menu canvas is hidden.
     */
    protected final void hideNotify() {
    }

    /**
     * Handles key events, including the ones forwarded from pointer presses.
     */
    public final synchronized void keyPressed(int keyCode) {


        // The method is synchronized, so a key event and a tap forwarded from pointerPressed are
        // handled one at a time, and the nested keyPressed(-5) in the select branch re-enters the
        // same lock. Steps run in order: set touchMode, handle the theme list, work out the first
        // selectable row, drop keys while a score view is up, then dispatch on the key code.
        System.out.println("|||||||||||||||||||||||||" + "status " + state + " " + selectedRow + " " + keyCode + " " + false);
        if (keyCode != -6 && keyCode != -7) {
            touchMode = false;
        }
        //Touch mode stays on only for key events forwarded from a pointer press
        if (pointerDown) { //if pointer event triggers call
            // Consumed here so only the call forwarded from this tap counts as touch input; the
            // next real key turns touchMode off.
            pointerDown = false;
            touchMode = true;
        } else {
            touchMode = false;
        }

        // Theme list keys: Up stops at 0, Down wraps from 12 to 0, and -5 stores themeIndex as the
        // variant, saves it and closes the list. For key input the menu then lands on row 5, the
        // Change Theme row of the options list; for touch input it shows no highlight.
        if (inThemeList && (keyCode == -1 || keyCode == -2 || keyCode == -5)) {

            if (keyCode == -1) {
                if (themeIndex > 0) {
                    themeIndex = themeIndex - 1;
                }
            } else if (keyCode == -2) {
                if (themeIndex < 12) {
                    themeIndex = themeIndex + 1;
                } else {
                    themeIndex = 0;
                }
            } else if (keyCode == -5) { //Set index to the one selected
                solitaireApp.variant = themeIndex;
                GameStore.saveTheme(themeIndex);
                inThemeList = false;
                if (!touchMode) {
                    selectedRow = 5;
                } else {
                    selectedRow = -1;
                }
            }
            this.repaint();
            return;
        }

        int start = 0; //Sets minumum menu item for selecting

        // start is the first row Up and Down may land on: 1 when the options list hides its
        // Continue row because there is no saved game, 0 otherwise.
        if (this.state == 1 && !hasSavedGame) {
            start = 1;
        } else {
            start = 0;
        }

        //While high scores or stats are shown, only the right soft key is handled
        if (keyCode != -7 && (showHighScores || showStats)) {
            return;
        }

        System.out.println("AT SwiTCH KEYCODE " + keyCode + " " + state);
        switch (keyCode) {


            case -7: { //RIGHT SOFT KEY


                System.out.println("IIIIII");


                //If we are trying to delete , the right soft key is actually a "No" choice
                if (confirmDelete) {
                    System.out.println("at delete");
                    //If it is touch based and the key was pressed
                    if (touchMode) {
                        // A tapped No flashes its pressed image: repaint with serviceRepaints
                        // draws it at once, the thread sleeps 200 ms, then the same pair draws it
                        // released. A real key skips the flash. Either way the prompt closes and
                        // no game is dealt.
                        flashConfirm = true;
                        noPressed = true;
                        //repaint to show button depressed / doesn't stay pressed

                        System.out.println("BEFORE PAINT HIGHTLIGHT3");
                        this.repaint();

                        this.serviceRepaints();

                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            System.out.println("Error" + e);
                        }

                        noPressed = false;
                        selectedRow = -1;

                        this.repaint();

                        this.serviceRepaints();

                        System.out.println("AFTER PAINT HIGHTLIGHT3");

                        flashConfirm = false;

                    }

                    confirmDelete = false;
                    this.repaint();
                    return;
                }

                //Right hand side soft key
                exitPressed = true;
                // Outside the prompt both exit and back flags are set, because paint shows Exit or
                // Back depending on state. This method takes no further step for the key beyond
                // starting ButtonResetThread with this canvas.
                backPressed = true;
                repaint();

                new ButtonResetThread(this).start();
                break;
            }

            case -4:
            case -3: {
                return; //Left and right keys are ignored
            }

            // Past the last item, Down wraps to start, which is 1 when the Continue row is hidden
            // and 0 otherwise. From no row (-1), Down also goes to start.
            case -2: { //Down
                // Example with 8 rows and start 1: row 7 wraps to 1, row 3 goes to 4, and -1 goes
                // straight to 1.
                if (selectedRow < menuItems.length - 1) {
                    selectedRow = selectedRow < start ? start : selectedRow + 1;
                } else {
                    selectedRow = start;
                }
                this.repaint();
                return;
            }

            case -1: { //Up
                // From start, or from -1, Up wraps to the last row. Example with 8 rows and start
                // 0: row 0 goes to 7 and row 4 goes to 3.
                if (selectedRow > start) {
                    selectedRow--;
                } else {
                    selectedRow = menuItems.length - 1;
                }
                this.repaint();
                return;
            }

            case -5:
            case -6: { //LEFT SOFT KEY

                // With nothing highlighted a select does nothing, not even setting selectPressed.
                if (selectedRow == -1) {
                    return;
                }
                selectPressed = true;

                // On the main menu the highlighted row becomes gameIndex and hasSavedGame is
                // reloaded for that game. None of the branches below match state 0, so the press
                // ends in the final else, which clears solitaireApp.currentCanvas, and
                // SelectResetThread is started.
                if (state == 0) { // -----------MAIN MENU

                    solitaireApp.gameIndex = selectedRow;

                    switch (solitaireApp.gameIndex) {

                        case 0:
                            hasSavedGame = GameStore.hasSavedStack("Klondike");
                            break;
                        case 1:
                            hasSavedGame = GameStore.hasSavedStack("FreeCell");
                            break;
                        case 2:
                            hasSavedGame = GameStore.hasSavedStack("Spider");
                            break;
                        case 3:
                            hasSavedGame = GameStore.hasSavedStack("Pyramid");
                            break;
                        case 4:
                            hasSavedGame = GameStore.hasSavedStack("TriPeaks");
                            break;
                        case 5:
                            hasSavedGame = GameStore.hasSavedStack("Golf");
                            break;
                        case 6:
                            hasSavedGame = GameStore.hasSavedStack("Chinese");
                            break;
                        case 7:
                            hasSavedGame = GameStore.hasSavedStack("Yukon");
                            break;
                        case 8:
                            hasSavedGame = GameStore.hasSavedStack("Spiderette");
                            break;
                    }
                    System.out.println(" MIDLET GAME NUMBER IS " + solitaireApp.gameIndex);
                }


                // The left soft key, or select, acts as Yes while the delete prompt is up. In
                // touch mode the Yes button is flashed for 200 ms, and confirmed is set for this
                // press only, so that the deal branch below runs past its prompt.
                confirmed = false;
                if (confirmDelete) {

                    //If it is touch based and the key was pressed
                    if (touchMode) {
                        // A tapped Yes flashes the same way as No: pressed, drawn, 200 ms sleep,
                        // released, drawn again. confirmed is set whether or not the flash ran.
                        flashConfirm = true;
                        yesPressed = true;
                        //repaint to show button depressed / doesn't stay pressed

                        System.out.println("BEFORE PAINT HIGHTLIGHT3");
                        this.repaint();

                        this.serviceRepaints();

                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            System.out.println("Error" + e);
                        }

                        yesPressed = false;

                        this.repaint();

                        this.serviceRepaints();

                        System.out.println("AFTER PAINT HIGHTLIGHT3");

                        flashConfirm = false;


                    }
                    confirmed = true;
                }

                //In the theme list, confirm the highlighted theme
                if (inThemeList) {
                    // Selecting here saves themeIndex and then calls keyPressed(-5), which saves
                    // it again and closes the list. pointerDown is already cleared by then, so
                    // that nested call sets touchMode false and moves the highlight to row 5.
                    solitaireApp.variant = themeIndex;
                    GameStore.saveTheme(themeIndex);
                    keyPressed(-5);
                    return;
                } else if (state == 1 && gameType == 0 && selectedRow == 0) {

                    // Row 0 of the options list is Continue. Each game type has its own branch
                    // that reuses solitaireApp.currentCanvas when it exists and lastGameType
                    // equals gameType; otherwise it paints the loading message, drops the old
                    // canvas and calls System.gc before building a new one. Either way the canvas
                    // gets setTheme(gameType), becomes current, and lastGameType is updated.
                    System.out.println("LOADING 1 KLONDIKE " + gameType);
                    loading = true;
                    currentMessage = this.loadingMessage;
                    // Start and end times are cast to int and used only in a log line; the
                    // difference divided by 1000 is whole seconds.
                    int timeStart = (int) System.currentTimeMillis();
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    } else {
                        System.out.println("canvas is not null " + gameType + " " + lastGameType);
                    }
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        // Clearing the shared reference before System.gc means it no longer holds
                        // the old canvas while the new one is built.
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new KlondikeCanvas(solitaireApp, display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        // No loading text is drawn when the existing canvas is shown again.
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                    int timeEnd = (int) System.currentTimeMillis();
                    int timeElapsed = (timeEnd - timeStart) / 1000;
                    System.out.println("Total time from GAME LIST START " + timeElapsed);
                } else if (state == 1 && gameType == 1 && selectedRow == 0) {

                    //Load FREECELL
                    loading = true;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new FreeCellScreen(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 2 && selectedRow == 0) {

                    //Load SPIDER
                    loading = true;
                    System.out.println("Spider continue " + gameType + " " + lastGameType);
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("Spider canvas is null " + gameType + " " + lastGameType);
                    }
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        // Continue passes 0 as the third argument, where a new Spider deal passes
                        // 1, 2 or 4.
                        solitaireApp.currentCanvas = new SpiderCanvas(solitaireApp, this.display, 0);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 3 && selectedRow == 0) {

                    //Load PYRAMID
                    loading = true;

                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }

                    System.out.println("NEW CANVAS");
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new PyramidCanvas(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 4 && selectedRow == 0) {

                    //LOAD TRIPEAKS
                    loading = true;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }

                    System.out.println("NEW CANVAS");
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new TriPeaksCanvas(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 5 && selectedRow == 0) {

                    //LOAD GOLF
                    loading = true;
                    // The Golf Continue branch also clears hasSavedGame, which the other Continue
                    // branches leave alone.
                    this.hasSavedGame = false;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        System.out.println("NEW CANVAS GOLF");
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new GolfCanvas(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS GOLF");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 6 && selectedRow == 0) {

                    //LOAD CHINESE
                    loading = true;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }

                    System.out.println("NEW CANVAS");
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new ChineseCanvas(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 7 && selectedRow == 0) {

                    //load Yukon
                    loading = true;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }

                    System.out.println("NEW CANVAS");
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        solitaireApp.currentCanvas = new YukonGame(solitaireApp, this.display);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 8 && selectedRow == 0) {

                    //LOAD SPIDERETTE
                    loading = true;
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }

                    System.out.println("NEW CANVAS");
                    if (solitaireApp.currentCanvas == null || lastGameType != gameType) {
                        currentMessage = loadingMessage;
                        this.repaint();
                        this.serviceRepaints();
                        System.out.println("NEW CANVAS");
                        solitaireApp.currentCanvas = null;
                        System.gc();
                        // Continue passes true, the same value a new Spiderette deal uses for row
                        // 0.
                        solitaireApp.currentCanvas = new SpideretteGame(solitaireApp, this.display, true);
                    } else {
                        System.out.println("NOT NEW CANVAS");
                        currentMessage = null;
                    }
                    solitaireApp.currentCanvas.setTheme(gameType);
                    display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 0 && selectedRow == 1) { //Deal new Klondike

                    // Read only for the log line below; the check that follows reads the version
                    // again.
                    int saveVersion = GameStore.loadSaveVersion("Klondike");
                    System.out.println("At save highscores comfirmed gameNo " + confirmed + " " + saveVersion);
                    // The first press, when GameStore reports a save version above 0, raises the
                    // delete prompt and returns; the Yes press comes back here with confirmed
                    // true. The dealing message is then painted before the stats work starts.
                    if (confirmed == false && GameStore.loadSaveVersion("Klondike") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    System.out.println("LOADING 2 KLONDIKE");
                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    int timeStart = (int) System.currentTimeMillis();
                    // A saved game with version above 1 is counted as lost: its saved seconds go
                    // into the lost list, the win streak drops to 0 and the lose streak grows by
                    // one. Example: lose streak 2 and longest 2 become 3 and 3; with longest 4 it
                    // stays 4.
                    if (GameStore.hasSavedStack("Klondike") && (GameStore.loadSaveVersion("Klondike") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Klondike"), "Klondike");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Klondike");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Klondike") + 1, "Klondike");
                        int loseS = GameStore.loadCurrentLoseStreak("Klondike");
                        if (loseS > GameStore.loadLongestLoseStreak("Klondike")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Klondike");
                        }
                    }
                    //First save the high scores, then deal the new game.
                    Calendar todayCal = Calendar.getInstance();
                    // Day/month/year with no padding; Calendar.MONTH counts from 0, hence the + 1.
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    int scoreOld = 0;
                    // The assignment inside the condition keeps the saved score in scoreOld; it is
                    // stored as a high score only if above 0 and not 52.
                    if ((scoreOld = GameStore.loadSavedScore("Klondike")) > 0 && scoreOld != 52) {

                        GameStore.saveHighScore(scoreOld, todayString, "Klondike");

                    }
                    //Clear the saved game
                    GameStore.deleteGame("Klondike");

                    //Klondike canvas comes here
                    solitaireApp.currentCanvas = null;
                    System.gc();
                    solitaireApp.currentCanvas = new KlondikeCanvas(solitaireApp, display);
                    System.out.println("done new canvas2");
                    display.setCurrent(solitaireApp.currentCanvas);
                    int endTime = (int) System.currentTimeMillis();
                    // Unlike the Continue branch, this elapsed time stays in milliseconds; it is
                    // only logged.
                    int elapsed = endTime - timeStart;
                    System.out.println("Total time from GAME LIST START " + elapsed);
                    lastGameType = gameType;

                    return;
                } else if (state == 1 && gameType == 1 && selectedRow == 1) { //Deal new FREECELL

                    // FreeCell follows the Klondike steps: prompt, count the loss, save the dated
                    // high score, delete the save and build a new canvas. lastGameType is set at
                    // the end so a later Continue can reuse this canvas.
                    if (confirmed == false && GameStore.loadSaveVersion("FreeCell") > 0) {
                        System.out.println("AT FREECELL OPTION");
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("FreeCell") && (GameStore.loadSaveVersion("FreeCell") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("FreeCell"), "FreeCell");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "FreeCell");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("FreeCell") + 1, "FreeCell");
                        int loseS = GameStore.loadCurrentLoseStreak("FreeCell");
                        if (loseS > GameStore.loadLongestLoseStreak("FreeCell")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "FreeCell");
                        }
                    }
                    //First save the high scores, then deal the new game.
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("FreeCell")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("FreeCell"), todayString, "FreeCell");
                    }
                    //Clear the saved game
                    GameStore.deleteGame("FreeCell");
                    if (solitaireApp.currentCanvas == null) {
                        System.out.println("canvas is null " + gameType + " " + lastGameType);
                    }
                    System.out.println("NEW CANVAS2");
                    solitaireApp.currentCanvas = null;
                    System.gc();
                    solitaireApp.currentCanvas = new FreeCellScreen(solitaireApp, display);
                    this.display.setCurrent(solitaireApp.currentCanvas);
                    lastGameType = gameType;
                    System.out.println("setting last game " + lastGameType);
                    return;
                } else if (state == 1 && gameType == 2 && selectedRow == 1) { //Spider: choose the number of suits

                    // Spider's row 1 deals nothing yet; it switches to the suit list (state 4),
                    // whose branch below asks for confirmation and deals. lastGameType is stored
                    // here, and the press then falls through to the end of the method.
                    state = 4;
                    System.out.println("+++++status" + state);
                    if (this.touchMode) {
                        selectedRow = -1;
                    } else {
                        selectedRow = 0;
                    }

                    gameScreen = null;
                    lastGameType = gameType;
                } else if (state == 1 && gameType == 3 && selectedRow == 1) {


                    // Pyramid sets lastGameType before the prompt check, so it changes even when
                    // the press only raises the prompt. The new canvas goes into gameScreen and
                    // into solitaireApp.currentCanvas.
                    lastGameType = gameType;
                    if (confirmed == false && GameStore.loadSaveVersion("Pyramid") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Pyramid") && (GameStore.loadSaveVersion("Pyramid") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Pyramid"), "Pyramid");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Pyramid");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Pyramid") + 1, "Pyramid");
                        int loseS = GameStore.loadCurrentLoseStreak("Pyramid");
                        if (loseS > GameStore.loadLongestLoseStreak("Pyramid")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Pyramid");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("Pyramid")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Pyramid"), todayString, "Pyramid");
                    }
                    GameStore.deleteGame("Pyramid");

                    gameScreen = null;

                    System.gc();

                    gameScreen = new PyramidCanvas(solitaireApp, this.display);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);

                    return;
                } else if (state == 1 && gameType == 4 && selectedRow == 1) {

                    // TriPeaks repeats the Pyramid sequence with its own game name and canvas
                    // class.
                    lastGameType = gameType;
                    if (confirmed == false && GameStore.loadSaveVersion("TriPeaks") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("TriPeaks") && (GameStore.loadSaveVersion("TriPeaks") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("TriPeaks"), "TriPeaks");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "TriPeaks");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("TriPeaks") + 1, "TriPeaks");
                        int loseS = GameStore.loadCurrentLoseStreak("TriPeaks");
                        if (loseS > GameStore.loadLongestLoseStreak("TriPeaks")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "TriPeaks");
                        }
                    }
                    loading = true;

                    this.repaint();
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("TriPeaks")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("TriPeaks"), todayString, "TriPeaks");
                    }
                    GameStore.deleteGame("TriPeaks");

                    gameScreen = null;
                    System.gc();

                    gameScreen = new TriPeaksCanvas(solitaireApp, this.display);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);
                    return;
                } else if (state == 1 && gameType == 5 && selectedRow == 1) { //GOLF

                    // Golf repeats the same sequence: prompt, loss accounting, high score, delete,
                    // new canvas.
                    lastGameType = gameType;
                    if (confirmed == false && GameStore.loadSaveVersion("Golf") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    currentMessage = dealingMessage;
                    this.confirmDelete = false;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Golf") && (GameStore.loadSaveVersion("Golf") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Golf"), "Golf");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Golf");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Golf") + 1, "Golf");
                        int loseS = GameStore.loadCurrentLoseStreak("Golf");
                        if (loseS > GameStore.loadLongestLoseStreak("Golf")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Golf");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("Golf")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Golf"), todayString, "Golf");
                    }
                    GameStore.deleteGame("Golf");
                    gameScreen = null;
                    System.gc();
                    gameScreen = new GolfCanvas(solitaireApp, this.display);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);
                    return;
                } else if (state == 1 && gameType == 6 && selectedRow == 1) {

                    lastGameType = gameType;
                    // Chinese asks for confirmation in the same way before counting the loss and
                    // dealing.
                    if (confirmed == false && GameStore.loadSaveVersion("Chinese") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    currentMessage = dealingMessage;
                    this.confirmDelete = false;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Chinese") && (GameStore.loadSaveVersion("Chinese") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Chinese"), "Chinese");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Chinese");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Chinese") + 1, "Chinese");
                        int loseS = GameStore.loadCurrentLoseStreak("Chinese");
                        if (loseS > GameStore.loadLongestLoseStreak("Chinese")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Chinese");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("Chinese")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Chinese"), todayString, "Chinese");
                    }
                    GameStore.deleteGame("Chinese");

                    gameScreen = null;


                    System.gc();

                    gameScreen = new ChineseCanvas(solitaireApp, this.display);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);
                    return;
                } else if (state == 1 && gameType == 7 && selectedRow == 1) {

                    // Yukon follows the same sequence, with lastGameType set before the prompt.
                    lastGameType = gameType;
                    if (confirmed == false && GameStore.loadSaveVersion("Yukon") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Yukon") && (GameStore.loadSaveVersion("Yukon") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Yukon"), "Yukon");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Yukon");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Yukon") + 1, "Yukon");
                        int loseS = GameStore.loadCurrentLoseStreak("Yukon");
                        if (loseS > GameStore.loadLongestLoseStreak("Yukon")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Yukon");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("Yukon")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Yukon"), todayString, "Yukon");
                    }
                    GameStore.deleteGame("Yukon");

                    gameScreen = null;


                    System.gc();

                    gameScreen = new YukonGame(solitaireApp, this.display);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);
                    return;
                } else if (state == 4) { //Spider suit choice

                    // Suit list pick. The confirmation, loss accounting and save deletion match
                    // the other games. state stays 4 after the deal, and lastGameType was already
                    // set when this list was opened.
                    System.out.println("status" + state);
                    if (confirmed == false && GameStore.loadSaveVersion("Spider") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Spider") && (GameStore.loadSaveVersion("Spider") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Spider"), "Spider");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Spider");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Spider") + 1, "Spider");
                        int loseS = GameStore.loadCurrentLoseStreak("Spider");
                        if (loseS > GameStore.loadLongestLoseStreak("Spider")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Spider");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    // Spider leaves a saved score of 104 out of the high scores rather than 52.
                    if ((scoreOld = GameStore.loadSavedScore("Spider")) > 0 && scoreOld != 104) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Spider"), todayString, "Spider");
                    }
                    GameStore.deleteGame("Spider");

                    // Rows 0, 1 and 2 give 1, 2 and 4 suits; any other row leaves suits at 0.
                    int suits = 0;
                    if (selectedRow == 0) {
                        suits = 1;
                    } else if (selectedRow == 1) {
                        suits = 2;
                    } else if (selectedRow == 2) {
                        suits = 4;
                    }

                    gameScreen = null;


                    System.gc();

                    gameScreen = new SpiderCanvas(solitaireApp, this.display, suits);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);

                    return;
                } else if (state == 5) { //spiderette

                    // Spiderette variant pick: lastGameType is set before the prompt, and the rest
                    // matches the other deal branches.
                    lastGameType = gameType;

                    System.out.println("status" + state);
                    if (confirmed == false && GameStore.loadSaveVersion("Spiderette") > 0) {
                        confirmDelete = true;
                        this.repaint();
                        return;
                    }

                    loading = true;
                    confirmDelete = false;
                    currentMessage = dealingMessage;
                    this.repaint();
                    this.serviceRepaints();
                    if (GameStore.hasSavedStack("Spiderette") && (GameStore.loadSaveVersion("Spiderette") > 1)) {
                        //Save the game to GamesLost point
                        GameStore.saveGamesLost(GameStore.loadSavedSeconds("Spiderette"), "Spiderette");
                        //Reset win streak
                        GameStore.saveCurrentWinStreak(0, "Spiderette");
                        //Increment Lose Streak
                        GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Spiderette") + 1, "Spiderette");
                        int loseS = GameStore.loadCurrentLoseStreak("Spiderette");
                        if (loseS > GameStore.loadLongestLoseStreak("Spiderette")) {
                            //If current lose streak longer than longest lose streak, save new longest streak!
                            GameStore.saveLongestLoseStreak(loseS, "Spiderette");
                        }
                    }
                    Calendar todayCal = Calendar.getInstance();
                    int scoreOld = 0;
                    String todayString = todayCal.get(Calendar.DAY_OF_MONTH) + "/" + (todayCal.get(Calendar.MONTH) + 1) + "/" + todayCal.get(Calendar.YEAR);
                    if ((scoreOld = GameStore.loadSavedScore("Spiderette")) > 0 && scoreOld != 52) {
                        GameStore.saveHighScore(GameStore.loadSavedScore("Spiderette"), todayString, "Spiderette");
                    }
                    GameStore.deleteGame("Spiderette");

                    // state returns to 1 before the canvas is built, so the options list is what
                    // paint shows the next time the menu is drawn.
                    state = 1;

                    boolean gamez;
                    if (selectedRow == 0) {
                        gamez = true;
                    } else {
                        gamez = false;
                    }

                    System.out.println("canvas being made to null 4");

                    gameScreen = null;
                    System.gc();

                    gameScreen = new SpideretteGame(solitaireApp, this.display, gamez);
                    solitaireApp.currentCanvas = gameScreen;
                    display.setCurrent(gameScreen);

                    return;
                } else if (state == 1 && gameType == 8 && selectedRow == 1) { //Spiderette

                    // Spiderette's row 1 opens the variant list (state 5) instead of dealing. In
                    // touch mode touchMode is turned off for a repaint and a 100 ms sleep, then
                    // restored and the highlight cleared; the press then falls through to the end
                    // of the method.
                    state = 5;

                    selectedRow = 0;
                    if (this.touchMode) {
                        try {
                            this.touchMode = false;
                            this.repaint();
                            System.out.println("THREAD SLEEP 100");
                            Thread.sleep(100);
                            this.touchMode = true;
                        } catch (Exception e) {
                        }
                        selectedRow = -1;
                    }
                    System.out.println("canvas being made to null 3");

                    gameScreen = null;
                } else if (state == 1 && selectedRow == 2) { //Go Back
                    // Go Back returns to the main menu and makes this canvas
                    // solitaireApp.currentCanvas. Key input highlights the row equal to gameType;
                    // touch input clears the highlight.
                    solitaireApp.currentCanvas = this;
                    state = 0;
                    if (this.touchMode) {
                        try {
                            this.touchMode = false;
                            this.repaint();
                            System.out.println("THREAD SLEEP 100");
                            Thread.sleep(100);
                            this.touchMode = true;
                        } catch (Exception e) {
                        }

                        selectedRow = -1;
                    } else {
                        selectedRow = gameType;
                    }

                    this.repaint();
                    return;
                } else if (state == 1 && selectedRow == 6) { //View Rules

                    if (this.touchMode) {
                        try {
                            this.touchMode = false;
                            System.out.println("THREAD SLEEP 100");
                            Thread.sleep(100);
                            this.touchMode = true;
                        } catch (Exception e) {
                        }
                    }

                    String label = "Rules";
                    int displayMode = 3;

                    // A new RulesScreen is built on each visit, with returnScreen set to this
                    // menu.
                    RulesScreen rulesScreen = new RulesScreen(solitaireApp, this.display, label, displayMode);
                    rulesScreen.returnScreen = this;
                    display.setCurrent(rulesScreen);
                    return;
                } else if (state == 1 && selectedRow == 7) { //About
                    System.out.println("canvas being made to null 2");

                    if (this.touchMode) {
                        try {
                            this.touchMode = false;
                            this.repaint();
                            System.out.println("THREAD SLEEP 100");
                            Thread.sleep(100);
                            this.touchMode = true;
                        } catch (Exception e) {
                        }

                    }

                    // The About screen built in the constructor is reused here.
                    aboutScreen.returnScreen = this;
                    display.setCurrent(aboutScreen);
                    return;
                } else if (state == 1 && selectedRow == 5) { //Change Theme

                    // Change Theme opens the theme list. touchMode is left as it is; only
                    // selectedRow is cleared for touch input.
                    gameScreen = solitaireApp.currentCanvas;
                    this.repaint();
                    try {
                        inThemeList = true;
                        this.selectPressed = false;
                        System.out.println("THREAD SLEEP 100");
                        Thread.sleep(100);

                    } catch (Exception e) {
                        System.out.println("sleep excecption" + e);
                    }
                    if (this.touchMode) {
                        this.selectedRow = -1;
                    }

                    this.repaint();
                    return;
                } else if (state == 1 && inThemeList) { //User wants to go back from Theme
                    gameScreen = solitaireApp.currentCanvas;
                    if (this.touchMode) {
                        this.selectedRow = -1;
                    }
                    inThemeList = false;
                    this.selectPressed = false;
                    this.repaint();
                    return;
                } else if (state == 1 && selectedRow == 3) { //Show high scores

                    // High scores: the flag is raised after a repaint and a 100 ms sleep, then
                    // paint shows the list for solitaireApp.gameIndex, and keyPressed handles only
                    // the right soft key while it is set.
                    this.repaint();
                    try {
                        System.out.println("THREAD SLEEP 100");
                        Thread.sleep(100);
                        showHighScores = true;

                    } catch (Exception e) {
                        System.out.println("sleep excecption" + e);
                    }
                    if (this.touchMode) {
                        this.selectedRow = -1;
                    }

                    this.repaint();

                    return;
                } else if (state == 1 && selectedRow == 4) { //Show stats
                    // Stats work the same way, except the flag is raised before the sleep.
                    this.repaint();
                    try {
                        showStats = true;
                        System.out.println("THREAD SLEEP 100");
                        Thread.sleep(100);
                    } catch (Exception e) {
                        System.out.println("sleep excecption" + e);
                    }
                    if (this.touchMode) {
                        this.selectedRow = -1;
                    }

                    this.repaint();

                    return;
                } else {
                    // Any other select, including every main-menu pick, clears
                    // solitaireApp.currentCanvas.
                    System.out.println("canvas being made to null 1");

                    solitaireApp.currentCanvas = null;
                }

                // A repaint is forced only if a canvas is still held; the Spider suit and
                // Spiderette list transitions also reach this point.
                if (solitaireApp.currentCanvas != null) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // SelectResetThread is started with this canvas after every press that reaches
                // here.
                new SelectResetThread(this).start();
                return;
            }
        }
    }

    /**
     * Returns won as a percentage of all games, rounded half up using the remainder of won * 100
     * divided by the total. Example: 2 won and 1 lost give 200 / 3 = 66 with remainder 2, and 2 *
     * 2 >= 3, so 67. 1 won and 7 lost give 12 with remainder 4, and 8 >= 8, so 13. No games give
     * 0.
     */
    private static int winPercent(int won, int lost) {
        int w2 = 0;
        if (lost + won != 0) {
            w2 = won * 100 / (won + lost);
            int remainder = (won * 100) % (won + lost);
            System.out.println("test " + remainder);
            //Round to the nearest percent
            if (remainder * 2 >= won + lost) {
                w2++;
            }
        }
        return w2;
    }

    /**
     * Turns a tap into a soft key, a row highlight or a theme pick, and forwards it to keyPressed
     * with pointerDown set so that call treats it as touch input. Taps in the footer band go to
     * the soft keys; other taps pick a row from y, flash the highlight for 200 ms and then select
     * it as if -6 were pressed.
     */
    protected final void pointerPressed(int x, int y) {
        this.touchMode = true;
        this.pointerDown = true;
        if (inThemeList) {
            System.out.println("is gameList x y " + x + " " + y);
        }
        int footerHeight = 22;
        int footerY = this.screenHeight - footerHeight;
        System.out.println("Pointer pressed1");
        // The soft key band starts 10 pixels above the 22 pixel footer; on a 320 pixel screen that
        // is any y above 288. The right 80 pixels send -7, the left 80 send -6, and taps between
        // them are ignored.
        if (y > footerY - 10) { //soft key area pressed

            System.out.println("SOFT KEY Pressed");
            if (x > screenWidth - 80) {
                this.keyPressed(-7);
            } else if (x < 80) {

                this.keyPressed(-6);

            }
            return;
        } else {
            System.out.println("MENU pressed");
        }


        //Move the highlit item
        System.out.println("1----Row" + this.selectedRow);
        // The row comes from y in 20 pixel steps after the same top offset paint uses. Example in
        // state 1: y 75 gives (75 - 20) / 20 = 2, the Go Back row. Integer division truncates
        // toward zero, so a tap slightly above the first row also gives 0.
        int oldRow = this.selectedRow;
        int rowOffset = 20;
        if (this.state == 0) {
            rowOffset = 16;
        } else if (this.state == 4 || this.state == 5) { //Special offsets for options screen
            rowOffset = 20 * 2;
        }
        System.out.println("OFFSET " + rowOffset);
        this.selectedRow = (y - rowOffset) / 20;
        System.out.println("BoardConstants.MENU_TEXT_SPACE20");


        System.out.println("2----Row " + this.selectedRow + " " + this.state);
        // A tap below the last row restores the previous highlight and does nothing else; the
        // theme list is exempt because it computes its own row from y.
        if (this.selectedRow >= menuItems.length && !inThemeList) {
            this.selectedRow = oldRow; //can't click off the menu
            System.out.println("3----Row>" + this.selectedRow);
            return;
        }
        // A tap more than one row above the first row gives a negative row, which is raised to 0.
        if (this.selectedRow < 0) {
            this.selectedRow = 0;
        }
        //Moved the game
        if (state == 0) {
            // A tap on the main menu updates gameIndex and hasSavedGame just as a key select does,
            // before the select is forwarded.
            solitaireApp.gameIndex = this.selectedRow;

            switch (solitaireApp.gameIndex) {

                case 0:
                    hasSavedGame = GameStore.hasSavedStack("Klondike");
                    break;
                case 1:
                    hasSavedGame = GameStore.hasSavedStack("FreeCell");
                    break;
                case 2:
                    hasSavedGame = GameStore.hasSavedStack("Spider");
                    break;
                case 3:
                    hasSavedGame = GameStore.hasSavedStack("Pyramid");
                    break;
                case 4:
                    hasSavedGame = GameStore.hasSavedStack("TriPeaks");
                    break;
                case 5:
                    hasSavedGame = GameStore.hasSavedStack("Golf");
                    break;
                case 6:
                    hasSavedGame = GameStore.hasSavedStack("Chinese");
                    break;
                case 7:
                    hasSavedGame = GameStore.hasSavedStack("Yukon");
                    break;
                case 8:
                    hasSavedGame = GameStore.hasSavedStack("Spiderette");
                    break;
            }
            System.out.println(" MIDLET GAME NUMBER IS " + solitaireApp.gameIndex);
        }
        //Actually repaint with the row highlighted
        if (!inThemeList) {

            // The highlighted row is drawn at once, held for 200 ms and drawn again before the
            // select runs, so the tap shows which row was hit.
            System.out.println("BEFORE PAINT HIGHTLIGHT");
            this.repaint();

            this.serviceRepaints();

            try {
                Thread.sleep(200);
            } catch (Exception e) {
                System.out.println("Error" + e);
            }
            this.repaint();

            this.serviceRepaints();

            System.out.println("AFTER PAINT HIGHTLIGHT");
        }


        if (inThemeList) {
            System.out.println("4---gamelist");

            getWidth();

            System.out.println("AT THEME CLICK");

            if (touchMode) {

                System.out.println("FIRST THEME");
            }

            //Each theme row is 30 pixels high; a tap below the last theme (12) does nothing
            if (y / 30 > 12) {
                this.selectedRow = oldRow;
                return;
            }
            // Example: y 95 gives theme 3. The forwarded -5 runs while pointerDown is still set,
            // so keyPressed keeps touch mode and leaves no highlight after applying the theme.
            themeIndex = 0 + y / 30;

            System.out.println("8----k" + themeIndex);

            System.out.println("BEFORE PAINT HIGHTLIGHT - GAME LIST");
            this.repaint();

            this.serviceRepaints();

            try {
                Thread.sleep(200);
            } catch (Exception e) {
                System.out.println("Error" + e);
            }
            this.repaint();

            this.serviceRepaints();

            System.out.println("AFTER PAINT HIGHTLIGHT - GAME LIST");

            this.keyPressed(-5);

            return;
        }




        // A tap on the hidden Continue slot is ignored once the highlight has been set.
        if (!hasSavedGame && this.state == 1 && this.selectedRow == 0) {
            System.out.println("MENU status 1, row 0");
            return;
        }


        System.out.println("fallen through to LEFT SOFT KEY PRESSED");

        // A state of 2 is treated as the options list before the select is forwarded.
        if (this.state == 2) {
            this.state = 1;
        }

        // A menu tap both highlights and selects: -6 takes the left soft key path in keyPressed.
        keyPressed(-6);
    }
}
