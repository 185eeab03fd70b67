package com.obvelor.util.swing;

/**
 * A generalized API to provide declaration of the rules associated with
 * "custom" <code>GridBagLayout</code> instances via a simpler interface.
 * 
 * @param <C> Generic type of component.  Intended to be a Swing 
 * <code>Component</code> (i.e., derived from <code>javax.swing.JComponent</code>).
 */
@SuppressWarnings("javadoc")
public interface MutableGrid<C> {
  
  /**
   * Returns the 0-based index of the current row being managed by this
   * object.
   *
   * @return The index of the current working row.
   */
  public int getCurrentRow();
  
  /**
   * Sets the current working row for this instance.
   * 
   * @param currentRow The 0-based index value.
   */
  public void setCurrentRow(int currentRow);
   
  /**
   * Add the components list to the grid.  The components are added into
   * as many columns as there are components in the list.
   * 
   * @param components The variable argument list of components.
   */
  public void add(C... components);
  
  /**
   * Add the components argument list to the grid, labeling them with the
   * argument label.  The components are added into one column for each
   * component in the list.
   * 
   * @param label The String that labels this sequence of components.
   * @param components The list of components.
   */
  public void add(String label, C... components);
  
  /**
   * Adds the component to the grid such that it occupies the entire
   * width of the internal representation.
   * 
   * @param component The component to be added to the grid.
   */
  public void addFullWidthComponent(C component);

  /**
   * Adds the component to the grid such that it occupies the entire
   * height row in which it is placed.
   * 
   * @param component The component to be added to the grid.
   */
  public void addFullHeightComponent(C component);
  
  /**
   * Adds a horizontal separator to the grid.
   */
  public void addSeparator();
  
  /**
   * Enables or disables this instance's row-coloration mode, using the
   * specified row number as the <i>starting</i> row number.
   * 
   * @param startRow the 0-based row number to start the coloration.
   * @param enable true to enable row-coloration
   */
  public void setBackgroundEnabled(int startRow, boolean enable);
  
  /**
   * Swaps the two argument rows in the grid.
   * 
   * @param row1 Row 1 to swap.
   * @param row2 Row 2 to swap.
   */
  public void swapRows(int row1, int row2);

  /**
   * Changes the value of a component in the current grid.
   * 
   * @param row The containing row.
   * @param col The containing column.
   * @param value The new value.
   */
  public void changeValue(int row, int col, C value);
  
  /**
   * Return the {@link MutableGrid} instance that corresponds to the specified range of 
   * rows.
   * 
   * @param startRow The starting row.
   * @param endRow The ending row.
   * @return A {@link MutableGrid} instance representing the denoted rows.
   */
  public MutableGrid<C> subGrid(int startRow, int endRow);
  
  /**
   * Return a {@link MutableGrid} instance derived from this instance.
   * 
   * @return A {@link MutableGrid} instance.
   */
   public MutableGrid<C> subGrid();
   
   /**
    * Returns the parent of which this instance is a subset representation.
    * 
    * @return The parent instance.
    */
   public MutableGrid<C> getParent();
   
   /**
    * Clears all data and components from this instance.
    */
   public void clear();
   
   /**
    * Returns the size of this grid.
    * 
    * @return The size of this grid.
    */
   public int size();
   
   /**
    * Same signature as Component.setEnabled, so a Component subclass implementing this interface
    * meets it with its inherited method.
    */
   public void setEnabled(boolean enable);
   
   /**
    * Same signature as Component.setVisible, so a Component subclass implementing this interface
    * meets it with its inherited method.
    */
   public void setVisible(boolean visible);
   
}
