/*
 * Extends a quick-search table with platform-aware cell colours, header sorting and column sizing.
 * Each constructor runs commonInit. It installs an OSX header where needed, the sorting header
 * renderer and mouse listener, and default renderers for dates, colours, numbers, icons and
 * booleans. Header clicks and the header popup menu reach a SortedTableModel through
 * getFinalTableModel, and sortColumn sorts it while the filter text is held aside. Double clicks
 * on a column edge and a menu item set preferred widths through resizeColumnWidth, which measures
 * renderer sizes. Key events are wrapped to record when the quick search was showing, which
 * wasRecentlyShowing reports for 500 ms.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.IFilterTableModel;
import com.obvelor.util.l10n.L10NUtils;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;
import com.obvelor.util.swing.components.BandedTable;
import com.smardec.asc.quick.JQuickTable;
import com.smardec.asc.quick.QuickSearch;
import com.smardec.asc.table.SortedTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ITKOJTable extends JQuickTable {
		
	/**
	 * Helper looked up once for all tables; it supplies the striped row colour and the sortable
	 * header renderer used below.
	 */
	private final static ITKOUtilsHelper ITKO_UTILS_HELPER = ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);
	private static final Log log = LogFactory.getLog("com.obvelor.util.swing.controls.ITKOJTable");

	/**
	 * Icon that EncryptedHeaderRenderer puts on headers whose value ends in "_enc".
	 */
	public static final ImageIcon LOCK_ICON = ModuleITKOUtils.resources.getIcon("icon.lock.small");
	
	/**
	 * Every constructor calls commonInit after the superclass constructor, so the instance date
	 * formats and other field initializers are already set when it runs.
	 */
	public ITKOJTable() {
		super();
		commonInit();
	}

	public ITKOJTable(TableModel dm) {
		super(dm);
		commonInit();
	}

	public ITKOJTable(AbstractTableModel dm) {
		super(dm);
		commonInit();
	}
	
	public ITKOJTable(String[][] rowData, String[] columnNames) {
		super(rowData, columnNames);
		commonInit();
	}
	
	// Applies selection colours and row striping to cells from ITKO renderers
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
	    Component c = super.prepareRenderer(renderer, row, column);
	    // The check is on the returned component, not the renderer. A plain Swing
	    // DefaultTableCellRenderer that isn't this class's subclass is left untouched, while other
	    // components, such as the checkbox and colour panel renderers, still get selection colours
	    // and striping.
	    if (c instanceof javax.swing.table.DefaultTableCellRenderer && !(c instanceof DefaultTableCellRenderer)) {
        	log.debug("found a TableCellRenderer that wasn't an ITKOJTable.DefaultTableCellRenderer " + renderer);
        	return c;
        } 
	    boolean hasFocus = hasFocus();
	    boolean isSelected = isCellSelected(row, column);	    	
	    // On OSX use the unfocused selection colours when the table isn't focused
		if (isSelected) {
    		if (OSUtils.isOSX() && !hasFocus) {
    			c.setBackground(BandedTable.MAC_UNFOCUSED_SELECTED_CELL_BACKGROUND_COLOR);
    			c.setForeground(UIManager.getColor("Table.foreground"));
    		} else {
    			c.setBackground(UIManager.getColor("Table.selectionBackground"));
    			c.setForeground(UIManager.getColor("Table.selectionForeground"));
    		}
		} else if ( (row&1)==1 ) {
			// Odd view rows (row & 1 == 1, e.g. rows 1, 3 and 5) take a colour the helper derives
			// from the component's current background; even rows keep it.
			c.setBackground(ITKO_UTILS_HELPER.getStripedListRendererOddColor(c.getBackground()));			
    	}
		return c;
	}
	
	public void setModel(TableModel newModel) {
		List<TableColumn> list = new ArrayList<TableColumn>();
		// Models count as the same when both unwrap to one object through getUnwrappedModel, e.g.
		// a new filter wrapper around the same data. Only then are the old columns remembered.
		boolean sameUnderlingModelAsBefore = newModel!=null && getModel()!=null && getUnwrappedModel(newModel)==getUnwrappedModel(getModel());
		if( sameUnderlingModelAsBefore ) {
			for (Enumeration<TableColumn> e=getColumnModel().getColumns(); e.hasMoreElements();) {
				TableColumn tc = e.nextElement();
				list.add(tc);
			}
			// Sorting by model index undoes any column reordering in the view, so the list lines
			// up with columns created in model order.
			Collections.sort(list, new Comparator<TableColumn>() {
				public int compare(TableColumn a, TableColumn b) {
					return a.getModelIndex() - b.getModelIndex();
				}
			});
		}
		// super.setModel may rebuild the column model, which would drop the renderers, editors and
		// widths set on the old columns.
		super.setModel(newModel);
		// copy renderers, editors and sizes over from the old columns, matched in model index order
		if( list.size()>0 ) {
			int loc = 0;
			for(Enumeration<TableColumn> e=getColumnModel().getColumns(); e.hasMoreElements();) {
				TableColumn tc = e.nextElement();
				// Columns are matched by position: the n-th new column takes the settings of the
				// old column with the n-th smallest model index. With an old view order of model
				// indices 2, 0, 1, the first new column gets the settings of old model column 0.
				tc.setCellRenderer( list.get(loc).getCellRenderer() );
				tc.setCellEditor( list.get(loc).getCellEditor() );
				tc.setHeaderRenderer( list.get(loc).getHeaderRenderer() );
				tc.setResizable( list.get(loc).getResizable() );
				tc.setMaxWidth( list.get(loc).getMaxWidth() );
				tc.setMinWidth( list.get(loc).getMinWidth() );
				tc.setPreferredWidth( list.get(loc).getPreferredWidth() );
				++loc;	
			}
		}
	}	

	/**
	 * Peels at most one filter layer and then at most one sorted layer, in that order. A sorted
	 * model wrapped around a filter model is unwrapped only down to the filter model. Any other
	 * model comes back as is, and null stays null.
	 */
	public static TableModel getUnwrappedModel(TableModel current) {
		if (current instanceof IFilterTableModel)
			current = ((IFilterTableModel)current).getModel();

		if (current instanceof SortedTableModel)
			current = ((SortedTableModel)current).getModel();

		return current;
	}
	
	public void removeEditor() {
		// Stopping editing first commits the edited value through editingStopped, instead of
		// dropping it when the editor is removed.
		if(isEditing())
			getCellEditor().stopCellEditing();
		super.removeEditor();
	}

	/**
	 * Cancelling discards the edited value and removes the editor without going through the
	 * overridden removeEditor, so no commit is attempted.
	 */
	public void editingCanceled(ChangeEvent e) {
		super.removeEditor();
	}
	
	/**
	 * Writes the editor's value into the cell at the view row and column recorded when editing
	 * began, then removes the editor. With no editor, nothing happens.
	 */
	public void editingStopped(ChangeEvent e) {
		TableCellEditor editor = getCellEditor();
		if (editor != null) {
			Object value = editor.getCellEditorValue();
			setValueAt(value, editingRow, editingColumn);
			super.removeEditor();
		}
	}

	
	/**
	 * Date patterns ordered from longest to shortest for the Date renderer. They are per-table
	 * instance fields, and each use is synchronized because SimpleDateFormat is not thread-safe.
	 */
	public final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(L10NUtils.undoPseudoL10N(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.3")));
	public final SimpleDateFormat TIME_FORMAT_SHORT = new SimpleDateFormat(L10NUtils.undoPseudoL10N(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.4")));
	public final SimpleDateFormat TIME_FORMAT_SHORT_SHORT = new SimpleDateFormat(L10NUtils.undoPseudoL10N(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.5")));

	private void commonInit() {
		ITKOTree.commonInit(getQuickSearch());
		setSearchEntireTable(false);
		if (OSUtils.isOSX() ){ 
			// The header is replaced before enhanceColumnSizing runs, so its renderer and listener
			// are installed on the new header.
			setTableHeader(createOSXTableHeader());
		}

		enhanceColumnSizing();

		setShowGrid(false);
		// Zero intercell spacing makes the spacing term in the date width checks below zero.
		setIntercellSpacing(new Dimension());

		// Tries each format in turn and keeps the first one that fits the column. For a column 80
		// pixels wide where the full text needs 120 and the short text 90, the shortest text is
		// shown; it is shown even if it also overflows.
		setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				javax.swing.table.DefaultTableCellRenderer c = (javax.swing.table.DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Date) {
					Date date = (Date) value;
					synchronized (TIME_FORMAT) {
						c.setText(TIME_FORMAT.format(date));
					}
					// fall back to the shorter formats if the text doesn't fit in the column width
					TableColumn tableColumn = table.getColumnModel().getColumn(column);
					if (tableColumn.getWidth() < (c.getPreferredSize().width+table.getIntercellSpacing().width)) {
						synchronized (TIME_FORMAT_SHORT) {
							c.setText(TIME_FORMAT_SHORT.format(date));
						}
						if (tableColumn.getWidth() < (c.getPreferredSize().width+table.getIntercellSpacing().width)) {
							synchronized (TIME_FORMAT_SHORT_SHORT) {
								c.setText(TIME_FORMAT_SHORT_SHORT.format(date));
							}
						}
					}
				}
				return c;
			}
		});

		setDefaultRenderer(Color.class, new ColorTableCellRenderer());
		// Object.class is the fallback for any column class without a closer match, so most cells
		// use this class's DefaultTableCellRenderer.
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		setDefaultRenderer(Number.class, new NumberRenderer());
		// Float and Double get locale-formatted text; other Number subclasses stay right aligned
		// with their plain toString text.
		setDefaultRenderer(Float.class, new DoubleRenderer());
		setDefaultRenderer(Double.class, new DoubleRenderer());
		setDefaultRenderer(Icon.class, new IconRenderer());
		setDefaultRenderer(ImageIcon.class, new IconRenderer());
		setDefaultRenderer(Boolean.class, new BooleanRenderer());
	}

	/**
	 * Paints an empty header cell over the strip between the last column and the viewport's right
	 * edge when the table is narrower than its viewport. Example: a 300 pixel table in a 420 pixel
	 * viewport gets a filler 120 pixels wide starting at x = 300.
	 */
	private JTableHeader createOSXTableHeader() {
		return new JTableHeader(getColumnModel()) {
			protected void paintComponent(Graphics g) {
		        super.paintComponent(g);
		        Container parent = table.getParent();
		        if (parent instanceof JViewport) {
		        	JViewport viewport = (JViewport)parent;		        
			        if (table.getWidth() < viewport.getWidth()) {		        
			        	int x = table.getWidth();
				        int width = viewport.getWidth() - table.getWidth();				        
			            paintHeader(g, getTable(), x, width);
			        }
		        }
			}
		};
	}

	private static final CellRendererPane CELL_RENDER_PANE = new CellRendererPane();	
	
	/**
	 * Renders the header's default renderer with an empty value as row -1 of column 0, removes any
	 * icon, and stamps the result at x with the given width and the header height. One static
	 * CellRendererPane serves every call.
	 */
	private static void paintHeader(Graphics g, JTable table, int x, int width) {
        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        Component component = renderer.getTableCellRendererComponent(table, "", false, false, -1, 0);
        component.setBounds(0, 0, width, table.getTableHeader().getHeight());        
        if (component instanceof JLabel) {
        	JLabel label = (JLabel)component;
        	label.setIcon(null);
        }
        // Made non-opaque so it paints no background of its own.
        if (component instanceof JComponent) {
        	((JComponent)component).setOpaque(false);
        }
        CELL_RENDER_PANE.paintComponent(g, component, null, x, 0, width, table.getTableHeader().getHeight(), true);
    }

	/**
	 * Corner component that fills its whole width with the same empty header cell.
	 */
	private static JComponent createUpperRightCornerComponent(final JTable table) {
		return new JComponent() {
			protected void paintComponent(Graphics g) {
				paintHeader(g, table, 0, getWidth());
			}
		};
	}

	/**
	 * JTable calls this when the table is added to a parent. The corner is set only when the table
	 * sits directly in a viewport inside a JScrollPane.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		if( !OSUtils.isOSX() ) 
			return;
		// OSX only: paint an empty table header in the upper right corner of the scroll pane
        Container p = getParent();
        if (p instanceof JViewport) {
        	JViewport viewport = (JViewport)p;	
        	Container gp = viewport.getParent();
    		if (gp instanceof JScrollPane) {
    			JScrollPane scrollPane = (JScrollPane)gp;
    			scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, createUpperRightCornerComponent(this));    		
    		}
        }       
    }

	private void enhanceColumnSizing() {
		// Without a header there is nothing to install the renderer or listener on.
		if (getTableHeader() == null) {
			return;
		}
		getTableHeader().setDefaultRenderer(ITKO_UTILS_HELPER.createITKOSortedTableHeaderRenderer(this));

		// A double click on a column edge fits widths to content, a left click inside a column
		// sorts it, and the popup trigger opens the header menu.
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (getTableHeader() == null) {
					return;
				}
				Point p = e.getPoint();
				int index = getTableHeader().columnAtPoint(p);
				if (index != -1) {
					if (e.getClickCount() == 2) {
						// A non-null column means the click fell within 3 pixels of an edge. The
						// method then returns before the sorting branch.
						TableColumn resizingColumn = getResizingColumn(p, index);
						if (resizingColumn != null) {
							// If columns are selected and the clicked edge belongs to one of them,
							// all selected columns are fitted; otherwise only the edge's column
							// is. Auto-resize is switched off first so the new preferred widths
							// are kept rather than redistributed.
							int [] selectedColumns = getSelectedColumns();
							List<TableColumn> colsToResize = new ArrayList<TableColumn>();
							if (selectedColumns.length == 0) {
								colsToResize.add(resizingColumn);
							} else {
								for (int seelctedIndex : selectedColumns) {
									TableColumn column = getColumnModel().getColumn(seelctedIndex);
									colsToResize.add(column);
								}
								if (!colsToResize.contains(resizingColumn)) {
									colsToResize.clear();
									colsToResize.add(resizingColumn);
								}
							}
							if (colsToResize.size() > 0) {
								setAutoResizeMode(AUTO_RESIZE_OFF);
							}
							for (TableColumn tableColumn : colsToResize) {
								resizeColumnWidthToMax(tableColumn);
							}

							return;
						}
					}					
					if (SwingUtilities.isLeftMouseButton(e)) {
						// On OSX a Ctrl-click is not used for sorting.
						if (!OSUtils.isOSX() || !e.isControlDown()) {
							TableModel model = getFinalTableModel(ITKOJTable.this);
							if (model instanceof SortedTableModel) {
								SortedTableModel stm = (SortedTableModel) model;
								TableColumn column = getNonResizingColumn(p, index);
								// sort by the column's model (not view) index
								if (column != null) {
									// When more than one column is sorted and the clicked column
									// is already descending, a click with the platform modifier
									// held (shouldAddSortColumn false) asks for order 0
									// explicitly. Every other case lets the model choose the next
									// order.
									if (stm.getSortingColumnIndexes().length > 1) {
										if (stm.isColumnSorted(column.getModelIndex())) {
											if (stm.isColumnDescending(column.getModelIndex())) {
												if (!shouldAddSortColumn(e)) {
													sortColumn(0, stm, column.getModelIndex(), e);
												} else {
													sortColumn(stm, column.getModelIndex(), e);
												}
											} else {
												sortColumn(stm, column.getModelIndex(), e);
											}
										} else {
											sortColumn(stm, column.getModelIndex(), e);
										}
									} else {
										sortColumn(stm, column.getModelIndex(), e);
									}
								}
							}
						}
					}
				}
			}
			// Both press and release are checked because platforms differ on which of them is the
			// popup trigger.
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					handleRightClick(e);
				}
			}
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					handleRightClick(e);
				}
			}
			
			private void handleRightClick(MouseEvent e) {
				if (getTableHeader( ) != null) {
					JPopupMenu rightClickMenu = buildTableHeaderRightClickMenu(e);
					rightClickMenu.show((Component)e.getSource(), e.getX(), e.getY());
				}				
			}
		});
	}

	/**
	 * True unless the platform modifier is held: Ctrl elsewhere, Meta on OSX. The result is passed
	 * to the model's sortColumn as its flag and also decides the explicit order in the click
	 * handler.
	 */
	private boolean shouldAddSortColumn(MouseEvent e) {
		return ((!OSUtils.isOSX() && !e.isControlDown())) || ((OSUtils.isOSX() && !e.isMetaDown()));
	}

	/**
	 * Builds a fresh menu on each popup. Sort entries appear only over a column of a
	 * SortedTableModel: order 0 unless the column is sorted and not descending, order 1 unless it
	 * is sorted and not ascending, and order 2 only when it is sorted. The resize-mode submenu and
	 * the fit-all item are always present.
	 */
	protected JPopupMenu buildTableHeaderRightClickMenu(MouseEvent e) {

		JPopupMenu rightClickMenu = new JPopupMenu();

		TableModel model = getFinalTableModel(this);
		if (model instanceof SortedTableModel) {
			final SortedTableModel stm = (SortedTableModel) model;
			Point p = e.getPoint();
			// convertColumnIndexToModel passes -1 through, so a point outside every column leaves
			// index at -1 and skips the sort entries.
			final int index = convertColumnIndexToModel(getTableHeader().columnAtPoint(p));
			JMenuItem mi;
			if (index != -1) {
				if (!stm.isColumnSorted(index) || stm.isColumnDescending(index)) {
					mi = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.6"));
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							sortColumn(0, stm, index, e);
						}
					});
					rightClickMenu.add(mi);
				}
				if (!stm.isColumnSorted(index) || stm.isColumnAscending(index)) {
					mi = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.7"));
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							sortColumn(1, stm, index, e);
						}
					});
					rightClickMenu.add(mi);
				}
				if (stm.isColumnSorted(index)) {
					mi = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.8"));
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							sortColumn(2, stm, index, e);
						}
					});
					rightClickMenu.add(mi);
				}
				rightClickMenu.addSeparator();
			}
		}

		// A new group for each menu keeps the radio items of one popup exclusive, without holding
		// items from earlier menus.
		columnResizeModeButtonGroup = new ButtonGroup();
		JMenu crm = new JMenu(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.9"));
		rightClickMenu.add(crm);
		setupColumnResizeMenuItem(crm, ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.10"), AUTO_RESIZE_ALL_COLUMNS);
		setupColumnResizeMenuItem(crm, ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.11"), AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		setupColumnResizeMenuItem(crm, ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.12"), AUTO_RESIZE_NEXT_COLUMN);
		setupColumnResizeMenuItem(crm, ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.13"), AUTO_RESIZE_LAST_COLUMN);
		setupColumnResizeMenuItem(crm, ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.14"), AUTO_RESIZE_OFF);
		JMenuItem mi = new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.str.15"));
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Auto-resize is switched off so every column keeps its fitted width; the table
				// may then be wider than its viewport.
				setAutoResizeMode(AUTO_RESIZE_OFF);
				Enumeration<TableColumn> columns = getColumnModel().getColumns();

				while (columns.hasMoreElements()) {
					resizeColumnWidthToMax(columns.nextElement());
				}
			}
		});
		rightClickMenu.add(mi);

		return rightClickMenu;
	}
	/**
	 * Order -1 lets the model choose the order.
	 */
	private void sortColumn(SortedTableModel stm, int index, MouseEvent e) {
		sortColumn(-1, stm, index, e);
	}	
	/**
	 * Shows a wait cursor on the table and header while sorting, then restores the default cursor.
	 * Only the table's direct model is checked for a filter layer.
	 */
	private void sortColumn(int order, SortedTableModel stm, int index, MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// clear the filter while sorting and reapply it afterwards
		String find = "";

		if (getModel() instanceof IFilterTableModel) {
			IFilterTableModel filterTableModel = (IFilterTableModel) getModel();
			find = filterTableModel.getFind();
			filterTableModel.setFilterText(null, false);
		}
		// an order of -1 means the model picks the next sort order itself
		if( order==-1 ) {
			stm.sortColumn(index, shouldAddSortColumn(e));
		} else {
			stm.sortColumn(index, order, shouldAddSortColumn(e));
		}	

		if (getModel() instanceof IFilterTableModel) {
			IFilterTableModel filterTableModel = (IFilterTableModel) getModel();
			filterTableModel.setFilterText(find, false);
		}
		// Repainted so the header renderer draws again with the new sort state.
		getTableHeader().repaint();

		setCursor(Cursor.getDefaultCursor());
		getTableHeader().setCursor(Cursor.getDefaultCursor());

	}


	/**
	 * Recreated by each buildTableHeaderRightClickMenu call before setupColumnResizeMenuItem adds
	 * to it, so that method must only run after the group is set.
	 */
	private ButtonGroup columnResizeModeButtonGroup;
	private void setupColumnResizeMenuItem(JMenu rightClickMenu, String text, int mode) {
		JRadioButtonMenuItem mi = new JRadioButtonMenuItem(new TableResizeModeAction(text, this, mode));
		// Pre-selects the item that matches the table's current auto-resize mode.
		mi.setSelected(getAutoResizeMode() == mode);
		columnResizeModeButtonGroup.add(mi);
		rightClickMenu.add(mi);
	}
	/**
	 * Menu action that applies its stored auto-resize mode to the given table when chosen.
	 */
	private static class TableResizeModeAction extends AbstractAction {
		private JTable table;
		private int mode;
		public TableResizeModeAction(String text, JTable table, int mode) {
			super(text);
			this.table = table;
			this.mode = mode;
		}
		public void actionPerformed(ActionEvent e) {
			table.setAutoResizeMode(mode);
		}
	}

	// How a column's preferred width is derived from the widths of its header and cells
	public enum TableColumnWidthType {
		MAX, 
		AVE
	};	
	/**
	 * Instance shortcuts that use the default minimum width of 5.
	 */
	private void resizeColumnWidthToMax(TableColumn column) {
		resizeColumnWidth(this, column,  TableColumnWidthType.MAX);
	}
	private void resizeColumnWidthToAve(TableColumn column) {
		resizeColumnWidth(this, column,  TableColumnWidthType.AVE);
	}

	public static void resizeColumnWidth(JTable table, TableColumn column, TableColumnWidthType widthType) {
		resizeColumnWidth(table, column, widthType, 5);
	}

	/**
	 * Measures the header (as row -1) and every row of table.getModel() with the renderers the
	 * table would use. It then sets the preferred width to the largest or the average width plus 5
	 * pixels. Example with minWidth 5, header 40 and cells 30 and 60: MAX gives 60 + 5 = 65; AVE
	 * gives (40 + 30 + 60) / 3 = 43, then 48. Nothing changes when canResize is false.
	 */
	public static void resizeColumnWidth(JTable table, TableColumn column, TableColumnWidthType widthType, int minWidth) {
		JTableHeader header = table.getTableHeader();

		if (canResize(column, header)) {			
			// Starting at minWidth means MAX never yields less than it.
			int maxWidth = minWidth;
			int totalWidth = 0;
			int numRows = 0;
			if (header != null) {
				TableCellRenderer renderer = column.getHeaderRenderer();
				if (renderer == null) {
					renderer = header.getDefaultRenderer();
				}
				Dimension preferredSize = renderer.getTableCellRendererComponent(
						table, column.getHeaderValue(), false, false, -1,
						table.convertColumnIndexToView(column.getModelIndex())).getPreferredSize();
				int width = preferredSize.width;
				maxWidth = StrictMath.max(maxWidth, width);
				totalWidth += width;
				numRows++;
			}
			for (int row = 0; row < table.getModel().getRowCount(); row++) {
				TableCellRenderer renderer = table.getCellRenderer(row, table
						.convertColumnIndexToView(column.getModelIndex()));
				Dimension preferredSize = renderer.getTableCellRendererComponent(
						table, table.getModel().getValueAt(row, column.getModelIndex()), false,
						false, row, table.convertColumnIndexToView(column
								.getModelIndex())).getPreferredSize();
				int width = preferredSize.width;
				maxWidth = StrictMath.max(maxWidth, width);
				totalWidth += width;
				numRows++;
			}
			int width = 0;
			switch (widthType) {
			case MAX:
				width = maxWidth;
				break;
			case AVE:
				// numRows is zero only when there is no header and no row. Integer division rounds
				// the average down.
				width = numRows == 0 ? minWidth : StrictMath.max(minWidth, totalWidth / numRows);
				break;
			}
			column.setPreferredWidth(width + 5);
		}	
	}

	/**
	 * Requires a column, a header that allows resizing (or no header), and a resizable column.
	 */
	private static boolean canResize(TableColumn column, JTableHeader header) {
		return column != null && (header == null || header.getResizingAllowed())
		&& column.getResizable();
	}	

	/**
	 * Returns the column whose edge lies under p, or null when p is inside the header rectangle
	 * shrunk by 3 pixels on each side. Example, left to right: rect x 100 width 80 shrinks to x
	 * 103 width 74, midpoint 140; a click at x 101 picks the previous column, one at x 179 this
	 * column. Right to left swaps the choice. The outer edge of the first column gives -1, then
	 * null.
	 */
	private TableColumn getResizingColumn(Point p, int column) {
		if (column == -1 || getTableHeader() == null)
			return null;

		Rectangle r = getTableHeader().getHeaderRect(column);
		r.grow(-3, 0);

		if (r.contains(p))
			return null;

		int midPoint = r.x + r.width / 2;
		int columnIndex;
		if (getTableHeader().getComponentOrientation().isLeftToRight()) {
			columnIndex = (p.x < midPoint) ? column - 1 : column;
		} else {
			columnIndex = (p.x < midPoint) ? column : column - 1;
		}

		if (columnIndex == -1)
			return null;

		return getTableHeader().getColumnModel().getColumn(columnIndex);
	}

	/**
	 * Returns the column only when p is inside the shrunken rectangle, so for any header point at
	 * most one of this and getResizingColumn gives a column.
	 */
	private TableColumn getNonResizingColumn(Point p, int column) {
		if (column == -1 || getTableHeader() == null)
			return null;

		Rectangle r = getTableHeader().getHeaderRect(column);
		r.grow(-3, 0);

		if (r.contains(p)) {
			return getTableHeader().getColumnModel().getColumn(column);
		}

		return null;
	}

	/**
	 * Time in milliseconds when the quick search was last seen showing during a key event; 0 until
	 * then.
	 */
	private long lastTimeShowing = 0;

	private void processShowing() {
		QuickSearch qs = getQuickSearch();
		if (qs.isShowing()) {
			lastTimeShowing = System.currentTimeMillis();
		}
	}

	/**
	 * True for 500 ms after that time: set at 10000, this stays true up to 10499.
	 */
	public boolean wasRecentlyShowing() {
		long now = System.currentTimeMillis();
		return lastTimeShowing + 500 > now;
	}

	/**
	 * Each non-null listener is wrapped so processShowing runs before the listener sees any key
	 * event. The wrapper, not the listener passed in, is what gets registered.
	 */
	public synchronized void addKeyListener(final KeyListener real) {
		// A null listener is ignored: BasicTableUI installs its key listener, which is null.
		if (real != null) {
			KeyListener wrapper = new KeyListener() {
				public void keyTyped(KeyEvent keyEvent) {
					processShowing();
					real.keyTyped(keyEvent);
				}

				public void keyPressed(KeyEvent keyEvent) {
					processShowing();
					real.keyPressed(keyEvent);
				}

				public void keyReleased(KeyEvent keyEvent) {
					processShowing();
					real.keyReleased(keyEvent);
				}
			};
			super.addKeyListener(wrapper);
		}
	}

	/**
	 * JTable's constructor calls this. Clearing the preferred viewport size makes
	 * getPreferredScrollableViewportSize compute a size unless a caller sets one later.
	 */
	protected void initializeLocalVars() {
		super.initializeLocalVars();
		setPreferredScrollableViewportSize(null);
	}

	/**
	 * Without an explicit size, the table's preferred size is clamped: width at most 400 and
	 * height at most 300, or 175 and 200 when a JScrollPane encloses the table's own scroll pane.
	 * Height is at least 100. Example: preferred 600 by 50 in a single scroll pane gives 400 by
	 * 100.
	 */
	public Dimension getPreferredScrollableViewportSize() {

		if (preferredViewportSize != null) {
			return super.getPreferredScrollableViewportSize();
		}

		boolean doubleScroll = false;
		if (getParent() != null && getParent().getParent() != null) {
			// getParent is the viewport and its parent the scroll pane. The search starts above
			// that, so it finds only an outer scroll pane.
			doubleScroll = null != SwingUtilities.getAncestorOfClass(JScrollPane.class, getParent().getParent());
		}

		Dimension d = getPreferredSize();

		final int MAX_WIDTH = doubleScroll ? 175 : 400;
		if (d.width > MAX_WIDTH) {
			d.width = MAX_WIDTH;
		}
		final int MAX_HEIGHT = doubleScroll ? 200 : 300;
		if (d.height > MAX_HEIGHT) {
			d.height = MAX_HEIGHT;
		}
		if (d.height < 100) {
			d.height = 100;
		}
		return d;
	}

	/**
	 * Unlike getUnwrappedModel, this peels only the filter layer, so the header code receives a
	 * SortedTableModel sitting right beneath it.
	 */
	private TableModel getFinalTableModel(ITKOJTable table) {
		TableModel model = table.getModel();

		if (model instanceof IFilterTableModel)
			model = ((IFilterTableModel) model).getModel();

		return model;
	}

	/**
	 * Swallows a NullPointerException only when its top stack frame names the file "jc" at one
	 * specific position; any other NullPointerException is rethrown. Output is printed only when
	 * the system property lisa.internal.verify.bug is set.
	 */
	protected void processHierarchyBoundsEvent(HierarchyEvent e) {
		try {
			super.processHierarchyBoundsEvent(e);
		} catch (NullPointerException ex) {
			StackTraceElement s[] = ex.getStackTrace();
			if (s.length > 0 && s[0].getFileName().equals("jc") && s[0].getLineNumber() == 546) {
				if (System.getProperty("lisa.internal.verify.bug") != null) {
					log.debug("Caught asc exception");
					System.out.println("ITKOJTable Caught asc exception");
				}
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Shows a Color value as a filled label inset by 4 pixels on a panel in the table's
	 * background. For other values the label is made transparent so only that background shows,
	 * and selection never changes it. The same panel and label serve every cell.
	 */
	static private class ColorTableCellRenderer implements TableCellRenderer {

		private ColorTableCellRenderer() {
			p.setBorder(new EmptyBorder(4, 4, 4, 4));
			p.add(label, BorderLayout.CENTER);
		}

		JPanel p = new JPanel(new BorderLayout());
		private final JLabel label = new JLabel();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			label.setOpaque(false);
			if (value instanceof Color) {
				Color color = (Color) value;
				label.setOpaque(true);
				label.setBackground(color);
			}
			p.setBackground(table.getBackground());
			return p;
		}
	}
	
	/**
	 * Delegates to the header's default renderer. A value ending in "_enc", e.g. "password_enc",
	 * is shown as "password" with the lock icon.
	 */
	public static class EncryptedHeaderRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
				  boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
				    table, value, isSelected,
				    hasFocus, row, column);
			if( value != null && value.toString().endsWith("_enc") && comp instanceof JLabel ) {
				((JLabel)comp).setText( value.toString().substring(0, value.toString().lastIndexOf("_enc")));
				((JLabel)comp).setIcon(LOCK_ICON);	
			}
		    return comp;			 
		}		
	}
	
	/**
	 * Sets colours from the selection state, the table font, and a focus or no-focus border before
	 * setValue. A focused, unselected, editable cell takes foreground and background from
	 * UIManager keys read from resources, each only when that key holds a colour.
	 */
	public static class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer.UIResource {

		/** {@inheritDoc} */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			setFont(table.getFont());
			if (hasFocus) {
				Border border = null;
				if (isSelected) {
					border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
				}
				if (border == null) {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}
				setBorder(border);
				if (!isSelected && table.isCellEditable(row, column)) {
					Color col;
					col = UIManager.getColor(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.DefaultTableCellRenderer.str.0"));
					if (col != null) {
						super.setForeground(col);
					}
					col = UIManager.getColor(ModuleITKOUtils.resources.get("autogen.util.swing.controls.ITKOJTable.DefaultTableCellRenderer.str.1"));
					if (col != null) {
						super.setBackground(col);
					}
				}
			} else {
				setBorder(getNoFocusBorder());
			}
			setValue(value);
			return this;
		}

		private static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

		/**
		 * With a security manager installed, returns this class's own 1-pixel empty border;
		 * otherwise returns the inherited noFocusBorder.
		 */
		private static Border getNoFocusBorder() {
			if (System.getSecurityManager() != null) {
				return SAFE_NO_FOCUS_BORDER;
			} else {
				return noFocusBorder;
			}
		}
	}

	/**
	 * Only right aligns; the text still comes from the inherited setValue.
	 */
	static class NumberRenderer extends DefaultTableCellRenderer {
		public NumberRenderer() {
			setHorizontalAlignment(JLabel.RIGHT);
		}
	}

	static class DoubleRenderer extends NumberRenderer {
		NumberFormat formatter;

		public DoubleRenderer() {
			super();
		}

		/**
		 * Formats with a default-locale NumberFormat created on first use; null shows as empty
		 * text.
		 */
		public void setValue(Object value) {
			if (formatter == null) {
				formatter = NumberFormat.getInstance();
			}
			setText(value == null ? "" : formatter.format(value));
		}
	}

	static class IconRenderer extends DefaultTableCellRenderer {
		public IconRenderer() {
			setHorizontalAlignment(JLabel.CENTER);
		}

		/**
		 * Shows only an icon and never text; a non-Icon value leaves the cell empty.
		 */
		public void setValue(Object value) {
			setIcon((value instanceof Icon) ? (Icon) value : null);
		}
	}

	/**
	 * Applies the usual colours and borders, then replaces the text with five asterisks for every
	 * value, null included.
	 */
	public static class EncryptedRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				  boolean isSelected, boolean hasFocus, int row, int column) {
			Component component = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			setText("*****");
			return component;
		}
	}
	
	/**
	 * Checkbox renderer that reuses itself for every cell: null shows unchecked, and a non-null
	 * value is cast to Boolean.
	 */
	public static class BooleanRenderer extends JCheckBox implements TableCellRenderer, javax.swing.plaf.UIResource {

		private final static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public BooleanRenderer() {
			super();
			setHorizontalAlignment(JCheckBox.CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			setSelected(value != null ? ((Boolean) value).booleanValue() : false);
			if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			return this;
		}

	}

}
