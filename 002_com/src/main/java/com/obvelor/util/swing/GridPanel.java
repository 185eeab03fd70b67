package com.obvelor.util.swing;

import com.obvelor.util.swing.controls.LisaLabel;

import java.awt.Component;

import javax.annotation.Nullable;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid Bag Panel, adds borders and normally works on GridBagLayout panels.
 * Grid panels are more advanced editions of the original GridBag Helper.
 * <i>All components in rows one (1) though the second to last item should be at least
 * 4 characters wide.  This is needed to properly and nicely compress components.</i>
 */
@Deprecated
public class GridPanel
{

   /**
    * Every call is forwarded to this instance, and this class only keeps the older method
    * signatures.
    */
   private MutableGridPanel grid;

   /**
    * Creates a new grid panel with no row padding or columns
    */
   public GridPanel(){
      grid = new MutableGridPanel();
   }

   /**
    * Creates a new grid panel with no row padding or columns
    *
    * @param rows unused, leaving this as backwards compat
    * @deprecated replace with simple constructor
    */
   @Deprecated
   public GridPanel(final int rows)
   {
      // rows is ignored, and the grid is built with no padding.
      this();
   }

   /**
    * Creates a new grid panel with row padding and no columns
    *
    * @param hpad the horizontal padding
    * @param vpad the vertical padding
    * @param rows unused, leaving this as backwards compat
    *
    * @deprecated use constructor without rows
    */
   @Deprecated
   public GridPanel(final int rows, final int hpad, final int vpad)
   {
      // rows is ignored, and only the padding is passed on.
      this(hpad,vpad);
   }

   /**
    * Creates a new grid panel with row padding and no columns
    *
    * @param hpad the horizontal padding
    * @param vpad the vertical padding
    */
   public GridPanel( final int hpad, final int vpad){
      grid = new MutableGridPanel(hpad, vpad);
   }

   /**
    * Adds repeated fill values, both flags.  This must match the number of
    * components given by the client in future calls to 'add'.  If you do
    * not call this method, then all components will have the same row
    * weight and will also pass their 'horizontal' nature to their rows and
    * also their fill value.
    * @param fill any component flags some val are GridBagConstraints.HORIZONTAL + VERTICAL
    * @param weight any row weight you might want some val's are 1.0 and 0.0
    * @return this panel
    */
   public GridPanel addFillWeight(final int fill, final double weight){
      // Returns this so calls can be chained. Each entry is meant to match one component in later
      // add calls.
      grid.addFillWeight(fill, weight);
      return this;
   }

   /**
    * Returns the internal JPanel that this grid panel is using.
    * @return Returns the underlying panel.
    */
   public JPanel getPanel(){
      // Returns the panel from the wrapped grid, so rows added here appear in it.
      return grid.getPanel();
   }

   /**
    * A simple row consisting of a two component to the right column.
    * This means that there will be an empty label on the left side.  A null is also
    * allowed here, which means that the component will be centered.
    *
    * @param two the data item, if null, will be there alone
    */
   public void add(@Nullable final Component two) {add((Component)null, two);}

   /**
    * Adds a simple row consisting of a string to the left column
    * and a component to the right column.  You can pass a null here for the message
    * and it will be skipped.
    *
    * @param msg the title of the row, can be null
    * @param two the data item can be null
    */
   public void add(@Nullable final String msg, @Nullable final Component two) {add(msg !=null ? new LisaLabel(msg):null, two, null);}

   /**
    * Adds a simple row consisting of a string to the left column
    * and a component to the right column.
    *
    * @param one the first column, can be null
    * @param two the data item, can b null
    */
   public void add(@Nullable final Component one, @Nullable final Component two) {add(one,two,null);}

   /**
    * Adds a simple row consisting of a string to the left column
    * and two components to the right column.  You can pass a null here for the title
    * and it will be skipped.
    *
    * @param msg the title of the row, can be null
    * @param two the data item can be null
    * @param three the data item can be null
    */
   public void add(@Nullable final String msg, @Nullable final Component two, @Nullable final Component three) {add(msg !=null ? new LisaLabel(msg):null, two, three);}

   /**
    * Adds a simple row consisting of a string to the left column
    * and two components to the right column.
    *
    * @param one the first column, can be null
    * @param two the second column, can be null
    * @param three the last column, can be null
    */
   public void add(@Nullable final Component one, @Nullable final Component two, @Nullable final Component three) {add(one,two, three, false);}

   /**
    * Every public add form ends here. A String title becomes a label only when it is non-null, and
    * null cells are passed on in their positions. lastRow is ignored. Passing a literal null where
    * both String and Component forms exist needs a cast to pick an overload. Arguments typed as
    * JLabel bind to the deprecated JLabel overloads, which behave the same.
    */
   private void add(@Nullable final Component one, @Nullable final Component two, @Nullable final Component three, final boolean lastRow){
      // Always three cells per row, so a null leading cell keeps later cells in their columns.
      grid.add(new Component[] {one, two, three});
   }

   /**
    * Adds a line seperator to the bottom of the colm
    */
   public void addSeparator()
   {
      // Forwarded as is, so the separator's placement depends on the wrapped grid.
      grid.addSeparator();
   }

   /**
    * Adds a component spanning the full width of the panel
    * @param comp the component to add
    */
   public void addFullWidthComponent(JComponent comp) {
      // Forwarded as is, spanning all columns instead of being split into three cells.
      grid.addFullWidthComponent(comp);
   }

   /**
    * A simple row consisting of a two component to the right column.
    * This means that there will be an empty label on the left side.  A null is also
    * allowed here, which means that the component will be centered.
    *
    * @param one the title of the row
    * @param two the data item, if null, will be there alone
    * @deprecated use new simple signature with two params
    */
   @Deprecated
   public void add(@Nullable final JLabel one, @Nullable final Component two) {add(one,two,null);}

   /**
    * Adds a simple row consisting of a string to the left column
    * and two components to the right column.
    *
    * @param one the title of the row
    * @param two the data item
    * @param three the data item
    * @deprecated use new simple signature with three params
    */
   @Deprecated
   public void add(@Nullable final JLabel one, @Nullable final Component two, @Nullable final Component three) {add(one,two, three, false);}

}
