/*
 * Deploys a web application into a WebSphere Application Server profile by running wsadmin with
 * Jython scripts, then asks wsadmin for the cell name. During install, resolveProperties reads the
 * install variables and saves four of them as locale variables; resolveProperties4Uninstall reads
 * only those four back, so uninstall depends on install having stored them. getCommandForInstall
 * and getCommandForUninstall return wsadmin argument arrays, and verifyInstallation turns the
 * install exit code into a logged message or an InstallException. After install,
 * performActionAfterActualInstall runs a third wsadmin script itself, parses its output for the
 * cell name and publishes it as WAS_CELL_NAME.
 */
package com.ibm.infosphere.install.product.plugin.common.wasAppDeployment;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class WasAppDeployment extends AbstractProductInstallAction {

	public static String productAbbr = "WAS";

	private String wasLocation = "";
	private String webAppLocation = "";
	private String appName = "";
	private String logFile = "";
	private String productName = "WebSphere Application Server";
	private String productVersion = "";
	private String installScript = "";
	private String uninstallScript = "";
	private String getCellScript = "";
	private String serverName = "";
	private String contextRoot = "";
	/**
	 * Read once when the object is built; the wsadmin helper matches it case-insensitively against
	 * "windows" to choose the .bat or .sh script.
	 */
	private String osName = System.getProperty("os.name");
	
	/**
	 * Resolved against wasLocation, so the profile directory AppSrv01 is fixed in the path.
	 */
	private static final String win_wsadmin_subfix = "profiles\\AppSrv01\\bin\\wsadmin.bat";
	private static final String unix_wsadmin_subfix = "profiles/AppSrv01/bin/wsadmin.sh";
	
	/**
	 * Keys under which install-time values are saved, so that the uninstall step can read them
	 * back without the original install variables.
	 */
	static final String IA_VAR_WasLocation = "$WasAppDeployment_wasLocation$";
	static final String IA_VAR_LogFile = "$WasAppDeployment_logFile$";
	static final String IA_VAR_UninstallScript = "$WasAppDeployment_uninstallScript$";
	static final String IA_VAR_AppName = "$WasAppDeployment_appName$";

	@Override
	protected void resolveProperties() {
		this.wasLocation = getVariableManager().getVar("$wasLocation$");
		this.webAppLocation = getVariableManager().getVar("$webAppLocation$");
		this.appName = getVariableManager().getVar("$appName$");
		this.logFile = getVariableManager().getVar("$logFile$");
		this.productName = getVariableManager().getVar("$productName$");
		this.productVersion = getVariableManager().getVar("$productVersion$");
		// This assigns the static field, so the value read here is seen by every instance of the
		// class.
		this.productAbbr = getVariableManager().getVar("$productAbbr$");
		this.installScript = getVariableManager().getVar("$installScript$");
		this.uninstallScript = getVariableManager().getVar("$uninstallScript$");
		this.getCellScript = getVariableManager().getVar("$getCellScript$");
		this.serverName = getVariableManager().getVar("$serverName$");
		this.contextRoot = getVariableManager().getVar("$contextRoot$");
		
		// Only these four values are carried over; they are exactly what getCommandForUninstall
		// and the wsadmin path need.
		VariableManagerProxy.getInstance().setLocaleVar(
	        IA_VAR_WasLocation, this.wasLocation);
		VariableManagerProxy.getInstance().setLocaleVar(
		    IA_VAR_LogFile, this.logFile);
		VariableManagerProxy.getInstance().setLocaleVar(
		    IA_VAR_UninstallScript, this.uninstallScript);
		VariableManagerProxy.getInstance().setLocaleVar(
		    IA_VAR_AppName, this.appName);
	}

	@Override
	protected void resolveProperties4Uninstall()
	{
		  // The other fields keep their initial values during uninstall, so productName stays
		  // "WebSphere Application Server" and productVersion stays empty.
		  this.wasLocation = VariableManagerProxy.getInstance().getVar(
		    IA_VAR_WasLocation);
		  this.logFile = VariableManagerProxy.getInstance().getVar(
		    IA_VAR_LogFile);
		  this.uninstallScript = VariableManagerProxy.getInstance().getVar(
		    IA_VAR_UninstallScript);
		  this.appName = VariableManagerProxy.getInstance().getVar(
		    IA_VAR_AppName);
	}
	
	@Override
	protected String[] getCommandForInstall() {
		// The regex replacement doubles every backslash in the archive path, e.g. C:\apps\web.war
		// is passed as C:\\apps\\web.war; the script receives path, appName, serverName and
		// contextRoot in that order.
		String[] cmdarray = { getWsadmin(), "-conntype", "NONE", "-lang", "jython", "-tracefile", this.logFile, "-f", this.installScript, this.webAppLocation.replaceAll("\\\\", "\\\\\\\\"), this.appName, this.serverName, this.contextRoot};
		return cmdarray;
	}
	
	@Override
	protected String[] getCommandForUninstall() {
		// The uninstall script receives only the application name as its argument.
		String[] cmdarray = { getWsadmin(), "-conntype", "NONE", "-lang", "jython", "-tracefile", this.logFile, "-f", this.uninstallScript, this.appName };
		return cmdarray;
	}
	
	protected String[] getCommandForCell() {
		// Unlike the install and uninstall commands, no -lang or -tracefile option is passed here.
		String[] cmdarray = { getWsadmin(), "-conntype", "NONE", "-f", this.getCellScript };
		return cmdarray;
	}
	
    @Override
    protected void performActionAfterActualInstall() {
    	CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Before exeucting command to get WAS cell name.");
    	// getCellName returns an empty string when the command fails or prints nothing, and that
    	// empty value is still stored.
    	String cellName = getCellName();
    	VariableManagerProxy.getInstance().setVar("WAS_CELL_NAME", cellName, "IA");
    	CommonLogger.log(CommonLogger.LogLevel.INFO, "The WAS cell name obtained is : " + cellName);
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
    	return this.productName;
    }

    @Override
    protected String resolveProductVersion() {
    	return this.productVersion;
    }

    @Override
    protected String resolveResponseFile() {
    	return this.logFile;
    }

    /**
     * Only codes 0 and 1 are looked up under "WASAppDeployment.returnCode.<code>" and logged. Any
     * other code is logged as an error and thrown as an InstallException.
     */
    @Override
    public void verifyInstallation(int exitCode) throws InstallException {
    	String message = null;
    	// For example exit code 1 looks up "WASAppDeployment.returnCode.1", formatted with the
    	// product name and log file path.
    	String key = "WASAppDeployment.returnCode." + exitCode;
	    String[] arguments = { productName, logFile };
        
	    switch (exitCode) {
	    case 0: // success
	        message = Messages.getFormatted(key, arguments);
	        CommonLogger.log(CommonLogger.LogLevel.INFO, message);
	        break;
	    case 1: // warnings
	        message = Messages.getFormatted(key, arguments);
	        CommonLogger.log(CommonLogger.LogLevel.WARN, message);
	        break;
	    default: // errors
	    	// The error text is built inline rather than from the message resources, since only
	    	// codes 0 and 1 have keys.
	    	message = "Deployment of " + productName + " failed with exit code " + exitCode + ". See " + logFile + " for details.";
	    	CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
	    	throw new InstallException(message);
	    }
    }

    @Override
    protected void verifyUninstallation(int exitCode) throws InstallException {
    }
    
	private String getWsadmin() {
		String CanonicalPath = "";
		File path;
		// For example an os.name of "Windows Server" selects wsadmin.bat, while "Linux" selects
		// wsadmin.sh.
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			path = new File(this.wasLocation, win_wsadmin_subfix);
		else
			path = new File(this.wasLocation, unix_wsadmin_subfix);
		try {
			// If canonicalisation fails, the stack trace is printed and an empty path is returned,
			// which later makes process launch fail.
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CanonicalPath;
	}

	private String getCellName() {
		String cellName = "";
		try {
			String[] cmdarray = getCommandForCell();
			File setupCmd = new File(cmdarray[0]);
			Runtime runtime = Runtime.getRuntime();
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Executing command :" + getDisplayCommand(cmdarray));
			// The process runs with the wsadmin bin directory as its working directory and
			// inherits the installer's environment.
			Process setupProcess = runtime.exec(cmdarray, null, setupCmd.getParentFile());
			BufferedInputStream stderrIn = new BufferedInputStream(setupProcess.getErrorStream());
			BufferedInputStream stdoutIn = new BufferedInputStream(setupProcess.getInputStream());
			BufferedReader stdout = new BufferedReader(new InputStreamReader(stdoutIn));
			BufferedReader stderr = new BufferedReader(new InputStreamReader(stderrIn));
			String line = null;
			try {
				int returnValue = -1;
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so the loop polls every 200 ms until it ends.
				while (true) {
					try {
						returnValue = setupProcess.exitValue();
						CommonLogger.log(CommonLogger.LogLevel.INFO, "The scripting client process returned with exit value: " + returnValue);
						break;
					} catch (IllegalThreadStateException ex) {
						Thread.sleep(200);
					} finally {
						// Consume the output streams; the cell name is taken from the last line after ':'.
						while (stdout.ready() && (line = stdout.readLine()) != null) {
							// Each line overwrites the previous value, so the result comes from
							// the last line read; "Cell: node1Cell" gives " node1Cell" with the
							// leading space kept, and a line without ':' is kept whole.
							cellName = line.substring(line.lastIndexOf(":") + 1, line.length());
						}
						// Standard error is read and discarded, only so that its buffer is
						// emptied.
						while (stderr.ready() && (line = stderr.readLine()) != null) {
						}
					}
				}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					// Runs whether or not reading failed, releasing both streams and ending the
					// process.
					stdout.close();
					stderr.close();
					setupProcess.destroy();
				}
			} catch (InterruptedException ex) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, ex.getMessage());
				ex.printStackTrace();
			} catch (IOException ex1) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, ex1.getMessage());
				ex1.printStackTrace();
			}
		return cellName;
	}
	
    private String getDisplayCommand(String[] cmdarray) {
    	// Used only for logging; every element, including the last, is followed by a space.
    	StringBuffer displayCommand = new StringBuffer(64);
    	for (int i = 0; i < cmdarray.length; ++i) {
    	    displayCommand.append(cmdarray[i]);
    	    displayCommand.append(' ');
    	}
    	return displayCommand.toString();
        }

	@Override
	public String getInstallStatusMessage() {
        // The same fixed text is shown for both install and uninstall.
        return "Warehouse Web Console";
    }

	@Override
	public String getUninstallStatusMessage() {
        return "Warehouse Web Console";
    }
	
	@Override
	protected int getEstimatedTimeToInstall() {
		// The same estimate is returned for install, replace and uninstall.
		return 1000;
	}

	@Override
	protected int getEstimatedTimeToReplace() {
		return 1000;
	}

	@Override
	protected int getEstimatedTimeToUninstall() {
		return 1000;
	}

}
