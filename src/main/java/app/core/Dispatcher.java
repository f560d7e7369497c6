package app.core;

/** Hands slots to their registered modules */
public class Dispatcher
{
	/** Hand the slot to the module registered for it, if any */
	public static void dispatch(int slot, int options, boolean save)
	{
		Module module = AppHost.find(slot);
		if (module != null)
			module.handle(slot, options, save);
	}//dispatch
}//Dispatcher
