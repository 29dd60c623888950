package com.sun.web.console.config;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * The admin log: one line an entry, with its date, level and text.
 */
public class ConsoleConfigLog {

    private static final String BUNDLE = "com.sun.web.console.config.ConsoleConfigResources";

    /**
     * -1 until open, with logPath null, so entries logged before open are dropped.
     */
    private static int logLevel = -1;
    private static String logPath = null;

    /**
     * Opens the log at path; entries of a higher level than level are dropped.
     */
    public static synchronized void open(int level, String path) {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        logLevel = level;
        logPath = path;
    }

    /**
     * Appends the text of key, formatted with args, when the log is open at level or above.
     */
    public static synchronized void log(int level, String key, String... args) {
        // Lower numbers rank higher: an entry at level 3 is kept when the log was opened at 3 or
        // above.
        if (logPath == null || level > logLevel) {
            return;
        }
        // Opened in append mode for each entry, so no file handle stays open between entries.
        try (FileWriter fw = new FileWriter(logPath, true)) {
            String text = MessageFormat.format(
                    ResourceBundle.getBundle(BUNDLE).getString(key), (Object[]) args);
            // Each line reads yyyy-MM-dd HH:mm:ss [LEVEL] text.
            fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                    + " [" + level + "] " + text + System.lineSeparator());
        } catch (Exception ex) {
            // no-op: an entry that cannot be written is lost
        }
    }
}
