package com.obvelor.util.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller of cursor for UI (controls the type of mouse cursor depending
 * on the load of the UI).
 *
 */
public class CursorController {

	/* * This cursor is used to indicate a busy state of the program. */
	public static final Cursor BUSY_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
	/* * This cursor is used to reset any cursor to default (current:arrow). */
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	/* * The default delay for checking to see if we should display the busy cursor.  (500ms) */
	public static final int DEFAULT_DELAY = 500;

	/* * Constructor that has private access, since this class is intended to contain
	* only static references.
	*/
	private CursorController() {
	}

	/**
	* Perform an action taking into account the delay for busy cursor
	* display.  This will check to see if the task is overdue in 500
	* (one half second).  If it is, the cursor will be changed to busy
	* for the UI until the task is complete, then the mouse cursor will be
	* reset to the default cursor.
	* @param component - the component that was currently selected (e.g., the dialog itself).
	* @param mainActionListener - the (usually long-running) process.
	*/
	public static void performAction(Component component,
			final ActionListener mainActionListener) {
		// Uses the 500 ms default delay.
		performAction(component, mainActionListener, DEFAULT_DELAY);
	}

	/**
	* Perform an action taking into account the delay for busy cursor
	* display.  This will check to see if the task is overdue after the
	* given delay.  If it is, the cursor will be changed to busy
	* for the UI until the action is complete, then the mouse cursor will be
	* reset to the default cursor.
	* @param component - the component that was currently selected (e.g., the dialog itself).
	* @param mainActionListener - the (usually long-running) process.
	* @param delay - the delay (in ms).
	*/
	public static void performAction(final Component component,
			final ActionListener mainActionListener,
			int delay) {
		//Prepare a busy cursor
		final boolean[] finished = new boolean[1];
		TimerTask timerTask = new TimerTask() {
			// Runs on the timer's own thread, and only if the action has not finished before the
			// delay ends.
			public void run() {
				synchronized (finished) {
					if (!finished[0]) {
						component.setCursor(BUSY_CURSOR);
					}
				}
			}
		};
		//Prepare a cleanup
		Timer timer = new Timer();
		// The action runs synchronously on the calling thread and receives a null event. A
		// negative delay is clamped to 0, so the busy cursor is scheduled at once. The finally
		// block cancels the timer even when the action throws, then always sets the default
		// cursor, including on components that had some other cursor before.
		try {
			//Schedule a timer to display the busy cursor
			timer.schedule(timerTask, Math.max(0, delay));
			//Perform the main process
			mainActionListener.actionPerformed(null);
		} finally {
			//Stop the timer process
			synchronized (finished) {
				finished[0] = true;
			}
			timer.cancel();
			//Set the cursor back
			component.setCursor(DEFAULT_CURSOR);
		}
	}

}
