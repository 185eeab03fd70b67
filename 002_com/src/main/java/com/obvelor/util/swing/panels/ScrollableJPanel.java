package com.obvelor.util.swing.panels;

import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
<p>
A Helper class that implements the Scrollable interface.
This class calculates the dimensions using a 'typical' cell
height value. If you can define a simple default dimension 
then you can use a call to setFixedWidth to force a width.
Otherwise the default implementation will be just plug in
and works. This class is meant to be used with any implementing
subclasses of LayoutManager, but is specifically tuned for ExpressionLayout.
</p>
@see JScrollPane
@see Scrollable
*/
public class ScrollableJPanel extends JPanel implements Scrollable {
  /**
   * Height of one text line in the default label font, computed once at class load. It serves as
   * the row height and the unit scroll step.
   */
  private static final int CELL_SIZE;
  static {
    JLabel l = new JLabel();
    CELL_SIZE = l.getFontMetrics(l.getFont()).getHeight();
  }
  private boolean forceWidth;
  private int fixedWidth;
  private int preferredVisibleRows;
  
  /**
  * Constructs a new ScrollableJPanel forcing the width and
  * with ExpressionLayout used as the layout manager.
  */
  public ScrollableJPanel() {
    // ExpressionLayout with forceWidth true.
    this(new ExpressionLayout());
  }
  
  /**
  * Constructs a new ScrollableJPanel using the default JPanel
  * layout manager
  * @param forceWidth if true width of the JScrollPane won't exceed the width of the viewport
  */
  public ScrollableJPanel(boolean forceWidth) {
    // Keeps JPanel's default layout manager. Same defaults as the other constructors: no fixed
    // width and 12 rows.
    this.forceWidth = forceWidth;
    this.fixedWidth = -1;
    this.preferredVisibleRows = 12;
  }
  
  /**
  * Constructs a new ScrollableJPanel forcing the width given a valid
  * LayoutManager implementation
  * @param layout the layout manager to use
  */      
  public ScrollableJPanel(LayoutManager layout) {
    this(layout,true);
  }
  /**
  * Constructs a new ScrollableJPanel given a valid
  * LayoutManager implementation
  * @param layout the layout manager to use
  * @param forceWidth if true width of the JScrollPane won't exceed the width of the viewport
  */      
  public ScrollableJPanel(LayoutManager layout, boolean forceWidth) {
    super(layout);
    this.forceWidth = forceWidth;
    this.fixedWidth = -1;
    this.preferredVisibleRows = 12;
  }
  /**
  * @return true if width is forced to the JScrollPane viewport's width
  * @see #setForceWidth
  */
  public boolean isForceWidth() {
    return this.forceWidth;
  }
  /**
  * sets the forceWidth flag of this component.
  * The forceWidth flag tells this container if it's width should be forced to 
  * the viewport's width.
  * @see #isForceWidth
  * @param widthFlag if true forces the width of this container
  */
  public void setForceWidth(boolean widthFlag) {
    this.forceWidth = widthFlag;
  }
  /**
  * @return the fixedWidth that this container might have.
  * @see #setFixedWidth
  */  
  public int getFixedWidth() {
    return this.fixedWidth;
  }
  
  /**
  * Sets the desired fixedWidth flag for this container. If the value is
  * zero or greater then this value overrides the super class's getPreferredSize
  * method. Fixed width values may or may not be desired depending on the client's LayoutManager
  */
  public void setFixedWidth(int width) {
    this.fixedWidth = width;
  }
  /**
  * @see #setPreferredVisibleRows
  * @return number of rows to use for the calculation of the viewport's preferred size
  * (being used by JScrollPane)
  */
  public int getPreferredVisibleRows() {
    return this.preferredVisibleRows;
  }
  /**
  * sets the number of rows to use for calculation of this container's preferred
  * viewport size. The defalut is 12 for 12 rows, typically this is enough to be able
  * to perceive.
  * @param rows number of rows 
  */
  public void setPreferredVisibleRows(int rows) {
    // The viewport height cap is rows times the line height, so 0 rows gives a zero height.
    this.preferredVisibleRows = rows;
  }
  /**
  * Returns the preferred size of the panel, with the width replaced by the
  * fixed width if one has been set.
  * @return the preferred size
  * @see Dimension
  */ 
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // A negative fixedWidth, such as the default -1, leaves the preferred width alone. A value of
    // 0 forces zero width.
    if (this.fixedWidth >= 0)
      d.width = this.fixedWidth;
    return d;
  }
  /**
  * Computes the default preferred visible size for the JScrollPane Viewport. Basically
  * if the real size of the container is larger than what we desire the reported preferred
  * visible size based on the number of visible rows set. If the preferred size is smaller 
  * than what we desire then we return the full size of the container.
  * @return the size to use for the JScrollPane Viewport
  */
  public Dimension getPreferredScrollableViewportSize() {
    Dimension d = new Dimension(getPreferredSize());
    // 12 rows with a 16-pixel line give a 192-pixel cap. Taller content is reported as 192 high,
    // and shorter content at its own height.
    int h = this.preferredVisibleRows*CELL_SIZE;
    if (this.fixedWidth >= 0)
      d.width = this.fixedWidth;
    if (d.height > h) {
      d.height = h;
    }
    return d;
  }
  /**
  * Computes the amount to be scrolled
  * @return the amount to scroll
  */
  public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
    // One viewport minus one line, so a line of the previous view stays visible: a 400-pixel-high
    // viewport with a 16-pixel line scrolls 384. Direction is ignored.
    return (orientation == SwingConstants.VERTICAL ? r.height : r.width)-CELL_SIZE;
  }
  
  /**
  * @return true if the preferred height is less than the parent/viewport's height 
  */
  public boolean getScrollableTracksViewportHeight() {
    // Needs a parent, normally the viewport. The panel stretches to the viewport height only while
    // its preferred height is smaller.
    return getPreferredSize().height < getParent().getHeight();
  }
  
  /**
  * @return true if width is forced to avoid horizontal scrolling 
  */
  public boolean getScrollableTracksViewportWidth() {
    // With forceWidth the panel always takes the viewport width, so there is never horizontal
    // scrolling. Otherwise it does so only while narrower than the viewport.
    if (this.forceWidth)
      return true;
    return getPreferredSize().width < getParent().getWidth();
  }
  /**
  * @return the cell size 
  */
  public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
    // Same step for both orientations and both directions.
    return CELL_SIZE;
  }
  
}
