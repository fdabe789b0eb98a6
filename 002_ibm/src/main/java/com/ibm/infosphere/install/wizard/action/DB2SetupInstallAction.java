package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;

/**
 * 
 * @ Title: DB2SetupInstallAction
 * @ Description: Db2 setup action holding the current DB2 product name.
 *         detectInstaller and detectUninstaller locate the setup and uninstall programs.
 * 
 */
public abstract class DB2SetupInstallAction extends AbstractProductInstallAction {

	public abstract String getDB2ProductName();

	public abstract void setDB2ProductName(String productName);

	public abstract String detectInstaller();

	/**
	 * Returns the uninstall program path, or null when none is found. DB2SetupProxy skips the
	 * uninstall on null.
	 */
	public abstract String detectUninstaller();

}
