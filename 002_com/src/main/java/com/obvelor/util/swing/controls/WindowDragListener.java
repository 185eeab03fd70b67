/*
 * Lets undecorated Swing dialogs and frames be moved by dragging empty areas and resized by
 * dragging within a few pixels of their edges. setupDragAndLook registers each window once in a
 * shared list and attaches a per-window WindowManipulator as a global AWT mouse listener; it also
 * strips decorations and, outside macOS, applies a transparent look. The manipulator keeps drag
 * state across events: mouse moves pick a resize or default cursor, a press records the window
 * location and screen point, drags move or resize according to that cursor, and a release after a
 * drag pulls a window that left the screen back into view. The static helpers compute screen
 * bounds shrunk by a margin and cap sizes to them.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.util.os.OSUtils;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Allows an undecorated window to be dragged around the screen and resized
 * from its edges. Set a window up with
 * <code>WindowDragListener.setupDragAndLook(dialog);</code>
 * which installs a global mouse event listener for that window.
 *
 */
public class WindowDragListener extends Object
{
    
	private static final Log              log = LogFactory.getLog(WindowDragListener.class);
    private static final int    BUFFER               = 5;                                         // width in pixels of the window edge that acts as a resize handle

    private static final Color  BORDER_COLOR         = new Color(88, 119, 148);                   // a nice looking border color.

    /**
     * Computed once when the class loads, from the preferred width of a new vertical scroll bar;
     * restrictSize adds it when a size had to be cut in height.
     */
    public static final int     SCROLLBAR_WIDTH      = new JScrollBar(Adjustable.VERTICAL).getPreferredSize().width;

    /**
     * Windows that already have a WindowManipulator installed; needsSetup checks this list and
     * each window's container ancestors so that a second setup call only reapplies the look and
     * never adds a second global listener.
     */
    private static final List<Container> windows = new LinkedList<Container>();
                
    /**
     * No longer does anything.
     * 
     * @param c A component on that window.
     */
	@Deprecated
	public static void setupDrag(Component c)
	{
		return;
	}

    /**
     * Setup a window such that clicking on the top component will allow you to move the window. 
     * This also makes the window undecorated and non resizable, and outside OSX gives it a transparent look.
     *
     * @param d The window.
     */
    public static void setupDragAndLook(JDialog d)
    {
    	// The listener is registered with the Toolkit rather than the window, so it sees mouse and
    	// motion events from every window and must filter them itself in eventDispatched.
    	if(needsSetup(d)){
    		windows.add(d);
    		WindowManipulator manipulator = new WindowManipulator(d);
            Toolkit.getDefaultToolkit().addAWTEventListener(manipulator, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    	}
    	// Decorations are removed before any translucent background is set, since AWT rejects a
    	// non-opaque background on a decorated window.
    	d.setUndecorated(true);
        d.setResizable(false);
        
        if (!OSUtils.isOSX()) {
        // A zero-alpha content pane background lets the window background show through.
        d.getContentPane().setBackground(new Color(0, 0, 0, 0));
        d.setBackground(BORDER_COLOR);
        ((JComponent) d.getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 0)));
        }
        
