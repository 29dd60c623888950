/*
 * Tests the add and remove subcommands by the files they leave under the instance folder: each
 * registration is a properties file at prereg/APP/ID.reg, and add -p writes into
 * service.properties. Each test runs subcommands through the base class's run and reads the files
 * back with load, so the assertions check what lands on disk rather than printed output. The
 * failure tests also check that a refused command creates no prereg folder.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class WebAdminAddRemoveTest extends WebAdminTestBase {

    /**
     * For example, app "app" and id "file" give INST/prereg/app/file.reg.
     */
    private File reg(String app, String id) {
        return new File(inst, "prereg/" + app + "/" + id + ".reg");
    }

    @Test
    public void addJarRecordsFilesPatternsAndFolders() throws Exception {
        File lib = tmp.newFolder("lib");
        File jar = new File(lib, "a.jar");
        jar.createNewFile();
        // Three forms of jar location are used: a single file, a glob pattern and a folder with a
        // trailing slash; the second run uses --app, --id and --jar to show they act like -a, -i
        // and -j.
        assertEquals(0, run("add", "-a", "app", "-i", "file", "-j", jar.getPath()));
        assertEquals(0, run("add", "--app", "app", "--id", "pattern", "--jar", lib + "/*.jar"));
        assertEquals(0, run("add", "-a", "app", "-i", "folder", "-j", lib + "/"));

        Properties p = load(reg("app", "file"));
        assertEquals("jar", p.getProperty("type"));
        assertEquals("app", p.getProperty("appname"));
        assertEquals("file", p.getProperty("id"));
        // The location is expected in canonical form, so a path reached through a link or written
        // with dots is stored resolved.
        assertEquals(jar.getCanonicalPath(), p.getProperty("location"));
        // Only a run of digits is required, since the time of the run is not known in advance.
        assertTrue(p.getProperty("timestamp").matches("\\d+"));
        assertEquals(lib.getCanonicalPath() + "/*.jar", load(reg("app", "pattern")).getProperty("location"));
        // The trailing slash given on the command line is not kept in the stored location.
        assertEquals(lib.getCanonicalPath(), load(reg("app", "folder")).getProperty("location"));
    }

    @Test
    public void addLoginModuleRecordsItsOptions() throws Exception {
        // The realm value is quoted on the command line, and its inner '=' and space must survive,
        // as the assertion on option_realm shows.
        assertEquals(0, run("add", "-a", "app", "-i", "lm", "-m", "com.x.Login", "-s", "svc",
                "-b", "required", "-o", "debug=true", "--option", "realm=\"a=b c\""));
        Properties p = load(reg("app", "lm"));
        assertEquals("loginmodule", p.getProperty("type"));
        assertEquals("com.x.Login", p.getProperty("class"));
        assertEquals("svc", p.getProperty("service"));
        assertEquals("required", p.getProperty("behavior"));
        // The order is expected to be 0 although no option set it.
        assertEquals("0", p.getProperty("order"));
        assertEquals("true", p.getProperty("option_debug"));
        assertEquals("a=b c", p.getProperty("option_realm"));
    }

    @Test
    public void addPropertiesKeepsTheOthers() throws Exception {
        assertEquals(0, run("add", "-a", "app", "-p", "one=1"));
        // The count of 3 shows that the first run's one=1 is kept rather than replaced; the quoted
        // value keeps its inner space.
        assertEquals(0, run("add", "-a", "app", "-p", "two=\"2 2\"", "--property", "three=3"));
        Properties p = load(new File(inst, "service.properties"));
        assertEquals(3, p.size());
        assertEquals("1", p.getProperty("one"));
        assertEquals("2 2", p.getProperty("two"));
    }

    @Test
    public void removeTakesRegistrationsAndPropertiesButNoSystemJar() throws Exception {
        File jar = tmp.newFile("a.jar");
        run("add", "-a", "app", "-i", "jar", "-j", jar.getPath());
        run("add", "-a", "app", "-i", "sys", "-j", jar.getPath());
        run("add", "-a", "app", "-i", "lm", "-m", "C", "-s", "svc", "-b", "optional");
        run("add", "-a", "app", "-p", "one=1", "-p", "two=2", "-p", "three=3");
        Properties sys = load(reg("app", "sys"));
        // The registration is marked as a system one by rewriting its file directly through
        // ConsoleConfigRegnot, since the runs above set no system value.
        sys.setProperty("system", "true");
        new com.sun.web.console.config.ConsoleConfigRegnot(new File(inst, "prereg").getPath()).write(sys);

        // Remove names the kind of registration with a flag that takes no value: -j for a jar,
        // --module for a login module, and -p once for each property key.
        assertEquals(0, run("remove", "-a", "app", "-i", "jar", "-j"));
        assertEquals(0, run("remove", "-a", "app", "-i", "lm", "--module"));
        assertEquals(0, run("remove", "-a", "app", "-p", "one", "-p", "three"));
        assertFalse(reg("app", "jar").exists());
        assertFalse(reg("app", "lm").exists());
        assertEquals("[two]", load(new File(inst, "service.properties")).keySet().toString());

        // Removing the system registration fails with comm_err_09 and its file stays in place.
        assertFails("comm_err_09", "remove", "-a", "app", "-i", "sys", "-j");
        assertTrue(reg("app", "sys").exists());
    }

    @Test
    public void addRefusesAJarPathThatIsRelativeOrMissing() throws Exception {
        assertFails("add_err_24", "add", "-a", "app", "-i", "rel", "-j", "lib/a.jar");
        assertFails("add_err_24", "add", "-a", "app", "-i", "none", "-j", tmp.getRoot() + "/none.jar");
        // Neither refused add creates the prereg folder, so a rejected path writes nothing.
        assertFalse(new File(inst, "prereg").exists());
    }

    @Test
    public void optionMistakesPrintTheErrorAndUsage() throws Exception {
        // Each case is expected to print its key's text and then the usage: an unknown -x, a
        // missing -a, -i with no value, -a given twice, both -j and -m, and a login module without
        // -b.
        assertUsage("cli_err_08", "add", "-a", "app", "-x");
        assertUsage("cli_err_11", "remove", "-i", "jar", "-j");
        assertUsage("cli_err_09", "add", "-a", "app", "-i");
        assertUsage("cli_err_10", "add", "-a", "app", "-a", "app2", "-p", "a=1");
        assertUsage("cli_err_12", "add", "-a", "app", "-i", "x", "-j", "/a.jar", "-m", "C");
        assertUsage("cli_err_11", "add", "-a", "app", "-i", "x", "-m", "C", "-s", "svc");
        assertFalse(new File(inst, "prereg").exists());

        // -h returns 0, and the usage it prints names the --behavior option.
        assertEquals(0, run("add", "-h"));
        assertTrue(out.contains("--behavior"));
    }
}
