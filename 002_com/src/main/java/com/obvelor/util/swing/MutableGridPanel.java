package com.obvelor.util.swing;

import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.swing.controls.LisaLabel;
import com.obvelor.util.swing.panels.ScrollableJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * An AbstractMutableGrid implementation that lays out components using a
 * GridBagLayout.  This class supports both full-width and full-height rows.
 */
public class MutableGridPanel extends AbstractMutableGrid<Component> {

    public static final int HPAD = 4;
    // no vertical padding on OS X, 5 px elsewhere
    public static final int VPAD = OSUtils.isOSX() ? 0 : 5;

    // the layout of the panel
    private final GridBagLayout layout = new GridBagLayout();

    // panel that this class lays out within
    private final JPanel panel = new ScrollableJPanel(layout, false) {
        @Override
        public void paint(Graphics g)
        {
            // Row backgrounds are painted before the children so the components are drawn on top
            // of them.
            paintRowBackgrounds((Graphics2D) g, getWidth());
            super.paint(g);
        }
    };

    private final int hpad;

    private final int vpad;

    // the constraints for the layout
    private final GridBagConstraints gbc = new GridBagConstraints();

    // the panel to return
    private final JPanel hold;

    // a list of all of the layed out components, grouped by row
    private final List<Entry> rows = new ArrayList<>();

    // fill options
    private final List<Integer> fills = new ArrayList<>();

    // weight options
    private final List<Double> weights = new ArrayList<>();

    // used to keep components aligned to the top
    private final Component strut = Box.createGlue();

    // keeps count of full height entries
    private int fullHeightCount;

    // keeps count of rows that have a background
    private int rowsWithBackground;

    private Paint background = Color.GRAY;

    private Paint disabledBackground = Color.LIGHT_GRAY;

    /** Creates a new instance of MutableGridPanel */
    public MutableGridPanel() {
        // Uses HPAD and VPAD, so there is no vertical padding on OS X.
        this(HPAD, VPAD);
    }

    public MutableGridPanel(int hpad, int vpad) {
        this.hpad = hpad;
        this.vpad = vpad;
        gbc.gridx = 0;
        gbc.gridy = getCurrentRow();
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;

        hold = new JPanel(new BorderLayout(0, 0));
        hold.add(panel, BorderLayout.CENTER);
        // If the panel were opaque, super.paint would fill over the row backgrounds painted just
        // before it.
        panel.setOpaque(false);
    }

    /**
     * Defines the fill and weight for the next column.
     *
     * @param fill the GridBagConstraints fill used for the column's components
     * @param weight the GridBagConstraints weightx used for the column's components
     */
    public MutableGridPanel addFillWeight(int fill, double weight) {
        // Each call defines the next column in order, so the first call sets column 0. Columns
        // with no entry fall back to the defaults in getFill and getWeight.
        fills.add(fill);
        weights.add(weight);
        return this;
    }

    public JPanel getPanel() {
        return hold;
    }

    public void setBackground(Paint background) {
        this.background = background;
    }

    public void setDisabledBackground(Paint disabledBackground) {
        this.disabledBackground = disabledBackground;
    }

    public int size() {
        return rows.size();
    }

    protected Component makeSeparator() {
        return new JSeparator(SwingConstants.HORIZONTAL);
    }

    protected Component makeLabel(String label) {
        return new LisaLabel(label);
    }

