package com.obvelor.util;

/**
 * Numeric argument for a port number
 * 
 */
public final class PortArgument extends IntegerArgument {

  /**
   * @param description
   */
  public PortArgument(String description) {
    // Accepts 1 to 65535; 0 is rejected.
    super('P', "port", "port-number", 1, 65535, description); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
