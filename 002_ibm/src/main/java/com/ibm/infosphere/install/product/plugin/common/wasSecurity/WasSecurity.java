/*
 * Either only starts the WebSphere Application Server, or turns on its security and then restarts
 * it. The @Install method enableWASSecurity first loads its settings through resolveProperties,
 * then runs each step as an external script through runCommand. runCommand launches the script
 * from its own bin directory, hands stdout and stderr to StreamLogger threads, and polls until the
 * process exits. The steps run in a fixed order, and the first non-zero result stops the sequence
 * with a NonfatalInstallException. Each script path is built from wasLocation and the fixed
 * AppSrv01 profile, choosing the .bat or .sh form from os.name.
 */
package com.ibm.infosphere.install.product.plugin.common.wasSecurity;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.StreamLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class WasSecurity extends AbstractPluginAction {

    private String wasLocation = "";
    private String appName = "";
    private String logFile = "";

    private String securityScript = "";
    private String serverName = "";
    private String roleName = "";
    private String userName = "";
    /**
     * Kept as a string: only "true", in any letter case, selects the start-only path.
     */
    private String startWASOnly = "";

    private String osName = System.getProperty("os.name");
    private static final String win_wsadmin_subfix = "profiles\\AppSrv01\\bin\\wsadmin.bat";
    private static final String win_startServer_subfix = "profiles\\AppSrv01\\bin\\startServer.bat";
    private static final String win_stopServer_subfix = "profiles\\AppSrv01\\bin\\stopServer.bat";
    private static final String unix_wsadmin_subfix = "profiles/AppSrv01/bin/wsadmin.sh";
    private static final String unix_startServer_subfix = "profiles/AppSrv01/bin/startServer.sh";
    private static final String unix_stopServer_subfix = "profiles/AppSrv01/bin/stopServer.sh";

    @Override
    public String getInstallStatusMessage() {
        // Returns an empty string until resolveProperties has run.
        return this.appName;
    }

    @Override
    public String getUninstallStatusMessage() {
        return this.appName;
    }

    /**
     * Called at the start of enableWASSecurity, so before that every field holds its empty
     * default.
     */
    protected void resolveProperties() {

        this.wasLocation = getVariableManager().getVar("$wasLocation$");
        this.appName = getVariableManager().getVar("$appName$");
        this.logFile = getVariableManager().getVar("$logFile$");

        this.securityScript = getVariableManager()
                .getVar("$securityScript$");
        this.serverName = getVariableManager().getVar("$serverName$");
        this.roleName = getVariableManager().getVar("$roleName$");
        this.userName = getVariableManager().getVar("$userName$");
        this.startWASOnly = getVariableManager().getVar("$startWASOnly$");

        CommonLogger.log(DEBUG, "wasLocation="
                + this.wasLocation);
        CommonLogger.log(DEBUG, "appName="
                + this.appName);

        CommonLogger.log(DEBUG, "logFile="
                + this.logFile);
        CommonLogger.log(DEBUG,
                "securityScript=" + this.securityScript);
        CommonLogger.log(DEBUG,
                "serverName=" + this.serverName);
        CommonLogger.log(DEBUG, "roleName="
                + this.roleName);
        CommonLogger.log(DEBUG, "userName="
                + this.userName);
        CommonLogger.log(DEBUG, "startWASOnly="
                + this.startWASOnly);

    }

    @Install
    public void enableWASSecurity() throws NonfatalInstallException {

        CommonLogger.log(DEBUG, "ENTER enableWASSecurity function");
        int executeStatus = -1;

        resolveProperties();

        // "TRUE" or "True" also match; any other value, including an empty one, takes the security
        // path.
        if (startWASOnly.equalsIgnoreCase("true")) {
        	// Only start WAS; the security script is not run.
            CommonLogger.log(DEBUG,"Starting WAS.");
        	
            executeStatus = runCommand(getCommandForStart());
            if (executeStatus != 0) {
            	CommonLogger.log(WARN,"Unable to start WAS, rc=" + executeStatus);
            	throw new NonfatalInstallException("Unable to start WAS.");
            }
        }
        else {
            CommonLogger.log(INFO,"Attempting to turn on WAS security");
            CommonLogger.log(DEBUG,"Running security script.");
        	
            // The order is script, then stop, then start, so the server is running again
            // afterwards. A failed step skips the rest, and runCommand's -1 on a launch or wait
            // failure also counts as a failure.
            executeStatus = runCommand(getCommandForSecurity());
            if (executeStatus != 0) {
            	CommonLogger.log(WARN,"Unable to turn on WAS security, rc=" + executeStatus);
            	throw new NonfatalInstallException("Unable to turn on WAS security.");
            }

            CommonLogger.log(DEBUG,"Stopping WAS.");
            executeStatus = runCommand(getCommandForStop());
            if (executeStatus != 0) {
            	CommonLogger.log(WARN,"Unable to stop WAS, rc=" + executeStatus);
            	throw new NonfatalInstallException("Unable to stop WAS.");
            }

            CommonLogger.log(DEBUG,"Restarting WAS");
            executeStatus = runCommand(getCommandForStart());
            if (executeStatus != 0) {
            	CommonLogger.log(WARN,"Unable to start WAS, rc=" + executeStatus);
            	throw new NonfatalInstallException("Unable to start WAS.");
            }
        }
        
        CommonLogger.log(DEBUG, "EXIT enableWASSecurity function");
    }

    protected String[] getCommandForSecurity() {
		// The security script receives appName, serverName, roleName and userName as positional
		// arguments in this order.
		String[] cmdarray = { getWsadmin(), "-f", this.securityScript,
				this.appName, this.serverName, this.roleName, this.userName };
		return cmdarray;
	}

    protected String[] getCommandForStart() {
		// The server name is the only argument given to the start and stop scripts.
		String[] cmdarray = { getStartServer(), this.serverName };
		return cmdarray;
	}

    protected String[] getCommandForStop() {
		String[] cmdarray = { getStopServer(), this.serverName };
		return cmdarray;
	}
    
	/**
	 * Same path rule as the start and stop helpers: the OS check picks the .bat or .sh form, and
	 * an IOException yields an empty path.
	 */
	private String getWsadmin() {
		String CanonicalPath = "";
		File path;
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			path = new File(this.wasLocation, win_wsadmin_subfix);
		else
			path = new File(this.wasLocation, unix_wsadmin_subfix);
		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CanonicalPath;
	}

	private String getStopServer() {
		String CanonicalPath = "";
		File path;
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			path = new File(this.wasLocation, win_stopServer_subfix);
		else
			path = new File(this.wasLocation, unix_stopServer_subfix);
		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CanonicalPath;
	}
	
	private String getStartServer() {
		String CanonicalPath = "";
		File path;
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			path = new File(this.wasLocation, win_startServer_subfix);
		else
			path = new File(this.wasLocation, unix_startServer_subfix);
		try {
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CanonicalPath;
	}
	

	private int runCommand(String[] commandList) {
		int returnValue = -1;
		try {
			String[] cmdarray = commandList;
            // The script's parent directory becomes the working directory of the child process.
            File setupCmd = new File(cmdarray[0]);
            Runtime runtime = Runtime.getRuntime();
            CommonLogger.log(CommonLogger.LogLevel.INFO, "Executing command :" + getDisplayCommand(cmdarray));
            Process setupProcess = runtime.exec(cmdarray, null, setupCmd.getParentFile());
            BufferedInputStream stderrIn = new BufferedInputStream(setupProcess.getErrorStream());
            BufferedInputStream stdoutIn = new BufferedInputStream(setupProcess.getInputStream());
            BufferedReader stdout = new BufferedReader(new InputStreamReader(stdoutIn));
            BufferedReader stderr = new BufferedReader(new InputStreamReader(stderrIn));
			// Start threads to re-direct the outputs to the log.
			StreamLogger outLogger = new StreamLogger(stdout, "WAS Operation");
			StreamLogger errLogger = new StreamLogger(stderr, "WAS Operation");
	        outLogger.start();
	        errLogger.start();
            
            // exitValue throws IllegalThreadStateException until the process ends, so the loop
            // sleeps 200 ms between checks.
            try {
                while (true) {
                    try {
                        returnValue = setupProcess.exitValue();
                        CommonLogger.log(CommonLogger.LogLevel.INFO, "The scripting client process returned with exit value: " + returnValue);
                        break;
                    } catch (IllegalThreadStateException ex) {
                        Thread.sleep(200);
                    }
                }
            } catch (Throwable ex) {
            	throw ex;
            } 
            finally {
            	// Both logger threads are stopped and the process destroyed on every path out of
            	// the wait loop.
            	outLogger.exit();
            	errLogger.exit();
                setupProcess.destroy();
            }
        } catch (InterruptedException ex) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex1) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, ex1.getMessage());
            ex1.printStackTrace();
        }
		// This stays -1 if an exception occurred before an exit value was read.
		return returnValue;
	}

    private String getDisplayCommand(String[] cmdarray) {
    	// Used only for the log line; each argument is followed by a space, including the last.
    	StringBuffer displayCommand = new StringBuffer(64);
    	for (int i = 0; i < cmdarray.length; ++i) {
    	    displayCommand.append(cmdarray[i]);
    	    displayCommand.append(' ');
    	}
    	return displayCommand.toString();
    }
}
