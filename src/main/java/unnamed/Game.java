package unnamed;

import java.util.Random;

/** The FreeCell game engine */
public class Game {

	// How far the columns are scrolled up, in pixels
	public int scrollOffset = 0;

	// Each free cell is either empty (-1) or holds one card
	// Cards are numbered so that card / 4 gives the rank (0 for aces, then kings down to twos) and card % 4 the suit
	public int[] freeCells = new int[4];

	// Each foundation is either empty (-1) or holds the top card of its stack
	public int[] foundations = new int[4];

	// Holds each tableau, the first 4 are the wider columns while the last 4 are thinner. The size is for all columns
	public int[][] tableau = new int[8][52];

	// The number of cards in each tableau, the first 4 are the wider columns while the last 4 are thinner
	public int[] tableauCounts = new int[8];
	
	// The free cell (0-3), foundation (4-7) or column (8-15) selected by the cursor
	public int selectedSource;

	// Where the held cards were picked up: a column index, or 10 plus a free cell index; -1 if none
	public int pickupSource;

	// The number of cards to pick up together from a column
	public int moveLength;

	// Set to a putative card to place on top of the current selection or to inspect the top card of a free cell or foundation
	public int peekedCard;

	// Set to non-null if cards were picked up
	public int[] heldCards = null;

	// Set once the card images are loaded
	public boolean imagesLoaded = false;

	// Stores the game number that was dealt to generate the current board
	public long gameSeed;

	/**
	 * The single move kept for undo, in selectedSource numbering (free cell 0-3, foundation 4-7,
	 * column 8-15); lastRun is how many cards moved, or 0 for a free cell card laid under a run.
	 */
	private int lastDestination;
	private int lastSource;
	private int lastRun;
	
	/** The function to start a new game */
	public void newGame(long seed) {
		int dealIndex;

		// A temporary array to hold the dealt cards
		int[] cards = new int[52];

		int i;
		int j;

		// Empty each tableau
		for (j=0; j<8; j++) {
			
			if (j<4) {
				
				freeCells[j] = -1;
				foundations[j] = -1;
				
			}
			
			// Both branches set the count to zero; the 7 and 6 card column sizes come from the
			// deal below.
			if (j < 4) {
				// The first 4 are the wider columns of 7 cards
				tableauCounts[j] = 0;
			} else {
				// The last 4 are the thinner columns of 6 cards
				tableauCounts[j] = 0;
			}
		}

		for (i=0; i<52; i++) {
			cards[i] = i;
		}
		
		// Clear the moves
		lastSource = -1;
		lastDestination = -1;
		lastRun = -1;

		// Make negative game numbers positive
		if (seed < 0) {
			seed = seed * -1;
		}
		
		long seedMod;

		// Game numbers are reduced below 1000000000, so 1000000123 deals the same board as 123.
		seedMod = seed % 1000000000;
		gameSeed = seedMod;

		// java.util.Random gives a fixed sequence for a given seed, so the same game number always
		// deals the same board.
		Random random = new Random(seedMod);

		// Shuffle by swapping each card with a random position
		for(i=0; i<52; i++) {

			// Generate the array index to swap
			dealIndex = random.nextInt() % 52;
			// nextInt() % 52 lies in -51..51; flipping the sign gives an index in 0..51.
			if (dealIndex < 0) {
				dealIndex = dealIndex * -1;
			}

			// Swap in place
			int tmp = cards[dealIndex];
			cards[dealIndex] = cards[i];
			cards[i] = tmp;
		}

		// Deal the shuffled cards to the tableau
		for (i=0; i<52; i++) {
			// Card i goes to column i % 8. Since 52 = 6 * 8 + 4, columns 0-3 get 7 cards and 4-7
			// get 6, and the last card dealt to a column is its top.
			pushCard(i % 8, cards[i]);
		}

		selectedSource = 0;
		
		scrollOffset = 0;

		pickupSource = -1;
		peekedCard = -1;
		heldCards = null;
		moveLength = 1;
	}

