package com.obvelor.util.test;

/**
 * Very simple class to make it easier to pass around assertion information.
 */
public abstract class Assertion {

    /**
     * Get the name of this assertion
     * 
     * @return the name of this assertion
     */
    public abstract String getName();
}
