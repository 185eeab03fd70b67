// Stand-in for the bridge to Windows' .NET runtime (CLR), which no registry serves. There is no CLR to start
// here, so startCLR does nothing; JDProxy says so when a .NET component is asked for.
package com.obvelor.lisa.jdbridge;

public class JDInvoker {

    /** Starts the .NET runtime in this process; nothing to do without the bridge (and off Windows). */
    public static void startCLR() {
    }
}
