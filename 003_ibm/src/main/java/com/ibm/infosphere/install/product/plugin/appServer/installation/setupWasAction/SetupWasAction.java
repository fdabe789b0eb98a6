/*
 * Runs the application server's own installer and uninstaller silently as one step of a larger
 * product install. resolveProperties, or resolveProperties4Uninstall, fills the base directories,
 * response file and log paths from installer variables, and the getCommandFor methods turn those
 * into command lines. On Windows, the after-install and after-uninstall hooks read the product's
 * log to set exitValue, which the verify methods map to a message key and severity. On AIX, the
 * before hooks first delete a stale lock file.
 */
package com.ibm.infosphere.install.product.plugin.appServer.installation.setupWasAction;

import com.ibm.infosphere.install.rule.CheckingWhetherSolaris9;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SetupWasAction extends AbstractProductInstallAction {

	/**
	 * Holds the base directory until getCommandForInstall replaces it with the full path of the
	 * installer executable.
	 */
	private String command4Install = "";
	private String command4Uninstall = "";
	private String responseFile = "";
	private String logFile4Install = "";
	private String logFile4Uninstall = "";
	private String productName = "WebSphere Application Server";
	private String productVersion = "7.0.0.0";

	private final static String win_inst_subfix = "WAS\\install.exe";
	private final static String win_unin_subfix = "uninstall\\uninstall.exe";
	private final static String unix_inst_subfix = "WAS/install";
	private final static String unix_unin_subfix = "uninstall/uninstall";
	private final static String win_instlog_subfix = "logs\\install\\log.txt";
	private final static String win_uninlog_subfix = "logs\\uninstall\\log.txt";

	/**
	 * Read once per instance. The Windows checks match "windows" in any letter case, while the AIX
	 * checks are case-sensitive.
	 */
	String osName = System.getProperty("os.name");

	@Override
	protected String[] getCommandForInstall() {
		File setupCmd = new File(command4Install);
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			setupCmd = new File(command4Install, win_inst_subfix);
		} else {
			setupCmd = new File(command4Install, unix_inst_subfix);
		}

		// This overwrites the base directory, so the method expects resolveProperties to have run
		// since the last call; a repeat call would append the suffix a second time.
		command4Install = setupCmd.getAbsolutePath();
		// Example: base C:\media on Windows gives C:\media\WAS\install.exe -options <responseFile>
		// -silent.
		String cmdarray[] = { command4Install, "-options", responseFile,
				"-silent" };

		return cmdarray;

	} // getCommandForInstall

	@Override
	protected String[] getCommandForUninstall() {
		File setupCmd = new File(command4Uninstall);
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			setupCmd = new File(command4Uninstall, win_unin_subfix);
		} else {
			setupCmd = new File(command4Uninstall, unix_unin_subfix);
		}

		command4Uninstall = setupCmd.getAbsolutePath();
		// Unlike install, uninstall gets no response file, only the silent flag.
		String cmdarray[] = { command4Uninstall, "-silent" };

		return cmdarray;

	} // getCommandForUninstall

	@Override
	protected void performActionAfterActualInstall() {

		// On systems other than Windows, exitValue is not touched here.
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			try {
				File fLog = new File(VariableManagerProxy.getInstance()
						.getVar("$USER_INSTALL_DIR$$/$appServer"),
						win_instlog_subfix);
				// A missing log counts as failure (1). If the log cannot be opened, the exception
				// is only logged and exitValue keeps its earlier value.
				if (!fLog.exists()) {
					CommonLogger.log(CommonLogger.LogLevel.ERROR,
							"WAS installation log file \"" + fLog.getName()
									+ " does not exist.");
					exitValue = 1;
				} else {
					BufferedReader logFile = new BufferedReader(
							new FileReader(fLog));
					exitValue = checkLog(logFile);
				}

			} catch (Exception e) {

				CommonLogger.log(CommonLogger.LogLevel.ERROR,
						e.getCause() != null ? e.getCause().toString() : e.toString());

			}
		} // if windows

	} // performActionAfterActualInstall

	@Override
	protected void performActionAfterActualUninstall() {

		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {

			try {
				File fLog = new File(VariableManagerProxy.getInstance()
						.getVar("$USER_INSTALL_DIR$$/$appServer"),
						win_uninlog_subfix);
				if (!fLog.exists()) {
					CommonLogger.log(CommonLogger.LogLevel.ERROR,
							"WAS uninstallation log file \"" + fLog.getName()
									+ " does not exist.");
					exitValue = 1;
				} else {
					BufferedReader logFile = new BufferedReader(
							new FileReader(fLog));
					exitValue = checkLog(logFile);
				}

			} catch (Exception e) {

				CommonLogger.log(CommonLogger.LogLevel.ERROR,
						e.getCause() != null ? e.getCause().toString() : e.toString());

			}
		} // if windows

	} // performActionAfterActualUninstall

	@Override
	protected void performActionBeforeActualInstall() throws InstallException {

		if (osName.matches(".*AIX.*")) {
			removeLockingFile();
		}

	} // performActionBeforeActualInstall

	@Override
	protected void performActionBeforeActualUninstall() {

		if (osName.matches(".*AIX.*")) {
			removeLockingFile();
		}

	} // performActionBeforeActualUninstall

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
	protected void verifyInstallation(int exitCode) throws InstallException {

		String message = null;
		// The key suffix is the raw exit code; e.g. 2 gives WASSetup.errorCode.2, which is logged
		// as a warning with the log path as its argument.
		String key = "WASSetup.errorCode." + exitCode;

		switch (exitCode) {
		case 0:
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		case 1:
			message = Messages.getFormatted(key,
					new String[] { logFile4Install });
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			// Only code 1 stops the install. Any code other than 0, 1 or 2 matches no case and is
			// neither logged nor treated as an error.
			throw new FatalInstallException(message);
		case 2:
			message = Messages.getFormatted(key,
					new String[] { logFile4Install });
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		}

	} // verifyInstallation

	@Override
	protected void verifyUninstallation(int exitCode) throws InstallException {

		String message = null;
		// Same mapping as verifyInstallation, but with the uninstall key prefix and the uninstall
		// log path.
		String key = "WASSetup.uninstall.errorCode." + exitCode;

		switch (exitCode) {
		case 0:
			message = Messages.getFormatted(key);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		case 1:
			message = Messages.getFormatted(key, new String[] { logFile4Uninstall });
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			throw new FatalInstallException(message);
		case 2:
			message = Messages.getFormatted(key, new String[] { logFile4Uninstall });
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		}

	} // verifyUninstallation

	@Override
	protected int getEstimatedTimeToInstall() {
		return 5 * 1000;
	}

	@Override
	protected int getEstimatedTimeToReplace() {

		return 1 * 1000;
	}

	@Override
	protected int getEstimatedTimeToUninstall() {

		return 1 * 1000;
	}

	@Override
	public String getInstallStatusMessage() {

		return "WebSphere Application Server";
	}

	@Override
	public String getUninstallStatusMessage() {

		return "WebSphere Application Server";
	}

	@Override
	public void resolveProperties() {
		// On Solaris 9 the installer is taken from a Was32 folder under the launch directory
		// instead of from $command4Install$.
		if (CheckingWhetherSolaris9.isSolaris9()) {
			command4Install = VariableManagerProxy.getInstance().getVar(
					"$INSTALLER_LAUNCH_DIR$$/$Was32");
		} else {
			command4Install = VariableManagerProxy.getInstance().getVar(
					"$command4Install$");
		}
		command4Uninstall = VariableManagerProxy.getInstance().getVar(
				"$command4Uninstall$");
		responseFile = VariableManagerProxy.getInstance().getVar(
				"$responseFile$");
		// These log paths serve only as message arguments; the after-run hooks build their own
		// Windows log paths.
		logFile4Install = VariableManagerProxy
				.getInstance()
				.getVar(
						"$USER_INSTALL_DIR$$/$appServer$/$logs$/$install$/$log"
								+ ".txt");
		logFile4Uninstall = VariableManagerProxy
				.getInstance()
				.getVar(
						"$USER_INSTALL_DIR$$/$appServer$/$logs$/$uninstall$/$log"
								+ ".txt");
		// Replaces the built-in name and version defaults, which apply only until this runs.
		productName = VariableManagerProxy.getInstance().getVar("$productName$");
		productVersion = VariableManagerProxy.getInstance().getVar("$productVersion$");

	} // resolveProperties

	@Override
	protected void resolveProperties4Uninstall() {

		// Uninstall uses the installed server directory as its base, so the command becomes that
		// directory plus uninstall/uninstall.
		command4Uninstall = VariableManagerProxy.getInstance().getVar(
				"$USER_INSTALL_DIR$$/$appServer");

	} // resolveProperties4Uninstall

	/**
	 * Deletes a fixed lock file in /tmp if it is present. A failed delete is silently ignored and
	 * the caller carries on.
	 */
	private void removeLockingFile() {

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Performing AIX lock file check.");

		File aixLockFile = new File("/tmp/.aix_ISMP_lock____");
		if (aixLockFile.exists()) {
			if (aixLockFile.delete()) {
				CommonLogger.log(CommonLogger.LogLevel.INFO, "AIX lock file deleted.");
			}
		}

	} // removeLockingFile

	/**
	 * Scans lines until the first marker: success gives 0, a failure marker gives 1 and partial
	 * success gives 2, with success tested first on each line. No marker, or an empty log, leaves
	 * 1. The reader is always closed.
	 */
	private int checkLog(BufferedReader logFile) {

		String logLine;
		int instComplete = 1;
		try {
			// Example: two lines with no marker and then one containing INSTCONFPARTIALSUCCESS
			// give 1, 1 and then 2 and stop, so verifyInstallation warns and continues.
			while ((logLine = logFile.readLine()) != null) {
				if (logLine
						.indexOf("ISMPLogSuccessMessageAction, msg1, INSTCONFSUCCESS") >= 0) {
					instComplete = 0;
					break;
				} else {
					if (logLine.indexOf("INSTCONFFAIL") >= 0
							|| logLine.indexOf("INSTCONFFAILED") >= 0) {
						instComplete = 1;
						break;
					} else {
						if (logLine.indexOf("INSTCONFPARTIALSUCCESS") >= 0) {
							instComplete = 2;
							break;
						} else {
							instComplete = 1;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				logFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instComplete;

	} // checkLog

} // class
