package com.obvelor.util;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that lets directories through, and files whose names end in a dot and one of the given
 * extensions, in any case.
 */
public class SimpleFileFilter extends FileFilter {

    private final String[] extensions;

    private final String description;

    /**
     * @param extensions the extensions without the dot; the first is the one a saved file gets
     * @param description shown in the chooser; with none the chooser doesn't offer the filter
     */
    public SimpleFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @return the first extension, without the dot
     */
    public String getPrimaryExtension() {
        return extensions.length == 0 ? "" : extensions[0];
    }
}
