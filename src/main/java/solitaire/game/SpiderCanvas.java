/*
 * Runs a ten-column solitaire game on a MIDP canvas. The constructor either restores a stored game
 * or deals a new one, paint draws the columns, stock and foundation slots, and the key and pointer
 * handlers pick cards from one column and move them to another. The key and pointer handlers and
 * paint share these fields: fromColumn (held source column, -1 for none), dragOffset (cursor or
 * target column), pickOffset and pickIndex (how many cards above the last one are picked),
 * scrollOffset (0 on the columns row, 1 on the stock row) and columnLimits (face-down counts). Key
 * moves go through tryMoveToColumn and touch drags through pointerDragged and pointerReleased, and
 * both paths then call tryCompleteRun. tryCompleteRun hands a finished suit to
 * animateSuitCompletion, which fills a foundation slot and asks checkWin whether all eight are
 * full. Most accepted moves end in saveRecord, so the stored game follows the table.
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
import solitaire.model.Dealer;
import solitaire.model.GameStore;

public final class SpiderCanvas extends GameScreen {
  /**
   * Restores the stored game when GameStore reports one under "Spider", otherwise deals a fresh
   * layout and stores it at once. Only after the layout exists do the column cards get their face
   * images from cardImages, looked up by the string of rank + suit * 13, so a restored game also
   * gets its images here.
   */
  public SpiderCanvas(Solitaire app, Display display, int suits) {
    super(app, display);
    // columnLimits holds, per column, the count of face-down cards at its top; rows below it draw
    // cardBack, and it drops by one whenever it equals the column size so the new last card
    // shows.
    this.columnLimits = new int[]{5, 5, 5, 5, 4, 4, 4, 4, 4, 4};
    // cardWidth plus statusCode gives the 17-pixel column stride, so column col is drawn at x = 1
    // + 17 * col. Every card sits cardHeight (3) pixels below the one above it, plus any face-up
    // spacing, starting from the rowHeight line at y = 41.
    this.cardWidth = 16;
    this.cardHeight = 3;
    this.score = 0;
    this.rowHeight = 41;
    this.statusCode = 1;
    // Eight foundation slots; null means empty, and checkWin needs all eight filled.
    this.foundations = new Card[8];
    this.cardImages = GameStore.loadCardImages(4);
    if (GameStore.hasSavedStack("Spider")) {
      this.idle = false;
      this.pauseStartMillis = (int)System.currentTimeMillis();
      this.restoreState();
    } else {
      this.dealtLayout = GameStore.dealLayout((new Dealer(2, suits)).getCards(), 2);
      // dealLayout returns a Vector whose element 0 is the array of ten column Vectors and element
      // 1 the stock; both are taken before saveRecord, so the new deal is what gets stored.
      this.stockCards = (Vector)this.dealtLayout.elementAt(1);
      this.columns = (Vector[])this.dealtLayout.elementAt(0);
      this.pauseStartMillis = (int)System.currentTimeMillis();
      this.saveRecord();
    }

    try {
      // The background and card-back files are chosen by app.variant + 1, so variant 0 reads the
      // files numbered 1; the two extra backs are the flip frames dealFromStock shows while a card
      // flies.
      this.background = Image.createImage("/s" + (app.variant + 1) + "_back.jpg");
      this.cardBack = Image.createImage("/cards/4/s" + (app.variant + 1) + "_card.png");
      this.highlightImage = Image.createImage("/cards/4/color_overlay2.png");
      this.emptyStockImage = Image.createImage("/cards/4/xCard.png");
      this.cardBackA = Image.createImage("/cards/4/s" + (app.variant + 1) + "_card2.png");
      this.cardBackB = Image.createImage("/cards/4/s" + (app.variant + 1) + "_card3.png");

      // Images are attached to the card objects themselves, so paint and the drag code can draw
      // card.image directly; paint skips a card whose image is null.
      for(int col = 0; col < 10; ++col) {
        for(int row = 0; row < this.columns[col].size(); ++row) {
          Card card = (Card)this.columns[col].elementAt(row);
          ((Card)this.columns[col].elementAt(row)).image = (Image)this.cardImages.get("" + (card.rank + card.suit * 13));
        }
      }
    } catch (IOException e) {
      System.out.println("IOException");
    }
  }

  /**
   * If the screen is hidden during a drag, animateMove puts the lifted cards back on fromColumn,
   * which still names the source column, before the clock stops; pointerPressed does the same for
   * a drag left over from an earlier touch.
   */
  protected final void hideNotify() {
    if (this.draggedCards != null && this.dragging) {
      this.animateMove(1, 1, 1, 1);
      this.dragging = false;
    }

    this.stopClock();
  }

  protected final void showNotify() {
    this.startClock();
  }

  /**
   * Paints in layers: a one-time setup on the first call; then, unless undoActive is set, the
   * table itself (background, time bar, columns, stock, foundations and any cards flying in an
   * animation); then the buttons and the cards being moved; message boxes come last so they cover
   * everything.
   */
  protected final void paint(Graphics g) {
    if (this.hintShown == false) {
      ScreenRenderer.loadImages();
      this.hintShown = true;
      this.startDrawing(g);
    }

    if (this.undoActive == false) {
      this.screenGraphics = g;
      this.screenWidth = this.getWidth();
      this.buttonY = this.getHeight();

      for(int col = 0; col < this.columnSpacing.length; ++col) {
        this.columnSpacing[col] = this.defaultSpacing;
      }

      // Tighten the face-up spacing of long columns so they fit on screen
      for(int col = 0; col < this.columns.length; ++col) {
        // Only face-up cards take the variable spacing. A column of fewer than two cards, or with
        // every card face-down, keeps the default, which also keeps the divisor from being zero.
        // For example, a 200-pixel-high screen and a 30-card column with 4 face-down gives (200 -
        // 66 - 90) / 26 = 1 pixel per face-up card; the result is used only when it is below the
        // current value.
        if (this.columns[col].size() >= 2 && this.columns[col].size() - this.columnLimits[col] != 0) {
          int spacing = (this.buttonY - 50 - 16 - this.columns[col].size() * this.cardHeight) / (this.columns[col].size() - this.columnLimits[col]);
          if (spacing < this.columnSpacing[col]) {
            this.columnSpacing[col] = spacing;
          }
        }
      }

      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.screenWidth, this.buttonY);
      g.setColor(125, 125, 124);
      g.drawImage(this.background, 0, 16, Graphics.TOP | Graphics.LEFT);
      ScreenRenderer.drawTimeBar(g, this, this.elapsedSeconds, this.moveCount, this.score);
      int top = this.rowHeight;
      // columnStride is kept for pointerPressed, which turns a tap's x into a column index with
      // it.
      this.columnStride = this.statusCode + this.cardWidth;

      columnLoop:
      for(int col = 0; ; ++col) {
        if (col >= 10) {
          this.drawPattern[0] = this.rowHeight + 108 + 20;
          break;
        }

        if (this.columns[col] != null) {
          // An empty column under the cursor on the columns row gets only a highlight frame at its
          // top, since it has no card to overlay.
          if (this.scrollOffset == 0 && this.columns[col].size() == 0 && this.dragOffset == col) {
            g.drawImage(this.highlightImage, 1 + this.statusCode * col + this.cardWidth * col, top, Graphics.TOP | Graphics.LEFT);
          }

          for(int row = 0; row < this.columns[col].size(); ++row) {
            if (this.columns[col] == null) {
              break columnLoop;
            }

            Card card = (Card)this.columns[col].elementAt(row);
            int offset = 0;
            // Row columnLimits, the first face-up card, gets no extra offset; each later row adds
            // one spacing step. With 4 face-down cards and spacing 8, row 6 is drawn at y = 41 + 6
            // * 3 + 16 + 3 = 78.
            if (row > this.columnLimits[col]) {
              offset = this.columnSpacing[col] * (row - this.columnLimits[col]);
              // When spacing is squeezed below 8 and the cursor has picked cards on this column,
              // only the first picked card is moved to a full 8-pixel step. For spacing 3, four
              // face-down cards and row 10, its offset becomes 18 - 3 + 8 = 23 instead of 18.
              if (this.columnSpacing[col] < 8 && this.pickOffset > 0 && row == this.columns[col].size() - this.pickOffset && col == this.dragOffset) {
                offset = this.columnSpacing[col] * (row - this.columnLimits[col]) - this.columnSpacing[col] + 8;
              }
            }

            if (card.image != null) {
              // Rows above columnLimits draw the shared back image instead of the card face.
              g.drawImage(row < this.columnLimits[col] ? this.cardBack : card.image, 1 + this.statusCode * col + this.cardWidth * col, top + this.cardHeight * row + offset + 3, Graphics.TOP | Graphics.LEFT);
              // The cursor overlay covers the last pickOffset + 1 cards of the cursor column. It
              // is drawn only on the columns row and while animating4 is clear, and then only when
              // the cursor is on a column other than the source or when a touch selection is
              // active without a drag.
              if (this.scrollOffset == 0 && this.dragOffset == col && row >= this.columns[col].size() - 1 - this.pickOffset && (this.fromColumn != this.dragOffset || this.selectionActive && !this.dragging) && !this.animating4) {
                g.drawImage(this.highlightImage, 1 + this.statusCode * col + this.cardWidth * col, top + this.cardHeight * row + offset + 3, Graphics.TOP | Graphics.LEFT);
              }

              // This overlay marks the pickIndex + 1 cards held from fromColumn, and is drawn only
              // on frames where blinkOn is set.
              if (this.fromColumn == col && this.scrollOffset == 0 && this.blinkOn && row >= this.columns[col].size() - 1 - this.pickIndex) {
                g.drawImage(this.highlightImage, 1 + this.statusCode * col + this.cardWidth * col, top + this.cardHeight * row + offset + 3, Graphics.TOP | Graphics.LEFT);
              }
            }
          }
        }
      }

      // The stock row sits at y = 16, just under the time bar; drawPattern[1] keeps that top so
      // pointerPressed can test taps on the stock.
      this.stockY = 16;
      int stockTop = this.stockY;
      this.drawPattern[1] = stockTop;
      System.out.println("drawing stock " + this.stockCards.size());
      // One pile is drawn for every ten stock cards, rounding up: 50 cards draw 5 piles, and 43
      // cards also draw 5.
      int stockPiles = this.stockCards.size() / 10;
      if (this.stockCards.size() % 10 > 0) {
        ++stockPiles;
      }

      for(int pile = 0; pile < stockPiles; ++pile) {
        // Each further pile moves statusCode pixels left, and stockX ends as the left edge of the
        // last, leftmost pile, which the tap test uses.
        this.stockX = this.screenWidth - 3 - this.statusCode * pile - this.emptyStockImage.getWidth();
        g.drawImage(this.stockCards.size() == 0 ? this.emptyStockImage : this.cardBack, this.screenWidth - 1 - this.statusCode * pile, stockTop, Graphics.TOP | Graphics.RIGHT);
      }

      // On the stock row the overlay goes over the leftmost pile.
      if (this.scrollOffset == 1) {
        g.drawImage(this.highlightImage, this.screenWidth - 1 - this.statusCode * (stockPiles - 1), stockTop, Graphics.TOP | Graphics.RIGHT);
      }

      this.drawPattern[1] = stockTop;
      this.drawFoundations(g, this.stockY);
      // While redrawNeeded is set, the thumbnails filled by dealFromStock or animateSuitCompletion
      // are drawn at their current pileSizes and pileHeights positions, on top of the table.
      if (this.redrawNeeded) {
        for(int i = 0; i < this.pileSizes.length; ++i) {
          g.drawImage(this.thumbnails[i], this.pileSizes[i], this.pileHeights[i], Graphics.TOP | Graphics.LEFT);
        }
      }
    }

    this.drawButtons(g);
    // While animating4 is set, the moved cards are stacked from animX and animY, each one step of
    // source spacing plus cardHeight lower than the last.
    if (this.animating4) {
      for(int i = 0; i < this.draggedCards.length; ++i) {
        int cardY = this.animY + (this.columnSpacing[this.fromColumn] + this.cardHeight) * i;
        System.out.println("y2 " + cardY);
        g.drawImage(this.draggedCards[i].image, this.animX, this.animY + (this.columnSpacing[this.fromColumn] + this.cardHeight) * i, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.highlightImage, this.animX, this.animY + (this.columnSpacing[this.fromColumn] + this.cardHeight) * i, Graphics.TOP | Graphics.LEFT);
      }
    }

    if (this.dragging) {
      for(int i = 0; i < this.draggedCards.length; ++i) {
        // The BOTTOM|HCENTER anchor hangs the card over the finger; the lift
        // grows by 5 pixels per dragged card.
        g.drawImage(this.draggedCards[i].image, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(this.highlightImage, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }

    if (this.gameOver) {
      ScreenRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
    }

    if (this.invalidMoveShown) {
      ScreenRenderer.drawInfoBox(g, this, "Invalid move!");
    }

    if (this.message != null) {
      ScreenRenderer.drawInfoBox(g, this, this.message);
    }

    // A screen wider than it is high gets a notice drawn over the whole game.
    if (this.getWidth() > this.getHeight()) {
      ScreenRenderer.drawInfoScreen(g, this, "Landscape view is not supported. Please switch back to Portrait view.");
    }

  }

  /**
   * Each filled slot loads its image from the resource named by rank + suit * 13 on every paint,
   * and slot n is placed at x = 3 + n * (width + 2). The fixed targets in animateSuitCompletion
   * (3, 22, 41 and so on) match these positions only for a 17-pixel-wide image.
   */
  private void drawFoundations(Graphics g, int top) {
    try {
      for(int slot = 0; slot < 8; ++slot) {
        if (this.foundations[slot] != null) {
          Image image = Image.createImage("/cards/4/" + (this.foundations[slot].rank + this.foundations[slot].suit * 13) + ".png");
          g.drawImage(image, 3 + slot * 2 + image.getWidth() * slot, top, Graphics.TOP | Graphics.LEFT);
        }
      }

      this.drawPattern[1] = top;
    } catch (IOException e) {
      System.out.println("IOException" + e);
    }
  }

  /**
   * Handles one key event; pointerPressed also calls it for taps on the two bottom corners. It is
   * synchronized on this canvas, so two calls of it never run at once.
   */
  public final synchronized void keyPressed(int keyCode) {
    // A touch selection survives only keys -6 and -7, the keys pointerPressed sends for the bottom
    // corners; any other key clears it, which changes the cursor overlay rule in paint.
    if (keyCode != -6 && keyCode != -7 || !this.selectionActive) {
      this.selectionActive = false;
    }

    // After a win only key -6 is handled.
    if (!this.gameOver || keyCode == -6) {
      this.prevColumn = this.dragOffset;
      // Clearing lastTapTime on other keys means a quick double press of -5 counts only when the
      // two presses come one right after the other.
      if (keyCode != -5) {
        this.lastTapTime = 0L;
      }

      if (keyCode == -5) {
        // A second -5 within 500 ms while a pick is held hands the pick to autoMove, which tries
        // every column.
        if (System.currentTimeMillis() - this.lastTapTime < 500L && this.fromColumn != -1) {
          this.autoMove(keyCode);
        } else if (this.scrollOffset == 0 && this.fromColumn != -1) {
          System.out.println("previousCol col pickAt " + this.prevColumn + " " + this.dragOffset + " " + this.fromColumn);
          this.prevColumn = this.fromColumn;
          // If the move fails while the cursor is still on the source column, the pick is dropped;
          // on any other column the failure calls startPulse instead.
          if (!this.tryMoveToColumn()) {
            if (this.dragOffset == this.fromColumn) {
              this.fromColumn = -1;
            } else {
              System.out.println("INVALIDMOVE");
              this.startPulse();
            }
          }

          this.repaint();
        } else if (this.scrollOffset == 0 && this.fromColumn == -1 && this.columns[this.dragOffset].size() != 0) {
          this.fromColumn = this.dragOffset;
          this.pickIndex = this.pickOffset;
          this.startBlink();
        } else if (this.scrollOffset == 1) {
          this.repaint();
          this.dealFromStock();
        }

        this.lastTapTime = System.currentTimeMillis();
      } else if (keyCode == -4) {
        // -4 steps one column right and -3 one column left; both wrap between 0 and 9 and reset
        // the pick depth.
        this.pickOffset = 0;
        if (this.dragOffset < 9) {
          ++this.dragOffset;
        } else {
          this.dragOffset = 0;
        }

        this.repaint();
      } else if (keyCode == -3) {
        this.pickOffset = 0;
        if (this.dragOffset > 0) {
          --this.dragOffset;
        } else {
          this.dragOffset = 9;
        }

        this.repaint();
      } else if (keyCode == -1) {
        System.out.println("at up pickIndex " + this.pickIndex);
        // On the stock row, -1 returns to the columns. On the columns row it deepens the pick by
        // one while a face-up card remains above it, and past the top it jumps to the stock row.
        // For a 10-card column with 4 face-down cards, pickOffset can reach 5, covering the six
        // face-up cards, and the next press goes to the stock.
        if (this.scrollOffset > 0) {
          this.dragOffset = 0;
          --this.scrollOffset;

          // Leaving the stock row puts the cursor on the first non-empty column among the first
          // seven, else column 7.
          for(int col = 0; this.columns[col].size() == 0 && col < 7; this.dragOffset = col) {
            ++col;
          }

          this.repaint();
        } else {
          if (this.columnLimits[this.dragOffset] < this.columns[this.dragOffset].size() - this.pickOffset - 1) {
            ++this.pickOffset;
          } else {
            this.scrollOffset = 1;
            this.pickOffset = 0;
          }

          this.repaint();
        }
      } else if (keyCode == -2) {
        // -2 does nothing when the cursor is on the columns row with no pick depth to shrink and
        // an empty stock.
        if (this.scrollOffset == 0 && this.stockCards.size() == 0 && this.pickOffset == 0) {
          return;
        }

        // -2 first shrinks the pick depth. With no depth left it moves from the columns row to the
        // stock row, and from the stock row back to the columns, landing on column 5.
        if (this.pickOffset != 0) {
          --this.pickOffset;
        } else if (this.scrollOffset < 1) {
          if (this.stockCards.size() == 0) {
            return;
          }

          ++this.scrollOffset;
          this.dragOffset = 0;
        } else {
          int col = 0;
          this.scrollOffset = 0;

          while(this.columns[col].size() == 0 && col < 7) {
            ++col;
            this.dragOffset = col;
          }

          this.dragOffset = 5;
        }

        this.repaint();
      }

      // Every key that gets past the game-over check is also passed on to handleKey, then the
      // screen is repainted.
      this.handleKey(keyCode);
      this.repaint();
    }
  }

  public final void keyReleased(int keyCode) {
  }

  /**
   * A touch first returns any cards left lifted by an earlier drag, then, unless an animation
   * runs, routes the tap. The 32-pixel band above buttonY becomes key -6 for x below 80, or -7 for
   * x within 80 of the right edge. Taps below rowHeight + 3 pick from a column, and taps on the
   * stock row right of stockX deal.
   */
  protected final void pointerPressed(int x, int y) {
    if (this.draggedCards != null && this.dragging) {
      this.animateMove(1, 1, 1, 1);
      this.dragging = false;
    }

    this.pointerDown = true;
    this.dragMoves = 0;
    if (!this.animating) {
      this.selectionActive = true;
      this.dragCancelled = false;
      this.prevColumn = this.dragOffset;
      System.out.println("h x y " + this.buttonY + " " + x + " " + y);
      if (y > this.buttonY - 22 - 10) {
        if (x < 80) {
          this.keyPressed(-6);
        } else if (x > this.screenWidth - 80) {
          this.keyPressed(-7);
        }
      } else {
        if (y > this.rowHeight + 3) {
          System.out.println("STACK TOUCH");
          // The column is the x position divided by the column stride, card width plus gap; taps
          // past the last column map to column 9.
          this.dragOffset = x / this.columnStride;
          if (this.dragOffset > 9) {
            this.dragOffset = 9;
          }
          this.scrollOffset = 0;
          // Tapping the column that is already the source drops that pick, so the code below picks
          // again from the tap position.
          if (this.fromColumn == this.dragOffset) {
            this.fromColumn = -1;
          }

          // A pick starts when no pick is held or the last tap is 500 ms or more old; a quicker
          // second tap with a pick held goes to autoMove.
          if (System.currentTimeMillis() - this.lastTapTime >= 500L || this.fromColumn == -1) {
            if (this.columns[this.dragOffset].size() == 0) {
              return;
            }

            this.fromColumn = this.dragOffset;
            // lastCardY is the top of the column's last card: for 10 cards, 4 face-down and
            // spacing 8, it is 41 + 5 * 11 + 4 * 3 = 108.
            int lastCardY = this.rowHeight + (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset] - 1) * (this.cardHeight + this.columnSpacing[this.fromColumn]) + this.columnLimits[this.dragOffset] * this.cardHeight;
            this.fromColumn = this.dragOffset;
            // The pick defaults to every face-up card. The loop then walks up from the last card
            // and stops at the first card whose top lies above y - 20. With lastCardY 108, a tap
            // at y 130 picks only the last card. A tap at y 115 fails for i = 0 (95 > 108) and i =
            // 1 (95 > 97), passes at i = 2 (95 > 86), and picks three cards.
            this.pickOffset = this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset] - 1;
            this.pickIndex = this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset] - 1;

            for(int i = 0; i < this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]; ++i) {
              if (y - 20 > lastCardY - i * (this.cardHeight + this.columnSpacing[this.dragOffset])) {
                this.pickOffset = i;
                this.pickIndex = i;
                break;
              }
            }

            System.out.println("cardIndex pickIndex " + this.pickOffset + " " + this.pickIndex);
            // The pick's cards are copied top card first but stay in the column until
            // pointerDragged lifts them; each start point is the tap x with a fixed y of 24 plus
            // the card image height.
            this.draggedCards = new Card[this.pickIndex + 1];
            this.dragStartX = new int[this.pickIndex + 1];
            this.dragStartY = new int[this.pickIndex + 1];
            this.dragX = new int[this.pickIndex + 1];
            this.dragY = new int[this.pickIndex + 1];

            for(int i = 0; i < this.pickIndex + 1; ++i) {
              this.draggedCards[i] = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickOffset + i);
            }

            for(int i = 0; i < this.draggedCards.length; ++i) {
              this.dragStartX[i] = x;
              this.dragStartY[i] = 24 + this.draggedCards[0].image.getHeight();
            }

            this.repaint();
          } else {
            this.autoMove(-5);
          }

          this.lastTapTime = System.currentTimeMillis();
        } else if (y > this.drawPattern[1] && x > this.stockX) {
          this.scrollOffset = 1;
          this.repaint();
          this.dealFromStock();
        }
      }
    }
  }

  /**
   * Moves the picked cards with the pointer. Nothing happens during an animation, inside the
   * button band, or after the drag was ended by moving above y = 8. x is kept between 6 and
   * screenWidth - 8, and y no lower than buttonY - 30.
   */
  protected final void pointerDragged(int x, int y) {
    if (this.draggedCards != null && this.draggedCards.length != 0) {
      if (this.pointerDown) {
        ++this.dragMoves;
      }

      if (this.dragMoves > -1) {
        if (!this.animating) {
          if (y > this.buttonY - 22 - 10) {
            return;
          }

          if (this.dragCancelled) {
            return;
          }

          this.idle = false;
          if (x > this.screenWidth - 8) {
            x = this.screenWidth - 8;
          }

          if (x < 6) {
            x = 6;
          }

          if (y > this.buttonY - 30) {
            y = this.buttonY - 30;
          }

          // Going above y = 8 drops the cards at once through pointerReleased and marks the drag
          // cancelled, so later drag events are ignored until the next press.
          if (y < 8) {
            this.pointerReleased(x, y);
            this.dragCancelled = true;
            this.animating = false;
            return;
          }

          if (this.dragging) {
            // While dragging, every card follows the pointer, each lower card a full spacing step
            // plus cardHeight below the card above it.
            for(int i = 0; i < this.draggedCards.length; ++i) {
              this.dragX[i] = x;
              this.dragY[i] = y + (this.columnSpacing[this.fromColumn] + this.cardHeight) * i;
            }
          } else if (this.dragStartX != null && (this.dragStartX[0] - x) * (this.dragStartX[0] - x) < 400 && (this.dragStartY[0] - y) * (this.dragStartY[0] - y) < 400) {
            this.dragging = false;
          } else if (this.fromColumn != -1) {
            // Lift the picked cards off their column once the pointer has moved far enough
            for(int i = 0; i < this.draggedCards.length; ++i) {
              this.dragX[i] = x;
              this.dragY[i] = y + this.cardHeight * i;
              if (this.fromColumn != -1) {
                // Each pass removes the column's last card, so pickIndex + 1 passes remove exactly
                // the cards copied into draggedCards, which were the column's last ones.
                this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
              }
            }

            this.dragging = true;
          }

          this.repaint();
        }
      }
    }
  }

  /**
   * Ends a touch. When cards were being dragged, the drop column is found from x, and the same
   * four placement cases as in tryMoveToColumn are applied to draggedCards. A placed move turns up
   * revealed cards, looks for a completed suit and saves; a refused one goes back to its source
   * through animateMove.
   */
  protected final void pointerReleased(int x, int y) {
    this.pointerDown = false;
    if (!this.animating) {
      this.repaint();
      if (this.dragging) {
        for(int col = 0; col < 10; ++col) {
          if (this.dragStartX[0] < this.statusCode * (col + 1) + this.cardWidth * (col + 1)) {
            int bottomY = (this.columns[this.dragOffset].size() - 1) * this.cardHeight + this.rowHeight;
            for(int row = 0; row < this.columns[this.dragOffset].size() && this.dragStartY[0] <= bottomY - row * this.cardHeight; ++row) {
            }
            break;
          }
        }

        this.dragging = false;

        // The drop column is the first whose right edge, 17 * (col + 1), is at or right of x, so x
        // = 40 gives column 2. An x past 170 matches none and keeps the cursor column.
        for(int col = 0; col < 10; ++col) {
          if (x <= this.statusCode * (col + 1) + this.cardWidth * (col + 1)) {
            this.dragOffset = col;
            break;
          }
        }

        // movedCard is the top card of the dragged group, the one that must fit the target's last
        // card.
        Card movedCard = this.draggedCards[0];
        Card targetCard = null;
        if (this.columns[this.dragOffset].size() != 0) {
          targetCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
        }

        // The cases, in order: one card to an empty column, a same-suit run to an empty column,
        // one card onto a card one rank higher, and a same-suit run whose top card fits the
        // target.
        boolean placed;
        if (this.draggedCards.length != 0 && this.fromColumn != -1 && this.pickIndex == 0 && targetCard == null) {
          this.columns[this.dragOffset].addElement(this.draggedCards[0]);
          // When the source's face-down count equals its size, every remaining card is face-down,
          // so the count drops by one and the new last card turns up.
          if (this.columnLimits[this.fromColumn] != 0 && this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()) {
            this.columnLimits[this.fromColumn] = this.columnLimits[this.fromColumn] - 1;
          }

          this.tryCompleteRun(this.columns[this.dragOffset], false);
          System.out.println("cd2");
          this.fromColumn = -1;
          System.gc();
          placed = true;
        } else if (this.draggedCards.length != 0 && this.fromColumn != -1 && this.pickIndex > 0 && this.isDraggedSequence() && targetCard == null) {
          for(int i = 0; i < this.pickIndex + 1; ++i) {
            this.columns[this.dragOffset].addElement(this.draggedCards[i]);
          }

          if (this.columnLimits[this.fromColumn] != 0 && this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()) {
            this.columnLimits[this.fromColumn] = this.columnLimits[this.fromColumn] - 1;
          }

          this.fromColumn = -1;
          this.tryCompleteRun(this.columns[this.dragOffset], false);
          System.out.println("cd3");
          System.gc();
          placed = true;
        } else if (this.draggedCards.length != 0 && this.fromColumn != -1 && canStack(movedCard, targetCard) && this.pickIndex == 0) {
          this.columns[this.dragOffset].addElement(this.draggedCards[0]);
          if (this.columnLimits[this.fromColumn] != 0 && this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()) {
            this.columnLimits[this.fromColumn] = this.columnLimits[this.fromColumn] - 1;
          }

          this.fromColumn = -1;
          this.tryCompleteRun(this.columns[this.dragOffset], false);
          System.out.println("cd4");
          System.gc();
          placed = true;
        } else if (this.draggedCards.length != 0 && this.fromColumn != -1 && canStack(movedCard, targetCard) && this.pickIndex > 0 && this.isDraggedSequence()) {
          for(int i = 0; i < this.draggedCards.length; ++i) {
            this.columns[this.dragOffset].addElement(this.draggedCards[i]);
          }

          if (this.columnLimits[this.fromColumn] != 0 && this.columnLimits[this.fromColumn] == this.columns[this.fromColumn].size()) {
            this.columnLimits[this.fromColumn] = this.columnLimits[this.fromColumn] - 1;
          }

          this.fromColumn = -1;
          this.tryCompleteRun(this.columns[this.dragOffset], false);
          System.out.println("cd5");
          System.gc();
          placed = true;
        } else {
          placed = false;
        }

        // A refused drop leaves fromColumn on the source column, so animateMove puts the cards
        // back there.
        if (!placed) {
          System.out.println("am1 draggedFromX[0] draggedFromY[0] " + this.dragStartX[0] + " " + this.dragStartY[0]);
          this.animateMove(x - this.highlightImage.getWidth() / 2, y - 20 - 25, this.dragStartX[0] - this.highlightImage.getWidth() / 2, this.dragStartY[0] + this.highlightImage.getHeight() / 2);
          return;
        }

        // After a placed move, any column whose cards are all face-down turns its last card up
        // before the game is saved.
        for(int col = 0; col < 10; ++col) {
          if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
            this.columnLimits[col] = this.columnLimits[col] - 1;
          }
        }
        this.saveRecord();
      }

    }
  }

  /**
   * Tries the held pick against all ten columns, starting with the cursor column. tryMoveToColumn
   * uses dragOffset before it is advanced, so attempt 0 tests the cursor column and attempt 1 the
   * next one, wrapping after 9. It does nothing on the stock row over an empty column, and when no
   * column accepts the pick it calls startPulse and drops the pick.
   */
  private void autoMove(int keyCode) {
    if (this.dragOffset < 0 || this.columns[this.dragOffset].size() != 0 || this.scrollOffset != 1) {
      if (keyCode == -5) {
        int column = this.dragOffset;
        int source = this.fromColumn;

        // Try the picked cards on each column in turn
        for(int attempt = 0; attempt < 10; ++attempt) {
          if (column >= 9) {
            column = 0;
          } else {
            ++column;
          }

          if (this.tryMoveToColumn()) {
            return;
          }

          // tryMoveToColumn changes nothing when it fails; here the cursor moves on, fromColumn is
          // restored from source, and the depth and blink are cleared before the next try.
          this.dragOffset = column;
          this.fromColumn = source;
          this.pickOffset = 0;
          this.blinkOn = false;
        }

        this.startPulse();
        this.fromColumn = -1;
        this.blinkOn = false;
        this.repaint();
      }

    }
  }

  /**
   * A card fits on a target one rank higher, any suit, or on an empty column; an Ace also fits on
   * a Two and a King never on an Ace.
   */
  private static boolean canStack(Card moved, Card target) {
    if (target == null) {
      return true;
    } else if (target.rank == Card.ACE && moved.rank == Card.KING) {
      return false;
    } else if (moved.rank == Card.ACE && target.rank == Card.TWO) {
      return true;
    } else {
      return moved.rank == target.rank - 1;
    }
  }

  /**
   * Runs need the same suit, one rank lower, with the same Ace-on-Two exception; used to check
   * multi-card moves and full suits.
   */
  private static boolean canStackSameSuit(Card moved, Card target) {
    if (target == null) {
      return true;
    } else if (moved.rank == Card.ACE && target.rank == Card.TWO && moved.suit == target.suit) {
      return true;
    } else {
      return moved.rank == target.rank - 1 && moved.suit == target.suit;
    }
  }

  /**
   * Checks that the last pickIndex + 1 cards of fromColumn form a same-suit run, each card one
   * rank below the card above it. For a 10-card column and pickIndex 2, the pairs checked are rows
   * 7 and 8, then rows 8 and 9.
   */
  private boolean isSequenceOnColumn() {
    for(int i = 0; i < this.pickIndex; ++i) {
      Card lower = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i);
      Card upper = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i + 1);
      if (!canStackSameSuit(upper, lower)) {
        return false;
      }
    }

    return true;
  }

  /**
   * The same check as isSequenceOnColumn, made on draggedCards, because after a drag the cards are
   * no longer in the column.
   */
  private boolean isDraggedSequence() {
    for(int i = 0; i < this.pickIndex; ++i) {
      Card lower = this.draggedCards[i];
      Card upper = this.draggedCards[i + 1];
      if (!canStackSameSuit(upper, lower)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Moves the held pick from fromColumn onto the cursor column if one of four cases applies, the
   * same ones as in pointerReleased; otherwise it returns false and changes nothing. In each case
   * the cards are removed from the source and copied into draggedCards, and fromColumn is switched
   * to the target. animateMove then appends draggedCards to fromColumn, which completes the move.
   */
  private boolean tryMoveToColumn() {
    Card pickedCard;

    // pickedCard is the highest card of the pick; with pickIndex 0 both branches read the last
    // card.
    if (this.pickIndex == 0) {
      pickedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
    } else {
      pickedCard = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex);
    }

    Card targetCard = null;
    if (this.columns[this.dragOffset].size() != 0) {
      targetCard = (Card)this.columns[this.dragOffset].elementAt(this.columns[this.dragOffset].size() - 1);
    }

    int sourceOffset;
    int targetOffset;
    int source;
    if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && this.pickIndex == 0 && targetCard == null) {
      System.out.println("Here:4");
      Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
      this.draggedCards = new Card[1];
      this.draggedCards[0] = card;
      this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
      sourceOffset = this.columnSpacing[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
      targetOffset = this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
      source = this.fromColumn;
      this.fromColumn = this.dragOffset;
      System.out.println("am2");
      this.animateMove(this.statusCode * source + this.cardWidth * source, this.rowHeight + this.cardHeight * this.columns[source].size() + sourceOffset, this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columns[this.dragOffset].size() + targetOffset);
      return true;
    } else if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && this.pickIndex > 0 && this.isSequenceOnColumn() && targetCard == null) {
      System.out.println("Here:3");
      this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
      this.draggedCards = new Card[this.pickIndex + 1];

      // The read and the remove use the same index on every pass because each removal shifts the
      // later cards up. With 10 cards and pickIndex 2, row 7 is read and removed three times,
      // taking the old rows 7, 8 and 9 in order.
      for(int i = 0; i < this.pickIndex + 1; ++i) {
        Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i);
        this.draggedCards[i] = card;
        this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i);
      }

      sourceOffset = this.columnSpacing[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
      targetOffset = this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
      source = this.fromColumn;
      this.fromColumn = this.dragOffset;
      System.out.println("am3");
      this.animateMove(this.statusCode * source + this.cardWidth * source, this.rowHeight + this.cardHeight * this.columns[source].size() + sourceOffset, this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columns[this.dragOffset].size() + targetOffset);
      return true;
    } else if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && canStack(pickedCard, targetCard) && this.pickIndex == 0) {
      System.out.println("Here:2");
      Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
      sourceOffset = this.columnSpacing[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
      targetOffset = this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
      this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1);
      this.draggedCards = new Card[1];
      this.draggedCards[0] = card;
      source = this.fromColumn;
      this.fromColumn = this.dragOffset;
      System.out.println("am4");
      this.animateMove(this.statusCode * source + this.cardWidth * source, this.rowHeight + this.cardHeight * this.columns[source].size() + sourceOffset, this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columns[this.dragOffset].size() + targetOffset);
      return true;
    } else if (this.columns[this.fromColumn].size() != 0 && this.fromColumn != -1 && canStack(pickedCard, targetCard) && this.pickIndex > 0 && this.isSequenceOnColumn()) {
      System.out.println("Here:1");
      this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1);
      sourceOffset = this.columnSpacing[this.fromColumn] * (this.columns[this.fromColumn].size() - this.columnLimits[this.fromColumn]);
      targetOffset = this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]);
      this.draggedCards = new Card[this.pickIndex + 1];

      // The same fixed-index removal as in the run-to-empty case, so draggedCards keeps column
      // order.
      for(int i = 0; i < this.pickIndex + 1; ++i) {
        Card card = (Card)this.columns[this.fromColumn].elementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i);
        this.draggedCards[i] = card;
        this.columns[this.fromColumn].removeElementAt(this.columns[this.fromColumn].size() - 1 - this.pickIndex + i);
      }

      source = this.fromColumn;
      this.fromColumn = this.dragOffset;
      System.out.println("am5");
      this.animateMove(this.statusCode * source + this.cardWidth * source, this.rowHeight + this.cardHeight * this.columns[source].size() + sourceOffset, this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columns[this.dragOffset].size() + targetOffset);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Deals one stock card to each of the ten columns in turn. Each card flies from the stock in
   * four frames that flip it through two back images to its face, and after each card the code
   * checks whether that column now holds a completed suit. Nothing happens during an animation or
   * when the stock is empty.
   */
  private void dealFromStock() {
    if (!this.animating) {
      this.idle = false;
      if (this.stockCards.size() != 0) {
        System.out.println("at animatedTurn");

        // Deal one stock card onto each of the ten columns
        for(int col = 0; col < 10; ++col) {
          // The start x follows the stock's left edge, which moves with the number of piles left.
          int fromX = this.screenWidth - 1 - 5 - this.statusCode * this.stockCards.size() / 10 - this.highlightImage.getWidth();
          int fromY = this.stockY;
          int toX = 0 + this.statusCode * col + this.cardWidth * col;
          int toY = this.rowHeight + this.cardHeight * this.columns[col].size() + this.columnSpacing[col] * (this.columns[col].size() - this.columnLimits[col]);
          System.out.println("at animated TURN " + fromX + " " + toX + " " + fromY + " " + toY);
          // Clearing fromColumn and dragOffset to -1 removes the pick and cursor overlays for the
          // whole deal.
          this.fromColumn = -1;
          this.dragOffset = -1;
          this.pileSizes = new int[1];
          this.pileHeights = new int[1];
          this.thumbnails = new Image[1];
          this.repaint();
          int frame = 0;
          int[] stepY = new int[1];
          int[] stepX = new int[1];

          for(int i = 0; i < 1; ++i) {
            this.tableauPiles[0] = (Card)this.stockCards.elementAt(0);

            try {
              this.tableauPiles[0].image = Image.createImage("/cards/4/" + (this.tableauPiles[0].rank + this.tableauPiles[0].suit * 13) + ".png");
            } catch (IOException e) {
              System.out.println("Eception " + e);
            }

            // The path is cut into four equal steps; stepY is subtracted from the y, so it is
            // negative when the column lies below the stock and the card moves down.
            stepY[0] = (fromY - toY) / 4;
            stepX[0] = (toX - fromX) / 4;
            this.pileSizes[0] = fromX;
            this.pileHeights[0] = fromY;
            this.thumbnails[0] = this.cardBack;
          }

          this.redrawNeeded = true;

          // Each frame is painted at once through serviceRepaints and then held for cardStep ms,
          // so the caller is blocked until all frames are shown.
          for(; frame < 4; ++frame) {
            for(int i = 0; i < 1; ++i) {
              if (frame - i == 0) {
                this.thumbnails[i] = this.cardBackA;
              }

              if (frame - i == 2) {
                this.thumbnails[i] = this.cardBackB;
              }

              if (frame - i == 3) {
                this.thumbnails[i] = this.tableauPiles[i].image;
              }

              if (frame - i > -1 && frame - i < 13) {
                this.pileSizes[i] += stepX[i];
                this.pileHeights[i] -= stepY[i];
              } else if (frame - i == 13) {
                this.pileSizes[i] = toX + (0 + this.statusCode * i + this.cardWidth * i);
                this.pileHeights[i] = toY;
              }
            }

            this.repaint();
            this.serviceRepaints();

            try {
              Thread.currentThread();
              Thread.sleep((long)this.cardStep);
            } catch (Exception e) {
              System.out.println("Sleep exception");
            }
          }

          this.redrawNeeded = false;

          for(int i = 0; i < 1; ++i) {
            this.columns[col].addElement(this.tableauPiles[0]);
          }

          this.repaint();
          this.animating = false;
          this.animating = false;
          System.gc();
          int savedColumn = this.dragOffset;
          System.out.println("Sys  stock " + this.columns[col].size() + " " + this.stockCards.size());
          this.stockCards.removeElementAt(0);
          // tryCompleteRun and animateSuitCompletion find the column through dragOffset, so it is
          // set to this column for the check and restored afterwards.
          if (this.columns[col].size() >= 13) {
            this.dragOffset = col;
            this.completedSuit = ((Card)this.columns[col].elementAt(this.columns[col].size() - 1)).suit;
            this.tryCompleteRun(this.columns[col], true);
            System.out.println("cd1");
            this.dragOffset = savedColumn;
          }
        }

        // Repaints the stock area, stores the new layout and puts the cursor on column 4.
        this.repaint(this.screenWidth - 5 - this.statusCode * 5, this.drawPattern[1], 5 + this.statusCode * 5 + this.emptyStockImage.getWidth(), 63);
        this.saveRecord();
        this.dragOffset = 4;
      }

    }
  }

  /**
   * Sends the thirteen cards of a finished suit to the first empty foundation, one card starting
   * per frame, then stores a King of that suit there.
   */
  private void animateSuitCompletion(int startX, int startY) {
    // Arrays of 13 give one flying image per card of the suit.
    this.pileSizes = new int[13];
    this.pileHeights = new int[13];
    this.thumbnails = new Image[13];
    this.fromColumn = -1;
    System.out.println("HAHA6");
    int frame = 0;
    int[] stepY = new int[13];
    int[] stepX = new int[13];

    for(int i = 0; i < 13; ++i) {
      try {
        System.out.println("JJ:" + i + "cp[col]" + this.columns[this.dragOffset].size());
        // The flying cards are built fresh in the finished suit: index 0 becomes an Ace and index
        // i takes rank i, while foundationCard is the King of that suit, stored in a slot at the
        // end.
        this.rankPiles[i] = new Card(i == 0 ? Card.ACE : i, this.completedSuit);
        System.out.println("AtrerJJ:" + i + "col" + this.dragOffset);
        this.foundationCard = new Card(Card.KING, this.rankPiles[0].suit);
        // Each pass removes the column's last card, so the thirteen passes take its last thirteen
        // cards.
        this.columns[this.dragOffset].removeElementAt(this.columns[this.dragOffset].size() - 1);
        System.out.println("AtrerJJ1:" + i + "cardR.length" + this.rankPiles.length);
        System.out.println("Here before");
        this.rankPiles[i].image = Image.createImage("/cards/4/" + (this.rankPiles[i].rank + this.rankPiles[i].suit * 13) + ".png");
        System.out.println("Here After");
      } catch (IOException e) {
        System.out.println("Eception " + e);
      }

      System.out.println("Here before ggg");
      // 16 is the y of the foundation row, so 13 steps of stepY bring a card from startY up to
      // about that row; from y 120 the step is 8 and the card ends at 16.
      stepY[i] = (startY - 16) / 13;
      int targetX = 0;
      // targetX is the x of the first empty foundation slot, in steps of 19 starting at 3.
      if (this.foundations[0] == null) {
        targetX = 3;
      } else if (this.foundations[1] == null) {
        targetX = 22;
      } else if (this.foundations[2] == null) {
        targetX = 41;
      } else if (this.foundations[3] == null) {
        targetX = 60;
      } else if (this.foundations[4] == null) {
        targetX = 79;
      } else if (this.foundations[5] == null) {
        targetX = 98;
      } else if (this.foundations[6] == null) {
        targetX = 117;
      } else if (this.foundations[7] == null) {
        targetX = 136;
      }

      // Integer division truncates toward zero, so a remainder of 5 or more adds one pixel; when
      // the target lies to the left the remainder is negative and nothing is added. From column 5
      // (x 85) to slot 0 (x 3): -82 / 13 = -6 with remainder -4, so the card ends at 85 - 78 = 7.
      stepX[i] = (targetX - startX) / 13;
      if ((targetX - startX) % 13 >= 5) {
        stepX[i]++;
      }

      this.pileSizes[i] = startX;
      this.pileHeights[i] = startY;
      this.thumbnails[i] = this.rankPiles[i].image;
    }

    // If removing the suit left only face-down cards, the last one turns up.
    if (this.columnLimits[this.dragOffset] == this.columns[this.dragOffset].size() && this.columns[this.dragOffset].size() != 0) {
      this.columnLimits[this.dragOffset] = this.columnLimits[this.dragOffset] - 1;
    }

    this.redrawNeeded = true;

    // Card i moves during frames i to i + 12, so the cards leave one frame apart and the last one
    // stops at frame 24 of 26.
    for(; frame < 26; ++frame) {
      for(int i = 0; i < 13; ++i) {
        if (frame - i > -1 && frame - i < 13) {
          this.pileSizes[i] += stepX[i];
          this.pileHeights[i] -= stepY[i];
        }
      }

      this.repaint();
      this.serviceRepaints();

      try {
        Thread.currentThread();
        Thread.sleep((long)this.cardStep);
      } catch (Exception e) {
        System.out.println("Sleep exception");
      }
    }

    this.redrawNeeded = false;
    // The King goes to the first empty slot; with all eight slots filled, slot stays 0.
    int slot = 0;
    if (this.foundations[0] == null) {
      slot = 0;
    } else if (this.foundations[1] == null) {
      slot = 1;
    } else if (this.foundations[2] == null) {
      slot = 2;
    } else if (this.foundations[3] == null) {
      slot = 3;
    } else if (this.foundations[4] == null) {
      slot = 4;
    } else if (this.foundations[5] == null) {
      slot = 5;
    } else if (this.foundations[6] == null) {
      slot = 6;
    } else if (this.foundations[7] == null) {
      slot = 7;
    }

    this.foundations[slot] = this.foundationCard;
    // checkWin sets gameOver itself when all slots are filled, and it records the statistics only
    // once.
    if (this.checkWin()) {
      this.gameOver = true;
      this.repaint();
    }

    this.repaint();
    if (this.checkWin()) {
      this.gameOver = true;
      this.repaint();
    }

    this.animating = false;
  }

  /**
   * Looks for a suit running from King down to an Ace at the end of the column's face-up part.
   * When it finds one, it removes the suit through animateSuitCompletion and adds 13 to score.
   * Face-down counts are read from columnLimits[dragOffset], so callers set dragOffset to this
   * column's index first. animate adds a repaint and a 400 ms pause before the cards fly.
   */
  private boolean tryCompleteRun(Vector column, boolean animate) {
    boolean complete = false;
    System.out.println("Complete descending checking");
    if (column.size() - this.columnLimits[this.dragOffset] < 13) {
      return false;
    } else {
      // The search runs upwards from the last card to the first Ace; when too few face-up cards
      // remain below that point, the search stops.
      for(int offset = 0; offset < column.size(); ++offset) {
        Card card = (Card)column.elementAt(column.size() - 1 - offset);
        if (card.rank == Card.ACE) {
          System.out.println("HAHA1");
          // With 20 cards and 4 face-down there are 16 face-up: an Ace at offset 2 leaves 14 cards
          // and is checked, while reaching offset 4 leaves 12 and ends the search.
          if (column.size() - this.columnLimits[this.dragOffset] - offset < 13) {
            System.out.println("HAHA2");
            return false;
          }

          // Twelve pairs above the Ace must each be same-suit and one rank apart to make a
          // complete suit.
          for(int i = 0; i < 12; ++i) {
            Card lower = (Card)column.elementAt(column.size() - 1 - offset - i);
            this.completedSuit = lower.suit;
            Card upper = (Card)column.elementAt(column.size() - 1 - offset - 1 - i);
            if (!canStackSameSuit(lower, upper)) {
              complete = false;
              System.out.println("HAHA3");
              break;
            }

            complete = true;
            System.out.println("HAHA4");
          }

          if (complete) {
            System.out.println("HAHA5");
            this.animating = false;
            if (animate) {
              this.repaint();
              this.serviceRepaints();

              try {
                Thread.currentThread();
                Thread.sleep(400L);
              } catch (InterruptedException e) {
              }

              this.animateSuitCompletion(0 + this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columnLimits[this.dragOffset] + this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]));
              this.repaint();
              this.serviceRepaints();
            } else {
              this.animateSuitCompletion(0 + this.statusCode * this.dragOffset + this.cardWidth * this.dragOffset, this.rowHeight + this.cardHeight * this.columnLimits[this.dragOffset] + this.columnSpacing[this.dragOffset] * (this.columns[this.dragOffset].size() - this.columnLimits[this.dragOffset]));
            }

            System.out.println("col " + this.dragOffset);
            if (this.columnLimits[this.dragOffset] == this.columns[this.dragOffset].size() && this.columns[this.dragOffset].size() != 0) {
              this.columnLimits[this.dragOffset] = this.columnLimits[this.dragOffset] - 1;
            }

            System.out.println("ble3ch");
            this.repaint();
            this.score += 13;
            return true;
          }
        } else {
          System.out.println("HAHA6");
          if (column.size() - this.columnLimits[this.dragOffset] - offset < 13) {
            return false;
          }
        }
      }

      System.out.println("DONE2");
      return complete;
    }
  }

  /**
   * Returns true once all eight foundation slots hold a card. The first time, guarded by locked,
   * it records the win in GameStore: games won; the shortest time when none is stored yet (0) or
   * the new one is lower; the win streak plus one, with the lose streak reset and the longest
   * streak raised if needed; a score of 104 dated day/month/year. It then deletes the stored game.
   */
  private boolean checkWin() {
    for(int slot = 0; slot < 8; ++slot) {
      if (this.foundations[slot] == null) {
        return false;
      }
    }

    this.gameOver = true;
    if (!this.locked) {
      GameStore.saveGamesWon(GameStore.loadSavedSeconds("Spider"), "Spider");
      GameStore.loadSavedSeconds("Spider");
      int shortestTime;
      if ((shortestTime = GameStore.loadShortestTime("Spider")) == 0) {
        GameStore.saveShortestTime(this.elapsedSeconds, "Spider");
      } else if (shortestTime > this.elapsedSeconds) {
        GameStore.saveShortestTime(this.elapsedSeconds, "Spider");
      }

      GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Spider") + 1, "Spider");
      GameStore.saveCurrentLoseStreak(0, "Spider");
      int winStreak = GameStore.loadCurrentWinStreak("Spider");
      if (winStreak > GameStore.loadLongestWinStreak("Spider")) {
        GameStore.saveLongestWinStreak(winStreak, "Spider");
      }

      Calendar calendar = Calendar.getInstance();
      // Calendar.MONTH counts from 0, hence the + 1 in the date text.
      GameStore.saveHighScore(104, "" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR), "Spider");
      GameStore.deleteGame("Spider");
      this.locked = true;
    }

    return true;
  }

  /**
   * Finishes a move by appending draggedCards, top card first, to the column named by fromColumn,
   * or by putting them into foundation slot selectedPile when fromColumn is -1. Callers choose the
   * destination through fromColumn: tryMoveToColumn sets it to the target, while a refused drop or
   * an interrupted drag leaves it on the source. The coordinates only set animX and animY, from
   * the remainder of each distance divided by fanDepth.
   */
  private void animateMove(int startX, int startY, int endX, int endY) {
    System.out.println("animMult p1x p2x p1y p2y frame" + startX + " " + endX + " " + startY + " " + endY + " " + this.fanDepth);
    System.out.println("pickAt pickIndex " + this.fromColumn + " " + this.pickIndex);
    this.animX = startX;
    this.animY = startY;
    this.animating4 = true;
    int deltaY = endY - startY;
    int deltaX = endX - startX;
    int stepsY = deltaY / this.fanDepth;
    int remainderX = deltaX - deltaX / this.fanDepth * this.fanDepth;
    int remainderY = deltaY - stepsY * this.fanDepth;
    this.animX = startX + remainderX;
    this.animY = startY + remainderY;
    this.animating4 = false;

    for(int i = 0; i < this.draggedCards.length; ++i) {
      if (this.fromColumn != -1) {
        this.columns[this.fromColumn].addElement(this.draggedCards[i]);
      } else if (this.selectedPile != -1) {
        this.foundations[this.selectedPile] = this.draggedCards[i];
      }
    }

    System.out.println("pickAt" + this.fromColumn + "Col" + this.dragOffset);
    // dragOffset is set to that column because tryCompleteRun reads its face-down count through
    // dragOffset.
    this.dragOffset = this.fromColumn;
    this.tryCompleteRun(this.columns[this.fromColumn], false);
    this.fromColumn = -1;
    System.out.println("cd6");

    // Any column left with only face-down cards turns its last card up before the save.
    for(int col = 0; col < 10; ++col) {
      if (this.columnLimits[col] != 0 && this.columnLimits[col] == this.columns[col].size()) {
        this.columnLimits[col] = this.columnLimits[col] - 1;
      }
    }

    this.saveRecord();
    this.repaint();
    this.animating = false;
    System.gc();
  }

  /**
   * Largest vertical gap between face-up cards; paint lowers it per column in columnSpacing when a
   * column would not fit on the screen.
   */
  private int defaultSpacing = 8;
  private int[] columnSpacing = new int[]{defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing};
  /**
   * Cursor pick depth: how many cards above the last one the cursor overlay covers; 0 means only
   * the last card.
   */
  private int pickOffset = 0;
  /**
   * Depth of the held pick, copied from pickOffset or set by a tap; the held group is pickIndex +
   * 1 cards.
   */
  private int pickIndex = 0;
  /**
   * Left edge of the leftmost stock pile, set by paint and used by the stock tap test.
   */
  private int stockX = 0;
  private int columnStride = 0;
  /**
   * Suit given to the cards built by animateSuitCompletion; tryCompleteRun and dealFromStock set
   * it.
   */
  private int completedSuit = 0;
  private Image highlightImage;
  private int prevColumn = 0;
  private Image emptyStockImage;
  /**
   * Time of the last -5 press or column tap, used for the 500 ms double-tap test; 0 makes the next
   * tap count as a first one.
   */
  private long lastTapTime = 0L;
  private int stockY = 0;
  private Graphics screenGraphics;
  private Card foundationCard;
  /**
   * Start points of a touch pick, one entry per picked card; pointerDragged measures the drag
   * distance from index 0.
   */
  private int[] dragStartX;
  private int[] dragStartY;
  /**
   * Drag positions drawn by paint while dragging is set, one per card.
   */
  private int[] dragX;
  private int[] dragY;
  /**
   * True once the picked cards have been lifted out of their column; while it is set, those cards
   * exist only in draggedCards.
   */
  private boolean dragging = false;
  /**
   * While set, paint draws draggedCards at animX and animY.
   */
  private boolean animating4 = false;
  /**
   * Set when a drag is ended by moving above y = 8, so further drag events are ignored until the
   * next press.
   */
  private boolean dragCancelled = false;
  private int animX = 0;
  private int animY = 0;
  private boolean pointerDown = false;
  /**
   * Count of drag events since the last press.
   */
  private int dragMoves = 0;
  /**
   * Cards being moved, in column order from the top card of the group down to the last; index 0 is
   * the card checked against the target.
   */
  private Card[] draggedCards;
}
