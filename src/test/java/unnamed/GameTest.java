package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

/** The rules in Game that the jobs rest on. A card is its rank index times 4 plus its suit: index 0 is the ace, 1 the king, 12 the two. */
public class GameTest {

	Game game = new Game();

	static int[] cells(int... cards) {
		return cards;
	}

	/** Picks up the top cards of one column and tries to place them on another; what doesn't go drops back */
	boolean move(int from, int length, int to) {
		game.selectedSource = from + 8;
		game.moveLength = length;
		assertTrue(game.selectOrPlace());
		game.selectedSource = to + 8;
		boolean placed = game.selectOrPlace();
		if (!placed)
			game.dropSelection();
		return placed;
	}

	@Test
	public void tableauTakesTheOtherColourOneRankDown() {
		assertTrue(game.canStack(5, 8, false)); // queen of suit 0 on the king of suit 1
		assertFalse(game.canStack(5, 11, false)); // same colour
		assertFalse(game.canStack(5, 12, false)); // two ranks down
		assertFalse(game.canStack(8, 5, false)); // one rank up
		assertTrue(game.canStack(-1, 12, false)); // anything on an empty column
		assertFalse(game.canStack(5, -1, false)); // no card
	}

	@Test
	public void foundationsBuildBySuitFromTheAce() {
		assertTrue(game.canStack(-1, 2, true));
		assertFalse(game.canStack(-1, 50, true)); // a two on an empty foundation
		assertTrue(game.canStack(2, 50, true));
		assertFalse(game.canStack(2, 49, true)); // another suit
		assertTrue(game.canStack(10, 6, true)); // king on queen
		lay(game, cells(-1, -1, -1, -1), cells(-1, -1, 1, -1), new int[] { 49 });
		game.selectedSource = 8;
		assertEquals(2, game.autoMoveToFoundation()); // the foundation that holds its ace
		assertEquals(49, game.foundations[2]);
	}

	@Test
	public void runLengthIsBoundByEmptyCellsAndColumns() {
		int[][] columns = { { 5 }, { 8, 13, 16 }, { 0 }, { 1 }, { 2 }, { 3 }, { 20 }, {} };
		lay(game, cells(40, 44, 48, 36), cells(-1, -1, -1, -1), columns); // one empty column
		assertFalse(move(1, 3, 0)); // a run of 3 onto a card needs 2 empty places
		game.freeCells[3] = -1;
		assertTrue(move(1, 3, 0));
		game.freeCells[3] = 36; // two empty columns now
		assertFalse(move(0, 3, 7)); // onto an empty column the column counts itself
		assertTrue(move(0, 2, 7));
		assertEquals(13, game.tableau[7][0]);
	}

	@Test
	public void undoPutsBackEachKindOfMove() {
		lay(game, cells(40, -1, -1, -1), cells(-1, -1, -1, -1), new int[] { 5 }, new int[] { 8, 13, 16 });
		String before = board(game);
		assertTrue(move(1, 3, 0));
		String after = board(game);
		game.undoLastMove();
		assertEquals(before, board(game));
		game.undoLastMove();
		assertEquals(after, board(game));

		game.selectedSource = 0; // free cell to column
		assertTrue(game.selectOrPlace());
		game.selectedSource = 9;
		game.selectOrPlace();
		game.undoLastMove();
		assertEquals(40, game.freeCells[0]);
		assertEquals(0, game.tableauCounts[1]);

		int[][] homes = { { -1, 2 }, { 2, 50 }, { 50, 46 } }; // ace, two and three home, each taken back
		for (int[] home : homes) {
			lay(game, cells(-1, -1, -1, -1), cells(home[0], -1, -1, -1), new int[] { home[1] });
			game.selectedSource = 8;
			game.autoMoveToFoundation();
			game.undoLastMove();
			assertEquals(home[0], game.foundations[0]);
			assertEquals(home[1], game.topCard(0));
		}
	}

	@Test
	public void stuckAndSortedBoards() {
		layStuck(game);
		assertTrue(game.isStuck());
		assertFalse(game.isSorted());
		game.freeCells[0] = -1;
		assertFalse(game.isStuck());
		lay(game, cells(-1, -1, -1, -1), cells(-1, -1, -1, -1), sortedColumns());
		assertTrue(game.isSorted());
		game.heldCards = new int[] { game.tableau[0][--game.tableauCounts[0]] };
		assertFalse(game.isSorted());
	}
}
