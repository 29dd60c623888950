/*
 * Reads the settings of one console instance from the config.properties file in that instance's
 * folder under the configuration folder, then records both folder names in the result so later
 * code can find them.
 */
package com.sun.web.console.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads the settings of a console instance.
 */
public class ConsoleConfigUtil {

    /**
     * Loads CONF/INSTANCE/config.properties and adds console_conf and console_instance.
     */
    public static Properties getEnvProperties(String confDir, String instance)
            throws Exception {
        File file = new File(confDir + File.separator + instance
                + File.separator + "config.properties");
        Properties env = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            env.load(fis);
        }
        // These are set after the load, so they replace any keys of the same name read from the
        // file.
        env.setProperty("console_conf", confDir);
        env.setProperty("console_instance", instance);
        return env;
    }
}
