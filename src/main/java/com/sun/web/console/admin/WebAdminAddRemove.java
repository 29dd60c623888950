/*
 * Edits one console instance's configuration under console_conf/console_instance. Jar and
 * login-module entries are written or deleted as notification files in the prereg directory,
 * through one ConsoleConfigRegnot that the methods share. Plain name/value pairs go into
 * service.properties instead. Adding a jar or login module builds the entry with
 * createNewProperties, then validates and writes it. Property edits load the whole file, change it
 * in memory and save it through a temp file and a backup. Each public operation that succeeds ends
 * by logging and then printing a message.
 */
package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigRegnot;
import com.sun.web.util.WebUtilLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/*
 * This utility modifies the files in a Web Console installation:
 * the registration notifications and the service.properties file.
 */

public 
class WebAdminAddRemove
{
    /**
     * Passed to Properties.store, which writes it as a comment line at the top of
     * service.properties.
     */
    private static final String SERVICE_HEADER = "Console shared services properties";
    private static final String FS = File.separator;
    
    private Properties env = null;
    private WebUtilLogger logger = null;
    /**
     * regpath is the prereg directory that notifications live under; the constructor fixes it
     * along with the other three paths.
     */
    private String regpath = null;
    private String svcpath = null;
    /**
     * bkppath and tmppath sit beside service.properties and are used only by saveServiceProperties
     * while it replaces that file.
     */
    private String bkppath = null;
    private String tmppath = null;
    /**
     * One notification store rooted at regpath; every jar and login-module operation goes through
     * it.
     */
    private ConsoleConfigRegnot ccrn = null;
    private WebAdminUtil util = null;
    
    /** Creates new WebAdminAddRemove */
    public WebAdminAddRemove(Properties envProps, WebAdminUtil adminUtil) 
    throws WebAdminException
    {
        env = envProps;
        util = adminUtil;

        // Base directory of the instance, for example conf "/conf" and instance "inst" give
        // "/conf/inst". A missing property is appended by StringBuffer as the text "null".
        String path = new StringBuffer().append(env.getProperty("console_conf")).
            append(FS).append(env.getProperty("console_instance")).toString();

        regpath = new StringBuffer().append(path).append(FS).
            append("prereg").toString();
        svcpath = new StringBuffer().append(path).append(FS).
            append("service.properties").toString();
        bkppath = new StringBuffer().append(path).append(FS).
            append("backup.properties").toString();
        tmppath = new StringBuffer().append(path).append(FS).
            append("temp.properties").toString();
        
        ccrn = new ConsoleConfigRegnot(regpath);
    }

    /**
     * This operation records an add-jar notification in the
     * notification area.
     *
     * @param path an absolute path to a jar file, a "*.jar" pattern
     *             or a jar directory
     */
    public void addJar(
        String appname, String id, String path
    )
    throws WebAdminException {
        // Stays false unless the final existence check passes; any exception thrown in between
        // also leaves it false.
        boolean bGood = false;
        Properties props = createNewProperties("jar",appname,id);
        try {
            File fTemp = new File(path);
            // Relative paths are rejected before any canonicalisation, and this message then
            // becomes the path shown in add_err_24.
            if (fTemp.isAbsolute() == false) {
                throw new Exception("(not absolute path)");
            }
            if ( path.endsWith( ".jar" ) ) {
                if ( path.endsWith( "*.jar" ) ) {
                    String origPath = path.substring( 0, path.length() -5 );
                    fTemp = new File( origPath );
                    path = fTemp.getCanonicalPath();
                    origPath = new StringBuffer().
                        append( path ).
                        append( File.separator ).
                        append( "*.jar" ).
                        toString();
                    props.setProperty( "location", origPath );
                } else {
                    // A single jar is recorded by its canonical path and then must exist as a
                    // regular file.
                    path = fTemp.getCanonicalPath();
                    props.setProperty("location",path);
                }
            } else {
                // A jar directory is checked as given and recorded by its canonical path.
                props.setProperty("location", fTemp.getCanonicalPath());
            }
            if ( path.endsWith( ".jar" ) ) {
                // Check for a jar file.
                fTemp = new File( path );
                bGood = ( fTemp.exists() == true && fTemp.isFile() == true );
            } else {
                // Check for a jar directory.
                if ( path.endsWith( FS ) == true && path.length() > 1 ) {
                    path = path.substring( 0, path.length() - 1 );
                }
                fTemp = new File( path );
                bGood = ( fTemp.exists() == true && fTemp.isDirectory() == true );
            }
        } catch (Exception ex) {
            bGood = false;
            // The error text takes the place of the path, so add_err_24 reports the cause instead.
            path = ex.getMessage();
        }
        if (bGood != true) {
            throw new WebAdminException("add_err_24",id,appname,path);
        }

        try {
            // Validation comes first, so a rejected notification is never written; a failure in
            // either step is reported as comm_err_08.
            ccrn.validate(props);
            ccrn.write(props);
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_08",ex.getLocalizedMessage());
        }

        // The logged path is the one that was checked: a canonical jar, the canonical directory of
        // a "*.jar" pattern, or the given directory without its trailing separator.
        logInfo("log_adm_08", id, appname, path);
        printAdminMessage("add_err_20", id, appname, null);
    }
    
