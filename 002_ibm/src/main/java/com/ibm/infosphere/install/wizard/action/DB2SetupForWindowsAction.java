/*
 * Runs the DB2 setup program on Windows and removes it again through the db2unins.bat script found
 * under the DB2 install location. resolveProperties copies installer variables into the fields
 * that getCommandForInstall and verifyInstallation use. It also saves the install location, the
 * removal response file and the product abbreviation as locale variables.
 * resolveProperties4Uninstall and detectUninstaller read those values back after readLocaleVars.
 * verifyInstallation turns the setup exit code into an info log, a warning or a
 * FatalInstallException.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;

/**
 * 
 * @ Title: DB2SetupForWindowsAction
 * @ Description: Install and uninstall the DB2 setup copy on Windows
 * 
 */
public class DB2SetupForWindowsAction extends DB2SetupInstallAction {

	/**
	 * abbreviation of the product, default: CLIENT
	 */
	public static String productAbbr = "CLIENT";

	/**
	 * DB2 Setup on Windows.
	 */
	private String db2InstallerPath = "";

	/**
	 * DB2 installation location on Windows.
	 */
	public String db2InstallationLocation = "";

	/**
	 * response file for db2Setup.
	 */
	private String responseFile = "";

	/**
	 * Response file for uninstall DB2 setup for windows
	 */
	private String removeResponseFile = "";
	/**
	 * The same key is used to store the removal response file path with setLocaleVar and to read
	 * it back during uninstall.
	 */
	private static final String IA_VAR_removeResponseFile = "$removeResponseFile$";

	/**
	 * log file db2Setup writes to during installation.
	 */
	private String logFile = "";

	/**
	 * product Name
	 */
	private String productName = "";

	/**
	 * product Version
	 */
	private String productVersion = "";

	private int estimatedTimeToInstall = 0;
	private int estimatedTimeToUninstall = 0;

	/**
	 * DB2 product name
	 */
	private String dB2ProductName = "";

	/**
	 * @return the dB2ProductName.
	 */
	@Override
	public String getDB2ProductName() {
		return dB2ProductName;
	}

	/**
	 * @param productName
	 *            The dB2ProductName to set.
	 */
	@Override
	public void setDB2ProductName(String productName) {
		dB2ProductName = productName;
	}

	@Override
	public String detectInstaller() {
		// No installer lookup is done here, so callers of detectInstaller on Windows always get
		// null.
		return null;
	}

	@Override
	public String detectUninstaller() {
		File uninstaller = null;

		// Locale variables are reloaded first so that the location saved by resolveProperties is
		// visible here.
		VariableManagerProxy.getInstance().readLocaleVars();
		db2InstallationLocation = VariableManagerProxy.getInstance().getVar(
				"$db2InstallationLocation$");

		String db2UninstallerPath = null;
		if (db2InstallationLocation != null) {
			// The script path is relative to the install location, so C:\IBM\SQLLIB gives
			// C:\IBM\SQLLIB\BIN\db2unins.bat.
			uninstaller = new File(db2InstallationLocation,
					"BIN\\db2unins.bat");
			if (uninstaller.exists()) {
				db2UninstallerPath = uninstaller.getAbsolutePath();
			}
		}

		// The result is null when the location is unset or the script is missing, and
		// DB2SetupProxy.uninstall then treats the copy as already removed.
		return db2UninstallerPath;
	}

	@Override
	protected void resolveProperties() {
		db2InstallerPath = getVariableManager().getVar("$db2InstallerPath$");
		db2InstallationLocation = getVariableManager().getVar("$db2InstallationLocation$");
		responseFile = getVariableManager().getVar("$responseFile$");
		removeResponseFile = getVariableManager().getVar(IA_VAR_removeResponseFile);
		logFile = getVariableManager().getVar("$logFile$");
		productName = getVariableManager().getVar("$productName$");
		productVersion = getVariableManager().getVar("$productVersion$");
		// productAbbr is static, so this assignment also changes the value seen by every other
		// instance of this class.
		productAbbr = getVariableManager().getVar("$productAbbr$");

		CommonLogger.log(INFO, "New DB2 setup management record variables begins in installation");

		// These values are saved so that the uninstall side can read them back in
		// resolveProperties4Uninstall and detectUninstaller.
		VariableManagerProxy.getInstance().setLocaleVar("db2InstallationLocation",
				db2InstallationLocation);
		VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_removeResponseFile,
				removeResponseFile);
		VariableManagerProxy.getInstance().setLocaleVar("productAbbr", productAbbr);

