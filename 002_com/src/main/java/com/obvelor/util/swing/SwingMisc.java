package com.obvelor.util.swing;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;
import com.obvelor.util.swing.controls.ITKOJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Various Swing Utilities
 */
public class SwingMisc {
    
    /** the module helper from the core/module api */
    private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);
    
    /** Our logger */
    protected static Log cat = LogFactory.getLog ("com.obvelor.util.swing.SwingMisc");

    /**
     *  Used when Swing can't find the parent on it's own.
     */
    static JFrame registeredJFrame = null;
    
    /**
     * Register a parent window which is used when Swing can't find the parent
     * window on it's own. This is static in scope.
     */
    public static void registerParentJFrame(JFrame frame){
        registeredJFrame = frame;
    }

    /**
     * Unregister any parent <code>JFrame</code> which may have been set using
     * <code>registerParentJFrame(..)</code>
     */
    public static void unRegisterParentJFrame(){
        registeredJFrame = null;
    }
   
    /**
     * Obtain the top most modal window, if any.
     * @param comp - component to start from to obtain the top most modal window (if any);
     * may be <code>null</code>
     * @return the top most modal window, <code>comp</code> itself if it owns no visible modal dialog,
     * or <code>null</code> if <code>comp</code> is <code>null</code> or not visible
     */
    public static Window getTopMostModalWindow(Window comp){
        // Only the first visible modal dialog found among the owned windows is followed. A hidden
        // or null start window yields null.
        if (comp != null && comp.isVisible()) {
            Window[] windows = comp.getOwnedWindows();
            for (Window window : windows) {
                if (window instanceof Dialog) {
                    Dialog dialog = (Dialog)window;
                    if (dialog.isModal() && dialog.isVisible()) {
                        // The recursion goes as deep as the chain of nested modal dialogs, so the
                        // result is the innermost one.
                        return getTopMostModalWindow(dialog);
                    }
                }
            }
            // no child windows that are modal
            return comp;
        }
        return null;
    }
    
    /**
     * Show the dialog on the window of the specified component and centre on it.
     * If that window is not showing then the dialog is centered on the registered
     * <code>JFrame</code> or if one does not exist, the dialog is centered on the display.
     * @param from component whose window to centre on
     * @param dlg dialog to display
     * @param modal indicates whether the dialog is modal or not.
     */
    public static void showDialogBox(Component from, Dialog dlg, boolean modal) {
        showDialogBox(from, dlg, modal, null);
    }

    /**
     * Show the dialog on the window of the specified component and centre on it.
     * If that window is not showing then the dialog is centered on the registered
     * <code>JFrame</code> or if one does not exist, the dialog is centered on the display.
     * @param from component whose window to centre on
     * @param dlg dialog to display
     * @param modal indicates whether the dialog is modal or not.
     * @param size The optional Size
     */
    public static void showDialogBox(Component from, Dialog dlg, boolean modal, Dimension size) {
        showDialogBox(getOwnerWindow(from), dlg, size, modal);
    }

    /**
     * Pack runs first so the dialog gets its layout size; a non-null size then overrides it, and
     * centering comes after so it uses the final size.
     */
    private static void showDialogBox(Container f, Dialog dlg, Dimension size, boolean modal) {
        dlg.setModal(modal);
        
        dlg.pack();
        if (size != null) {
            dlg.setSize(size);
        }

        // The dialog is centered on the first that applies: the given container if it is showing,
        // then the registered frame, then the screen.
        if (f != null && f.isShowing()){
            centerIn(f, dlg, size);
        } else if (registeredJFrame != null) {
            centerIn(registeredJFrame, dlg, size);
        } else {
            centerWindow(dlg);
        }
        // For a modal dialog this call does not return until the dialog is closed, so the paint
        // below only runs for non-modal dialogs.
        dlg.setVisible(true);
        
        if (!modal) {
        	// make sure the non-modal dialog is fully painted
        	Graphics g = dlg.getGraphics();
        	dlg.paintAll(g);
        	if (g != null) {
        		g.dispose();
        	}
        }
    }

    /**
     *  Returns a Dimension with dimensions 90% the size of the argument.
     */
    public static Dimension getAlmostAsBigAs(Component c) {
        Dimension d = c.getSize();
        // Both sides are scaled by 0.9, so 1000x800 becomes 900x720.
        d.setSize(d.getWidth() * 0.90, d.getHeight() * 0.90);
        return d;
    }

    /**
     * Schedule the container to be repainted. Make sure it's showing
     * first. No point repainting an invisible component
     * @param container the JComponent to repaint if showing
     */
    public static void repaintContainer(final Container container) {
        // Showing is checked again inside the runnable because the container may be hidden before
        // the queued task runs.
        if (container.isShowing()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (container.isShowing() && container.isVisible()) {
                        Graphics g = container.getGraphics();
                        container.paintAll(g);
                        if (g != null) {
                            g.dispose();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Some systems return true at mousePressed time.  SOme at mousereleased.  Some upon different buttons.
     * Treat the platform popup trigger, a control-click or a right button press as a popup trigger.
     * 
     * @param e
     * 
     * @return the true-ness of being a popup trigger
     */
    public static boolean isPopupTrigger(MouseEvent e) {
    	// A control-click counts as a popup trigger whatever the button, so callers never see it
    	// as a plain click.
    	if (e.isPopupTrigger() || e.isControlDown() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
    		return true;
    	}
    	return false;
    }

    /**
     * Is this mouse event a single click?
     * 
     * @param e - the event in question
     * 
     * @return - whether e is a single click
     */
	public static boolean isSingleClick(MouseEvent e) {
		// AWT numbers the clicks in a sequence, so the first press of a double click also gives a
		// count of 1 and passes this test.
		return (e.getClickCount() == 1);
	}

    /**
     * Is this mouse event a double click?
     * 
     * @param e - the event in question
     * 
     * @return - whether e is a double click
     */
	public static boolean isDoubleClick(MouseEvent e) {
		return (e.getClickCount() == 2);
	}


    
	/**
	 * Cached result of the per-pixel translucency check
	 */
	private static Boolean PER_PIXEL_TRANSLUCENCY_SUPPORTED = null;
	
	/**
	 * Whether the default screen device supports per-pixel translucency
	 * @return if this JVM supports translucent pixels
	 */
	public static boolean isPerPixelTranslucencySupported() {
		// The device is queried only on the first call. Later calls return the cached answer even
		// if the screen setup changes.
		if (PER_PIXEL_TRANSLUCENCY_SUPPORTED == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gd = ge.getDefaultScreenDevice();
			PER_PIXEL_TRANSLUCENCY_SUPPORTED = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
		}
		
		return PER_PIXEL_TRANSLUCENCY_SUPPORTED;
	}
	
	
	/**
	 * Something is still editing a cell. Shut it down nicely or the value
	 * will never make it onto the model
	 * @param table
	 */
	public static void endTableCellEditing(JTable table) {
		TableCellEditor tce = table.getCellEditor();
		if (tce != null) {
			try {
				// A false return leaves the editor active and the value off the model. Exceptions
				// are logged at debug level and not rethrown.
				tce.stopCellEditing();
			} catch (Exception ex) {
				cat.debug("Couldn't stop editor: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Use the combo as the cell editor of a column within a JTable;
	 * editing starts on a double click
	 * @param jt
	 * @param col
	 * @param cb
	 */
	public static void insertComboAsColumn(final JTable jt, int col, final JComboBox cb) {
		cb.setOpaque(true);
		// col indexes the column model, so it is a view position, not a model index.
		TableColumn c = jt.getColumnModel().getColumn(col);
		DefaultCellEditor cellEditor = new DefaultCellEditor(cb);
		cellEditor.setClickCountToStart(2);
		c.setCellEditor(cellEditor);
		
		if (OSUtils.isOSX()) {
			// need a border to show on mac osx
			cb.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		}
	}
	
	/**
	 * Use a check box as editor and renderer for a column of a Table
	 * @param jt
	 * @param col
	 * @param cb
	 */
	public static void insertCheckBoxAsColumn(final JTable jt, int col, final JCheckBox cb) {
		cb.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumn c = jt.getColumnModel().getColumn(col);
		c.setCellEditor(new DefaultCellEditor(cb));
		c.setCellRenderer(new ITKOJTable.BooleanRenderer());
		// Width is capped at 75 pixels and preferred at 75 as well.
		c.setMaxWidth(75);
		c.setPreferredWidth(75);

		// Row height becomes the row margin plus the check box's preferred height, but it never
		// shrinks. For example, margin 1 plus box 20 gives 21, which replaces a current height of
		// 16.
		int rh = jt.getRowMargin();
		rh += (int)(cb.getPreferredSize().getHeight());
		jt.setRowHeight(Math.max(rh, jt.getRowHeight()));
	}

	public static void setAsResizable(JTable table) {
		TableColumnModel tableColumnModel = table.getColumnModel();
		int columnCount = tableColumnModel.getColumnCount();
		if (columnCount == 0) {
			return;
    	}

		for (int i = 0; i < columnCount; i++) {
			TableColumn tableColumn = tableColumnModel.getColumn(i);
			tableColumn.setResizable(true);
		}
	}
	
	public static void autoResize(JTable table) {
		autoResize(table, false);
	}
	
	public static void autoResize(final JTable table, boolean now) {
		TableColumnModel tableColumnModel = table.getColumnModel();
		int columnCount = tableColumnModel.getColumnCount();
		if (columnCount == 0) {
			return;
    	}
	
		for (int i = 0; i < columnCount; i++) {
			resizeTableColumnWidth(table, tableColumnModel.getColumn(i).getModelIndex(), true, now);
		}
	}

	public static void resizeTableColumnWidth(JTable table, int col, boolean max) {
		resizeTableColumnWidth(table, col, max, false);
	}
	

	public static void resizeTableColumnWidth(final JTable table, final int col, final boolean max, boolean now) {
		// col is a model index, checked against the model here and converted to a view index
		// below.
		if (col < 0 || col >= table.getModel().getColumnCount()) {
			return;
		}
		
		// When now is false the resize is queued on the event thread, so it runs after pending
		// updates. The bounds check above is still done at call time.
		if (now) {
			ITKOJTable.resizeColumnWidth(table, table.getColumnModel().getColumn(table.convertColumnIndexToView(col)), max ? ITKOJTable.TableColumnWidthType.MAX : ITKOJTable.TableColumnWidthType.AVE);
		} else {
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				ITKOJTable.resizeColumnWidth(table, table.getColumnModel().getColumn(table.convertColumnIndexToView(col)), max ? ITKOJTable.TableColumnWidthType.MAX : ITKOJTable.TableColumnWidthType.AVE);
			}});
		}
	}
	
	public static void resizeTableColumnToFit(final JTable table, int col, String label) {
		JLabel j = new JLabel(label);
		TableColumnModel colModel = table.getColumnModel();
		TableColumn column = colModel.getColumn(col);
		// Preferred and current width are both set to the label's width so the change shows
		// without a layout pass.
		int w = (int)j.getPreferredSize().getWidth();
		column.setPreferredWidth(w);
		column.setWidth(w);
	}
	
	/**
	 * Listen for when a <code>Component</code> may be properly displayed, and then 
	 * request focus on it. This fixes the fact that some components just don't work
	 * if you request focus early. The problem with this is that if a user moves the
	 * focus before this <code>Component</code> is shown, this new focus is broken.
	 * Be careful when using this.
	 * @param c the <code>Component</code> to focus on
	 */
	public static void setFocusWhenPossible(final Component c) {
		// The focus request waits until the component is showing, and is then queued again so it
		// runs after the show has been processed.
		OnceShowingCallback.addOnceShowingCallback(c, new GenericEventSink.Listener() {
            public void eventReceipt(Object source) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        c.requestFocus();
                    }});
            }});
	}
	
	/**
	 * A more intelligent way of showing a <code>JDialog</code> box in the correct
	 * place on the open <code>Window</code>.
	 * @param dlg dialog to display
	 * @param modal indicates whether the dialog is modal or not.
	 */
	public static void showDialogBox(Dialog dlg, boolean modal){
		// The host is chosen in this order: the dialog's owner, then the first entry of
		// Frame.getFrames(), then the owner window lookup. The chosen frame may not be showing, in
		// which case centering falls back further.
		Window window = dlg.getOwner();
		if (window != null) {
			showDialogBox(window, dlg, null, modal);
		} else {
			// try and get a frame
			Frame[] frames = Frame.getFrames();
			if (frames.length > 0) {
				showDialogBox(frames[0], dlg, null, modal);
			} else {
				showDialogBox(getOwnerWindow(), dlg, null, modal);
			}
		}
	}

    /**
     * A more intelligent way of showing a <code>JDialog</code> box in the correct
     * place on the open <code>Window</code>.
     * @param dlg dialog to display
     */
    public static void showDialogBox(Dialog dlg){
        showDialogBox(getOwnerWindow(), dlg, true);
    }

    /**
	 * A more intelligent way of showing a <code>JDialog</code> box in the correct
	 * relative to the specified <code>Window</code>.
	 * @param f host window
	 * @param dlg dialog to display
	 */
	public static void showDialogBox(Window f, Dialog dlg){
	    showDialogBox(f, dlg, true);
	}

	/**
	 * A more intelligent way of showing a <code>JDialog</code> box in the correct
	 * relative to the specified <code>Window</code>.
	 * @param f host window
	 * @param dlg dialog to display
	 * @param modal indicates whether the dialog is modal or not.
	 */
	public static void showDialogBox(Window f, Dialog dlg, boolean modal){
	    showDialogBox(f, dlg, modal, null);
	}

	/**
	 * Center some thing (like the app) in the display
	 * @param c the <code>Component</code> to center in the display
	 */
	public static void centerWindow(Component c) {
	  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	  Dimension frameSize = c.getSize();
	  // A component with a null or zero size is measured by its preferred size instead.
	  frameSize = ((frameSize == null || (frameSize.width == 0 && frameSize.height == 0)) ? c.getPreferredSize() : frameSize);
	  // The size is clamped to the screen so the location is never negative. On a 1920x1080 screen
	  // an 800x600 window goes to (560, 240).
	  if(frameSize.height > screenSize.height) {
	      frameSize.height = screenSize.height;
	  }
	  if(frameSize.width > screenSize.width) {
	      frameSize.width = screenSize.width;
	  }
	  c.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
    /**
     * Center a JDialog within a Frame using a specified size (uses direct Swing Resources)
     * @param frame
     * @param dlg
     * @param size 
     */
	public static void centerIn(Container frame, Dialog dlg, Dimension size) {
		// When size is given, that same Dimension object is clamped in place below, so the
		// caller's value can change.
		Dimension dlgSize = (size == null) ? dlg.getPreferredSize() : size;
		if (Utilities.isJVMVersion14Plus()) {
			// The maximum window bounds leave out areas such as task bars, so the dialog fits the
			// usable area before it is placed.
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            dlgSize.setSize(Math.min(dlgSize.width, bounds.width), Math.min(dlgSize.height, bounds.height));
			dlg.setSize(dlgSize);
			dlg.setLocationRelativeTo(frame);
		} else { // prior to 1.4
			// This branch only moves the dialog. It does not resize it, and it places it relative
			// to the frame's own location.
			Dimension frmSize = frame.getSize();
			Point loc = frame.getLocation();
			dlg.setLocation((frmSize.width - dlgSize.width)/2 + loc.x, (frmSize.height - dlgSize.height)/2 + loc.y);
		}
	}
	
	/**
	 * Flag this component as busy or not
	 * @param component
	 * @param state - if we are busy or not
	 */
	public static final void setBusy(final Component component, boolean state) {
		if (state) {
			Cursor current = component.getCursor();
			// The cursor is saved only when it is not already the wait cursor, so repeated busy
			// calls do not overwrite the saved one with the wait cursor.
			if (!Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(current)) {
				if (component instanceof JComponent) {
					((JComponent)component).putClientProperty("lisa.old.cursor", component.getCursor());
				}
				component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} else {
			// Clearing the busy state is queued on the event thread, while setting it takes effect
			// at once.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Cursor cursor = null;
					if (component instanceof JComponent) {
						// The saved cursor is cleared after it is read, so the next busy call
						// saves a fresh one.
						cursor = (Cursor)((JComponent)component).getClientProperty("lisa.old.cursor");
						((JComponent)component).putClientProperty("lisa.old.cursor", null);
					}
					// If the component is not a JComponent or nothing was saved, the default
					// cursor is used.
					if (cursor == null) {
						cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
					}
					component.setCursor(cursor);
				}
			});
		}
	}

	/**
	 * Center a JDialog within a Frame (uses direct Swing Resources)
	 * @param frame
	 * @param dlg
	 */
	public static void centerIn(Container frame, Dialog dlg) {
	    centerIn(frame, dlg, null);
	}
	
	/**
	 * Clear the global focus references so that components which are no longer
	 * in use can be garbage collected, then hand focus to the given container.
	 */
	public static void forceSwingGC(Container newFocusHolder) {
		cat.debug("Flushing Swing refs to things that no longer exist as far as we are concerned");
		// The cycle root is reset before the focus owner is cleared. Focus is then requested only
		// if a holder was given.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(newFocusHolder);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		if (newFocusHolder != null) {
			newFocusHolder.requestFocusInWindow();
		}
	}

	/**
	 * Whereabouts is the thing in the list?
	 * @param component - the thing in question
	 * @return - the index, -1 if none
	 */
	public static int getComponentIndex(Component component) {
		if (component == null || component.getParent() == null) {
			return -1;
		}
		
		Container container = component.getParent();
		for (int i = 0; i < container.getComponentCount(); i++) {
			if (container.getComponent(i) == component) {
				return i;
			}
		}
		
		return -1;
	}


    /**
     * Obtains the top most modal window over the opened Lisa <code>JFrame</code> (or splash window)
     * if one currently exists.
     * @return a possible <code>Window</code> if currently open in Lisa.
     */
    public static Window getOwnerWindow() {
        Window frame = ITKO_UTILS_HELPER.getLisaFrame();
        return getOwnerWindow(frame);
    }


    /**
     * gets the top most modal window wrapping the specified <code>Component</code> instance.
     * @param c a <code>Component</code> instance whose top most and opened modal window can be retrieved.
     * @return an opened <code>Window</code> instance or null if no windows are opened.
     */
    public static Window getOwnerWindow(Component c){

        // A Window is used as it is. Any other component is replaced by its window ancestor, and
        // null stays null.
        return getOwnerWindow(c instanceof Window ? (Window)c :
                c != null ? SwingUtilities.getWindowAncestor(c) : null);
    }


    /**
     * gets the top most modal window wrapping the specified <code>Window</code> instance.  Starts from a
     * <code>Window</code> in the following progression: 1 - the given window  2 - Opened splash window
     * 3 - Lisa main frame or 4 - null if all previous items are null
     * @param ownerFrame the <code>Window</code> instance whose top most and opened modal window can be retrieved.
     * @return an opened <code>Window</code> instance or null if no windows are opened.
     */
    public static Window getOwnerWindow(Window ownerFrame)
    {
        // The start window is chosen in this order: the argument, then the splash window, then the
        // main frame. The result is null only when all three are null.
        if (ownerFrame == null)
        {
            ownerFrame = ITKO_UTILS_HELPER.getSplashWindow()  ;
        }

        if(ownerFrame == null )
        {
            ownerFrame = ITKO_UTILS_HELPER.getLisaFrame();
        }

        if (ownerFrame != null) {
            ownerFrame = getTopMostModalWindow(ownerFrame);
        }

        return ownerFrame;
    }



    public static void setLocationRelativeTo(JDialog dlg, Point locationOnScreen) {
        int dx = 0;
		int dy = 0;
        GraphicsConfiguration gc = dlg.getGraphicsConfiguration();
        Rectangle gcBounds = gc.getBounds();

        // A 40 pixel margin is kept on every side, so bounds of (0,0,1920,1080) become
        // (40,40,1840,1000).
        gcBounds.grow (-40, -40);

        Dimension windowSize = dlg.getSize();
        Point centerPoint = locationOnScreen;
        // The dialog is first centered on the point, then clamped into the shrunken bounds.
        dx = centerPoint.x - windowSize.width / 2;
        dy = centerPoint.y - windowSize.height / 2;
        // The bottom edge is clamped before the top edge, so a dialog taller than the area ends up
        // aligned to the top. The same holds for right and then left.
        if (dy + windowSize.height > gcBounds.y + gcBounds.height) {
            dy = gcBounds.y + gcBounds.height - windowSize.height;
        }
        if (dy < gcBounds.y) {
            dy = gcBounds.y;
        }
        if (dx + windowSize.width > gcBounds.x + gcBounds.width) {
            dx = gcBounds.x + gcBounds.width - windowSize.width;
        }
        if (dx < gcBounds.x) {
            dx = gcBounds.x;
        }
        dlg.setLocation(dx, dy);
    }


	/**
	 * Format a dimension, flagging widths over 350
	 * @param preferredSize
	 */
    public static String printDim(Dimension preferredSize) {
    	// A width of 351 or more is marked with an arrow. Exactly 350 is not.
    	return "w[" + preferredSize.width + "] h[" + preferredSize.height + "]" + (preferredSize.width > 350 ? " <-----" : "");
    }
    
	/**
	 * Recursively display all components in the tree and report pref/min sizes
	 * @param content
	 * @param i indent level
	 */
	public static void printComponentTree(Component content, int i) {
		if (content instanceof Container) {
			Container container = (Container)content;
			
			int index = 0;
			// The index counts children of the current container only and restarts at 0 for each
			// nested container.
			for (Component c : container.getComponents()) {
				printIndent(i, "(" + c.getClass().getName() + ")");
				printIndent(i, "pre[" + index + "]= " + printDim(c.getPreferredSize()));
				printIndent(i, "min[" + index + "]= " + printDim(c.getMinimumSize()));

				printComponentTree(c, i + 1);
				++index;
			}
		}
	}
	
	private static void printIndent(int i, String s) {
        for (int j = 0; j < i; ++j) {
        	System.out.print("| ");
        }
        System.out.println(s);
    }
	
	public static void printComponentTree(Component content) {
		System.out.println("=================================");
		if (content != null) {
			System.out.println("(" + content.getClass().getName() + ")");
			System.out.println("pre= " + printDim(content.getPreferredSize()));
			System.out.println("min= " + printDim(content.getMinimumSize()));

			if (content instanceof Scrollable) {
				Scrollable scrollable = (Scrollable)content;
				System.out.println("scl= " + printDim(scrollable.getPreferredScrollableViewportSize()));
			}
			System.out.println("----------------------------------");
			printComponentTree(content, 0);
		}
	}
}
