/*
 * Switches a deployed web module on or off through the container's administration service, then
 * reports and logs the change. The name given to the constructor picks the direction, which is how
 * disable reuses every step.
 */
package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigService;

/**
 * enable: starts a deployed web module. Its subclass disable stops one.
 */
public class WebAdminEnableSubcommand extends WebAdminSubcommand {

    private boolean bEnable = true;
    private String context = null;

    public WebAdminEnableSubcommand(String confDir) {
        this(confDir, "enable");
    }

    protected WebAdminEnableSubcommand(String confDir, String name) {
        super(confDir, name, true);
        // Any name other than "enable" selects disabling; the field's initial true is always
        // overwritten here.
        bEnable = name.equals("enable");
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        if (isOption(args[i], "-c", "--context")) {
            context = util.getOptionValue(++i, args, "--context", context);
            return i;
        }
        return -1;
    }

    protected void checkOptions() throws WebAdminException {
        require(context, "--context");
    }

    protected void run() throws WebAdminException {
        // connectService throws before returning a service, so a failed connect never reaches the
        // finally below and needs no disconnect.
        ConsoleConfigService service = connectService();
        try {
            if (bEnable) {
                service.enableWebModule(context);
            } else {
                service.disableWebModule(context);
            }
        } catch (Exception ex) {
            throw new WebAdminException(bEnable ? "dep_err_10" : "dep_err_11", context,
                    ex.getLocalizedMessage());
        } finally {
            try {
                service.disConnectAdmin();
            } catch (Exception ex) {
                // no-op: a disconnect failure hides neither the change nor its error
            }
        }
        // These two lines run only when the change succeeded, since a failure has already thrown
        // dep_err_10 or dep_err_11.
        util.printMessage(2, new WebAdminException(bEnable ? "dep_err_12" : "dep_err_13", context));
        ConsoleConfigLog.log(3, bEnable ? "log_adm_05" : "log_adm_06", context);
    }
}
