/*
 * On Windows, install asks the DB2 service helper for an available instance name and saves it as
 * an installer variable; on other systems, and during uninstall, nothing happens.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.DB2WindowsServiceUtil;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class InitialDB2WindowsInstance extends CustomCodeAction {

	@Override
	public void install(final InstallerProxy iProxy) throws InstallException {
		// A backslash file separator is taken to mean Windows. Elsewhere the variable is never
		// set, so it keeps whatever value it had before, if any.
		if (File.separatorChar == '\\') {
			String db2InstanceName = DB2WindowsServiceUtil.getAvailableInstanceName();
			VariableManagerProxy.getInstance().setVar("$DB2INSTNCE_AVAILABLE_NAME$", db2InstanceName);
		}
	}

	@Override
	public void uninstall(final UninstallerProxy unProxy) throws InstallException {
		// Nothing to do
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

}
