/*
 * Builds the command lines that run a DB2 installer and uninstaller on Windows, as a concrete
 * product action for the shared install base class. resolveProperties reads the installer
 * variables and stores the install location, response file and product abbreviation through
 * PropertiesUtil. In a later uninstall run, resolveProperties4Uninstall reloads those three
 * values, and performActionAfterActualUninstall deletes them. verifyInstallation maps the
 * installer's exit code to a message key, logging some codes and turning others into a fatal
 * install error.
 */
package com.ibm.infosphere.install.product.plugin.common.db2SetupForWindows;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PropertiesUtil;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;

/**
 * This class installs and uninstalls a DB2 product on Windows
 */
public class DB2SetupForWindows extends AbstractProductInstallAction {

	/**
	 * Static, so the value resolved by one instance is seen by every instance of this class; it is
	 * passed to the uninstaller after -p.
	 */
	public static String productAbbr = "CLIENT";
	private String db2InstallerPath = ""; // $db2InstallerPath$
	public String db2InstallationLocation = ""; // $db2InstallationLocation$
	private String responseFile = ""; // $responseFile$
	private String logFile = ""; // $logFile$
	private String productName = ""; // $productName$
	private String productVersion = ""; // $productVersion$
	private int estimatedTimeToInstall = 0;
	private int estimatedTimeToUninstall = 0;


	/**
	 * Holds the three "DB2SetupForWindows." keys, which are written, read back and removed in
	 * three separate methods, so a renamed key must change in all three.
	 */
	private PropertiesUtil pUtil = new PropertiesUtil();

	@Override
	protected void resolveProperties() {
		db2InstallerPath = getVariableManager().getVar(
				"$db2InstallerPath$");
		db2InstallationLocation = getVariableManager().getVar(
				"$db2InstallationLocation$");
		responseFile = getVariableManager().getVar("$responseFile$");
		logFile = getVariableManager().getVar("$logFile$");
		productName = getVariableManager().getVar("$productName$");
		productVersion = getVariableManager().getVar(
				"$productVersion$");
		productAbbr = getVariableManager().getVar("$productAbbr$");

		// Each entry is a key=value string, for example location C:\DB2 gives
		// "DB2SetupForWindows.db2InstallationLocation=C:\DB2"; installer path, log file, name and
		// version are not stored, so resolveProperties4Uninstall does not restore them.
		String[] keyValuePairs = {
				"DB2SetupForWindows.db2InstallationLocation="
						+ db2InstallationLocation,
						"DB2SetupForWindows.responseFile=" 
								+ responseFile,
								"DB2SetupForWindows.productAbbr=" + productAbbr

		};
		pUtil.addProperties(keyValuePairs);
	}

	@Override
	protected void resolveProperties4Uninstall() {
		db2InstallationLocation = pUtil
				.getProperty("DB2SetupForWindows.db2InstallationLocation");
		responseFile = pUtil
				.getProperty("DB2SetupForWindows.responseFile");
		productAbbr = pUtil
				.getProperty("DB2SetupForWindows.productAbbr");
	}

	protected String[] getCommandForInstall() {
		// With installer setup.exe, response r.rsp and log l.log this yields {setup.exe, -u,
		// r.rsp, -l, l.log}, one argument per element.
		String[] cmdarray = new String[] { db2InstallerPath, "-u",
				responseFile, "-l", logFile };
		return cmdarray;
	}

	protected String[] getCommandForUninstall() {

		File uninstaller = null;
		String db2UninstallerPath = "";
		// Without a stored location the command is still built, with an empty program path.
		if (db2InstallationLocation != null) {
			// The relative child is resolved under the location, so C:\DB2 gives
			// C:\DB2\BIN\db2unins.bat.
			uninstaller = new File(db2InstallationLocation, "BIN\\db2unins"
					+ ".bat");
			db2UninstallerPath = uninstaller.getAbsolutePath();
		}
		String[] cmdarray = new String[] { db2UninstallerPath,  "-p",
				productAbbr, "-u", responseFile,"-y" };
		return cmdarray;
	}

	@Override
	protected void performActionAfterActualInstall() {

	}

	@Override
	protected void performActionAfterActualUninstall() {
		// Same keys as written in resolveProperties, removed so a later run does not pick up this
		// install's stored values.
		String[] keys = { "DB2SetupForWindows.db2InstallationLocation",
				"DB2SetupForWindows.responseFile",
				"DB2SetupForWindows.productAbbr"

		};
		pUtil.removeProperties(keys);
	}

	@Override
	protected void performActionBeforeActualInstall() throws InstallException {

	}

	@Override
	protected void performActionBeforeActualUninstall() {

	}

	@Override
	protected String resolveProductName() {
		return productName;
	}

	@Override
	protected String resolveProductVersion() {
		return productVersion;
	}

	@Override
	protected String resolveResponseFile() {
		return responseFile;
	}

	@SuppressWarnings("unused")
	@Override
	public void verifyInstallation(final int exitCode) throws InstallException {

		String message = null;

		// Exit code 3010 gives the key "DB2SetupForWindows.errorCode.3010".
		String key = "DB2SetupForWindows.errorCode." + exitCode;

		// Only the nonzero branches pass the log file into the message; code 0 is formatted
		// without arguments.
		String[] arguments = { logFile };

		switch (exitCode) {
		case 0:
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		// Codes 3010 and 1 are logged as warnings and the method returns normally.
		case 3010:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		case 1:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		// Each of these codes throws FatalInstallException carrying the formatted message, without
		// logging it here.
		case 13:
		case 3:
		case 1622:
		case 1638:
		case 1633:
		case 1618:
		case 1602:
		case 87:
		case 10:
		case 1603:
		case 5:
		case 1612:
		case 1632:
		case 1610:
		case 1639:
			message = Messages.getFormatted(key, arguments);
			throw new FatalInstallException(message);
		// Any unlisted code is neither logged nor thrown, so the install is treated as finished.
		default:
			break;
		}
	}

	@Override
	protected void verifyUninstallation(final int exitCode)
			throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		return productName;
	}

	@Override
	public String getUninstallStatusMessage() {
		return productName;
	}

	@Override
	protected int getEstimatedTimeToInstall() {
		// Evaluates to 9600, the same figure returned for replace.
		return 160 * 60;
	}

	@Override
	protected int getEstimatedTimeToReplace() {
		return 160 * 60;
	}

	@Override
	protected int getEstimatedTimeToUninstall() {
		return 4400;
	}

}
