package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;
import com.smardec.asc.table.SortedTableModel;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model over a ParameterList. The key column is always index 0, followed by the optional
 * description, value and encrypted columns in that order; a hidden column's id is -1 so no column
 * index ever matches it.
 */
public class ParametersTableModel extends AbstractTableModel {
	public static final @NonNls String copyrightNotice 
		= "Copyright 2013 CA, Inc. All rights reserved"; // NON-NLS

	protected static Log cat = LogFactory.getLog("com.obvelor.util.ParametersTableModel"); // NON-NLS
    /**
     * Shown in the value column for single parameters; typing it back into that column marks the
     * parameter single.
     */
    public static final @NonNls String singleValueString
    	= "<<null>>"; // NON-NLS

	/**
	 * Encrypted values are always shown masked in the value column.
	 */
	public static final String ENCRYPTED_PROP_DISPLAY_VALUE = "*****"; // NON-NLS	

	private ParameterList params;
	private boolean valueCol = true;
	private boolean descriptionCol = false;
	private boolean encryptedCol = false; 
	private boolean urlEncodeDecode;
	private String charset;
	private boolean usesUnicode = false;

	private boolean editKeys = true, editNames = true, editValues = true, editEncrypt = true;
	
	/**
	 * Defaults for rows created by addRow(); newName uses the same resource as the key column's
	 * header.
	 */
	private String
		newDesc = ModuleITKOUtils.resources.get("autogen.util.license.License.str.28"),
		newValue = ModuleITKOUtils.resources.get("autogen.util.license.License.str.30"),
		newName = ModuleITKOUtils.resources.get("autogen.util.license.License.str.29");
	private boolean newEncrypt = false;

    private String
		keyColName = ModuleITKOUtils.resources.get("autogen.util.license.License.str.29"),
		valueColName = ModuleITKOUtils.resources.get("autogen.util.license.License.str.30"),
		descriptionColName = ModuleITKOUtils.resources.get("autogen.util.ParametersTableModel.str.0"),
		encrytpedColName = ModuleITKOUtils.resources.get("autogen.util.ParametersTableModel.str.1");	
    
	private boolean trimKeys = false;
	
	public ParametersTableModel() {
		setParameters(new ParameterList());
	}

	public ParametersTableModel(ParameterList params) {
		setParameters(params);
	}

	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	/**
	 * @param params set a number of rows/fields in the parameter list. valueCol is used to either shoe or hide
	 * the Value column
	 */
	public ParametersTableModel(ParameterList params, boolean descriptionColumn, boolean valueColumn, boolean encryptedCol, boolean usesUnicode, String charset) {
		// Flags are set before setParameters so the first refresh already sees the final column
		// layout.
		this.descriptionCol = descriptionColumn;
		this.valueCol	= valueColumn;
		this.encryptedCol = encryptedCol;
		this.charset = charset;
		this.usesUnicode = usesUnicode;
		setParameters(params);
	}
	
	/**
	 * @return Returns the valueCol.
	 */
	public boolean isValueCol() {
		return valueCol;
	}
	/**
	 * @param valueCol The valueCol to set.
	 */
	public void setValueCol(boolean valueCol) {
		// Column count and ids shift, so a structure event is needed rather than a data event.
		this.valueCol = valueCol;
		fireTableStructureChanged();
	}
	
	/**
	 * @return the descriptionCol
	 */
	public boolean isDescriptionCol() {
		return descriptionCol;
	}
	/**
	 * @param descriptionCol the descriptionCol to set
	 */
	public void setDescriptionCol(boolean descriptionCol) {
		this.descriptionCol = descriptionCol;
		fireTableStructureChanged();
	}

	/**
	 * @return the encryptedCol
	 */
	public boolean isEncryptedCol() {
		return encryptedCol;
	}
	/**
	 * @param encryptedCol the encryptedCol to set
	 */
	public void setEncryptedCol(boolean encryptedCol) {
		this.encryptedCol = encryptedCol;
		fireTableStructureChanged();
	}
	
	/**
	 * @param doit setter for doing url decoding on values
	 */
	@SuppressWarnings("boxing")
	public void setUrlEncodeDecode(boolean doit) {
		urlEncodeDecode = doit;
		// Displayed keys and values depend on this flag, so visible cells must be redrawn.
		refresh();
	}
	/**
	 * @return getter for doing url decoding on values
	 */
	public boolean isUrlEncodeDecode() {
		return urlEncodeDecode;
	}
	
	/**
	 * @return the trimKeys
	 */
	public boolean isTrimKeys() {
		return trimKeys;
	}

