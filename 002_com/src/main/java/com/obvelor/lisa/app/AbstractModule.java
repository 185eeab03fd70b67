package com.obvelor.lisa.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a module of the application: registers the module's key with the base name of its resource bundle, so that
 * a {@link Resources.Wrapper} made with the same key finds its messages.
 */
public abstract class AbstractModule
{
    /** module key to bundle base name */
    static final Map<String, String> BUNDLES = new ConcurrentHashMap<String, String>();

    protected AbstractModule(String key, String bundle)
    {
        BUNDLES.put(key, bundle);
    }
}
