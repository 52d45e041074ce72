/*
 * Loads the game's images once into static fields and uses a MIDP Graphics to draw four screens:
 * the theme chooser list, a centered word-wrapped message box, a full-screen message, and a
 * 16-pixel status strip of time, moves and score built from digit images. loadImages must run
 * before any drawing method, because those methods use the static images and arrays it fills
 * without checking them. drawInfoBox and drawInfoScreen share one greedy word-wrapping scheme over
 * an eight-slot line array. Each then sizes and centers its text from the widest line. In the
 * status strip, numbers are turned into digit arrays by splitDigits and drawn one digit image at a
 * time.
 */
package solitaire.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Fonts;
import solitaire.model.GameStore;

// loads images & draws them using the specified Graphics context
public final class ScreenRenderer {
	
	/**
	 * Also acts as the loaded flag for loadImages. Because loadImage returns null on failure, a
	 * missing footer resource makes every later call load the whole set again.
	 */
	static private Image footerImage = null;			   // footer image

	/**
	 * Drawn behind the text of the selected row in drawThemeList to highlight it.
	 */
	static private Image themeBackground = null;    // theme background image
	/**
	 * Parallel to themeIcons: entry i of each describes the same theme, and drawThemeList compares
	 * i with selectedY.
	 */
	static private String[] themeNames = null;	   // name of each theme
	static private Image[] themeIcons = null;   	   // theme icons
	/**
	 * Indexed by digit value, so digitImages[7] is the picture of the digit 7.
	 */
	static private Image[] digitImages = null;     // the images for the digits
	
	/**
	 * When true, drawThemeList jumps to the last page as soon as the scroll start is past zero,
	 * instead of keeping the selection on the bottom row.
	 */
	public static boolean listWrapping = false;	// if list is wrapping
	
	/**
	 * Label images for the status strip. Their widths decide where the digits after each label
	 * start.
	 */
	private static Image scoreImage=null;
	private static Image movesImage=null;
	private static Image timeImage=null;
	private static Image colonImage=null;
 
	// loads all images once
	public static void loadImages() {
		System.out.println("LOADING IMAGES  ");
	   // Every resource below is loaded only on the first successful pass. Later calls just print
	   // the two log lines.
	   if (footerImage == null) {
			footerImage = loadImage("/buttons/footer.png");

			loadImage("/buttons/yes_button.png");			
			loadImage("/buttons/no_button.png");	
			loadImage("/buttons/select_button.png");			
			loadImage("/buttons/deselect_button.png");	
			loadImage("/buttons/exit_button.png");			
			loadImage("/buttons/back_button.png");	
			loadImage("/buttons/help_button.png");			
			loadImage("/buttons/menu_button.png");
			loadImage("/buttons/undo_button.png");			
			loadImage("/buttons/ok_button.png");
			
			loadImage("/buttons/scroll_up_arrow.png");			
			loadImage("/buttons/scroll_down_arrow.png");
			loadImage("/buttons/scroll_bar.png");
			
		 	themeBackground = loadImage("/theme_select_background.png");
			loadImage("/menu_back.jpg");
		 	
			// Thirteen icons, matching the thirteen entries of themeNames. drawThemeList indexes
			// both arrays with the same i up to themeNames.length.
			themeIcons = new Image[13];
			themeIcons[0] = loadImage("/s1_icon.png");
			themeIcons[1] = loadImage("/s2_icon.png");
			themeIcons[2] = loadImage("/s3_icon.png");
			themeIcons[3] = loadImage("/s4_icon.png");
			themeIcons[4] = loadImage("/s5_icon.png");
			themeIcons[5] = loadImage("/s6_icon.png");
			themeIcons[6] = loadImage("/s7_icon.png");
			themeIcons[7] = loadImage("/s8_icon.png");
			themeIcons[8] = loadImage("/s9_icon.png");
			themeIcons[9] = loadImage("/s10_icon.png");
			themeIcons[10] = loadImage("/s11_icon.png");
			themeIcons[11] = loadImage("/s12_icon.png");
			themeIcons[12] = loadImage("/s13_icon.png");
			
			
			themeNames = new String[13];
			themeNames[0] = "Santa";
			themeNames[1] = "Winter Cabin";
			themeNames[2] = "Snowman";
			themeNames[3] = "Christmas Eve";
			themeNames[4] = "Fireplace";
			themeNames[5] = "Christmas Scene";
			themeNames[6] = "Snowflake Quilt";
			themeNames[7] = "Penguins";
			themeNames[8] = " Globe";
			themeNames[9] = "Christmas Tree";
			themeNames[10] = "Reindeer with Tree";
			themeNames[11] = "Baubles";
			themeNames[12] = "The North Pole";
			
			// Builds the paths /timeBar/0.png through /timeBar/9.png, so slot n holds the image
			// for digit n.
			digitImages = new Image[10];
			for (int num = 0; num < 10; num++) {
				digitImages[num] = loadImage("/timeBar/" + num + ".png");
			}
			movesImage=loadImage("/timeBar/moves.png");
			timeImage=loadImage("/timeBar/time.png");
			scoreImage=loadImage("/timeBar/score.png");
			colonImage=loadImage("/timeBar/colon.png");
	   }
		System.out.println("DONE LOADING IMAGES  ");
	}



