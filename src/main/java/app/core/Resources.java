package app.core;

import java.util.Hashtable;

/** Resource table */
public class Resources
{
	private static Hashtable table;
	
	/** Create the resource table with the given size */
	public static void init(int size)
	{
		table = new Hashtable(size);
	}//init
}//Resources
