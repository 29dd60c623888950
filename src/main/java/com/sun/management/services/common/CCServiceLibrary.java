package com.sun.management.services.common;

import com.sun.security.auth.module.UnixSystem;

import java.io.BufferedReader;
import java.io.Console;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * System services for the administration tools: the user's rights,
 * file ownership and password input.
 */
public class CCServiceLibrary {

    /**
     * Kept with reader so that a replaced System.in gets a new reader; both are guarded by the
     * class lock of getPassword.
     */
    private static InputStream stdin = null;
    private static BufferedReader reader = null;

    /**
     * Returns 0 when the process runs as root, 1 otherwise.
     */
    public static int isUserAdmin() {
        // A uid of 0 gives 0, so callers test for 0 rather than reading the result as true or
        // false.
        return (new UnixSystem().getUid() == 0) ? 0 : 1;
    }

    /**
     * Gives the file to owner, with access for the owner alone.
     */
    public static void makeFilePrivate(String path, String owner, boolean writable)
            throws Exception {
        Path p = Paths.get(path);
        // The owner is looked up by name; an unknown name throws before any permission changes.
        Files.setOwner(p, p.getFileSystem().getUserPrincipalLookupService()
                .lookupPrincipalByName(owner));
        Files.setPosixFilePermissions(p,
                PosixFilePermissions.fromString(writable ? "rw-------" : "r--------"));
    }

    /**
     * Reads a password without echo from the console, or a line from standard input
     * when there is no console. Returns null at the end of input.
     */
    public static synchronized String getPassword() {
        Console console = System.console();
        if (console != null) {
            // readPassword gives null at the end of input, and that null is passed on.
            char[] pswd = console.readPassword();
            return (pswd == null) ? null : new String(pswd);
        }
        // one reader per input stream, so that no buffered line is lost between calls
        if (reader == null || stdin != System.in) {
            stdin = System.in;
            reader = new BufferedReader(new InputStreamReader(stdin));
        }
        try {
            return reader.readLine();
        } catch (Exception ex) {
            // Any read error is reported as null, the same as the end of input.
            return null;
        }
    }
}
