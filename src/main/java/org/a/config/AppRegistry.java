/*
 * Process-wide holder of named attributes in a concurrent map, plus one instance created up front,
 * used mainly to work out the application home directory. getHomePath prefers the
 * beetle.application.home.path system property, then the attribute with the same key. It
 * normalizes the chosen value to end with a slash and falls back to "config/".
 */
package org.a.config;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

public final class AppRegistry {

    private static final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private static AppRegistry instance = new AppRegistry();

    private AppRegistry() {
    }

    public static Object getAttribute(String key) {
        return attributes.get(key);
    }

    private String normalizePath(String path) {
        String returnPath = null;

        if (path != null && (!path.trim().isEmpty())) {
            returnPath = path;
        } else {
            returnPath = null;
        }

        if (returnPath == null)
            return null;

        // Values with a URI scheme are kept as text and only get a trailing slash; all others are
        // resolved on the filesystem to a canonical path, so "./conf" run from /srv becomes
        // "/srv/conf/".
        if (hasUriScheme(path)) {
            if (!path.endsWith("/")) {
                returnPath = path + "/";
            }
        } else {
            //consider it a file
            File file = new File(path);
            try {
                path = file.getCanonicalPath();
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                returnPath = path;
            } catch (IOException e) {
                e.printStackTrace();
                // A canonicalization failure gives null, which getHomePath turns into the
                // "config/" default.
                returnPath = null;
            }
        }

        return returnPath;
    }

    public static AppRegistry getInstance() {
        return instance;
    }

    private static boolean hasUriScheme(String path) {
        boolean rv = false;
        try {
            // Any string the URI parser accepts with a scheme counts; text it rejects is treated
            // as a plain file path.
            URI uri = new URI(path);
            String scheme = uri.getScheme();
            if (scheme != null) {
                rv = true;
            }
        } catch (URISyntaxException e) {
        }
        return rv;
    }

    public final String getHomePath() {
        String returnPath = null;

        String systemPath = System.getProperty("beetle.application.home.path");
        if ((systemPath != null) && (!systemPath.trim().isEmpty())) {
            returnPath = normalizePath(systemPath);
        } else {
            String servletPath = (String) getAttribute("beetle.application.home.path");
            if ((servletPath != null) && (!servletPath.trim().isEmpty())) {
                returnPath = normalizePath(servletPath);
            } else {
                returnPath = null;
            }
        }

        if (returnPath == null)
            return "config/";

        return returnPath;
    }

}