	/**
	 * @param trimKeys the trimKeys to set
	 */
	public void setTrimKeys(boolean trimKeys) {
		this.trimKeys = trimKeys;
	}
	
	/**
	 * make all columns editable or not
	 */
	public void setEditable(boolean allEditable) {
		editEncrypt = allEditable;
		editValues = allEditable;
		editNames = allEditable;
		editKeys = allEditable;
	}	
	/**
	 * set which columns are editable
	 * @param keys
	 * @param names
	 * @param values
	 */
	public void setEditable(boolean keys, boolean names, boolean values) {
		// The three-argument form always makes the encrypted column read-only.
		setEditable(keys, names, values, false);
	}
	/**
	 * set which columns are editable
	 * @param keys
	 * @param names
	 * @param values
	 */
	public void setEditable(boolean keys, boolean names, boolean values, boolean encrypt) {
		this.editKeys = keys;
		this.editNames = names;
		this.editValues = values;
		this.editEncrypt = encrypt;
	}
	
	/**
	 * Set the parameters and redraw
	 * @param params
	 */
	public void setParameters(ParameterList params) {
		this.params = params;
		refresh();
	}
	
	public ParameterList getParameters() {
		return params;
	}
	
	/**
	 * sets the default key/value for NEW rows - an initial set value will be '' - sets 'new' column
	 * @param newKey
	 * @param newValue
	 */
	public void setNewKeyValueDefaults(String newKey, String newValue) {
		setNewKeyValueDefaults(newKey, null, newValue);
	}
	
	/**
	 * Sets the columns names
	 * @param keyColName
	 * @param valueColName
	 */
	public void setColumnNames(String keyColName, String valueColName) {
		setColumnNames(keyColName, null, valueColName, null);
	}

	/**
	 * Sets the columns names
	 * @param keyColName
	 * @param descColName
	 * @param valueColName
	 */
	public void setColumnNames(String keyColName, String descColName, String valueColName) {
		setColumnNames(keyColName, descColName, valueColName, null);
	}
	/**
	 * sets the default key/value for NEW rows - an initial set value will be '' - sets 'new' column
	 * @param newKey
	 * @param newDesc
	 * @param newValue
	 */
	public void setNewKeyValueDefaults(String newKey, String newDesc, String newValue) {
		// in case there are no values and they update during edit
		if(newKey == null)
			newKey = "";
		if(newDesc == null)
			newDesc = "";
		if(newValue == null)
			newValue = "";
		newName = newKey;
		this.newDesc = newDesc;
		this.newValue = newValue;
		newEncrypt = false;
	}
	
	/**
	 * Sets the columns names
	 * @param keyColName
	 * @param descColName
	 * @param valueColName
	 * @param encryptColName
	 */
	public void setColumnNames(String keyColName, String descColName, String valueColName, String encryptColName) {
		// A null header falls back to the matching new-row default, not the current header; the
		// encrypted header keeps its current name.
		if(keyColName == null)
			keyColName = newName;
		if(descColName == null)
			descColName = newDesc;
		if(valueColName == null)
			valueColName = newValue;
		if(encryptColName == null)
			encryptColName = encrytpedColName;
			
		this.keyColName = keyColName;
		this.descriptionColName = descColName;
		this.valueColName = valueColName;
		this.encrytpedColName = encryptColName;
		fireTableStructureChanged();
	}
	/**
	 * something updated maybe rebuild table
	 */
	public void refresh() {
		fireTableDataChanged();
	}
	
	public Parameter getCurrentTerm(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		return getCurrentTerm(row);
	}
	/**
	 * No selection gives -1, which yields null.
	 */
	public Parameter getCurrentTerm(int atThisRow) {
		if(atThisRow < 0)
			return null;
		return params.get(atThisRow);
	}
	
	/**
	 * Return number ofrows
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return (params != null) ? params.size() : 0;
	}

	/**
	 * Return number ofcols based on cols enabled
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Key column plus one per enabled column, e.g. description and value shown, encrypted
		// hidden gives 3.
		int c = 1;
		if(valueCol)
			c++;
		if(descriptionCol)
			c++;
		if(encryptedCol)
			c++;
		return c;
	}

	/**
	 * add a new row to the global view (can be called from sortedtable)
	 * @param updateThisView
	 * @param t
	 */
	public void addRow(JTable updateThisView, Parameter t) {
		addRow(t);
		updateThisView.setEditingRow(getRowCount());
		// The new row is appended, so the last index is selected; this assumes the view's order
		// matches the model.
		updateThisView.setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
	}
	
