package com.obvelor.util;

/**
 * Implemented by objects that <code>Pulse</code> calls back.
 */
public interface PulseCallback
{
  public void pulse();
}
