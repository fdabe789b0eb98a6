/*
 * Runs WAS server scripts as child processes during an install step. enableWASSecurity first calls
 * resolveProperties to copy settings from the variable manager into the fields. It then either
 * only starts the server, when startWASOnly is "true", or runs wsadmin with the security script,
 * stops the server and starts it again. Each command array is built from those fields, so
 * resolveProperties must run before any getCommandFor method. Script paths depend on os.name, and
 * runCommand polls each child for its exit code; any nonzero code stops the sequence with an
 * Exception.
 */
package com.ibm.infosphere.install.product.plugin.common.wasSecurity;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Enables WAS security and restart WAS
 */
public class WasSecurity extends AbstractPluginAction {

	/**
	 * Settings filled by resolveProperties; until it runs they are empty strings, so any command
	 * array built earlier carries empty arguments.
	 */
	private String wasLocation = "";
	private String appName = "";
	private String logFile = "";
	private String securityScript = "";
	private String serverName = "";
	private String roleName = "";
	private String userName = "";
	private String startWASOnly = "";
    /**
     * Read once when the object is created; the three path getters use it to choose between the
     * Windows and Unix script suffixes.
     */
    private String osName = System.getProperty("os.name");

	/**
	 * Suffixes are resolved against wasLocation with new File(wasLocation, suffix), e.g.
	 * wasLocation /opt/was gives /opt/was/bin/wsadmin.sh on Unix.
	 */
	private static final String win_wsadmin_subfix = "bin\\wsadmin.bat";
	private static final String win_startServer_subfix = "bin\\startServer.bat";
	private static final String win_stopServer_subfix = "bin\\stopServer.bat";
	
	private static final String unix_wsadmin_subfix = "bin/wsadmin.sh";
	private static final String unix_startServer_subfix = "bin/startServer.sh";
	private static final String unix_stopServer_subfix = "bin/stopServer.sh";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#
	 * getInstallStatusMessage()
	 */
	@Override
	public String getInstallStatusMessage() {
		// Both status messages are the appName value, which stays empty until resolveProperties
		// has run.
		return appName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#
	 * getUninstallStatusMessage()
	 */
	@Override
	public String getUninstallStatusMessage() {
		return appName;
	}

	/**
	 * Resolve all InstallShield variables and assign them to local variables.
	 */
	protected void resolveProperties() {
		wasLocation = getVariableManager().getVar("$wasLocation$");
		appName = getVariableManager().getVar("$appName$");
		logFile = getVariableManager().getVar("$logFile$");
		securityScript = getVariableManager().getVar("$securityScript$");
		serverName = getVariableManager().getVar("$serverName$");
		roleName = getVariableManager().getVar("$roleName$");
		userName = getVariableManager().getVar("$userName$");
		startWASOnly = getVariableManager().getVar("$startWASOnly$");

		CommonLogger.log(DEBUG, "wasLocation=" + wasLocation);
		CommonLogger.log(DEBUG, "appName=" + appName);
		CommonLogger.log(DEBUG, "logFile=" + logFile);
		CommonLogger.log(DEBUG, "securityScript=" + securityScript);
		CommonLogger.log(DEBUG, "serverName=" + serverName);
		CommonLogger.log(DEBUG, "roleName=" + roleName);
		CommonLogger.log(DEBUG, "userName=" + userName);
		CommonLogger.log(DEBUG, "startWASOnly=" + startWASOnly);
	}

	/**
	 * Enables WAS security and restart WAS.
	 * 
	 * @throws Exception
	 */
	@Install
	public void enableWASSecurity() throws Exception {
		CommonLogger.log(DEBUG, "ENTER enableWASSecurity function");

		int executeStatus = -1;
		resolveProperties();

		// Case-insensitive check: "TRUE" or "true" only starts the server, and any other value,
		// e.g. "false" or "", takes the full security path.
		if (startWASOnly.equalsIgnoreCase("true")) {
			// Start WAS
			CommonLogger.log(DEBUG, "Starting WAS.");
			executeStatus = runCommand(getCommandForStart());

			if (executeStatus != 0) {
				CommonLogger.log(WARN, "Unable to start WAS, rc="
						+ executeStatus);
				throw new Exception("Unable to start WAS.");
			}

		} else {
			CommonLogger.log(INFO, "Attempting to turn on WAS security");

			// Run security script
			CommonLogger.log(DEBUG, "Running security script.");
			// Each step runs only if the previous one returned 0, so a failed security script
			// throws before the server is stopped and leaves it running as it was.
			executeStatus = runCommand(getCommandForSecurity());

			if (executeStatus != 0) {
				CommonLogger.log(WARN,
						"Unable to turn on WAS security, rc=" + executeStatus);
				throw new Exception("Unable to turn on WAS security." );
			} 

			// Stop WAS
			CommonLogger.log(DEBUG, "Stopping WAS.");
			executeStatus = runCommand(getCommandForStop());

			if (executeStatus != 0) {
				CommonLogger.log(WARN, "Unable to stop WAS, rc="
						+ executeStatus);
				throw new Exception("Unable to stop WAS.");
			} 

			// Start WAS
			CommonLogger.log(DEBUG, "Restarting WAS");
			executeStatus = runCommand(getCommandForStart());

			if (executeStatus != 0) {
				CommonLogger.log(WARN, "Unable to start WAS, rc="
						+ executeStatus);
				throw new Exception("Unable to start WAS.");
			} 

		}
		
		CommonLogger.log(DEBUG, "EXIT enableWASSecurity function");
	}

	protected String[] getCommandForSecurity() {
		// After -f and the script path, wsadmin receives appName, serverName, roleName and
		// userName as positional arguments, so the security script must read them in this order.
		String[] cmdarray = { getWsadmin(), "-f", securityScript, appName,
				serverName, roleName, userName };
		return cmdarray;
	}

	protected String[] getCommandForStart() {
		// startServer and stopServer each get the server name as their only argument.
		String[] cmdarray = { getStartServer(), serverName };
		return cmdarray;
	}

	protected String[] getCommandForStop() {
		String[] cmdarray = { getStopServer(), serverName };
		return cmdarray;
	}

	/**
	 * Get path to the wsadmin script
	 * 
	 * @return The canonical path of the wsadmin script
	 */
	private String getWsadmin() {
		String CanonicalPath = "";
		File path = null;

		// Matches any os.name containing "windows" in any letter case, e.g. "Windows Server 2019";
		// every other OS, e.g. Linux or AIX, gets the .sh scripts.
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			path = new File(wasLocation, win_wsadmin_subfix);
		} else {
			path = new File(wasLocation, unix_wsadmin_subfix);
		}
		
		// If the canonical path cannot be computed, the stack trace is printed and the method
		// returns the empty string it started with.
		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return CanonicalPath;
	}