    /**
     * This operation removes a jar notification from the
     * notification area. System jars cannot be removed.
     */
    public void removeJar(
        String appname, String id 
    )
    throws WebAdminException {
        try {
            // An id that is not present is no error; the method still logs and reports the
            // removal.
            if (ccrn.exists(appname, id)) {
                Properties props = ccrn.read(appname, id);
                // Only "true" in any letter case blocks removal; a missing "system" entry counts
                // as removable.
                String system = props.getProperty("system");
                if (system != null && system.equalsIgnoreCase("true")) {
                    throw new WebAdminException("rem_err_03", id);
                }
                ccrn.remove(appname, id);
            }
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_09",ex.getLocalizedMessage());
        }

        logInfo("log_adm_11", id, appname, null);
        printAdminMessage("add_err_21", id, appname, null);
    }
    
    /**
     * This operation records an add-login-module notification in the
     * notification area.
     */
    public void addLoginModule(
        String appname, String id, String classname, String service,
        String behavior, Map options
    )
    throws WebAdminException {
        // Properties rejects null values with a NullPointerException, so classname, service and
        // behavior must not be null. The "order" entry is always recorded as "0".
        Properties props = createNewProperties("loginmodule", appname, id);
        props.setProperty("class", classname);
        props.setProperty("service", service);
        props.setProperty("behavior", behavior);
        props.setProperty("order", "0");

        Set s = options.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = (String) options.get(name);
            // Each option key gets a prefix, for example "debug" becomes "option_debug", which
            // keeps options apart from fixed keys such as "class". Each value must be a non-null
            // String.
            name = new StringBuffer().append("option_").append(name).toString();
            props.setProperty(name, value);
        }

        try {
            ccrn.validate(props);
            ccrn.write(props);
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_08",ex.getLocalizedMessage());
        }

