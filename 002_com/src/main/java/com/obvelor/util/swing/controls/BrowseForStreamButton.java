/*
 * Supplies file, classpath, directory and URL pickers for Swing forms, both as static helpers and
 * as a combo box or button that writes the picked value into a linked edit component. A combo
 * selection goes through doPopup to one browse routine, whose result handlePopupSelect copies into
 * the edit box and records as the last path. Last paths are kept per browse type in the session
 * state object from Dependencies, so later dialogs of the same type open where the previous one
 * ended. setDoClasspath and setDoURL swap the combo's item list, and getComponent then hands back
 * the combo or the plain button.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.PrefillComboPanel;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that can pop up a standard file browser.
 */
public class BrowseForStreamButton {

    /** Logger */
    protected static Log cat = LogFactory.getLog(BrowseForStreamButton.class.getName());
    
    /**
     * Combo entry for the directory browser, loaded from the resource bundle; the constructor
     * inserts it only when includeDirBrowser is set, and doPopup compares selections against it to
     * route to dir().
     */
    public static final String DIRECTORY_TYPE = ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.0", new String[] {});

    /**
     * Drop-down whose first item acts as its label; every other item starts one kind of browse.
     */
    private JComboBox browseCombo;
    private JButton browseButton;
    /**
     * Last value this instance browsed to, used as the start point when the edit box is empty or
     * names a missing file; kept apart from the session-wide last paths.
     */
    private String lastPath;
    private SimpleFileFilter fileFilter;
    /**
     * True for an open dialog, false for a save dialog; this changes the dialog mode, the
     * existence checks and whether an extension is added.
     */
    private boolean open;
    /**
     * Component whose text is read as the start point and overwritten with the result; only
     * JTextField, JComboBox and PrefillComboPanel are handled.
     */
    private Component editBox;
    /**
     * When true, file picks are returned as file URL strings rather than plain paths.
     */
    private boolean returnURL = false;
    private boolean doClasspath = true;
    private boolean doURL = true;
    
    public void setReturnURL(boolean returnURL) {
        this.returnURL = returnURL;
    }
    
    /**
     * Each of the four combinations of doClasspath and doURL maps to its own StreamHelp list, and
     * the whole combo model is replaced. An item that includeDirBrowser inserted earlier is
     * therefore not in the new model, and the sizing done in setupCombo is not redone.
     */
    public void setDoClasspath(boolean doClasspath) {
        this.doClasspath = doClasspath;
        String[] list;
        if (!doClasspath && !doURL) {
            list =  StreamHelp.TYPE_LIST_BF;
        } else if (!doClasspath && doURL) {
            list = StreamHelp.TYPE_LIST_BFC;
        } else if (doClasspath && !doURL) {
            list = StreamHelp.TYPE_LIST_BFU;
        } else {
            list = StreamHelp.TYPE_LIST;
        }
        browseCombo.setModel(new DefaultComboBoxModel<>(list));
    }

    /**
     * Mirrors setDoClasspath with the same four-way choice, so calling the two setters in either
     * order ends with the same list.
     */
    public void setDoURL(boolean doURL) {
        this.doURL = doURL;
        String[] list;
        if (!doClasspath && !doURL) {
            list =  StreamHelp.TYPE_LIST_BF;
        } else if (!doClasspath && doURL) {
            list = StreamHelp.TYPE_LIST_BFC;
        } else if (doClasspath && !doURL) {
            list = StreamHelp.TYPE_LIST_BFU;
        } else {
            list = StreamHelp.TYPE_LIST;
        }
        browseCombo.setModel(new DefaultComboBoxModel<>(list));
    }
    
    /**
     * Does the appropriate browsing dialog, depending on the <tt>type</tt>.
     */
    public static String doBrowserDialog(int type, boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo) {
        return doBrowserDialog(type, open, title, cur, fileFilter, closeTo, null);
    }
    
