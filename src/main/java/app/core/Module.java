package app.core;

/** Module registered for a content type */
public interface Module
{
	/** Load (save false) or save (save true) the slot with the given options */
	public void handle(int slot, int options, boolean save);
}//Module
