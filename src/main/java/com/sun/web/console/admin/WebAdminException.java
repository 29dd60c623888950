package com.sun.web.console.admin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error of the administration tools, and the lookup of their messages: the text of
 * its key in WebAdminResources, formatted with its arguments. A key with no text gives
 * the key itself.
 */
public class WebAdminException extends Exception {

    private static final String BUNDLE = "com.sun.web.console.admin.WebAdminResources";

    private String key = null;
    private Object[] args = null;

    public WebAdminException(String key) {
        this(key, new Object[0]);
    }

    public WebAdminException(String key, String arg1) {
        this(key, new Object[] { arg1 });
    }

    public WebAdminException(String key, String arg1, String arg2) {
        this(key, new Object[] { arg1, arg2 });
    }

    public WebAdminException(String key, String arg1, String arg2, String arg3) {
        this(key, new Object[] { arg1, arg2, arg3 });
    }

    private WebAdminException(String key, Object[] args) {
        // The key is also the plain message; getLocalizedMessage calls getMessage, so it gives the
        // formatted text.
        super(key);
        this.key = key;
        this.args = args;
    }

    @Override
    public String getMessage() {
        try {
            // The bundle is looked up on every call with the default locale; MessageFormat fills
            // {0}, {1}, ... from args and treats single quotes as quoting.
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args);
        } catch (MissingResourceException ex) {
            // Covers both a missing bundle and a missing key.
            return key;
        }
    }
}
