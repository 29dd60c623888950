package com.sun.web.console.admin;

/**
 * disable: stops a deployed web module.
 */
public class WebAdminDisableSubcommand extends WebAdminEnableSubcommand {

    public WebAdminDisableSubcommand(String confDir) {
        // The name disable makes bEnable false and selects the disable messages and help keys.
        super(confDir, "disable");
    }
}
