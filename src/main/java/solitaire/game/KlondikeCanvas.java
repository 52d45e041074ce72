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

/**This is regular Klondike, implemented with vectors of cards.
 * User can set variant of cardback and background image based 
 * on the menu selections. When started the record is checked to see
 * if a game was already in progress.
 */ 
public final class KlondikeCanvas extends GameScreen {
    /**
     * Together with statusCode (3), this gives the 25-pixel column pitch that paint uses to draw
     * and the pointer handlers use to pick a column.
     */
    private int columnSpacing = 22; //UI settings
    private int stackGap = 3;
    /**
     * This is the normal face-up spacing. paint can lower a column's gap below it, but never
     * raises a gap above it.
     */
    private int cardStep3 = 12; //int that will determine how far cards are spaced apart from each other
    /**
     * There is one gap per tableau column, seven in all. paint resets every gap to cardStep3
     * before it measures again.
     */
    private int[] columnGaps = new int[]{cardStep3, cardStep3, cardStep3, cardStep3, cardStep3, cardStep3, cardStep3}; 
    /**
     * cardIndex is the number of cards above the cursor card in the face-up run, so 0 means the
     * top card.
     */
    private int cardIndex = 0; //UI variables
    /**
     * The held run is pickIndex + 1 cards, so 0 means a single card.
     */
    private int pickIndex = 0; //UI variables.  pickIndex is how many cards out of the column that were picked up

    private Image highlightImage; 
    private Image[] animFrames; //frame animation set
    private Image emptyFoundationImage; //image to indicate a blank foundation spot
    private Image emptyPileImage; 
    /**
     * A value of 0 means no fire press is pending. Two fire presses within 500 ms of this time
     * count as a double click.
     */
    private long lastClickTime = 0;

    
    //UI vars
    private int savedIndex = 0;
    private boolean moveInProgress = false;
    private boolean stockChanged = false; 
    private boolean dragCancelled = false; //UI vars
    /**
     * paint sets this to 16 on every paint, and the animations read it for their top-row y.
     */
    private int topRowY = 0; //y position of the stock, waste and foundation row
    
    //animation vars
    private boolean animatingMulti = false;
    private int animX = 0;
    /**
     * animateCardMove and animateCardsToColumn put the cards on this column or foundation. The
     * caller sets it first.
     */
    private int targetColumn = 0;
    /**
     * If true the cards land on a tableau column, and if false on a foundation.
     */
    private boolean movingToColumn = false;
    private int animY = 0;
    
    //dragging variables
    private Card[] draggedCards;
    /**
     * Each of these arrays has one entry per dragged card, the same length as draggedCards.
     */
    private int[] pressX, pressY, dragX, dragY;
    private boolean dragging = false;
    //end dragging vars
    
    //vars for sliding dragged cards back
    private boolean animating5 = false;
    /**
     * This is the start point of the slide back, set by returnDraggedCards and read by paint while
     * animating5 is set.
     */
    private int slideX = 0;
    private int slideY = 0;
    
    //drag check
    private boolean pressed = false;
    /**
     * The count is reset on every press.
     */
    private int dragCount = 0;
    
