/*
 * Changes and checks the admin, keystore and truststore passwords held in the instance password
 * store at console_conf/console_instance/.pswd. Each update method prompts when no password is
 * given, loads the store, replaces the value, saves, optionally pushes the change to the console
 * service, then commits, makes the file private and logs the change; errmsg follows the current
 * step so any failure reports that step's message id. Verification compares a name and password,
 * read from the console or a properties file, with the stored admin_name and admin_pswd. The three
 * update methods are synchronized on the instance.
 */
package com.sun.web.console.admin;

import com.sun.management.services.common.CCServiceLibrary;
import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigPasswordManager;
import com.sun.web.console.config.ConsoleConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Utility class for managing passwords
 * for web application container.
 */
public class WebAdminPassword {

    private static final String FS = File.separator;

    // property names in a password file
    public static final String ADMIN_USERNAME =
            "username";
    public static final String ADMIN_PASSWORD =
            "password";

    // environment properties
    private Properties env = null;

    // utility object
    private WebAdminUtil util = null;

    // path to password store
    private String path = null;

    public WebAdminPassword(Properties envProps,
            WebAdminUtil adminUtil)
                throws WebAdminException {
        env = envProps;
        util = adminUtil;
        // The store path is fixed at construction from the environment.
        path = getPasswordStorePath();
    }

    /**
     * Sets admin user password
     */
    public synchronized void updateAdminPassword(String admin_user,
            String admin_pswd, boolean bPassonly)
                throws WebAdminException {

        // Reassigned before each step so the catch block reports the message id of the step that
        // failed.
        String errmsg = null;
        ConsoleConfigPasswordManager mgr =
                new ConsoleConfigPasswordManager(path);
        // The service is set up before prompting, so a comm_err_02 failure comes before the user
        // types anything.
        ConsoleConfigService service = getService(bPassonly);
        String old_name = null;
        String old_pswd = null;
        // Localized label naming which password is changed, reused in the prompt, in errors and in
        // the log entry.
        String identity = new WebAdminException(
            "pass_prompt_01").getMessage();
        if (admin_pswd == null) {
            admin_pswd = getPassword(identity);
        }

        try {
            errmsg = "pass_err_07";
            mgr.load();
            errmsg = "pass_err_03";
            old_pswd = mgr.getValue(
                    "admin_pswd");
            old_name = mgr.getValue(
                    "admin_name");
            // A store without an admin name is treated as holding "admin".
            if (old_name == null) {
                old_name = "admin";
            }
            // With no new user name the stored one is kept and passed to the service reset.
            if (admin_user != null) {
                mgr.setValue(
                        "admin_name",
                        admin_user);
            } else {
                admin_user = old_name;
            }
            mgr.setValue(
                    "admin_pswd",
                    admin_pswd);
            errmsg = "pass_err_13";
            // The store is saved before the service reset and committed only after it returns, so
            // a failing reset skips the commit and reports pass_err_08.
            mgr.save(false);
            // With bPassonly set, or no configured instance, getService returns null and only the
            // store changes.
            if (!bPassonly && service != null) {
                errmsg = "pass_err_08";
                service.resetAdminPassword(admin_user,
                        old_pswd, admin_pswd);
            }
            errmsg = "pass_err_14";
            mgr.commit();
            // keep the password store private
            CCServiceLibrary.makeFilePrivate(path, "root", true);

            // Only the label is logged, never a password value.
            ConsoleConfigLog.log(
                    3,
                    "log_adm_14", identity);

        } catch (Exception ex) {
            throw new WebAdminException(errmsg,
                    ex.getLocalizedMessage(), identity);
        }
    }