	/** The function to undo the last move */
	public void undoLastMove() {
		// Nothing to undo
		if(lastSource < 0) {
			return;
		}
		
		// If cards are being held, put them back
		if(heldCards != null) {
			// Held cards are off the board, so they go back first and the board matches what the
			// record describes.
			dropSelection();
		}
		
		// Move the cards back
		int[] cards = null;
		int src = lastSource;
		int dest = lastDestination;
		int i;

		// Run 0: the column's deepest card goes back to its free cell, or from the cell under the
		// column's cards again
		if(lastRun == 0) {
			if(dest >= 8) {
				freeCells[src] = tableau[dest-8][0];
				System.arraycopy(tableau[dest-8], 1, tableau[dest-8], 0, --tableauCounts[dest-8]);
			} else {
				System.arraycopy(tableau[src-8], 0, tableau[src-8], 1, tableauCounts[src-8]++);
				tableau[src-8][0] = freeCells[dest];
				freeCells[dest] = -1;
			}
			lastSource = dest;
			lastDestination = src;
			return;
		}

		// Source is tableau, destination is tableau
		if(src >= 8 && dest >= 8) {
			// Copies from the deepest moved card upward so order is kept. With lastRun 3 and 10
			// cards in dest, indices 7, 8 and 9 move across.
			for(i=lastRun-1; i>=0; i--) {
				tableau[src-8][tableauCounts[src-8]++] = tableau[dest-8][tableauCounts[dest-8]-1-i];
			}
			tableauCounts[dest-8] -= lastRun;
			// Swapping the record lets the next undo move the cards back again, so repeated undos
			// toggle the last move.
			lastSource = dest;
			lastDestination = src;			
			return;
		} else if(dest >= 8) {
			cards = new int[lastRun];
			for(i=lastRun-1; i>=0; i--) {
				// cards[0] ends as the top card of the run and cards[lastRun-1] as its deepest
				// card.
				cards[i] = tableau[dest-8][tableauCounts[dest-8]-1-i];
			}
			tableauCounts[dest-8] -= lastRun;
		} else if(dest < 4) {
			cards = new int[1];
			cards[0] = freeCells[dest];
			freeCells[dest] = -1;
		} else {
			cards = new int[1];
			cards[0] = foundations[dest-4];
			// Rank index grows as rank falls, so the card under a foundation top is card + 4.
			// Removing an ace (card < 4) leaves the foundation empty.
			if(cards[0] < 4) {
				foundations[dest-4] = -1;
			} else {
				foundations[dest-4] += 4;
			}
			// Below a two lies the ace of the same suit
			if(foundations[dest-4] >= 52) {
				// A two has rank index 12, so +4 lands in 52-55. Subtracting 52 gives the ace of
				// the same suit, e.g. 50 -> 54 -> 2.
				foundations[dest-4] -= 52;
			}
		}

		// Put the cards back in the src
		if(src >= 8) {
			// dest was a free cell or foundation here, so exactly one card returns to the column.
			for (i=0; i<cards.length; i++) {
				tableau[src-8][tableauCounts[src-8]++] = cards[i];
			}
		} else if(src < 4) {
			// The deepest card returns to the recorded cell and any others go to the first empty
			// cells; the record then covers one card.
			freeCells[src] = cards[cards.length-1];
			for(i=0; i<cards.length-1; i++) {
				putInFreeCell(cards[i]);
			}
			lastRun = 1;
		} else {
			foundations[src-4] = cards[0];
		}
		
		// Swap lastSource and lastDestination
		lastSource = dest;
		lastDestination = src;
	}
	
