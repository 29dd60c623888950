package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigService;

import java.util.Map;
import java.util.Properties;

/**
 * A subcommand of WebAdminDriver. Its texts are the keys NAME_desc (its description) and
 * NAME_usage_1, NAME_usage_2, ... (its help: usage lines, an empty entry, option details, EOM).
 */
public abstract class WebAdminSubcommand {

    protected String confDir = null;
    protected Properties env = null;
    protected WebAdminUtil util = null;

    private String name = null;
    private boolean bAdminOnly = true;

    protected WebAdminSubcommand(String confDir, String name, boolean bAdminOnly) {
        this.confDir = confDir;
        this.name = name;
        this.bAdminOnly = bAdminOnly;
    }

    public String getDescription() {
        return new WebAdminException(name + "_desc").getLocalizedMessage();
    }

    /**
     * Runs the subcommand; args[0] is its name. Returns the exit status.
     */
    public int execute(String[] args) throws WebAdminException {
        // A new util on each run, named after the subcommand as typed in args[0].
        util = new WebAdminUtil(args[0], null);
        String prefix = name + "_usage_";
        try {
            for (int i = 1; i < args.length; i++) {
                // Checked before parseOption, so no subcommand can claim -h; a -h taken as an
                // option's value is skipped with it.
                if (args[i].equals("-h") || args[i].equals("--help")) {
                    util.showHelp(prefix, false);
                    return 0;
                }
                // last is the index of the last argument used, and the loop's i++ moves past it:
                // --app X at 1 returns 2, and parsing goes on at 3.
                int last = parseOption(args, i);
                if (last < 0) {
                    throw new WebAdminException("cli_err_08", args[i]);
                }
                i = last;
            }
            // Runs only after every argument is parsed, so conflicts are judged on the whole
            // command.
            checkOptions();
        } catch (WebAdminException ex) {
            util.printMessage(0, ex);
            util.showHelp(prefix, true);
            // Usage errors show the help and exit with 2.
            return 2;
        }

        // Config, log and the admin check come only after the arguments are valid, so help and
        // usage errors need none of them.
        env = util.getConfigProperties(confDir, null);
        if (env == null) {
            return 2;
        }
        util.openLog(env, 3);
        // Subcommands built with bAdminOnly false, such as list, skip this check.
        if (bAdminOnly && !util.isUserAdmin()) {
            return 2;
        }
        // Errors of run reach the caller as exceptions, not as an exit status.
        run();
        return 0;
    }

    /**
     * Takes the option at args[i]; returns the index of the last argument it used, or -1
     * when the option is unknown.
     */
    protected abstract int parseOption(String[] args, int i) throws WebAdminException;

    /**
     * Throws when an option is missing or options conflict.
     */
    protected void checkOptions() throws WebAdminException {
    }

    protected abstract void run() throws WebAdminException;

    protected static boolean isOption(String arg, String optshort, String optlong) {
        return arg.equals(optshort) || arg.equals(optlong);
    }

    protected static void require(Object value, String opt) throws WebAdminException {
        if (value == null) {
            throw new WebAdminException("cli_err_11", opt);
        }
    }

    protected static void exclude(boolean b1, String opt1, boolean b2, String opt2)
            throws WebAdminException {
        if (b1 && b2) {
            throw new WebAdminException("cli_err_12", opt1, opt2);
        }
    }

    /**
     * Puts the NAME=VALUE that follows args[i] into map, its value unquoted.
     */
    protected void putNameValue(String[] args, int i, String optlong, Map<String, String> map)
            throws WebAdminException {
        String nv = util.getOptionValue(i + 1, args, optlong, null);
        // Split at the first '=', so the value may hold more: a=b=c gives name a and value b=c.
        int eq = nv.indexOf('=');
        if (eq < 0) {
            // Names the option without its dashes: --option gives option.
            throw new WebAdminException("cli_err_09", optlong.substring(2));
        }
        map.put(nv.substring(0, eq), util.stripQuotes(nv.substring(eq + 1)));
    }

    /**
     * The container's administration service, initialized and connected.
     */
    protected ConsoleConfigService connectService() throws WebAdminException {
        if (!util.isInstanceConfigured(env)) {
            throw new WebAdminException("comm_err_12");
        }
        ConsoleConfigService service = null;
        try {
            service = new ConsoleConfigFactory().createConsoleConfigService(env,
                    env.getProperty("console_instance"));
            service.initialize();
        } catch (Exception ex) {
            // Creation and initialization failures share one key; connection failures have their
            // own.
            throw new WebAdminException("comm_err_02", ex.getLocalizedMessage());
        }
        try {
            service.connectAdmin();
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_07", ex.getLocalizedMessage());
        }
        // The caller disconnects the returned service when done, as enable and reload do in
        // finally.
        return service;
    }
}
