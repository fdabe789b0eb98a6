package com.ibm.infosphere.install.wizard.action;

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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * This class is used to initialized the installation platform. 1) Log system 2)
 * Service system 3) Variable system
 */

public class InitEnvAction extends CustomCodeAction {

	/**
	 * This is computed once at class load, so $RIGHT_NOW$ and all log file names share one value.
	 * The pattern uses HH, the 24-hour clock, so 02:05 and 14:05 give HHmm 0205 and 1405.
	 */
	private static final String TIMESTAMP = getTimeStamp();

	/**
	 * The constant
	 * 
	 * <pre>
	 * TMP_LOG_PATH String - The place to store the generated log file.
	 * TMP_UNINSTALL_LOG_FILE String - The uninstall log file, like:WHuninstall_detail_yyMMddHHmm.log
	 * TMP_INSTALL_DETAIL_LOG_FILE String - The install log file, like:WHinstall_details_yyMMddHHmm.log
	 * TMP_INSTALL_SUMMARY_LOG_FILE String - The install log file, like:WHinstall_summary_yyMMddHHmm.log
	 * </pre>
	 * 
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
	 * getTimeStamp
	 * 
	 * @return time stamp.
	 */
	private static String getTimeStamp() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmm");
		return fmt.format(new Date());
	}

	/**
	 * 
	 * 
	 * <pre>
	 * return null.
	 * </pre>
	 * 
	 * @return
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/**
	 * 
	 * 
	 * <pre>
	 * return null.
	 * </pre>
	 * 
	 * @return
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * 
	 * 
	 * @throws InstallException
	 * @param ip InstallerProxy
	 */
	public void install(final InstallerProxy ip) throws InstallException {

		// Record whether the OS is Windows into an installer variable.
		final boolean isWindows = System.getProperty("os.name").matches(
				".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*");
		// The match is a case-insensitive substring check on os.name, so "Windows 10" gives
		// "true".
		ip.setVariable("$OS.isWindows$", String.valueOf(isWindows));

		// set the timestamp of this installation.
		ip.setVariable("$RIGHT_NOW$", TIMESTAMP);

		String logLevel = ip.substitute("$LOGLEVEL$");

		Level level = null;
		if (logLevel.length() == 0) {
			level = Level.INFO;
		} else {
			level = CommonLogger.parseLevelByString(logLevel);
		}

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Using log level:" + level.getName());

		String tmpLogFile = this.initLogSystem(level, ip.substitute("$log$"),
				true);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");
		ip.setVariable("$TEMP_LOG_FILE$", tmpLogFile);
		ip.setVariable(
				"$INSTALL_LOG_DESTINATION$",
				ip.substitute("$USER_INSTALL_DIR$") + File.separator + "logs");
		ip.setVariable("$INSTALL_LOG_NAME$", TMP_INSTALL_SUMMARY_LOG_FILE);

		CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

		try {
			// If either service class fails to load, the install aborts with an InstallException
			// carrying no message. ServiceProxy is set up only after both have loaded.
			Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
			Class.forName("com.ibm.infosphere.install.util.service.IAService");
		} catch (Exception e) {
			throw new InstallException() {
			};
		}
		ServiceProxy.getInstance(ip);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");

		// The variable system must be set up after ServiceProxy and before BUILD_TIME is stored
		// through it.
		VariableManagerProxy.getInstance(ip);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");

		// build.time is read from Date.txt on the system class path. A read error leaves
		// BUILD_TIME empty.
		try {
			InputStream dateStream = ClassLoader.getSystemResourceAsStream("Date.txt");
			try {
				ResourceBundle tmpBundle = new PropertyResourceBundle(dateStream);
				VariableManagerProxy.getInstance().setVar("BUILD_TIME",
						tmpBundle.getString("build.time"));
			} finally {
				if (dateStream != null) {
					dateStream.close();
				}
			}
		} catch (IOException e) {
			VariableManagerProxy.getInstance().setVar("BUILD_TIME", "");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub
	 * .UninstallerProxy)
	 */
	public void uninstall(final UninstallerProxy up) throws InstallException {

		up.setVariable("$RIGHT_NOW$", TIMESTAMP);
		Messages.init(up.substitute("$INSTALLER_LOCALE$"));

		// Uninstall reads the level from the LOGLEVEL system property rather than the installer
		// variable. An unknown name gives INFO.
		String logLevel = System.getProperty("LOGLEVEL");

		Level level = null;
		if (logLevel == null) {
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
			String tmpLogFile = this.initLogSystem(level,
					up.substitute("$log$"), false);
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");
			up.setVariable("$TEMP_LOG_FILE$", tmpLogFile);
			Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
			Class.forName("com.ibm.infosphere.install.util.service.IAService");
		} catch (Exception e) {
			throw new InstallException() {
			};
		}
		ServiceProxy.getInstance(up);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");
		VariableManagerProxy.getInstance(up);
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");
	}

	/**
	 * 
	 * @param level
	 * @param paraTmpLog
	 * @param isInstall
	 * @return
	 */
	private String initLogSystem(final Level level, final String paraTmpLog,
			final boolean isInstall) {
		// The default is TMP_LOG_PATH plus the detail or uninstall file name. A non-empty $log$
		// path replaces it, and any existing file there is deleted first. If that path's canonical
		// form cannot be resolved, the default is used and a warning is logged.
		String tmpLogFile = TMP_LOG_PATH
				+ (isInstall ? TMP_INSTALL_DETAIL_LOG_FILE
						: TMP_UNINSTALL_LOG_FILE);

		if (paraTmpLog == null || paraTmpLog.trim().length() == 0) {
			this.createTmpLogDir();
			this.initCommonLogger(tmpLogFile, level);
		} else {
			File f = new File(paraTmpLog);
			if (f.exists()) {
				f.delete();
			}
			try {
				this.initCommonLogger(f.getCanonicalPath(), level);
				tmpLogFile = f.getCanonicalPath();
			} catch (IOException e) {
				this.createTmpLogDir();
				this.initCommonLogger(tmpLogFile, level);
				CommonLogger.log(CommonLogger.LogLevel.WARN,
						"The indicated log path is invalid, generating log in:"
								+ tmpLogFile);
			}
		}

		return tmpLogFile;
	}

	private void initCommonLogger(final String logFileName, final Level level) {
		File tmpLog = new File(logFileName);
		// Every log file starts empty. A creation failure is only printed, and CommonLogger.init
		// still runs.
		if (tmpLog.exists()) {
			tmpLog.delete();
		}
		try {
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
			tmpLog.mkdirs();
		}
	}
}