    protected void doInsert(Style style, List<Component> row) {
        // True when the new row is appended at the end rather than inserted before existing rows.
        boolean lastRow = getCurrentRow() == rows.size();

        // Rows from the insertion point onward move down one grid row before the new entry takes
        // their slot.
        if(!lastRow) {
            // fix constraints for components below
            for(int r = getCurrentRow(); r < rows.size(); r++) {
                Entry e2 = rows.get(r);
                int size = e2.row.size();

                for(int col = 0; col < size; col++) {
                    Component comp = e2.row.get(col);
                    if(comp != null) {
                        layout.setConstraints(comp,
                                getConstraints(r + 1, col, r == rows.size() - 1, e2.style));
                    }
                }
            }
        }
        else if(!rows.isEmpty()) {
            // the previous last row loses its bottom padding
            int r = rows.size() - 1;
            Entry prev = rows.get(r);
            for(int col = 0; col < prev.row.size(); col++) {
                Component comp = prev.row.get(col);
                if(comp != null) {
                    layout.setConstraints(comp, getConstraints(r, col, false, prev.style));
                }
            }
        }

        // create an entry for the row and add to the row list
        Entry e = new Entry(row, style);
        // The list index of an entry is its gridy, so the list order must match the layout rows.
        rows.add(getCurrentRow(), e);

        if(e.style == Style.FULLHEIGHT) {
            fullHeightCount++;
        }
        int size = e.row.size();

        // add all of the components in the row to the panel with new constraints
        for(int i = 0; i < size; i++) {
            Component comp = e.row.get(i);
            if(comp != null) {
                int r = getCurrentRow();
                panel.add(comp, getConstraints(r, i, lastRow, style));
            }
        }

        // moves glue that keeps components aligned to top
        moveGlue();

        // resize controls
        AutoResizeNotifier.fireResize(hold, false, true);
        panel.revalidate();
        panel.repaint();
    }

    protected void doRemove(int start, int end) {
        // An empty range removes nothing and skips the relayout.
        if(start == end) {
            return;
        }

        // remove the entries
        List<Entry> l = rows.subList(start, end);
        // l is a view of rows, so clearing it below also removes those entries from rows.
        for(Entry e : l) {
            for(Component comp : e.row) {
                if(comp != null) {
                    panel.remove(comp);
                }
            }

            // Keeps fullHeightCount matching the FULLHEIGHT entries still in rows.
            if(e.style == Style.FULLHEIGHT) {
                fullHeightCount--;
            }
        }
        l.clear();

        // fix constraints for components after deletion
        for(int r = Math.max(start - 1, 0); r < rows.size(); r++) {
            Entry e2 = rows.get(r);
            int size = e2.row.size();
            for(int col = 0; col < size; col++) {
                Component comp = e2.row.get(col);

                if(comp != null) {
                    layout.setConstraints(comp,
                            getConstraints(r, col, r == rows.size() - 1, e2.style));
                }
            }
        }

        // moves glue that keeps components aligned to top
        moveGlue();

        // resize controls
        AutoResizeNotifier.fireResize(hold, true, false);
        panel.revalidate();
        panel.repaint();
    }

    protected void doSetBackgroundEnabled(int index, boolean enabled) {
        Entry e = rows.get(index);
        // The count is decremented before the change and incremented after it, so repeating a call
        // with the same value leaves rowsWithBackground unchanged.
        if(e.background != null) {
            rowsWithBackground--;
        }

        // The row keeps the Paint current at this call, so a later setBackground does not change
        // rows already enabled.
        e.background = enabled ? background : null;
        e.disabledBackground = enabled ? disabledBackground : null;

        if(e.background != null) {
            rowsWithBackground++;
        }
        // repaint dirty area
        repaintRow(index);
    }

    /**
     * Each source disables a row independently. The row stays disabled while any source is still
     * in disabledSet.
     */
    protected void doSetEnabled(int start, int end, boolean enabled, MutableGrid source) {
        for(int i = start; i < end; i++) {
            Entry e = rows.get(i);

            if(enabled) {
                e.disabledSet.remove(source);
            }
            else {
                e.disabledSet.add(source);
            }

            // An enable call leaves the components disabled while another source still disables
            // the row.
            if(e.disabledSet.isEmpty() == enabled) {
                // now enabled, disabled before or
                // now disabled, enabled before
                int size = e.row.size();
                for(int j = 0; j < size; j++) {
                    Component comp = e.row.get(j);
                    if(comp != null) {
                        comp.setEnabled(enabled);
                    }
                }

                if(e.background != null) {
                    // repaint dirty area
                    repaintRow(i);
                }
            }
        }
    }

    /**
     * Visibility is tracked per source, the same way as enabled state.
     */
    protected void doSetVisible(int start, int end, boolean visible, MutableGrid source) {
        for(int i = start; i < end; i++) {
            Entry e = rows.get(i);

            if(visible) {
                e.invisibleSet.remove(source);
            }
            else {
                e.invisibleSet.add(source);
            }

            if(e.invisibleSet.isEmpty() == visible) {
                // now visible, invisible before or
                // now invisible, visible before
                int size = e.row.size();
                for(int j = 0; j < size; j++) {
                    Component comp = e.row.get(j);
                    if(comp != null) {
                        comp.setVisible(visible);
                    }
                }
            }
        }
    }

