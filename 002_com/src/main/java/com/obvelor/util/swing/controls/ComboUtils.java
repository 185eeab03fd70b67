/*
 * Sizing helpers for combo boxes. setupCombo pins a combo's minimum and preferred width to a fixed
 * value, 65 pixels unless one is given, and keeps its height. It then attaches a popup listener
 * that widens the drop-down so long entries are not cut off while the closed combo stays narrow.
 * Parallel overloads handle JComboBox and PrefillMenuCombo, and the PrefillMenuCombo listener also
 * moves its popup menu to stay on screen. getFitsStringDimension measures a string using a
 * throwaway combo.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.PrefillMenuCombo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.annotation.Nullable;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Some combo utilities.
 */
public class ComboUtils {

  @NonNls
  public static final String copyrightNotice = "Copyright 2013 Example Software. All rights reserved";

  public static void setupCombo(JComboBox combo) {
    setupCombo(combo, 65);
  }

  /**
   * Only the widths change; the heights come from the combo's current sizes. Each call adds
   * another popup listener, so calling it twice on one combo registers two.
   */
  public static void setupCombo(JComboBox combo, int width) {
    Dimension pref = combo.getPreferredSize();
    Dimension min = combo.getMinimumSize();
    combo.setMinimumSize(new Dimension(width, min.height));
    combo.setPreferredSize(new Dimension(width, pref.height));
    setupCombo0(combo);
  }

  /**
   * Gets the needed dimension to make the longest line fit without wrapping
   * @param s - the string
   * @param bufferWidth - extra width added to the preferred width
   * @return the Dimension needed using the bufferWidth
   */
  public static Dimension getFitsStringDimension(String s, int bufferWidth) {
    if (s == null) {
      s = " ";
    }
    // A throwaway combo holding the single item gives the look-and-feel's preferred size for that
    // text. A null string is measured as one space, so the height is still one line. Example: a
    // preferred width of 80 with bufferWidth 20 gives 100.
    JComboBox temp = new JComboBox();
    temp.addItem(s);
    Dimension returnVal = temp.getPreferredSize();
    returnVal.width += bufferWidth;
    return returnVal;
  }

  private static void setupCombo0(JComboBox comboBox) {
    comboBox.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        JComboBox box = (JComboBox) event.getSource();
        ComboBoxUI ui = box.getUI();
        // get parts of popup.
        Object comp = ui.getAccessibleChild(box, 0);
        // Only the basic popup is handled. If a look-and-feel's first accessible child is
        // something else, the popup keeps its normal size.
        if (!(comp instanceof BasicComboPopup)) {
          return;
        }
        BasicComboPopup popup = (BasicComboPopup) comp;
        JScrollPane scrollPane = findScrollPane(popup);
        if (scrollPane != null) {
          // The width starts at the UI's preferred width and grows to the list's preferred width.
          // It gains a scrollbar width when the list is taller than the scroll pane, and never
          // drops below the combo's current width. Example: UI 100, list 140, list taller,
          // scrollbar 15 gives 155.
          Dimension size = new Dimension();
          size.width = ui.getPreferredSize(box).width;
          size.height = scrollPane.getPreferredSize().height;
          if (size.width < popup.getList().getPreferredSize().width) {
            size.width = popup.getList().getPreferredSize().width;
          }
          if (popup.getList().getPreferredSize().height > scrollPane.getPreferredSize().height) {
            size.width += scrollPane.getVerticalScrollBar().getPreferredSize().getWidth();
          }
          if (size.width < box.getSize().width) {
            size.width = box.getSize().width;
          }
          // Preferred, actual and maximum size are all set so the popup's layout takes the new
          // width.
          scrollPane.setPreferredSize(size);
          scrollPane.setSize(size);
          scrollPane.setMaximumSize(size);
        }

      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
        // do nothing
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
        // do nothing
      }

      @Nullable
      private JScrollPane findScrollPane(BasicComboPopup popup) {
        // Returns the first JScrollPane child of the popup, or null if there is none.
        for (Component c : popup.getComponents()) {
          if (c instanceof JScrollPane) {
            return (JScrollPane) c;
          }
        }
        return null;
      }
    });
  }

  public static void setupPrefillCombo(PrefillCombo prefillCombo) {
    setupPrefillCombo(prefillCombo, 65);
  }

  public static void setupPrefillCombo(PrefillCombo prefillCombo, int width) {
    // PrefillCombo applies the width itself; only its inner combo gets the popup listener.
    prefillCombo.setPreferredAndMinComboWidth(width);

    PrefillMenuCombo comboBox = prefillCombo.getCombo();
    setupCombo0(comboBox);
  }

  public static void setupCombo(PrefillMenuCombo combo) {
    setupCombo(combo, 65);
  }

  public static void setupCombo(PrefillMenuCombo combo, int width) {
    Dimension pref = combo.getPreferredSize();
    Dimension min = combo.getMinimumSize();
    combo.setMinimumSize(new Dimension(width, min.height));
    combo.setPreferredSize(new Dimension(width, pref.height));
    setupCombo0(combo);
  }

  private static void setupCombo0(PrefillMenuCombo combo) {
    combo.addPrefilPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        Object comp = event.getSource();
        if (!(comp instanceof JPopupMenu)) {
          return;
        }

        JPopupMenu popupMenu = (JPopupMenu) comp;
        // Clearing the size pinned by the previous opening lets getPreferredSize measure the
        // current items again; otherwise it would return the size set last time.
        popupMenu.setPreferredSize(null);
        Dimension size = new Dimension();
        size.width = ((JPopupMenu) comp).getPreferredSize().width;
        size.height = popupMenu.getPreferredSize().height;
        // The menu is never narrower than the combo.
        if (size.width < combo.getSize().width) {
          size.width = combo.getSize().width;
        }
        popupMenu.setPreferredSize(size);
        popupMenu.setSize(size);
        popupMenu.setMaximumSize(size);

        // keep the popup below the invoker and inside the screen
        Component pnlTxt = popupMenu.getInvoker();
        if (pnlTxt != null) {
          // getLocationOnScreen needs the invoker to be showing, or Swing throws
          // IllegalComponentStateException.
          Point invokerOrigin = pnlTxt.getLocationOnScreen();
          int x = invokerOrigin.x;
          int y = invokerOrigin.y + pnlTxt.getHeight();
          // The bounds come from the screen that shows the invoker.
          Rectangle scrnBounds = pnlTxt.getGraphicsConfiguration().getBounds();
          // These are the right and bottom edges of that screen in global coordinates. This
          // matters with several monitors, where a screen's x or y is not 0.
          int scrnWidth = scrnBounds.x + scrnBounds.width;
          int scrnHeight = scrnBounds.y + scrnBounds.height;
          // Shifted left so the menu ends at the screen edge: with a right edge of 1920, x 1800
          // and width 200, x becomes 1720.
          if (x + popupMenu.getPreferredSize().width > scrnWidth) {
            x = scrnWidth - popupMenu.getPreferredSize().width;
          }
          if (y + popupMenu.getPreferredSize().height > scrnHeight) {
            // The popup is opened above the invoker: with the invoker at y 900 and a 200-pixel
            // popup, y becomes 700.
            y = invokerOrigin.y - popupMenu.getPreferredSize().height;
          }
          popupMenu.setLocation(x, y);
        }
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
        // do nothing
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
        // do nothing
      }
    });
  }
}
