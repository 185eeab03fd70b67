package com.obvelor.lisa.app.helpers;

/**
 * Marker of the helpers that one module offers to another through {@link ModuleUtils#getModuleHelper(Class)}.
 */
public interface ModuleHelper
{
}
