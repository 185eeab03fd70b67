package com.obvelor.util;

/**
 * Splits the file part of a URL, "path?query#ref", into its three pieces. A missing piece is null,
 * and so are all three for a null file.
 */
public class FileParts {

    private String path;
    private String query;
    private String ref;

    public FileParts(String file) {
        if (file == null) {
            return;
        }
        int hash = file.indexOf('#');
        if (hash != -1) {
            ref = file.substring(hash + 1);
            file = file.substring(0, hash);
        }
        int q = file.indexOf('?');
        if (q != -1) {
            query = file.substring(q + 1);
            file = file.substring(0, q);
        }
        path = file;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public String getRef() {
        return ref;
    }
}
