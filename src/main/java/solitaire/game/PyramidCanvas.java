/*
 * Runs a Pyramid solitaire table on a MIDP canvas. The table is a seven-row pyramid in columns
 * (row i, slot j), a face-down stock, two face-up waste slots in reserveCards and a second waste
 * pile underneath them. keyPressed and pointerPressed move a cursor made of selectedZone,
 * selectedRow and selectedCol, and turn a press into tryMove or getCardWaste. Those remove a king
 * alone, or a pair whose values add up to 11 with an ace counted as 0, then start a slide. A
 * half-made pair waits in fromColumn/srcRow for a pyramid card or selectedWaste for a waste card;
 * paint draws everything from this shared state.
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

public final class PyramidCanvas extends GameScreen {

    /**
     * Cards drawn by paint while showSelect or showMatch is set; pointerPressed fills it with a
     * one-card array holding the touched waste card.
     */
    Card[] selCard;
    private Image emptySlot;
    private Image green;
    Image movingImage;
    /**
     * Top-left x and y of each of the 28 pyramid slots in triangle order, where row r starts at
     * index r(r+1)/2 (0, 1, 3, 6, 10, 15, 21). It is computed once by layoutPyramid on a fresh
     * deal and loaded from storage for a saved game; touch hit-tests and slide start and end
     * points read it.
     */
    private int[][] cardPos = new int[28][2];
    Image def;
    /**
     * True only until the first layoutPyramid after a new deal; the constructor clears it for a
     * restored game so the stored positions are kept.
     */
    private boolean restart = true;
    /**
     * Horizontal step in waste x: selectedWaste * 22 * 3 / 2 gives 0 for the left waste slot and
     * 33 for the right one.
     */
    private int cardOffset = 22;
    /**
     * Cursor row in the pyramid, 0 at the apex and 6 at the base; a touch on a covered card or on
     * nothing sets it to -1.
     */
    int selectedRow = 6;
    Image cardImg;
    /**
     * Vertical gap between the cards of the stack paint draws for showSelect.
     */
    private int rowGap = 3;
    /**
     * Set by getCardWaste; when false, animationTemp appends a slot to reserveCards before it puts
     * the new card in index 1.
     */
    private boolean wasteTaken = false;
    /**
     * Row of the pyramid card picked as the first card of a pair, read together with fromColumn;
     * -1 when none is pending.
     */
    int srcRow = 6;
    int tX = 0;
    /**
     * Set on each pairing move to the cursor column or to the waste slot involved.
     */
    int wasteSlot;
    int tY = 0;
    boolean sliding = false;
    private int[] oldX;
    private int[] oldY;
    private int[] cardPosC;
    private int[] cardPosR;
    private boolean doingDamageRepair = false;
    /**
     * While set, paint draws selCard at cardPosC/cardPosR with the green overlay.
     */
    private boolean showMatch = false;
    /**
     * cardPos index used as an end point of the slide that animation starts; for moves that end on
     * a waste slot it holds the source card's index.
     */
    private int targetIndex = -1;
    /**
     * Top-left of movingImage while a card slides; animationTemp leaves it at the slide's end
     * point.
     */
    int moveX = 0;
    int moveY = 0;
    /**
     * True when a pair's slide ends on a pyramid card, false when it ends on a waste slot.
     */
    boolean fromPyramid;
    boolean showSelect = false;
    /**
     * 0 for the pyramid, 1 for the stock and waste row. In zone 1, selectedCol 0 is the stock, 1
     * the left waste slot (reserveCards index 1) and 2 the right one (index 0).
     */
    int selectedZone = 0;
    int selectedCol = 0;
    /**
     * board[0] is the y where the pyramid area ends: touches above it hit-test cardPos, and
     * touches below it hit the stock and waste. layoutPyramid sets it on each paint.
     */
    int[] board = new int[2];
    int h0;
    /**
     * Horizontal distance between neighbouring cards of a row; the constructor and each
     * layoutPyramid set it to 25.
     */
    int tStnL = 6;
    /**
     * Number of equal steps animationTemp splits a stock-to-waste move into.
     */
    int animSteps = 8;
    boolean instructionsOn = false;
    /**
     * Once set, keyPressed drops every key except -6 and paint shows the win box.
     */
    boolean showGameOver = false;
    /**
     * Guards isWon so the win statistics are written once per game.
     */
    boolean complete = false;
    /**
     * True while a slide started by animation runs; pointerPressed, pointerReleased and keyPressed
     * drop input meanwhile.
     */
    boolean gettingCardAnim = false;
    boolean redraw = false;
    boolean deselect = false;
    /**
     * Set by pointerPressed so that the keyPressed call it makes keeps selectionActive true; the
     * next keyPressed clears it.
     */
    private boolean reload = false;

    public PyramidCanvas(Solitaire midlet, Display display) {
        super(midlet, display);
        selectedZone = 0;
        tStnL = 2;
        cardImages = GameStore.loadCardImages(2);
        // A saved game comes first: its positions come from storage, so restart is cleared and
        // layoutPyramid neither recomputes nor resaves them.
        if (GameStore.hasSavedStack("Pyramid")) {
            idle = false;
            cardPos = GameStore.loadCardPositions("Pyramid");
            restart = false;
            restoreState();
        } else {
            // dealLayout returns a Vector whose element 0 is the array of seven pyramid rows and
            // element 1 the remaining stock.
            Vector dealt = GameStore.dealLayout(deck.getCards(), 3);
            columns = (Vector[]) dealt.elementAt(0);
            stockCards = (Vector) dealt.elementAt(1);

            // reserveCards is kept at two slots, index 1 drawn on the left and index 0 on the
            // right, with null marking an empty slot.
            reserveCards.addElement(null);
            reserveCards.addElement(null);
            saveRecord();

            pauseStartMillis = (int) System.currentTimeMillis();
        }
        try {
            // Image paths pick the theme with midlet.variant + 1; cardBackA and cardBackB are the
            // in-between frames animationTemp shows while a stock card turns over.
            cardBack = Image.createImage("/cards/2/s" + (midlet.variant + 1) + "_card.png");
            emptySlot = Image.createImage("/cards/2/sink_empty.png");
            cardImg = Image.createImage("/cards/2/color_overlay2.png");
            green = Image.createImage("/cards/2/green_overlay.png");
            // def keeps the normal overlay so code can switch cardImg to green and back.
            def = cardImg;
            background = Image.createImage("/s" + (midlet.variant + 1) + "_back.jpg");
            cardBackA = Image.createImage("/cards/2/s" + (midlet.variant + 1) + "_card2.png");
            cardBackB = Image.createImage("/cards/2/s" + (midlet.variant + 1) + "_card3.png");

            // 25 matches the 3 + 22 that layoutPyramid sets on every paint.
            tStnL = 25;

            // Each pyramid and stock card gets its face from cardImages under the key rank + suit
            // * 13 as a string; rank 5 of suit 2, for example, gives "31". This also runs for a
            // restored game.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < columns[i].size(); j++) {
                    if (columns[i].elementAt(j) != null) {
                        Card card = (Card) columns[i].elementAt(j);
                        ((Card) columns[i].elementAt(j)).image = (Image) cardImages.get("" + (card.rank + (card.suit * 13)));
                    }
                }
            }

            for (int i = 0; i < stockCards.size(); i++) {
                Card card = (Card) stockCards.elementAt(i);
                ((Card) stockCards.elementAt(i)).image = (Image) cardImages.get("" + (card.rank + (card.suit * 13)));
            }
        } catch (IOException e) {
            // A failed image load is only printed; construction goes on with whatever images were
            // created.
            System.out.println("IOException" + e);
        }
        selectedCol = 0;
    }

    /**
     * Draws in layers so that later ones cover earlier ones: the table (skipped while undoActive),
     * then buttons and the time bar, then the selection and match overlays, then the sliding card,
     * then message boxes, and last the landscape warning.
     */
    protected final void paint(Graphics g) {
        System.out.println("timeInSecs " + elapsedSeconds);

        if (!undoActive) {
            System.out.println("deselect " + deselect);

            // screenWidth and buttonY are read from the canvas size on each paint; buttonY is the
            // full height, and pointerPressed measures its button band from it.
            screenWidth = getWidth();
            buttonY = getHeight();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, buttonY);
            g.setColor(125, 125, 124);
            g.drawImage(background, 0, 16, Graphics.TOP | Graphics.LEFT);

            // layoutPyramid must run before drawStock and drawWaste because it sets board[0],
            // which both use for their y.
            layoutPyramid(g, 17);
            drawStock(g, 85 + 69);
            drawWaste(g);
        } else {
            System.out.println("is undo");
        }

        drawButtons(g);
        ScreenRenderer.drawTimeBar(g, this, elapsedSeconds, moveCount, score);

        if (showSelect) {
            for (int i = 0; i < selCard.length; i++) {
                g.drawImage(selCard[i].image, tX, tY + (cardHeight + rowGap) * i, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cardImg, tX, tY + (cardHeight + rowGap) * i, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (showMatch) {
            // cardImg is green only during this loop and goes back to def right after it.
            cardImg = green;
            for (int i = 0; i < selCard.length; i++) {
                g.drawImage(selCard[i].image, cardPosC[i], cardPosR[i], Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(green, cardPosC[i], cardPosR[i], Graphics.HCENTER | Graphics.BOTTOM);
            }
            cardImg = def;
        }

        // movingImage at moveX and moveY is the card sliding from the stock or the pyramid
        // during an animation.
        if (sliding && movingImage != null) {
            // With the overlay drawn over it, the sliding card keeps the overlay's look during the
            // slide.
            g.drawImage(movingImage, moveX, moveY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(cardImg, moveX, moveY, Graphics.TOP | Graphics.LEFT);
        } else if (redraw) {
            g.drawImage(movingImage, moveX, moveY, Graphics.TOP | Graphics.LEFT);
        }

        if (showGameOver) {
            System.out.println("At gameOver ");
            ScreenRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
        }

        if (message != null) {
            ScreenRenderer.drawInfoBox(g, this, message);
        }

        // The ScreenRenderer images are loaded on the first paint only.
        if (!instructionsOn) {
            ScreenRenderer.loadImages();
            instructionsOn = true;
        }

        // Drawn last so the warning covers the whole table when the canvas is wider than tall.
        if (getWidth() > getHeight()) {
            ScreenRenderer.drawInfoScreen(g, this, "Landscape view is not supported. Please switch back to Portrait view.");
        }
    }

    protected final void hideNotify() {
        // The game clock runs only while the canvas is shown; showNotify restarts it.
        stopClock();
    }

    protected final void showNotify() {
        startClock();
    }

    /**
     * Draws each non-null pyramid card with its cursor and blink overlays, and on a fresh deal
     * fills cardPos. l counts only non-null slots, so cardPos gets the triangle order only when
     * every slot is filled, as on a new deal. The y argument is not used; row i is drawn at 17 +
     * 16 * i.
     */
    private void layoutPyramid(Graphics g, int y) {

        int l = 0;

        tStnL = 3;
        tStnL += 22;
        if (columns == null) {
            return;
        }

        for (int i = 0; i < 7; i++) {

            h0 = 16;
            for (int j = 0; j < columns[i].size(); j++) {

                if (columns[i].elementAt(j) != null) {

                    if (restart) {
                        // For example, base row slot 0 gives x = 0 + 0 + 2 = 2 and y = 17 + 96 =
                        // 113, and the apex gives x = 66 + 2 = 68 and y = 17.
                        cardPos[l][0] = 11 * (6 - i) + tStnL * j + 2;
                        cardPos[l][1] = 17 + (i << 4);
                    }

                    // Each row above the base moves right by half the card image width plus 2
                    // pixels per row, so the rows centre over one another.
                    g.drawImage(((Card) columns[i].elementAt(j)).image,
                            ((Card) columns[i].elementAt(j)).image.getWidth() / 2 * (6 - i) + 2 + tStnL * j + ((6 - i) << 1),
                            17 + (i << 4), Graphics.TOP | Graphics.LEFT);

                    // Cursor overlay on the zone-0 card at selectedRow/selectedCol. It is left off
                    // when fromColumn equals selectedCol while selectionActive is false, and while
                    // the showSelect stack is shown.
                    if ((selectedZone == 0 & selectedRow == i) && selectedCol == j && (fromColumn != selectedCol || selectionActive) && !showSelect) {
                        g.drawImage(cardImg, 11 * (6 - i) + 2 + tStnL * j + ((6 - i) << 1), 17 + (i << 4), Graphics.TOP | Graphics.LEFT);
                    }

                    // While blinkOn is set, the pending source card at srcRow/fromColumn gets the
                    // overlay as well.
                    if (srcRow == i && fromColumn == j && blinkOn) {
                        g.drawImage(cardImg, 11 * (6 - i) + 2 + tStnL * j + ((6 - i) << 1), 17 + (i << 4), Graphics.TOP | Graphics.LEFT);
                    }

                    l++;
                }
            }
        }
        // Positions are saved once and restart is cleared, so later paints only draw.
        if (restart) {
            GameStore.saveCardPositions(cardPos, "Pyramid");
            restart = false;
        }
        // With a 30-pixel overlay, for example, board[0] is 159.
        board[0] = 129 + cardImg.getHeight();
    }

    private void drawStock(Graphics g, int y) {

        // The y argument is replaced: the bottom edge of the stock row is board[0] + 4 + overlay
        // height - 12, which is 181 for a 30-pixel overlay with board[0] 159.
        y = board[0] + 4 + cardImg.getHeight() - 12;
        if (stockCards.size() == 0) {
            // The empty-slot image shows only while recycleCount is below 2; after that the stock
            // area stays blank.
            if (recycleCount < 2) {
                g.drawImage(emptySlot, 10, y, Graphics.LEFT | Graphics.BOTTOM);
                if (selectedZone == 1 && selectedCol == 0) {
                    g.drawImage(cardImg, 10, y, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        } else {
            // One back is drawn per card, each 2 pixels further right, so 24 cards span 46 pixels;
            // the cursor overlay goes on the rightmost back at 10 + 2 * size - 2.
            for (int i = 0; i < stockCards.size(); i++) {
                g.drawImage(cardBack, 10 + (i * 2), y, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (selectedZone == 1 && selectedCol == 0) {
                g.drawImage(cardImg, 10 + ((stockCards.size() * 2) - 2), y, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        board[1] = 154;
    }

    private void drawWaste(Graphics g) {

        // Waste cards share the stock row's bottom edge so both sit on one line.
        int y = board[0] + 4 + cardImg.getHeight() - 12;

        if (reserveCards.size() != 0) {
            for (int i = 0; i < reserveCards.size(); i++) {
                // With only one slot in the vector, index 0 is drawn at the left position
                // screenWidth / 2 + 5.
                if (reserveCards.size() == 1) {

                    if (reserveCards.elementAt(0) != null) {
                        g.drawImage(((Card) reserveCards.elementAt(i)).image, (screenWidth / 2) + (cardImg.getWidth() * i / 2) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        if (selectedZone == 1 && selectedCol == i + 1 && selectedWaste + 1 != selectedCol) {
                            g.drawImage(cardImg, (screenWidth / 2) + (cardImg.getWidth() * i) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        }

                        if (selectedWaste + 1 == i + 1 && blinkOn) {
                            g.drawImage(cardImg, (screenWidth / 2) + (cardImg.getWidth() * i) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }

                } else {
                    // With two slots, i = 0 draws index 1 at screenWidth / 2 + 5 and i = 1 draws
                    // index 0 one and a half card widths further right. A 22-pixel overlay on a
                    // 240-pixel screen, for example, gives x 125 and 158.
                    if (reserveCards.elementAt(1 - i) != null) {
                        g.drawImage(((Card) reserveCards.elementAt(1 - i)).image, (screenWidth / 2) + (cardImg.getWidth() * i) + (cardImg.getWidth() / 2 * i) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        // The cursor overlay for column i + 1 is left off when that slot is the
                        // chosen waste card on a key press, because the blink overlay below marks
                        // it.
                        if (selectedZone == 1 && selectedCol == i + 1 && (selectedWaste + 1 != selectedCol || selectionActive)) {
                            g.drawImage(cardImg, (screenWidth / 2) + (cardImg.getWidth() * i) + (cardImg.getWidth() / 2 * i) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        }

                        if (selectedWaste + 1 == i + 1 && blinkOn) {
                            g.drawImage(cardImg, (screenWidth / 2) + (cardImg.getWidth() * i) + (cardImg.getWidth() / 2 * i) + 5, y, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }
                }
            }
        } else {
            // An empty vector is refilled with two null slots during paint, so later code that
            // reads indexes 0 and 1 finds both.
            reserveCards.addElement(null);
            reserveCards.addElement(null);
        }

    }

    /**
     * Handles a real key or one forwarded from pointerPressed: it moves the cursor between the
     * pyramid and the stock/waste row or acts on the card under it, then calls handleKey and
     * repaints. Several waste-row branches return early and skip both.
     */
    public final synchronized void keyPressed(int keyCode) {

        // The flag tells forwarded touches from real keys: touches keep selectionActive true,
        // which stops tryMove from starting a blink, while real keys clear it.
        if (reload) {
            reload = false;
            selectionActive = true;
        } else {
            selectionActive = false;
        }

        // After a win, only the -6 key (the left soft button band in pointerPressed) gets through.
        if (showGameOver && (keyCode != -6)) {
            return;
        }

        // Keys wait, as touches do, until a sliding card has landed: the slide clears the card
        // under the cursor when it ends.
        if (gettingCardAnim) {
            return;
        }

        // A touch on no free card leaves selectedRow at -1; keys go on from the bottom row, on the
        // first free card, as Right does past the end of that row.
        if (selectedRow == -1) {
            selectedRow = 6;
            if (selectedZone == 0) {
                seekRowForward(0);
            }
        }

        // -5 acts on the cursor. In the pyramid, a waste card already chosen pairs with the cursor
        // card; otherwise a king goes at once, any other card becomes the pending source, and with
        // a source pending tryMove tries the pair.
        if (keyCode == -5) {
            if (selectedZone == 0) {
                if (selectedWaste != -1) {
                    tryMove();
                } else if (fromColumn == -1) {
                    // Removing a king here also refills waste index 0 from the top of secondWaste
                    // when that slot is empty, and checks for a win, which the pyramid king branch
                    // in tryMove does not do.
                    if (((Card) columns[selectedRow].elementAt(selectedCol)) != null && ((Card) columns[selectedRow].elementAt(selectedCol)).rank == Card.KING) {
                        columns[selectedRow].setElementAt(null, selectedCol);
                        score++;
                        if (reserveCards.elementAt(0) == null && secondWaste.size() != 0) {
                            reserveCards.setElementAt(secondWaste.elementAt(secondWaste.size() - 1), 0);
                            secondWaste.removeElementAt(secondWaste.size() - 1);
                        }
                        saveRecord();
                        fromColumn = -1;
                        if (isWon()) {
                            showGameOver = true;
                        }
                    } else {
                        srcRow = selectedRow;
                        fromColumn = selectedCol;
                        startBlink();
                    }
                } else {
                    tryMove();
                }
            } else if (selectedZone == 1 && selectedCol == 0) {
                // On the stock, the press deals a card or recycles the waste.
                getCardWaste();
            } else if ((selectedZone == 1) && (selectedCol == 1)) {
                selectedZone = 1;
                selectedCol = 1;
                tryMove();
            } else if ((selectedZone == 1) && (selectedCol == 2)) {
                selectedZone = 1;
                selectedCol = 2;
                tryMove();
            }
        } else if (keyCode == -4) {

            // Row r has columns 0..r, so while selectedCol < selectedRow the search starts at the
            // next column; at the row's last column it wraps to the base row and searches from
            // column 0.
            if (selectedZone == 0) {
                if (selectedCol < selectedRow) {
                    seekRowForward(selectedCol + 1);
                } else {
                    selectedRow = 6;
                    seekRowForward(0);
                }
            } else if (selectedCol < reserveCards.size()) {
                if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) == null)) {
                    return;
                } else if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 1;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                } else if ((reserveCards.elementAt(1) == null) && (reserveCards.elementAt(0) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 2;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                }
                selectedCol++;
            } else {
                selectedCol = 0;
            }
        } else if (keyCode == -3) {

            System.out.println("LEFT col row " + selectedCol + " " + selectedZone);
            if (selectedZone == 0) {
                // Mirrors the move right: step one column left and search from there with
                // seekCardBack; from column 0 it wraps to the base row and searches from column 6.
                if (selectedCol > 0) {
                    selectedCol--;
                    seekCardBack(selectedCol);
                } else {
                    selectedRow = 6;
                    seekCardBack(6);
                }

            } else if (((selectedZone == 1) && (reserveCards.elementAt(0) == null)) && (reserveCards.elementAt(1) == null)) {
                // With both waste slots empty, the cursor is forced onto the stock.
                selectedCol = 0;
            } else if (selectedCol > 0) {
                if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) == null)) {
                    return;
                } else if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 1;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                } else if ((reserveCards.elementAt(1) == null) && (reserveCards.elementAt(0) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 2;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                }
                selectedCol--;
            } else {
                if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) == null)) {
                    return;
                } else if ((reserveCards.elementAt(0) == null) && (reserveCards.elementAt(1) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 1;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                } else if ((reserveCards.elementAt(1) == null) && (reserveCards.elementAt(0) != null)) {
                    if (selectedCol == 0)
                        selectedCol = 2;
                    else
                        selectedCol = 0;
                    repaint();
                    return;
                }
                // From the stock with both slots filled, the cursor wraps to the right slot,
                // column 2.
                selectedCol = reserveCards.size();
            }
        } else if (keyCode == -1) {
            // Leaving the waste row keeps selectedRow and lets seekCardForward find a card
            // starting at column 0.
            if (selectedZone > 0) {
                selectedZone--;
                seekCardForward(0);
            }

        } else if (keyCode == -2) {
            // With a pyramid card pending, the cursor goes to an occupied waste slot, the left one
            // (column 1) first, so the next -5 can pair them; otherwise it goes to the stock.
            if (fromColumn != -1) {
                if ((reserveCards.elementAt(1) != null))
                    selectedCol = 1;
                else if ((reserveCards.elementAt(0) != null))
                    selectedCol = 2;
                else
                    selectedCol = 0;
            } else {
                selectedCol = 0;
            }
            selectedZone = 1;
        }

        handleKey(keyCode);

        repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Handles the cursor position as the second half of a move or as a single-card removal. Each
     * pair test counts an ace as 0 and needs the two values to add up to 11; a match adds 2 to
     * score and nulls the chosen card or cards, and pyramid-bound slides go through animation.
     * Branches that do not return early end with the win check.
     */
    private void tryMove() {

        System.out.println("a1");

        if (selectedZone == 0) {
            // Touching nothing or a covered card leaves -1 here, and a card already taken leaves
            // null; any of these drops the pending source.
            if (selectedRow == -1 || selectedCol == -1 || ((Card) columns[selectedRow].elementAt(selectedCol)) == null) {
                fromColumn = -1;
                selectedRow = -1;
                return;
            }

            if (selectedWaste != -1) {

                // With two slots, selectedWaste 0 means index 1 (left) and 1 means index 0
                // (right), matching selectedWaste = selectedCol - 1; with one slot the index is
                // always 0.
                int c8 = ((Card) reserveCards.elementAt(reserveCards.size() == 1 ? 0 : 1 - selectedWaste)).rank;
                int c9 = ((Card) columns[selectedRow].elementAt(selectedCol)).rank;

                Card a = ((Card) reserveCards.elementAt(reserveCards.size() == 1 ? 0 : 1 - selectedWaste));
                c8 = (c8 == Card.ACE ? 0 : c8);
                c9 = (c9 == Card.ACE ? 0 : c9);

                // Values 4 and 7, for example, add up to 11 and match. Only the waste card is
                // nulled at this point; the pyramid card is still in place when the slide starts.
                if ((c8 + c9) == 11) {
                    cardImg = green;
                    repaint();
                    reserveCards.setElementAt(null, reserveCards.size() == 1 ? 0 : 1 - selectedWaste);
                    cardImg = green;
                    score += 2;
                    fromPyramid = true;
                    wasteSlot = selectedCol;
                    // cardPos index of a pyramid card: rows start at 0, 1, 3, 6, 10, 15, 21
                    if (selectedRow == 6) {
                        targetIndex = 21 + selectedCol;
                    } else if (selectedRow == 5) {
                        targetIndex = 15 + selectedCol;
                    } else if (selectedRow == 4) {
                        targetIndex = 10 + selectedCol;
                    } else if (selectedRow == 3) {
                        targetIndex = 6 + selectedCol;
                    } else if (selectedRow == 2) {
                        targetIndex = 3 + selectedCol;
                    } else if (selectedRow == 1) {
                        targetIndex = 1 + selectedCol;
                    } else {
                        targetIndex = selectedCol;
                    }

                    System.out.println("ANIM2 " + selectedWaste);
                    // The slide starts at the waste slot's x (screenWidth / 2 + 5, plus 33 when
                    // selectedWaste is 1) and y board[0] - 8, and ends at the target card's
                    // cardPos; row 4 column 2, for example, gives index 12.
                    animation(a, (screenWidth / 2) + 5 + (selectedWaste * cardOffset * 3 / 2), board[0] + 4 - 12, cardPos[targetIndex][0], cardPos[targetIndex][1]);
                }

                // Pending state is cleared whether or not the pair matched, so a failed pair needs
                // both cards picked again.
                fromColumn = -1;
                selectedWaste = -1;

            } else if (fromColumn == -1) {

                // A king is removed on its own for 1 point, with cardImg set to green and back to
                // def around the change.
                if (((Card) columns[selectedRow].elementAt(selectedCol)).rank == Card.KING) {
                    cardImg = green;
                    repaint();
                    columns[selectedRow].setElementAt(null, selectedCol);
                    score++;
                    saveRecord();
                    cardImg = def;
                    repaint();
                    fromColumn = -1;
                    srcRow = -1;

                } else {
                    fromColumn = selectedCol;
                    srcRow = selectedRow;
                    // A touch selection skips the blink and shows the cursor overlay instead.
                    if (!selectionActive) {
                        startBlink();
                    }
                }
            } else if (srcRow != -1) {

                System.out.println("a2");

                // Either card may already be gone, for example after a slide; both checks drop the
                // pending source.
                if (columns[srcRow].elementAt(fromColumn) == null) {
                    fromColumn = -1;
                    return;
                }

                if (columns[selectedRow].elementAt(selectedCol) == null) {
                    fromColumn = -1;
                    return;
                }

                Card a = ((Card) columns[srcRow].elementAt(fromColumn));

                int c8 = ((Card) columns[srcRow].elementAt(fromColumn)).rank;

                int c9 = ((Card) columns[selectedRow].elementAt(selectedCol)).rank;

                c8 = (c8 == Card.ACE ? 0 : c8);
                c9 = (c9 == Card.ACE ? 0 : c9);

                if ((c8 + c9) == 11) {
                    cardImg = green;
                    repaint();
                    columns[srcRow].setElementAt(null, fromColumn);
                    score += 2;

                    fromPyramid = true;
                    wasteSlot = selectedCol;

                    if (selectedRow == 6) {
                        targetIndex = 21 + selectedCol;
                    } else if (selectedRow == 5) {
                        targetIndex = 15 + selectedCol;
                    } else if (selectedRow == 4) {
                        targetIndex = 10 + selectedCol;
                    } else if (selectedRow == 3) {
                        targetIndex = 6 + selectedCol;
                    } else if (selectedRow == 2) {
                        targetIndex = 3 + selectedCol;
                    } else if (selectedRow == 1) {
                        targetIndex = 1 + selectedCol;
                    } else {
                        targetIndex = selectedCol;
                    }
                    int k;

                    // k is the source card's cardPos index; srcRow 5 column 3, for example, gives
                    // 18. The slide runs from the source's position to the target's.
                    if (srcRow == 6) {
                        k = 21 + fromColumn;
                    } else if (srcRow == 5) {
                        k = 15 + fromColumn;
                    } else if (srcRow == 4) {
                        k = 10 + fromColumn;
                    } else if (srcRow == 3) {
                        k = 6 + fromColumn;
                    } else if (srcRow == 2) {
                        k = 3 + fromColumn;
                    } else if (srcRow == 1) {
                        k = 1 + fromColumn;
                    } else {
                        k = fromColumn;
                    }

                    System.out.println("ANIM3");
                    animation(a, cardPos[k][0], cardPos[k][1], cardPos[targetIndex][0], cardPos[targetIndex][1]);
                }

                // Cleared whether or not the pair matched.
                fromColumn = -1;
                srcRow = -1;
            }
        } else if (selectedCol == 1 && selectedZone == 1) {

            System.out.println("a3 " + reserveCards.size());
            if (reserveCards.elementAt(1) == null) {
                System.out.println("returning because Null");
                return;
            }

            // A waste card is already chosen and the right slot is filled: the card at index
            // selectedWaste (0 with one slot) is compared with index selectedCol - 1, which is 0
            // here. On a match the slide starts from that card toward the left slot's x, and only
            // index 0 is nulled.
            if (selectedWaste != -1) {
                if (reserveCards.elementAt(0) != null) {
                    System.out.println("WASTE PICKED pickAt " + selectedWaste + " " + fromColumn);
                    System.out.println("col row " + selectedCol + " " + selectedZone);

                    int c8 = ((Card) reserveCards.elementAt((0))).rank;

                    System.out.println("c " + c8);

                    c8 = ((Card) reserveCards.elementAt((reserveCards.size() == 1 ? 0 : selectedWaste))).rank;

                    System.out.println("blah " + c8);

                    int c9 = (((Card) reserveCards.elementAt(selectedCol - 1)).rank);

                    System.out.println("a b " + c8 + " " + c9);

                    c8 = (c8 == Card.ACE ? 0 : c8);
                    c9 = (c9 == Card.ACE ? 0 : c9);

                    if ((c8 + c9) == 11) {
                        cardImg = green;
                        repaint();
                        score += 2;
                        fromPyramid = false;
                        wasteSlot = selectedCol;

                        Card a2 = (Card) reserveCards.elementAt(selectedCol - 1);
                        System.out.println("ANIM4");
                        animation(a2, (screenWidth / 2) + (selectedWaste * cardOffset * 3 / 2) + 5, board[0] + 4 - 12, ((screenWidth / 2) + 5), board[0] + 4 - 12);

                        reserveCards.setElementAt(null, selectedCol - 1);
                    }
                }
                selectedWaste = -1;
                fromColumn = -1;
                srcRow = -1;

            } else if (fromColumn == -1) {

                // With nothing pending, a king in index 1 is removed; any other card becomes the
                // chosen waste card with selectedWaste 0.
                if (((Card) reserveCards.elementAt(selectedCol)).rank == Card.KING) {
                    cardImg = green;
                    repaint();
                    reserveCards.setElementAt(null, selectedCol);
                    score++;
                    // Index 0 is filled from the top of secondWaste when it is empty, so the waste
                    // always shows what lies under it.
                    if (reserveCards.elementAt(0) == null && secondWaste.size() != 0) {
                        reserveCards.setElementAt(secondWaste.elementAt(secondWaste.size() - 1), 0);
                        secondWaste.removeElementAt(secondWaste.size() - 1);
                    }
                    saveRecord();
                    cardImg = def;
                    repaint();
                    fromColumn = -1;
                    srcRow = -1;

                } else {
                    selectedWaste = selectedCol - 1;
                    if (!selectionActive) {
                        startWasteBlinking();
                    }
                }
            } else {

                if (srcRow == -1 || fromColumn == -1) {
                    return;
                }

                if (((Card) columns[srcRow].elementAt(fromColumn)) == null) {
                    return;
                }

                // The pair needs two slots with index 1 filled; each guard returns before the win
                // check.
                if (reserveCards.size() == 1 || ((Card) reserveCards.elementAt(reserveCards.size() == 1 ? 0 : 1)) == null) {
                    return;
                }

                if (srcRow == -1) {
                    return;
                }

                int c8 = ((Card) columns[srcRow].elementAt(fromColumn)).rank;

                int c9 = ((Card) reserveCards.elementAt(1)).rank;

                c8 = (c8 == Card.ACE ? 0 : c8);
                c9 = (c9 == Card.ACE ? 0 : c9);
                // Pyramid source against the left slot: the source is nulled and slides from its
                // cardPos (targetIndex holds the source index here) to the left slot at
                // screenWidth / 2 + 5.
                if ((c8 + c9) == 11) {
                    cardImg = green;
                    repaint();
                    Card aa = ((Card) columns[srcRow].elementAt(fromColumn));
                    columns[srcRow].setElementAt(null, fromColumn);
                    score += 2;
                    fromPyramid = false;
                    wasteSlot = 1;

                    if (srcRow == 6) {
                        targetIndex = 21 + fromColumn;
                    } else if (srcRow == 5) {
                        targetIndex = 15 + fromColumn;
                    } else if (srcRow == 4) {
                        targetIndex = 10 + fromColumn;
                    } else if (srcRow == 3) {
                        targetIndex = 6 + fromColumn;
                    } else if (srcRow == 2) {
                        targetIndex = 3 + fromColumn;
                    } else if (srcRow == 1) {
                        targetIndex = 1 + fromColumn;
                    } else {
                        targetIndex = fromColumn;
                    }

                    System.out.println("ANIM5");
                    animation(aa, cardPos[targetIndex][0], cardPos[targetIndex][1], ((screenWidth / 2) + 5), board[0] + 4 - 12);

                    fromColumn = -1;
                    srcRow = -1;

                }

            }
        } else if (selectedCol == 2 && selectedZone == 1) {
            System.out.println("a4");
            // Right waste slot (index 0) is under the cursor; an empty slot ends the call before
            // the win check.
            if (reserveCards.elementAt(0) == null) {
                return;
            }
            if (selectedWaste != -1) {
                // Two waste cards: on a match both index selectedWaste (0 with one slot) and index
                // 0 are nulled with no slide, then index 0 is refilled from secondWaste.
                int c8 = ((Card) reserveCards.elementAt(reserveCards.size() == 1 ? 0 : selectedWaste)).rank;
                int c9 = ((Card) reserveCards.elementAt(selectedCol - 1)).rank;

                c8 = (c8 == Card.ACE ? 0 : c8);
                c9 = (c9 == Card.ACE ? 0 : c9);
                if ((c8 + c9) == 11) {
                    cardImg = green;
                    repaint();
                    reserveCards.setElementAt(null, (reserveCards.size() == 1 ? 0 : selectedWaste));
                    reserveCards.setElementAt(null, selectedCol - 1);
                    score += 2;
                    if (reserveCards.elementAt(0) == null && secondWaste.size() != 0) {
                        reserveCards.setElementAt(secondWaste.elementAt(secondWaste.size() - 1), 0);
                        secondWaste.removeElementAt(secondWaste.size() - 1);
                    }
                    saveRecord();
                    cardImg = def;
                    repaint();
                }

                selectedWaste = -1;

            } else if (fromColumn != -1) {

                if (srcRow == -1 || fromColumn == -1) {
                    return;
                }

                if (((Card) columns[srcRow].elementAt(fromColumn)) == null) {
                    return;
                }

                if (((Card) reserveCards.elementAt(0)) == null) {
                    return;
                }

                if (srcRow == -1) {
                    return;
                }

                // Pyramid source against the right slot; the slide ends at screenWidth / 2 + 1.5
                // card widths + 5, the right slot's x in drawWaste.
                int c8 = ((Card) columns[srcRow].elementAt(fromColumn)).rank;
                int c9 = ((Card) reserveCards.elementAt(0)).rank;

                c8 = (c8 == Card.ACE ? 0 : c8);
                c9 = (c9 == Card.ACE ? 0 : c9);
                if ((c8 + c9) == 11) {
                    cardImg = green;
                    repaint();
                    Card aa = ((Card) columns[srcRow].elementAt(fromColumn));
                    columns[srcRow].setElementAt(null, fromColumn);
                    score += 2;
                    fromPyramid = false;
                    wasteSlot = 0;

                    if (srcRow == 6) {
                        targetIndex = 21 + fromColumn;
                    } else if (srcRow == 5) {
                        targetIndex = 15 + fromColumn;
                    } else if (srcRow == 4) {
                        targetIndex = 10 + fromColumn;
                    } else if (srcRow == 3) {
                        targetIndex = 6 + fromColumn;
                    } else if (srcRow == 2) {
                        targetIndex = 3 + fromColumn;
                    } else if (srcRow == 1) {
                        targetIndex = 1 + fromColumn;
                    } else {
                        targetIndex = fromColumn;
                    }

                    System.out.println("ANIM6");
                    animation(aa, cardPos[targetIndex][0], cardPos[targetIndex][1], (screenWidth / 2) + cardImg.getWidth() + (cardImg.getWidth() / 2) + 5, board[0] + 4 - 12);

                }

                fromColumn = -1;
                srcRow = -1;

            } else {
                // With nothing pending, a king at index 0 is removed and the slot refilled from
                // secondWaste; any other card becomes the chosen waste card with selectedWaste 1.
                if (((Card) reserveCards.elementAt(0)) != null && ((Card) reserveCards.elementAt(0)).rank == Card.KING) {
                    cardImg = green;
                    repaint();
                    reserveCards.setElementAt(null, 0);

                    score++;
                    if (reserveCards.elementAt(0) == null && secondWaste.size() != 0) {
                        reserveCards.setElementAt(secondWaste.elementAt(secondWaste.size() - 1), 0);
                        secondWaste.removeElementAt(secondWaste.size() - 1);
                    }
                    fromColumn = -1;
                    saveRecord();
                    cardImg = def;
                    repaint();
                } else {
                    selectedWaste = selectedCol - 1;
                    if (!selectionActive) {
                        startWasteBlinking();
                    }
                }
            }
        }

        System.out.println("a5");
        // isWon also records the win statistics the first time the end condition holds.
        if (isWon()) {
            System.out.println("a6");
            showGameOver = true;
            repaint();
        }
    }

    /**
     * Turns a touch into cursor changes and then the same actions a key would take. The bottom
     * band acts as the soft buttons, the pyramid area is hit-tested against cardPos and then
     * tryMove runs, and the lower area picks the stock or a waste slot.
     */
    protected final void pointerPressed(int x, int y) {
        selectionActive = true;
        reload = true;

        if (gettingCardAnim) {
            return;
        }
        // The band starts 27 pixels above the bottom; the left 80 pixels send -6, the right 80
        // send -7, and the middle does nothing.
        if (y > (buttonY - 22 - 5)) {
            if (x < 80) {
                keyPressed(-6);
            } else if (x > screenWidth - 80) {
                keyPressed(-7);
            }

            return;
        }
        System.out.println("TOUCH loc[0] " + x + " " + y + " " + board[0]);

        if (y < (board[0])) {
            int temp = -1;
            selectedZone = 0;
            System.out.println("pp6");
            System.out.println("length " + cardPos.length);
            // Scanning from index 27 down checks the base row first, and the loop stops at the
            // first hit that setSelectedFromPt accepts as free and non-null. Each hit box is as
            // wide as the overlay and 16 pixels taller than it.
            for (int i = cardPos.length - 1; i >= 0; i--) {
                System.out.println("i " + i);
                System.out.println("cardPos[i][0] " + cardPos[i][0]);
                System.out.println("cardPos[i][1] " + cardPos[i][1]);
                if (x >= cardPos[i][0] && x <= (cardPos[i][0] + cardImg.getWidth()) && y >= cardPos[i][1] && y <= (cardPos[i][1] + 16 + cardImg.getHeight())) {
                    temp = i;
                    System.out.println("before");
                    setSelectedFromPt(temp);
                    System.out.println("t1 col " + selectedCol);
                    if (selectedRow != -1 && selectedCol != -1 && columns[selectedRow].elementAt(selectedCol) != null) {
                        break;
                    } else {
                        System.out.println("t2 ");
                    }
                }
            }
            System.out.println("pp7");

            // When no hit was accepted, temp is the last hit reached and is rejected again,
            // leaving selectedRow at -1 so tryMove drops the pending source. With no hit at all,
            // temp is -1, the cursor goes to the waste row at column -1, and tryMove only checks
            // for a win.
            setSelectedFromPt(temp);

            System.out.println("pp2");

            tryMove();

            System.out.println("pp3");

        } else {
            // The lower area ends 20 pixels below the bottom edge of the stock and waste row.
            int limit = board[0] + 4 + cardImg.getHeight() - 12 + 20;
            System.out.println("pp4");
            // The stock box runs from x 10 to 30 + card width + 3 pixels per stock card.
            if (x > 10 && x < 30 + cardImg.getWidth() + (stockCards.size() * 3) && y > board[0] + 12 && y < limit) {
                selectedZone = 1;
                selectedCol = 0;
                getCardWaste();
            } else if (reserveCards.size() > 0 && x > (screenWidth / 2) && x < (screenWidth / 2) + cardImg.getHeight() && y > (board[0]) + 12 && y < limit) {
                selectedZone = 1;
                selectedCol = 1;
                selCard = new Card[1];
                oldX = new int[1];
                oldY = new int[1];
                cardPosC = new int[1];
                cardPosR = new int[1];

                for (int i = 0; i < 1; i++) {
                    selCard[0] = (Card) reserveCards.elementAt(1);
                }
                for (int i = 0; i < selCard.length; i++) {
                    oldX[i] = screenWidth / 2;
                    oldY[i] = board[0] + 4;
                }
                tryMove();
            } else if (reserveCards.size() > 0 && x > (screenWidth / 2) + 40 && x < (screenWidth / 2) + 40 + cardImg.getHeight() && y > (board[0]) + 12 && y < limit) {
                selectedZone = 1;
                selectedCol = 2;
                selCard = new Card[1];
                oldX = new int[1];
                oldY = new int[1];
                cardPosC = new int[1];
                cardPosR = new int[1];

                for (int i = 0; i < 1; i++) {
                    selCard[0] = (Card) reserveCards.elementAt(0);
                }
                for (int i = 0; i < selCard.length; i++) {
                    oldX[i] = (screenWidth / 2) + 40;
                    oldY[i] = board[0] + 4;
                }
                tryMove();
            }
            System.out.println("pp5");
        }

        repaint();
    }

    protected final void pointerDragged(int x, int y) {

    }

    protected final void pointerReleased(int x, int y) {

        // A release during a slide is dropped; otherwise the canvas is only redrawn.
        if (gettingCardAnim) {
            return;
        }
        repaint();
        if (y > (buttonY - 22 - 10)) {
            return;
        }
    }

    /**
     * Maps a cardPos index to a row and column with the triangle offsets (12 gives row 4, column
     * 2, for example). The row is kept only when the card is free, with both cards below it at
     * (row + 1, col) and (row + 1, col + 1) gone; a covered card leaves selectedRow at -1.
     * Base-row indices 21 to 27 are always kept. Only indices 0 to 2 set selectedZone, while -1
     * sets the waste row with row and column -1.
     */
    private void setSelectedFromPt(int temp) {

        if (temp == -1) {
            selectedZone = 1;
            selectedRow = -1;
            selectedCol = -1;
            return;
        }

        if (temp < 1) {
            selectedCol = 0;
            selectedZone = 0;
            selectedRow = 0;
            System.out.println("at cardPos 1");
            System.out.println("col " + selectedCol);
            System.out.println("cp .ength " + columns.length);
            System.out.println("cp size " + columns[selectedRow + 1].size());
            // The first test also treats a next row shorter than row + 2 as having no left card
            // below.
            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 0;
                return;
            } else if (columns[selectedRow + 1].elementAt(selectedCol) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                selectedRow = 0;
                return;
            }
            selectedRow = -1;
            return;
        } else if (temp < 3) {
            selectedRow = 1;
            selectedZone = 0;
            selectedCol = (temp - 1);
            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 1;
                return;
            } else if (columns[selectedRow + 1].elementAt(selectedCol) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                selectedRow = 1;
                return;
            }

            selectedRow = -1;
            return;
        } else if (temp < 6) {
            selectedRow = 2;
            selectedCol = (temp - 3);

            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 2;
                return;
            } else if (columns[selectedRow + 1].elementAt(selectedCol) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                selectedRow = 2;
                return;
            }
            selectedRow = -1;
            return;
        } else if (temp < 10) {
            selectedRow = 3;
            selectedCol = (temp - 6);
            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 3;
                return;
            } else if (((Card) columns[selectedRow + 1].elementAt(selectedCol)) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                selectedRow = 3;
                return;
            }

            selectedRow = -1;
            return;
        } else if (temp < 15) {
            selectedRow = 4;
            selectedCol = (temp - 10);
            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 4;
                return;
            } else if (((Card) columns[selectedRow + 1].elementAt(selectedCol)) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                selectedRow = 4;
                return;
            }

            selectedRow = -1;
            return;
        } else if (temp < 21) {
            System.out.println("at cardPos 21");
            selectedRow = 5;
            selectedCol = (temp - 15);
            System.out.println("col " + selectedCol);
            System.out.println("cp .ength " + columns.length);
            System.out.println("cp size " + columns[selectedRow + 1].size());
            if (columns[selectedRow + 1].size() < (selectedRow + 1 + 1) && columns[selectedRow + 1].elementAt(selectedCol) == null) {
                selectedRow = 5;
                return;
            } else if (columns[selectedRow + 1].elementAt(selectedCol) == null && columns[selectedRow + 1].elementAt(selectedCol + 1) == null) {
                System.out.println("is 5");
                selectedRow = 5;
                return;
            }
            selectedRow = -1;
            return;
        } else if (temp < 28) {
            selectedRow = 6;
            selectedCol = (temp - 21);
        }
    }

    /**
     * Deals stock index 0 into the waste, or recycles when the stock is empty. A new card always
     * lands in index 1 (left). If the left slot is already filled, index 0's card goes onto
     * secondWaste and is removed, so the old left card shifts to index 0 and animationTemp appends
     * a new index 1.
     */
    private void getCardWaste() {
        idle = false;

        if (stockCards.size() == 0) {

            System.out.println("HERE@ waste2size wastesize stockSize " + secondWaste.size() + " " + reserveCards.size() + " " + stockCards.size());
            // Recycling is allowed only while recycleCount is below 2. The stock is rebuilt from
            // secondWaste bottom to top, then waste index 0 and 1, skipping nulls, and the waste
            // is reset to two empty slots.
            if ((secondWaste.size() > 0 || reserveCards.size() > 0) && recycleCount < 2) {
                recycleCount++;
                for (int i = 0; i < secondWaste.size(); i++) {
                    if (secondWaste.elementAt(i) != null) {
                        stockCards.addElement(secondWaste.elementAt(i));
                    }
                }
                secondWaste.removeAllElements();

                for (int i = 0; i < reserveCards.size(); i++) {
                    if (reserveCards.elementAt(i) != null) {
                        stockCards.addElement(reserveCards.elementAt(i));
                    }
                }
                reserveCards.removeAllElements();
                reserveCards.addElement(null);
                reserveCards.addElement(null);
                System.out.println("DONE waste2size wastesize stockSize " + secondWaste.size() + " " + reserveCards.size() + " " + stockCards.size());
            }
        } else if (reserveCards.size() == 2) {
            // With the left slot free, wasteTaken is true so animationTemp fills index 1 without
            // appending a slot.
            if (reserveCards.elementAt(1) == null) {
                Card cc = (Card) stockCards.elementAt(0);
                wasteTaken = true;
                stockCards.removeElementAt(0);
                animationTemp(cc, 10 + (2 * stockCards.size()), (board[0] + 4), (screenWidth / 2) + 5, board[0] + 4);
            } else {
                Card cc = (Card) stockCards.elementAt(0);
                if (reserveCards.elementAt(0) != null) {
                    secondWaste.addElement(reserveCards.elementAt(0));
                    System.out.println("WASTEPILE2:-->cardNumber" + ((Card) reserveCards.elementAt(0)).rank);
                }
                reserveCards.removeElementAt(0);
                wasteTaken = false;
                System.out.println("stock" + stockCards.size());
                stockCards.removeElementAt(0);
                System.out.println("stock" + stockCards.size());
                animationTemp(cc, 10 + (2 * stockCards.size()), (board[0] + 4), (screenWidth / 2) + 5, board[0] + 4);
            }
        } else {
            // With fewer than two slots, wasteTaken false makes animationTemp append the slot that
            // index 1 needs.
            wasteTaken = false;
            Card cc = (Card) stockCards.elementAt(0);
            stockCards.removeElementAt(0);
            animationTemp(cc, 10 + (2 * stockCards.size()), (board[0] + 4), (screenWidth / 2) + 5, board[0] + 4);
        }
        // A deal drops any pending pyramid source.
        fromColumn = -1;
        System.gc();

        saveRecord();
    }

    private void startWasteBlinking() {
        // Each call starts a new BlinkThread on this canvas.
        new BlinkThread(this).start();
        idle = false;
    }

    /**
     * Walks from selectedRow at column `row` (the parameter is a column) to a card for the cursor.
     * On the apex row it stops at once, setting column 0 only if the apex card is present. A free
     * card is taken; if either card below is present it steps down a row and one column right.
     * Over empty slots it moves right, wraps to column 0 at the row's end, or moves up a row when
     * two neighbouring slots are empty.
     */
    private void seekCardForward(int row) {
        while (true) {
            if (selectedRow == 0 && ((Card) columns[selectedRow].elementAt(row)) != null) {
                selectedCol = 0;
                return;
            } else if (selectedRow == 0 && ((Card) columns[selectedRow].elementAt(row)) == null) {
                return;
            } else if (selectedRow == 6 && ((Card) columns[selectedRow].elementAt(row)) != null) {
                selectedCol = row;
                return;
            } else if (selectedRow != 6 && ((Card) columns[selectedRow].elementAt(row)) != null && ((Card) columns[selectedRow + 1].elementAt(row)) == null && ((Card) columns[selectedRow + 1].elementAt(row + 1)) == null) {
                selectedCol = row;
                return;
            } else if (selectedRow < 6 && (((Card) columns[selectedRow + 1].elementAt(row)) != null || ((Card) columns[selectedRow + 1].elementAt(row + 1)) != null)) {
                selectedRow += 1;
                seekCardForward(row + 1);
                return;
            } else if (row != columns[selectedRow].size() - 1 && ((Card) columns[selectedRow].elementAt(row)) == null && ((Card) columns[selectedRow].elementAt(row + 1)) != null) {
                seekCardForward(row + 1);
                return;
            } else if (row == columns[selectedRow].size() - 1 && ((Card) columns[selectedRow].elementAt(row)) == null) {
                seekCardForward(0);
                return;
            } else if (((Card) columns[selectedRow].elementAt(row)) == null && ((Card) columns[selectedRow].elementAt(row + 1)) == null) {
                selectedRow -= 1;
            } else {
                return;
            }
        }
    }

    /**
     * Puts the cursor on the first free card at or right of column `row`, scanning columns left to
     * right and, within a column, rows from the base up to row `step`, since row i has only
     * columns 0..i. Starting at column 3, for example, it checks (6,3), (5,3), (4,3), (3,3), then
     * column 4. It returns at once when the cursor is on the apex row.
     */
    private void seekRowForward(int row) {

        if (selectedRow == 0) {
            return;
        }

        System.out.println("step + col + c cp[step].size()" + selectedRow + " " + selectedCol + " " + row + " " + columns[selectedRow].size());

        for (int step = row; step <= 6; step++) {

            for (int i = 6; i >= step; i--) {
                System.out.println("blah");
                System.out.println("i j " + columns[i].size() + "    " + i + " " + step);

                if (columns[i].size() > step && ((Card) columns[i].elementAt(step)) != null) {

                    System.out.println("i is " + i);

                    // Free means the base row, or no card in the next row at step and step + 1,
                    // where a slot past the end of that row counts as empty.
                    if (i == 6 || ((columns[i + 1].size() >= step + 1 && ((Card) columns[i + 1].elementAt(step)) == null || (columns[i + 1].size() < step + 1)) && (columns[i + 1].size() >= step + 2 && ((Card) columns[i + 1].elementAt(step + 1)) == null || (columns[i + 1].size() < step + 2)))) {

                        System.out.println("==NOT NULL");
                        selectedCol = step;
                        selectedRow = i;
                        return;
                    }
                } else {
                    System.out.println("============NULL");
                }
            }

        }

        // Second pass from column 0 when nothing was found right of the start; if the pyramid is
        // empty the cursor is left unchanged.
        for (int step = 0; step <= 6; step++) {
            for (int i = 6; i >= step; i--) {
                System.out.println("GOING THROUGH WHOLE PYRAMID");
                System.out.println("i j " + columns[i].size() + "    " + i + " " + step);

                if (columns[i].size() > step) {
                    if (columns[i].size() >= step && ((Card) columns[i].elementAt(step)) != null) {
                        System.out.println("i is 6");

                        if (i == 6 || ((columns[i + 1].size() >= step + 1 && ((Card) columns[i + 1].elementAt(step)) == null || (columns[i + 1].size() < step + 1)) && (columns[i + 1].size() >= step + 2 && ((Card) columns[i + 1].elementAt(step + 1)) == null || (columns[i + 1].size() < step + 2)))) {

                            System.out.println("==NOT NULL");
                            selectedCol = step;
                            selectedRow = i;
                            return;
                        }
                    } else {
                        System.out.println("============NULL");
                    }
                }
            }
        }
    }

    /**
     * The same search leftward: columns from `row` down to 0 with every row checked from the base
     * up, then a second pass from column 6 down. The size test skips rows too short for the
     * column, and the method returns at once on the apex row.
     */
    private void seekCardBack(int row) {
        if (selectedRow == 0) {
            return;
        }

        System.out.println("blah " + row);

        for (int step = row; step >= 0; step--) {

            for (int i = 6; i >= 0; i--) {
                System.out.println("blah");
                System.out.println("i j " + columns[i].size() + "    " + i + " " + step);
                // Both sides start as free and become blocked only when a card exists below on
                // that side.
                boolean left = true, right = true;

                if (columns[i].size() > step && ((Card) columns[i].elementAt(step)) != null) {

                    if (i != 6) {
                        int s = columns[i + 1].size();
                        System.out.println("LOOKING AT NODES cp[i + 1].size()  " + s);
                        if (s < step + 1) {
                            System.out.println("LEFT NULL");
                        } else if (columns[i + 1].elementAt(step) == null) {
                            System.out.println("LEFT NULL2");
                        } else {
                            left = false;
                        }

                        if (s < step + 2) {
                            System.out.println("RIGHT NULL");
                        } else if (columns[i + 1].elementAt(step + 1) == null) {
                            System.out.println("RIGHT NULL2");
                        } else {
                            right = false;
                        }
                    }
                    if (i == 6 || (left && right)) {
                        System.out.println("==NOT NULL");
                        selectedCol = step;
                        selectedRow = i;
                        return;
                    }
                } else {
                    System.out.println("============NULL");
                }
            }

        }

        for (int step = 6; step >= 0; step--) {
            for (int i = 6; i >= 0; i--) {
                System.out.println("blah");
                System.out.println("i j " + columns[i].size() + "    " + i + " " + step);
                boolean left = true, right = true;

                if (columns[i].size() > step && ((Card) columns[i].elementAt(step)) != null) {

                    if (i != 6) {
                        int s = columns[i + 1].size();
                        System.out.println("LOOKING AT NODES cp[i + 1].size()  " + s);
                        if (s < step + 1) {
                            System.out.println("LEFT NULL");
                        } else if (columns[i + 1].elementAt(step) == null) {
                            System.out.println("LEFT NULL2");
                        } else {
                            left = false;
                        }

                        if (s < step + 2) {
                            System.out.println("RIGHT NULL");
                        } else if (columns[i + 1].elementAt(step + 1) == null) {
                            System.out.println("RIGHT NULL2");
                        } else {
                            right = false;
                        }
                    }
                    if (i == 6 || (left && right)) {
                        System.out.println("==NOT NULL");
                        selectedCol = step;
                        selectedRow = i;
                        return;
                    }
                } else {
                    System.out.println("============NULL");
                }
            }
        }
    }

    /**
     * A win needs the pyramid cleared: every slot of every row is null.
     */
    public final boolean isWon() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < columns[i].size(); j++) {
                if (columns[i].elementAt(j) != null) {
                    return false;
                }
            }
        }

        // Every call that finds the pyramid empty sets score to 52, the value then saved as the
        // high score.
        score = 52;
        if (!complete) {
            // A save still running would write the finished game back after the delete.
            while (saving) {
                Thread.yield();
            }
            // The games-won entry is stored with the value loadSavedSeconds returns for this game.
            GameStore.saveGamesWon(GameStore.loadSavedSeconds("Pyramid"), "Pyramid");

            GameStore.loadSavedSeconds("Pyramid");

            int fastest = GameStore.loadShortestTime("Pyramid");
            // A stored fastest time of 0 means none yet, so the current time is saved.
            if (fastest == 0) {
                GameStore.saveShortestTime(elapsedSeconds, "Pyramid");
            } else if (fastest > elapsedSeconds) {
                GameStore.saveShortestTime(elapsedSeconds, "Pyramid");
            }

            // A win adds 1 to the current win streak, resets the losing streak, and raises the
            // longest streak if it is passed.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Pyramid") + 1, "Pyramid");

            GameStore.saveCurrentLoseStreak(0, "Pyramid");

            int won = GameStore.loadCurrentWinStreak("Pyramid");
            if (won > GameStore.loadLongestWinStreak("Pyramid")) {
                GameStore.saveLongestWinStreak(won, "Pyramid");
            }

            Calendar now = Calendar.getInstance();
            // The date is day/month/year; 1 is added to the month because Calendar counts months
            // from 0.
            String today = "" + now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);

            GameStore.saveHighScore(score, today, "Pyramid");

            // The saved game is deleted once the result is recorded, and complete stops a second
            // recording.
            GameStore.deleteGame("Pyramid");

            complete = true;
        }

        return true;
    }

    /**
     * Starts a threaded slide of card aa from (x, y) to (i0, j0). fromColumn is cleared and
     * gettingCardAnim set first, so input is dropped until the slide ends.
     */
    private void animation(Card aa, int x, int y, int i0, int j0) {
        System.out.println("anim1");
        fromColumn = -1;
        gettingCardAnim = true;
        // The PileMoveAnimator arguments are reordered from this method's parameters: target y,
        // start y, target x, start x.
        new PileMoveAnimator(this, j0, y, i0, x, aa).start();
    }

    /**
     * Moves a dealt card to waste index 1 without a thread. The distance is split into animSteps
     * equal steps, with the remainder added to the start point. The loop steps moveX and moveY
     * through all steps, switching the image to cardBackA at step 1, cardBackB at step 3 and the
     * face at step 5. For example dx = 95 gives steps of 11 and a remainder of 7, and 7 + 88 = 95,
     * so moveX ends at i0 and moveY at j0 - 12.
     */
    private void animationTemp(Card aa, int x, int y, int i0, int j0) {

        System.out.println("ANIMATED TURN " + y);
        fromColumn = -1;

        int k = 0;

        int dy = j0 - y;
        int dx = i0 - x;

        int inc_y = dy / animSteps;
        int inc_x = dx / animSteps;
        int rem_x = (dx - (inc_x * animSteps));
        int rem_y = (dy - (inc_y * animSteps));

        moveX = x + rem_x;
        moveY = y + rem_y - 12;

        movingImage = cardBack;
        redraw = true;

        // reserveCards needs an index 1 before setElementAt below, so a slot is appended unless
        // getCardWaste left the left slot free.
        if (!wasteTaken) {
            reserveCards.addElement(null);
        }
        for (; k < animSteps; k++) {
            if (k == 1) {
                movingImage = cardBackA;
            }
            if (k == 3) {
                movingImage = cardBackB;
            }
            if (k == 5) {
                movingImage = aa.image;
            }
            moveX += inc_x;
            moveY += inc_y;
        }

        redraw = false;

        reserveCards.setElementAt(aa, 1);

        repaint();

        // A deal can end the game only if the pyramid is already empty; the input block is lifted
        // after this check.
        if (isWon()) {
            showGameOver = true;
            repaint();
        }

        gettingCardAnim = false;
    }
}