    /**
     * Sets keystore password
     */
    public synchronized void updateKeystorePassword(String key_pswd,
            boolean bPassonly) throws WebAdminException {

        String errmsg = null;
        ConsoleConfigPasswordManager mgr =
                new ConsoleConfigPasswordManager(path);
        ConsoleConfigService service = getService(bPassonly);
        // The old value is read before it is overwritten so the service reset receives both old
        // and new passwords.
        String old_pswd = null;
        String identity = new WebAdminException(
            "pass_prompt_02").getMessage();
        if (key_pswd == null) {
            key_pswd = getPassword(identity);
        }

        try {
            errmsg = "pass_err_07";
            mgr.load();
            errmsg = "pass_err_03";
            old_pswd = mgr.getValue(
                    "keystore_pswd");
            mgr.setValue(
                    "keystore_pswd",
                    key_pswd);
            errmsg = "pass_err_13";
            // Same save, reset, commit order as the admin update, with the keystore reset in
            // between.
            mgr.save(false);
            if (!bPassonly && service != null) {
                errmsg = "pass_err_08";
                service.resetKeystorePassword(old_pswd, key_pswd);
            }
            errmsg = "pass_err_14";
            mgr.commit();
            // keep the password store private
            CCServiceLibrary.makeFilePrivate(path, "root", true);

            ConsoleConfigLog.log(
                    3,
                    "log_adm_14", identity);

        } catch (Exception ex) {
            throw new WebAdminException(errmsg,
                    ex.getLocalizedMessage(), identity);
        }
    }

    /**
     * Sets truststore password
     */
    public synchronized void updateTruststorePassword(String trust_pswd,
            boolean bPassonly) throws WebAdminException {

        String errmsg = null;
        ConsoleConfigPasswordManager mgr =
                new ConsoleConfigPasswordManager(path);
        ConsoleConfigService service = getService(bPassonly);
        // The old truststore password is kept for the service reset call.
        String old_pswd = null;
        String identity = new WebAdminException(
            "pass_prompt_03").getMessage();
        if (trust_pswd == null) {
            trust_pswd = getPassword(identity);
        }

        try {
            errmsg = "pass_err_07";
            mgr.load();
            errmsg = "pass_err_03";
            old_pswd = mgr.getValue(
                    "truststore_pswd");
            mgr.setValue(
                    "truststore_pswd",
                    trust_pswd);
            errmsg = "pass_err_13";
            // Same save, reset, commit order as the other updates, with the truststore reset in
            // between.
            mgr.save(false);
            if (!bPassonly && service != null) {
                errmsg = "pass_err_08";
                service.resetTruststorePassword(old_pswd, trust_pswd);
            }
            errmsg = "pass_err_14";
            mgr.commit();
            // keep the password store private
            CCServiceLibrary.makeFilePrivate(path, "root", true);

            ConsoleConfigLog.log(
                    3,
                    "log_adm_14", identity);

        } catch (Exception ex) {
            throw new WebAdminException(errmsg,
                    ex.getLocalizedMessage(), identity);
        }
    }

    /**
     * Verify admin password.
     *
     * Note: this function prompts the user for the password
     *       on the console.
     */
    public void verifyAdminPassword(String username)
            throws WebAdminException {

        // The prompt wraps the admin label from pass_prompt_01 inside pass_prompt_04.
        String prompt = new WebAdminException(
            "pass_prompt_01").getLocalizedMessage();
        String pp = new WebAdminException("pass_prompt_04",
                prompt).getLocalizedMessage();

        System.out.println(pp);
        // One read with no confirmation and no length check, unlike getPassword.
        String password = CCServiceLibrary.getPassword();
        verifyNameAndPassword(username, password);
    }

    /**
     * Verify admin password.
     * Reads user name and password from the specified file
     */
    public void verifyAdminPasswordFile(String pswdfile)
            throws WebAdminException {

        String username = null;
        String password = null;
        Properties props = new Properties();
        FileInputStream fis = null;
        // A read failure is held in aex so the stream is closed before the error is thrown.
        WebAdminException aex = null;

        try {
            fis = new FileInputStream(pswdfile);
            props.load(fis);
            username = props.getProperty(ADMIN_USERNAME);
            password = props.getProperty(ADMIN_PASSWORD);
        } catch (Exception ex) {
            aex = new WebAdminException("pass_err_12",
                    pswdfile, ex.getLocalizedMessage());
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception ex) {
                // no-op
            }
        }
        if (aex != null) {
            throw aex;
        }

