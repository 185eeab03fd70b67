/*
 * Paints Hyperlink buttons as link text through one shared delegate instance. The text takes the
 * rollover color and an underline while the mouse is over it, and an underline while it is armed
 * or whenever the button asks to be always underlined. Pressed-state filling is suppressed, and
 * focus is drawn as a dashed rectangle around the text only.
 */
package com.obvelor.util.swing.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalButtonUI;

final class HyperlinkUI extends MetalButtonUI {

  private static final HyperlinkUI ui = new HyperlinkUI();

  public static ComponentUI createUI(JComponent component) {
    return ui;
  }

  /**
   * Assumes the component is a Hyperlink; the cast fails for any other button.
   */
  protected void paintText(Graphics g, JComponent component, Rectangle textRect, String text) {
    Hyperlink button = (Hyperlink)component;
    ButtonModel model = button.getModel();

    FontMetrics fm = g.getFontMetrics();
    Color tc=button.getForeground(), rc=button.getRolloverColor();
    // The baseline sits the font's maximum ascent below the top of the text rectangle.
    int baseline = textRect.y + fm.getMaxAscent();

    if(model.isEnabled()) {
        boolean armed  = model.isArmed();
        boolean au     = button.isAlwaysUnderlined();
        boolean ro     = model.isRollover();
        
        // The rollover color replaces the foreground only when one is set and the mouse is over
        // the link or it is always underlined; being armed alone underlines without recoloring.
        g.setColor((rc!=null && (ro||au) ? rc : tc));
        BasicGraphicsUtils.drawString(g, text, model.getMnemonic(),
                                      textRect.x, baseline);

        if(armed || ro || au) {
          LineMetrics lm = fm.getLineMetrics(text, g);
          underline((Graphics2D)g, lm, textRect.x, textRect.width, baseline);
        }
        // Leaves the foreground as the current color for whatever paints next.
        g.setColor(tc);
    } else {
        g.setColor(getDisabledTextColor());
        BasicGraphicsUtils.drawString(g, text, model.getMnemonic(),
                                      textRect.x, baseline);
    }
  }

  private void underline(Graphics2D g2, LineMetrics lm, int x, int l, int bl) {
     // The line sits 2 pixels below the font's own underline position, uses the font's underline
     // thickness, and the previous stroke is put back afterwards.
     float y  = bl + lm.getUnderlineOffset() + 2f;
     Line2D line = new Line2D.Float(x, y, x+l, y);
     Stroke old  = g2.getStroke();
     g2.setStroke(new BasicStroke(lm.getUnderlineThickness()));
     g2.draw(line);
     g2.setStroke(old);
  }

  /**
   * Empty, so pressing draws no fill behind the link.
   */
  protected void paintButtonPressed(Graphics g, AbstractButton button) {}

  /**
   * Only reached when focus painting is on, which the Hyperlink constructor turns off.
   */
  protected void paintFocus(Graphics g, AbstractButton button, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    BasicGraphicsUtils.drawDashedRect(g, textRect.x, textRect.y, textRect.width, textRect.height);
  }
}
