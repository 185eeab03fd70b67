/*
 * Keeps a Swing combo box filled with entries from up to three sources: user entries held in a
 * session state under a key, key/value terms parsed from a persistent property, and a fixed static
 * list, with optional string generator patterns on top. The constructor builds the combo, a gear
 * button with a popup action menu and brace indicator labels, then calls prefill, which loads
 * itemList and builds the grouped menuMap handed to the combo. New text reaches the list through
 * getSelectedItem when autoSave is on, or through saveThisEntry. Both paths stamp the entry with
 * the current time, add it under listLock and call maintainList, which trims an old entry when
 * menuMap grows past maxItems and writes itemList back to the session state. Entries with
 * timestamp -1 come from the static or property sources; they are skipped when reading the session
 * state and are not picked for trimming while a timed entry exists.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.ISessionState;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.StringGeneratorPattern;
import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.helpers.UtilsHelper;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.controls.ButtonManagerBase;
import com.obvelor.util.swing.panels.BaselinePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  this serves the purpose of maintaining a combo box that is pre-filled
 *  with "recent" entries as well as a set of
 *  properties (persistent and in statics) and user
 *  state. also saves entries and allows full maintenance
 *  of the list (aka deletion).
 *
 */
public class PrefillCombo {
    /**
     * Module helper, used here only to parse the recent-entry limit below.
     */
    private static final UtilsHelper UTILS_HELPER = ModuleUtils.getModuleHelper(UtilsHelper.class);

    protected Log cat = LogFactory.getLog("com.obvelor.util.swing.PrefillCombo");
    /**
     * Default cap on menu entries: the environment property is parsed by the helper with 10 passed
     * as its default, and Math.max keeps the result at 10 or more, so a parsed 4 still gives 10
     * while 25 gives 25.
     */
    public static final int MAX_ITEMS = Math.max(10, UTILS_HELPER.convertStateInt(EnvProperties.getProperty("lisa.prefill.recent"), 10));

    @NonNls private static final String SEPARATOR = "SEPARATOR";
    private static final String PATTERN_GENERATOR = ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.1");
    /**
     * Icon of the gear button that opens the action menu; public and static, so every instance
     * shares it.
     */
    public static ImageIcon configIcon = ModuleITKOUtils.resources.getIcon("autogen.util.swing.PrefillCombo.str.2");

    /**
     * Key used both to read the persistent property and to read and write the user entries in the
     * session state.
     */
    private String propPrefKey = null;
    /**
     * Merged PrefillEntry list from user state, properties and static list; new or reused user
     * entries go to index 0, and maintainList stores this list back into the session state.
     * Guarded by listLock.
     */
    private ArrayList itemList = null;
    /**
     * Menu model given to the combo: an ordered map from label to either a list (patterns, or
     * properties plus statics) or a single PrefillEntry, with each user entry under its own
     * numbered label.
     */
    private Map<String, Object> menuMap;
    /**
     * Last text seen by getSelectedItem in autosave mode, so a repeated read of the same text
     * skips the list update.
     */
    private String lastSelected = null;
    private Properties persistentProps;
    private String[] staticList = null;
    /**
     * Session store for user entries; when null the combo is not maintainable and nothing is
     * persisted.
     */
    private ISessionState userState;
    private int maxItems = MAX_ITEMS;
    private PrefillMenuCombo combo;
    private PrefillComboPanel holder;
    /**
     * maintainable is set only when a session state is given; autoSave makes getSelectedItem
     * record typed text.
     */
    private boolean maintainable, autoSave;
    /**
     * Container whose colours styleComponent copies onto other components.
     */
    private Container where;
    /**
     * When true, the menu gets a string generator pattern group first.
     */
    private boolean addPatterns;
    private JPopupMenu actionMenu;
    private JButton menuButton;
    /**
     * Brace labels on either side of the combo, hidden by default; the right one can also show a
     * colon.
     */
    private JLabel propertyIndicatorLeft = new JLabel("{{"), propertyIndicatorRight = new JLabel("}}");
    /**
     * Counter passed to the user-entry label resource so each user entry is formatted with a
     * different number; nothing in this class lowers it.
     */
    private int lastIndexUserEntries = 0;
    /**
     * Lock for itemList and menuMap changes; Java monitors are re-entrant, so the nested
     * synchronized blocks below do not deadlock.
     */
    private final Object listLock = new Object();
    /**
     * Buttons clicked by Enter and Escape in the editor; null until addEnterAndEscape is called,
     * and a null button makes the key do nothing.
     */
    private JButton ok;
    private JButton cancel;

