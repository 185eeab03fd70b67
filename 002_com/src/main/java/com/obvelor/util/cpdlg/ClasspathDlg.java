package com.obvelor.util.cpdlg;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.WindowConstants;

/**
 * Dialog for selecting/browsing classes from a classpath.
 * To use, just setup your filter criteria and call getClassFromUser to get the class name;
 * To add additional buttons, pass them to the addButton method.
 * ClasspathDlg stores bounds of the last closed dialog and reuses them.
 */
public class ClasspathDlg extends JDialog
{
    /**
     * classes only.
     */
    @NonNls public static final String CLASSES_ONLY     = "class";
    /**
     * class and xml.
     */
    @NonNls public static final String CLASSES_AND_XML  = "classxml";
    /**
     * no filter.
     */
    public static final String NO_FILTER                = null;

    // class bounds
    /**
     * last bounds.
     */
    private static Rectangle lastBounds                 = null;

    /**
     * Alias of this, used by refresh to repaint.
     */
    private ClasspathDlg      me                        = this;
    private ClasspathFilter   filter                    = null;
    private ClasspathTree     treePanel                 = null;
    /**
     * Only close sets this, so it stays false unless a close path ran with OK.
     */
    private boolean           isAllOk                   = false;
    /**
     * Kept so that close can detach the listener from the tree.
     */
    private MouseListener     mousel;

    /**
     * Button panel.
     */
    private JPanel            buttonPanel;

    /**
     * Custom buttons.
     */
    private List<JButton> customButtons = new ArrayList<JButton>();

    /**
     * Builds a list of packages.
     * This is slow, so if you have the error to show right away it's better to call when you create the dialog.
     */
    public static void prepareForUse()
    {
        // The parser object is created but not kept; the first argument is false here and true in
        // forceClasspathRefresh.
        new ThreadedParser(false, PackageBrowser.getDefaultInstance());
    }

    /**
     * Builds a list of packages.
     * This is slow, so if you have the error to show right away it's better to call when you create the dialog.
     * @param packageBrowser package browser
     */
    public void prepareForUse(PackageBrowser packageBrowser)
    {
        new ThreadedParser(false, packageBrowser);
    }

    // ---------------------------

    /**
     * Forces Classpath refresh.
     */
    public static void forceClasspathRefresh()
    {
        new ThreadedParser(true, PackageBrowser.getDefaultInstance());
    }

    /**
     * Forces Classpath refresh.
     * @param packageBrowser package browser instance
     */
    public void forceClasspathRefresh(PackageBrowser packageBrowser)
    {
        new ThreadedParser(true, packageBrowser);
    }

    // ---------------------------

    /**
     * Creates modal Component in the middle of given one.
     * @param ownerComponent Comp
     * @param filter Filter
     * @return Created one.
     */
    public static ClasspathDlg makeClasspathDlg(Component ownerComponent, ClasspathFilter filter)
    {
        // The dialog is parented to the window that contains the given component.
        return new ClasspathDlg(SwingMisc.getOwnerWindow(ownerComponent), filter);
    }

