package com.obvelor.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * A utility class used to deliver events of a generic type to a list of objects implementing the Listener interface.
 */
public class GenericEventSink {

	private static Category cat = Category.getInstance("com.obvelor.util.GenericEventSink");
	protected Vector listeners = new Vector();


	/**
	 *	Adds a listener to this sink unless it is already registered.
	 */
	public void addListener(Listener l) {
		if(listeners.contains(l)) {
			return;
		}

		listeners.add(l);
	}
	
	/**
	 * Returns the backing Vector itself, so changes through it alter this sink.
	 */
	public List getAllListeners() {
		return listeners;
	}
	
	public void addListeners(List listOfListeners) {
		Iterator i = listOfListeners.iterator();
		Listener l;
		while (i.hasNext()) {
			// Every element must be a Listener, else ClassCastException.
			l = (Listener) i.next();
			addListener(l);
		}
	}

	/**
	 *	Removes a listener from this sink.
	 */
	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	/**
	 *	Removes all of the listeners from this sink
	 */
	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * Deliver an event.  Will remove listeners that have errors.
	 */
	public void pushEvent(Object ev) {
		Vector c=null;
		try {
			// Delivery runs over a copy so removing a failing listener does not disturb the
			// enumeration.
			c = (Vector) listeners.clone();
		} catch(Exception ex) {
			c = listeners;
		}
		
		Enumeration e = c.elements();
		Listener l;

		while(e.hasMoreElements()) {
			l = (Listener) e.nextElement();
			// Any Throwable, Errors included, drops the listener for good; delivery continues with
			// the rest.
			try {
				l.eventReceipt(ev);
			} catch(Throwable ex) {
				cat.info("Error delivering event, removing from listeners", ex);
				removeListener(l);
			}
		}
		// Events that reach no listener are logged at debug level.
		if (listeners.size() == 0 && cat.isDebugEnabled()) {
			cat.debug(ev.toString());
		}
	}


	/**
	 *	Interface to implement on recipients
	 */
	public interface Listener {
		void eventReceipt(Object event);
	}
	
	
}
