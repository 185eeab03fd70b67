/*
 * Drives the Find and Replace dialog. The panel is built on a session state backed by a HashMap,
 * then shown, filled in and closed with a button, and then read for the texts, options and action
 * that were chosen. show starts showDialog through Gui.start rather than Gui.run and then finds
 * the dialog by its title.
 */
package com.obvelor.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.ISessionState;
import com.obvelor.util.swing.Gui;
import com.obvelor.util.swing.PrefillMenuCombo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SearchAndReplacePanelTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    static JDialog show(SearchAndReplacePanel sarp) throws Exception {
        Gui.start(() -> { sarp.showDialog(null); return null; });
        return Gui.window(JDialog.class, d -> "Find and Replace".equals(d.getTitle()));
    }

    @Test
    void theDialogGivesTheTextsOptionsAndTheButtonPressed() throws Exception {
        Map<String, Serializable> map = new HashMap<>();
        // The panel keeps its state in this map through the two calls below.
        SearchAndReplacePanel sarp = SearchAndReplacePanel.getSearchAndReplacePanel(new ISessionState() {
            public Serializable getObjectFromState(String key) {
                return map.get(key);
            }

            public void putObjectInState(String key, Serializable value) {
                map.put(key, value);
            }
        });
        JDialog dlg = show(sarp);
        // The first combo found is taken as the search field and the other one as the replace
        // field.
        PrefillMenuCombo search = Gui.find(dlg, PrefillMenuCombo.class, c -> true);
        PrefillMenuCombo replace = Gui.find(dlg, PrefillMenuCombo.class, c -> c != search);
        Gui.run(() -> {
            ((JTextField) search.getEditor().getEditorComponent()).setText("needle");
            ((JTextField) replace.getEditor().getEditorComponent()).setText("pin");
            Gui.<JCheckBox>button(dlg, "Match case").setSelected(true);
        });
        // Replace closes the dialog and records a replace action that is not canceled.
        Gui.click(Gui.button(dlg, "Replace"));
        assertFalse(dlg.isShowing());
        assertTrue(sarp.isReplaceAction());
        assertFalse(sarp.isCanceled());
        assertEquals("needle", sarp.getSearchText());
        assertEquals("pin", sarp.getReplaceText());
        assertTrue(sarp.isCaseSensitive());
        assertFalse(sarp.isRegEx());
        assertFalse(sarp.isSearchForSelectedTextOnly());

        // shown again, Close cancels
        JDialog again = show(sarp);
        Gui.click(Gui.button(again, "Close"));
        assertTrue(sarp.isCanceled());
        assertFalse(sarp.isReplaceAction());

        // The button is looked up in the panel itself, since the dialog has already closed.
        sarp.setSearchAndReplaceEnabled(false);
        assertFalse(Gui.<JButton>button(sarp, "Replace").isEnabled());
    }
}
