/*
 * Stand-in for the JVerticalButton of the smardec Allround Swing Components (not served by any registry): a button
 * whose icon is drawn turned a quarter: to the left (counter-clockwise) when rotateLeft is non-zero, else to the right.
 */
package com.smardec.asc.rotate;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JButton;

public class JVerticalButton extends JButton
{
    private final int rotateLeft;

    public JVerticalButton(int rotateLeft)
    {
        this.rotateLeft = rotateLeft;
    }

    @Override
    public void setIcon(Icon icon)
    {
        super.setIcon(icon == null ? null : new Turned(icon));
    }

    private final class Turned implements Icon
    {
        private final Icon icon;

        Turned(Icon icon)
        {
            this.icon = icon;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            if (rotateLeft != 0) {
                g2.translate(x, y + icon.getIconWidth());
                g2.rotate(-Math.PI / 2);
            } else {
                g2.translate(x + icon.getIconHeight(), y);
                g2.rotate(Math.PI / 2);
            }
            icon.paintIcon(c, g2, 0, 0);
            g2.dispose();
        }

        public int getIconWidth()
        {
            return icon.getIconHeight();
        }

        public int getIconHeight()
        {
            return icon.getIconWidth();
        }
    }
}
