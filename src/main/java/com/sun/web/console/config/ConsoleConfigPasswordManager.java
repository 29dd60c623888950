package com.sun.web.console.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * The password store: a properties file, changed by saving a new copy beside it and
 * committing that copy in its place.
 */
public class ConsoleConfigPasswordManager {

    private File store = null;
    private File saved = null;
    private Properties values = new Properties();

    public ConsoleConfigPasswordManager(String path) {
        store = new File(path);
        // The copy is PATH.new in the store's own directory.
        saved = new File(path + ".new");
    }

    /**
     * Reads the store; with no store, it is empty.
     */
    public void load() throws Exception {
        // A fresh Properties, so values set but not saved are dropped by a new load.
        values = new Properties();
        if (store.exists()) {
            try (FileInputStream fis = new FileInputStream(store)) {
                values.load(fis);
            }
        }
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }

    public void setValue(String key, String value) {
        values.setProperty(key, value);
    }

    /**
     * Writes the values beside the store; with commit, puts them in force as well.
     */
    public void save(boolean commit) throws Exception {
        // Each save replaces an earlier uncommitted copy; the store itself stays as it was until
        // commit.
        try (FileOutputStream fos = new FileOutputStream(saved)) {
            values.store(fos, null);
        }
        if (commit) {
            commit();
        }
    }

    public void commit() throws Exception {
        // The move consumes PATH.new, so this throws when nothing was saved since the last commit.
        Files.move(saved.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
