/*
 * Treats the prereg notifications as the wanted state: the cache directory is emptied and refilled
 * with the jar and login-module notifications, and the container's web modules are deployed or
 * undeployed to match the webapp notifications.
 */
package com.sun.web.console.config;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Brings the registration notifications into force: the registration cache of jars and
 * login modules, and the web modules of the container.
 */
public class ConsoleConfigRegistrationResolver {

    private static final String FS = File.separator;

    private String prereg_dir = null;
    private String cache_dir = null;

    public ConsoleConfigRegistrationResolver(Properties env) {
        // Both directories sit under console_conf/console_instance; conf "/c" and instance "i"
        // give "/c/i/prereg" and "/c/i/cache".
        String path = env.getProperty("console_conf") + FS + env.getProperty("console_instance");
        prereg_dir = path + FS + "prereg";
        cache_dir = path + FS + "cache";
    }

    public SectionedProperties loadCache() throws Exception {
        return new ConsoleConfigRegnot(cache_dir).loadAll();
    }

    /**
     * The container's web modules, as blocks named webapp-CONTEXT.
     */
    public SectionedProperties loadWebappCache(ConsoleConfigService service) throws Exception {
        SectionedProperties sp = new SectionedProperties();
        Properties[] modules = service.getWebModules();
        for (int i = 0; i < modules.length; i++) {
            sp.setBlock("webapp-" + modules[i].getProperty("context"), modules[i]);
        }
        return sp;
    }

    public void deployWebModule(ConsoleConfigService service, Properties props)
            throws Exception {
        service.deployWebModule(props);
    }

    /**
     * Rebuilds the cache from the jar and login-module notifications, deploys each web
     * module notification the container lacks, and undeploys each module of the container
     * that has no notification.
     */
    public void reload(ConsoleConfigService service) throws Exception {
        SectionedProperties regnots = new ConsoleConfigRegnot(prereg_dir).loadAll();

        ConsoleConfigRegnot cache = new ConsoleConfigRegnot(cache_dir);
        SectionedProperties old = cache.loadAll();
        for (Iterator<String> it = old.blockNames(); it.hasNext();) {
            Properties p = old.getBlock(it.next());
            // Every old cache entry is deleted before the rewrite, so a jar or module no longer in
            // prereg drops out; remove throws when a file cannot be deleted, which ends the
            // reload.
            cache.remove(p.getProperty("appname"), p.getProperty("id"));
        }

        // The container's modules are read once, before any deploy, so a module deployed in the
        // loop below is never undeployed by the final loop.
        SectionedProperties deployed = loadWebappCache(service);
        Set<String> contexts = new HashSet<String>();
        for (Iterator<String> it = regnots.blockNames(); it.hasNext();) {
            Properties p = regnots.getBlock(it.next());
            String type = p.getProperty("type");
            if ("jar".equals(type) || "loginmodule".equals(type)) {
                cache.write(p);
            } else if ("webapp".equals(type)) {
                String context = p.getProperty("context");
                contexts.add(context);
                // A webapp notification is deployed only when no block webapp-CONTEXT exists;
                // notifications of other types are ignored.
                if (deployed.getBlock("webapp-" + context) == null) {
                    deployWebModule(service, p);
                }
            }
        }
        for (Iterator<String> it = deployed.blockNames(); it.hasNext();) {
            String context = deployed.getBlock(it.next()).getProperty("context");
            // For example, prereg contexts /a and /c with /a and /b deployed: /c was deployed
            // above, /a stays, and /b is undeployed here.
            if (!contexts.contains(context)) {
                service.undeployWebModule(context);
            }
        }
    }
}
