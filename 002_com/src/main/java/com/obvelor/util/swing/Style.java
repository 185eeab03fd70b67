/*
 * Keeps global colours in static fields and applies them to components and panels. The setters
 * change only what later styling calls apply; components already styled keep their colours.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class Style {

  //**** Globals ***//
  @NonNls
  private static Color background = UIManager.getColor("backgroundColor"); //$NON-NLS-1$
  private static Color foreground = Color.black;
  private static Color titleForeground = Color.black;

  // methods //
  public static void styleIt (Component c) {
    c.setBackground(background);
    c.setForeground(foreground);
  }

  public static void styleIt (TextMessage tm) {
    tm.applyColors(foreground, background);
  }

  public static void stylePanel (JPanel p, boolean border) {
    // Maps true to an empty title, which stylePanel draws as an outer box, and false to null,
    // which leaves the border unchanged.
    stylePanel(p, (border ? "" : null )); //$NON-NLS-1$
  }


  public static void stylePanel (JPanel p, String title) {
    p.setBackground(getBackground());
    // With a null title only the background is set; an empty title gives an outer box; any other
    // text becomes a group-box caption, for example "Options".
    if (title != null) {
      if (title.length() == 0)
        p.setBorder(Borders.createOuterBox());
      else
        p.setBorder(Borders.createGroupBox(title));
    }
  }

  //****** Accessors ****//

  public static Color getBackground() {
    return background;
  }

  public static void setBackground(Color background) {
    Style.background = background;
  }

  public static Color getForeground() {
    return foreground;
  }

  public static void setForeground(Color foreground) {
    Style.foreground = foreground;
  }
  
  public static Color getTitleForeground() {
    return titleForeground;
  }
  
  public static void setTitleForeground(Color foreground) {
    Style.titleForeground = foreground;
  }
  
}
