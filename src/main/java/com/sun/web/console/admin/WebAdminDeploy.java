/*
 * Deploys a web application directory into a console instance and records a "webapp" notification
 * for it. deployWebModule checks the path and builds the notification properties. It then either
 * deploys at once or defers, and writes the notification into the prereg directory under
 * console_conf/console_instance. A live deploy creates a ConsoleConfigService, initializes and
 * connects it, hands the properties to ConsoleConfigRegistrationResolver and disconnects. The
 * notification is written only after that succeeds.
 */
package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigRegistrationResolver;
import com.sun.web.console.config.ConsoleConfigRegnot;
import com.sun.web.console.config.ConsoleConfigService;

import java.io.File;
import java.util.Properties;

/**
 * Deploys web modules and records their registration notifications.
 */

public 
class WebAdminDeploy
{
    private static final String FS = File.separator;

    private Properties env = null;
    private WebAdminUtil util = null;
    /**
     * Holds the same path that getRegnotDir computes.
     */
    private String prereg_dir = null;

    public WebAdminDeploy(Properties envProps, WebAdminUtil adminUtil)
    throws WebAdminException
    {
        env = envProps;
        util = adminUtil;

        prereg_dir = new StringBuffer().append(env.getProperty("console_conf")).
            append(FS).append(env.getProperty("console_instance")).
            append(FS).append("prereg").toString();
    }

    public void deployWebModule(
        String app_name, String ctx_name, String app_path, boolean defer
    ) throws WebAdminException {
        boolean bGood = false;
        // Marks a war so it can be rejected once its existence has been checked.
        boolean bIsWar = false;
        String path = null;
        try {
            File fApp = new File(app_path);
            // Relative paths are rejected, and this message becomes the path shown in dep_err_02.
            if (fApp.isAbsolute() == false) {
                throw new Exception("(not absolute path)");
            }
            path = fApp.getCanonicalPath();
            // Only an exact ".war" or ".WAR" suffix counts, so "app.War" is checked as a directory
            // and fails there.
            if ( path.endsWith( ".war" ) == true ||
                 path.endsWith( ".WAR" ) == true ) {
                // Check for a war file.
                fApp = new File( path );
                bGood = ( fApp.exists() == true && fApp.isFile() == true );
                bIsWar = true;
            } else {
                // Check for a web directory.
                if ( path.endsWith( FS ) && path.length() > 1 ) {
                    // Drops one trailing separator, but keeps a lone root separator.
                    path = path.substring( 0, path.length() - 1 );
                }
                fApp = new File(path);
                bGood = ( fApp.exists() && fApp.isDirectory() );
            }
        } catch (Exception ex) {
            bGood = false;
            path = ex.getMessage();
        }
        // Existence is reported first: a missing war gives dep_err_02, an existing war gives
        // dep_err_09, so only directories can be deployed.
        if ( bGood != true ) {
            throw new WebAdminException( "dep_err_02", ctx_name, path );
        }
        if ( bIsWar == true ) {
            throw new WebAdminException( "dep_err_09" );
        }

        // The context name is also the notification id, so the file is
        // prereg/app_name/ctx_name.reg.
        String id = ctx_name;
        Properties props = new Properties();
        props.setProperty("type", "webapp");
        props.setProperty("appname", app_name);
        props.setProperty("id", id);
        props.setProperty("context", ctx_name);
        props.setProperty("location", path);
        props.setProperty("debug", "0");
        props.setProperty("system", "false");
        props.setProperty("timestamp",Long.toString(System.currentTimeMillis()));
        props.setProperty("notification",
            new StringBuffer().append(prereg_dir).
                append(FS).append(app_name).append(FS).
                append(id).append(".reg").toString());

        String admmsg =  null;
        if (defer != true) {
            // A live deploy needs a configured instance, and this is checked before any service is
            // created.
            if (util.isInstanceConfigured(env) != true) {
                throw new WebAdminException( "comm_err_12" );
            }
            ConsoleConfigService service = null;
            String inst = null;
            try {
                inst = env.getProperty("console_instance");
                ConsoleConfigFactory factory = new ConsoleConfigFactory();
                service = factory.createConsoleConfigService(env, inst);
                service.initialize();
            } catch (Exception ex) {
                throw new WebAdminException("comm_err_02", ex.getLocalizedMessage());
            }
            try {
                service.connectAdmin();
            } catch (Exception ex) {
                throw new WebAdminException("comm_err_07", ex.getLocalizedMessage());
            }
            try {
                ConsoleConfigRegistrationResolver rr;
                rr = new ConsoleConfigRegistrationResolver(env);
                rr.deployWebModule(service, props);
            } catch (Exception ex) {
                // Disconnects before throwing so a failed deploy does not leave the admin
                // connection open. Disconnect errors are dropped so the deploy error is the one
                // reported.
                try { service.disConnectAdmin(); } catch (Exception dex) { }
                throw new WebAdminException("dep_err_03", app_name, ex.getLocalizedMessage());
            }
            try {
                // Disconnect errors are ignored.
                service.disConnectAdmin();
            } catch (Exception ex) { 
            }
            admmsg = "dep_err_05";
        } else {
            admmsg = "dep_err_06";
        }

        try {
            // Reached in both modes, but after a live deploy only when it succeeded.
            ConsoleConfigRegnot ccr = new ConsoleConfigRegnot(getRegnotDir());
            ccr.write(props);
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_08",ex.getLocalizedMessage());
        }

        // The exception only carries the localized message to print; it is never thrown.
        WebAdminException wex = new WebAdminException(admmsg,ctx_name);
        util.printMessage(2,wex);
        ConsoleConfigLog.log(3, "log_adm_03", ctx_name, app_name);
    }

    private String getRegnotDir() {
        String path = new StringBuffer().
          append(env.getProperty("console_conf")).
          append(FS).
          append(env.getProperty("console_instance")).
          append(FS).
          append("prereg").
          toString();
        return path;
    }
}
