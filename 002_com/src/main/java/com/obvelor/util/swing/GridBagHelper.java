package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.swing.controls.ITKOTextField;
import com.obvelor.util.swing.controls.LisaLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Grid Bag Helper, adds borders and normally works on JPanels.
 * A GridPanel may be used instead.
 */
public class GridBagHelper
{

   protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.GridBagHelper");

   /**
    * Private constructor
    */
   private GridBagHelper()
   {

   }

   /**
    * Adds a simple row consisting of a string to the left column
    * and a component to the right column.
    *
    * @param to the JPanel to add the row to
    * @param title the title of the row
    * @param c the data item
    */
   public static void addRow2GB(Container to, String title, Component c)
   {
      // The title becomes a label, and the two-component form pads the row with an empty third
      // cell.
      addRow2GB(to, new LisaLabel(title), c);
   }

   /**
    * Adds a simple row consisting of a string to the left column
    * and two components to the right column.
    *
    * @param to the JPanel to add the row to
    * @param title the title of the row
    * @param two the data item 1
    * @param three the data item 2
    */
   public static void addRow2GB(Container to, String title, Component two, Component three)
   {
      addRow2GB(to, new LisaLabel(title), two, three);
   }

   /**
    * Adds a simple row consisting of a single component
    * that ends the row.
    *
    * @param to the JPanel to add the row to
    * @param c the data item
    */
   public static void addRow2GB(Container to, Component c)
   {
      addRow2GB(to,c,true);
   }

   /**
    * Adds a simple row consisting of a single component
    * that ends the row, this method also allows
    * the caller to possibly not fill the gridbag with their
    * component.
    *
    * @param to the JPanel to add the row to
    * @param c the data item
    * @param fill whether the component fills the row horizontally
    */
   public static void addRow2GB(Container to, Component c, boolean fill)
   {
      final Insets ins = new Insets(3,4,3,4);
      final GridBagConstraints gbc = new GridBagConstraints();
      // The container must use GridBagLayout. Any other layout throws ClassCastException here.
      final GridBagLayout gridLayout = (GridBagLayout)to.getLayout();
      gbc.insets=ins;
      gbc.gridwidth=GridBagConstraints.RELATIVE;
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=(fill)?GridBagConstraints.HORIZONTAL:GridBagConstraints.NONE;
      // REMAINDER ends the row, so the component takes the whole row.
      gbc.gridwidth=GridBagConstraints.REMAINDER;
      gridLayout.setConstraints(c,gbc);
      to.add(c);
   }

   /**
    * Adds a simple row consisting of a string to the left column
    * and a component to the right column.
    *
    * @param to the JPanel to add the row to
    * @param one the left column
    * @param two the right column
    */
   public static void addRow2GB(Container to, Component one, Component two)
   {
      // The empty label fills the last cell, so the row is always ended with REMAINDER.
      addRow2GB(to, one, two, new JLabel(""));
   }

   /**
    * Adds a simple row with one component that fills the primary column.
    *
    * @param to the JPanel to add the row to
    * @param one the primary column
    */
   public static void addRow2GBFill(Container to, Component one)
   {
      // Both leading cells are null, so the only component added ends the row and fills it.
      addRow2GB(to, (Component)null, null, one);
   }

   /**
    * Adds a simple row with two components, the last of which fills the primary column.
    *
    * @param to the JPanel to add the row to
    * @param one the first column
    * @param two the last column
    */
   public static void addRow2GBFill(Container to, Component one, Component two)
   {
      addRow2GB(to, one, null, two);
   }

   /**
    * Adds a simple row consisting of a string to the left column
    * and a component to the right column.
    *
    * @param to the JPanel to add the row to
    * @param one the left column
    * @param two the middle column
    * @param three the right column
    */
   public static void addRow2GB(Container to, Component one, Component two, Component three)
   {
      // Cell widths: one takes a single column, two is RELATIVE (next to last), and three is
      // REMAINDER and ends the row. A null one or two is skipped. The third component is always
      // added, so it must not be null. All cells fill horizontally and are anchored west, with 3
      // and 4 pixel insets.
      final Insets ins = new Insets(3,4,3,4);
      final GridBagConstraints gbc = new GridBagConstraints();
      // The container must use GridBagLayout. Any other layout throws ClassCastException here.
      final GridBagLayout gridLayout = (GridBagLayout)to.getLayout();
      gbc.fill=GridBagConstraints.HORIZONTAL;
      gbc.insets=ins;
      gbc.gridwidth=1;
      gbc.anchor=GridBagConstraints.WEST;

      if (one != null)
      {
         gridLayout.setConstraints(one,gbc);
         to.add(one);
      }
      if (two != null)
      {
         gbc.gridwidth=GridBagConstraints.RELATIVE;
         gridLayout.setConstraints(two,gbc);
         to.add(two);
      }
      gbc.fill=GridBagConstraints.HORIZONTAL;
      gbc.gridwidth=GridBagConstraints.REMAINDER;
      gridLayout.setConstraints(three,gbc);
      to.add(three);
   }

  /**
    * Sets the JComponent's (Buttons, Text fields etc)  preferred and minimum boundaries.
    * 
    * @param centerComp the JComponent which is in middle of the grid
    * @param minWidth the columns for min width
    * @param prefWidth the coulmns for preferred width
    */
   public static void setCenterComponentBoundaries(JComponent centerComp,int minWidth,int prefWidth) {
      // The widths come from a JTextField with the given number of columns, so they follow that
      // field's font. For example, prefWidth 20 gives the width of a 20-column text field. The
      // height stays the component's own preferred height.
      Dimension d = centerComp.getPreferredSize();
      JTextField tf = new JTextField(prefWidth);
      d.setSize(tf.getPreferredSize().getWidth(), d.getHeight());
      centerComp.setPreferredSize(new Dimension(d));
      tf = new JTextField(minWidth);
      d.setSize(tf.getPreferredSize().getWidth(), d.getHeight());
      centerComp.setMinimumSize(d);
   }

   /**
    * @param args no args expected
    */
   @NonNls
   public static void main(String [] args)
   {
      // Demo of each row form. The last two rows put a label, a data component and a button on one
      // line.
      JFrame f = new JFrame();
      f.setBounds(10,10,640,480);
      f.show();
      JPanel p = new JPanel(new GridBagLayout());

      addRow2GB(p, new JLabel("Simple Label:"));
      addRow2GB(p, "Complex Single Comp:", new JButton("Push"));

      JTextArea ta = new JTextArea(5,20);

      addRow2GB(p, new JLabel("Label"), ta, new JButton("..."));
      addRow2GB(p, new JLabel("Label"), new ITKOTextField(10), new JButton("..."));

      JDialog dlg = new JDialog(f, "Test ParameterPanel");
      dlg.setContentPane(p);
      dlg.setModal(true);
      dlg.pack();
      dlg.show();
   }
}
