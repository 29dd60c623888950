/*
 * Builds the administration service by reflection from the class named in console_service.
 */
package com.sun.web.console.config;

import java.util.Properties;

/**
 * Creates the administration service that the instance's console_service names.
 */
public class ConsoleConfigFactory {

    public ConsoleConfigService createConsoleConfigService(Properties env, String instance)
            throws Exception {
        Class<?> cl = Class.forName(env.getProperty("console_service"));
        // The class needs a public (Properties, String) constructor; reflection failures and a
        // failed cast propagate as exceptions.
        return (ConsoleConfigService) cl.getConstructor(Properties.class, String.class)
                .newInstance(env, instance);
    }
}