	/** Tries to either select cards from the source (if cards are not held) or place held cards in the destination.
	 *  Returns true if the command completed. */
	public boolean selectOrPlace () {

		// Converts pickupSource to selectedSource numbering for the undo record: 10+k becomes free
		// cell k, and column c becomes c+8.
		int pickupSlot = pickupSource>=10 ? pickupSource-10 : pickupSource+8;
		
		// Select cards if there are no held cards
		if (heldCards == null) {
			// Tries to pickup cards from a tableau column
			if(selectedSource >= 8) {

				// Can't pick up cards from an empty tableau
				if (tableauCounts[selectedSource-8] <= 0) {
					return false;
				}

				// Can't pick up 0 cards
				if (moveLength < 1) {
					return false;
				}
				
				// Picks up the cards
				tableauCounts[selectedSource-8] -= moveLength;
				pickupSource = selectedSource-8;
				heldCards = new int[moveLength];
				for(int i=0; i<moveLength; i++) {
					heldCards[i] = tableau[selectedSource-8][tableauCounts[selectedSource-8]+i];
				}
				// Sets moveLength back to 1
				moveLength = 1;
				return true;
			}

			// Tries to pickup a card from the free cell
			if(selectedSource < 4) {
				
				// Can't pick up a card if there is no card here
				if(freeCells[selectedSource] == -1) {
					return false;
				}
				
				// Picks up the card and sets the source to the free cell
				pickupSource = 10 + selectedSource;
				heldCards = new int[1];
				heldCards[0] = freeCells[selectedSource];
				freeCells[selectedSource] = -1;
				// Sets moveLength back to 1
				moveLength = 1;
				return true;
			}
			// Nothing happens if you try to pick up a card from a foundation

			// Cards are already being held
		} else {
			// Tries to put cards in a free cell
			if(selectedSource < 4) {
				
				// Redirects if there is a card/stack in the selected free cell
				if(freeCells[selectedSource] != -1) {
					
					if(pickupSource >= 10) {// Stacks the free cell card if the held card is adjacent and a different color
						// Free cell cards can be gathered into a run. A card that fits on the held
						// top is appended, and the run's origin moves to this cell.
						if(canStack(heldCards[heldCards.length-1], freeCells[selectedSource], false)) {
							int[] newHeldCards = new int[heldCards.length+1];
							for(int i=0; i<heldCards.length; i++) {
								newHeldCards[i] = heldCards[i];
							}
							newHeldCards[heldCards.length] = freeCells[selectedSource];
							pickupSource = 10 + selectedSource;
							heldCards = newHeldCards;
							freeCells[selectedSource] = -1;
							moveLength = 1;
							
							return true;
						}
						
						// A card the held bottom fits onto goes under the run, and pickupSource
						// stays on the earlier cell.
						if(canStack(freeCells[selectedSource], heldCards[0], false)) {
							int[] newHeldCards = new int[heldCards.length+1];
							for(int i=0; i<heldCards.length; i++) {
								newHeldCards[i+1] = heldCards[i];
							}
							newHeldCards[0] = freeCells[selectedSource];
							heldCards = newHeldCards;
							freeCells[selectedSource] = -1;
							moveLength = 1;
							
							return true;
						}
					} else if(pickupSource < 10) { // Stacks the free cell card if tableau is empty and there's enough space
						// The origin column is empty while its cards are held. This lays the free
						// cell card there as a new base with the held run on top, and the record
						// notes only that one card, with run 0 as it lies under the run.
						if(tableauCounts[pickupSource] == 0 &&
								countEmptySlots() >= heldCards.length && 
								canStack(freeCells[selectedSource], heldCards[0], false)) {
							pushCard(pickupSource, freeCells[selectedSource]);
							for(int i=0; i<heldCards.length; i++) {
								pushCard(pickupSource, heldCards[i]);
							}
							freeCells[selectedSource] = -1;
							moveLength = 1;
							pickupSource = -1;
							heldCards = null;
							
							lastSource = selectedSource;
							lastDestination = pickupSlot;
							lastRun = 0;
							
							return true;
						}
					}
					
					// Can't stack run on freecell card yet
					return false;
				}
				
				// Can only place stacks of 1 and no cards are in the selected cell
				if(heldCards.length > 1) {
					return false;
				} else {
					if(freeCells[selectedSource] == -1) {
						// Only records the move if the card went somewhere else
						if(selectedSource != pickupSlot) {
							lastSource = pickupSlot;
							lastDestination = selectedSource;
							lastRun = 1;
						}
						
						freeCells[selectedSource] = heldCards[0];
						
						pickupSource = -1;
						heldCards = null;

						return true;
					}
				}
				
			// Tries to put a card in a foundation
			} else if(selectedSource < 8) {
				// Can only place stacks of 1
				if(heldCards.length > 1) {
					return false;
				} else {
					
					if(canStack(foundations[selectedSource-4], heldCards[0], true)) {
						lastSource = pickupSlot;
						lastDestination = selectedSource;
						lastRun = 1;

						foundations[selectedSource-4] = heldCards[0];

						pickupSource = -1;
						heldCards = null;
						
						return true;
					}
				}		
			// Tries to place a stack on a tableau
			} else if(selectedSource >= 8) {
				
				boolean possible = false;
				// You can always place cards on an empty tableau if there's enough space
				// Counts empty free cells and columns
				int emptySlots = countEmptySlots();
				
				// An empty destination counts itself among emptySlots. With 2 empty free cells and
				// no empty column, a run of up to 3 can go onto a card.
				if(tableauCounts[selectedSource-8] == 0) { // Is the destination column empty
					if(heldCards.length <= emptySlots) {
						possible = true;
					}
				} else { // The destination column is not empty
					if(heldCards.length-1 <= emptySlots) {
						if(canStack(topCard(selectedSource-8), heldCards[0], false)) {
							possible = true;
						}
					}
				}

				// Can always return item to where it came from
				if(selectedSource == pickupSource+8) {
					possible = true;
				}

				if(possible) {
					for(int i=0; i<heldCards.length; i++) {
						pushCard(selectedSource-8, heldCards[i]);
					}

					// Only records the move if the cards went somewhere else
					if(selectedSource != pickupSource+8) {
						lastSource = pickupSlot;
						lastDestination = selectedSource;
						lastRun = heldCards.length;
					}

					pickupSource = -1;
					heldCards = null;
					
					return true;
				}
			} 
		}
		
		return false;
	}

