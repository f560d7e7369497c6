package app.core;

import java.util.Hashtable;

/** Settings held by group and id */
public class Settings
{
	/** Values by group and id */
	private Hashtable values = new Hashtable();
	
	/** Value held for the group and id, else the default, which is kept when store is set */
	public long getLong(short group, short id, long defaultValue, boolean store)
	{
		Integer key = new Integer((group << 16) | (id & 0xffff));
		Long value = (Long)values.get(key);
		if (value != null)
			return value.longValue();
		if (store)
			values.put(key, new Long(defaultValue));
		return defaultValue;
	}//getLong
}//Settings
