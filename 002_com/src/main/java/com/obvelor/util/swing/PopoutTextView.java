package com.obvelor.util.swing;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Pops a one-line text field's text out into a larger, wrapping text area, for values too long to read in the field.
 */
public class PopoutTextView {

    private PopoutTextView() {
    }

    /**
     * Gives the field a context menu whose one item shows its text in a text area of the given width.
     *
     * @param owner the component the viewer opens over; null means the field
     * @param field the field
     * @param editable true lets the text be edited in the viewer and written back to the field on OK, while the field
     *            itself is editable
     * @param columns the width of the viewer in columns
     */
    public static void addPopoutTextViewerJTextFeild(final Component owner, final JTextField field, final boolean editable, final int columns) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.PopoutTextView.str.0"));
        item.addActionListener(e -> {
            boolean edit = editable && field.isEditable() && field.isEnabled();
            JTextArea area = new JTextArea(field.getText(), 10, columns);
            area.setLineWrap(true);
            area.setEditable(edit);
            String title = ModuleITKOUtils.resources.get("autogen.util.swing.PopoutTextView.str.1");
            Component over = owner == null ? field : owner;
            if (!edit) {
                JOptionPane.showMessageDialog(over, new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
            } else if (JOptionPane.showConfirmDialog(over, new JScrollPane(area), title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                field.setText(area.getText());
            }
        });
        menu.add(item);
        field.setComponentPopupMenu(menu);
    }
}