	// Puts a card in the first empty free cell and returns its index, or -1 if none is empty
	public int putInFreeCell (int card) {
		for (int j=0; j<4; j++) {
			if (freeCells[j] == -1) {
				freeCells[j] = card;
				return j;
			}
		}
		return -1;
	}

	/**
	 * Without held cards, moves the selected column's top card to the first empty free cell and
	 * returns that cell, or -1. With held cards, puts them back and returns 10 for a column, the
	 * cell index for one free cell card, or 11 for several.
	 */
	public int dropSelection () {
		int dest = 10;
		
		if(heldCards == null) {
			// Without held cards, moves the top card of the selected column to a free cell
			
			// A selected free cell or foundation prevents the dropping of cards
			if(selectedSource < 8) {
				return -1;
			}
			
			// A selected but empty tableau prevents the dropping of cards
			if(tableauCounts[selectedSource-8] <= 0) {
				return -1;
			}
			
			if(moveLength > 1) {
				return -1;
			}
			
			// Test for free cell
			for(int i=0; i<4; i++) {
				if(freeCells[i] == -1) {
					freeCells[i] = this.topCard(selectedSource-8);
					tableauCounts[selectedSource-8]--;
					lastSource = selectedSource;
					lastDestination = i;
					lastRun = 1;
					return i;
				}
			}
			
			// No free cell is empty
			return -1;
			
		} else {
			// Simply redeposits the cards except in special cases
			
			// Re-deposits tableau cards (easiest case)
			if(pickupSource < 10) {
				for(int i=0; i<heldCards.length; i++) {
					this.pushCard(pickupSource, heldCards[i]);
				}
			} else {
				// The top card came from pickupSource's cell and goes back there
				dest = pickupSource-10;
				freeCells[dest] = heldCards[heldCards.length-1];
				// Deposits the other cards
				for(int i=0; i<heldCards.length-1; i++) {
					// Each held card emptied a free cell when it was taken, so every card finds a
					// cell, though not always its own.
					putInFreeCell(heldCards[i]);
				}
				if(heldCards.length > 1) {
					dest = 11;
				}
			}
			
			pickupSource = -1;
			heldCards = null;
		}
		
		return dest;
	}
	
