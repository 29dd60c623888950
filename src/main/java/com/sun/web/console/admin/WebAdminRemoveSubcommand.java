/*
 * Undoes an add: removes a jar or login-module registration by app and id, or named service
 * properties, through WebAdminAddRemove. Here --jar and --module are flags that take no value.
 */
package com.sun.web.console.admin;

import java.util.ArrayList;

/**
 * remove: removes a jar or a login module registration, or service properties.
 */
public class WebAdminRemoveSubcommand extends WebAdminSubcommand {

    private String app = null;
    private String id = null;
    private boolean bJar = false;
    private boolean bModule = false;
    /**
     * Property names collect in command-line order; a name given twice is kept twice.
     */
    private ArrayList<String> properties = new ArrayList<String>();

    public WebAdminRemoveSubcommand(String confDir) {
        super(confDir, "remove", true);
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        String arg = args[i];
        if (isOption(arg, "-a", "--app")) {
            app = util.getOptionValue(++i, args, "--app", app);
        } else if (isOption(arg, "-i", "--id")) {
            id = util.getOptionValue(++i, args, "--id", id);
        } else if (isOption(arg, "-j", "--jar")) {
            bJar = true;
        } else if (isOption(arg, "-m", "--module")) {
            bModule = true;
        } else if (isOption(arg, "-p", "--property")) {
            properties.add(util.getOptionValue(++i, args, "--property", null));
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() throws WebAdminException {
        // The same rules as add apply: an app, exactly one kind of target, and an id for a jar or
        // a module.
        WebAdminAddSubcommand.checkTarget(app, id, bJar, bModule, !properties.isEmpty());
    }

    protected void run() throws WebAdminException {
        WebAdminAddRemove addrem = new WebAdminAddRemove(env, util);
        // The if-chain mirrors the checked flags; with neither flag set, checkOptions has
        // guaranteed a non-empty property list.
        if (bJar) {
            addrem.removeJar(app, id);
        } else if (bModule) {
            addrem.removeLoginModule(app, id);
        } else {
            addrem.removeProperties(app, properties);
        }
    }
}
