/*
 * Saves and restores solitaire game state in MIDP record stores, and also deals, shuffles, splits
 * strings, caches card images and draws a wrapped message box. Per-game stores are named from the
 * game key plus a suffix. The store named by the key alone holds a save version in record 1, and
 * that version is the record slot each versioned save and load uses. saveStacks advances the
 * version, so the other versioned saves of one snapshot land in the slot it fills only when they
 * run after it, and decrementSaveVersion steps back for undo. Piles are written as comma-joined
 * fields where each card is its suit digit followed by its rank and an empty field stands for
 * null.
 */
package solitaire.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import solitaire.Fonts;

/**
 * <p>Title: Store Load Manipulation </p>
 * <p>Description: Encapsulation of methods for storage and loading data. Most
 * methods involve saving/retrieving specific data from the RecordStore</p>
 */
public final class GameStore {
    /**
     * Read by loadSaveVersion: while it is true, a stored version of 1 is reported as 25 when the
     * Stack store holds exactly 25 records.
     */
    public static boolean undoRestoring = false;
    /**
     * Image cache for loadCardImages, keyed by the strings "1" to "52"; its contents belong to the
     * set in currentSelectedCardSet.
     */
    private static Hashtable cardImages=null;
    /**
     * Set whose images the cache holds; the cache starts null, so the first call to loadCardImages
     * always loads, even for set 0.
     */
    private static int currentSelectedCardSet = 0;
    /**
     * deleteGame sets this to -1; no other method in this class reads or changes it.
     */
    public static int undosLeft=0;

