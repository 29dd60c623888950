/*
 * Reconciles the registration notifications with the container through
 * ConsoleConfigRegistrationResolver, over one admin connection that is released once obtained,
 * then reports and logs success.
 */
package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigRegistrationResolver;
import com.sun.web.console.config.ConsoleConfigService;

/**
 * reload: brings the registration notifications into force.
 */
public class WebAdminReloadSubcommand extends WebAdminSubcommand {

    public WebAdminReloadSubcommand(String confDir) {
        super(confDir, "reload", true);
    }

    protected int parseOption(String[] args, int i) {
        // Takes no options: every argument other than -h or --help is reported as unknown with
        // cli_err_08.
        return -1;
    }

    protected void run() throws WebAdminException {
        ConsoleConfigService service = connectService();
        try {
            new ConsoleConfigRegistrationResolver(env).reload(service);
        } catch (Exception ex) {
            throw new WebAdminException("rel_err_01", ex.getLocalizedMessage());
        } finally {
            try {
                service.disConnectAdmin();
            } catch (Exception ex) {
                // no-op: a disconnect failure hides neither the reload nor its error
            }
        }
        // Reached only when reload returned normally; a failure has already thrown rel_err_01 with
        // the cause's message.
        util.printMessage(2, new WebAdminException("rel_err_02"));
        ConsoleConfigLog.log(3, "log_adm_07");
    }
}
