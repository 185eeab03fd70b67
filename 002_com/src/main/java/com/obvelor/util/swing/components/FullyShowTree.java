/*
 * Shows the clipped parts of a tree row that runs past the tree's visible area by placing small
 * borderless windows over the cut-off edges, each painting the same row with the tree's own cell
 * renderer. Mouse motion finds the row under the pointer and passes its path to showOrHideWindows,
 * which works out the clipped rectangles, calls buildWindow for each side, then showWindows.
 * lastNode and lastPath remember that row, so repeated moves over it only repaint. Selection
 * changes and mouse clicks repaint or rebuild the windows so they keep the row's selected look.
 * Moving, hiding or removing the tree, key presses, or leaving the tree or a window all end in
 * hideToolTip, which disposes both windows.
 */
package com.obvelor.util.swing.components;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.ITKOTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree which can display long tree nodes fully. The tree also responds to node selections and updates the visible
 * fully node accordingly.
 */
public class FullyShowTree extends ITKOTree {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Window over the part right of the visible area: buildWindow stores it when before is false,
     * and showWindows shows it only when its after flag is set.
     */
    private ExtensionWindow leadingWindow;
    /**
     * Window over the part left of the visible area: buildWindow stores it when before is true.
     */
    private ExtensionWindow trailingWindow;
    /**
     * Node and path last handled by showOrHideWindows; a repeat call for the same node while
     * windows exist only repaints.
     */
    private Object lastNode;
    private TreePath lastPath;
    /**
     * Set on each showOrHideWindows call to say which side was clipped; windowsExist pairs
     * needsTrailing with leadingWindow and neesdLeading with trailingWindow.
     */
    private boolean needsTrailing;
    private boolean neesdLeading;

    /**
     * Queued by forceRepaint so the windows paint once more after pending events, including the
     * selection change from the click, are handled.
     */
    private final Runnable repaintRunnable = new Runnable() {
        @Override public void run() {
            repaintWindows();
        }
    };

    /**
     * Extra pixels added to a window's width and height to leave room for the one-pixel gray
     * border EXPanel draws around the row.
     */
    private static final int BIGGER_LEADING = 1;
    private static final int BIGGER_TRAILING = 1;
    private static final int TALLER_TOP = 1;
    private static final int TALLER_BOTTOM = 1;

    /**
     * Default constructor
     */
    public FullyShowTree() {
        this (getDefaultTreeModel());
    }

