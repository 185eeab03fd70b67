package com.obvelor.lisa.app.helpers;

/**
 * The web service and XML module's helper where that module is not around.
 */
public class WSXMLHelperImpl implements WSXMLHelper
{
    /**
     * Without the web service module there is no XML validator assertion, so this answers a class that no assertion is
     * and the runtime advice leaves out none.
     */
    public Class getAssertXMLValidatorClass()
    {
        return Void.class;
    }
}
