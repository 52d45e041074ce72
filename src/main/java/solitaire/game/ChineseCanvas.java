/*
 * Runs a seven-column patience game on an LCDUI screen, with four foundations that keep only their
 * top card and a stock dealt three cards at a time onto the first three columns. Keys move a
 * cursor (selectedColumn, cardIndex, scrollCount), and fire either picks a run into
 * fromColumn/pickIndex, places it, or on a double press hands it to autoMove. Pointer taps pick
 * the same way, and a drag lifts the run into draggedCard until pointerReleased drops it or
 * snapBackDragged puts it back. Each accepted move between columns or onto a foundation saves the
 * state and lowers columnLimits, so a column left with only face-down cards shows its last card.
 * paint draws everything from these shared fields and calls checkWin on every frame, and checkWin
 * records the win statistics once.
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

/**
 * Keeps all board state in fields shared by the input handlers, the move methods and paint;
 * columns, stockCards, foundations and columnLimits are inherited from GameScreen.
 */
public final class ChineseCanvas extends GameScreen {
    /**
     * Card width in pixels; with columnGap it gives the 25-pixel column pitch that the drawing
     * code and the hit tests rely on.
     */
    private int cardWidth = 22;
    private int cardGap = 3;
    /**
     * Full vertical step between stacked cards in a column; paint only ever lowers a column's step
     * below this, never raises it.
     */
    private int cardH = 14;
    /**
     * Per-column vertical step, reset to cardH at the start of each paint and then squeezed for
     * tall columns; pointerPressed and dealCards read the values left by the last paint.
     */
    private int[] cardsPerColumn = {cardH, cardH, cardH, cardH, cardH, cardH, cardH};

    // how many open cards above the bottom card of the selected column are selected
    private int cardIndex = 0;
    // how many open cards above the bottom card of the picked column are picked up
    private int pickIndex = 0;
    /**
     * Left edge of the stock as placed by the last paint; pointerPressed treats a top-strip tap
     * right of it as a deal. It keeps its old value when the stock is empty, because the drawing
     * loop then does not run.
     */
    private int stockXX = 0;
    /**
     * Column pitch, set by paint to columnGap + cardWidth; pointerPressed divides the tap x by it
     * to find the column.
     */
    private int columnSpacing = 0;
    private Image highlightImage;
    private Image emptyFoundationImage;
    private int boardTop = 53;
    /**
     * Time of the last fire press or board tap; a second one within 500 ms on the picked column
     * runs autoMove. Other keys reset it to 0, so any key in between breaks a double press.
     */
    private long key_timer = 0;

    /**
     * True while animateTurn is moving a card; paint then draws animImages at animX/animY over the
     * board.
     */
    private boolean animb_st = false;
    /**
     * Set from checkWin on every paint and after automatic moves; once true, keyPressed handles
     * only key -6.
     */
    private boolean game_won = false;

    /**
     * Top of the stock and foundation row, set to 16 by paint and used as the start height of the
     * deal animation.
     */
    private int stockY = 0;
    private Graphics g;
    /**
     * Blocks pointer input while snapBackDragged returns cards to their column.
     */
    private boolean locked2 = false;
    /**
     * Cards lifted by the last board tap, topmost of the run first; its length is pickIndex + 1.
     */
    private Card[] draggedCard;
    /**
     * True once a drag has left the 20-pixel square around the anchor; the cards are then out of
     * their column and exist only in draggedCard until dropped or returned.
     */
    private boolean pr = false;
    /**
     * Set only inside snapBackDragged; while true, paint draws draggedCard at dragX1/dragY1 and
     * hides the selection highlight.
     */
    private boolean fix = false;
    private int dragX1 = 0;
    private int dragY1 = 0;
    /**
     * Set on every press and release; while set, pointerDragged counts drag events in dragcount.
     */
    private boolean draged = false;
    private int selectedColumn = 0;
    /**
     * Which row the cursor is on: 0 for the columns, 1 for the stock. Fire on row 1 deals.
     */
    private int scrollCount = 0;
    /**
     * Horizontal gap between columns; the constructor makes it 25 - cardWidth.
     */
    private int columnGap = 6;
    /**
     * Foundation index snapBackDragged returns cards to when no column is picked; -1 means none.
     */
    private int pickFrom = -1;
    /**
     * Makes paint call ScreenRenderer.loadImages and startDrawing only on its first call.
     */
    private boolean imagesLoaded = false;
    /**
     * Set by paint when the clock has run more than two seconds past elapsedSeconds.
     */
    private boolean game_over = false;
    /**
     * Result of GameStore.dealLayout for a new game: element 0 is the column array, element 1 the
     * stock.
     */
    private Vector dealResult;
    /**
     * Position and picture of each card in the deal animation; animateTurn replaces these arrays
     * with one-element ones.
     */
    private int[] animX;
    private int[] animY;
    private Image[] animImages;
    /**
     * Holds the card being dealt by animateTurn; only slot 0 is used.
     */
    private Card[] drawPile;


    /**
     * Builds a saved or fresh deal: a saved "Chinese" game is restored, otherwise a new one is
     * dealt and saved at once. It then loads the background and card backs for mGame.variant and
     * gives every column card its face image. An IOException while loading is only printed,
     * leaving later image fields unset.
     */
    public ChineseCanvas(Solitaire mGame, Display display) {
        super(mGame, display);

        foundations = new Card[4];
        // Number of face-down cards at the top of each column: none in columns 0-2, then 3 to 6. A
        // card at row r is drawn face up only when r >= columnLimits[column].
        columnLimits = new int[]{0, 0, 0, 3, 4, 5, 6};
        key_timer = 0;
        animX = new int[10];
        animY = new int[10];
        animImages = new Image[10];
        drawPile = new Card[10];
        spareCards = new Card[13];
        // With cardWidth 22 this is 3, so columns sit 25 pixels apart, the same pitch the hit
        // tests in pointerPressed and pointerReleased use.
        columnGap = 25 - cardWidth;
        System.out.println("Chinese");

        // Face images are looked up by the string of rank + suit*13; the loop below and
        // animateTurn build the same number.
        cardImages = GameStore.loadCardImages(2);

        if(GameStore.hasSavedStack("Chinese")){
            System.out.println("True");
            idle = false;
            // Clock start for the restored game; paint compares the time since it with
            // elapsedSeconds.
            pauseStartMillis = (int) System.currentTimeMillis();
            System.out.println("START"+pauseStartMillis);
            restoreState();
            System.out.println("START"+pauseStartMillis);
            System.out.println("TIMER"+(System.currentTimeMillis()-pauseStartMillis));
        }else{
            System.out.println("false");
            // New game: the deck is dealt into seven columns and a stock, unpacked from the
            // returned Vector below.
            dealResult = GameStore.dealLayout(deck.getCards(), 6);
            this.stockCards = (Vector) dealResult.elementAt(1);
            this.columns = (Vector[]) dealResult.elementAt(0);

            pauseStartMillis = (int) System.currentTimeMillis();
            // Saves the fresh deal straight away so it can be resumed.
            saveRecord();
        }

        try {
            // Resource names carry mGame.variant + 1, so variant 0 loads the files numbered 1.
            background = Image.createImage("/s" + (mGame.variant + 1) + "_back.jpg");
            cardBack = Image.createImage("/cards/2/s" + (mGame.variant + 1) + "_card.png");

            highlightImage = Image.createImage("/cards/2/color_overlay2.png");
            emptyFoundationImage = Image.createImage("/cards/2/xCard.png");
            cardBackA = Image.createImage("/cards/2/s" + (mGame.variant + 1) + "_card2.png");
            cardBackB = Image.createImage("/cards/2/s" + (mGame.variant + 1) + "_card3.png");

            // Gives each column card its face image from cardImages; stock cards get theirs only
            // when animateTurn deals them.
            for (int i=0;i<7;i++){
                for(int j=0;j<this.columns[i].size();j++){
                    Card card = (Card) this.columns[i].elementAt(j);
                    ((Card) this.columns[i].elementAt(j)).image = (Image) cardImages.get("" + (card.rank + card.suit*13));
                }
            }

        } catch (IOException e) {
            System.out.println("IOException");
        }
    }

