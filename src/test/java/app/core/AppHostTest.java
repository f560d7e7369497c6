/*
 * Calls AppHost's statics as a caller would, with a MIDlet started fresh before each test: module
 * lookup and slot handling, the screen stack, a local socket connection, and Base64 and data
 * streams. All tests share AppHost's static state, so a test that changes settings puts back a
 * fresh Settings.
 */
package app.core;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Jobs 17 to 20: AppHost called as a caller would */
public class AppHostTest {

	@Before
	public void startMidlet() throws Exception {
		start();
	}

	@Test
	public void job17ModulesAreFoundAndHandedTheirSlots() {
		Vector<String> handed = new Vector<>();
		// Each call is kept as "slot options save", so the list shows both the order and the
		// arguments AppHost passed.
		Module module = (slot, options, save) -> handed.add(slot + " " + options + " " + save);
		AppHost.register(17, module);
		assertSame(module, AppHost.find(17));
		AppHost.loadSlot(17);
		AppHost.saveSlot(17);
		AppHost.loadSlot(18); // nothing registered: nothing happens
		// Settings packs group 1 and id 200 into the key (1 << 16) | 200 = 65736.
		AppHost.settings.getLong((short) 1, (short) 200, 5L, true); // keeps 5 as the load options
		AppHost.loadSlot(17);
		// Drops the stored 5 so later tests see the default options again.
		AppHost.settings = new Settings();
		assertEquals(Arrays.asList("17 1 false", "17 2 true", "17 5 false"), handed);
	}

	@Test
	public void job18ScreensComeBackInStackOrder() throws Exception {
		Displayable game = current();
		Form first = new Form("first"), second = new Form("second");
		AppHost.pushScreen(first);
		settle(); // the host shows a screen on its event thread
		AppHost.pushScreen(second);
		settle();
		assertSame(second, current());
		AppHost.popScreen();
		settle();
		assertSame(first, current());
		Alert alert = new Alert("note");
		alert.setTimeout(200);
		AppHost.setScreen(alert); // deferred while a pushed screen is up
		settle();
		assertSame(first, current());
		AppHost.popScreen();
		// popScreen shows the deferred alert at once, so no settle is needed; after its 200 ms
		// timeout the display goes back to the game.
		assertSame(alert, current());
		waitFor(() -> current() == game);
		AppHost.showError("failed", null);
		settle();
		assertEquals("failed", ((Alert) current()).getString());
	}

	@Test
	public void job19ConnectionCarriesBytesBothWays() throws Exception {
		// Port 0 lets the system pick a free port, which must reach AppHost.port before the
		// connection is opened.
		try (ServerSocket server = new ServerSocket(0)) {
			AppHost.port = server.getLocalPort();
			StreamConnection connection = AppHost.openConnection();
			try (Socket peer = server.accept()) {
				connection.openOutputStream().write(new byte[] { 1, 2, 3 });
				assertEquals(3, peer.getInputStream().read(new byte[3]));
				OutputStream out = peer.getOutputStream();
				out.write(42);
				// The flush sends the byte before the read, which blocks until it arrives.
				out.flush();
				assertEquals(42, connection.openInputStream().read());
			}
			connection.close();
		}
	}

	@Test
	public void job20Base64AndDataStreams() throws Exception {
		// "A", "AB" and "ABC" encode with two, one and no padding characters.
		String[] encoded = { "QQ==", "QUI=", "QUJD" };
		for (int size = 1; size <= 3; size++) {
			byte[] bytes = Arrays.copyOf("ABC".getBytes(), size);
			assertEquals(encoded[size - 1], AppHost.encodeBase64(bytes, 0, size));
			assertArrayEquals(bytes, AppHost.decodeBase64(encoded[size - 1]));
		}
		byte[] negative = { (byte) 0xff, (byte) 0xfe };
		assertArrayEquals(negative, AppHost.decodeBase64(AppHost.encodeBase64(negative, 0, 2)));
		// Offset 1 and length 4 take 0, 0, 1, 2, read big-endian as 1 * 256 + 2 = 258; the
		// trailing 7 lies outside, so the next read gives -1.
		DataInputStream in = AppHost.openStream(new byte[] { 9, 0, 0, 1, 2, 7 }, 1, 4);
		assertEquals(258, in.readInt());
		assertEquals(-1, in.read());
	}
}
