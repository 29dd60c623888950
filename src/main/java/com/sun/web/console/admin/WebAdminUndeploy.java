package com.sun.web.console.admin;

import com.sun.web.console.config.ConsoleConfigFactory;
import com.sun.web.console.config.ConsoleConfigLog;
import com.sun.web.console.config.ConsoleConfigRegnot;
import com.sun.web.console.config.ConsoleConfigService;

import java.io.File;
import java.util.Properties;

public class WebAdminUndeploy {

    private static final String FS = File.separator;

    private Properties env = null;
    private WebAdminUtil util = null;

    /**
     *  Class constructor.
     */
    public WebAdminUndeploy(Properties envProps, WebAdminUtil adminUtil) 
	    throws WebAdminException {

	this.env = envProps;
	this.util = adminUtil;

    }

    /**
     *  Undeploys a previously deployed or pre-registered web module.
     */
    public void undeployWebModule(String app_name, String ctx_name, 
	    boolean defer) throws WebAdminException {

	String admmsg = null;

	/*
	 *  If the defer flag is not set, then we want to make back-end
	 *  changes, meaning we have to connect to the administration
	 *  server and undeploy via the API.
	 */
	if (defer == false) {

	    /*
	     *  Make sure the instance is configured before we try anything.
	     */
	    if (util.isInstanceConfigured(env) == false) {
		throw new WebAdminException("comm_err_12");
	    }

	    /*
	     *  Get the admin service.
	     */
	    ConsoleConfigService service = null;
	    String inst = null;

	    try {
		inst = env.getProperty("console_instance");
		ConsoleConfigFactory factory = new ConsoleConfigFactory();
		service = factory.createConsoleConfigService(env, inst);
		service.initialize();
	    } catch (Exception ex) {
		throw new WebAdminException("comm_err_02", 
		    ex.getLocalizedMessage());
	    }

	    /*
	     *  Connect to the administration server.
	     */
	    try {
		service.connectAdmin();
	    } catch (Exception ex) {
		throw new WebAdminException("comm_err_07", 
			ex.getLocalizedMessage());
	    }

	    /*
	     *  Ask the administration service to undeploy the module.
	     */
	    try {
		service.undeployWebModule(ctx_name);
	    } catch (Exception ex) {
		try { service.disConnectAdmin(); } catch (Exception dex) {}
		throw new WebAdminException("dep_err_04", ctx_name,
			ex.getLocalizedMessage());
	    }

	    /*
	     *  Disconnect from administration server.
	     */
	    try {
		// A failure while disconnecting is ignored, because the module has already been undeployed
		// by this point and the command should still report success.
		service.disConnectAdmin();
	    } catch (Exception ex) {}

	    admmsg = "dep_err_07";

	} else {
	    admmsg = "dep_err_08";
        }

	// The pre-registration entry is removed in both modes. With defer set, this is the only change
	// made, and the back end is not touched.
	ConsoleConfigRegnot ccr = new ConsoleConfigRegnot(getRegnotDir());

	// If the module was never pre-registered, this step is skipped rather than treated as an
	// error.
	if (ccr.exists(app_name, ctx_name) == true) {

	    try {
		ccr.remove(app_name, ctx_name);
	    } catch (Exception ex) {
		throw new WebAdminException("comm_err_00", 
		    ex.getLocalizedMessage());
	    }
	}

	// The message key records which path was taken: dep_err_07 after a back-end undeploy,
	// dep_err_08 for a deferred one. It is printed at the informational level.
	WebAdminException wex = new WebAdminException(admmsg, ctx_name);
	util.printMessage(2, wex);

	ConsoleConfigLog.log(3, "log_adm_04", ctx_name, app_name);

    }


    /*
     *  Returns the pre-registration directory.
     */
    private String getRegnotDir() {

	// The path is built as <console_conf>/<console_instance>/prereg. A property that is not set is
	// appended as the text "null".
	String path = new StringBuffer()
	    .append(env.getProperty("console_conf"))
	    .append(FS).append(env.getProperty("console_instance"))
	    .append(FS).append("prereg").toString();

	return (path);
    }

}
