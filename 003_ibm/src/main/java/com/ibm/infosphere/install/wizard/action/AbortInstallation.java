/*
 * Ends the installer early, with exit code 0, when the wizard runs with a non-silent UI and
 * RESPONSE_FILE_OPTION is 1. Every other value does nothing, and uninstall does nothing.
 */
package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AbortInstallation extends CustomCodeAction {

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
		// A value that is not an integer makes this throw NumberFormatException.
		int responseFileOption = new Integer(ip.substitute("$RESPONSE_FILE_OPTION$")).intValue();
		switch (responseFileOption) {
		case 1: // record only
			ip.abortInstallation(0);
			break;
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