    /**
     * Creates modal Component in the middle of specified window.
     * @param parent parent
     * @param filter Filter
     */
    private ClasspathDlg(Window parent, ClasspathFilter filter)
    {
        super(parent);
        // The filter must be set before setup, because setup builds the tree from it.
        setClasspathFilter(filter);
        setTitle(ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.2"));
        setup();
    }

    /**
     * Simple call to get a selected class.
     * @return instance
     */
    public ClassReference getClassReferenceFromUser()
    {
        // Because the dialog is modal, setVisible blocks until close disposes it; the result is
        // read only after that.
        setModal(true);
        // lastBounds is static, so every dialog reuses the size and place of the last one closed.
        // Only the first dialog is packed.
        if (lastBounds != null)
        {
            setBounds(lastBounds);
        } else {
            pack();
        }

        setVisible(true);

        if (!isAllOk())
        {
            return null;
        } else
        {
            // The selection is read after dispose. Since OK closes without checking the selection,
            // null means either cancel or no class selected.
            return treePanel.getCurrentJavaClass();
        }
    }

    /**
     * Simple call to get a selected class.
     * @return instance
     */
    public String getClassFromUser()
    {
        ClassReference cj = getClassReferenceFromUser();
        if (cj == null)
        {
            return null;
        }
        return cj.getName();
    }

    /**
     * Sets the filter to use.
     * @param classpathFilter The filter to set.
     */
    public void setClasspathFilter(ClasspathFilter classpathFilter)
    {
        // The new filter takes effect only when setup next builds a tree; an existing tree keeps
        // the old one.
        this.filter = classpathFilter;
    }

    /**
     * Do setup.
     */
    protected void setup()
    {
        // Centers it to the parent
        setLocationRelativeTo(getOwner());

        Container contentPane = getContentPane();
        // setup runs again on every refresh, so the pane is cleared first to avoid stacking
        // duplicate trees and button rows.
        contentPane.removeAll();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // The tree cell in column 0 takes all spare width and height. The button row added later
        // gets no vertical weight.
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 5, 0, 5);

        treePanel = new ClasspathTree(filter);
        treePanel.render();

        JTree tree = treePanel.getTree();
        mousel = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                // Only a left double-click on a node with a class closes with OK; double-clicks on
                // package nodes do nothing here.
                if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 &&
                    evt.getClickCount() == 2 &&
                    treePanel.getCurrentJavaClass() != null)
                {
                    close(true);
                }
            }
        };
        tree.addMouseListener(mousel);
        contentPane.add(treePanel, gbc);

        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton refresh = new JButton(
                ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.3"));
        buttonPanel.add(refresh);
        refresh.setToolTipText(ModuleITKOUtils.resources.get(
                "autogen.util.cpdlg.ClasspathDlg.str.4"));
        refresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refresh();
            }
        });

        JButton okButton = new JButton(
                ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.5"));
        buttonPanel.add(okButton);
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(true);
            }
        });

        JButton cancelButton = new JButton(
                ModuleITKOUtils.resources.get("autogen.util.cpdlg.ClasspathDlg.str.6"));
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(false);
            }
        });

        // The window's close box is routed through close(false), so bounds are saved and the
        // listener removed just as for Cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                close(false);
            }
        });

        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        // Added below the tree because gridy stays RELATIVE and gridx stays 0.
        contentPane.add(buttonPanel, gbc);

        // setup creates a fresh buttonPanel, so custom buttons are re-added here after a refresh.
        // They appear after Cancel.
        for(JButton button : customButtons)
        {
            buttonPanel.add(button);
        }
    }

    /**
     * Refresh the browser.
     */
    public void refresh()
    {
        // The filter rescans and renders its tree before setup builds a new tree panel from it.
        filter.refresh();
        setup();

        // Forces an immediate repaint of the rebuilt content.
        me.paint(getGraphics());
        me.paintAll(getGraphics());
    }

    /**
     * Adds the button.
     * @param button Button
     */
    public void addButton(JButton button)
    {
        // The button is recorded so that setup can re-add it after a refresh. buttonPanel already
        // exists because the constructor ran setup.
        customButtons.add(button);
        buttonPanel.add(button);
        JComponent jComponent = (JComponent) getContentPane();
        jComponent.revalidate();
        jComponent.repaint();
    }

    /**
     * Returns the Classpath Tree.
     * @return Tree
     */
    public ClasspathTree getClasspathTree()
    {
        return treePanel;
    }

    /**
     * The result of the dialog.
     * @return true if "OK" was hit.
     */
    public boolean isAllOk()
    {
        return isAllOk;
    }

    /**
     * Closes the dialog.
     * @param isOk Determines whether the dialog is passed ok or not
     */
    private void close(boolean isOk)
    {
        isAllOk = isOk;
        // Stored statically so the next dialog of this class opens with the same bounds.
        lastBounds = getBounds();
        // Detached before dispose so the tree holds no reference back to this dialog.
        treePanel.getTree().removeMouseListener(mousel);
        this.dispose();
    }

    /**
     * command line test.
     * @param args args
     */
    @NonNls
    public static void main(String[] args)
    {
        try
        {
            JFrame f = new JFrame();
            f.setBounds(10, 10, 640, 480);
            f.setVisible(true);
            ClasspathFilter filter = new ClasspathFilter("Filter",
                                                         "class",
                                                         "com",
                                                         null,
                                                         false,
                                                         PackageBrowser.getDefaultInstance());
            ClasspathDlg dlg = new ClasspathDlg(f, filter);
            dlg.setTitle("Find Class...");
            String cn = dlg.getClassFromUser();
            System.out.println("Got class: " + cn);
            // Exits explicitly because the visible frame would otherwise keep the JVM running.
            System.exit(0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