    /**
     * Word-wraps arg into at most eight rows and draws them, each centred, inside a rounded box
     * whose height grows upward with the number of rows while its bottom edge stays fixed. The
     * font is set to Fonts.messageFont first, so every width measured below uses that font.
     */
    public static   void drawMessage(Graphics g,String arg) {
        // One slot per text row; a word that finds no room once row 7 is full is dropped, because
        // the placement loops stop at grid.length.
        String [] grid=new String[8];
        g.setFont(Fonts.messageFont);
        // Words come from splitting on single spaces, so two spaces in a row give an empty word
        // that still takes part in the wrap.
        Vector temp=GameStore.split(arg," ");
        int row=0;
        int height,width;
        // A message between 106 and 204 pixels wide (both exclusive) is wrapped at half its width
        // plus 20, which tends to give two balanced rows; e.g. a 150-pixel message gets a limit of
        // 20 + 75 = 95.
        if ((g.getFont().stringWidth(arg) > 106)&&(g.getFont().stringWidth(arg) < 204)) {
            int utilizableWidth = 20 + (g.getFont().stringWidth(arg))/2;
            for (int t=0;t<temp.size();t++) {
                // row holds the last row touched, so each word starts at the current row and never
                // goes back to an earlier one; setting r to grid.length ends the inner loop as
                // soon as the word is placed.
                for (int r=row;r<grid.length;r++) {
                    if (row!=r)
                        row=r;
                    if (grid[r]==null) {
                        grid[r]=temp.elementAt(t).toString()+" ";
                        r=grid.length;
                    } else {
                        // The fit test measures the row plus the new word without its trailing
                        // space, and the limit is exclusive; a word that does not fit moves on to
                        // the next row.
                        if (g.getFont().stringWidth(grid[r]+temp.elementAt(t).toString()) < utilizableWidth) {
                            grid[r]=grid[r]+temp.elementAt(t).toString()+" ";
                            r=grid.length;
                        }
                    }
                }
            }
        } else {
            // Shorter and longer messages use a fixed limit of 130; e.g. a row holding "Game "
            // accepts "Over" only when the measured width of "Game Over" is under 130.
            for (int t=0;t<temp.size();t++) {
                for (int r=row;r<grid.length;r++) {
                    if (row!=r)
                        row=r;
                    if (grid[r]==null) {
                        grid[r]=temp.elementAt(t).toString()+" ";
                        r=grid.length;
                    } else {
                        if (g.getFont().stringWidth(grid[r]+temp.elementAt(t).toString()) < 130) {
                            grid[r]=grid[r]+temp.elementAt(t).toString()+" ";
                            r=grid.length;
                            }
                        }
                    }
                }
            }
        // A single row wider than 78 is wrapped again with a limit of 71 to give two or more
        // narrower rows. Clearing grid[0] empties the whole grid, since grid[1] is already null,
        // and row restarts at 0.
        if ((grid[1]==null)&&(g.getFont().stringWidth(grid[0]) > 78)) {
            int utilizableWidth = 71;
            row=0;
            grid[0]=null;

            for (int t=0;t<temp.size();t++) {
                for (int r=row;r<grid.length;r++) {
                    if (row!=r)
                        row=r;
                    if (grid[r]==null) {
                        grid[r]=temp.elementAt(t).toString()+" ";
                        r=grid.length;
                    } else {
                        if (g.getFont().stringWidth(grid[r]+temp.elementAt(t).toString()) < utilizableWidth) {
                            grid[r]=grid[r]+temp.elementAt(t).toString()+" ";
                            r=grid.length;
                        }
                    }
                }
            }
        }

        // The box width is the widest row plus 3. Every filled row ends with a space, so its
        // measured width includes that space.
        int fullWidth=g.getFont().stringWidth(grid[0]);
        if ((grid[1]!=null)&&(fullWidth<g.getFont().stringWidth(grid[1])))
            fullWidth=g.getFont().stringWidth(grid[1]);
        if ((grid[2]!=null)&&(grid[2].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[2])))
            fullWidth=g.getFont().stringWidth(grid[2]);
         if ((grid[3]!=null)&&(grid[3].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[3])))
            fullWidth=g.getFont().stringWidth(grid[3]);
         if ((grid[4]!=null)&&(grid[4].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[4])))
            fullWidth=g.getFont().stringWidth(grid[4]);
         if ((grid[5]!=null)&&(grid[5].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[5])))
            fullWidth=g.getFont().stringWidth(grid[5]);
         if ((grid[6]!=null)&&(grid[6].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[6])))
            fullWidth=g.getFont().stringWidth(grid[6]);
         if ((grid[7]!=null)&&(grid[7].compareTo("")!=0)&&(fullWidth<g.getFont().stringWidth(grid[7])))
            fullWidth=g.getFont().stringWidth(grid[7]);

        fullWidth+=3;
        if("en".compareTo("zh")==0)
          fullWidth+=6;

        width = fullWidth;

        // rows ends as one more than the highest non-null index; rows are filled in order, so this
        // is the number of filled rows.
        int rows = 1;
        if (grid[1]!=null) rows = 2;
        if (grid[2]!=null) rows = 3;
        if (grid[3]!=null) rows = 4;
        if (grid[4]!=null) rows = 5;
        if (grid[5]!=null) rows = 6;
        if (grid[6]!=null) rows = 7;
        if (grid[7]!=null) rows = 8;

        // Each row takes the font height plus 3; e.g. a 12-pixel font and 2 rows give a height of
        // 30.
        int fullHeight = (g.getFont().getHeight()+3)*(rows);
        height = fullHeight;
        g.setColor(254,254,254);
        // x centres a box of this width in 176 pixels. The white box starts 2 left of x and is 8
        // wider, and the black box starts 1 left and is 6 wider, so a white frame one pixel thick
        // surrounds the black area.
        int x=(176-width)/2;
        // With height h the white box runs from y = 122 - h to 130 and the black one from 123 - h
        // to 129, so added rows push the top up and the bottom never moves.
        g.fillRoundRect(x-2,146-height-22-2, width+8, height+8, 8,8);
        g.setColor(0,0,0);
        g.fillRoundRect(x-1, 146-height-1-22, width+8-2, 8+height-2, 8,8);
        // Text is drawn in the frame's near-white; the first row's top is at 124 - h, two pixels
        // below the white box's top.
        g.setColor(0xfe, 0xfe, 0xfe);
        // Each row is centred within the box and placed at (font height + 3) times its row index
        // below the top.
        g.drawString(grid[0],x+4+(width-g.getFont().stringWidth(grid[0]))/2+1,146-height+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[1]!=null)&&(grid[1].compareTo("")!=0)) g.drawString(grid[1],x+4+(width-g.getFont().stringWidth(grid[1]))/2+1,146-height+(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[2]!=null)&&(grid[2].compareTo("")!=0)) g.drawString(grid[2],x+4+(width-g.getFont().stringWidth(grid[2]))/2+1,146-height+2*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[3]!=null)&&(grid[3].compareTo("")!=0)) g.drawString(grid[3],x+4+(width-g.getFont().stringWidth(grid[3]))/2+1,146-height+3*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[4]!=null)&&(grid[4].compareTo("")!=0)) g.drawString(grid[4],x+4+(width-g.getFont().stringWidth(grid[4]))/2+1,146-height+4*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[5]!=null)&&(grid[5].compareTo("")!=0)) g.drawString(grid[5],x+4+(width-g.getFont().stringWidth(grid[5]))/2+1,146-height+5*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[6]!=null)&&(grid[6].compareTo("")!=0)) g.drawString(grid[6],x+4+(width-g.getFont().stringWidth(grid[6]))/2+1,146-height+6*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);
        if ((grid[7]!=null)&&(grid[7].compareTo("")!=0)) g.drawString(grid[7],x+4+(width-g.getFont().stringWidth(grid[7]))/2+1,146-height+7*(g.getFont().getHeight()+3)+2-22,Graphics.TOP|Graphics.LEFT);

        if("en".compareTo("zh")==0)
          g.setFont(Fonts.defaultFont);
    }

    /**
     * Returns a new Vector holding every card of deck in random order; deck itself is only read.
     * Each step moves a uniformly chosen element of the remaining pool to the end of the result,
     * so every order is equally likely under the generator. An empty deck gives an empty Vector.
     */
    public static Vector shuffle(Card [] deck){
        Vector v=new Vector();
        Vector shuffled=new Vector();
        Random r=new Random();
        for (int t=0;t<deck.length;t++) {
            v.addElement(deck[t]);
        }
        // The pool shrinks by one each pass, so nextInt always gets a positive bound and the loop
        // runs deck.length times.
        while(v.size()!=0) {
            int v4=r.nextInt(v.size());
            System.out.println("shuffled.addElement(v.elementAt("+v4+"));");
            System.out.println("v.removeElementAt("+v4+");");
            shuffled.addElement(v.elementAt(v4));
            v.removeElementAt(v4);
       }

        for (int t=0;t<deck.length;t++) {
            shuffled.elementAt(t);
        }
        return shuffled;
    }

    /**
     * Returns the image table for cardSet and loads it only when the set differs from the one
     * cached. A call for the cached set returns the same table without touching any file.
     */
    public static Hashtable loadCardImages(int cardSet) {
        if(cardSet == currentSelectedCardSet && cardImages != null) {
            return cardImages;
        }
        // The table is created once and refilled in place for a new set, so any caller holding the
        // returned reference sees the new images.
        if (cardImages==null)
           cardImages=new Hashtable();
          String cardPath = "/cards/" + cardSet + "/";

          // Keys run from "1" to "52": value 0..12 gives index 1..13 and each suit adds 13; e.g.
          // suit 2 and value 10 give 11 + 26 = 37, read from /cards/<set>/37.png.
          for (int suit=0;suit<4;suit++) {
              for (int value=0;value<13;value++) {
                  int index=value+1;
                  try {
                      System.out.println("Card is:" + (index+(suit*13)));
                      cardImages.put(""+(index+(suit*13)),Image.createImage(cardPath + (index+(suit*13))+".png"));
                  } catch (Exception e) {
                      System.out.println("Error Loading Image to hashtable" + e);
                  }
              }
          }

        // Recorded even when some images failed, so the next call for this set returns the cache
        // without loading again.
        currentSelectedCardSet = cardSet;
        return cardImages;
    }

    /**
     * Deals deck front to back into tableau piles chosen by layout and returns a two-element
     * Vector: element 0 is the Vector[] of piles and element 1 the stock, which holds the undealt
     * cards in deck order. deck is only read. An unknown layout returns an empty Vector, and a
     * deck shorter than the deal makes elementAt throw ArrayIndexOutOfBoundsException.
     */
    public static Vector dealLayout(Vector deck,int layout) {
        Vector temp=new Vector();
        switch(layout) {
           // Pile i gets i + 1 cards, 1 + 2 + ... + 7 = 28 in all, so a 52-card deck leaves 24 for
           // the stock.
           case 0: {
                int deckPos=0;
                Vector [] stacks=new Vector[7];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<index+1;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                // index and deckPos step together, so this copies deck from deckPos to its end.
                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
            }
           // Four piles of 7 and four of 6 use 52 cards, so a 52-card deck leaves the stock empty.
           case 1: {
                int deckPos=0;
                Vector [] stacks=new Vector[8];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<((index<4) ? 7 : 6);sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }
           // Ten piles of 5 take 50 cards and piles 0 to 3 then get one more each, 54 in all; e.g.
           // a 104-card deck leaves 50 in the stock.
           case 2: {
                int deckPos=0;
                Vector [] stacks=new Vector[10];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<5;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }
                // These four extra cards go on top of the first four piles, so those piles end
                // with 6 cards and the rest keep 5.
                stacks[0].addElement(deck.elementAt(deckPos));
                deckPos++;
                stacks[1].addElement(deck.elementAt(deckPos));
                deckPos++;
                stacks[2].addElement(deck.elementAt(deckPos));
                deckPos++;
                stacks[3].addElement(deck.elementAt(deckPos));
                deckPos++;

                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }
           // Rows of 1 to 7 cards, 28 in all, dealt the same way as case 0.
           case 3: { //pyramid
                    int [] pileSize=new int[]{1,2,3,4,5,6,7};
                    int deckPos=0;
                    Vector [] stacks=new Vector[7];
                    Vector stock=new Vector();
                    for (int index=0;index<stacks.length;index++) {
                       stacks[index]=new Vector();
                       for (int sub=0;sub<pileSize[index];sub++){
                         stacks[index].addElement(deck.elementAt(deckPos));
                         deckPos++;
                       }
                    }

                    for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                    }

                    temp.addElement(stacks);
                    temp.addElement(stock);
                    break;
                }
           // Groups of 3, 6, 9 and 10 cards take 28, leaving 24 of 52 for the stock.
           case 4: { //tripeaks
                    int deckPos=0;
                    int [] pileSize=new int[]{3,6,9,10};
                    Vector [] stacks = new Vector[4];
                    Vector stock = new Vector();
                    for(int index = 0; index < stacks.length; index++) {
                        stacks[index] = new Vector();
                        for(int sub = 0; sub < pileSize[index]; sub++) {
                            stacks[index].addElement(deck.elementAt(deckPos));
                            deckPos++;
                        }
                    }

                    for(int index = deckPos; index < deck.size(); index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                    }

                    temp.addElement(stacks);
                    temp.addElement(stock);
                    break;
                }
           // Seven piles of 5 take 35 cards, leaving 17 of 52.
           case 5: {
                int deckPos=0;
                Vector [] stacks=new Vector[7];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<5;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }

           // Seven piles of 7 take 49 cards, leaving 3 of 52.
           case 6: {  //chinese
                int deckPos=0;
                Vector [] stacks=new Vector[7];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<7;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }

           // Piles of 1 to 7 as in case 0, then piles 1 to 6 get 4 more each: 28 + 24 = 52, so a
           // 52-card deck is used up and the stock is returned empty.
           case 7: { //yukon
                int deckPos=0;
                Vector [] stacks=new Vector[7];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<index+1;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                // Starting at 1 leaves pile 0 with its single card while the others grow to 6
                // through 11 cards.
                for (int index=1;index<stacks.length;index++){
                   for (int sub=0;sub<4;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }

           // Same deal as case 0.
           case 8: { //spiderette
                int deckPos=0;
                Vector [] stacks=new Vector[7];
                Vector stock=new Vector();
                for (int index=0;index<stacks.length;index++) {
                   stacks[index]=new Vector();
                   for (int sub=0;sub<index+1;sub++){
                     stacks[index].addElement(deck.elementAt(deckPos));
                     deckPos++;
                   }
                }

                for (int index=deckPos;index<deck.size();index++) {
                        stock.addElement(deck.elementAt(deckPos));
                        deckPos++;
                }
                temp.addElement(stacks);
                temp.addElement(stock);
                break;
           }
        }
        return temp;
    }

    /**
     * Splits str at each occurrence of the one-character pattern and returns the pieces in order.
     * Adjacent separators give empty pieces and the text after the last separator is always added;
     * e.g. "a,,b," gives "a", "", "b" and "". An empty str gives an empty Vector.
     */
    public static Vector split(String str,String pattern) {
        Vector temp=new Vector();
        if ((str.compareTo("")!=0)&&(str!=null)){
        int curPos=0;
        int newPos=0;
            for (int index=0;index<str.length();index++) {
                // Each character is compared on its own with pattern, so a pattern longer than one
                // character never matches and the whole string comes back as one piece.
                if(str.substring(index,index+1).compareTo(pattern)==0) {
                    newPos=index;
                    String copy=str.substring(curPos, newPos);
                    curPos=newPos + 1;
                    temp.addElement(copy);
                }
             }
             // Adds the text after the last separator, which is empty when str ends with the
             // separator.
             temp.addElement(str.substring(curPos, str.length()));
        }
        return temp;
    }



    /**
     * Writes arg as consecutive ints into key+"Close" at the slot of the current save version; run
     * after saveStacks, it shares the slot of the snapshot just saved.
     */
    public static void saveCloseCounts(int [] arg, String key){
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"Close", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        for (int t=0;t<arg.length;t++) {
        dos.writeInt(arg[t]);
        }
        byte[] bytes = os.toByteArray();
        int recordID = loadSaveVersion(key);
        System.out.println("setting record ID " + recordID);
        // The record is appended when the slot equals the id the store would assign next;
        // otherwise setRecord overwrites that slot, which must already exist. On a fresh store at
        // version 1, next id 1 matches and the record is added.
        if( rs.getNextRecordID()==recordID) rs.addRecord(bytes, 0, bytes.length); else  {
          System.out.println("setting record ID " + recordID);
          rs.setRecord(recordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
      }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }

  /**
   * Returns the save version for key, the record id that the versioned stores read and write. It
   * is 0 when the key store is empty or reading fails. Opening with create true makes the store
   * exist after the first call.
   */
  public static int loadSaveVersion(String key){
    RecordStore rs=null;
    int saveVersion=0;

    try {
      try {
           rs = RecordStore.openRecordStore(key, true);
        if(rs.getNumRecords()!=0){
            // The record count is used as the record id; the key store is written only at record 1
            // here, so this reads record 1.
            byte [] abyte1 = rs.getRecord(rs.getNumRecords());
            ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
            DataInputStream din = new DataInputStream(bin);
            saveVersion = din.readInt();
        }
        rs.closeRecordStore();
      }
      catch(IOException e) {
        // An IOException is rethrown as RecordStoreException so a single handler logs both, and
        // saveVersion keeps whatever it held, 0 if the read did not finish.
        throw new RecordStoreException();
      }
    }
      catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }

      // numStacks counts the snapshots saved in key+"Stack" and is only used by the undo case
      // below.
      int numStacks = 0;
       try {
           rs = RecordStore.openRecordStore(key+"Stack", true);
           numStacks = rs.getNumRecords();
          rs.closeRecordStore();
        }

        catch(RecordStoreException rse) {
          System.out.println("ioe:" + rse);
          System.out.println(rse);
          rse.printStackTrace();
        }

      //versions past 25 wrap back into the range 2..25
      if(saveVersion > 25) {
        // E.g. 26 gives (24 % 24) + 2 = 2 and 27 gives 3; the wrap never yields 1, so slot 1 is
        // not reused once the ring has wrapped.
        saveVersion = ((saveVersion - 2) % 24) + 2;
      }

      // Both conditions and the record count must hold; any other version is returned as computed.
      if((saveVersion == 1) & undoRestoring && (numStacks == 25))
        saveVersion = 25;

    return saveVersion;
  }

      /**
       * Reads the ints written by saveCloseCounts from the current version's slot and returns them
       * in order.
       */
      public static int [] loadCloseCounts(String key){
    RecordStore rs=null;
    int [] temp=new int[7];
    try {
      try {
           rs = RecordStore.openRecordStore(key+"Close", true);
           if(rs.getNumRecords()!=0) {
                // loadSaveVersion picks the record, so this reads the snapshot the version points
                // to, not the newest record.
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                // The array has 7 entries, or 10 for Spider. An empty store returns 7 zeros for
                // any key, and a record with fewer ints ends in EOFException, which is logged and
                // leaves the later entries 0.
                if (key.equals("Yukon")) temp=new int[7];
                else if (key.equals("Chinese")) temp = new int[7];
                else if (key.equals("Spiderette")) temp = new int[7];
                else if (key.equals("Spider")) temp = new int[10];
                for (int t=0;t<temp.length;t++){
                    temp[t]=din.readInt();
                }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return temp;
     }








     /**
      * Saves one snapshot of the piles and advances the save version. This is the only save here
      * that moves the version forward.
      */
     public static void saveStacks(Vector [] arg, String key){
          //key is name of the game.
     try {
        System.out.println("AT SAVE STACK");
           // saveRecord is already wrapped to at most 25, so the counter written below never
           // exceeds 26.
           int saveRecord = loadSaveVersion(key);

           RecordStore rs = RecordStore.openRecordStore(key, true);
           ByteArrayOutputStream os = new ByteArrayOutputStream();
           DataOutputStream dos = new DataOutputStream(os);
           // The key store keeps only record 1, overwritten when present and added on the first
           // save; e.g. version 0 becomes 1, and version 25 is stored as 26, which loadSaveVersion
           // reads as 2.
           dos.writeInt(saveRecord+1);
           byte[] bytes = os.toByteArray();
           if( rs.getNumRecords()!=0) rs.setRecord(1,bytes, 0, bytes.length); else  {
             rs.addRecord(bytes,0,bytes.length);
           }
           os.reset();
           rs.closeRecordStore();

           rs = RecordStore.openRecordStore(key+"Stack", true);
           os = new ByteArrayOutputStream();
           dos = new DataOutputStream(os);
           // Each pile becomes one writeUTF string of comma-joined fields, a card written as its
           // suit then its rank and a null as an empty field; e.g. suit 3 rank 12, null, suit 0
           // rank 1 give "312,,01". Loaders read the first character as the suit, so suits must be
           // single digits. An empty pile writes "".
           for (int t=0;t<arg.length;t++) {
               String temp="";
               for (int y=0;y<arg[t].size();y++) {
                    if (arg[t].elementAt(y)==null) {
                        if (y==0) temp="";
                        else temp=temp+",";
                    } else {
                        if (y==0) temp=""+((Card)arg[t].elementAt(y)).suit+((Card)arg[t].elementAt(y)).rank;
                        else      temp=temp+","+((Card)arg[t].elementAt(y)).suit+((Card)arg[t].elementAt(y)).rank;
                    }
               }
              dos.writeUTF(temp);
           }
            bytes = os.toByteArray();
            // Read again after the counter was written, so this is the new version and selects the
            // slot to fill. loadSaveVersion closes the Stack store, so it is opened again.
            int RecordID = loadSaveVersion(key);
            rs = RecordStore.openRecordStore(key+"Stack", true);
            // The first pass appends records 1 to 25; after the wrap, slots 2 to 25 are
            // overwritten in place, and a save after an undo overwrites the slot after the
            // restored one.
            if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
                rs.setRecord(RecordID, bytes, 0, bytes.length);
            }
            os.reset();
            rs.closeRecordStore();

      }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }

   /**
    * Rebuilds the piles of the current snapshot from key+"Stack". When the store is empty, or a
    * read fails with an exception that is caught below, the array is returned with the unread
    * entries null.
    */
   public static Vector [] loadStacks(String key) {
    RecordStore rs=null;
    Vector [] ref=new Vector[7];

    try {
      try {
           rs = RecordStore.openRecordStore(key+"Stack", true);
            if(rs.getNumRecords()!=0) {
                // loadSaveVersion closes the Stack store, so it is opened again.
                int version = loadSaveVersion(key);
                rs = RecordStore.openRecordStore(key+"Stack", true);
                byte [] abyte1 = rs.getRecord(version);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);

                // The pile count comes from the key, 8 for FreeCell, 10 for Spider, 4 for TriPeaks
                // and 7 otherwise, and must match the number of strings the snapshot holds, or the
                // read runs short and fails.
                if(key.equals("Pyramid"))      ref=new Vector[7];
                else if (key.equals("Yukon"))       ref=new Vector[7];
                else if (key.equals("Chinese"))     ref=new Vector[7];
                else if (key.equals("Golf"))        ref = new Vector[7];
                else if (key.equals("Spiderette"))  ref=new Vector[7];
                else if (key.equals("FreeCell"))    {
                    System.out.println("inside");
                    ref=new Vector[8];
                }
                else if (key.equals("Spider"))      ref=new Vector[10];
                else if (key.equals("TriPeaks"))     ref = new Vector[4];
                // Each string is cut at commas: an empty field becomes a null entry, and any other
                // field becomes a Card built from its rank digits and its one-digit suit, passed
                // rank first; e.g. "312,,01" gives suit 3 rank 12, null, then suit 0 rank 1.
                for (int t=0;t<ref.length;t++) {
                    String temp=din.readUTF();
                    ref[t]=new Vector();
                    while (temp.indexOf(",")!=-1) {
                        String part = temp.substring(0,temp.indexOf(","));
                        temp=temp.substring(temp.indexOf(",")+1,temp.length());
                        if (part.length()<1) ref[t].addElement(null);
                        else ref[t].addElement(new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1))));
                    }
                    if (temp.length()!=0)
                        ref[t].addElement(new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1))));
                    else {
                        // In TriPeaks and Pyramid an empty last field means a null at the end of
                        // the pile; the other games drop it.
                        if (key.equals("TriPeaks") || key.equals("Pyramid"))
                            ref[t].addElement(null);
                    }
                 }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          System.out.println("ioe:"+e);
          // An IOException such as EOFException on a short record is turned into a
          // RecordStoreException so the handler below logs it and closes the store.
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println("ioe:"+rse);
          System.out.println(rse);
          rse.printStackTrace();
          // The store can still be open after a failure, so it is closed here; a failure to close
          // is ignored.
          try {
            if (rs != null) rs.closeRecordStore();
          } catch(RecordStoreException e) {}
        }
      return ref;
     }




     /**
      * Saves the stock as one comma-joined string in key+"Stock" at the current slot, in the same
      * card format as saveStacks. Every element is cast to Card, so the stock must hold no null
      * entries; an empty stock is saved as "".
      */
     public static void saveStock(Vector arg, String key){
     //key is name of the game.
     try {
        RecordStore rs = RecordStore.openRecordStore(key+"Stock", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        String temp="";
        for (int v=0;v<arg.size();v++) {
            if (v==0) temp=""+((Card)arg.elementAt(v)).suit+""+((Card)arg.elementAt(v)).rank;
            else      temp=temp+","+((Card)arg.elementAt(v)).suit+""+((Card)arg.elementAt(v)).rank;
        }
        dos.writeUTF(temp);
        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
            rs.setRecord(RecordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }



   /**
    * Parses the current slot's string back into cards in order; an empty string or an empty store
    * gives an empty Vector.
    */
   public static Vector loadStock(String key) {
    RecordStore rs=null;
    Vector ref=new Vector();

    try {
      try {
            rs = RecordStore.openRecordStore(key+"Stock", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                    String temp=din.readUTF();
                    // Every field before a comma must hold a card; unlike the pile loaders, there
                    // is no null entry here.
                    while (temp.indexOf(",")!=-1) {
                        String part = temp.substring(0,temp.indexOf(","));
                        temp=temp.substring(temp.indexOf(",")+1,temp.length());
                        ref.addElement(new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1))));
                    }
                    if (temp.length()!=0)
                        ref.addElement(new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1))));
            }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return ref;
     }


     /**
      * Saves the pile in key+"WastePile" at the current slot, in the format of one pile in
      * saveStacks, with an empty field for each null.
      */
     public static void saveWastePile(Vector arg, String key) {
     try {
        RecordStore rs = RecordStore.openRecordStore(key+"WastePile", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        String temp="";
          for (int y=0;y<arg.size();y++) {
                if (arg.elementAt(y)==null) {
                    if (y==0) temp="";
                    else temp=temp+",";
                } else {
                    if (y==0) temp=""+((Card)arg.elementAt(y)).suit+((Card)arg.elementAt(y)).rank;
                    else      temp=temp+","+((Card)arg.elementAt(y)).suit+((Card)arg.elementAt(y)).rank;
                }
           }
          dos.writeUTF(temp);
        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
            rs.setRecord(RecordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
      }
    catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
     catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }

    /**
     * Same as saveWastePile but in key+"WastePile2"; loadSecondWaste reads it back.
     */
    public static void saveSecondWaste(Vector arg, String key) {
        try {
           RecordStore rs = RecordStore.openRecordStore(key+"WastePile2", true);
           ByteArrayOutputStream os = new ByteArrayOutputStream();
           DataOutputStream dos = new DataOutputStream(os);
           String temp="";
             for (int y=0;y<arg.size();y++) {
                   if (arg.elementAt(y)==null) {
                       if (y==0) temp="";
                       else temp=temp+",";
                   } else {
                       if (y==0) temp=""+((Card)arg.elementAt(y)).suit+((Card)arg.elementAt(y)).rank;
                       else      temp=temp+","+((Card)arg.elementAt(y)).suit+((Card)arg.elementAt(y)).rank;
                   }
              }
             dos.writeUTF(temp);
           byte[] bytes = os.toByteArray();
           int RecordID = loadSaveVersion(key);
           if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
               rs.setRecord(RecordID, bytes, 0, bytes.length);
           }
           os.reset();
           rs.closeRecordStore();
         }
       catch(IOException e) {
            System.out.println("Error database erroor" + e);
         }
        catch(RecordStoreException rse) {
           System.out.println(rse);
           rse.printStackTrace();
         }
       }


   /**
    * Reads the current slot of key+"WastePile" back into cards and nulls in saved order.
    */
   public static Vector loadWastePile(String key) {
    //key is the game!
    RecordStore rs=null;
    Vector ref=new Vector();
    try {
      try {
           rs = RecordStore.openRecordStore(key+"WastePile", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                String temp=din.readUTF();
                while (temp.indexOf(",")!=-1) {
                        String part = temp.substring(0,temp.indexOf(","));
                        temp=temp.substring(temp.indexOf(",")+1,temp.length());
                        if (part.length()<1) ref.addElement(null);
                        else ref.addElement(new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1))));
                }
                // Unlike loadStacks, an empty last field always adds a null, for every key: a pile
                // saved as "011," comes back as that card then null, and an empty pile saved as ""
                // comes back as a single null.
                if (temp.length()!=0)
                   ref.addElement(new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1))));
                else ref.addElement(null);
            }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }

        // For Pyramid each card gets its image from set 2, named rank + suit * 13 as in
        // loadCardImages; e.g. rank 12 suit 3 gives /cards/2/51.png. It is always set 2, whatever
        // set loadCardImages last loaded, and failed loads are logged card by card.
        if(key.equals("Pyramid")) {
            for (int r=0;r<ref.size();r++) {
                try {
                    if(ref.elementAt(r) != null) {
                        ((Card)ref.elementAt(r)).image = Image.createImage("/cards/2/"+
                                            (((Card)ref.elementAt(r)).rank+(((Card)ref.elementAt(r)).suit*13))+".png");
                    }
                } catch(Exception e) {
                    System.out.println("Error" + e);
                }
            }
        }
      return ref;
     }

     /**
      * Mirror of loadWastePile for key+"WastePile2", with the same null rule for a trailing empty
      * field and the same Pyramid image loading.
      */
     public static Vector loadSecondWaste(String key) {
        //key is the game!
        RecordStore rs=null;
        Vector ref=new Vector();
        try {
          try {
               rs = RecordStore.openRecordStore(key+"WastePile2", true);
                if(rs.getNumRecords()!=0) {
                    byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                    ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                    DataInputStream din = new DataInputStream(bin);
                    String temp=din.readUTF();
                    while (temp.indexOf(",")!=-1) {
                            String part = temp.substring(0,temp.indexOf(","));
                            temp=temp.substring(temp.indexOf(",")+1,temp.length());
                            if (part.length()<1) ref.addElement(null);
                            else ref.addElement(new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1))));
                    }
                    if (temp.length()!=0)
                       ref.addElement(new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1))));
                    else ref.addElement(null);
                }
              rs.closeRecordStore();
            }
            catch(IOException e) {
              throw new RecordStoreException();
            }
        }
            catch(RecordStoreException rse) {
              System.out.println(rse);
              rse.printStackTrace();
            }

            if(key.equals("Pyramid")) {
                for (int r=0;r<ref.size();r++) {
                    try {
                        if(ref.elementAt(r) != null) {
                            ((Card)ref.elementAt(r)).image = Image.createImage("/cards/2/"+
                                                (((Card)ref.elementAt(r)).rank+(((Card)ref.elementAt(r)).suit*13))+".png");
                        }
                    } catch(Exception e) {
                        System.out.println("Error" + e);
                    }
                }
            }
          return ref;
         }


    /**
     * Stores the five ints as the text "a:b:c:d:e" in key+"Score" at the current slot; e.g. 120,
     * 3, 45, 0 and 0 give "120:3:45:0:0", whose fields 0 and 2 loadSavedScore and loadSavedSeconds
     * read back.
     */
    public static void saveScore(int a,int b,int c,int d,int e,String key) {
        //key is the game!
    String temp = a+":"+b+":"+c+":"+d+":"+e;
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"Score", true);
        int RecordID = loadSaveVersion(key);
        // Appended when the slot is the next id to be assigned, otherwise overwritten, as in the
        // other versioned saves.
        if( rs.getNextRecordID()==RecordID) {
            if ((temp==null)||(temp.length()==0)) {
                rs.addRecord(null, 0, 0);
            } else {
         // Save data
                rs.addRecord(temp.getBytes(), 0, temp.length());
            }
        } else {
            if ((temp==null)||(temp.length()==0)) {
              byte []  bytes = new byte[0];
              rs.setRecord(RecordID,bytes, 0, 0);
            } else {
         // Save data
        rs.setRecord(RecordID,temp.getBytes(), 0, temp.length());
            }
        }
        rs.closeRecordStore();
    }
     catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }

    /**
     * Overwrites the current slot without saveScore's append path, so the slot must already hold a
     * record; otherwise setRecord throws InvalidRecordIDException, which is logged.
     */
    public static void updateScore(int a,int b,int c,int d,int e,String key) {
        //key is the game!
    String temp = a+":"+b+":"+c+":"+d+":"+e;
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"Score", true);
        int RecordID = loadSaveVersion(key);
        if ((temp==null)||(temp.length()==0)) {
              byte []  bytes = new byte[0];
              rs.setRecord(RecordID,bytes, 0, 0);
        } else {
        rs.setRecord(RecordID,temp.getBytes(), 0, temp.length());
        }
        rs.closeRecordStore();
     }
     catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }

     /**
      * Returns the current slot's text, or "0:0:0:0:0" when the store or the record is empty or
      * reading fails. The bytes are decoded with the platform default encoding, as getBytes
      * encoded them in saveScore.
      */
     public static String loadScore(String key){
    RecordStore rs=null;
    String temp="0:0:0:0:0";
    try {
           rs = RecordStore.openRecordStore(key+"Score", true);
           if(rs.getNumRecords()!=0) {
             byte [] bytes = rs.getRecord(loadSaveVersion(key));
          // If record isn't empty ...
             if ((bytes!=null)&&(bytes.length!=0)) {
              temp = new String(bytes);
             }
           }
          rs.closeRecordStore();
        }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }

      System.out.println("String is "+temp);
      return temp;
     }


      /**
       * Returns the first field of the current score text as an int.
       */
      public static int loadSavedScore(String key){
    RecordStore rs=null;
    String temp="0:0:0:0:0";
    try {
           rs = RecordStore.openRecordStore(key+"Score", true);
           if(rs.getNumRecords()!=0) {
             byte [] bytes = rs.getRecord(loadSaveVersion(key));
          // If record isn't empty ...
             if ((bytes!=null)&&(bytes.length!=0)) {
              temp = new String(bytes);
             }
           }
          rs.closeRecordStore();
        }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }

      System.out.println("2String is "+temp);
      Vector v = split(temp,":");
      int v1=0;
      // Default text gives five fields and 0; text without a colon also gives 0. A first field
      // that is not a number throws NumberFormatException to the caller.
      if (v.size()>1) v1=Integer.parseInt(v.elementAt(0).toString());
      return v1;
     }


    /**
     * Statistics are not versioned: a single int kept in record 1 of key+"ShortestTime", added on
     * a fresh store, where next id is 1, and overwritten after that, so undo never changes it.
     */
    public static void saveShortestTime(int a,String key) {
        //key is the game!
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"ShortestTime", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }



    /**
     * Returns record 1's int, or 0 when nothing is stored or reading fails.
     */
    public static int loadShortestTime(String key){
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"ShortestTime", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

/**
 * Same single-record pattern as saveShortestTime, in key+"CurrentWinStreak".
 */
public static void saveCurrentWinStreak(int a,String key) {
        //key is the game!
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"CurrentWinStreak", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }


 /**
  * Returns record 1 of key+"CurrentWinStreak", or 0 when empty or unreadable.
  */
 public static int loadCurrentWinStreak(String key){
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"CurrentWinStreak", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

//not using key since only needs 1 record
public static void saveTheme(int a) {
    // Store named "Theme" with no key part, so one value is shared by all games; record 1 is added
    // once and overwritten after that.
    try {
        RecordStore rs = RecordStore.openRecordStore("Theme", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }

//not using key since only needs 1 record
public static int loadTheme(){
    // Returns the saved theme int, or 0 before any theme is saved or when reading fails.
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore("Theme", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

/**
 * Same single-record pattern, in key+"CurrentLoseStreak".
 */
public static void saveCurrentLoseStreak(int a,String key) {
        //key is the game!
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"CurrentLoseStreak", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }


     /**
      * Returns record 1 of key+"CurrentLoseStreak", or 0 when empty or unreadable.
      */
     public static int loadCurrentLoseStreak(String key) {
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"CurrentLoseStreak", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

/**
 * Same single-record pattern, in key+"LongestWinStreak".
 */
public static void saveLongestWinStreak(int a,String key) {
        //key is the game!
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"LongestWinStreak", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }


     /**
      * Returns record 1 of key+"LongestWinStreak", or 0 when empty or unreadable.
      */
     public static int loadLongestWinStreak(String key) {
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"LongestWinStreak", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

/**
 * Same single-record pattern, in key+"LongestLoseStreak".
 */
public static void saveLongestLoseStreak(int a,String key) {
        //key is the game!
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"LongestLoseStreak", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        if (rs.getNextRecordID()==1)  rs.addRecord(bytes, 0, bytes.length); else
           rs.setRecord(1, bytes, 0, bytes.length);
        os.reset();
                rs.closeRecordStore();
         }
      catch(IOException e) {
                 System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }


     /**
      * Returns record 1 of key+"LongestLoseStreak", or 0 when empty or unreadable.
      */
     public static int loadLongestLoseStreak(String key) {
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"LongestLoseStreak", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }


     /**
      * Returns the third field, index 2, of loadScore's text; e.g. "120:3:45:0:0" gives 45.
      */
     public static int loadSavedSeconds(String key) {
      String temp = loadScore(key);
      Vector v = split(temp,":");
      // Unlike loadSavedScore there is no field count check, so text with fewer than three fields
      // makes elementAt throw ArrayIndexOutOfBoundsException.
      int a = Integer.parseInt(v.elementAt(2).toString());
      return a;
     }

     /**
      * Appends a new record on every call, so key+"GamesWon" keeps the whole history in save order
      * instead of one value; it is not tied to the save version.
      */
     public static  void saveGamesWon(int a, String key) {
      try {
        RecordStore rs = RecordStore.openRecordStore(key+"GamesWon", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        loadSaveVersion(key);
        rs.addRecord(bytes, 0, bytes.length);
        os.reset();
               rs.closeRecordStore();
        }
      catch(IOException e) {
                System.out.println("Error database erroor" + e);
    }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }

/**
 * Returns every value saved by saveGamesWon, oldest first; an empty store gives a zero-length
 * array.
 */
public static int [] loadGamesWon(String key){
    RecordStore rs=null;
    int numGames = 0;
    int temp[]=new int[0];
    try {
      try {
           rs = RecordStore.openRecordStore(key+"GamesWon", true);
           numGames = rs.getNumRecords();
           temp = new int[numGames];
           if(numGames!=0) {
            for(int index = 0; index < numGames; index++) {
                // Reads ids 1 to n, where n is the record count; this relies on ids running from 1
                // without gaps, which holds while records are only appended.
                byte [] abyte1 = rs.getRecord(index+1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                temp[index]=din.readInt();
            }
           }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return temp;
}


     /**
      * Appends one record per call to key+"GamesLost", the same as saveGamesWon.
      */
     public static  void saveGamesLost(int a, String key) {
      try {
        RecordStore rs = RecordStore.openRecordStore(key+"GamesLost", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(a);
        byte[] bytes = os.toByteArray();
        loadSaveVersion(key);
        rs.addRecord(bytes, 0, bytes.length);
        os.reset();
               rs.closeRecordStore();
        }
      catch(IOException e) {
                System.out.println("Error database erroor" + e);
    }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }

/**
 * Returns every value saved by saveGamesLost, oldest first; an empty store gives a zero-length
 * array.
 */
public static int [] loadGamesLost(String key){
    RecordStore rs=null;
    int numGames = 0;
    int temp[] = new int[0];
    try {
      try {
        rs = RecordStore.openRecordStore(key+"GamesLost", true);
        numGames = rs.getNumRecords();
        temp = new int[numGames];
        if(numGames!=0) {
            for(int index = 0; index < numGames; index++) {
                byte [] abyte1 = rs.getRecord(index+1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                temp[index]=din.readInt();
            }
        }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return temp;
}



    /**
     * Keeps at most five high scores for key, highest first, one record per entry holding the
     * score text and the word. The first score creates a one-entry list; later scores are merged
     * with the saved list through topFiveScores and the store is rebuilt.
     */
    public static void saveHighScore(int a,String word,String key) {
        //key is the game!
        System.out.println("SAVING SCORE " + a + " " + word + " " + key);
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"HighestScore1", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        String [][] curValues = null;
        if(rs.getNumRecords() > 0) {
            String [][] savedValues = loadHighScores(key);
            // loadHighScores closes the store, so it is opened again.
            rs = RecordStore.openRecordStore(key+"HighestScore1", true);
            // The new entry goes last, so topFiveScores ranks it ahead of any equal older score.
            curValues = new String[savedValues.length + 1][2];

            for(int count = 0; count < savedValues.length; count++) {
                curValues[count] = savedValues[count];
            }
            curValues[curValues.length-1][0] = "" + a;
            curValues[curValues.length-1][1] = word;
            curValues = topFiveScores(curValues);
            
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(key+"HighestScore1");
            rs = RecordStore.openRecordStore(key+"HighestScore1", true);
        } else {
            curValues = new String[1][2];
            curValues[0][0] = "" + a;
            curValues[0][1] = word;
        }

        // Rebuilding gives ids 1 to n in rank order, which loadHighScores reads back in that
        // order. Resetting the buffer after each add keeps each record to one entry.
        for(int count = 0; count < curValues.length; count++) {
            dos.writeUTF(curValues[count][0]);
            dos.writeUTF(curValues[count][1]);
            byte[] bytes = os.toByteArray();
            rs.addRecord(bytes, 0, bytes.length);
            os.reset();
        }
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }

       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }

   /**
    * Returns {score, word} pairs in record order, which saveHighScore writes highest first; an
    * empty or unreadable store gives a zero-length array.
    */
   public static String [][] loadHighScores(String key) {
    //key is the game!
    System.out.println("AT getHighestScore");
    String [][] value = new String[0][2];
    RecordStore rs=null;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"HighestScore1", true);
           System.out.println("NUM RECORDS " + rs.getNumRecords());
            if(rs.getNumRecords()!=0) {
                // Each record holds exactly two writeUTF strings, score then word.
                value = new String[rs.getNumRecords()][2];
                for(int count = 0; count < value.length; count++) {
                    byte [] abyte1 = rs.getRecord(count+1);
                    ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                    DataInputStream din = new DataInputStream(bin);
                    value[count][0] = din.readUTF();
                    value[count][1] = din.readUTF();
                }
            }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      System.out.println("DONE NUM RECORDS ");
      return value;
     }

     /**
      * Insertion-sorts the entries by numeric score, highest first, and returns at most the first
      * five. The row arrays are put into the result as they are.
      */
     private static String [][] topFiveScores(String [][] scores) {
        Vector temp = new Vector();
        for(int outer = 0; outer < scores.length; outer++) {
            boolean placed = false;
            for(int inner = 0; inner < temp.size(); inner++) {
                // An entry goes before the first one it equals or beats, so among equal scores
                // later entries come first; e.g. 500 A, 300 B, 500 C and 400 D sort to C, A, D, B.
                // Scores must parse as ints, or NumberFormatException propagates.
                if(Integer.parseInt(scores[outer][0]) >= Integer.parseInt(((String [])temp.elementAt(inner))[0])) {
                    placed = true;
                    temp.insertElementAt(scores[outer], inner);
                    break;
                }
            }
            if(!placed) {
                temp.addElement(scores[outer]);
            }
        }

        // Fewer than five entries are all kept.
        int top = 5;
        if(temp.size() < 5) {
            top = temp.size();
        }
        scores = new String[top][2];
        for(int count = 0; count < top; count++) {
            scores[count] = (String [])temp.elementAt(count);
        }
        return scores;
     }

     /**
      * Writes the array as comma-joined fields with an empty field for each null, so the field
      * count equals the array length and positions survive; e.g. null, suit 1 rank 3, null, null
      * gives ",13,,". Stored at the current slot.
      */
     public static void saveFoundation(Card [] arg, String key) {
     try {
        RecordStore rs = RecordStore.openRecordStore(key+"Foundation", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        String temp="";
          for (int y=0;y<arg.length;y++) {
                if (y==0) {
                    if (arg[y]==null)
                        temp="";
                    else
                        temp=""+arg[y].suit+arg[y].rank;
                } else {
                   if (arg[y]==null)
                       temp=temp+",";
                    else
                       temp=temp+","+arg[y].suit+arg[y].rank;
                }
           }
        dos.writeUTF(temp);
        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if (rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
            rs.setRecord(RecordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }



   /**
    * Restores the foundation slots of the current snapshot by position.
    */
   public static Card [] loadFoundation(String key) {
    //key is the game!
    RecordStore rs=null;
    Card [] ref=new Card[4];
    // Length from the key: 8 for FreeCell and Spider, 4 for the rest, so the saved array must be
    // no longer than this.
    if (key.equals("Spiderette")) ref=new Card[4];
    else if (key.equals("FreeCell")) ref=new Card[8];
    else if (key.equals("Spider")) ref=new Card[8];
    else if (key.equals("Yukon")) ref = new Card[4];
    try {
      try {
           rs = RecordStore.openRecordStore(key+"Foundation", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                String temp=din.readUTF();
                int v=0;
                // v is the slot index, and each field fills the next slot in order; ",13,,"
                // restores null, the card, null and null, a trailing empty field leaving its slot
                // at the default null.
                while (temp.indexOf(",")!=-1) {
                        String part = temp.substring(0,temp.indexOf(","));
                        if (part.length()==0) {
                            ref[v]=null;
                            temp=temp.substring(temp.indexOf(",")+1,temp.length());
                        } else {
                            temp=temp.substring(temp.indexOf(",")+1,temp.length());
                            ref[v]=new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1)));
                        }
                        v++;
                }
                if (temp.length()!=0){
                   ref[v]=new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1)));
                }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return ref;
     }



     /**
      * Same field format as saveFoundation, stored in key+"Sluff" at the current slot.
      */
     public static void saveSluff(Card [] arg, String key) {
     try {
        RecordStore rs = RecordStore.openRecordStore(key+"Sluff", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        String temp="";
          for (int y=0;y<arg.length;y++) {
                if (y==0) {
                    if (arg[y]==null)
                        temp="";
                    else
                        temp=""+arg[y].suit+arg[y].rank;
                } else {
                   if (arg[y]==null)
                       temp=temp+",";
                   else
                       temp=temp+","+arg[y].suit+arg[y].rank;
                }
           }
        dos.writeUTF(temp);
        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
         rs.setRecord(RecordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }



   /**
    * Restores up to three saved cards by position; every card also gets an image from set 2, named
    * rank + suit * 13, for any key.
    */
   public static Card [] loadSluff(String key) {
    //key is the game!
    RecordStore rs=null;
    Card [] ref=new Card[3];
    try {
      try {
           rs = RecordStore.openRecordStore(key+"Sluff", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                String temp=din.readUTF();
                int v=0;
                while (temp.indexOf(",")!=-1) {
                        String part = temp.substring(0,temp.indexOf(","));
                        if (part.length()==0) {
                            ref[v]=null;
                            temp=temp.substring(temp.indexOf(",")+1,temp.length());
                        } else {
                            temp=temp.substring(temp.indexOf(",")+1,temp.length());
                            ref[v]=new Card(Integer.parseInt(part.substring(1,part.length())),Integer.parseInt(part.substring(0,1)));
                            // A failed image is logged and the card is kept.
                            try {
                                if(ref[v] != null) {
                                    ref[v].image = Image.createImage("/cards/2/"+
                                                        (ref[v].rank+(ref[v].suit*13))+".png");
                                }
                            } catch(Exception e) {
                                System.out.println("Error" + e);
                            }
                        }
                        v++;
                }
                if (temp.length()!=0){
                   ref[v]=new Card(Integer.parseInt(temp.substring(1,temp.length())),Integer.parseInt(temp.substring(0,1)));
                   try {
                            if(ref[v] != null) {
                                ref[v].image = Image.createImage("/cards/2/"+
                                                    (ref[v].rank+(ref[v].suit*13))+".png");
                            }
                        } catch(Exception e) {
                            System.out.println("Error" + e);
                        }
                }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return ref;
     }




     /**
      * Card positions are not versioned: an existing store is deleted and recreated, then each row
      * of arg becomes one record of ints, so record i + 1 holds row i.
      */
     public static void saveCardPositions(int [][] arg, String key) {
     try {
        RecordStore rs = RecordStore.openRecordStore(key+"CardPos", true);
        if(rs.getNumRecords() != 0) {
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(key+"CardPos");
            rs = RecordStore.openRecordStore(key+"CardPos", true);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        for(int count = 0; count < arg.length; count++) {
            for(int sub = 0; sub < arg[count].length; sub++) {
                dos.writeInt(arg[count][sub]);
            }
            byte[] bytes = os.toByteArray();
            rs.addRecord(bytes,0, bytes.length);
            // Resetting after each add keeps every record to a single row.
            os.reset();
        }
        rs.closeRecordStore();
      }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }



   /**
    * Reads 28 records of two ints each, one record per row; an empty store gives all zeros.
    */
   public static int [][] loadCardPositions(String key) {
    //key is the game!
    int [][] value = new int[28][2];
    RecordStore rs=null;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"CardPos", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                // Fewer than 28 records, or rows shorter than two ints, make a read fail; the
                // exception is logged and the rows not yet read stay 0.
                for(int count = 0; count < value.length; count++) {
                    byte [] abyte2 = rs.getRecord(count+1);
                    bin = new ByteArrayInputStream(abyte2);
                    din = new DataInputStream(bin);
                    for(int sub = 0; sub < value[count].length; sub++) {
                        value[count][sub] = din.readInt();
                    }
                }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return value;
     }


     /**
      * Flags go into the shared store "Navigation", not a store named from key, though the slot
      * still comes from key's version; deleteGame removes that store only for TriPeaks.
      */
     public static void saveFaceUpFlags(boolean [] arg, String key) {
     try {
        RecordStore rs = RecordStore.openRecordStore("Navigation", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        for(int count = 0; count < arg.length; count++) {
            dos.writeBoolean(arg[count]);
        }

        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
            rs.setRecord(RecordID, bytes, 0, bytes.length);
        }
        os.reset();
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
   }



   /**
    * Reads 28 booleans from the current slot of "Navigation"; a shorter record ends in
    * EOFException, leaving the later flags false.
    */
   public static boolean [] loadFaceUpFlags(String key) {
    //key is the game!
    RecordStore rs=null;
    boolean [] a = new boolean[28];
    try {
      try {
           rs = RecordStore.openRecordStore("Navigation", true);
            if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                for(int count = 0; count < a.length; count++) {
                    a[count] = din.readBoolean();
                }
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }

     /**
      * True when key+"Stack" holds any snapshot. Opening with create true makes the store exist,
      * and any exception gives false.
      */
     public static boolean hasSavedStack(String key){
         boolean value = false;
         try {
            RecordStore rs = RecordStore.openRecordStore(key+"Stack", true);
            if (!(rs.getNumRecords() == 0)) {
                //record store is not blank
                value = true;
            }
            rs.closeRecordStore();
         } catch(Exception e) {}
        return value;
     }

/**
 * More than one snapshot means there is an earlier one to step back to with decrementSaveVersion;
 * errors give false.
 */
public static boolean hasStackHistory(String key){
         boolean value = false;
         try {
             //true when more than one stack record is saved
            RecordStore rs = RecordStore.openRecordStore(key+"Stack", true);
            System.out.println("Num records " + rs.getNumRecords());
            if (rs.getNumRecords() > 1) {
                value = true;
            }
            rs.closeRecordStore();
         } catch(Exception e) {}
        return value;
     }

     /**
      * Deletes the saved game's stores. The first delete that throws skips the rest, except
      * Foundation, which is guarded on its own. undosLeft is reset either way.
      */
     public static void deleteGame(String gameName){
         try {
                 System.out.println("delete-xxx1");
                 // The key store holding the version counter goes first, so once it is gone
                 // loadSaveVersion reads 0 for this game.
                 RecordStore.deleteRecordStore(gameName);
                 System.out.println("delete-xxx2");
                 RecordStore.deleteRecordStore(gameName + "Stack");
                 System.out.println("delete-xxx3");
                 if(gameName.equals("Spider") ||
                    gameName.equals("Pyramid") ||
                    gameName.equals("TriPeaks") ||
                    gameName.equals("Golf") ||
                    gameName.equals("Chinese") ||
                    gameName.equals("Spiderette")) {
                    RecordStore.deleteRecordStore(gameName + "Stock");
                 }
                 System.out.println("delete-xxx4");
                 // The Foundation delete sits in its own try, so a missing Foundation store does
                 // not stop the WastePile, Navigation and Close deletes after it.
                 if(gameName.equals("FreeCell") ||
                    gameName.equals("Spider") ||
                    gameName.equals("Chinese") ||
                    gameName.equals("Yukon") ||
                    gameName.equals("Spiderette")) {
                    try {
                        RecordStore.deleteRecordStore(gameName + "Foundation");
                    } catch(Exception e){}
                 }
                 System.out.println("delete-xxx5");
                 if(gameName.equals("Pyramid") ||
                    gameName.equals("TriPeaks") ||
                    gameName.equals("Golf")) {
                    RecordStore.deleteRecordStore(gameName + "WastePile");
                 }
                 System.out.println("delete-xxx6");
                 if(gameName.equals("TriPeaks")) {
                    // "Navigation" is shared by saveFaceUpFlags for every key, but only a TriPeaks
                    // delete removes it.
                    RecordStore.deleteRecordStore("Navigation");
                 }
                 System.out.println("delete-xxx7");
                 if(gameName.equals("TriPeaks")) {
                    RecordStore.deleteRecordStore(gameName + "TriPeaks");
                 }
                 System.out.println("delete-xxx8");
                 if(gameName.equals("Spider") ||
                    gameName.equals("Chinese") ||
                    gameName.equals("Yukon") ||
                    gameName.equals("Spiderette")) {
                     RecordStore.deleteRecordStore(gameName + "Close");
                 }
        } catch(Exception e) {
            System.out.println("Error" + e);
        }
        undosLeft = -1;
     }

/**
 * Steps the save version back one slot for undo by rewriting record 1 of the key store. Snapshots
 * are kept, so the next saveStacks overwrites the slot after the restored one. A version of 0 is
 * left as it is.
 */
public static void decrementSaveVersion(String key) {
            int numStack = 0;
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(key+"Stack", true);
                numStack = rs.getNumRecords();
                rs.closeRecordStore();
             }

            catch(RecordStoreException rse) {
              System.out.println("ioe:" + rse);
              System.out.println(rse);
              rse.printStackTrace();
            }

        try {
            // loadSaveVersion applies the wrap, so a stored 26 is treated as 2 here.
            if(loadSaveVersion(key) > 0) {
                int temp1 = loadSaveVersion(key);


                RecordStore rs1 = RecordStore.openRecordStore(key, true);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);

                System.out.println("temp1 numRecords() " + temp1 + " " + numStack);
                // With more than 24 snapshots, 2 goes back to 25, following the ring backwards
                // past slot 1, which the wrap never reuses; otherwise it drops by one, e.g. 5
                // becomes 4 and 1 becomes 0.
                if(temp1 == 2 && (numStack > 24)) {
                    temp1 = 25;
                } else {
                    temp1--;
                }

                dos.writeInt(temp1);
                byte[] bytes = os.toByteArray();
                // Written the same way as in saveStacks: overwrite record 1, or add it when the
                // store is empty.
                if (rs1.getNumRecords()!=0) rs1.setRecord(1,bytes, 0, bytes.length); else  {
                    rs1.addRecord(bytes,0,bytes.length);

                }
                os.reset();
                rs1.closeRecordStore();
            }
        } catch(Exception e) {
            System.out.println("Error:" + e);
        }
    }

/**
 * Saves one int in key+"Recycle" at the current slot, so it follows undo like the piles do.
 */
public static void saveRecycle(int arg, String key){
    try {
        RecordStore rs = RecordStore.openRecordStore(key+"Recycle", true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(arg);
        byte[] bytes = os.toByteArray();
        int RecordID = loadSaveVersion(key);
        if( rs.getNextRecordID()==RecordID) rs.addRecord(bytes, 0, bytes.length); else  {
           rs.setRecord(RecordID, bytes, 0, bytes.length);
       }
        os.reset();
        rs.closeRecordStore();
        }
      catch(IOException e) {
         System.out.println("Error database erroor" + e);
      }
       catch(RecordStoreException rse) {
        System.out.println(rse);
        rse.printStackTrace();
      }
    }



    /**
     * Returns the int at the current slot, or 0 when the store is empty or reading fails.
     */
    public static int loadRecycle(String key){
    RecordStore rs=null;
    int a=0;
    try {
      try {
           rs = RecordStore.openRecordStore(key+"Recycle", true);
           if(rs.getNumRecords()!=0) {
                byte [] abyte1 = rs.getRecord(loadSaveVersion(key));
                ByteArrayInputStream bin = new ByteArrayInputStream(abyte1);
                DataInputStream din = new DataInputStream(bin);
                a=din.readInt();
             }
          rs.closeRecordStore();
        }
        catch(IOException e) {
          throw new RecordStoreException();
        }
    }
        catch(RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      return a;
     }
}
