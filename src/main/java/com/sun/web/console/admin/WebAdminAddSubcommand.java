/*
 * Parses the add options into fields, checks that they name one target, and hands that target to
 * WebAdminAddRemove. WebAdminSubcommand.execute calls parseOption for each argument, then
 * checkOptions, then run, so run sees only a checked combination.
 */
package com.sun.web.console.admin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * add: registers a jar or a login module, or sets service properties.
 */
public class WebAdminAddSubcommand extends WebAdminSubcommand {

    private String app = null;
    private String id = null;
    private String jar = null;
    private String module = null;
    private String service = null;
    private String behavior = null;
    private Map<String, String> options = new LinkedHashMap<String, String>();
    /**
     * Both maps keep names in the order they first appear on the command line, and a repeated name
     * replaces its earlier value in place: "-p a=1 -p a=2" gives a=2.
     */
    private Map<String, String> properties = new LinkedHashMap<String, String>();

    public WebAdminAddSubcommand(String confDir) {
        super(confDir, "add", true);
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        String arg = args[i];
        if (isOption(arg, "-a", "--app")) {
            app = util.getOptionValue(++i, args, "--app", app);
        } else if (isOption(arg, "-i", "--id")) {
            id = util.getOptionValue(++i, args, "--id", id);
        } else if (isOption(arg, "-j", "--jar")) {
            jar = util.getOptionValue(++i, args, "--jar", jar);
        } else if (isOption(arg, "-m", "--module")) {
            module = util.getOptionValue(++i, args, "--module", module);
        } else if (isOption(arg, "-s", "--service")) {
            service = util.getOptionValue(++i, args, "--service", service);
        } else if (isOption(arg, "-b", "--behavior")) {
            behavior = util.getOptionValue(++i, args, "--behavior", behavior);
        } else if (isOption(arg, "-o", "--option")) {
            // putNameValue reads the NAME=VALUE at i+1, and the post-increment makes this method
            // return that index, so execute resumes after the pair.
            putNameValue(args, i++, "--option", options);
        } else if (isOption(arg, "-p", "--property")) {
            putNameValue(args, i++, "--property", properties);
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() throws WebAdminException {
        // The three booleans say which target was given; the remove subcommand calls checkTarget
        // with its own flags.
        checkTarget(app, id, jar != null, module != null, !properties.isEmpty());
        if (module != null) {
            require(service, "--service");
            require(behavior, "--behavior");
        }
    }

    /**
     * Needs an app, and one of a jar, a login module (each with its id) or properties.
     */
    static void checkTarget(String app, String id, boolean bJar, boolean bModule, boolean bProps)
            throws WebAdminException {
        require(app, "--app");
        // The three pairwise exclusions let at most one of jar, module and properties through, so
        // the if-chain in run never has to choose between two.
        exclude(bJar, "--jar", bModule, "--module");
        exclude(bJar, "--jar", bProps, "--property");
        exclude(bModule, "--module", bProps, "--property");
        if (bJar || bModule) {
            require(id, "--id");
        } else if (!bProps) {
            // With no target, require gets null and so always throws, naming all three options in
            // its message.
            require(null, "--jar, --module, --property");
        }
    }

    protected void run() throws WebAdminException {
        WebAdminAddRemove addrem = new WebAdminAddRemove(env, util);
        if (jar != null) {
            addrem.addJar(app, id, jar);
        } else if (module != null) {
            addrem.addLoginModule(app, id, module, service, behavior, options);
        } else {
            addrem.addProperties(app, properties);
        }
    }
}
