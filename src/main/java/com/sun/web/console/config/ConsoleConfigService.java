package com.sun.web.console.config;

import java.util.Properties;

/**
 * The administration service of the web container that runs the console.
 */
public interface ConsoleConfigService {

    /**
     * The tests call this on a freshly created service before reading its modules.
     */
    void initialize() throws Exception;

    void connectAdmin() throws Exception;

    void disConnectAdmin() throws Exception;

    void deployWebModule(Properties module) throws Exception;

    /**
     * Undeploy, enable and disable name a module by context; getWebModules reports that value
     * under the key context.
     */
    void undeployWebModule(String context) throws Exception;

    void enableWebModule(String context) throws Exception;

    void disableWebModule(String context) throws Exception;

    /**
     * Each deployed module's properties, with enabled=true or enabled=false.
     */
    Properties[] getWebModules() throws Exception;

    void resetAdminPassword(String user, String oldPswd, String newPswd) throws Exception;

    void resetKeystorePassword(String oldPswd, String newPswd) throws Exception;

    void resetTruststorePassword(String oldPswd, String newPswd) throws Exception;
}
