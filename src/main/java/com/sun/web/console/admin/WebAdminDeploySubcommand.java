/*
 * Collects the app, the context, the defer flag and one folder path, requires all but the flag,
 * and passes them to WebAdminDeploy.
 */
package com.sun.web.console.admin;

/**
 * deploy: deploys a web module folder and records its notification.
 */
public class WebAdminDeploySubcommand extends WebAdminSubcommand {

    private String app = null;
    private String context = null;
    private String path = null;
    private boolean bDefer = false;

    public WebAdminDeploySubcommand(String confDir) {
        super(confDir, "deploy", true);
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        String arg = args[i];
        if (isOption(arg, "-a", "--app")) {
            app = util.getOptionValue(++i, args, "--app", app);
        } else if (isOption(arg, "-c", "--context")) {
            context = util.getOptionValue(++i, args, "--context", context);
        } else if (isOption(arg, "-x", "--defer")) {
            // The flag takes no value, so i is returned unchanged.
            bDefer = true;
        } else if (path == null && !arg.startsWith("-")) {
            path = arg;
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() throws WebAdminException {
        require(app, "--app");
        require(context, "--context");
        require(path, "PATH");
    }

    protected void run() throws WebAdminException {
        new WebAdminDeploy(env, util).deployWebModule(app, context, path, bDefer);
    }
}