	/**
	 * Clears a fixed 176 by 218 area and draws the theme rows 30 pixels apart, each with its icon
	 * at x 4 and its name to the right. The row whose index equals selectedY gets the highlight
	 * background.
	 */
	public static void drawThemeList(Graphics g, int selectedY, int listScrollY) {	
		System.out.println("DRAW LIST FROM UIWIDGETS selectedY listScrollY " + selectedY + " " + listScrollY);
		
	    g.setFont(Fonts.menuFont);
	    String text;

	    // background colour
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, 176, 218);

	    int drawYPos = 0;
	    // A page holds six 30-pixel rows. This count decides both when scrolling starts and how
	    // far back the wrapped view begins.
	    int numRowsPerPage = 6;
	   
	    System.out.println("BoardConstants.THEME_LIST_TEXT_SPACE30menuTextSpace" + 30);
	    System.out.println("NUM ROWS PER PAGE " +  numRowsPerPage);
	    
	    int numEntriesMax = numRowsPerPage;	    
	  	
	    // endIndex is the index of the first row drawn, despite its name. By default it starts at
	    // the caller's scroll position.
	    int endIndex = listScrollY;

	    // Keeps the selection on the bottom row of the page. For example, selectedY 8 gives 8 + 1
	    // - 6 = 3, so rows 3 to 8 fill the six slots.
	    if (selectedY + 1 > numEntriesMax && !listWrapping) {
	    	endIndex = selectedY + 1 - numEntriesMax;
	    } 	  	  
	  	  
	  	// when wrapping, show the last page
	    if (endIndex > 0) {
	    	if(listWrapping){
	    		// With 13 themes this is 13 - 6 = 7, which shows themes 7 to 12 as the last page.
	    		endIndex = themeNames.length - numEntriesMax;
	    	}
	    }	    
	    	    
