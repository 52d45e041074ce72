/*
 * Runs a Tri Peaks solitaire screen with a four-row tableau kept in columns, a face-down stock and
 * a waste pile that animateMove trims to its newest card. playCard numbers the tableau slots 0-2
 * for the peaks, 3-8, 9-17 and 18-27 for the bottom row. The constructor either restores a saved
 * game with its stored card positions or deals a new layout, then binds an image to every card.
 * Keys and touches set scrollOffset (0 for the tableau, 1 for the stock), currentStep (the row),
 * dragOffset (the column) and cursorPos, an index into cursorMap that triPeaksFaceUp also uses.
 * playCard and drawFromStock then send a card to the waste, and isWon clears won unless all three
 * peak slots are empty, recording statistics once under the locked flag.
 */
package solitaire.game;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.model.Card;
import solitaire.model.GameStore;

/** Tri Peaks Solitaire game. */
public final class TriPeaksCanvas extends GameScreen {

    // Graphics context captured on the first paint.
    private Graphics graphics4;

    // Unused
    private int cardSpacing = 16;
    // Left margin of the tableau, in pixels
    private int pileMargin = 3;

    // Decremented by the down key before it switches between tableau and stock
    private int scrollOffset2 = 0;

    // Semi-transparent overlay image used to highlight cards under the cursor
    private Image highlightImage;
    // Placeholder image shown for an empty stock or waste pile
    private Image emptyPileImage;

    // Unused
    private boolean dirty = false;

    // When set, the animated card is drawn with the highlight overlay
    boolean animatingCard = false;

    // True once fixed card positions have been computed and saved
    private boolean layoutSaved = false;

    // Tableau row (0 = peaks, 3 = bottom row) of the selected card
    private int currentStep = 3;

    // Current animation frame coordinates for the in-flight card move
    int animX = 0;
    int animY = 0;
    // Image displayed at the current animation frame
    Image animImage;

    // True once the three peak cards have been cleared
    boolean won = false;

    // Index into cursorMap for keyboard navigation, also set by touch
    private int cursorPos = 0;

    // Cursor traversal order: each entry is [step, col] for card-navigation via left/right keys
    private int[][] cursorMap = {
            {3, 0}, {3, 1}, {2, 0}, {3, 2}, {2, 1}, {1, 0}, {3, 3}, {2, 2},
            {1, 1}, {0, 0}, {3, 4}, {2, 3}, {3, 5}, {2, 4}, {1, 2}, {3, 6},
            {2, 5}, {1, 3}, {0, 1}, {3, 7}, {2, 6}, {3, 8}, {2, 7}, {1, 4},
            {3, 9}, {2, 8}, {1, 5}, {0, 2}
    };

    // cursorMap index of each slot, listed bottom row first (row 3, then rows 2, 1 and 0)
    private int[] t = {
            0, 1, 3, 6, 10, 12, 15, 19, 21, 24, 2, 4, 7, 11, 13, 16, 20, 22, 25, 5, 8, 14, 17, 23, 26, 9, 18, 27
    };

    // Screen coordinates [x, y] of each of the 28 card positions in the tableau
    private int[][] cardPositions = new int[28][2];

    // Blocks pointer input while set
    boolean busy = false;
    // Unused flags and counters
    private boolean selected = false;
    private boolean dragging = false;
    private int moveCount2 = 0;
    private int undoCount = 0;

    /**
     * Builds the screen from a saved game when one exists under "TriPeaks", otherwise from a fresh
     * deal that is saved at once, then loads the overlay, card-back and background images for the
     * current variant.
     */
    public TriPeaksCanvas(Solitaire s, Display d) {
        super(s, d);
        busy = false;
        selected = false;
        dragging = false;
        moveCount2 = 0;
        undoCount = 0;
        // statusCode starts at -1 and becomes 17 once the images have loaded; paint also uses it
        // as the horizontal spacing between columns.
        this.statusCode = -1;
        this.idle = true;

        cardImages = GameStore.loadCardImages(4);
        if (GameStore.hasSavedStack("TriPeaks")) {
            this.idle = false;

            // Restored positions are used as they are; setting layoutSaved stops paint from
            // recomputing them.
            cardPositions = GameStore.loadCardPositions("TriPeaks");

            layoutSaved = true;
            scrollOffset = 0;
            restoreState();

        } else {
            Vector cards = deck.getCards();
            // dealLayout returns a Vector whose element 0 is the array of four row Vectors and
            // whose element 1 is the stock.
            dealtLayout = GameStore.dealLayout(cards, 4);
            stockCards = (Vector) dealtLayout.elementAt(1);
            columns = new Vector[4];
            columns = (Vector[]) dealtLayout.elementAt(0);
            this.pauseStartMillis = (int) System.currentTimeMillis();
            // The new deal is stored right away, so reopening the screen resumes this deal instead
            // of dealing again.
            saveRecord();
        }

        try {
            highlightImage = Image.createImage("/cards/4/color_overlay2.png");
            // The card-back file names take variant + 1, so variant 0 loads the s1 images.
            cardBack = Image.createImage("/cards/4/s" + (s.variant + 1) + "_card.png");
            emptyPileImage = Image.createImage("/cards/4/xCard.png");
            cardBackA = Image.createImage("/cards/4/s" + (s.variant + 1) + "_card2.png");
            cardBackB = Image.createImage("/cards/4/s" + (s.variant + 1) + "_card3.png");
            background = Image.createImage("/s" + (s.variant + 1) + "_back.jpg");
            statusCode = 17;
            // Removed tableau slots are kept as null entries, so each one is checked before its
            // image is set.
            for (int r = 0; r < 4; r++) {
                for (int i = 0; i < columns[r].size(); i++) {
                    if (((Card) columns[r].elementAt(i)) != null) {
                        Card c = (Card) columns[r].elementAt(i);
                        // Images are keyed by the string form of rank + suit * 13; for example,
                        // rank 5 of suit 2 is looked up as "31".
                        c.image = (Image) cardImages.get("" + (c.rank + c.suit * 13));
                    }
                }
            }
            // Stock cards are never null here, so they are bound without a check.
            for (int j = 0; j < stockCards.size(); j++) {
                Card c = (Card) stockCards.elementAt(j);
                c.image = (Image) cardImages.get("" + (c.rank + c.suit * 13));
            }

        } catch (IOException e) {
            System.out.println("IOException" + e);
        }

    }

