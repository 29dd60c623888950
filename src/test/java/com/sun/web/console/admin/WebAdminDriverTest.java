/*
 * Runs WebAdminDriver in a separate JVM built from the current java.home and class path, capturing
 * its standard output and error together in output. Each test checks the exit status and the
 * printed text for help, version and command-line mistakes.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The driver as the program runs it, in a process of its own.
 */
public class WebAdminDriverTest {

    private String output;

    /**
     * bConf chooses whether the configuration folder property is passed to the child.
     */
    private int driver(boolean bConf, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path")));
        if (bConf) {
            // The relative path conf is given as the configuration folder; a run without it is
            // expected to exit 2 with cli_err_01.
            cmd.add("-Dcom.sun.web.console.conf=conf");
        }
        cmd.add(WebAdminDriver.class.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe; standard
        // error is merged in by redirectErrorStream.
        output = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test
    public void helpListsEverySubcommandWithItsDescription() throws Exception {
        assertEquals(0, driver(true, "--help"));
        for (String name : new String[] { "add", "deploy", "disable", "enable", "list",
                "password", "reload", "remove", "undeploy" }) {
            String desc = new WebAdminException(name + "_desc").getLocalizedMessage();
            // Each help line is four spaces, the name padded or cut to eight characters, two
            // spaces, then the text of NAME_desc; for example, "add" becomes "add" followed by
            // five spaces before those two spaces.
            assertTrue(output, output.contains("    " + (name + "        ").substring(0, 8) + "  " + desc));
        }
        assertTrue(output.contains(new WebAdminException("usage_10").getLocalizedMessage()));
    }

    @Test
    public void versionPrintsTheProductNameAndVersion() throws Exception {
        assertEquals(0, driver(true, "-V"));
        assertEquals("Web Console Administration 1.0", output.trim());
    }

    @Test
    public void mistakes() throws Exception {
        assertEquals(2, driver(true, "nosuch"));
        assertEquals(new WebAdminException("cli_err_03", "nosuch").getLocalizedMessage(), output.trim());
        // A single blank argument prints usage and exits 0, unlike no argument at all, which exits
        // 2 with cli_err_02.
        assertEquals(0, driver(true, " "));
        assertTrue(output.contains("Usage: java"));
        assertEquals(2, driver(true));
        assertEquals(new WebAdminException("cli_err_02").getLocalizedMessage(), output.trim());
        assertEquals(2, driver(false, "list"));
        assertEquals(new WebAdminException("cli_err_01").getLocalizedMessage(), output.trim());
    }
}