    /**
     * Redraws the whole screen from the shared state: board, stock, foundations, deal animation,
     * then buttons, drag overlays and messages. While undoActive it skips the board and draws only
     * the buttons and overlays. It runs checkWin on every frame, which is why checkWin guards its
     * statistics with locked.
     */
    protected final void paint(Graphics graphics) {
        if (!this.imagesLoaded) {
            ScreenRenderer.loadImages();
            this.imagesLoaded = true;
            startDrawing(graphics);
        }
        if (!this.undoActive) {
            g = graphics;
            // Example: elapsedSeconds 100 and 103.5 seconds since pauseStartMillis give 103 > 102,
            // so game_over is set.
            if (this.elapsedSeconds + 2 < ((int) (System.currentTimeMillis() - this.pauseStartMillis)) / 1000) { // If timer is up, round is over
                this.game_over = true;
                startDrawing(graphics);
            }

            this.screenWidth = getWidth();
            this.buttonY = getHeight();

            // Steps are reset first so a column that has shrunk gets its full spacing back.
            for(int i = 0;i<this.cardsPerColumn.length;i++){
                this.cardsPerColumn[i] = cardH;
            }

            // squeeze the columns that would not fit on the screen
            for(int j=0;j<this.columns.length; j++){
                // Columns whose cards are all face down, empty ones included, keep the full step;
                // this also keeps a size of 0 out of the division below.
                if (this.columns[j].size() - columnLimits[j] != 0){
                    // 109 pixels are kept for the rows above and below. For buttonY 320 a 20-card
                    // column gets h = 211/20 + 1 = 11, so its cards sit 11 pixels apart, while a
                    // 10-card column gets 22 and keeps cardH.
                    int h = (this.buttonY -16-68-22-3)/(this.columns[j].size())+1;
                    if(h<this.cardsPerColumn[j]){
                        this.cardsPerColumn[j] = h;
                    }
                }

            }

            // Draw Board
            g.setColor(0, 0, 0);
            g.fillRect(0,0,screenWidth,buttonY); // clear screen
            g.setColor(125, 125, 124);
            g.drawImage(background,0,16, Graphics.TOP | Graphics.LEFT);
            ScreenRenderer.drawTimeBar(graphics, this, this.elapsedSeconds, this.moveCount, this.score);

            // Column pitch that pointerPressed later uses to map a tap to a column.
            this.columnSpacing = this.columnGap + this.cardWidth;

            int j;
            for (j = 0; j <7; j++){
                // A null column stops drawing, and the j >= 7 check below then leaves rowY[0]
                // unchanged.
                if(this.columns[j] == null)
                    break;
                for (int rowCount0 = 0; rowCount0 < this.columns[j].size(); rowCount0++) {
                    Card card = (Card) this.columns[j].elementAt(rowCount0);
                    int drawAtY = rowCount0*this.cardsPerColumn[j];
                    // In a squeezed selected column, the card just below the top of the selection
                    // is pushed down to a full cardH step so the whole strip of the topmost
                    // selected card shows. Example: step 11, cardIndex 2, size 10: row 8 is drawn
                    // at 7*11 + 14 = 91 instead of 88.
                    if(this.cardsPerColumn[j]<cardH && this.cardIndex>0 && (rowCount0==this.columns[j].size()-this.cardIndex)&&j==this.selectedColumn){
                        drawAtY = rowCount0*this.cardsPerColumn[j]-this.cardsPerColumn[j]+cardH;
                    }
                    // Rows before columnLimits[j] are face-down cards.
                    Image cardImage = (rowCount0 >= columnLimits[j]) ? card.image : cardBack;
                    // Columns start at x = 2 + 25*j with the default sizes.
                    graphics.drawImage(cardImage, 2 + j * 3 + cardWidth*j, boardTop+drawAtY, Graphics.TOP | Graphics.LEFT);

                    // Highlights the selected run, from the bottom card up cardIndex cards, while
                    // the cursor is on the board row. It is hidden during a snap-back, and on the
                    // picked column unless a pointer selection is active with no drag under way.
                    if (this.scrollCount == 0 && this.selectedColumn==j&& rowCount0 >= this.columns[j].size() -1 -this.cardIndex && (this.fromColumn != this.selectedColumn || this.selectionActive && !this.pr)&&!this.fix)
                        graphics.drawImage(highlightImage, 2 + j * 3 + cardWidth*j, boardTop+drawAtY, Graphics.TOP | Graphics.LEFT);
                    // The picked run blinks with blinkOn, marking pickIndex + 1 cards from the
                    // bottom.
                    if (this.fromColumn == j && this.scrollCount == 0 && this.blinkOn && rowCount0 >= this.columns[j].size() -1 -this.pickIndex){
                        graphics.drawImage(highlightImage, 2 + j * 3 + cardWidth*j, boardTop+drawAtY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // An empty selected column is marked with a highlight at its top slot.
                if (this.scrollCount == 0 &&this.selectedColumn==j&& 0 == this.columns[j].size() && this.fromColumn != this.selectedColumn)
                    graphics.drawImage(highlightImage, 2 + j * 3 + cardWidth*j, boardTop, Graphics.TOP | Graphics.LEFT);

            }
            // only set when every column could be drawn
            if (j >= 7)
                this.rowY[0] = this.buttonY - 50;

            this.stockY = 16;
            /**********DRAW DECK*************/
            int y = this.stockY;
            Graphics g2 = graphics;
            this.rowY[1] = y;
            // One back is counted per three stock cards, rounded up, so 7 cards give 3. Every back
            // is drawn at the same right-aligned spot; only stockXX depends on the count and ends
            // at the position for the last one.
            int noOfDrawImages = stockCards.size() / 3;
            if(stockCards.size()%3>0)noOfDrawImages++;
            for(int i=0;i<noOfDrawImages;i++){
                stockXX = screenWidth - 5 - columnGap* i - cardBack.getWidth();
                g2.drawImage(cardBack, screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);
            }
            if(this.scrollCount == 1)
                g2.drawImage(highlightImage, screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);

            // Replaced by the foundation block below unless loading a foundation image fails.
            this.rowY[1] = y + 49;


            /**********FOUNDATIONS**********/

            y = this.stockY;
            g2 = graphics;

            try {
                for (int i =0;i<4;i++){
                    if(this.foundations[i] != null){
                        // A filled foundation shows only its top card, read from the resource
                        // again on every paint under the same rank + suit*13 number used for
                        // cardImages.
                        Image foundationImage = Image.createImage("/cards/2/" + (foundations[i].rank + foundations[i].suit*13) +".png");
                        // Foundation i sits at x = 2 + 25*i with the default sizes, above columns
                        // 0-3.
                        g2.drawImage(foundationImage,2+(22+columnGap)*i,y, Graphics.TOP | Graphics.LEFT);
                    } else{
                        g2.drawImage(emptyFoundationImage, 2+(22+columnGap)*i,y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.rowY[1] = y;
            } catch (IOException e) {
                System.out.println("IOException"+e);
            }

            // Draws the card that animateTurn is moving on top of the board.
            if(this.animb_st){
                for(int i = 0; i < this.animX.length; i++){
                    graphics.drawImage(this.animImages[i], this.animX[i], this.animY[i], Graphics.TOP | Graphics.LEFT);
                }
            }

            // Checked on every frame; checkWin's locked flag keeps the statistics from being
            // recorded more than once.
            this.game_won = checkWin();
            if (this.game_won) {
                ScreenRenderer.drawInfoBox(graphics, this, "Congratulations! You have won!");
            }
        }


        // Buttons and the overlays below are drawn even while undoActive.
        drawButtons(graphics);
        // Snap-back overlay: cards stacked cardH + cardGap = 17 pixels apart from dragX1/dragY1.
        if(fix){
            for(int i = 0; i<this.draggedCard.length;i++){
                graphics.drawImage(this.draggedCard[i].image, dragX1, dragY1 + (cardH+cardGap)*i, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(highlightImage, dragX1, dragY1 + (cardH+cardGap)*i, Graphics.TOP | Graphics.LEFT);
            }

        }
        // Dragged cards hang above the pointer: each is bottom-centred on its dragX/dragY and
        // raised by 20 plus 5 per lifted card, so a three-card run is lifted 35 pixels.
        if(this.pr){
            for(int i = 0; i<this.draggedCard.length;i++){
                graphics.drawImage(draggedCard[i].image, dragX[i], dragY[i]-20-(this.draggedCard.length*5), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(highlightImage, dragX[i], dragY[i]-20-(this.draggedCard.length*5), Graphics.BOTTOM | Graphics.HCENTER);
            }

        }
        if(invalidMoveShown)
            ScreenRenderer.drawInfoBox(graphics,this, "Invalid move!");

        if(message!=null)
            ScreenRenderer.drawInfoBox(graphics,this, message);

        // A wider-than-tall screen covers the game with a notice.
        if(this.getWidth()>this.getHeight()){
            ScreenRenderer.drawInfoScreen(graphics,this, "Landscape view is not supported. Please switch back to Portrait view.");
        }
    }




    /**
     * Handles the game keys -1 to -5 and then passes the key to handleKey, unless one of the early
     * returns ends the call first. -5 acts as fire, -1/-2 move between extending the selection and
     * the stock row, -3/-4 move between columns with wrap-around. synchronized keeps two key
     * events from running their moves at the same time.
     */
    public final synchronized void keyPressed(int keyCode) {
        // Any key other than -6/-7 ends a pointer selection; -6 and -7 keep it only when it is
        // already on.
        if(!(keyCode == -6 || keyCode== -7)|| !this.selectionActive)this.selectionActive=false;
        // After a win every key but -6 is dropped before handleKey sees it.
        if (this.game_won && keyCode != -6)
            return;

        // Only fire keeps key_timer, so any other key between two fire presses prevents the double
        // press.
        if(keyCode != -5)key_timer=0;

        switch (keyCode) {
            case -5: {
                // a second press within half a second moves the picked cards automatically
                if (System.currentTimeMillis()-this.key_timer<500 && this.fromColumn!=-1){
                    autoMove(keyCode);
                }
                else if(this.scrollCount==0&& this.fromColumn!=-1){
                    // Fire on the picked column cancels the pick; this return skips handleKey and
                    // the final repaint.
                    if(this.selectedColumn == this.fromColumn) {
                        fromColumn = -1;
                        return;
                    }
                    // A refused move starts the pulse effect.
                    if(!moveToColumn()){
                        startPulse();
                    }
                    repaint();
                }
                else if(this.scrollCount==0&& this.fromColumn ==-1&&this.columns[this.selectedColumn].size() !=0){
                    // Picks the highlighted run: pickIndex copies cardIndex, so the cards lifted
                    // are exactly the ones selected.
                    this.fromColumn = this.selectedColumn;
                    this.pickIndex = this.cardIndex;
                    this.startBlink();
                }
                else if(this.scrollCount == 1){
                    this.dealCards();
                }

                // Starts the 500 ms window for the next fire press.
                this.key_timer = System.currentTimeMillis();
                break;
            }
            case -4: {
                // move right
                this.cardIndex=0;
                // Right from column 6 wraps to column 0; cardIndex is reset so the selection
                // starts at the new column's bottom card.
                if (selectedColumn < 6){
                    selectedColumn = selectedColumn + 1;
                }else{
                    selectedColumn = 0;
                }
                repaint();
                break;
            }
            case -3: {
                // move left
                this.cardIndex=0;
                if (selectedColumn > 0){
                    selectedColumn = selectedColumn - 1;
                }else{
                    selectedColumn = 6;
                }
                repaint();
                break;
            }
            case -1: {
                // move up
                System.out.println("up "+this.fromColumn+" "+this.scrollCount+" "+this.selectedColumn);
                // On the stock row, up returns to the board. The cursor lands on column 5 unless
                // column 0 is empty; then it moves to the first non-empty column, because each
                // loop step overwrites selectedColumn.
                if (this.scrollCount >0){
                    this.selectedColumn = 5;
                    this.scrollCount = this.scrollCount-1;
                    int i = 0;
                    while (this.columns[i].size()==0 && i<7){
                        i++;
                        this.selectedColumn = i;
                        System.out.println("while");

                    }

                    repaint();

                }else {
                    // Extends the selection one card up while a face-up card remains above it.
                    // With 6 cards of which 3 are face down, cardIndex goes 0, 1, 2, and the next
                    // up press moves to the stock row instead.
                    if (columnLimits[this.selectedColumn] < this.columns[this.selectedColumn].size() -this.cardIndex -1){
                        this.cardIndex = this.cardIndex +1;
                    }else{
                        // With an empty stock the cursor stays put, and this return skips
                        // handleKey.
                        if(this.stockCards.size() == 0)
                            return;
                        this.scrollCount = this.scrollCount +1;
                        this.selectedColumn = 0;
                    }

                    repaint();

                }
                break;
            }
            case -2: {
                // move down
                if(this.stockCards.size() == 0 && this.cardIndex==0)return;
                // From the stock row, down returns to the board at column 3 with a one-card
                // selection.
                if (this.scrollCount == 1){
                    this.scrollCount = 0;
                    this.selectedColumn = 3;
                    this.cardIndex = 0;
                }
                else if(this.cardIndex!= 0)
                    this.cardIndex = this.cardIndex -1;
                else if (this.scrollCount < 1) {
                    // Down from the bottom card wraps to the stock row when the stock has cards.
                    if(this.stockCards.size()== 0)return;
                    this.scrollCount = this.scrollCount + 1;
                    this.selectedColumn =0;
                }else{
                    this.scrollCount = 0;
                    int i = 0;
                    while (this.columns[i].size()==0 && i<7){
                        i++;
                        this.selectedColumn = i;
                    }
                    this.selectedColumn = 5;
                }
                repaint();
                break;
            }
        }
        // Passes every key that reached here to GameScreen's handler, the soft keys -6/-7
        // included.
        this.handleKey(keyCode);
        repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    // Function called when screen is hidden
    protected final void hideNotify() {

        // A drag in progress has its cards out of their column, so they are put back before the
        // screen hides. Equal start and end points make snapBackDragged's position step zero.
        if(this.draggedCard != null && pr){
            snapBackDragged(1, 1, 1, 1);
            pr = false;
        }

        this.stopClock();
    }

    protected final void showNotify() {

        this.startClock();
    }

    /**
     * Maps a tap to a soft key, a pick on the board or a deal. On the board it picks the run from
     * the tapped card down to the bottom card, copies it into draggedCard and sets the drag
     * anchor; a second tap on the picked column within 500 ms runs autoMove instead.
     */
    protected final void pointerPressed(int x, int y) {
        System.out.println("row "+this.scrollCount);
        this.draged = true;
        this.dragcount = 0;

        // A drag left open with no release seen is returned first.
        if(this.draggedCard != null && pr){
            snapBackDragged(1, 1, 1, 1);
            pr = false;
        }

        // Taps during a snap-back are ignored after that.
        if(this.locked2)return;
        this.selectionActive = true;
        // The bottom 32 pixels hold the buttons: the left 80 pixels act as key -6 and the right 80
        // as -7, and taps between them do nothing.
        if (y > this.buttonY-22 - 10) {
            if (x < 80){
                this.keyPressed(-6);
                return;
            }else if (x > this.screenWidth-80){
                this.keyPressed(-7);
            }
            return;
        }
        // Below y 64 is the board. The column is x / columnSpacing, so x 130 with pitch 25 gives
        // column 5; anything right of column 6 is clamped to it.
        if (y > 64) {
            System.out.println("IN Stacks");
            idle=false;
            selectedColumn = x/columnSpacing;
            System.out.println("col "+selectedColumn);
            if(selectedColumn>6){
                selectedColumn = 6;
            }
            // A slow tap on the picked column drops the old pick so the code below starts a new
            // one.
            if(this.fromColumn==selectedColumn && System.currentTimeMillis() -key_timer>=500){
                this.fromColumn = -1;
            }
            // A new press counts as a pick unless it comes within 500 ms of the last one on the
            // column still picked; that double tap runs autoMove.
            if(System.currentTimeMillis() -key_timer>=500 || this.fromColumn !=selectedColumn){

                // A tap on an empty column does nothing and leaves key_timer unchanged.
                if (this.columns[selectedColumn].size() == 0)
                    return;
                else {
                    fromColumn = selectedColumn;
                    System.out.println("col" + selectedColumn + "cardH" +cardGap+ "cardH2" + cardsPerColumn);

                    // Top edge of the bottom card in the current layout.
                    int cardTop = this.boardTop+(this.columns[selectedColumn].size()-1)*this.cardsPerColumn[selectedColumn];
                    this.fromColumn = selectedColumn;

                    // Defaults to the whole face-up run; the loop narrows it to the tapped card.
                    cardIndex = this.columns[selectedColumn].size()-columnLimits[selectedColumn] -1;
                    pickIndex = this.columns[selectedColumn].size()-columnLimits[selectedColumn] -1;
                    System.out.println("Bottom"+cardTop+"y"+y);
                    // Counts up from the bottom card and stops at the first card whose top is
                    // above y - 20. Example: boardTop 53, 5 cards, step 14 give cardTop 109; a tap
                    // at y 140 picks index 0, the bottom card, while a tap at y 120 fails 100 >
                    // 109 but passes 100 > 95, picking index 1.
                    for (int i = 0; i < this.columns[selectedColumn].size()-columnLimits[selectedColumn]; i++){
                        if(y-20>(cardTop - i*this.cardsPerColumn[selectedColumn])){
                            cardIndex = i;
                            pickIndex = i;
                            break;
                        }
                    }

                    // The lifted cards are copied topmost first; they stay in the column until
                    // pointerDragged passes the threshold.
                    this.draggedCard = new Card[this.pickIndex+1];
                    dragA = new int[this.pickIndex+1];
                    dragB = new int[this.pickIndex+1];
                    dragX = new int[this.pickIndex+1];
                    dragY = new int[this.pickIndex+1];
                    for (int t2 =0;t2<this.pickIndex+1;t2++){
                        this.draggedCard[t2] = (Card)this.columns[fromColumn].elementAt( this.columns[fromColumn].size()-1-cardIndex+t2);
                        System.out.println("draggedImage[t]"+this.draggedCard[t2]);
                    }
                    for(int i=0;i<this.draggedCard.length;i++){
                        this.dragA[i] = x;
                        // dragB is a fixed anchor derived from the column's size and step, not
                        // from the tap y; pointerDragged treats movement within 20 pixels of
                        // (dragA, dragB) on both axes as no drag.
                        this.dragB[i] = this.boardTop + (this.columns[fromColumn].size()-columnLimits[fromColumn])*(this.cardsPerColumn[fromColumn]+cardGap) + columnLimits[fromColumn] * cardGap + this.draggedCard[0].image.getHeight();
                    }

                    repaint();

                }
            }
            else{
                // Double tap on the picked column.
                autoMove(-5);
            }
            // Only board taps stamp key_timer.
            this.key_timer = System.currentTimeMillis();
            return;
        }
        // Above the board, a tap right of stockXX and above rowY[1] + 54 deals from the stock.
        if (y < this.rowY[1]+34+20 && x >this.stockXX) {
            dealCards();
        }
    }

    /**
     * Drag events since the last press; pointerPressed resets it to 0.
     */
    private int dragcount = 0;
    /**
     * Screen position of each dragged card while pr is set.
     */
    private int[] dragX;
    private int[] dragY;
    /**
     * Drag anchor written by pointerPressed; dragA[0] also picks the column band used for the
     * return position on release.
     */
    private int[] dragA;
    private int[] dragB;
    /**
     * Lifts the picked cards once the pointer leaves the 20-pixel square around the anchor, then
     * moves them with the pointer. Lifting removes the cards from fromColumn, so from then on a
     * release must drop them somewhere or snapBackDragged must put them back.
     */
    protected final void pointerDragged(int x, int y) {
        if(this.draggedCard == null || this.draggedCard.length == 0){
            return;
        }

        if(this.draged)
            this.dragcount++;

        if(this.dragcount>-1){

            if(this.locked2)return;
            // Moves over the button strip are ignored.
            if (y > this.buttonY-22 - 10) {
                return;
            }
            this.idle = false;

            if(pr){
                // Each card trails the pointer 17 pixels (cardH + cardGap) below the one above it.
                for(int i = 0; i<this.draggedCard.length;i++){
                    dragX[i] = x;
                    dragY[i] = y + (cardH+cardGap)*i;
                }
            }
            else if(this.dragA != null && (this.dragA[0] - x)*(this.dragA[0] - x)< 20*20 && (this.dragB[0] - y)*(this.dragB[0] - y)< 20*20)
                this.pr = false;
               // start dragging the cards
            else if(this.fromColumn!=-1){
                // One card is taken off the end of the column for each lifted card, which removes
                // exactly the copied run; a three-card run takes the last three cards.
                for(int i = 0; i<this.draggedCard.length;i++){
                    dragX[i] = x;
                    dragY[i] = y + cardGap*i;
                    if(fromColumn!=-1)this.columns[fromColumn].removeElementAt(this.columns[fromColumn].size()-1);
                }
                pr = true;
            }

            repaint();
        }

    }

    /**
     * Drops lifted cards. A release in the upper area, above boardTop + maxStock + 40, tries a
     * foundation first for a single card and then a column; lower down only a column is tried. A
     * refused drop returns the cards with snapBackDragged. A release with no drag changes nothing
     * but draged.
     */
    protected final void pointerReleased(int x, int y) {
        this.draged=true;

        System.out.println("pr1 "+columnLimits[6]);
        // Releases during a snap-back are ignored.
        if(this.locked2)return;
        if(pr){
            // position the dragged cards return to
            int orig1_X1 = 0;
            int orig2_Y1 = 0;
            // Return position: the first 25-pixel band containing the press x gives orig1_X1, and
            // the y is 3 pixels below the picked column's remaining cards.
            for(int i = 0;i<7;i++){
                if(this.dragA[0]<25*(i+1)){
                    int bottom = this.columns[fromColumn].size()*this.cardsPerColumn[fromColumn]+ this.boardTop;
                    System.out.println("bottom "+bottom);
                    orig1_X1 = i*25;
                    orig2_Y1 = bottom+3;
                    break;
                }
            }
            pr = false;
            // Target column is the first 25-pixel band reaching x, so x 60 gives column 2 (60 <=
            // 75). A release right of x 175 keeps the previous selectedColumn.
            for(int col=0;col<7;col++){
                if (x<=(columnGap*(col+1))+(cardWidth*(col+1))){
                    this.selectedColumn = col;
                    break;
                }
            }

            System.out.println("pr2 "+columnLimits[6]);

            if(y<boardTop+maxStock+20+20){
                System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXSTART_DRAW_HEIGHT"+this.selectedColumn);
                System.out.println("pr4 "+columnLimits[6]);
                // A run of more than one card never goes to a foundation; the short-circuit skips
                // moveToFoundation for it.
                if(draggedCard.length>1 || !moveToFoundation()){
                    System.out.println("pr5 "+columnLimits[6]);
                    System.out.println("drop across");
                    if(!dropDraggedCards()){
                        System.out.println("pr6 "+columnLimits[6]);
                        System.out.println("NOT DropAcross: CArdIndex"+cardIndex);
                        System.out.println("DropCard2: CArdIndex"+cardIndex);
                        // The snap-back starts half a card left of the pointer and 74 pixels above
                        // it.
                        this.snapBackDragged(x-(highlightImage.getWidth()/2), y-20-34-20, orig1_X1, orig2_Y1);
                    }
                }

            }
            else if(!dropDraggedCards()){
                this.snapBackDragged(x-(highlightImage.getWidth()/2), y-20-34-20, orig1_X1, orig2_Y1);
            }
            else{
                // Any column now made only of face-down cards turns its bottom card up.
                for(int i=0;i<7;i++){
                    if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                        columnLimits[i] = columnLimits[i]-1;
                    }
                }
            }

        }
        System.out.println("pre "+columnLimits[6]);
    }

    /**
     * Moves the picked cards without a chosen target: a single card goes to the first foundation
     * that accepts it, otherwise the run goes to the first column, counting from 0, where
     * moveToColumn succeeds. If nothing accepts it, the cursor returns to the source column and
     * the pulse is shown. It reads the card from selectedColumn, which both callers have left on
     * the picked column, and only keyCode -5 does anything.
     */
    private void autoMove(int keyCode) {

        // Nothing to move from an empty column while the cursor is on the stock row.
        if(selectedColumn>=0&& this.columns[selectedColumn].size()==0&&this.scrollCount==1 )return;
        if (keyCode == -5) {

            if(pickIndex ==0){
                // try to put the bottom card of the selected column on a foundation
                boolean moveToTop = false;
                boolean columnEmpty = false;
                for(int i=0; i<4;i++){

                    // Pot is the card foundation i takes next; an empty foundation is modelled as
                    // a card of rank Card.ACE and suit 0.
                    Card Pot = null;
                    if(foundations[i]==null){
                        Pot =  new Card(Card.ACE,0);
                        System.out.println("^^^^^^^NextCard"+Pot.rank+"Type "+Pot.suit);
                    }
                    else{
                        Pot = new Card(foundations[i].rank,foundations[i].suit);
                        System.out.println("Acee Pile&&&&&&&&&&&&&&&&NextCard"+Pot.rank+"Type "+Pot.suit);
                        // A foundation's next card is its top value + 1, wrapping 13 to TWO.
                        // Nothing follows a King: rank 0 matches no card.
                        if(Pot.rank == Card.ACE) Pot.rank = Card.TWO;
                        else if(Pot.rank == Card.KING) Pot.rank = 0;
                        else Pot.rank++;
                        System.out.println("Ace Pile expected%%%%%%%%%%%%%%%%%%NextCard"+Pot.rank+"Type "+Pot.suit);

                    }
                    // An empty source stops the foundation search and the code goes straight to
                    // the column search.
                    if (this.columns[this.selectedColumn].size() ==0){
                        columnEmpty = true;
                        break;
                    }
                    Card curCard = (Card)this.columns[selectedColumn].elementAt(this.columns[this.selectedColumn].size()-1);

                    System.out.println("Searching for %%%%%%%%%%%%%%%%%%NextCard"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
                    // An empty foundation accepts only a card whose value is Card.ACE.
                    if(Pot.rank ==Card.ACE){
                        if(curCard.rank !=Card.ACE){
                            continue;
                        }
                        System.out.println("||||||||||||||||||NextCard No"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
                        // The bottom card moves and scores one point; the sweep then turns up a
                        // new bottom card in any column left with only face-down cards.
                        foundations[i] = curCard;
                        this.columns[selectedColumn].removeElementAt(this.columns[selectedColumn].size()-1);

                        score = score +1;
                        for(int col=0;col<7;col++){
                            if(columnLimits[col] != 0 && columnLimits[col] == this.columns[col].size()){
                                columnLimits[col] = columnLimits[col]-1;
                            }
                        }
                        moveToTop = true;
                        saveRecord();
                        break;
                    }else if(curCard.rank != Pot.rank || curCard.suit != Pot.suit){
                        continue;
                    }
                    System.out.println("___________________NextCard No"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
                    foundations[i] = curCard;
                    this.columns[selectedColumn].removeElementAt(this.columns[selectedColumn].size() - 1);
                    score = score + 1;
                    for(int col=0;col<7;col++){
                        if(columnLimits[col] != 0 && columnLimits[col] == this.columns[col].size()){
                            columnLimits[col] = columnLimits[col]-1;
                        }
                    }
                    moveToTop = true;
                    saveRecord ();
                    break;
                }
                // After a foundation move the pick ends here; if nothing fit, the run falls
                // through to the column search.
                if(!columnEmpty){
                    if(checkWin()){
                        this.game_won = true;
                        repaint();
                    }
                    for(int col=0;col<7;col++){
                        if(columnLimits[col] != 0 && columnLimits[col] == this.columns[col].size()){
                            columnLimits[col] = columnLimits[col]-1;
                        }
                    }
                    repaint();
                    if(moveToTop){
                        fromColumn = -1;
                        return;
                    }
                }
            }

            // otherwise try every other column
            int currentColumn = this.fromColumn;
            int moveNothing = 0;

            // moveToColumn clears fromColumn, so it is restored before each try; the source column
            // itself is skipped, and the first success in column order wins.
            for(int d = 0;d<this.columns.length;d++){
                this.selectedColumn = d;
                fromColumn = currentColumn;
                if(this.selectedColumn == this.fromColumn)continue;
                if(moveToColumn()){
                    moveNothing = -1;
                    break;
                }
            }

            // No column accepted the run: the cursor goes back to the source column and the pulse
            // signals the refusal.
            if(moveNothing == 0){
                fromColumn = -1;
                this.selectedColumn = currentColumn;
                System.out.println("INVALID "+fromColumn+" "+pickIndex + " "+this.selectedColumn);
                this.startPulse();
            }
            fromColumn = -1;

        }

    }

    /**
     * Puts a dragged single card, draggedCard[0], on the first foundation that accepts it, scoring
     * one point and saving. The card was already taken out of its column by the drag, so nothing
     * is removed here, and the foundation under the pointer plays no part. Returns whether it
     * moved; on false the caller tries a column.
     */
    private boolean moveToFoundation() {

        boolean move_complete = false;
        for(int i=0; i<4;i++){

            Card Pot = null;
            if(foundations[i]==null){
                Pot =  new Card(Card.ACE,0);
                System.out.println("^^^^^^^NextCard"+Pot.rank+"Type "+Pot.suit);
            }
            else{
                Pot = new Card(foundations[i].rank,foundations[i].suit);
                System.out.println("Acee Pile&&&&&&&&&&&&&&&&NextCard"+Pot.rank+"Type "+Pot.suit);
                if(Pot.rank == Card.ACE) Pot.rank = Card.TWO;
                else if(Pot.rank == Card.KING) Pot.rank = 0;
                else Pot.rank++;
                System.out.println("Ace Pile expected%%%%%%%%%%%%%%%%%%NextCard"+Pot.rank+"Type "+Pot.suit);

            }

            // An empty drag moves nothing.
            if(this.draggedCard.length == 0)return false;
            Card curCard = this.draggedCard[0];

            System.out.println("Searching for %%%%%%%%%%%%%%%%%%NextCard"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
            System.out.println("dc1 "+columnLimits[6]);
            // Any Ace starts an empty foundation whatever its suit; the suit 0 in Pot is not
            // compared.
            if(Pot.rank ==Card.ACE){
                if(curCard.rank !=Card.ACE){
                    continue;
                }
                System.out.println("||||||||||||||||||NextCard No"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
                foundations[i] = curCard;
                score = score + 1;
                for(int col=0;col<7;col++){
                    if(columnLimits[col] != 0 && columnLimits[col] == this.columns[col].size()){
                        columnLimits[col] = columnLimits[col]-1;
                    }
                }
                this.saveRecord ();
                this.fromColumn = -1;
                move_complete = true;
                break;
            }else if(curCard.rank == Pot.rank && curCard.suit == Pot.suit){
                System.out.println("___________________NextCard No"+Pot.rank+"Type "+Pot.suit +"curCard no"+curCard.rank+"Type "+curCard.suit);
                foundations[i] = curCard;
                score = score + 1;
                for(int col=0;col<7;col++){
                    if(columnLimits[col] != 0 && columnLimits[col] == this.columns[col].size()){
                        columnLimits[col] = columnLimits[col]-1;
                    }
                }
                move_complete = true;
                this.saveRecord ();
                this.fromColumn = -1;
                break;

            }
        }
        System.out.println("dc2 "+columnLimits[6]);
        // A foundation drop can complete the win, so it is checked here as well as in paint.
        if(checkWin()){
            this.game_won = true;
            repaint();
        }
        System.out.println("dc3 "+columnLimits[6]);
        repaint();
        return move_complete;

    }



    /**
     * True if src may go below dest: one value lower with a different colour, or an ACE
     * below a TWO. A KING is refused on an ACE dest, and a null dest accepts
     * anything.
     */
    private static boolean canStackOn(Card src, Card dest){
        System.out.println("descendingAlternating");
        if (src.rank == Card.KING && dest.rank == Card.ACE) {
            System.out.println("Desending True");
            return false;
        }
        else if (dest == null) {
            System.out.println("Desending True");
            return true;
        }
        else if((src.rank == Card.ACE && dest.rank == Card.TWO) && ! (src.colour == dest.colour)){
            System.out.println("Desending True");
            return true;
        }
        else if ((src.rank == dest.rank  - 1) && ! (src.colour == dest.colour)) {
            System.out.println("Desending True");
            return true;
        } else {
            System.out.println("Desending False");
            return false;
        }
    }

    /**
     * Moves the picked run, pickIndex + 1 cards from the bottom of fromColumn, onto
     * selectedColumn. An empty target takes only a run topped by a King; otherwise the run's top
     * card must stack on the target's bottom card by canStackOn. Apart from the two King refusals,
     * it ends by turning up cards in all-face-down columns and clearing fromColumn, moved or not.
     */
    private boolean moveToColumn( ) {
        boolean move_complete= false;
        if(this.columns[this.fromColumn] == null) return move_complete;

        if(fromColumn !=-1 && this.columns[fromColumn].size() !=0 && this.columns[this.selectedColumn].size() == 0 &&this.pickIndex!=0){
            System.out.println("MOVING MULTIPLE FIEL");
            Card Kon = null;

            // only a king may start an empty column
            if((Kon = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size()-1-pickIndex)).rank == Card.KING)
            {
                // Each pass reads the same slot, size-1-pickIndex, because removing a card shifts
                // the rest up: with 8 cards and pickIndex 2, slot 5 is read three times and yields
                // the cards from slots 5, 6 and 7 in order.
                for(int j = 0; j<this.pickIndex+1;j++){
                    Card card05 = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size()-1-(pickIndex-j));
                    this.columns[selectedColumn].addElement(card05);
                    this.columns[fromColumn].removeElementAt(this.columns[fromColumn].size()-1-(pickIndex-j));
                }
                this.saveRecord ();
            }
            else{
                repaint();
                return false;
            }
            for(int i=0;i<7;i++){
                if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                    columnLimits[i] = columnLimits[i]-1;
                }
            }
            fromColumn = -1;
            repaint();
            System.gc();
            return true;
        }
        else if (fromColumn !=-1 && this.columns[fromColumn].size() !=0 && this.columns[this.selectedColumn].size() == 0){
            Card Kon = null;

            if((Kon = (Card)this.columns[fromColumn].elementAt(this.columns[fromColumn].size()-1)).rank == Card.KING)
            {
                this.columns[selectedColumn].addElement(Kon);
                this.columns[fromColumn].removeElementAt(this.columns[fromColumn].size()-1);

                // If the move left only face-down cards in the source, lowering the count turns
                // its bottom card up.
                if(columns[fromColumn].size() == columnLimits[fromColumn] && columns[fromColumn].size() !=0){
                    columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                }
                if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn]==columns[fromColumn].size()){
                    columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                }
                for(int i=0;i<7;i++){
                    if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                        columnLimits[i] = columnLimits[i]-1;
                    }
                }
                this.saveRecord();
            }
            else{
                repaint();
                return false;
            }
            fromColumn = -1;
            repaint();
            System.gc();
            return true;
        }

        System.out.println("pickIndex:"+pickIndex+"pickAt:"+fromColumn);

        Card Pot = null;


        // Pot is the top card of the run: the bottom card for a single card, otherwise the one
        // pickIndex cards above it.
        if(pickIndex == 0) {
            Pot = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size() - 1);
        } else {
            Pot = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size() - 1-pickIndex);
        }

        // The target's bottom card is the one the run must stack on.
        Card curCard = (Card) this.columns[selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);

        System.out.println("--------------CardA Type \t" + Pot.suit + "\t nember:" + Pot.rank);
        System.out.println("---------------CardB Type \t" + curCard.suit + "\t nember:" + curCard.rank);

        // A single card is appended to the target; the source count is checked before the removal,
        // while the moving card is still counted.
        if (this.columns[fromColumn].size() != 0 && fromColumn != -1 && canStackOn(Pot, curCard) && pickIndex==0) {

            System.out.println("++++++++++++++++Picked At:" + fromColumn);
            Card movingCard = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size() - 1);
            System.out.println("Card Type \t" + movingCard.suit + "\t nember:" + movingCard.rank);
            this.columns[selectedColumn].addElement(movingCard);
            if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn]==this.columns[fromColumn].size()){
                columnLimits[fromColumn] = columnLimits[fromColumn] -1;
            }
            this.columns[fromColumn].removeElementAt(this.columns[fromColumn].size() - 1);
            move_complete = true;
            this.saveRecord ();
        }
        else if (this.columns[fromColumn].size() != 0 && fromColumn != -1 && canStackOn(Pot, curCard) && pickIndex>0) {
            System.out.println("*******************Picked At:" + fromColumn);
            Card movingCard = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size() - 1);
            System.out.println("*****************Card Type \t" + movingCard.suit + "\t nember:" + movingCard.rank);
            // As above, each pass takes slot size-1-pickIndex after the previous removal, so the
            // run keeps its order in the target.
            for (int t = 0; t < this.pickIndex + 1; t++) {
                Card crd = (Card) this.columns[fromColumn].elementAt(this.columns[fromColumn].size() - 1 - pickIndex + t);
                this.columns[selectedColumn].addElement(crd);
                this.columns[fromColumn].removeElementAt(this.columns[fromColumn].size() - 1 - pickIndex + t);
            }
            System.out.println("closeIndex[pickAt]" + columnLimits[fromColumn] + "cp[pickAt].size()-1" + this.columns[fromColumn].size());
            if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn]==this.columns[fromColumn].size()){
                columnLimits[fromColumn] = columnLimits[fromColumn] -1;
            }
            move_complete = true;
            this.saveRecord ();
        }
        // Runs on success and failure alike: a source left holding only face-down cards turns its
        // last one up.
        if (this.columns[fromColumn].size() == columnLimits[fromColumn] && this.columns[fromColumn].size() !=0 ) {
            columnLimits[fromColumn] = columnLimits[fromColumn] -1;
        }
        for(int i=0;i<7;i++){
            if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                columnLimits[i] = columnLimits[i]-1;
            }
        }

        // The pick always ends here, moved or not.
        this.fromColumn = -1;
        repaint();
        if (move_complete)
            System.gc();
        return move_complete;
    }



    /**
     * Returns lifted cards to where they came from: appended to fromColumn in their original
     * order, or, with no column picked, into foundation pickFrom. The position arithmetic only
     * sets dragX1/dragY1, and fix is cleared again before the repaint, so no overlay is seen;
     * locked2 keeps pointer input out meanwhile.
     */
    private void snapBackDragged(int x1,int y1,int x2,int y2){
        System.out.println("START ANIM");
        this.dragX1 = x1;
        this.dragY1 = y1;
        this.fix = true;
        this.locked2 = true;
        int difY = y2-y1;
        int difX = x2-x1;
        // only the remainder that does not divide into whole steps is applied
        this.dragX1 = x1 + (difX - difX/this.fanDepth*this.fanDepth);
        this.dragY1 = y1 + (difY - difY/this.fanDepth*this.fanDepth);
        this.fix = false;

        for(int i = 0; i<this.draggedCard.length;i++){
            if(fromColumn!=-1){
                this.columns[fromColumn].addElement(this.draggedCard[i]);
                // The cursor follows the cards back to their column.
                selectedColumn = fromColumn;
            }
            else if(this.pickFrom != -1){
                // Each card overwrites the same foundation slot, so the last card of the run is
                // the one kept.
                foundations[this.pickFrom] = this.draggedCard[i];
            }
        }

        // Clearing both sources ends the pick.
        this.fromColumn = -1;
        this.pickFrom = -1;
        repaint();
        this.locked2 = false;
    }

    /**
     * Places the lifted cards on selectedColumn by the same rules as moveToColumn, but reads them
     * from draggedCard because the drag already took them off the source. A refused drop returns
     * false without changing any column, leaving the caller to snap the cards back.
     */
    private boolean dropDraggedCards(){
        System.out.println("dropAcross()");
        boolean move_complete = false;
        if(this.columns[fromColumn] == null) return move_complete;

        // Empty target with a run: only a King may lead it.
        if(fromColumn !=-1 && this.draggedCard.length !=0 && this.columns[this.selectedColumn].size() == 0 &&this.pickIndex!=0){
            Card Kon = null;

            // only a king may start an empty column
            if((Kon = this.draggedCard[0]).rank == Card.KING)
            {
                // pickIndex + 1 equals draggedCard.length, so the whole run is appended topmost
                // first.
                for(int j = 0; j<this.pickIndex+1;j++){
                    Card card05 = this.draggedCard[j];
                    this.columns[selectedColumn].addElement(card05);
                }
            }
            else{
                repaint();
                return false;
            }
            this.saveRecord();
            fromColumn = -1;
            for(int i=0;i<7;i++){
                if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                    columnLimits[i] = columnLimits[i]-1;
                }
            }
            System.gc();
            repaint();
            return true;
        }
        else if (fromColumn !=-1 && this.draggedCard.length !=0 && this.columns[this.selectedColumn].size() == 0){
            Card Kon = null;

            if((Kon = this.draggedCard[0]).rank == Card.KING)
            {
                this.columns[selectedColumn].addElement(Kon);

                // The source has already lost the dragged card; if only face-down cards remain
                // there, one is turned up.
                if(columns[fromColumn].size() == columnLimits[fromColumn] && columns[fromColumn].size() !=0){
                    columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                }
                if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn]==columns[fromColumn].size()){
                    columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                }
                for(int i=0;i<7;i++){
                    if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                        columnLimits[i] = columnLimits[i]-1;
                    }
                }
                this.saveRecord();
            }
            else{
                repaint();
                return false;
            }
            fromColumn = -1;
            repaint();
            System.gc();
            return true;
        }

        System.out.println("pickIndex:"+pickIndex+"pickAt:"+fromColumn);

        // The run's top card must stack on the target's bottom card.
        Card Pot = this.draggedCard[0];

        Card curCard = (Card) this.columns[selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);

        System.out.println("--------------CardA Type \t" + Pot.suit + "\t nember:" + Pot.rank);
        System.out.println("---------------CardB Type \t" + curCard.suit + "\t nember:" + curCard.rank);

        if (this.draggedCard.length !=0 && fromColumn != -1 && canStackOn(Pot, curCard) && pickIndex==0) {

            System.out.println("++++++++++++++++Picked At:" + fromColumn);
            Card movingCard = this.draggedCard[0];

            System.out.println("Card Type \t" + movingCard.suit + "\t nember:" + movingCard.rank);

            this.columns[selectedColumn].addElement(movingCard);

            move_complete = true;
            this.saveRecord ();
            System.gc();
            fromColumn = -1;
        }
        else if (this.draggedCard.length !=0 && fromColumn != -1 && canStackOn(Pot, curCard) && pickIndex>0) {

            // Cards are appended in draggedCard order, top of the run first, which keeps the
            // sequence.
            for (int t = 0; t < pickIndex + 1; t++) {
                Card movingCard = this.draggedCard[t];
                this.columns[selectedColumn].addElement(movingCard);
                move_complete = true;
                fromColumn = -1;

            }
            this.saveRecord ();
        }
        if (move_complete) {
            for(int i=0;i<7;i++){
                if(columnLimits[i] != 0 && columnLimits[i] == this.columns[i].size()){
                    columnLimits[i] = columnLimits[i]-1;
                }
            }
            System.gc();
        }

        repaint();
        return move_complete;
    }

    // deals one card from the stock onto each of the first three columns
    private void dealCards(){
        // An empty stock deals nothing and saves nothing.
        if(this.stockCards.size() == 0)return;
        this.idle = false;
        // Each deal takes up to three cards from the front of the stock, one per column 0-2.
        for(int j =0; j<3 && this.stockCards.size() != 0;j++){
            System.out.println("j "+j);
            // animateTurn appends the front stock card to column j, and the removal below is what
            // advances the stock, so the order matters. The start x drifts left with the stock
            // size: 21 cards with gap 3 give 21*3/7 = 9 pixels. The end y is the slot below the
            // column's last card.
            this.animateTurn(screenWidth - 5 - columnGap* stockCards.size()/7 -highlightImage.getWidth()-2, this.stockY, 2+columnGap*j+cardWidth*j, boardTop+this.cardsPerColumn[j]*this.columns[j].size(), 1, j);
            this.stockCards.removeElementAt(0);

        }
        this.saveRecord ();
        // The cursor ends on column 2 of the board row; animateTurn had set it to -1.
        this.selectedColumn = 2;
        this.scrollCount = 0;
        repaint();
    }

    /**
     * Moves one card from (fromX, fromY) to (toX, toY) in eight steps, turning it from back to
     * face on the way, then appends the stock's front card to columns[target]. It repaints and
     * sleeps cardStep ms after each step on the calling thread, so the deal finishes before the
     * caller goes on.
     */
    private void animateTurn(int fromX, int fromY, int toX, int toY, int count, int target) {
        System.out.println("at animated TURN "+ fromX+" "+toX+" "+fromY+" "+toY);
        // Clears the pick and the cursor so nothing is highlighted during the animation.
        this.fromColumn = -1;
        this.selectedColumn = -1;
        int no_cards = 1;
        this.animX = new int[no_cards];
        this.animY = new int[no_cards];
        this.animImages = new Image[no_cards];
        repaint();
        int iter = 0;
        int[] stepY = new int[no_cards];
        int[] stepX = new int[no_cards];

        for (int j = 0; j < no_cards; j++) {

            // The card is only read here; dealCards removes it from the stock after this method
            // returns.
            this.drawPile[0] = (Card) stockCards.elementAt(0);
            try {
                this.drawPile[0].image = Image.createImage("/cards/2/" + (this.drawPile[0].rank + this.drawPile[0].suit*13) +".png");
            } catch (IOException e) {
                System.out.println("Eception "+e);
            }

            // Each step is an eighth of the distance, truncated: from y 16 to y 123, stepY is
            // -107/8 = -13, so after eight steps the card is drawn at 120; afterwards it is drawn
            // in its column by the board layout.
            stepY[0] = (fromY-toY)/8;
            stepX[0] = (toX - fromX)/8;
            this.animX[0] = fromX;
            this.animY[0] = fromY;
            animImages[0] = cardBack;
        }
        this.animb_st = true;
        // flip the card over while it moves
        for (; iter < 8; iter++) {
            for (int j = 0; j < no_cards; j++) {
                if (iter - j == 2) {
                    animImages[j] = cardBackA;
                }
                if (iter - j == 5) {
                    animImages[j] = cardBackB;
                }
                if (iter - j == 7) {
                    animImages[j] = drawPile[j].image;
                }
                if (iter - j > -1 && iter - j < 13) {
                    this.animX[j] = this.animX[j] + stepX[j];
                    this.animY[j] = this.animY[j] - stepY[j];
                } else if (iter - j == 13) {
                    this.animX[j] = toX+columnGap*j+cardWidth*j;
                    this.animY[j] = toY;
                }
            }
            repaint();
            // serviceRepaints makes each frame get drawn before the sleep.
            serviceRepaints();
            try {
                Thread.currentThread().sleep(cardStep);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        // The overlay is switched off before the card joins the column, so it is not drawn twice.
        this.animb_st = false;
        for (int j = 0; j < no_cards; j++) {
            columns[target].addElement(this.drawPile[0]);
        }
        repaint();
        locked2 = false;
        locked2 = false;
    }

    /**
     * Treats the game as won when the stock holds at most one card, no column has face-down cards,
     * and every column reads top to bottom as descending ranks of alternating colour; foundations
     * are not looked at. On the first win it records statistics and deletes the save, and the
     * locked flag keeps later calls from repeating that.
     */
    private boolean checkWin() {

        if(this.stockCards.size()>1) return false;
        for(int i=0; i<7;i++)
            if (!(columnLimits[i] == 0))return false;
        for(int column=0;column<7;column++){
            // Columns of zero or one card are in order by default.
            if (this.columns[column].size()<=1){
                continue;
            }
            // Each adjacent pair, upper above lower: lower must be one rank below in the other
            // colour, or an Ace under a Two, and a King can never be the lower card.
            for(int p =0;p<this.columns[column].size()-1;p++){
                Card upper =(Card)this.columns[column].elementAt(p);
                Card lower =(Card)this.columns[column].elementAt(p+1);
                boolean descendingAlternating = false;
                if (upper==null){
                    descendingAlternating = true;
                }
                else if (lower.rank != Card.KING){
                    if ((lower.rank == upper.rank  - 1) && ! (lower.colour == upper.colour)){
                        descendingAlternating = true;
                    }
                    else if(lower.rank == Card.ACE && upper.rank == Card.TWO && ! (lower.colour == upper.colour)){
                        descendingAlternating = true;
                    }
                    else{
                        descendingAlternating = false;
                    }
                }
                else{
                    descendingAlternating = false;
                }

                if (!(descendingAlternating))
                    return false;
            }

        }
        // A win always reports 52 points.
        score = 52;
        // All the columns are in sequence, so the user has won!
        if (!locked) {
            // The save of the winning move runs on its own thread. It has to end before the save is
            // cleared below, or it would write the finished game back.
            while(saving) Thread.yield();
            // Counts the win using the seconds stored for the saved game.
            GameStore.saveGamesWon(GameStore.loadSavedSeconds("Chinese"), "Chinese");

            GameStore.loadSavedSeconds("Chinese");

            int hScore = GameStore.loadShortestTime("Chinese");
            // A stored shortest time of 0 counts as none, so the first win always sets it.
            if (hScore == 0) GameStore.saveShortestTime(this.elapsedSeconds, "Chinese");
            else if (hScore > this.elapsedSeconds) GameStore.saveShortestTime(this.elapsedSeconds, "Chinese");

            // Update the win streak counters in the statistics
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Chinese") + 1, "Chinese");
            // A win ends any losing streak.
            GameStore.saveCurrentLoseStreak(0,"Chinese");

            int currentWinStreak = GameStore.loadCurrentWinStreak("Chinese");

            if (currentWinStreak > GameStore.loadLongestWinStreak("Chinese")) {
                GameStore.saveLongestWinStreak(currentWinStreak, "Chinese");
            }

            Calendar cal = Calendar.getInstance();
            // Date in day/month/year form; Calendar months start at 0, hence the + 1.
            String date = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
            GameStore.saveHighScore(score, date, "Chinese");

            // Delete the current stack
            GameStore.deleteGame("Chinese");
            // Set once the statistics are written, so later calls from paint only return true.
            locked = true;
        }
        // Congratulate the player!
        return true;
    }

}
