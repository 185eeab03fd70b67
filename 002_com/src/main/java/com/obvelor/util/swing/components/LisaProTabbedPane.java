/*
 * Tabbed pane that can add tabs whose header is a panel holding the title label with a pro icon to
 * its right; addProTab returns that header so its label can be reached through getLabel.
 */
package com.obvelor.util.swing.components;

import com.obvelor.util.swing.controls.LisaProLabel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class LisaProTabbedPane extends JTabbedPane {

    public LisaProTabbedPane(final int tabPlacement) {
        super(tabPlacement);
    }

    public LisaProTabLabel addProTab(final String title, final JComponent content)
    {
        addTab(title, content);
        final LisaProTabLabel component = new LisaProTabLabel(title);
        // addTab appends, so the last index is the tab just added.
        setTabComponentAt(getTabCount() - 1, component);
        return component;
    }

    public static class LisaProTabLabel extends JPanel
    {
        private final JLabel label;

        public LisaProTabLabel(final String title)
        {
            // Two-pixel horizontal gap between the title and the icon.
            super(new BorderLayout(2, 0));
            // Not opaque, so the tab's own background shows behind the header.
            setOpaque(false);

            label = new JLabel(title);
            add(label, BorderLayout.CENTER);
            add(new JLabel(LisaProLabel.PRO_LABEL_ICON), BorderLayout.EAST);
        }

        public JLabel getLabel()
        {
            return label;
        }
    }
}
