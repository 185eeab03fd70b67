package com.obvelor.util;

/**
 * A mutable version of double, expect that to use just always
 * access the internal value.
 */
public class DeeDouble {

  private double d = 0.0; // default

  /**
   * Set the value.
   * 
   * @param dd
   *          the double
   */
  public void setValue(double dd) {
    d = dd;
  }
  
  /**
   * Set the value.
   * 
   * @param dd
   *          the double
   */
  public void setValue(Double dd) {
    d = dd;
  }
  
  /**
   * Add to the value.
   * 
   * @param dd
   *          the number to add to the double value
   */
  public void addToValue(double dd) {
    d += dd;
  }
  
  /**
   * Add to the value.
   * 
   * @param dd
   *          the number to add to the double value
   */
  public void addToValue(Double dd) {
    d += dd;
  }
  
  /**
   * @see java.lang.Number#doubleValue()
   */
  public double doubleValue() {
    return d;
  }
  
  /**
   * @see java.lang.Number#doubleValue()
   */
  public double getValue() {
    return d;
  }
  
  public Double getDouble() {
    return new Double(d);
  }
  
  /**
   * Reset to default.
   */
  public void reset() {
    d = 0.0;
  }
  
  @Override
  public String toString() {
    return d + ""; //$NON-NLS-1$
  }
  
}
