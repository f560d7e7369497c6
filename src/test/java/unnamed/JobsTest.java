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

	Game game;

	@Before
	public void startMidlet() throws Exception {
		start();
		game = canvas.game;
	}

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

	int refusing(int card, int from) {
		int column = 0;
		while (column == from || game.canStack(game.topCard(column), card, false))
			column++;
		return column;
	}

	void go(int column) throws Exception {
		if (game.selectedSource < 8)
			keys("8");
		while (game.selectedSource != column + 8)
			keys("6");
	}

	@Test
	public void job01StartRunsTheStartupStepsAndShowsTheMenu() throws Exception {
		Vector<String> handed = new Vector<>();
		AppHost.register(3, (slot, options, save) -> handed.add(slot + " " + options + " " + save));
		AppHost.started = false;
		start();
		assertEquals(Arrays.asList("3 1 false"), handed);
		assertNotNull(AppHost.settings);
		assertEquals(0, canvas.getState());
		assertEquals(Arrays.asList("Exit"), softKeys());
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
		int column = 0;
		while (game.canStack(game.tableau[column][game.tableauCounts[column] - 2], game.topCard(column), false))
			column++;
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
	public void job16ExitSavesSlot4AndEndsTheMidlet() throws Exception {
		Vector<String> handed = new Vector<>();
		AppHost.register(4, (slot, options, save) -> handed.add(slot + " " + options + " " + save));
		keys("25");
		assertTrue(handed.contains("4 2 true"));
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		start();
		command(midlet.exitCommand);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
