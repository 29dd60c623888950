/*
 * Takes an app, a context and an optional defer flag, requires both values, and hands them to
 * WebAdminUndeploy; unlike deploy it takes no path, so any extra argument fails as unknown.
 */
package com.sun.web.console.admin;

/**
 * undeploy: undeploys a web module and removes its notification.
 */
public class WebAdminUndeploySubcommand extends WebAdminSubcommand {

    private String app = null;
    private String context = null;
    private boolean bDefer = false;

    public WebAdminUndeploySubcommand(String confDir) {
        super(confDir, "undeploy", true);
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        String arg = args[i];
        if (isOption(arg, "-a", "--app")) {
            app = util.getOptionValue(++i, args, "--app", app);
        } else if (isOption(arg, "-c", "--context")) {
            context = util.getOptionValue(++i, args, "--context", context);
        } else if (isOption(arg, "-x", "--defer")) {
            // The flag consumes no value, so i is returned unchanged.
            bDefer = true;
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() throws WebAdminException {
        // Both checks run after all arguments are parsed, so option order does not matter.
        require(app, "--app");
        require(context, "--context");
    }

    protected void run() throws WebAdminException {
        new WebAdminUndeploy(env, util).undeployWebModule(app, context, bDefer);
    }
}
