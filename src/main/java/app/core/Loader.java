package app.core;

/** Startup loader of the global settings */
public class Loader
{
	/** Create the global settings */
	public static void init()
	{
		AppHost.settings = new Settings();
	}//init
	
	/** Load step of startup: nothing stores settings yet, so the defaults stay */
	public static void load()
	{
	}//load
}//Loader
