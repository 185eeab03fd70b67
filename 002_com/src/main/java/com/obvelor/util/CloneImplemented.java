package com.obvelor.util;

/**
 * A class whose clone() is public, so a holder (Parameter) can copy it without knowing its type.
 * Cloneable, so that implementors can rely on Object.clone().
 */
public interface CloneImplemented extends Cloneable {

    public Object clone();
}
