package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.SwingMisc;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  A transparent glass pane for use over a JFrame.
 *  Only works if the layout manager is null.
 *	Important to note... Child components will still receive mouse events and appear to work properly.
 *
 */
public class TransparentGlassPane extends JPanel
	implements AWTEventListener
{

	private static final Log log = LogFactory.getLog(TransparentGlassPane.class);

	//when deciding whether or not to show the cursor, we check how far inside the resizebar we're at
	private static final int BUFFER = 4;

	private final JFrame frame;

	/**
	 *	Creates a transparent glass pane attached to a specific frame
	 *	@param	frame	The frame (must be the same as installed as the glass pane)
	 */
	public TransparentGlassPane(JFrame frame)
	{
		// A null layout manager, so nothing here repositions children; setOpaque(false) lets the
		// frame content show through the pane.
		super(null);
		this.frame = frame;
		setOpaque(false);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if(!visible) {
			// The exception is never thrown; it only captures the current call stack. Hiding
			// always happens first, and only calls from configureSwingFrame in the named frame
			// class skip the warning.
			Exception diagnostics = new Exception("diagnostics");
			for(StackTraceElement stackTraceElement : diagnostics.getStackTrace()) {
				if("configureSwingFrame".equals(stackTraceElement.getMethodName()) && "com.obvelor.lisa.gui.LisaFrameSwing".equals(stackTraceElement.getClassName())) {
					return;
				}
			}
			log.warn("Diagnostic log message to find out who is calling setVisible(false) on the glass pane", diagnostics);
		}
	}

	/**
	 * Keyed weakly, so a component that is dropped from the UI does not stay referenced just
	 * because its original cursor is saved here.
	 */
	Map<Component, Cursor> cursors = new WeakHashMap<Component, Cursor>();
	SizingBar current = null;

	@Override
	public void eventDispatched(AWTEvent event)
	{
		if(!(event instanceof MouseEvent)) {
			return;
		}

		try
		{
			MouseEvent me = (MouseEvent) event;

			//only do something meaningful with events for this frame
			if(!SwingUtilities.isDescendingFrom(me.getComponent(), frame)) {
				return;
			}


			//draw debug info
			if(me.isControlDown() && me.isAltDown() && me.isMetaDown() && me.isShiftDown() && me.getID() == MouseEvent.MOUSE_PRESSED)
			{
				SwingMisc.printComponentTree(me.getComponent());
				return;
			}

			//if the mouse left our frame, try to restore the cursor
			if(me.getID() == MouseEvent.MOUSE_EXITED)
			{
				 // Only an exit from the frame itself resets the cursors; exits between child
				 // components fall through and are handled like moves.
				 if(me.getComponent() == frame)
				 {
				 	unset();
				 	return;
				 }
			}

			//for the current mouse location, find the component under it
			Point containerPoint = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), frame);
			// Bar bounds below are converted into the same frame coordinates, so both sides of the
			// hit test agree.
			Component deepestComponentAt = SwingUtilities.getDeepestComponentAt(frame, containerPoint.x, containerPoint.y);

			//if null, just ignore
			if(deepestComponentAt == null) {
				return;
			}



			boolean set = false;


			//if we're not currently sizing, then we need to determine who owns the mouse.
			//several sizing bars may be under the mouse at once
			List<SizingBar> found = new LinkedList<SizingBar>();
			for(SizingBar bar : bars)
			{
				Rectangle bounds = bar.getBounds();
				bounds.setLocation(SwingUtilities.convertPoint(bar.getParent(), bar.getLocation(), frame));


				//widen the area because the cursor will be appropriate slightly within/outside of the area described by the bar
				if(bar.getTrayOrientation() == TrayOrientation.LEFT || bar.getTrayOrientation() == TrayOrientation.RIGHT) {
					// Worked example: a bar 6 wide at x=100 becomes x=96, width 14, so it matches
					// points from 96 through 109.
					bounds.x -= BUFFER;
					bounds.width += 2 * BUFFER;
				} else {
					bounds.y -= BUFFER;
					bounds.height += 2 * BUFFER;
				}

				if(bounds.contains(containerPoint)) {
					found.add(bar);
				}
			}

			//if there's no current, or the current one's list doesn't contain, then pick a new current
			if (current == null || !found.contains(current)) {
				if (found.size() == 1) {
					current = found.get(0);
				} else if (found.size() > 1) {
					// With several matches the first one in registration order wins.
					current = found.get(0);
				} else if (current != null && current.getMouseHandler().getPressed() == Integer.MIN_VALUE) {
					current = null;
				}
			}

			//if there is a current, set the cursor and handlers
			if(current != null)
			{
				//get the current cursor
				Cursor cursor = deepestComponentAt.getCursor();

				//get the new desired cursor
				Cursor newCursor = current.getResizeCursor();

				set = true;
				setVisible(true);

				//if the cursors are different, then we can set it as needed
				if(cursor != newCursor)
				{
					//save it
					if(!cursors.containsKey(deepestComponentAt)) {
						cursors.put(deepestComponentAt, cursor);
					}

					deepestComponentAt.setCursor(newCursor);
				}

				//if we don't have the correct mouse handlers, then add them
				MouseListener[] mouseListeners = getMouseListeners();
				// Once a motion listener is added, contains() starts returning true and the pane
				// begins catching mouse events. Handlers of a previous current bar stay until
				// unset().
				if(mouseListeners.length == 0 || !Arrays.asList(mouseListeners).contains(current.getMouseHandler())) {
					addMouseListener(current.getMouseHandler());
				}
				MouseMotionListener[] mouseMotionListeners = getMouseMotionListeners();
				if(mouseMotionListeners.length == 0 || !Arrays.asList(mouseMotionListeners).contains(current.getMouseHandler())) {
					addMouseMotionListener(current.getMouseHandler());
				}
			}

			//if we're not placed and not set, then we need to clear it
			//however, if we're in the middle of a drag, then we hold off until we're done
			if (!set && cursors.size() > 0 && (current == null || current.getMouseHandler().getPressed() == Integer.MIN_VALUE))
			{
				unset();
				return;
			}

		}
		catch (Error e)
		{
			//errors are ignored
		}
	}

	/**
	 * Restores every saved cursor and removes all listeners. With no motion listener left,
	 * contains() is false again and events pass through to the frame.
	 */
	private void unset()
	{
		current = null;

		//restore the cursors we've saved away (for all)
		for(Map.Entry<Component, Cursor> componentCursorEntry : cursors.entrySet()) {
			componentCursorEntry.getKey().setCursor(componentCursorEntry.getValue());
		}
		cursors.clear();

		//remove all listeners
		for(MouseListener mouseListener : getMouseListeners()) {
			removeMouseListener(mouseListener);
		}
		for(MouseMotionListener mouseMotionListener : getMouseMotionListeners()) {
			removeMouseMotionListener(mouseMotionListener);
		}
	}


	/**
	 *	Checks to see if we contain the point.  We can only do this
	 *	if we have an active mouse motion listener.  If we do, we're
	 *	supposed to perform drag events, so we need to intercept.  Only
	 *	the sizingBar cares about this, and only when dragging, so this
	 *	is the perfect spot to allow for the drag...
	 *	@param	x	mouse pointer x pos
	 *	@param	y	mouse pointer y pos
	 *	@return	true if we're to catch it, else false
	 */
	@Override
	public boolean contains(int x, int y)
	{
		// Returning false makes the pane transparent to the mouse except while a sizing handler is
		// attached.
		if (getMouseMotionListeners().length > 0) {
			return super.contains(x, y);
		}

		return false;
	}

	 List<SizingBar> bars = new LinkedList<SizingBar>();

	/**
	 * There is no duplicate check; every registered bar is hit-tested on each mouse event.
	 */
	public void register(SizingBar sizingBar) {
		bars.add(sizingBar);
	}
}