    /**
     * Only the constraints and the list order change here. No revalidate or repaint is issued.
     */
    public void swapRows(int r0, int r1) {
        Entry e0 = rows.get(r0);
        Entry e1 = rows.get(r1);

        int size = e0.row.size();
        for(int col = 0; col < size; col++) {
            Component comp = e0.row.get(col);
            if(comp != null) {
                layout.setConstraints(comp,
                        getConstraints(r1, col, r1 == rows.size() - 1, e0.style));
            }
        }

        size = e1.row.size();
        for(int col = 0; col < size; col++) {
            Component comp = e1.row.get(col);
            if(comp != null) {
                layout.setConstraints(comp,
                        getConstraints(r0, col, r0 == rows.size() - 1, e1.style));
            }
        }

        rows.set(r0, e1);
        rows.set(r1, e0);
    }

    public void changeValue(int row, int col, Component c) {
        checkBounds(row);

        Entry e = rows.get(row);
        // Pads the row with nulls up to col. A null value past the end needs no slot.
        if(e.row.size() <= col) {
            // no reason to expand list
            if(c == null) {
                return;
            }

            // make sure the array is large enough to handle the new
            // component's spot
            while(e.row.size() <= col) {
                // addToList may return a different list, so the result is stored back into the
                // entry.
                e.row = addToList(e.row, null);
            }
        }

        // grab the old value for the component and remove from the panel
        Component prev = e.row.get(col);
        if(prev != null) {
            panel.remove(prev);
        }

        // set the component into the list
        e.row.set(col, c);
        if(c != null) {
            // update the new component's state
            c.setEnabled(e.disabledSet.isEmpty());
            c.setVisible(e.invisibleSet.isEmpty());

            // add the new component
            panel.add(c, getConstraints(row, col, row == size() - 1, e.style));
        }

        panel.revalidate();
        panel.repaint();
    }

    private GridBagConstraints getConstraints(int row, int col, boolean lastRow, Style style) {
        // Only column 0 of a full-width or full-height row spans the grid. Any other column in
        // those rows uses regular cell constraints.
        if(col == 0) {
            switch(style) {
                case FULLWIDTH:
                    return getFullWidthConstraints(row, lastRow);
                case FULLHEIGHT:
                    return getFullHeightConstraints(row, lastRow);
            }
        }
        // Note that this overload takes (col, row), the reverse of the caller's order.
        return getConstraints(col, row, lastRow);
    }

    // constraints for a regular cell
    private GridBagConstraints getConstraints(int col, int row, boolean lastRow) {
        // gbc is shared and overwritten by every call. It is only usable because GridBagLayout
        // copies the constraints when they are set or added.
        gbc.insets = getInsets(col, lastRow);
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.fill = getFill(col);
        gbc.weightx = getWeight(col);
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.gridwidth = 1;
        return gbc;
    }

    private GridBagConstraints getFullWidthConstraints(int row, boolean lastRow) {
        // Only the last row gets bottom padding, so the gap between rows is vpad rather than
        // doubled. With vpad 5, each row has 5 px above it and the last row also has 5 px below.
        gbc.insets = new Insets(vpad, hpad, lastRow ? vpad : 0, hpad);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        return gbc;
    }

    private GridBagConstraints getFullHeightConstraints(int row, boolean lastRow) {
        gbc.insets = new Insets(vpad, hpad, lastRow ? vpad : 0, hpad);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        // Full-height rows take the extra vertical space.
        gbc.weighty = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        return gbc;
    }

    // used to keep components aligned to the top
    private void moveGlue() {
        // The glue sits in the grid row after the last entry. Its weighty of Double.MIN_VALUE lets
        // it absorb spare height when no row has weight, which pushes the rows to the top. Next to
        // a full-height row with weighty 1, it gets almost nothing.
        panel.remove(strut);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = getInsets(1, true);
        gbc.gridx = 0;
        gbc.gridy = rows.size();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = Double.MIN_VALUE;
        panel.add(strut, gbc);
    }

