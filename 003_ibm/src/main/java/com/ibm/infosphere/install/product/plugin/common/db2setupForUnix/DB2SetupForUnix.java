/*
 * Drives DB2's silent db2setup and db2_deinstall on UNIX through the AbstractProductInstallAction
 * hooks. resolveProperties reads the install variables and persists the install location and the
 * dropInstancesAtUninstall flag; resolveProperties4Uninstall restores just those two. Before the
 * uninstall command runs, a true flag makes performActionBeforeActualUninstall list the instances
 * under the location and stop, then drop, each one. I/O or interruption failures there are raised
 * as FatalInstallException. verifyInstallation sorts setup's exit codes into success, fatal,
 * warning, or ignored; missing logs upgrade some warnings to failures.
 */
package com.ibm.infosphere.install.product.plugin.common.db2setupForUnix;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2InstanceUnixImpl;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PropertiesUtil;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.io.IOException;

/**
 * DB2 install and uninstall via db2setup and db2_deinstall on UNIX.
 * 
 * After installation, you can get actual install directory by "db2InstallationLocation" variable.
 * 
 * <p>
 * This plugin requires the following variables to be campfired in its conf.xml: 
 * <br/><b>db2InstallerPath, db2InstallationLocation, responseFile</b>, logFile,
 * dropInstancesAtUninstall. <br/>
 * Let campfire variable "db2InstallerPath" and "db2InstallationLocation" to point to db2setup and a directory.<br/>
 * This plugin will verify the Exit Code of db2setup after installation is done.<br/>
 * <br/>
 * If dropInstancesAtUninstall is true, this plugin will try to stop/drop the instances before uninstall. After that,
 * db2_deinstall will get into execution.
 * </p>
 */

public class DB2SetupForUnix extends AbstractProductInstallAction {
	/**
	 * Static and shared across instances; resolveProperties sets it from $productAbbr$, but it is
	 * not persisted or restored for uninstall.
	 */
	public static String productAbbr = "CLIENT";
	
