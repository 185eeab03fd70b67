package com.obvelor.lisa.test;

import org.w3c.dom.Element;

/**
 * Stand-in for the test engine's assertion base class (the engine itself is a host program that
 * isn't here). A plug-in assertion is created by its class name, configured from its XML element
 * and then asked for its verdict after a step ran; AssertionRunner does that part of the host.
 */
public abstract class Assertion {

    public abstract String getTypeName();

    /**
     * Reads the assertion's settings from its element.
     */
    public abstract void initialize(Element rNode) throws TestDefException;

    /**
     * @param ts the running test, which expands {{name}} references
     * @param oresult the last step's result
     */
    public abstract boolean evaluate(TestExec ts, Object oresult);
}