    /**
     * Get a list of ordered strings (strings are item values) for use in other menu building
     * @param propPrefKey
     * @param persistentProps
     * @param staticList
     * @param userState
     * @param testFileExistence
     * @return list
     */
    public static List<String> makePefillList(@NonNls String propPrefKey, Properties persistentProps, String[] staticList,
                                              ISessionState userState, boolean testFileExistence) {
        // Builds a throwaway instance with no container and autosave off only to reuse
        // getItemList; its combo is never placed in a window.
        PrefillCombo pc = new PrefillCombo(propPrefKey, persistentProps, staticList, userState, false, null);
        // Order is user-state entries, then property terms, then the static list.
        List<PrefillEntry> all = pc.getItemList();
        List<String> strings = new ArrayList<String>(all.size());
        for (PrefillEntry pe : all) {
            // With the file test on, a value survives only if it names an existing directory or
            // StreamHelp reports a file stream for it.
            if (testFileExistence && !new File(pe.value).isDirectory() && !StreamHelp.checkFileStreamExists(pe.value)) {
                continue;
            }
            strings.add(pe.value);
        }
        return strings;
    }
    /**
     * Add to a menu those items in the prefill list.
     * @param menu
     * @param propPrefKey
     * @param persistentProps
     * @param staticList
     * @param userState
     * @param actionCmd
     * @param actionListener
     * @param testFileExistence
     * @return size of item menus added
     */
    public static int addPrefillToMenu(JMenu menu, @NonNls String propPrefKey, Properties persistentProps, String[] staticList,
                                       ISessionState userState, String actionCmd, ActionListener actionListener, boolean testFileExistence) {
        // Each surviving value becomes one menu item; all items share the same action command and
        // listener, so the command alone does not tell them apart.
        List all = makePefillList(propPrefKey, persistentProps, staticList, userState, testFileExistence);
        Iterator i = all.iterator();
        while (i.hasNext()) {
            String s = (String) i.next();
            JMenuItem mi = new JMenuItem(s);
            if (actionCmd != null) {
                mi.setActionCommand(actionCmd);
            }
            if (actionListener != null) {
                mi.addActionListener(actionListener);
            }
            menu.add(mi);
        }
        // The count covers only values that passed the file test, which is exactly what was added.
        return all.size();
    }

    /**
     * To save an entry in the user prefill set
     * @param propPrefKey
     * @param userState
     * @param value
     */
    public static void addPrefillEntry(@NonNls String propPrefKey, ISessionState userState, String value) {
        // A temporary instance holding only the key and session state: saveThisEntry updates its
        // itemList and maintainList writes that list back under the key, which is how the value
        // persists. Blank values are ignored.
        PrefillCombo pc = new PrefillCombo(propPrefKey, null, null, userState, false, null);
        pc.saveThisEntry(value);
    }

    public PrefillCombo(@NonNls String propPrefKey, Properties persistentProps, ISessionState userState, boolean autoSave,
                        Container where) {
        // Same as the fuller form with no static list.
        this(propPrefKey, persistentProps, null, userState, autoSave, where);
    }

    public PrefillCombo(@NonNls String propPrefKey, Properties persistentProps, String[] staticList, ISessionState userState, boolean autoSave,
                        Container where) {
        // A width of -1 skips the minimum-width sizing in the full constructor.
        this(-1, propPrefKey, persistentProps, staticList, userState, autoSave, where);
    }

    public PrefillCombo(@NonNls String propPrefKey, Properties persistentProps, String[] staticList, ISessionState userState, boolean autoSave,
                        Container where, boolean addPatterns) {
        this(-1, propPrefKey, persistentProps, staticList, userState, autoSave, where, addPatterns);
    }

