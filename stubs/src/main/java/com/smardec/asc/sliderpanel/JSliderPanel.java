/*
 * Stand-in for the JSliderPanel of the smardec Allround Swing Components (not served by any registry): an edge panel
 * whose first child is a title bar (a label, then a panel holding an icon-only button that slides the content in and
 * out). It stays hidden until content is added.
 */
package com.smardec.asc.sliderpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class JSliderPanel extends JPanel
{
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JToggleButton slide = new JToggleButton(new Arrow());

    public JSliderPanel()
    {
        super(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(slide);
        titleBar.add(new JLabel(), BorderLayout.CENTER);
        titleBar.add(buttons, BorderLayout.EAST);
        add(titleBar, BorderLayout.NORTH);
        slide.addActionListener(e -> {
            for (Component c : getComponents()) {
                if (c != titleBar) {
                    c.setVisible(!slide.isSelected());
                }
            }
            revalidate();
        });
        setVisible(false);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index)
    {
        super.addImpl(comp, comp == titleBar ? constraints : BorderLayout.CENTER, index);
        if (comp != titleBar) {
            setVisible(true);
        }
    }

    /** A small triangle pointing up while the content shows, down while it is slid in. */
    private final class Arrow implements Icon
    {
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            boolean in = slide.isSelected();
            g.setColor(c.getForeground());
            g.fillPolygon(new int[] {x + 1, x + 9, x + 5}, in ? new int[] {y + 3, y + 3, y + 7} : new int[] {y + 7, y + 7, y + 3}, 3);
        }

        public int getIconWidth()
        {
            return 10;
        }

        public int getIconHeight()
        {
            return 10;
        }
    }
}
