package com.obvelor.lisa.test;

/**
 * Stand-in for the test engine's exception for a test definition that can't be used (the engine
 * is a host program that isn't here).
 */
public class TestDefException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param name the name of the element whose definition is wrong
     */
    public TestDefException(String name, String msg, Throwable cause) {
        super(name + ": " + msg, cause);
    }
}
