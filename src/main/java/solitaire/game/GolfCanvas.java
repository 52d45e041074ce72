/*
 * Plays Golf solitaire on a portrait screen with seven tableau columns, a face-down stock and a
 * one-card waste. The constructor either restores a saved game or deals a new one and saves it at
 * once, then attaches face images to the column cards. Keys and touches set scrollOffset (0 for
 * the tableau row, 1 for the stock and waste row) and dragOffset (the column or slot). The fire
 * key or a touch then runs moveSelectedCard or drawStock. Each of these slides the card frame by
 * frame on the calling thread, puts it on the waste, saves the game and asks isWon, and paint
 * draws every pile from these shared fields.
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

public final class GolfCanvas extends GameScreen {

    private Image highlightImage;
    private Image emptySlotImage;
    private Graphics paintGraphics;
    /**
     * True while a column card slides to the waste; paint draws movingImage with the highlight
     * over it.
     */
    private boolean dragging;
    /**
     * True while a stock card slides to the waste; paint draws movingImage without a highlight.
     */
    private boolean moving;
    /**
     * Top-left corner of movingImage during a slide, stepped by moveSelectedCard and animateCard.
     */
    private int movingX;
    private int movingY;
    private Image movingImage;
    private Image cardImage2;
    private Image cardImage3;
    /**
     * Once true, keyPressed handles only key -6, pointerPressed handles only the bottom soft-key
     * strip, and paint shows the win message.
     */
    private boolean won;
    /**
     * Bottom edge of the stock and waste row. paint sets it to 180, so it is 0 until the first
     * paint.
     */
    private int reserveRowY;
    private boolean moveInProgress;

    public GolfCanvas(Solitaire midlet, Display display) {
        super(midlet, display);
        this.highlightImage = null;
        this.emptySlotImage = null;
        this.dragging = false;
        this.movingX = 0;
        this.movingY = 0;
        this.won = false;
        this.reserveRowY = 0;
        this.moveInProgress = false;
        

        this.setFullScreenMode(true);

        // statusCode doubles as the 3 px gap between columns when pointerPressed turns an x
        // position into a column, matching the 3 px gap that paint uses.
        this.statusCode = 3;
        this.cardWidth = 22;
        this.cardHeight = 18;

        // With cardHeight 18 this is 28 + 108 + 34 = 170.
        this.rowY[0] = (28 + this.cardHeight * 6) + 34;

        System.out.println("Golf");

        this.cardImages = GameStore.loadCardImages(2);
        

        // A saved Golf game is resumed through restoreState instead of dealing, so the layout and
        // counters continue from the last save.
        if (GameStore.hasSavedStack("Golf")) {
            System.out.println("True");
            this.idle = false;
            this.restoreState();

        } else {

            System.out.println("false");
            // dealLayout returns a vector whose element 0 is the array of column vectors and
            // element 1 the stock. The new deal is saved before any move, so quitting right away
            // still resumes this deal.
            this.dealtLayout = GameStore.dealLayout(this.deck.getCards(), 5);
            this.stockCards = (Vector) this.dealtLayout.elementAt(1);
            this.columns = (Vector[]) this.dealtLayout.elementAt(0);
            this.saveRecord();
            this.pauseStartMillis = (int) System.currentTimeMillis();
            
        }

        try {
            // File names use variant + 1, so theme 0 loads the "s1" files and theme 2 loads
            // "/s3_back.jpg".
            this.background = Image.createImage((new StringBuffer()).append("/s").append(midlet.variant + 1).append("_back.jpg").toString());
            this.cardBack = Image.createImage((new StringBuffer()).append("/cards/2/s").append(midlet.variant + 1).append("_card.png").toString());
            this.emptySlotImage = Image.createImage("/cards/2/xCard.png");
            this.highlightImage = Image.createImage("/cards/2/color_overlay2.png");
            this.cardImage2 = Image.createImage((new StringBuffer()).append("/cards/2/s").append(midlet.variant + 1).append("_card2.png").toString());
            this.cardImage3 = Image.createImage((new StringBuffer()).append("/cards/2/s").append(midlet.variant + 1).append("_card3.png").toString());

            // Each card's face is looked up in cardImages under the string of rank + suit * 13;
            // for example rank 5 of suit 2 uses key "31". A failed lookup is caught per card, so
            // the other cards still get their images.
            for (int col = 0; col < 7; ++col) {
                for (int row = 0; row < this.columns[col].size(); ++row) {
                    try {                         
                        Card card = (Card) this.columns[col].elementAt(row);
                        ((Card) this.columns[col].elementAt(row)).image = (Image) this.cardImages.get((new StringBuffer()).append("").append(card.rank + card.suit * 13).toString());
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("IOException Loading CARD IMAGES").append(ex).toString());
                    }
                }
            }
        
        } catch (IOException ex) {
            System.out.println("IOException LOADING other images");
        }
    }

    protected final void paint(Graphics graphics) {

        // Runs on the first paint only, because hintShown stays true afterwards.
        if (!this.hintShown) {
            ScreenRenderer.loadImages();
            this.hintShown = true;
            this.startDrawing(graphics);
        }

        // While undoActive is set, the table, the moving card and the time bar are not redrawn;
        // the buttons and overlays below still are.
        if (!this.undoActive) {
            this.paintGraphics = graphics;
            this.screenWidth = this.getWidth();
            this.buttonY = this.getHeight();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.buttonY);
            graphics.setColor(125, 125, 124);
            graphics.drawImage(this.background, 0, 16, Graphics.TOP | Graphics.LEFT);
           
            Graphics tableauGraphics = graphics;
            GolfCanvas tableauCanvas = this;

            // Column col, row row is drawn at x = 2 + 25 * col and y = 28 + 18 * row; for example
            // column 3, row 2 lands at (77, 64). Anchor 20 is TOP | LEFT.
            for (int col = 0; col < 7; ++col) {
                for (int row = 0; row < tableauCanvas.columns[col].size(); ++row) {
                    tableauGraphics.drawImage(
                            ((Card) tableauCanvas.columns[col].elementAt(row)).image, 
                            2 + col * 3 + tableauCanvas.cardWidth * col,
                            28 + tableauCanvas.cardHeight * row,
                            20);
                    
                    // Only the top card of the selected column is highlighted, and only while the
                    // tableau row is selected.
                    if (tableauCanvas.scrollOffset == 0 && tableauCanvas.dragOffset == col && row == tableauCanvas.columns[col].size() - 1) {
                        
                        tableauGraphics.drawImage(tableauCanvas.highlightImage, 2 + col * 3 + tableauCanvas.cardWidth * col, 28 + tableauCanvas.cardHeight * row, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            
            // Stock and waste cards use anchor 36 (BOTTOM | LEFT), so their bottom edges sit on
            // this line whatever the card height.
            this.reserveRowY = 180;
            int stockY = this.reserveRowY;
            Graphics stockGraphics = graphics;
            GolfCanvas stockCanvas = this;
            
            // The stock starts 56 px left of centre, and each card is drawn 2 px further right; on
            // a 240 px screen the first card is at x 64.
            int stockX = this.screenWidth / 2 - 34 - 22;
            for (int index = 0; index < stockCanvas.stockCards.size(); ++index) {
                if (stockCanvas.stockCards.size() != 0) {
                    stockGraphics.drawImage(stockCanvas.cardBack, 
                            stockX + (index << 1),
                            stockY,
                            36);                    

                }
            }
            // The highlight goes on the last stock card drawn, which is 2 * (size - 1) px right of
            // stockX.
            if (stockCanvas.scrollOffset == 1 && stockCanvas.dragOffset == 0 && stockCanvas.stockCards.size() != 0) {
                stockGraphics.drawImage(stockCanvas.highlightImage, 
                        stockX + ((stockCanvas.stockCards.size() - 1) << 1),
                        stockY,
                        36);
            }
            
            // rowY[1] is read by pointerPressed to tell a touch on the stock and waste row from
            // one below it.
            stockCanvas.rowY[1] = stockY;
            int wasteY = this.reserveRowY;
            
            Graphics wasteGraphics = graphics;
            GolfCanvas wasteCanvas = this;
           
            // A null waste entry is drawn as the empty-slot image. Real cards are drawn 12 px
            // further left and 18 px further down per index, so index 0 sits exactly on the slot
            // at centre + 22.
            if (reserveCards.size() != 0) {
                for (int index = 0; index < wasteCanvas.reserveCards.size(); ++index) {
                    if (wasteCanvas.reserveCards.elementAt(index) == null) {
                        wasteGraphics.drawImage(wasteCanvas.emptySlotImage, wasteCanvas.screenWidth / 2 + 22, wasteY, Graphics.BOTTOM | Graphics.LEFT);
                        if (wasteCanvas.scrollOffset == 1 && wasteCanvas.dragOffset == 1) {
                            wasteGraphics.drawImage(wasteCanvas.highlightImage, wasteCanvas.screenWidth / 2 + 22, wasteY, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    } else {
                        wasteGraphics.drawImage(
                                ((Card) wasteCanvas.reserveCards.elementAt(index)).image, 
                                wasteCanvas.screenWidth / 2 + 22 - index * 12,
                                wasteY + index * 18,
                                36);
                        
                        if (wasteCanvas.scrollOffset == 1 && wasteCanvas.dragOffset == 1 && index == wasteCanvas.reserveCards.size() - 1) {

                            wasteGraphics.drawImage(wasteCanvas.highlightImage, wasteCanvas.screenWidth / 2 + 22 - index * 12,
                                    wasteY + index * 18, Graphics.BOTTOM | Graphics.LEFT);

                        }
                    }
                }
            } else {
                wasteGraphics.drawImage(wasteCanvas.emptySlotImage, wasteCanvas.screenWidth / 2 + 22, wasteY, Graphics.BOTTOM | Graphics.LEFT);
                if (wasteCanvas.scrollOffset == 1 && wasteCanvas.dragOffset == 1) {
                    wasteGraphics.drawImage(wasteCanvas.highlightImage, wasteCanvas.screenWidth / 2 + 22, wasteY, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // dragging and moving are never set together; only the column-to-waste slide gets the
            // highlight.
            if (this.dragging) {
                graphics.drawImage(this.movingImage, this.movingX, this.movingY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.highlightImage, this.movingX, this.movingY, Graphics.TOP | Graphics.LEFT);
            } else if (this.moving) {
                graphics.drawImage(this.movingImage, this.movingX, this.movingY, Graphics.TOP | Graphics.LEFT);
            }
       
            if (message != null) {
                ScreenRenderer.drawInfoBox(graphics, this, message);
            }

            // The time bar is drawn after the table and the info box, so it stays on top of them.
            ScreenRenderer.drawTimeBar(graphics, this, this.elapsedSeconds, this.moveCount, this.score);
        }
        // Buttons are drawn even during undoActive so the soft keys stay visible.
        this.drawButtons(graphics);
        
        if (this.won) {
            ScreenRenderer.drawInfoBox(graphics, this, "Congratulations! You have won!");
        }

        // The landscape notice is drawn last so it covers the whole table whenever width exceeds
        // height.
        if (this.getWidth() > this.getHeight()) {
            ScreenRenderer.drawInfoScreen(graphics, this, "Landscape view is not supported. Please switch back to Portrait view.");
        }
    }

    /**
     * The clock stops whenever this canvas is hidden and restarts when it is shown again,
     * separately from the MIDlet's own pause and resume.
     */
    protected final void hideNotify() {
        this.stopClock();
    }

    protected final void showNotify() {
        this.startClock();
    }

    /**
     * Synchronized, and the slides run inside it, so a second keyPressed call waits until the
     * current card has landed.
     */
    public final synchronized void keyPressed(int keyName) {
        // selectionActive survives only when a soft key arrives while it is already set;
        // pointerPressed sets it just before forwarding soft-key touches, so touched soft keys
        // keep it.
        if (keyName != -6 && keyName != -7 || !this.selectionActive) {
            this.selectionActive = false;
        }

        // After a win every key except -6 is ignored, including the handleKey call at the end.
        if (!this.won || keyName == -6) {
            if (keyName == -5) {
                this.idle = false;

                // Fire on the stock slot draws a card; fire on the waste slot (dragOffset 1) does
                // nothing here.
                if (this.scrollOffset == 1 && this.dragOffset == 0) {
                    this.drawStock();
                    this.repaint();

                } else if (this.scrollOffset == 0) {

                    System.out.println("k1");

                    // moveSelectedCard reads its source from fromColumn and resets it to -1, so it
                    // is set from the selection just before the call.
                    fromColumn = this.dragOffset;
                    this.moveSelectedCard();                    
                    
                    System.out.println("k2");
                    
                    // If the move emptied the column, the selection moves. It scans right from
                    // column 3 for a column with cards; if columns 3 to 6 are all empty, it scans
                    // left from 3. For example, with 3 and 4 empty and 5 holding cards it lands on
                    // 5; with 3 to 6 and 2 empty and 1 holding cards it lands on 1.
                    if (this.columns[this.dragOffset].size() == 0) {
                        int col = 3;
                        this.repaint();
                        this.dragOffset = col;
                        
                        System.out.println("k3");

                        while (col < 7 && this.columns[col].size() == 0) {
                            
                            System.out.println("k4 "  + col);
                            
                            ++col;
                            this.dragOffset = col;
                        }

                        if (col == 7 && this.columns[6].size() == 0) {
                            
                            col = 3;
                            
                            while (col >= 0 && this.columns[col].size() == 0) {
                                
                                System.out.println("k4 "  + col);                                
                                --col;
                                this.dragOffset = col;
                            }
                        }
                        System.out.println("k5");                        
                    }

                    this.repaint();
                }
            } else if (keyName == -4) {
                if (this.scrollOffset == 0) {
                    if (this.dragOffset < 6) {
                        ++this.dragOffset;
                        int col = this.dragOffset;
                        
                        while (this.columns[col].size() == 0 && col < 6) {
                            ++col;
                            this.dragOffset = col;
                        }

                        this.repaint();
                    } else {
                        this.dragOffset = 0;
                        
                        int col = this.dragOffset;
                        
                        while (this.columns[col].size() == 0 && col < 6) {
                            ++col;
                            this.dragOffset = col;
                        }
                        this.repaint();
                    }
                } else {
                    --this.scrollOffset;
                    this.dragOffset = 3;
                    this.resetSelection();
                    this.repaint();
                }
            } else if (keyName == -3) {
                if (this.scrollOffset == 0) {
                    if (this.dragOffset > 0) {
                        --this.dragOffset;
                        int col = this.dragOffset;
                        
                        while (this.columns[col].size() == 0 && col > 0) {
                            --col;
                            this.dragOffset = col;
                        }
                        this.repaint();
                    } else {
                        this.dragOffset = 6;
                        
                        int col = this.dragOffset;
                        
                        while (this.columns[col].size() == 0 && col > 0) {
                            --col;
                            this.dragOffset = col;
                        }
                        this.repaint();
                    }
                } else {
                    --this.scrollOffset;
                    this.dragOffset = 3;
                    this.resetSelection();
                    this.repaint();
                }
            } else if (keyName == -1) {
                // Key -1 always puts the selection on column 3; on the stock row it also steps
                // back to the tableau row.
                this.dragOffset = 3;
                
                if (this.scrollOffset > 0) {
                    System.out.println("Here@1");
                    --this.scrollOffset;
                    this.resetSelection();
                    this.repaint();
                }
            } else if (keyName == -2) {
                // With an empty stock key -2 does nothing, so the stock row cannot be reached by
                // keys once the stock is used up.
                if (this.stockCards.size() == 0) {
                    return;
                }

                // Key -2 toggles between the rows: from the stock row back to the tableau, and
                // from the tableau to the stock slot (dragOffset 0).
                if (this.scrollOffset == 1) {
                    --this.scrollOffset;
                    this.dragOffset = 3;
                    this.resetSelection();
                } else if (this.scrollOffset < 1) {
                    ++this.scrollOffset;
                    this.dragOffset = 0;
                } else {
                    this.scrollOffset = 0;
                    int col = 0;
                    
                    while (this.columns[col].size() == 0 && col < 7) {
                        ++col;
                        this.dragOffset = col;
                    }
                }
                this.repaint();
            }
            this.handleKey(keyName);
            this.repaint();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {

        this.selectionActive = true;

        // Touches in the bottom 32 px act as soft keys by x position.
        if (y > this.buttonY - 22 - 10) {
            // Touches in the left 80 px act as key -6 and the right 80 px as key -7; touches
            // between them in this strip are ignored.
            if (x < 80) {
                this.keyPressed(-6);
            } else if (x > this.screenWidth - 80) {
                this.keyPressed(-7);
            }
            return;

        } else if (this.won) { // once the game is won, only the soft keys are handled
            return;
        } else if (this.stockCards.size() == 0) {
            // A touch with an empty stock and all seven columns empty is taken as a win before any
            // hit-test.
            GolfCanvas table = this;
            boolean allEmpty;

            int col = 0;
            
            while (true) {
                
                if(col >= 7){
                    allEmpty = true;
                    break;
                }
                
                if(table.columns[col].size() != 0) {    

                    System.out.println("Returning false");
                    allEmpty=false;  
                    break;

                }                                        
                col += 1;
            }
            
            if (allEmpty) {
                this.won = true;
                this.repaint();
                return;
            }
        }
        
        // PRESSED A CARD (COLUMN CARD)
        if (y < 146) {
            
            System.out.println("LESS Than y " + y + " " + 180);

            // Column k covers x below 2 + 25 * (k + 1): below 27 is column 0, below 52 column 1,
            // up to below 177 for column 6. A touch further right sets no column, so
            // moveSelectedCard acts on fromColumn as the last move left it, and both move methods
            // reset it to -1.
            if (x < 2 + this.statusCode + this.cardWidth) {
                this.dragOffset = 0;
                this.scrollOffset = 0;
                this.fromColumn = 0;
            } else if (x < 2 + (this.statusCode << 1) + (this.cardWidth << 1)) {
                this.dragOffset = 1;
                this.scrollOffset = 0;
                this.fromColumn = 1;
            } else if (x < 2 + this.statusCode * 3 + this.cardWidth * 3) {
                this.dragOffset = 2;
                this.scrollOffset = 0;
                this.fromColumn = 2;
            } else if (x < 2 + (this.statusCode << 2) + (this.cardWidth << 2)) {
                this.dragOffset = 3;
                this.scrollOffset = 0;
                this.fromColumn = 3;
            } else if (x < 2 + this.statusCode * 5 + this.cardWidth * 5)  {
                this.dragOffset = 4;
                this.scrollOffset = 0;
                this.fromColumn = 4;
            } else if (x < 2 + this.statusCode * 6 + this.cardWidth * 6) {
                this.dragOffset = 5;
                this.scrollOffset = 0;
                this.fromColumn = 5;
            } else if (x < 2 + this.statusCode * 7 + this.cardWidth * 7) {
                this.dragOffset = 6;
                this.scrollOffset = 0;
                this.fromColumn = 6;
            }
            
            this.moveSelectedCard();
            this.repaint();
                             
        } else if (y < this.rowY[1] + 20) {  // PRESSED A CARD (STOCK/WASTE CARD)
            if (x < this.screenWidth / 2 - 22 + 22) {
                this.scrollOffset = 1;
                this.dragOffset = 0;
                this.drawStock();
                this.repaint();
            } else {
                this.scrollOffset = 1;
                this.dragOffset = 1;
            }
        }   
    }

    /**
     * Draws the first stock card onto the waste and scores one point per draw. The face image is
     * loaded from its own file, not from cardImages. Both branches do the same steps in a
     * different order. The slide starts at an x computed from the stock size after the card is
     * removed.
     */
    private void drawStock() {
        
        Card card;

        this.idle = false;

        if (this.stockCards.size() != 0) {
            ++this.score;
            if (this.reserveCards.size() == 1) {

                card = (Card) this.stockCards.elementAt(0);

                try {
                    card.image = Image.createImage((new StringBuffer()).append("/cards/2/").append(card.rank + card.suit * 13).append(".png").toString());
                } catch (IOException ex) {
                    System.out.println((new StringBuffer()).append("IOException ").append(ex).toString());
                }
                
                this.stockCards.removeElementAt(0);
                this.animateCard(card,
                        this.screenWidth / 2 - 22 - ((17 - this.stockCards.size()) << 1), 
                        this.reserveRowY - card.image.getHeight(), 
                        this.screenWidth / 2 + 22, 
                        this.reserveRowY - card.image.getHeight());

            } else {

                card = (Card) this.stockCards.elementAt(0);
                
                this.stockCards.removeElementAt(0);

                try {
                    card.image = Image.createImage((new StringBuffer()).append("/cards/2/").append(card.rank + card.suit * 13).append(".png").toString());
                } catch (IOException ex) {
                    System.out.println((new StringBuffer()).append("IOException ").append(ex).toString());
                }

                this.animateCard(
                        card,
                        this.screenWidth / 2 - 22 - ((17 - this.stockCards.size()) << 1), 
                        this.reserveRowY - card.image.getHeight(), 
                        this.screenWidth / 2 + 22, 
                        this.reserveRowY - card.image.getHeight());
            }
        }

        // This check also runs when the stock was already empty, so the selection returns to the
        // tableau without a draw.
        if (this.stockCards.size() == 0) {
            this.dragOffset = 3;
            this.resetSelection();
            this.repaint();
        }
        this.fromColumn = -1;
        // Runs after each card image file is loaded, to free memory on small devices.
        System.gc();
    }

    /**
     * Moves the top card of column fromColumn onto the waste when it fits. It needs fromColumn
     * other than -1, a non-empty column and a non-empty waste whose top is not null; otherwise
     * nothing changes except that fromColumn is reset.
     */
    private void moveSelectedCard() {
                    
        if (this.fromColumn != -1) {
            if (this.columns[this.fromColumn].size() != 0) {
                
                if (this.reserveCards.size() != 0) {

                    boolean matches;
                    
                    GolfCanvas golfCanvas = this;

                    // A null waste top is the empty-slot placeholder, and no card fits on it.
                    if (golfCanvas.reserveCards.elementAt(golfCanvas.reserveCards.size() - 1) != null) {

                        Card wasteTop = (Card) golfCanvas.reserveCards.elementAt(golfCanvas.reserveCards.size() - 1);
                        Card columnTop = (Card) golfCanvas.columns[golfCanvas.fromColumn].elementAt(golfCanvas.columns[golfCanvas.fromColumn].size() - 1);
                        
                        // a card fits when its rank is one above or below, wrapping between king and ace
                        if(wasteTop.rank == columnTop.rank + 1 || wasteTop.rank == columnTop.rank - 1)
                            matches = true;
                        else if(wasteTop.rank == Card.ACE && columnTop.rank == Card.TWO)
                            matches = true;
                        else if(wasteTop.rank == Card.TWO && columnTop.rank == Card.ACE)
                            matches = true;
                        else
                            matches = false;
                        
                    } else {
                        matches = false;
                    }

                    if (matches) {
                        
                        int startX = 0;
                        int startY = 0;
                        int endX = 0;
                        
                        Card card = (Card) this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
                        // The card leaves the column before the slide, so the column size now
                        // equals the removed card's row index. For a column of 5 cards, size 4
                        // gives startY = 28 + 72 = 100, the y where paint drew that card.
                        this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
                        ++this.score;
                        startX = 2 + 3 * this.fromColumn + this.cardWidth * this.fromColumn;
                        // The start y uses 28 as the top offset, as painting does, so the slide
                        // begins where the card is drawn.
                        startY = 28 + this.cardHeight * this.columns[this.fromColumn].size();
                        endX = this.screenWidth / 2 + 22;
                        int endY = this.reserveRowY - card.image.getHeight();

                        int targetX = endX;
                        int originY = startY;
                        int originX = startX;
                        Card movedCard = card;
                        
                        GolfCanvas canvas = this;

                        this.fromColumn = -1;
                        int step = 0;                        

                        int deltaY = endY - originY;
                        int deltaX = targetX - originX;
                        // The move is split into fanDepth equal steps, and the integer remainder
                        // is applied first. For example, deltaX 45 with fanDepth 8 gives stepX 5
                        // and remainderX 5, so the card starts 5 px along and lands exactly at
                        // targetX after 8 steps.
                        int stepY = deltaY / canvas.fanDepth;
                        int stepX = deltaX / canvas.fanDepth;
                        int remainderX = deltaX - stepX * canvas.fanDepth;
                        int remainderY = deltaY - stepY * canvas.fanDepth;
                        
                        
                        canvas.movingX = originX + remainderX;
                        canvas.movingY = originY + remainderY;
                        canvas.movingImage = movedCard.image;
                        canvas.dragging = true;

                        // serviceRepaints forces each frame to be painted before the sleep. The
                        // whole slide blocks the calling thread for about fanDepth * cardStep ms.
                        while (step < canvas.fanDepth) {
                            
                            canvas.movingX += stepX;
                            canvas.movingY += stepY;
                            canvas.repaint();                    
                            canvas.serviceRepaints();
                            
                            try {
                                Thread.currentThread();
                                Thread.sleep((long) canvas.cardStep);
                            } catch (Exception ex) {
                                System.out.println("Sleep exception");
                            }
                            ++step;
                        }
                        
                        canvas.dragging = false;
                       
                        // The waste is trimmed back to the newest card, so it never holds more
                        // than one card after a move.
                        canvas.reserveCards.addElement(movedCard);
                        
                        if (canvas.reserveCards.size() > 1) {                            
                            canvas.reserveCards.removeElementAt(0);
                        }

                        // The region spans one card width to the left of and one card height above
                        // the final position, four card widths wide and three card heights high,
                        // so the last frame and the landed card are both redrawn.
                        canvas.repaint(canvas.movingX - canvas.movingImage.getWidth(),
                                canvas.movingY - canvas.movingImage.getHeight(), 
                                canvas.movingImage.getWidth() << 2, 
                                canvas.movingImage.getHeight() * 3);

                        // A won game was recorded and deleted by isWon, so it is not saved again.
                        if (canvas.isWon()) {
                            canvas.won = true;
                            canvas.repaint();
                        } else {
                            canvas.saveRecord();
                        }

                        canvas.moveInProgress = false;
                    }
                }
            }
        }
        this.fromColumn = -1;
    }

    /**
     * Slides a drawn stock card to the waste, changing its image from the back to the face on the
     * way. Unlike moveSelectedCard, it always saves before the win check; isWon then deletes the
     * save when the game is won.
     */
    private void animateCard(Card card, int fromX, int fromY, int toX, int toY) {
        
        GolfCanvas canvas = this;
        
        int targetX = toX;
        int targetY = toY;
        int originX = fromX;
        int originY = fromY;
        Card movedCard = card;
        
        canvas.fromColumn = -1;
        int step = 0;
    
        
        int deltaY = targetY - originY;
        int deltaX = targetX - originX;
        int stepY = deltaY / canvas.fanDepth;
        int stepX = deltaX / canvas.fanDepth;
        int remainderX = deltaX - stepX * canvas.fanDepth;
        int remainderY = deltaY - stepY * canvas.fanDepth;
                
        canvas.movingX = originX + remainderX;
        canvas.movingY = originY + remainderY;
        canvas.movingImage = canvas.cardBack;
        canvas.moving = true;

        // At steps 2, 4 and 6 the image changes to the two turning frames and then to the face.
        while (step < canvas.fanDepth) {
            
            // the card turns over while it moves
            if (step == 2) {
                canvas.movingImage = canvas.cardImage2;
            }

            if (step == 4) {
                canvas.movingImage = canvas.cardImage3;
            }

            if (step == 6) {
                canvas.movingImage = movedCard.image;
            }

            canvas.movingX += stepX;
            canvas.movingY += stepY;
            canvas.repaint();
         
            canvas.serviceRepaints();
            
            try {
                Thread.currentThread();
                Thread.sleep((long) canvas.cardStep);
            } catch (Exception ex) {
                System.out.println("Sleep exception");
            }
            ++step;
        }
                
        canvas.moving = false;        
     
        canvas.reserveCards.addElement(movedCard);
        
        if (canvas.reserveCards.size() > 1) {
            canvas.reserveCards.removeElementAt(0);
        }

        canvas.saveRecord();
        canvas.repaint();

        if (canvas.isWon()) {
            canvas.won = true;
            canvas.repaint();
        }

        this.moveInProgress = false;
    }

    /**
     * Returns false as soon as any column has cards. Otherwise it marks the game won and sets the
     * score to 52, and only the first call that finds locked clear records statistics, so later
     * calls just return true.
     */
    public final boolean isWon() {
        
        GolfCanvas canvas = this;

        for (int col = 0; col < 7; ++col) {
            if (canvas.columns[col].size() != 0) {
                return false;
            }
        }
        
        canvas.won = true;
        canvas.score = 52;
        
        if(!canvas.locked){
                            
            GameStore.saveGamesWon(GameStore.loadSavedSeconds("Golf"), "Golf");
            GameStore.loadSavedSeconds("Golf");
            
            int shortestTime = GameStore.loadShortestTime("Golf");
            
            // A stored shortest time of 0 is treated as no record yet, so the first win always
            // sets it.
            if(shortestTime == 0){
                GameStore.saveShortestTime(canvas.elapsedSeconds, "Golf");
            }
            else {
                if(shortestTime > canvas.elapsedSeconds)
                    GameStore.saveShortestTime(canvas.elapsedSeconds, "Golf");
            }               
            
            // The win streak is stored plus one and then read back, and the longest streak is
            // raised if the new value exceeds it; the lose streak starts again at 0.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Golf") + 1, "Golf");
            GameStore.saveCurrentLoseStreak(0, "Golf");
            
            int currentWinStreak = GameStore.loadCurrentWinStreak("Golf");
            
            if(currentWinStreak > GameStore.loadLongestWinStreak("Golf"))
                GameStore.saveLongestWinStreak(currentWinStreak, "Golf");
                 
            Calendar instc = Calendar.getInstance();
            // Calendar.MONTH starts at 0, so 1 is added to give the usual day/month/year form.
            String dateWon = ""+instc.get(Calendar.DATE)+"/"+(instc.get(Calendar.MONTH)+1)+"/"+instc.get(Calendar.YEAR);
            
            GameStore.saveHighScore(canvas.score, dateWon, "Golf");
            
            // Deleting the saved game makes the next Golf start deal a new layout.
            GameStore.deleteGame("Golf");
            canvas.locked = true;                                 
        }
        return true;

    }

    /**
     * Selects the tableau row. If column 3 is empty, it picks the first non-empty column from the
     * left; if all are empty, it stops on column 6.
     */
    private void resetSelection() {
        
        GolfCanvas canvas = this;
        System.out.println("Here@2");
            
        canvas.scrollOffset = 0;

        int col;

        // When column 3 has cards, dragOffset is left as the caller set it; every caller sets it
        // to 3 first.
        if (this.columns[3].size() == 0) {
            col = 0;
            System.out.println("Here@3");
            canvas.dragOffset = col;

            while (canvas.columns[col].size() == 0 && col < 6) {
                System.out.println("Here@4-"+col);                
                ++col;
                canvas.dragOffset = col;
            }

        }
    }
}
