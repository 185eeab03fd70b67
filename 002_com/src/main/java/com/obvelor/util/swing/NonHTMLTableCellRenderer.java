package com.obvelor.util.swing;

import com.obvelor.util.swing.controls.ITKOJTable;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <code>NonHTMLTableCellRenderer</code> class is used to disable
 * HTML input from processing in the cell renderers.  It keeps track of the
 * original
 * cell renderer, and it's only purpose is to disable the HTML.
 *
 */
public class NonHTMLTableCellRenderer extends ITKOJTable.DefaultTableCellRenderer {

    /** The log object */
    protected static Log log = LogFactory.getLog("com.obvelor.util.swing.NonHTMLTableCellRenderer");

    /** The actual (target) renderer */
    protected TableCellRenderer targetRenderer;

    /**
     * Create this class with the given target renderer.
     *
     * @param targetRend The target (to be decorated) renderer.
     */
    public NonHTMLTableCellRenderer(TableCellRenderer targetRend) {
        targetRenderer = targetRend;
    }

    /**
     * Render the cell.  If the target renderer is null, the table's default
     * renderer for the column's class is used and kept as the target.
     *
     * @param table The table being rendered into
     * @param value The value of this row to render
     * @param isSelected True if the row is currently selected
     * @param hasFocus True if the cell this row represents has focus
     * @param row The row # this value is in
     * @param column The column # (int form) this value is in.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        TableCellRenderer tmpTRend;

        tmpTRend = targetRenderer;
        // The target is resolved on first render from the column class and then kept, so later
        // changes to the column class are not picked up.
        if(tmpTRend == null) {
            tmpTRend = table.getDefaultRenderer(table.getColumnClass(column));
            targetRenderer = tmpTRend;
        }
        Component comp = tmpTRend.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        // Components that are not a JLabel are returned unchanged.
        if(comp instanceof JLabel) {
            JLabel lab;

            lab = (JLabel) comp;
            // Swing's "html.disable" client property stops the label from rendering text that
            // starts with "<html>" as HTML. The property stays on the returned component.
            lab.putClientProperty("html.disable", Boolean.TRUE);
        }
        return comp;
    }

    /**
     * Static method that will install this class for all columns in the given
     * JTable instance.
     * @param table The table to install this class into.
     */
    public static void installInTable(JTable table) {
        NonHTMLTableCellRenderer rend;
        TableColumn tc;
        int i;
        int cols = table.getColumnCount();

        tc = null;
        // With no columns nothing is installed, and columns added later are not covered.
        if(cols == 0) {
            log.warn("There were no columns to install into.  HTML could "
                    + "cause UI renderring errors.");
        }
        TableCellRenderer targetRenderer = null;
        for(i = 0; i < cols; i++) {
            tc = table.getColumnModel().getColumn(i);
            targetRenderer = tc.getCellRenderer();

            // target should always be a JLabel since it has the "html.disable"
            // property
            if(targetRenderer == null || (targetRenderer instanceof JLabel)) {
                rend = new NonHTMLTableCellRenderer(targetRenderer);
                tc.setCellRenderer(rend);
            }
        }
    }

    /**
     * Static method that will install this class for the columns in the given
     * ArrayList of names.  A column matches when the string form of its
     * header value is contained in the list.
     * @param table The table to install this class into.
     * @param cols The columns to install this class for.
     */
    public static void installInTable(JTable table, ArrayList cols) {
        TableColumn tc;
        int i;
        int tcols;

        if(cols == null) {
            return;
        }
        tc = null;
        tcols = table.getColumnCount();
        TableCellRenderer targetRenderer = null;

        for(i = 0; i < tcols; i++) {
            tc = table.getColumnModel().getColumn(i);
            // Unlike the other overload, this wraps the renderer whatever its type.
            if((tc.getHeaderValue() != null) && cols.contains(tc.getHeaderValue().toString())) {
                targetRenderer = tc.getCellRenderer();
                tc.setCellRenderer(new NonHTMLTableCellRenderer(targetRenderer));
            }
        }
    }
}
