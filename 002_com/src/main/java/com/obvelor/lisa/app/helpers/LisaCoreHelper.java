package com.obvelor.lisa.app.helpers;

/**
 * Helper of the core module.
 */
public interface LisaCoreHelper extends ModuleHelper
{
    /** A description of this machine's processors. */
    String getCPUInfo();
}
