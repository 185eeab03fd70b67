package com.obvelor.util;

import java.io.File;

/**
 * Simple class which provides the logic to filter results to just Directories.
 */
public class SimpleDirectoryFilter extends SimpleFileFilter {

    /**
     * Constructs the SimpleDirectoryFilter. Note that by calling to the
     * SimpleFileFilter super constructor, it passes in an array containing a
     * single blank string and a null value for the description. The filtering
     * itself is done by SimpleDirectoryFilter.accept(f), which only lets
     * Directories pass through.
     */
    public SimpleDirectoryFilter() {
        super(new String[]{""}, null);
    }

    /**
     * Compares the passed in File against the criteria for this filter.
     *
     * @param f The File to check
     * @return <code>true</code> if the File exists and is a directory, and
     * <code>false</code> otherwise.
     */
    @Override
    public boolean accept(File f) {
        return f.exists() && f.isDirectory();
    }

}
