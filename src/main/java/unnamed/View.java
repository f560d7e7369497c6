/*
 * Draws a FreeCell board, its menu, stats, about, message and dialog screens onto an MIDP
 * Graphics, and maps screen taps back to game slots. Slots are numbered 0..3 for free cells, 4..7
 * for foundations and 8..15 for tableau columns. The same position formulas appear in drawing,
 * hit-testing and slotBounds, so they must change together. The class reads and writes shared
 * state on Game (selectedSource, moveLength, scrollOffset, heldCards, peekedCard). It also keeps a
 * list of dirty rectangles that callers add to through the mark methods and reset with clearDirty
 * or markAllDirty.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class View {
	/**
	 * Order matters: hitMenuItem stores a position in this array in menuIndex, and paintMenu lays
	 * out the same items in the same order and count.
	 */
	public final String[] menuItems = new String[] { "Start", "Select Game", "Stats", "Help", "About", "Exit" };

	/**
	 * Shared card size in pixels. Both start at 0 and the constructor doesn't set them, so they
	 * must be assigned before any layout or hit test, because every x/y formula here is built from
	 * them.
	 */
	public static int cardWidth = 0;
	public static int cardHeight = 0;
	public static int stackOffsetDivisor = 3; // The divisor to determine the
												// offset in tableau piles. The
												// smaller the number the bigger
												// the offset(1 - cardHeight, 2 -
												// 1/2 cardHeight, 4 - 1/4
												// cardHeight)

	private static int bgColor = 0xffffff;
	private static int borderColor = 0x000000;
	/**
	 * This instance field can read blueColor although it is declared below, because statics are
	 * initialized when the class loads, before any instance exists; it therefore starts as
	 * 0x0000ff.
	 */
	public int selectionColor = blueColor;
	public static int blueColor = 0x0000ff;
	public static int menuColor = 0x99FF66;
    
    public static int redColor = 0xff0000;
    
	private static int winColor = 0x00CC00;
	private static int buttonColor = 0xffffff;
	private static int highlightColor = 0xfff000;
	private static int fontColor = 0x000000;

	private Image[] cardImages;

	private FreeCell midlet;

	public int width;
	public int height;

	public int menuIndex;

	public Game game;

	/**
	 * Pending repaint rectangles, where null means none. addDirtyRegion grows the array by one
	 * entry per call, and clearDirty or markAllDirty resets it.
	 */
	public Rectangle[] dirtyRegions;

	/**
	 * Screen size is read once here, so a later canvas size change is not picked up. The
	 * constructor also resets the game's selection to slot 0, the first free cell.
	 */
	public View(Image[] cardImages, Canvas canvas, FreeCell midlet, Game game) {
		this.cardImages = cardImages;
		height = canvas.getHeight();
		width = canvas.getWidth();
		this.midlet = midlet;
		this.game = game;
		game.selectedSource = 0;
		menuIndex = 0;
	}

	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, width, height);
	}
  
	public void fillColorRect(Graphics g, int color, int x, int y, int width,
			int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Keeps the first card of the selected tableau run on screen. Returns true, and marks the
	 * board for repaint, only when game.scrollOffset changed.
	 */
	public boolean adjustScroll() {
		int offset = cardHeight + 4;
		int initialScrollOffset = game.scrollOffset;
		if (game.selectedSource >= 8) {
			int relevantTableau = game.selectedSource - 8;
			// cardTop is one stacking step below the y of the run's first card inside the tableau,
			// before scrolling. maxScroll keeps the same step, which keeps a top card's lower edge on
			// screen.
			int cardTop = (cardHeight / stackOffsetDivisor)
					* (game.tableauCounts[relevantTableau] - game.moveLength + 1);
			// Example with cardHeight 30 and divisor 3 (step 10), 10 cards and moveLength 1:
			// cardTop is 100 and offset is 34. A scrollOffset above 66 drops to 100 - 60 = 40.
			// Otherwise, on a 120-pixel screen, an offset below 44 rises to 130 - 86 = 44.
			if (game.scrollOffset > cardTop - offset) {
				game.scrollOffset = (cardTop - cardHeight * 2);
				if (game.scrollOffset < 0)
					game.scrollOffset = 0;
			} else if (game.scrollOffset + height - offset < cardTop + cardHeight)
				game.scrollOffset = cardTop + cardHeight - (height - offset);
		}
		// Only a real change queues the board repaint, so callers can use the result to decide
		// whether to redraw.
		if (initialScrollOffset != game.scrollOffset) {
			markBoardDirty();
			return true;
		}
		return false;
	}

	/**
	 * Decodes findCardAt's packed result. Values above 100 carry the run length in the hundreds,
	 * so 309 becomes a 3-card move from slot 9, the second tableau column. Free-cell and
	 * foundation hits come back as 0..7 and count as one card. The slot and length are written
	 * into the game before selectOrPlace runs. A miss returns false without touching the game.
	 */
	public boolean handleTap(int x, int y) {
		int dropped = findCardAt(x, y);
		if (dropped < 0)
			return false;
		int moveLength = 0;
		if (dropped > 100) {
			moveLength = dropped / 100;
			dropped %= 100;
		}
		if (game.heldCards == null) {
			if (game.moveLength == 0)
				game.moveLength = 1;
			if (moveLength == 0)
				moveLength = 1;
			game.moveLength = moveLength;
			game.selectedSource = dropped;
			return game.selectOrPlace();
		} else {
			if (moveLength == 0)
				moveLength = 1;
			game.moveLength = moveLength;
			game.selectedSource = dropped;
			return game.selectOrPlace();
		}
	}

	/**
	 * Recomputes paintMenu's layout so taps line up with what was drawn, with the block centred in
	 * the space between the title and the screen bottom. Example: height 200, six 20-pixel items
	 * and a 25-pixel title font give a space of 80. menuTop starts at 30 and becomes 80 - 25 = 55,
	 * so the items occupy 55..175.
	 */
	public boolean hitMenuItem(int x, int y) {
		int menuTop = 5 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE).getHeight();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		int itemHeight = font.getHeight();
		int menuVerticalSpace = height - itemHeight * menuItems.length;
		menuTop = menuVerticalSpace - (menuVerticalSpace - menuTop) / 2;
		// Hit boxes use each item's own text width, not the wider highlight bar. Edges are
		// inclusive, so a y on the border between two items goes to the upper one.
		for (int i = 0; i < menuItems.length; i++) {
			int itemWidth = font.stringWidth(menuItems[i]);
			int itemLeft = (width - itemWidth) / 2;
			if (x >= itemLeft && x <= itemLeft + itemWidth && y >= menuTop + i
					* itemHeight && y <= menuTop + (i + 1) * itemHeight) {
				menuIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 for a miss, 0..3 for a free cell, 4..7 for a foundation, and 100 * runLength +
	 * column + 8 for a tableau card. A tap in the 4-pixel gap between the top row and the tableau
	 * also yields -1.
	 */
	public int findCardAt(int x, int y) {
		if (y >= 2 && y <= 2 + cardHeight) {
			for (int i = 0; i < 4; i++) {
				int startX = 1 + i * 3 + i * cardWidth;
				// Foundations are right-aligned. With width 240 and cardWidth 20, the first one
				// starts at 240 - 93 = 147 and the next at 170.
				int foundationStartX = width - ((cardWidth + 3) * 4 + 1) + i
						* 3 + i * cardWidth;
				if (x >= startX && x <= startX + cardWidth)
					return i;
				else if (x >= foundationStartX
						&& x <= foundationStartX + cardWidth)
					return 4 + i;
			}
		} else if (y >= 6 + cardHeight) {
			int lastIndex = -1;
			int lastSubIndex = -1;
			// Cards overlap and later ones are painted over earlier ones, so the scan keeps the
			// last hit, which is the visible card under the tap.
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < game.tableauCounts[i]; j++) {
					int currentX = i * 4 + i * cardWidth;
					int currentY = 6 + cardHeight + j * (cardHeight / stackOffsetDivisor)
							- game.scrollOffset;
					if (x >= currentX && x <= currentX + cardWidth && y >= currentY
							&& y <= currentY + cardHeight) {
						lastIndex = i;
						lastSubIndex = j;
					}
				}
			}
			if (lastIndex != -1) {
				// A tap on the column's last card is a run of one, encoded as 100 + column + 8.
				if (lastSubIndex == game.tableauCounts[lastIndex] - 1) {
					return 100 + lastIndex + 8;
				} else {
					boolean allOk = true;
					// A run taken from inside a column must pass canStack for every adjacent pair
					// down to the last card; otherwise the tap counts as a miss. Example: with 5
					// cards, a tap on index 2 in column 1 gives (5-2)*100 + 9 = 309.
					for (int i = lastSubIndex; i < game.tableauCounts[lastIndex] - 1; i++) {
						if (!game.canStack(game.tableau[lastIndex][i],
								game.tableau[lastIndex][i + 1], false))
							allOk = false;
					}
					if (allOk)
						return (game.tableauCounts[lastIndex] - lastSubIndex)
								* 100 + lastIndex + 8;
				}
			}

		}
		return -1;
	}

	public void drawTableauCard(Graphics g, int tableauIndex, int cardIndex,
			boolean coloured) {
		// Columns are cardWidth + 4 apart. Each card sits cardHeight / stackOffsetDivisor below
		// the previous one, truncated (31 / 3 = 10), less game.scrollOffset.
		int currentX = tableauIndex * 4 + tableauIndex * cardWidth;
		int currentY = 6 + cardHeight + cardIndex
				* (cardHeight / stackOffsetDivisor) - game.scrollOffset;
		if (coloured) {
			fillColorRect(g, winColor, currentX, currentY, cardWidth, cardHeight);
		}
		drawCardImage(g, game.tableau[tableauIndex][cardIndex], currentX,
				currentY);
	}

	/**
	 * Draws a double outline around the column's last card when the peeked card could be stacked
	 * on it. It does nothing when no card is peeked or the column is empty.
	 */
	public void drawDropHighlightColumn(Graphics g, int column) {
		if (game.peekedCard < 0)
			return; // nothing being moved
		if (game.tableauCounts[column] <= 0)
			return; // empty column
		int columnX = column * 4 + column * cardWidth;
		int columnY = 6 + cardHeight + (game.tableauCounts[column] - 1)
				* (cardHeight / stackOffsetDivisor) - game.scrollOffset;
		if (game.canStack(game.topCard(column), game.peekedCard, false)) {
			g.setColor(highlightColor);
			g.drawRect(columnX, columnY, cardWidth + 1, cardHeight + 1);
			g.drawRect(columnX + 1, columnY + 1, cardWidth - 1, cardHeight - 1);
		}
	}

	public void drawDropHighlightCell(Graphics g, int foundationIndex) {
		if (game.peekedCard < 0)
			return; // nothing being moved
		// The true flag selects foundation rules in canStack. An empty foundation, stored as -1,
		// is passed as is, leaving canStack to decide.
		if (game.canStack(game.foundations[foundationIndex], game.peekedCard,
				true)) {
			int foundationY = 2;
			int foundationX = width - ((cardWidth + 3) * 4 + 1) + foundationIndex
					* 3 + foundationIndex * cardWidth;
			g.setColor(highlightColor);
			g.drawRect(foundationX, foundationY, cardWidth + 1, cardHeight + 1);
			g.drawRect(foundationX + 1, foundationY + 1, cardWidth - 1,
					cardHeight - 1);
		}
	}
    
	/**
	 * For a tableau selection, startY is the top of the run's first card, at row count -
	 * moveLength of the column. With nothing held, it outlines the run with the bottom capped at
	 * the column's last card. With held cards, it draws them shifted 5 pixels right and down.
	 */
	public void drawDraggedStack(Graphics g) {
		if (game.selectedSource >= 8) { // only for tableau selections
			int from = game.selectedSource - 8;
			g.setColor(selectionColor);
			int startX = from * 4 + from * cardWidth;
			int startY = 6 + cardHeight + (game.tableauCounts[from] - 1 - (game.moveLength - 1))
					* (cardHeight / stackOffsetDivisor) - game.scrollOffset;
			if (startY < 6 + cardHeight) // cannot draw above the tableau area
				startY = 6 + cardHeight;
			if (game.heldCards == null) { // draw an indicator rectangle
				int bottomY = startY + cardHeight + (game.moveLength - 1)
						* (cardHeight / stackOffsetDivisor) + 1;
				int maxBottomY = 6 + cardHeight + cardHeight
						+ (game.tableauCounts[game.selectedSource - 8] - 1)
						* (cardHeight / stackOffsetDivisor) - game.scrollOffset + 1;
				if (bottomY > maxBottomY) // do not go below source pile
					bottomY = maxBottomY;
				g.drawRect(startX, startY, cardWidth + 1, bottomY - startY);
				g.drawRect(startX + 1, startY + 1, cardWidth - 1, bottomY
						- startY - 2);
			} else { // draw the cards we picked up, slightly offset
				drawCardImageBordered(g, game.heldCards[0], startX + 5,
						startY + 5, selectionColor);
				// Each card after the first sits one stacking step plus 4 pixels per index below
				// the first. With a step of 10 they land 14, 18 and 22 pixels down, not a full
				// step apart.
				for (int i = 1; i < game.heldCards.length; i++) {
					drawCardImageBordered(g, game.heldCards[i], startX + 5,
							startY + 5 + i * 4
									+ (cardHeight / stackOffsetDivisor),
							selectionColor);
				}
			}
		}
	}
    
    /**
     * Returns the area that drawDraggedStack or drawSelectedTopCard would paint for this slot, run
     * length and held-card count, for dirty marking; heldCardsLength 0 means the outline case. The
     * locals width and height shadow the fields, which is why the foundation branch reads
     * this.width.
     */
    public Rectangle slotBounds(int slot, int moveLength, int heldCardsLength){
        int x = 0,y = 0, width = 0, height = 0;
        
        if (slot >= 8){
            int from = slot - 8;

            x = (from * 4 + from * cardWidth);
            y = 6 + cardHeight + (game.tableauCounts[from] - 1 - (moveLength - 1))
                * (cardHeight / stackOffsetDivisor) - game.scrollOffset;
            
            if (y < 6 + cardHeight) // cannot draw above the tableau area
                y = 6 + cardHeight;
            if (heldCardsLength == 0){  
                
				int bottomY = y + cardHeight + (moveLength - 1)
						* (cardHeight / stackOffsetDivisor) + 1;
                    
                int maxBottomY = 6 + cardHeight + cardHeight
						+ (game.tableauCounts[slot - 8] - 1)
						* (cardHeight / stackOffsetDivisor) - game.scrollOffset + 1;

				if (bottomY > maxBottomY) // do not go below source pile
					bottomY = maxBottomY;

				// drawRect with width cardWidth + 1 touches cardWidth + 2 pixels, so this width
				// and the +1 on height cover both outline edges.
				width = cardWidth + 2;
				height = (bottomY - y) + 1;
            } else {
                x += 5;
                y += 5;
                                    
                width = cardWidth + 3;
				height = cardHeight + 5;
                
                // The added height grows with j. Three held cards with a step of 10 add 14 + 18,
                // giving cardHeight + 37, which covers the 18-pixel drop of the last card drawn.
                for (int j = 1; j < heldCardsLength; j++){
                    height += j * 4 + (cardHeight / stackOffsetDivisor);
                }    
        }
        
        } else if (slot < 8){
            y = 2;
            if(slot < 4){
                x = 1 + slot * 3 + slot * cardWidth;
            } else {
                x = this.width - ((cardWidth + 3) * 4 + 1) + (slot - 4)
					* 3 + (slot - 4) * cardWidth;
            }	
            
            // Top-row outlines span cardWidth + 2 pixels, and the 3 adds one more pixel of margin.
            if (heldCardsLength == 0){
                width = 3 + cardWidth;
                height = 3 + cardHeight;
            } else {
                x += 5;
				y += 5;
                
                width = cardWidth + 3;
                height = cardHeight + 5;
                
                for (int j = 1; j < heldCardsLength; j++){
                    height += j * 4 + (cardHeight / stackOffsetDivisor);
                }    
            }
        }
        
        return new Rectangle(x,y,width,height);
    }
	
	/**
	 * Counterpart of drawDraggedStack for free cells and foundations (slots 0..7). It draws an
	 * outline when nothing is held; otherwise it fans the held cards out from 5 pixels right and
	 * down of the slot.
	 */
	public void drawSelectedTopCard(Graphics g) {
		if (game.selectedSource < 8) {
			g.setColor(selectionColor);
			int selStartY = 2;
			int selStartX;
			if (game.selectedSource < 4)
				selStartX = 1 + (game.selectedSource * 3) + game.selectedSource
						* cardWidth;
			else
				selStartX = width - (4 * (cardWidth + 3) + 1) + (game.selectedSource - 4)
						* 3 + (game.selectedSource - 4) * cardWidth;
			if (game.heldCards == null) {
				g.drawRect(selStartX, selStartY, cardWidth + 1, cardHeight + 1);
				g.drawRect(selStartX + 1, selStartY + 1, cardWidth - 1,
						cardHeight - 1);
			} else {
				drawCardImageBordered(g, game.heldCards[0], selStartX + 5,
						selStartY + 5, selectionColor);
				for (int i = 1; i < game.heldCards.length; i++) {
					drawCardImageBordered(g, game.heldCards[i], selStartX + 5,
							selStartY + 5 + i * 4
									+ (cardHeight / stackOffsetDivisor),
							selectionColor);
				}
			}
		}
	}

	public void drawSlotCard(Graphics g, int[] array, int index) {
		int currentY = 2;
		int currentX;
		// The reference comparison picks the left group only for the game's own freeCells array.
		// Any other array, such as foundations, is drawn in the right-aligned group, and -1 marks
		// an empty slot.
		if (array == game.freeCells) {
			currentX = 1 + index * 3 + index * cardWidth;
		} else {
			currentX = width - ((cardWidth + 3) * 4 + 1) + index * 3
					+ index * cardWidth;
		}
		if (array[index] == -1) {
			drawEmptySlot(g, currentX, currentY);
		} else {
			drawCardImage(g, array[index], currentX, currentY);
		}
	}

	/**
	 * Order matters. Tableau cards and their highlights go first, then the selection. Next the top
	 * band is refilled to hide cards scrolled up behind it. Only then are free cells, foundations
	 * and a top-row selection drawn, so they stay on top.
	 */
	public void paintBoard(Graphics g) {
		fillBackground(g, winColor);
		for (int tableauIndex = 0; tableauIndex < 8; tableauIndex++) {
			for (int cardIndex = 0; cardIndex < game.tableauCounts[tableauIndex]; cardIndex++) {
				drawTableauCard(g, tableauIndex, cardIndex, false);
			}
			drawDropHighlightColumn(g, tableauIndex);
		}
		// draw the selected source indicator (rectangle or held cards)
		drawDraggedStack(g);
		// fill the top area and draw free cells and foundations
		fillColorRect(g, winColor, 0, 0, width, 6 + cardHeight);
		for (int i = 0; i < 4; i++) {
			drawSlotCard(g, game.freeCells, i);
			drawSlotCard(g, game.foundations, i);
			drawDropHighlightCell(g, i);
		}
		drawSelectedTopCard(g);
	}

	/**
	 * Scroll limit that lets the tallest column's last card fit under the top band. Example: 13
	 * cards, cardHeight 30 and step 10 give a target of 160, plus 34 is 194, so on a 160-pixel
	 * screen the limit is 34. The limit is 0 when everything fits.
	 */
	public int maxScroll() {
		int offset = cardHeight + 4;
		int maxTableauHeight = 0;
		for (int i = 0; i < 8; i++) {
			if (game.tableauCounts[i] > maxTableauHeight)
				maxTableauHeight = game.tableauCounts[i];
		}
		int target = maxTableauHeight * (cardHeight / stackOffsetDivisor) + cardHeight;
		if (target + offset < height)
			return 0;
		return target + offset - height;
	}

	/**
	 * Scrolls by one card height and clamps at 0, while scrollDown clamps to maxScroll.
	 */
	public void scrollUp() {
		game.scrollOffset -= cardHeight;
		if (game.scrollOffset < 0)
			game.scrollOffset = 0;
	}

	public void scrollDown() {
		game.scrollOffset += cardHeight;
		if (game.scrollOffset > maxScroll())
			game.scrollOffset = maxScroll();
	}

	/**
	 * Draws the title, then a box 20 pixels wider than the widest item and 4 pixels taller at each
	 * end. A bgColor bar 10 pixels narrower marks the menuIndex row, then the items are drawn over
	 * it. The vertical placement must match hitMenuItem.
	 */
	public void paintMenu(Graphics g) {
		fillBackground(g, winColor);
		g.setColor(fontColor);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.drawString("FreeCell", width / 2, 5, Graphics.TOP
				| Graphics.HCENTER);
		int menuTop = g.getFont().getHeight() + 5;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		int itemHeight = g.getFont().getHeight();
		int menuVerticalSpace = height - itemHeight * menuItems.length;
		int currentY = menuVerticalSpace - (menuVerticalSpace - menuTop) / 2;
		int maxItemWidth = 0;
		for (int i = 0; i < menuItems.length; i++) {
			int iw = g.getFont().stringWidth(menuItems[i]);
			if (iw > maxItemWidth)
				maxItemWidth = iw;
		}
		maxItemWidth += 20;
		g.setColor(menuColor);
		g.fillRect((width - maxItemWidth) / 2, currentY - 4, maxItemWidth, itemHeight
				* menuItems.length + 8);
		g.drawRect((width - maxItemWidth) / 2, currentY - 4, maxItemWidth, itemHeight
				* menuItems.length + 8);
        
		g.setColor(bgColor);
		g.fillRect((width - (maxItemWidth - 10)) / 2, currentY + menuIndex
				* itemHeight, maxItemWidth - 10, itemHeight);
		g.setColor(fontColor);
		for (int i = 0; i < menuItems.length; i++) {
			g.drawString(menuItems[i], width / 2, currentY,
					Graphics.TOP | Graphics.HCENTER);
			currentY += itemHeight;
		}
	}

	public void paintMessage(Graphics g) {
		fillBackground(g, bgColor);
		g.setColor(fontColor);
		g.drawString(midlet.messageText, 10, 10, Graphics.TOP
				| Graphics.LEFT);
	}

	public void paintAbout(Graphics g) {
		fillBackground(g, winColor);
		g.setColor(fontColor);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		int titleHeight = g.getFont().getHeight();
		g.drawString("FreeCell", width / 2, height / 2 - titleHeight,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString("(c) Example Games", width / 2, height / 2, Graphics.TOP
				| Graphics.HCENTER);
	}

	/**
	 * Six lines are centred in the space under the header. Losses are deals minus wins. The
	 * percentage uses integer division, so 2 wins in 3 deals shows 66, and no deals shows 0.
	 */
	public void paintStats(Graphics g, Stats stats) {
		fillBackground(g, winColor);
		g.setColor(fontColor);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		int headerHeight = g.getFont().getHeight();
		g.drawString("Stats", width / 2, 5, Graphics.TOP
				| Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		int yLine = g.getFont().getHeight();
		int yPos = 5 + headerHeight
				+ ((height - headerHeight - 5) - 6 * yLine) / 2;
		int wins = stats.wins;
		int losses = stats.deals - stats.wins;
		int percentage = 0;
		if (stats.deals > 0)
			percentage = 100 * stats.wins / stats.deals;
		g.drawString("Won : " + wins, width / 2, yPos, Graphics.TOP
				| Graphics.HCENTER);
		yPos += yLine;
		g.drawString("Lost : " + losses, width / 2, yPos, Graphics.TOP
				| Graphics.HCENTER);
		yPos += yLine;
		g.drawString(percentage + " %", width / 2, yPos, Graphics.TOP
				| Graphics.HCENTER);
		yPos += yLine;
		g.drawString("Win Streak : " + stats.bestWinStreak, width / 2, yPos,
				Graphics.TOP | Graphics.HCENTER);
		yPos += yLine;
		g.drawString("Lose Streak : " + stats.bestLossStreak, width / 2, yPos,
				Graphics.TOP | Graphics.HCENTER);
		yPos += yLine;
		int streak = stats.currentStreak;
		String streakText = "";
		// The sign of currentStreak sets the wording: negative counts losses, positive counts
		// wins, and zero shows "-".
		if (streak < 0) {
			streakText = (-streak) + " losses";
		} else if (streak > 0) {
			streakText = streak + " wins";
		} else {
			streakText = "-";
		}
		g.drawString("Current : " + streakText, width / 2, yPos, Graphics.TOP
				| Graphics.HCENTER);
		yPos += yLine;
	}

	/**
	 * Centred box sized to the wider text plus 15 by two lines plus 18. Outlines at 0, 2 and 3
	 * pixels in form the frame, and the text starts 9 pixels below the box's top.
	 */
	public void drawTwoLineDialog(Graphics g, String text1, String text2) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		int dlgWidth = g.getFont().stringWidth(text1) + 15;
		int tempWidth = g.getFont().stringWidth(text2) + 15;
		if (tempWidth > dlgWidth)
			dlgWidth = tempWidth;
		int textHeight = g.getFont().getHeight();
		int dlgHeight = textHeight * 2 + 18;
		int dlgLeft = (width - dlgWidth) / 2;
		int dlgTop = (height - dlgHeight) / 2;
		g.setColor(buttonColor);
		g.fillRect(dlgLeft, dlgTop, dlgWidth, dlgHeight);
		g.setColor(borderColor);
		g.drawRect(dlgLeft, dlgTop, dlgWidth, dlgHeight);
		g.drawRect(dlgLeft + 2, dlgTop + 2, dlgWidth - 4, dlgHeight - 4);
		g.drawRect(dlgLeft + 3, dlgTop + 3, dlgWidth - 6, dlgHeight - 6);
		g.drawString(text1, width / 2, 3 + dlgTop + 6, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString(text2, width / 2, 3 + dlgTop + 6 + textHeight,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Single-line version in the large font, sized to the text width plus 15 by its height plus
	 * 15, with the text 7 pixels below the top.
	 */
	public void drawDialog(Graphics g, String text) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		int dlgWidth = g.getFont().stringWidth(text) + 15;
		int textHeight = g.getFont().getHeight();
		int dlgHeight = textHeight + 15;
		int dlgLeft = (width - dlgWidth) / 2;
		int dlgTop = (height - dlgHeight) / 2;
		g.setColor(buttonColor);
		g.fillRect(dlgLeft, dlgTop, dlgWidth, dlgHeight);
		g.setColor(borderColor);
		g.drawRect(dlgLeft, dlgTop, dlgWidth, dlgHeight);
		g.drawRect(dlgLeft + 2, dlgTop + 2, dlgWidth - 4, dlgHeight - 4);
		g.drawRect(dlgLeft + 3, dlgTop + 3, dlgWidth - 6, dlgHeight - 6);
		g.drawString(text, width / 2, 7 + dlgTop, Graphics.TOP
				| Graphics.HCENTER);
	}

	/**
	 * Draws the card image at the specified coordinates.
	 */
	public void drawCardImage(Graphics g, int cardNo, int x, int y) {
		// The image sits 1 pixel inside a border spanning cardWidth + 2 by cardHeight + 2, so
		// images are expected to be cardWidth by cardHeight. cardNo indexes cardImages directly,
		// so callers must handle the -1 empty value, as drawSlotCard does.
		g.setColor(borderColor);
		g.drawRect(x, y, cardWidth + 1, cardHeight + 1);
		g.drawImage(cardImages[cardNo], x + 1, y + 1, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draws the card image with a specified highlight.
	 */
	public void drawCardImageBordered(Graphics g, int cardNo, int x, int y,
			int color) {
		g.setColor(color);
		g.drawRect(x, y, cardWidth + 1, cardHeight + 1);
		g.drawImage(cardImages[cardNo], x + 1, y + 1, Graphics.TOP
				| Graphics.LEFT);
		// This second rectangle is drawn over the image's edge, making a two-pixel frame in the
		// given color.
		g.drawRect(x + 1, y + 1, cardWidth - 1, cardHeight - 1);
	}

	public void drawEmptySlot(Graphics g, int x, int y) {
		g.setColor(bgColor);
		g.fillRect(x, y, cardWidth + 1, cardHeight + 1);
		g.setColor(borderColor);
		g.drawRect(x, y, cardWidth + 1, cardHeight + 1);
	}
    
	/**
	 * Queues slotBounds for the slot as one dirty region.
	 */
	public void markSlotDirty(int slot, int moveLength, int heldCardsLength) {
        addDirtyRegion(slotBounds(slot,moveLength,heldCardsLength));
	}
    
    public void markSlotDirtyExpanded(int slot, int moveLength, int heldCardsLength) {
        Rectangle rect = slotBounds(slot,moveLength,heldCardsLength);
        
        // Moves the top-left corner 5 pixels up and left while keeping the right edge, and pushes
        // the bottom down by cardHeight, so the area around the slot is covered too.
        rect.left -= 5;
        rect.top -= 5;
        rect.width += 5;
        rect.height += 5 + cardHeight;

        addDirtyRegion(rect);
    }

	public void clearDirty() {
		dirtyRegions = null;
	}

	/**
	 * Discards pending regions and replaces them with one full-screen rectangle.
	 */
	public void markAllDirty() {
		dirtyRegions = null;
		addDirtyRegion(new Rectangle(0, 0, width, height));
	}

	public void markBoardDirty() {
		// Covers the tableau area below the top band, from y = cardHeight + 6 downward.
		addDirtyRegion(new Rectangle(0, cardHeight + 6, width, height));
	}

    /**
     * Each call allocates an array one entry longer and copies the existing entries into it, so N
     * marks cost O(N²) copying. A null rectangle is ignored.
     */
    public void addDirtyRegion(Rectangle newRect) {
		if (newRect == null)
			return;
		// append a copy of the rectangle to the list of dirty regions
 		int num = 0; 
		if (dirtyRegions != null)
			num = dirtyRegions.length;
		Rectangle[] temp = new Rectangle[num + 1];
		for (int i = 0; i < num; i++)
			temp[i] = dirtyRegions[i];
		temp[num] = new Rectangle(newRect);
		dirtyRegions = temp;
	}

	/**
	 * Queues a repaint of each tableau column (slots 8..15) and foundation (slots 4..7) that could
	 * take the peeked card, using the one-card outline bounds. Free cells are not checked, and
	 * nothing happens when no card is peeked.
	 */
	public void highlightValidTargets() {
		if (game.peekedCard < 0)
			return;
		for (int i = 0; i < 8; i++) {
			if (game.canStack(game.topCard(i), game.peekedCard, false)) {
				markSlotDirty(i + 8, 1, 0);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (game.canStack(game.foundations[i], game.peekedCard, true)) {
				markSlotDirty(i + 4, 1, 0);
			}
		}
	}

	public void markFreeCellsDirty() {
		// One rectangle spans all four free cells from x = 1, each cardWidth + 3 wide including
		// its gap.
		addDirtyRegion(new Rectangle(1, 2, 4 * (cardWidth + 3), cardHeight + 1));
	}
}