	/**
	 * Sends the held card, or else the selected free cell's or column's top card, to the first
	 * foundation that accepts it. Returns that foundation 0-3, or -1 if nothing moved or several
	 * cards are held.
	 */
	public int autoMoveToFoundation () {

		int pickupSlot = pickupSource>=10 ? pickupSource-10 : pickupSource+8; 
		
		if(heldCards != null) {

			if(heldCards.length > 1) {
				return -1;
			}

			for(int i=0; i<4; i++) {
				if(canStack(foundations[i], heldCards[0], true)) {
					lastSource = pickupSlot;
					lastDestination = i+4;
					lastRun = 1;

					foundations[i] = heldCards[0];

					pickupSource = -1;
					heldCards = null;
					return i;
				}
			}
			
		}else if(selectedSource < 4) {
			// Tries to move the top free card to a foundation
			if(freeCells[selectedSource] != -1) {
				for(int i=0; i<4; i++) {
					if(canStack(foundations[i], freeCells[selectedSource], true)) {
						lastSource = selectedSource;
						lastDestination = i+4;
						lastRun = 1;

						foundations[i] = freeCells[selectedSource];
						
						freeCells[selectedSource] = -1;
						return i;
					}
				}
			}
		} else if(selectedSource >= 8) {
			// Tries to move the top tableau card to a foundation
			if(tableauCounts[selectedSource-8] > 0) {
				for(int i=0; i<4; i++) {
					if(canStack(foundations[i], this.topCard(selectedSource-8), true)) {
						lastSource = selectedSource;
						lastDestination = i+4;
						lastRun = 1;

						foundations[i] = this.topCard(selectedSource-8);
						
						tableauCounts[selectedSource-8]--;

						// Keeps the pending run length in step with the shorter column, but never
						// below 1.
						if(moveLength > 1) {
							moveLength--;
						}
						return i;
					}
				}
			}
		}
		
		return -1;
	}
	
	/** Puts a puative card on the current selection into peek card or shows the top card of the free cell or foundation */
	public void peekCard () {
		
		// Peeking when cards are held shows the bottom-most held card
		if(heldCards != null) {
			peekedCard = heldCards[0];
			
			// Peeking on a free cell shows its card (-1 if empty)
		} else if(selectedSource < 4) {
			peekedCard = freeCells[selectedSource];
			
			// Peeking on a selected but empty tableau does nothing
		} else if(selectedSource >= 8) {
			if(tableauCounts[selectedSource-8] > 0) {
				peekedCard = this.topCard(selectedSource-8);
			}
		}
		
		return;
	}

	/** Returns the number of empty free cells and empty tableau slots */
	public int countEmptySlots () {
		int emptySlots = 0;
		for(int i=0; i<4; i++) {
			if(freeCells[i] == -1) {
				emptySlots++;
			}
			if(tableauCounts[i] == 0) {
				emptySlots++;
			}
			if(tableauCounts[i+4] == 0) {
				emptySlots++;
			}
		}
		
		// Doesn't count the source as empty while cards picked up from it are held
		if(heldCards != null) {
			if(pickupSource >= 10) {
				if(freeCells[pickupSource-10] == -1) {
					emptySlots--;
				}
			} else {
				if(tableauCounts[pickupSource] == 0) {
					emptySlots--;
				}
			}				
		}
		
		return emptySlots;
	}

	/** Returns true if all the cards have been moved to the foundations */
	public boolean isWon () {
		for(int i=0; i<4; i++) {
			
			// One foundation is not set
			if(foundations[i] == -1) {
				return false;
			}

			// One foundation is not a king
			if(this.rankOf(foundations[i]) != 13) {
				return false;
			}
		}
		
		return true;
	}

