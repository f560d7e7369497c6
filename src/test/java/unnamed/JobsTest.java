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
