/*
 * Copies eight localized ODBO dialog strings into installer variables during install, using each
 * message key as its own variable name, so later dialogs can show the text. Status messages are
 * null and uninstall does nothing.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.Messages;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Publishes the localized ODBO dialog titles, labels and messages as
 * installer variables.
 */
public class SetODBOWizardVariables extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy installerProxy) throws InstallException {
		// Each key is used twice: once to look up the formatted message and once as the variable
		// name. Renaming one side alone would break the dialogs that read that variable.
		installerProxy.setVariable("odbo.dialog.title.warning",
				Messages.getFormatted("odbo.dialog.title.warning"));
		installerProxy.setVariable("odbo.dialog.title.error",
				Messages.getFormatted("odbo.dialog.title.error"));
		installerProxy.setVariable("odbo.dialog.odboInstalled.label",
				Messages.getFormatted("odbo.dialog.odboInstalled.label"));
		installerProxy.setVariable("odbo.dialog.odboInstalled.message",
				Messages.getFormatted("odbo.dialog.odboInstalled.message"));
		installerProxy.setVariable("odbo.dialog.doNetRequired.label",
				Messages.getFormatted("odbo.dialog.doNetRequired.label"));
		installerProxy.setVariable("odbo.dialog.doNetRequired.message",
				Messages.getFormatted("odbo.dialog.doNetRequired.message"));
		installerProxy.setVariable("odbo.dialog.closeExcel.label",
				Messages.getFormatted("odbo.dialog.closeExcel.label"));
		installerProxy.setVariable("odbo.dialog.closeExcel.message",
				Messages.getFormatted("odbo.dialog.closeExcel.message"));
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
	}
}
