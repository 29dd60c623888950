/*
 * Stand-in for the web container's administration server, which is not part of this
 * project. It keeps the container's state in files under the instance's console_domain:
 * modules/CONTEXT.properties for each deployed web module (its deploy properties and its
 * enabled flag) and passwords.properties for the admin, keystore and truststore passwords.
 * Each call reads and writes those files itself.
 */
package standin;

import com.sun.web.console.config.ConsoleConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Properties;

public class WebContainerService implements ConsoleConfigService {

    private File modules = null;
    private File passwords = null;

    public WebContainerService(Properties env, String instance) {
        File domain = new File(env.getProperty("console_domain"));
        modules = new File(domain, "modules");
        passwords = new File(domain, "passwords.properties");
    }

    public void initialize() throws Exception {
        if (!modules.isDirectory() && !modules.mkdirs()) {
            throw new Exception("cannot create " + modules);
        }
    }

    public void connectAdmin() throws Exception {
    }

    public void disConnectAdmin() throws Exception {
    }

    public void deployWebModule(Properties module) throws Exception {
        String context = module.getProperty("context");
        if (moduleFile(context).exists()) {
            throw new Exception("context " + context + " is deployed already");
        }
        Properties p = new Properties();
        p.putAll(module);
        p.setProperty("enabled", "true");
        store(p, moduleFile(context));
    }

    public void undeployWebModule(String context) throws Exception {
        if (!moduleFile(context).delete()) {
            throw new Exception("no web module at context " + context);
        }
    }

    public void enableWebModule(String context) throws Exception {
        setEnabled(context, "true");
    }

    public void disableWebModule(String context) throws Exception {
        setEnabled(context, "false");
    }

    public Properties[] getWebModules() throws Exception {
        File[] files = modules.listFiles();
        Properties[] pa = new Properties[files == null ? 0 : files.length];
        for (int i = 0; i < pa.length; i++) {
            pa[i] = load(files[i]);
        }
        return pa;
    }

    public void resetAdminPassword(String user, String oldPswd, String newPswd)
            throws Exception {
        resetPassword("admin_pswd", oldPswd, newPswd);
    }

    public void resetKeystorePassword(String oldPswd, String newPswd) throws Exception {
        resetPassword("keystore_pswd", oldPswd, newPswd);
    }

    public void resetTruststorePassword(String oldPswd, String newPswd) throws Exception {
        resetPassword("truststore_pswd", oldPswd, newPswd);
    }

    private void setEnabled(String context, String enabled) throws Exception {
        File file = moduleFile(context);
        if (!file.exists()) {
            throw new Exception("no web module at context " + context);
        }
        Properties p = load(file);
        p.setProperty("enabled", enabled);
        store(p, file);
    }

    private void resetPassword(String key, String oldPswd, String newPswd)
            throws Exception {
        Properties p = passwords.exists() ? load(passwords) : new Properties();
        String held = p.getProperty(key);
        if (held != null && !held.equals(oldPswd)) {
            throw new Exception("the old password is not the container's");
        }
        p.setProperty(key, newPswd);
        store(p, passwords);
    }

    private File moduleFile(String context) throws Exception {
        return new File(modules, URLEncoder.encode(context, "UTF-8") + ".properties");
    }

    private static Properties load(File file) throws Exception {
        Properties p = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            p.load(fis);
        }
        return p;
    }

    private static void store(Properties p, File file) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            p.store(fos, null);
        }
    }
}