	/** Returns true if and only if there are no foundation moves or held card moves and all the free cells and tableaus are full */
	public boolean isStuck () {

		// Not stuck while cards are held
		if(heldCards != null) {
			return false;
		}

		// Are all the free space filled
		for(int i=0; i<4; i++) {
			if(freeCells[i] == -1) {
				return false;
			}
			
			// Are there any empty tableaus
			for(int j=0; j<8; j++) {
				if(tableauCounts[j] == 0) {
					return false;
				}
			}
			
			// Are there any foundations moves
			for(int j=0; j<4; j++) {
				if(canStack(foundations[j], freeCells[i], true)) {
					return false;
				}
			}
		}
		
		// Are there any tableau moves
		for(int i=0; i<8; i++) {
			// Are there any free cell to tableau moves
			for(int j=0; j<4; j++) {
				// Every column is non-empty by now, so topCard never returns -1 here. Only
				// single-card moves are checked.
				if(canStack(this.topCard(i), freeCells[j], false)) {
					return false;
				}
				
				// Are there any tableau to foundation moves
				if(canStack(foundations[j], this.topCard(i), true)) {
					return false;
				}
			}
			
			// Are there any tableau to tableau moves
			for(int j=0; j<8; j++) {
				// i == j never matches, because a card shares its own colour.
				if(canStack(this.topCard(j), this.topCard(i), false)) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns 0 while cards are held. Otherwise it adds empty cells and columns to each
	 * single-card pairing that canStack accepts.
	 */
	public int countAvailableMoves () {
		int count = 0;
		
		if(heldCards != null) {
			return 0;
		}
		
		for(int i=0; i<4; i++) {
			
			// Each empty free cell counts
			if(freeCells[i] == -1) {
				count++;
			}

			// Each empty tableau counts once: columns i and i+4
			for(int j=i; j<8; j+=4) {
				if(tableauCounts[j] == 0) {
					count++;
				}
			}

			// Each foundation move is unique
			for(int j=0; j<4; j++) {
				if(canStack(foundations[j], freeCells[i], true)) {
					count++;
				}
			}
		}
		
		for(int i=0; i<8; i++) {
			// Free cell to tableau or tableau to foundation
			for(int j=0; j<4; j++) {
				if(canStack(this.topCard(i), freeCells[j], false)) {
					count++;
				}
				if(canStack(foundations[j], this.topCard(i), true)) {
					count++;
				}
			}
			
			for(int j=0; j<8; j++) {
				if(canStack(this.topCard(j), this.topCard(i), false)) {
					count++;
				}
			}
		}
		
		return count;
	}

	/************************************** HELPER FUNCTIONS **********************************************/
	
	/** Returns true if the second card can stack onto the first */
	public boolean canStack (int base, int top, boolean foundation) {
		// Can't stack a non-existent card
		if(top == -1) {
			return false;
		}
		
		// Handles foundation logic
		if(foundation) {
			// Can stack this card
			if(base == -1) {
				// An ace can stack on an empty foundation
				if(rankOf(top) == 1) {
					return true;
				}
				// All other cards won't have a stack on an empty foundation
			} else {
				// A card can only stack on a foundation if the first is the next card up
				if(suitOf(base) == suitOf(top)) {
					// Foundations build up by one in a single suit, e.g. ace card 1, then two card
					// 49.
					if(rankOf(top)-rankOf(base) == 1) {
						return true;
					}
				}
			}
		} else {
			// Tableau logic
			// Can always stack on an empty tableau (doesn't matter what type of destination slot)
			if(base == -1) {
				return true;
			}
			
			// Can stack cards of the opposite color if it steps down by a rank
			if(colorOf(base) != colorOf(top)) {
				// The base must be exactly one rank above the top card. For example, card 5 (king,
				// suit 1) takes card 8 or 10, the queens of suits 0 and 2.
				if(rankOf(base)-rankOf(top) == 1) {
					return true;
				}
			}
		}

		// If no cases were true, the cards can't stack
		return false;
	}

	/**
	 * Returns -1 for an empty column, which canStack reads as an empty base.
	 */
	public int topCard (int tableauIndex) {
		if (tableauCounts[tableauIndex] <= 0)
			return -1; // No card present
		return tableau[tableauIndex][tableauCounts[tableauIndex]-1];
	}

	/**
	 * No bounds check; each 52-slot row can hold the whole deck.
	 */
	public void pushCard (int tableauIndex, int card) {
		tableau[tableauIndex][tableauCounts[tableauIndex]] = card;
		tableauCounts[tableauIndex]++;
	}

	/**
	 * Rank index 0 is an ace (1), 1 a king (13) and 12 a two (2), e.g. card 51 -> 51/4 = 12 -> 2.
	 */
	public int rankOf (int card) {
		int rank = card/4;
		if (rank == 0) {
			return 1;
		} else {
			return 14-rank;
		}
	}

	public int suitOf (int card) {
		return card % 4;
	}

	/**
	 * Suits 0 and 2 share one colour, and suits 1 and 3 the other.
	 */
	public int colorOf (int card) {
		return suitOf(card) % 2;
	}

	/**
	 * True when nothing is held and every column strictly falls in rank from its deepest card to
	 * its top. Colours are not checked, and empty or one-card columns pass.
	 */
	public boolean isSorted () {
		
		if(heldCards != null) {
			return false;
		}
		
		// Loops through the tableaus
		for(int j=0; j<8; j++) {
			
			// Loops through the cards
			for(int i=0; i<tableauCounts[j]-1; i++) {
				
				// A card of equal or higher rank was found
				if(rankOf(tableau[j][i+1]) >= rankOf(tableau[j][i])) {
					return false;
				}
				
			}
			
		}
		
		return true;
	}
}
