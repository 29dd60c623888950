/*
 * Tests the password subcommand by feeding typed answers through runWithInput's standard input,
 * where each new password is entered twice. Results are read from two files, the instance's .pswd
 * store and the domain's passwords.properties, so each test can check whether a change reached one
 * file or both. Verify is checked both with a typed password and with a login file.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import org.junit.Test;

public class WebAdminPasswordTest extends WebAdminTestBase {

    private Properties store() throws Exception {
        return load(new File(inst, ".pswd"));
    }

    private Properties container() throws Exception {
        return load(new File(domain, "passwords.properties"));
    }

    @Test
    public void adminPasswordIsPromptedAndSetInStoreAndContainer() throws Exception {
        assertEquals(0, runWithInput("secret12\nsecret12\n", "password", "-a", "-u", "root"));
        // Only two lines are printed for the two entries.
        assertEquals(2, out.split(System.lineSeparator()).length);
        assertEquals("root", store().getProperty("admin_name"));
        assertEquals("secret12", store().getProperty("admin_pswd"));
        assertEquals("secret12", container().getProperty("admin_pswd"));
        // The store is expected to be readable and writable by its owner only; this check needs a
        // POSIX file system.
        assertEquals("rw-------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(new File(inst, ".pswd").toPath())));

        // Without -u, the admin name root set by the earlier run is kept.
        assertEquals(0, runWithInput("secret34\nsecret34\n", "password", "--admin"));
        assertEquals("root", store().getProperty("admin_name"));
        assertEquals("secret34", container().getProperty("admin_pswd"));
    }

    @Test
    public void keystoreAndTruststorePasswordsArePromptedInTurn() throws Exception {
        assertEquals(0, runWithInput("keypass1\nkeypass1\n", "password", "-k"));
        // With -a, -k and --truststore together, the input is consumed in that order, two lines
        // per password.
        assertEquals(0, runWithInput("admin123\nadmin123\nkeypass2\nkeypass2\ntrust123\ntrust123\n",
                "password", "-a", "-k", "--truststore"));
        assertEquals("admin123", store().getProperty("admin_pswd"));
        assertEquals("keypass2", store().getProperty("keystore_pswd"));
        assertEquals("trust123", container().getProperty("truststore_pswd"));
        assertEquals("keypass2", container().getProperty("keystore_pswd"));
    }

    @Test
    public void storeOnlyLeavesTheContainerAsItWas() throws Exception {
        runWithInput("secret12\nsecret12\n", "password", "-a");
        // -s writes only the store, so the container keeps secret12.
        assertEquals(0, runWithInput("secret34\nsecret34\n", "password", "-a", "-s"));
        assertEquals("secret34", store().getProperty("admin_pswd"));
        assertEquals("secret12", container().getProperty("admin_pswd"));
    }

    @Test
    public void verifyChecksNameAndPassword() throws Exception {
        // Before any admin password is set, verify exits 2 with pass_err_10; afterwards the right
        // password exits 0 and a wrong one fails with pass_err_11.
        assertEquals(2, runWithInput("secret12\n", "password", "-v", "-u", "root"));
        assertTrue(err.contains(new WebAdminException("pass_err_10").getLocalizedMessage()));
        runWithInput("secret12\nsecret12\n", "password", "-a", "-u", "root");
        assertEquals(0, runWithInput("secret12\n", "password", "-v", "-u", "root"));
        assertEquals(2, runWithInput("secret99\n", "password", "-v", "-u", "root"));
        assertTrue(err.contains(new WebAdminException("pass_err_11").getLocalizedMessage()));

        File file = tmp.newFile("login");
        try (FileWriter fw = new FileWriter(file)) {
            fw.write("username=root\npassword=secret12\n");
        }
        // -f reads username and password from a properties file; a missing file fails with
        // pass_err_12, and an unknown user with nothing typed fails with pass_err_11.
        assertEquals(0, run("password", "-v", "-f", file.getPath()));
        assertFails("pass_err_12", "password", "--verify", "--file", tmp.getRoot() + "/none");
        assertFails("pass_err_11", "password", "-v", "-u", "other");
    }

    @Test
    public void failures() throws Exception {
        // The input holds a five-character entry, two entries that differ, and a 33-character
        // entry; the run exits 2, prints the pass_prompt_06, pass_prompt_07 and pass_err_04 texts,
        // and writes no .pswd file.
        assertEquals(2, runWithInput("short\nlongenough1\nlongenough2\n"
                + "123456789012345678901234567890123\n", "password", "-a"));
        assertTrue(out.contains(new WebAdminException("pass_prompt_06").getLocalizedMessage()));
        assertTrue(out.contains(new WebAdminException("pass_prompt_07").getLocalizedMessage()));
        assertTrue(err.contains(new WebAdminException("pass_err_04").getLocalizedMessage()));
        assertFalse(new File(inst, ".pswd").exists());

        // With no action option the command fails with cli_err_11; combining -u with -f, or -v
        // with -a, fails with cli_err_12.
        assertUsage("cli_err_11", "password");
        assertUsage("cli_err_12", "password", "-v", "-u", "root", "-f", "file");
        assertUsage("cli_err_12", "password", "-v", "-a");
    }
}