        logInfo("log_adm_09", id, appname, service);
        printAdminMessage("add_err_20", id, appname, null);
    }
    
    /**
     * This operation removes a login-module notification from the
     * notification area.
     */
    public void removeLoginModule(
        String appname, String id 
    )
    throws WebAdminException {
        try {
            if (ccrn.exists(appname, id)) {
                ccrn.remove(appname, id);
            }
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_09",ex.getLocalizedMessage());
        }

        logInfo("log_adm_12", id, appname, null);
        printAdminMessage("add_err_21", id, appname, null);
    }
    
    /**
     * This operation modifies the service.properties file to add names
     * and values.
     */
    public void addProperties(
        String appname, Map propmap
    )
    throws WebAdminException {
        // The whole file is loaded first, so entries not named in propmap survive the save; a name
        // that already exists is overwritten.
        Properties props = loadServiceProperties();
        String logopt = "";

        Set ks = propmap.keySet();
        Iterator it = ks.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = (String) propmap.get(name);
            props.setProperty(name, value);
            // Collects the names, each with a leading space: keys a and b give " a b".
            logopt = new StringBuffer().append(logopt).append(" ").append(name).toString();
        }
        
        saveServiceProperties(props);

        // Counts the entries given, not the ones whose value actually changed.
        String num = Integer.toString(propmap.size());
        logInfo("log_adm_10", num, appname, logopt);
        printAdminMessage("add_err_22", num, appname, null);
    }
    
    /**
     * This operation modifies the service.properties file to remove
     * names and values.
     */
    public void removeProperties(
        String appname, ArrayList names 
    )
    throws WebAdminException {
        Properties props = loadServiceProperties();
        String logopt = "";
        
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Names that are not present are skipped silently, yet they are still counted in num
            // below.
            props.remove(name);
            logopt = new StringBuffer().append(logopt).append(" ").append(name).toString();
        }
        
        saveServiceProperties(props);
 
        String num = Integer.toString(names.size());
        logInfo("log_adm_13", num, appname, logopt);
        printAdminMessage("add_err_23", num, appname, null);
    }
    
    // convenience method -- constructs default notification properties
    private Properties createNewProperties(
        String type, String appname, String id 
    )
    throws WebAdminException {
        Properties props = new Properties();
        props.setProperty("type", type);
        props.setProperty("appname", appname);
        props.setProperty("id", id);
        // Creation time in milliseconds since the epoch.
        props.setProperty("timestamp",Long.toString(System.currentTimeMillis()));
        // For appname "app" and id "j1" this is regpath/app/j1.reg.
        props.setProperty("notification",
            new StringBuffer().append(regpath).append(FS).
                append(appname).append(FS).append(id).append(".reg").toString());
        return props;
    }
    
    // convenience method -- loads and returns service.properties
    private Properties loadServiceProperties() 
    throws WebAdminException {
        File spf = new File(svcpath);
        FileInputStream fis = null;
        WebAdminException wex = null;

        Properties props = new Properties();

        try {
            // A missing file yields an empty Properties, so the first addProperties call creates
            // service.properties.
            if (spf.exists()) {
                fis = new FileInputStream(spf);
                props.load(fis);
            }
        } catch (Exception ex) {
            wex = new WebAdminException("add_err_13", ex.getLocalizedMessage());
        }

        // Closes the stream outside the try, so it is closed even when load fails; the error is
        // rethrown only after that.
        if (fis != null) {
            try { fis.close(); } catch (Exception ex) { } 
        }

        if (wex != null) {
            throw wex;
        }
        
        return props;
    }
    
    // convenience method -- sets and saves service.properties
    private void saveServiceProperties(Properties props) 
    throws WebAdminException {
        File fSvc = new File(svcpath);
        File fTmp = new File(tmppath);
        File fBkp = new File(bkppath);
        FileOutputStream fos = null;
        WebAdminException wex = null;

        // The full set is stored in the temp file first, so the live file is replaced only by a
        // copy that was completely written.
        try {
            // store values in a temporary copy
            if (fTmp.exists()) {
                fTmp.delete();
            }
            fos = new FileOutputStream(fTmp);
            props.store(fos,SERVICE_HEADER);
            
            fos.close();
            // Set to null after a successful close, so the close near the end runs only when
            // opening or storing failed.
            fos = null;

            // move the original properties file aside before replacing it
            if (fSvc.exists()) {
                // An old backup is deleted first because File.renameTo can fail on some platforms
                // when the target exists.
                fBkp.delete();
                // A failed move aside raises no error: the rename below then replaces the
                // original or fails.
                fSvc.renameTo(fBkp);
            }
            if (fTmp.renameTo(fSvc) == false) {
                // put the original back, so the backup deleted below is not the only copy
                fBkp.renameTo(fSvc);
                throw new Exception("(cannot rename " + tmppath + ")");
            }
        } catch (Exception ex) {
            wex = new WebAdminException("add_err_14", ex.getLocalizedMessage());
        }

        // get rid of backup if it exists
        if ( fBkp.exists() == true ) {
            try { fBkp.delete(); } catch (Exception ex) { }
        }

        if (fos != null) {
            try { fos.close(); } catch (Exception ex) { }
        }
        
        // Thrown only after the backup and stream cleanup have run.
        if (wex != null) {
            throw wex;
        }
    }
    
    /**
     * Every log entry from this class goes to ConsoleConfigLog with the first argument fixed at 3.
     */
    private void logInfo(String id, String arg1, String arg2, String arg3) {
        ConsoleConfigLog.log(3, id, arg1, arg2, arg3);
    }
    
    /**
     * Every user message goes through the shared WebAdminUtil with the first argument fixed at 2.
     */
    private void printAdminMessage(String id, String arg1, String arg2, String arg3) {
        util.printMessage(2, id, arg1, arg2, arg3);
    }
}
