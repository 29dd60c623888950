/*
 * Gives each test a fresh instance under a JUnit temporary folder and a way to run one subcommand
 * in-process with the standard streams captured. setUpInstance writes
 * conf/console/config.properties with the container service class and a domain folder, and
 * writeConfig lets tests replace those settings. run and runWithInput set out and err, which
 * assertFails and assertUsage then read, so every assertion looks at the most recent run only.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs subcommands as WebAdminDriver does, on an instance in a temporary folder whose
 * container is the stand-in.
 */
public abstract class WebAdminTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File conf;
    protected File inst;
    protected File domain;
    protected String out;
    protected String err;

    @Before
    public void setUpInstance() throws Exception {
        conf = tmp.newFolder("conf");
        inst = new File(conf, "console");
        domain = new File(tmp.getRoot(), "domain");
        // The instance name console matches the folder inst and the name WebAdminDeployTest passes
        // to getEnvProperties.
        writeConfig("console_service=standin.WebContainerService\nconsole_domain=" + domain + "\n");
    }

    protected void writeConfig(String settings) throws Exception {
        inst.mkdirs();
        try (FileWriter fw = new FileWriter(new File(inst, "config.properties"))) {
            // console_log is always written first, so writeConfig("") leaves only the log setting
            // and drops the service and domain.
            fw.write("console_log=" + new File(tmp.getRoot(), "log") + "\n" + settings);
        }
    }

    /** Runs a subcommand with standard input, returning its exit status. */
    protected int runWithInput(String input, String... args) throws Exception {
        // The subcommand class is found by capitalizing the first argument; for example, "deploy"
        // gives com.sun.web.console.admin.WebAdminDeploySubcommand, built with the configuration
        // folder path.
        String name = args[0].substring(0, 1).toUpperCase() + args[0].substring(1);
        WebAdminSubcommand cmd = (WebAdminSubcommand) Class.forName(
                "com.sun.web.console.admin.WebAdmin" + name + "Subcommand")
                .getConstructor(String.class).newInstance(conf.getPath());
        PrintStream sysOut = System.out;
        PrintStream sysErr = System.err;
        InputStream sysIn = System.in;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ByteArrayOutputStream berr = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bout, true));
        System.setErr(new PrintStream(berr, true));
        // The streams are swapped for the whole JVM, so runs must not overlap; the input string
        // supplies any prompted answers.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        int stat;
        try {
            stat = cmd.execute(args);
        } catch (WebAdminException ex) {
            // A WebAdminException becomes exit status 2 with its text on standard error; any other
            // exception reaches the test.
            System.err.println(ex.getLocalizedMessage());
            stat = 2;
        } finally {
            // The streams are restored in finally so that a failing command does not leave later
            // tests writing into these buffers.
            System.setOut(sysOut);
            System.setErr(sysErr);
            System.setIn(sysIn);
        }
        out = bout.toString();
        err = berr.toString();
        return stat;
    }

    protected int run(String... args) throws Exception {
        return runWithInput("", args);
    }

    /** Asserts a run that fails with status 2 and prints the text of key. */
    protected void assertFails(String key, String... args) throws Exception {
        assertEquals(2, run(args));
        String text = new WebAdminException(key).getLocalizedMessage();
        // Only the text before the first '{' is compared, because a message with placeholders is
        // filled with arguments this check does not know; for example, "bad {0}" is matched by
        // "bad ".
        assertTrue(err, err.contains(text.split("\\{")[0]));
    }

    /** Asserts an option mistake: the text of key, then the subcommand's usage. */
    protected void assertUsage(String key, String... args) throws Exception {
        assertFails(key, args);
        // The usage is expected on standard output, while the error text goes to standard error.
        assertTrue(out.contains("Usage: " + args[0]));
    }

    protected static Properties load(File file) throws Exception {
        Properties p = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            p.load(fis);
        }
        return p;
    }
}
