package app.core;

import java.util.Hashtable;

/** Option table */
public class Options
{
	private static Hashtable table;
	
	/** Create the option table with the given size */
	public static void init(int size)
	{
		table = new Hashtable(size);
	}//init
}//Options