    /**
     * Calls stopClock when the canvas leaves the display, so time stops counting while the screen
     * is hidden.
     */
    protected final void hideNotify() {
        this.stopClock();
    }

    /**
     * Calls startClock again when the canvas returns to the display.
     */
    protected final void showNotify() {
        this.startClock();
    }

    /**
     * Draws the background, the time bar, every tableau card, the highlight overlay, the stock,
     * the waste, the buttons, any card in flight and any message boxes, in that order, so later
     * items cover earlier ones.
     */
    protected final void paint(Graphics g) {
        // hintShown works as a first-paint flag: renderer images are loaded and the Graphics
        // object is kept only once.
        if (!this.hintShown) {
            ScreenRenderer.loadImages();

            hintShown = true;
            graphics4 = g;
            this.startDrawing(g);
        }

        // While undoActive is set, the board is not redrawn, but the buttons, the animated card
        // and the message boxes still are.
        if (!undoActive) {
            TriPeaksCanvas thiscy = this;

            screenWidth = (int) getWidth();

            // buttonY holds the canvas height; pointerPressed measures the soft-key strip up from
            // it.
            buttonY = (int) getHeight();

            g.setColor(0, 0, 0);

            g.fillRect(0, 0, screenWidth, buttonY);

            g.setColor(125, 125, 124);
            // The background starts 16 pixels down and leaves the top band to the time bar drawn
            // next.
            g.drawImage(background, 0, 16, Graphics.TOP | Graphics.LEFT);

            ScreenRenderer.drawTimeBar(g, this, elapsedSeconds, moveCount, score);

            // q_o is the top y of the peak row; each row sits 16 pixels lower (r << 4), so the
            // bottom row is at 40 + 48 = 88.
            int q_o = (int) (40);
            // tableau rows: 0 = the three peaks, 3 = the bottom row of ten
            Graphics soy = g;
            // 17 is the horizontal step between neighbouring columns in every row.
            thiscy.statusCode = 17;
            // v counts only the cards actually drawn and is used as the index into cardPositions
            // when positions are recorded.
            int v = 0;
            for (int r = 0; r < 4; r++) {
                for (int i = 0; i < thiscy.columns[r].size(); i++) {
                    if (((Card) thiscy.columns[r].elementAt(i)) != null) {
                        if (!thiscy.layoutSaved) {
                            // Positions are written only before layoutSaved is set, so they hold
                            // the layout from the first full paint.
                            thiscy.cardPositions[v][1] = q_o + (r << 4);
                        }
                        if (r == 3) {
                            if (!thiscy.layoutSaved) {
                                // Bottom row: x = 3 + 17 * i, so column 9 lands at 156.
                                thiscy.cardPositions[v][0] = (pileMargin + (thiscy.statusCode * i));
                            }
                            int w = ((Card) thiscy.columns[r].elementAt(i)).image.getWidth();
                            int h = ((Card) thiscy.columns[r].elementAt(i)).image.getHeight();
                            soy.drawImage(
                                    ((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                            + (thiscy.statusCode * i), q_o
                                            + (r << 4), Graphics.TOP | Graphics.LEFT);

                            // A card is highlighted only when the tableau has focus, its column
                            // equals dragOffset and its row equals currentStep.
                            if ((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i) && (thiscy.currentStep == 3)) {
                                soy.drawImage(
                                        thiscy.highlightImage,
                                        pileMargin + (thiscy.statusCode * i),
                                        q_o + (r << 4),
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            if ((thiscy.scrollOffset == 0) && (thiscy.fromColumn == i)) {
                            }

                        } else if (r == 2) {
                            // Row 2 is shifted right by 11 pixels so each card sits between the
                            // two bottom cards that cover it; column 0 is at 3 + 8 + 3 = 14.
                            int s = 8;
                            if (!thiscy.layoutSaved) {
                                thiscy.cardPositions[v][0] = (pileMargin + (thiscy.statusCode * i) + s + 3);
                            }
                            soy.drawImage(
                                    ((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                            + (thiscy.statusCode * i) + s + 3, q_o
                                            + (r << 4), Graphics.TOP | Graphics.LEFT);
                            if ((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i) && (thiscy.currentStep == 2)) {
                                soy.drawImage(
                                        thiscy.highlightImage,
                                        pileMargin
                                                + (thiscy.statusCode * i) + s + 3,
                                        q_o + (r << 4),
                                        Graphics.TOP | Graphics.LEFT);
                            }

                        } else if (r == 1) {
                            // Row 1 is laid out in three pairs, with a larger gap before each
                            // later pair: columns 0 and 1 are at 28 and 45, columns 2 and 3 at 78
                            // and 95, and columns 4 and 5 at 128 and 145.
                            int s = 0 + 16;
                            int z = 32;
                            if (i == 2 || i == 3) {
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (thiscy.statusCode * i) + s + 16 + 9);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (thiscy.statusCode * i) + s + 16 + 9, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if ((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i) && (thiscy.currentStep == 1)) {

                                    soy.drawImage(
                                            thiscy.highlightImage,
                                            pileMargin + (thiscy.statusCode * i)
                                                    + s + 16 + 9,
                                            q_o + (r << 4),
                                            Graphics.TOP | Graphics.LEFT);

                                }
                            } else if (i == 4 || i == 5) {
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (thiscy.statusCode * i) + s + z + 9);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (thiscy.statusCode * i) + s + z + 9, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if ((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i) && (thiscy.currentStep == 1)) {
                                    soy.drawImage(
                                            thiscy.highlightImage,
                                            pileMargin + (thiscy.statusCode * i)
                                                    + s + z + 9,
                                            q_o + (r << 4),
                                            Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (thiscy.statusCode * i) + s + 9);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (thiscy.statusCode * i) + s + 9, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if ((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i) && (thiscy.currentStep == 1)) {
                                    soy.drawImage(
                                            thiscy.highlightImage,
                                            pileMargin + (thiscy.statusCode * i)
                                                    + s + 9,
                                            q_o + (r << 4),
                                            Graphics.TOP | Graphics.LEFT);
                                }
                            }

                        } else if (r == 0) {

                            // The peaks use s = i * 17, doubled for the two later peaks. Peak 0 is
                            // at 3 + 16 + 8 + 11 = 38, peak 1 at 3 + 34 + 16 + 16 + 8 + 11 = 88
                            // and peak 2 at 3 + 68 + 16 + 32 + 8 + 11 = 138, each centred over its
                            // row-1 pair.
                            if (i == 1) {
                                int s = i * thiscy.statusCode;
                                // r is 0 in this branch, so z is 16.
                                int z = ((r > 0) ? 32 : 16);
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (s << 1) + z + 16 + 8 + 11);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (s << 1)
                                        + z + 16 + 8
                                        + 11, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if (((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i)
                                        && (thiscy.currentStep == 0))) {
                                    soy.drawImage(
                                            thiscy.highlightImage, pileMargin
                                                    + (s << 1)
                                                    + z + 16 + 8
                                                    + 11,
                                            q_o + (r << 4), Graphics.TOP | Graphics.LEFT);

                                }
                            } else if (i == 2) {
                                int s = i * thiscy.statusCode;
                                int z = ((r > 0) ? 32 : 16);
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (s << 1) + z + 32 + 8 + 11);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (s << 1)
                                        + z + 32 + 8
                                        + 11, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if (((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i)
                                        && (thiscy.currentStep == 0))) {
                                    soy.drawImage(

                                            thiscy.highlightImage, pileMargin
                                                    + (s << 1)
                                                    + z + 32 + 8
                                                    + 11,
                                            q_o + (r << 4), Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                                int s = (i * thiscy.statusCode);
                                int z = ((r > 0) ? 32 : 16);
                                if (!thiscy.layoutSaved) {
                                    thiscy.cardPositions[v][0] = (pileMargin + (s) + z + 8 + 11);
                                }
                                soy.drawImage(((Card) thiscy.columns[r].elementAt(i)).image, pileMargin
                                        + (s)
                                        + z + 8
                                        + 11, q_o
                                                + (r << 4), Graphics.TOP | Graphics.LEFT);
                                if (((thiscy.scrollOffset == 0) && (thiscy.dragOffset == i)
                                        && (thiscy.currentStep == 0))) {
                                    soy.drawImage(
                                            thiscy.highlightImage, pileMargin
                                                    + (s)
                                                    + z + 8
                                                    + 11,
                                            q_o + (r << 4), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        // v advances only for non-null cards, so empty slots do not use up a
                        // position entry.
                        v += 1;
                    }
                }
            }
            // After the first full paint, the computed positions are saved under "TriPeaks" and
            // never recomputed in this screen.
            if (!thiscy.layoutSaved) {
                GameStore.saveCardPositions(thiscy.cardPositions, "TriPeaks");
                thiscy.layoutSaved = true;
            }
            // ---------------------------------------draw stock
            thiscy.drawPattern[0] = thiscy.buttonY - 40;

            // Each stock card back is drawn 2 pixels to the right of the one before,
            // bottom-anchored at y 180, so the pile fans slightly.
            for (int l = 0; l < thiscy.stockCards.size(); l++) {

                if (thiscy.stockCards.size() != 0) {
                    soy.drawImage(thiscy.cardBack,
                            13 + (l * 2), 180, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (thiscy.stockCards.size() == 0) {
                soy.drawImage(thiscy.emptyPileImage,
                        13, 180, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The stock highlight goes on the rightmost back, at 13 + 2 * (size - 1), when the
            // stock has focus and dragOffset is 0.
            if ((thiscy.scrollOffset == 1) && (thiscy.dragOffset == 0) && (thiscy.stockCards.size() != 0)) {
                soy.drawImage(thiscy.highlightImage,
                        13 + ((thiscy.stockCards.size() - 1) * 2), 180, Graphics.BOTTOM | Graphics.LEFT);
            }
            // ------------------------------------draw waste pile
            thiscy.drawPattern[1] = 180;
            // The waste is drawn at the horizontal centre, bottom-anchored at 180. It shows the
            // empty-pile image when the waste is empty or its last element is null.
            if (thiscy.reserveCards.size() == 0) {

                System.out.println("h5");
                soy.drawImage(thiscy.emptyPileImage,
                        thiscy.screenWidth / 2, 180, Graphics.BOTTOM | Graphics.LEFT);
                System.out.println("h6");

            } else if (thiscy.reserveCards.elementAt(thiscy.reserveCards.size() - 1) == null) {
                System.out.println("h1");
                soy.drawImage(thiscy.emptyPileImage,
                        thiscy.screenWidth / 2, 180, Graphics.BOTTOM | Graphics.LEFT);
                System.out.println("h2");
            } else {

                System.out.println("h3");
                System.out.println("wastePilesize " + thiscy.reserveCards.size());
                if ((Card) thiscy.reserveCards.elementAt(0) == null) {
                    System.out.println("IS NULL");
                }
                if ((Card) thiscy.reserveCards.elementAt(thiscy.reserveCards.size() - 1) == null) {
                    System.out.println("IS  ALSO NULL");
                }
                // Only the last element of the waste is drawn.
                Card w = (Card) thiscy.reserveCards
                        .elementAt(thiscy.reserveCards.size() - 1);
                if (w.image == null) {
                    System.out.println("waste is null");
                    // A waste card whose image is not set takes it from cardImages with the same
                    // rank + suit * 13 key the constructor uses.
                    w.image = (Image) thiscy.cardImages.get("" + (w.rank + w.suit * 13));
                }
                soy.drawImage(((Card) thiscy.reserveCards
                        .elementAt(thiscy.reserveCards.size() - 1)).image,
                        thiscy.screenWidth / 2, 180, Graphics.BOTTOM | Graphics.LEFT);
                System.out.println("h4");
            }

        }
        // Buttons are drawn whether or not undoActive is set, so the controls stay visible.
        this.drawButtons(g);
        // animatingCard draws the moving card with the highlight over it; otherwise redrawNeeded,
        // which animateMove sets during its frames, draws the plain moving image at animX, animY.
        if (animatingCard)

        {
            g.drawImage(animImage, animX, animY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(highlightImage, animX, animY, Graphics.TOP | Graphics.LEFT);
        } else

        if (redrawNeeded) {
            g.drawImage(animImage, animX, animY, Graphics.TOP | Graphics.LEFT);

        }

        // ----------------------------------------------------
        if (isWon()) {
            won = true;
        }
        if (won == true) {

            ScreenRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
        }

        if (this.message != null) {
            ScreenRenderer.drawInfoBox(g, this, message);
        }

        // ----------------------------------------------------
        if (this.getWidth() > this.getHeight()) {
            ScreenRenderer.drawInfoScreen(g, this, "Landscape view is not supported. " +
                    "Please switch back to Portrait view.");
        }
    }

    /**
     * Handles key codes -5 (fire), -4 (right), -3 (left), -1 (up) and -2 (down). Every code,
     * including these, is then passed to handleKey and followed by a repaint.
     */
    public synchronized final void keyPressed(int k) {
        // -6 and -7 are the soft keys
        if ((k == -6 || k == -7) && selectionActive) {

        } else {
            // Any key other than the soft keys clears selectionActive, which pointerPressed sets
            // on each touch.
            selectionActive = false;
        }

        // After a win, only soft key -6 goes on to be handled.
        if (won && k != -6) {
            return;
        }
        int tempDragOffset;

        // fire waits while a played card is still sliding to the waste
        if (k == -5 && !busy) { // fire: play the selected card or draw from the stock

            // With scrollOffset 0, fire plays the tableau card at currentStep and dragOffset; with
            // scrollOffset 1, it draws from the stock.
            if (scrollOffset == 0) {
                System.out.println("k1");
                playCard();

                repaint();
            } else if (scrollOffset == 1) {
                drawFromStock();
            }

        } else if (k == -4) { // right: next available card
            // From the stock, right moves focus to the tableau by setting cursorPos to 3 and
            // repeating right, which finds the next face-up entry after index 3, wrapping to the
            // start if needed.
            if (scrollOffset == 1) {
                scrollOffset = 0;
                currentStep = 3;
                cursorPos = 3;
                keyPressed(-4);

            } else {
                // Steps forward through cursorMap to the next index whose triPeaksFaceUp flag is
                // set, wrapping after the last entry. For example, from 5, with 6 face-down and 7
                // face-up, the cursor stops at 7, which is row 2, column 2.
                if (cursorPos < cursorMap.length - 1) {
                    int bb = cursorPos;
                    cursorPos++;
                    System.out.println("looking for card?  pos step node " + cursorPos + " " + currentStep + " " + triPeaksFaceUp[cursorPos]);
                    // The loop also stops on returning to the starting index bb, so with no
                    // face-up card the cursor ends where it began.
                    while (!triPeaksFaceUp[cursorPos] && bb != cursorPos) {
                        System.out.println("1 pos node " + cursorPos + " " + triPeaksFaceUp[cursorPos]);
                        if (cursorMap.length - 1 <= cursorPos) {
                            cursorPos = 0;
                        } else {
                            cursorPos++;
                        }
                        System.out.println("2 pos node " + cursorPos + " " + triPeaksFaceUp[cursorPos]);
                    }
                    System.out.println("found pos " + cursorPos);

                    // The chosen cursorMap entry becomes currentStep (row) and dragOffset
                    // (column), which paint uses for the highlight.
                    currentStep = cursorMap[cursorPos][0];
                    dragOffset = cursorMap[cursorPos][1];
                    System.out.println("Step col is  " + currentStep + " " + dragOffset);
                } else {
                    // From the last index (27), the search wraps to 0 and stops at bb if no other
                    // card is face-up.
                    int bb = cursorPos;
                    cursorPos = 0;
                    // From the last position the search wraps to 0 and steps forward to the first
                    // face-up card, stopping back at the last position.
                    while (!triPeaksFaceUp[cursorPos] && bb != cursorPos) {
                        cursorPos++;
                        if (cursorMap.length == cursorPos) {
                            cursorPos = 0;
                        }
                    }
                    currentStep = cursorMap[cursorPos][0];
                    dragOffset = cursorMap[cursorPos][1];
                }

            }
        } else if (k == -3) { // left: previous available card
            // From the stock, left also goes into the tableau by way of a right move from index 3,
            // so it lands on the same card as right.
            if (scrollOffset == 1) {
                scrollOffset = 0;
                currentStep = 3;
                cursorPos = 3;
                keyPressed(-4);

            } else {
                // Steps backward to the previous face-up index, wrapping from 0 to the last entry
                // and stopping back at the starting index.
                if (cursorPos > 0) {
                    int bb = cursorPos;
                    cursorPos--;
                    while (!triPeaksFaceUp[cursorPos] && bb != cursorPos) {

                        if (cursorPos <= 0) {
                            cursorPos = cursorMap.length - 1;
                        } else {
                            cursorPos--;
                        }
                    }
                    currentStep = cursorMap[cursorPos][0];
                    dragOffset = cursorMap[cursorPos][1];
                } else {
                    // At index 0, bb is 0 and the search starts from the last entry going down, so
                    // it stops at 0 if nothing else is face-up.
                    cursorPos = 0;
                    int bb = cursorPos;
                    cursorPos = cursorMap.length - 1;
                    while (!triPeaksFaceUp[cursorPos] && bb != cursorPos) {

                        if (cursorPos < 0) {
                            cursorPos = cursorMap.length - 1;
                        } else {
                            cursorPos--;
                        }
                    }
                    currentStep = cursorMap[cursorPos][0];
                    dragOffset = cursorMap[cursorPos][1];
                }

            }
        } else if (k == -1) { // up: move the cursor back into the tableau
            // Up puts focus on the tableau and selects the first face-up entry after index 3, as
            // right does from the stock.
            scrollOffset = 0;
            currentStep = 3;
            cursorPos = 3;
            keyPressed(-4);

        } else if (k == -2) { // down: switch between tableau and stock
            // While scrollOffset2 is non-zero, down only counts it down and does not switch focus.
            if (scrollOffset2 != 0) {
                scrollOffset2 -= 1;
            } else {

                if (scrollOffset < 1) {
                    // Focus moves to the stock with dragOffset 0, which is the condition paint
                    // uses to highlight the top stock card.
                    scrollOffset += 1;
                    dragOffset = 0;
                } else {
                    scrollOffset = 0;
                    tempDragOffset = 0;
                    // Skips any empty rows to choose a start column, though the cursor is reset
                    // below either way.
                    while ((columns[tempDragOffset]).size() == 0
                            && tempDragOffset < 7) {
                        tempDragOffset++;
                        dragOffset = tempDragOffset;
                    }
                    // back in the tableau the cursor goes to a face-up card, as with up
                    currentStep = 3;
                    cursorPos = 3;
                    keyPressed(-4);
                }
            }
        }

        // handleKey is inherited and receives every key code, including those already acted on
        // above.
        handleKey(k);
        // ------------------------------------------------------------
        repaint();
    }

    public final void keyReleased(int k) {

    }

    /**
     * Handles taps: the soft-key strip first, then a hit test against the stored card positions,
     * then a play, a stock draw or a cursor move depending on what was hit.
     */
    protected final void pointerPressed(int x, int y) {
        selectionActive = true;
        int h = highlightImage.getHeight();
        int w = highlightImage.getWidth();

        // Taps are ignored while busy is set; animateMove clears busy when a card lands.
        if (busy) {
            return;
        }
        // The soft-key strip is the bottom 32 pixels (buttonY - 22 - 10); x < 80 acts as key -6
        // and x > screenWidth - 80 as key -7, and a tap between them does nothing.
        int l = buttonY - 22 - 10;
        int n = 0;
        if (y > l) { // bottom soft-key area
            if (x < 80) {
                keyPressed(-6);
            } else if (x > screenWidth - 80) {
                keyPressed(-7);
            }
            return;
        }
        // After a win, as with the keys, only the soft keys are handled.
        if (won) {
            return;
        }

        idle = false;

        System.out.println("loc[0] " + drawPattern[0]);
        // drawPattern[0] + 40 equals buttonY once paint has run, so this covers everything above
        // the soft-key strip.
        if (y < drawPattern[0] + 40) { // touch in the tableau or on the stock

            n = cardPositions.length;
            int a = -1;
            int j = n - 1;
            // search from the bottom row up so the card on top wins
            while (j >= 0) {
                h = highlightImage.getHeight();
                w = highlightImage.getWidth();
                // The hit box uses the overlay's size, is widened 2 pixels each side and is
                // shifted 14 pixels down. For a card stored at (3, 88), it spans x 1 to 5 + width
                // and y 102 to 102 + height.
                if (x >= cardPositions[j][0] - 2 && x <= cardPositions[j][0] + 2 + w && y >= cardPositions[j][1] + 14 && y <= cardPositions[j][1] + h + 14) {

                    a = j;
                    // a is the flat slot index (peaks first); t turns it, counted bottom row
                    // first, into the cursorMap index that triPeaksFaceUp and the keys use.
                    cursorPos = t[a < 3 ? a + 25 : a < 9 ? a + 16 : a < 18 ? a + 1 : a - 18];
                    // -999 ends the search at the first hit.
                    j = -999;
                } else {
                    j--;
                }
            }

            // -----------------------------------------------------------stock touch
            if (y > 180 - 25 && x < screenWidth / 2) {

                System.out.println("Stock touch");
                scrollOffset = 1;
                dragOffset = 0;
                drawFromStock();
            } else if (a == -1) {
                scrollOffset = 1;
            } else if (a < 3) { // row 0: the peaks
                scrollOffset = 0;
                currentStep = 0;
                dragOffset = a;
                System.out.println("cp[step].elementAt(col)!=null" + ((columns[currentStep]).elementAt(dragOffset) != null));
                System.out.println("col==2" + (dragOffset == 2));
                System.out.println("---");
                System.out.println("1cp[step+1].elementAt(col+1)==null)" + (columns[currentStep + 1]).elementAt(dragOffset + 2) == null);
                System.out.println("2cp[step+1].elementAt(col+2)==null" + (columns[currentStep + 1]).elementAt(dragOffset + 3) == null);
                System.out.println("---");

                // a card can be played only when both cards covering it are gone
                if ((columns[currentStep]).elementAt(dragOffset) != null) {
                    if (dragOffset == 0 && columns[currentStep + 1].elementAt(dragOffset) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 1) == null) {
                        playCard();
                    } else if (dragOffset == 1 && columns[currentStep + 1].elementAt(dragOffset + 1) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 2) == null) {
                        playCard();
                    } else if (dragOffset == 2 && columns[currentStep + 1].elementAt(dragOffset + 2) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 3) == null) {
                        playCard();
                    }
                } else {
                    currentStep = 3;
                    dragOffset = 4;
                    keyPressed(-4);
                }

            } else if (a < 9) { // row 1
                scrollOffset = 0;
                currentStep = 1;
                dragOffset = a - 3;
                if ((columns[currentStep]).elementAt(dragOffset) != null) {
                    if ((dragOffset == 0 || dragOffset == 1) && columns[currentStep + 1].elementAt(dragOffset) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 1) == null) {
                        playCard();
                    } else if ((dragOffset == 2 || dragOffset == 3) && columns[currentStep + 1].elementAt(dragOffset + 1) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 2) == null) {
                        playCard();
                    } else if ((dragOffset == 4 || dragOffset == 5) && columns[currentStep + 1].elementAt(dragOffset + 2) == null
                            && columns[currentStep + 1].elementAt(dragOffset + 3) == null) {
                        playCard();
                    }
                } else {
                    currentStep = 3;
                    dragOffset = 4;
                    keyPressed(-4);
                }
            } else if (a < 18) { // row 2
                scrollOffset = 0;
                currentStep = 2;
                dragOffset = a - 9;
                if ((columns[currentStep]).elementAt(dragOffset) != null
                        && columns[currentStep + 1].elementAt(dragOffset) == null
                        && columns[currentStep + 1].elementAt(dragOffset + 1) == null) {
                    playCard();
                } else {
                    currentStep = 3;
                    dragOffset = 4;
                    keyPressed(-4);
                }
            } else if (a < 28) { // row 3: bottom row
                scrollOffset = 0;
                currentStep = 3;
                dragOffset = a - 18;
                if ((columns[currentStep]).elementAt(dragOffset) != null) {
                    playCard();
                }
            }

        } else {
            System.out.println("Fell through");
        }
        repaint();

    }

    /**
     * Takes the first stock element, gives it its face image, adds one to the score before a win
     * and animates it from the stock to the waste position; animateMove then adds it to the waste.
     */
    private void drawFromStock() {
        Card card = null;
        if (stockCards.size() != 0) {
            if (reserveCards.size() == 1) {
                card = (Card) stockCards.elementAt(0);
                try {
                    // This image is loaded from the card's own resource file rather than taken
                    // from cardImages.
                    card.image = Image.createImage("/cards/4/" + (card.rank + card.suit * 13) + ".png");
                } catch (IOException e) {
                    System.out.println("IOException " + e);
                }
                stockCards.removeElementAt(0);
                if (!won) {
                    score++;
                }
                // The stock is bottom-anchored at 180, so the animation's top edge starts at 180
                // minus the card height and stays at that height.
                int y0 = 180 - card.image.getHeight();
                // The start x uses the stock size after removal, so with 5 cards left it is 3 + 10
                // = 13.
                int x0 = pileMargin + (2 * (stockCards.size()));
                int x1 = (screenWidth / 2);
                int y1 = y0;
                animateMove(card, x0, y0, x1, y1);
            } else {
                card = (Card) stockCards.elementAt(0);
                stockCards.removeElementAt(0);
                try {
                    card.image = Image.createImage("/cards/4/" + (card.rank + card.suit * 13) + ".png");
                } catch (IOException e) {
                    System.out.println("IOException " + e);
                }

                if (!won) {
                    score++;
                }
                int y0 = 180 - card.image.getHeight();
                int x0 = pileMargin + (2 * (stockCards.size()));
                int x1 = (screenWidth / 2);
                int y1 = y0;
                animateMove(card, x0, y0, x1, y1);

            }
        }
        // With the stock empty, dragOffset is moved off 0, so the stock is no longer highlighted.
        if (stockCards.size() == 0) {
            dragOffset = 3;
            repaint();
        }
        fromColumn = -1;
        System.gc();
    }

    /**
     * Plays the selected tableau card onto the waste when its rank is one above or below the waste
     * card. It then clears the slot, marks the cursor entry face-down, marks any cards this move
     * uncovers as face-up and checks for a win.
     */
    private void playCard() {
        idle = false;

        System.out.println("wastePile.size() " + reserveCards.size());
        // A waste holding a single null entry has no card to compare, so nothing is played.
        if (reserveCards.size() == 1 && ((Card) reserveCards.elementAt(0)) == null) {
            System.out.println("IS NULL");
            return;
        }
        if (reserveCards.size() != 0 && ((Card) ((columns[currentStep]).elementAt(dragOffset))) != null) {
            System.out.println("STEP NOT step col " + currentStep + " " + dragOffset);
            // animateMove keeps the waste at one card, so element 0 is its top card.
            Card waste = (Card) reserveCards.elementAt(0);
            Card selected = (Card) ((columns[currentStep]).elementAt(dragOffset));
            // a card is playable when its rank is one above or below the waste card, wrapping king and ace
            boolean sequence = false;
            // Suit is ignored. Ace (13) sits between King (12) and Two (1), so a Two plays on
            // an Ace and an Ace plays on a Two.
            if (waste.rank == selected.rank + 1 || waste.rank == selected.rank - 1) {
                sequence = true;
            }
            else
            if (waste.rank == Card.ACE && selected.rank == Card.TWO) {
                sequence = true;
            } else if (waste.rank == Card.TWO && selected.rank == Card.ACE) {
                sequence = true;
            }

            if (sequence) {
                System.out.println("At sequence ");

                // pos converts row and column into the flat slot index used by cardPositions: 0 +
                // col, 3 + col, 9 + col or 18 + col. Row 2, column 4 gives 13.
                int pos = 0;
                if (currentStep == 0) {
                    pos = dragOffset;
                } else if (currentStep == 1) {
                    pos = 3 + dragOffset;
                } else if (currentStep == 2) {
                    pos = 9 + dragOffset;
                } else if (currentStep == 3) {
                    pos = 18 + dragOffset;
                }
                System.out.println("P ================ " + pos);
                Card playedCard = ((Card) ((columns[currentStep]).elementAt(dragOffset)));

                int x0 = (int) (cardPositions[pos][0]);
                int y0 = (int) (cardPositions[pos][1]);
                int x1 = (int) (screenWidth / 2);
                // The target y is the top edge of a waste card bottom-anchored at 180, measured
                // with the empty-pile image.
                int y1 = (int) (180 - (emptyPileImage.getHeight()));
                this.fromColumn = -1;
                System.out.println("Animated Move 1");
                (new MoveAnimator(this, y1, y0, x1, x0, playedCard)).start();

                (columns[currentStep]).setElementAt(null, dragOffset);

                System.out.println("pos " + cursorPos);
                // This relies on cursorPos matching currentStep and dragOffset, which the key and
                // touch handlers set together.
                triPeaksFaceUp[cursorPos] = false;
                System.out.println("check available");

                // ----------------------------------------------------------------mark the cards uncovered by
                // this move as available
                boolean[] intArray = triPeaksFaceUp;
                int v = dragOffset;
                int m = currentStep;

                System.out.println("checking available step col " + m + " " + v);
                // Clearing bottom card v uncovers the row-2 card to its left (v - 1) when bottom
                // card v - 1 is gone, and the row-2 card at v when bottom card v + 1 is gone. The
                // indices are cursorMap positions: for v = 5, they are 16 for {2, 5} and 13 for
                // {2, 4}.
                if (m == 3) { // 3 lowest level

                    switch (v) {
                        case 0:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[2] = true;
                            }
                            break;
                        case 1:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[4] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[2] = true;
                            }
                            break;
                        case 2:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[7] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[4] = true;
                            }
                            break;
                        case 3:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[11] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[7] = true;
                            }
                            break;
                        case 4:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[13] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[11] = true;
                            }
                            break;
                        case 5:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[16] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[13] = true;
                            }
                            break;
                        case 6:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[20] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[16] = true;
                            }
                            break;
                        case 7:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[22] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[20] = true;
                            }
                            break;
                        case 8:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[25] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[22] = true;
                            }
                            break;
                        case 9:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[25] = true;
                            }
                            break;
                    }

                }

                else

                if (m == 2) { // 2 middle level
                    switch (v) {
                        case 0:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[5] = true;
                            }
                            break;
                        case 1:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[8] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[5] = true;
                            }
                            break;
                        case 2:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[8] = true;
                            }
                            break;
                        case 3:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[14] = true;
                            }
                            break;
                        case 4:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[17] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[14] = true;
                            }
                            break;
                        case 5:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[17] = true;
                            }
                            break;
                        case 6:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[23] = true;
                            }
                            break;
                        case 7:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[26] = true;
                            }
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[23] = true;
                            }
                            break;
                        case 8:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[26] = true;
                            }
                            break;

                    }

                }

                else

                if (m == 1) { // 1 upper level below the peaks

                    // Each peak sits over a pair of row-1 columns (0-1, 2-3, 4-5), so clearing one
                    // card of the pair uncovers the peak (cursorMap 9, 18 or 27) when its partner
                    // is gone.
                    switch (v) {
                        case 0:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[9] = true;
                            }
                            break;
                        case 1:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[9] = true;
                            }
                            break;
                        case 2:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[18] = true;
                            }
                            break;
                        case 3:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[18] = true;
                            }
                            break;
                        case 4:
                            if (columns[m].elementAt(v + 1) == null) {
                                intArray[27] = true;
                            }
                            break;
                        case 5:
                            if (columns[m].elementAt(v - 1) == null) {
                                intArray[27] = true;
                            }
                            break;

                    }

                }

            }
            // Checked after every attempt that had a card in the slot, so a win shows at once.
            if (isWon()) {
                won = true;
                repaint();
            }
            repaint();
        }
    }

    /**
     * Slides a card from (x0, y0) to (x1, y1) in fanDepth steps on the calling thread. It forces a
     * paint after each step and sleeps cardStep between them, then pushes the card onto the waste
     * and saves the game.
     */
    private void animateMove(Card card, int x0, int y0, int x1, int y1) {
        this.fromColumn = -1;
        System.out.println("ANIMAtED TURN");
        int q = 0;
        int deltay2 = y1 - y0;
        int deltax3 = x1 - x0;
        int stepY = deltay2 / fanDepth;
        int stepX = deltax3 / fanDepth;

        // start offset by the division remainder so the last step lands on the target
        animX = x0 + (deltax3 - stepX * fanDepth);
        animY = y0 + (deltay2 - stepY * fanDepth);
        animImage = cardBack;
        redrawNeeded = true;
        while (q < fanDepth) {
            // The image turns through cardBack, cardBackA and cardBackB, two frames each, and from
            // the seventh frame shows the card face.
            if (q == 2) {
                animImage = cardBackA;
            } else if (q == 4) {
                animImage = cardBackB;
            } else if (q == 6) {
                animImage = card.image;
            }
            animX += stepX;
            animY += stepY;
            repaint();
            // serviceRepaints makes each frame paint before the sleep, which is how the movement
            // shows on screen.
            serviceRepaints();

            try {
                Thread.currentThread().sleep(cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }

            q++;
        }
        redrawNeeded = false;
        animatingCard = false;
        // The waste keeps only the newest card: adding the card and then dropping element 0 leaves
        // one entry.
        reserveCards.addElement(card);
        if (reserveCards.size() > 1) {
            reserveCards.removeElementAt(0);
        }
        repaint();
        if (this.isWon()) {
            won = true;
            repaint();
        }
        // Calls saveRecord only once the card is on the waste, so the stored state includes the
        // finished move.
        saveRecord();
        busy = false;
        idle = false;
    }

    /**
     * Sets won to true only when all three peak slots are null and returns it. The first time this
     * happens while locked is clear, it records the win's statistics and deletes the saved game.
     */
    public final boolean isWon() {
        this.won = true;
        if (columns[0].elementAt(0) != null || columns[0].elementAt(1) != null
                || columns[0].elementAt(2) != null) {
            this.won = false;
        }
        if (!locked && won) {
            // A win sets the score to 52 whatever it was before.
            score = 52;
            GameStore.saveGamesWon(GameStore.loadSavedSeconds("TriPeaks"), "TriPeaks");

            GameStore.loadSavedSeconds("TriPeaks");

            int b = GameStore.loadShortestTime("TriPeaks");
            // A stored shortest time of 0 is treated as no record, so the current time is saved.
            if (b == 0) {
                GameStore.saveShortestTime(elapsedSeconds, "TriPeaks");
            } else if (b > elapsedSeconds) {
                GameStore.saveShortestTime(elapsedSeconds, "TriPeaks");
            }
            // save the curent win streak
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("TriPeaks") + 1, "TriPeaks");
            // save 0 lose streak since game was won thus cant have a lose streak
            GameStore.saveCurrentLoseStreak(0, "TriPeaks");
            int d = GameStore.loadCurrentWinStreak("TriPeaks");
            // if the win streak is longer than save as longest
            if (d > GameStore.loadLongestWinStreak("TriPeaks")) {
                GameStore.saveLongestWinStreak(d, "TriPeaks");
            }
            // record the high score and date
            Calendar rightNow = Calendar.getInstance();
            // The date string is day/month/year, with 1 added to the zero-based Calendar month.
            String q = rightNow.get(rightNow.DAY_OF_MONTH)
                    + "/" + (rightNow.get(rightNow.MONTH) + 1)
                    + "/" + rightNow.get(rightNow.YEAR);
            GameStore.saveHighScore(score, q, "TriPeaks");

            GameStore.deleteGame("TriPeaks");
            // locked stops the statistics from being recorded again on the isWon calls that
            // follow, including the one in every paint.
            locked = true;
        }
        return won;

    }
}
