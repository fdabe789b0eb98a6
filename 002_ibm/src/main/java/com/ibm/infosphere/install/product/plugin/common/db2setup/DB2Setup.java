package com.ibm.infosphere.install.product.plugin.common.db2setup;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.action.DB2SetupForUnixAction;
import com.ibm.infosphere.install.wizard.action.DB2SetupForWindowsAction;
import com.ibm.infosphere.install.wizard.action.DB2SetupInstallAction;
import com.ibm.infosphere.install.wizard.action.InstallerCondition;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * This class will detect the current OS and choose a suitable DB2 install
 * action to take care of the DB2 product installation and uninstallation.
 */
public class DB2Setup 
	extends CustomCodeAction
	implements InstallerCondition, CommonLogger.ILogLevel {

	DB2SetupInstallAction dB2SetupForWindows;
	DB2SetupInstallAction dB2SetupForUnix;
	DB2SetupInstallAction currentAction = null;

	public static final String S_OS_NAME = "os.name";
	
	/**
	 * This regex matches "windows" in any letter case anywhere in the name, so "Windows 10"
	 * matches.
	 */
	public static final String WINDOWS_NAME =
		".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*";

	/**
	 * Returns DB2SetupForWindows.
	 * @return the DB2SetupForWindows.
	 */
	public DB2SetupInstallAction getDB2SetupForWindows() {
		return dB2SetupForWindows;
	}

	/**
	 * @param db2SetupForWindows the db setup for windows to set.
	 */
	public void setDB2SetupForWindows(final DB2SetupInstallAction db2SetupForWindows) {
		dB2SetupForWindows = db2SetupForWindows;
	}

	/**
	 * Returns DB2SetupForUnix.
	 * @return the DB2SetupForUnix
	 */
	public DB2SetupInstallAction getDB2SetupForUnix() {
		return dB2SetupForUnix;
	}

	/** 
	 * @param db2SetupForUnix the db setup for unix to set.
	 */
	public void setDB2SetupForUnix(final DB2SetupInstallAction db2SetupForUnix) {
		dB2SetupForUnix = db2SetupForUnix;
	}

	/**
	 * This delegates to the action chosen by the last detectAction call. It needs currentAction to
	 * be non-null.
	 */
	public String detectInstaller() {
		return currentAction.detectInstaller();
	}

	public String detectUninstaller() {
		return currentAction.detectUninstaller();
	}

	/**
	 * Both actions are created before detectAction runs. This way currentAction is set before any
	 * delegating call.
	 */
	public DB2Setup() {
		dB2SetupForWindows = new DB2SetupForWindowsAction();
		dB2SetupForUnix = new DB2SetupForUnixAction();
		detectAction();

	}

	@Override
	public String getInstallStatusMessage() {

		if (currentAction != null) {
			return currentAction.getInstallStatusMessage();
		}

		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		if (currentAction != null) {
			return currentAction.getUninstallStatusMessage();
		}
		return "";
	}

	private void detectAction() {

		String osName = System.getProperty("os.name");

		if (osName.matches(WINDOWS_NAME)) {
			currentAction = dB2SetupForWindows;
		} else {
			currentAction = dB2SetupForUnix;
		}
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

	    // The proxy is bound before detection, so the chosen action reads variables through this
	    // installer.
	    VariableManagerProxy.getInstance(ip);

		detectAction();

		if (!installCondition()) {
			CommonLogger.log(WARN, 
			    "Install condition is not met, this product will not be installed this time");
			return;
		}

		currentAction.install(ip);
	}

	/**
	 * Don't uninstall DB2 for Windows if current user is not 
	 * a Administrators user
	 * 1. Check value of $User.isAdmin$
	 * 2. check if it is on Windows
	 * @throws InstallException any error is occured.
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

		// Only the text "true", in any letter case, counts as admin. It is read before the
		// variable manager is bound to the uninstaller proxy below.
		boolean isAdminUser = false;
	
		// check admin user ?
		isAdminUser = VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true");
	
		// Windows is recognised here by the '\\' file separator, not by os.name. A non-admin user
		// on Windows gets a warning, and uninstall returns without an exception.
		if (File.separatorChar == '\\'  && ! isAdminUser) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, 
				Messages.getFormatted("CommonSetup.DB2CanNotUninstallOnWindows"));
			return ;
		}

		VariableManagerProxy.getInstance(up);
		detectAction();
		
		if (!uninstallCondition()) {
			CommonLogger.log(WARN, 
				"Uninstall condition is not met, this product will not be uninstalled this time");
			return;
		}

		// A null uninstaller path means there is nothing to remove, so this returns without an
		// error.
		if (detectUninstaller() == null) {
			CommonLogger.log(WARN, "DB2 Copy has been uninstalled");
			return;
		}

		currentAction.uninstall(up);
	}


	@Override
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return currentAction.getEstimatedTimeToInstall(ip);
	}


	@Override
	public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
		return currentAction.getEstimatedTimeToUninstall(ip);
	}

	/**
	 * @return boolean
	 */
	public boolean installCondition() {
		// This always returns true, so install is never skipped by this check.
		return true;
	}

	/**
	 * @return boolean
	 */
	public boolean uninstallCondition() {
		// This always returns true, so uninstall is never skipped by this check.
		return true;
	}

    
    public static void main(String[] args) {

        DB2Setup dB2SetupProxy = new DB2Setup();

        try {
            // A null proxy is passed through to VariableManagerProxy.getInstance.
            dB2SetupProxy.install(null);
        } catch (InstallException e) {
            e.printStackTrace();
        }
    }

}
