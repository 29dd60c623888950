/*
 * Tests the list subcommand by building an instance through deploy, add and reload, then matching
 * exact indented, column-aligned lines of its output. Sections are recognized by the localized
 * headings list_err_22 to list_err_25, which the tests use to check which parts each option
 * prints. Detail and pending-registration output are checked by their label widths and status
 * markers.
 */
package com.sun.web.console.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class WebAdminListTest extends WebAdminTestBase {

    private File lib;

    /**
     * Builds a known instance: modules one and two with two disabled, a jar registration for a
     * file and one for a folder, two login modules for service svc, and two properties, then
     * reloads so all take effect.
     */
    private void populate() throws Exception {
        lib = tmp.newFolder("lib");
        new File(lib, "a.jar").createNewFile();
        run("deploy", "-a", "app", "-c", "one", tmp.newFolder("one").getPath());
        run("deploy", "-a", "app", "-c", "two", tmp.newFolder("two").getPath());
        run("disable", "-c", "two");
        run("add", "-a", "app", "-i", "jara", "-j", lib + "/a.jar");
        run("add", "-a", "app", "-i", "jarb", "-j", lib.getPath());
        run("add", "-a", "app", "-i", "lm1", "-m", "com.x.One", "-s", "svc", "-b", "required", "-o", "debug=true");
        run("add", "-a", "app", "-i", "lm2", "-m", "com.x.Two", "-s", "svc", "-b", "optional");
        run("add", "-a", "app", "-p", "color=blue", "-p", "size=10");
        run("reload");
    }

    private String text(String key) {
        return new WebAdminException(key).getLocalizedMessage();
    }

    @Test
    public void listShowsEveryPartInColumns() throws Exception {
        populate();
        assertEquals(0, run("list"));
        // Each column is padded to its widest value plus two spaces; here every appname and
        // context has three letters, so two spaces separate them.
        assertTrue(out, out.contains("    app  one  [running]\n    app  two  [stopped]\n"));
        assertTrue(out, out.contains("    app  jara  " + lib.getCanonicalPath() + "/a.jar\n"));
        assertTrue(out, out.contains("    app  jarb  " + lib.getCanonicalPath() + "\n"));
        // Login modules follow the list_err_24 heading and a line holding one space, printed as
        // appname, service, id.
        assertTrue(out, out.contains(text("list_err_24") + "\n \n    app  svc  lm1\n    app  svc  lm2\n"));
        // Properties print as the name padded to eighteen characters, then the value.
        assertTrue(out, out.contains("    color             blue\n"));
        assertTrue(out, out.contains("    size              10\n"));
    }

    @Test
    public void containerModulesWithoutAppnameFitTheColumns() throws Exception {
        run("deploy", "-a", "app", "-c", "one", tmp.newFolder("one").getPath());
        // A module file written straight into the domain has no appname, and its context carries a
        // leading slash.
        try (FileWriter fw = new FileWriter(new File(domain, "modules/own.properties"))) {
            fw.write("id=x\ncontext=/console\nenabled=false\n");
        }
        assertEquals(0, run("list", "-a"));
        // The expected rows show that the longer console entry widens the first two columns of
        // every row.
        assertTrue(out, out.contains("    app      one       [running]\n"));
        assertTrue(out, out.contains("    console  console   [stopped]\n"));
    }

    @Test
    public void detailShowsEachEntrysDetails() throws Exception {
        populate();
        assertEquals(0, run("list", "-d"));
        assertTrue(out, out.contains("        location: " + new File(tmp.getRoot(), "one").getCanonicalPath()));
        assertTrue(out, out.contains("        system:   false"));
        assertTrue(out, out.contains("        time:     "));
        // In detail mode each field is eight spaces and a label padded to ten characters; a login
        // module's option prints as key=value.
        assertTrue(out, out.contains("        class:    com.x.One\n        behavior: required\n"
                + "        order:    0\n        option:   debug=true\n"));
    }

    @Test
    public void regnotListsThePendingRegistrations() throws Exception {
        populate();
        run("deploy", "-a", "app", "-c", "three", "-x", tmp.newFolder("three").getPath());
        // With the container settings dropped, list -r -a still works from the registrations
        // alone.
        writeConfig("");
        assertEquals(0, run("list", "-r", "-a"));
        // The marker [regnot ] is padded to the width of [running], and three widens the context
        // column.
        assertTrue(out, out.contains("    app  one    [regnot ]\n"));
        assertTrue(out, out.contains("    app  three  [regnot ]\n"));
    }

    @Test
    public void partsAreListedAloneOrTogether() throws Exception {
        populate();
        String[][] parts = { { "-a", "list_err_22" }, { "-l", "list_err_23" },
            { "-m", "list_err_24" }, { "-p", "list_err_25" } };
        for (String[] part : parts) {
            assertEquals(0, run("list", part[0]));
            for (String[] other : parts) {
                // part == other compares array identity, so it is true only for the same row: each
                // option alone must print its own heading and none of the other three.
                assertEquals(part == other, out.contains(text(other[1])));
            }
        }
        // Long options can be combined, and then exactly their two headings are printed.
        assertEquals(0, run("list", "--libraries", "--properties"));
        assertTrue(out.contains(text("list_err_23")) && out.contains(text("list_err_25")));
        assertFalse(out.contains(text("list_err_22")) || out.contains(text("list_err_24")));
    }

    @Test
    public void failures() throws Exception {
        // Before anything is deployed or added, list still exits 0, and its output holds these
        // four fixed texts.
        assertEquals(0, run("list"));
        for (String key : new String[] { "list_err_04", "list_err_05", "list_err_06", "list_err_26" }) {
            assertTrue(out.contains(text(key)));
        }
        assertUsage("cli_err_08", "list", "-x");
        writeConfig("");
        // Without the container settings, a plain list fails with comm_err_12.
        assertFails("comm_err_12", "list");
    }
}
