package com.obvelor.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Element;

/**
*
* <p>This class is an abstraction creating a table with columns and 
* rows simplifying the process of exchanging data with user-interfaces 
* that represent tabular data. </p>
* 
*/
public class XMLTableModel extends AbstractTableModel implements Serializable
{
  //
  // constants representing the legal tags present
  //
  /** for referencing at the top level all tables in a certain document */
  private static final String TABLE_TAG = "table";

  /** for referencing the table columns for a certain XMLTableModel */
  private static final String TABLE_COL_TAG = "col";
  /** for referencing a certain row in a XMLTableModel */
  private static final String TABLE_ROW_TAG = "tr";
  /** for referencing an individual cell in a XMLTableModel */
  private static final String TABLE_VALUE_TAG = "td";

  //
  // atributes
  //
  private List columnNames = new ArrayList();
  private List rowData     = new ArrayList();

  /**
   * the serialVersionUID field is a "hint" to classes involved in Java 
   * serialization that they all belong to the same version.
   */
  private static final long serialVersionUID = -8728396695530005513L;

  //
  // static util methods
  //
  /**
 * Returns list of table from parent. 
 * @param parent (Element) Reference to the parent of the table.  
 */
  public static List getListOfChildTables(Element parent)
  {
    return XMLUtils.getChildNodeList(parent, TABLE_TAG, true);
  }

  //
  // constructor(s)
  //
  /**
* Default constructor.  
*/
  public XMLTableModel() {
    super();
  }

  /**
 * Constructor that requires the parent table element.  
 * @param tableParent Reference to the parent element of table of the new 
 * XMLTableModel that will be created.
 */
  public XMLTableModel(Element tableParent) {
    super();
    readTable(tableParent);
  }

  /**
 * Constructor parameterized by column names and data.
 * @param columns Collection of objects to be used as col names.
 * @param rows A collection of collections that will be used as rows of data of 
 * the XMLTableModel.
 */  
  public XMLTableModel(List columns, List rows) {
    super();
    // The given lists are stored by reference, not copied, so later changes through either
    // reference are shared.
    columnNames = columns;
    rowData = rows;
  }

  //
  // accessor methods
  //
  /**
* Accessor method of columnNames attribute.
*/
public List getColumnNames() {
    return columnNames;
  }

  /**
 * Setert method of columnNames attribute
 * @param columnNames (List) Collection of strings.
 */
  public void setColumnNames(List columnNames) {
    this.columnNames = columnNames;
  }


  /**
 * Accessor method of rowData attribute.
 */
  public List getRowData() {
    return rowData;
  }

  /**
 * Setert method of rowData attribute.
 * @param rowData (List) Collection of collections to be 
 * used as a row of data in the XMLTableModel.
 */
  public void setRowData(List rowData) {
    this.rowData = rowData;
  }


  /**
* Remove the column c from the XMLTableModel.
* @param c (int) The index of the column to be removed.
*/
  public void removeColumn(int c) {

    // loop through all rows and remove index
    for (int i=0; i<rowData.size(); ++i) {
      // Every row must be a List with more than c entries. Removing shifts the later cells left,
      // keeping row cells aligned with columnNames.
      List r = (List)rowData.get(i);
      r.remove(c);
    }

    // remove name of column too
    columnNames.remove(c);
    fireTableStructureChanged();
  }


