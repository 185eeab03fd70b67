package com.obvelor.util.swing;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Combo box whose arrow button shows a pop up menu instead of the normal list.
 
 */

public class PrefillMenuCombo extends JComboBox<String> implements ItemSelectable
{
	/**
	 * Resolved once, when the class loads. It is used only to open the property dialog from the
	 * pattern menu.
	 */
	private static final ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);
	
    protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.PrefillMenuCombo");
    private JPopupMenu popupMenu = new JPopupMenu();
    private JTextField txtValue;
    // State of field true if it is editable.
    private boolean editable;
    /**
     * Keys are menu labels. A Collection value becomes a submenu, a Map becomes a nested submenu,
     * and anything else becomes one item. May be null when the first constructor is used; then
     * nothing is stored or shown.
     */
    private Map<String, Object> menuMap;
    /**
     * Text of every item created for the popup. It backs containsItem and getItemCount and is
     * rebuilt whenever the popup is rebuilt.
     */
    private List<String> selectableItemsList = new ArrayList<String>();
    private PrefillCombo prefillCombo;
    
    private DynamicToolTip dynamicToolTip;
    
    public void setDynamicToolTip(DynamicToolTip dynamicToolTip) {
    	this.dynamicToolTip = dynamicToolTip;
    	// Registration makes Swing call getToolTipText(MouseEvent), which is where the dynamic tip
    	// is consulted.
    	ToolTipManager.sharedInstance().registerComponent(this);    	
    }
    
    
    /**
     * Creates prefill popup menu.
     * 
     * @param prefillCombo
     *            {@link PrefillCombo} instance.
     * @param editable
     */
    public PrefillMenuCombo(PrefillCombo prefillCombo, boolean editable)
    {
        this(prefillCombo, null, editable);
    }

    /**
     * Creates prefill popup menu.
     * 
     * @param prefillCombo
     *            {@link PrefillCombo} instance.
     * 
     * @param menuMap
     *            Menu Collection
     */
    public PrefillMenuCombo(PrefillCombo prefillCombo, Map<String, Object> menuMap, boolean editable)
    {
        this.menuMap = menuMap;
        this.editable = editable;
        this.prefillCombo = prefillCombo;
        // setup must run first, because addItemsToPopUp reads txtValue's preferred size.
        setup();
        addItemsToPopUp();
    }

    /**
     * Add the items of the menu map to the pop up menu.
     */
    private void addItemsToPopUp()
    {
        if (menuMap != null && menuMap.size()>0)
        {
        	ArrayList<JMenuItem> menuItems = createMenuFromMap(menuMap);
        	// Items are added in the reverse of the order createMenuFromMap returns them. The
        	// pattern entry gets a separator above it.
        	for(int i=menuItems.size()-1; i>=0; i--)
        	{
        		JMenuItem menuItem = menuItems.get(i);
        		if(menuItem.getText().equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9")))
        			popupMenu.addSeparator();
        		popupMenu.add(menuItem);
        	}
            // Add maintenence menu at the end
            if(prefillCombo.isMaintainable())
            {
	            // add a little separation
	            if(menuItems.size()>0)
	            	popupMenu.addSeparator();
	            // The maintenance item sits inside the non-empty check, so an empty map gives no
	            // maintenance entry here.
	            JMenuItem menuItem = popupMenu.add(new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.5"), ModuleITKOUtils.resources.getIcon("autogen.util.swing.PrefillCombo.str.3")));
	            menuItem.addActionListener(new ActionListener(){ @Override
					public void actionPerformed(ActionEvent e) { prefillCombo.doMaintainList(); }});
            }
            popupMenu.pack();
            // The text field is widened, never narrowed, to at least the menu's width. For
            // example, a field of 120 and a menu of 180 give a field of 180.
            Dimension size = txtValue.getPreferredSize();
    		size.width = StrictMath.max(size.width, popupMenu.getPreferredSize().width);
    		txtValue.setPreferredSize(size);
        }
    }

    /**
     * Create menu from given map.
     * 
     * @param menuMap
     *            menu collection.
     * @return menu components
     */
    private ArrayList<JMenuItem> createMenuFromMap(Map<String, Object> menuMap)
    {
    	// skip plain values that were already added
    	Map<String, Object> uniqueEntries = new HashMap<String, Object>();
        ArrayList<JMenuItem> menusList = new ArrayList<JMenuItem>();
        JMenuItem menu = null, selectableItem = null;
        Set<String> menuSet = menuMap.keySet();
        for (String key : menuSet)
        {
    		// Items under the pattern key are inserted as expressions instead of as plain text.
    		boolean isPattern = key.equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"));
    		
            Object value = menuMap.get(key);
            menu = null;
            if (value != null)
            {
                if (value instanceof Collection)
                {
                    Collection items = (Collection) value;
                    if (items.size() > 0)
                    {
                        menu = new JMenu(key);
                        for (Object item : items)
                        {
                            // Null and blank items are skipped.
                            if (item != null && item.toString().trim().length() > 0)
                            {
                            	selectableItem = createSelectableItem(item.toString(), isPattern);
                                menu.add(selectableItem);
                            }
                        }
                    }
                }
                else if(value instanceof Map)
                {
                	if(((Map) value).size() > 0)
                	{
                		// Nested maps recurse. Submenus that turn out empty are left out.
                		// Duplicate plain values are only removed within one map level, because
                		// uniqueEntries is local to each call.
                		ArrayList<JMenuItem> menuItems = createMenuFromMap(((Map) value));
                		if(menuItems.size() > 0)
                		{
	                		menu = new JMenu(key);
	                		for(JMenuItem menuItem : menuItems)
	                			menu.add(menuItem);
                		}
                	}
                }
                else if(value != null && value.toString().trim().length() > 0 && !uniqueEntries.containsKey(value.toString()))
                {
                	menu = createSelectableItem(value.toString(), isPattern);
                	uniqueEntries.put(value.toString(), value);
                }
            }
            if (menu != null)
            	menusList.add(menu);
        }
        return menusList;
    }

    /**
     * Create selectable menu component.
     * 
     * @param value
     *            value to be assigned to menu component.
     * @return selectable menu component.
     */
    private JMenuItem createSelectableItem(String value, final boolean isPattern)
    {
        JMenuItem item = new JMenuItem(value);
        item.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String text = ((JMenuItem) e.getSource()).getText();
                if(isPattern)
                {
            		// This special pattern entry opens the property dialog instead of inserting
            		// any text.
            		if(text.equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.11")))
            			ITKO_UTILS_HELPER.showPropertyDialog(true);
            		else if(prefillCombo.isShowPropertyIndicators())
            			setSelectedItem("=["+text+"]");
            		else
            			setSelectedItem("{{=["+text+"]}}");
                }
                else
                	setSelectedItem(text);
            }
        });
         // Raw text is recorded, including pattern and submenu leaves. A wrapped pattern such as
         // "{{=[foo]}}" is therefore not found by containsItem.
         selectableItemsList.add(value);
        return item;
    }

    /**
     * Method suppressed :D
     * 
     */
    @Override
    public boolean isPopupVisible()
    {
        // Always false, so JComboBox never treats its own list popup as open. Visibility lives in
        // popupMenu.
        return false;
    }

    /**
     * Method suppressed, replaced by an open popup menu with the private {@link JPopupMenu} which is accessible from this class.
     * @param v
     */
    @Override
    public void setPopupVisible(boolean v)
    {
        // Only hiding reaches popupMenu. Show requests are ignored, so only the arrow button and
        // showPopUpMenuAtStart open it.
        if (!v)
        	this.popupMenu.setVisible(false);
    }

    // may be invoked with negative sizes, so guard before delegating
    @Override
    public int getBaseline(int width, int height) {
        // -1 means "no baseline". JComboBox.getBaseline throws IllegalArgumentException for
        // negative sizes.
        if ((width < 0) || (height < 0)) return -1;
        return super.getBaseline(width, height);
    };

    /**
     * Get tool tip text.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
		// A non-null dynamic tip takes precedence over the static tool tip.
		String toolTipText = dynamicToolTip == null ? null : dynamicToolTip.getToolTipText();
		if (toolTipText != null)
			return toolTipText;
		return super.getToolTipText(event);
    }

    /**
     * Setup component.
     * 
     */
    private void setup()
    {
    	
    	// remove the mouse listeners...
		MouseListener[] lis = this.getMouseListeners();
		// Drops the default mouse handling registered on the combo itself.
		for(MouseListener li : lis)
			this.removeMouseListener(li);
		
		// kick this on forever, since we need a text field...
		super.setEditable(true);

        ComboBoxUI ui = this.getUI();
        if(ui instanceof BasicComboBoxUI)
        {
	        // getArrowButton also unconfigures the button, removing the UI's own listeners, so
	        // only the listener below reacts to clicks.
	        JButton arrowButton = getArrowButton(ui);
	        if (arrowButton != null)
	        {
		        arrowButton.addActionListener(new ActionListener()
		        {
		            @Override
		            public void actionPerformed(ActionEvent e)
		            {
		                if (popupMenu.isVisible())
		                    popupMenu.setVisible(false);
		                else if (popupMenu.getComponentCount() > 0 || prefillCombo.isMaintainable())
		                {
		                	// bring the selection in sync with the editor text
		                	if(isEditable() && !txtValue.getText().equals(getSelectedItem()))
		                		PrefillMenuCombo.this.setSelectedItem(txtValue.getText());
		                    // The x offset, relative to the combo, is getWidth() minus the menu width.
		                    // For example, width 200 and a menu of 150 give 50.
		                    popupMenu.show(PrefillMenuCombo.this, getWidth()-popupMenu.getPreferredSize().width, getHeight());
		                }
		            }
		        });
	        }
	        else
	        	cat.error("We were unable to hijack the JComboBox arrow button so the popup menu will not show");
        }


        // The combo itself is always editable so that this text field exists. Read-only mode is
        // enforced on the field instead.
        Component editorComponent = this.getEditor().getEditorComponent();
        if(editorComponent instanceof JTextField)
        {
	        txtValue = (JTextField) editorComponent;
	        txtValue.setEditable(editable);
        }
        else
        {
        	// Fallback used when the editor is not a JTextField, so txtValue is never null after
        	// setup.
        	txtValue = new JTextField("Error creating component");
        	txtValue.setForeground(Color.RED);
        	txtValue.setEditable(false);
        }
        
        this.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Losing focus hides the custom menu.
                if(popupMenu.isVisible())
                	popupMenu.setVisible(false);
            }
        });
    }

    /**
     * Looks up the UI's arrow button by reflection and unconfigures it.
     * @param ui
     * @return the arrow button, or null if it could not be found
     */
    private JButton getArrowButton(ComboBoxUI ui)
    {
    	Class<? extends ComboBoxUI> aClass = ui.getClass();
    	// Searches the UI class and its superclasses for a field named arrowButton.
    	JButton arrowButton = getArrowButton0(ui, aClass);
    	
    	if(ui instanceof BasicComboBoxUI)
    	{
    		BasicComboBoxUI basicComboBoxUI = (BasicComboBoxUI)ui;
    		// Removes the listeners the UI installed on the button.
    		basicComboBoxUI.unconfigureArrowButton();
    	}
    	
    	return arrowButton;
    }

    private JButton getArrowButton0( ComboBoxUI ui, Class<?> aClass )
    {
        try
        {
            Field f = aClass.getDeclaredField("arrowButton");
            // Needed to read a non-public field by reflection.
            f.setAccessible(true);
            return (JButton) f.get(ui);
        }
        catch (NoSuchFieldException e)
        {
            // try the superclass
            if(aClass.getSuperclass() != null)
            {
            	JButton button = getArrowButton0(ui, aClass.getSuperclass());
            	if(button != null)
            		return button;
            	cat.debug("Unable to load native arrow button", e);
            }
        }
        catch (IllegalAccessException e)
        {
            if(aClass.getSuperclass() != null)
            {
            	JButton button = getArrowButton0(ui, aClass.getSuperclass());
            	if(button != null)
            		return button;
            	cat.debug("Unable to load native arrow button", e);
            }
        }
        // Reached when no class in the hierarchy yields the field.
        return null;
    }

    @Override
    public void setEditable(boolean editable)
    {
        // JComboBox's own editable state stays true. This flag drives only the text field and the
        // selection rule in setSelectedItem.
        this.editable=editable;
        if (this.txtValue != null)
            this.txtValue.setEditable(editable);
    }

    @Override
    public boolean isEditable()
    {
        return this.editable;
    }

    /**
     * Get editor component.
     */
    public Component getEditorComponent()
    {
        // Returns txtValue, which may be the red fallback field.
        return getEditorTextComponent();
    }

    /**
     * Get editor text component.
     * 
     * @return {@link JTextField}
     */
    public JTextField getEditorTextComponent()
    {
        return txtValue;
    }

    @Override
    public void setLightWeightPopupEnabled(boolean b)
    {
        // Applied to the custom menu, since the standard list popup is never shown.
        popupMenu.setLightWeightPopupEnabled(b);
    }

    /**
     * @param item
     *            a new selected item.
     */
    public void setSelectedItem(String item)
    {
        // When read-only, only text known from the menu is accepted. Anything else is ignored
        // without notice.
        if (editable)
        {
            super.setSelectedItem(item);
        }
        else
        {
            if (containsItem(item))
                super.setSelectedItem(item);
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the menu items created, not the entries in the JComboBox model.
        return (selectableItemsList == null ? 0 : selectableItemsList.size());
    }

    /**
     * Check if selectable item is available or not.
     * 
     * @param item
     *            item to be fetched.
     * @return true, if found else false.
     */
    public boolean containsItem(String item)
    {
        return (selectableItemsList != null && selectableItemsList.contains(item));
    }

    /**
     * Remove all items except patterns from list and menu.
     */
    public void removeAllItemsExceptPatterns()
    {
    	// The assert only fires when assertions are enabled. Otherwise the null check below is the
    	// guard.
    	assert menuMap != null;
    	if(menuMap != null)
    	{
    		// The pattern entry is captured before clear() and put back afterwards, under the same
    		// key.
    		Object patterns = null;
    		if(menuMap.containsKey(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9")))
    			patterns = menuMap.get(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"));
    		menuMap.clear();
    		if(selectableItemsList != null)
    			selectableItemsList.clear();
            clearPopup();
            // When read-only, this is ignored unless "" is a menu item.
            setSelectedItem("");
    		// Re-added even if it was absent, with a null value, which createMenuFromMap skips.
    		menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"), patterns);
    		addItemsToPopUp();
    	}
    }

    /**
     * remove pop up items.
     */
    private void clearPopup()
    {
        if (popupMenu != null)
            popupMenu.removeAll();
    }

    /**
     * Remove all items from list and menu.
     */
    @Override
    public void removeAllItems()
    {
        if (menuMap != null)
            menuMap.clear();
        if (selectableItemsList != null)
            selectableItemsList.clear();
        clearPopup();
        setSelectedItem("");
    }
    
    @Override
    public void addItem(String item) {
        // The item is stored as both key and value unless a String or PrefillEntry with the same
        // text already exists. The popup is then rebuilt from the whole map.
        if (menuMap != null && !hasEntry(item, menuMap.values()))
            menuMap.put(item, item);
        if (selectableItemsList != null)
            selectableItemsList.clear();
        clearPopup();
        addItemsToPopUp();
    }

    private boolean hasEntry(String item, Collection<Object> values) {
    	// A null item counts as present only if null is stored as a value.
    	if(item == null)
    		return values.contains(null);
		for(Object value : values) {
			if(value instanceof String) {
				String s = (String)value;
				if(s.equals(item))
					return true;
			}else if(value instanceof PrefillEntry) {
				PrefillEntry prefillEntry = (PrefillEntry)value;
				if(prefillEntry.toString().equals(item))
					return true;
			}
			
		}
		return false;
	}


	/**
     * Adds or replaces the entries stored under the key and rebuilds the menu
     * @param key
     * @param entries
     */
    public void addItem(String key, Collection entries)
    {
        // Replaces whatever was stored under this key.
        if (menuMap != null)
            menuMap.put(key, entries);
        if (selectableItemsList != null)
            selectableItemsList.clear();
        clearPopup();
        addItemsToPopUp();
    }

    /**
     * Add item to List.
     * @param key
     *            item to be add.
     * @param entries
     */
    public void addItem(String key, Map entries)
    {
        if (menuMap != null)
            menuMap.put(key, entries);
        if (selectableItemsList != null)
            selectableItemsList.clear();
        clearPopup();
        addItemsToPopUp();
    }

    public void resetMenuItems(Map<String, Object> menuMap)
    {
        // Clears the current map before switching to the new one.
        removeAllItems();
        this.menuMap = menuMap;
        addItemsToPopUp();
    }

    // shows the popup menu below the combo
    public void showPopUpMenuAtStart()
    {
    	// make sure we are okay to invoke this before showing...
        if(popupMenu.getComponentCount() > 0 || prefillCombo.isMaintainable())
        	popupMenu.show(this, 0, getHeight());
    }

    public void addPrefilPopupMenuListener(PopupMenuListener popupMenuListener)
    {
        popupMenu.addPopupMenuListener(popupMenuListener);
    }

    /**
     * Returns a table cell editor for the given cell.
     * @return {@link TableCellEditor}
     */
    public CEPropTableCellEditor getTableCellEditor()
    {
        return new CEPropTableCellEditor(this);
    }

    /**
     * Returns a table cell renderer for the given cell.
     * @return {@link TableCellRenderer}
     */
    public CEPropTableCellRenderer getTableCellRenderer()
    {
        return new CEPropTableCellRenderer();
    }

    /**
     * Interface for calculated ToolTip.
     * 
     */
    public static interface DynamicToolTip
    {
        /**
         * Simply get a tool tip text, may be null if there is no tool tip text
         * yet know.
         * 
         * @return tool tip text.
         */
        public abstract String getToolTipText();
    }

    public class CEPropTableCellRenderer implements TableCellRenderer
    {
        /**
         * Renders table cell components.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component component = PrefillMenuCombo.this;
            // The same combo instance is returned for every cell, resized to the row height.
            component.setSize(component.getPreferredSize().width, table.getRowHeight());
            return component;
        }
    }

    public class CEPropTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        PrefillMenuCombo component;
        public CEPropTableCellEditor(PrefillMenuCombo _component)
        {
            component = _component;
        }

        /**
         * Gets table cell editor component.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex)
        {
        	Component component = this.component;
            
        	component.setSize(component.getPreferredSize().width, table.getRowHeight());

            String item = "";
            if(value != null)
            	item = value.toString();
            this.component.setSelectedItem(item);
            // Returns the renderer's component, which is this same outer combo.
            return PrefillMenuCombo.this.getTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, true, rowIndex, colIndex);            
        }

        /**
         * Gets cell new value.
         */
        @Override
        public Object getCellEditorValue()
        {
            // Returns the editor text, so typed text that is not a menu item is kept as the cell
            // value.
            return component.getEditorTextComponent().getText();
        }

        /**
         * Checks if cell is editable.
         */
        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
            // Mouse edits need a double click. Any non-mouse event, including null, starts editing
            // immediately.
            if ((anEvent instanceof MouseEvent) && (((MouseEvent) anEvent).getClickCount() >= 2))
                return true;
            return !(anEvent instanceof MouseEvent);
        }

        public PrefillMenuCombo getComponent()
        {
            return this.component;
        }
    }

}
