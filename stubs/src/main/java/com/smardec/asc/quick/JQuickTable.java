/*
 * Stand-in for the JQuickTable of the smardec Allround Swing Components (not served by any registry): a JTable with a
 * QuickSearch, which by default looks in the lead column only.
 */
package com.smardec.asc.quick;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JQuickTable extends JTable
{
    private final QuickSearch quickSearch = new QuickSearch(this);

    public JQuickTable()
    {
        super();
    }

    public JQuickTable(TableModel model)
    {
        super(model);
    }

    public JQuickTable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
    }

    public QuickSearch getQuickSearch()
    {
        return quickSearch;
    }

    /** True: the quick search matches any column of a row; false: only the lead column. */
    public void setSearchEntireTable(boolean searchEntireTable)
    {
        quickSearch.searchEntireTable = searchEntireTable;
    }
}