		CommonLogger.log(INFO, "db2InstallationLocation" + db2InstallationLocation);
		CommonLogger.log(INFO, "removeResponseFile" + removeResponseFile);
		CommonLogger.log(INFO, "productAbbr" + productAbbr);

		CommonLogger.log(INFO, "New DB2 setup management record variables ends installation");
	}

	@Override
	protected void resolveProperties4Uninstall() {
		// Uninstall takes its values only from the saved locale variables, so they must be read
		// before any getVar call.
		VariableManagerProxy.getInstance().readLocaleVars();
		db2InstallationLocation = VariableManagerProxy.getInstance().getVar(
				"$db2InstallationLocation$");
		removeResponseFile = VariableManagerProxy.getInstance().getVar(
				IA_VAR_removeResponseFile);
		productAbbr = VariableManagerProxy.getInstance().getVar("$productAbbr$");

		CommonLogger.log(INFO, "New DB2 setup management record variables begins in uninstallation");

		CommonLogger.log(INFO, "db2InstallationLocation" + db2InstallationLocation);
		CommonLogger.log(INFO, "removeResponseFile" + removeResponseFile);
		CommonLogger.log(INFO, "productAbbr" + productAbbr);

		CommonLogger.log(INFO, "New DB2 setup management record variables ends uninstallation");
	}

	@Override
	protected String[] getCommandForInstall() {
		// The command passes the response file after -u and the log file after -l, and each value
		// is a separate array element.
		String[] cmdarray = {
				db2InstallerPath,
				"-u",
				responseFile,
				"-l",
				logFile};
		return cmdarray;
	}

	@Override
	protected String[] getCommandForUninstall() {
		File uninstaller = null;
		String db2UninstallerPath = "";
		// Unlike detectUninstaller, this does not check that the script exists. When the location
		// is null, the first element stays empty.
		if (db2InstallationLocation != null) {
			uninstaller = new File(db2InstallationLocation,
					"BIN\\db2unins.bat");
			db2UninstallerPath = uninstaller.getAbsolutePath();
		}

		// The trailing comma adds no element, so the array has four entries ending with -y.
		String[] cmdarray = {db2UninstallerPath, "-u",
				removeResponseFile, "-y",};
		return cmdarray;
	}

	@Override
	protected void performActionAfterActualInstall() {

	}

	@Override
	protected void performActionAfterActualUninstall() {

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

	@Override
	public void verifyInstallation(int exitCode) throws InstallException {
		String message = null;
		// The message key comes from the exit code, so exit 1603 looks up
		// DB2SetupForWindows.errorCode.1603. The log file path is the format argument.
		final String key = "DB2SetupForWindows.errorCode." + exitCode;
		final String[] arguments = new String[] {logFile};
		switch (exitCode) {
		// Success is logged without format arguments.
		case 0:
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		// Exit code 1 is only a warning, and the install goes on.
		case 1:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		// Each of these codes stops the install by throwing a FatalInstallException with the
		// formatted message.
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
			message = Messages.getFormatted(key, arguments);
			throw new FatalInstallException(message);
		// 3010 is logged as a warning like code 1 and does not stop the install.
		case 3010:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		// Any unlisted code is accepted with nothing logged.
		default:
			break;
		}
	}

	@Override
	protected void verifyUninstallation(int exitCode) throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		// The product name read in resolveProperties serves as the status text for both install
		// and uninstall.
		return this.productName;
	}

	@Override
	public String getUninstallStatusMessage() {
		return this.productName;
	}

	@Override
	protected int getEstimatedTimeToInstall() {
		// Install and replace share the same fixed estimate, and uninstall returns 4400.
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
