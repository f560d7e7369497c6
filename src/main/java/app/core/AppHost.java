package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.FreeCell;

/*Application host.
Keeps the MIDlet, the screen stack and the registered modules, and runs the startup steps.*/
public class AppHost
implements Runnable
{
	public static MIDlet midlet;
	public static int port = 9997;
	/** Global settings */
	public static Settings settings;
	/** Registered modules */
	private static Hashtable handlers = new Hashtable();
	/** Stack of screens */
	private static Stack screenStack = new Stack();
	/** The host object */
	public static AppHost instance = new AppHost();
	/** Has startup run? */
	public static boolean started = false;
	/** Current screen */
	static private Displayable current;
	/** Nested level */
	static private int depth;
	/** Show screen called */
	@SuppressWarnings("unused")
	static private boolean screenPushed;
	
	/** Register module */
	public static void register(int contentType, Module provider)
	{
		// A second registration for the same type replaces the first.
		handlers.put(new Integer(contentType), provider);
	}//register
	/** Find module */
	public static Module find(int contentType)
	{
		return (Module)handlers.get(new Integer(contentType));
	}//find
	
	/** Set current screen */
	public static void setScreen(Displayable screen)
	{
		screenPushed = true;
		// depth counts pushScreen calls not yet matched by popScreen. While it is above zero the
		// screen is only queued on the stack, and a later popScreen brings it up.
		if (depth == 0) {
			current = screen;
			Display.getDisplay(midlet).setCurrent(screen);
		} else {
			//Nested calls are deferred
			screenStack.push(screen);
		}//if
	}//setScreen
	
	/** Push screen on the display */
	public static void pushScreen(Displayable screen)
	{
		Display disp = Display.getDisplay(midlet);
		Displayable shown;
		//Wait until no alert is showing
		while (true)
			if ((shown = disp.getCurrent()) instanceof Alert)
				try { Thread.sleep(500); } catch (InterruptedException ignore) {}
			else
				break;
		// The wait above means an Alert is never saved here. When nothing is shown yet, nothing is
		// pushed.
		if (shown != null) screenStack.push(shown);
		current = screen;
		disp.setCurrent(screen);
		depth++;
	}//pushScreen
	
	/** Pop screen from the display */
	public static void popScreen()
	{
		Display disp = Display.getDisplay(midlet);
		current = null;
		if (!screenStack.empty())
		{
			current = (Displayable)screenStack.pop();
			// An Alert taken from the stack needs the screen it covers directly beneath it,
			// because that screen is popped next and shown once the alert closes.
			if (current instanceof Alert)
			{
				//Show the alert over the screen below it
				//Ensure it comes back there afterwards
				Alert alert = (Alert)current;
				current = (Displayable)screenStack.pop();
				disp.setCurrent(alert, current);
			} else
				disp.setCurrent(current);
		}//if
		// depth drops even when the stack was empty, so each popScreen must pair with one
		// pushScreen.
		depth--;
	}//popScreen
	
	/** Handle canvas events */
	public static boolean handleCanvas(Canvas canvas) { return instance.onCanvas(canvas); }
	/** Handle text events */
	public static boolean handleText(String text) { return instance.onText(text); }
	/** Show error message */
	public static void showError(String message, Throwable e)
	{
		Alert alert = new Alert("error", message, null, AlertType.ERROR);
		// With FOREVER the alert stays until dismissed, and pushScreen keeps waiting for as long
		// as it is current.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert);
	}//showError
	
	/** Wrap bytes in a data stream */
	public static DataInputStream openStream(byte[] data, int offset, int length)
	{
		// The stream reads the caller's array in place, so later writes to it show through.
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}//openStream
	
	/** Open a stream connection */
	public static StreamConnection openConnection() throws IOException
	{
		return instance.createConnection();
	}//openConnection
	
	/** Canvas event: return true if handled by this method */
	@SuppressWarnings("unused")
	public boolean onCanvas(Canvas canvas) { return false; }
	/** Text event: return true if handled by this method */
	@SuppressWarnings("unused")
	public boolean onText(String text) { return false; }
	
	/** Create the connection used by openConnection */
	public StreamConnection createConnection() throws IOException
	{
		return new NetConnection();
	}//createConnection
	
	/** Start the host */
	public void start()
	{
		//Once started call run() directly
		//Otherwise start a Thread that will call run()
		if (started)
			run();
		else
			new Thread(this).start();
	}//start

	public void run()
	{
		//First run: startup steps
		if (!started)
		{
			// This is set before the steps run, so a start call arriving meanwhile goes straight
			// to showing the game instead of repeating startup.
			started = true;
			init();
			loadAll();
		}//if
		((FreeCell)midlet).showGame();
	}//run

	public static void init()
	{
		//Use the a.a host when the profiles mention version 2
		String profiles = System.getProperty("microedition.profiles");
		// The host is replaced before any loader or option setup. If that class cannot be created,
		// the default instance stays.
		if (profiles != null && profiles.indexOf('2') >= 0)
			try { instance = (AppHost)Class.forName("a.a").newInstance(); } catch (Throwable unsupported) { /*ignore*/ };
		Loader.init();
		Options.init(10);
		Resources.init(8);
	}//init

	public static void loadAll()
	{
		Loader.load();
		loadSlot(0x03);
	}//loadAll
	
	public static void loadSlot(int slot)
	{
		int options = (int)settings.getLong((short)1, (short)200, 1L, false);
		Dispatcher.dispatch(slot, options, false);
	}//loadSlot
	
	/** Called on exit */
	public static void saveSlot(int slot)
	{
		int options = (int)settings.getLong((short)1, (short)300, 2L, false);
		Dispatcher.dispatch(slot, options, true);
	}//saveSlot

	final private static char[] base64Alphabet = new char[64];
	final private static byte[] base64Decode = new byte[128];

	static
	{
		int idx = 0;
		for (char ch = 'A'; ch <= 'Z'; ch++)
			base64Alphabet[idx++] = ch;
		for (char ch = 'a'; ch <= 'z'; ch++)
			base64Alphabet[idx++] = ch;
		for (char ch = '0'; ch <= '9'; ch++)
			base64Alphabet[idx++] = ch;
		base64Alphabet[idx++] = '+';
		base64Alphabet[idx++] = '/';
		for (int i = 0; i < base64Decode.length; i++)
			base64Decode[i] = -1;
		for (int i = 0; i < 64; i++)
			base64Decode[base64Alphabet[i]] = (byte) i;
	}

	/** Translates the specified byte array into Base64 string. */
	public static String encodeBase64(byte[] buf, int pos, int size)
	{
		final int lim = pos + size;
		// This is the count of real characters, the rest being '='. For example, size 4 gives 18/3
		// = 6 of the 8 slots, size 5 gives 7 of 8, and size 3 gives all 4.
		final int resultSize = (4 * size + 2) / 3;

		// The output is always a whole number of 4-character groups.
		final char[] result = new char[4 * ((size + 2) / 3)];

		int inp = pos, outp = 0;
		while (inp < lim)
		{
			// The mask stops negative bytes sign-extending into a negative table index.
			final int c0 = buf[inp++] & 0xff;
			final int c1 = inp < lim ? buf[inp++] & 0xff : 0;
			final int c2 = inp < lim ? buf[inp++] & 0xff : 0;
			result[outp++] = base64Alphabet[c0 >> 2];
			result[outp++] = base64Alphabet[((c0 << 4) & 63) | (c1 >> 4)];
			if (outp < resultSize)
				result[outp] = base64Alphabet[((c1 << 2) & 63) | (c2 >> 6)];
			else
				result[outp] = '=';
			outp++;
			if (outp < resultSize)
				result[outp] = base64Alphabet[c2 & 63];
			else
				result[outp] = '=';
			outp++;
		}
	
		return new String(result);
	}

	/**
	 * Translates the specified Base64 string into a byte array.
	 */
	public static byte[] decodeBase64(String s)
	{
		int slen = s.length();
		char[] ch = s.toCharArray();

		if ((slen % 4) != 0)
			throw new IllegalArgumentException(
					"slen%4!=0." );

		while ((slen > 0) && (ch[slen - 1] == '='))
			slen--;
	
		// For example, "QQ==" strips to slen 2, which gives one byte. The length check above
		// ensures only whole groups arrive.
		final int len = slen * 3 / 4;
		final byte[] result = new byte[len];
		int srcOff = 0;
		int dstOff = 0;
		while (srcOff < slen)
		{
			// Characters index the 128-entry table directly, so input must stay within the Base64
			// alphabet.
			final byte b0 = base64Decode[ch[srcOff++]];
			final byte b1 = base64Decode[ch[srcOff++]];
			// Missing characters of the last group read as 'A', which is 0, so they add no bits.
			final byte b2 = base64Decode[srcOff < slen ? ch[srcOff++] : 'A'];
			final byte b3 = base64Decode[srcOff < slen ? ch[srcOff++] : 'A'];
			result[dstOff++] = (byte) ((b0 << 2) | (b1 >> 4));
			if (dstOff < len)
				result[dstOff++] = (byte) ((b1 << 4) | (b2 >> 2));
			if (dstOff < len)
				result[dstOff++] = (byte) ((b2 << 6) | b3);
		}
		return result;
	}

}//AppHost
