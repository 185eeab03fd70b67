package com.obvelor.util;

/**
 * Interface to allow managed access to config items such as resources.
 */
public interface Managed {
    /**
     * Returns the type of this managed object, something like a datasource uses this to classify itself
     * 
     * @return the type of object this is
     * 
     */
    public String managedGetObjectType();

    /**
     * Resets the object on the server, if possible
     */
    public void managedResetObject();

    /**
     * String describing the current status of this object (if any)
     * 
     * @return the status string
     * 
     */
    public String managedGetObjectStatus();

    /**
     * Checks the existance of the managed object
     * 
     * @return true if the managed object exists
     */
    public boolean managedCheckObjectValid();

}
