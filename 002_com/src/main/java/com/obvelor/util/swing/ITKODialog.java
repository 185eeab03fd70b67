package com.obvelor.util.swing;

import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.controls.BrowseForStreamButton;
import com.obvelor.util.swing.controls.ITKOJTable;
import com.obvelor.util.swing.controls.ITKOTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

/**
 * A helper class for dialogs
 */
public class ITKODialog {

    static Category cat = Category.getInstance("com.obvelor.lisa.util.swing.ITKODialog");

    /**
     * Create a blank dialog with all the standard stuff
     *
     * @param ownerComponent component that is going to 'own' this dialog.
     * @return the new dialog
     */
    public static JDialog makeDialog(Component ownerComponent) {
        // The owner is the window returned for the component. The dialog is positioned relative to
        // the component only when it is non-null, and otherwise keeps its default location.
        JDialog dlg = new MinDialog(SwingMisc.getOwnerWindow(ownerComponent));
        if (ownerComponent != null) {
            dlg.setLocationRelativeTo(ownerComponent);
        }
        return dlg;
    }

    /**
     * Adds 'enter' to button
     *
     * @param butt the Button
     */
    public static void addEnterToButton(JButton butt) {
        addKeyToButton(butt, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    /**
     * AddEscToButton
     *
     * @param butt
     */
    public static void addEscToButton(JButton butt) {
        addKeyToButton(butt, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    /**
     * Acts on the button set with setTarget. A key pressed while the focus owner is a table or tree
     * that reports its popup was recently showing is ignored, so it does not also press the button.
     */
    private static class ButtonListener extends SoftRefActionListener {

        @Override
		public void actionPerformed(Object target, ActionEvent e) {
            JButton butt = (JButton) target;
            Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focus != null && isOnFilterPopup(focus)) {
                return;
            }

            butt.doClick();
        }
    }


    /**
     * AddKeyToButton
     *
     * @param butt JButton
     * @param ks   KeyStroke
     */
    public static void addKeyToButton(JButton butt, KeyStroke ks) {
        ButtonListener bn = new ButtonListener();
        bn.setTarget(butt);
        // WHEN_IN_FOCUSED_WINDOW fires the key while any component in the button's window has
        // focus.
        butt.registerKeyboardAction(bn, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Only ITKOTree and ITKOJTable are checked, and any other component gives false.
     */
    private static boolean isOnFilterPopup(Component c) {
        if (c instanceof ITKOTree || c instanceof ITKOJTable) {
            boolean show;
            if (c instanceof ITKOJTable) {
                ITKOJTable tbl = (ITKOJTable) c;
                show = tbl.wasRecentlyShowing();
            } else {
                ITKOTree tree = (ITKOTree) c;
                show = tree.wasRecentlyShowing();
            }
            return show;
        } else {
            return false;
        }
    }

    /**
     * Key listener form of a binding, attached to each focusable component that is not a button.
     * It reacts to pressed and typed events but not to released ones.
     */
    static class ButtonBinder implements KeyListener {
        private JButton button;
        private KeyStroke ks;


        /**
         * ButtonBinder
         *
         * @param button JButton
         * @param ks     KeyStroke
         */
        public ButtonBinder(JButton button, KeyStroke ks) {
            this.button = button;
            this.ks = ks;
        }

        /**
         * getKs
         *
         * @return KeyStroke
         */
        public KeyStroke getKs() {
            return ks;
        }

        /**
         * @inheritDoc
         */
        @Override
		public void keyTyped(KeyEvent e) {
            testIt(e);
        }

        /**
         * @inheritDoc
         */
        @Override
		public void keyPressed(KeyEvent e) {
            testIt(e);
        }

        /**
         * @inheritDoc
         */
        @Override
		public void keyReleased(KeyEvent e) {
        }

        /**
         * While a combo box popup is open, the key is left to the combo box. A typed event
         * produces a character stroke, so a stroke built from a key code matches only the pressed
         * event and the button fires once. consume keeps the event from going further.
         */
        private void testIt(KeyEvent e) {
            Component c = (Component) e.getSource();
            if (c instanceof JComboBox) {
                if (((JComboBox) c).isPopupVisible()) {
                    return;
                }
            }
            KeyStroke tester = KeyStroke.getKeyStrokeForEvent(e);
            if (tester.equals(ks)) {
                if (isOnFilterPopup(c)) {
                    return;
                }
                button.doClick();
                e.consume();
            }
        }
    }

    /**
     * assignEnterEscButtons
     *
     * @param holder the panel to control
     * @param ok     optional button that if given will fire on enter
     * @param cancel optional button that if given will fire on esc
     */
    public static void assignEnterEscButtons(final Container holder,
                                             final JButton ok,
                                             final JButton cancel) {
        if (ok != null) {
            assignKeyStrokeToButton(
                    holder,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    ok);
        }
        if (cancel != null) {
            assignKeyStrokeToButton(
                    holder,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    cancel);
        }
    }

    /**
     * assignKeyStrokeToButton
     *
     * @param forPanel
     * @param ks
     * @param button
     */
    public static void assignKeyStrokeToButton(Container forPanel, KeyStroke ks, JButton button) {
        if (!Utilities.isJVMVersion14Plus()) {
            cat.debug("Key binding not supported on 1.3.1 b/c 1.3.1 doesn't support key binding");
            return;
        }

        final ButtonBinder bb = new ButtonBinder(button, ks);

        // Existing children are hooked now. Children added later are hooked by the container
        // listener. Removing a component does nothing, so it keeps its listener.
        for (int i = 0; i < forPanel.getComponentCount(); i++) {
            setKeyListener(forPanel.getComponent(i), bb);
        }
        forPanel.addContainerListener(new ContainerListener() {

            @Override
			public void componentAdded(ContainerEvent e) {
                // Only components added directly to forPanel raise this event. A component added
                // later inside a nested container is not hooked.
                setKeyListener(e.getComponent(), bb);
            }

            @Override
			public void componentRemoved(ContainerEvent e) {
            }

        });
    }

    //will do any containers and hook the text too
    private static void setKeyListener(Component c, ButtonBinder kl) {
        // Descends into every container first, then hooks the component itself. Buttons are never
        // hooked.
        if (c instanceof Container) {
            Container holder = (Container) c;
            for (int i = 0; i < holder.getComponentCount(); i++) {
                setKeyListener(holder.getComponent(i), kl);
            }
        }
        if (c.isFocusable() && !(c instanceof JButton)) {
            //if it already has this type of listener, just ret
            KeyListener[] keys = c.getKeyListeners();
            // At most one binder per keystroke on each component. A second binder for the same key
            // is skipped even when it targets a different button.
            for (int i = 0; i < keys.length; i++) {
                KeyListener key = keys[i];
                if (key instanceof ButtonBinder) {
                    ButtonBinder bb = (ButtonBinder) key;
                    if (bb.getKs().equals(kl.getKs())) {
                        return;
                    }
                }
            }

            c.addKeyListener(kl);
        }
    }

    /**
     * Clear the enter binding on the button
     *
     * @param component JComponent
     */
    public static void clearEnterBinding(Component component) {
        // Removes only ButtonBinder listeners. Bindings made with addKeyToButton are not listeners
        // and stay in place.
        clearKeyBindings(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    /**
     * Clear the bindings for the given keystroke
     *
     * @param component JComponent
     * @param keystroke identifies the code to clear
     */
    private static void clearKeyBindings(Component component, KeyStroke keystroke) {
        //will do any containers and hook the texts too
        if (component instanceof Container) {
            Container container = (Container) component;
            for (int loop = 0; loop < container.getComponentCount(); loop++) {
                clearKeyBindings(container.getComponent(loop), keystroke);
            }
        }
        // Mirrors setKeyListener. The container listener added by assignKeyStrokeToButton stays,
        // so components added later get the binding again.
        if (component.isFocusable() && !(component instanceof JButton)) {
            KeyListener[] listeners = component.getKeyListeners();
            for (int loop = 0; loop < listeners.length; loop++) {
                if (listeners[loop] instanceof ButtonBinder) {
                    ButtonBinder binder = (ButtonBinder) listeners[loop];
                    if (binder.getKs().equals(keystroke)) {
                        component.removeKeyListener(binder);
                    }
                }
            }
        }
    }

    /**
     * getAFile browser
     *
     * @param title    String
     * @param save     boolean
     * @param parent   from which to do this
     * @param asXML    Whether to offer an XML/HTML filter instead of a CSV filter
     * @return File
     * @throws Exception
     */
    public static File getAFile(String title, boolean save, Component parent, boolean asXML) throws Exception {
        // Opens in the path returned by getLastPath(1), or in the chooser's default directory when
        // that path is empty.
        String path = BrowseForStreamButton.getLastPath(1);
        JFileChooser chooser;
        if (StrUtil.isEmpty(path)) {
            chooser = new JFileChooser();
        } else {
            chooser = new JFileChooser(path);
        }

        FileFilter sff;
        if (asXML) {
            sff = new SimpleFileFilter(new String[]{"xml", "html"},
                    ModuleITKOUtils.resources.get("cu.xmlhtmldocs"));
        } else {
            sff = new SimpleFileFilter(new String[]{"csv"},
                    ModuleITKOUtils.resources.get("cu.csvdocs"));
        }
        // Added alongside the chooser's default filters, so those remain selectable.
        chooser.addChoosableFileFilter(sff);
        if (title != null) {
            chooser.setDialogTitle(title);
        }

        File f = null;
        // Cancelling or closing returns null. Declining the overwrite prompt shows the chooser
        // again instead of returning.
        while (f == null) {
            int option;
            if (save) {
                option = chooser.showSaveDialog(parent);
            } else {
                option = chooser.showOpenDialog(parent);
            }
            if (option != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            // Got a file.
            f = chooser.getSelectedFile();
            if (save && f.exists()) {
                if (JOptionPane.showConfirmDialog(parent,
                        ModuleITKOUtils.resources.get("cu.fileOverwirte.ask"),
                        title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    cat.info(ModuleITKOUtils.resources.get("gui.cliutils.didnotoverwrite")
                            + " " + f.getPath());
                    f = null;
                }
            }
        }
        return f;

    }

    /**
     * A JDialog subclass that has a minimum size and will not make
     * itself any smaller. All attempts to do so will simply keep
     * the consistent.
     */
    private final static class MinDialog extends JDialog {

        /**
         * Creates an initially-invisible Dialog using
         * the specified owner Window.
         */
        MinDialog(final Window owner) {
            super(owner);
        }

        /**
         * If either dimension is below the minimum, the dialog grows to at least the minimum and
         * skips layout in this call. For example, a minimum of 300x200 and a current size of
         * 250x400 gives 300x400.
         */
        public void doLayout() {
            final Dimension size = getMinimumSize();
            if (getWidth() < size.width || getHeight() < size.height) {
                size.width = StrictMath.max(size.width, getWidth());
                size.height = StrictMath.max(size.height, getHeight());
                setSize(size);
            } else {
                super.doLayout();
            }
        }

    }
}
