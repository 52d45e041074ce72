/*
 * Runs a Yukon solitaire board on a javax.microedition.lcdui screen: it deals or restores seven
 * tableau columns and four foundation slots, paints them, and turns key presses and pointer
 * gestures into moves. Keys move a focus (dragOffset for columns, foundationCursor for slots, with
 * scrollOffset choosing the row) and a pick depth (pickOffset). A first fire press records the
 * source in fromColumn and dragDepth, and a second one elsewhere tries the move. Pointer presses
 * pick a run by touch height, pointerDragged lifts it into draggedCards, and pointerReleased drops
 * it on a foundation band or a column, or puts it back with returnDraggedCards. After moves the
 * code turns up the top card of any column left with only face-down cards, and paint calls
 * checkWin, which records the win statistics once.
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
 * Yukon layout with seven tableau columns and four foundation slots. Column i starts with i
 * face-down cards, tracked in columnLimits, and a card at an index below columnLimits[col] is
 * drawn face down.
 */
public final class YukonGame extends GameScreen {

	private int cardWidth2 = 22; /* The width of a card column */
	private int cardStep2 = 3; /* The y offset between stacked cards */
	private int fanOffset; /* The y of the top of the tableau, set in paint */

	/**
	 * Largest gap in pixels added below each face-up card after the first; paint resets every
	 * column to it before shrinking long columns.
	 */
	private int defaultStep = 12;
	/**
	 * Per-column face-up gap, recomputed on each paint so a long run ends above the buttons.
	 * Pointer hit-testing and drag offsets read these same values, so they match the last paint.
	 */
	private int[] columnSteps = new int[] { defaultStep, defaultStep,
			defaultStep, defaultStep, defaultStep, defaultStep, defaultStep };
	/**
	 * How many cards above the top card the pick reaches: Up and Down change it, a touch sets it
	 * from the y position, and a refused drag sets it to -1 until the next key.
	 */

	private int pickOffset = 0;

	private int dragDepth = 0; // index of the picked card counted from the top of the column
	private int columnStride = 0; // x offset between columns

	private Image highlightImage, blankImage;
	private boolean inputLocked = false; // prevents input during animation

	private Card[] draggedCards; // cards currently being dragged

	private int[] dragStartX, dragStartY; // start position of drag
	private int[] dragX, dragY; // current position of dragged cards

	private boolean dragging = false; // true while a drag operation is active
	private boolean animating3 = false; // true while a move is being animated

	private int animX = 0, animY = 0; // current animated card position

	private int foundationCursor = 0; // foundation slot currently focused

	/**
	 * Time in milliseconds of the last fire press or board press; 0 means no first press is
	 * pending. Any key other than -5 clears it, so a double press must not be interrupted.
	 */
	private long lastClickTime = 0;


	private boolean pointerDown = false; // set when the pointer is pressed

	private int dragMoves = 0; // number of pointerDragged calls since press

	
    /**
     * Focuses the tableau, gives column i exactly i face-down cards, then either restores the
     * saved Yukon game or deals a new layout and calls saveRecord at once, so the next start finds
     * a saved stack. Card images are attached after the columns exist, whichever path filled them.
     */
    public YukonGame(Solitaire solitaire, Display display) {
        super(solitaire, display);
        // 1 puts the keyboard focus on the tableau row; key handling treats 0 as the foundation
        // row.
        scrollOffset = 1;
        pauseStartMillis = (int)System.currentTimeMillis();
        // Face-down count per column: a card at an index below its column's entry is drawn with
        // cardBack.
        columnLimits = new int[] { 0, 1, 2, 3, 4, 5, 6 };
        // paint uses this as the horizontal gap between columns: column x is 2 + 3*col + 22*col,
        // so columns start 25 pixels apart.
        statusCode = 3;
      
        cardImages = GameStore.loadCardImages(2);
      
        if (GameStore.hasSavedStack("Yukon")){
        	idle = false;
        	restoreState();
        }else{
          // Element 0 of the dealt layout holds the seven column vectors used everywhere below.
          dealtLayout = GameStore.dealLayout(deck.getCards(), 7);
          columns = (Vector[]) dealtLayout.elementAt(0);
        	saveRecord();
        }
        try
        {
           
          // The back and background images come from the set numbered solitaire.variant + 1.
          cardBack = Image.createImage((new StringBuffer()).append("/cards/2/s").append(solitaire.variant + 1).append("_card.png").toString());
          background = Image.createImage((new StringBuffer()).append("/s").append(solitaire.variant + 1).append("_back.jpg").toString());
          blankImage = Image.createImage("/cards/2/xCard.png");
          for(int col =0;col<7;col++){
        	  for(int row = 0; row<columns[col].size();row++){
        		  
        		  // The image key is rank + suit * 13 written as a decimal string; for rank 5 and
        		  // suit 2 the key is "31".
        		  Card Y_card = (Card)columns[col].elementAt(row);
    	          ((Card)columns[col].elementAt(row)).image = (Image)cardImages.get((new StringBuffer()).append("").append(Y_card.rank + Y_card.suit * 13).toString());
    	          highlightImage = Image.createImage("/cards/2/color_overlay2.png");
    	          
        	  }
          }
        }
        catch(IOException ioexception)
        {
          // On a failed load the message is printed and construction goes on, so any image not yet
          // loaded stays unset.
          System.out.println((new StringBuffer()).append("IOException").append(ioexception).toString());
        }
      }
    
  
  
