package com.obvelor.util.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

/**
 * Set a divider in proportion.
 */
public final class DividerSetter extends ComponentAdapter
{
   /**
    * Percentage of change
    */
   private double percentage;
   /**
    * This value is only used if the value of
    * <code>percentage</code> is NaN.
    */
   private int location;

   /**
    * Constructor
    * @param percentage the decimal percentage to set
    */
   public DividerSetter(double percentage){this.percentage=percentage;}

   /**
    * Constructor, sets the divider location stored as an int. This is
    * done when the divider should be a set number of pixels away from
    * the top or left of the split pane. A negative value is counted
    * back from the bottom or right edge.
    * @param location the pixel location to set
    */
   public DividerSetter(int location)
   {
      // NaN selects pixel mode, and componentResized checks for it.
      this.location=location;
      percentage=Double.NaN;
   }

   /**
    * When the size of the split pane changed, set the percentage of location, only once
    * @param event
    */
   @Override
	public void componentResized(ComponentEvent event)
   {
      JSplitPane sp=(JSplitPane)event.getComponent();
      // Waits for the first resize with a nonzero width, then sets the divider once and removes
      // this listener.
      if(sp.getWidth()>0)
      {
         if(Double.isNaN(percentage))
         {
            //the location is less than 0, then add that to the
            //total height to provide proper spacing
            if(location<0)
            {
               // A negative offset counts back from the far edge. For example, -100 on a vertical
               // split 600 pixels high gives 500. The result overwrites location.
               location=((sp.getOrientation()==JSplitPane.VERTICAL_SPLIT)?
                     sp.getHeight():sp.getWidth())+location;
            }
            sp.setDividerLocation(location);
         }else
         {
            sp.setDividerLocation(percentage);
         }
         sp.removeComponentListener(this);
      }
   }
}
