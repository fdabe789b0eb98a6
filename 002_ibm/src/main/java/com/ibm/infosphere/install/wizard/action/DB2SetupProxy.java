package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * 
 * Description: Delegates the DB2 setup to the Windows or the Unix action, depending on the
 *         current OS.
 * 
 */
public abstract class DB2SetupProxy extends CustomCodeAction implements CommonLogger.ILogLevel,
		InstallerCondition {

	/**
	 * The DB2 setup action on windows platform
	 */
	DB2SetupInstallAction dB2SetupForWindows;
	/**
	 * The DB2 setup action on unix platform
	 */
	DB2SetupInstallAction dB2SetupForUnix;
	/**
	 * The action chosen from db2SetupWindows or db2SetupUnix
	 */
	DB2SetupInstallAction currentAction = null;
	/**
	 * System property key of the OS name
	 */
	public static final String S_OS_NAME = "os.name";
	/**
	 * The string that is used to judge whether current OS is windows or unix
	 */
	public static final String WINDOWS_NAME = ".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*";

	/**
	 * This is called from the DB2SetupProxy constructor, before any subclass fields are
	 * initialized. Implementations must not depend on those fields.
	 */
	public abstract String proxyDB2ProductName();

	public DB2SetupInstallAction getDB2SetupForWindows() {
		return dB2SetupForWindows;
	}

	public void setDB2SetupForWindows(DB2SetupInstallAction setupForWindows) {
		dB2SetupForWindows = setupForWindows;
	}

	public DB2SetupInstallAction getDB2SetupForUnix() {
		return dB2SetupForUnix;
	}

	public void setDB2SetupForUnix(DB2SetupInstallAction setupForUnix) {
		dB2SetupForUnix = setupForUnix;
	}

	/**
	 * These delegates need currentAction, which is set only by detectAction in install, uninstall
	 * or an estimate call.
	 */
	public String getDB2ProductName() {
		return currentAction.getDB2ProductName();
	}

	public String detectInstaller() {
		return currentAction.detectInstaller();
	}

	public String detectUninstaller() {

		return currentAction.detectUninstaller();
	}

	public void setDB2ProductName(String productName) {
		currentAction.setDB2ProductName(productName);
	}

	public DB2SetupProxy() {
		// Both actions are created up front. Only the one chosen by detectAction is used.
		dB2SetupForWindows = new DB2SetupForWindowsAction();
		dB2SetupForWindows.setDB2ProductName(proxyDB2ProductName());

		dB2SetupForUnix = new DB2SetupForUnixAction();
		dB2SetupForUnix.setDB2ProductName(proxyDB2ProductName());
	}

	@Override
	public String getInstallStatusMessage() {
		// Status may be asked for before any action has been chosen, in which case an empty string
		// is returned.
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

	/**
	 * 
	 * Chooses the Windows or the Unix action according to the current OS
	 * 
	 */
	private void detectAction() {
		// Any os.name that contains "windows" in any letter case, such as "Windows 10", selects
		// the Windows action. Every other OS gets the Unix action.
		if (System.getProperty(S_OS_NAME).matches(WINDOWS_NAME)) {
			currentAction = dB2SetupForWindows;
		} else {
			currentAction = dB2SetupForUnix;
		}
	}

	@Override
	public void install(InstallerProxy installerProxy) throws InstallException {
		// The action is chosen before the condition check, so the condition and the install use
		// the same action.
		detectAction();
		if (installCondition() == false) {
			CommonLogger.log(WARN,
					"Install condition is not met, this product will not be installed this time");
			return;
		}
		currentAction.install(installerProxy);
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		detectAction();
		if (uninstallCondition() == false) {
			CommonLogger
					.log(WARN,
							"Uninstall condition is not met, this product will not be uninstalled this time");
			return;
		}
		// A missing uninstaller only logs a warning. No exception is thrown.
		if (detectUninstaller() == null) {
			CommonLogger.log(WARN, "DB2 Copy has been uninstalled");
		} else {
			currentAction.uninstall(uninstallerProxy);
		}
	}

	@Override
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		detectAction();

		return currentAction.getEstimatedTimeToInstall(ip);
	}

	@Override
	public long getEstimatedTimeToUninstall(UninstallerProxy ip) {
		detectAction();
		return currentAction.getEstimatedTimeToUninstall(ip);
	}

}
