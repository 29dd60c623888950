/*
 * Checks which password actions were asked for and calls WebAdminPassword for each: either a
 * verification of the admin password, or one or more updates.
 */
package com.sun.web.console.admin;

/**
 * password: changes the admin, keystore and truststore passwords, or verifies the admin's.
 */
public class WebAdminPasswordSubcommand extends WebAdminSubcommand {

    private boolean bAdmin = false;
    private boolean bKeystore = false;
    private boolean bTruststore = false;
    private boolean bStore = false;
    private boolean bVerify = false;
    private String user = null;
    private String file = null;

    public WebAdminPasswordSubcommand(String confDir) {
        super(confDir, "password", true);
    }

    protected int parseOption(String[] args, int i) throws WebAdminException {
        String arg = args[i];
        if (isOption(arg, "-a", "--admin")) {
            bAdmin = true;
        } else if (isOption(arg, "-k", "--keystore")) {
            bKeystore = true;
        } else if (isOption(arg, "-t", "--truststore")) {
            bTruststore = true;
        } else if (isOption(arg, "-s", "--store")) {
            bStore = true;
        } else if (isOption(arg, "-v", "--verify")) {
            bVerify = true;
        } else if (isOption(arg, "-u", "--user")) {
            user = util.getOptionValue(++i, args, "--user", user);
        } else if (isOption(arg, "-f", "--file")) {
            file = util.getOptionValue(++i, args, "--file", file);
        } else {
            return -1;
        }
        return i;
    }

    protected void checkOptions() throws WebAdminException {
        if (bVerify) {
            // Verification stands alone: it excludes every update flag and --store, and takes
            // exactly one source, a user or a file.
            exclude(true, "--verify", bAdmin || bKeystore || bTruststore || bStore,
                    "--admin, --keystore, --truststore, --store");
            exclude(user != null, "--user", file != null, "--file");
            if (file == null) {
                require(user, "--user, --file");
            }
        } else if (!(bAdmin || bKeystore || bTruststore)) {
            // Without --verify at least one of the three updates is needed; --store alone is
            // rejected here.
            require(null, "--admin, --keystore, --truststore, --verify");
        }
    }

    protected void run() throws WebAdminException {
        WebAdminPassword pswd = new WebAdminPassword(env, util);
        // checkOptions has ruled out a file together with a user, so exactly one of these two
        // calls runs under --verify.
        if (bVerify && file != null) {
            pswd.verifyAdminPasswordFile(file);
        } else if (bVerify) {
            pswd.verifyAdminPassword(user);
        }
        // Updates run in the order admin, keystore, truststore, each with the same bStore;
        // verification and updates never both run. The admin update gets --user when given,
        // otherwise null.
        if (bAdmin) {
            pswd.updateAdminPassword(user, null, bStore);
        }
        if (bKeystore) {
            pswd.updateKeystorePassword(null, bStore);
        }
        if (bTruststore) {
            pswd.updateTruststorePassword(null, bStore);
        }
    }
}
