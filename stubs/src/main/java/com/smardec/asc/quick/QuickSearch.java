/*
 * Stand-in for the QuickSearch of the smardec Allround Swing Components (not served by any registry): type-to-find
 * for a JQuickTable or JQuickTree. When enabled, its key stroke opens a small field over the component; each typed
 * character selects the next row (or node) whose text matches, Up and Down go to the previous and next match,
 * Backspace shortens the text, and Escape, Enter or focus loss close it. Keys stay with the component throughout.
 */
package com.smardec.asc.quick;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

public class QuickSearch
{
    private static final Color NOT_FOUND = new Color(255, 200, 200);

    private final JComponent component;
    private boolean enabled;
    private KeyStroke keyStroke;
    private boolean maskSearch;
    private boolean strict;
    /** Tables only: match every column rather than the lead column. */
    boolean searchEntireTable;

    private final StringBuilder text = new StringBuilder();
    private final JTextField field = new JTextField(12);
    private Popup popup;
    private boolean showing;
    private int anchor;
    private int found;

    QuickSearch(JComponent component)
    {
        this.component = component;
        field.setEditable(false);
        field.setFocusable(false);
        component.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e)
            {
                pressed(e);
            }

            public void keyTyped(KeyEvent e)
            {
                typed(e);
            }

            public void keyReleased(KeyEvent e)
            {
            }
        });
        component.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e)
            {
                hide();
            }
        });
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    public void setKeyStroke(KeyStroke keyStroke)
    {
        this.keyStroke = keyStroke;
    }

    /** With mask search, * and ? in the text stand for any characters and any one character. */
    public void setMaskSearch(boolean maskSearch)
    {
        this.maskSearch = maskSearch;
    }

    /** Strict: case-sensitive and from the start of the text; otherwise any case, anywhere in the text. */
    public void setStrict(boolean strict)
    {
        this.strict = strict;
    }

    public boolean isShowing()
    {
        return showing;
    }

    private void pressed(KeyEvent e)
    {
        if (!showing) {
            if (enabled && keyStroke != null && keyStroke.equals(KeyStroke.getKeyStrokeForEvent(e))) {
                show();
                e.consume();
            }
            return;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_ALT_GRAPH:
            case KeyEvent.VK_META:
                return;
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_ENTER:
                hide();
                break;
            case KeyEvent.VK_UP:
                find(found - 1, -1);
                break;
            case KeyEvent.VK_DOWN:
                find(found + 1, 1);
                break;
            case KeyEvent.VK_BACK_SPACE:
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                    find(anchor, 1);
                }
                break;
            default:
                break;
        }
        // the component's own bindings (editing, moving) don't see keys meant for the search
        e.consume();
    }

    private void typed(KeyEvent e)
    {
        char c = e.getKeyChar();
        if (!showing || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown()
                || e.isAltDown() || e.isMetaDown()) {
            return;
        }
        text.append(c);
        find(found >= 0 ? found : anchor, 1);
        e.consume();
    }

    private void show()
    {
        showing = true;
        text.setLength(0);
        anchor = Math.max(0, selectedRow());
        found = -1;
        field.setText("");
        field.setBackground(UIManager.getColor("TextField.background"));
        if (component.isShowing()) {
            Rectangle visible = component.getVisibleRect();
            Point p = new Point(visible.x, visible.y);
            SwingUtilities.convertPointToScreen(p, component);
            popup = PopupFactory.getSharedInstance().getPopup(component, field, p.x, p.y);
            popup.show();
        }
    }

    private void hide()
    {
        showing = false;
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    /** Selects the first matching row from row from on, going by step and wrapping round. */
    private void find(int from, int step)
    {
        field.setText(text.toString());
        int rows = rowCount();
        if (text.length() > 0) {
            StringBuilder s = new StringBuilder();
            for (char c : text.toString().toCharArray()) {
                s.append(maskSearch && c == '*' ? ".*" : maskSearch && c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern pattern = Pattern.compile(s.toString(), strict ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            for (int i = 0; i < rows; i++) {
                int row = Math.floorMod(from + i * step, rows);
                int column = matchingColumn(row, pattern);
                if (column >= 0) {
                    found = row;
                    select(row, column);
                    field.setBackground(UIManager.getColor("TextField.background"));
                    return;
                }
            }
        }
        field.setBackground(NOT_FOUND);
        if (found >= 0 && found < rows) {
            // keeps the last match, whatever the component's own key handling selected meanwhile
            select(found, matchingColumn(found, null));
        }
    }

    private boolean matches(String value, Pattern pattern)
    {
        if (value == null) {
            return false;
        }
        Matcher m = pattern.matcher(value);
        return strict ? m.lookingAt() : m.find();
    }

    private int rowCount()
    {
        return component instanceof JTable ? ((JTable) component).getRowCount() : ((JTree) component).getRowCount();
    }

    private int selectedRow()
    {
        if (component instanceof JTable) {
            return ((JTable) component).getSelectionModel().getLeadSelectionIndex();
        }
        return ((JTree) component).getLeadSelectionRow();
    }

    /**
     * The column of row whose text matches (the tree's one column is 0), or -1. With no pattern, the column the search
     * looks in.
     */
    private int matchingColumn(int row, Pattern pattern)
    {
        if (component instanceof JTree) {
            JTree tree = (JTree) component;
            TreePath path = tree.getPathForRow(row);
            Object node = path.getLastPathComponent();
            String value = tree.convertValueToText(node, tree.isRowSelected(row), tree.isExpanded(row),
                    tree.getModel().isLeaf(node), row, false);
            return pattern == null || matches(value, pattern) ? 0 : -1;
        }
        JTable table = (JTable) component;
        int lead = Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
        if (pattern == null) {
            return lead;
        }
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (searchEntireTable || column == lead) {
                Object value = table.getValueAt(row, column);
                if (matches(value == null ? null : value.toString(), pattern)) {
                    return column;
                }
            }
        }
        return -1;
    }

    private void select(int row, int column)
    {
        if (component instanceof JTable) {
            ((JTable) component).changeSelection(row, column, false, false);
        } else {
            ((JTree) component).setSelectionRow(row);
            ((JTree) component).scrollRowToVisible(row);
        }
    }
}