    /**
     * Draws the board from columns, columnLimits and the pick state. The geometry it uses
     * (columnStride, fanOffset, columnSteps, drawPattern[0]) is what the pointer handlers read
     * back, so they only line up once a paint has run. When undoActive is set only the buttons and
     * overlays are drawn.
     */
    protected final void paint(Graphics gr)
    {
      if(!undoActive)
      {
        screenWidth = getWidth();
        buttonY = getHeight();
        
        // Each paint starts every column at the full 12-pixel gap and then shrinks only the
        // columns that would run too long.
        for(int i=0;i<columnSteps.length;i++){
        	columnSteps[i] = defaultStep;
        }
        for(int j = 0;j<columns.length;j++){
        	if(columns[j].size()-columnLimits[j]!=0){
        	// 112 pixels of header and footer and 3 pixels per face-down card are taken off the
        	// height, and the rest is shared among the face-up cards. With buttonY 320, 6
        	// face-down and 20 face-up cards: (320-112-21)/20 + 1 = 10, and 10-3 = 7 is below 12,
        	// so the gap becomes 7.
        	int tempStep = ((buttonY - 16-68-22-6-(columnLimits[j]+1)*cardStep2) / (columns[j].size()-columnLimits[j]))+1;
        	if((tempStep-cardStep2)<columnSteps[j]){
        		columnSteps[j] = tempStep-cardStep2;
        	}
        	}
        	
        }

        gr.setColor(0, 0, 0);
        
        gr.fillRect(0, 0, screenWidth, buttonY);
        gr.setColor(125, 125, 124);
        // The background starts at y 16, below the top bar drawn by ScreenRenderer.
        gr.drawImage(background, 0, 16, Graphics.TOP | Graphics.LEFT);
        int y = 50;
        // With statusCode 3 and cardWidth2 22 the stride is 25; pointerPressed divides touch x by
        // it to find a column.
        columnStride = statusCode + cardWidth2;
        for(int col= 0 ;col<7;col++){
        	fanOffset = 50;
        	if(scrollOffset == 1){
        		// An empty focused column gets the highlight on its empty slot, as there is no
        		// card to mark.
        		if (dragOffset == col && columns[col].size()==0){
        				gr.drawImage(highlightImage,2+statusCode*col+cardWidth2*col,3+fanOffset, Graphics.TOP | Graphics.LEFT);
        		}
        	}
        	for(int row = 0; row<columns[col].size();row++){
        		Card YKN_card = (Card)columns[col].elementAt(row);
        		int offsetNG = 0;
        		// Face-down cards and the first face-up card sit 3 pixels apart; each later
        		// face-up card adds columnSteps on top. With 2 face-down cards and gap 12, row 4
        		// lands at y = 3 + 50 + 12 + 24 = 89.
        		if(row>columnLimits[col]){
        			offsetNG = columnSteps[col]*(row-columnLimits[col]);
        			// When the gap is compressed, the card just after the picked one is pushed
        			// down by 12 minus the gap, so the picked card shows a full 12 pixels; the
        			// cards after it keep their compressed places.
        			if (columnSteps[col]<12 && pickOffset>0){
        				if(row == columns[col].size()-pickOffset && col == dragOffset){
        					offsetNG = columnSteps[col]*(row-columnLimits[col])-columnSteps[col]+12;
        				}
        			}
        		}
        		// Anchor 20 is Graphics.TOP | Graphics.LEFT; rows below columnLimits[col] show
        		// cardBack.
        		gr.drawImage(
                ((row>=columnLimits[col]) ?
                    ((Card)columns[col].elementAt(row)).image :
                    cardBack
                ),
                2+statusCode*col + cardWidth2*col,
                3+fanOffset + cardStep2 * row+offsetNG,
                20  );
        		// highlight the picked cards of the focused column
        		if(scrollOffset == 1){
        			// The pick covers the top card and pickOffset cards above it, that is from
        			// index size-1-pickOffset to the end.
        			if(dragOffset == col && row>=(columns[col].size()-1-pickOffset)){
						// The pick highlight is hidden while a selected source is the focused
						// column, unless a touch selection is showing and no drag is under way.
						if(fromColumn != dragOffset || (selectionActive && !dragging)){
							gr.drawImage(highlightImage,2+statusCode*col+cardWidth2*col,3+fanOffset+cardStep2*row+offsetNG, Graphics.TOP | Graphics.LEFT); 
						}
        				
                    }
        		}
        		// The selected source run, dragDepth cards above the top card, is marked only on
        		// the blinkOn phase.
        		if(fromColumn == col && blinkOn){
        			if(row>=(columns[col].size()-1-dragDepth)){
        				gr.drawImage(highlightImage,2+statusCode*col+cardWidth2*col,3+fanOffset+cardStep2*row+offsetNG, Graphics.TOP | Graphics.LEFT); 
        			}
        			
        		}
                
        	}
   		
        }
        // Runs once: the renderer images are loaded on the first paint only.
        if(!hintShown){
          ScreenRenderer.loadImages();
          hintShown = true;
          startDrawing(gr);
        }
        ScreenRenderer.drawTimeBar(gr, this, elapsedSeconds, moveCount, score);
        
		    // The foundation bank is centred; with a 240-pixel screen it starts at (240-97)/2 =
		    // 71, and slots are the blank image width plus 3 pixels apart.
		    int offsetXX = (this.screenWidth - 9 - 88) / 2;
		    for (int i = 0; i<4; i++)
		    {
		      // An empty slot shows blankImage; otherwise the slot's top card.
		      gr.drawImage(this.foundations[i] == null ? this.blankImage : this.foundations[i].image, offsetXX +3*i+this.blankImage.getWidth()*i, 19, Graphics.TOP | Graphics.LEFT);
		      
		      if (this.scrollOffset == 0 && this.foundationCursor == i){
		    	 
		            gr.drawImage(this.highlightImage, offsetXX+3*i+ this.blankImage.getWidth()*i, 19, Graphics.TOP | Graphics.LEFT); 
		      }
		    }
		    // pointerPressed treats a press below this y as a press on the tableau.
		    this.drawPattern[0] = 56;
        
        
        
      }
      drawButtons(gr);
      // checkWin runs on every paint; its locked flag keeps the statistics update to the first win
      // paint.
      gameOver = checkWin();
      if (gameOver){
        ScreenRenderer.drawInfoBox(gr, this, "Congratulations! You have won!");
      }
      
      
      
      
      // While animating3 is set the moving cards are spaced by column 1's gap, not the source or
      // target column's.
      if(animating3){
          
          for(int i = 0; i < draggedCards.length; i++){
            gr.drawImage(draggedCards[i].image, animX, animY+(columnSteps[1]+cardStep2)*i, Graphics.TOP | Graphics.LEFT);
            gr.drawImage(highlightImage, animX, animY+(columnSteps[1]+cardStep2)*i, Graphics.TOP | Graphics.LEFT);
          }
        }
      
      // Draw dragged cards at pointer position
      if(dragging){
        
        for(int i = 0; i < this.draggedCards.length; i++){
          // The BOTTOM|HCENTER anchor hangs the cards above the pointer. The offset grows by
          // 5 pixels per card so a long run stays visible above the finger.
          gr.drawImage(this.draggedCards[i].image, this.dragX[i], this.dragY[i]-20-this.draggedCards.length*5, Graphics.BOTTOM | Graphics.HCENTER);
          gr.drawImage(highlightImage, this.dragX[i], this.dragY[i]-20-this.draggedCards.length*5, Graphics.BOTTOM | Graphics.HCENTER); 
        }
      }
      
      
      if(this.invalidMoveShown){
        ScreenRenderer.drawInfoBox(gr, this, "Invalid move!");
      }
      if(this.message != null){
        ScreenRenderer.drawInfoBox(gr, this, this.message);
      }
      // A landscape size gets a full info screen over the board.
      if(this.getWidth()>this.getHeight())
      {
        ScreenRenderer.drawInfoScreen(gr, this, "Landscape view is not supported. Please switch back to Portrait view.");
      }
        
   }
 
    
/**
 * Handles key codes: -5 selects or moves, -3 and -4 move the focus left and right with wrap, -1
 * and -2 change the pick depth or switch rows. Every key ends in handleKey and repaint, except a
 * quick move or the same-column cancel, which return early.
 */
public final synchronized void keyPressed(int i)
  {
		// Soft keys -6 and -7 keep a touch selection showing; any other key clears it. A
		// pickOffset of -1 left by a refused drag is put back to 0.
		if (!((i == -6 || i == -7) && selectionActive)){
			selectionActive = false;
			// A refused drag sets pickOffset to -1 to hide the pick; keys start again from the top card.
			if(pickOffset<0){
				pickOffset = 0;
			}
		}
	
		// Once the game is won only key -6 gets through.
		if(gameOver && i!=-6){
			return;
		}
	
		if(i != -5){
			lastClickTime = 0;
		}else{
		        // Two -5 presses within 500 ms on the column already selected run quickMove
		        // instead of a second selection.
		        if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 500 && i == -5 && fromColumn == dragOffset) {
	                  quickMove();
	                  return;
	            }
		        lastClickTime = System.currentTimeMillis();
		}
      
