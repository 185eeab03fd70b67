// Stand-in for the bridge to Windows' .NET runtime (CLR), which no registry serves: a proxy to an instance of a
// .NET type. Without the bridge no instance can be made, so newInstance fails.
package com.obvelor.lisa.jdbridge;

public class JDProxy {

    /**
     * Creates an instance of typeName from the assembly at assemblyPath with the given constructor arguments.
     */
    public static JDProxy newInstance(String assemblyPath, String typeName, Object[] ctorArgs) {
        throw new UnsupportedOperationException(".NET type " + typeName + " (" + assemblyPath
                + ") needs the Windows .NET bridge, which this build does not hold");
    }

    /** Calls a method of the .NET instance; the result's toString() is its text. */
    public Object invoke(String method, Object[] args) {
        throw new UnsupportedOperationException(".NET method " + method + " needs the Windows .NET bridge");
    }
}
