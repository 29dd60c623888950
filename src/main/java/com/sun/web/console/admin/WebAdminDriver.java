/*
 * Command-line entry point for managing a console installation. main requires the
 * com.sun.web.console.conf system property and at least one argument, then reads the first
 * argument as usage, help, version or a subcommand name. Subcommands are looked up in a
 * name-to-class table and created by reflection, with the conf value as the only constructor
 * argument. The chosen subcommand gets the full argument array, and its return value becomes the
 * exit status. Errors go to standard error with status 2; usage, help and version text go to
 * standard output.
 */
package com.sun.web.console.admin;

import com.sun.management.services.common.ConsoleInfo;

import java.lang.reflect.Constructor;

/*
 * This is the top level command line interface to manage a
 * Java(TM) Web Console installation.
 */

public 
class WebAdminDriver 
{    
    public static final String ADMIN_LOG_FILENAME = "console_admin_log"; 
    
    // Standard option characters
    private static final String OPT_HELP_SHORT = "-h";
    private static final String OPT_HELP_LONG = "--help";
    private static final String OPT_VERS_SHORT = "-V";
    private static final String OPT_VERS_LONG = "--version";
    
    /**
     * Each row maps a subcommand name to a class that must implement WebAdminSubcommand and have a
     * public constructor taking one String. Row order is also the order in the help listing, and
     * adding a subcommand means adding a row here.
     */
    private static String[][] subcommands = new String[][] {
        {"add","com.sun.web.console.admin.WebAdminAddSubcommand"},
        {"deploy","com.sun.web.console.admin.WebAdminDeploySubcommand"},
        {"disable","com.sun.web.console.admin.WebAdminDisableSubcommand"},
        {"enable","com.sun.web.console.admin.WebAdminEnableSubcommand"},
        {"list","com.sun.web.console.admin.WebAdminListSubcommand"},
	{"password","com.sun.web.console.admin.WebAdminPasswordSubcommand"},
	{"reload","com.sun.web.console.admin.WebAdminReloadSubcommand"},
        {"remove","com.sun.web.console.admin.WebAdminRemoveSubcommand"},
        {"undeploy","com.sun.web.console.admin.WebAdminUndeploySubcommand"}
    };
    
    public static void main(String[] args) {

        // Usage:  <subcommand> [OPTION] 
        
        String opt = null;
        int stat = 0;
        // The configuration directory comes from a JVM system property, not from the arguments.
        String console_conf = System.getProperty("com.sun.web.console.conf");

        if (console_conf == null) {
            WebAdminException ux = new WebAdminException("cli_err_01");
            System.err.println(ux.getLocalizedMessage());
            System.exit(2);
        }
        
        if (args.length < 1) {
            WebAdminException ux = new WebAdminException("cli_err_02");
            System.err.println(ux.getLocalizedMessage());
            System.exit(2);
        }
        
        opt = args[0];
        // A blank first argument prints the usage text and exits with status 0.
        if (opt.trim().length() == 0) {
            showUsage(console_conf);
        } else if (opt.equals(OPT_HELP_SHORT) || opt.equals(OPT_HELP_LONG)) {
            showHelp(console_conf);
        } else if (opt.equals(OPT_VERS_SHORT) || opt.equals(OPT_VERS_LONG)) {
            showVersion(console_conf);
        } else {
            boolean bProcessed = false;
            // Matching is exact and case-sensitive, and the first matching row wins.
            for (int i = 0, n = subcommands.length; i < n; i++) {
                String subcmd = subcommands[i][0];
                if (opt.equals(subcmd)) {
                    String subclass = subcommands[i][1];
                    // The whole array is passed on, subcommand name included at index 0.
                    stat = executeSubcommand(console_conf, subcmd, subclass, args);
                    bProcessed = true;
                    break;
                }
            }
            if (bProcessed == false) {
                WebAdminException ux = new WebAdminException("cli_err_03",opt);
                System.err.println(ux.getLocalizedMessage());
                stat = 2;
            }
        }
        
        System.exit(stat);
    }
    
    /** Creates new WebAdminDriver */
    protected WebAdminDriver() {
    }
    