	/**
	 * Get path to the stopServer script
	 * 
	 * @return The canonical path of the stopServer script
	 */
	private String getStopServer() {
		String CanonicalPath = "";
		File path = null;

		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			path = new File(wasLocation, win_stopServer_subfix);
		} else {
			path = new File(wasLocation, unix_stopServer_subfix);
		}

		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return CanonicalPath;
	}

	/**
	 * Get path to the startServer script
	 * 
	 * @return The canonical path of the startServer script
	 */
	private String getStartServer() {
		String CanonicalPath = "";
		File path = null;

		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			path = new File(wasLocation, win_startServer_subfix);
		} else {
			path = new File(wasLocation, unix_startServer_subfix);
		}
		
		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return CanonicalPath;
	}

	/**
	 * Run command.
	 * 
	 * @param commandList
	 *            - Command to run.
	 * @return The return code of <code>commandList</code>.
	 */
	private int runCommand(String[] commandList) {
		int returnValue = -1;

		try {
			String[] cmdarray = commandList;
			// The script's parent directory becomes the child's working directory, e.g.
			// <wasLocation>/bin; passing null as the environment makes the child inherit this
			// process's environment.
			File setupCmd = new File(cmdarray[0]);
			Runtime runtime = Runtime.getRuntime();

			CommonLogger.log(CommonLogger.LogLevel.INFO, "Executing command :"
					+ getDisplayCommand(cmdarray));
			Process setupProcess = runtime.exec(cmdarray, null, setupCmd
					.getParentFile());

			BufferedInputStream stderrIn = new BufferedInputStream(setupProcess
					.getErrorStream());
			BufferedInputStream stdoutIn = new BufferedInputStream(setupProcess
					.getInputStream());

			BufferedReader stdout = new BufferedReader(new InputStreamReader(
					stdoutIn));
			BufferedReader stderr = new BufferedReader(new InputStreamReader(
					stderrIn));

			try {

				// Wait for the process to complete and retrieve the return code
				while (true) {
					// Drain the child's output so it cannot block on a full pipe
					while (stdoutIn.available() > 0) {
						stdoutIn.read();
					}
					while (stderrIn.available() > 0) {
						stderrIn.read();
					}
					try {
						// exitValue throws IllegalThreadStateException while the child is still
						// running, so the loop drains pending output, retries, and sleeps 200 ms
						// between tries. The drained bytes are discarded, so script output never
						// reaches the log.
						returnValue = setupProcess.exitValue();
						CommonLogger.log(CommonLogger.LogLevel.INFO,
								"The scripting client process returned with exit value: "
										+ returnValue);
						break;
					} catch (IllegalThreadStateException e) {
						// The process is not yet complete
					}

					// Need to pause a while before trying again
					Thread.sleep(200);
				}
			} finally {
				// Runs however the loop ends; if the sleep is interrupted, the child is destroyed
				// while it may still be running.
				stdout.close();
				stderr.close();
				setupProcess.destroy();
			}
		} catch (InterruptedException e) {
			// Interruption or an exec failure is logged and leaves returnValue at -1, which
			// enableWASSecurity treats like any other nonzero exit code.
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Helper method to display a command (that is, string array) nicely.
	 * 
	 * @param cmdarray
	 *            the command to display
	 * 
	 * @return the display strings
	 */
	private String getDisplayCommand(String[] cmdarray) {
		// Appends a space after every element, e.g. {"a", "b"} gives "a b " with a trailing space;
		// the result is used only in runCommand's log line.
		StringBuffer displayCommand = new StringBuffer(64);
		for (int i = 0; i < cmdarray.length; i++) {
			displayCommand.append(cmdarray[i]);
			displayCommand.append(' ');
		}
		return displayCommand.toString();
	}

}