  /**
 * Read the table from reference to parent.
 * @param tableParent (Element) Reference to the parent of 
 * the table.
 */
  public void readTable(Element tableParent) {

    // setup fresh state
    columnNames.clear();
    // The current lists are emptied in place, so a list handed in through the constructor or a
    // setter is emptied as well.
    rowData.clear();

    // read column elements
    List columns = XMLUtils.getChildNodeList(tableParent, TABLE_COL_TAG, true);
    // loop through columns
    Iterator i = columns.iterator();
    while (i.hasNext()) {
      // get column text
      Element e = (Element)i.next();
      // Column names are kept as the text of each col element, in document order.
      columnNames.add(XMLUtils.getChildText(e));
    }


    // read row elements
    List rows = XMLUtils.getChildNodeList(tableParent, TABLE_ROW_TAG, true);
    // loop through rows
    i = rows.iterator();
    while (i.hasNext()) {
      // get row
      Element row = (Element)i.next();

      // read values in row (should correspond to columns and are of UNKNOWN type)
      List values = XMLUtils.getChildNodeList(row, TABLE_VALUE_TAG, true);

      // make new row data
      List rd = new ArrayList();

      // loop through row values
      Iterator vi = values.iterator();
      while (vi.hasNext()) {
        // extract text from element
        Element ve = (Element)vi.next();
        // Cells are stored as text. A row keeps as many cells as it has td elements, which need
        // not match the column count.
        rd.add(XMLUtils.getChildText(ve));
      }

      // add row
      rowData.add(rd);
    }

    fireTableStructureChanged();
  }


  /**
 * Write the XMLTableModel as XML to ps.
 * @param ps (PrintWriter) Reference to the stream where the XML 
 * representation of the table will be written.
 */
  public void writeTable(PrintWriter ps)
  {
    XMLUtils.streamOpenTag(ps, TABLE_TAG);

    // The column count drives each row's loop. A row with fewer cells gets empty td elements for
    // the missing ones, and any cells beyond it are not written.
    int cols = columnNames.size();
    int rows = rowData.size();


    // write column names
    for (int i=0; i<cols; ++i)
    {
      XMLUtils.streamTagAndChild(ps, TABLE_COL_TAG, columnNames.get(i).toString());
    }


    // write rows
    for (int ri=0; ri<rows; ++ri) {

      XMLUtils.streamOpenTag(ps, TABLE_ROW_TAG);

      for (int ci=0; ci<cols; ++ci) {
        Object o = getValueAt(ri, ci);
        if (o==null) {
          // A null cell is written as an empty td element rather than failing on toString.
          o=""; // be tolerant on writes
        }
        XMLUtils.streamTagAndChild(ps, TABLE_VALUE_TAG, o.toString());
      }

      XMLUtils.streamCloseTag(ps, TABLE_ROW_TAG);
    }



    // done
    XMLUtils.streamCloseTag(ps, TABLE_TAG);
  }


  //
  // AbstractTableModel methods
  //
  /**
 * Returns the value of the cell (row, col).
 * 
 * @param row (int) The index of the row.
 * @param col (int) The index of the column.
 */
  public Object getValueAt(int row, int col) {
    // A column past the end of a shorter row gives null. Other out-of-range indexes throw
    // IndexOutOfBoundsException from List.get. A row that is not a List throws ClassCastException.
    List rd = (List)rowData.get(row);
    return col < rd.size() ? rd.get(col) : null;
  }

  /**
 * Return the amount of rows of data contained by 
 * the XMLTableModel. 
 */
  public int getRowCount() {
    return rowData.size();
  }

  /**
 * Returns the number of columns of the XMLTableModel.
 */
  public int getColumnCount() {
    return columnNames.size();
  }

  /**
 * Returns the name of the column at index i.
 * @param i (int) Index of the column to get name of.
 */
  public String getColumnName(int i) {
    return columnNames.get(i).toString();
  }

  /**
 * Returns the column class at the index i.
 * @param i (int) Index of the column.
 */
  public Class getColumnClass(int i) {
    // Every column reports String, so a JTable picks its string renderer and editor for all cells.
    return String.class;
  }

  /**
 * Every cell is editable.
 * @param i (int) .
 */
  public boolean isCellEditable(int i, int i1) {
    return true;
  }

  /**
 * Set the value at cell (row, col).
 * @param o (Object).
 * @param row (int) the index of the row.
 * @param col (int) the index of the column.
 */
  public void setValueAt(Object o, int row, int col) {
    List rd = (List)rowData.get(row);
    // No table-changed event is fired by this method, so listeners are not notified of the update.
    rd.set(col, o);
  }

}
