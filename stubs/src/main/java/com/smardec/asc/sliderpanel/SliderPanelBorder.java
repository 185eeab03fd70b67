/*
 * Stand-in for the SliderPanelBorder of the smardec Allround Swing Components (not served by any registry): a
 * 3-pixel raised edge on the side of a slider panel that faces the centre (orientation 1 left, 2 right, 3 top,
 * 4 bottom), and optionally plain lines of the given width on the other sides.
 */
package com.smardec.asc.sliderpanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class SliderPanelBorder extends AbstractBorder
{
    private static final int EDGE = 3;

    private final int sliderOrientation;
    private final boolean drawOtherBorders;
    private final int otherBorderWidth;

    public SliderPanelBorder(int sliderOrientation, boolean drawOtherBorders, int otherBorderWidth)
    {
        this.sliderOrientation = sliderOrientation;
        this.drawOtherBorders = drawOtherBorders;
        this.otherBorderWidth = otherBorderWidth;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        int o = drawOtherBorders ? otherBorderWidth : 0;
        insets.left = sliderOrientation == 2 ? EDGE : o;
        insets.right = sliderOrientation == 1 ? EDGE : o;
        insets.top = sliderOrientation == 4 ? EDGE : o;
        insets.bottom = sliderOrientation == 3 ? EDGE : o;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Insets in = getBorderInsets(c);
        g.setColor(UIManager.getColor("controlShadow"));
        g.fillRect(x, y, in.left, height);
        g.fillRect(x + width - in.right, y, in.right, height);
        g.fillRect(x, y, width, in.top);
        g.fillRect(x, y + height - in.bottom, width, in.bottom);
        // the edge facing the centre gets a highlight line, so it reads as a grip
        g.setColor(UIManager.getColor("controlHighlight"));
        switch (sliderOrientation) {
            case 1:
                g.drawLine(x + width - EDGE, y, x + width - EDGE, y + height - 1);
                break;
            case 2:
                g.drawLine(x, y, x, y + height - 1);
                break;
            case 3:
                g.drawLine(x, y + height - EDGE, x + width - 1, y + height - EDGE);
                break;
            case 4:
                g.drawLine(x, y, x + width - 1, y);
                break;
            default:
                break;
        }
    }
}
