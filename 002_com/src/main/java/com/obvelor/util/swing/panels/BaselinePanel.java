package com.obvelor.util.swing.panels;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Baseline panel which finds the first component and computes the baseline.
 * <p>&nbsp;</p>
 * <blockquote><pre>
 * JLabel label = new JLabel("My Label!", SwingConstants.LEFT);
 * label.setName("myLabeleeee");
 * label.setBorder(BorderFactory.createLineBorder(Color.black));
 * <p>&nbsp;</p>
 * JPanel myPanel = new BaselinePanel(new ExpressionLayout());
 * myPanel.setName("zeBaselineGuy");
 * myPanel.setBorder(BorderFactory.createLineBorder(Color.black));
 * myPanel.add(label, "name = 'tf2'");
 * myPanel.add(new JTextField(10), "name = 'tf4';" +
 *                                 "rx = tf2.rx + 20");
 * <p>&nbsp;</p>
 * JFrame jf = new JFrame();
 * jf.getContentPane().setLayout(new ExpressionLayout());
 * jf.getContentPane().add(myPanel, "center = parent.center");
 * jf.pack();
 * jf.show();
 * </pre></blockquote>
 */
public class BaselinePanel extends JPanel{

  /**
   * Constructor
   */
  public BaselinePanel() {
  }

  /**
   * Constructor
   *
   * @param layoutManager layout manager
   */
  public BaselinePanel(LayoutManager layoutManager) {
    super(layoutManager);
  }

  /**
   * Compute the baseline.
   * <p>Finds the first component that has a baseline and returns it.  If no component has a baseline, the baseline of the panel itself is returned.</p> 
   * @param width Width of the component
   * @param height Height of the component
   * @return Returns the baseline computed from the first component that has one
   */
  public int getBaseline(int width, int height) {
    // Checked first because JComponent.getBaseline throws for negative sizes. -1 means no
    // baseline.
    if( width < 0 || height < 0)
      return -1;

    if( getComponentCount() > 0) {
      Component[] comps = getComponents();
      for( Component comp : comps) {
        // A child that throws is skipped and the search moves on to the next child.
        try {
          // Each child is asked with the panel's width and height, not its own. The first child in
          // component order that reports a baseline wins.
          int baseline = comp.getBaseline(width, height);
          if( baseline != -1)
            return baseline;
        }catch(Exception ex) {
          //Ignore.. this should bubble up with the super
        }
      }
    }

    // Reached when there are no children or none of them reports a baseline.
    return super.getBaseline( width, height);
  }
  }
