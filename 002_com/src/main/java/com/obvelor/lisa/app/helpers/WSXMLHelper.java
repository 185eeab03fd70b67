package com.obvelor.lisa.app.helpers;

/**
 * Helper of the web service and XML module.
 */
public interface WSXMLHelper extends ModuleHelper
{
    /** The class of the assertion that validates XML; the runtime advice leaves its assertions alone. */
    Class getAssertXMLValidatorClass();
}
