package com.obvelor.util;

import javax.swing.table.TableModel;

/**
 * See doc for FilterTableModel
 * 
 * @see com.obvelor.util.FilterTableModel
 */
public interface IFilterTableModel {

    /**
     * Get the mapping for this filter
     * 
     * @param logicalIndex
     *            the index we are looking up the map for
     * @return
     */
    public int mapLogicalToReal(int logicalIndex);

    /**
     * get the decorated model
     * 
     * @return
     */
    public TableModel getModel();

    /**
     * Get the text we are filtering by
     * 
     * @return
     */
    public String getFind();

    /**
     * set the filter to the specific text. This will replace what is already in
     * there
     * 
     * @param txt
     *            text to filter on
     * @param doFire
     *            do we fire the event yet? If it was just a smart typing
     *            operation, keep it delayed, but if they enter a regular
     *            expression just accept it for what it is
     */
    public void setFilterText(String txt, boolean doFire);
}
