/*
 * In non-silent runs, picks a response-file action from the numeric RESPONSE_FILE_OPTION: 0 does
 * nothing, 1 and 2 hand RESPONSE_FILE_NAME to ReplayVariableManager, and anything else is logged
 * as an error. The silent check comes first, so silent installs never parse the option.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.util.ReplayVariableManager;

import java.io.IOException;

public class ActualResponseFileRecordAction extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		if(ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("SILENT")){
			return;
		}
		String responseFile;
		// Throws NumberFormatException if the variable is not an integer.
		int responseFileOption = new Integer(ip.substitute("$RESPONSE_FILE_OPTION$")).intValue();
		switch (responseFileOption) {
		case 0: // none
			break;
		// No break here: case 1 falls through to case 2's code.
		case 1: // record only
		// Options 1 and 2 both point the replay manager at RESPONSE_FILE_NAME before calling b().
		// An IOException is logged and raised as an InstallException.
		case 2: // record and install
			responseFile = ip.substitute("$RESPONSE_FILE_NAME$"); 
			ReplayVariableManager.e().setOutputFile(responseFile);
			try {
				ReplayVariableManager.e().b();
			} catch (IOException e) {
				e.printStackTrace();
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Unable to write response file " + responseFile);
				throw new InstallException("Unable to write response file " + responseFile);
			}
			break;

		// An unknown option only logs; the install continues without an exception.
		default:
			CommonLogger.log(CommonLogger.LogLevel.ERROR,	"Invalid option to record response file");
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