    /**
     * Does the appropriate browsing dialog, depending on the <tt>type</tt>.
     */
    public static String doBrowserDialog(int type, boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName) {
        // type 1 is the file system, 2 the classpath, 3 a URL
        if (!open && type != 0 && type != 1) {
            cat.error("We don't support save browsing for classpath or URL.");
            return null;
        }
        switch(type) {
            case 0:
            case 1:
                return browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName);
            case 2:
                return browseClasspath(title, cur, closeTo);
            case 3:
                return browseForURL(title, cur, closeTo);
        }
        return null;
    }

    /**
     * Opens a file browser.
     * @param open true for open, false for save
     * @param title title of the dialog
     * @param fileFilter FileFilter to filter on.
     * @param closeTo the component to automatically close to.
     * @return the filename selected.
     */
    static public String browseFilesystem(boolean open, String title, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName) {
        return browseFilesystem(open, title, null, fileFilter, closeTo, defaultSaveFileName);
    }
    
    /**
     * Opens a file browser.
     * @param open true for open, false for save
     * @param title title of the dialog
     * @param fileFilter FileFilter to filter on.
     * @param closeTo the component to automatically close to.
     * @return the filename selected.
     */
    static public String browseFilesystem(boolean open, String title, SimpleFileFilter fileFilter, Component closeTo) {
        return browseFilesystem(open, title, null, fileFilter, closeTo, null);
    }

    /**
     * Opens a file browser.
     * @param open true for open, false for save
     * @param title title of the dialog
     * @param cur the current value to init to.
     * @param fileFilter FileFilter to filter on.
     * @param closeTo the component to automatically close to.
     * @return the filename selected.
     */
    static public String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo) {
        return browseFilesystem(open, title, cur, fileFilter, closeTo, null);
    }
    
    /**
     * Opens a file browser.
     * @param open true for open, false for save
     * @param title title of the dialog
     * @param cur the current value to init to.
     * @param fileFilter FileFilter to filter on.
     * @param closeTo the component to automatically close to.
     * @return the filename selected.
     */
    static public String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName) {
        return browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName, false);
    }
    
    /**
     * Opens a file browser.
     * @param open true for open, false for save
     * @param title title of the dialog
     * @param cur the current value to init to.
     * @param fileFilter FileFilter to filter on.
     * @param closeTo the component to automatically close to.
     * @param doUrl whether to return a file url as a string. if <code>true</code> we return a file url. otherwise the filename.
     * @return the filename selected.
     */
    static public String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName, boolean doUrl) {
        // Picks a file with either the native AWT dialog or a JFileChooser, then normalises the
        // choice: it canonicalises the path, adds the filter's primary extension on save, checks
        // existence, asks before overwriting, records the directory as the type 1 last path and
        // can return the result as a file URL. Null means the user cancelled or a check failed.
        File shownFile = null;
        // A missing filter falls back to the shared XML filter, so the later getDescription and
        // getPrimaryExtension calls always have an object to work on.
        if (fileFilter == null) {
            fileFilter = getXMLFileFilter();
        }
        assert fileFilter != null;
        // With no start value, the last file directory is used unless a preferred directory is set
        // and the last path lies outside it. Example: last "/home/u/proj/tests" with preferred
        // "/home/u/proj" is kept, but last "/tmp" is replaced by "/home/u/proj".
        if (StrUtil.isEmpty(cur)) {
            cur = getLastPath(1);
            // check our preferred dir
            if (Dependencies.getSessionStateObj() != null
                    && Dependencies.getPreferredDirKey() != null) {
                String prefDir = (String) Dependencies.getSessionStateObj().getObjectFromState(Dependencies.getPreferredDirKey());
                if (prefDir != null) {
                    if (cur == null || !cur.startsWith(prefDir)) {
                        cur = prefDir;
                    }
                }
            }
        }
        if (StrUtil.isEmpty(title)) {
            title = open ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1", new String[] {}) : ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.2", new String[] {});
        }
        // Boolean.valueOf is true only for "true" in any case, so a missing or unrecognised
        // property value keeps the Swing chooser.
        if (Boolean.valueOf(EnvProperties.getProperty(LISA_UI_USE_NATIVE_FILE_DIALOG, "false"))) {
            Window window = SwingUtilities.getWindowAncestor(closeTo);
            FileDialog chooser;
            // FileDialog needs a Frame or Dialog owner, so the window holding closeTo is cast to
            // whichever of the two it is.
            if (window instanceof Frame) {
                chooser = new FileDialog((Frame) window);
            } else {
                chooser = new FileDialog((Dialog) window);
            }
            chooser.setDirectory(cur);
            // A filter with no description is not applied, in this branch or in the Swing branch
            // below.
            if (fileFilter.getDescription() != null) {
                chooser.setFilenameFilter(buildFilter(fileFilter));
            }
            chooser.setLocationRelativeTo(closeTo);
            chooser.setModal(true);
            chooser.setResizable(true);
            chooser.setMode(open ? FileDialog.LOAD : FileDialog.SAVE);
            if (!open && defaultSaveFileName != null) {
                chooser.setFile(defaultSaveFileName);
            }
            chooser.setTitle(title);
            // The dialog is modal, so setVisible blocks until the user closes it; getFile and
            // getDirectory then return null when the user cancelled.
            chooser.setVisible(true);
            String fileName = chooser.getFile();
            String dirName = chooser.getDirectory();
            if (fileName == null || dirName == null) {
                return null;
            }
            shownFile = new File(dirName, fileName);
        } else {
            // JFileChooser takes cur as its start directory; a default save name is preselected
            // even when opening.
            JFileChooser chooser = new JFileChooser(cur);
            if (null != defaultSaveFileName) {
                chooser.setSelectedFile(new File(defaultSaveFileName));
            }
            chooser.setDialogTitle(title);
            if (open) {
                chooser.setApproveButtonText(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1", new String[] {}));
            } else {
                chooser.setApproveButtonText(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.2", new String[] {}));
            }
            if (fileFilter.getDescription() != null) {
                chooser.addChoosableFileFilter(fileFilter);
            }
            int option = 0;
            if (open) {
                option = chooser.showOpenDialog(closeTo);
            } else {
                option = chooser.showSaveDialog(closeTo);
            }
            // Cancel, close and error all give something other than APPROVE_OPTION and end with
            // null.
            if (option != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            shownFile = chooser.getSelectedFile();
        }
        try {
            String newF = shownFile.getCanonicalPath();

            if (cat.isDebugEnabled()) {
                cat.debug("Lastpath is " + getLastPath(1));
            }
            if (StrUtil.isEmpty(newF)) {
                return null;
            }
            // if no extension and not open and our filter has the 
            // default then add it        
            String saveExtn = fileFilter.getPrimaryExtension();
            if (!open && !StrUtil.isEmpty(saveExtn)) {
                saveExtn = "." + saveExtn;
                if (!newF.endsWith(saveExtn)) {
                    newF += saveExtn;
                }
            }
            boolean exists = StreamHelp.checkFileStreamExists(newF);
            // On open, a name not found as given is tried once more below the last file directory;
            // if that also fails, the user sees an error and gets null.
            if (open && !exists) {
                // make absolute and try again               
                String checkThis = newF;

                if (!new File(newF).isAbsolute() && getLastPath(1) != null) {
                    checkThis = getLastPath(1) + "/" + newF;
                }
                exists = StreamHelp.checkFileStreamExists(checkThis);
                if (!exists) {
                    JOptionPane.showMessageDialog(closeTo, ModuleITKOUtils.resources.get("odd.notexist.error.arg1", new String[] {newF}), title, JOptionPane.ERROR_MESSAGE);
                    return null;
                } else {
                    // it was relative and now exists
                    newF = checkThis;
                }
            } else if (!open && exists) {
                int resp = JOptionPane.showConfirmDialog(closeTo, ModuleITKOUtils.resources.get("odd.overwrite.ask", new String[] {}), title, JOptionPane.YES_NO_OPTION);
                if (resp != JOptionPane.YES_OPTION) {
                    return null;
                }
            }
            // A relative new file on save is placed under the last file directory when one is
            // known.
            if (!open && !exists && !new File(newF).isAbsolute()) {
                if (getLastPath(1) != null) {
                    newF = getLastPath(1) + "/" + newF;
                }
            }
            // Recording happens only after every check has passed, so a cancelled or failed pick
            // leaves the stored directory unchanged.
            setLastPath(1, newF);
            // The URL form is built from the final path, after the extension and directory prefix
            // have been applied.
            if (doUrl) {
                return new File(newF).toURI().toURL().toString();
            } else {
                return newF;
            }
        } catch (IOException ioe) {
            cat.error("Could not read file name.", ioe);
            return null;
        }
    }

    /**
     * Walks up the parent chain until it reaches a Frame or Dialog; a null start, or a chain that
     * runs out, gives JOptionPane's shared root frame.
     */
    public static Window getWindowForComponent(Component parentComponent) throws HeadlessException {
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Adapts the File-based SimpleFileFilter to the AWT FilenameFilter interface by rebuilding a
     * File from the directory and name that FileDialog passes in.
     */
    public static FilenameFilter buildFilter(final SimpleFileFilter fileFilter) {
        FilenameFilter ff = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return fileFilter.accept(new File(dir, name));
            }
        };
        return ff;
    }

    /**
     * Opens a classpath browser.
     * @param title title of the dialog
     * @param cur current selected item.
     * @param closeTo the component to automatically close to.
     * @return the filename selected.
     */
    static public String browseClasspath(String title, String cur, Component closeTo) {
        // Opens the classpath tree without a filter, starting at cur or else at the stored type 2
        // last path, and returns the chosen entry's qualified name, which it also stores as the
        // new type 2 last path.
        ClasspathDlg dlg = ClasspathDlg.makeClasspathDlg(closeTo, ClasspathFilter.getNoFilter());
        dlg.setTitle(title);
        if (StrUtil.isEmpty(cur)) {
            cur = getLastPath(2);
        }
        if (!StrUtil.isEmpty(cur)) {
            dlg.getClasspathTree().setCurrentEntry(cur);
        }
        ClassReference pe = dlg.getClassReferenceFromUser();
        if (pe == null) {
            return null;
        }
        String s = pe.getQualifiedName();
        setLastPath(2, s);
        return s;
    }

    /**
     * Opens a URL browser.
     * @param title title of the dialog
     * @param cur current selected item.
     * @param closeTo the component to automatically close to.
     * @return the url selected.
     */
    static public String browseForURL(String title, String cur, Component closeTo) {
        // A null title becomes an empty string before it is passed to the input dialog.
        if (title == null) {
            title = "";
        }
        if (StrUtil.isEmpty(cur)) {
            String lp = getLastPath(3);
            if (!StrUtil.isEmpty(lp) && lp.indexOf("://") > -1) {
                cur = lp;
            }
        }
        String s = (String) JOptionPane.showInputDialog(closeTo, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.6", new String[] {}), title, JOptionPane.QUESTION_MESSAGE, null, null, cur);
        // Null means the input dialog was cancelled; any other text, even an empty string, is
        // stored and returned without checks.
        if (s == null) {
            return null;
        }
        setLastPath(3, s);
        return s;
    }
    
    /**
     * Opens a file or directory browser.
     * @param title title of the dialog
     * @param cur current selected item.
     * @param closeTo the component to automatically close to.
     * @return the File selected. May be a file or a directory.
     */
    static public File browseForFileOrDirectory(String title, String cur, Component closeTo) {
        return browseForDir(title, cur, closeTo, JFileChooser.FILES_AND_DIRECTORIES);
    }

    /**
     * Opens a directory browser.
     * @param title title of the dialog
     * @param cur current selected item.
     * @param closeTo the component to automatically close to.
     * @return the directory selected.
     */
    static public File browseForDirectory(String title, String cur, Component closeTo) {
        return browseForDir(title, cur, closeTo, JFileChooser.DIRECTORIES_ONLY);
    }

    private static final String LISA_UI_USE_NATIVE_FILE_DIALOG = "lisa.ui.useNativeFileDialog";

    /**
     * Opens a directory browser.
     */
    static private File browseForDir(String title, String cur, Component closeTo, int fileSelectionMode) {
        // The native branch ignores fileSelectionMode and relies on the macOS property to switch
        // the dialog into directory mode; it also does not record a last path.
        if (Boolean.valueOf(EnvProperties.getProperty(LISA_UI_USE_NATIVE_FILE_DIALOG, "false"))) {
            // on macOS this lets the native dialog select directories
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            Window window = SwingUtilities.getWindowAncestor(closeTo);
            FileDialog chooser;
            if (window instanceof Frame) {
                chooser = new FileDialog((Frame) window);
            } else {
                chooser = new FileDialog((Dialog) window);
            }
            chooser.setLocationRelativeTo(closeTo);
            chooser.setModal(true);
            chooser.setResizable(true);
            chooser.setMode(FileDialog.LOAD);
            chooser.setFile(cur);
            chooser.setTitle(title);
            chooser.setVisible(true);
            // Restored after the modal dialog returns, so later native file dialogs go back to
            // selecting files.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
            String fileName = chooser.getFile();
            String dirName = chooser.getDirectory();
            if (fileName == null || dirName == null) {
                return null;
            }
            return new File(dirName, fileName);
        }

        JFileChooser chooser = new JFileChooser();
        String curDir = cur;

        // Start directory order: cur when set, else the session's preferred directory, else ".",
        // the process working directory.
        if (StrUtil.isEmpty(cur)) {
            // use preferred. 
            if (Dependencies.getSessionStateObj() != null
                    && Dependencies.getPreferredDirKey() != null) {
                curDir = (String) Dependencies.getSessionStateObj().getObjectFromState(Dependencies.getPreferredDirKey());
            }
            if (StrUtil.isEmpty(curDir)) {
                curDir = ".";
            }
        }

        chooser.setCurrentDirectory(new java.io.File(curDir));
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(fileSelectionMode);
        if (chooser.showOpenDialog(closeTo) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /**
     * The editBox is expected to be one of the types getEditBoxText handles; the null filter is
     * replaced by the XML filter at the end of the full constructor.
     */
    public BrowseForStreamButton(boolean open, Component editBox) {
        this(open, null, editBox);
    }

    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox) {
        this(open, ff, editBox, false);
    }

    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox, boolean includeDirBrowser) {
        this(open, ff, editBox, includeDirBrowser, StreamHelp.TYPE_LIST);
    }
    
    /**
     * Builds the combo from types and sizes it to its widest item before the optional directory
     * entry is inserted at index 1, just after the label item. The combo listener and the button
     * both lead to browsing, and fileFilter gets its default last so later browses never see null.
     */
    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox, boolean includeDirBrowser, String[] types) {
        super();
        this.fileFilter = ff;
        this.editBox = editBox;
        this.open = open;
        browseCombo = new JComboBox<>(types);
        setupCombo(browseCombo);
        if (includeDirBrowser) {
            browseCombo.insertItemAt(DIRECTORY_TYPE, 1);
        }
        browseCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, because a change of selection fires a
                // DESELECTED event for the old item as well.
                if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() != null) {
                    doPopup((String) e.getItem());
                }
            }
        });
        browseButton = new JButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.7", new String[] {}));
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fileSystem();
            }
        });
        if (fileFilter == null) {
            fileFilter = getXMLFileFilter();
        }
    }

    /**
     * Returns the component (a combo-box if classpath or URL browsing is enabled, otherwise a button)
     */
    public Component getComponent() {
        // With both classpath and URL browsing switched off only file browsing is left, so the
        // plain button is returned in place of the combo.
        if (doURL || doClasspath) {
            // The renderer is applied when the component is fetched, so setIcons has to be called
            // before getComponent to take effect.
            if (cellRenderer != null && browseCombo != null) {
                browseCombo.setRenderer(cellRenderer);
            }
            return browseCombo;
        } else {
            return browseButton;
        }
    }

    public void setFileFilter(SimpleFileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * Package-visible renderer built by setIcons; it stays null, and the combo keeps its default
     * renderer, until setIcons is called.
     */
    BrowseComboCellRenderer cellRenderer;

    /**
     * Set different icons for different types.
     */
    public void setIcons(javax.swing.ImageIcon file, javax.swing.ImageIcon cpath, javax.swing.ImageIcon url) {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url);
    }

    /**
     * Set different icons for different types.
     */
    public void setIcons(javax.swing.ImageIcon file, javax.swing.ImageIcon cpath, javax.swing.ImageIcon url, javax.swing.ImageIcon dir) {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url, dir);
    }

    /**
     * Maps the chosen text to a browse action by comparing it with the StreamHelp.TYPE_LIST
     * entries and the directory entry, so it depends on those strings matching the combo items
     * exactly.
     */
    private void doPopup(String item) {
        // Index 0 is the label item; this early return also absorbs the event fired when the
        // selection is reset below.
        if (item.equals(StreamHelp.TYPE_LIST[0])) {
            // first entry is the combo's own label
            return;

        }

        if(item.equals(DIRECTORY_TYPE)) {
            dir();
        }
        else if (item.equals(StreamHelp.TYPE_LIST[1])) {
            fileSystem();
        } else if (item.equals(StreamHelp.TYPE_LIST[2])) {
            classPath();
        } else if (item.equals(StreamHelp.TYPE_LIST[3])) {
            url();
        }

        // Resetting to the label lets the user pick the same action again, because choosing the
        // already selected item fires no item event.
        browseCombo.setSelectedIndex(0);
    }

    /** Select a directory */
    public void dir() {
        // Starts at the edit box text, but falls back to this instance's last path when the text
        // is empty or names nothing that exists; a cancelled dialog leaves the edit box unchanged.
        String cur = getEditBoxText();
        if (StrUtil.isEmpty(cur)) {
            cur = lastPath;
        } else {
            File f = new File(cur);
            if (!f.exists()) {
                cur = lastPath;
            }
        }
        File f = browseForDirectory("", cur, editBox);
        if (f == null) {
            return;
        }
        // The absolute path is written into the edit box, but neither lastPath nor the session
        // state is updated here.
        setEditBoxText(f.getAbsolutePath());
    }

    /**
     * Uses the same start-point rule as dir(), then runs the full file browse with this instance's
     * open mode, filter and returnURL setting.
     */
    private void fileSystem() {
        String cur = "";
        String newFile = "";
        cur = getEditBoxText();
        if (StrUtil.isEmpty(cur)) {
            cur = lastPath;
        } else {
            File f = new File(cur);
            if (!f.exists()) {
                cur = lastPath;
            }
        }
        Component to = editBox;
        try {
            // The dialog is anchored to the window holding the edit box, not to the edit box
            // itself.
            to = SwingUtilities.getAncestorOfClass(Window.class, editBox);

            newFile = browseFilesystem(open, null, cur, fileFilter, to, null, returnURL);
            if (newFile == null) {
                return;
            }
            handlePopupSelect(1, newFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(editBox, ex.toString(), ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.8", new String[] {}), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the pick to the edit box and records it both on this instance and in the session,
     * with the key chosen by type.
     */
    private void handlePopupSelect(int type, String newFile) {
        setEditBoxText(newFile);
        lastPath = newFile;
        if (type == 1) {
            // When the result is a file URL, it is turned back into a canonical path before being
            // stored. Example: "file:/a/b/c.xml" becomes "/a/b/c.xml", and setLastPath then keeps
            // "/a/b"; if the conversion fails, the raw string is stored.
            if (returnURL) {
                try {
                    lastPath = new java.io.File(new URI(lastPath)).getCanonicalPath();
                } catch (IOException e) {
                    // do nothing                    
                } catch (URISyntaxException e) {
                    // do nothing, could be string but not URL
                }
            }
        }
        setLastPath(type, lastPath);
    }

    private void classPath() {
        // The title follows the open flag, and the classpath tree starts at this instance's
        // lastPath, which may hold a value left by an earlier file or classpath pick.
        String s = browseClasspath(open ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1", new String[] {}) : ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.9", new String[] {}), lastPath, browseCombo);
        if (s == null) {
            return;
        }
        handlePopupSelect(2, s);
    }

    private void url() {
        // Shows an information message with texts from the resource bundle; it does not open
        // browseForURL or change the edit box.
        UserMessage um = new UserMessage(browseCombo, UserMessage.INFO_MSG, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.10", new String[] {}), ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.11", new String[] {}), null);
        um.show();
    }

    /**
     * Filter shared by every caller that supplies none; it is created on first use.
     */
    private static SimpleFileFilter defFileFilter;

    /**
     * Gets a file filter for XML.
     */
    public static SimpleFileFilter getXMLFileFilter() {
        // Built once and then reused, so all instances share one filter for xml, html and
        // properties files.
        if (defFileFilter == null) {
            defFileFilter = new SimpleFileFilter(new String[] {"xml", "html", "properties"}, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.14", new String[] {}));
        }
        return defFileFilter;
    }

    /**
     * Returns the current text for each supported edit component; for any other component type it
     * returns a fixed string from the resource bundle.
     */
    private String getEditBoxText() {
        if (editBox instanceof JTextField) {
            return ((JTextField) editBox).getText();
        } else if (editBox instanceof JComboBox) {
            return (String) ((JComboBox) editBox).getSelectedItem();
        } else if (editBox instanceof PrefillComboPanel) {
            PrefillCombo pfc = ((PrefillComboPanel) editBox).getPrefillCombo();
            return pfc.getText();
        } else {
            return ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.15", new String[] {});
        }
    }

    /**
     * Component types not handled here are left untouched, so the picked value is then only kept
     * in lastPath.
     */
    protected void setEditBoxText(String s) {
        if (editBox instanceof JTextField) {
            ((JTextField) editBox).setText(s);
        } else if (editBox instanceof JComboBox) {
            ((JComboBox) editBox).setSelectedItem(s);
        } else if (editBox instanceof PrefillComboPanel) {
            PrefillCombo pfc = ((PrefillComboPanel) editBox).getPrefillCombo();
            pfc.setText(s);
        }
    }

    /**
     * Gets the path from a session object.
     */
    public static String getLastPath(int type) {
        // Returns "" when no session object or last-path key is set up; otherwise it returns
        // whatever is stored under the key for this type, which can be null if nothing was stored
        // yet.
        String lastPath = "";
        String key = getRightKey(type);
        if (Dependencies.getSessionStateObj() != null
                && Dependencies.getLastPathKey() != null) {
            lastPath = (String) Dependencies.getSessionStateObj().getObjectFromState(key);
        }
        return lastPath;
    }

    /**
     * Saves the path from a session object.
     */
    public static void setLastPath(int type, String lastPath) {
        // Empty values are ignored, so a cancelled or blank pick never wipes a stored path.
        String key = getRightKey(type);
        if (!StrUtil.isEmpty(lastPath) && Dependencies.getSessionStateObj() != null
                && Dependencies.getLastPathKey() != null) {
            if (type == 1) {
                // for files keep only the directory
                File f = new java.io.File(lastPath);
                // Example: "/a/b/c.xml" is stored as "/a/b", while "/a/b" is kept whole if it is a
                // directory; a path that does not exist also counts as a file, so its parent is
                // stored.
                if (!f.isDirectory()) {
                    lastPath = f.getParent();
                }
            }
            Dependencies.getSessionStateObj().putObjectInState(key, lastPath);
        }
    }

    /**
     * Type 1 maps to the file key and type 3 to the URL key; every other type, including 0 and 2,
     * maps to the classpath key.
     */
    private static String getRightKey(int type) {
        if (type == 1) {
            return Dependencies.getLastPathKey();
        } else if (type == 3) {
            return Dependencies.getLastURLKey();
        } else {
            return Dependencies.getLastCPKey();
        }
    }

    @NonNls
    public static void main(String[] args) {
        final JDialog dlg = new JDialog();

        JPanel p = new JPanel(new GridBagLayout());
        JTextField tf = new ITKOTextField(20);
        BrowseForStreamButton but = new BrowseForStreamButton(true, tf);

        GridBagHelper.addRow2GB(p, new JLabel("File:"), tf, but.getComponent());

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

            }
        });
        bottom.add(ok);

        JPanel all = new JPanel(new BorderLayout());
        all.add(p, BorderLayout.CENTER);
        all.add(bottom, BorderLayout.SOUTH);
        dlg.setContentPane(all);
        // closing the dialog disposes it, so the program ends
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }    

    /**
     * Measures each item in a throwaway one-item combo and remembers the widest; the real combo's
     * preferred and minimum widths are then set from that item, so no entry is cut off.
     */
    private static void setupCombo(JComboBox combo) {
        // find the longest String / prototype
        int maxW = 0;
        int compIdx = 0;
        for (int i = 0; i < combo.getItemCount(); i++) {
            JComboBox temp = new JComboBox();
            temp.addItem(combo.getItemAt(i));

            Dimension pref = temp.getPreferredSize();

            if (pref.width > maxW) {
                maxW = pref.width;
                compIdx = i;
            }
        }

        // size the combo to fit the widest item
        JComboBox temp = new JComboBox();
        temp.addItem(combo.getItemAt(compIdx));
        Dimension pref = temp.getPreferredSize();
        // Only the width comes from the widest item; the minimum height is taken from the
        // throwaway combo's own minimum.
        combo.setMinimumSize(new Dimension(pref.width, temp.getMinimumSize().height));
        combo.setPreferredSize(pref);
        setupCombo0(combo);
    }

    /**
     * Widens the drop-down list when it opens. The width is the UI's preferred width, never less
     * than the combo's current width, and the height is the list's own preferred height, so long
     * entries are not cut off.
     */
    private static void setupCombo0(JComboBox comboBox) {
        comboBox.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JComboBox box = (JComboBox) e.getSource();
                Object comp = box.getUI().getAccessibleChild(box, 0);
                // The popup is found through the combo UI's first accessible child; if that child
                // is not a JPopupMenu, nothing is changed.
                if (!(comp instanceof JPopupMenu)) {
                    return;
                }
                JComponent scrollPane = (JComponent) ((JPopupMenu) comp).getComponent(0);
                Dimension size = new Dimension();
                size.width = box.getUI().getPreferredSize(box).width;
                size.height = scrollPane.getPreferredSize().height;
                if (size.width < box.getSize().width) {
                    size.width = box.getSize().width;
                }
                scrollPane.setPreferredSize(size);
                scrollPane.setSize(size);
                scrollPane.setMaximumSize(size);
            }
        });
    }
}
