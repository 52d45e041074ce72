/*
 * Runs a seven-column Spiderette game on a MIDP canvas. It deals a new layout or restores a saved
 * one, draws the tableau, stock and foundation row, and turns key presses and pointer gestures
 * into card moves. Keys pick cards into fromColumn and pickIndex, and moveSelection then moves
 * them with the blocking animation in moveCardsAnimated. With the pointer, pointerDragged lifts
 * cards out of the column and pointerReleased places them through dropOnColumn or puts them back
 * with dropCards. After each placement, tryCompleteSuit looks for a full suited run and animates
 * it into the first free foundation slot, where isGameWon checks for a win. The sprite arrays
 * (pileSizes, pileHeights, thumbnails), shown while redrawNeeded is set, and columnLimits, which
 * counts the face-down cards in each column, are shared with paint.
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

public final class SpideretteGame extends GameScreen {

	/**
	 * Width of one card column, excluding the gap; together with statusCode it gives a column
	 * pitch of 25 pixels.
	 */
	private int cardWidth3;
	/**
	 * Vertical step in pixels that every card in a column adds, whether face-down or face-up.
	 */
	private int cardOffset;
	/**
	 * Extra vertical spacing per face-up card in each column; reset to 12 on each paint and shrunk
	 * there so long columns fit above the buttons.
	 */
	private int[] stackOffsets;
	/**
	 * How many cards below the top card the keyboard cursor selection reaches; 0 means only the
	 * top card.
	 */
	private int selectedDepth;
	/**
	 * Depth of the picked run below the top card of fromColumn; movingCards gets pickIndex + 1
	 * cards.
	 */
	private int pickIndex;
	/**
	 * Suit given to the thirteen cards built when a run is completed, and to the king put on the
	 * foundation.
	 */
	private int lastSuit;
	/**
	 * Column pitch that pointerPressed uses to turn an x coordinate into a column index.
	 */
	private int columnWidth;
	private Image highlightImage;
	/**
	 * Time of the last fire key or tableau tap; a second one within 500 ms counts as a double tap
	 * and triggers autoMove.
	 */
	private long lastTapTime;
	private boolean busy;
	/**
	 * Top y of the row that holds the stock backs and the foundation cards.
	 */
	private int foundationY;
	private Graphics canvasGraphics;
	private Card tempCard;
	private boolean easyMode;
	private boolean initialRepaintDone;
	private boolean needsInitialRepaint;
	/**
	 * Cards currently lifted or in flight; index 0 is the deepest card of the run and the last
	 * index is the card that was on top.
	 */
	private Card[] movingCards;
	/**
	 * startX and grabY are the press anchor used for the 20-pixel drag threshold; dragX and dragY
	 * are where each dragged card is drawn.
	 */
	private int[] startX, grabY, dragX, dragY;
	private boolean dragging, sliding, pointerDown;
	private int slideX, slideY;
	private int dragCount;
	/**
	 * Frames per card slide in moveCardsAnimated; the distance is split into this many equal
	 * steps.
	 */
	private int moveSteps = 8;
	/**
	 * Milliseconds to sleep between animation frames; the animations block the calling thread for
	 * moveSteps times this value.
	 */
	private int frameDelay = 30;

	public SpideretteGame(Solitaire solitaire, Display display,
			boolean easyModeParam) {
		super(solitaire, display);
		cardWidth3 = 22;
		cardOffset = 3;
		stackOffsets = new int[7];
		selectedDepth = 0;
		pickIndex = 0;
		lastSuit = 0;
		columnWidth = 0;
		lastTapTime = 0L;
		busy = false;
		foundationY = 0;
		tempCard = null;
		initialRepaintDone = false;
		needsInitialRepaint = false;
		movingCards = null;
		dragging = false;
		sliding = false;
		slideX = 0;
		slideY = 0;
		pointerDown = false;
		dragCount = 0;
		this.easyMode = easyModeParam;
		rowHeight = 56;
		pileSizes = new int[10];
		pileHeights = new int[10];
		thumbnails = new Image[10];
		tableauPiles = new Card[10];
		rankPiles = new Card[13];
		redrawNeeded = false;
		// Column i starts with i face-down cards; paint draws any card whose index is below
		// columnLimits[i] with the card back.
		columnLimits = (new int[] { 0, 1, 2, 3, 4, 5, 6 });
		score = 0;
		gameOver = false;
		scrollOffset = 1;
		// Serves as the horizontal gap between columns: card x is 2 + statusCode * col +
		// cardWidth3 * col, so with 3 and 22 column 2 starts at x 52.
		statusCode = 3;
		cardImages = GameStore.loadCardImages(2);
		// A saved game takes precedence; the first paint after a restore only requests another
		// repaint, through needsInitialRepaint.
		if (GameStore.hasSavedStack("Spiderette")) {
			idle = false;
			pauseStartMillis = (int) System.currentTimeMillis();
			needsInitialRepaint = true;
			restoreState();
		} else {
			// Element 0 of the dealt layout is the array of column vectors and element 1 is the
			// stock vector.
			dealtLayout = GameStore.dealLayout(deck.getCards(), 8);
			stockCards = (Vector) dealtLayout.elementAt(1);
			columns = (Vector[]) dealtLayout.elementAt(0);
			pauseStartMillis = (int) System.currentTimeMillis();
			// The fresh deal is saved at once, so leaving before the first move can restore the
			// same layout.
			saveRecord();
		}
		System.out.println((new StringBuffer()).append("Num stock cards ")
				.append(stockCards.size()).toString());
		// Any missing image ends the try block early, so the card faces assigned below are skipped
		// as well.
		try {
			background = Image.createImage((new StringBuffer()).append("/s")
					.append(solitaire.variant + 1).append("_back.jpg")
					.toString());
			cardBack = Image
					.createImage((new StringBuffer()).append("/cards/2/s")
							.append(solitaire.variant + 1).append("_card.png")
							.toString());
			highlightImage = Image.createImage("/cards/2/color_overlay2.png");
			Image.createImage("/cards/2/xCard.png");
			cardBackA = Image
					.createImage((new StringBuffer())
							.append("/cards/2/s")
							.append(solitaire.variant + 1)
							.append("_card2.png").toString());
			cardBackB = Image.createImage((new StringBuffer()).append(
					"/cards/2/s").append(solitaire.variant + 1).append(
					"_card3.png").toString());
			// Each card gets its face image from cardImages under the string key rank + suit * 13.
			for (int col = 0; col < 7; col++) {
				for (int index = 0; index < columns[col].size(); index++) {
					Card c = (Card) columns[col].elementAt(index);
					((Card) columns[col].elementAt(index)).image = (Image) cardImages
							.get((new StringBuffer())
									.append("")
									.append(c.rank + c.suit * 13)
									.toString());
				}

			}
		} catch (IOException ioexception) {
			System.out.println("IOException");
		}
	}

	protected final void paint(Graphics g) {

		// On the first paint the shared images are loaded and the start screen is drawn once.
		if (!hintShown) {
			ScreenRenderer.loadImages();
			hintShown = true;
			startDrawing(g);
		}
		// The board is drawn only while undoActive is false; the buttons and message boxes below
		// are drawn in either case.
		if (!undoActive) {
			canvasGraphics = g;
			for (int i = 0; i < stackOffsets.length; i++)
				stackOffsets[i] = 12;

			// Shrinks the face-up spacing so a column fits. With buttonY 320, 20 cards and 4
			// face-down: (320 - 112 - 60) / 16 = 9, plus 1 gives 10, which is below 12 and so
			// replaces it. buttonY here is still the height read on the previous paint.
			for (int i = 0; i < columns.length; i++)
				if (columns[i].size() >= 2
						&& columns[i].size() - columnLimits[i] != 0) {
					int totalHeight = (buttonY - 16 - 68 - 22 - 6 - 3 * columns[i]
							.size())
							/ (columns[i].size() - columnLimits[i]);
					totalHeight++;
					if (totalHeight < stackOffsets[i])
						stackOffsets[i] = totalHeight;
				}

			screenWidth = getWidth();
			buttonY = getHeight();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, buttonY);
			g.setColor(125, 125, 124);
			g.drawImage(background, 0, 16, Graphics.TOP | Graphics.LEFT);
			ScreenRenderer.drawTimeBar(g, this, elapsedSeconds, moveCount, score);
			Graphics g1 = g;

			columnWidth = cardWidth3 + statusCode;
			// Right after a restore, this paint only schedules another repaint and skips drawing
			// the tableau cards.
			if (!initialRepaintDone && needsInitialRepaint) {
				SpideretteGame spiderettegame = this;
				spiderettegame.repaint();
				spiderettegame.initialRepaintDone = true;
				needsInitialRepaint = false;
			} else {

				// Card y is rowHeight + cardOffset * index, plus stackOffsets for each face-up
				// card above the face-down ones.
				for (int limit = 0; limit < 7; limit++)
					for (int count = 0; count < columns[limit].size(); count++) {
						Card tempCard = (Card) columns[limit].elementAt(count);
						int yOffset = 0;
						if (count > columnLimits[limit]) {
							yOffset = stackOffsets[limit]
									* (count - columnLimits[limit]);
							// When the column is compressed, the card where the cursor selection
							// starts is pushed down to the full 12-pixel spacing so it stands out.
							if (stackOffsets[limit] < 12
									&& selectedDepth > 0
									&& count == columns[limit].size()
											- selectedDepth && limit == dragOffset)
								yOffset = stackOffsets[limit]
										* (count - columnLimits[limit])
										- stackOffsets[limit] + 12;
						}
						g1.drawImage(
								count >= columnLimits[limit] ? tempCard.image
										: cardBack,
								2 + statusCode * limit + cardWidth3 * limit,
								rowHeight + cardOffset * count + yOffset, Graphics.TOP | Graphics.LEFT);
						// Highlights the cursor column's cards from selectedDepth to the top,
						// except on the source column during a drag and while a slide runs.
						if (scrollOffset == 1
								&& dragOffset == limit
								&& count >= columns[limit].size() - 1
										- selectedDepth
								&& (fromColumn != dragOffset || (selectionActive && !dragging))
								&& !sliding) {
							g1.drawImage(highlightImage, 2 + statusCode * limit
									+ cardWidth3 * limit, rowHeight
									+ cardOffset * count + yOffset, Graphics.TOP | Graphics.LEFT);
						}
						// Makes the picked run blink while blinkOn toggles; pickIndex sets how
						// many of the top cards are covered.
						if (fromColumn == limit && scrollOffset == 1 && blinkOn
								&& count >= columns[limit].size() - 1 - pickIndex) {
							g1.drawImage(highlightImage, 2 + statusCode * limit
									+ cardWidth3 * limit, rowHeight
									+ cardOffset * count + yOffset, Graphics.TOP | Graphics.LEFT);
						}
					}

				// An empty column has no cards to highlight, so an overlay is drawn at its first
				// slot when the cursor is on it.
				for (int col = 0; col < 7; col++)
					if (scrollOffset == 1 && dragOffset == col
							&& 0 == columns[col].size()
							&& fromColumn != dragOffset) {
						g1.drawImage(highlightImage, 2 + statusCode * col
								+ cardWidth3 * col, rowHeight + cardOffset
								* columns[col].size(), Graphics.TOP | Graphics.LEFT);
					}

				drawPattern[0] = rowHeight + 72 + 34;

			}
			foundationY = 19;
			g = g1;
			int y = foundationY;
			Graphics g2 = g;
			SpideretteGame spiderettegame2 = this;
			// Draws size / 7 + 1 card backs, 7 pixels apart; with 14 stock cards that is 3 backs.
			if (spiderettegame2.stockCards.size() > 0) {
				for (int pileIdx = 0; pileIdx <= spiderettegame2.stockCards.size() / 7; pileIdx++)
					g2.drawImage(spiderettegame2.cardBack, 2
							+ (spiderettegame2.statusCode + 4) * pileIdx, y, Graphics.TOP | Graphics.LEFT);

				// When the cursor is on the stock, the last of those backs is highlighted.
				if (spiderettegame2.scrollOffset == 0
						&& spiderettegame2.stockCards.size() > 0)
					g2.drawImage(spiderettegame2.highlightImage, 2
							+ (spiderettegame2.statusCode + 4)
							* (spiderettegame2.stockCards.size() / 7), y, Graphics.TOP | Graphics.LEFT);
			}
			int exitY = foundationY;
			g = g2;
			int exitCurrentY = exitY;
			Graphics g3 = g;
			SpideretteGame spiderettegame3 = this;
			try {
				// Foundation slot n is drawn in column n + 3, at x 2 + 25 * (n + 3), so slot 0
				// sits at x 77; its image is loaded from the resource path on every paint.
				for (int pileIdx = 0; pileIdx < 4; pileIdx++)
					if (spiderettegame3.foundations[pileIdx] != null) {
						Image tempImg = Image.createImage((new StringBuffer())
								.append("/cards/2/")
								.append(spiderettegame3.foundations[pileIdx].rank
										+ spiderettegame3.foundations[pileIdx].suit
										* 13).append(".png").toString());
						g3.drawImage(tempImg, 2
								+ (spiderettegame3.cardWidth3 + 0) * (pileIdx + 3)
								+ 3 * (pileIdx + 3), exitCurrentY, Graphics.TOP | Graphics.LEFT);
					}

				spiderettegame3.drawPattern[1] = exitCurrentY;
			} catch (IOException ioexception1) {
				System.out.println((new StringBuffer()).append("IOException")
						.append(ioexception1).toString());
			}
			// Draws the sprites of a deal or suit animation at the positions those loops update.
			if (redrawNeeded) {
				for (int i = 0; i < pileSizes.length; i++)
					g.drawImage(thumbnails[i], pileSizes[i], pileHeights[i], Graphics.TOP | Graphics.LEFT);

			}
			// Sliding cards are stacked downward from slideX and slideY, with a spacing of
			// stackOffsets[0] + cardOffset.
			if (sliding) {
				for (int calc1 = 0; calc1 < movingCards.length; calc1++) {
					g.drawImage(movingCards[calc1].image, slideX, slideY
							+ (stackOffsets[0] + cardOffset) * calc1, Graphics.TOP | Graphics.LEFT);
					g.drawImage(highlightImage, slideX, slideY
							+ (stackOffsets[0] + cardOffset) * calc1, Graphics.TOP | Graphics.LEFT);
				}

			}
			if (dragging) {
				for (int calc2 = 0; calc2 < movingCards.length; calc2++) {
					// The anchor places the dragged cards by their horizontal centre and bottom
					// edge, raised further as the stack grows, so they stay visible above the
					// finger.
					g.drawImage(movingCards[calc2].image, dragX[calc2], dragY[calc2]
							- 20 - movingCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(highlightImage, dragX[calc2], dragY[calc2] - 20
							- movingCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
				}

			}
		}
		// The buttons and the info overlays are drawn last so they sit above the board.
		drawButtons(g);
		if (gameOver) {
			ScreenRenderer.drawInfoBox(g, this,
					"Congratulations! You have won!");
		}
		if (invalidMoveShown)
			ScreenRenderer.drawInfoBox(g, this, "Invalid move!");
		if (message != null)
			ScreenRenderer.drawInfoBox(g, this, message);
		if (getWidth() > getHeight())
			ScreenRenderer
					.drawInfoScreen(g, this,
							"Landscape view is not supported. Please switch back to Portrait view.");
	}

	public final synchronized void keyPressed(int keyCode) {
		System.out.println((new StringBuffer()).append("keyCode ").append(
				keyCode).toString());
		// The soft keys leave selectionActive as it is; any other key clears it.
		if (keyCode == -6 || keyCode == -7) {
			if (!selectionActive) {
				selectionActive = false;
			}
		} else {
			selectionActive = false;
		}
		// Once the game is won, only the -6 soft key gets through.
		if (gameOver && keyCode != -6)
			return;
		// Any key other than fire resets the double-tap timer, so only two fire presses in a row
		// can trigger autoMove.
		if (keyCode != -5)
			lastTapTime = 0L;
		// Fire key: a second press within 500 ms with a pick active runs autoMove; otherwise it
		// drops, cancels or picks on the tableau, or deals from the stock.
		if (keyCode == -5) {
			if (System.currentTimeMillis() - lastTapTime < 500L
					&& fromColumn != -1) {
				autoMove(keyCode);
			} else {
				if (scrollOffset == 1 && fromColumn != -1) {
					// Pressing fire on the source column itself cancels the pick.
					if (fromColumn == dragOffset) {
						fromColumn = -1;
						repaint();
						return;
					}
					moveSelection();
					repaint();
				} else if (scrollOffset == 1 && fromColumn == -1
						&& columns[dragOffset].size() != 0) {
					// Picks the cursor column; the depth chosen with up and down becomes the
					// picked run.
					fromColumn = dragOffset;
					pickIndex = selectedDepth;
					startBlink();
				} else if (scrollOffset == 0) {
					dealStock();
					repaint();
				}
			}
			lastTapTime = System.currentTimeMillis();
		} else if (keyCode == -4) {
			selectedDepth = 0;
			if (dragOffset < 6) {
				dragOffset++;
			} else {
				dragOffset = 0;
			}
			if (scrollOffset == 0) {
				scrollOffset = 1;
				dragOffset = 3;
			}
			repaint();
		} else if (keyCode == -3) {
			selectedDepth = 0;
			if (dragOffset > 0) {
				dragOffset--;
			} else {
				dragOffset = 6;
			}
			if (scrollOffset == 0) {
				scrollOffset = 1;
				dragOffset = 3;
			}
			repaint();
		} else if (keyCode == -1 /* UP */) {
			System.out
					.println((new StringBuffer()).append(
							"key up cards flashing ").append(blinkOn)
							.toString());
			System.out.println((new StringBuffer()).append("pickAt ").append(
					fromColumn).toString());
			System.out.println((new StringBuffer()).append("pickIndex ").append(
					pickIndex).toString());
			if (scrollOffset == 1) {
				System.out.println("at stacks");
				// Up deepens the selection while face-up cards remain. With 8 cards and 3
				// face-down it stops at depth 4, which covers the 5 face-up cards. Past that, the
				// cursor goes to the stock when it holds more than 5 cards.
				if (columnLimits[dragOffset] < columns[dragOffset].size() - 1
						- selectedDepth) {
					selectedDepth++;
				} else if (stockCards.size() > 5) {
					scrollOffset = 0;
					dragOffset = 0;
				}
			} else {
				System.out.println((new StringBuffer()).append("at stock ")
						.append(scrollOffset).append(" ").append(dragOffset)
						.toString());
				scrollOffset = 1;
				dragOffset = 3;
				// If column 0 is empty, this moves the cursor to the first non-empty column after
				// it; otherwise the cursor stays on column 3.
				for (int j = 0; columns[j].size() == 0 && j < 7; dragOffset = j)
					j++;
			}
			repaint();
		} else if (keyCode == -2) {
			// Down from the stock returns to the tableau with the same column choice as the up
			// key.
			if (scrollOffset == 0) {
				dragOffset = 3;
				scrollOffset = 1;
				selectedDepth = 0;
				for (int k = 0; columns[k].size() == 0 && k < 7; dragOffset = k)
					k++;
			} else {
				// On the tableau, down shrinks the selection; at depth 0 it moves to the stock,
				// and it does nothing when the stock is empty.
				if (stockCards.size() == 0 && selectedDepth == 0) {
					return;
				}
				if (selectedDepth > 0) {
					selectedDepth--;
				} else {
					scrollOffset = 0;
					dragOffset = 0;
				}
			}
			repaint();
		}
		// Every key, including the ones handled above, is also passed on to handleKey.
		handleKey(keyCode);
	}

	public final void keyReleased(int i) {
	}

	protected final void hideNotify() {
		// Cards lifted by a drag are put back into their source column before the screen is
		// hidden, so none are lost.
		if (movingCards != null && dragging) {
			dropCards(1, 1, 1, 1);
			dragging = false;
		}
		stopClock();
	}

	protected final void showNotify() {
		startClock();
	}

	protected final void pointerPressed(int x, int y) {
		pointerDown = true;
		dragCount = 0;
		// A new press first puts back any cards still held from an unfinished drag.
		if (movingCards != null && dragging) {
			dropCards(1, 1, 1, 1);
			dragging = false;
		}
		selectionActive = true;
		// Soft key area at the bottom of the screen
		if (y > buttonY - 22 - 10) {
			if (x < 80) {
				keyPressed(-6);
				return;
			}
			if (x > screenWidth - 80) {
				keyPressed(-7);
			}
			return;
		}
		// Tap on the stock deals a new row
		if (y < 56 && x < 46
				&& stockCards.size() > 0) {
			scrollOffset = 0;
			dealStock();
			return;
		}

		// Tap on the tableau selects the column and the grabbed cards
		if (y >= 56) {
			// Turns x into a column with a 25-pixel pitch and clamps it to column 6 for taps right
			// of the last column.
			dragOffset = x / columnWidth;
			if (dragOffset > 6) {
				dragOffset = 6;
			}
			scrollOffset = 1;
			// Tapping the source column again clears the pick, unless it is a double tap.
			if (fromColumn == dragOffset && System.currentTimeMillis() - lastTapTime >= 500L) {
				fromColumn = -1;
			}
			if (System.currentTimeMillis() - lastTapTime < 500L	&& fromColumn != -1) { // double
				// click
				// automove
				autoMove(-5);
			} else {
				// if clicked empty, ignore drag
				if (columns[dragOffset].size() == 0)
					return;

				// start dragging cards
				fromColumn = dragOffset;
				// Estimates the bottom edge of the column from its face-up and face-down counts
				// plus the overlay height; the loop below compares the tap against it.
				int numCards=columns[dragOffset].size()-columnLimits[dragOffset]-1;
				int offset = numCards
						* (cardOffset + stackOffsets[dragOffset])
						+ columnLimits[dragOffset] * cardOffset + rowHeight
						+ highlightImage.getHeight();
				
				fromColumn = dragOffset;
				selectedDepth=columns[dragOffset].size()-columnLimits[dragOffset]-1;
				pickIndex=columns[dragOffset].size()-columnLimits[dragOffset]-1;
				// Picks the first card from the top whose top edge lies above the tap. With pitch
				// 15, 6 cards, 2 face-down and y = 120, depth 0 gives 100 > 107 - 0 (false) and
				// depth 1 gives 100 > 92, so two cards are taken. If nothing matches, all face-up
				// cards are taken.
				for(int i=0;i<columns[dragOffset].size()-columnLimits[dragOffset]; i++){
					if(y - 20 > offset - i*(cardOffset+stackOffsets[dragOffset]) - highlightImage.getHeight())
					{
						selectedDepth=i;
						pickIndex=i;
						break;
					}
				}
				
				movingCards = new Card[pickIndex + 1];
				startX = new int[pickIndex + 1];
				grabY = new int[pickIndex + 1];
				dragX = new int[pickIndex + 1];
				dragY = new int[pickIndex + 1];
				// Copies the run from the deepest picked card up to the top, so movingCards[0] is
				// the card that must fit on the drop target.
				for (int j = 0; j < pickIndex + 1; j++)
					movingCards[j] = (Card) columns[fromColumn]
							.elementAt(columns[fromColumn].size() - 1 - selectedDepth + j);

				for (int k = 0; k < movingCards.length; k++) {
					startX[k] = x;
					// The vertical anchor is fixed at 24 plus the card height instead of the tap
					// y, so the drag threshold below compares the pointer with that point.
					grabY[k] = 24 + movingCards[0].image.getHeight();
				}

				repaint();
			}
			lastTapTime = System.currentTimeMillis();
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (movingCards != null && movingCards.length != 0) {
			// Moves are counted only while the pointer is held down.
			if (pointerDown)
				dragCount++;
			System.out.println((new StringBuffer()).append("num drags ")
					.append(dragCount).toString());
			if (dragCount > -1) {
				// Moves into the soft key area are ignored, so cards cannot be dragged over the
				// buttons.
				if (y > buttonY - 22 - 10)
					return;
				idle = false;

				// Once dragging, every card follows the pointer, with a step of stackOffsets[0] +
				// cardOffset between them.
				if (dragging) {
					for (int i = 0; i < movingCards.length; i++) {
						dragX[i] = x;
						dragY[i] = y
								+ (stackOffsets[0] + cardOffset)
								* i;
					}

				} else if (startX != null
						&& (startX[0] - x) * (startX[0] - x) < 400
						&& (grabY[0] - y) * (grabY[0] - y) < 400) {
					dragging = false;
				} else if (fromColumn != -1) {
					for (int i = 0; i < movingCards.length; i++) {
						dragX[i] = x;
						dragY[i] = y + cardOffset * i; 
						
						if (fromColumn != -1)
							columns[fromColumn].removeElementAt(columns[fromColumn].size() - 1);
					
					}

					dragging = true;
				}
				repaint();
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		pointerDown = false;
		repaint();
		if (dragging) {
			int foundationX = 0;
			int foundationY = 0;
			// Finds the column under the press point (the first with startX below 25 * (i + 1))
			// and its bottom y plus 10 as the return target passed to dropCards.
			for (int i = 0; i < 7; i++)
				if (startX[0] < 25 * (i + 1)) {
					int offset = (columns[fromColumn].size() - columnLimits[fromColumn])
							* stackOffsets[fromColumn]
							+ (columns[fromColumn].size() - 1)	* cardOffset + rowHeight;
					System.out
							.println((new StringBuffer())
									.append("bottom cardH2[pickAt] ").append(
											offset).append(" ").append(
											stackOffsets[fromColumn])
									.toString());
					foundationX = i * 25;
					foundationY = offset + 10;
					break;
				}

			dragging = false;
			// The drop column is the first one whose right edge is at or right of x; for x = 60
			// that is column 2. If x is beyond every column, dragOffset keeps its previous value.
			for (int i = 0; i < 7; i++)
				if (x <= statusCode * (i + 1) + cardWidth3 * (i + 1)) {
					dragOffset = i;
					break;
				}

			// A failed drop sends the cards back to the source column. A successful one turns up
			// the top card of any column whose cards are now all face-down.
			if (!dropOnColumn())
				dropCards(x - highlightImage.getWidth() / 2, y - 20 - 34 - 20,
						foundationX, foundationY);
			else
				for (int i = 0; i < 7; i++)
					if (columnLimits[i] != 0
							&& columnLimits[i] == columns[i].size()) {
						columnLimits[i]--;
					}

		}
	}

	private void dropCards(int x, int y, int newX, int newY) {
		// Get starting coordinates
		int oldX = slideX = x;
		// slideX and slideY get the start point plus the remainder of the distance divided by
		// moveSteps. sliding is cleared again before any frame is drawn, so the cards reappear at
		// once in the source column.
		int oldY = slideY = y;
		sliding = true;

		int diffY = newY - oldY;
		int diffX = newX - oldX;
		int yStep = diffY / moveSteps;
		int xStep = diffX / moveSteps;
		xStep = diffX - (diffX / moveSteps) * moveSteps;
		yStep = diffY - (diffY / moveSteps) * moveSteps;
		oldX = slideX = oldX + xStep;
		oldY = slideY = oldY + yStep;
		sliding = false;
		// The cards go back in their original order, and the cursor returns to the source column.
		for (int i = 0; i < movingCards.length; i++)
			if (fromColumn != -1) {
				columns[fromColumn].addElement(movingCards[i]);
				dragOffset = fromColumn;
			} else if (selectedPile != -1) {
				foundations[selectedPile] = movingCards[i];
			}

		fromColumn = -1;
		pickIndex = 0;
		selectedPile = -1;
		repaint();
		busy = false;
	}

	/**
	 * Slides movingCards from (x, y) to the target in moveSteps frames, then appends them to
	 * column dragOffset and checks it for a finished run.
	 */
	private void moveCardsAnimated(int x, int y, int startX, int startY) {
		int oldX = x;
		int oldY = y;
		int newX = startX;
		int newY = startY;
		int diffY = newY - oldY;
		int diffX = newX - oldX;
		int yStep = diffY / moveSteps;
		int xStep = diffX / moveSteps;
		// Starts with the remainder so the equal steps land exactly on the target: a distance of
		// 50 gives a first offset of 2, then 8 steps of 6. Java's signed remainder gives the same
		// for -50.
		xStep = diffX - (diffX / moveSteps) * moveSteps;
		yStep = diffY - (diffY / moveSteps) * moveSteps;
		oldX = slideX = oldX + xStep;
		oldY = slideY = oldY + yStep;
		sliding = true;
		int step = 0;
		// Each frame repaints and sleeps frameDelay, so this blocks the calling thread for about
		// 240 ms.
		for (; step < moveSteps; step++) {
			slideX += diffX / moveSteps;
			slideY += diffY / moveSteps;
			repaint();
			try {
				Thread.currentThread();
				Thread.sleep(frameDelay);
			} catch (Exception exception) {
				System.out.println("Sleep exception");
			}
		}

		sliding = false;
		for (int i = 0; i < movingCards.length; i++)
			if (fromColumn != -1) {
				columns[dragOffset].addElement(movingCards[i]);
				fromColumn = dragOffset;
			} else if (selectedPile != -1) {
				foundations[selectedPile] = movingCards[i];
			}
		fromColumn = -1;
		pickIndex = 0;
		selectedPile = -1;
		for (int i = 0; i < 7; i++)
			if (columnLimits[i] != 0) {
				columns[i].size();
			}
		// The target column is checked without the dealing pause, so a finished run goes through
		// animateFoundation.
		tryCompleteSuit(columns[dragOffset], false);
		repaint();
		busy = false;
		saveRecord();
	}

	private void autoMove(int i) {
		// check if automoving an empty card
		if (dragOffset >= 0
				&& columns[dragOffset].size() == 0
				&& scrollOffset == 1)
			return;
		
		if (i == -5) {
			//autoMove across columns
			int startOffset = dragOffset;
			int startFromColumn = fromColumn;
			// The first attempt targets the current dragOffset, and each later one the next
			// column, wrapping from 6 to 0, for up to 7 tries. fromColumn is restored after each
			// failure because moveSelection clears it, and the loop stops at the first move that
			// succeeds.
			for (int iter = 0; iter < 7; iter++) {
				if (startOffset < 6)
					startOffset++;
				else
					startOffset = 0;
				
				if (moveSelection())
					break;
				dragOffset = startOffset;
				fromColumn = startFromColumn;
				selectedDepth = 0;
			}
			repaint();
		}
	}

	// The ace has the highest rank value, so it gets its own rules.
	private static boolean canStack(Card card, Card lastCard) {
		if (lastCard == null)
			return true;
		if (lastCard.rank == Card.ACE && card.rank == Card.KING)
			return false;
		if (card.rank == Card.ACE && lastCard.rank == Card.KING)
			return false;
		
		if (card.rank == Card.ACE && lastCard.rank == Card.TWO)
			return true;
		if (card.rank == lastCard.rank - 1)
			return true;
		return false;
	}

	/**
	 * With strictMode off the suit is ignored, but unlike canStack the king and ace pairings are
	 * not blocked. With strictMode on, both cards must share a suit.
	 */
	private static boolean canStackSuited(Card card, Card lastCard, boolean strictMode) {
		if (strictMode == false) {
			if (lastCard == null)
				return true;
			if (card.rank == Card.ACE && lastCard.rank == Card.TWO)
				return true;
			if (card.rank == lastCard.rank - 1)
				return true;
			return false;
		}
		if (lastCard == null)
			return true;
		if (card.rank == Card.ACE
				&& lastCard.rank == Card.TWO
				&& card.suit == lastCard.suit)
			return true;
		if (card.rank == lastCard.rank - 1 && card.suit == lastCard.suit)
			return true;
		return false;
	}

	private boolean isSelectionStackable() {
		// Checks each adjacent pair of the picked run, deepest first; the card nearer the top must
		// be one rank below the card under it. Easy mode drops the suit requirement.
		for (int i = 0; i < pickIndex; i++) {
			Card card = (Card) columns[fromColumn]
					.elementAt(columns[fromColumn].size() - 1 - pickIndex + i);
			Card lastCard = (Card) columns[fromColumn]
					.elementAt(columns[fromColumn].size() - 1 - pickIndex + i + 1);
			boolean strictMode = true;
			if (easyMode)
				strictMode = false;
			if (!canStackSuited(lastCard, card, strictMode))
				return false;
		}

		return true;
	}

	private boolean moveSelection() {
		System.out.println("MOVE ACROSS");
		Card card = null;
		// With a single card, the top card is the one to place; with a run, the deepest picked
		// card is the one that must fit on the target.
		if (pickIndex == 0)
			card = (Card) columns[fromColumn].elementAt(columns[fromColumn].size() - 1);
		else
			card = (Card) columns[fromColumn].elementAt(columns[fromColumn].size() - 1 - pickIndex);
		Card lastCard = null;
		if (columns[dragOffset].size() != 0)
			lastCard = (Card) columns[dragOffset].elementAt(columns[dragOffset].size() - 1);
		// Tries four rules in order: a single card to an empty column, a run to an empty column, a
		// single card onto a card, and a run onto a card. The first rule that matches performs the
		// move and returns true.
		if (columns[fromColumn].size() != 0
				&& fromColumn != -1
				&& pickIndex == 0
				&& lastCard == null) {
			System.out.println("MA5");
			Card tempCard1 = (Card) columns[fromColumn].elementAt(columns[fromColumn].size() - 1);
			// If the leaving card is the only face-up one, the face-down count drops by one before
			// removal, so the card below it is shown face-up.
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size() - 1)
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			movingCards = new Card[1];
			movingCards[0] = tempCard1;
			columns[fromColumn].removeElementAt(columns[fromColumn].size() - 1);
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			int offset1 = stackOffsets[fromColumn]
					* (columns[fromColumn].size() - columnLimits[fromColumn]);
			int newY = stackOffsets[dragOffset]
					* (columns[dragOffset].size() - columnLimits[dragOffset]);
			moveCardsAnimated(
					0 + statusCode * fromColumn + cardWidth3 * fromColumn,
					rowHeight + cardOffset * columns[fromColumn].size()
							+ offset1, 0 + statusCode * dragOffset
							+ cardWidth3 * dragOffset, rowHeight + cardOffset
							* columns[fromColumn].size()
							+ newY);
			return true;
		}
		if (columns[fromColumn].size() != 0 && fromColumn != -1 && pickIndex > 0
				&& isSelectionStackable() && lastCard == null) {

			System.out.println("MA4");
			// Each removal is at the same index, because the cards above shift down. With 10 cards
			// and pickIndex 2, index 7 is read and removed three times, which fills movingCards
			// from the deepest card to the top.
			card = (Card) columns[fromColumn].elementAt(columns[fromColumn]
					.size() - 1);
			movingCards = new Card[pickIndex + 1];
			for (int i = 0; i < pickIndex + 1; i++) {
				Card tempCard3 = (Card) columns[fromColumn]
						.elementAt(columns[fromColumn].size() - 1 - pickIndex + i);
				movingCards[i] = tempCard3;
				columns[fromColumn].removeElementAt(columns[fromColumn]
						.size()
						- 1 - pickIndex + i);
			}

			// If the column holds only face-down cards after the run leaves, its top card is
			// turned face-up.
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			int offset3 = stackOffsets[fromColumn]
					* (columns[fromColumn].size() - columnLimits[fromColumn]);
			int newY = stackOffsets[dragOffset]
					* (columns[dragOffset].size() - columnLimits[dragOffset]);
			moveCardsAnimated(
					0 + statusCode * fromColumn + cardWidth3 * fromColumn,
					rowHeight + cardOffset * columns[fromColumn].size()
							+ offset3, 0 + statusCode * dragOffset
							+ cardWidth3 * dragOffset, rowHeight + cardOffset
							* columns[fromColumn].size()
							+ newY);
			System.gc();
			return true;
		}
		// A single top card onto a card goes by canStack alone, so suits may differ in this rule.
		if (columns[fromColumn].size() != 0 && fromColumn != -1
				&& canStack(card, lastCard) && pickIndex == 0) {

			System.out.println("MA3");
			Card tempCard2 = (Card) columns[fromColumn].elementAt(columns[fromColumn].size() - 1);
			movingCards = new Card[1];
			movingCards[0] = tempCard2;
			columns[fromColumn].removeElementAt(columns[fromColumn].size() - 1);
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			int offset4 = stackOffsets[fromColumn]
					* (columns[fromColumn].size() - columnLimits[fromColumn]);
			int newY = stackOffsets[dragOffset]
					* (columns[dragOffset].size() - columnLimits[dragOffset]);
			moveCardsAnimated(
					0 + statusCode * fromColumn + cardWidth3 * fromColumn,
					rowHeight + cardOffset * columns[fromColumn].size()
							+ offset4, 0 + statusCode * dragOffset
							+ cardWidth3 * dragOffset, rowHeight + cardOffset
							* columns[fromColumn].size()
							+ newY);
			System.gc();
			return true;
		}
		// A run onto a card needs its deepest card to fit the target and the run itself to be
		// ordered.
		if (columns[fromColumn].size() != 0 && fromColumn != -1
				&& canStack(card, lastCard) && pickIndex > 0
				&& isSelectionStackable()) {

			System.out.println("MA2");
			card = (Card) columns[fromColumn].elementAt(columns[fromColumn]
					.size() - 1);
			movingCards = new Card[pickIndex + 1];
			for (int i = 0; i < pickIndex + 1; i++) {
				Card tempCard4 = (Card) columns[fromColumn]
						.elementAt(columns[fromColumn].size() - 1 - pickIndex + i);
				movingCards[i] = tempCard4;
				columns[fromColumn].removeElementAt(columns[fromColumn]
						.size()
						- 1 - pickIndex + i);
			}

			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			int offset4 = stackOffsets[fromColumn]
					* (columns[fromColumn].size() - columnLimits[fromColumn]);
			int newY = stackOffsets[dragOffset]
					* (columns[dragOffset].size() - columnLimits[dragOffset]);
			moveCardsAnimated(
					0 + statusCode * fromColumn + cardWidth3 * fromColumn,
					rowHeight + cardOffset * columns[fromColumn].size()
							+ offset4, 0 + statusCode * dragOffset
							+ cardWidth3 * dragOffset, rowHeight + cardOffset
							* columns[fromColumn].size()
							+ newY);
			System.gc();
			return true;
		}
		// No rule matched: the pick is dropped and nothing moves.
		fromColumn = -1;
		repaint();
		return false;
	}

	/**
	 * Same pair check as isSelectionStackable, but on movingCards, because a dragged run is no
	 * longer in its column.
	 */
	private boolean isDragStackable() {
		for (int i = 0; i < pickIndex; i++) {
			Card card = movingCards[i];
			Card card1 = movingCards[i + 1];
			boolean flag = true;
			if (easyMode)
				flag = false;
			if (!canStackSuited(card1, card, flag))
				return false;
		}

		return true;
	}

	private boolean dropOnColumn() {
		// Tries to place the dragged cards on the column under the pointer.
		int start = pickIndex;
		Card card = movingCards[0];
		Card card1 = null;
		// card1 is the top card of the target column, or null when the column is empty.
		if (columns[dragOffset].size() != 0) {
			card1 = (Card) columns[dragOffset].elementAt(columns[dragOffset]
					.size() - 1); //get the last card of the drop column
		}
		// The dragged cards are already out of the source column, so each rule only appends them
		// to the target, updates the source's face-down count, checks for a finished run and
		// saves.
		if (movingCards.length != 0 && fromColumn != -1 && pickIndex == 0
				&& card1 == null) {
			//only move one card to the new column
			columns[dragOffset]
					.addElement(movingCards[0]);
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			tryCompleteSuit(columns[dragOffset], false);
			fromColumn = -1;
			saveRecord();
			System.gc();
			return true;
		}
		if (movingCards.length != 0 && fromColumn != -1 && pickIndex > 0
				&& isDragStackable() && card1 == null) {
			// move a group of cards.
			for (int i = 0; i < pickIndex + 1; i++)
				columns[dragOffset]
						.addElement(movingCards[i]);

			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			fromColumn = -1;
			tryCompleteSuit(columns[dragOffset], false);
			saveRecord();
			System.gc();
			return true;
		}
		if (movingCards.length != 0 && fromColumn != -1
				&& canStack(card, card1) && pickIndex == 0) {
			//move a card and stack on last card
			columns[dragOffset]
					.addElement(movingCards[0]);
			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			fromColumn = -1;
			tryCompleteSuit(columns[dragOffset], false);
			saveRecord();
			System.gc();
			return true;
		}
		if (movingCards.length != 0 && fromColumn != -1
				&& canStack(card, card1) && pickIndex > 0
				&& isDragStackable()) {
			// move group of cards drop stackable
			for (int i = 0; i < movingCards.length; i++)
				columns[dragOffset].addElement(movingCards[i]);

			if (columnLimits[fromColumn] != 0
					&& columnLimits[fromColumn] == columns[fromColumn].size())
				columnLimits[fromColumn] = columnLimits[fromColumn] - 1;
			fromColumn = -1;
			tryCompleteSuit(columns[dragOffset], false);
			saveRecord();
			System.gc();
			return true;
		}
		return false;
	}

	/**
	 * Deals one stock card onto each column, or onto the first three columns when 3 or fewer cards
	 * remain, animating each card and checking each column for a finished run.
	 */
	private void dealStock() {
		System.out.println((new StringBuffer()).append("NEW CARD ").append(
				stockCards.size()).toString());
		if (stockCards.size() != 0) {
			idle = false;
			if (stockCards.size() > 3) {
				for (int i = 0; i < 7; i++) {
					System.out.println(" at 7");
					// Starts each flight at the top stock back; with 24 cards this is 2 + 72 / 7 =
					// 12.
					int startX = 2 + statusCode * stockCards.size() / 7;
					int newX = 2 + statusCode * i + cardWidth3 * i;
					// The card lands under the last card of the column: below the face-down cards,
					// plus stackOffsets for each face-up card.
					int newY = rowHeight + cardOffset * columnLimits[i]
							+ stackOffsets[i] * (columns[i].size() - columnLimits[i]);
					animateDealCard(startX, 16, newX, newY, 1, i);
					int offset = dragOffset;
					System.out.println((new StringBuffer()).append("Sys ")
							.append(columns[i].size()).toString());
					// tryCompleteSuit reads dragOffset, so it is set to the dealt column for the
					// check and restored afterwards. Passing true selects the pausing animation.
					if (columns[i].size() >= 13) {
						dragOffset = i;
						lastSuit = ((Card) columns[i].elementAt(columns[i].size() - 1)).suit;
						tryCompleteSuit(columns[i], true);
						System.out.println("cd1");
						dragOffset = offset;
					}
				}

				saveRecord();
			} else {
				System.out.println(" at less then 3");
				for (int i = 0; i < 3; i++) {
					int startX = 2 + statusCode * stockCards.size() / 7;
					int newX = 2 + statusCode * i + cardWidth3 * i;
					int newY = rowHeight + cardOffset * columnLimits[i]
							+ stackOffsets[i] * (columns[i].size() - columnLimits[i]);
					animateDealCard(startX, 16, newX, newY, 1, i);
					int offset = dragOffset;
					System.out.println((new StringBuffer()).append("Sys ")
							.append(columns[i].size()).toString());
					if (columns[i].size() >= 13) {
						dragOffset = i;
						lastSuit = ((Card) columns[i].elementAt(columns[i].size() - 1)).suit;
						tryCompleteSuit(columns[i], true);
						System.out.println("cd1");
						dragOffset = offset;
					}
				}

				saveRecord();
			}
			// Repaints just the stock area; after a deal the cursor is left on the stock.
			repaint(10 + statusCode * 5, drawPattern[1], 5 + statusCode
					* 5 + cardBack.getWidth(), 63);
			dragOffset = 4;
			scrollOffset = 0;
		}
		System.gc();
	}

	private boolean isGameWon() {
		// The game counts as won once all four foundation slots hold a card.
		for (int i = 0; i < 4; i++)
			if (foundations[i] == null)
				return false;

		gameOver = true;
		// locked makes sure the statistics are recorded only once, even though this method is
		// called twice after each finished run.
		if (!locked) {
			int gamesWon = GameStore.loadSavedSeconds("Spiderette");
			GameStore.saveGamesWon(gamesWon, "Spiderette");
			GameStore.loadSavedSeconds("Spiderette");
			int shortestTime = GameStore.loadShortestTime("Spiderette");
			// A stored shortest time of 0 means none yet, so the first win always sets it.
			if (shortestTime == 0)
				GameStore.saveShortestTime(elapsedSeconds, "Spiderette");
			else if (shortestTime > elapsedSeconds)
				GameStore.saveShortestTime(elapsedSeconds, "Spiderette");
			int winStreak = GameStore.loadCurrentWinStreak("Spiderette")
					+ 1;
			GameStore.saveCurrentWinStreak(winStreak, "Spiderette");
			GameStore.saveCurrentLoseStreak(0, "Spiderette");
			int longestWinStreak = GameStore.loadCurrentWinStreak("Spiderette");
			if (longestWinStreak > GameStore.loadLongestWinStreak("Spiderette"))
			{
				GameStore.saveLongestWinStreak(longestWinStreak, "Spiderette");
			}
			Calendar calendar = Calendar.getInstance();
			// The high score entry is stored with the date as day/month/year; the month is 0-based
			// in Calendar, hence the + 1.
			GameStore.saveHighScore(
						52,
						(new StringBuffer())
						.append(calendar.get(Calendar.DAY_OF_MONTH))
						.append("/")
						.append(calendar.get(Calendar.MONTH) + 1)
						.append("/").append(calendar.get(Calendar.YEAR))
						.toString(), "Spiderette");
			// Deletes the saved game so that a won game is not restored at the next start.
			GameStore.deleteGame("Spiderette");
			locked = true;
		}
		return true;
	}

	private boolean tryCompleteSuit(Vector vector, boolean flag) {
		boolean flag1 = false;
		System.out.println("Complete descending checking");
		// At least 13 face-up cards are needed; with 15 cards and 2 face-down, exactly 13 pass.
		if (vector.size() - columnLimits[dragOffset] < 13)
			return false;
	
		// Scans from the top downward. A card that is not an ace continues the scan only while at
		// least 13 face-up cards remain from it downward.
		for (int i = 0; i < vector.size(); i++) {

			Card tempCard = (Card) vector.elementAt(vector.size() - 1 - i);
			if (tempCard.rank == Card.ACE) {
				System.out.println("HAHA1");
				if (vector.size() - columnLimits[dragOffset] - i < 13) {
					System.out.println("HAHA2");
					return false;
				}
				// Checks 12 pairs, from the ace up: each card must sit one rank below the card
				// under it, in the same suit, ending with a queen on a king.
				for (int j = 0; j < 12; j++) {
					
					tempCard = (Card) vector.elementAt(vector.size()
							- 1 - i - j);
					lastSuit = tempCard.suit;
					if (!canStackSuited(tempCard, (Card) vector
							.elementAt(vector.size() - 1 - i - 1 - j),
							true)) {
						flag1 = false;
						System.out.println("HAHA3");
						break;
					}
					flag1 = true;  // the run from the ace down is still one suit in sequence
					System.out.println("HAHA4");
				}

				if (flag1) {
					
					System.out.println("HAHA5");
					busy = false;
					// During a deal, the board is shown and held for 400 ms before the run leaves,
					// using the animation that services each frame.
					if (flag) {
						repaint();
						serviceRepaints();
						try {
							Thread.currentThread();
							Thread.sleep(400L);
						} catch (InterruptedException interruptedexception) {
						}
						repaint();
						serviceRepaints();
						int startX = 0 + statusCode * dragOffset
								+ cardWidth3 * dragOffset;
						int startY = rowHeight + cardOffset
								* columnLimits[dragOffset]
								+ stackOffsets[dragOffset]
								* (columns[dragOffset].size() - columnLimits[dragOffset]);
						animatedUnturn2(startX, startY);
					} else {
						animateFoundation(0 + statusCode
								* dragOffset + cardWidth3 * dragOffset,
								rowHeight + cardOffset * columnLimits[dragOffset]
										+ stackOffsets[dragOffset]
										* (columns[dragOffset].size() - columnLimits[dragOffset]));
					}
					
					System.out.println((new StringBuffer()).append("col ")
							.append(dragOffset).toString());
					// Turns up the new top card if only face-down cards remain.
					if (columnLimits[dragOffset] == columns[dragOffset].size()
							&& columns[dragOffset].size() != 0)
						columnLimits[dragOffset] = columnLimits[dragOffset] - 1;

					System.out.println("ble3ch");
					repaint();
					// Each finished run adds 13 points.
					score += 13;
					return true;
				}
			}
			else
			{
				System.out.println("HAHA6");
				if (vector.size() - columnLimits[dragOffset] - i < 13)
					return false;
			}
		}

		System.out.println("DONE2");
		if (flag1)
			saveRecord();
		return flag1;
	}

	/**
	 * Moves the first stock card to column col, drawing it as a single sprite that flies from the
	 * stock toward its place.
	 */
	private void animateDealCard(int fromX, int fromY, int newX, int newY,
			int type, int col) {

		System.out.println((new StringBuffer()).append("at animated TURN2 ")
				.append(fromX).append(" ").append(newX).append(" ")
				.append(16).append(" ").append(newY).toString());
		// Clearing fromColumn and dragOffset removes all highlights while the card is in flight;
		// dealStock resets dragOffset afterwards.
		fromColumn = -1;
		dragOffset = -1;
		// The sprite arrays are sized for one card, because paint draws every entry while
		// redrawNeeded is set.
		pileSizes = new int[1];
		pileHeights = new int[1];
		thumbnails = new Image[1];
		repaint();
		int moveFramesLocal = 8;
		int xSteps[] = new int[1];
		int ySteps[] = new int[1];
		for (int i = 0; i < 1; i++) {
			tableauPiles[0]=(Card) stockCards.elementAt(0);
			stockCards.removeElementAt(0);
			try {
				tableauPiles[0].image = Image
						.createImage((new StringBuffer())
								.append("/cards/2/")
								.append(tableauPiles[0].rank
										+ tableauPiles[0].suit * 13)
								.append(".png").toString());
			} catch (IOException ioexception) {
				System.out.println((new StringBuffer()).append("Eception ")
						.append(ioexception).toString());
			}
			// The y step is negative for targets below row 16, and it is subtracted each frame, so
			// the card moves down; integer division may stop the sprite a few pixels short of the
			// target.
			ySteps[0] = (16 - newY) / moveFramesLocal;
			xSteps[0] = (newX - 0 - 0 - fromX) / moveFramesLocal;
			pileSizes[0] = fromX;
			pileHeights[0] = 16;
			thumbnails[0] = cardBack;
		}

		redrawNeeded = true;
		for (int i = 0; i < moveFramesLocal; i++) {
			for (int pileIdx = 0; pileIdx < 1; pileIdx++) {
				// Swapping the images at frames 2, 5 and 7 shows the card turning from back to
				// face.
				if (i - pileIdx == 2)
					thumbnails[pileIdx] = cardBackA;
				if (i - pileIdx == 5)
					thumbnails[pileIdx] = cardBackB;
				if (i - pileIdx == 7)
					thumbnails[pileIdx] = tableauPiles[pileIdx].image;
				if (i - pileIdx > -1 && i - pileIdx < 13) {
					pileSizes[pileIdx] += xSteps[pileIdx];
					pileHeights[pileIdx] -= ySteps[pileIdx];
				} else if (i - pileIdx == 13) {
					pileSizes[pileIdx] = newX + (0 + statusCode
							* pileIdx + cardWidth3 * pileIdx);
					pileHeights[pileIdx] = newY;
				}
			}

			repaint();
			serviceRepaints();
			try {
				Thread.currentThread();
				Thread.sleep(frameDelay);
			} catch (Exception exception) {
				System.out.println("Sleep exception");
			}
		}

		redrawNeeded = false;
		// The card is appended only after the animation, so the column keeps drawing without it
		// until then.
		for (int pileIdx = 0; pileIdx < 1; pileIdx++)
			columns[col].addElement(tableauPiles[0]);

		repaint();
		busy = false;
	}

	/**
	 * Takes the top 13 cards off column dragOffset, one per setup iteration, and flies 13 new card
	 * images of lastSuit to the first free foundation slot, where a king of that suit is stored.
	 */
	private void animateFoundation(int x, int y) {
		System.out.println("animatedUnturn1");
		pileSizes = new int[13];
		pileHeights = new int[13];
		thumbnails = new Image[13];
		fromColumn = -1;
		System.out.println("HAHA6");
		int moveFramesLocal = 26;
		int xSteps[] = new int[13];
		int ySteps[] = new int[13];
		for (int cardIdx = 0; cardIdx < 13; cardIdx++) {
			try {
				System.out.println((new StringBuffer()).append("JJ:").append(
						cardIdx).append("cp[col]").append(
						columns[dragOffset].size()).toString());
				// Index 0 is built as an ace and the others use the index as the rank; these new
				// cards are only used as images for the sprites.
				rankPiles[cardIdx] = new Card(cardIdx == 0 ? Card.ACE : cardIdx,
						lastSuit);
				System.out.println((new StringBuffer()).append(
						"AtrerJJ:").append(cardIdx).append("col").append(
						dragOffset).toString());
				tempCard = new Card(Card.KING, rankPiles[0].suit);
				columns[dragOffset]
						.removeElementAt(columns[dragOffset].size() - 1);
				System.out.println((new StringBuffer()).append(
						"AtrerJJ1:").append(cardIdx).append("cardR.length")
						.append(rankPiles.length).toString());
				System.out.println("Here before");
				rankPiles[cardIdx].image = Image
						.createImage((new StringBuffer())
								.append("/cards/2/")
								.append(rankPiles[cardIdx].rank
										+ rankPiles[cardIdx].suit * 13)
								.append(".png").toString());
				System.out.println("Here After");
			} catch (IOException ioexception1) {
				System.out.println((new StringBuffer()).append("Eception ")
						.append(ioexception1).toString());
			}
			System.out.println("Here before ggg");
			// Each card rises by (y - 39) / 13 per frame toward the foundation row.
			ySteps[cardIdx] = (y - 39) / 13;
			int p2x = 0;
			// The target x comes from a fixed table, chosen by the first empty foundation slot.
			if (foundations[0] == null)
				p2x = 74;
			else if (foundations[1] == null)
				p2x = 99;
			else if (foundations[2] == null)
				p2x = 124;
			else if (foundations[3] == null)
				p2x = 146;
			else if (foundations[4] == null)
				p2x = 172;
			else if (foundations[5] == null)
				p2x = 153;
			else if (foundations[6] == null)
				p2x = 178;
			else if (foundations[7] == null)
				p2x = 203;
			System.out.println((new StringBuffer())
					.append("p2x ").append(p2x).toString());
			// Rounds the x step up: from x 50 to 74 the step is 24 / 13 + 1 = 2, and a remainder
			// of 11 adds 1 more, for 3.
			xSteps[cardIdx] = (p2x - x) / 13 + 1;
			if ((p2x - x) % 13 >= 5)
				xSteps[cardIdx]++;
			pileSizes[cardIdx] = x;
			pileHeights[cardIdx] = y;
			thumbnails[cardIdx] = rankPiles[cardIdx].image;
		}

		if (columnLimits[dragOffset] == columns[dragOffset].size()
				&& columns[dragOffset].size() != 0)
			columnLimits[dragOffset] = columnLimits[dragOffset] - 1;
		redrawNeeded = true;
		// The cards leave one frame apart, and each moves for 14 frames, so 26 frames let the
		// thirteenth card finish its flight.
		for (int i = 0; i < moveFramesLocal; i++) {
			for (int cardIdx = 0; cardIdx < 13; cardIdx++)
				if (i - cardIdx > -1 && i - cardIdx < 14) {
					pileSizes[cardIdx] += xSteps[cardIdx];
					pileHeights[cardIdx] -= ySteps[cardIdx];
				}

			repaint();
			try {
				Thread.currentThread();
				Thread.sleep(frameDelay);
			} catch (Exception exception) {
				System.out.println("Sleep exception");
			}
		}

		redrawNeeded = false;
		// The king is stored in the first empty slot, the same slot whose x the sprites flew
		// toward.
		int col = 0;
		if (foundations[0] == null)
			col = 0;
		else if (foundations[1] == null)
			col = 1;
		else if (foundations[2] == null)
			col = 2;
		else if (foundations[3] == null)
			col = 3;
		else if (foundations[4] == null)
			col = 4;
		else if (foundations[5] == null)
			col = 5;
		else if (foundations[6] == null)
			col = 6;
		else if (foundations[7] == null)
			col = 7;
		foundations[col] = tempCard;
		// isGameWon sets gameOver itself; the second call finds locked set and records nothing
		// more.
		if (isGameWon()) {
			gameOver = true;
			repaint();
		}
		repaint();
		if (isGameWon()) {
			gameOver = true;
			repaint();
		}
		busy = false;
	}

	/**
	 * Same as animateFoundation, but with serviceRepaints on every frame. It is used when a suit
	 * is completed during a deal.
	 */
	private void animatedUnturn2(int x, int y) {
		System.out.println("animatedUnturn2");
		pileSizes = new int[13];
		pileHeights = new int[13];
		thumbnails = new Image[13];
		fromColumn = -1;
		System.out.println("HAHA6");
		int moveFramesLocal = 26;
		int xSteps[] = new int[13];
		int ySteps[] = new int[13];
		// Same setup as animateFoundation: one top card is removed for each of the 13 sprites.
		for (int i = 0; i < 13; i++) {
			try {
				System.out.println((new StringBuffer()).append("JJ:").append(i)
						.append("cp[col]").append(
								columns[dragOffset].size()).toString());
				rankPiles[i] = new Card(i == 0 ? Card.ACE : i, lastSuit);
				System.out.println((new StringBuffer()).append("AtrerJJ:").append(
						i).append("col").append(dragOffset).toString());
				tempCard = new Card(Card.KING, rankPiles[0].suit);
				columns[dragOffset].removeElementAt(columns[dragOffset]
						.size() - 1);
				System.out.println((new StringBuffer()).append("AtrerJJ1:").append(
						i).append("cardR.length").append(rankPiles.length)
						.toString());
				System.out.println("Here before");
				rankPiles[i].image = Image.createImage((new StringBuffer())
						.append("/cards/2/").append(
								rankPiles[i].rank + rankPiles[i].suit * 13)
						.append(".png").toString());
				System.out.println("Here After");
			} catch (IOException ioexception) {
				System.out.println((new StringBuffer()).append("Eception ")
						.append(ioexception).toString());
			}
			System.out.println("Here before ggg");
			ySteps[i] = (y - 39) / 13;
			int p2x = 0;
			// Uses its own target x table, which differs from animateFoundation after the fourth
			// slot.
			if (foundations[0] == null)
				p2x = 74;
			else if (foundations[1] == null)
				p2x = 99;
			else if (foundations[2] == null)
				p2x = 124;
			else if (foundations[3] == null)
				p2x = 146;
			else if (foundations[4] == null)
				p2x = 137;
			else if (foundations[5] == null)
				p2x = 169;
			else if (foundations[6] == null)
				p2x = 193;
			else if (foundations[7] == null)
				p2x = 217;
			// Unlike animateFoundation there is no extra + 1 here: 24 pixels give 1, then 2
			// because the remainder 11 is at least 5.
			xSteps[i] = (p2x - x) / 13;
			if ((p2x - x) % 13 >= 5)
				xSteps[i]++;
			pileSizes[i] = x;
			pileHeights[i] = y;
			thumbnails[i] = rankPiles[i].image;
		}

		if (columnLimits[dragOffset] == columns[dragOffset].size()
				&& columns[dragOffset].size() != 0)
			columnLimits[dragOffset] = columnLimits[dragOffset] - 1;
		redrawNeeded = true;
		for (int i = 0; i < moveFramesLocal; i++) {
			for (int pileIdx = 0; pileIdx < 13; pileIdx++)
				if (i - pileIdx > -1 && i - pileIdx < 14) {
					pileSizes[pileIdx] += xSteps[pileIdx];
					pileHeights[pileIdx] -= ySteps[pileIdx];
				}

			repaint();
			// serviceRepaints makes each frame visible while this runs inside the dealing loop.
			serviceRepaints();
			try {
				Thread.currentThread();
				Thread.sleep(frameDelay);
			} catch (Exception exception) {
				System.out.println("Sleep exception");
			}
		}

		redrawNeeded = false;
		// The king goes to the first empty slot, and the win check then runs as in
		// animateFoundation.
		int slot = 0;
		if (foundations[0] == null)
			slot = 0;
		else if (foundations[1] == null)
			slot = 1;
		else if (foundations[2] == null)
			slot = 2;
		else if (foundations[3] == null)
			slot = 3;
		else if (foundations[4] == null)
			slot = 4;
		else if (foundations[5] == null)
			slot = 5;
		else if (foundations[6] == null)
			slot = 6;
		else if (foundations[7] == null)
			slot = 7;
		foundations[slot] = tempCard;
		if (isGameWon()) {
			gameOver = true;
			repaint();
		}
		repaint();
		if (isGameWon()) {
			gameOver = true;
			repaint();
		}
		busy = false;
	}
	
}