    public PrefillCombo(int minCharWidth, @NonNls String propPrefKey, Properties persistentProps, String[] staticList, ISessionState userState,
                        boolean autoSave, Container where) {
        this(minCharWidth, propPrefKey, persistentProps, staticList, userState, autoSave, where, false);
    }

    /**
     *  no props:  propPrefKey, userState
     *  persistent props:  propPrefKey, persistentProps
     *  static props:  propPrefKey, persistentProps, props
     *  no autosave:  autoSave
     *
     * @param minCharWidth
     * @param propPrefKey
     * @param persistentProps
     * @param staticList
     * @param userState
     * @param autoSave
     * @param where
     * @param addPatterns
     */
    public PrefillCombo(int minCharWidth, @NonNls String propPrefKey, Properties persistentProps, String[] staticList, ISessionState userState,
                        boolean autoSave, Container where, boolean addPatterns) {
        this.propPrefKey = propPrefKey;
        this.persistentProps = persistentProps;
        this.userState = userState;
        this.staticList = staticList;
        this.autoSave = autoSave;
        this.where = where;
        this.addPatterns = addPatterns;
        // Only a session state makes the list maintainable, since user entries have nowhere else
        // to be stored.
        if (userState != null) {
            maintainable = true;
        }
        combo = new PrefillMenuCombo(this, true);
        // Sizes the combo to a text field of minCharWidth columns but keeps the combo's own
        // height; for example, 10 gives a ten-column-wide combo at normal combo height.
        if (minCharWidth > 0) {
            Dimension cd = combo.getPreferredSize();
            Dimension td = new JTextField(minCharWidth).getPreferredSize();
            td.height = cd.height;
            combo.setMinimumSize(td);
            combo.setPreferredSize(td);
        }
        holder = new PrefillComboPanel(this);
        holder.setLayout(new GridBagLayout());
        holder.setOpaque(false);
        JPanel comboSet = new BaselinePanel(new BorderLayout(0, 0));
        comboSet.setOpaque(false);

        actionMenu = new JPopupMenu();
        menuButton = ButtonManagerBase.makeIconButton(configIcon);
        // Opens the popup right-aligned with the button: the x offset is the button width minus
        // the menu width, and y is one pixel below the button.
        menuButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                actionMenu.show(menuButton, menuButton.getWidth() - actionMenu.getPreferredSize().width,
                        menuButton.getHeight() + 1);
            }
        });
        // Stays hidden until addAction or addSeparator puts something in the menu.
        menuButton.setVisible(false);
        comboSet.add(propertyIndicatorLeft, "West");
        comboSet.add(combo, "Center");
        comboSet.add(propertyIndicatorRight, "East");
        setShowPropertyIndicators(false);
        // The combo cell takes all extra width and stretches, while the gear button keeps its
        // size; both sit on the baseline. One constraints object is reused because GridBagLayout
        // copies it when a component is added.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        holder.add(comboSet, gbc);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        holder.add(menuButton, gbc);

        // enter and escape trigger the ok and cancel buttons, down arrow opens the popup
        KeyListener kl = new KeyListener() {
            public void keyTyped(KeyEvent e) {
                // While the popup is open, Enter and Escape are left to the popup, so they pick or
                // close an item instead of firing the dialog buttons.
                if (combo.isPopupVisible()) {
                    return;
                }
                if (e.getKeyChar() == '\n') {
                    if (ok != null) {
                        ok.doClick();
                    }
                } else if (e.getKeyChar() == 0x1B) {
                    if (cancel != null) {
                        cancel.doClick();
                    }
                }
            }

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    combo.showPopUpMenuAtStart();
                }
            }

            public void keyReleased(KeyEvent e) {
            }

        };

        combo.addKeyListener(kl);

        // In an editable combo keys go to the editor field, so the same listener is added there as
        // well.
        if (combo.isEditable()) {
            combo.getEditorComponent().addKeyListener(kl);
        }

        // Filled last, once the combo and panels exist.
        prefill();
    }

    /**
     *  shows the list editor, then rebuilds the combo
     */
    public void doMaintainList() {
        launchListEditor(this, holder);
        // A full reset so removals made in the dialog show in the menu.
        reset(); // repaint
    }

    public JButton getMenuButton() {
        return menuButton;
    }

    public PrefillMenuCombo getCombo() {
        return combo;
    }

    /**
     * if you want the preferred and min widths to be something different than defaults
     * @param width
     */
    public void setPreferredAndMinComboWidth(int width) {
        // Keeps the current heights and changes only the widths.
        if (combo != null) {
            Dimension pref = combo.getPreferredSize();
            Dimension min = combo.getMinimumSize();
            combo.setMinimumSize(new Dimension(width, min.height));
            combo.setPreferredSize(new Dimension(width, pref.height));
        }
    }

    /**
     * allows hitting enter and escape within the combo editor: if the ok or cancel buttons are
     * registered, then run them.
     * @param ok
     * @param cancel
     */
    public void addEnterAndEscape(JButton ok, JButton cancel) {
        this.ok = ok;
        this.cancel = cancel;
    }

    /**
     *  copies the background and foreground of the container onto the component
     *
     * @param c
     */
    public void styleComponent(Component c) {
        if (c == null) {
            return;
        }

        // With no container, the component is left unchanged.
        Container p = where;
        if (p != null) {
            c.setBackground(p.getBackground());
            c.setForeground(p.getForeground());
        }
    }

    public Component getComponent() {
        return holder;
    }

    public void requestFocus() {
        combo.requestFocus();
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
        if (menuButton != null) {
            menuButton.setEnabled(enabled);
        }
    }

    public void addFocusListener(FocusListener fl) {
        // Goes on the editor component, so it sees focus changes of the text field itself.
        combo.getEditorComponent().addFocusListener(fl);
    }

    public void addItemListener(ItemListener il) {
        combo.addItemListener(il);
    }

    public void addKeyListener(KeyListener kl) {
        combo.getEditorComponent().addKeyListener(kl);
    }

    /**
     * Requires the editor component to be a text component; otherwise the cast throws
     * ClassCastException.
     */
    public void addDocumentListener(DocumentListener dl) {
        ((JTextComponent) combo.getEditorComponent()).getDocument().addDocumentListener(dl);
    }

    public void removeDocumentListener(DocumentListener kl) {
        ((JTextComponent) combo.getEditorComponent()).getDocument().removeDocumentListener(kl);
    }

    public void setTooltipText(String s) {
        combo.setToolTipText(s);
    }

    public void setEditable(boolean b) {
        combo.setEditable(b);
    }

    public void setStaticList(String[] staticList) {
        // Rebuilds the menu at once, keeping the current text.
        this.staticList = staticList;
        refresh(true);
    }

    /**
     *  min width in columns
     * @param columns
     */
    public void setWidth(int columns) {
        setComboTextMinWidth(combo, columns);
    }

    /**
     * set the preferred width of the combo
     *
     * @param combo
     * @param columns
     */
    public static void setComboTextMinWidth(PrefillMenuCombo combo, int columns) {
        // Copies the whole preferred size of a text field with that many columns, height included.
        combo.setPreferredSize(new JTextField(columns).getPreferredSize());
    }

    public void setMaxItems(int maxItems) {
        // Takes effect at the next maintainList call, which removes at most one entry per call.
        this.maxItems = maxItems;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setText(String s) {
        // A null value is ignored.
        if (s == null) {
            return;
        }
        // Only when the selection is still null after this attempt is the value added as an item
        // and selected again.
        combo.setSelectedItem(s);
        if (combo.getSelectedItem() != null) {
            return;
        }
        combo.addItem(s);
        combo.setSelectedItem(s);
    }

    public String getText() {
        // Goes through getSelectedItem, so in autosave mode reading the text also records it.
        String s = (String) getSelectedItem();
        if (s == null) {
            return "";
        }

        return s;
    }

    public void addItem(String s) {
        combo.addItem(s);
    }

    public void setSelectedItem(String s) {
        combo.setSelectedItem(s);
    }

    public Object getSelectedItem() {
        // Closes the popup, then reads the editor's text rather than the model's selection.
        combo.setPopupVisible(false);
        String s = (String) combo.getEditor().getItem();

        // Without autosave the text is returned unchanged, with null or empty turned into an empty
        // string.
        if (!autoSave) {
            if ((s == null) || (s.length() == 0)) {
                return "";
            }

            return s;
        } else {
            // Same text as the last call: return at once, so repeated reads don't re-stamp or
            // re-add it.
            if (lastSelected != null) {
                if (lastSelected.equals(s)) {
                    return s;
                }
            }

            // Stored before the empty check, so an empty read also resets the comparison.
            lastSelected = s;

            if ((s != null) && (s.length() != 0)) {
            } else {
                return "";
            }

            synchronized (listLock) {
                // Text already in the list: fixed entries (timestamp -1) keep their place, and
                // timed ones are re-stamped so they are the last to be trimmed. Text not yet in
                // the list is added at the front and under a new label, unless the menu already
                // holds an equal entry.
                PrefillEntry pe = PrefillEntry.find(itemList, s);

                if (pe == null) {
                    // add it as a user value
                    PrefillEntry newPE = new PrefillEntry(s, s, System.currentTimeMillis());

                    if (!menuMap.containsValue(newPE)) {
                        itemList.add(0, newPE);
                        menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.8", lastIndexUserEntries), newPE);
                        lastIndexUserEntries++;
                    }
                } else if (pe.timestamp == -1) {
                } else {
                    // keep this at the top of var list
                    pe.timestamp = System.currentTimeMillis();
                }

                // Runs for every new text: trims one entry if the menu overflowed, then writes
                // itemList back to the session state.
                maintainList();
            }

            return s;
        }
    }

    /**
     * rebuilds the menu, keeping the current text; when reset is true the combo items are removed first
     */
    public void refresh(boolean reset) {
        // The text is captured first because removing items and prefill reset the editor to empty
        // or index 0; setText restores it afterwards.
        String ci = getText();
        if (reset) {
            // Only a reset clears the combo's existing items first.
            combo.removeAllItems();
        }
        prefill();
        if (ci != null) {
            setText(ci);
        }
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * kind of like a refresh, but does it from scratch
     */
    public void reset() {
        refresh(true);
    }

    private void prefill() {
        // Reloads itemList from all sources and rebuilds menuMap under listLock, so no save or
        // removal runs halfway through the rebuild.
        synchronized (listLock) {
            itemList = getItemList();
            menuMap = createPrefillMenuMap();
            combo.resetMenuItems(menuMap);
            // An editable combo starts with empty text; a non-editable one selects the first item
            // when there is one.
            if (combo.isEditable()) {
                combo.setSelectedItem("");
            } else {
                if (itemList.size() > 0) {
                    combo.setSelectedIndex(0);
                }
            }
        }

    }

    private Map createPrefillMenuMap() {
        // Insertion order is display order. The map is synchronized so removeEntryFromMap can lock
        // it while changing it.
        menuMap = Collections.synchronizedMap(new LinkedHashMap());
        if (addPatterns) {
            ArrayList patternsList = getStringGeneratorPatternsList();
            if (patternsList != null) {
                if (patternsList.size() > 0) {
                    menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"), patternsList);
                }
            }
        }
        // Property terms and static strings share one group: addStaticEntries appends to the list
        // that addPropertyEntries returned.
        ArrayList propertiesList = addPropertyEntries(new ArrayList());
        addStaticEntries(propertiesList);
        if (propertiesList != null) {
            if (propertiesList.size() > 0) {
                menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.10"), propertiesList);
            }
        }
        ArrayList userStateList = addUserState(new ArrayList());
        if (userStateList != null) {
            if (userStateList.size() > 0) {
                // Walks user entries from last to first, so labels number the front of the saved
                // list highest; for example, entries [a, b, c] get labels n, n+1, n+2 for c, b, a.
                for (int i = userStateList.size() - 1; i >= 0; i--) {
                    menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.8", lastIndexUserEntries), userStateList.get(i));
                    lastIndexUserEntries++;
                }
            }
        }
        return menuMap;
    }

    /**
     * Builds the string generator pattern items, built-in and custom
     */
    private ArrayList getStringGeneratorPatternsList() {
        // Built-in patterns come from a system property, falling back to a resource with the same
        // key, and are parsed as key/value terms.
        ParameterList builtinPatterns = new ParameterList(System.getProperty("lisa.patterns.stringgenerator.types", ModuleITKOUtils.resources.get("lisa.patterns.stringgenerator.types")));
        Map<String, Object> patternsMap = builtinPatterns.getAllKeyValuePairs();
        ArrayList<String> patternList = new ArrayList<String>();
        Set<String> patternNames = patternsMap.keySet();
        for (String patternName : patternNames) {
            // Each pattern is shown as ":name: pattern"; for example, a term name=abc becomes
            // ":name: abc".
            patternList.add(":" + patternName + ": " + patternsMap.get(patternName));
        }
        ArrayList<StringGeneratorPattern> customPatterns =
                (ArrayList<StringGeneratorPattern>) LisaFrameBase.getInstance().getPersistentPref("lisa.patterns.stringgenerator.types");
        if (customPatterns != null) {
            for (StringGeneratorPattern stringGeneratorPattern : customPatterns) {
                patternList.add(":" + stringGeneratorPattern.getName() + ": " + stringGeneratorPattern.getPattern());
            }
        }
        // A fixed resource entry always ends the pattern list.
        patternList.add(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.11"));
        return patternList;
    }

    public ArrayList<PrefillEntry> getItemList() {
        // A fresh list on each call, separate from the cached itemList.
        ArrayList<PrefillEntry> l = new ArrayList<PrefillEntry>();
        addUserState(l);
        addPropertyEntries(l);
        addStaticEntries(l);

        return l;
    }

    /**
     * Takes only entries with a real timestamp from the session list; the fixed entries that
     * maintainList also stored there are skipped because they come back from their own sources. A
     * missing session list returns null and leaves l untouched.
     */
    private ArrayList<PrefillEntry> addUserState(ArrayList<PrefillEntry> l) {
        if (userState != null) {
            ArrayList plist = (ArrayList) userState.getObjectFromState(propPrefKey);
            if (plist == null) {
                return null;
            }

            Iterator i = plist.iterator();

            while (i.hasNext()) {
                PrefillEntry pe = (PrefillEntry) i.next();
                if (pe.timestamp != -1) {
                    l.add(pe);
                }
            }
        }
        return l;
    }

    private ArrayList<PrefillEntry> addStaticEntries(ArrayList<PrefillEntry> l) {

        if (staticList == null) {
            return null;
        }

        for (int i = 0; i < staticList.length; i++) {
            String s = staticList[i];
            // The string serves as both key and value; timestamp -1 marks the entry as fixed.
            PrefillEntry pe = new PrefillEntry(s, s, -1);
            l.add(pe);
            // keep in static spot
        }
        return l;
    }

    private ArrayList<PrefillEntry> addPropertyEntries(ArrayList<PrefillEntry> l) {

        if (persistentProps != null) {

            // A missing property gives an empty term list, so no entries.
            String propList = persistentProps.getProperty(propPrefKey, "");
            ParameterList pl = new ParameterList(propList);

            @NonNls Enumeration enumeration = pl.terms();

            while (enumeration.hasMoreElements()) {
                Parameter p = (Parameter) enumeration.nextElement();
                PrefillEntry pe = new PrefillEntry(p.getKey(), p.getValue(), -1);
                l.add(pe);
                // keep in static spot
            }
        }
        return l;
    }

    public void saveCurrentEntry() {
        String s = getText();
        saveThisEntry(s);
    }

    public void saveThisEntry(String s) {

        // Null or whitespace-only values are ignored.
        if ((s == null) || (s.trim().length() == 0)) {
            return;
        }

        synchronized (listLock) {
            // An existing entry moves to the front of itemList (re-stamped only if timed); a new
            // one goes to the front with the current time and its own menu label.
            PrefillEntry pe = PrefillEntry.find(itemList, s);
            if (pe == null) {
                PrefillEntry newPE = new PrefillEntry(s, s, System.currentTimeMillis());
                //add to top of var list
                itemList.add(0, newPE);
                menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.8", lastIndexUserEntries), newPE);
                lastIndexUserEntries++;
            } else {
                if (pe.timestamp != -1) {
                    pe.timestamp = System.currentTimeMillis();
                }
                // keep this at top of var list
                itemList.remove(pe);
                itemList.add(0, pe);
                lastIndexUserEntries++;
            }
            maintainList();
        }
    }

    /**
     * removes a user entry from the list and the menu
     * @param pe
     */
    public void removeUserEntry(PrefillEntry pe) {
        // Does nothing without a session state, which matches isMaintainable.
        if (userState != null) {
            synchronized (listLock) {
                itemList.remove(pe);
                removeEntryFromMap(menuMap, pe);
                maintainList();
            }
        }
    }

    /**
     * Recursively removes pe from a menu map: a value equal to pe drops its key, a collection
     * value loses its equal members, and a nested map is searched the same way. Keys are iterated
     * from a copy so the map can change inside the loop; emptied groups remain.
     */
    private void removeEntryFromMap(Map menuMap, PrefillEntry pe) {
        synchronized (menuMap) {
            Set keys = new HashMap(menuMap).keySet();
            for (Iterator itr = keys.iterator(); itr.hasNext();) {
                String key = (String) itr.next();
                Object value = menuMap.get(key);
                if (value.equals(pe)) {
                    menuMap.remove(key);
                } else {
                    if (value instanceof Collection) {
                        Collection entries = (Collection) value;
                        for (Iterator collectionItr = entries.iterator(); collectionItr.hasNext();) {
                            Object object = collectionItr.next();
                            if (object.equals(pe)) {
                                collectionItr.remove();
                            }
                        }
                    } else if (value instanceof Map) {
                        removeEntryFromMap((Map) value, pe);
                    }
                }
            }
        }
    }

    /**
     * don't do anything unless we are maintaining our own list
     */
    public void removeAllUserState() {
        // Removes only entries stored in the session with a real timestamp; static and property
        // entries stay in the list and the menu.
        if (userState != null) {
            ArrayList plist = (ArrayList) userState.getObjectFromState(propPrefKey);
            if (plist == null) {
                return;
            }
            synchronized (listLock) {
                ArrayList userEntries = new ArrayList();
                for (Object object : plist) {
                    if (((PrefillEntry) object).timestamp != -1) {
                        userEntries.add(object);
                    }
                }
                itemList.removeAll(userEntries);
                for (Object object : userEntries) {
                    removeEntryFromMap(menuMap, (PrefillEntry) object);
                }
                maintainList();
            }
        }
    }

    private void maintainList() {
        // Counts menu keys, meaning groups plus one per user entry, not items; for example, a
        // pattern group, a property group and 9 user entries give 11, which passes a cap of 10 and
        // trims one entry.
        int c = menuMap.size();

        if (c > maxItems) {
            synchronized (listLock) {
                PrefillEntry oldest = getOldestEntry();
                removeEntryFromMap(menuMap, oldest);
                itemList.remove(oldest);
            }
        }

        if (userState != null) {
            // The whole itemList, fixed entries included, is saved under the key.
            userState.putObjectInState(propPrefKey, itemList);
        }
    }

    /**
     * Picks the timed entry with the smallest timestamp, replacing the current pick whenever a
     * timed entry is older or the pick is fixed; for example, stamps [-1, 500, 300] pick 300. If
     * every entry is fixed, the first is returned. Along the way it removes empty-valued entries
     * other than the current pick. itemList must not be empty, or get(0) throws.
     */
    private PrefillEntry getOldestEntry() {
        synchronized (listLock) {
            PrefillEntry oldest = (PrefillEntry) itemList.get(0);
            Iterator i = itemList.iterator();

            while (i.hasNext()) {
                PrefillEntry pe = (PrefillEntry) i.next();
                if ((pe.timestamp != -1) && ((oldest.timestamp == -1) || (pe.timestamp < oldest.timestamp))) {
                    oldest = pe;
                }
                if (pe != oldest) {
                    if (pe.value.length() == 0) {
                        i.remove();
                    }
                }
            }
            return oldest;
        }
    }

    /**
     * shows a dialog for maintaining all
     * items in a prefill combo.
     */
    public static void launchListEditor(PrefillCombo pfc, Component c) {
        // The dialog is owned by the window that contains c.
        PrefillComboMaintDialog ld =
                new PrefillComboMaintDialog(pfc, SwingMisc.getOwnerWindow(c), ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.12"));
        SwingMisc.showDialogBox(c, ld, true);
    }

    @NonNls
    public static void main(String[] args) {
        // Test harness: an in-memory session state backed by a HashMap, seeded with three user
        // entries under pf1; the test dialog then reopens in an endless loop.
        @NonNls ISessionState state = new ISessionState() {
            private Map map = new HashMap();

            public Serializable getObjectFromState(String key) {
                return (Serializable) map.get(key);
            }

            public void putObjectInState(String key, Serializable value) {
                map.put(key, value);
            }
        };
        ArrayList temp = new ArrayList();
        temp.add(new PrefillEntry("us1", "us1", System.currentTimeMillis()));
        temp.add(new PrefillEntry("us2", "us2", System.currentTimeMillis()));
        temp.add(new PrefillEntry("us3", "us3", System.currentTimeMillis()));
        state.putObjectInState("pf1", temp);

        while (true) {
            doTestDlg(state);
        }
    }

    @NonNls
    public static void doTestDlg(ISessionState state) {
        final JDialog dlg = new JDialog();
        Properties props = new Properties();
        props.put("pf1", "key1=value1&key2=value2");
        props.put("pf2", "akey1=value1&akey2=value2");

        JPanel p = new JPanel(new GridBagLayout());
        // pf1 uses every source with autosave; pf2 uses properties only and has no session state,
        // so it cannot be maintained.
        final PrefillCombo pf1 = new PrefillCombo(10, "pf1", props, new String[]{"psA", "psB"}, state, true, p);
        final PrefillCombo pf2 = new PrefillCombo(30, "pf2", props, null, null, false, p);

        GridBagHelper.addRow2GB(p, new JLabel("PF1:"), pf1.getComponent());
        GridBagHelper.addRow2GB(p, new JLabel("PF2:"), pf2.getComponent());

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s1 = pf1.getText();
                String s2 = pf2.getText();
                String msg = state.toString();
                JOptionPane.showMessageDialog(dlg, msg);
                dlg.dispose();
            }
        });
        bottom.add(ok);
        ITKODialog.addEnterToButton(ok);
        JPanel all = new JPanel(new BorderLayout());
        all.add(p, "Center");
        all.add(bottom, "South");
        dlg.setContentPane(all);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }

    /**
     * gear button actions
     *
     * @param text
     * @param icon
     * @param actionListener
     */
    public void addAction(String text, ImageIcon icon, ActionListener actionListener) {
        // Wraps the text, icon and listener in a menu item for the gear menu.
        JMenuItem item = new JMenuItem(text);
        item.setIcon(icon);
        item.addActionListener(actionListener);
        addAction(item);
    }

    public void addAction(JMenuItem item) {
        actionMenu.add(item);
        // The first action makes the gear button visible.
        menuButton.setVisible(true);
    }

    public void addSeparator() {
        actionMenu.addSeparator();
        menuButton.setVisible(true);
    }

    public void setShowPropertyIndicators(boolean b) {
        propertyIndicatorLeft.setVisible(b);
        // Puts the braces back in case setShowColon changed the right label.
        propertyIndicatorRight.setText("}}");
        propertyIndicatorRight.setVisible(b);
    }

    public boolean isShowPropertyIndicators() {
        // True only when the left label is visible and still shows braces.
        return propertyIndicatorLeft.isVisible() && "{{".equals(propertyIndicatorLeft.getText());
    }

    public boolean isMaintainable() {
        return maintainable;
    }

    public void setShowColon(boolean b) {
        // Reuses the right indicator as a colon label; the left label's visibility is not changed.
        propertyIndicatorRight.setText(" : ");
        propertyIndicatorRight.setVisible(b);
    }

    /**
     * Delegates to the combo so the panel lines up with labels on a shared baseline.
     */
    public int getBaseline(int width, int height) {
        return combo.getBaseline(width, height);
    }
}