    /**Loads all the essential UI vaiables and checks is a game from this
     * variant is there for restoration.
     * @param application an instatiation of the Solitaire class
     * @param display Display() references the screen hardware
     */
    public KlondikeCanvas(Solitaire application, Display display){
        super(application, display);
        int msStart = (int)System.currentTimeMillis();
        rowHeight = 53;
        tableauPiles = new Card[10];
        rankPiles = new Card[13];
        redrawNeeded = false;
        // columnLimits[i] is the number of face-down cards at the bottom of column i. Cards with
        // index >= columnLimits[i] are drawn face up. The initial {0..6} matches a deal where
        // column i has i cards face down.
        columnLimits = new int[]{0,1,2,3,4,5,6}; //int[] array used to determine where face up cards begin in tableau piles when taking into account 7th column's first card facing up
        score = 0;
        gameOver=false;
        // Cursor row: 0 is the top row (stock, waste, foundations) and 1 is the tableau. The game
        // starts in the tableau.
        scrollOffset=1;
        // With columnSpacing 22 this is 3, so col * statusCode + columnSpacing * col = 25 * col.
        // That is the same column x that paint uses, less its 2-pixel margin.
        statusCode = 25 - columnSpacing;
        int e = (int)System.currentTimeMillis();
        cardImages = GameStore.loadCardImages(2);
        int f = (int)System.currentTimeMillis();
        int g = f-e;
        System.out.println("Time to get card images "+g);
        if(GameStore.hasSavedStack("Klondike")){
            System.out.println("GAME IS AVAILABLE");
            idle=false;
            pauseStartMillis=(int) System.currentTimeMillis();
            // restoreState fills the columns, stock and foundations from the saved record instead
            // of dealing.
            restoreState();
            int msEnd = (int)System.currentTimeMillis();
            int msDifference = msEnd - msStart;
        System.out.println("Time after getting last game "+msDifference);
        }
        else{
            System.out.println("GAME IS NOT AVAILABLE");
       
            // dealLayout returns a Vector with the tableau columns at index 0 and the stock at
            // index 1.
            dealtLayout = GameStore.dealLayout(deck.getCards(), 0);
            stockCards = (Vector)dealtLayout.elementAt(1);
            columns = (Vector[])dealtLayout.elementAt(0);
            pauseStartMillis=(int) System.currentTimeMillis();
            // A fresh deal is saved at once, so a record exists to restore from on the next start.
            saveRecord();
            int msEnd = (int)System.currentTimeMillis();
            int msDifference = msEnd - msStart;
        System.out.println("Time after new game "+msDifference);
        }
       // An IOException skips the rest of this block, including the image lookups below. paint
       // then skips any card whose image is null.
       try{
        
        // Image file names are numbered from 1, hence variant + 1.
        background = Image.createImage("/s"+(application.variant+1)+"_back.jpg");
        
        cardBack = Image.createImage("/cards/2/s"+(application.variant+1)+"_card.png");
    
        highlightImage = Image.createImage("/cards/2/color_overlay2.png"); 
        this.emptyFoundationImage = Image.createImage("/cards/2/xCard.png");
        this.emptyPileImage = Image.createImage("/cards/2/sink_empty.png");
        cardBackA = Image.createImage("/cards/2/s"+(application.variant+1)+"_card2.png");
        cardBackB = Image.createImage("/cards/2/s"+(application.variant+1)+"_card3.png");
        
        // Images are keyed by rank + suit * 13 written as a string. For example, rank 5 of suit 2
        // uses key "31".
        for(int i = 0; i < 7; i++){
                        for(int j = 0; j < columns[i].size();j++){
                            Card c = (Card)columns[i].elementAt(j);
                            ((Card)columns[i].elementAt(j)).image = (Image)(cardImages.get(""+(c.rank+c.suit*13))); //get the images from the hashtable according to the rank and suit of them card data, then assign to card image attribute
            }
        }
        Card stockCard;
        // Stock cards get their images now, because dealing later does not look them up again.
        for(int j = 0; j < stockCards.size();j++){
                            stockCard = (Card)stockCards.elementAt(j);
                            ((Card)stockCards.elementAt(j)).image = (Image)(cardImages.get(""+(stockCard.rank+stockCard.suit*13)));
        }

        }
        catch(IOException ioe2){System.out.println("IOException");}
         int msEnd = (int)System.currentTimeMillis();
            int msDifference = msEnd - msStart;
            System.out.println("Time afte loading images "+msDifference);
        
    }
    /**Called with each repaint(), handles drawing all the cards
     * that are at rest and also in motion, as well as UI items like the 
     * timer and information boxes.
     * @param g a Graphics object, isused for rendering the canvas
     */
    protected final void paint(Graphics g){
        // Renderer images are loaded once, on the first paint.
        if(!hintShown){
       ScreenRenderer.loadImages();
        hintShown = true;
        startDrawing(g);
        }
        // While undoActive is set the board is not redrawn; only the buttons and info boxes below
        // are drawn.
        if(undoActive==false){
        for(int i  = 0; i < columnGaps.length;i++){
           // The gaps are reset on every paint so that a column which has shrunk gets its normal
           // spacing back before it is measured again.
           columnGaps[i] = cardStep3; //set all card size modifiers back to normal
        }
         this.graphics = g;
        screenWidth = this.getWidth();
        buttonY = this.getHeight();
        for(int i = 0; i < columns.length;i++){//adjust card offset based on number of cards in the column and screen size
            // Columns of fewer than two cards, or with no face-up cards, are skipped; the second
            // check also keeps the division above from dividing by zero.
            if(columns[i].size() < 2)continue;
            if((columns[i].size()-columnLimits[i])==0)continue;
            // The available height is the screen height minus the fixed bands (16 + 34 + 22 + 34 +
            // 18 = 124) and one stackGap per face-down card, shared among the face-up cards. For
            // example, on a 320-pixel screen with 2 face-down cards and 8 face-up: (320 - 124 - 9)
            // / 8 = 23, so the normal 12 is kept. With 18 face-up it becomes 10 and the column is
            // squeezed.
            int pileLimit = (buttonY-16-34-22-34-18-(columnLimits[i]+1)*stackGap)/(columns[i].size()-columnLimits[i]);
            // The gap is only ever made smaller, so short columns keep cardStep3.
            if(pileLimit < columnGaps[i]){
          
                columnGaps[i]=pileLimit;
            }
        }
        g.setColor(0,0,0);
        // The background is drawn from y = 16 down, so the top 16 pixels stay black.
        g.fillRect(0,0,screenWidth,buttonY); //make a solid color background to cover old drawings
        g.setColor(125,125,124);
        g.drawImage(background,0,16,Graphics.TOP|Graphics.LEFT);
            
     
        for(int i = 0; i < 7; i++){//draw all visible cards, in a loop.  If cards are face down on a cdolumn, draw the image that indicates that
           
            for(int j = 0; j < columns[i].size();j++){
                // Cards without an image are not drawn.
                if(((Card)columns[i].elementAt(j)).image==null){continue;}
                int cardOffset = 0;
                Card c = (Card)columns[i].elementAt(j);
                
              if(columnGaps[i]< cardStep3&& cardIndex > 0 && j == columns[i].size()-cardIndex && i == dragOffset){ //spread bottom card that is moving fromcolumn
                  // This spreads the lowest picked card when the column is squeezed. For example,
                  // with a gap of 10 and 5 face-up cards above it, the offset is 12 + 50 - 10 + 2
                  // = 54 instead of 50, so the picked card stands out.
                  cardOffset = 12+columnGaps[i]*((j-columnLimits[i])) -columnGaps[i]+2;
              }
              else if(j>columnLimits[i]){
                  // The first face-up card, at j equal to columnLimits[i], has offset 0. Face-up
                  // spacing starts with the card after it.
                  cardOffset = columnGaps[i]*(j-columnLimits[i]);
              }
              // The column x is 2 + 25 * i (3 pixels of padding plus 22 pixels of spacing per
              // column), so column 3 starts at x = 77. Face-down cards only step down by stackGap;
              // face-up cards add cardOffset.
              g.drawImage(j >= columnLimits[i]?c.image:cardBack,2+i*3+columnSpacing*i,rowHeight+stackGap*j+cardOffset,Graphics.TOP|Graphics.LEFT);
                
             // The highlight covers the cursor card and every card above it. On the column that
             // was picked from, it is only drawn during a touch selection that is not being
             // dragged.
             if(scrollOffset==1&&dragOffset==i && j >= columns[i].size()-1-cardIndex&&(fromColumn!=dragOffset||(selectionActive&&!dragging))){//selection highlight
                  
                 
                 g.drawImage(highlightImage,2+i*3+columnSpacing*i,rowHeight+stackGap*j+cardOffset,Graphics.TOP|Graphics.LEFT);
                

              }
             // While blinking, the picked run of pickIndex + 1 cards is highlighted.
             if(fromColumn == i && blinkOn && j >= columns[i].size()-1-pickIndex){
               g.drawImage(highlightImage,2+i*3+columnSpacing*i,rowHeight+stackGap*j+cardOffset, Graphics.TOP|Graphics.LEFT);
           
           }
      
                }
           
            // An empty column under the cursor is highlighted at its base.
            if(scrollOffset==1&&dragOffset==i&&0==columns[i].size()&&fromColumn!=dragOffset){
                        g.drawImage(highlightImage,2+i*3+columnSpacing*i,rowHeight+stackGap*0,Graphics.TOP|Graphics.LEFT);
                        
                    }
        }
        
         // With rowHeight 53 this is 181.
         drawPattern[0] = rowHeight + 108+20;
         topRowY = 16;
         int topRowStartY = topRowY;
         drawPattern[1] = topRowStartY;
         for(int i = 0; i < 1; i++){
            cardBack.getWidth();
            
                // The stock shows the empty image once every card has been dealt, and also when
                // the stock holds no cards at all.
                if(passes >= stockCards.size()){//stock used up, show the empty pile
                    if(scrollOffset==0&&dragOffset==0){
                    g.drawImage(emptyPileImage,2,topRowStartY,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(highlightImage,2,topRowStartY, Graphics.TOP|Graphics.LEFT);
                 }
                else{
                    g.drawImage(emptyPileImage,2,topRowStartY,Graphics.TOP|Graphics.LEFT);  
                }
                }
            else{
                if(scrollOffset==0&&dragOffset==0){
                g.drawImage(cardBack,2,topRowStartY,Graphics.TOP|Graphics.LEFT);
                g.drawImage(highlightImage,2,topRowStartY, Graphics.TOP|Graphics.LEFT);
                 }
                else{
               g.drawImage(cardBack,2,topRowStartY,Graphics.TOP|Graphics.LEFT); 
             }
               
            }
        }
         //FOUNDATION ITEMS DRAWING
        drawPattern[1] = topRowY;
         int eY = topRowY;
         
        try{
            // For a 22-pixel-wide image, slot i is drawn at screenWidth - 99 + 25 * i. The
            // animations aim at screenWidth - 100 + 25 * i, one pixel to its left.
            for(int i = 0; i < 4; i++){
                if(foundations[i]!=null){
                    // Foundation faces are loaded by file index rank + suit * 13, the same number
                    // used as the key in cardImages.
                    Image k  =Image.createImage("/cards/2/"+(foundations[i].rank+foundations[i].suit*13)+".png");
                    
                    g.drawImage(k,screenWidth-100+(k.getWidth()+3)*i+3-2,eY, Graphics.TOP|Graphics.LEFT);
                    
                }
                else{
                    g.drawImage(emptyFoundationImage,screenWidth-100+(emptyFoundationImage.getWidth()+3)*i+3-2,eY, Graphics.TOP|Graphics.LEFT);
                    
                }
                // Foundation slot i is highlighted when the cursor is at top-row index i + 2.
                if(scrollOffset==0&&dragOffset-2==i){
                    g.drawImage(highlightImage,screenWidth-100+(emptyFoundationImage.getWidth()+3)*i+3-2,eY, Graphics.TOP|Graphics.LEFT);
                    
                }
                    
                }
            drawPattern[1] = eY;
         }
        catch(IOException ioe3){System.out.println("IOException"+ioe3);}
          
        drawWaste(g, topRowY); //draws waste cards
        
        // A moving stack is drawn using column 0's gap between cards.
        if(animatingMulti){ //card or stack in flight
          for(int i = 0; i < animFrames.length;i++){
              g.drawImage(animFrames[i], animX,animY+columnGaps[0]*i,Graphics.TOP|Graphics.LEFT);
          }
        }
        else if(redrawNeeded){
            g.drawImage(animFrames[0],animX,animY,Graphics.TOP|Graphics.LEFT);
        }
        if(animating5){ //if system slides cards along column
            for(int i = 0; i < draggedCards.length;i++){
                // Returning cards are spaced by cardStep3 + stackGap, 15 pixels apart, the normal
                // face-up spacing.
                g.drawImage(draggedCards[i].image, slideX ,slideY+(cardStep3+stackGap)*i,Graphics.TOP|Graphics.LEFT);
                g.drawImage(highlightImage,slideX ,slideY+(cardStep3+stackGap)*i,Graphics.TOP|Graphics.LEFT);
                
            }
        }
        // The dragged stack is drawn after everything else on the board, so it sits on top of the
        // board.
        if(dragging){ //drawing stack that is moved with pointers
            for(int i = 0; i < draggedCards.length;i++){
                // A dragged stack is drawn above the pointer, 20 pixels plus 5 per card. For
                // example, three cards sit 35 pixels up, so a finger does not hide them.
                g.drawImage(draggedCards[i].image, dragX[i],dragY[i]-20-draggedCards.length*5,Graphics.BOTTOM | Graphics.HCENTER); // when dragging, card is drawn slightly above the pointer
                g.drawImage(highlightImage,dragX[i],dragY[i]-20-draggedCards.length*5,Graphics.BOTTOM | Graphics.HCENTER); //overlay drawing using transparent image
            }
            
            
        }
        }
         // The buttons are drawn even while undoActive hides the board.
         drawButtons(g);
        // While gameOver is set, keyPressed ignores everything
        // but key -6.
        gameOver = isGameWon();
         if(gameOver) ScreenRenderer.drawInfoBox(g,this,"Congratulations! You have won!");
        if(invalidMoveShown){
            
        ScreenRenderer.drawInfoBox(g, this, "Invalid move!");
        }
         if(message!=null){
             System.out.println("message1 NOT NULL");
          ScreenRenderer.drawInfoBox(g,this, message);
         }
         
         ScreenRenderer.drawTimeBar(g,this, elapsedSeconds, moveCount, score);
          // In landscape, a notice is drawn over the board.
          if(this.getWidth()>this.getHeight()) ScreenRenderer.drawInfoScreen(g,this, "Landscape view is not supported. Please switch back to Portrait view.");
         
         
    }
    /**Renders the group of cards in the waste/sluff pile and also places
     * a highlight image if the cursor is active over this area
     * @param g Graphics object, used to place items on visible canvas
     * @param y topRowStartY, used to align foundation with the stock pile
     */
       private void drawWaste(Graphics g, int y){
           //DRAW SLUFF PILE
                   int cardContentPos = 0;
                    // cardContentPos is the lowest non-null slot, which is the top waste card and
                    // the one that gets the highlight.
                    for(int i = 0; i < 3; i++){
                     if(spareCards[i]!=null){
                       cardContentPos = i;
                       break;
                     }
                 }
                 // Using the index 2 - i assumes spareCards has exactly three slots.
                 for(int i = 0; i < spareCards.length; i++){
                    // Slot 2 - i is drawn at offset 12i, so slot 2 is leftmost and lower slots
                    // overlap it from the right.
                    if(spareCards[2-i]!=null){
                   
                 if(spareCards[2-i]!=null){
                 g.drawImage(spareCards[2-i].image, highlightImage.getWidth()+2+3+i*12,y, Graphics.TOP|Graphics.LEFT);
                 
                 // The top waste card is highlighted only when no waste card is held, or during a
                 // touch selection that is not being dragged.
                 if(scrollOffset==0&&dragOffset==1&& i == 2-cardContentPos&&(selectedCard==-1||(selectionActive&&!dragging))){
                     
                    g.drawImage(highlightImage,highlightImage.getWidth()+2+3+i*12,y, Graphics.TOP|Graphics.LEFT);
                    
                }
             }
               if(sluffBlinkOn){ //the picked card blinks
              if(i == 2-selectedCard )g.drawImage(highlightImage,highlightImage.getWidth()+2+3+i*12,y, Graphics.TOP|Graphics.LEFT);
              }
           } 
                 
      }
                 //END DRAWING SLUFF PILE
      drawPattern[1] = y;
     
       }
       
    /**Handles all logic for the keys that are pressed.  Determines when cards
     * are moved on the tableaus.
     * @param keyCode integer value tht corresponds to the softkey, core key, or letter key that was pressed
     */
    public final synchronized void keyPressed(int keyCode){
        // While paused, only the two soft keys (-6 and -7) and fire (-5) are handled.
        if(paused && (keyCode != -6 && keyCode != -7) && keyCode != -5){return;}
        // selectionActive survives only the two soft keys. Any other key ends the touch-style
        // selection.
        if((keyCode == -6 || keyCode == -7) && selectionActive){ }
        else selectionActive = false;  
        if(gameOver && keyCode != -6) return;
        // Any key other than fire resets the click timer, so the next fire press cannot count as a
        // double click.
        if(keyCode != -5){
            lastClickTime=0;
        }
        
      if(keyCode == -5) {
          System.out.println("click 5 "+fromColumn+" "+selectedCard+" "+lastClickTime);
          // Fire on a foundation slot does nothing while undo is active or nothing is held.
          if(scrollOffset==0&&dragOffset>=2&&(undoActive||fromColumn==-1&&selectedCard==-1)){
                System.out.println("AT RETURN");
                return;
            }
            // A second fire within 500 ms on a held card counts as a double click and sends the
            // card to the best target through autoMove.
            if((System.currentTimeMillis()-lastClickTime) <500&&(fromColumn!=-1||selectedCard != -1)&&!selectionActive){
                System.out.println("DOUBLE CLICK "+selectionActive);
                // selectedCard is pointed at the top waste card, the lowest slot that is not null.
                for(int i = 0; i < 3; i++){
                       if(spareCards[i]!=null){
                           selectedCard = i;
                           break;
                       }
                 }
                 autoMove(); //attempt a move
          // This return skips the lastClickTime update at the end of the fire branch, so the
          // stored time stays at the first of the two presses.
          return;
      }
       else if (scrollOffset==1&&(fromColumn!=-1||selectedCard!=-1)){ //if column has been selected and core key is pressed again
                if(selectedCard!=-1){
            
                    if(tryMoveWasteToColumn()){
                        
                    }
                    else{
                        
                        startPulse(); //makes a graphic pulse to indicate that this was an invalid move
                    }
                }
                else{
                   // Pressing fire again on the column that was picked releases the pick.
                   if(dragOffset==fromColumn){
                   fromColumn=-1;
                   repaint();
                   return;
               }
                    else if(tryMoveToColumn()){
                    
                    }
                    else{
                    
                       startPulse();
                }
                }
                repaint();
               
      }
            else if(scrollOffset==1&&fromColumn==-1&&columns[dragOffset].size()!=0){ //if this columns is empty, nothing happens
                
                // The first fire on a non-empty column picks it, at the current cursor depth.
                fromColumn = dragOffset;
                pickIndex = cardIndex;
                startBlink();
                
        }
            else if(scrollOffset==0&&dragOffset==0){
                System.out.println("AT new card");
                selectedCard = -1;
                
                dealStock(); //deal to waste pile
               
            }
            else if(scrollOffset==0&&dragOffset==1){    
            // A second fire on the waste releases the held waste card.
            if(selectedCard!=-1){
                selectedCard = -1;
                return;
            }
                
                for(int i = 0; i < 3; i++){
                       if(spareCards[i]!=null){
                           selectedCard = i;
                           break;
                       }
                 }
                
            startSluff();
                
            }
            else if(scrollOffset==0&&dragOffset>1){ 
            tryMoveToFoundationSlot();    
            }
            System.out.println("Updateing fire time");
            // This is reached by every fire press that did not return early.
            lastClickTime = System.currentTimeMillis();
      } 
        else if(keyCode == -4){ //right
            cardIndex = 0;
            int cap;
            if(scrollOffset==0){
              // In the top row the cursor only cycles between the stock and the waste, unless a
              // card is held. Then it can also reach the four foundations at indexes 2 to 5.
              cap = (fromColumn==-1&&selectedCard==-1)?1:5;
            }
            else{
               // In the tableau the cursor covers columns 0 to 6.
               cap = 6;
            }
            // Moving past the last position wraps the cursor to the first.
            if(dragOffset<cap){
                dragOffset++;
            }
            else{
                dragOffset=0;
            }
            repaint();
        }
        else if(keyCode == -3){ //left
            cardIndex = 0;
            int cap;
            if(scrollOffset==0){
              cap = (fromColumn==-1&&selectedCard==-1)?1:5;
            }
            else{
               cap = 6;
            }
            if(dragOffset>0){
            dragOffset--;
            }
            else{
                // Moving left from the first position wraps the cursor to the last.
                dragOffset=cap;
            }
            
            repaint();
        }
        else if(keyCode == -1){ //up
            if(scrollOffset==1){
            if(fromColumn!=-1){
              scrollOffset=0;
              // When a card is held and the cursor moves up, foundation columns shift down one
              // index so the cursor lands near the same foundation slot. The leftmost positions go
              // to the stock.
              if(dragOffset>2)dragOffset--;else dragOffset=0;
            }
            else{
              // Up moves the cursor one card higher in the face-up run. Past the first face-up
              // card it jumps to the stock.
              if(columnLimits[dragOffset] < columns[dragOffset].size()-1-cardIndex){
                  cardIndex++;
              }
              else{
                 scrollOffset = 0;
                 dragOffset = 0; 
              }
            }
          }
          else{
              // Entering the tableau puts the cursor on column 3, unless column 0 is empty. In
              // that case it goes to the first non-empty column, or to the last when all are empty.
              scrollOffset = 1;
              dragOffset = 3;
              cardIndex = 0;
              int k = 0;
              // The k < 6 bound keeps k within the seven columns.
              while(columns[k].size()==0&&k<6){
                  k++;
                  dragOffset = k;
                  System.out.println("while");
                }
          }
            repaint();
            
        }
        else if(keyCode == -2){ //down
            if(scrollOffset==0){
                dragOffset = 3;
                scrollOffset = 1;
               cardIndex = 0;
               int k = 0;
              while(columns[k].size()==0&&k<6){ 
                  k++;
                  dragOffset=k;
                  
                }
               
                
            }
            else{
                // Down on an empty stock with no card depth to step back does nothing.
                if(stockCards.size() == 0&&cardIndex==0){
                    return;
                }
                // Down steps one card lower in the run. From the top card it moves the cursor to
                // the stock.
                if(cardIndex > 0){cardIndex--;}
                else
                {
                    scrollOffset = 0;
                    dragOffset = 0; 
                }
            }
           repaint();
        }
        
                          // Every key that did not return early is also passed to handleKey.
                          handleKey(keyCode);
     
        }
    /**Required method implementation, unused in this case, since
     * keyCode passed in keyPressed() handles all neccessary key events
     * @param keyCode integer value tht corresponds to the softkey, core key, or letter key that was pressed
     */
    public final void keyReleased(int keyCode){
    }
    
    /**Automatically called when the app leaves the view of user.  Stop
     * game clock and place any dragged cards back into column they came from
     */
    protected final void hideNotify(){
       // A drag that is in progress when the screen is hidden puts its cards back first, so no
       // card is left out of the model.
       if(draggedCards!=null&&dragging){
          // All four positions are 1, so the slide covers no distance. Only the cards are put back
          // into the model.
          returnDraggedCards(1,1,1,1);
          dragging = false;
       }
       // The game clock stops while the screen is hidden, and showNotify starts it again.
       stopClock();
        
    }
     /**Automatically called when the app enters into the view of user.  Starts/continues
      * game clock
      */
     protected final void showNotify(){
          startClock();
          
     }
     /**Pointer was pressed.  Handles the soft key area, the stock, the waste pile
      * and the tableau columns, and prepares the cards that may be dragged.
      * @param x X value of pressed event location
      * @param y Y value of pressed event location
      */
      protected final void pointerPressed(int x, int y){
        System.out.println("pointer pressed x y pickIndex pickIndex pickAt "+x+" "+y+" "+pickIndex+" "+fromColumn);
        pressed = true;
        dragCount = 0;
        // A drag still open from an earlier gesture is returned before a new press is handled.
        if(draggedCards!=null&&dragging){
              returnDraggedCards(1,1,1,1);
          dragging = false;
       }
        // Every press starts with no waste card held, a drag allowed, and a touch selection
        // active.
        selectedCard = -1;
        dragCancelled = false;
        selectionActive = true;
        // The bottom 32 pixels are the soft key band: the left 80 pixels act as key -6, and the
        // right 80 pixels act as key -7.
        if(y > buttonY -22-10){
        if(x < 80){
            keyPressed(-6);
            return;
           }
        else if(x > screenWidth-80)keyPressed(-7);
        return; 
        }
        if(paused) return;
        // Touches above y = 71 are the top row. The stock is at the left edge, up to the width of
        // one card plus 10 pixels, and the waste is right of it.
        if(y <71&& x < 10+highlightImage.getWidth()){ //stock
            System.out.println("Stock touch");
            scrollOffset = 0;
            dragOffset = 0;
            dealStock();
            
            return;
            
        }
        else if(y < 71 && x > 10+highlightImage.getWidth()){ //waste
            System.out.println("WASTE touch");
            scrollOffset = 0;
            dragOffset = 1;
            fromColumn = -1;
            // The top waste card is picked. The press then carries on, and the final else branch
            // below sets up a one-card drag from it.
            for(int j  = 0; j < 3; j++){
                    if(spareCards[j] != null){
                        selectedCard = j;
                        break;
                    }
                }
        }
        else if(y > buttonY -22){
        System.out.println("softkey touch");
          if(x < 80){
              keyPressed(-6);
              return;
          }
          else if(x > screenWidth-80)keyPressed(-7);
        return;
        }
        for(int r = 0; r < 7;r++){
            System.out.println("r "+r);
        // A non-empty column whose cards are all face down gets its top card turned face up by
        // lowering its limit. The same check is repeated after each move that takes cards off a
        // column.
        if(columnLimits[r]!=0&&columnLimits[r]== columns[r].size()) columnLimits[r] = columnLimits[r] -1;
        }
        //tablaeu
        if(y > 16+highlightImage.getHeight() +20){
            System.out.println("at if");   
        scrollOffset = 1;
        // Touches map to columns by a 25-pixel pitch, matching the drawn x of 2 + 25 * i. For
        // example, x = 60 selects column 2, and anything past column 6 is clamped.
        dragOffset = x/25;
        if(dragOffset  > 6) dragOffset = 6;
        // Touching the column that was picked releases the pick, so this touch picks it again.
        if(fromColumn==dragOffset)fromColumn=-1;
        if(fromColumn==-1){
            System.out.println("pickAt col pickIndex "+fromColumn+" "+dragOffset+" "+pickIndex);
            fromColumn = dragOffset;
            
            // This is the y of the bottom edge of the last card in the column. The loop below
            // walks up from it one face-up spacing at a time to find which card was touched.
            int bottom =  rowHeight+highlightImage.getHeight()+(columns[dragOffset].size()-columnLimits[dragOffset]-1)*(stackGap+columnGaps[dragOffset])+columnLimits[dragOffset]*stackGap;
            fromColumn = dragOffset;
            // This is the default when no card matches: the whole face-up run.
            cardIndex = columns[dragOffset].size()-columnLimits[dragOffset]-1;
            pickIndex = columns[dragOffset].size()-columnLimits[dragOffset]-1;
           
            for(int w =0;w<columns[dragOffset].size()-columnLimits[dragOffset];w++){
                
                // w counts up from the top card, so cardIndex and pickIndex become the number of
                // cards above the touched one. For example, touching the last card gives 0, which
                // means a single card. When no card matches, the whole face-up run is picked.
                if(y-20>(bottom)-w*(stackGap+columnGaps[fromColumn])-highlightImage.getHeight()){
                    cardIndex = w;
                    pickIndex = w;
                    break;
                }
                
            }
            savedIndex = cardIndex;
            System.out.println("2pickAt col bottom pickIndex "+fromColumn+" "+dragOffset+" "+bottom+" "+pickIndex);
            // The drag arrays hold the touched card and everything on top of it, pickIndex + 1
            // entries in column order.
            draggedCards = new Card[pickIndex+1];
            pressX = new int[pickIndex+1];
            pressY = new int[pickIndex+1];
            dragX = new int[pickIndex+1];
            dragY = new int[pickIndex+1];
              
            // Index size - 1 - cardIndex is the lowest picked card, and the loop runs up to the
            // top card. For example, with 8 cards and cardIndex 2, indexes 5, 6 and 7 are taken.
            for(int i = 0; i < pickIndex+1;i++){ //add subset of column to this array, top down, to preserve array order
                draggedCards[i] = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1-cardIndex +i);
                
            }
           
            for(int i = 0; i < draggedCards.length; i++){ //initialize variables tracking original touch location
               pressX[i] = x;
               // All dragged cards share one press origin. Only pressX[0] and pressY[0] are
               // compared in pointerDragged.
               pressY[i] = rowHeight+(columns[fromColumn].size()-columnLimits[fromColumn])*(columnGaps[dragOffset]+stackGap)+columnLimits[fromColumn]*stackGap+draggedCards[0].image.getHeight();
            }
        }
        else{
            System.out.println("at if2");
              // With a pick already held, touching another column tries the move, with the cursor
              // on the top card.
              cardIndex=0;
            if(tryMoveToColumn()){
            }
            else{
               System.out.println("invalid move");
                startPulse();
        }
            
        }
        }
        else{
            System.out.println("at else");
            // A waste drag always carries exactly one card.
            if(selectedCard!=-1){
                draggedCards = new Card[1];
                pressX = new int[1];
                pressY = new int[1];
                dragX = new int[1];
                dragY = new int[1];
                  
                  for(int i = 0; i < 1;i++){
                    draggedCards[i] = spareCards[selectedCard];
                    
                }
                for(int i = 0; i < draggedCards.length; i++){
                 pressX[i] = x;
                 pressY[i] = y + (cardStep3+stackGap)*i;
                }
            }
            
        }
        repaint();
        
    }
    