	    // Draws from endIndex through the end of the list, not just six rows. Rows past the page
	    // simply land lower on the canvas.
	    for (int i = endIndex; i < themeNames.length; i++) {
	      text = themeNames[i];
	      Image perkImage = themeIcons[i];
	      g.setColor(255, 255, 255);
	       
	      if (i != selectedY) {
	    	// The text's y centers the font in the 30-pixel row and shifts by half the gap between
	    	// 30 and the icon width. With a 14-pixel font and a 26-pixel icon, row 0 gives 4 + 8 -
	    	// 2 + 1 = 11.
	    	g.drawString(text,
	      	               perkImage.getWidth() + 10,
	      	               4 + drawYPos*30 + (30 - g.getFont().getHeight()) / 2 - (30 - perkImage.getWidth())/2 + 1, Graphics.TOP | Graphics.LEFT);
	        g.drawImage(perkImage,
	        		       4,
	        		       4 + drawYPos*30, Graphics.TOP | Graphics.LEFT);
	      } else {
	    	// The highlight image starts 2 pixels left of the text column (icon width + 8 versus +
	    	// 10). It is drawn before the text so the name stays on top.
	    	g.drawImage(themeBackground,
		                   perkImage.getWidth() + 8,
		                   4 + drawYPos*30, Graphics.TOP | Graphics.LEFT);
	      	g.drawString(text,
                         perkImage.getWidth() + 10,
                         4 + drawYPos*30 + 
                         (30 - g.getFont().getHeight()) / 2 - (30 - perkImage.getWidth())/2 + 1, Graphics.TOP | Graphics.LEFT);
	        g.drawImage(perkImage,
	                   4,
	                   4 + drawYPos*30, Graphics.TOP | Graphics.LEFT);
	      }
	      // Counts rows actually drawn, so the first drawn entry always sits at the top of the
	      // page whatever endIndex is.
	      drawYPos++;
	    }
	  }
	  
	  
	 /**
	  * Wraps text into up to eight lines, then draws a black rounded box with a white edge just
	  * above y 168 on a 176-pixel-wide layout. Each line is centered horizontally inside the box.
	  */
	 public static void drawInfoBox(Graphics g,GameScreen guiContainer,String text) {
		 System.out.println("drawInfo "+text);
		  int stringWidth = 0;
		  
		  // At most eight wrapped lines. Once all eight are full, any remaining words find no slot
		  // and are not drawn.
		  String[] lines = new String[8];
		  
		  int totalHeight = 0;
		  g.setFont(Fonts.infoFont);

		  // fit text in box
		  // 2 lines <-- split text in roughly half, don't break words
		  Vector splitString = GameStore.split(text, " ");
	
		  
		  // max wrap width for text (short box)
		  int wrapWidth = 136;
	
		  // Medium-length text is split into roughly two equal lines. For example, a text 160
		  // pixels wide lies between 106 and 204, so the wrap width becomes 160 / 2 + 20 = 100.
		  if(g.getFont().stringWidth(text) > wrapWidth - 30 && g.getFont().stringWidth(text) < wrapWidth + wrapWidth/2) {
		     wrapWidth = g.getFont().stringWidth(text)/2 + 20;		  
		     int count = 0;
		     for (int i = 0; i < splitString.size(); i++) {
		        // Greedy fill: each word goes onto line count if it fits under wrapWidth, or else
		        // starts the next empty slot. count follows the last slot touched, so earlier
		        // lines are never revisited.
		        for (int j = count; j < lines.length; j++) {
		           if (count != j) {
		              count = j;
		           }
		           if(lines[j] == null) {
		              lines[j] = splitString.elementAt(i) + " ";
		              // Setting j to lines.length ends the inner loop once the word is placed, so
		              // each word lands in exactly one slot.
		              j = lines.length;
		           }
		           else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < wrapWidth){
		              lines[j] = lines[j] + splitString.elementAt(i) + " ";
		              j = lines.length;
		           }
		        }
		     }
		  } else {
		      // Very short or long text uses a fixed 130-pixel wrap, which may give one line or
		      // many.
		      wrapWidth = 130;
		      int count = 0;
		      for (int i = 0; i < splitString.size(); i++) {
		         for (int j = count; j < lines.length; j++) {
		            if (count != j) {
		               count = j;
		            }
		            if(lines[j] == null) {
		               lines[j] = splitString.elementAt(i) + " ";
		               j = lines.length;
		            }
		            else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < wrapWidth){
		               lines[j] = lines[j] + splitString.elementAt(i) + " ";
		               j = lines.length;
		            }
		         }
		      }
		   }	

		  // a single wide line is rewrapped to a narrower width
		  if(lines[1] == null && g.getFont().stringWidth(lines[0]) > 78){
			     wrapWidth = 71;
			     int count = 0;
			     // Slots fill in order, so a null lines[1] means every later slot is null too.
			     // Clearing lines[0] lets the loop rebuild all lines from the first word at the
			     // narrower 71-pixel width.
			     lines[0] = null;
			     
			     for (int i = 0; i < splitString.size(); i++) {
			        for (int j = count; j < lines.length; j++) {
			           if (count != j) {
			              count = j;
			           }
			           if(lines[j] == null) {
			              lines[j] = splitString.elementAt(i) + " ";
			              j = lines.length;
			           }
			           else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < wrapWidth){
			              lines[j] = lines[j] + splitString.elementAt(i) + " ";
			              j = lines.length;
			           }
			        }
			     }
       }

		  // draw messageBox background	  
		  int boxHeight = 22;
		  // determine largest string width
		  stringWidth = g.getFont().stringWidth(lines[0]);
		  // Finds the widest line to size the box. Slots 2 to 7 also skip empty strings, and each
		  // line keeps the trailing space added when it was built.
		  if (lines[1] != null) {
		     if(stringWidth < g.getFont().stringWidth(lines[1])) {
		        stringWidth = g.getFont().stringWidth(lines[1]);
		     } 
		  }
		  
		  if (lines[2] != null) {
		     if(lines[2].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[2])) {
		           stringWidth = g.getFont().stringWidth(lines[2]);
		        }
		     }
		  }
		  if (lines[3] != null) {
		     if(lines[3].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[3])) {
		           stringWidth = g.getFont().stringWidth(lines[3]);
		        }
		     }
		  }
		  if (lines[4] != null) {
		     if(lines[4].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[4])) {
		           stringWidth = g.getFont().stringWidth(lines[4]);
		        }
		     }
		  }
		  if (lines[5] != null) {
		     if(lines[5].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[5])) {
		           stringWidth = g.getFont().stringWidth(lines[5]);
		        }
		     }
		  }
		  if (lines[6] != null) {
		     if(lines[6].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[6])) {
		           stringWidth = g.getFont().stringWidth(lines[6]);
		        }
		     }
		  }
		  if (lines[7] != null) {
		     if(lines[7].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[7])) {
		           stringWidth = g.getFont().stringWidth(lines[7]);
		        }
		     }
		  }
		  // Three pixels of padding on top of the widest line's width.
		  stringWidth += 3;
		  
		  if("en".compareTo("zh") == 0) {
			  stringWidth += 6;
		  }
		  // The line count is the index of the highest non-null slot plus one. Because slots fill
		  // in order, this equals the number of wrapped lines.
		  totalHeight = 1;
		  if(lines[1] != null) {
			  totalHeight = 2;
		  }
		  if(lines[2] != null) {
			  totalHeight = 3;
		  }
		  if(lines[3] != null) {
			  totalHeight = 4;
		  }
		  if(lines[4] != null) {
			  totalHeight = 5;
		  }
		  if(lines[5] != null) {
			  totalHeight = 6;
		  }
		  if(lines[6] != null) {
			  totalHeight = 7;
		  }
		  if(lines[7] != null) {
			  totalHeight = 8;
		  }
		  // Each line takes the font height plus 3 pixels. For example, two lines in a 12-pixel
		  // font give 2 * 15 = 30.
		  totalHeight *= (g.getFont().getHeight() + 3);
		  // white outline
		  g.setColor(254,254,254);
		  // The white outline is 2 pixels wider and taller on each side than the box start. With
		  // totalHeight 30, its top is 168 - 30 - 22 - 2 = 114.
		  g.fillRoundRect((176 - stringWidth) / 2 -2, 168 - totalHeight - boxHeight -2  ,stringWidth + 8, totalHeight + 8, 8, 8);

		  // black box for infoBox
		  g.setColor(0,0,0);
		  // The black box is inset by 1 pixel from the outline on every side, because it is 2
		  // pixels narrower and shorter and starts 1 pixel later. That leaves a 1-pixel white
		  // edge.
		  g.fillRoundRect((176 - stringWidth) / 2 -1, 168 - 1 - totalHeight - boxHeight  ,stringWidth + 6, totalHeight + 6, 8, 8);

		  // text
		  g.setColor(254,254,254);
		  // Centers the box width in the container, then centers this line within the box width,
		  // plus a fixed 4 + 1 pixel offset.
		  g.drawString(lines[0], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					   (stringWidth - g.getFont().stringWidth(lines[0])) / 2 + 1,
					   168 - totalHeight + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);

		  if(lines[1] != null) {
			 if(lines[1].compareTo("") != 0) {
				g.drawString(lines[1], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
						     (stringWidth - g.getFont().stringWidth(lines[1])) / 2 + 1,
						     168 - totalHeight + (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		  }
		  if(lines[2] != null) {
			 if(lines[2].compareTo("") != 0) {
				g.drawString(lines[2], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[2])) / 2 + 1,
						     168 - totalHeight + 2 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[3] != null) {
			 if(lines[3].compareTo("") != 0) {
				g.drawString(lines[3], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[3])) / 2 + 1,
						     168 - totalHeight + 3 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[4] != null) {
			 if(lines[4].compareTo("") != 0) {
				g.drawString(lines[4], (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[4])) / 2 + 1,
						     168 - totalHeight + 4 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[5] != null) {
			 if(lines[5].compareTo("") != 0) {
				g.drawString(lines[5], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[5])) / 2 + 1,
						     168 - totalHeight + 5 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[6] != null) {
			 if(lines[6].compareTo("") != 0) {
				g.drawString(lines[6], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[6])) / 2 + 1,
						     168 - totalHeight + 6 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[7] != null) {
			 if(lines[7].compareTo("") != 0) {
				g.drawString(lines[7], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[7])) / 2 + 1,
						     168 - totalHeight + 7 * (g.getFont().getHeight() + 3) + 2 - boxHeight, Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if("en".compareTo("zh") == 0) {
			 g.setFont(Fonts.defaultFont);
		  }

	 }

	 // full screen info box
	 public static void drawInfoScreen(Graphics g,GameScreen guiContainer,String text) {
		 System.out.println("drawInfo "+text);
		  int stringWidth = 0;
		  
		  String[] lines = new String[8];
		  
		  int totalHeight = 0;
		  // The wrap width follows the container. With a width of 176 it is 136, the same width
		  // drawInfoBox uses as its fixed start.
		  int wrapWidth = guiContainer.getWidth() - 40;
		  g.setFont(Fonts.infoFont);

		  // fit text in box
		  // 2 lines <-- split text in roughly half, don't break words
		  Vector splitString = GameStore.split(text, " ");
		 
		  // The same two-line split as in drawInfoBox, but with the limit held in halfWidth, so
		  // wrapWidth stays at the container-based value for the rewrap test below.
		  if(g.getFont().stringWidth(text) > wrapWidth - 30 && g.getFont().stringWidth(text) < wrapWidth + wrapWidth/2) {
		     int halfWidth = g.getFont().stringWidth(text)/2 + 20;		  
		     int count = 0;
		     for (int i = 0; i < splitString.size(); i++) {
		        for (int j = count; j < lines.length; j++) {
		           if (count != j) {
		              count = j;
		           }
		           if(lines[j] == null) {
		              lines[j] = splitString.elementAt(i) + " ";
		              j = lines.length;
		           }
		           else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < halfWidth){
		              lines[j] = lines[j] + splitString.elementAt(i) + " ";
		              j = lines.length;
		           }
		        }
		     }
		  } else {
	            // Other lengths wrap at 6 pixels under wrapWidth, which is 130 for a 176-pixel
	            // container.
	            int count = 0;
	            for (int i = 0; i < splitString.size(); i++) {
	               for (int j = count; j < lines.length; j++) {
	                  if (count != j) {
	                     count = j;
	                  }
	                  if(lines[j] == null) {
	                     lines[j] = splitString.elementAt(i) + " ";
	                     j = lines.length;
	                  }
	                  else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < wrapWidth -6){
	                     lines[j] = lines[j] + splitString.elementAt(i) + " ";
	                     j = lines.length;
	                  }
	               }
	            }
		   }

		  // a single wide line is rewrapped to a narrower width
		  if(lines[1] == null && g.getFont().stringWidth(lines[0]) > wrapWidth /2+10){
			     // For a 176-pixel container, a lone line wider than 136 / 2 + 10 = 78 is
			     // rewrapped at 136 / 2 + 3 = 71, the same numbers drawInfoBox uses as constants.
			     wrapWidth =  wrapWidth /2+3;
			     int count = 0;
			     lines[0] = null;
			     
			     for (int i = 0; i < splitString.size(); i++) {
			        for (int j = count; j < lines.length; j++) {
			           if (count != j) {
			              count = j;
			           }
			           if(lines[j] == null) {
			              lines[j] = splitString.elementAt(i) + " ";
			              j = lines.length;
			           }
			           else if (g.getFont().stringWidth(lines[j] + splitString.elementAt(i)) < wrapWidth){
			              lines[j] = lines[j] + splitString.elementAt(i) + " ";
			              j = lines.length;
			           }
			        }
			     }
		  }

		  int boxHeight = 22;
		  // determine largest string width
		  stringWidth = g.getFont().stringWidth(lines[0]);
		  if (lines[1] != null) {
		     if(stringWidth < g.getFont().stringWidth(lines[1])) {
		        stringWidth = g.getFont().stringWidth(lines[1]);
		     } 
		  }
		  if (lines[2] != null) {
		     if(lines[2].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[2])) {
		           stringWidth = g.getFont().stringWidth(lines[2]);
		        }
		     }
		  }
		  if (lines[3] != null) {
		     if(lines[3].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[3])) {
		           stringWidth = g.getFont().stringWidth(lines[3]);
		        }
		     }
		  }
		  if (lines[4] != null) {
		     if(lines[4].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[4])) {
		           stringWidth = g.getFont().stringWidth(lines[4]);
		        }
		     }
		  }
		  if (lines[5] != null) {
		     if(lines[5].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[5])) {
		           stringWidth = g.getFont().stringWidth(lines[5]);
		        }
		     }
		  }
		  if (lines[6] != null) {
		     if(lines[6].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[6])) {
		           stringWidth = g.getFont().stringWidth(lines[6]);
		        }
		     }
		  }
		  if (lines[7] != null) {
		     if(lines[7].compareTo("") != 0) {
		        if(stringWidth < g.getFont().stringWidth(lines[7])) {
		           stringWidth = g.getFont().stringWidth(lines[7]);
		        }
		     }
		  }
		  stringWidth += 3;
		  
		  if("en".compareTo("zh") == 0) {
			  stringWidth += 6;
		  }
		  totalHeight = 1;
		  if(lines[1] != null) {
			  totalHeight = 2;
		  }
		  if(lines[2] != null) {
			  totalHeight = 3;
		  }
		  if(lines[3] != null) {
			  totalHeight = 4;
		  }
		  if(lines[4] != null) {
			  totalHeight = 5;
		  }
		  if(lines[5] != null) {
			  totalHeight = 6;
		  }
		  if(lines[6] != null) {
			  totalHeight = 7;
		  }
		  if(lines[7] != null) {
			  totalHeight = 8;
		  }

		  // Height used only for vertical centering below. Its step of font height + 3 is smaller
		  // than the +5 step used to place the lines.
		  totalHeight *= (g.getFont().getHeight() + 3);
		  // white outline
		  g.setColor(254,254,254);
		  g.setColor(255,255,255);
		  // Fills the whole container in white. The black box drawn next covers all but a 2-pixel
		  // border.
		  g.fillRoundRect(0 , 0 ,guiContainer.getWidth(), guiContainer.getHeight() , 8, 8);

		  // black box for infoBox
		  g.setColor(0,0,0);
		  // Inset by 2 pixels on each side, so width and height shrink by 4.
		  g.fillRoundRect(0 +2, 0+2  , guiContainer.getWidth() -4, guiContainer.getHeight() -4, 8, 8);

		  // text
		  g.setColor(254,254,254);
		  // Vertically centers the block. With a 218-pixel container and totalHeight 30, the first
		  // line's top is (218 - 30 + 2) / 2 = 95.
		  g.drawString(lines[0], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					   (stringWidth - g.getFont().stringWidth(lines[0])) / 2 + 1,
					   (guiContainer.getHeight()-totalHeight+2)/2, Graphics.TOP | Graphics.LEFT);

		  if(lines[1] != null) {
			 if(lines[1].compareTo("") != 0) {
				// Lines here step by font height + 5, so k lines down means k times that step.
				g.drawString(lines[1], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
						     (stringWidth - g.getFont().stringWidth(lines[1])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
		
			 }
		  }
		  if(lines[2] != null) {
			 if(lines[2].compareTo("") != 0) {
				g.drawString(lines[2], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[2])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + ((g.getFont().getHeight() + 3 + 2)<<1), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[3] != null) {
			 if(lines[3].compareTo("") != 0) {
				g.drawString(lines[3], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[3])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + 3 * (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[4] != null) {
			 if(lines[4].compareTo("") != 0) {
				g.drawString(lines[4], (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[4])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + 4 * (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[5] != null) {
			 if(lines[5].compareTo("") != 0) {
				g.drawString(lines[5], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[5])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + 5 * (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[6] != null) {
			 if(lines[6].compareTo("") != 0) {
				g.drawString(lines[6], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[6])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + 6 * (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if(lines[7] != null) {
			 if(lines[7].compareTo("") != 0) {
				g.drawString(lines[7], 4 + (guiContainer.getWidth() - stringWidth) / 2 + 
					         (stringWidth - g.getFont().stringWidth(lines[7])) / 2 + 1,
						     (guiContainer.getHeight()-totalHeight+2)/2 + 7 * (g.getFont().getHeight() + 3 + 2), Graphics.TOP | Graphics.LEFT);
			 }
		   }
		  if("en".compareTo("zh") == 0) {
			 g.setFont(Fonts.defaultFont);
		  }

	 }

	/**
	 * Loads an image resource by absolute path from the application's resources. If an IOException
	 * occurs it returns null and nothing is reported.
	 */
	private static Image loadImage(String image) {
		Image m_image = null;
		try {	
			m_image = Image.createImage(image);
		} catch (IOException e) {

		}
		return m_image;
	}
	/**
	 * Draws a black strip 16 pixels high across the top, then time as minutes:seconds from x 9,
	 * moves at x 62 and score at x 120. Every image it uses comes from loadImages, which must have
	 * run first.
	 */
	protected static void drawTimeBar(Graphics g,GameScreen guiContainer,int seconds,int moves,int points){
		int lineHeight=movesImage.getHeight();
		g.setColor(0, 0, 0);
		g.fillRect(0,0, guiContainer.getWidth(),16);
		
		// A moves value of -1 is shown as 0.
		if (moves==-1) {
			moves = 0;
		}

		int movesLabelWidth=movesImage.getWidth();
		int timeLabelWidth=timeImage.getWidth(); 
		int scoreLabelWidth=scoreImage.getWidth();
		int colonImageWidth=colonImage.getWidth();
		
		int secondsWidth = digitsWidth(seconds);
		int movesWidth = digitsWidth(moves);
		int scoreWidth = digitsWidth(points);
		
		int x=9;
		// All label and digit images share this y, which vertically centers the time label in the
		// 16-pixel strip.
		int y=(16-timeImage.getHeight())/2;
		
	    g.drawImage(timeImage,x,y, Graphics.TOP | Graphics.LEFT);
		x=x+timeLabelWidth;
		
		// For example, 125 seconds gives minutes 2 and remaining seconds 5. With the zero padding
		// below, the strip shows 2:05.
		int minutes=seconds/60;
	    int remainingSeconds=seconds%60;
	    
    	int displayDigits[] = splitDigits (minutes);
    	for (int z = 0; z < displayDigits.length; z++) {
			g.drawImage (digitImages[displayDigits[z]], x, y, Graphics.TOP | Graphics.LEFT);
			x=x+(digitImages[displayDigits[z]].getWidth());
		}
    
    	g.drawImage(colonImage,x,y, Graphics.TOP | Graphics.LEFT);
		x=x+colonImageWidth;
		
		displayDigits = splitDigits (remainingSeconds);
		// pad single-digit seconds with a leading zero
    	if (displayDigits.length == 1) {
				g.drawImage (digitImages[0], x, y, Graphics.TOP | Graphics.LEFT);
				x=x+(digitImages[0].getWidth());
	
    	}
    	
    	for (int z = 0; z < displayDigits.length; z++) {
			g.drawImage (digitImages[displayDigits[z]], x, y, Graphics.TOP | Graphics.LEFT);
			x=x+(digitImages[displayDigits[z]].getWidth());
		}
    	/*********** DRAW MOVES ************/
    	if(guiContainer.getWidth() > 128){
    		// The moves counter is drawn only when the container is wider than 128 pixels, at a
    		// fixed x of 62.
    		x=62;
    		g.drawImage(movesImage,x,y, Graphics.TOP | Graphics.LEFT);
			x=x+movesLabelWidth;
			 displayDigits = splitDigits (moves);
	    	
	    	for (int z = 0; z < displayDigits.length; z++) {
				g.drawImage (digitImages[displayDigits[z]], x, y, Graphics.TOP | Graphics.LEFT);
				x=x+(digitImages[displayDigits[z]].getWidth());
			}
    	}
    	
    	/*********** DRAW SCORE ************/
    	int scoreX = 120;
    	// Score always starts at x 120 whatever the container width, and its digits extend to the
    	// right.
    	g.drawImage(scoreImage,scoreX,y, Graphics.TOP | Graphics.LEFT);
		scoreX=scoreX+scoreLabelWidth;
		 displayDigits = splitDigits (points);
    	
    	for (int z = 0; z < displayDigits.length; z++) {
			g.drawImage (digitImages[displayDigits[z]], scoreX, y, Graphics.TOP | Graphics.LEFT);
			scoreX=scoreX+(digitImages[displayDigits[z]].getWidth());
		}
		
	}

	/**
	 * Turns a number into its decimal digits in order, for example 307 becomes {3, 0, 7}. A minus
	 * sign leaves its slot at 0, so -5 becomes {0, 5}.
	 */
	private static int [] splitDigits (int points)
	{
		String ppoints = points + "";
    
		int digits [] = new int[ppoints.length ()];
    
    	for (int z = 0; z < ppoints.length(); z++) {
    		String t = ppoints.substring (z, z+1);
    		// Skipping the minus sign keeps Integer.parseInt from failing on it.
    		if (!t.equals ("-")) {
    			digits[z] = Integer.parseInt (ppoints.substring (z, z+1));
    		}
    	}
    	return digits;
	}
	
	/**
	 * Sums the widths of the digit images for a number's decimal digits and ignores any minus
	 * sign. For example, 42 gives the width of digit 4 plus the width of digit 2.
	 */
	private static int digitsWidth (int points)
	{
		int totalWidth = 0;
		String ppoints = points + "";
    	
    	for (int z = 0; z < ppoints.length(); z++) {
    		String st = ppoints.substring (z, z+1);
    		if (!st.equals ("-")) {
    			int ss = Integer.parseInt (ppoints.substring (z, z+1));
    			
    			// Reads digitImages, so this needs loadImages to have filled them first.
    			totalWidth += digitImages[ss].getWidth();
    		}
    	}
    	return totalWidth;
	}


}
