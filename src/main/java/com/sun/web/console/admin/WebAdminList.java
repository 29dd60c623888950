/*
 * Prints a console listing of web applications, shared libraries, login modules and service
 * properties for one console instance. list() first picks a data source: with bRegnot it reads
 * pending registration notifications from the instance's prereg directory; otherwise it requires a
 * configured instance and reads the registration cache, reaching the admin service for web
 * applications only when the caller is an admin user. Each requested section turns a prefix
 * selection of SectionedProperties into an array of Properties blocks, sizes two padded columns,
 * and prints through helpers that resolve message ids to localized text via WebAdminException.
 * Sections always print in the order applications, libraries, modules, properties.
 */
package com.sun.web.console.admin;

import com.sun.management.services.common.CCServiceLibrary;
import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigRegistrationResolver;
import com.sun.web.console.config.ConsoleConfigRegnot;
import com.sun.web.console.config.ConsoleConfigService;
import com.sun.web.console.config.SectionedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Utility class for listing web application container
 * configuration data.
 */
public class WebAdminList {

    private static final String FS = File.separator;
    /**
     * Seven, the length of "option_", used by printLoginModules to strip that prefix from option
     * property names.
     */
    private static final int REG_PROP_OPTION_PREFIX_LEN =
            "option_".length();

    private Properties env   = null;
    private SimpleDateFormat sdf = null;
    private String conf_dir  = null;
    private String inst_name = null;
    private String prereg_dir= null;
    private WebAdminUtil util = null;

    public WebAdminList(Properties envProps, WebAdminUtil adminUtil)
            throws WebAdminException {
        env  = envProps;
        util = adminUtil;
        // Formats the epoch-millisecond "timestamp" values printed by printTimeStamp in detail
        // mode.
        sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        conf_dir = env.getProperty(
                "console_conf");
        inst_name = env.getProperty(
                "console_instance");
        // The notification directory is conf_dir/inst_name/prereg, built once here and handed to
        // ConsoleConfigRegnot in list().
        prereg_dir = conf_dir + FS + inst_name + FS +
                "prereg";
    }