	public void addRow() {
		addRow(null);
	}
	public void addRow(Parameter t) {
		if(t == null) {
			// Builds a key unused case-insensitively, e.g. with default "Key" and rows "Key" and
			// "key1" present it yields "Key2".
			int count = 1;
			String newKey = newName;
			while(findByName(newKey) != null)
				newKey = newName + (count++);
			t = new Parameter(newDesc, newKey, newValue);
		}
		params.addParameter(t);
		fireTableDataChanged();
	}

	/**
	 * Clamps the row into 0..rowCount-1.
	 */
	private void setCurRowInView(JTable t, int row) {
		if(row < 0) {
			row = 0;
		}
		if(row > (getRowCount() - 1)) {
			row = getRowCount() - 1;
		}
		t.setEditingRow(row);
		t.setRowSelectionInterval(row, row);
	}
	public void delRow(JTable curOfThisView) {
		int row = -1;
		// View indices are mapped in place to model indices through up to three wrappers (filter,
		// sort, filter) and left sorted ascending.
		int [] rows = curOfThisView.getSelectedRows();
		if(curOfThisView.getModel() != this) {
			TableModel model = curOfThisView.getModel();
			if(model instanceof IFilterTableModel) {
				findActualSlectedRows(rows, (IFilterTableModel) model);
				model = ((IFilterTableModel) model).getModel();
			}
			if(model instanceof SortedTableModel) {
				findActualSlectedRows(rows, (SortedTableModel) model);
				model = ((SortedTableModel) model).getModel();
			}
			if(model instanceof IFilterTableModel) {
				findActualSlectedRows(rows, (IFilterTableModel) model);
				model = ((IFilterTableModel) model).getModel();
			}
		}
		if(rows.length > 0) {
			// Deletes from highest to lowest index so earlier removals don't shift indices still
			// pending, e.g. rows 2 and 5 delete 5 then 2.
			for(int i = rows.length; i > 0; i--) {
				row = rows[i - 1];
				delRow(row);
			}
		}
		// row now holds the lowest deleted index; if that was past the new end, step back to the
		// last row. No selection leaves -1 and nothing is reselected.
		if(row == getRowCount())
			row = getRowCount() - 1;
		if(row < 0)
			return;
		if(curOfThisView.getModel() == this) {
			setCurRowInView(curOfThisView, row);
		} else {
			// Model indices aren't mapped back to a wrapping view, so the first view row is
			// selected instead.
			if(curOfThisView.getRowCount() > 0)
				setCurRowInView(curOfThisView, 0);
		}	
	}	
	
	private void findActualSlectedRows(int[] rows, SortedTableModel model) {
		for(int i = 0; i < rows.length; i++) {
			rows[i] = model.getRealRowIndex(rows[i]);
		}
		Arrays.sort(rows);		
	}
	
	private void findActualSlectedRows(int[] rows, IFilterTableModel model) {
		for(int i = 0; i < rows.length; i++) {
			rows[i] = model.mapLogicalToReal(rows[i]);
		}
		Arrays.sort(rows);		
	}
	
