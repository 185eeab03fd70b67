/*
 * Builds a slider panel container and then adjusts the parts the library constructor created. Each
 * of the four sliders gets a border subclass that paints only on displays with enough color depth,
 * and the icon-only buttons of the bottom slider stop filling their content area. Both changes run
 * once, in the constructor, after the superclass has created the sliders.
 */
package com.obvelor.util.swing.controls;

import com.smardec.asc.sliderpanel.JSliderPanel;
import com.smardec.asc.sliderpanel.JSliderPanelContainer;
import com.smardec.asc.sliderpanel.SliderPanelBorder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * A slider panel container with custom slider borders and adjusted control buttons.
 *
 */
public class ITKOJSliderPanelContainer extends JSliderPanelContainer {

    private static final Logger logger = Logger.getLogger(ITKOJSliderPanelContainer.class);

    public ITKOJSliderPanelContainer() {
        fixBorders();
        fixControlButtons();
    }

    /**
     * Icon-only control buttons of the bottom slider are drawn without a filled content area.
     */
    private void fixControlButtons() {
        // Walks a fixed path inside the bottom slider: its first child, then that child's second
        // child, whose direct children are checked. The count and instanceof tests make it change
        // nothing if the structure differs, and buttons with any text keep their filled area.
        final JSliderPanel bottomSlider = getBottomSlider();
        if (bottomSlider.getComponentCount() > 0 && bottomSlider.getComponent(0) instanceof JComponent) {
            final JComponent panel = (JComponent)bottomSlider.getComponent(0);
            if (panel.getComponentCount() > 1 && panel.getComponent(1) instanceof JComponent) {
                final JComponent panelComponent = (JComponent)panel.getComponent(1);
                for (Component component : panelComponent.getComponents()) {
                    if (component instanceof AbstractButton) {
                        final AbstractButton button = (AbstractButton)component;
                        if (button.getIcon() != null && (button.getText() == null || button.getText().length() == 0)) {
                            button.setContentAreaFilled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Installs slider borders that are painted only at a color depth of at least 24 bits per pixel;
     * otherwise a debug message is logged.
     */
    private void fixBorders() {
        // Orientation codes 1 to 4 go to the left, right, top and bottom sliders in that order;
        // false and 0 turn off the other borders and give them width 0.
        getLeftSlider().setBorder(new ITKOSliderPanelBorder(1, false, 0));
        getRightSlider().setBorder(new ITKOSliderPanelBorder(2, false, 0));
        getTopSlider().setBorder(new ITKOSliderPanelBorder(3, false, 0));
        getBottomSlider().setBorder(new ITKOSliderPanelBorder(4, false, 0));
    }

    private static class ITKOSliderPanelBorder extends SliderPanelBorder {

        public ITKOSliderPanelBorder(int sliderOrientation, boolean drawOtherBorders, int otherBorderWidth) {
            super(sliderOrientation, drawOtherBorders, otherBorderWidth);
        }

        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
            final Graphics2D graphics2D = (Graphics2D)graphics;
            // Bits per pixel of the device being drawn on: a 16-bit display skips painting, while
            // 24- or 32-bit displays paint normally.
            final int pixelSize = graphics2D.getDeviceConfiguration().getColorModel().getPixelSize();
            if (pixelSize >= 24) {
                super.paintBorder(component, graphics, x, y, width, height);
            } else {
                // The level check keeps the message string from being built when debug logging is
                // off.
                if (logger.isDebugEnabled()) {
                    logger.debug("ITKOSliderPanelBorder: border will not be painted because bits per pixel is too low (try using 32-bit color depth): " + pixelSize);
                }
            }
        }
    }
}
