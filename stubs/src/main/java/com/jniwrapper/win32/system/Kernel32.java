// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): the kernel32.dll library.
package com.jniwrapper.win32.system;

import com.jniwrapper.Function;

public class Kernel32 {
    private static final Kernel32 INSTANCE = new Kernel32();

    public static Kernel32 getInstance() {
        return INSTANCE;
    }

    public Function getFunction(String name) {
        return new Function("kernel32", name);
    }
}
