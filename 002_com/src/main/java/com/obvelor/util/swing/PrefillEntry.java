package com.obvelor.util.swing;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 An "entry" in a PrefillCombo knows about the entry's value and when it was saved
 
 */

public class PrefillEntry implements Serializable
{
	private static final long serialVersionUID = -2376839823300055836L;

	/** an entry that does not ever expire */
	public static final long FOREVER = -1L;
	String name, value;
	long timestamp;

	/**
	 * The match is case-insensitive on value, and the first match wins. Returns null when nothing
	 * matches. Every element must be a PrefillEntry with a non-null value.
	 */
	public static PrefillEntry find(List l, String val)
	{
		Iterator i = l.iterator();
		while(i.hasNext())
		{
			PrefillEntry pe = (PrefillEntry)i.next();
			if (pe.value.equalsIgnoreCase(val))
				return pe;
		}
		return null;
	}

	PrefillEntry(String name, String value, long timestamp)
	{
		this.name = name;
		this.value = value;
		this.timestamp = timestamp;
	}

	/**
	 * Lists and menus display the value, and PrefillMenuCombo.hasEntry compares against this text.
	 */
	public String toString()
	{
	   return value;
	}
}