    /**Handle positioning of dragged cards, don't allow cards to be dragged
     * above predefined top boundary.
     * @param x int value for dragged X position
     * @param y int value for dragged Y position
     */
     protected final void pointerDragged(int x, int y){
        System.out.println("at pointer Dragged");
        if(pressed)dragCount++;
        System.out.println("num drags "+dragCount);
        if(dragCount>-1){
         // Drags into the soft key band are ignored.
         if(y > buttonY -22-10) return;  
        
        if(dragCancelled) return;
            idle = false;
        // The drag point is clamped so the drawn cards stay on screen and above the soft key band.
        if(x > screenWidth-8) x=screenWidth-8;
        if(x<6)x=6;     
        if(y > buttonY-30)y=buttonY-30;
        
        // Reaching the top 8 pixels, or dragging with nothing picked, ends the drag as a release.
        // dragCancelled makes later drag events in the same gesture be ignored.
        if(y < 8||draggedCards==null||draggedCards.length==0){ //if dragging and cursor hits top of screen, it will trigger a release to simulate a layback drop
            pointerReleased(x,y);
            dragCancelled = true;
            moveInProgress = false;
         return;
         
            
        }
         System.out.println("D2");
          System.out.println("D3 draggedImage.length "+draggedCards.length);
            if(dragging){
                for(int i = 0; i < draggedCards.length;i++){
                 
               dragX[i] = x;
               dragY[i] = y+(stackGap+cardStep3)*i;
                }
            }
            else if((pressX!= null &&(x-pressX[0])*(x-pressX[0])<400)&&((y-pressY[0])*(y-pressY[0])<400)){
                dragging = false; //small movements near the touch point don't start a drag
            }
            else if(fromColumn != -1){
            // Each dragged card is placed 15 pixels below the one before it, the same spacing
            // paint uses.
            for(int i = 0; i < draggedCards.length;i++){
               dragX[i] = x;
               dragY[i] = y+(stackGap+cardStep3)*i;
               
                    if(fromColumn!=-1){
                      
                        // When the drag starts, the picked cards are taken off the top of the
                        // source column, one per dragged card. From then on, the column holds only
                        // what stays behind until the cards are dropped or put back by
                        // returnDraggedCards.
                        columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
                    }
                
            }
             dragging = true;
            }
            else if(selectedCard != -1){
               // The top waste card is found again and its slot emptied while it is being dragged.
               for(int i = 0; i < draggedCards.length;i++){
                   
                        dragX[i] = x;
                        dragY[i] = y+(stackGap+cardStep3)*i;
                        selectedCard = -1;
                            for(int k = 0; k < 3;k++){
                                     
                            if(spareCards[k]!=null){
                            
                            selectedCard = k;
                            break;
                            }
                        }
                     // The top waste card leaves its slot while it is being dragged, and
                     // selectedCard keeps its slot index so it can be put back.
                     if(selectedCard !=-1){
                            spareCards[selectedCard] = null; 
                        }
                  
                }
                  dragging = true; 
            }
            if(y<8){
                moveInProgress = false;
                pointerReleased(x,8);
            }
            repaint();
         }
        
        
    }
     /**Handle the dropping of cards.  Animations are used to confirm the drop
      * if the drop is a valid move.
       * @param x int value for released X position
      * @param y int value for released Y position
      */
    protected final void pointerReleased(int x, int y){
        pressed = false;
        System.out.println("At pointner released x y "+x+" "+y);
        repaint();
    
        // dragging is only set once cards have been taken out of the model, so only then does the
        // release have to place or return them.
        if(dragging){
            if(selectedCard == -1){
            int p = 0;
            int q = 0;
           
            for(int i = 0; i < 7;i++){
                // The return point is taken from the press x by the 25-pixel column pitch. It is
                // used as the target of returnDraggedCards below.
                if(pressX[0] < 1*25*(i+1)){
                    int bottom = (rowHeight+(columns[fromColumn].size()-columnLimits[fromColumn])*columnGaps[fromColumn]+(columns[fromColumn].size()-1)*stackGap);
                    System.out.println("bottom "+bottom);
                    p = i*25;
                    q = bottom+3;
                    break;
                }
                
            }
            System.out.println("p q "+p+" "+q);
             dragging = false;
            
            
            for(int i = 0; i < 7;i++){
                
            // A drop selects the first column whose right edge, 25 * i + 23, is at or beyond x.
            // For example, the edge is 23 for column 0 and 48 for column 1. A larger x leaves
            // dragOffset as it was.
            if(x <= i*3+22*(i+1)+1){
                dragOffset = i;
                i=7;
              
            }
          
        }
            int aces4 = rowHeight+maxStock; 
            System.out.println("AT ACES2 y test "+y+" "+aces4);
            // Drops above rowHeight + 40 (93 with rowHeight 53) count as the top row and try a
            // foundation first, then a column.
            if(y < rowHeight+20+3+17){
                System.out.println("FOUND ACES 2");
                // The column chosen from x is kept so it can be tried if the foundation refuses
                // the card.
                int origDrag = dragOffset;
                for(int i = 1; i<=4;i++){
                    
                    // Because << binds looser than +, the shift gives 4 * (w + 3), where w is the
                    // empty-foundation image width. So slot i - 1 ends at screenWidth - 4(w + 3) +
                    // i(w + 3), dividing the right edge into four equal slots.
                    if(x < screenWidth-(emptyFoundationImage.getWidth()+3<<2)+(emptyFoundationImage.getWidth()+3)*i){
                        // The foundation search leaves dragOffset as a foundation index from 0 to
                        // 3, not a cursor index. dropOnFoundation reads it that way, and adds 2
                        // only after a card has landed.
                        dragOffset  = i-1;
                        i=5;
                       
                    }
                }
              // The drop first tries the foundation, then the column chosen from x, and otherwise
              // slides the cards back.
              if(!dropOnFoundation()){
                  dragOffset = origDrag;
                 System.out.println("try drop across");
                  if(!tryDropOnColumn()){
               // cardIndex is set to -1 only for the return. returnDraggedCards restores it from
               // savedIndex.
               cardIndex = -1;
              
                System.out.println("back to stacks1");
               returnDraggedCards(x-(highlightImage.getWidth()/2),y-20-34-20,p,q);
                  }
            else{
                        // After a successful drop, any column left with only face-down cards gets
                        // its top card turned face up.
                        for(int i = 0; i < 7;i++){
                if(columnLimits[i]!=0 && columnLimits[i] == columns[i].size()) columnLimits[i] = columnLimits[i] -1;
            } 
            }  
              }
            
            
            }
            
            else if(!tryDropOnColumn()){
               
             System.out.println("!dropAcross");
              savedIndex = cardIndex;
              cardIndex = -1;
               // The slide back ends one stackGap lower than the foundation case above.
               returnDraggedCards(x-(highlightImage.getWidth()/2),y-(highlightImage.getHeight()/2),p,q+stackGap);
              
            } 
        else{
               System.out.println("else");
               for(int i = 0; i < 7;i++){
                if(columnLimits[i]!=0 && columnLimits[i] == columns[i].size()) columnLimits[i] = columnLimits[i] -1;
            } 
        }
        }
        else{
            System.out.println("At pointner released===");
             dragging = false;
              
            for(int i = 0; i < 7;i++){
                System.out.println("i x num "+i+" "+x+" "+(i*3+22*(i+1)+1));
            if(x <= i*3+22*(i+1)+1){
                dragOffset = i;
                i=7;
              
                
            }
        
        }
            System.out.println("col "+dragOffset);
            // The card comes from the waste, so the drop methods must see no column source. They
            // find the waste slot through selectedCard.
            fromColumn = -1;
            int aces = rowHeight+maxStock; 
            System.out.println("AT ACES y test "+y+" "+aces);
            if(y < rowHeight+20+3+17){
                boolean worked = true;
                System.out.println("FOUND ACES");
                int origDrag = dragOffset;
                for(int i = 1; i<=4;i++){
                    
                    if(x < screenWidth-(emptyFoundationImage.getWidth()+3<<2)+(emptyFoundationImage.getWidth()+3)*i){
                        dragOffset  = i-1;
                        i=5;
                       
                    }
                }
              worked = dropOnFoundation();
              if(!worked){
                  dragOffset = origDrag;
                 System.out.println("drop across");
                  boolean dropAcross = tryDropOnColumn();
                  if(!dropAcross){
                      
                      System.out.println("NOT DropAcross: CArdIndex"+cardIndex);
                      System.out.println("DropCard2: CArdIndex"+cardIndex);
                  
               cardIndex = -1;
              
                System.out.println("BAck to stock2");
                // With three waste slots this target is x = 25 + 36 = 61, y = 16, which is the
                // waste row.
                returnDraggedCards(x-(highlightImage.getWidth()/2),y-20-34-20,25+12*spareCards.length,16);
              }
            }
            
            
            }
            
            else if(!tryDropOnColumn()){
               System.out.println("DropAcross: CArdIndex"+cardIndex);
               cardIndex = -1;
              
                System.out.println("BAck to stock1");
                returnDraggedCards(x-(highlightImage.getWidth()/2),y-20-34-20,25+12*spareCards.length,16);
            } 
            else{
                System.out.println("At else");
                for(int i = 0; i < 7;i++){
                if(columnLimits[i]!=0 && columnLimits[i] == columns[i].size()) columnLimits[i] = columnLimits[i] -1;
            } 
            }
        }
        
         // This line is only reached after a drag. A release without a drag keeps the pick, so a
         // later tap can complete the move.
         fromColumn=-1;
    }   //end if dragging
    }//end pointerReleased()         
    
