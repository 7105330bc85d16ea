package com.synorel.sigilo.util;

/**
 * The one setting that sends the app's server URLs elsewhere: the system property sigilo.server,
 * a base URL such as http://127.0.0.1:8080. When it is set, every server URL keeps its path and
 * query and takes that base; unset, every URL stays as written.
 */
public class ServerUrl {
    public static final String PROPERTY = "sigilo.server";

    /** The base URL the setting names, or null. */
    public static String base() {
        String base = System.getProperty(PROPERTY);
        return base == null || base.isEmpty() ? null : base;
    }

    public static String resolve(String url) {
        String base = base();
        if (base == null || url == null) return url;
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
