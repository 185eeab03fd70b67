/*
 * A runnable demo that builds a three-row table on the event thread and has JTableButtonSupport
 * turn column 1 into buttons, all backed by one shared JButton. A press shows the pressed row's
 * name in a label below the table.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a table whose last column is a column of buttons (JTableButtonSupport): pressing a row's button names that
 * row below the table.
 */
public class BETest {

    @NonNls
    public static void main(String[] argv) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame("BETest");
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                final JTable table = new JTable(new DefaultTableModel(new Object[][] {
                        {"alpha", "Open"}, {"beta", "Open"}, {"gamma", "Open"}}, new Object[] {"Name", "Action"}));
                final JLabel status = new JLabel(" ");
                final JButton button = new JButton();
                button.addActionListener(e -> {
                    // The press arrives while the table is editing the button's cell. The row is
                    // therefore read before stopCellEditing ends that edit, because getEditingRow
                    // returns -1 once editing stops.
                    int row = table.getEditingRow();
                    table.getCellEditor().stopCellEditing();
                    status.setText("Pressed: " + table.getValueAt(row, 0));
                });
                JTableButtonSupport.setTableColumnAsButton(button, table, 1);
                frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
                frame.getContentPane().add(status, BorderLayout.SOUTH);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