	private String db2InstallerPath = "";
	public String db2InstallationLocation = "";
	private String responseFile = "";
	private String logFile = "";
	private String productName = "DB2 Connect Personal Edition";
	private String productVersion = "";
	/**
	 * Starts true, but resolveProperties replaces it via parseBoolean, which yields false for
	 * anything other than "true" in any case, including null.
	 */
	boolean dropInstancesAtUninstall = true;
	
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
		dropInstancesAtUninstall = Boolean.parseBoolean(getVariableManager().getVar("$dropInstancesAtUninstall$"));
		// Only the location and the flag are persisted; the uninstall command needs no response or
		// log file.
		String[] keyValuePairs={
			"DB2SetupForUnix.db2InstallationLocation=" + db2InstallationLocation,
			"DB2SetupForUnix.dropInstancesAtUninstall=" + String.valueOf(dropInstancesAtUninstall),
		};
		pUtil.addProperties(keyValuePairs);
	}
	
	@Override
	protected void resolveProperties4Uninstall() {
		db2InstallationLocation = pUtil.getProperty("DB2SetupForUnix.db2InstallationLocation");
		String dropFlag=pUtil.getProperty("DB2SetupForUnix.dropInstancesAtUninstall");
		// A stored "true" in any case gives true; a missing property (null) gives false, so no
		// instances are dropped.
		dropInstancesAtUninstall=Boolean.valueOf(dropFlag);
	}
	@Override
	protected String[] getCommandForInstall() {
		// -r passes the response file, -l the log file, and -f sysreq is passed through to
		// db2setup.
		final String[] cmdarray = { db2InstallerPath, "-r", responseFile, "-l",
			logFile,"-f","sysreq" };
		return cmdarray;
	}

	@Override
	protected String[] getCommandForUninstall() {
		File uninstaller = null;
		String db2UninstallerPath = "";
		// With a null stored location the uninstaller path stays empty, so the first command
		// element is an empty string.
		if (db2InstallationLocation != null) {
			uninstaller = new File(db2InstallationLocation, "install/db2_deinstall");
			db2UninstallerPath = uninstaller.getAbsolutePath();
		}
		final String[] cmdarray = { db2UninstallerPath, "-a" };
		return cmdarray;
	}

	@Override
	protected void performActionAfterActualInstall() {

	}

	@Override
	protected void performActionAfterActualUninstall() {
		String[] keys={
			"DB2SetupForUnix.db2InstallationLocation",
			"DB2SetupForUnix.dropInstancesAtUninstall"
		};
		pUtil.removeProperties(keys);
	}

	@Override
	protected void performActionBeforeActualInstall() throws InstallException {

	}
	
	@Override
	protected void performActionBeforeActualUninstall() throws InstallException {
		try {
			if (dropInstancesAtUninstall) {
				CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted("DB2Instance.list",
					new String[] { db2InstallationLocation }));
				DB2InstanceViper[] instances = DB2InstanceViper.getInstances(db2InstallationLocation);

				// A null result skips the loop; an empty array logs a count of 0 and does nothing
				// else.
				if (instances != null) {
					CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted("DB2Instance.count",
						new String[] { String.valueOf(instances.length) }));
					int returnCode;
					for (int i = 0; i < instances.length; ++i) {
						DB2InstanceViper instance = instances[i];
						CommonLogger.log(CommonLogger.LogLevel.INFO,
							Messages.getFormatted("DB2Instance.stopping", new String[] { instance.getName() }));
						// stop's return code is only logged, so drop is attempted even when stop
						// did not succeed.
						returnCode = instance.stop();
						CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted("ProcessUtil.returned",
							new String[] { String.valueOf(returnCode) }));
						
						CommonLogger.log(CommonLogger.LogLevel.INFO,
							Messages.getFormatted("DB2Instance.dropping", new String[] { instance.getName() }));
						CommonLogger
							.log(
								CommonLogger.LogLevel.INFO,
								Messages.getFormatted("ProcessUtil.executing",
									new String[] { String.valueOf(((DB2InstanceUnixImpl) instance).DB2IDROP) }));
						returnCode = instance.drop();
						CommonLogger.log(CommonLogger.LogLevel.INFO, Messages.getFormatted("ProcessUtil.returned",
							new String[] { String.valueOf(returnCode) }));
					}
				}
			}
		} catch (InterruptedException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERR, e.getMessage());
			e.printStackTrace();
			throw new FatalInstallException(e.getMessage());
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERR, e.getMessage());
			e.printStackTrace();
			throw new FatalInstallException(e.getMessage());
		}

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
		// Keys use the "DB2SetupForUNIX" prefix, e.g. 96 gives "DB2SetupForUNIX.errorCode.96".
		String key = "DB2SetupForUNIX.errorCode." + exitCode;
		switch (exitCode) {
		case 0:
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		case 3:
		case 5:
		case 10:
		case 13:
		case 19:
		case 66:
		case 67:
		case 74:
		case 76:
		case 82:
		case 86:
		case 87:
		case 96:
		case 97:
		case 102:
		case 103:
		case 143:
			// For these fatal codes the text comes from the variable manager's getValue, not
			// Messages, and takes no arguments.
			message = this.getVariableManager().getValue(key);
			CommonLogger.log(CommonLogger.LogLevel.ERR, message);
			throw new FatalInstallException(message);
		case 1:
		case 16:
		case 17:
		case 18:
		case 20:
		case 21:
		case 22:
			// For codes 1, 16 to 18 and 20 to 22, a missing log file turns the warning into a
			// failure. For example, exit 17 with no log formats key
			// "DB2SetupForUNIX.errorCode.300" with "17" and throws.
			if (!new File(logFile).exists()) {
				key = "DB2SetupForUNIX.errorCode." + 300;
				final String[] arguments = { String.valueOf(exitCode) };
				message = Messages.getFormatted(key, arguments);
				CommonLogger.log(CommonLogger.LogLevel.ERR, message);
				throw new FatalInstallException(message);
			}
			// With the log present, the code's own message is formatted with the exit code and
			// logged as a warning, and the install continues.
			message = Messages.getFormatted(key, new String[] { String.valueOf(exitCode) });
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		default:
			// Any unlisted code, e.g. 2, is neither logged nor fatal.
			break;
		}
	}

	/**
	 * The deinstall exit code is ignored, so uninstall never fails on it here.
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
