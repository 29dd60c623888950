/*
 * Tests deploy, undeploy, enable, disable and reload, checking both the container's module list
 * and the registration files under prereg. Container state is read through module, which builds a
 * new ConsoleConfigService from the instance's config each time, so every check sees the current
 * files rather than state kept by an earlier run. Commands given -x only touch the registration,
 * and a later reload is what carries those registrations into the container and the cache folder.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigService;
import com.sun.web.console.config.ConsoleConfigUtil;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class WebAdminDeployTest extends WebAdminTestBase {

    /** The container's module at context, or null. */
    private Properties module(String context) throws Exception {
        // A new service is built from the instance settings on each call, and initialize is called
        // before getWebModules is read.
        ConsoleConfigService service = new ConsoleConfigFactory().createConsoleConfigService(
                ConsoleConfigUtil.getEnvProperties(conf.getPath(), "console"), "console");
        service.initialize();
        for (Properties p : service.getWebModules()) {
            // A module without a context property would make this comparison throw, since
            // getProperty returns null for it.
            if (p.getProperty("context").equals(context)) {
                return p;
            }
        }
        return null;
    }

    private File reg(String app, String context) {
        return new File(inst, "prereg/" + app + "/" + context + ".reg");
    }

    private String web(String name) throws Exception {
        // Creates an empty folder under the temporary root to serve as a web module.
        return tmp.newFolder(name).getPath();
    }

    private String text(String key, String arg) {
        // The localized text for key with one argument, so tests can compare the exact printed
        // line.
        return new WebAdminException(key, arg).getLocalizedMessage();
    }

    @Test
    public void deployPutsTheModuleInTheContainer() throws Exception {
        assertEquals(0, run("deploy", "-a", "app", "-c", "one", web("one")));
        // A successful deploy prints the dep_err_05 text with the context as its argument; trim
        // drops the line end.
        assertEquals(text("dep_err_05", "one"), out.trim());
        assertEquals(0, run("deploy", "--app", "app", "--context", "two", web("two")));
        assertEquals("true", module("one").getProperty("enabled"));
        // The module's location is expected as the canonical path of its web folder.
        assertEquals(new File(tmp.getRoot(), "two").getCanonicalPath(), module("two").getProperty("location"));
        // Deploy also records a registration of type webapp under prereg.
        assertEquals("webapp", load(reg("app", "two")).getProperty("type"));

        // With -x the module is only registered: the .reg file exists, the container has no module
        // at three, and the dep_err_06 text is printed.
        assertEquals(0, run("deploy", "-a", "app", "-c", "three", "-x", web("three")));
        assertEquals(text("dep_err_06", "three"), out.trim());
        assertTrue(reg("app", "three").exists());
        assertNull(module("three"));
    }

    @Test
    public void undeployTakesTheModuleAndItsNotification() throws Exception {
        run("deploy", "-a", "app", "-c", "one", web("one"));
        run("deploy", "-a", "app", "-c", "two", web("two"));
        assertEquals(0, run("undeploy", "-a", "app", "-c", "one"));
        assertEquals(text("dep_err_07", "one"), out.trim());
        assertNull(module("one"));
        assertFalse(reg("app", "one").exists());

        // With -x, undeploy removes only the registration and leaves the container's module in
        // place.
        assertEquals(0, run("undeploy", "-a", "app", "-c", "two", "-x"));
        assertEquals(text("dep_err_08", "two"), out.trim());
        assertFalse(reg("app", "two").exists());
        assertTrue(module("two") != null);
    }

    @Test
    public void disableStopsAndEnableStarts() throws Exception {
        run("deploy", "-a", "app", "-c", "one", web("one"));
        run("deploy", "-a", "app", "-c", "two", web("two"));
        assertEquals(0, run("disable", "-c", "one"));
        assertEquals("false", module("one").getProperty("enabled"));
        assertEquals("true", module("two").getProperty("enabled"));
        assertEquals(0, run("enable", "--context", "one"));
        assertEquals("true", module("one").getProperty("enabled"));
    }

    @Test
    public void reloadBringsTheNotificationsIntoForce() throws Exception {
        File jar = tmp.newFile("a.jar");
        run("deploy", "-a", "app", "-c", "one", web("one"));
        run("deploy", "-a", "app", "-c", "two", "-x", web("two"));
        // This sets up pending changes of each kind: one to remove from the container, one to add
        // to it, and three registrations.
        run("undeploy", "-a", "app", "-c", "one", "-x");
        run("add", "-a", "app", "-i", "jar", "-j", jar.getPath());
        run("add", "-a", "app", "-i", "old", "-j", jar.getPath());
        run("add", "-a", "app", "-i", "lm", "-m", "C", "-s", "svc", "-b", "required");
        assertEquals(0, run("reload"));
        // Old is removed between the two reloads, so the second reload must also drop it from the
        // cache.
        run("remove", "-a", "app", "-i", "old", "-j");
        assertEquals(0, run("reload"));

        // After both reloads, the -x undeploy of one and the -x deploy of two are in force, and
        // only the registrations still present are copied to cache/app.
        assertNull(module("one"));
        assertEquals("true", module("two").getProperty("enabled"));
        assertTrue(new File(inst, "cache/app/jar.reg").exists());
        assertTrue(new File(inst, "cache/app/lm.reg").exists());
        assertFalse(new File(inst, "cache/app/old.reg").exists());
    }

    @Test
    public void failures() throws Exception {
        File war = tmp.newFile("a.war");
        // A file instead of a folder fails with dep_err_09; a folder that is missing or given as a
        // relative path fails with dep_err_02.
        assertFails("dep_err_09", "deploy", "-a", "app", "-c", "w", war.getPath());
        assertFails("dep_err_02", "deploy", "-a", "app", "-c", "w", tmp.getRoot() + "/none");
        assertFails("dep_err_02", "deploy", "-a", "app", "-c", "w", "relative/web");
        run("deploy", "-a", "app", "-c", "one", web("one"));
        // Deploying again at a context already in use fails with dep_err_03, even with a different
        // folder.
        assertFails("dep_err_03", "deploy", "-a", "app", "-c", "one", web("again"));
        assertFails("dep_err_04", "undeploy", "-a", "app", "-c", "none");
        assertFails("dep_err_10", "enable", "-c", "none");
        assertFails("dep_err_11", "disable", "-c", "none");
        // None of the failed deploys of w leaves a registration behind.
        assertFalse(new File(inst, "prereg/app/w.reg").exists());

        // With the service and domain settings dropped, deploy and reload fail with comm_err_12,
        // while deploy -x still succeeds.
        writeConfig("");
        assertFails("comm_err_12", "deploy", "-a", "app", "-c", "two", web("two"));
        assertFails("comm_err_12", "reload");
        assertEquals(0, run("deploy", "-a", "app", "-c", "two", "-x", tmp.getRoot() + "/two"));
    }

    @Test
    public void optionMistakesAndHelp() throws Exception {
        assertUsage("cli_err_11", "deploy", "-a", "app", "/web");
        assertUsage("cli_err_11", "undeploy", "-c", "one");
        assertUsage("cli_err_11", "enable");
        assertUsage("cli_err_08", "reload", "-x");
        // Each subcommand's -h exits 0, and its usage starts with "Usage: " and the subcommand's
        // name.
        for (String name : new String[] { "deploy", "undeploy", "enable", "disable", "reload" }) {
            assertEquals(0, run(name, "-h"));
            assertTrue(out.contains("Usage: " + name));
        }
    }
}