    /**Handles a double click: first tries to put the selected card onto a
     * foundation, otherwise onto any tableau column that accepts it.
     */
    private void autoMove(){
        idle = false;
        // The waste slot is saved here. tryMoveToFoundation resets selectedCard, and it has to be
        // restored for each column tried below.
        int sluff = selectedCard;
        // An empty column or the stock has nothing that could be moved automatically.
        if(dragOffset>=0&&columns[dragOffset].size()==0&&scrollOffset==1) return;
        if(scrollOffset==0&&dragOffset==0) return;
        System.out.println("gaere pickIndex pickAt "+scrollOffset+" "+dragOffset+" "+pickIndex+" "+fromColumn);
        // A foundation move is only tried for a single card, or for the waste. Otherwise every
        // column is tried in turn, starting at 0, and the first one that accepts wins.
        if((pickIndex!=0&&(scrollOffset!=0||dragOffset!=1))||!tryMoveToFoundation()){
            if(fromColumn!=-1){
                System.out.println("gaere2");
                int origin = fromColumn;
                boolean failed = true;
                for(int i = 0; i < 7; i++){
                    dragOffset = i;
                    // fromColumn is restored before each try, because a refused tryMoveToColumn
                    // sets it to the column it was trying.
                    fromColumn = origin;
                    if(tryMoveToColumn()){
                        failed = false;
                        break;
                    }
                }
                if(failed){
                    startPulse();
                    // When no column accepts the card, the cursor goes back to the source column.
                    dragOffset = origin;
                }
            }
            else if(sluff!=-1){
                boolean failed = true;
                for(int i = 0; i < 7; i++){
                    dragOffset = i;
                    // tryMoveWasteToColumn always clears selectedCard when it finishes, so the
                    // saved waste slot is put back before each column is tried.
                    selectedCard = sluff;
                    if(tryMoveWasteToColumn()){
                        failed = false;
                        break;
                    }
                }
                if(failed){
                    startPulse();
                }
            }
        }
        else{
            pickIndex = 0;
            System.out.println("gaere1");
        }
        // Apart from the early returns, autoMove always finishes with nothing held.
        fromColumn = -1;
        selectedCard = -1;
    }
    
