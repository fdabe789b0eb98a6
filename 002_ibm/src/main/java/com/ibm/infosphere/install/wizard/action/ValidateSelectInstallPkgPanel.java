/*
 * Stops the package selection if dstdio.properties already exists in the $SS_INSTALL_LOC$
 * directory. The result reaches the installer through VALIDATION_RESULT and VALIDATION_MESSAGE in
 * GUI mode; in other modes displayMessage logs the message and exits with status 1.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;

public class ValidateSelectInstallPkgPanel extends AbstractPluginAction {

	private static String fileSep = File.separator;
	public int runMode;
	public static int GUI_MODE = 0;
	public static int SILENT_MODE = GUI_MODE + 1;
	public static int CONSOLE_MODE = SILENT_MODE + 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

	@Install
	public void install() {
		// Set to true first, so that only the existence check below can turn it false.
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");
		// get the run mode
		runMode = getRunMode();
		// The path is built by joining strings with the platform separator, so the variable is
		// expected to hold a directory without a trailing separator.
		File dstdioProp = new File(VariableManagerProxy.getInstance().getVar("$SS_INSTALL_LOC$") + fileSep
				+ "dstdio.properties");
		if (dstdioProp.exists()) {
			String message = Messages.getFormatted("PackageInstalled.message");
			displayMessage(message);
		}
	}

	/**
	 * @return the runMode
	 */
	public int getRunMode() {
		// "SWING" is matched without regard to case and "SILENT" only exactly; any other value,
		// including null, selects console mode.
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
		if ("SWING".equalsIgnoreCase(runMode)) {
			return GUI_MODE;
		} else if ("SILENT".equals(runMode)) {
			return SILENT_MODE;
		} else {
			return CONSOLE_MODE;
		}
	}

	/**
	 * @param runMode the runMode to set
	 */
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	/**
	 * In GUI mode the failure is recorded for the panel; otherwise it is logged and the process
	 * exits with status 1.
	 */
	protected void displayMessage(String msg) {
		if (GUI_MODE == runMode) {
			VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
			VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
		} else {
			CommonLogger.log(ERR, "Unexpected error: " + msg);
			System.exit(1);
		}
	}

}
