/*
 * Tests three config classes directly, without subcommands: the field checks of
 * ConsoleConfigRegnot.validate, prefix selection in SectionedProperties, and the two steps of
 * saving and committing in ConsoleConfigPasswordManager.
 */
package com.sun.web.console.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes its arguments in key and value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static void assertInvalid(Properties p) {
        try {
            // Any exception counts as rejection, so the cause of a failure is not checked.
            new ConsoleConfigRegnot("unused").validate(p);
            fail("accepted " + p);
        } catch (Exception ex) {
            // expected
        }
    }

    @Test
    public void validateNeedsWhatEachTypeUses() throws Exception {
        ConsoleConfigRegnot regnot = new ConsoleConfigRegnot("unused");
        regnot.validate(props("type", "webapp", "appname", "a", "id", "i"));
        regnot.validate(props("type", "jar", "appname", "a", "id", "i", "location", "/l"));
        regnot.validate(props("type", "loginmodule", "appname", "a", "id", "i",
                "class", "C", "service", "s", "behavior", "required"));
        // Each case drops one field an accepted case had: the type, the appname, the id, a jar's
        // location, or a login module's behavior.
        assertInvalid(props("appname", "a", "id", "i"));
        assertInvalid(props("type", "webapp", "id", "i"));
        assertInvalid(props("type", "webapp", "appname", "a"));
        assertInvalid(props("type", "jar", "appname", "a", "id", "i"));
        assertInvalid(props("type", "loginmodule", "appname", "a", "id", "i",
                "class", "C", "service", "s"));
    }

    @Test
    public void selectKeepsTheBlocksOfAPrefixInNameOrder() {
        SectionedProperties sp = new SectionedProperties();
        sp.setBlock("jar-b-2", props());
        sp.setBlock("webapp-a-1", props());
        sp.setBlock("jar-a-1", props());
        SectionedProperties jars = sp.select("jar-");
        assertEquals(2, jars.size());
        Iterator<String> it = jars.blockNames();
        // The names come back sorted although they were inserted out of order, and webapp-a-1 is
        // left out.
        assertEquals("jar-a-1", it.next());
        assertEquals("jar-b-2", it.next());
        assertFalse(it.hasNext());
        // A prefix that no name has gives an empty result rather than null.
        assertEquals(0, sp.select("loginmodule-").size());
    }

    @Test
    public void savedPasswordsAreInForceOnlyAfterCommit() throws Exception {
        String path = new File(tmp.getRoot(), ".pswd").getPath();
        ConsoleConfigPasswordManager mgr = new ConsoleConfigPasswordManager(path);
        mgr.load();
        assertNull(mgr.getValue("admin_pswd"));
        mgr.setValue("admin_pswd", "secret12");
        // After save(false), a second manager loading the same path still sees no value; only
        // commit makes it readable there.
        mgr.save(false);

        ConsoleConfigPasswordManager other = new ConsoleConfigPasswordManager(path);
        other.load();
        assertNull(other.getValue("admin_pswd"));
        mgr.commit();
        other.load();
        assertEquals("secret12", other.getValue("admin_pswd"));
        // After commit the store exists as a file at the given path.
        assertTrue(new File(path).isFile());
    }
}
