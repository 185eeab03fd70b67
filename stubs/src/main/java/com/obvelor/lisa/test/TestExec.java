package com.obvelor.lisa.test;

import java.util.Map;

/**
 * Stand-in for the test engine's running test (the engine is a host program that isn't here):
 * only its state, whose values replace {{name}} references.
 */
public class TestExec {

    private final Map<String, String> state;

    public TestExec(Map<String, String> state) {
        this.state = state;
    }

    /**
     * Replaces each {{name}} whose name is in the state with its value; others stay as written.
     */
    public String parseInState(String s) {
        if (s == null) {
            return null;
        }
        for (Map.Entry<String, String> e : state.entrySet()) {
            s = s.replace("{{" + e.getKey() + "}}", e.getValue());
        }
        return s;
    }
}
