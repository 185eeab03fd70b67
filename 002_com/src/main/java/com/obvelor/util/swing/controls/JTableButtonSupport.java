/*
 * Makes one JTable column act as a button column by putting a ButtonEditor built with the given
 * JButton and a ButtonRenderer on the same TableColumn. One overload also passes two colors to
 * both; the other passes null for them.
 */
package com.obvelor.util.swing.controls;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class JTableButtonSupport {
    /**
     * colIndex indexes the table's column model, so after columns are reordered it names whatever
     * column sits at that view position.
     */
    public static void setTableColumnAsButton(JButton but, JTable table, int colIndex) {
        TableColumn c = table.getColumnModel().getColumn(colIndex);

        c.setCellEditor(new ButtonEditor(but, null, null));

        c.setCellRenderer(new ButtonRenderer(null, null));
    }

    public static void setTableColumnAsButton(JButton but, JTable table, int colIndex, Color listColor1, Color listColor2) {
        TableColumn c = table.getColumnModel().getColumn(colIndex);

        c.setCellEditor(new ButtonEditor(but, listColor1, listColor2));

        c.setCellRenderer(new ButtonRenderer(listColor1, listColor2));
    }

    public static void main(String[] argv) {
        BETest.main(argv);
    }
}
