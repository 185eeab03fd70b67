package com.obvelor.util;

/**
 * 
 *  Implement this to have a say in your boxing and unboxing.
 * 
 */
public interface SerialBoxAware
{
  public void willBox(SerialBox<?> box);

  public void didUnbox(SerialBox<?> box);

}
