package com.obvelor.util;

import java.io.Serializable;

/**
 * Keys are strings and values must be Serializable. A missing key yields null.
 */
public interface ISessionState {
    
    
    
    
    /**
     * given a prop key look up that value from the server session (java) runtime
     * @param key
     * @return Object from the key or null
     */
    public Serializable getObjectFromState(final String key);
    
    
    /**
     * given a prop name and value, identify that as a continuation or session based attribute from the server stage
     * @param prop
     * @param obj
     */
    public void putObjectInState(final String prop, final Serializable obj);

    
    
    
}
