package com.sun.management.services.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * Product name and version, as the build records them in console.properties.
 */
public class ConsoleInfo {

    private static Properties info = null;

    public static String getProductName() {
        return getInfo().getProperty("name");
    }

    public static String getDisplayVersion() {
        return getInfo().getProperty("version");
    }

    private static synchronized Properties getInfo() {
        // The Properties is set before loading, so a failed load is never retried and both getters
        // then return null.
        if (info == null) {
            info = new Properties();
            // The resource is looked up beside this class; when it is missing, load gets null and
            // throws, and the catch below takes it.
            try (InputStream is = ConsoleInfo.class.getResourceAsStream("console.properties")) {
                info.load(is);
            } catch (Exception ex) {
                // no-op: name and version stay unknown
            }
        }
        return info;
    }
}