	public void delRow(int row) {
		params.remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	public void moveRowUp(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		if(row < 0)
			return;
		moveRowUp(row);
		// Selection follows the moved row; at the top the clamp keeps it at 0.
		setCurRowInView(curOfThisView, row - 1);
	}
	public void moveRowUp(int row) {
		params.moveUp(row);
		fireTableDataChanged();
	}
	public void moveRowDown(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		if(row < 0)
			return;
		moveRowDown(row);
		setCurRowInView(curOfThisView, row + 1);
	}
	public void moveRowDown(int row) {
		params.moveDown(row);
		fireTableDataChanged();
	}

	/**
	 * Return the column contents based on type
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// Null cell content is returned as "", never null.
		Parameter t = params.get(row);
		Object data = null;
		if(col == getKeyColId()) {
			data = t.getKey();
			if(urlEncodeDecode)
				data = decodeValue((String) data);
		} else if(col == getValueColId()) {
			if(t.isEncrypted()) {
				data = ENCRYPTED_PROP_DISPLAY_VALUE;
			} else {
				if(t.isSingle()) {
					data = singleValueString;
				} else {
					if(urlEncodeDecode)
						data = decodeValue(t.getValue());
					else
						data = t.getValue();
				}
			}
		} else if(descriptionCol && col == getDescriptionColId()) {
			data = t.getName();
		} else if(encryptedCol && col == getEncryptedColId()) {
			data = new Boolean(t.isEncrypted());
		}
		if(data == null)
			data = "";
		return data;
	}
	
	/**
	 * null or empty input is returned unchanged. Mode 0 is used on read, mode 1 when writing back
	 * in setValueAt.
	 */
	private String decodeValue(String value) {
		if(StrUtil.isEmpty(value))
			return value;
		String data = HtmlUtils.encodeDecodeString(value, 0, charset, true, usesUnicode);
		// The property is read on every call. When it is "true" (trimmed, any case) and the
		// charset pass left the length unchanged, the value is decoded again with the two-argument
		// form.
		String isGenericDecoder = System.getProperty("lisa.generic.url.decoder", "false");
		if(isGenericDecoder.trim().equalsIgnoreCase("true") && value.length() == data.length())
			data = HtmlUtils.encodeDecodeString(value, 0);
		return data;		
	}
	
	public int getDescriptionColId() {
		return (descriptionCol) ? 1 : -1;
	}
	public int getValueColId() {
		if(!valueCol)
			return -1;
		// Value sits after the description when that is shown, otherwise right after the key.
		return (descriptionCol) ? 2 : 1;
	}
	
	public int getEncryptedColId() {
		if(!encryptedCol)
			return -1;
		// Counts key plus each shown column before it, e.g. description hidden and value shown
		// gives 2.
		int c = 1;
		if (descriptionCol)
			c++;
		if(valueCol)
			c++;
		
		return c;
	}	
	
	public int getKeyColId() {
		return 0;
	}
	

	/**
	 * Set an object into the table
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@SuppressWarnings("boxing")
	public void setValueAt(Object aValue, int row, int col) {
		try {
			Parameter t = params.get(row);
			if(col == getKeyColId()) {
				String k = aValue.toString();
				if(urlEncodeDecode)
					k = HtmlUtils.encodeDecodeString(k, 1, charset, true, usesUnicode);
				// Trimming is applied after encoding.
				if(trimKeys)
					k = k.trim();
				t.setKey(k);
			} else if(col == getValueColId()) {
				String s = aValue.toString();
				// The sentinel marks the parameter single and is not stored as its value, since
				// setValue would clear the flag again.
				if(s.equals(singleValueString))
					t.setSingle(true);
				else {
					if(urlEncodeDecode)
						s = HtmlUtils.encodeDecodeString(s, 1, charset, true, usesUnicode);
					t.setValue(s);
				}
			} else if(descriptionCol && col == getDescriptionColId()) {
				String s = aValue.toString();				
				t.setName(s);
			} else if(encryptedCol && col == getEncryptedColId()) {
				if(aValue instanceof Boolean) {
					t.setEncrypted((Boolean) aValue);
				} else {
					// Non-Boolean input is true only for the text "true" in any case; null gives
					// false.
					t.setEncrypted(new Boolean(aValue==null?null:aValue.toString()));
				}
			}
			// Any failure skips this event and is only logged, never rethrown to the table.
			fireTableCellUpdated(row, col);
		} catch (Throwable tw) {
			cat.error("Error in setValueAt()", tw);
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int col) {
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		if(col == getKeyColId()) {
			return editKeys;
		}
		if(col == getDescriptionColId()) {
			return editNames;
		}
		if(col == getValueColId()) {
			// The exact class is compared, so a ParameterList subclass type leaves the cell
			// editable.
			if (params.get(row).getType()!=null && 
					params.get(row).getType().getClass().equals(ParameterList.class))
			{
				ParameterList list = (ParameterList)params.get(row).getType();
				String value = HtmlUtils.encodeDecodeString(params.get(row).getValue(), 0, 
						charset, true, usesUnicode);
				// A multipart part still at its default value and carrying base64 content
				// disposition stays read-only.
				if(value.equals(MultipartMIME.DEFAULT_PARAM_VALUE)
					&& list.containsKey("lisa:content-disposition[base64]"))
					{
						return false;
					}
			}
			return editValues;
		}
		if(col == getEncryptedColId()) {
			return editEncrypt;
		}		
		return false;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		if(col == getKeyColId()) {
			return keyColName;
		}
		if(col == getValueColId()) {
			return valueColName;
		}
		if(col == getDescriptionColId()) {
			return descriptionColName;
		}
		if (col == getEncryptedColId()) {
			return encrytpedColName;
		}
		return "";
	}
	/**
	 * Look for the names of key in the parameters
	 * @param nm
	 * @return
	 */
	private String [] findByName(String nm) {
		// Case-insensitive. Returns the whole key array rather than the match, so callers may only
		// test for null.
		String [] keyarr = params.getKeyArray();
		for(int i = 0; i < keyarr.length; i++) {
			if(keyarr[i].equalsIgnoreCase(nm))
				return keyarr;
		}
		return null;
	}
}