    /**
     * Catches failures both in building and in running the subcommand. A WebAdminException is
     * printed as it is, while any other exception is wrapped in cli_err_04 with the command name;
     * both return 2.
     */
    private static int executeSubcommand(String console_conf, String cmdname, String classname, String[] args) {
        WebAdminException wex = null;
        int stat = 0;

        try {
            WebAdminSubcommand subcmd = getSubcommandInstance(console_conf,cmdname, classname);
            stat = subcmd.execute(args);
        } catch (WebAdminException xex) {
            wex = xex;
            stat = 2;
        } catch (Exception ex) {
            wex = new WebAdminException("cli_err_04",cmdname,ex.getLocalizedMessage());
            stat = 2;
        }
        if (wex != null) {
            System.err.println(wex.getLocalizedMessage());
        }
        
        return stat;
    }

    private static void showUsage(String console_conf) {
        printMessage(" ");
        printMessage(new WebAdminException("usage_01"));
        printMessage(new WebAdminException("usage_02"));
        printMessage(new WebAdminException("usage_03"));
        printMessage(" ");
    }   
    
    /**
     * Receives the conf value from main, like the other helpers.
     */
    private static void showHelp(String console_home) {
        showUsage(console_home);
        
        printMessage(new WebAdminException("usage_04"));
        printMessage(new WebAdminException("usage_05"));
        printMessage(" ");
        
        String cmdname = null;
        String classname = null;
        String desc = null;
        
        for (int i = 0, n = subcommands.length; i < n; i++) {
            cmdname = subcommands[i][0];
            classname = subcommands[i][1];
            // A subcommand that cannot be built shows its error text in place of a description,
            // and the listing goes on.
            try {
                WebAdminSubcommand subcmd = getSubcommandInstance(console_home,cmdname, classname);
                desc = subcmd.getDescription();
            } catch (Exception ex) {
                WebAdminException wex = new WebAdminException("cli_err_05",ex.getLocalizedMessage());
                desc = wex.getLocalizedMessage();
            }
            // pad the subcommand name to a fixed column width
            String name = new StringBuffer().append(cmdname).
                append("       ").toString();
            // Pads to eight columns: "add" plus seven spaces is cut to "add" and five spaces.
            // Eight-letter names such as "undeploy" fill it exactly, and longer names would be
            // cut.
            name = name.substring(0,8);
            printMessage(new StringBuffer().append("    ").
                append(name).append("  ").append(desc).toString());
            printMessage(" ");
        }
        printMessage(new WebAdminException("usage_06"));
        printMessage(new WebAdminException("usage_07"));
        printMessage(" ");

        printMessage(new WebAdminException("usage_08"));
        printMessage(new WebAdminException("usage_09"));
        printMessage(" ");

        printMessage(new WebAdminException("usage_10"));
        printMessage(" ");
    }

    private static void showVersion(String console_conf) {
        // Product name and display version, joined by one space.
        String vers = new StringBuffer().append(ConsoleInfo.getProductName()).
            append(" ").append(ConsoleInfo.getDisplayVersion()).toString();
        System.out.println(vers);
    }

    private static WebAdminSubcommand getSubcommandInstance(
        String console_conf,String cmdname, String classname
    ) throws WebAdminException {
        WebAdminSubcommand subcmd = null;
        
        try {
            // A missing class gives cli_err_06 naming the class. A missing constructor, a failing
            // constructor or a class of the wrong type gives cli_err_07.
            Class cl = Class.forName(classname);
            Class[] paramTypes = { String.class };
            Object[] paramList = { console_conf };
            Constructor ctr = cl.getConstructor(paramTypes);
            subcmd = (WebAdminSubcommand)ctr.newInstance(paramList);
            return subcmd;
        } catch (ClassNotFoundException ex) {
            throw new WebAdminException("cli_err_06",cmdname,classname);
        } catch (Exception ex) {
            throw new WebAdminException("cli_err_07",cmdname,ex.getLocalizedMessage());
        }
    }
    
    private static void printMessage(WebAdminException ax) {
        printMessage(ax.getLocalizedMessage());
    }
    
    /**
     * Removes one enclosing pair of double quotes, and only when both ends have one: a quoted "
     * x" prints as   x. A lone quote character is printed as it is, since the length must exceed
     * 1.
     */
    private static void printMessage(String msg) {
        // strip surrounding quotes
        if (msg.length() > 1 && msg.startsWith("\"") && msg.endsWith("\"")) {
            msg = msg.substring(1,msg.length() - 1);
        }
        System.out.println(msg);
    }
}