        // Missing username or password keys arrive as null and fail in verifyNameAndPassword with
        // pass_err_11.
        verifyNameAndPassword(username, password);
    }

    /**
     * Returns null when bPassonly is set or the instance is not configured; callers then skip the
     * service reset.
     */
    private ConsoleConfigService getService(boolean bPassonly)
            throws WebAdminException {

        ConsoleConfigService service = null;

        // if instance is configured
        if (!bPassonly && util.isInstanceConfigured(env)) {

            try {
                // get service
                String inst = env.getProperty(
                        "console_instance");
                ConsoleConfigFactory factory = new ConsoleConfigFactory();
                service = factory.createConsoleConfigService(env, inst);
                service.initialize();
            } catch (Exception ex) {
                throw new WebAdminException("comm_err_02",
                    ex.getLocalizedMessage());
            }
        }
        return service;
    }

    private void verifyNameAndPassword(String username, String password)
                throws WebAdminException {

        // Null input is reported with the same mismatch message as a wrong name or password.
        if (username == null || password == null) {
            throw new WebAdminException("pass_err_11");
        }

        ConsoleConfigPasswordManager mgr = null;
        try {
            mgr = new ConsoleConfigPasswordManager(path);
            mgr.load();
        } catch (Exception ex) {
            throw new WebAdminException("pass_err_07",
                ex.getLocalizedMessage());
        }

        String admin_user = "";
        String admin_pswd = "";

        try {
            admin_user = mgr.getValue(
                    "admin_name");
            admin_pswd = mgr.getValue(
                    "admin_pswd");
        } catch (Exception ex) {
            throw new WebAdminException("pass_err_09",
                ex.getLocalizedMessage());
        }

        // A store lacking either admin value gives pass_err_10, distinct from a mismatch.
        if (admin_user == null ||
                admin_pswd == null) {
            throw new WebAdminException("pass_err_10");
        }

        // verify password
        if (!(username.equals(admin_user) &&
                    password.equals(admin_pswd))) {
            throw new WebAdminException("pass_err_11");
        }
    }

    /**
     * Allows up to three attempts: each entry is trimmed and must be 6 to 32 characters, the
     * confirmation must be non-blank and equal after trimming; a mismatch prints pass_prompt_06,
     * other failures pass_prompt_07, and three failures throw pass_err_04. E.g. "  secret1 " trims
     * to "secret1", seven characters, and is accepted when confirmed.
     */
    private String getPassword(String prompt)
            throws WebAdminException {

        String pp = new WebAdminException("pass_prompt_04",
            prompt).getLocalizedMessage();
        String cp = new WebAdminException(
            "pass_prompt_05").getLocalizedMessage();
        String bp = new WebAdminException(
            "pass_prompt_06").getLocalizedMessage();
        String bm = new WebAdminException(
            "pass_prompt_07").getLocalizedMessage();

        String password = null;

        for (int i = 0; i < 3; i++) {

            System.out.println(pp);
            password = CCServiceLibrary.getPassword();

            if (password == null) {
                System.out.println(bm);
                continue;
            }
            password = password.trim();
            if (password.length() < 6 || password.length() > 32) {
                System.out.println(bm);
                password = null;
                continue;
            }
            System.out.println(cp);
            String confirm = CCServiceLibrary.getPassword();
            if (confirm == null || confirm.trim().length() == 0) {
                System.out.println(bm);
                password = null;
                continue;
            }
            confirm = confirm.trim();
            if (password.equals(confirm)) {
                // Leaving the loop here is the only way password stays non-null.
                break;
            }
            System.out.println(bp);
            password = null;
        }

        if (password == null) {
            throw new WebAdminException("pass_err_04");
        }

        return password;
    }

    /**
     * E.g. console_conf "/etc/console" and instance "default" give "/etc/console/default/.pswd"
     * with a "/" separator.
     */
    private String getPasswordStorePath() {
        String base = env.getProperty(
                "console_conf");
        String inst = env.getProperty(
                "console_instance");
        String path = (base + FS + inst + FS +
                ".pswd");
        return path;
    }
}
