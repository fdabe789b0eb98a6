/*
 * Checks the copy name from $ISW_COPYNAME$ in order: syntax, prior registration under a different
 * install directory, clash with an existing DB2 copy, and a match with the DB2 copy name. Each
 * failure goes through displayMessage. In GUI mode that records VALIDATION_RESULT and
 * VALIDATION_MESSAGE; otherwise it ends the process. install() must set copyName and runMode
 * before validate() runs, because validate reads both.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class validates the copy name.
 * It is checked for the following:
 * It should not be empty
 * It should contain only alphanumeric characters and underscores
 * It should not have length more than 64
 * This copy name should not be used in prior installations
 * This copy name should not be used by a DB2
 */
public class ValidateCopyName extends AbstractPluginAction {
	private String copyName;
	/**
	 * Defaults to 0, which equals GUI_MODE, until install() or setRunMode assigns it.
	 */
	public int runMode;
    public static int GUI_MODE = 0;
    public static int SILENT_MODE = 1;
    public static int CONSOLE_MODE = 2;
    public final static String NODE_NAME = "com/ibm/dsw/install";
    
	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	private void resolveProperties() {
		copyName = VariableManagerProxy.getInstance().getVar("$ISW_COPYNAME$");
	}

	public void validate() {
		// The name must be 1 to 64 letters, digits or underscores. For example, "DB2COPY_1"
		// passes, while "my-copy" or an empty string fails.
		if (!copyName.matches("[\\p{Alnum}_]{1,64}")) {
			Object [] messageArguments = new Object[0];
			displayMessage(Messages.getFormatted("CopyCreationPanel.wrongSyntax", messageArguments));
			return;
		}
		try {
			if (Preferences.systemRoot().nodeExists(NODE_NAME)) {
				Preferences prefs = Preferences.systemRoot().node(NODE_NAME);
				// A name registered under the system preference node counts as taken only when its
				// stored path differs from $USER_INSTALL_DIR$. Reinstalling into the same
				// directory is therefore allowed.
				if (prefs.nodeExists(copyName)) {
					String path = prefs.node(copyName).get("path", null);
					if (path != null) {
						File pathDir = new File(path);
						String destination = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
						if (destination != null) {
							if (!pathDir.equals(new File(destination))) {
								Object [] messageArguments = {copyName};
								displayMessage(Messages.getFormatted("CopyCreationPanel.alreadyUsed", messageArguments));
								return;
							}
						}
						
					}
				}
			}
		} catch (BackingStoreException e) {
			// The error is reported, but in GUI mode validation continues with the checks below.
			e.printStackTrace();
			String message = Messages.getFormatted("CopyCreationPanel.unexpectedError");
			displayMessage(message);
		}	
		
		boolean isCommandLine = false;
		String commandLineString = VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$");
		// The command line counts as a DB2 command-line mode if it contains any of ESE, QP, CLIENT
		// or RCON as a substring.
		if (commandLineString.indexOf("ESE") >= 0 || commandLineString.indexOf("QP") >= 0
		    || commandLineString.indexOf("CLIENT") >= 0 || commandLineString.indexOf("RCON") >= 0) {
			isCommandLine = true;
		}	
		

		if (!isCommandLine && !VariableManagerProxy.getInstance().getVar("$CHOSEN_COPY_EXISTING$").equalsIgnoreCase("true")
		    && !VariableManagerProxy.getInstance().getVar("$INCREMENTAL_INSTALL_SCENARIO$").equalsIgnoreCase("true")) {
			// Existing DB2 copy names are compared ignoring case. If there is no clash, or no
			// copies exist, DB2_COPY_NAME is set to this name.
			DB2Component[] db2Copies = DB2SelectionPanelWizardAction.getCopies();
			if (db2Copies.length > 0) {
				boolean match = false;
				for (int i = 0; i < db2Copies.length; i++) {
					if (copyName.equalsIgnoreCase(db2Copies[i].getName())) {
						match = true;
						break;
					}
				}
				if (match) {
					Object [] messageArguments = {copyName};
					displayMessage(Messages.getFormatted("CopyCreationPanel.alreadyUsedByDB2", messageArguments));
					return;
				}
				else {
					VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME", copyName);
				}
			}
			else {
				VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME", copyName);
			}
		}

		String featureList = VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$");
		boolean db2SelectInstall = (featureList.indexOf("ESE") >= 0 || featureList.indexOf("CLIENT") >= 0);

		boolean workingwith = VariableManagerProxy.getInstance().getVar("$CHOSEN_COPY_EXISTING$").equalsIgnoreCase("true");
		boolean incremental = VariableManagerProxy.getInstance().getVar("$INCREMENTAL_INSTALL_SCENARIO$").equalsIgnoreCase("true");

		// If ESE or CLIENT is among the chosen features, DB2_COPY_NAME must equal the copy name
		// ignoring case. The exception is an incremental install onto an existing copy.
		if (db2SelectInstall && !VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$").equalsIgnoreCase(copyName) && !(workingwith && incremental)) {
			Object [] messageArguments = {copyName};
			displayMessage(Messages.getFormatted("CopyCreationPanel.copyNameNotMatch", messageArguments));
		}
	}
	
	@Install
	public void install() {
		// The result is reset to true first, so only a failure reported in this run can leave it
		// false.
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");
	    this.resolveProperties();
	    runMode = this.getRunMode();
	    validate();
	}
	public int getRunMode() {
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
	    // SWING is matched ignoring case but SILENT only exactly; for example "silent" falls
	    // through to CONSOLE_MODE.
	    if ("SWING".equalsIgnoreCase(runMode)) {
	    	return GUI_MODE;
	  	} else if("SILENT".equals(runMode)){
	  		return SILENT_MODE;
		} else {
			return CONSOLE_MODE;
		} 		
	}
	
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}
	
	protected void displayMessage(String msg) {
		// In GUI mode a later call overwrites VALIDATION_MESSAGE, so the last message wins.
		// Otherwise the JVM exits with status 1 and no later check runs.
		if ( GUI_MODE == runMode ) {
	    	VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
	    	VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
	    } else {
	    	CommonLogger.log(ERR, "Unexpected error: "+ msg);
	    	System.exit(1);
	    } 
	}
}
