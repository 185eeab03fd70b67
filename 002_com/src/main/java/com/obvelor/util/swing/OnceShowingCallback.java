package com.obvelor.util.swing;

import com.obvelor.util.GenericEventSink;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Calls a listener once, the first time a component is showing (at once if it already is), and
 * then forgets it.
 */
public class OnceShowingCallback implements HierarchyListener
{
	private final Component c;
	private final GenericEventSink.Listener l;

	private OnceShowingCallback(Component c, GenericEventSink.Listener l)
	{
		this.c = c;
		this.l = l;
	}

	/**
	 * The listener's eventReceipt gets the component.
	 */
	public static void addOnceShowingCallback(Component c, GenericEventSink.Listener l)
	{
		if (c.isShowing())
			l.eventReceipt(c);
		else
			c.addHierarchyListener(new OnceShowingCallback(c, l));
	}

	public void hierarchyChanged(HierarchyEvent e)
	{
		if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c.isShowing())
		{
			c.removeHierarchyListener(this);
			l.eventReceipt(c);
		}
	}
}
