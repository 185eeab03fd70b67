package com.obvelor.util.env;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EnvPropertiesTest {

    /** Lookups go through the ITKOUtils helper: {{name}} takes the named property, a missing property the default. */
    @Test
    void expandsReferencesAndFallsBackToTheDefault() {
        System.setProperty("envtest.host", "127.0.0.1");
        System.setProperty("envtest.url", "http://{{envtest.host}}:{{envtest.port}}/x");
        assertEquals("http://127.0.0.1:{{envtest.port}}/x", EnvProperties.getProperty("envtest.url"));
        assertEquals("dflt", EnvProperties.getProperty("envtest.absent", "dflt"));
    }
}