    /**
     * Each flag selects one section (applications, libraries, modules, service properties);
     * bDetail adds per-entry detail lines, and bRegnot switches every section to pending
     * notifications and suppresses the service properties section.
     */
    public void list(boolean bApp, boolean bLib, boolean bMod,
            boolean bPro, boolean bDetail, boolean bRegnot)
                throws WebAdminException {

        // create object for listing registration notifications
        ConsoleConfigRegnot ccn = new ConsoleConfigRegnot(prereg_dir);

        // create object for listing registered features
        ConsoleConfigRegistrationResolver ccrr =
            new ConsoleConfigRegistrationResolver(env);

        // Stays null unless bRegnot is set or libraries or modules are requested; the later
        // branches only read it in exactly those cases, so it is never dereferenced while null.
        SectionedProperties cache = null;

        // if listing pending registrations, load storage cache
        if (bRegnot) {
            try {
                cache = ccn.loadAll();
            } catch (Exception ex) {
                throw new WebAdminException("list_err_03",
                        ex.getLocalizedMessage());
            }
        } else {
            // otherwise verify instance exists
            if (!util.isInstanceConfigured(env)) {
                // The instance check is made only on the registered path, because pending
                // notifications are read straight from the prereg directory.
                throw new WebAdminException("comm_err_12");
            }
            // if listing libraries or modules, load registration cache
            if (bLib || bMod) {
                try {
                    cache = ccrr.loadCache();
                } catch (Exception ex) {
                    throw new WebAdminException("list_err_03",
                        ex.getLocalizedMessage());
                }
            }
        }

        // if requested, list web applications
        if (bApp) {
            SectionedProperties sp = null;
            Properties[] pa = null;
            // Defaults to true so an empty notification listing prints the ordinary "none" message
            // rather than the non-admin one.
            boolean bAdmin = true;

            // get list of webapps (either from cache or admin service)
            if (bRegnot) {
                sp = cache.select("webapp-");
            } else {
                // only an admin user may list admin data
                bAdmin = (CCServiceLibrary.isUserAdmin() == 0);
                if (bAdmin) {
                    sp = loadWebappCache(ccrr);
                }
            }
            // For a non-admin caller sp is null, so pa stays null and printWebModules prints
            // list_err_07.
            if (sp != null) {
                pa = getPropertiesList(sp);
            }
            // print output
            printWebModules(pa, bDetail, bRegnot, bAdmin);
        }

        // if requested, list shared libraries
        if (bLib) {
            SectionedProperties sp = cache.select(
                "jar-");
            Properties[] pa = getPropertiesList(sp);
            // print output
            printLibraries(pa, bDetail, bRegnot);
        }

        // if requested, list login modules
        if (bMod) {
            SectionedProperties sp = cache.select(
                "loginmodule-");
            Properties[] pa = getPropertiesList(sp);
            // sort modules properly
            sortLoginModules(pa);
            // print output
            printLoginModules(pa, bDetail, bRegnot);
        }

        // if requested, list service properties
        if (bPro && !bRegnot) {
            // A read failure is ignored, so an unreadable or absent file prints the
            // "no properties" message instead of failing.
            String path = conf_dir + FS + inst_name + FS +
                "service.properties";
            FileInputStream fis = null;
            Properties pr = new Properties();
            try {
                File fSvc = new File(path);
                if (fSvc.exists()) {
                    fis = new FileInputStream(fSvc);
                    pr.load(fis);
                }
            } catch (Exception ex) {
                // no-op
            }
            // Closed outside the try so a stream opened before a load failure is still released;
            // close errors are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    // no-op
                }
            }
            // print output
            printServiceProperties(pr);
        }
    }

    private void printWebModules(Properties[] ps, boolean bDetail,
            boolean bRegnot, boolean bAdmin) {

        // Null means a non-admin caller or no data; bAdmin picks which "none" message is shown.
        if (ps == null || ps.length == 0) {
            skipLine();
            if (bAdmin) {
                printLine("list_err_04");
            } else {
                printLine("list_err_07");
            }
            return;
        }

        int[] lens = getColumnWidths(ps,
                "context");

        skipLine();

        if (bRegnot) {
            printLine("list_err_21");
        } else {
            printLine("list_err_22");
        }

        skipLine();

        for (int i = 0; i < ps.length; i++) {
            Properties p = ps[i];

            String xn = p.getProperty(
                "context");
            // A leading slash is dropped for display, so "/console" prints as "console", matching
            // how getColumnWidths measured it.
            if (xn.startsWith("/")) {
                xn = xn.substring(1);
            }
            String an = p.getProperty(
                "appname");
            if (an == null || an.length() == 0) {
                an = xn;
            }

            // No "enabled" property marks a pending notification; "true" in any case means
            // running, any other value stopped.
            String sn = STATE_REGNOT;
            String st = p.getProperty(
                "enabled");
            if (st != null) {
                if (st.equalsIgnoreCase("true")) {
                    sn = STATE_RUNNING;
                } else {
                    sn = STATE_STOPPED;
                }
            }

            // Padding appends sixteen spaces and cuts to the column width, which is capped at 16,
            // so the spaces always suffice; e.g. "app" with width 7 becomes "app    ". Values
            // longer than the width are printed unpadded and uncut.
            if (an.length() < lens[0]) {
                an = an + "                ";
                an = an.substring(0, lens[0]);
            }
            if (xn.length() < lens[1]) {
                xn = xn + "                ";
                xn = xn.substring(0, lens[1]);
            }
            printEntityLine(an, xn, sn);

            if (bDetail) {
                printTimeStamp(p, bRegnot);
                String loc = p.getProperty(
                        "location");
                printDetailLine("list_err_18", loc);
                String debug = p.getProperty(
                        "debug");
                if (debug != null && debug.length() > 0) {
                    printDetailLine("list_err_13", debug);
                }
                String system = p.getProperty(
                        "system");
                // A missing or empty "system" flag is shown as false.
                if (system == null || system.length() == 0) {
                    system = "false";
                }
                printDetailLine("list_err_11", system);
                skipLine();
            }
        }
    }

    private void printLibraries(Properties[] ps,
            boolean bDetail, boolean bRegnot) {

        if (ps == null || ps.length == 0) {
            skipLine();
            printLine("list_err_05");
            return;
        }

        int[] lens = getColumnWidths(ps,
                "id");

        skipLine();
        printLine("list_err_23");
        skipLine();

        for (int i = 0; i < ps.length; i++) {
            Properties p = ps[i];

            String id = p.getProperty(
                    "id");
            // Libraries without an appname print an empty first column, padded to width like the
            // others.
            String an = p.getProperty(
                    "appname", "");
            String ln = p.getProperty(
                    "location");

            if (an.length() < lens[0]) {
                an = an + "                ";
                an = an.substring(0, lens[0]);
            }
            if (id.length() < lens[1]) {
                id = id + "                ";
                id = id.substring(0, lens[1]);
            }
            // The third column is the library location, left unpadded because it is last.
            printEntityLine(an, id, ln);

            if (bDetail) {
                printTimeStamp(p, bRegnot);
                String system = p.getProperty(
                        "system");
                if (system != null && system.length() > 0) {
                    printDetailLine("list_err_11", system);
                }
                skipLine();
            }
        }
    }

    private void printLoginModules(Properties[] ps,
            boolean bDetail, boolean bRegnot) {

        if (ps == null || ps.length == 0) {
            skipLine();
            printLine("list_err_06");
            return;
        }

        int[] lens = getColumnWidths(ps,
                "service");

        skipLine();
        printLine("list_err_24");
        // Holds the padded service name of the previous row so a blank line is printed only when
        // the service changes.
        String last_service = "";

        for (int i = 0; i < ps.length; i++) {
            Properties p = ps[i];

            String id = p.getProperty(
                    "id");
            String sn = p.getProperty(
                    "service");
            String an = p.getProperty(
                    "appname", "");

            if (an.length() < lens[0]) {
                an = an + "                ";
                an = an.substring(0, lens[0]);
            }
            // Padding happens before the group comparison, so every name the width covers is
            // compared in its padded form.
            if (sn.length() < lens[1]) {
                sn = sn + "                ";
                sn = sn.substring(0, lens[1]);
            }

            if (!sn.equalsIgnoreCase(last_service)) {
                skipLine();
                last_service = sn;
            }

            printEntityLine(an, sn, id);

            if (bDetail) {
                printTimeStamp(p, bRegnot);

                String cn = p.getProperty(
                        "class");
                printDetailLine("list_err_14", cn);

                String behavior = p.getProperty(
                        "behavior");
                printDetailLine("list_err_15", behavior);

                String order = p.getProperty(
                        "order");
                // A missing order is shown as 0, though getLoginModuleSortKey sorts such modules
                // after any with a positive order.
                if (order == null || order.length() == 0) {
                    order = "0";
                }
                printDetailLine("list_err_17", order);

                // Each "option_" property is printed with the prefix removed, e.g. "option_debug"
                // shows as "debug"; order follows the Properties enumeration, not sorted.
                for (Enumeration en = p.propertyNames();
                        en.hasMoreElements();) {
                    String pn = (String) en.nextElement();
                    if (pn.startsWith(
                            "option_")) {
                        String vl = p.getProperty(pn);
                        pn = pn.substring(REG_PROP_OPTION_PREFIX_LEN);
                        printDetailLine("list_err_16", pn, vl);
                    }
                }

                skipLine();
            }
        }
    }

    private void printServiceProperties(Properties pr) {

        // An empty file, a missing file and a read failure all look the same here and print
        // list_err_26.
        if (pr == null || pr.size() == 0) {
            skipLine();
            printLine("list_err_26");
            return;
        }

        skipLine();
        printLine("list_err_25");
        skipLine();

        Set s = pr.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = pr.getProperty(name);
            // Names are padded to a fixed 16 characters; longer names print in full, so the value
            // column shifts for them.
            if (name.length() < 16) {
                name = name + "                ";
                name = name.substring(0, 16);
            }
            if (value == null) {
                value = "(null)";
            }
            printEntityLine(name, value);
        }
        skipLine();
    }

    /**
     * Creates and initializes a service, connects to admin, loads the web application cache, then
     * disconnects; each stage maps its failure to its own message id.
     */
    private SectionedProperties loadWebappCache(
            ConsoleConfigRegistrationResolver ccrr)
                throws WebAdminException {

        SectionedProperties sp = null;
        ConsoleConfigService service = null;

        try {
            ConsoleConfigFactory factory = new ConsoleConfigFactory();
            service = factory.createConsoleConfigService(env,
                    inst_name);
            service.initialize();
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_02",
                ex.getLocalizedMessage());
        }
        try {
            service.connectAdmin();
        } catch (Exception ex) {
            throw new WebAdminException("comm_err_07",
                ex.getLocalizedMessage());
        }
        try {
            sp = ccrr.loadWebappCache(service);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Disconnect is attempted before rethrowing so a failed load does not leave the admin
            // connection open; disconnect errors are ignored.
            try {
                service.disConnectAdmin();
            } catch (Exception dex) {
                // no-op
            }
            throw new WebAdminException("list_err_02",
                ex.getLocalizedMessage());
        }
        try {
            service.disConnectAdmin();
        } catch (Exception ex) {
            // no-op
        }
        return sp;
    }

    /**
     * The array is sized by sp.size() and filled in blockNames order, so it relies on size()
     * equalling the number of block names.
     */
    private Properties[] getPropertiesList(SectionedProperties sp) {

        Properties[] pa = new Properties[sp.size()];
        Iterator it = sp.blockNames();

        int i = 0;
        while (it.hasNext()) {
            String key = (String) it.next();
            pa[i] = sp.getBlock(key);
            i++;
        }

        return pa;
    }

    /**
     * Bubble sort over adjacent pairs using case-insensitive sort keys; only strictly greater keys
     * swap, so equal keys keep their original order.
     */
    private void sortLoginModules(Properties[] pl) {

        if (pl.length <= 1) {
            return;
        }

        Properties tprop = null;

        int num = pl.length;
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < (num - 1); j++) {
                String k1 = getLoginModuleSortKey( pl[j] );
                String k2 = getLoginModuleSortKey( pl[j+1] );
                if (k1.compareToIgnoreCase(k2) > 0) {
                    tprop = pl[j];
                    pl[j] = pl[j+1];
                    pl[j+1] = tprop;
                }
            }
        }
    }

    /**
     * Builds "service-NNNN": the order is parsed, missing, unparsable or non-positive values
     * become 9999 so they sort last, then 10000 is added and the first digit dropped to zero-pad
     * to four digits, so order 5 gives 10005, "0005", and key "svc-0005"; lexical comparison then
     * matches numeric order.
     */
    private String getLoginModuleSortKey(Properties pr) {

        // sort by service then order
        String name = pr.getProperty(
                "service");
        String temp = pr.getProperty(
                "order");

        int order = 0;
        try {
            order = Integer.parseInt(temp);
        } catch (Exception ex) {
            // no-op
        }
        if (order <= 0) {
            order = 9999;
        }
        order += 10000;

        String sOrder = Integer.toString(order).substring(1);

        return (name + "-" + sOrder);
    }

    /**
     * Prints the timestamp detail only when the property parses as a long greater than zero; parse
     * failures print nothing.
     */
    private void printTimeStamp(Properties p, boolean bRegnot) {
        String tm = null;
        String stime = p.getProperty(
                "timestamp");
        if (stime != null && stime.length() > 0) {
            try {
                long ltime = Long.parseLong(stime);
                if (ltime > 0) {
                    tm = sdf.format(new Date(ltime));
                    printDetailLine("list_err_10", tm);
                }
            } catch (Exception ex) {
                // no-op
            }
        }
    }

    /**
     * Column 0 is sized from appname, or the context where appname is missing, with any leading
     * slash ignored, and column 1 from prop2; each is capped at 16.
     */
    private int[] getColumnWidths(Properties[] ps, String prop2) {
        // xlen measures the first column and ilen the second.
        int xlen = 0;
        int ilen = 0;
        for (int i = 0; i < ps.length; i++) {
            String xn = ps[i].getProperty(
                    "appname", ps[i].getProperty("context", ""));
            if (xn.startsWith("/")) {
                xn = xn.substring(1);
            }
            if (xn.length() > xlen) {
                xlen = xn.length();
            }
            String id = ps[i].getProperty(prop2);
            // Entries missing prop2 do not affect the second column width.
            if (id != null && id.length() > ilen) {
                ilen = id.length();
            }
        }
        // The cap of 16 matches the sixteen spaces appended when padding, so the padding substring
        // never runs past the padded string.
        if (xlen > 16) {
            xlen = 16;
        }
        if (ilen > 16) {
            ilen = 16;
        }
        int[] widths  = new int[2];
        widths[0] = xlen;
        widths[1] = ilen;
        return widths;
    }

    private void skipLine() {
        // Prints a single space rather than an empty line.
        System.out.println(" ");
    }

    /**
     * WebAdminException serves here only as a message lookup: the id is resolved to localized text
     * and printed.
     */
    private void printLine(String id) {
        WebAdminException wex = new WebAdminException(id);
        System.out.println(wex.getLocalizedMessage());
    }

    private void printDetailLine(String id, String arg1) {
        WebAdminException wex = new WebAdminException(id, arg1);
        // Detail lines are indented eight spaces, under the four-space entity lines.
        System.out.println("        " + wex.getLocalizedMessage());
    }

    private void printDetailLine(String id,
            String arg1, String arg2) {
        WebAdminException wex = new WebAdminException(id, arg1, arg2);
        System.out.println("        " + wex.getLocalizedMessage());
    }

    private void printEntityLine(String arg1, String arg2) {
        // Entity rows are indented four spaces with two spaces between columns.
        System.out.println("    " + arg1 + "  " + arg2);
    }

    private void printEntityLine(String arg1, String arg2, String arg3) {
        System.out.println("    " + arg1 + "  " + arg2 + "  " + arg3);
    }

    /**
     * All three state markers are nine characters wide so the state column lines up.
     */
    private static final String STATE_RUNNING = "[running]";
    private static final String STATE_STOPPED = "[stopped]";
    private static final String STATE_REGNOT  = "[regnot ]";
}
