package com.obvelor.util;

/**
 * Makes pooled objects and resets an object before it is pooled again.
 */
public interface ObjectPoolFactory {
    public Object makePooledObject() throws Exception;

    public void resetForReuse(Object o);
}
