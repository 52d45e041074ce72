/*
 * Shows a scrolling text page with a game's rules or the about text, on a black screen with a
 * footer and a back button. The constructor only stores its arguments and loads the two footer
 * images. The first paint wraps the text to the canvas width and caches both the lines and how
 * many of them fit. Key presses move topLine, the first line drawn, and then repaint. The back key
 * returns the display to another screen, and a tap in the bottom right corner goes through the
 * same key handler.
 */
package solitaire.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Fonts;
import solitaire.Solitaire;
import solitaire.model.GameStore;

/**
 * Shows the rules of the chosen game ("Rules") or the about text ("About"), word-wrapped to the
 * screen. Up and Down scroll a line at a time; the right soft key, or a tap on it, goes back to
 * gameScreen when opened from a game, else to returnScreen.
 */
public final class RulesScreen extends Canvas {

    /**
     * Nothing in this class assigns these three fields; fromGame alone decides which of the two
     * screens the back key shows.
     */
    public Displayable returnScreen;
    public GameScreen gameScreen;
    public boolean fromGame = false;

    private Solitaire midlet;
    private Display display;
    /**
     * Compared with "About" to choose the about text over the rules and to pick the title format.
     */
    private String label;
    /**
     * Stored here and used only in the key log line.
     */
    private int displayMode;

    private Image footerImage;
    private Image backButtonImage;

    /**
     * Stays null until the first paint, so Down does nothing before then. Once built, the lines
     * are kept, and later paints do not wrap the text again.
     */
    private Vector lines = null;
    private int topLine = 0;
    /**
     * Starts at 1 and is recomputed from the canvas height on the first paint.
     */
    private int visibleLines = 1;

    // In game-index order: Klondike, FreeCell, Spider, Pyramid, TriPeaks, Golf, Chinese, Yukon, Spiderette
    private static final String[] rules = {
        "Move all cards to the four foundations, built up by suit from Ace to King.\n"
        + "On the seven columns build down in alternating colours. A King, or a run headed by a King, may fill an empty column. A face-down card turns up when it is uncovered.\n"
        + "Select the stock to turn three cards to the waste; the top waste card can be played. An empty stock takes the waste back.\n"
        + "Each card put on a foundation scores 1 point.",

        "All cards are dealt face up to eight columns. Move them to the four foundations, built up by suit from Ace to King.\n"
        + "On the columns build down in alternating colours. Any card may be put in one of the four free cells, and any card may fill an empty column.\n"
        + "A run moves together when the empty free cells can hold all its cards but one.",

        "Two decks are dealt to ten columns; the last card of each is face up.\n"
        + "Build down regardless of suit. A run moves together only when it is all of one suit. Any card or run may fill an empty column. A face-down card turns up when it is uncovered.\n"
        + "Select the stock to deal one card to each column.\n"
        + "A run of one suit from King down to Ace goes to a foundation and scores 13 points. Clear all eight runs to win. Play with 1, 2 or 4 suits.",

        "Remove all 28 cards of the pyramid.\n"
        + "A King is removed alone. Two cards are removed together when their values add up to 13: Ace 1, Jack 11, Queen 12. Only cards that are not covered can be used.\n"
        + "Select the stock to turn a card into the two face-up slots; their cards can be paired too. The empty stock can be dealt again twice.\n"
        + "A King scores 1 point and a pair 2.",

        "Clear the three peaks.\n"
        + "Move an uncovered card onto the waste when it is one rank higher or lower than the waste card, in any suit. The Ace is next to both the King and the Two. All cards are dealt face up.\n"
        + "Select the stock to turn a new waste card.\n"
        + "Each card put on the waste scores 1 point.",

        "Clear the seven columns.\n"
        + "Move the last card of a column onto the waste when it is one rank higher or lower than the waste card, in any suit. The Ace is next to both the King and the Two.\n"
        + "Select the stock to turn a new waste card.\n"
        + "Each card put on the waste scores 1 point.",

        "Move all cards to the four foundations, built up by suit from Ace to King.\n"
        + "Any face-up card moves with all the cards below it onto a column whose last card is one rank higher and of the other colour. A King, or a group headed by a King, may fill an empty column. A face-down card turns up when it is uncovered.\n"
        + "Select the stock once to deal its three cards onto the first three columns.\n"
        + "Each card put on a foundation scores 1 point.",

        "Move all cards to the four foundations, built up by suit from Ace to King.\n"
        + "Any face-up card moves with all the cards below it onto a column whose last card is one rank higher and of the other colour. A King, or a group headed by a King, may fill an empty column. A face-down card turns up when it is uncovered.\n"
        + "There is no stock.\n"
        + "Each card put on a foundation scores 1 point.",

        "One deck is dealt to seven columns of 1 to 7 cards; the last card of each is face up.\n"
        + "Build down regardless of suit. A run moves together when it is all of one suit, or in any suits in Baby. Any card or run may fill an empty column. A face-down card turns up when it is uncovered.\n"
        + "Select the stock to deal one card to each column; the last three cards go to the first three columns.\n"
        + "A run of one suit from King down to Ace goes to a foundation and scores 13 points. Clear all four runs to win."
    };