    /**
     * Constructor with specified tree model
     *
     * @param treeModel - the tree's model
     */
    public FullyShowTree(TreeModel treeModel) {
        super (treeModel);

        // The windows sit at fixed screen coordinates, so moving the tree would leave them behind;
        // they are removed instead.
        addComponentListener(new ComponentAdapter() {
            @Override public void componentMoved(final ComponentEvent e) {
                hideToolTip();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(final MouseEvent e) {
                forceRepaint(e);
            }

            @Override public void mouseReleased(final MouseEvent e) {
                forceRepaint(e);
            }

            @Override public void mouseExited(final MouseEvent e) {
                hideToolTip();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override public void mouseMoved(final MouseEvent e) {
                // A null path (pointer over no row) makes showOrHideWindows remove the windows.
                final TreePath path = getPathForLocation(e.getX(), e.getY());
                showOrHideWindows(path);
            }
        });

        // Typing or pressing any key removes the windows; key releases are ignored.
        addKeyListener(new KeyListener() {
            @Override public void keyTyped(final KeyEvent e) {
                hideToolTip();
            }

            @Override public void keyPressed(final KeyEvent e) {
                hideToolTip();
            }

            @Override public void keyReleased(final KeyEvent e) {
            }
        });

        addTreeSelectionListener(new TreeSelectionListener() {
            @Override public void valueChanged(final TreeSelectionEvent e) {
                // Only when windows are up for a tracked row that is now selected is it rebuilt
                // with force set, so the renderer draws it in its selected colors.
                if ((windowsExist()) && (lastNode != null) && isPathSelected(lastPath)) {
                    showOrHideWindows(lastPath, true);
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override public void componentHidden(final ComponentEvent e) {
                hideToolTip();
            }
        });

        // Taking the tree or an ancestor out of its hierarchy removes the windows so they do not
        // stay on screen without it.
        addAncestorListener(new AncestorListener() {
            @Override public void ancestorAdded(final AncestorEvent event) {
            }

            @Override public void ancestorRemoved(final AncestorEvent event) {
                hideToolTip();
            }

            @Override public void ancestorMoved(final AncestorEvent event) {
            }
        });
    }

    /** see if the extension windows should be shown and do it. */
    private void showOrHideWindows(final TreePath path) {
        showOrHideWindows(path, false);
    }

    /** see if the extension windows should be shown and do it. */
    private void showOrHideWindows(final TreePath path, final boolean force) {
        // With force false, a second call for the node already tracked while windows exist only
        // repaints, and only when the tree has focus or the path is selected. Otherwise the row's
        // bounds are compared with the visible area and one window is built per clipped side.
        if (path != null) {
            final Object node = path.getLastPathComponent();
            if (node == null) {
                hideToolTip();
                lastNode = null;
                lastPath = null;
            }
            if (!force) {
                if ((node == lastNode) && windowsExist()) {
                    if (hasFocus() || isPathSelected(path)) {
                        repaintWindows();
                    }
                    return;
                }
            }
            final Rectangle pathBounds = getPathBounds(path);
            final Rectangle visibleRect = getVisibleRect();
            // Grow the visible area 50 pixels above and below, so a row cut off only vertically
            // within that margin yields no difference rectangle; mainly horizontal overflow opens
            // windows.
            visibleRect.y -= 50;
            visibleRect.height += 100;
            final Component cellComponent = getCellRenderer().getTreeCellRendererComponent(this, node, isPathSelected(path), isExpanded(path), getModel().isLeaf(node), getRowForPath(path), hasFocus());

            // Parts of the row outside the visible area. Example: visible x 0..200 and row bounds
            // x 150..350 give one rectangle at x 200, width 150; it starts right of the visible
            // area, so it becomes a before=false window.
            final Rectangle[] rectangles = SwingUtilities.computeDifference (pathBounds, visibleRect);
            if (rectangles.length > 0) {
                Rectangle rectangle;
                neesdLeading = false;
                needsTrailing = false;
                // Two pieces mean both ends are clipped, and the one starting left of the visible
                // area goes to the before side; otherwise only the first piece is used.
                if (rectangles.length == 2) {
                    for (final Rectangle rectangle1 : rectangles) {
                        rectangle = rectangle1;
                        if (rectangle.x < visibleRect.x) {
                            neesdLeading = true;
                            buildWindow(rectangle, cellComponent, pathBounds, path, true);
                        } else {
                            needsTrailing = true;
                            buildWindow(rectangle, cellComponent, pathBounds, path, false);
                        }
                    }
                } else {
                    rectangle = rectangles[0];
                    if (rectangle.x < visibleRect.x) {
                        neesdLeading = true;
                        buildWindow(rectangle, cellComponent, pathBounds, path, true);
                    } else {
                        needsTrailing = true;
                        buildWindow(rectangle, cellComponent, pathBounds, path, false);
                    }
                }

                // If no flagged side has a window, hideToolTip clears both.
                if (windowsExist()) {
                    lastNode = node;
                    lastPath = path;
                    showWindows(neesdLeading, needsTrailing);
                } else {
                    hideToolTip();
                }
            } else {
                hideToolTip();
            }
            lastNode = node;
            lastPath = path;
        } else {
            hideToolTip();
        }
    }

    /**
     * After a mouse pressed or released event (selection), ensure the extension windows are repainted.
     */
    private void forceRepaint(final MouseEvent e) {
        final TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            final Object node = path.getLastPathComponent();
            if (node == null) {
                hideToolTip();
                lastNode = null;
                lastPath = path;
            }
            // Acts only when the press or release lands on the tracked row with windows up:
            // repaint now and again later, so the second paint sees the selection the click
            // produces.
            if (node == lastNode) {
                if (windowsExist() && (hasFocus() || isPathSelected(path))) {
                    repaintWindows();
                    SwingUtilities.invokeLater(repaintRunnable);
                }
            }
        } else {
            hideToolTip();
        }
    }

    /** add an extension window */
    private void buildWindow(final Rectangle rectangle, final Component cellComponent, final Rectangle pathBounds, final TreePath path, final boolean before) {
        // A before window replaces trailingWindow and an after window replaces leadingWindow; the
        // old one is disposed only when a new Dialog- or Frame-owned window is made.
        ExtensionWindow window = before ? trailingWindow : leadingWindow;
        final Point location = (Point) rectangle.getLocation().clone();

        // The window is top-level, so its position must be in screen coordinates rather than the
        // tree's.
        SwingUtilities.convertPointToScreen(location, this);
        final Window parent = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
        if (parent instanceof Dialog) {
            final Dialog dialog = (Dialog) parent;
            if (window != null) {
                window.dispose();
            }
            window = new ExtensionWindow(dialog, before);
        } else if (parent instanceof Frame) {
            final Frame frame = (Frame) parent;
            if (window != null) {
                window.dispose();
            }
            window = new ExtensionWindow(frame, before);
        }
        if (window != null) {
            window.setPath(path);
            int bigger;
            if (before) {
                bigger = BIGGER_TRAILING;
                location.x -= bigger;
            } else {
                bigger = BIGGER_LEADING;
            }
            // Example: a 150x18 piece on the before side gives a 151x20 window one pixel left of
            // and one above the piece, so the border falls outside the row's pixels.
            location.y--;
            window.setSize(rectangle.width + bigger, rectangle.height + TALLER_BOTTOM + TALLER_TOP);
            window.setLocation(location);

            // Moving the pointer onto the window removes both windows, so the row beneath can be
            // reached again.
            window.addMouseMotionListener(new MouseMotionAdapter() {
                @Override public void mouseDragged(final MouseEvent e) {
                    hideToolTip();
                }

                @Override public void mouseMoved(final MouseEvent e) {
                    hideToolTip();
                }
            });

            window.addMouseListener(new MouseAdapter() {
                @Override public void mouseExited(final MouseEvent e) {
                    hideToolTip();
                }
            });
        }
        if (before) {
            trailingWindow = window;
        } else {
            leadingWindow = window;
        }
    }

    /** put up the extension windows */
    private void showWindows(final boolean before, final boolean after) {
        // after shows or hides leadingWindow and before shows or hides trailingWindow, matching
        // where buildWindow stored them; the flags are set again so windowsExist agrees with what
        // is shown.
        if (after && (leadingWindow != null)) {
            needsTrailing = after;
            leadingWindow.show();
        } else if (!after && (leadingWindow != null)) {
            leadingWindow.hide();
        }

        if (before && (trailingWindow != null)) {
            neesdLeading = before;
            trailingWindow.show();
        } else if (!before && (trailingWindow != null)) {
            trailingWindow.hide();
        }
    }

    /** repaint the extension windows */
    private void repaintWindows() {
        if (leadingWindow != null) {
            leadingWindow.repaint();
        }

        if (trailingWindow != null) {
            trailingWindow.repaint();
        }
    }

    /** are the windows being shown */
    private boolean windowsExist() {
        // True when at least one flagged side has its window; both the repaint shortcut and the
        // selection listener depend on this check.
        return ((needsTrailing && (leadingWindow != null)) || (neesdLeading && (trailingWindow != null)));
    }

    /** remove the extension windows (tool tips) */
    public void hideToolTip() {
        // Nulling both fields makes windowsExist false until showOrHideWindows builds new windows.
        if (leadingWindow != null) {
            leadingWindow.hide();
            leadingWindow.dispose();
            leadingWindow = null;
        }

        if (trailingWindow != null) {
            trailingWindow.hide();
            trailingWindow.dispose();
            trailingWindow = null;
        }
    }

    /**
     * This class represents the windows used to show the full node text when the node is not fully shown in the visible area of the tree
     */
    private class ExtensionWindow extends JWindow {

        /**
         * Row to paint; buildWindow sets it before showing the window, and EXPanel reads it on
         * every paint.
         */
        private TreePath        path;
        private boolean         leading;

        /** Ctor for a Frame */
        public ExtensionWindow(final Frame owner, final boolean leading) {
            super (owner);
            init(leading);
        }

        /** Ctor for a Dialog */
        public ExtensionWindow(final Dialog owner, final boolean leading) {
            super (owner);
            init(leading);
        }

        private void init(final boolean leading) {
            this.leading = leading;

            // Transparent background where per-pixel translucency works, else light gray. The
            // window takes no focus, so the tree keeps keyboard input; it stays above other
            // windows and asks the root pane for no shadow.
            if (SwingMisc.isPerPixelTranslucencySupported()) {
                setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
            } else {
                setBackground(Color.lightGray);
            }
            setFocusable(false);
            setFocusableWindowState(false);
            setAlwaysOnTop(true);
            getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);

            setContentPane(new EXPanel());
        }


        public void setPath(final TreePath path) {
            this.path = path;
        }

        private class EXPanel extends JPanel {
            CellRendererPane cellRendererPane;

            EXPanel() {
                cellRendererPane = new CellRendererPane();
            }

            /**
             * Asks the tree's renderer for the row's current state on every paint, so selection or
             * focus changes show after a repaint.
             */
            @Override
            public void paint(final Graphics g) {
                final TreeCellRenderer cr = getCellRenderer();
                final Component c = cr.getTreeCellRendererComponent(FullyShowTree.this, ExtensionWindow.this.path.getLastPathComponent(),
                    isPathSelected(ExtensionWindow.this.path), isExpanded(ExtensionWindow.this.path), getModel().isLeaf(ExtensionWindow.this.path.getLastPathComponent()),
                    getRowForPath(ExtensionWindow.this.path), hasFocus());
                final Dimension size = c.getPreferredSize();
                final Color oldC = g.getColor();
                g.setColor(FullyShowTree.this.getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(oldC);
                g.setColor(Color.GRAY);
                // Gray border on top, bottom and the outer side only: the right edge for a
                // non-leading window, the left for a leading one.
                g.drawLine(1, 0, getWidth() - 1, 0);
                if (!leading) {
                    g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
                } else {
                    g.drawLine(0, 0, 0, getHeight());
                }
                g.drawLine(1, getHeight() - 1, getWidth() - 1, getHeight() - 1);
                g.setColor(oldC);
                // A leading window shows the row's start one pixel in; otherwise the row is
                // right-aligned to show its end. Example: a 151-wide window and a 300-wide row
                // give dx = 151 - 1 - 300 = -150, so the rightmost 150 pixels show.
                int dx = 1;
                if (leading) {
                    dx = 1;
                } else {
                    dx = getWidth() - 1 - size.width;
                }
                int dy = 1;
                g.translate(dx, dy);
                // The cell is stamped at its preferred width and the window height less the two
                // border pixels.
                cellRendererPane.paintComponent(g, c, this, 0, 0, size.width, getHeight() - 1 - 1, false);
                g.translate(-dx, -dy);
            }
        }
    }
}