		        // A column holding only face-down cards turns its top card up; with 3 cards and a
		        // limit of 3 the limit drops to 2, so index 2 draws face up.
		        for(int col = 0;col<7;col++){
		        	if (columnLimits[col] != 0 && columnLimits[col] == columns[col].size()) {
		          	  columnLimits[col] -= 1;
		            }
		        	
		        }
		        
				// With a source already selected, -5 on the focused column tries to move the
				// selected run there; with no source it records one.
				if(i == -5){
					if((scrollOffset == 1 && fromColumn!=-1) ){
	                  
			            // Pressing -5 again on the source column cancels the selection.
			            if(this.dragOffset == this.fromColumn){
			            	fromColumn = -1;
			              this.repaint();
			              return;
			            }else{
			            	boolean flag4 = false;
				            
				            System.out.println("Move ACROSS");
				            System.out.println("Move ACROSS+1");
				            if ((this.columns[this.fromColumn]!= null)){
				            	// First case: the destination is empty, more than one card is
				            	// picked, and the picked card is a King, so the whole run moves.
				            	if ((this.fromColumn != -1) && (this.columns[this.fromColumn].size() != 0) && (this.columns[this.dragOffset].size() == 0) && this.dragDepth != 0 && ((Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth)).rank == Card.KING)
					            {
				            		System.out.println("Move ACROSS 2");
					              this.draggedCards = new Card[this.dragDepth + 1];
					              // The index stays the same each pass because each removal
					              // shortens the column. With size 8 and dragDepth 2 the index is
					              // 5 three times, collecting the cards from 5, 6 and 7 in column
					              // order.
					              for (int i3 = 0; i3 < this.dragDepth + 1; i3++)
					              {
					                Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.dragDepth - i3));
					                this.draggedCards[i3] = movedCard;
					                
					                this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - (this.dragDepth - i3));
					              }
					              // If the cards left are all face down, the new top one is turned
					              // up.
					              if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
					              {
					                this.columnLimits[this.fromColumn] -= 1;
					              }
					              // The x arguments are the column left edges, and the y arguments
					              // are the ends of the source and destination fans, using the
					              // same 3-pixel and columnSteps spacing as paint.
					              int i4 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
					              int j4 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
					             
					              // animateMove resets fromColumn to dragOffset and appends
					              // draggedCards there, so this call is what places the run on the
					              // destination.
					              animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
					            		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i4
					            		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
					            		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j4 
					                 );
					     
					              this.fromColumn = -1;
					            }else if ((this.fromColumn != -1) && (this.columns[this.fromColumn].size() != 0) && (this.columns[this.dragOffset].size() == 0)&& ((Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth)).rank == Card.KING){
					            	System.out.println("Move ACROSS 3");
					            	Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
						              this.draggedCards = new Card[1];
						              this.draggedCards[0] = movedCard;
						              this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
						              if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
						              {
						                this.columnLimits[this.fromColumn] -= 1;
						              }
						              int i6 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
						              int k6 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
						              
						              animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
						            		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i6
						            		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
						            		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + k6
						              );
					            
