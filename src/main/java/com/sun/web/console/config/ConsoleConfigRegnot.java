/*
 * Stores each registration notification as a properties file keyed by app name and id, and reads
 * them back singly or all at once. ConsoleConfigRegistrationResolver uses one instance over prereg
 * and one over the cache.
 */
package com.sun.web.console.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Registration notifications: one properties file DIR/APP/ID.reg each.
 */
public class ConsoleConfigRegnot {

    private static final String FS = File.separator;

    private String dir = null;

    public ConsoleConfigRegnot(String regDir) {
        dir = regDir;
    }

    /**
     * Throws when a property that the notification's type needs is missing.
     */
    public void validate(Properties props) throws Exception {
        String[] names = { "type", "appname", "id" };
        // Every type needs type, appname and id; jar adds location and loginmodule adds class,
        // service and behavior. Any other type, or none, is checked for the base three only, so a
        // missing type fails on "type" itself.
        if ("jar".equals(props.getProperty("type"))) {
            names = new String[] { "type", "appname", "id", "location" };
        } else if ("loginmodule".equals(props.getProperty("type"))) {
            names = new String[] { "type", "appname", "id", "class", "service", "behavior" };
        }
        for (String name : names) {
            if (props.getProperty(name) == null) {
                throw new Exception("(missing property " + name + ")");
            }
        }
    }

    public void write(Properties props) throws Exception {
        File file = getFile(props.getProperty("appname"), props.getProperty("id"));
        // The app's directory is created on demand; an existing file for the same app and id is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            props.store(fos, null);
        }
    }

    public boolean exists(String appname, String id) {
        return getFile(appname, id).isFile();
    }

    public Properties read(String appname, String id) throws Exception {
        return load(getFile(appname, id));
    }

    public void remove(String appname, String id) throws Exception {
        File file = getFile(appname, id);
        // A file that does not exist also fails to delete, so removing an unknown id throws.
        if (!file.delete()) {
            throw new Exception("(cannot delete " + file + ")");
        }
    }

    /**
     * Every notification, as a block named TYPE-APP-ID.
     */
    public SectionedProperties loadAll() throws Exception {
        SectionedProperties sp = new SectionedProperties();
        File[] apps = new File(dir).listFiles(File::isDirectory);
        // listFiles returns null for a missing or unreadable directory, which the null checks turn
        // into an empty result rather than an exception.
        for (int i = 0; apps != null && i < apps.length; i++) {
            File[] regs = apps[i].listFiles((d, name) -> name.endsWith(".reg"));
            for (int j = 0; regs != null && j < regs.length; j++) {
                Properties props = load(regs[j]);
                // The block name comes from the file's contents, not its path, so two files naming
                // the same type, app and id yield one name.
                sp.setBlock(props.getProperty("type") + "-" + props.getProperty("appname")
                        + "-" + props.getProperty("id"), props);
            }
        }
        return sp;
    }

    private File getFile(String appname, String id) {
        // For example, dir "/c/i/cache", app "web" and id "x" give "/c/i/cache/web/x.reg".
        return new File(dir + FS + appname + FS + id + ".reg");
    }

    private Properties load(File file) throws Exception {
        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            props.load(fis);
        }
        return props;
    }
}
