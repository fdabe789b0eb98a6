/*
 * Checks the instance setup choice for silent and console installs. install sets VALIDATION_RESULT
 * to true, reads the choice, the instance name and the flag that marks the instance list as empty,
 * then finds the run mode. In GUI mode nothing is checked. Otherwise, an empty list allows only an
 * empty or null choice. A non-empty list needs CONFIG_INSTANCE or NO_INSTANCE, and CONFIG_INSTANCE
 * also needs an instance name that exists in the DB2 copy at $DB2_COPY_LOCATION$.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ValidateInstanceSetupPanel extends AbstractPluginAction {
	protected String choice;
	protected String instanceName;
	protected String empty;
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

	private void resolveProperties() {
		choice = VariableManagerProxy.getInstance().getVar("$INSTANCE_SETUP_CHOICE$");
		instanceName = VariableManagerProxy.getInstance().getVar("$INSTANCE_SETUP_INSTANCE_NAME$");
		empty = VariableManagerProxy.getInstance().getVar("$INSTANCE_SETUP_INSTANCE_LIST_EMPTY$");
	}

	/**
	 * Names are compared without case. When the copy has no instances, "wrong.empty.option" is
	 * reported here; outside GUI mode that ends the process before the caller reports anything.
	 */
	private boolean validateInstanceName(String instanceName) {
		DB2InstanceViper[] db2Instances = DB2InstanceViper.getInstances(VariableManagerProxy.getInstance().getVar(
				"$DB2_COPY_LOCATION$"));

		if (db2Instances.length == 0) {
			String message = Messages.getFormatted("wrong.empty.option");
			displayMessage(message);
			return false;
		}

		for (int i = 0; i < db2Instances.length; i++) {
			if (db2Instances[i].getName().equalsIgnoreCase(instanceName)) {
				return true;
			}
		}

		return false;
	}

	@Install
	public void install() {
		// only to satisfy UI flow, need to reset it as true, otherwise cannot go next step in UI mode.
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");

		// resolve the properties
		resolveProperties();

		// get the run mode
		runMode = getRunMode();

		if (GUI_MODE != runMode) {
			// When the list is empty, any non-empty choice is reported, since there is no instance
			// to choose.
			if (empty.equalsIgnoreCase("true")) {
				if (!(choice == null || choice.equalsIgnoreCase(""))) {
					String message = Messages.getFormatted("no.set.choice");
					displayMessage(message);
				}
			} else {
				// This branch runs only outside GUI mode, so a null choice makes displayMessage
				// exit, and the following line never sees a null choice.
				if (choice == null || !(choice.equalsIgnoreCase("CONFIG_INSTANCE") || (choice.equalsIgnoreCase("NO_INSTANCE")))) {
					String message = Messages.getFormatted("wrong.choice");
					displayMessage(message);
				}

				// NO_INSTANCE needs no further check; only CONFIG_INSTANCE has to name an existing
				// instance.
				if (choice.equalsIgnoreCase("CONFIG_INSTANCE")) {
					if (!validateInstanceName(instanceName)) {
						String message = Messages.getFormatted("wrong.instance.name");
						displayMessage(message);
					}
				}
			}
		}
	}

	/**
	 * @return the runMode
	 */
	public int getRunMode() {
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
	 * Outside GUI mode the first failure is logged and exits with status 1, so later checks never
	 * run.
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
