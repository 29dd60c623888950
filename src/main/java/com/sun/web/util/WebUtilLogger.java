package com.sun.web.util;

/**
 * Receives the messages of the administration tools in place of the standard streams.
 */
public interface WebUtilLogger {

    /**
     * Nothing in this interface fixes what values level takes.
     */
    void log(String msg, int level);
}
