// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): a native pointer.
package com.jniwrapper;

public class Pointer extends Parameter {

    /** A null void pointer. */
    public static class Void extends Pointer {
    }
}
