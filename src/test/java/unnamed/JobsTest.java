package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.core.AppHost;

/** One test a job of shared/JOBS.md, through the MIDlet as MicroEmulator runs it */
public class JobsTest {

	static final HashSet<String> GAME_KEYS = new HashSet<>(Arrays.asList("Menu", "Restart", "Undo", "Game number"));

	Game game;

	@Before
	public void startMidlet() throws Exception {
		start();
		game = canvas.game;
		canvas.stats.resetStats();
	}

	/** A deal in which a column's top card goes onto another's and a third column has an ace on top: seed, from, to, ace */
	static int[] dealWithMoves() {
		Game deal = new Game();
		for (int seed = 1;; seed++) {
			deal.newGame(seed);
			for (int from = 0; from < 8; from++)
				for (int to = 0; to < 8; to++)
					for (int ace = 0; ace < 8; ace++)
						if (deal.canStack(deal.topCard(to), deal.topCard(from), false) && deal.topCard(ace) < 4)
							return new int[] { seed, from, to, ace };
		}
	}

	/** A column other than the given one whose top card does not take the card */
	int refusing(int card, int from) {
		int column = 0;
		while (column == from || game.canStack(game.topCard(column), card, false))
			column++;
		return column;
	}

	/** A column whose top two cards are no run */
	int noRun() {
		int column = 0;
		while (game.canStack(game.tableau[column][game.tableauCounts[column] - 2], game.topCard(column), false))
			column++;
		return column;
	}

	/** Moves the cursor to the column */
	void go(int column) throws Exception {
		if (game.selectedSource < 8)
			keys("8");
		while (game.selectedSource != column + 8)
			keys("6");
	}

	void tapCard(int column, int index) throws Exception {
		int height = View.cardHeight;
		int top = 6 + height + index * (height / View.stackOffsetDivisor) - game.scrollOffset;
		tap(column * (4 + View.cardWidth) + View.cardWidth / 2, index == game.tableauCounts[column] - 1 ? top + height - 2 : top + 1);
	}

	static final int[] EMPTY = { -1, -1, -1, -1 };

	/** The canvas shows the main menu, with Exit its only soft key */
	static void assertMainMenu() {
		assertSame(canvas, current());
		assertEquals(0, canvas.getState());
		assertEquals(Arrays.asList("Exit"), softKeys());
	}

	@Test
	public void job01StartRunsTheStartupStepsAndShowsTheMenu() throws Exception {
		Vector<String> handed = new Vector<>();
		AppHost.register(3, (slot, options, save) -> handed.add(slot + " " + options + " " + save));
		AppHost.started = false;
		start();
		assertEquals(Arrays.asList("3 1 false"), handed);
		assertNotNull(AppHost.settings);
		assertMainMenu();
	}

	@Test
	public void job02MenuHighlightMovesAndWrapsAndRunsTheChoice() throws Exception {
		keys("225"); // up from Start wraps to Exit, then About
		assertEquals(3, canvas.getState());
		keys("1888"); // back to the menu; down from Exit wraps to Start, then Select Game
		keys("5");
		assertTrue(current() instanceof SelectForm);
		command(midlet.menuCommand);
		Font title = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		int item = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		int space = canvas.getHeight() - item * 6;
		tap(canvas.getWidth() / 2, space - (space - title.getHeight() - 5) / 2 + 2 * item + item / 2);
		assertEquals(6, canvas.getState()); // Stats
	}

	@Test
	public void job03QuickGameDealsAfterTheWaitNotice() throws Exception {
		on(() -> {
			canvas.keyPressed('5');
			assertEquals(7, canvas.getState()); // "Please Wait..."
		});
		assertEquals(1, canvas.getState());
		assertArrayEquals(new int[] { 7, 7, 7, 7, 6, 6, 6, 6 }, game.tableauCounts);
		int[] cards = new int[52];
		for (int i = 0; i < 52; i++)
			cards[i] = game.tableau[i % 8][i / 8];
		Arrays.sort(cards);
		for (int i = 0; i < 52; i++)
			assertEquals(i, cards[i]);
		assertEquals(GAME_KEYS, new HashSet<>(softKeys()));
		assertEquals(1, canvas.stats.deals);
	}