    // fill to use for column with {@code index}
    private int getFill(final int index) {
        // A width set by addFillWeight wins. Otherwise column 2 keeps its preferred width and
        // every other column fills horizontally.
        if(fills.size() > index) {
            return fills.get(index);
        }

        switch(index) {
            case 2:
                return GridBagConstraints.NONE;
            default:
                return GridBagConstraints.HORIZONTAL;
        }
    }

    // weight for column with {@code index}
    private double getWeight(final int index) {
        if(weights.size() > index) {
            return weights.get(index);
        }

        // By default only column 1 takes extra width.
        switch(index) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    private Insets getInsets(final int index, boolean lastRow) {
        // Column 0 has no right inset and columns 2 and up have no left inset, so each gap between
        // columns is hpad once. With hpad 4 that gives 4 px at the left edge, 4 px between columns
        // and 4 px at the right edge.
        switch(index) {
            case 0:
                return new Insets(vpad, hpad, lastRow ? vpad : 0, 0);
            case 1:
                return new Insets(vpad, hpad, lastRow ? vpad : 0, hpad);
            case 2:
                return new Insets(vpad, 0, lastRow ? vpad : 0, hpad);
            default:
                return new Insets(vpad, 0, lastRow ? vpad : 0, hpad);
        }
    }

    // paint the backgrounds for components
    private void paintRowBackgrounds(Graphics2D g, int width) {
        // Nothing is read or painted when no row has a background.
        if(rowsWithBackground > 0) {
            Paint p = g.getPaint();
            AffineTransform t = g.getTransform();
            int[][] dims = layout.getLayoutDimensions();
            int[] heights = dims[1];

            int y = 0;
            // The layout may not yet have heights for newly added rows, so only rows it has sized
            // are painted.
            for(int r = 0, rmax = StrictMath.min(rows.size(), heights.length); r < rmax; r++) {
                Entry e = rows.get(r);
                // Hidden rows are skipped and add nothing to y.
                if(e.invisibleSet.isEmpty()) {
                    Paint paint = e.disabledSet.isEmpty() ? e.background : e.disabledBackground;
                    if(paint != null) {
                        g.translate(hpad, y);
                        // Fills a unit square scaled to the row, so the Paint is applied in
                        // row-relative units. With width 200 and hpad 4, the rectangle starts at x
                        // 4 and is 192 px wide.
                        g.scale(width - hpad * 2, heights[r]);
                        g.setPaint(paint);
                        g.fillRect(0, 0, 1, 1);
                        // Restores the transform after each row so that translations do not
                        // accumulate.
                        g.setTransform(t);
                    }
                    y += heights[r];
                }
            }

            g.setPaint(p);
        }
    }

    // repaint changed dirty region
    private void repaintRow(int index) {
        int[][] dims = layout.getLayoutDimensions();
        int[] heights = dims[1];

        // There is nothing to repaint if the layout has not sized that row yet.
        if(heights.length <= index) {
            return;
        }

        int y = 0;
        // y ends up as the sum of the heights of the visible rows above index.
        for(int r = 0; r <= index; r++) {
            Entry e = rows.get(r);
            if(e.invisibleSet.isEmpty()) {
                if(r == index) {
                    panel.repaint(0, y, panel.getWidth(), heights[r]);
                    break;

                }
                y += heights[r];
            }
        }
    }

    // simple class to store row data
    private static class Entry {

        private List<Component> row;
        private final Style style;
        /**
         * Sources that currently disable this row. Empty means enabled.
         */
        private final Set<MutableGrid> disabledSet = new HashSet<>(1);
        /**
         * Sources that currently hide this row. Empty means visible.
         */
        private final Set<MutableGrid> invisibleSet = new HashSet<>(1);
        private Paint background;
        private Paint disabledBackground;

        private Entry(List<Component> _row, Style _style) {
            row = _row;
            style = _style;
        }

        @Override
        public String toString() {
            Component c = row.get(0);
            return style + ": " + (c == null ? null : c.getClass().getName());
        }
    }
}
