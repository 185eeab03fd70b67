/*
 * Stand-in for the JSliderPanelContainer of the smardec Allround Swing Components (not served by any registry): a
 * panel with a slider panel on each edge (BorderLayout); what is added with no constraint fills the centre.
 */
package com.smardec.asc.sliderpanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JSliderPanelContainer extends JPanel
{
    private final JSliderPanel left = new JSliderPanel();
    private final JSliderPanel right = new JSliderPanel();
    private final JSliderPanel top = new JSliderPanel();
    private final JSliderPanel bottom = new JSliderPanel();

    public JSliderPanelContainer()
    {
        super(new BorderLayout());
        add(left, BorderLayout.WEST);
        add(right, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(bottom, BorderLayout.SOUTH);
    }

    public JSliderPanel getLeftSlider()
    {
        return left;
    }

    public JSliderPanel getRightSlider()
    {
        return right;
    }

    public JSliderPanel getTopSlider()
    {
        return top;
    }

    public JSliderPanel getBottomSlider()
    {
        return bottom;
    }
}
