package com.sun.web.console.admin;

import com.sun.management.services.common.CCServiceLibrary;
import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigStatus;
import com.sun.web.console.config.ConsoleConfigUtil;
import com.sun.web.util.WebUtilLogger;

import java.io.File;
import java.util.Properties;

public class WebAdminUtil {

    private static final String HELP_EOM = "EOM";	// End of message
    private static final String FS = File.separator;

    private String subcmd = null;
    private WebUtilLogger logger = null;

    /**
     *  Class constructor.
     */
    public WebAdminUtil(String subcommand, WebUtilLogger utilLogger) {

	subcmd = subcommand;
	logger = utilLogger;

    }

    /**
     *  Returns the configuration properties.
     *
     */
    public Properties getConfigProperties(String conf_dir, String instance) {

	Properties props = null;

	// With no instance given, the default instance name "console" is used.
	if (instance == null) {
	    instance = "console";
	}

	// A load failure is printed at the error level rather than thrown, so callers must handle a
	// null return.
	try {
	    props = ConsoleConfigUtil.getEnvProperties(conf_dir, instance);
	} catch (Exception ex) {
	    printMessage(0, ex.getLocalizedMessage());
	}

	return (props);
    }

    /**
     *  Returns true if the instance's domain configuration is complete.
     *  Returns false otherwise.
     */
    public boolean isInstanceConfigured(Properties env) {

	boolean bool = false;

	// Any exception while checking the status counts as "not configured", so this method never
	// throws.
	try {
	    ConsoleConfigStatus cstat = new ConsoleConfigStatus(env);

	    if (cstat != null) {
		bool = cstat.isDomainComplete();
	    }
	} catch (Exception ex) {}

	return (bool);
    }

    /**
     *  Current user has administration rights.
     *
     */
    public boolean isUserAdmin() {

        // Only a return value of 0 from the library counts as admin. A refusal is printed and also
        // logged with the subcommand and user name.
        boolean bool = (CCServiceLibrary.isUserAdmin() == 0);

        if (!bool) {
            String user = System.getProperty("user.name");
            printError("cli_err_14", user);
	    ConsoleConfigLog.log(1, "log_adm_01", subcmd, user);
        }

	return (bool);

    }

    /**
     *  Opens a log file for use by the command-line tools.
     */
    public void openLog(Properties env, int level) {

	String log_path = new StringBuffer()
	    .append(env.getProperty("console_log"))
	    .append(FS).append(env.getProperty("console_instance"))
	    .append(FS).append(WebAdminDriver.ADMIN_LOG_FILENAME).toString();

	ConsoleConfigLog.open(level, log_path);
    }

    /**
     *  Displays the help. This function removes quotation marks, and 
     *  specially recognizes an EOM (End of Message), as well as an empty
     *  string.
     */
    public void showHelp(String prefix, boolean bUsage) {
	
	boolean bContinue = true;
	int i=0;

	System.out.println("");

	// Help lines are read from keys prefix1, prefix2 and so on. The loop stops at an "EOM" line,
	// or when a key has no message and the lookup returns the key itself. In usage mode it also
	// stops at a blank line, so a usage text ends at its first empty entry.
	while (bContinue) {

	    i++;

	    String key = new StringBuffer().append(prefix).append(i).toString();
	    String msg = (new WebAdminException(key)).getLocalizedMessage();

	    // A message wrapped in quotes is unwrapped, so leading spaces can be kept in the help
	    // text.
	    if ((msg.startsWith("\"")) && (msg.endsWith("\""))) {
		msg = msg.substring(1, msg.length() - 1);
	    }

	    if ((bUsage) && (msg.trim().length() == 0)) {
		bContinue = false;
	    } else if (msg.equals(HELP_EOM) || msg.equals(key)) {
		bContinue = false;
	    } else {
		System.out.println(msg);
	    }
	}

	System.out.println("");

    }

    /*
     *  Returns the next option to a command-line option.
     */
    public String getOptionValue(int i, String[] opts, String optlong, 
	    String prev_value) throws WebAdminException {

	// Index i is the position just after the option. A missing value, or a next token that starts
	// with "-", is reported as a missing value. The substring(2) call drops the leading "--" of
	// the long option name.
	if (i >= opts.length) {
	    throw new WebAdminException("cli_err_09", optlong.substring(2));
	}

	if (opts[i].startsWith("-")) {
	    throw new WebAdminException("cli_err_09", optlong.substring(2));
	}

	// An option given twice is rejected, because its earlier value is already set.
	if (prev_value != null) {
	    throw new WebAdminException("cli_err_10", optlong.substring(2));
	}

	return (opts[i]);
    }

    /**
     *  Removes quotation marks from a string value.
     */
    public String stripQuotes(String value) {

	// Only a leading quote triggers stripping. A trailing quote on its own is left in place.
	if (value.startsWith("\"")) {

	    value = value.substring(1);

	    if (value.endsWith("\"")) {
		value = value.substring(0, value.length() - 1);
	    }
	}

	return (value);
    }

    /**
     *  Returns logger object.
     *
     */
    public WebUtilLogger getLogger() {
	return (logger);
    }

    /**
     *  Prints informational message.
     *
     */
    public void printInfo(String key, String arg1) { 

	printMessage(2, key, arg1, null, null);

    }

    /**
     *  Prints warning message.
     *
     */
    public void printWarning(String key, String arg1) { 

	printMessage(1, key, arg1, null, null);

    }

    /**
     *  Prints error message.
     *
     */
    public void printError(String key, String arg1) { 

	printMessage(0, key, arg1, null, null);

    }

    /**
     *  Prints configured message using the logger.
     *
     */
    public String printMessage(int level, String key, String arg1, 
	    String arg2, String arg3) {

	// Null arguments are replaced with "(null)" before the message is formatted.
	WebAdminException ax = new WebAdminException(key, 
	    arg1 == null ? "(null)" : arg1,
	    arg2 == null ? "(null)" : arg2,
	    arg3 == null ? "(null)" : arg3);

	return (printMessage(level, ax));

    }

    /**
     *  Prints exception message contents using the logger.
     *
     */
    public String printMessage(int level, WebAdminException ax) { 

	String msg = ax.getLocalizedMessage();
	printMessage(level, msg);

	return (msg);
    }

    /**
     *  Prints a message through the logger, or to stderr (errors) or
     *  stdout when no logger is set.
     *
     */
    public void printMessage(int level, String msg) {

	if (logger != null) {
	    logger.log(msg, level);

	} else {

	    // Without a logger, level 0 (error) goes to stderr and all other levels go to stdout.
	    if (level == 0) {
		System.err.println(msg);
	    } else {
		System.out.println(msg);
	    }
	}

    }

}
