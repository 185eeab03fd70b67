package com.obvelor.util.swing.panels;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p> An extension of JPanel to display a tiled image </p>
 */

public class ImagePanel extends JPanel   {

   /**
    * Local logger
    */
   protected Log log = LogFactory.getLog("com.obvelor.util.swing.panels.ImagePanel");

   private ImageIcon image;

   /**
    * Constructor
    *
    * @param  image The background image to tile
    */
   public ImagePanel(ImageIcon image) {
      this.image = image;
      // With no image, the preferred size is left to the layout.
      if (image != null)
         setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
   }


   //------------------- Component -------------------------

   /**
    * Paint the background image and panel components
    * @param   g Graphics object
    */
   public void paintComponent(Graphics g) {
      Dimension dim = getSize();
         // Only an opaque panel erases first. A transparent one tiles over whatever its parent
         // painted.
         if (isOpaque())                  // Erase the original background
         super.paintComponent(g);

      if (image == null || image.getIconWidth() <= 0 || image.getIconHeight() <= 0) return;

      // Tiles from the top-left corner, so the last row and column are clipped at the panel edge.
      for (int y = 0; y < dim.height; y += image.getIconHeight())
         for (int x = 0; x < dim.width; x += image.getIconWidth())
            image.paintIcon(this, g, x, y);
   }
}
