package com.obvelor.util.swing.components;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;

/**
 * An instance of this class is like a normal JTabbedPane except that it
 * repaints the tabs whose icons are animated images (e.g. GIFs) whenever
 * a new frame of the image becomes available.
 */
public class AnimatedJTabbedPane extends LisaProTabbedPane {
	/**
     * Creates a <code>JTabbedPane</code> with a specified tab placement
     * of either: <code>JTabbedPane.TOP</code>, <code>JTabbedPane.BOTTOM</code>,
     * <code>JTabbedPane.LEFT</code>, or <code>JTabbedPane.RIGHT</code>.
     * Also, creates an empty <code>TabModel</code>.
     *
     * @param tabPlacement the placement for the tabs relative to the content
     */
    public AnimatedJTabbedPane(int tabPlacement) {
		super(tabPlacement);
		
	}
	
	
	
	
	static boolean isIncrementalDraw;
	static int incrementalRedrawRate;

	static {
	    
	    String s = System.getProperty("awt.image.incrementaldraw");
	    // Incremental drawing is on unless the property is set to something other than "true".
	    isIncrementalDraw = (s == null || s.equals("true")); 

	    String s1 = System.getProperty("awt.image.redrawrate");
	    // Defaults to 100 ms when the property is unset.
	    incrementalRedrawRate = (s1 != null) ? Integer.parseInt(s1) : 100;
	}

	/**
	 * Returns true while any tab showing this image has seen neither ALLBITS nor ABORT, which
	 * keeps the observer registered. An animated GIF reports FRAMEBITS per frame and never
	 * ALLBITS, so it keeps receiving frames.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
	    boolean shouldStop = false;
	    
	    for (int i=0; i<getTabCount(); i++)
	    {
	    	ImageIcon icon = (getIconAt(i) instanceof ImageIcon) ? (ImageIcon) getIconAt(i) : null;
	    	if (icon != null && icon.getImage() == img)
	    	{
				// A rate of -1 means this update causes no repaint.
				int rate = -1;
			    // Check the image info flags
			    if ((infoflags & (FRAMEBITS|ALLBITS)) != 0) {
				rate = 0;
			    } else if ((infoflags & SOMEBITS) != 0) {
				if (isIncrementalDraw) {
				    rate = incrementalRedrawRate;
				    if (rate < 0)
					rate = 0;
				}
			    }
			    if (rate >= 0) {
			    	// Tab bounds come from the UI delegate, so they are read on the event thread.
			    	// invokeAndWait blocks the image-loading thread until the repaint has been
			    	// queued.
			    	if (EventQueue.isDispatchThread())
				    {
		            	Rectangle rect = getUI().getTabBounds(this, i);
			            repaint(incrementalRedrawRate, rect.x, rect.y, rect.width, rect.height);				        
				    }
				    else
				    {
			            final int j = i;
			            try
                        {
                            EventQueue.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                	Rectangle rect = getUI().getTabBounds(AnimatedJTabbedPane.this, j);
                                	repaint(incrementalRedrawRate, rect.x, rect.y, rect.width, rect.height);
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                        }
                        catch (InvocationTargetException e)
                        {
                        }
				    }
			    }
			    // Or-ed across tabs because the same image may appear on more than one tab.
			    shouldStop |= (infoflags & (ALLBITS | ABORT)) == 0;
	    	}
	    }
	    return shouldStop;
	}

}