    /*Check to see if the selected foundation is able to be built on
     * with the first dragged card
     * @return boolean calue that indicates if a card can be moved onto
     * the matching foundation pile
     */
    private boolean dropOnFoundation(){ //just has to handle which selected foundation needs to change states
        System.out.println("try dropCArd");
        boolean result = false;
        
        // Both a column source and a waste source being set is refused; exactly one of them should
        // be active.
        if(fromColumn!=-1&&selectedCard!=-1){
            return false;
        }
        // Only a single card goes onto a foundation.
        if(draggedCards.length!=1) return false;
            Card c0 = draggedCards[0];
           
            
             // An ace may go onto the empty slot given by dragOffset, whatever its suit.
             if(draggedCards.length!=0&&c0.rank == Card.ACE&&foundations[dragOffset]==null){
               foundations[dragOffset] = c0;
               scrollOffset = 0;
               if(selectedCard!=-1){
               // For a waste card, the top card is stockCards[passes - 1]. Removing it and
               // lowering passes keeps every entry below passes counted as dealt.
               stockCards.removeElementAt(passes-1);
               passes--;
               spareCards[selectedCard] = null;
               System.out.println("DC1");
                   // Once all three waste slots are empty and dealt cards remain, the card under
                   // them (index bonus - 1) is shown in slot 2 so the waste never looks empty
                   // while it still holds cards.
                   if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
                   System.out.println("S12");
                   spareCards[2] = (Card)stockCards.elementAt(passes-1);
                   System.out.println("sluffIndex"+passes);
                   stockChanged = false; 
               }
               else{
                   System.out.println("da3");
                 
                   stockChanged = false;
               }
               fromColumn=-1;
               selectedCard =-1;
      
           
       
               }
               else if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn] == columns[fromColumn].size()) columnLimits[fromColumn] = columnLimits[fromColumn] -1;
               scrollOffset = 0;
               
               result = true;
               
           }
          
         else if(draggedCards.length !=0&& foundations[dragOffset]!=null){
              Card c1 = draggedCards[0];
              Card c2 = foundations[dragOffset];
              Card card = c1;
                Card target = c2;
                boolean canBuild = true;
                // Build rules: an ace on an empty slot, or the same suit one rank up. A TWO may
                // follow an ace of the same suit.
                if(target==null&&card.rank!=Card.ACE) canBuild=false;
                else if(target==null&&card.rank==Card.ACE) canBuild=true;
                else if(card.rank ==Card.TWO&&target.rank==Card.ACE&&card.suit ==target.suit) canBuild = true;
                else if ((card.rank-1 == target.rank) && (card.suit == target.suit)) canBuild = true;
                else canBuild=false;
              
               
                
                if(canBuild){
               foundations[dragOffset]  = c0;
               scrollOffset = 0;
               if(selectedCard!=-1){
               stockCards.removeElementAt(passes-1);
               System.out.println("Stock size3 "+stockCards.size());
                spareCards[selectedCard] = null;
                passes--;
               
           if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
               System.out.println("S9");
               spareCards[2] = (Card)stockCards.elementAt(passes-1);
                   System.out.println("sluffIndex"+passes);
               stockChanged = false;
           }
               
               }
          
               else if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn] == columns[fromColumn].size()) columnLimits[fromColumn] = columnLimits[fromColumn] -1;
              
               
               
                result = true;
                
                }
           
       }
       
         if(result){
            // Cursor index 0 is the stock and 1 is the waste, so foundation slot n is cursor index
            // n + 2.
            dragOffset +=2;
            fromColumn=-1;
            selectedCard = -1;
            
            score++;
            saveRecord();
        }
       
        repaint();
        return result;
            
             
        
    }
    /**Checks if card1 is exactly one rank below card2, used to validate
     * runs of cards that were picked up
     * @param card1 the moving Card to be stacked
     * @param card2 the target Card that the card1 will be moved onto
     * @return boolean value indicating if these two cards can be stacked
     */
    private static boolean canStackByRank(Card card1, Card card2) {
        // A missing target always accepts the card.
        if (card2 == null) return true; // a missing target counts as stackable
        // An ace also stacks on a TWO.
        if (card1.rank == Card.ACE && card2.rank == Card.TWO) return true;
        // For card1 to go on card2, its rank must be exactly one lower. For example, a 6 goes on a
        // 7. The ace is paired with TWO above by name, not by this arithmetic.
        if (card1.rank == card2.rank - 1) return true;
        return false;
    }
  
    /**Checks if cards can be stacked in the Kloindike tableau using alternate colors
     * @param card1 the moving Card to be stacked
     * @param card2 the target Card that the card1 will be moved onto
     * @return boolean value indicating if these two cards can be stacked
     */
    private static boolean canStackAlternating(Card card1, Card card2) {
        // Same as canStackByRank, but the colours must also differ.
        if (card2 == null) return true;
        if (card1.rank == Card.ACE && card2.rank == Card.TWO && card1.colour != card2.colour) return true;
        // Any two different colour values count as alternating.
        if (card1.rank == card2.rank - 1 && card1.colour != card2.colour) return true;
        return false;
    }
 
    /**Checks if a run of cards has been selected corectly
     * @return boolean indicating if the cards can be stacked
     * when draged and dropped onto a different column
     */ 
    private boolean isPileRunValid(){
        // A tableau run only needs each card one rank below the card it sits on. Colours are
        // checked only between the lowest picked card and the target.
        for(int i  = 0; i < cardIndex; i++){
            // Pairs are checked from the lowest picked card upward. a is the lower card and b the
            // one sitting on it. For example, with 8 cards and cardIndex 2, the pairs are (5, 6)
            // and (6, 7).
            Card a = (Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-cardIndex+i);
            Card b = (Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-cardIndex+i+1);
            if(!canStackByRank(b, a)) return false;
        }
        return true;
   }   
    /**Checks if a run of cards has been selected corectly
     * @return boolean indicating if the cards can be stacked
     * when they are being dragged
     */ 
    private boolean isDraggedRunValid(){
        // draggedCards[0] is the lowest card. A single card always passes.
        for(int i  = 0; i < draggedCards.length-1; i++){
            Card a = draggedCards[i];
            Card b = draggedCards[i+1];
            if(!canStackByRank(b, a)) return false;
        }
        return true;
   }
   /**Move a card or a run of cards from the picked tableau column onto the
     * currently selected tableau column, will also check
     * before allowing move
     * @return boolean result dependent on if the move was allowed
     */
     private boolean tryMoveToColumn(){
        boolean result = false;
        // A missing source column cancels the pick.
        if(fromColumn!=-1&&columns[fromColumn]==null){fromColumn=-1; return false;}
        // Only a king may start an empty column. This check uses the card at pickIndex, the lowest
        // picked card.
        if(columns[dragOffset].size()==0&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank!=Card.KING){
            return false;
        }
        // A king never goes onto a non-empty column.
        if(columns[dragOffset].size()!=0&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank==Card.KING) return false;
        System.out.println("col pickAt "+dragOffset+" "+fromColumn);
        System.out.println("col"+dragOffset+" Option 1:"+((fromColumn !=-1 && columns[fromColumn].size()!=0)&&columns[dragOffset].size()==0&&(pickIndex!=0)&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank==Card.KING));
        System.out.println("col"+dragOffset+" Option 2:"+((fromColumn !=-1 && columns[fromColumn].size()!=0)&&columns[dragOffset].size()==0&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank==Card.KING));
         System.out.println("size "+columns[dragOffset].size());
        System.out.println("test "+columns[fromColumn].size());
       System.out.println("test2 "+(columns[fromColumn].size()-1-pickIndex));
         // This makes sure pickIndex lies within the source column before any card is read at size
         // - 1 - pickIndex.
         if(fromColumn!=-1&&columns[fromColumn].size()-1-pickIndex!=-1){
        // A run headed by a king goes onto an empty column through multiMoveKing, and a lone king
        // through singleMoveKing. multiMoveKing is tested first, so singleMoveKing only handles
        // pickIndex 0.
        boolean multiMoveKing = (fromColumn !=-1 && columns[fromColumn].size()!=0)&&columns[dragOffset].size()==0&&(pickIndex!=0)&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank==Card.KING; 
          boolean singleMoveKing = (fromColumn !=-1 && columns[fromColumn].size()!=0)&&columns[dragOffset].size()==0&&((Card)columns[fromColumn].elementAt((columns[fromColumn].size()-1)-pickIndex)).rank==Card.KING; 
        if(multiMoveKing){
            System.out.println("In1");
            Card[] animationCard = new Card[pickIndex+1];   
              
                System.out.println("In2");
                for(int i = 0; i < pickIndex+1;i++){ //add subset of column to this array, top down, to preserve array order
                    // Each pass removes the card at the same index, because every removal shifts
                    // the rest down. For example, with 6 cards and pickIndex 2, index 3 is removed
                    // three times, taking the original cards 3, 4 and 5 in order. That fills
                    // animationCard from the lowest picked card up to the top card.
                    animationCard[i] = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1-(pickIndex-i));
                     columns[fromColumn].removeElementAt(columns[fromColumn].size()-1-(pickIndex-i));
                     // Once the last face-down card is exposed, it is turned face up, unless the
                     // column is now empty.
                     if(columns[fromColumn].size()==columnLimits[fromColumn]&&columns[fromColumn].size()!=0){
                        columnLimits[fromColumn] = columnLimits[fromColumn]-1;
                       
                     }
                    targetColumn = dragOffset;
                    movingToColumn = true;
                 
                }
            
           // The source y is measured after the cards were removed, and the target y is where the
           // next face-up card of the target column would sit.
           animateCardsToColumn(animationCard,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
               
                fromColumn=-1;
                selectedCard=-1;
                System.out.println("In3");
                return true;
            
        }
         
        else if(singleMoveKing){
            Card c = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1);
            columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
            if(columns[fromColumn].size()==columnLimits[fromColumn]&&columns[fromColumn].size()!=0){
                        columnLimits[fromColumn] = columnLimits[fromColumn]-1;
                     }
            
            targetColumn = dragOffset;
            movingToColumn = true;
             result = true;
              animateCardMove(c,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
               
                fromColumn=-1;
              repaint();
              return result;
            
    }
     
        else{
            
        System.out.println("test3");
            Card card;
            // Both branches read the lowest picked card, since size - 1 - pickIndex equals size -
            // 1 when pickIndex is 0.
            if(pickIndex == 0){
                card = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1);
            }
            else{
                 card = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1-pickIndex);
            }
        
            System.out.println("test4");
            // The destination is not empty here. An empty destination either returned above or was
            // handled by one of the king branches.
            Card target = (Card)columns[dragOffset].elementAt(columns[dragOffset].size()-1);
          System.out.println("test5");
           System.out.println("col"+dragOffset+" Option 3:"+(columns[fromColumn].size()!=0&&fromColumn!=-1&&canStackAlternating(card, target)&&pickIndex==0));
           System.out.println("col"+dragOffset+" Option 4:"+(columns[fromColumn].size()!=0&&fromColumn!=-1&&canStackAlternating(card, target)&&pickIndex>0&&isPileRunValid()));
           
           System.out.println("pickAt"+fromColumn+"pickIndex"+pickIndex+"cardIndex"+cardIndex);
           System.out.println("descendingAlternating(cardA, cardB)"+canStackAlternating(card,target));
           System.out.println("descendingMultiple()"+isPileRunValid());
            System.out.println("Card a b "+card.rank+card.suit+" "+target.rank+target.suit);
           

            if(columns[fromColumn].size()!=0&&fromColumn!=-1&&canStackAlternating(card, target)&&pickIndex==0){
                System.out.println("found a move");
                Card toSend;
                if(fromColumn != -1){
                 
                 toSend = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1);
                 columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
                  if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn] == columns[fromColumn].size()) columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                  
                  targetColumn = dragOffset;
                 movingToColumn = true;
                 animateCardMove(toSend,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
               
                }
                else{
                    stockCards.removeElementAt(passes-3+selectedCard);
                    spareCards[selectedCard] = null;
                    passes--;
                }
                
                    result = true;
                    fromColumn = -1;
                
            }
             else if(columns[fromColumn].size()!=0&&fromColumn!=-1&&canStackAlternating(card, target)&&pickIndex>0&&isPileRunValid()){
                 System.out.println("found a move2");
                 Card[] animationCard = new Card[pickIndex+1];
                 for(int i = 0; i < pickIndex+1;i++){ //add subset of column to this array, top down, to preserve array order
                    Card toSend;
                    if(fromColumn == -1){
                      toSend = spareCards[selectedCard];
                      for(int k  = 0; k < stockCards.size(); k++){
                          Card q = (Card)stockCards.elementAt(k);
                          if(q.rank == toSend.rank && q.suit == toSend.suit){
                              
                          stockCards.removeElementAt(k);
                         
                         break;
                      }
                    }
                      spareCards[selectedCard] =null;
                      passes--;
                    }
                      else{
                           // Every removal happens at the same index, size - 1 - pickIndex at the
                           // start. For example, with 6 cards and pickIndex 2, index 3 is removed
                           // three times. animationCard therefore runs from the lowest picked card
                           // to the top card, the order animateCardsToColumn appends them in.
                           animationCard[i] = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1-pickIndex+i);
                          columns[fromColumn].removeElementAt(columns[fromColumn].size()-1-pickIndex+i);
                          if(columnLimits[fromColumn]!=0 && columnLimits[fromColumn] == columns[fromColumn].size()) columnLimits[fromColumn] = columnLimits[fromColumn] -1;
                      }
                     targetColumn = dragOffset;
                    movingToColumn = true;
                    result = true;
                 
                }
                
               animateCardsToColumn(animationCard,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
               
                fromColumn=-1;
            }
            else{
                System.out.println("didn't find a move pickAt pickIndex col "+fromColumn+" "+pickIndex+" "+dragOffset);
               // A refused move does not drop the pick. The column under the cursor becomes the
               // new source, at the cursor depth, so the next fire press moves from there.
               fromColumn = dragOffset;
               pickIndex = cardIndex;
               System.out.println("d4");
               System.out.println("d2");
            }
            
        }
         }
        
         repaint();
         
             System.out.println("d3");
        return result;
    
         
     }
         
    
    /**Move card from waste pile into desired tavleau column
     * @return boolean true if a card was able to be moved onto the tableau column
     */
     private boolean tryMoveWasteToColumn(){
        boolean result = false;
        // Nothing is held in that waste slot, so there is nothing to move.
        if(spareCards[selectedCard] == null) return false;
      
        // A king from the waste may only go onto an empty column.
        if(columns[dragOffset].size()!=0&&spareCards[selectedCard].rank==Card.KING) return false;
     // The king is taken from the top waste card, which is found again here.
     if(selectedCard != -1 &&( columns[dragOffset].size()==0&&spareCards[selectedCard].rank==Card.KING)){
          
                for(int i = 0; i < 3;i++){
                     if(spareCards[i]!=null){
                         
                         selectedCard = i;
                         
                         break;
                     }
            } 
                  for(int i = 0; i < pickIndex+1;i++){
                      Card c = spareCards[selectedCard];
                        
                          // The top waste card is stockCards[passes - 1]. Removing it and lowering
                          // passes keeps the dealt cards below passes.
                          stockCards.removeElementAt(passes-1);
                          
                    spareCards[selectedCard] =null;
                    
                    passes--;
                    targetColumn = dragOffset;
                    movingToColumn = true;
                    result = true;
                    // The animation starts at the waste slot: the card width plus 12 pixels per
                    // slot, counted from the right.
                    animateCardMove(c,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
                 
           }
           selectedCard = -1;   
            // When the waste shows no card and dealt cards remain, the next dealt card is shown in
            // slot 2.
            if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S10");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
            }
            stockChanged = false;  
                  return true;
            
        }
      
       if(selectedCard != -1 && columns[dragOffset].size()==0&&spareCards[selectedCard].rank==Card.KING){
                Card c = spareCards[selectedCard];
                spareCards[selectedCard] = null;
                 stockCards.removeElementAt(passes-1);
                 
                 passes--;               
                spareCards[selectedCard] =null;
                     targetColumn = dragOffset;
                    movingToColumn = true;
                   animateCardMove(c,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
                    
                    selectedCard = -1;
                    repaint();
          
            if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S11");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
        }
            stockChanged = false;   
              return true;
       }
        else{
            Card c = spareCards[selectedCard];
             
             // A card other than a king cannot start an empty column.
             if(columns[dragOffset].size()==0) return false;
            Card b = (Card)columns[dragOffset].elementAt(columns[dragOffset].size()-1);
                if(selectedCard != -1 && canStackAlternating(c,b)){
                   
                        c = spareCards[selectedCard];
                        stockCards.removeElementAt(passes-1);
                    
                         spareCards[selectedCard] = null;
                         passes--;
                   
                   targetColumn = dragOffset;
                    movingToColumn = true;
                   animateCardMove(c,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
                    selectedCard = -1;
                    result = true;
                    
                  if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
        }
            stockChanged = false;  
            
                }
            
       else if(selectedCard != -1 && canStackAlternating(c,b)&&isPileRunValid()){
              
                        c = spareCards[selectedCard];
                        stockCards.removeElementAt(passes-1);
                         passes--;
                         spareCards[selectedCard] = null;
                         targetColumn = dragOffset;
                    movingToColumn = true;
                   animateCardMove(c,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+columnGaps[dragOffset]*(columns[dragOffset].size()-columnLimits[dragOffset])+columnLimits[dragOffset]*stackGap);
                   selectedCard = -1;
                    result = true;
                    
                  if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
        }
            stockChanged = false;  
       }
           
            
        }
        // Whatever the outcome, the waste selection is cleared and the cursor goes back to the
        // tableau row.
        selectedCard = -1;
        scrollOffset = 1;
        repaint();
    return result;
     }
    /**Puts the dragged cards back where they came from: the column in fromColumn,
     * the foundation in sourceFoundation or the waste slot in selectedCard
     * @param p the starting x position of the animation before drag drop released
     * @param q the starting y position of the animation before drag drop released
     * @param x the final x destination of the animation before being deposited on target stack
     * @param y the final y destination of the animation before being deposited on target stack
     */
     private void returnDraggedCards(int p, int q, int x, int y){ //x and y are target
         
         int startX = p;
         int startY = q;
         System.out.println("at animatedMultipleMove "+p+" "+q+" "+x+" "+y);
         int y2 = y - q;
         int x2 = x - p;
         int condY = 0;
         int remainderX = 0;
         int remainderY = 0;
          // The remainder is added to the start so that fanDepth equal steps of condX and condY
          // land exactly on the target. For example, with a distance of 47 and fanDepth 5, the
          // step is 9 and the remainder 2, so the card starts 2 pixels in and reaches start plus
          // 47 after five steps. Java division truncates toward zero, so a distance of -47 gives a
          // step of -9 and a remainder of -2, which still lands exactly.
          condY = y2/fanDepth;
          // This is the same remainder split as for y, done inline for x.
          remainderX = x2 - ((x2/fanDepth)*fanDepth);
          remainderY = y2 - condY*fanDepth;
          startX = p+remainderX;
         startY = q+remainderY;
         // paint reads slideX and slideY while animating5 is set.
         slideX = startX;
         slideY = startY;
         animating5 = true;
         animating5 = false;
        
        for(int i = 0; i < draggedCards.length;i++){
            
           // Cards are returned in priority order: to the source column, then to the source
           // foundation, then to the waste slot. All sources are reset afterwards so a later move
           // starts clean.
           if(fromColumn!=-1){
                
            // Cards are appended in array order, lowest first. This rebuilds the run in the order
            // pointerDragged took it off the top of the column.
            columns[fromColumn].addElement(draggedCards[i]);
            scrollOffset=1;
            cardIndex=0;
            dragOffset=fromColumn;
          
        }
            else if(selectedPile!=-1){
                foundations[selectedPile] = draggedCards[i];
                scrollOffset=0;
                dragOffset=selectedPile;
             
            }
         else if(selectedCard!=-1){
                // pointerDragged emptied this slot and left selectedCard pointing at it, so the
                // card goes back to the same slot.
                spareCards[selectedCard] = draggedCards[i];
                scrollOffset=0;
                dragOffset=1;
            }
        }
         // This restores the cursor depth saved before the drop was attempted and cleared.
         cardIndex = savedIndex;
         fromColumn=-1;
         selectedPile=-1;
         selectedCard=-1;
         repaint();
        moveInProgress = false;        
      
     }
    /**Place the dragged card or stack onto the selected tableau column
     * if the move is allowed
     * @return boolean result true if a card was moved from the draggedCards
     * array of Cards
     */
     private boolean tryDropOnColumn(){
        boolean result = false;
        if(draggedCards.length==0) return result;
        // Only a king may be dropped on an empty column, and a king is never dropped on a
        // non-empty one.
        if(columns[dragOffset].size()==0&&draggedCards[0].rank!=Card.KING) return false;
        if(columns[dragOffset].size()!=0&&draggedCards[0].rank==Card.KING) return false;
            System.out.println("Running DROPACRSOO col "+dragOffset+" "+selectedCard+" "+fromColumn+" "+draggedCards.length+" "+columns[dragOffset].size()+" "+pickIndex);
        System.out.println("\n\n");
        // The destination is empty, so only a king can reach this point. The checks above refuse
        // everything else.
        if((selectedCard!=-1||fromColumn!=-1)&&(draggedCards.length!=0&&columns[dragOffset].size()==0)){
           System.out.println("Running DROPACRSOO--1");
         int limit = 0;
            // A waste drag carries exactly one card; a tableau drag carries pickIndex + 1 cards.
            if(fromColumn == -1) limit = 1; else limit = pickIndex+1;
              for(int i = 0; i <limit; i++){ //if stack is dropped
                Card t = draggedCards[i];
                
              columns[dragOffset].addElement(t);
              // A waste drag has a limit of 1, so exactly one stock entry is removed and passes is
              // lowered once.
              if(selectedCard!=-1){
                  stockCards.removeElementAt(passes-1);
              spareCards[selectedCard] = null;
              passes--;
              cardIndex=0;
              
              }
              scrollOffset = 1;
              
          }
              if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
            stockChanged = false;
              }
                repaint();
                fromColumn=-1;
                selectedCard=-1;
                 saveRecord();
                return true;
            
        }
        else if((fromColumn!=-1||selectedCard!=-1)&&(draggedCards.length!=0&&columns[dragOffset].size()==0&&draggedCards[draggedCards.length-1].rank==Card.KING)){ //case where card from sluff or wase is moved
            System.out.println("Running DROPACRSOO--2");
            Card c = draggedCards[0];
            columns[dragOffset].addElement(c);
            if(selectedCard!=-1){
             stockCards.removeElementAt(passes-1);
             spareCards[selectedCard] = null;
             cardIndex=0;
             passes--;
        }
            
            scrollOffset = 1;
             if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
             stockChanged = false;
        }
             
             fromColumn=-1;
            selectedCard=-1; 
            repaint();
             saveRecord();
            return true;
        
            
        }
        else if((fromColumn!=-1||selectedCard!=-1)&&(draggedCards.length!=0&&columns[dragOffset].size()==0&&draggedCards[draggedCards.length-1].rank!=Card.KING)){
        System.out.println("Running DROPACRSOO--3");
            repaint();
        return false;
       }
        else{ //target stack is not empty
            
              // draggedCards[0] is the lowest dragged card, and it is compared with the top card
              // of the destination.
              Card card = draggedCards[0];
              Card target = (Card)columns[dragOffset].elementAt(columns[dragOffset].size()-1);
              int pCache = pickIndex;
              System.out.println("pickAt sluffAt "+fromColumn+"  "+selectedCard+" "+canStackAlternating(card,target));
              // The single-card case; a run with pickIndex > 0 must also be a valid run by rank
              // below.
              if((draggedCards.length != 0 && (fromColumn!=-1||selectedCard!=-1)&&canStackAlternating(card,target)) &&draggedCards.length==1){    
                  
                    System.out.println("Running DROPACRSOO--4");
                    Card c = draggedCards[0];
                    columns[dragOffset].addElement(c);
                    if(selectedCard!=-1){
                        System.out.println("da1");
                        stockCards.removeElementAt(passes-1);
                        passes--;
                        cardIndex=0;
                         spareCards[selectedCard] = null;
                       
                    }                    
                    scrollOffset = 1;
                   if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S16");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
                   stockChanged = false;
        } 
        else{
             System.out.println("da3");
              
            stockChanged = false;
        }  
             
            result = true;    
            saveRecord(); 
            fromColumn=-1;
            selectedCard=-1; 
        }
        else if((draggedCards.length != 0 && (fromColumn!=-1||selectedCard!=-1)&&canStackAlternating(card,target)) && pCache>0 && isDraggedRunValid()){
                 System.out.println("Running DROPACRSOO--5");
                   for(int i = 0; i < pCache+1; i++){ //if stack is dropped
                    Card c = draggedCards[i];
                    columns[dragOffset].addElement(c);
                    if(selectedCard!=-1){
                     stockCards.removeElementAt(passes-1);
                     spareCards[selectedCard] = null;
                    passes--;
                     cardIndex=0;
                }
                    
                    scrollOffset = 1;
                   
                }
                  if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S17");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
            stockChanged = false;
        }  
        else{
           
            stockChanged = false;
        } 
                  fromColumn=-1;
                selectedCard=-1;
                 result = true;
                 
             saveRecord();
        
            }
   
}
        repaint();
        return result;
        }
    /**Searches the four foundations for one that accepts the selected card
     * of the tableau column or the waste pile, and moves it there
     * @return boolean true if the Card was moved onto right one
     */
    private boolean tryMoveToFoundation(){//searches for corect foundation if screen location was used
        boolean result = false;
            Card induct;
            
        
        // Foundations are tried in order 0 to 3, and the first one that accepts the card takes it.
        for(int i = 0; i < 4;i++){ 
            if(foundations[i]==null){
                induct = new Card(Card.ACE,0);
            }
            else{
                 // induct is a copy, so changing its rank leaves the foundation card as it was.
                 induct = new Card(foundations[i].rank,foundations[i].suit);
                  // induct is the card the foundation needs next: its rank plus one, with an ace
                  // (13) mapped to Card.TWO. An empty foundation needs an ace, and the ace branch
                  // checks rank only, so the suit 0 given here does not matter.
                  // Nothing follows a King: rank 0 matches no card.
                  if(induct.rank==Card.ACE) induct.rank = Card.TWO;
                 else if(induct.rank==Card.KING) induct.rank = 0;
                 else induct.rank+=1;
            
            }
            // Moving from an empty column is refused at once.
            if(scrollOffset==1&&columns[dragOffset].size()==0) {selectedCard=-1;return false;}
            
              // The top waste card is looked up again on every pass. selectedCard stays 0 when the
              // waste is empty.
              selectedCard = 0;
                for(int j  = 0; j < 3; j++){
                    if(spareCards[j] != null){
                        selectedCard = j;
                        break;
                    }
                }
                Card toSend;
                // A tableau source takes the top of the column under the cursor. Otherwise the top
                // waste card, the lowest non-null slot, is sent.
                if(fromColumn!=-1){
                // A column source here is the column under the cursor, dragOffset, not fromColumn.
                toSend = (Card)columns[dragOffset].elementAt(columns[dragOffset].size()-1);
                }
                else{
                    toSend = spareCards[selectedCard];
                } 
                // An empty foundation accepts an ace of any suit.
                if(induct.rank == Card.ACE){
                if(toSend.rank == Card.ACE){ 
                    
                   
              if(fromColumn!=-1){
                columns[dragOffset].removeElementAt(columns[dragOffset].size()-1);
                
               
                targetColumn = i;
                movingToColumn = false;
                  stockChanged = false;
                  int startX = dragOffset*statusCode+columnSpacing*dragOffset;
                  int startY = rowHeight+stackGap*columns[dragOffset].size();
                  int endX = screenWidth/3+16+i*3+toSend.image.getWidth()*i;
                  int endY = topRowY;
                  System.out.println("A1 "+startX+" "+startY+" "+endX+" "+endY);
                  animateCardMove(toSend,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+stackGap*columns[dragOffset].size(),screenWidth-100+i*25,topRowY);
              }
              else{
                  stockCards.removeElementAt(passes-1);
                  
                  passes--;
                  targetColumn = i;
                  movingToColumn = false;
                spareCards[selectedCard] = null;
               
                if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S1");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           
        }
                stockChanged = false;
            
         animateCardMove(toSend,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,screenWidth-100+i*25,topRowY);
                selectedCard = -1;
              }
             
                 
                score++;
                for(int j = 0; j < 7;j++){
                if(columnLimits[j]!=0&&columnLimits[j]== columns[j].size()) columnLimits[j] = columnLimits[j] -1;
                }
                
                result = true;
                break;
                }
        }
                else if((toSend.rank == induct.rank)&&(toSend.suit==induct.suit)){ 
               
              if(fromColumn!=-1){
                columns[dragOffset].removeElementAt(columns[dragOffset].size()-1);
                targetColumn = i;
                movingToColumn = false;
                System.out.println("gaere4");
                stockChanged = false;
                  System.out.println("A2");
                animateCardMove(toSend,dragOffset*statusCode+columnSpacing*dragOffset,rowHeight+stackGap*columns[dragOffset].size(),screenWidth-100+i*25,topRowY);
            
                
              }
         else{
               System.out.println("gaere5");
                  stockCards.removeElementAt(passes-1);
                  passes--;
                  targetColumn = i;
                  movingToColumn = false;
                spareCards[selectedCard] = null;
                if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
        }
                stockChanged = false;
                System.out.println("A3");
            animateCardMove(toSend,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,screenWidth-100+i*25,topRowY);
                selectedCard = -1;
       }
            
                score++;
            for(int j = 0; j < 7;j++){
                if(columnLimits[j]!=0&&columnLimits[j]== columns[j].size()) columnLimits[j] = columnLimits[j] -1;
                }
                
               
                result = true;
                break;
                }
                
            // After a pass that found nothing, selectedCard is cleared.
            selectedCard = -1;
     }
       if(isGameWon()){
           gameOver=true;
           repaint();
       }
       
       
        for(int i = 0; i < 7;i++){
                if(columnLimits[i]!=0 && columnLimits[i] == columns[i].size()) columnLimits[i] =columnLimits[i] -1;
            }
        selectedCard = -1;
        repaint();
         
      return result;
            
     }
     /**Move a card to the selected foundation slot 0-3,
     * will also check before allowing move
     */
    private void tryMoveToFoundationSlot(){
           System.out.println("Stock size row col "+stockCards.size()+" "+scrollOffset+" "+dragOffset);
           // Cursor indexes 2 to 5 in the top row are foundation slots 0 to 3.
           int i = dragOffset-2;
            int moved = 0;
            Card induct;
            
        
        if(foundations[i]==null){
                induct = new Card(Card.ACE,0);
            }
            else{
                 induct = new Card(foundations[i].rank,foundations[i].suit);
                  if(induct.rank==Card.ACE) induct.rank = Card.TWO;
                 else if(induct.rank==Card.KING) induct.rank = 0;
                 else induct.rank+=1;
            
            }
              Card toSend;
                if(fromColumn!=-1){
                // Unlike tryMoveToFoundation, this method takes the card from the picked column,
                // fromColumn.
                toSend = (Card)columns[fromColumn].elementAt(columns[fromColumn].size()-1);
                }
                else{
                    // keyPressed returns early on a foundation slot when neither a column nor a
                    // waste card is held, so selectedCard is set here whenever fromColumn is -1.
                    toSend = spareCards[selectedCard];
                } 
                if(induct.rank == Card.ACE){
                if(toSend.rank == Card.ACE){ 
                    
                   
              if(fromColumn!=-1){
                columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
                movingToColumn = false;
                targetColumn = i;
                System.out.println("A4");
                  animateCardMove(toSend,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),screenWidth-100+i*25,topRowY);
                
              }
              else{
                  System.out.println("Stock size2 "+stockCards.size());
                  stockCards.removeElementAt(passes-1);
                  System.out.println("Stock size3 "+stockCards.size());
                  passes--;
                  movingToColumn = false;
                  targetColumn = i;
                spareCards[selectedCard] = null;
                if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
            stockChanged = false;
            System.out.println("Stock size5 "+stockCards.size());
        }
        else stockChanged = false;
            System.out.println("A5");
            animateCardMove(toSend,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,screenWidth-100+i*25,topRowY);
                selectedCard = -1;
              }
             
                 
                score++;
                for(int j = 0; j < 7;j++){
                if(columnLimits[j]!=0&&columnLimits[j]== columns[j].size()) columnLimits[j] = columnLimits[j] -1;
                }
                
                moved = 1;
                }
        }
                else if((toSend.rank == induct.rank)&&(toSend.suit==induct.suit)){ 
               
              if(fromColumn!=-1){
                columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
                movingToColumn = false;
                targetColumn = i;
                System.out.println("A7");
                animateCardMove(toSend,fromColumn*statusCode+columnSpacing*fromColumn,rowHeight+stackGap*columns[fromColumn].size(),screenWidth-100+i*25,topRowY);
            
                
              }
         else{
                  stockCards.removeElementAt(passes-1);
                  passes--;
                  movingToColumn = false;
                  targetColumn = i;
                spareCards[selectedCard] = null;
                if(spareCards[0] == null && spareCards[1] == null && spareCards[2] == null &&stockCards.size()!=0&&passes>= 1){
           System.out.println("S3");
             spareCards[2] = (Card)stockCards.elementAt(passes-1);
           System.out.println("sluffIndex"+passes);
        }
                stockChanged = false;
               
            animateCardMove(toSend,cardBack.getWidth()+cardStep3*(3-selectedCard),topRowY,screenWidth-100+i*25,topRowY);
                selectedCard = -1;
       }
            
                score++;
            for(int j = 0; j < 7;j++){
                if(columnLimits[j]!=0&&columnLimits[j]== columns[j].size()) columnLimits[j] = columnLimits[j] -1;
                }
                
               
                moved = 1;
                }
        
      // startPulse signals that the card was refused.
      if(moved==0) startPulse();
            selectedCard = -1;
            fromColumn=-1;
       if(isGameWon()){
           gameOver=true;
           repaint();
       }
       for(int j = 0; j < 7;j++){
                if(columnLimits[j]!=0&&columnLimits[j]== columns[j].size()) columnLimits[j] = columnLimits[j] -1;
                }
        selectedCard = -1;
        repaint();
         
     }
    /**Deals three cards as sluff cards, or remakes the stock from
     * used sluff cards
     */
     private void dealStock(){
         idle=false;
                    // bonus is the index of the next undealt stock card. A negative value is
                    // clamped so the elementAt(bonus) calls below stay in range.
                    if(passes <0){
                     System.out.println("nc1");
                     passes=0;
                 }
                    // Deals at most three cards, and fewer when fewer remain undealt. For example,
                    // with 10 cards in stock and bonus at 8, two are dealt.
                    int numToDeal = (stockCards.size()-passes >3)?3:stockCards.size()-passes;
                 // The old waste is cleared before every deal, so only the newly dealt cards show.
                 spareCards[0] = null;
                 spareCards[1] = null;
                 spareCards[2] = null;
                 // Every stock card has been dealt, so bonus goes back to 0 and the waste is
                 // turned back into the stock in the same order. This press only clears the waste
                 // and deals nothing.
                 if(stockCards.size()!=0&&stockCards.size()<= passes){
                     System.out.println("nc2");
                     passes=0;
                     spareCards[0] = null;
                     spareCards[1] = null;
                     spareCards[2] = null;
                     saveRecord();
                     repaint();   
        return;
        }
                 // An empty stock gives numToDeal 0, and the press does nothing.
                 if(numToDeal <= 0){ //nothing left to deal
                     repaint();
                     return;
                 }
        System.out.println("sluffIndex"+passes);
         Card[] animationCard = new Card[numToDeal];
              for(int i = 0; i < numToDeal;i++){ //add subset of column to this array, top down, to preserve array order
                // Cards below bonus count as dealt, so elementAt(bonus - 1) is always the top
                // waste card. Every removal from the waste uses that index and then lowers bonus.
                animationCard[i] = (Card)stockCards.elementAt(passes);
                // passes moves past each dealt card. animateCardsMove lowers it and then raises it
                // again card by card.
                passes++;
                
          }
          System.out.println("sluffIndex"+passes);
          // Cards travel from x = 5, the stock, to the waste row at topRowY.
          animateCardsMove(animationCard,5,topRowY,24,topRowY);
          System.gc();
           
         
     }
    /**Checks to see if the player has won the game and executes appropriate actions
     * @return boolean indicatiung true if the game was won
     */
     private boolean isGameWon(){
         // The game counts as won once at most one stock card is left and no column has face-down
         // cards left.
         if(stockCards.size()>1){
             return false;
         }
         for(int i = 0; i < 7;i++){
             if(columnLimits[i] != 0)return false;
         }
         // A win always records the full score of 52.
         score = 52;
         // locked makes the win statistics get written only once, even though this check runs
         // after every move and on every paint.
         if(!locked){
         // The save of the winning move runs on its own thread. It has to end before the save is
         // cleared below, or it would write the finished game back.
         while(saving) Thread.yield();
         // A win is counted using the seconds saved for this game.
         GameStore.saveGamesWon(GameStore.loadSavedSeconds("Klondike"), "Klondike");
         GameStore.loadSavedSeconds("Klondike");
         int shortesttime = GameStore.loadShortestTime("Klondike");
         // A stored shortest time of 0 means no time has been recorded yet, so the first win
         // always sets it.
         if(shortesttime==0)
         {GameStore.saveShortestTime(elapsedSeconds,"Klondike");
         }
         else{
             if(shortesttime>elapsedSeconds){
              GameStore.saveShortestTime(elapsedSeconds,"Klondike");
         }
         }      
         // A win raises the current win streak and resets the lose streak to 0.
         GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Klondike")+1,"Klondike");
         GameStore.saveCurrentLoseStreak(0,"Klondike");
         int peak = GameStore.loadCurrentWinStreak("Klondike");
         int longestWin = GameStore.loadLongestWinStreak("Klondike");
         if(peak>longestWin){
             GameStore.saveLongestWinStreak(peak,"Klondike");
         }
         Calendar cal = Calendar.getInstance();
         // The date is written as day/month/year. Calendar.MONTH is zero-based, hence the + 1.
         String dateStamp = cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
         GameStore.saveHighScore(score, dateStamp,"Klondike");
         // The saved game is deleted so a finished game is not restored on the next start.
         GameStore.deleteGame("Klondike");
         locked = true;
         }
      return true;
     }
    /**Deals the given cards onto the waste pile, stepping each one through
     * the card back frames before its face is shown
     * @param c the target Card/card stack that is to be animated
     * @param x1 the starting x position of the animation
     * @param x2 the starting y position of the animation
     * @param y1 the final x destination of the animation
     * @param y2 the final y destination of the animation
     */
    private void animateCardsMove(Card[] c, int x1, int x2, int y1, int y2){
        fromColumn = -1;
         int index = 0;
        animFrames = new Image[c.length]; //create array with same length as number of cards being moved
        animFrames[0] = cardBack;
       
        redrawNeeded = true;
        // bonus is lowered by the number of cards here and raised again once per card below, so
        // after the deal it equals its value on entry. dealStock has already advanced it past the
        // dealt cards.
        passes -= animFrames.length;
     for(int k = 0; k < c.length;k++){
        int startX = x1;
        int startY = x2;
      
         int y = y2 - x2;
         // The horizontal travel for card k is 19 + 12k, so the card ends at x = 24 + 12k, one
         // 12-pixel waste step per card. For example, for k = 1: x = 31, condX = 10 and the
         // remainder is 1, so it starts at 6 and three steps bring it to 36.
         int x = 24 + k*12 - 5;
         // dealStock passes topRowY for both y values, so the vertical step is 0 and dealt cards
         // move only sideways.
         int condY = y/3;
         int condX = x/3;
         
          int remainderX = x - condX*3;
          int remainderY = y - condY*3;
          
         // The start x is 5 plus the remainder, not x1. That matches the x1 of 5 that dealStock
         // passes.
         startX = remainderX+5;
         startY = x2+remainderY;
         animX = startX;
         animY = startY;
         startX = remainderX+5;
         startY = x2+remainderY;
         animX = startX;
         animY = startY;
      
         animFrames[0] = cardBack;
         while(index < 3){ //update position 3 times
            // Each dealt card goes through two card-back frames before its face is shown on the
            // third step.
            if(index == 0) animFrames[0] = cardBackA;
            if(index == 1) animFrames[0]=cardBackB;
           
            if(index == 2) animFrames[0] = c[k].image; //last frame shows the card face
             
             animX += condX;
            
             animY += condY;
          
            index++;
         }
         index=0;
        // The first dealt card goes to slot 2 and later ones to lower slots. drawWaste paints slot
        // 2 leftmost, and the lowest non-null slot is the playable top card.
        spareCards[2-k] = c[k];
        passes++;
        
     }
        redrawNeeded = false;
        // The game is saved after every deal.
        saveRecord(); 
        moveInProgress = false;
        repaint();
       
    }
    /**Moves a single card to the target column or foundation kept in
     * targetColumn and movingToColumn, and places it there
     * @param c the target Card that is to be animated
     * @param x1 the starting x position of the animation
     * @param x2 the starting y position of the animation
     * @param y1 the final x destination of the animation
     * @param y2 the final y destination of the animation
     */
   private void animateCardMove(Card c, int x1, int x2, int y1, int y2){ 
       System.out.println("ANIMATED MOVE1");
        fromColumn = -1;
         int index = 0;
        
        int startX = x1;
        int startY = x2;
         int y = y2 - x2;
         int x = y1 - x1;
         // Same split as in returnDraggedCards: the start is shifted by the remainder, so
         // fanDepth steps of condX and condY end exactly at (y1, y2).
         int condY = y/fanDepth;
         int condX = x/fanDepth;
          int remainderX = x - condX*fanDepth;
          int remainderY = y - condY*fanDepth;
          
         startX = x1+remainderX;
         startY = x2+remainderY;
         animX = startX;
         animY = startY;
         // A single card uses one animation frame, which shows its face.
         animFrames = new Image[1]; 
         animFrames[0] = c.image;
         animatingMulti = true;
         System.out.println("stock.size()"+stockCards.size());
         while(index < fanDepth){ //step the card position towards the target
              
             animX += condX;
            animY += condY;
           
            index++;
         }
        animatingMulti = false;        
        // movingToColumn and targetColumn must be set by the caller before this call. They decide
        // whether the card lands on a tableau column or replaces the top card of a foundation.
        if(movingToColumn){
            columns[targetColumn].addElement(c);
            scrollOffset=1;
            dragOffset=targetColumn;
         }
        else{
         foundations[targetColumn] = c;
         scrollOffset=0;
          // Foundation slot n is cursor index n + 2 in the top row.
          dragOffset=targetColumn+2;
        }
         
         repaint();
         // The game is saved after every single-card move.
         saveRecord();
         if(isGameWon()){
           gameOver=true;
           repaint();
       }
         moveInProgress = false;
         // Every finished move clears the pick depth.
         pickIndex = 0;
       
    }
    /**Used only when a multicard move is completed and the whole stack
     * is being completed
     */
     private void animateCardsToColumn(Card[] cms,int x, int y, int p, int q){ //p and q are target
         System.out.println("ANIMATED MOVE2");
         fromColumn = -1;
      
         int startX = x;
         int startY = y;
         int k = 0;
         int y2 = q - y;
         int x2 = p - x;
         int condY = 0;
         int condX = 0;
         int remainderX = 0;
         int remainderY = 0;
          // Same remainder split, so after fanDepth steps the top of the stack sits exactly at (p,
          // q).
          condY = y2/fanDepth;
         condX = x2/fanDepth;
          remainderX = x2 - condX*fanDepth;
          remainderY = y2 - condY*fanDepth;
          startX = x+remainderX;
          startY = y+remainderY;
         animX = startX;
         animY = startY;
         animFrames = new Image[cms.length]; 
         for(int i = 0; i < cms.length; i++){
             animFrames[i] = cms[i].image; 
         }
         animatingMulti = true;
         while(k < fanDepth){ //step the stack position towards the target
            
             animX += condX;
             animY += condY;
             
            k++;
         }
        animatingMulti = false; 
          // Cards are appended in array order, so the array has to hold the run from its lowest
          // card to its top card.
          for(int i = 0; i < animFrames.length;i++){
           // targetColumn must be set by the caller before this call.
           columns[targetColumn].addElement(cms[i]);
           
        }   
        
            scrollOffset=1;
            dragOffset=targetColumn;
      
                repaint();
                // The game is saved after every multi-card move.
                saveRecord();
                if(isGameWon()){
           gameOver=true;
           repaint();
       }
              moveInProgress = false;
        
     }
     
}//end class