    private static final String about = "Solitaire\n"
        + "Nine card games: Klondike, FreeCell, Spider, Pyramid, TriPeaks, Golf, Chinese, Yukon and Spiderette.\n"
        + "A game is saved when you go to the menu, and Continue goes on with it. High scores and statistics are kept for each game, and the theme changes the backgrounds and card backs.";

    public RulesScreen(Solitaire midlet, Display display, String label, int displayMode) {
        this.midlet = midlet;
        this.display = display;
        this.label = label;
        this.displayMode = displayMode;
        setFullScreenMode(true);
        try {
            footerImage = Image.createImage("/buttons/footer.png");
            backButtonImage = Image.createImage("/buttons/back_button.png");
        } catch (Exception e) {
            System.out.println("Error loading Image");
        }
    }

    /**
     * Wraps the text into lines no wider than width. A new paragraph starts at each newline.
     */
    private Vector wrap(String text, Font font, int width) {
        Vector result = new Vector();
        Vector paragraphs = GameStore.split(text, "\n");
        for (int p = 0; p < paragraphs.size(); p++) {
            Vector words = GameStore.split(paragraphs.elementAt(p).toString(), " ");
            StringBuffer line = new StringBuffer();
            for (int w = 0; w < words.size(); w++) {
                String word = words.elementAt(w).toString();
                // The break test only runs on a non-empty line, so a word wider than width still
                // gets a line of its own and is never dropped.
                if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                    result.addElement(line.toString());
                    line = new StringBuffer();
                }
                if (line.length() > 0) {
                    line.append(" ");
                }
                line.append(word);
            }
            // Flushes the last line of each paragraph, so every newline ends a line even when that
            // line is short.
            result.addElement(line.toString());
        }
        return result;
    }

    protected final void paint(Graphics g) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        Font font = Fonts.font;
        // Adds 2 px of spacing between the drawn lines.
        int lineHeight = font.getHeight() + 2;
        // The rules are of the game in play, or of the one chosen in the menu.
        if (lines == null) {
            // The 8 px taken from the width leaves a 4 px margin on each side, which matches the x
            // of 4 used when drawing.
            lines = wrap(label.equals("About") ? about : rules[midlet.gameIndex], font, screenWidth - 8);
            // Reserves 22 px for the footer and 24 px for the title. For example, with a height of
            // 220 and a font height of 14, lineHeight is 16, so (220 - 46) / 16 gives 10 lines.
            visibleLines = (screenHeight - 22 - 24) / lineHeight;
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // The title reads, for example, "Rules: Spider" when gameIndex is 2, and just "About" for
        // the about text.
        g.drawString(label.equals("About") ? label : label + ": " + Fonts.mainMenuItems[midlet.gameIndex], screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
        // Stops at whichever comes first, a full page or the end of the text, so the last page can
        // be short.
        for (int i = 0; i < visibleLines && topLine + i < lines.size(); i++) {
            g.drawString(lines.elementAt(topLine + i).toString(), 4, 24 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // Both images are anchored to the bottom corners, so they sit at the screen edges at any
        // size.
        g.drawImage(footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void keyPressed(int keyCode) {
        System.out.println("RULES key " + keyCode + " " + label + " " + displayMode);
        if (keyCode == -1) { //Up
            if (topLine > 0) {
                topLine--;
            }
        } else if (keyCode == -2) { //Down
            // Down stops once the last line is visible. With 25 lines and 10 visible, topLine can
            // go no higher than 15.
            if (lines != null && topLine + visibleLines < lines.size()) {
                topLine++;
            }
        } else if (keyCode == -7) { //RIGHT SOFT KEY
            // Resets the scroll so the page opens at its top the next time; the cached lines are
            // kept.
            topLine = 0;
            display.setCurrent(fromGame ? gameScreen : returnScreen);
            // Returns early because this screen is no longer current and needs no repaint.
            return;
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        // The back button sits in the right 80 px of the footer, with 10 px to spare above it.
        if (y > getHeight() - 22 - 10 && x > getWidth() - 80) {
            // A tap is handled as the right soft key, so it resets the scroll and goes back the
            // same way. On a 176 by 220 screen a tap counts when y is over 188 and x is over 96.
            keyPressed(-7);
        }
    }
}
