/*
 * Prepares messages, logging, the service layer and the variable manager, for both install and
 * uninstall. A log level is chosen, a detail log file is created either at a user-given path or
 * under the user's home, and the log names are published as installer variables. Two service
 * classes are loaded by name before the service and variable proxies are created from the
 * installer or uninstaller proxy; a load failure ends the step with an InstallException. All log
 * file names share one timestamp taken when the class is initialised.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class InitEnvAction extends CustomCodeAction {

	// timestamp that the temporary log file names contain
	private static final String TIMESTAMP = getTimeStamp();

	/**
	 * Ends in a slash so file names can be appended directly.
	 */
	private static final String TMP_LOG_PATH = System.getProperty("user.home")
			+ "/WH21/logs/";
	private final String TMP_UNINSTALL_LOG_FILE = "WHuninstall_detail_"
			+ TIMESTAMP + ".log";
	private final String TMP_INSTALL_DETAIL_LOG_FILE = "WHinstall_details_"
			+ TIMESTAMP + ".log";
	private final String TMP_INSTALL_SUMMARY_LOG_FILE = "WHinstall_summary_"
			+ TIMESTAMP + ".log";

	/**
	 * Ten digits, two each for year, month, day, hour and minute; fixed for the life of the class,
	 * so all files from one run match.
	 */
	private static String getTimeStamp() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmm");

		return fmt.format(new Date());
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(final InstallerProxy ip) throws InstallException {
		// Messages is set up with the installer locale before anything else in this method.
		Messages.init(ip.substitute("$INSTALLER_LOCALE$"));

		ip.setVariable("$RIGHT_NOW$", TIMESTAMP);
		final String logLevel = ip.substitute("$LOGLEVEL$");
		Level level = null;
		// An empty substitution means INFO; any other text is parsed by CommonLogger.
		if (logLevel.length() == 0) {
			// Default level
			level = Level.INFO;
		} else {
			level = CommonLogger.parseLevelByString(logLevel);
		}

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Using log level:" + level.getName());

		// $log$ may name a log file; empty means the default path under the user's home.
		String tmpLogFile = initLogSystem(level, ip.substitute("$log$"), true);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");
		// Publish the log locations to the installer
		ip.setVariable("$TEMP_LOG_FILE$", tmpLogFile);
		// The final log directory is logs under the install directory, with the summary file name
		// published separately.
		ip.setVariable("$INSTALL_LOG_DESTINATION$", ip.substitute("$USER_INSTALL_DIR$") + File.separator + "logs");
		ip.setVariable("$INSTALL_LOG_NAME$", TMP_INSTALL_SUMMARY_LOG_FILE);

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

		try {
			// register the service plugins
			Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
			Class.forName("com.ibm.infosphere.install.util.service.IAService");
		} catch (Exception e) {
			// Any load failure ends the step with an InstallException carrying no message.
			throw new InstallException(){
			};
		}
		// Both proxies are created from this installer proxy only after the service classes
		// loaded.
		ServiceProxy.getInstance(ip);

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");

		// register the plugins of the variable manager.
		VariableManagerProxy.getInstance(ip);

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		// Uninstall reads the level from the LOGLEVEL system property instead of an installer
		// variable; Level.parse accepts names such as FINE or numbers such as 500, and anything it
		// rejects falls back to INFO.
		String logLevel = System.getProperty("LOGLEVEL");
		Level level = null;
		if (logLevel == null) {
			// Default level
			level = Level.INFO;
		} else {
			try {
				level = Level.parse(logLevel);
			} catch (IllegalArgumentException e) {
				level = Level.INFO;
			}
		}

		if (level == null) {
			level = Level.INFO;
		}

		try {
			// Inside the try, so a runtime failure while setting up the log also ends in an
			// InstallException.
			String tmpLogFile = initLogSystem(level, up.substitute("$log$"), false);
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");
			up.setVariable("$TEMP_LOG_FILE$", tmpLogFile);
			// register the service plugins
			Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
			Class.forName("com.ibm.infosphere.install.util.service.IAService");
		} catch (Exception e) {
			throw new InstallException(){
			};
		}

		ServiceProxy.getInstance(up);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");

		// register the plugins of the variable manager.
		VariableManagerProxy.getInstance(up);

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");
	}

	private String initLogSystem(Level level, String paraTmpLog, boolean isInstall) {

		// Default path, e.g. <home>/WH21/logs/WHinstall_details_<yyMMddHHmm>.log when installing,
		// the WHuninstall_detail name otherwise.
		String tmpLogFile = TMP_LOG_PATH + ((isInstall == true) ? TMP_INSTALL_DETAIL_LOG_FILE : TMP_UNINSTALL_LOG_FILE);

		if (paraTmpLog == null || paraTmpLog.trim().length() == 0) {
			// create the tempLog dir
			createTmpLogDir();
			initCommonLogger(tmpLogFile, level);
		} else {
			// use the log file given by the user
			File f = new File(paraTmpLog);

			// A previous file at the user's path is removed so the log starts empty.
			if (f.exists()) {
				f.delete();
			}

			try {
				initCommonLogger(f.getCanonicalPath(), level);
				// Only reached when the canonical path resolved, so the returned path is the one
				// the logger uses.
				tmpLogFile = f.getCanonicalPath();
			} catch (IOException e) {
				// fall back to the default path as temp log destination.
				createTmpLogDir();
				initCommonLogger(tmpLogFile, level);
				CommonLogger.log(CommonLogger.LogLevel.WARN, "The indicated log path is invalid, generating log in:" + tmpLogFile);
			}
		}

		return tmpLogFile;
	}

	private void initCommonLogger(String logFileName, Level level) {
		File tmpLog = new File(logFileName);

		if (tmpLog.exists()) {
			tmpLog.delete();
		}
		try {
			// A failure, such as a missing parent directory, is only printed; CommonLogger.init is
			// still called with the name.
			tmpLog.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CommonLogger.init(logFileName, level);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");
	}

	private void createTmpLogDir() {
		File tmpLog = new File(TMP_LOG_PATH);

		if (!tmpLog.exists()) {
			// mkdirs also creates any missing parent directories, such as WH21.
			tmpLog.mkdirs();
		}
	}
}
