/*
 * Runs a FreeCell game on a MIDP canvas. The board is eight tableau columns in columns plus an
 * eight-slot foundations array, whose slots 0 to 3 are free cells and 4 to 7 the foundation piles.
 * Key presses move a cursor given by row (0 for cells and piles, 1 for columns) and column, and
 * the select key first picks a source (fromColumn for a column, selectedPile for a cell) and then
 * plays it on the cursor target. Touches select the same way, drag cards that pointerDragged lifts
 * and pointerReleased drops, or, when two come within 500 ms, call pickSelected to send the
 * selection to the first place that takes it. Moves finish in animateCard, placeDraggedCards or a
 * direct write to a Vector or the array, mostly followed by saveRecord and checkGameOver, and
 * checkGameOver records the win statistics once every column is in order.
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

public final class FreeCellScreen extends GameScreen {
    /**
     * Horizontal gap added to cellSpacing for each slot. With the cellSpacing of 2 set in the
     * constructor, each column, cell and pile starts 22 pixels to the right of the previous one,
     * so slot 7 starts at x = 154.
     */
    private int columnGap = 20;
    /**
     * Full vertical step between overlapping cards in a column, also used to fan dragged and
     * returned runs; paint lowers the per-column copy in stackOffsets for long columns.
     */
    private int cardOffset = 14;
    /**
     * Vertical step actually used for each of the eight columns. paint resets every entry to
     * cardOffset and then shrinks it for long columns, and drawing, touch hit testing and the move
     * start points all read it.
     */
    private int[] stackOffsets = {cardOffset, cardOffset, cardOffset, cardOffset, cardOffset, cardOffset, cardOffset, cardOffset};
    /**
     * Highlight image drawn over a card or slot to show the cursor, the selected run or a blinking
     * source, and over every dragged card.
     */
    private Image overlayImage;
    /**
     * Card image that paint draws at dragX, dragY while animatingCard is set.
     */
    private Image dragImage;
    private Image emptyCellImage;
    /**
     * Top-left position of the card moved by animateCard, stepped once per frame;
     * returnDraggedCards and placeDraggedCards also set it.
     */
    private int dragX = 0;
    private int dragY = 0;
    /**
     * Number of cards above the column's last card that the cursor selection covers: 0 selects
     * only the last card, 2 the last three.
     */
    private int selectedIndex = 0;
    /**
     * Copy of selectedIndex taken when a column is picked, so the picked run stays fixed while the
     * cursor moves on to a target; the move helpers reset it to 0.
     */
    private int selectedCount = 0;
    /**
     * Time in milliseconds of the last select press or touch, used to spot a second one within 500
     * ms; 0 means no first press is pending.
     */
    private long lastPointerTime = 0;
    /**
     * Y coordinate of the first card of every column.
     */
    private int stackTopY = 53;
    /**
     * Start point handed to the move animations, normally where the moving card is drawn.
     */
    private int pickX = 0;
    private int pickY = 0;
    /**
     * Destination index read by animateCard: an index into columns while selectedPile is set,
     * otherwise an index into foundations, so callers set it before animating.
     */
    private int targetColumn = 0;
    private boolean animating2 = false;
    /**
     * Cards taken for a touch move, in column order from the first picked card to the column's
     * last card; for a free cell it holds that cell's single card.
     */
    private Card[] dragCards;
    /**
     * Pointer position at which each dragged card was picked, used for the 20 pixel drag threshold
     * and to find where cards go back.
     */
    private int[] dragStartX;
    private int[] dragStartY;
    /**
     * Current drawn position of each dragged card while dragging; paint anchors each card's bottom
     * centre there, raised by 20 plus 5 pixels per dragged card.
     */
    private int[] dragPosX;
    private int[] dragPosY;
    /**
     * True between pointerPressed and pointerReleased; only then does pointerDragged count drag
     * events.
     */
    private boolean pointerDown = false;
    private int dragCount = 0;
    /**
     * True once the dragged cards have been taken off their source; from then until
     * pointerReleased or hideNotify puts them somewhere they exist only in dragCards.
     */
    private boolean dragging = false;
    /**
     * While true, paint fans dragCards down from dragX, dragY.
     */
    private boolean drawingDrag = false;
    /**
     * Column that placeDraggedCards adds the moved cards to; moveBetweenStacks sets it on entry,
     * before fromColumn is overwritten.
     */
    private int destColumn = -1;
    private Image acesBackgroundImage;
    /**
     * While true, paint draws dragImage, the card animateCard is moving.
     */
    private boolean animatingCard = false;
    /**
     * Extra info text painted over the board during the free-cell limit message; null when none is
     * shown.
     */
    private String message2 = null;
    private Graphics graphics2;
    /**
     * Set after the free-cell limit message so that a select press counted as a double press right
     * after it does nothing instead of calling pickSelected.
     */
    private boolean keyRepeatWait = false;
    /**
     * Per-slot spacing added to columnGap for the slot pitch; the constructor sets it to 2.
     */
    private int cellSpacing = 6;
    /**
     * Cursor row: 0 is the top row of free cells (columns 0 to 3) and foundation piles (4 to 7), 1
     * is the tableau columns.
     */
    private int row = 0;
    /**
     * Cursor position within the row, 0 to 7; in row 0 it is also the foundations index of the
     * slot under the cursor.
     */
    private int column = 0;

    /**
     * Builds the board either from the saved FreeCell game or from a fresh deal, then loads the
     * overlay, empty cell, pile and background images and attaches each card's image.
     */
    public FreeCellScreen(Solitaire midlet, Display display) {
        super(midlet, display);
        // Slots 0 to 3 are free cells and 4 to 7 the foundation piles; a null slot is empty.
        this.foundations = new Card[8];
        this.cellSpacing = 2;
        // The cursor starts on the fourth tableau column, with the tighter spacing of 2 pixels per
        // slot.
        this.row = 1;
        this.column = 3;
        this.cardImages = GameStore.loadCardImages(1);
        // A saved game is resumed and elapsedSeconds becomes the time since the restored
        // pauseStartMillis; a new game instead deals the deck, saves it at once and starts the
        // clock now.
        if (GameStore.hasSavedStack("FreeCell")) {
            this.idle = false;
            this.restoreState();
            this.elapsedSeconds = (int)(System.currentTimeMillis() - this.pauseStartMillis) / 1000;
        } else {
            // The deal returns a Vector whose first element is the array of eight column Vectors.
            this.dealtLayout = GameStore.dealLayout(this.deck.getCards(), 1);
            this.columns = (Vector[])this.dealtLayout.elementAt(0);
            this.saveRecord();
            this.pauseStartMillis = (int)System.currentTimeMillis();
        }

        try {
            this.overlayImage = Image.createImage("/cards/1/color_overlay2.png");
            this.emptyCellImage = Image.createImage("/cards/1/xCard.png");
            this.acesBackgroundImage = Image.createImage("/cards/1/acesBackground.png");
            // The background file is chosen by the midlet's variant, so variant 0 loads
            // /s1_back.jpg.
            this.background = Image.createImage(new StringBuffer().append("/s").append(midlet.variant + 1).append("_back.jpg").toString());

            // Each card gets its image from cardImages under the key rank + suit * 13 written as a
            // decimal string; for example rank 5 of suit 2 uses the key 31.
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < this.columns[i].size(); ++j) {
                    Card card = (Card)this.columns[i].elementAt(j);
                    ((Card)this.columns[i].elementAt(j)).image = (Image)this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                }
            }
        } catch (IOException e) {
            // A failed load is only logged; images not yet assigned stay null, and drawStacks
            // skips cards without an image.
            System.out.println(new StringBuffer().append("IOException").append(e).toString());
        }

    }

    /**
     * Redraws the whole screen each time: background, time bar, columns, cells and piles, any
     * moving or dragged cards, then the buttons and info boxes, with later boxes drawn over
     * earlier ones.
     */
    protected final void paint(Graphics g) {
        // The canvas height is kept in buttonY; the pointer handlers treat its bottom 32 pixels as
        // the button bar.
        this.screenWidth = this.getWidth();
        this.buttonY = this.getHeight();
        // On the first paint the renderer images are loaded and the Graphics is kept; hintShown
        // then stays set so this runs once.
        if (!this.hintShown) {
            ScreenRenderer.loadImages();
            this.hintShown = true;
            this.startDrawing(g);
            this.graphics2 = g;
        }

        // While undoActive is set the board is not drawn; only the buttons and messages are.
        if (!this.undoActive) {
            int i;
            for (i = 0; i < this.stackOffsets.length; ++i) {
                this.stackOffsets[i] = this.cardOffset;
            }

            // Squeeze long columns so that they fit on the screen
            for (i = 0; i < this.columns.length; ++i) {
                // Empty columns keep the full offset, which also avoids dividing by zero. A column
                // of 8 cards gets 110 / 8 = 13 pixels and one of 10 gets 11, while 7 cards give
                // 15, above cardOffset, so the full 14 is kept.
                if (this.columns[i].size() != 0) {
                    int offset = 110 / this.columns[i].size();
                    if (offset < this.stackOffsets[i]) {
                        this.stackOffsets[i] = offset;
                    }
                }
            }

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.screenWidth, this.buttonY);
            g.setColor(125, 125, 124);
            // The board background starts below the 16 pixel time bar.
            g.drawImage(this.background, 0, 16, Graphics.TOP | Graphics.LEFT);
            ScreenRenderer.drawTimeBar(g, this, this.elapsedSeconds, this.moveCount, this.score);
            this.drawStacks(g, this.stackTopY);
            // pointerPressed reads drawPattern[0] as the top of the columns area: with 50 stored
            // here, touches with y below 40 count as the top row.
            this.drawPattern[0] = 152;
            this.drawPattern[0] = 50;
            // Free cells and foundation piles share the row at y = 19.
            this.drawFreeCells(g, 19);
            this.drawPattern[1] = 19;
            this.drawFoundations(g, 19);
            this.drawPattern[1] = 19;
            // The card moving in animateCard is drawn over the board at dragX, dragY.
            if (this.animatingCard) {
                g.drawImage(this.dragImage, this.dragX, this.dragY, Graphics.TOP | Graphics.LEFT);
            } else if (redrawNeeded) {
                g.drawImage(this.dragImage, this.dragX, this.dragY, Graphics.TOP | Graphics.LEFT);
            }

            // A run being returned or placed is fanned down from dragX, dragY cardOffset pixels
            // apart, each card with the highlight over it.
            if (this.drawingDrag) {
                for (i = 0; i < this.dragCards.length; ++i) {
                    g.drawImage(this.dragCards[i].image, this.dragX, this.dragY + this.cardOffset * i, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.overlayImage, this.dragX, this.dragY + this.cardOffset * i, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        this.drawButtons(g);
        if (this.gameOver) {
            ScreenRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
        }

        // Dragged cards are painted after the buttons so they stay on top. For a three-card drag
        // at y = 200 the first card's bottom is at 200 - 20 - 15 = 165 and the next one 14 pixels
        // lower.
        if (this.dragging) {
            for (int i = 0; i < this.dragCards.length; ++i) {
                g.drawImage(this.dragCards[i].image, this.dragPosX[i], this.dragPosY[i] - 20 - this.dragCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.overlayImage, this.dragPosX[i], this.dragPosY[i] - 20 - this.dragCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // The message boxes are drawn in this order, so a later one covers an earlier one.
        if (this.invalidMoveShown) {
            ScreenRenderer.drawInfoBox(g, this, "Invalid move!");
        }

        if (this.message2 != null) {
            ScreenRenderer.drawInfoBox(g, this, this.message2);
        }

        if (this.message != null) {
            ScreenRenderer.drawInfoBox(g, this, this.message);
        }

        // A landscape canvas gets a notice over everything drawn before.
        if (this.getWidth() > this.getHeight()) {
            ScreenRenderer.drawInfoScreen(g, this, "Landscape view is not supported. Please switch back to Portrait view.");
        }

    }

    /**
     * Draws every column from top downward with the squeeze offset, then the cursor highlight over
     * the selected run and the blink over a picked source.
     */
    private void drawStacks(Graphics g, int top) {
        for (int col = 0; col < 8; ++col) {
            // Column col starts at x = 22 * col with the constructor's spacing, for example column
            // 3 at x = 66.
            int x = 0 + this.cellSpacing * col + this.columnGap * col;
            // An empty column under the cursor still gets the highlight so the target is visible,
            // unless it is the picked source.
            if (this.row == 1 && this.column == col && this.columns[col].size() == 0 && this.fromColumn != this.column) {
                System.out.println("Overlay 1");
                g.drawImage(this.overlayImage, x, top, Graphics.TOP | Graphics.LEFT);
            }

            for (int index = 0; index < this.columns[col].size(); ++index) {
                Card card = (Card)this.columns[col].elementAt(index);
                if (card.image != null) {
                    // Lift the selected part of a squeezed column to the full offset
                    int shift = 0;
                    // Only the card at index size - selectedIndex is shifted, by 14 minus the
                    // squeezed offset: with 10 cards at offset 11 and selectedIndex 2, card 8 is
                    // drawn 3 pixels lower than its slot.
                    if (this.stackOffsets[col] < 14 && this.selectedIndex > 0 && index == this.columns[col].size() - this.selectedIndex && col == this.column) {
                        shift = 14 - this.stackOffsets[col];
                    }

                    g.drawImage(card.image, x, top + this.stackOffsets[col] * index + shift, Graphics.TOP | Graphics.LEFT);
                    // The highlight covers the cursor selection from index size - 1 -
                    // selectedIndex to the end. On the picked source column it appears only for a
                    // touch selection that is not being dragged, and never while a run is drawn by
                    // the drag animation.
                    if (this.row == 1 && this.column == col && index >= this.columns[col].size() - 1 - this.selectedIndex
                            && (this.fromColumn != this.column || this.selectionActive && !this.dragging) && !this.drawingDrag) {
                        g.drawImage(this.overlayImage, x, top + this.stackOffsets[col] * index + shift, Graphics.TOP | Graphics.LEFT);
                    }

                    // The picked source run blinks through blinkOn, from index size - 1 -
                    // selectedCount to the end, drawn without the squeeze shift.
                    if (this.fromColumn == col && this.blinkOn && index >= this.columns[col].size() - 1 - this.selectedCount) {
                        g.drawImage(this.overlayImage, x, top + this.stackOffsets[col] * index, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Draws the four free cells in slots 0 to 3 with their cursor highlight and blink.
     */
    private void drawFreeCells(Graphics g, int top) {
        for (int cell = 0; cell < 4; ++cell) {
            int x = 0 + this.cellSpacing * cell + this.columnGap * cell;
            // Free cell n sits at x = 22 * n and shows emptyCellImage while its slot is null.
            g.drawImage(this.foundations[cell] == null ? this.emptyCellImage : this.foundations[cell].image, x, top, Graphics.TOP | Graphics.LEFT);
            // The cursor highlight is skipped for the selected cell itself unless a touch
            // selection is active and nothing is dragged.
            if (this.row == 0 && this.column == cell && (this.selectedPile != this.column || this.selectionActive && !this.dragging)) {
                g.drawImage(this.overlayImage, x, top, Graphics.TOP | Graphics.LEFT);
            }

            // The selected source cell blinks with blinkOn.
            if (this.selectedPile == cell && this.blinkOn) {
                g.drawImage(this.overlayImage, x, top, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawFoundations(Graphics g, int top) {
        for (int pile = 0; pile < 4; ++pile) {
            // Pile n lives in foundations[n + 4] and is drawn in slot n + 4, x = 88 to 154,
            // showing its top card or the aces background when empty.
            int slot = pile + 4;
            int x = 0 + this.cellSpacing * slot + this.columnGap * slot;
            if (this.foundations[slot] != null) {
                g.drawImage(this.foundations[slot].image, x, top, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.acesBackgroundImage, x, top, Graphics.TOP | Graphics.LEFT);
            }

            if (this.row == 0 && this.column == slot) {
                g.drawImage(this.overlayImage, x, top, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Sends the cursor's selection to the first place that accepts it, after a double press or
     * double touch. A single card from a column or cell is offered to the foundation piles first
     * through tryAutoAces; otherwise columns 0 to 7 are tried in turn, and for a column source the
     * first empty free cell is the last resort. pickX and pickY are set first because the
     * animations start from them.
     */
    private void pickSelected() {
        System.out.println((new StringBuffer()).append("row, col ").append(this.row).append(" ").append(this.column).append(" ").append(this.selectedCount).toString());
        // In the top row it proceeds only for an occupied slot; an empty slot ends the call at
        // once.
        if (this.row != 0 || this.foundations[this.column] != null) {
            this.pickX = 0 + this.cellSpacing * this.column + this.columnGap * this.column;
            if (this.row == 1) {
                // The start point is the first selected card: with offset 14, 6 cards and
                // selectedIndex 1 it is 53 + 14 * 4 = 109.
                this.pickY = this.stackTopY + this.stackOffsets[this.column] * (this.columns[this.column].size() - 1 - this.selectedIndex);
            } else {
                this.pickY = 24;
            }

            System.out.println((new StringBuffer()).append("pickAt pickIndex col row size  ").append(this.fromColumn).append(" ").append(this.selectedCount).append(" ").append(this.column).append(" ").append(this.row).append(" ").append(this.columns[this.column].size()).toString());
            // Column, picked count and cell are saved because each attempt below changes column,
            // and the move helpers clear fromColumn, selectedPile and selectedCount.
            int savedColumn = this.column;
            int savedCount = this.selectedCount;
            int savedPile = this.selectedPile;
            // An empty column has nothing to move, so the pick is refused with a pulse.
            if (this.column >= 0 && this.columns[this.column].size() == 0 && this.row == 1) {
                System.out.println("INVALID MOVE");
                this.fromColumn = -1;
                this.selectedPile = -1;
                this.startPulse();
            } else {
                // Only single cards go to the foundations automatically; tryAutoAces clears
                // fromColumn and selectedPile itself and, on success, the pick ends here.
                if (this.selectedCount == 0 && this.tryAutoAces()) {
                    this.fromColumn = -1;
                    return;
                }

                // Try every column in turn, then the free cells
                for (int target = 0; target < 8; ++target) {
                    // Each attempt restores the source, since a failed helper may have reset it,
                    // and points column and targetColumn at the candidate; the first success ends
                    // the loop.
                    this.fromColumn = savedColumn;
                    this.selectedPile = savedPile;
                    this.column = target;
                    System.out.println(new StringBuffer().append("col row ").append(this.column).append(" ").append(this.row).toString());
                    this.targetColumn = target;
                    // moveBetweenStacks uses fromColumn, here the cursor's column, as the source
                    // and the candidate as the target.
                    if (this.row == 1 && this.moveBetweenStacks()) {
                        break;
                    }

                    // From the top row the selected cell's card is offered to the candidate
                    // column.
                    if (this.row == 0 && this.moveFreeCellToStack()) {
                        this.fromColumn = -1;
                        break;
                    }

                    // After the last column has failed, a column's cards go to free cells: with
                    // all four occupied the pick is refused, otherwise the first empty cell
                    // becomes the target and moveToFreeCell checks that enough cells are free for
                    // the whole run.
                    if (target == 7 && this.row == 1) {
                        System.out.println("c4");
                        if (this.foundations[0] != null && this.foundations[1] != null && this.foundations[2] != null && this.foundations[3] != null) {
                            this.fromColumn = -1;
                            this.selectedPile = -1;
                            this.startPulse();
                        } else {
                            for (int cell = 0; cell < 4; ++cell) {
                                if (this.foundations[cell] == null) {
                                    this.fromColumn = savedColumn;
                                    this.selectedCount = savedCount;
                                    this.column = cell;
                                    this.row = 0;
                                    this.selectedPile = -1;
                                    this.moveToFreeCell();
                                    break;
                                }
                            }
                        }
                    }
                }

                System.out.println((new StringBuffer()).append("c3 ").append(this.selectedCount).toString());
                if (this.fromColumn != 1) {
                    this.row = 1;
                    this.column = savedColumn;
                }

                // The pick always ends with no source column.
                this.fromColumn = -1;
            }
        } else {
            System.out.println("REPEAT RETURN");
        }

    }

    /**
     * Handles the keys: -3 and -4 move the cursor left and right with wrap-around, -1 and -2 grow
     * or shrink the selected run and change rows, -5 selects, and -6 and -7 go to handleKey. A
     * select press either picks a source or plays the picked source on the cursor target, trying
     * its branches in the order written; a second select within 500 ms instead calls pickSelected.
     * pointerPressed also calls this method with -5, -6 and -7.
     */
    public final synchronized void keyPressed(int keyCode) {
        // Only the -6 and -7 keys keep a touch selection active; any other key drops it, which
        // changes how drawStacks and drawFreeCells highlight the source.
        if (keyCode != -6 && keyCode != -7 || !this.selectionActive) {
            this.selectionActive = false;
        }

        // After a win only -6 is handled.
        if (this.gameOver && keyCode != -6) {
            return;
        }

        // Any key other than select cancels the double-press window.
        if (keyCode != -5) {
            this.lastPointerTime = 0L;
        } else {
            // A second select within 500 ms of the first runs pickSelected on what the first press
            // picked, unless the free-cell limit message has just set keyRepeatWait.
            if (this.lastPointerTime != 0L && System.currentTimeMillis() - this.lastPointerTime < 500L && keyCode == -5) {
                System.out.println("DOING KEY REPEAT");
                if (!this.keyRepeatWait) {
                    this.pickSelected();
                }

                return;
            }

            if (keyCode == -5) {
                this.lastPointerTime = System.currentTimeMillis();
                System.out.println((new StringBuffer()).append("keyCode -5 ").append(this.selectedCount).append(" ").append(this.selectedIndex).toString());
            }
        }

        if (keyCode == -5) {
            this.keyRepeatWait = false;
            System.out.println(new StringBuffer().append("pickAt col row pickIndex ").append(this.fromColumn).append(" ").append(this.column).append(" ").append(this.row).append(" ").append(this.selectedCount).toString());
            // Select on the picked column itself drops the pick.
            if (this.fromColumn == this.column && this.row != 0) {
                System.out.println("c1 ");
                this.fromColumn = -1;
                this.repaint();
                return;
            }

            // With a column picked and the cursor on a column, the run moves there or the pick is
            // dropped with a pulse.
            if (this.row == 1 && this.fromColumn != -1) {
                System.out.println("c2");
                if (!this.moveBetweenStacks()) {
                    this.startPulse();
                    this.fromColumn = -1;
                }
            } else if (this.row == 0 && this.column > 3) {
                System.out.println("c3");
                this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
                if (this.row == 0) {
                    System.out.println("c31");
                }

                this.pickY = 24;
                boolean moved = false;
                // pile + 4 equals column, so the checks below read the pile under the cursor.
                int pile = this.column - 4;
                System.out.println("MA2");
                // The rank that the foundation accepts next
                Card next;
                // Work out the rank this foundation pile accepts next. An empty pile wants an ace,
                // a 13 on top is followed by TWO, and a King by rank 0, which matches no card.
                if (this.foundations[pile + 4] == null) {
                    next = new Card(Card.ACE, 0);
                } else {
                    next = new Card(this.foundations[pile + 4].rank, this.foundations[pile + 4].suit);
                    if (next.rank == Card.ACE) {
                        next.rank = Card.TWO;
                    } else if (next.rank == Card.KING) {
                        next.rank = 0;
                    } else {
                        ++next.rank;
                    }
                }

                boolean result;
                // The labelled block lets an empty source column leave with result false, skipping
                // the resets at its end; both ways reach the result check below.
                toAces: {
                    if (this.fromColumn != -1) {
                        System.out.println("MA3");
                        if (this.columns[this.fromColumn].size() == 0) {
                            result = false;
                            break toAces;
                        }

                        // Only the column's last card is offered, whatever selectedCount is. An
                        // empty pile takes any ace; otherwise the card must match next in rank and
                        // suit, so on a pile topped by a four only the five of that suit moves.
                        Card top = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
                        if (next.rank == Card.ACE) {
                            if (top.rank == Card.ACE) {
                                System.out.println("MA4");
                                this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                                this.targetColumn = pile + 4;
                                // The card flies to x = screenWidth / 2 + 22 * pile, y = 19;
                                // animateCard clears fromColumn and stores the card in
                                // foundations[targetColumn] as long as selectedPile is -1.
                                this.animateCard(top, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                                ++this.score;
                                moved = true;
                            }
                        } else if (top.rank == next.rank && top.suit == next.suit) {
                            this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                            this.targetColumn = pile + 4;
                            this.animateCard(top, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                            ++this.score;
                            moved = true;
                        }
                    } else if (this.selectedPile != -1) {
                        System.out.println("M5");
                        Card cellCard = this.foundations[this.selectedPile];
                        if (this.foundations[this.selectedPile] == null) {
                            this.fromColumn = -1;
                            this.selectedPile = -1;
                        } else if (next.rank == Card.ACE) {
                            System.out.println("MA6");
                            if (cellCard.rank == Card.ACE) {
                                this.foundations[this.selectedPile] = null;
                                this.targetColumn = pile + 4;
                                // selectedPile is cleared before animateCard, which would
                                // otherwise add the card to columns[targetColumn] instead of the
                                // pile.
                                this.selectedPile = -1;
                                this.animateCard(cellCard, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                                ++this.score;
                                moved = true;
                            }
                        } else if (cellCard.rank == next.rank && cellCard.suit == next.suit) {
                            this.foundations[this.selectedPile] = null;
                            this.targetColumn = pile + 4;
                            this.selectedPile = -1;
                            ++this.score;
                            this.animateCard(cellCard, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                            moved = true;
                        }
                    }

                    this.fromColumn = -1;
                    this.selectedPile = -1;
                    this.repaint();
                    result = moved;
                }

                // A refused foundation move pulses and drops the pick.
                if (!result) {
                    System.out.println("notMove toAce");
                    this.startPulse();
                    this.fromColumn = -1;
                    this.repaint();
                }

                System.out.println("c32");
            } else if (this.row == 0 && this.fromColumn != -1 && this.foundations[this.column] == null) {
                System.out.println("c4");
                this.moveToFreeCell();
            } else if (this.row == 1 && this.selectedPile == -1) {
                System.out.println((new StringBuffer()).append("c5 ").append(this.selectedCount).append(" ").append(this.selectedIndex).toString());
                int freeCells = 0;

                for (int i = 0; i < 4; ++i) {
                    if (this.foundations[i] == null) {
                        ++freeCells;
                    }
                }

                if (this.selectedIndex > freeCells) {
                    this.message2 = (new StringBuffer()).append("You only have enough free cells to move ").append(freeCells + 1).append(" ").append("card(s).").toString();
                    this.repaint();
                    // serviceRepaints puts the message on screen before the thread sleeps 1200 ms,
                    // and this synchronized handler is held for that time.
                    this.serviceRepaints();

                    try {
                        Thread t = Thread.currentThread();
                        t.sleep(1200L);
                    } catch (InterruptedException e) {
                    }

                    // The double-press window is moved to the end of the pause, and keyRepeatWait
                    // then turns a select press inside it into nothing.
                    if (this.lastPointerTime != 0L) {
                        this.lastPointerTime += 1200L;
                    }

                    this.message2 = null;
                    this.repaint();
                    this.serviceRepaints();
                    this.keyRepeatWait = true;
                } else {
                    // The run is picked: its start column and size are fixed, and the blink
                    // starts.
                    this.fromColumn = this.column;
                    this.selectedCount = this.selectedIndex;
                    this.startBlink();
                    this.idle = false;
                }
            } else if (this.row == 0 && this.fromColumn == -1 && this.column < 4 && this.foundations[this.column] != null) {
                System.out.println("c6");
                if (this.selectedPile == -1) {
                    this.selectedPile = this.column;
                    this.idle = false;
                    this.startCellBlink();
                } else {
                    this.selectedPile = -1;
                }
            } else if (this.row == 1) {
                System.out.println("c7");
                this.targetColumn = this.column;
                this.moveFreeCellToStack();
            } else if (this.row == 0 && this.selectedPile != -1 && this.column > 3) {
                System.out.println("c8");
                boolean moved = false;
                Card source = this.foundations[this.selectedPile];
                Card target = this.foundations[this.column];
                if (this.columns[this.selectedPile].size() != 0 && this.selectedPile != -1 && canPlaceOnFoundation(source, target)) {
                    this.foundations[this.column] = this.foundations[this.selectedPile];
                    this.foundations[this.selectedPile] = null;
                    this.fromColumn = -1;
                    this.selectedPile = -1;
                    moved = true;
                    this.repaint();
                    this.saveRecord();
                }

                this.fromColumn = -1;
                if (!moved) {
                    this.startPulse();
                }

                this.repaint();
            }

            // Every select press ends with a win check.
            this.checkGameOver();
            System.out.println((new StringBuffer()).append("pI1 ").append(this.selectedCount).toString());
        } else if (keyCode == -4) {
            // Horizontal moves drop the run selection; right wraps from 7 to 0 in both rows.
            this.selectedIndex = 0;
            if (this.row == 0) {
                if (this.column < 7) {
                    ++this.column;
                } else {
                    this.column = 0;
                }
            } else if (this.column < 7) {
                ++this.column;
            } else {
                this.column = 0;
            }
        } else if (keyCode == -3) {
            // Left wraps from 0 to 7 and also drops the run selection.
            this.selectedIndex = 0;
            if (this.row == 0) {
                if (this.column > 0) {
                    --this.column;
                } else {
                    this.column = 7;
                }
            } else if (this.column > 0) {
                --this.column;
            } else {
                this.column = 7;
            }
        } else if (keyCode == -1) {
            // last is the index of the column's first card, so the run grows up to the whole
            // column before the cursor moves to the top row; on an empty column last is -1 and the
            // cursor goes up at once. With a column picked it goes straight up, and up from row 0
            // does nothing.
            int last = this.columns[this.column].size() - 1;
            if (this.row > 0) {
                if (this.fromColumn == -1) {
                    if (this.selectedIndex < last) {
                        ++this.selectedIndex;
                    } else {
                        this.selectedIndex = 0;
                        this.row = 0;
                    }
                } else {
                    this.row = 0;
                }
            }
        } else if (keyCode == -2) {
            // Down shrinks the run first, then moves from the top row to the columns; from the
            // columns it wraps to the top row on the first non-empty column, capped at 3 so it
            // lands on a free cell: with columns 0 and 1 empty it lands on cell 2, and with
            // columns 0 to 4 empty on cell 3.
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            } else if (this.row < 1) {
                ++this.row;
            } else {
                this.row = 0;
                int col = 0;
                while (this.columns[col].size() == 0 && col < 7) {
                    ++col;
                }
                this.column = col;

                if (this.column > 3) {
                    this.column = 3;
                }
            }
        }

        // The button keys are passed on after the cursor handling.
        if (keyCode == -6 || keyCode == -7) {
            this.handleKey(keyCode);
        }

        this.repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Cards being dragged exist only in dragCards, so they are put back on their source before the
     * screen goes away; the coordinates passed only seed dragX and dragY. The game clock then
     * stops.
     */
    protected final void hideNotify() {
        if (this.dragCards != null && this.dragging) {
            this.returnDraggedCards(1, 1, 1, 1);
            this.dragging = false;
        }

        this.stopClock();
    }

    /**
     * The clock runs again when the screen returns.
     */
    protected final void showNotify() {
        this.startClock();
    }

    /**
     * Turns a touch into a selection or a move. The bottom 32 pixels are the button bar, where the
     * left and right 80 pixels send -6 and -7. Elsewhere a second touch within 500 ms calls
     * pickSelected; otherwise the touch selects a free cell or a run in a column and fills
     * dragCards and the drag arrays for pointerDragged, or plays an existing selection on the
     * touched slot.
     */
    protected final void pointerPressed(int x, int y) {
        // A drag left over from an earlier touch is put back first so its cards are not lost.
        if (this.dragCards != null && this.dragging) {
            this.returnDraggedCards(1, 1, 1, 1);
            this.dragging = false;
        }

        this.pointerDown = true;
        this.dragCount = 0;
        // selectionActive keeps the highlight on a touched source in drawStacks and drawFreeCells.
        this.selectionActive = true;
        if (y > this.buttonY - 22 - 10) {
            if (x < 80) {
                this.keyPressed(-6);
            } else if (x > this.screenWidth - 80) {
                this.keyPressed(-7);
            }

        } else {
            this.idle = false;
            if (this.lastPointerTime != 0L && System.currentTimeMillis() - this.lastPointerTime < 500L) {
                this.pickSelected();
            } else {
                this.lastPointerTime = System.currentTimeMillis();
                // Top row: free cells are found by 22 pixel bands, x below 22 for cell 0 up to
                // below 88 for cell 3.
                if (y < this.drawPattern[0] - 10) {
                    System.out.println("at freecells and aces");
                    if (x < this.cellSpacing + this.columnGap) {
                        System.out.println("at 1");
                        this.column = 0;
                        this.row = 0;
                        if (this.fromColumn == -1) {
                            this.selectedPile = 0;
                            // A fresh one-card drag set is prepared with the cell's card, which is
                            // null for an empty cell.
                            this.dragCards = new Card[1];
                            this.dragStartX = new int[1];
                            this.dragStartY = new int[1];
                            this.dragPosX = new int[1];
                            this.dragPosY = new int[1];
                            this.dragCards[0] = this.foundations[0];
                        }
                    } else if (x < (this.cellSpacing << 1) + (this.columnGap << 1)) {
                        this.column = 1;
                        this.row = 0;
                        if (this.fromColumn == -1) {
                            this.selectedPile = 1;
                            this.dragCards = new Card[1];
                            this.dragStartX = new int[1];
                            this.dragStartY = new int[1];
                            this.dragPosX = new int[1];
                            this.dragPosY = new int[1];
                            this.dragCards[0] = this.foundations[1];
                        }
                    } else if (x < this.cellSpacing * 3 + this.columnGap * 3) {
                        this.column = 2;
                        this.row = 0;
                        if (this.fromColumn == -1) {
                            this.selectedPile = 2;
                            this.dragCards = new Card[1];
                            this.dragStartX = new int[1];
                            this.dragStartY = new int[1];
                            this.dragPosX = new int[1];
                            this.dragPosY = new int[1];
                            this.dragCards[0] = this.foundations[2];
                        }
                    } else if (x < (this.cellSpacing << 2) + (this.columnGap << 2)) {
                        this.column = 3;
                        this.row = 0;
                        if (this.fromColumn == -1) {
                            this.selectedPile = 3;
                            this.dragCards = new Card[1];
                            this.dragStartX = new int[1];
                            this.dragStartY = new int[1];
                            this.dragPosX = new int[1];
                            this.dragPosY = new int[1];
                            this.dragCards[0] = this.foundations[3];
                        }
                    } else {
                        // A touch on a foundation pile plays the picked card or cell there, as
                        // select does on that pile.
                        this.column = x / (this.cellSpacing + this.columnGap);
                        this.row = 0;
                        this.lastPointerTime = 0L;
                        this.keyPressed(-5);
                        return;
                    }

                    // If a column card is already picked, touching a cell drops it there. The
                    // touch then ends, as dragCards holds the picked cards and not a cell's card.
                    if (this.fromColumn != -1) {
                        this.moveToFreeCell();
                        this.fromColumn = -1;
                        return;
                    }

                    // An empty cell gives nothing to drag, so the touch clears the selection and
                    // ends.
                    if (this.row == 0 && this.column < 4 && this.foundations[this.column] == null) {
                        this.fromColumn = -1;
                        this.selectedPile = -1;
                        return;
                    }

                    // The drag start y for a cell card is fixed at 14 plus the card's height, not
                    // the touch y.
                    for (int i = 0; i < this.dragCards.length; ++i) {
                        this.dragStartX[i] = x;
                        this.dragStartY[i] = 14 + this.dragCards[0].image.getHeight();
                    }

                    this.fromColumn = -1;
                } else if (y < this.buttonY) {
                    System.out.println("at stacks");
                    // The number of empty free cells limits how many cards a touch may pick.
                    int freeCells = 0;

                    for (int cell = 0; cell < 4; ++cell) {
                        if (this.foundations[cell] == null) {
                            ++freeCells;
                        }
                    }

                    // Column i covers x below 22 * (i + 1); the first band that contains x is the
                    // touched column.
                    for (int i = 0; i < 8; ++i) {
                        if (x < this.cellSpacing * (i + 1) + this.columnGap * (i + 1)) {
                            System.out.println((new StringBuffer()).append("i ").append(i).toString());
                            this.column = i;
                            this.row = 1;
                            // Touching the picked column again clears it before it is picked anew
                            // below.
                            if (this.fromColumn == this.column) {
                                this.fromColumn = -1;
                            }

                            // With no cell selected the touched column becomes the source; with a
                            // cell selected the cell's card is played on it instead.
                            if (this.selectedPile == -1) {
                                this.fromColumn = i;
                                // An empty column ends the touch with fromColumn set to it and no
                                // drag set built.
                                if (this.columns[this.column].size() == 0) {
                                    return;
                                }

                                this.fromColumn = this.column;
                                // bottom is the y of the column's last card.
                                int bottom = (this.columns[this.column].size() - 1) * this.stackOffsets[this.column] + this.stackTopY;
                                this.fromColumn = this.column;
                                int touchY = y - 20;
                                System.out.println((new StringBuffer()).append("bottom  stackPos test ").append(bottom).append(" ").append(this.stackTopY).append(" ").append(touchY).toString());

                                // Find the touched card, counted from the bottom of the column. A
                                // touch above every card picks the top card.
                                this.selectedIndex = 0;
                                this.selectedCount = 0;
                                for (int j = 0; j < this.columns[this.column].size(); ++j) {
                                    int cardTop = j * this.stackOffsets[this.column];
                                    System.out.println((new StringBuffer()).append("j test2 cardH[col]").append(j).append(" ").append(cardTop).append(this.stackOffsets[this.column]).toString());
                                    if (touchY > bottom - j * this.stackOffsets[this.column]) {
                                        this.selectedIndex = j;
                                        this.selectedCount = j;
                                        break;
                                    }
                                }

                                System.out.println((new StringBuffer()).append("cardIndex ").append(this.selectedIndex).toString());
                                // Unlike the select key, a touch trims the run to what the free
                                // cells allow: with 1 free cell a touch that would pick 4 cards
                                // picks 2, and the message names 2.
                                if (this.selectedIndex > freeCells) {
                                    this.selectedIndex = freeCells;
                                    this.selectedCount = freeCells;
                                    int allowed = this.selectedIndex + 1;
                                    this.message2 = (new StringBuffer()).append("You only have enough free cells to select ").append(allowed).append(" ").append("card(s).").toString();
                                    this.repaint();
                                    this.serviceRepaints();

                                    try {
                                        Thread t = Thread.currentThread();
                                        t.sleep(1200L);
                                    } catch (InterruptedException e) {
                                    }

                                    this.message2 = null;
                                    this.repaint();
                                    this.serviceRepaints();
                                }

                                System.out.println((new StringBuffer()).append("cardIndex2 ").append(this.selectedIndex).toString());
                                // dragCards holds the run in column order; for 6 cards and
                                // selectedIndex 2 it takes elements 3, 4 and 5.
                                this.dragCards = new Card[this.selectedCount + 1];
                                this.dragStartX = new int[this.selectedCount + 1];
                                this.dragStartY = new int[this.selectedCount + 1];
                                this.dragPosX = new int[this.selectedCount + 1];
                                this.dragPosY = new int[this.selectedCount + 1];

                                for (int j = 0; j < this.selectedCount + 1; ++j) {
                                    this.dragCards[j] = (Card)this.columns[this.fromColumn].elementAt(this.columns[i].size() - 1 - this.selectedIndex + j);
                                }
                            } else {
                                this.targetColumn = this.column;
                                this.moveFreeCellToStack();
                                return;
                            }
                            break;
                        }
                    }

                    // Each dragged card's start point is fanned down from the touch by the
                    // column's offset.
                    for (int i = 0; i < this.dragCards.length; ++i) {
                        this.dragStartX[i] = x;
                        this.dragStartY[i] = y + this.stackOffsets[this.fromColumn] * i;
                    }
                }

                this.repaint();
            }
        }
    }

    /**
     * Moves the touched cards with the pointer. Until the pointer has gone 20 pixels from the
     * start on an axis nothing moves; after that the cards are taken off their source and dragging
     * is set, and later events only update their drawn positions.
     */
    protected final void pointerDragged(int x, int y) {
        System.out.println((new StringBuffer()).append("num drags ").append(this.dragCount).toString());
        if (this.dragCards == null || this.dragCards.length == 0) {
            return;
        }

        if (this.pointerDown) {
            ++this.dragCount;
        }

        if (this.dragCount > -1) {
            this.idle = false;
            // Movement over the button bar is ignored, so the cards stay at their last position.
            if (y > this.buttonY - 22 - 10) {
                return;
            }

            if (this.dragging) {
                for (int i = 0; i < this.dragCards.length; ++i) {
                    this.dragPosX[i] = x;
                    this.dragPosY[i] = y + this.cardOffset * i;
                }
            } else if ((this.dragStartX[0] - x) * (this.dragStartX[0] - x) < 400 && (this.dragStartY[0] - y) * (this.dragStartY[0] - y) < 400) {
                this.dragging = false;
            } else if (this.fromColumn != -1 || this.selectedPile != -1) {
                // The drag has started: lift the cards off their place
                for (int i = 0; i < this.dragCards.length; ++i) {
                    // The run is removed from the end of its column one card per pass, which works
                    // because dragCards holds the column's last cards; a cell is simply emptied.
                    if (this.fromColumn != -1) {
                        this.dragPosX[i] = x;
                        this.dragPosY[i] = y + this.stackOffsets[this.fromColumn] * i;
                        this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                    } else if (this.selectedPile != -1) {
                        this.dragPosX[i] = x;
                        this.dragPosY[i] = y;
                        this.foundations[this.selectedPile] = null;
                    }
                }

                // From now on the cards live only in dragCards until pointerReleased or hideNotify
                // puts them somewhere.
                this.dragging = true;
            }

            this.repaint();
        }
    }

    /**
     * Ends a touch. If cards were being dragged, the drop column comes from x and the drop area
     * from y; each possible target is tried and, if none takes the cards, returnDraggedCards puts
     * them back on their source. A release without a drag only repaints and checks for a win.
     */
    protected final void pointerReleased(int x, int y) {
        this.pointerDown = false;
        this.repaint();
        System.out.println("did not return");
        int returnX = 0;
        int returnY = 0;

        // returnX and returnY are the return target: the left edge of the column band that held
        // the drag start, and the y of the card under the start point in the cursor column.
        for (int col = 0; col < 8; ++col) {
            if (this.dragStartX != null && this.dragStartX[0] < this.cellSpacing * (col + 1) + this.columnGap * (col + 1)) {
                int bottom = (this.columns[this.column].size() - 1) * this.stackOffsets[this.column] + this.stackTopY;

                for (int j = 0; j < this.columns[this.column].size(); ++j) {
                    if (this.dragStartY[0] > bottom - j * this.stackOffsets[this.column]) {
                        returnY = bottom - j * this.stackOffsets[this.column];
                        break;
                    }
                }

                returnX = this.cellSpacing * col + this.columnGap * col;
                break;
            }
        }

        if (this.dragging) {
            this.dragging = false;

            // The drop column uses x <= 22 * (col + 1), so x = 22 falls in column 0; a release
            // right of every band keeps the previous column.
            for (int col = 0; col < 8; ++col) {
                if (x <= this.cellSpacing * (col + 1) + this.columnGap * (col + 1)) {
                    this.column = col;
                    break;
                }
            }

            // Releases above stackTopY + maxStock + 20 count as the top row of cells and piles.
            if (y < this.stackTopY + this.maxStock + 20) {
                int savedColumn = this.column;
                System.out.println("AT ACES");
                if (this.selectedPile != -1) {
                    // A cell's card: an ace may go on any empty slot, free cells included, and
                    // only a pile adds to the score.
                    if (this.foundations[this.column] == null && this.dragCards[0].rank == Card.ACE) {
                        System.out.println("A1");
                        this.foundations[this.selectedPile] = null;
                        this.foundations[this.column] = this.dragCards[0];
                        if (this.column > 3) {
                            ++this.score;
                        }
                        this.selectedPile = -1;
                        this.fromColumn = -1;
                        this.saveRecord();
                        this.repaint();
                    } else if (this.column > 3 && canPlaceOnFoundation(this.dragCards[0], this.foundations[this.column])) {
                        System.out.println("A2");
                        this.foundations[this.column] = this.dragCards[0];
                        ++this.score;
                        this.selectedPile = -1;
                        this.fromColumn = -1;
                        this.saveRecord();
                        this.checkGameOver();
                        this.repaint();
                    } else {
                        System.out.println("A3");
                        // Failing both, a release below the time bar tries the card on the column
                        // under x; above y = 16 it goes straight back to its cell at y = 19.
                        if (y > 16) {
                            System.out.println("s3");
                            if (!this.dropSingleCardOnStack()) {
                                System.out.println("Ohter multi1");
                                this.returnDraggedCards(x - this.overlayImage.getWidth() / 2, y - 20 - 34, returnX, 19);
                            }
                        } else {
                            this.returnDraggedCards(x - this.overlayImage.getWidth() / 2, y - 20 - 34, returnX, 19);
                            this.fromColumn = -1;
                            this.repaint();
                        }
                    }
                } else {
                    boolean moved = false;
                    boolean result;
                    // A run dropped on the top row goes to the free cells, one card per empty cell
                    // in order, when there are at least as many empty cells as cards and the run
                    // alternates in colour and descends.
                    if (this.dragCards.length > 1) {
                        int freeCells = 0;

                        for (int cell = 0; cell < 4; ++cell) {
                            if (this.foundations[cell] == null) {
                                ++freeCells;
                            }
                        }

                        if (freeCells >= this.dragCards.length) {
                            boolean descending = false;

                            for (int i = 0; i < this.dragCards.length - 1; ++i) {
                                Card upper = this.dragCards[i];
                                Card lower = this.dragCards[i + 1];
                                if (!canStackOnto(lower, upper)) {
                                    descending = false;
                                    break;
                                }

                                descending = true;
                            }

                            if (descending) {
                                for (int i = 0; i < this.dragCards.length; ++i) {
                                    Card card = this.dragCards[i];

                                    for (int cell = 0; cell < 4; ++cell) {
                                        if (this.foundations[cell] == null) {
                                            this.foundations[cell] = card;
                                            break;
                                        }
                                    }
                                }

                                moved = true;
                                this.fromColumn = -1;
                                this.repaint();
                                this.saveRecord();
                            }

                            result = moved;
                        } else {
                            result = false;
                        }
                    } else if (this.dragCards.length != 0 && this.fromColumn != -1 && this.column < 4) {
                        if (this.column < 4 && this.foundations[this.column] != null) {
                            result = false;
                        } else {
                            Card card = this.dragCards[0];
                            this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
                            this.foundations[this.column] = card;
                            this.fromColumn = -1;
                            this.repaint();
                            this.saveRecord();
                            moved = true;
                            this.repaint();
                            result = moved;
                        }
                    } else {
                        // Otherwise the single card is offered to the pile under x.
                        if (this.dragCards.length != 0 && this.fromColumn != -1) {
                            Card target = null;
                            Card card = this.dragCards[0];
                            if (this.dragCards.length != 0) {
                                target = this.foundations[this.column];
                            }

                            Card placed = this.dragCards[0];
                            if (canPlaceOnFoundation(card, target)) {
                                this.foundations[this.column] = placed;
                                this.fromColumn = -1;
                                moved = true;
                                ++this.score;
                                this.repaint();
                                this.saveRecord();
                                this.checkGameOver();
                            }
                        }

                        this.repaint();
                        result = moved;
                    }

                    // When nothing in the top row took the cards they are tried on the column
                    // under x, and otherwise sent back to their source.
                    if (!result) {
                        this.column = savedColumn;
                        if (!this.dropCardsOnStack()) {
                            System.out.println("Ohter multi2");
                            this.returnDraggedCards(x - this.overlayImage.getWidth() / 2, y - 20 - 34, returnX, returnY + this.cardOffset);
                        } else {
                            System.out.println("ACES multi");
                        }
                    }
                }
            } else {
                System.out.println("At stacks");
                // Lower down, a cell's card goes through dropSingleCardOnStack and a column's run
                // through dropCardsOnStack; a refusal sends the cards back.
                if (this.selectedPile != -1) {
                    System.out.println("s1");
                    if (!this.dropSingleCardOnStack()) {
                        System.out.println("Ohter multi1");
                        this.returnDraggedCards(x - this.overlayImage.getWidth() / 2, y - 20 - 34, returnX, 19);
                    }
                } else {
                    System.out.println("s2");
                    if (!this.dropCardsOnStack()) {
                        System.out.println("Ohter multi2");
                        this.returnDraggedCards(x - this.overlayImage.getWidth() / 2, y - 20 - 34, returnX, returnY + this.cardOffset);
                    }
                }
            }
        }

        // Every release ends with a win check.
        this.checkGameOver();
    }

    /**
     * Moves the picked column's cards to the free cells when the select key or pickSelected
     * targets a cell. A multi-card pick needs selectedCount + 1 empty cells and an alternating
     * descending run, and then fills empty cells in order; a single card is animated into the cell
     * under the cursor, or offered to the pile under it.
     */
    private void moveToFreeCell() {
        System.out.println((new StringBuffer()).append("BEGIN MC ").append(this.selectedIndex).toString());
        boolean moved = false;
        if (this.selectedCount != 0) {
            int freeCells = 0;

            for (int cell = 0; cell < 4; ++cell) {
                if (this.foundations[cell] == null) {
                    ++freeCells;
                }
            }

            // With selectedCount 2, three empty cells are needed, else the move is refused with a
            // pulse.
            if (freeCells < this.selectedCount + 1) {
                this.startPulse();
                this.repaint();
                return;
            }

            boolean descending = false;

            // Pairs are checked from the first picked card on: for selectedCount 2 on a 7-card
            // column, elements 4 and 5, then 5 and 6.
            for (int i = 0; i < this.selectedCount; ++i) {
                Card upper = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                Card lower = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i) + 1);
                if (!canStackOnto(lower, upper)) {
                    descending = false;
                    break;
                }

                descending = true;
            }

            if (descending) {
                // Each pass takes the column's current last card, so the run's last card goes to
                // the lowest-numbered empty cell.
                for (int i = 0; i < this.selectedCount + 1; ++i) {
                    Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);

                    for (int cell = 0; cell < 4; ++cell) {
                        if (this.foundations[cell] == null) {
                            this.foundations[cell] = card;
                            this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                            break;
                        }
                    }
                }
            }

            // The pick is cleared and the game saved whether or not the run moved.
            this.fromColumn = -1;
            this.selectedCount = 0;
            this.selectedIndex = 0;
            this.repaint();
            this.saveRecord();
            return;
        }

        // Single card to the free cell under the cursor, which must be empty.
        if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && this.column < 4) {
            if (this.column < 4 && this.foundations[this.column] != null) {
                this.startPulse();
                this.repaint();
                return;
            }

            Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
            this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
            this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
            this.pickY = this.stackTopY + (this.stackOffsets[this.fromColumn] * this.columns[this.fromColumn].size() - 1);
            // targetColumn is a foundations index here, which animateCard uses as long as
            // selectedPile is -1.
            this.targetColumn = this.column;
            this.animateCard(card, this.pickX, this.pickY, this.cellSpacing * this.column + this.columnGap * this.column, 19);
            this.fromColumn = -1;
            this.selectedCount = 0;
            this.selectedIndex = 0;
            moved = true;
        } else if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1) {
            Card target = null;
            Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
            if (this.columns[this.fromColumn].size() != 0) {
                target = this.foundations[this.column];
            }

            Card placed = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
            if (canPlaceOnFoundation(card, target)) {
                this.foundations[this.column] = placed;
                this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                this.fromColumn = -1;
            }

            moved = true;
            this.selectedCount = 0;
            this.selectedIndex = 0;
            this.repaint();
            this.saveRecord();
        }

        if (!moved) {
            this.startPulse();
        }

        System.out.println((new StringBuffer()).append("END MC ").append(this.selectedIndex).toString());
        this.repaint();
    }

    /**
     * Plays the selected free cell's card on the cursor column when canStackOnto allows, any card
     * going on an empty column, and reports whether it moved. The caller must set targetColumn to
     * that column: animateCard, seeing selectedPile still set, adds the card to
     * columns[targetColumn] and then clears selectedPile.
     */
    private boolean moveFreeCellToStack() {
        boolean moved = false;
        System.out.println((new StringBuffer()).append("returnAt ").append(this.selectedPile).toString());
        if (this.selectedPile != -1) {
            Card cellCard = this.foundations[this.selectedPile];
            Card top = null;
            if (this.columns[this.column].size() != 0) {
                top = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
            }

            if (this.selectedPile != -1 && this.foundations[this.selectedPile] != null && canStackOnto(cellCard, top)) {
                Card card = this.foundations[this.selectedPile];
                // The cell is emptied before the animation so it is drawn empty while the card
                // travels from x = 22 * cell, y = 19.
                this.foundations[this.selectedPile] = null;
                this.pickX = 0 + this.cellSpacing * this.column + this.columnGap * this.column;
                this.pickY = this.stackTopY + (this.stackOffsets[this.column] * this.columns[this.column].size() - 1);
                moved = true;
                this.animateCard(card, this.cellSpacing * this.selectedPile + this.columnGap * this.selectedPile, 19, this.pickX, this.pickY);
            }

            this.repaint();
        }

        return moved;
    }

    /**
     * Ends a drag of a free cell's card on a column, adding it to the cursor column when
     * canStackOnto allows. pointerDragged already took the card out of its cell, so on a false
     * return the caller must put it back.
     */
    private boolean dropSingleCardOnStack() {
        Card card = this.dragCards[0];
        Card top = null;
        if (this.columns[this.column].size() != 0) {
            top = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
        }

        if (this.selectedPile != -1 && this.dragCards.length != 0 && canStackOnto(card, top)) {
            this.foundations[this.selectedPile] = null;
            this.pickX = 0 + this.cellSpacing * this.column + this.columnGap * this.column;
            this.pickY = this.stackTopY + (this.stackOffsets[this.column] * this.columns[this.column].size() - 1);
            this.columns[this.column].addElement(card);
            this.selectedPile = -1;
            this.repaint();
            this.saveRecord();
            return true;
        }

        this.repaint();
        return false;
    }

    // True when the first card may be put on the second in a column; any card goes on an empty one
    private static boolean canStackOnto(Card card, Card below) {
        // A null below means an empty column. A King never goes on another card; otherwise the
        // card must be one rank lower and of the other colour, so a seven goes on an eight of the
        // other colour. An ace on a two is accepted by its own test.
        if (below == null) {
            System.out.println("CARD B is null");
            return true;
        }

        if (card.rank == Card.KING) {
            return false;
        } else if (card.rank == below.rank - 1 && card.colour != below.colour) {
            return true;
        } else if (card.rank == Card.ACE && below.rank == Card.TWO && card.colour != below.colour) {
            return true;
        } else {
            return false;
        }
    }

    // True when the card may be put on the given foundation top; an empty foundation takes an ace
    private static boolean canPlaceOnFoundation(Card card, Card top) {
        // Free cells are foundations[0..3] and the foundation piles are foundations[4..7], so only
        // tops from slots 4..7 belong here. An empty pile takes only an ace, a two goes on an ace of
        // its suit, and otherwise the next rank of the same suit goes on.
        if (top == null && card.rank != Card.ACE) {
            return false;
        } else if (top == null && card.rank == Card.ACE) {
            return true;
        } else if (card.rank == Card.TWO && top.rank == Card.ACE) {
            return card.suit == top.suit;
        } else {
            // For example a five goes on a four of the same suit, while a five of another suit or
            // a six is refused.
            return card.rank - 1 == top.rank && card.suit == top.suit;
        }
    }

    /**
     * Moves the picked run of selectedCount + 1 cards from fromColumn to the cursor column for the
     * select key and pickSelected, returning whether it moved. It handles a run to an empty
     * column, a single card to an empty column, and cards onto an occupied column, whose last card
     * must take the run's first card. The cards are cut from the source into dragCards, and
     * placeDraggedCards adds them to destColumn, clears the selection and saves.
     */
    private boolean moveBetweenStacks() {
        boolean moved = false;
        System.out.println((new StringBuffer()).append("Move acreose pickAt pickIndex").append(this.fromColumn).append(" ").append(this.selectedCount).toString());
        if (this.columns[this.fromColumn] == null) {
            System.out.println("is null");
        }

        System.out.println((new StringBuffer()).append("BLAH @ ").append(this.columns[this.fromColumn].size()).toString());
        // An empty source column is refused.
        if (this.fromColumn != -1 && this.columns[this.fromColumn] == null || this.fromColumn != -1 && this.columns[this.fromColumn].size() == 0) {
            System.out.println("RETURNGING FALSE");
            return false;
        } else {
            // Remember the target column now, because fromColumn is overwritten before
            // placeDraggedCards reads destColumn.
            this.destColumn = this.column;
            System.out.println("B1 ");
            if (this.fromColumn != -1 && this.columns[this.fromColumn].size() != 0 && this.columns[this.column].size() == 0 && this.selectedCount != 0) {
                System.out.println("Here 1");
                boolean descending = false;

                // Each neighbouring pair of the run is checked; a single break leaves descending
                // false and nothing moves.
                for (int i = 0; i < this.selectedCount; ++i) {
                    Card upper = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                    Card lower = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i) + 1);
                    if (!canStackOnto(lower, upper)) {
                        descending = false;
                        break;
                    }

                    descending = true;
                }

                this.dragCards = new Card[this.selectedCount + 1];
                if (descending) {
                    System.out.println("Here 2");

                    // The same index is removed each time: with 10 cards and selectedCount 2,
                    // index 7 is removed three times, collecting the run in order.
                    for (int i = 0; i < this.selectedCount + 1; ++i) {
                        Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                        this.dragCards[i] = card;
                        this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                    }

                    this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
                    this.pickY = this.stackTopY + (this.stackOffsets[this.fromColumn] * this.columns[this.fromColumn].size() - 1);
                    // placeDraggedCards puts dragCards on destColumn, which was set to the target
                    // column on entry. This is what completes the move.
                    this.fromColumn = this.column;
                    this.placeDraggedCards(this.pickX, this.pickY, 0 + this.cellSpacing * this.column + this.columnGap * this.column, this.stackTopY + this.stackOffsets[this.column] * (this.columns[this.column].size() - 1));
                    moved = true;
                    this.repaint();
                    this.selectedCount = 0;
                    System.gc();
                }

                return moved;
            } else {
                System.out.println("B2 ");
                // A single card goes to an empty column without any rank test.
                if (this.fromColumn != -1 && this.columns[this.fromColumn].size() != 0 && this.columns[this.column].size() == 0) {
                    System.out.println("Here 3");
                    System.out.println("Here 4");
                    Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
                    this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                    this.dragCards = new Card[1];
                    this.dragCards[0] = card;
                    this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
                    this.pickY = this.stackTopY + (this.stackOffsets[this.fromColumn] * this.columns[this.fromColumn].size() - 1);
                    this.fromColumn = this.column;
                    this.placeDraggedCards(this.pickX, this.pickY, 0 + this.cellSpacing * this.column + this.columnGap * this.column, this.stackTopY + this.stackOffsets[this.column] * (this.columns[this.column].size() - 1));
                    this.repaint();
                    this.selectedCount = 0;
                    this.selectedIndex = 0;
                    System.gc();
                    return true;
                } else {
                    System.out.println((new StringBuffer()).append("B3 pickAt pickIndex col  ").append(this.fromColumn).append(" ").append(this.selectedCount).append(" ").append(this.column).toString());
                    // moving is the run's first card, which must go on the target column's last
                    // card.
                    Card moving = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.selectedCount);
                    Card top = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
                    System.out.println("B4 ");
                    if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && canStackOnto(moving, top)) {
                        System.out.println("Here 5");
                        Card targetTop = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
                        Card first = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.selectedCount);
                        if (canStackOnto(first, targetTop)) {
                            boolean descending = false;
                            if (this.selectedCount != 0) {
                                // The run itself must alternate in colour and descend; a single
                                // card passes without checks.
                                for (int i = 0; i < this.selectedCount; ++i) {
                                    Card upper = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.selectedCount + i);
                                    Card lower = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.selectedCount + i + 1);
                                    if (!canStackOnto(lower, upper)) {
                                        descending = false;
                                        break;
                                    }

                                    descending = true;
                                }
                            } else {
                                descending = true;
                            }

                            if (descending) {
                                System.out.println("Here 6");
                                this.dragCards = new Card[this.selectedCount + 1];

                                for (int i = 0; i < this.selectedCount + 1; ++i) {
                                    Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                                    this.dragCards[i] = card;
                                    this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - (this.selectedCount - i));
                                }

                                this.pickX = 0 + this.cellSpacing * this.fromColumn + this.columnGap * this.fromColumn;
                                System.out.println((new StringBuffer()).append("pickAt").append(this.fromColumn).toString());
                                this.pickY = this.stackTopY + (this.stackOffsets[this.fromColumn] * this.columns[this.fromColumn].size() - 1);
                                System.out.println((new StringBuffer()).append("pickAt").append(this.fromColumn).toString());
                                this.fromColumn = this.column;
                                // The y passed here only sets the animation position; the cards
                                // are added at the end of the column.
                                this.placeDraggedCards(this.pickX, this.pickY, 0 + this.cellSpacing * this.column + this.columnGap * this.column, this.stackTopY + this.stackOffsets[this.column] * (this.columns[this.column].size() + 1));
                                System.out.println((new StringBuffer()).append("pickAt").append(this.fromColumn).toString());
                                moved = true;
                                this.selectedCount = 0;
                                this.repaint();
                            }
                        }
                    }

                    // A completed move also resets the cursor's run selection.
                    if (moved) {
                        System.out.println((new StringBuffer()).append("SETTING PICK INDEX cardIndex").append(this.selectedIndex).toString());
                        this.selectedIndex = 0;
                        System.gc();
                    }

                    this.repaint();
                    return moved;
                }
            }
        }
    }

    /**
     * Ends a drag from a column onto the cursor column; the cards are already off their source. A
     * run may go on an empty column if it alternates and descends, a single card on an empty
     * column, a single card on a fitting last card, and a run whose first card fits and which
     * alternates and descends. On false the caller returns the cards.
     */
    private boolean dropCardsOnStack() {
        System.out.println("at drop Across");
        boolean moved = false;
        if (this.columns[this.fromColumn] == null) {
            return false;
        } else if (this.fromColumn != -1 && this.dragCards.length != 0 && this.columns[this.column].size() == 0 && this.selectedCount != 0) {
            System.out.println("p1");
            boolean descending = true;
            for (int i = 0; i < this.selectedCount; ++i) {
                Card upper = this.dragCards[i];
                Card lower = this.dragCards[i + 1];
                if (!canStackOnto(lower, upper)) {
                    descending = false;
                    break;
                }
            }

            System.out.println((new StringBuffer()).append("p1 descending ").append(descending).toString());
            if (descending) {
                for (int i = 0; i < this.dragCards.length; ++i) {
                    Card card = this.dragCards[i];
                    this.columns[this.column].addElement(card);
                }

                this.fromColumn = -1;
                moved = true;
                this.repaint();
                this.saveRecord();
                System.gc();
            }

            return moved;
        } else if (this.fromColumn != -1 && this.dragCards.length != 0 && this.columns[this.column].size() == 0) {
            System.out.println("p2");
            Card card = this.dragCards[0];
            this.columns[this.column].addElement(card);
            this.fromColumn = -1;
            this.repaint();
            this.saveRecord();
            System.gc();
            return true;
        } else {
            Card first = this.dragCards[0];
            Card top = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
            // A single card needs only to fit the target column's last card.
            if (this.dragCards.length == 1 && this.fromColumn != -1 && canStackOnto(first, top)) {
                Card card = this.dragCards[0];
                this.columns[this.column].addElement(card);
                this.fromColumn = -1;
                moved = true;
                this.repaint();
                this.saveRecord();
            } else if (this.dragCards.length != 0 && this.fromColumn != -1) {
                System.out.println("p3");
                Card targetTop = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
                Card lead = this.dragCards[0];
                // A run goes on only when its first card fits the last card and every pair in it
                // alternates and descends.
                if (canStackOnto(lead, targetTop)) {
                    System.out.println("is descending alternating");
                }

                for (int i = 0; i < this.dragCards.length; ++i) {
                    if (canStackOnto(lead, targetTop)) {
                        boolean descending = false;

                        for (int j = 0; j < this.dragCards.length - 1; ++j) {
                            Card upper = this.dragCards[j];
                            Card lower = this.dragCards[j + 1];
                            if (!canStackOnto(lower, upper)) {
                                descending = false;
                                break;
                            }

                            descending = true;
                        }

                        if (descending) {
                            for (int j = 0; j < this.dragCards.length; ++j) {
                                Card card = this.dragCards[j];
                                this.columns[this.column].addElement(card);
                            }

                            moved = true;
                            this.fromColumn = -1;
                            this.repaint();
                            this.saveRecord();
                            System.gc();
                        }
                        break;
                    }
                }
            }

            this.repaint();
            if (moved) {
                System.gc();
            }

            return moved;
        }
    }

    /**
     * Offers the cursor's single card, the last card of its column in row 1 or its free cell's
     * card in row 0, to foundation piles 0 to 3 in order and animates it to the first that accepts
     * it. fromColumn and selectedPile are cleared first because animateCard stores into
     * foundations[targetColumn] only while selectedPile is -1. The caller sets pickX and pickY,
     * where the animation starts.
     */
    private boolean tryAutoAces() {
        boolean moved = false;
        this.fromColumn = -1;
        this.selectedPile = -1;

        for (int pile = 0; pile < 4; ++pile) {
            // The rank that this foundation accepts next
            Card next;
            // As in keyPressed, an empty pile wants any ace and a pile with a King on top wants
            // rank 0, which no card has.
            if (this.foundations[pile + 4] == null) {
                next = new Card(Card.ACE, 0);
            } else {
                next = new Card(this.foundations[pile + 4].rank, this.foundations[pile + 4].suit);
                if (next.rank == Card.ACE) {
                    next.rank = Card.TWO;
                } else if (next.rank == Card.KING) {
                    next.rank = 0;
                } else {
                    ++next.rank;
                }
            }

            // An empty column has nothing to offer.
            if (this.row == 1) {
                if (this.columns[this.column].size() == 0) {
                    return false;
                }

                Card top = (Card)this.columns[this.column].elementAt(this.columns[this.column].size() - 1);
                // Example: pile 0 holds an ace, pile 1 is empty, and the column ends in an ace of
                // another suit; pile 0 wants the two of its suit and refuses, so pile 1,
                // foundations[5], gets the ace.
                if (next.rank == Card.ACE) {
                    if (top.rank == Card.ACE) {
                        this.columns[this.column].removeElementAt(this.columns[this.column].size() - 1);
                        this.targetColumn = pile + 4;
                        // The card flies to x = screenWidth / 2 + 22 * pile, y = 19, and is then
                        // stored in foundations[pile + 4].
                        this.animateCard(top, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                        ++this.score;
                        moved = true;
                        break;
                    }
                } else if (top.rank == next.rank && top.suit == next.suit) {
                    this.columns[this.column].removeElementAt(this.columns[this.column].size() - 1);
                    this.targetColumn = pile + 4;
                    this.animateCard(top, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                    ++this.score;
                    moved = true;
                    break;
                }
            } else {
                Card cellCard = this.foundations[this.column];
                // An empty free cell has nothing to offer, so the search stops.
                if (this.foundations[this.column] == null) {
                    this.fromColumn = -1;
                    break;
                }

                if (next.rank == Card.ACE) {
                    if (cellCard.rank == Card.ACE) {
                        this.foundations[this.column] = null;
                        this.targetColumn = pile + 4;
                        this.animateCard(cellCard, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                        ++this.score;
                        moved = true;
                        break;
                    }
                } else if (cellCard.rank == next.rank && cellCard.suit == next.suit) {
                    this.foundations[this.column] = null;
                    this.targetColumn = pile + 4;
                    ++this.score;
                    this.animateCard(cellCard, this.pickX, this.pickY, this.screenWidth / 2 + this.cellSpacing * pile + this.columnGap * pile, 19);
                    moved = true;
                    break;
                }
            }
        }

        this.fromColumn = -1;
        this.selectedPile = -1;
        this.repaint();
        return moved;
    }

    /**
     * Slides one card image from (fromX, fromY) to (toX, toY) in fanDepth steps with a cardStep
     * pause after each repaint, then stores the card: in columns[targetColumn] while selectedPile
     * is set, which is then cleared, else in foundations[targetColumn]. It also clears the
     * selection, saves and checks for a win. fanDepth must not be zero, as both distances are
     * divided by it.
     */
    private void animateCard(Card card, int fromX, int fromY, int toX, int toY) {
        this.fromColumn = -1;
        System.out.println((new StringBuffer()).append("ANIM 3 col").append(this.column).append("returnAt").append(this.selectedPile).toString());
        this.dragX = fromX;
        this.dragY = fromY;
        this.animatingCard = true;
        int step = 0;
        int distanceY = toY - fromY;
        int distanceX = toX - fromX;
        int stepY = distanceY / this.fanDepth;
        int stepX = distanceX / this.fanDepth;
        // The remainder of the integer division is added before stepping so the last step lands
        // exactly on the target: 100 pixels in 8 steps gives a step of 12 and a remainder of 4,
        // and 4 + 8 * 12 = 100.
        int restX = distanceX - stepX * this.fanDepth;
        int restY = distanceY - stepY * this.fanDepth;
        this.dragX = fromX + restX;
        this.dragY = fromY + restY;
        this.dragImage = card.image;
        this.animatingCard = true;
        System.out.println((new StringBuffer()).append("col").append(this.column).append("returnAt").append(this.selectedPile).toString());

        for (; step < this.fanDepth; ++step) {
            this.dragX += stepX;
            this.dragY += stepY;
            this.repaint();

            // Sleeping on the calling thread holds it for about fanDepth * cardStep milliseconds
            // in all.
            try {
                Thread t = Thread.currentThread();
                t.sleep(this.cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animatingCard = false;
        System.out.println((new StringBuffer()).append("col").append(this.column).append("sendTo").append(this.targetColumn).toString());
        if (this.selectedPile != -1) {
            this.columns[this.targetColumn].addElement(card);
            this.selectedPile = -1;
        } else {
            this.foundations[this.targetColumn] = card;
        }

        this.selectedCount = 0;
        this.selectedIndex = 0;
        this.repaint();
        this.saveRecord();
        // A win found after the move is painted at once.
        if (this.checkGameOver()) {
            this.gameOver = true;
            this.repaint();
        }

        this.animating2 = false;
        System.gc();
    }

    /**
     * Puts dragCards back on their source, appended in order to fromColumn or stored in the
     * selectedPile cell, moves the cursor to that source and clears the selection. The coordinates
     * only set dragX and dragY, as drawingDrag is off again before the cards are stored.
     */
    private void returnDraggedCards(int fromX, int fromY, int toX, int toY) {
        System.out.println((new StringBuffer()).append("ANIMATED 1 pickAt").append(this.fromColumn).toString());
        this.dragX = fromX;
        this.dragY = fromY;
        this.drawingDrag = true;
        System.out.println((new StringBuffer()).append("pickAt").append(this.fromColumn).append("returnAt").append(this.selectedPile).toString());
        int distanceY = toY - fromY;
        int distanceX = toX - fromX;
        int stepY = distanceY / this.fanDepth;
        int restX = distanceX - distanceX / this.fanDepth * this.fanDepth;
        int restY = distanceY - stepY * this.fanDepth;
        this.dragX = fromX + restX;
        this.dragY = fromY + restY;
        this.drawingDrag = false;

        // Put the dragged cards back where they came from
        for (int i = 0; i < this.dragCards.length; ++i) {
            if (this.fromColumn != -1) {
                this.columns[this.fromColumn].addElement(this.dragCards[i]);
            } else if (this.selectedPile != -1) {
                this.foundations[this.selectedPile] = this.dragCards[i];
            }
        }

        // The cursor goes to the source column, or to the cell when the cards came from a cell.
        this.column = this.fromColumn != -1 ? this.fromColumn : this.selectedPile;
        this.fromColumn = -1;
        this.selectedPile = -1;
        if (this.checkGameOver()) {
            this.gameOver = true;
            this.repaint();
        }

        this.selectedCount = 0;
        this.selectedIndex = 0;
        this.repaint();
        this.animating2 = false;
    }

    /**
     * Adds dragCards, in order, to the end of destColumn and moves the cursor there, then clears
     * the selection, saves and checks for a win. moveBetweenStacks calls it after cutting the
     * cards from their source; the coordinates only set dragX and dragY.
     */
    private void placeDraggedCards(int fromX, int fromY, int toX, int toY) {
        System.out.println((new StringBuffer()).append("ANIM 2 pickAt").append(this.fromColumn).toString());
        System.out.println((new StringBuffer()).append("pickAt").append(this.fromColumn).append("returnAt").append(this.selectedPile).toString());
        int distanceY = toY - fromY;
        int distanceX = toX - fromX;
        int stepY = distanceY / this.fanDepth;
        int restX = distanceX - distanceX / this.fanDepth * this.fanDepth;
        int restY = distanceY - stepY * this.fanDepth;
        this.dragX = fromX + restX;
        this.dragY = fromY + restY;
        this.drawingDrag = true;
        this.drawingDrag = false;
        this.fromColumn = this.destColumn;

        // fromColumn was just set to destColumn, so the cards go to the column chosen at the start
        // of the move.
        for (int i = 0; i < this.dragCards.length; ++i) {
            if (this.fromColumn != -1) {
                this.columns[this.fromColumn].addElement(this.dragCards[i]);
            } else if (this.selectedPile != -1) {
                this.foundations[this.selectedPile] = this.dragCards[i];
            }
        }

        this.column = this.fromColumn;
        this.fromColumn = -1;
        this.selectedCount = 0;
        this.selectedIndex = 0;
        this.selectedPile = -1;
        this.saveRecord();
        if (this.checkGameOver()) {
            this.gameOver = true;
            this.repaint();
        }

        this.repaint();
        this.animating2 = false;
        System.out.println((new StringBuffer()).append("DONE ANIM ").append(this.selectedCount).toString());
    }

    // The game is won once every column is in descending alternating order
    private boolean checkGameOver() {
        System.out.println("checking game over");

        // Empty and one-card columns always pass; a longer column fails at the first neighbouring
        // pair where the lower card cannot go on the upper one. Free cells and piles are not
        // examined.
        for (int col = 0; col < 8; ++col) {
            if (this.columns[col].size() > 1) {
                for (int i = 0; i < this.columns[col].size() - 1; ++i) {
                    Card upper = (Card)this.columns[col].elementAt(i);
                    Card lower = (Card)this.columns[col].elementAt(i + 1);
                    if (!canStackOnto(lower, upper)) {
                        return false;
                    }
                }
            }
        }

        this.score = 52;
        this.gameOver = true;
        // locked, set at the end of this block, stops later calls from writing the statistics
        // again while it stays set.
        if (!this.locked) {
            // The save of the winning move runs on its own thread. It must end before the records
            // are read, or it writes the game back after the delete.
            while (saving) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }

            // The games-won record is given the saved seconds of this game.
            GameStore.saveGamesWon(GameStore.loadSavedSeconds("FreeCell"), "FreeCell");
            GameStore.loadSavedSeconds("FreeCell");
            int shortest = GameStore.loadShortestTime("FreeCell");
            System.out.println((new StringBuffer()).append("SHORTEST IS ").append(shortest).toString());
            // A stored shortest time of 0 means none yet; otherwise it is replaced only by a
            // faster game, so with 300 stored and 250 now, 250 is saved.
            if (shortest == 0) {
                GameStore.saveShortestTime(this.elapsedSeconds, "FreeCell");
            } else if (shortest > this.elapsedSeconds) {
                GameStore.saveShortestTime(this.elapsedSeconds, "FreeCell");
            }

            // The win streak grows by one, the lose streak resets to 0, and the longest streak
            // follows the current one when it is exceeded.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("FreeCell") + 1, "FreeCell");
            GameStore.saveCurrentLoseStreak(0, "FreeCell");
            int streak = GameStore.loadCurrentWinStreak("FreeCell");
            if (streak > GameStore.loadLongestWinStreak("FreeCell")) {
                GameStore.saveLongestWinStreak(streak, "FreeCell");
            }

            Calendar now = Calendar.getInstance();
            // The date is day/month/year, with one added to Calendar.MONTH because it counts from
            // 0.
            String date = (new StringBuffer()).append(now.get(Calendar.DAY_OF_MONTH)).append("/").append(now.get(Calendar.MONTH) + 1).append("/").append(now.get(Calendar.YEAR)).toString();
            GameStore.saveHighScore(this.score, date, "FreeCell");
            // The saved game is deleted so the next start deals a new one.
            GameStore.deleteGame("FreeCell");
            this.locked = true;
        }

        // True means the board is complete, also on later calls after the statistics are locked.
        return true;
    }
}