	@Test
	public void job04SelectGameDealsTheNumberOrGameZero() throws Exception {
		deal("1000000123");
		assertEquals(123, game.gameSeed);
		assertEquals(dealt(123), board(game));
		start();
		deal("");
		assertEquals(dealt(0), board(canvas.game));
		start();
		keys("85");
		command(midlet.menuCommand);
		assertMainMenu();
	}

	@Test
	public void job05PlayByKeysFollowsTheRules() throws Exception {
		int[] deal = dealWithMoves();
		deal("" + deal[0]);
		String before = board(game);
		int card = game.topCard(deal[1]);
		go(deal[1]);
		keys("5");
		go(refusing(card, deal[1]));
		keys("5*"); // an illegal place, then the held card drops back
		assertEquals(before, board(game));
		go(deal[1]);
		keys("5");
		go(deal[2]);
		keys("5");
		assertEquals(card, game.topCard(deal[2]));
		keys("0");
		assertEquals(card, game.peekedCard);
		keys("2"); // the moved card stacks on the one beneath: the run grows
		assertEquals(2, game.moveLength);
		int column = noRun();
		go(column);
		keys("2"); // no run: up to the top row
		assertEquals(column, game.selectedSource);
		int ace = game.topCard(deal[3]);
		go(deal[3]);
		keys("#");
		assertEquals(ace, game.foundations[0]);
		int under = game.topCard(deal[3]);
		keys("*");
		assertEquals(under, game.freeCells[0]);
	}

	@Test
	public void job06PlayByPointerMakesTheSameMoves() throws Exception {
		int[] deal = dealWithMoves();
		deal("" + deal[0]);
		int card = game.topCard(deal[1]);
		tapCard(deal[1], game.tableauCounts[deal[1]] - 1);
		tapCard(deal[2], game.tableauCounts[deal[2]] - 1);
		assertEquals(card, game.topCard(deal[2]));
		assertNull(game.heldCards);
		int column = noRun();
		String before = board(game);
		tapCard(column, game.tableauCounts[column] - 2); // two cards that are no run
		assertNull(game.heldCards);
		assertEquals(before, board(game));
	}

	@Test
	public void job07UndoTakesBackTheLastMoveAndASecondMakesItAgain() throws Exception {
		deal("7");
		String dealt = board(game);
		keys("8*");
		String moved = board(game);
		command(midlet.undoCommand);
		assertEquals(dealt, board(game));
		command(midlet.undoCommand);
		assertEquals(moved, board(game));
		on(() -> lay(game, new int[] { 8, -1, -1, 4 }, EMPTY.clone(), new int[] { 20, 13 }, new int[] { 9 }, new int[] { 28, 24 },
				new int[] { 36, 32 }, new int[] { 44, 40 }, new int[] { 29, 25 }, new int[] { 37, 33 }, new int[] { 45, 41 }));
		String laid = board(game);
		go(0);
		keys("5266555445665"); // 13 to cell 2, taken up and put back, then gathered onto the 8 from cell 0
		command(midlet.undoCommand);
		assertEquals(laid, board(game));
		go(1);
		keys("52665"); // the 9 from column 1 is taken up and laid on the 4 from cell 3 there
		String under = board(game);
		command(midlet.undoCommand);
		assertEquals(laid, board(game));
		command(midlet.undoCommand);
		assertEquals(under, board(game));
	}

	@Test
	public void job08RestartDealsTheSameGameAndCountsALoss() throws Exception {
		deal("8");
		keys("8*");
		String moved = board(game);
		command(midlet.restartCommand);
		assertEquals(10, canvas.getState());
		command(midlet.noCommand);
		assertEquals(1, canvas.getState());
		assertEquals(moved, board(game));
		assertEquals(GAME_KEYS, new HashSet<>(softKeys()));
		command(midlet.restartCommand);
		command(midlet.yesCommand);
		assertEquals(dealt(8), board(game));
		assertEquals(1, canvas.getState());
		assertEquals(-1, canvas.stats.currentStreak);
		assertEquals(2, canvas.stats.deals);
	}

