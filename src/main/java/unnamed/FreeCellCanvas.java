package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FreeCellCanvas extends Canvas implements Runnable {

	private Display display;

	private FreeCell midlet;

	// the game top-level GUI
	private View view = null;

	public Game game;

	public Stats stats;
	public Random random;

	// the canvas can be in different states
	private int state;

	private Image[] cardImages;

	public int getState() {
		return state;
	}

	public void setState(int aState) {
		// Leaving the board resets the menu selection
		if( state == 1
				&& aState != 1 ) {
			view.menuIndex = 0;
		}
		state = aState;
	}

	/**
	 * The whole board may need redrawing when the canvas is shown again, so every region is marked
	 * dirty.
	 */
	public void showNotify() {
		view.markAllDirty();
		repaint();
	}

	public FreeCellCanvas(FreeCell myFreeCell, Image[] cardImages){
		this.cardImages = cardImages;
		midlet = myFreeCell;
		init();
	}

	public void init(){
		stats = new Stats();
		game = new Game();
		random = new Random();
		display     = Display.getDisplay(midlet); // retrieve the display
		view =  new View(cardImages, this, midlet, game);
	}

	public void idle(){
	}

	public void paint(Graphics g) {

		// Do not bother until it is initialized
		if( view == null ) {
			return;
		}

		if( state == -1 ) {
			view.paintMessage(g);

		} else if( state == 0 ) {
			view.paintMenu(g);

		} else if( state == 3 ) {
			view.paintAbout(g);

		} else if( state == 1 ) {
			// First-time entry
			if( !game.imagesLoaded ) {
				loadImages();
				game.imagesLoaded = true;
			}
			view.paintBoard(g);

		} else if( state == 4 ) {
			// Display completion notice
			view.drawDialog(g, "Well Done!");

		} else if( state == 11 ) {
			// Show game number
			view.drawDialog(g, "" + game.gameSeed);

		} else if( state == 8 ) {
			// Draw dialog
			view.drawTwoLineDialog(g, "No more moves!", "Try again?");

		} else if( state == 5 ) {
			// Draw dialog
			view.drawTwoLineDialog(g, "Game will be lost!", "Are you sure?" );

		} else if( state == 9 ) {
			// Draw dialog
			view.drawDialog(g, "Erase all stats?");

		} else if( state == 6 ) {
			view.paintStats(g, stats);

		} else if( state == 7 ) {
			// Show wait screen
			view.drawDialog(g, "Please Wait..."); 
			// The wait box is drawn once; switching to 1 and repainting makes the next paint draw
			// the board over it.
			state = 1; // next screen to draw
			repaint(); // redraw to lose the box.

		} else if( state == 10 ) {
			// Show restart screen
			view.drawDialog(g, "Restart game?");  

		} else if( state == 12 ) {
			view.paintBoard(g);

		}
	}


	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {

		boolean drawn = false;

		if( state == 1 ) { // current board has focus

			// Handle touch screen events in Board
			drawn = view.handleTap(x, y);
			int numValidTargets = game.countAvailableMoves();
			if( numValidTargets == 1) {
				view.selectionColor = View.redColor;
			} else if( numValidTargets > 1) {
				view.selectionColor = View.blueColor;
			}

			// Each check re-tests state == 1, so at most one of win, stuck or sorted takes effect
			// per tap.
			if( state == 1
					&& game.isWon() ) {
				stats.recordWin();
				state = 4;
				setGameCommands(false);
				drawn = true;
			}
			if( state == 1 && game.isStuck() ) {
				stats.recordLoss();
				drawn = true;
				// The no-more-moves dialog
				state = 8;
				setGameCommands(false);

				// Change soft keys too
				addCommand(midlet.noCommand);
				addCommand(midlet.yesCommand);                    
			}
			// A sorted board finishes itself: run() is queued on the event thread and moves one
			// card per call.
			if( state == 1 && game.isSorted() ) {
				// All sorted
				state = 12;
				setGameCommands(false);
				drawn = true;
				// Call the run method
				display.callSerially(this);
			}

		} else if( state == 0 ) {
			// Select menu item with pen
			if( view.hitMenuItem(x, y) ) {
				runMenuChoice();
				drawn = true;
			}

		} else if( state == 6
				|| state == 3
				|| state == 2 ) {
			removeCommand(midlet.backCommand);
			removeCommand(midlet.resetCommand);
			addCommand(midlet.exitCommand);
			state = 0;
			drawn = true;

		} else if( state == 4 ) {
			state = 0;
			drawn = true;
			addCommand(midlet.exitCommand);
		}

		if (drawn) {
			repaint();
		}
	}

	public void keyPressed(int keyCode) {

		boolean drawn = false;
		// Snapshot the cursor and held cards before handling the key, so the old cursor area can
		// be marked dirty after the move.
		int oldSource = game.selectedSource;
		int oldLength = game.moveLength;
		int oldNumCards = 0; // 0 means no cards are held
		int oldPickup = game.pickupSource;

		if( state == 1 ) { // current board has focus
			if( game.heldCards != null ) {
				oldNumCards = game.heldCards.length;
			}
			view.clearDirty();
			// A peek lasts only until the next key: the targets are marked again so they repaint,
			// then the peek ends.
			if( game.peekedCard != -1 ) {
				view.highlightValidTargets();
				game.peekedCard = -1;
			}
		}

		// Skip input while an error message is shown
		if( state == -1 ) {
			return;
		}

		// Any key on the help, about or stats screen returns to the menu and restores the exit
		// command.
		if( state == 2
				|| state == 6
				|| state == 3 ) {
			// Info screen was displayed, back to main menu
			removeCommand(midlet.backCommand);
			removeCommand(midlet.resetCommand);
			addCommand(midlet.exitCommand);
			state = 0;
			repaint();
			return;
		}

		// Special case for scrolling view
		if(    state == 1 ) {
			// Keys 1/3 and 7/9 scroll the board and skip the game-action mapping below.
			if( keyCode == Canvas.KEY_NUM1 || keyCode ==  Canvas.KEY_NUM3 ) {
				view.scrollUp();
				repaint();
				return;
			}
			if( keyCode == Canvas.KEY_NUM7 || keyCode ==  Canvas.KEY_NUM9 ) {
				view.scrollDown();
				repaint();
				return;
			}
		}

		int action;
		// Number keys map to fixed actions so play works the same whatever getGameAction returns
		// for them.
		switch (keyCode) {
		case Canvas.KEY_POUND: action = Canvas.GAME_B; break;
		case Canvas.KEY_STAR:  action = Canvas.GAME_A; break;
		case Canvas.KEY_NUM0:  action = Canvas.GAME_C; break;
		case Canvas.KEY_NUM2:  action = Canvas.UP; break;
		case Canvas.KEY_NUM4:  action = Canvas.LEFT; break;
		case Canvas.KEY_NUM5:  action = Canvas.FIRE; break;
		case Canvas.KEY_NUM6:  action = Canvas.RIGHT; break;
		case Canvas.KEY_NUM8:  action = Canvas.DOWN; break;
		default: action = getGameAction(keyCode);
		}

		switch(action) {

		case Canvas.UP:
			if( state == 1 ) {
				// Slots 0-3 are free cells, 4-7 foundations and 8-15 tableau columns, so UP
				// subtracts 8, DOWN adds 8, and LEFT/RIGHT wrap within a row of eight.
				if( game.selectedSource >= 8 ) {
					// Extend the selection up the column while cards are not held
					if( game.moveLength < game.tableauCounts[game.selectedSource - 8]
							&& game.heldCards == null ) {
						int column = game.selectedSource - 8;
						// With 5 cards in the column and moveLength 1, upperCard is index 3 and
						// lowerCard is index 4, the top card.
						int upperCard = game.tableau[column][game.tableauCounts[column] - game.moveLength - 1];
						int lowerCard = game.tableau[column][game.tableauCounts[column] - game.moveLength];
						if( !game.canStack(upperCard, lowerCard, false) ) {
							// No run: move up to the top row, as at the column's end
							game.moveLength = 1;
							game.selectedSource -= 8;
							break;
						}
						game.moveLength++;
					} else {
						// Move up to the top row
						game.moveLength = 1;
						game.selectedSource -= 8;
					}
				}
				if( game.selectedSource >= 8 ) {
					drawn = view.adjustScroll();
				}
				break;
			}
			if( state == 0 ) {
				// Adding the length before the modulo keeps the index non-negative: with 6 items,
				// 0 wraps to 5.
				view.menuIndex = (view.menuIndex + view.menuItems.length - 1) % view.menuItems.length;
				drawn = true;
			}
			break;

		case Canvas.LEFT:
			if( state == 1 ) {
				if( game.selectedSource == 0 ) {
					game.selectedSource = 7;
				} else if ( game.selectedSource == 8 ) {
					game.selectedSource = 15;
				} else {
					game.selectedSource--;
				}
				game.moveLength = 1;

				if( game.selectedSource >= 8 ) {
					drawn = view.adjustScroll();
				}
			}
			break;

		case Canvas.RIGHT:
			if( state == 1 ) {
				if( game.selectedSource == 7 ) {
					game.selectedSource = 0;
				} else if( game.selectedSource == 15 ) {
					game.selectedSource = 8;
				} else {
					game.selectedSource++; // another cell to the right
				}
				game.moveLength = 1;

				if( game.selectedSource >= 8 ) {
					drawn = view.adjustScroll();
				}
			}
			break;

		case Canvas.DOWN: 
			if( state == 1 ) {
				if( game.selectedSource >= 8 ) {

					// Shrink the selection while cards are not held
					if( game.moveLength > 1
							&& game.heldCards == null ) {
						--game.moveLength;
					}

				} else {
					// Move down to the tableau row, keep column
					game.selectedSource += 8;
					game.moveLength = 1;
				}

				if( game.selectedSource >= 8 ) {
					drawn = view.adjustScroll();
					if( drawn && oldSource < 8 ) { 
						view.markSlotDirty(oldSource, oldLength, oldNumCards);
					}
				}
				break;
			}
			if( state == 0 ) {
				view.menuIndex = 
					(view.menuIndex + 1) % view.menuItems.length;
				drawn = true;
			}
			break;

		case Canvas.FIRE:
			if( state == 1 ) {
				if( game.selectOrPlace() ) { 

					int newNumCards = 0; // 0 means no cards are held
					if( game.heldCards != null ) {
						newNumCards = game.heldCards.length;
					}

					view.markSlotDirty(oldSource, oldLength, oldNumCards);
					if( newNumCards > 0 ) {
						view.markSlotDirtyExpanded(game.selectedSource, game.moveLength, newNumCards);
					} else {
						view.markSlotDirty(game.selectedSource, oldNumCards, newNumCards);

						if( oldPickup != game.pickupSource && oldPickup < 10 ) {
							view.markSlotDirty(oldPickup + 8, oldNumCards + 1, 0);
						}
					}
					drawn = true;
				} // else no change
				break;
			}
			if( state == 0 ) {
				runMenuChoice();
				drawn = true;
				break;
			}
			if( state == 4 ) {
				// Return to main menu
				state = 0;
				drawn = true;
				// Restore menu
				addCommand(midlet.exitCommand);
				break;
			}
			if( state == 8 ) {
				state = 0;
				drawn = true;
				removeCommand(midlet.yesCommand);
				removeCommand(midlet.noCommand);
				addCommand(midlet.exitCommand);
				break;
			}
			if( state == 11 ) {
				// Return to the current game
				state = 1;
				view.markAllDirty();
				drawn = true;
				setGameCommands(true);
			}
			break;

		case Canvas.GAME_A:
			if( state == 1 ) {
				int moveCode = game.dropSelection();
				if( moveCode == 10 ) {
					view.markSlotDirtyExpanded(oldSource, oldLength, oldNumCards);
					view.markSlotDirty( oldPickup + 8, oldNumCards + 1, 0 );
					drawn = true;
					break;
				}
				if( moveCode == 11 ) {
					view.markSlotDirtyExpanded(oldSource, oldLength, oldNumCards);
					view.markFreeCellsDirty();
					drawn = true;
					break;
				}
				// Codes 10 and 11 also satisfy this test, so they must be handled first.
				if( moveCode >= 0 ) {
					// New location of moved cards
					view.markSlotDirtyExpanded(moveCode, 1, 0);

					// Also their old location
					view.markSlotDirtyExpanded(oldSource, oldLength, oldNumCards);
					drawn = true;
				}
			}
			break;

		case Canvas.GAME_B:
			if( state == 1 ) {
				int moveCode = game.autoMoveToFoundation();
				if( moveCode >= 0 ) {
					view.markSlotDirtyExpanded(oldSource, oldLength, oldNumCards);
					// The returned foundation index is offset by 4 to get its slot number.
					view.markSlotDirty( moveCode + 4, 1, 0 );
					drawn = true;
				}
			}
			break;

		case Canvas.GAME_C:
			if( state == 1 ) {
				// Do only a peek at the card,
				game.peekCard();
				// highlight valid targets,
				view.highlightValidTargets();
				// redrawn immediately.
				drawn = true;
			}
			break;

		default:
			return;
		}

		if( state == 1 && game.isWon() ) {
			stats.recordWin();
			state = 4;
			setGameCommands(false);
		}
		if( state == 1 && game.isStuck() ) {
			stats.recordLoss();
			state = 8;
			setGameCommands(false);
			// Change soft keys too
			addCommand(midlet.noCommand);
			addCommand(midlet.yesCommand);
		}
		if( state == 1 && game.isSorted() ) {
			state = 12;
			setGameCommands(false);
			drawn = true;
			// Call the run method
			display.callSerially(this);
		}

		// The board repaints only the dirty regions and returns here; other states fall through to
		// a full repaint.
		if( state == 1 ) { // current board has focus

			// If the cursor moved but nothing was marked, both the old and new cursor areas still
			// need redrawing.
			if( !drawn
					&& ( oldSource != game.selectedSource
						|| oldLength != game.moveLength ) ) {
				int newNumCards = 0; // 0 means no cards are held
				if( game.heldCards != null ) {
					newNumCards = game.heldCards.length;
				}

				// Old cursor is gone
				view.markSlotDirty(oldSource, oldLength, oldNumCards);

				// New cursor must be re-drawn
				view.markSlotDirty(game.selectedSource, game.moveLength, newNumCards);
			}

			if( view.dirtyRegions != null ) {
				refreshView();
			}
			return;
		}

		if( drawn ) {
			repaint();
		}

	}// keyPressed



	/**
	 * Automatically moves a single card to a foundation and marks
	 * the affected slots dirty.
	 */
	public void autoMove() {
		// Always first clear the damaged regions
		view.clearDirty();
		// Free cells are tried before tableau columns, and only one card moves per call so each
		// step can be painted.
		for( int fI = 0; fI < 4; fI++ ) {
			for( int aI = 0; aI < 4; aI++ ) {
				if( game.canStack(game.foundations[aI], game.freeCells[fI], true) ) {
					view.markSlotDirty(fI, 1, 0);
					view.markSlotDirty(aI + 4, 1, 0);
					game.foundations[aI] = game.freeCells[fI];
					game.freeCells[fI] = -1;
					return;
				}
			}
		}
		for( int tI = 0; tI < 8; tI++ ) {
			for( int aI = 0; aI < 4; aI++ ) {
				if( game.canStack(game.foundations[aI], game.topCard(tI), true) ) {
					view.markSlotDirty(tI + 8, 1, 0);
					view.markSlotDirty(aI + 4, 1, 0);
					game.foundations[aI] = game.topCard(tI);
					--game.tableauCounts[tI];
					return;
				}
			}
		}
	}


	/**
	 * Updates the selection color and repaints the dirty regions
	 * of the board.
	 */
	public void refreshView() {
		// Red when exactly one target is available, blue when more; with none the color is left as
		// it was.
		int numValidTargets = game.countAvailableMoves();
		if( numValidTargets == 1) {
			view.selectionColor = View.redColor;
		} else if( numValidTargets > 1) {
			view.selectionColor = View.blueColor;
		}

		// Draw the regions that are marked as damage
		for( int rI = 0; rI < view.dirtyRegions.length; rI++ ) {
			repaintArea( view.dirtyRegions[rI] );
		}
	}


	/** Action for the current menu choice */
	public void runMenuChoice() {

		// Start a new quick game
		if( view.menuIndex == 0 ) {
			newGame(random.nextLong(), true);

			// Start a predetermined game
		} else if( view.menuIndex == 1 ) {
			midlet.showSelectForm();
		}
		else if( view.menuIndex == 2 ) {
			// Show stats screen
			removeCommand(midlet.exitCommand);
			addCommand(midlet.resetCommand);
			state = 6;
		}
		else if( view.menuIndex == 3 ) {
			// Display help screen
			removeCommand(midlet.exitCommand);
			state = 2;
			midlet.showHelp();
		}
		// About screen
		else if( view.menuIndex == 4 ) {
			removeCommand(midlet.exitCommand);
			addCommand(midlet.backCommand);
			state = 3;
		}
		// Exit the app
		else if( view.menuIndex == 5 ) {
			midlet.exit();
		}
	}


	public void newGame( long gameSeed, boolean notifOnNewGame ) {

		// State 7 shows the wait box first; paint then switches to the board.
		if( notifOnNewGame ) {
			state = 7;
		}
		if( game.imagesLoaded ) {
			setGameCommands(true);
		}        
		view.selectionColor = View.blueColor;
		game.newGame( gameSeed );
		stats.recordDeal();
		// Marked after the deal so the whole new layout is drawn.
		view.markAllDirty();
	}

	/**
	 * Loads the 52 card images and derives the card size and
	 * stacking offset from them.
	 */
	public void loadImages() {

		String cardText = "";
		try {
			// File names are two-digit, 1-based: i = 0 loads "/01.png", i = 51 loads "/52.png".
			for (int i = 0; i < 52; ++i) {
				if( i + 1 < 10 ) {
					cardText = "0" + (i + 1);
				} else {
					cardText = "" + (i + 1);
				}
				cardImages[i] = Image.createImage("/"+cardText+".png");
			}
		} catch (IOException ioe) {
			// On failure the error message screen is shown, and that screen ignores keys.
			state = -1;
			midlet.messageText = "Error loading image :\n" + cardText+".png";
			repaint();
			return;
		}
		View.cardHeight = cardImages[0].getHeight();
		View.cardWidth = cardImages[0].getWidth();
		// Integer half heights: with cardHeight 40 the limit is 7*20 + 80 + 6 = 226, so a taller
		// view uses divisor 2, otherwise 3.
		if ( view.height > (7 * (View.cardHeight/2) + View.cardHeight*2 + 6) ) {
			View.stackOffsetDivisor = 2;
		} else {
			View.stackOffsetDivisor = 3;
		}
		setGameCommands(true);
	}

	private void repaintArea( Rectangle rect ) {
		repaint(rect.left, rect.top, rect.width, rect.height);
	}

	/**
	 * Makes one automatic move per call and schedules itself again
	 * until the game is won.
	 */
	public void run() {

		// Reschedules itself until every card is on a foundation, then records the win and shows
		// the win dialog.
		if( game.isWon() ) {
			setGameCommands(false);
			stats.recordWin();
			state = 4;
			repaint();

			// No win, make automatic moves, then trigger run() again
		} else {
			autoMove();
			display.callSerially(this);
			repaint();
		}
	}

	/**
	 * Adds the in-game commands (removing exit), or removes them.
	 */
	public void setGameCommands(boolean addGameCommands) {
		if( addGameCommands ) {
			removeCommand(midlet.exitCommand);
			addCommand(midlet.menuCommand);
			addCommand(midlet.restartCommand);
			addCommand(midlet.undoCommand);
			addCommand(midlet.gameNumberCommand);
		} else {
			removeCommand(midlet.menuCommand);
			removeCommand(midlet.restartCommand);
			removeCommand(midlet.undoCommand);
			removeCommand(midlet.gameNumberCommand);
		}
	}
}
