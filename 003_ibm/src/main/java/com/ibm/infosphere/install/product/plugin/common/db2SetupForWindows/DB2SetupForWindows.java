/*
 * Supplies the command lines, persisted settings and exit-code handling that
 * AbstractProductInstallAction uses to run DB2's silent setup and its uninstaller on Windows.
 * resolveProperties reads the install variables and also saves the install location, response file
 * and product abbreviation into the properties store. resolveProperties4Uninstall restores only
 * those three, so the uninstall command is built from what install saved. verifyInstallation turns
 * setup's exit code into a log entry or a fatal error. After uninstall, the three stored keys are
 * deleted.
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
 * DB2 install and uninstall via db2setup.exe and db2unins.bat on Windows.
 * 
 * After installation, you can get actual install directory by "db2InstallationLocation" variable.
 * 
 * <p>
 * This plugin requires the following variables to be campfired in its conf.xml:
 * <b>db2InstallerPath, db2InstallationLocation, responseFile</b>, logFile. <br/>
 * Let campfire variable "db2InstallerPath" and "db2InstallationLocation" to point to db2setup.exe and a directory.<br/>
 * This plugin will verify the Exit Code of db2setup.exe after installation is done.<br/>
 * </p>
 */
public class DB2SetupForWindows extends AbstractProductInstallAction {
	/**
	 * Static, so every instance in the JVM shares one value; both resolve methods overwrite it.
	 * The Unix class keeps its own separate field.
	 */
	public static String productAbbr = "CLIENT";
	
	private String db2InstallerPath = "";
	public String db2InstallationLocation = "";
	private String responseFile = "";
	private String logFile = "";
	/**
	 * Default until resolveProperties overwrites it with $productName$; it is the text both
	 * status-message getters return.
	 */
	private String productName = "DB2 Connect Personal Edition";
	private String productVersion = "";
	
	private int estimatedTimeToInstall = 0;
	private int estimatedTimeToUninstall = 0;
	
	private PropertiesUtil pUtil=new PropertiesUtil();
	
	@Override
	protected void resolveProperties() {
		db2InstallerPath = getVariableManager().getVar("$db2InstallerPath$");
		db2InstallationLocation = getVariableManager().getVar(
			"$db2InstallationLocation$");
		responseFile = getVariableManager().getVar("$responseFile$");
		logFile = getVariableManager().getVar("$logFile$");
		productName = getVariableManager().getVar("$productName$");
		productVersion = getVariableManager().getVar("$productVersion$");
		productAbbr = getVariableManager().getVar("$productAbbr$");
		// Only these three values are persisted; resolveProperties4Uninstall reads back exactly
		// these keys.
		String[] keyValuePairs={
			"DB2SetupForWindows.db2InstallationLocation=" + db2InstallationLocation,
			"DB2SetupForWindows.responseFile=" + responseFile,
			"DB2SetupForWindows.productAbbr=" + productAbbr
		};
		pUtil.addProperties(keyValuePairs);
	}
	
	@Override
	protected void resolveProperties4Uninstall() {
		db2InstallationLocation = pUtil.getProperty("DB2SetupForWindows.db2InstallationLocation");
		responseFile = pUtil.getProperty("DB2SetupForWindows.responseFile");
		productAbbr=pUtil.getProperty("DB2SetupForWindows.productAbbr");

	}

	@Override
	protected String[] getCommandForInstall() {
		// -u passes the response file and -l the log file; the same log path is inserted into the
		// error messages in verifyInstallation.
		final String[] cmdarray = { db2InstallerPath, "-u", responseFile, "-l",
			logFile };
		return cmdarray;
	}

	@Override
	protected String[] getCommandForUninstall() {
		File uninstaller = null;
		String db2UninstallerPath = "";
		// With a null stored location the uninstaller path stays empty, so the first command
		// element is an empty string.
		if (db2InstallationLocation != null) {
			uninstaller = new File(db2InstallationLocation, "BIN\\db2unins.bat");
			db2UninstallerPath = uninstaller.getAbsolutePath();
		}
		// -p carries the abbreviation and -u the response file, both restored from the properties
		// store.
		final String[] cmdarray = { db2UninstallerPath, "-p", productAbbr, "-u", responseFile,"-y" };
		return cmdarray;
	}

	@Override
	protected void performActionAfterActualInstall() {

	}

	@Override
	protected void performActionAfterActualUninstall() {
		String[] keys={
				"DB2SetupForWindows.db2InstallationLocation",
				"DB2SetupForWindows.responseFile",
				"DB2SetupForWindows.productAbbr"
			};
		// Keys are removed only after the actual uninstall, so a later uninstall attempt would
		// find them missing.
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
		return this.productName;
	}

	@Override
	protected String resolveProductVersion() {
		return this.productVersion;
	}
	
	@Override
	protected String resolveResponseFile() {
		return this.responseFile;
	}

	@Override
	public void verifyInstallation(final int exitCode) throws InstallException {
		String message = null;
		// The message key is built from the code, e.g. 1603 gives
		// "DB2SetupForWindows.errorCode.1603".
		String key = "DB2SetupForWindows.errorCode." + exitCode;
		final String[] arguments = { logFile };
		switch (exitCode) {
		case 0:
			// Success is logged at INFO with the message formatted without arguments.
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		case 3:
		case 5:
		case 10:
		case 13:
		case 87:
		case 1602:
		case 1603:
		case 1610:
		case 1612:
		case 1618:
		case 1622:
		case 1632:
		case 1633:
		case 1638:
		case 1639:
			// Each code listed above ends the install with a FatalInstallException whose message
			// includes the log file path.
			message = Messages.getFormatted(key, arguments);
			throw new FatalInstallException(message);
		case 1:
			// Codes 1 and 3010 only log a warning that names the log file, and the install
			// continues.
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		case 3010:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		default:
			// Any unlisted code, e.g. 2, is neither logged nor fatal.
			break;
		}

	}

	/**
	 * The uninstaller's exit code is ignored, so uninstall never fails on it here.
	 */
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
		// Fixed estimates: 9600 for install and replace, and 4400 for uninstall.
		return 9600;
	}

	@Override
	protected int getEstimatedTimeToReplace() {
		return 9600;
	}

	@Override
	protected int getEstimatedTimeToUninstall() {
		return 4400;
	}	
	
}