	@Test
	public void job09GameNumberIsShownUntil5() throws Exception {
		deal("9");
		command(midlet.gameNumberCommand);
		assertEquals(11, canvas.getState());
		keys("5");
		assertEquals(1, canvas.getState());
		assertEquals(GAME_KEYS, new HashSet<>(softKeys()));
	}

	@Test
	public void job10LeavingAGameAsksAndCountsALoss() throws Exception {
		deal("10");
		command(midlet.menuCommand);
		assertEquals(5, canvas.getState()); // "Game will be lost!"
		command(midlet.noCommand);
		assertEquals(1, canvas.getState());
		assertEquals(GAME_KEYS, new HashSet<>(softKeys()));
		command(midlet.menuCommand);
		command(midlet.yesCommand);
		assertMainMenu();
		assertEquals(-1, canvas.stats.currentStreak);
	}

	@Test
	public void job11WinByTheLastCardHomeOrBySortedColumns() throws Exception {
		deal("11");
		on(() -> lay(game, new int[] { 4, -1, -1, -1 }, new int[] { 8, 5, 6, 7 })); // the king of suit 0 is left
		keys("#");
		assertEquals(4, canvas.getState()); // "Well Done!"
		assertEquals(1, canvas.stats.wins);
		keys("5");
		assertMainMenu();
		start();
		deal("11");
		on(() -> lay(canvas.game, EMPTY.clone(), EMPTY.clone(), sortedColumns()));
		keys("6");
		waitFor(() -> canvas.getState() == 4);
		assertEquals(2, canvas.stats.wins);
		assertTrue(canvas.game.isWon());
		tap(0, 0);
		assertMainMenu();
	}

	@Test
	public void job12NoMoreMovesCountsALossAndOffersTheSameGame() throws Exception {
		deal("12");
		on(() -> layStuck(game));
		keys("6");
		assertEquals(8, canvas.getState()); // "No more moves! Try again?"
		assertEquals(-1, canvas.stats.currentStreak);
		assertEquals(new HashSet<>(Arrays.asList("Yes", "No")), new HashSet<>(softKeys()));
		command(midlet.yesCommand);
		assertEquals(1, canvas.getState());
		assertEquals(dealt(12), board(game));
		on(() -> layStuck(game));
		keys("65"); // 5 on the dialog goes to the menu
		assertMainMenu();
		keys("25"); // a quick game from Start
		on(() -> layStuck(game));
		keys("6");
		command(midlet.noCommand);
		assertMainMenu();
	}

	@Test
	public void job13StatsAreKeptAcrossStartsAndReset() throws Exception {
		keys("5"); // a deal, left unfinished
		start();
		assertEquals(1, canvas.stats.deals);
		assertEquals(-1, canvas.stats.currentStreak);
		keys("885");
		assertEquals(6, canvas.getState());
		assertEquals(Arrays.asList("Reset"), softKeys());
		command(midlet.resetCommand);
		assertEquals(9, canvas.getState()); // "Erase all stats?"
		command(midlet.noCommand);
		assertEquals(6, canvas.getState());
		assertEquals(1, canvas.stats.bestLossStreak);
		command(midlet.resetCommand);
		command(midlet.yesCommand);
		start(); // erased in the record store too
		assertEquals(0, canvas.stats.deals);
		assertEquals(0, canvas.stats.currentStreak);
	}

	@Test
	public void job14HelpFormAndBack() throws Exception {
		keys("8885");
		assertEquals("FreeCell Help", ((Form) current()).getTitle());
		command(midlet.backCommand);
		assertMainMenu();
	}

	@Test
	public void job15AboutScreenReturnsByBackOrAnyKey() throws Exception {
		keys("225");
		assertEquals(3, canvas.getState());
		command(midlet.backCommand);
		assertMainMenu();
		keys("5");
		tap(0, 0);
		assertMainMenu();
		keys("5");
		assertEquals(3, canvas.getState());
		keys("#");
		assertMainMenu();
	}

	@Test
	public void job16ExitSavesSlot4AndEndsTheMidlet() throws Exception {
		Vector<String> handed = new Vector<>();
		AppHost.register(4, (slot, options, save) -> handed.add(slot + " " + options + " " + save));
		keys("25");
		assertEquals(Arrays.asList("4 2 true"), handed);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		start();
		command(midlet.exitCommand);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