        d.getRootPane().setDoubleBuffered(true);
        if (d.getContentPane() instanceof JComponent) {
        	JComponent contentPane = (JComponent)d.getContentPane();
            contentPane.setDoubleBuffered(true);
        }
    }
    /**
     * Setup a window such that clicking on the top component will allow you to move the window. 
     * This also makes the window undecorated and non resizable, and outside OSX gives it a transparent look.
     *
     * @param d The window.
     */
    public static void setupDragAndLook(JFrame d)
    {
    	if(needsSetup(d)){
    		windows.add(d);
    		WindowManipulator manipulator = new WindowManipulator(d);
            Toolkit.getDefaultToolkit().addAWTEventListener(manipulator, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    	}
    	d.setUndecorated(true);
        d.setResizable(false);
                
        if (!OSUtils.isOSX()) {
        	d.getContentPane().setBackground(new Color(0, 0, 0, 0));
            // Translucent backgrounds need a configuration that supports translucency; without
            // one, or if setting it throws, the frame falls back to light gray.
            if(d.getGraphicsConfiguration() != null && d.getGraphicsConfiguration().isTranslucencyCapable()){
            	try{
            		d.setBackground(new Color(0, 0, 0, 0));
            	}catch(Exception e){
            		d.setBackground(Color.lightGray);
            	}
            }else{
            	d.setBackground(Color.lightGray);
            }
            ((JComponent) d.getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 0.16f)));
        }
        
        d.getRootPane().setDoubleBuffered(true);
        if (d.getContentPane() instanceof JComponent) {
        	JComponent contentPane = (JComponent)d.getContentPane();
            contentPane.setDoubleBuffered(true);
        }
    }
    /**
     * Recurses up the parent chain: false as soon as the container or any ancestor is in the list,
     * true once the top (parent null) is reached without a match.
     */
    private static boolean needsSetup(Container d)
    {
		if(windows.contains(d))
			return false;
		else if(d.getParent() != null)
			return needsSetup(d.getParent());
		else
			return true;
	}

	/**
	 * Holds the drag state of one window: windowLocation and dragStartLocation are set on press
	 * and updated on each drag step, originalGC remembers the screen at press time, and lastEvent
	 * lets a continuing drag be told apart from a new one.
	 */
	private static class WindowManipulator implements AWTEventListener
    {
        private final Window frame;
        private Point windowLocation;
        private Point dragStartLocation;
        private MouseEvent lastEvent;
        
        /**
         * Margin used by ensureOnScreen: the screen bounds are shrunk by this much on every side
         * before the window is checked against them.
         */
        private static final int SCREEN_BUFFER = 50; // number of pixels off the side of the screen that we'll attempt to try to make sure the window still sits on top of

    	public WindowManipulator(Window frame) {
			this.frame = frame;
		}
        public void eventDispatched(AWTEvent event){
        	try{
	        	if(!(event instanceof MouseEvent))
	        		return;
	        	
	        	MouseEvent me = (MouseEvent) event;
	        	
	        	// Every registered manipulator receives every mouse event in the application, so
	        	// events from components outside this window are dropped here.
	        	if(!SwingUtilities.isDescendingFrom(me.getComponent(), frame))
	        		return;
	        	
	        	// Events on a popup menu or inside one are left alone so menus behave normally.
	        	Component ancestorOfClass = me.getComponent() instanceof JPopupMenu ? 
	        			me.getComponent() : 
	        			SwingUtilities.getAncestorOfClass(JPopupMenu.class, me.getComponent()); 
	        	if(ancestorOfClass != null)
	        		return;
	        	
				Point containerPoint;
				Window windowAncestor;
				try {
					windowAncestor = getEventWindow(me);
					// The event point is converted into window coordinates so the component
					// actually under the pointer can be found, which may differ from the event
					// source during a drag.
					containerPoint = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), windowAncestor);
					Component deepestComponentAt = SwingUtilities.getDeepestComponentAt(windowAncestor, containerPoint.x, containerPoint.y);
		        	// The cursor is only updated on plain moves, so during a drag it stays fixed
		        	// and keeps selecting the same resize or move mode.
		        	if(me.getID() == MouseEvent.MOUSE_MOVED){
		        		setWindowCursor(me);
		        	}
		        		// if there's no click listener, AND we're not moving the mouse, or if we're
		        		// already dragging get outta here.
		        	if(me.getID() == MouseEvent.MOUSE_PRESSED || me.getID() == MouseEvent.MOUSE_DRAGGED){
		        		// The listener check is skipped when this drag continues a previous drag,
		        		// so moving the window over a button does not stop the move, and on a
		        		// resize edge, where the edge always wins. Otherwise a component with its
		        		// own mouse listeners owns the event, and the drag state is cleared so no
		        		// move happens.
		        		if((deepestComponentAt != null && (!(lastEvent != null && lastEvent.getID() == MouseEvent.MOUSE_DRAGGED && me.getID() == MouseEvent.MOUSE_DRAGGED)) && (!isResizeCursor(me)))){
		        			boolean b = hasListeners(deepestComponentAt);
		        			if(b){
		        				dragStartLocation = null;
		        				originalGC = null;
		        				return;
		        			}
		        		}
		        		if(me.getID() == MouseEvent.MOUSE_PRESSED){
		    				mousePressed(me);
		    			}
		        		if(me.getID() == MouseEvent.MOUSE_DRAGGED){
		        			resizeOrDragWindow(me);
		        		}
		        	}else if((me.getID() == MouseEvent.MOUSE_RELEASED) && (lastEvent.getID() == MouseEvent.MOUSE_DRAGGED)){
		        		if (dragStartLocation != null)
		    				ensureOnScreen(windowAncestor, SCREEN_BUFFER);
		        		dragStartLocation = null;
		        		originalGC = null;
		        	}
				}finally{
					if(me.getID() != MouseEvent.MOUSE_ENTERED && me.getID() != MouseEvent.MOUSE_EXITED)
						lastEvent = me;
				}
			}catch(java.lang.Error e){
				// errors while handling the event are ignored
			}
        }
        
       
		/**
		 * Rectangle.intersect yields a negative width or height when the window lies wholly
		 * outside the shrunk screen area, and that overlap is used to shift it back. Example with
		 * a 1920 wide screen and buffer 50 (area x 50 to 1870): a 400 wide window at x 2000 gives
		 * dest.x 2000 and width -130, so x becomes 1870 and 50 pixels remain visible; at x -500
		 * dest.x equals 50 with width -150, so x becomes -350 and the right edge sits at 50.
		 */
		private void ensureOnScreen(Window window, int buffer){
			Rectangle screenBounds = getGCRectangle(window, buffer);
			// When that check returns true and the pointer ended on a different screen than at
			// press time, the window is measured against the screen it started on.
			if(isMavericaksDontSpanSpaces() && originalGC != window.getGraphicsConfiguration())
				screenBounds = getScreenBounds(originalGC, buffer);
			
			Rectangle winBounds = window.getBounds();
			Rectangle dest = new Rectangle();
			Rectangle.intersect(winBounds, screenBounds, dest);

			if (dest.width < 0) {
				if(dest.x == screenBounds.x){
					winBounds.x -= dest.width;
				}else{
					winBounds.x += dest.width;
				}
			}
			if (dest.height < 0) {
				if(dest.y == screenBounds.y){
					winBounds.y -= dest.height;
				}else{
					winBounds.y += dest.height;
				}
			}

			if(!winBounds.equals(window.getBounds()))
				window.setBounds(winBounds);
		}
		/**
		 * Screen configuration at press time; cleared on release and whenever a component with
		 * listeners takes the event.
		 */
		private GraphicsConfiguration originalGC;
		
		/**
		 * Result of the spans check, shared by all manipulators, computed on first use and cached;
		 * the lock keeps two threads from running the command at once.
		 */
		private static Boolean dontSpanSpaces;
		private static Object dontSpanSpacesLock = new Object();

		private boolean isMavericaksDontSpanSpaces(){
			synchronized(dontSpanSpacesLock){
				if(dontSpanSpaces == null){
					// Only macOS 10.9 or later is checked; there the output of the defaults
					// command is read line by line and a line parsing to 0 makes the result true.
					// In every other case, including an IOException, the result ends up false.
					if(OSUtils.isOSX() && OSUtils.isAtLeastVersion(10, 9)){
						try {
							Process pr = Runtime.getRuntime().exec("defaults read com.apple.spaces spans-displays");
							BufferedReader reader = new BufferedReader(new InputStreamReader(pr.getInputStream()));
							try{
								String line;
								while ((line = reader.readLine()) != null) {
									System.out.println(line);
									if(Integer.parseInt(line) == 0)
										dontSpanSpaces = true;
								}
							}finally{
								if(reader != null)
									reader.close();
							}
						} catch (IOException e) {
							System.err.println(e);
							log.warn("", e);
						}
					}
					if(dontSpanSpaces == null)
						dontSpanSpaces =  false;
				}
				return dontSpanSpaces;
			}
		}
        /**
         * Decides whether a component handles the mouse itself, walking up parents while none of
         * the checked components has any listener. The shared ToolTipManager adds itself as a
         * listener to components with tooltips, so when it is present one listener is allowed: a
         * component with just the tooltip mouse and motion listeners gives 1 > 1 false for both
         * and returns false without looking at its parent.
         */
        private boolean hasListeners(Component deepestComponentAt)
        {
        	if(deepestComponentAt == null)
        		return false;
        	MouseMotionListener[] mouseMotionListeners = deepestComponentAt.getMouseMotionListeners();
        	MouseListener mouseListeners[] = deepestComponentAt.getMouseListeners();
        	int limit = 0;
    		for (MouseListener mouseListener : mouseListeners) {
    			if(mouseListener == ToolTipManager.sharedInstance()){
    				limit = 1;
    				break;
    			}
    		}
    		return 	mouseListeners.length > limit || 
    				mouseMotionListeners.length > limit ||
    				((limit == 0 && hasListeners(deepestComponentAt.getParent())));
        }
        /**
         * Maps the pointer to one of eight resize cursors or the default cursor; corners are
         * tested before edges. The south-east corner zone is twice BUFFER wide and the north edge
         * uses 4 pixels. Example for a 300 by 200 window: a point at (297, 195) passes x > 289 and
         * y > 189 and gets the south-east cursor.
         */
        private boolean setWindowCursor(MouseEvent e)
        {
        	Window window = getEventWindow(e);
        	if(window == null)
        		return true;
        	
        	// Load some metrics
        	Point locationOnScreen = new Point(e.getPoint());
        	SwingUtilities.convertPointToScreen(locationOnScreen, e.getComponent());

        	// The window location is refreshed on every move as well as on press.
        	windowLocation = window.getLocation();
        	
        	Point locationInWindow = (Point)locationOnScreen.clone();
            SwingUtilities.convertPointFromScreen(locationInWindow, window);
            Dimension size = window.getSize();
        	
            // check if the pointer is within atleast BUFFER pixels of the edge
            // and if so, set something other than the default cursor
        	if(locationInWindow.x < BUFFER && locationInWindow.y < BUFFER)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        	else if(locationInWindow.x < BUFFER && locationInWindow.y > size.height - BUFFER - 1)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        	else if(locationInWindow.x < BUFFER)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        	else if(locationInWindow.x > size.width - BUFFER - 1 && locationInWindow.y < BUFFER)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        	else if(locationInWindow.x > size.width - (BUFFER * 2) - 1 && locationInWindow.y > size.height - (BUFFER * 2)- 1)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        	else if(locationInWindow.x > size.width - BUFFER - 1)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        	else if(locationInWindow.y < 4)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        	else if(locationInWindow.y > size.height - BUFFER - 1)
        		window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        	else
        		window.setCursor(Cursor.getDefaultCursor());

        	return false;
		}
        /**
         * Returns the window that contains the component of the event.
         */
        private static Window getEventWindow(MouseEvent e) {
            Component component = e.getComponent();
            return WindowDragListener.getWindowAncestor(component);
        }
		/**
         * Stores the window location and the screen point where the press
         * happened, so that a following drag can move or resize the window.
         **/
        private void mousePressed(MouseEvent e)
        {
            Window window = getEventWindow(e);

            // Remember where the window was and the start of the drag
            windowLocation = window.getLocation();
            Point p = (Point)e.getPoint().clone();
            SwingUtilities.convertPointToScreen(p, e.getComponent());
            dragStartLocation = p;
            originalGC = window.getGraphicsConfiguration();
        }
        
        /**
         * Identity comparison works because getPredefinedCursor returns cached instances, the same
         * ones setWindowCursor installs.
         */
        private boolean isResizeCursor(MouseEvent e)
        {
            Window window = getEventWindow(e);
            Cursor cursor = window.getCursor();
            if (cursor == Cursor.getDefaultCursor()){
            	return false;
            }else if(cursor != Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR) &&
                    cursor != Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR) &&
            		cursor != Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR) &&
            		cursor != Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) &&
            		cursor != Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR) &&
           			cursor != Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR) &&
           			cursor != Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR) &&
           			cursor != Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)) {
            	
            	return false;
            }
            return true;
        }

		/**
		 * Returns true without doing anything when no press has been recorded. The mode comes from
		 * the window's current cursor: the default cursor moves the window, and each resize cursor
		 * moves the matching edges by the pointer delta since the last step.
		 */
		private boolean resizeOrDragWindow(MouseEvent e) {
        	if(windowLocation == null || dragStartLocation == null){
        		return true;
        	}
        	
        	Point p = (Point)e.getPoint().clone();
        	SwingUtilities.convertPointToScreen(p, e.getComponent());
        	
        	Window window = getEventWindow(e);
        	Dimension size = window.getSize();
            // The minimum size is the preferred size capped to the screen shrunk by 40 pixels per
            // side, so a window cannot be shrunk below what it needs unless that exceeds the
            // screen.
            Dimension preferredMinSize = restrictSize(window, window.getPreferredSize(), 40);
			
        	Cursor cursor = window.getCursor();
        	Point p1 = windowLocation;
        	Dimension s1 = window.getSize();
        	if(cursor == Cursor.getDefaultCursor()){  //是拖拽
        		p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x),
        						windowLocation.y + (p.y - dragStartLocation.y));
        		
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)){
        		p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x),
        					   windowLocation.y + (p.y - dragStartLocation.y));
        		s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height - (p.y - dragStartLocation.y));
        		
            	// When clamping a west or north edge, the origin is moved back by the overshoot so
            	// the opposite edge stays put. Example: a window at x 100, 400 wide, minimum 200,
            	// dragged left edge by +250 gives width 150, so dx is -50, width becomes 200 and x
            	// becomes 300, keeping the right edge at 500.
            	if(s1.width < preferredMinSize.width){
            		int dx = s1.width - preferredMinSize.width;
            		s1.width = preferredMinSize.width;
            		p1.x += dx;
            	}
            	if(s1.height < preferredMinSize.height){
            		int dy = s1.height - preferredMinSize.height;
            		s1.height = preferredMinSize.height;
            		p1.y += dy;
            	
            	}
            	
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)){
        		p1 = new Point(windowLocation.x,
				   			   windowLocation.y + (p.y - dragStartLocation.y));

        		s1 = new Dimension(size.width, size.height - (p.y - dragStartLocation.y));
            	if(s1.height < preferredMinSize.height){
            		int dy = s1.height - preferredMinSize.height;
            		s1.height = preferredMinSize.height;
            		p1.y += dy;
            	
            	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)){
	        		p1 = new Point(windowLocation.x, windowLocation.y + (p.y - dragStartLocation.y));
	        		s1 = new Dimension(size.width + (p.x - dragStartLocation.x), size.height - (p.y - dragStartLocation.y));
	        		if(s1.width < preferredMinSize.width){
	            		// The east edge only changes width, so clamping needs no origin shift,
	            		// while the north part of this corner still shifts y.
	            		s1.width = preferredMinSize.width;
	            	}
	            	if(s1.height < preferredMinSize.height){
	            		int dy = s1.height - preferredMinSize.height;
	            		s1.height = preferredMinSize.height;
	            		p1.y += dy;
	            	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)){
        		p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y);
        		s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height);

	        	if(s1.width < preferredMinSize.width){
	        		int dx = s1.width - preferredMinSize.width;
	        		s1.width = preferredMinSize.width;
	        		p1.x += dx;
	        	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)){
	        	p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y);
	    		s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height + (p.y - dragStartLocation.y));

            	if(s1.width < preferredMinSize.width){
            		int dx = s1.width - preferredMinSize.width;
            		s1.width = preferredMinSize.width;
            		p1.x += dx;
            	}
            	if(s1.height < preferredMinSize.height){
            		// The south edge only changes height, so its clamp leaves the origin alone.
            		s1.height = preferredMinSize.height;
            	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)){
	        	s1 = new Dimension(size.width, size.height + (p.y - dragStartLocation.y));
	            	if(s1.height < preferredMinSize.height){
	            		s1.height = preferredMinSize.height;
	            	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)){
	        	s1 = new Dimension(size.width + (p.x - dragStartLocation.x), size.height);

            	if(s1.width < preferredMinSize.width){
            		s1.width = preferredMinSize.width;
            	}
        	}else if(cursor == Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)){
	        	s1 = new Dimension(size.width  + (p.x - dragStartLocation.x), size.height + (p.y - dragStartLocation.y));
            	if(s1.width < preferredMinSize.width){
            		s1.width = preferredMinSize.width;
            	}
            	if(s1.height < preferredMinSize.height){
            		s1.height = preferredMinSize.height;
            	}
        	}
        	Rectangle newBounds = new Rectangle(p1.x, p1.y, s1.width, s1.height);
        	if(!newBounds.equals(window.getBounds()))
        		window.setBounds(newBounds);
            // The start point becomes the current point after each step, so the next drag event
            // applies only the incremental delta from here.
            windowLocation = window.getLocation();
            dragStartLocation = p;
            
            return false;
		}
    }
	/**
     * Returns the component itself if it is a window, otherwise its window ancestor.
     */
	public static Window getWindowAncestor(Component component) {
		if(component instanceof Window){
			return ((Window) component);
		}else{
			// Returns null when the component has no window ancestor.
			return ((Window) SwingUtilities.getAncestorOfClass(Window.class, component));
		}
	}
    /**
     * Caps a size to the window's screen bounds shrunk by buffer on every side. Example: a 1920 by
     * 1080 screen with buffer 40 gives 1840 by 1000, so 500 by 1200 becomes 500 by 1000, and
     * because height was cut while width is under 1840, SCROLLBAR_WIDTH is added to the width to
     * leave room for a vertical scroll bar.
     */
    public static Dimension restrictSize(Window window, Dimension size, int buffer) {
		Dimension preferredMinSize = new Dimension(size);
		Rectangle gcBounds = getGCRectangle(window, buffer);

		preferredMinSize.width  = StrictMath.min(gcBounds.width, preferredMinSize.width);
		preferredMinSize.height = StrictMath.min(gcBounds.height, preferredMinSize.height);
		// for the case where the scroll bar will be introduced, we should give it a fudge factor
		if (size.height > preferredMinSize.height && preferredMinSize.width < gcBounds.width)
			preferredMinSize.width += SCROLLBAR_WIDTH;
		return preferredMinSize;
	}
    
    /**
     * Checks every configuration of every screen device and returns true on the first whose bounds
     * contain the point.
     */
    public static boolean pointOnSomeScreen(Point p)
    {
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	GraphicsDevice[] gs = ge.getScreenDevices();
    	for (GraphicsDevice gd : gs) {
    	    GraphicsConfiguration[] gc = gd.getConfigurations();
    	    for (GraphicsConfiguration aGc : gc) {
    	         if(aGc.getBounds().contains(p)){
    	        	 return true;
    	         }
    	     }
    	 }
    	
    	 return false;
    }

    
	/**
	 * Uses the configuration the window currently reports, so the result follows whichever screen
	 * AWT assigns to the window.
	 */
	public static Rectangle getGCRectangle(Window window, int buffer)
    {
    	GraphicsConfiguration gc = window.getGraphicsConfiguration();

    	return getScreenBounds(gc, buffer);
    }
	private static Rectangle getScreenBounds(
			GraphicsConfiguration gc, int buffer) {
		Rectangle gcBounds = gc.getBounds();
		// Growing by a negative amount trims every side, so each dimension loses twice the buffer:
		// 1920 by 1080 at the origin with buffer 50 becomes 1820 by 980 starting at (50, 50).
		gcBounds.grow(-buffer, -buffer);
		
		return gcBounds;
	}
}
