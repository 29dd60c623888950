package com.sun.web.console.config;

import java.util.Properties;

/**
 * Tells how far an instance is configured.
 */
public class ConsoleConfigStatus {

    private Properties env = null;

    public ConsoleConfigStatus(Properties envProps) {
        env = envProps;
    }

    /**
     * True when the container's administration service and domain are set.
     */
    public boolean isDomainComplete() {
        // Only presence counts, so an empty value still makes the domain complete. A null env
        // throws here.
        return env.getProperty("console_service") != null
                && env.getProperty("console_domain") != null;
    }
}
