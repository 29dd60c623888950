/*
 * Turns flags into one call to WebAdminList, listing all four categories when none is named. It is
 * constructed with bAdminOnly false, so execute runs it for users who are not admin.
 */
package com.sun.web.console.admin;

/**
 * list: lists the web modules, libraries, login modules and service properties.
 */
public class WebAdminListSubcommand extends WebAdminSubcommand {

    private boolean bApp = false;
    private boolean bLib = false;
    private boolean bMod = false;
    private boolean bPro = false;
    private boolean bDetail = false;
    private boolean bRegnot = false;

    public WebAdminListSubcommand(String confDir) {
        super(confDir, "list", false);
    }

    /**
     * Every option is a flag, so i is always returned as given and no argument is consumed.
     */
    protected int parseOption(String[] args, int i) {
        String arg = args[i];
        if (isOption(arg, "-a", "--apps")) {
            bApp = true;
        } else if (isOption(arg, "-l", "--libraries")) {
            bLib = true;
        } else if (isOption(arg, "-m", "--modules")) {
            bMod = true;
        } else if (isOption(arg, "-p", "--properties")) {
            bPro = true;
        } else if (isOption(arg, "-d", "--detail")) {
            bDetail = true;
        } else if (isOption(arg, "-r", "--regnot")) {
            bRegnot = true;
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() {
        // --detail and --regnot are modifiers, not categories: "list -d" still selects all four
        // and passes bDetail on.
        if (!(bApp || bLib || bMod || bPro)) {
            bApp = bLib = bMod = bPro = true;
        }
    }

    protected void run() throws WebAdminException {
        new WebAdminList(env, util).list(bApp, bLib, bMod, bPro, bDetail, bRegnot);
    }
}