					              this.fromColumn = -1;
					              this.repaint();
					            }else if ((this.columns[this.dragOffset].size() != 0) && (this.columns[this.fromColumn].size() != 0))
					            {
					            	// dragDepth 0 gives the same index as size-1-dragDepth, so
					            	// sourceCard is the picked card in both branches.
					            	Card sourceCard;
					                
					                if(this.dragDepth==0){
					                	sourceCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
					                }else{
					                	sourceCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth);
					                }
					                
					              
					              
					              Card targetCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
					              
					              // Single-card move: the picked top card must be one rank below
					              // the destination's top card and of the other colour.
					              if ((this.columns[this.fromColumn].size() != 0) &&(this.fromColumn != -1) && (isAlternatingSequential(sourceCard, targetCard))   && this.dragDepth == 0)
					              {
					            	  System.out.println("Move ACROSS 4");
					            	  Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
					                  this.draggedCards = new Card[1];
					                  this.draggedCards[0] = movedCard;
					                  this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
					                  if ((this.columnLimits[this.fromColumn] != 0) && (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()))
					                  {
					                    this.columnLimits[this.fromColumn] -= 1;
					                  }
					                  int i7 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
									  int j7 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
					                  
					                  animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
					                		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i7
					                		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
					                		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j7
									  );
					                  flag4 = true;
					                }else if ((this.columns[this.fromColumn].size() != 0) &&(this.fromColumn != -1) && isAlternatingSequential(sourceCard, targetCard)  && this.dragDepth > 0) {
					                      
					                	int isso = 1;
					                    
					                	for (int i8 = 0; i8 < this.pickOffset; i8++)
						                {
						                  if(!isSequential((Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickOffset + i8)
						                		  , (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickOffset + i8 + 1)))
						                  {
						                    isso = 0;
						                    break;
						                  }
						                }
						                
						                if (isso != 0)
						                {
						                	this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
						                    this.draggedCards = new Card[this.dragDepth + 1];
						                    // Same removal trick as above: index
						                    // size-1-dragDepth+i10 stays fixed as the column
						                    // shrinks, taking the run in order.
						                    for (int i10 = 0; i10 < this.dragDepth + 1; i10++)
						                    {
						                      Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth + i10);
						                      this.draggedCards[i10] = movedCard;
						                      this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth + i10);
						                    }
						                    if ((this.columnLimits[this.fromColumn] != 0) && (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()))
						                    {
						                      this.columnLimits[this.fromColumn] -= 1;
						                    }
						                    flag4 = true;
						                    int i9 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
											int j9 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
						                    
						                    animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
						                    		,this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i9
						                    		,0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
						                    		,this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j9);
						                    
						                }
					              }
					              if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
					              {
					                this.columnLimits[this.fromColumn] -= 1;
					              }
					              this.fromColumn = -1;
					              // startPulse runs only when no move was made.
					              if (!flag4){
					            	  this.startPulse(); 
					              }
					              this.repaint();
					            }
				            	
				            }
			            }
			            
			            
			          }
					else if((scrollOffset == 1 && fromColumn==-1)){
	            		  // First -5 records the focused column and pick depth as the source;
	            		  // paint then blinks that run.
	            		  fromColumn = dragOffset;
	            		  dragDepth = pickOffset;
			              startBlink();
	            	          }
					
					else if(scrollOffset == 0){
						// In the foundation row -5 tries to send the top card of the focused
						// column to the slot under foundationCursor.
						boolean flag3 = false;
	            		  Card foundationRankSuit = null;
	            		  
					        // An empty slot takes only an Ace; the suit 0 here is never compared,
					        // as the Ace branch below tests rank alone.
					        if (this.foundations[this.foundationCursor] == null)
					        {
					        	foundationRankSuit = new Card(Card.ACE, 0);
					        }
					        else
					        {
					        	foundationRankSuit = new Card(this.foundations[this.foundationCursor].rank, this.foundations[this.foundationCursor].suit);
					          // An Ace (13) is followed by TWO. A King is followed by rank 0, which
					          // matches no card, so a full pile accepts nothing.
					          if (foundationRankSuit.rank == Card.ACE){
					        	  foundationRankSuit.rank = Card.TWO;  
					          }
					          else if (foundationRankSuit.rank == Card.KING){
					        	  foundationRankSuit.rank = 0;
					          }
					          else{
					        	  foundationRankSuit.rank += 1; 
					          }
					          
					        }
					        // An empty focused column moves nothing, so flag3 stays false and
					        // startPulse runs.
					        if (this.columns[this.dragOffset].size() == 0){
					        }else{
					        	Card topCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
					            if (foundationRankSuit.rank == Card.ACE)
					            {
					              if (topCard.rank == Card.ACE)
					              {
					                this.foundations[this.foundationCursor] = topCard;
					                this.columns[this.dragOffset].removeElementAt(this.columns[this.dragOffset].size() - 1);
					                this.score += 1;
					                for(int l = 0;l<7;l++){
								        if (this.columnLimits[l] != 0 && this.columnLimits[l] == this.columns[l].size()) {
								        	this.columnLimits[l] -= 1;
								        }
						            }
					                
					                // Each foundation move adds 1 to score and is saved at once.
					                saveRecord();
					                flag3 = true;
					              }
					            }
					            else if ((topCard.rank == foundationRankSuit.rank) && (topCard.suit == foundationRankSuit.suit))
					            {
					              this.foundations[this.foundationCursor] = topCard;
					              this.columns[this.dragOffset].removeElementAt(this.columns[this.dragOffset].size() - 1);
					              this.score += 1;
					              for(int l = 0;l<7;l++){
								        if (this.columnLimits[l] != 0 && this.columnLimits[l] == this.columns[l].size()) {
								        	this.columnLimits[l] -= 1;
								        }
						            }
					              
					              flag3 = true;
					              saveRecord();
					            }
					            // A foundation move can finish the game, so the win is checked
					            // before the repaint.
					            if (checkWin())
					            {
					              this.gameOver = true;
					              this.repaint();
					            }
					            for(int l = 0;l<7;l++){
							        if (this.columnLimits[l] != 0 && this.columnLimits[l] == this.columns[l].size()) {
							        	this.columnLimits[l] -= 1;
							        }
					            }
					            this.repaint();
					          }
					        
					        if(!flag3){
					          startPulse();
					        }
					        this.fromColumn = -1;
					        
		     		  
					}
		        
			}
		    
		    else if(i== -4){
		    	// Moving the focus sideways drops the pick back to the top card.
		    	pickOffset = 0;
		    	if(scrollOffset == 0){
		    		if(foundationCursor < 3){
		    			foundationCursor++;
		    		}else{
		    			foundationCursor = 0;
		    		}
		    	}else{
		    		// Columns wrap: right of 6 returns to 0, and -3 below wraps 0 to 6.
		    		if(dragOffset<6){
			    		dragOffset++;
			    		
		    		}else{
		    			dragOffset = 0;
		    		}
		    	}
		    }
		    else if(i== -3){
		    	pickOffset = 0;
		    	if(scrollOffset == 0){
		    		if(foundationCursor > 0){
		    			foundationCursor--;
		    		}else{
		    			foundationCursor = 3;
		    		}
		    	}else{
		    		if(dragOffset>0){
			    		dragOffset--;
		    		}else{
		    			dragOffset = 6;
		    		}
		    	}
		    }
		    else if(i== -1){
		    	// With a source selected, -1 moves the focus up to the foundation row so the run
		    	// can go there.
		    	if(this.fromColumn!=-1){
		    		this.scrollOffset = 0;
		    	}else{
		    		// The pick grows only while the next card up is face up. With size 5 and limit
		    		// 2 it stops at 2, which is index 2, the first face-up card.
		    		if(this.columnLimits[this.dragOffset]<(columns[this.dragOffset].size()-(1+this.pickOffset))){
		    			this.pickOffset++;
		    		}
		    	}
		    }
		    else if(i== -2){
		    	// From the foundation row -2 returns to the tableau; in the tableau it shrinks the
		    	// pick toward the top card.
		    	if(this.scrollOffset==0){
		    		this.scrollOffset = 1;
		    	}else{
		    		
		    		if(this.pickOffset!=0){
		    			this.pickOffset--;
		    		}
		    	}
		    }
    
	
      handleKey(i);
      repaint();
  }
    
    public final void keyReleased(int i){
    }
    
    
  
  /**
   * A drag in progress is put back into its source column before the clock stops, as
   * pointerDragged has already removed those cards.
   */
  protected final void hideNotify(){
    if ((this.draggedCards != null) && (this.dragging)) {
      returnDraggedCards(1, 1, 1, 1);
      this.dragging = false;
    }
    stopClock();
  }
  
  
  protected final void showNotify()
  {
    startClock();
  }
  
  /**
   * Picks a run by touch position and prepares the drag arrays that pointerDragged and
   * pointerReleased use. Presses in the button strip become soft keys, a quick second press runs
   * quickMove, and presses above drawPattern[0] only record the time.
   */
  protected final void pointerPressed(int i, int j){
    pointerDown = true;
    dragMoves = 0;
    // A drag left open by a missed release is put back before the new press is handled.
    if ((draggedCards != null) && (dragging)) {
      returnDraggedCards(1, 1, 1, 1);
      dragging = false;
    }
    if (inputLocked) {
      return;
    }
    // Set so paint and the soft keys treat this as a touch selection.
    selectionActive = true;
    // The bottom 32 pixels are the soft-button strip. The left 80 pixels act as key -6. The
    // right 80 pixels act as key -7.
    if (j > (buttonY - 22- 10)) {
      if (i < 80) {
    	  keyPressed(-6);
        return;
      } else if (i > (screenWidth - 80)) {
    	  keyPressed(-7);
      }
      return;
    }
    
    // Two presses within 500 ms anywhere on the board, with a card picked, run the automatic move
    // for the column already focused.
    if (lastClickTime != 0 && fromColumn != -1 && System.currentTimeMillis() - lastClickTime < 500) {
        quickMove();
        return;
    }
  
    lastClickTime = System.currentTimeMillis();
    // The same turn-up pass as in keyPressed, so the hit test below sees current face-down counts.
    for(int col = 0;col<7;col++){
  	  if (columnLimits[col] != 0 && columnLimits[col] == columns[col].size()) {
      	  columnLimits[col] -= 1;
        }
  	  
    }
    // Both tests reduce to j > drawPattern[0], the top of the tableau set in paint.
    if ((j >= this.drawPattern[0]) && (j > this.drawPattern[0])) {
      scrollOffset = 1;
      // With a 25-pixel stride a press at x 130 gives column 5; anything right of the last column
      // is clamped to 6.
      dragOffset = i / columnStride;
      if (dragOffset > 6) {
        dragOffset = 6;
      }
      fromColumn = dragOffset;
      // Estimated bottom of the column's fan: each face-up card adds 3 plus the gap, each
      // face-down card adds 3.
      int cardH2 = this.drawPattern[0]  + 
        (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]) * (this.cardStep2 + this.columnSteps[this.dragOffset]) + 
        this.columnLimits[this.dragOffset] * this.cardStep2;
      
      fromColumn = this.dragOffset;
      // If no band below matches, the pick is the deepest face-up card; for an empty column this
      // is -1, which makes the drag arrays empty.
      pickOffset = this.columns[dragOffset].size() - this.columnLimits[this.dragOffset] - 1;
      dragDepth = this.columns[dragOffset].size() - this.columnLimits[this.dragOffset] - 1;
      
      // Bands are counted up from the fan bottom, one card height each. With 2 face-down and 4
      // face-up cards at gap 12, cardH2 is 122; a press at j 120 tests 100 > 107 (no), then 100 >
      // 92, so pickOffset is 1.
      for(int counter = 0; counter< columns[dragOffset].size()- this.columnLimits[this.dragOffset]; counter++){
        int cardBoundaryJY = cardH2- (counter+1)*(this.cardStep2 + this.columnSteps[this.dragOffset]);
        if((j-20) > cardBoundaryJY) {
          pickOffset = counter;
          dragDepth = counter;
          break;
        }
      }
      
      draggedCards = new Card[dragDepth+1];
      dragStartX = new int[dragDepth+1];
      dragStartY = new int[dragDepth+1];
      dragX = new int[dragDepth+1];
      dragY = new int[dragDepth+1];
      for(int count = 0; count<dragDepth+1; count++){
        // The dragged cards are copied from the pick index up to the top, in column order; the
        // column is not changed yet.
        draggedCards[count] = (Card)this.columns[fromColumn].elementAt(columns[fromColumn].size()-1-pickOffset+count);
      }
      
      
      for(int count = 0; count<draggedCards.length; count++){
        dragStartX[count] = i;
        // Every start y is the column's bottom plus one card height, not the touch point, and
        // pointerDragged measures the 20-pixel threshold from it.
        dragStartY[count] = 50 + (this.columns[fromColumn].size() - this.columnLimits[fromColumn])*(this.columnSteps[this.dragOffset] + this.cardStep2) + this.columnLimits[fromColumn]*this.cardStep2 + this.draggedCards[0].image.getHeight();
      
    }
    }
    
    repaint();
  }
  /**
   * Starts a drag once the pointer moves far enough, lifting the picked run out of its column, and
   * then keeps the cards under the pointer.
   */
  protected final void pointerDragged(int i, int j){
    if(draggedCards == null || draggedCards.length == 0){
      return;
    }
    
    
    if(pointerDown) {
        dragMoves++;
    }
    // dragMoves is never below 0, so this branch runs on each call.
    if(dragMoves > -1) {
        if (inputLocked) {
            return;
          }
          // Moves into the button strip are ignored and leave the cards where they were drawn
          // last.
          if (j > (buttonY - 22- 10)) {
            return;
          }
          idle = false;
          // An active drag fans the cards below the pointer, each one gap plus 3 pixels lower than
          // the last.
          if(dragging){
            for(int counter = 0;counter<draggedCards.length;counter++){
              dragX[counter] = i;
              dragY[counter] = j + (this.columnSteps[this.dragOffset] + this.cardStep2)*counter;
            }
          }else if((dragStartX[0]-i)*(dragStartX[0]-i)<400 && (dragStartY[0]-j)*(dragStartY[0]-j)<400){
            dragging = false;
          }else if(fromColumn!=-1){
            // The picked run is the top of the column, so removing the last element once per
            // dragged card takes out exactly those cards.
            for(int counter = 0;counter<draggedCards.length;counter++){
                dragX[counter] = i;
                dragY[counter] = j + this.cardStep2*counter;
                if(fromColumn!=-1){
                  columns[fromColumn].removeElementAt(columns[fromColumn].size()-1);
                }
              }
            dragging = true;
          }
          repaint();
    }

  }
  
  /**
   * Drops a dragged run: releases above y 100 try the foundation slot under the pointer first,
   * then the column; lower releases try the column only. A refused drop goes back to its source
   * through returnDraggedCards.
   */
  protected final void pointerReleased(int i, int j)
  {
    pointerDown = true;
    if (inputLocked) {
      return;
    }
    repaint();
    if (dragging)
    {
      int lessX = 0;
      int lessY = 0;
      
      // lessX and lessY give the source column's fan end as the return target; a start right of x
      // 175 matches no column and leaves both 0.
      for(int counter = 0; counter <7; counter++){
        if(dragStartX[0] < 25*(counter+1)){
          
          int p = (columns[fromColumn].size()-this.columnLimits[fromColumn])*this.columnSteps[fromColumn]+
            (columns[fromColumn].size()-1)*this.cardStep2+16+3+34;
          System.out.println("bottom cardH2[pickAt] "+p+" "+this.columnSteps[fromColumn]);
          lessX = 25*counter;
          lessY = p+10;
          break;
        }
      }
        System.out.println("p q "+lessX+" "+lessY);
      dragging = false;
      // The drop column is the first whose right edge is at or right of the pointer; right of x
      // 175 none matches and dragOffset keeps its last value.
      for (int k = 0; k < 7; k++) {
        if (i <= this.statusCode*(k + 1) + this.cardWidth2*(k + 1)) {
          dragOffset = k;
          break;
        }
      }
      
      // Holds the column under the pointer so a refused foundation drop can still try that column.
      int fromPemX = dragOffset;
       
      
      if (j < 100)
      {
        // The slot bands follow the 25-pixel spacing of the foundation bank drawn in paint. A
        // release right of the fourth slot counts as the fourth slot.
        int offsetXY = (this.screenWidth - 9 - 88) / 2;
        // The slot bands follow the 25-pixel spacing of the foundation bank drawn in paint. With a
        // 240-pixel screen the bank starts at 71, so x 100 falls in slot 1 (95 to 119). A release
        // right of the fourth slot counts as the fourth slot.
        int add = 22+3-1;
        
        if (i < offsetXY+add){
          dragOffset = 0;
        }else if (i < offsetXY+50-1){
          dragOffset = 1;
        }else if (i < offsetXY+75-1){
          dragOffset = 2;
        }else
        {
          dragOffset = 3;
        } 
        
        // Only a single card may go to a foundation; runs fall through to the column drop.
        if(draggedCards.length <= 1){

          boolean flag = false;
          if (fromColumn != -1)
          {
            Card droppedCard = this.draggedCards[0];
            // An Ace goes only into an empty slot.
            if (this.draggedCards.length != 0 && droppedCard.rank == Card.ACE && this.foundations[this.dragOffset] == null)
            {
              foundations[dragOffset] = droppedCard;
              this.score += 1;
              if ((this.columns[this.fromColumn].size() != 0) &&
                (this.columnLimits[this.fromColumn] != 0) && 
                (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size())){
            	  this.columnLimits[this.fromColumn] -= 1;
              }
              this.fromColumn = -1;
              flag = true;
              saveRecord();
            }
            else if ((this.draggedCards.length != 0) &&(this.foundations[this.dragOffset] != null)) {
              Card foundationTop = this.foundations[this.dragOffset];
              boolean flag2 = false;
              if (foundationTop == null && droppedCard.rank != Card.ACE){
                flag2 = false;
              }else if (foundationTop == null &&droppedCard.rank == Card.ACE){
                flag2 = true;
              }else if (droppedCard.rank==Card.TWO && foundationTop.rank==Card.ACE && droppedCard.suit ==foundationTop.suit){
                flag2= true;
              }else if (droppedCard.rank- 1 == foundationTop.rank && droppedCard.suit ==foundationTop.suit){
                flag2 = true;
              }
              
              if (flag2)
              {
                this.foundations[this.dragOffset] = droppedCard;
                this.score += 1;
                if ((this.columns[this.fromColumn].size() != 0) &&
                  (this.columnLimits[this.fromColumn] != 0) && 
                  (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size())){
              	  this.columnLimits[this.fromColumn] -= 1;
                }
                this.fromColumn = -1;
                flag = true;
                saveRecord();
              }
            }
            this.repaint();
          }
          if (flag)
          {
            return;
          }
        }
        // A refused foundation drop is retried on the column under the pointer.
        this.dragOffset = fromPemX;
        if (!tryDropOnColumn()){
          // -1 hides the pick highlight until the next key, as the cards return to the source.
          this.pickOffset = -1;
          // The return starts where the cards were last drawn: left of the pointer by half a card
          // and above it by the drag offset.
          returnDraggedCards(i - this.highlightImage.getWidth() / 2, j - 20 - 34 - 20, lessX, lessY);
        }
        return;
      }

      if (!tryDropOnColumn())
      {
        System.out.println("DROP ACROSS");
        this.pickOffset = -1;
        returnDraggedCards(i - this.highlightImage.getWidth() / 2, j - 20 - 34 - 20, lessX, lessY);
      }else{
    	  // After a good drop the source column may have only face-down cards left, so its top
    	  // card is turned up.
    	  for(int col = 0;col<7;col++){
    	  	  if (columnLimits[col] != 0 && columnLimits[col] == columns[col].size()) {
	          	  columnLimits[col] -= 1;
	            }
    	  	  
    	    }
      }
    }
  }

  
  
  /**
   * Runs on a double press: a single top card first tries every foundation slot, and anything
   * else, or a foundation miss, is offered to the columns by autoMove. Nothing happens when the
   * focused tableau column is empty.
   */
  private void quickMove()
  {
    if (((this.dragOffset < 0) || (this.columns[this.dragOffset].size() != 0)) || (this.scrollOffset != 1)){
      System.out.println("PickIndex "+this.dragDepth);
      if (( this.dragDepth == 0) && (tryFoundationDrop()))
      {
        return;
      }else{
        autoMove();
        return;
      }
    }
  }
  
  /**
   * True when card2 is null, when an Ace sits under a TWO, or when card1's rank is one below
   * card2's; colour is not checked.
   */
  private static boolean isSequential(Card card1, Card card2)
  {
    if (card2 == null){
      return true;
    }else if ((card1.rank == Card.ACE) && (card2.rank == Card.TWO)){
      return true;
    }else if(card1.rank == (card2.rank-1)){
      return true;
    }
    
    return false;
  }
  
  /**
   * Like isSequential but the colours must differ too. The card2.rank != ACE test keeps a card
   * whose rank value is one below ACE from being placed on an Ace.
   */
  private static boolean isAlternatingSequential(Card card1, Card card2)
  {
    if (card2 == null){
      return true;
    }else if ((card1.rank == Card.ACE) && (card2.rank == Card.TWO) && (card1.colour != card2.colour)){
      return true;
    }else if((card1.rank == (card2.rank-1)) && (card1.colour != card2.colour) && (card2.rank != Card.ACE)){
      return true;
    }
    
    return false;
  }
  
  /**
   * Checks that each dragged card is one rank below the card before it, ignoring colour; an empty
   * or single-card drag passes.
   */
  private boolean isSequenceValid()
  {
    for (int i = 0; i < this.draggedCards.length - 1; i++)
    {
      Card cardA = this.draggedCards[i];
      Card cardB = this.draggedCards[(i + 1)];
      System.out.println("1"+"Card A" + cardB.rank+cardB.suit);
      System.out.println("1"+"Card B" + cardA.rank+cardA.suit);
      if (!isSequential(cardB, cardA)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Tries columns 0 to 6 in order as destinations for the selected run and takes the first that
   * fits, with the same cases as the keyboard move. On success the focus is left on the
   * destination; on failure it goes back to the column that was focused, and startPulse runs.
   */
  private void autoMove()
  {
    boolean flag = false;
    int u;
    idle = false;
    // The focused column is kept so it can be restored if no column accepts the run.
    u = dragOffset;
    
    
    for(int p = 0; p<7;p++){
      dragOffset = p;
      Card sourceCard;
    
      // A run topped by a King goes to the first empty column found.
      if ((this.fromColumn != -1) && (this.columns[this.fromColumn].size() != 0) && (this.columns[this.dragOffset].size() == 0)
          && this.dragDepth != 0 && ((Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth)).rank == Card.KING)
        {
    	  System.out.println("HERE 1");
          this.draggedCards = new Card[this.dragDepth + 1];
          for (int i3 = 0; i3 < this.dragDepth + 1; i3++)
          {
            Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - (this.dragDepth - i3));
            this.draggedCards[i3] = movedCard;
            
            this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - (this.dragDepth - i3));
          }
          
          
          // If the source is left with only face-down cards, its top card is turned up.
          if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
          {
            this.columnLimits[this.fromColumn] -= 1;
          }
          
          int i4 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
          int j4 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
          
          animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
        		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i4
        		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
        		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j4
                );
        
        this.fromColumn = -1;
        
        return;
        }
      else if ((this.fromColumn != -1) && (this.columns[this.fromColumn].size() != 0) && (this.columns[this.dragOffset].size() == 0)
    		  && this.dragDepth == 0 && ((Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth)).rank == Card.KING)
        {
    	  System.out.println("HERE 2");
          Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
          this.draggedCards = new Card[1];
          this.draggedCards[0] = movedCard;
          this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
          if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
          {
            this.columnLimits[this.fromColumn] -= 1;
          }
          int i6 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
          int k6 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
          
          animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
        		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size() - 1) + i6
        		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
        		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + k6
                );
          
          this.fromColumn = -1;
          this.repaint();
          return;
        }else if ((this.columns[this.dragOffset].size() != 0)) {
          if(this.dragDepth==0){
            sourceCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
          }else{
            sourceCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth);
          }
          
          Card targetCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
          
          if ((this.columns[this.fromColumn].size() != 0) &&(this.fromColumn != -1) && (isAlternatingSequential(sourceCard, targetCard))   && this.dragDepth == 0)
          {
        	  System.out.println("HERE 3");
        	  Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
              this.draggedCards = new Card[1];
              this.draggedCards[0] = movedCard;
              this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
              if ((this.columnLimits[this.fromColumn] != 0) && (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()))
              {
                this.columnLimits[this.fromColumn] -= 1;
              }
              int i7 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
              int j7 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);

              animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
            		  , this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i7
            		  , 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset 
            		  , this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j7
            		  );
              
              // Leaving the loop stops the search at the first column that accepted the move.
              flag = true;
              break;
              
          }else if ((this.columns[this.fromColumn].size() != 0) &&(this.fromColumn != -1) && isAlternatingSequential(sourceCard, targetCard)  && this.dragDepth > 0) {
        	  System.out.println("HERE 4");
              this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
              this.draggedCards = new Card[this.dragDepth + 1];
              for (int i10 = 0; i10 < this.dragDepth + 1; i10++)
              {
                Card movedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth + i10);
                this.draggedCards[i10] = movedCard;
                this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - this.dragDepth + i10);
              }
              if ((this.columnLimits[this.fromColumn] != 0) && (this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()))
              {
                this.columnLimits[this.fromColumn] -= 1;
              }
              flag = true;
              int i9 = this.columnSteps[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
              int j9 = this.columnSteps[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
              
              animateMove(0 + this.statusCode * this.fromColumn + this.cardWidth2 * this.fromColumn
              		, this.fanOffset + (this.cardStep2 * this.columns[this.fromColumn].size()) + i9
              		, 0 + this.statusCode * this.dragOffset + this.cardWidth2 * this.dragOffset
              		, this.fanOffset + (this.cardStep2 * this.columns[this.dragOffset].size()) + j9
              		);
              
              break;
          }
        }
    }
    
    if ((this.columns[this.fromColumn].size() == this.columnLimits[this.fromColumn]) && (this.columns[this.fromColumn].size() != 0))
    {
      this.columnLimits[this.fromColumn] -= 1;
    }
    // Only a failed search restores the old focus; System.gc runs after a move.
    if (!flag)
    {
      dragOffset = u;
      fromColumn = -1;
      startPulse();
    }else
    {
      System.gc();
    }
    System.out.println("trtttrtt:"+this.fromColumn);
    this.fromColumn = -1;
    repaint();
  }

  /**
   * Puts the dragged cards back: into the source column when fromColumn is set, otherwise into
   * foundation slot selectedPile, where each card overwrites the last, so the final one stays. It
   * clears both sources and unlocks input.
   */
  private void returnDraggedCards(int fromX, int fromY, int toX, int toY)
  {
    System.out.println("HERE X1");
    // The move is split into fanDepth equal steps, with the remainder added to the start. From 10
    // to 33 over 5 steps gives a step of 4 and a start of 13.
    int stepY = (toY - fromY) / this.fanDepth;
    int stepX = (toX - fromX) / this.fanDepth;
    int remX = toX - fromX - stepX * this.fanDepth;
    int remY = toY - fromY - stepY * this.fanDepth;
    this.animX = (fromX + remX);
    this.animY = (fromY + remY);
    animating3 = true;
    System.out.println("HERE X2");
    animating3 = false;
    for (int i5 = 0; i5 < this.draggedCards.length; i5++)
    {
      if (fromColumn != -1){
        columns[fromColumn].addElement(draggedCards[i5]);
      }
      else if (this.selectedPile != -1) {
        this.foundations[this.selectedPile] = this.draggedCards[i5];
      }
    }
    this.fromColumn = -1;
    this.selectedPile = -1;
    repaint();
    this.inputLocked = false;
  }
  
  /**
   * Appends draggedCards to the dragOffset column, calls saveRecord and repaints. The callers have
   * already removed the cards from their source, and they pass fan-end coordinates for the
   * animation position.
   */
  private void animateMove(int fromX, int fromY, int toX, int toY)
  {
    // The lock stops a second move from starting while this one runs.
    if (inputLocked) {
      return;
    }
    inputLocked = true;
    // From here fromColumn names the destination, so the append below goes to dragOffset's column.
    this.fromColumn = this.dragOffset;
    
    System.out.println("HERE X1"+this.fromColumn);
    
    // Start offset by the remainder, then fanDepth steps of equal size end exactly at the target.
    // From x 25 to 100 over 4 steps: step 18, remainder 3, start 28, end 100.
    int stepY = (toY - fromY) / this.fanDepth;
    int stepX = (toX - fromX) / this.fanDepth;
    int remX = toX - fromX - stepX * this.fanDepth;
    int remY = toY - fromY - stepY * this.fanDepth;
    this.animX = (fromX + remX);
    this.animY = (fromY + remY);
    animating3 = true;
    for (int i4 = 0; i4 < this.fanDepth; i4++)
    {
      this.animX += stepX;
      this.animY += stepY;
    }
    System.out.println("HERE X2"+this.fromColumn+"draggedImage.length"+this.draggedCards.length);
    animating3 = false;
    for (int i5 = 0; i5 < this.draggedCards.length; i5++)
    {
      if (this.fromColumn != -1){
        columns[fromColumn].addElement(draggedCards[i5]);
      }
      else if (this.selectedPile != -1) {
        this.foundations[this.selectedPile] = this.draggedCards[i5];
      }
    }
    // Saved after the cards are placed, so the stored game includes the move.
    saveRecord();
    System.out.println("DONE SAVE");
    
    System.out.println("DONE SAVE2");
    this.repaint();
    this.inputLocked = false;
    System.out.println("DONE SAVE3");
  }
  
  /**
   * Places the dragged cards on dragOffset's column if the rules allow. The source column has
   * already lost them, so on false the caller must return them with returnDraggedCards.
   */
  private boolean tryDropOnColumn()
  {
	  System.out.println("DROP ACROSS++++1");
      boolean flag = false;
      // An empty drag, from a press on an empty column, is refused at once.
      if(this.draggedCards.length == 0){
    	  System.out.println("DROP ACROSS????");
    	  return false;
      }
      // An empty column takes only a run whose first card is a King; all dragDepth+1 cards are
      // appended in their order.
      if ((this.fromColumn != -1) && (this.draggedCards.length != 0) && (this.columns[this.dragOffset].size() == 0)
          && (this.draggedCards.length != 0) && (this.draggedCards[0].rank == Card.KING))
        {
    	  System.out.println("DROP ACROSS 1");
          for (int i = 0; i < this.dragDepth + 1; i++)
          {
            Card droppedCard = this.draggedCards[i];
            this.columns[this.dragOffset].addElement(droppedCard);
          }
          saveRecord();
          this.fromColumn = -1;
          System.gc();
          return true;
      }else if ((this.fromColumn != -1) && (this.draggedCards.length != 0) && 
              (this.columns[this.dragOffset].size() == 0) && (this.draggedCards[0].rank == Card.KING))
          {
            System.out.println("DROP ACROSS 2");
            Card droppedCard = this.draggedCards[0];
            columns[this.dragOffset].addElement(droppedCard);
            saveRecord();
            this.fromColumn = -1;
            this.repaint();
            System.gc();
            return true;
          }else if ((this.columns[this.dragOffset].size() == 0))
          {
            return false;
          }else
          {
            
              // The run's first card must fit under the destination's top card; the rest of the
              // run goes with it unchecked.
              int pickIndex = this.dragDepth;
              Card firstCard = this.draggedCards[0];
              Card targetCard = (Card)this.columns[this.dragOffset]
                .elementAt(this.columns[this.dragOffset].size() - 1);
              System.out.println("descendingAlternating" + isAlternatingSequential(firstCard, targetCard));
              System.out.println("&dndDescendingMultiple()" + isSequenceValid());
              System.out.println("Card A"+firstCard.rank+firstCard.suit);
              System.out.println("Card B"+targetCard.rank+targetCard.suit);
              
              
              if ((this.draggedCards.length != 0) &&(this.fromColumn != -1) && (isAlternatingSequential(firstCard, targetCard)) && this.dragDepth == 0)
              {
              	Card droppedCard = this.draggedCards[0];
              	this.columns[this.dragOffset].addElement(droppedCard);
                 saveRecord();
                 flag = true;
                 this.fromColumn = -1;
              }else if ((this.draggedCards.length != 0) &&(this.fromColumn != -1) && isAlternatingSequential(firstCard, targetCard) && this.dragDepth > 0)
              {

            	  System.out.println("DROP ACROSS 4");
            	  for (int i2 = 0; i2 < this.dragDepth + 1; i2++)
                  {
                    Card droppedCard = this.draggedCards[i2];
                    this.columns[this.dragOffset].addElement(droppedCard);
                  }
            	  saveRecord();
                  this.fromColumn = -1;
                  
                  flag = true;
              }
          }
          System.out.println("DROP ACROSS end");
          this.repaint();
          if (flag) {
              System.gc();
            }
          return flag;
  }

  /**
   * Tries slots 0 to 3 in order and moves the top card of the focused column to the first that
   * takes it: an Ace to an empty slot, else the next rank of the same suit. An Ace therefore lands
   * in the lowest empty slot.
   */
  private boolean tryFoundationDrop()
  {
    boolean flag = false;
    for (int i = 0; i < 4; i++)
    {
      Card foundationRankSuit;
      // A full pile's successor is rank 0, which matches no card, so that slot refuses everything.
      if (this.foundations[i] == null)
      {
        foundationRankSuit = new Card(Card.ACE, 0);
      }
      else
      {
        foundationRankSuit = new Card((this.foundations[i]).rank, (this.foundations[i]).suit);
        if (foundationRankSuit.rank == Card.ACE){
          foundationRankSuit.rank = Card.TWO;
        }else if (foundationRankSuit.rank == Card.KING){
          foundationRankSuit.rank = 0;
        }else{
          foundationRankSuit.rank += 1;
        }
        
      }
      // An empty focused column has nothing to send, so the method ends on the first pass.
      if ((this.columns[this.dragOffset].size() == 0)){
        return false;
      }
        
      Card topCard;
          
      topCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
      // An empty slot skips any non-Ace top card and the loop moves on to the next slot.
      if (foundationRankSuit.rank == Card.ACE)
      {
    	  
    	  if (topCard.rank == Card.ACE)
          {
            this.foundations[i] = topCard;
            this.columns[this.dragOffset].removeElementAt(this.columns[this.dragOffset].size() - 1);
            this.score += 1;
            for(int col = 0;col<7;col++){
            	if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
	                this.columnLimits[col] -= 1;
            	}
            	  
              }
            this.fromColumn = -1;
            this.blinkOn = false;
            saveRecord();
            flag = true;
            break;
          }
          
      }
      else if ((topCard.rank == foundationRankSuit.rank) && (topCard.suit == foundationRankSuit.suit))
      {
        // A match takes the top card, adds 1 to score, turns up face-down tops, clears the
        // selection and blink, and saves.
        this.foundations[i] = topCard;
        this.columns[this.dragOffset].removeElementAt(this.columns[this.dragOffset].size() - 1);
        this.score += 1;
        for(int col = 0;col<7;col++){
        	if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
                this.columnLimits[col] -= 1;
        	}
        	  
          }
        flag = true;
        this.fromColumn = -1;
        this.blinkOn = false;
        saveRecord();
        break;
      }
    }
    
    // Every call checks for a win, whether a card moved or not.
    if (checkWin())
    {
      this.gameOver = true;
      this.repaint();
    }
    for(int col = 0;col<7;col++){
  	  if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
          this.columnLimits[col] -= 1;
        }
    }
    this.repaint();
    return flag;
  }

  /**
   * Reports a win once no face-down cards remain and every column runs down in rank with colours
   * alternating; the foundations are not checked. The first time it is true it records the win
   * statistics and deletes the saved game, then sets locked so later paints only return true.
   */
  private boolean checkWin()
  {
    // Any face-down card left means the game is not won.
    for(int i =0;i<7;i++){
      if (columnLimits[i] != 0)
      {
        return false;
      }
    }
    
    for(int i =0;i<7;i++){
    	if (columns[i].size() > 1)
        {
          for (int j = 0; j < columns[i].size() - 1; j++)
          {
            Card upper = (Card)this.columns[i].elementAt(j);
            Card lower = (Card)this.columns[i].elementAt(j + 1);
            // Each lower card must be exactly one rank below the card above it and of the other
            // colour.
            if (!(upper == null || (lower.rank == upper.rank - 1 && lower.colour != upper.colour))) {
              return false;
            }
          }
        }
    }
    
    // A win always scores 52, whatever the foundations hold.
    this.score = 52;
    if(!locked){
    	// The save of the winning move runs on its own thread. It has to end before the save is
    	// cleared below, or it would write the finished game back.
    	while(saving) Thread.yield();
    	String Gameid = "Yukon";
    	// The saved seconds of the game are passed on as the games-won record.
    	GameStore.saveGamesWon(GameStore.loadSavedSeconds(Gameid), Gameid);
        GameStore.loadSavedSeconds(Gameid);
        int shortestTime = GameStore.loadShortestTime(Gameid);
        // A stored shortest time of 0 means none is recorded yet, so the first win always sets it.
        if (shortestTime == 0) {
          GameStore.saveShortestTime(elapsedSeconds, Gameid);
        }else if (shortestTime > elapsedSeconds) {
          GameStore.saveShortestTime(elapsedSeconds, Gameid);
        }
        // A win adds one to the current win streak, resets the lose streak, and raises the longest
        // streak when passed.
        GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak(Gameid) + 1, Gameid);
        GameStore.saveCurrentLoseStreak(0, Gameid);
        int currentStreak = GameStore.loadCurrentWinStreak(Gameid);
        if (currentStreak > GameStore.loadLongestWinStreak(Gameid)) {
          GameStore.saveLongestWinStreak(currentStreak, Gameid);
        }
        // The date is stored as day/month/year; Calendar.MONTH counts from 0, hence the +1.
        Calendar c = Calendar.getInstance();
        String date = (new StringBuffer()).append(c
            .get(Calendar.DAY_OF_MONTH)).append("/").append(c
            .get(Calendar.MONTH) + 1).append("/").append(c
            .get(Calendar.YEAR)).toString();
        GameStore.saveHighScore(score, date, Gameid);
        // The finished game's save is removed so the next start deals a new one.
        GameStore.deleteGame(Gameid);
        // locked keeps this block to one run, although paint calls checkWin on every frame.
        locked = true;
    }
    
    return true;
  }
  
  
}
