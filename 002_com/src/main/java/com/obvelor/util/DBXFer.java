package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Stub class for later work.
 *
 */
public class DBXFer {
    /**
     * Prints a message and exits.
     */
    public static void main(String args[]) {
        // The arguments are ignored, and only the resource message is printed.
        System.out.println(ModuleITKOUtils.resources.get("autogen.util.DBXFer.str.0"));
    }
}
