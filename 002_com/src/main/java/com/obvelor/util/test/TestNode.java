package com.obvelor.util.test;

/**
 * Very simple class describing a named node that belongs to a test case.
 */
public abstract class TestNode {

    /**
     * Get the name of this node
     * 
     * @return the name of this node
     */
    public abstract String getName();

    /**
     * Get the name of the associated test case
     * 
     * @return the name of this node's test case
     */
    public abstract String getTestCaseName();
}
