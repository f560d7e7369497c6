package unnamed;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import app.core.AppHost;

/** Test helper: runs FreeCell in MicroEmulator's Headless host inside the test JVM and drives it. */
public class Emulator {

	public static FreeCell midlet;
	public static FreeCellCanvas canvas;

	/** Starts a new FreeCell MIDlet, the first time through Headless, and waits for its main menu. */
	public static void start() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.FreeCell" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(() -> AppHost.midlet != midlet && current() instanceof FreeCellCanvas);
		midlet = (FreeCell) AppHost.midlet;
		canvas = (FreeCellCanvas) current();
		settle();
	}

	/** The screen shown; read without Display.getDisplay, which must not race the MIDlet's own first call */
	public static Displayable current() {
		DisplayAccess access = AppHost.midlet == null ? null : MIDletBridge.getMIDletAccess(AppHost.midlet).getDisplayAccess();
		return access == null ? null : access.getCurrent();
	}

	/** Runs the action on the emulator's event thread, as the host delivers keys, then lets paints finish. */
	public static void on(Runnable action) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable e) {
				failure.set(e);
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("event thread stalled");
		if (failure.get() instanceof Error)
			throw (Error) failure.get();
		if (failure.get() != null)
			throw new RuntimeException(failure.get());
		settle();
	}

	/** Drains the paints that the last events queued. */
	public static void settle() throws Exception {
		for (int i = 0; i < 3 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(midlet).callSerially(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}
	}

	/** Presses each key in turn: the characters are the MIDP key codes, e.g. "885" or "*#". */
	public static void keys(String codes) throws Exception {
		for (int i = 0; i < codes.length(); i++) {
			final int code = codes.charAt(i);
			on(() -> canvas.keyPressed(code));
		}
	}

	public static void tap(int x, int y) throws Exception {
		on(() -> canvas.pointerReleased(x, y));
	}

	public static void command(Command command) throws Exception {
		final Displayable shown = current();
		on(() -> midlet.commandAction(command, shown));
	}

	/** Labels of the soft keys on the current screen */
	public static Vector<String> softKeys() {
		Vector<String> labels = new Vector<>();
		for (Object ui : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI())
			labels.add(((CommandUI) ui).getCommand().getLabel());
		return labels;
	}

	/** Deals the given game through the menu's "Select Game" */
	public static void deal(String number) throws Exception {
		keys("85");
		((javax.microedition.lcdui.TextField) midlet.selectForm.get(0)).setString(number);
		command(midlet.okCommand);
	}

	/** Free cells, foundations and columns as text, to compare boards */
	public static String board(Game game) {
		StringBuilder text = new StringBuilder(Arrays.toString(game.freeCells) + Arrays.toString(game.foundations));
		for (int column = 0; column < 8; column++)
			text.append(Arrays.toString(Arrays.copyOf(game.tableau[column], game.tableauCounts[column])));
		return text.toString();
	}

	/** The board that the game number deals */
	public static String dealt(long number) {
		Game game = new Game();
		game.newGame(number);
		return board(game);
	}

	/** Lays out a board: four free cells, four foundations, then the columns from the deepest card up */
	public static void lay(Game game, int[] cells, int[] homes, int[]... columns) {
		game.freeCells = cells;
		game.foundations = homes;
		for (int column = 0; column < 8; column++) {
			game.tableauCounts[column] = 0;
			for (int i = 0; column < columns.length && i < columns[column].length; i++)
				game.pushCard(column, columns[column][i]);
		}
	}

	/** Full free cells, and columns whose cards share one colour with no ace on top: no move is left */
	public static void layStuck(Game game) {
		int[][] columns = new int[8][];
		int[] rest = new int[40];
		for (int card = 0, i = 0; card < 52; card++)
			if (card % 4 != 0 || card == 0)
				rest[i++] = card;
		for (int column = 0; column < 8; column++) {
			columns[column] = Arrays.copyOfRange(rest, column * 5, column * 5 + 6);
			columns[column][5] = 20 + 4 * column;
		}
		lay(game, new int[] { 4, 8, 12, 16 }, new int[] { -1, -1, -1, -1 }, columns);
	}

	/** Four columns, each a suit from the king down to the ace */
	public static int[][] sortedColumns() {
		int[][] columns = new int[4][13];
		for (int suit = 0; suit < 4; suit++)
			for (int rank = 1; rank <= 13; rank++)
				columns[suit][rank - 1] = (rank % 13) * 4 + suit;
		return columns;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
