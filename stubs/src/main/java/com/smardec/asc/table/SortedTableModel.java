package com.smardec.asc.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Stand-in for the sorted table model of a Swing component library that no registry serves: a
 * small working replacement written from its callers (ParametersTableModel, ITKOJTable). It wraps
 * a TableModel and shows its rows sorted by one or more columns, each ascending or descending;
 * view rows map back to the wrapped model's rows through getRealRowIndex.
 */
public class SortedTableModel extends AbstractTableModel implements TableModelListener {

    private static final int ASCENDING = 0, DESCENDING = 1, UNSORTED = 2;

    private final TableModel model;
    /** sorting columns, most significant first, and their orders */
    private final List<Integer> columns = new ArrayList<Integer>();
    private final List<Integer> orders = new ArrayList<Integer>();
    /** view row -> model row */
    private Integer[] index = new Integer[0];

    public SortedTableModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        sort();
    }

    public TableModel getModel() {
        return model;
    }

    public int getRealRowIndex(int viewRow) {
        return index[viewRow];
    }

    public int[] getSortingColumnIndexes() {
        int[] cols = new int[columns.size()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = columns.get(i);
        }
        return cols;
    }

    public boolean isColumnSorted(int column) {
        return columns.contains(column);
    }

    public boolean isColumnAscending(int column) {
        return isColumnSorted(column) && orders.get(columns.indexOf(column)) == ASCENDING;
    }

    public boolean isColumnDescending(int column) {
        return isColumnSorted(column) && orders.get(columns.indexOf(column)) == DESCENDING;
    }

    /**
     * Steps the column to its next order: unsorted, ascending, descending, unsorted.
     */
    public void sortColumn(int column, boolean addColumn) {
        int order = !isColumnSorted(column) ? ASCENDING : isColumnAscending(column) ? DESCENDING : UNSORTED;
        sortColumn(column, order, addColumn);
    }

    /**
     * @param order 0 ascending, 1 descending, 2 not sorted
     * @param addColumn true keeps the other sorting columns, false makes this the only one
     */
    public void sortColumn(int column, int order, boolean addColumn) {
        if (!addColumn) {
            columns.clear();
            orders.clear();
        }
        int at = columns.indexOf(column);
        if (order == UNSORTED) {
            if (at != -1) {
                columns.remove(at);
                orders.remove(at);
            }
        } else if (at != -1) {
            orders.set(at, order);
        } else {
            columns.add(column);
            orders.add(order);
        }
        sort();
        fireTableDataChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareRows(int r1, int r2) {
        for (int i = 0; i < columns.size(); i++) {
            Object a = model.getValueAt(r1, columns.get(i));
            Object b = model.getValueAt(r2, columns.get(i));
            int c;
            if (a == null || b == null) {
                c = (a == null ? 0 : 1) - (b == null ? 0 : 1);
            } else if (a instanceof Comparable && a.getClass() == b.getClass()) {
                c = ((Comparable) a).compareTo(b);
            } else {
                c = a.toString().compareTo(b.toString());
            }
            if (c != 0) {
                return orders.get(i) == DESCENDING ? -c : c;
            }
        }
        return r1 - r2;
    }

    private void sort() {
        index = new Integer[model.getRowCount()];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        Arrays.sort(index, (r1, r2) -> compareRows(r1, r2));
    }

    public void tableChanged(TableModelEvent e) {
        sort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return index.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(index[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(index[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, index[row], column);
    }
}
