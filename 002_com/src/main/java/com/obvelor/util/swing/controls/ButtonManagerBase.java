/*
 * Factory methods that build and style Swing buttons, toggle buttons and check boxes. Most public
 * overloads fill in defaults and funnel into getButton, getToggleButton, getActionToggleButton or
 * getCheckBox. Those create the component and pass it to setupButton for the shared styling: hand
 * cursor, a flat unfilled look, a small caption under the icon, the action command, the accessible
 * name and the listeners. makePlainTextButton and makeGutterButton skip setupButton and only set a
 * cursor or a tooltip.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.smardec.asc.rotate.JVerticalButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.annotation.Nullable;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Button manager.
 */
public abstract class ButtonManagerBase {

  /**
   * Zero margins so icon buttons sit tight around their icon; this one instance is passed by every
   * icon-button overload.
   */
  private static final Insets INSETS = new Insets(0, 0, 0, 0); 

  public static JButton makeIconButton(Icon icon) {
    return getButton(null, null, icon, null, null, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(Action action) {
    // Icon and command are read from the Action's SMALL_ICON and ACTION_COMMAND_KEY properties,
    // and a property of the wrong type throws ClassCastException. The Action is only added as an
    // ActionListener, so its enabled state and name are not bound to the button.
    return getButton(null, null, (Icon) action.getValue(Action.SMALL_ICON), (String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, Action action) {
    return getButton(null, tip, (Icon) action.getValue(Action.SMALL_ICON), (String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, Icon icon, Action action) {
    return getButton(null, tip, icon, (String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, Icon icon, ActionListener listener) {
    // With no command and no text, setupButton leaves the button's action command unset.
    return getButton(null, tip, icon, null, listener, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, Icon icon, @NonNls String cmd, ActionListener listener) {
    return getButton(null, tip, icon, cmd, listener, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, Icon icon) {
    return getButton(null, tip, icon, null, null, null, null, INSETS, null, null, false);
  }

  public static JButton makeIconButton(@Nullable String tip, @Nullable Icon icon, @Nullable @NonNls String cmd) {
    return getButton(null, tip, icon, cmd, null, null, null, INSETS, null, null, false);
  }

  public static JToggleButton makeIconToggleButton(@Nullable String tip, @Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd) {
    // iconOn becomes the selected icon and iconOff the normal one.
    return getToggleButton(null, tip, iconOn, iconOff, cmd, null, null, null, INSETS, null, null, false);
  }

  public static JButton makePlainTextButton(String text) {
    JButton jb = new JButton(text);
    // Unlike the other factories this keeps the look-and-feel's default border, fill and font;
    // only the cursor changes.
    jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return jb;
  }

  public static JButton getButton(@Nullable String text, @Nullable String tip, @Nullable Icon icon, @Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border, boolean paintBorder) {
    JButton jb = new JButton();
    setupButton(jb, text, tip, icon, null, cmd, al, fl, ml, insets, fg, paintBorder, border);
    return jb;
  }

  public static JToggleButton getToggleButton(@Nullable String text, @Nullable String tip, @Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border, boolean paintBorder) {
    JToggleButton jb = new JToggleButton();
    // The icons swap places here: iconOff is passed as the normal icon and iconOn as the selected
    // icon shown while the toggle is on.
    setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);
    return jb;
  }

  public static ActionToggleButton getActionToggleButton(@Nullable String text, @Nullable String tip, @Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border, boolean paintBorder) {
    ActionToggleButton jb = new ActionToggleButton();
    setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);
    return jb;
  }

  public static JCheckBox getCheckBox(@Nullable  String text, @Nullable String tip, @Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border, boolean paintBorder) {
		JCheckBox jb = new JCheckBox();
		setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);
		return jb;
	}

  public static JVerticalButton makeVerticalIconButton(String tip, Icon icon, ActionListener listener, int rotateLeft) {
    JVerticalButton button = new JVerticalButton(rotateLeft);
    // No insets are given, so this button keeps its default margin, unlike the makeIconButton
    // overloads.
    setupButton(button, null, tip, icon, null, null, listener, null, null, null, null, false, null);
    return button;
  }

  public static GutterButton makeGutterButton(String text, String tip, Icon icon, JComponent component, @Nullable JComponent titleComponent) {
    // GutterButton gets only the tooltip; none of setupButton's styling is applied.
    GutterButton button = new GutterButton(text, icon, component, titleComponent);
    if (tip != null) {
      button.setToolTipText(tip);
    }
    return button;
  }

  /**
   * Applies the shared styling to any AbstractButton. Every argument but jb may be null, and a
   * null one leaves that property untouched, except border, which falls back to an empty 2-pixel
   * border.
   */
  private static void setupButton(AbstractButton jb, @Nullable String text, @Nullable String tip, @Nullable Icon icon, @Nullable Icon iconOn, @Nullable String cmd, @Nullable ActionListener al, @Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, boolean paintBorder, @Nullable Border border) {
    jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if (fg != null) {
      jb.setForeground(fg);
    }
    if (border != null) {
      jb.setBorder(border);
    } else {
      jb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    if (icon != null) {
      jb.setIcon(icon);
      if (icon instanceof ImageIcon) {
        // An ImageIcon's description becomes the component name, so the button can be looked up by
        // name through its icon.
        jb.setName(((ImageIcon) icon).getDescription());
      }
    }
    if (iconOn != null) {
      jb.setSelectedIcon(iconOn);
    }
    if (tip != null) {
      jb.setToolTipText(tip);
    }
    // The action command prefers cmd and falls back to the caption text. With cmd null and text
    // "Save", listeners see "Save".
    if (cmd != null) {
      jb.setActionCommand(cmd);
    } else if (text != null) {
      jb.setActionCommand(text);
    }
    if (text != null) {
      jb.setText(text);
      // The caption is centered under the icon and drawn in a 10-point version of the button's
      // current font.
      jb.setHorizontalTextPosition(SwingConstants.CENTER);
      jb.setVerticalTextPosition(SwingConstants.BOTTOM);
      jb.setFont(jb.getFont().deriveFont(10.0f));
    }
    // The accessible name follows the same cmd-then-text rule as the action command.
    if (cmd != null) {
      jb.getAccessibleContext().setAccessibleName(cmd);
    } else if (text != null) {
      jb.getAccessibleContext().setAccessibleName(text);
    }
    if (insets != null) {
      jb.setMargin(insets);
    }
    if (cmd != null) {
      jb.getAccessibleContext().setAccessibleName(cmd);
    } else if (text != null) {
      jb.getAccessibleContext().setAccessibleName(text);
    }
    if (ml != null) {
      jb.addMouseListener(ml);
    }
    if (fl != null) {
      jb.addFocusListener(fl);
    }
    if (al != null) {
      jb.addActionListener(al);
    }
    // These steps run last so the button ends up flat: no focus ring, no opaque or filled
    // background, and a border drawn only when paintBorder is true.
    jb.setFocusPainted(false);
    jb.setOpaque(false);
    jb.setContentAreaFilled(false);
    jb.setBorderPainted(paintBorder);
  }

	/**
	 * Makes the protected fireActionPerformed public, so code outside the button can fire its
	 * action listeners directly with an event of its choosing.
	 */
	public static class ActionToggleButton extends JToggleButton {
		@Override
        public void fireActionPerformed(ActionEvent e) {
			super.fireActionPerformed(e);
		}
	}

}
