/*
 * Adds no behaviour to ITKOJTable; each of its four constructors passes its arguments straight to
 * the matching superclass constructor.
 */
package com.obvelor.util.swing.controls;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ITKOJTables extends ITKOJTable {
	
    public ITKOJTables() {
        super();
    }

    public ITKOJTables(TableModel dm) {
        super(dm);
    }

    public ITKOJTables(AbstractTableModel atm){
        super(atm);
    }
	
	public ITKOJTables(String[][] rowValues,String[] columnNames){
		super(rowValues,columnNames);
	}
}
