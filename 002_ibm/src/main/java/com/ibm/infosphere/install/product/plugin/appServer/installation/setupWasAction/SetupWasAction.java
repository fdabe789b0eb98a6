package com.ibm.infosphere.install.product.plugin.appServer.installation.setupWasAction;

import com.ibm.infosphere.install.rule.CheckingWhetherSolaris9;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs the WebSphere Application Server installer and uninstaller silently. On Windows the post
 * steps read the installer's own log to set exitValue to 0 (success), 1 (failure) or 2 (partial
 * success), the same codes verifyInstallation and verifyUninstallation handle.
 */
public class SetupWasAction extends AbstractProductInstallAction {

    private String command4Install = "";// the location of 'install.exe' or 'install'
    private String command4Uninstall = ""; // the location of 'uninstall.exe' or 'uninstall'
    private String responseFile = "";
    private String logFile4Install = ""; // the location of the install.log file
    private String logFile4Uninstall = "";// the location of the uninstall.log
    		// file
    private String productName = "WebSphere Application Server";
    private String productVersion = "7.0.0.0";

    private static final String win_inst_subfix = "WAS\\install.exe";
    private static final String win_unin_subfix = "uninstall\\uninstall.exe";
    private static final String unix_inst_subfix = "WAS/install";
    private static final String unix_unin_subfix = "uninstall/uninstall";

    private static final String win_instlog_subfix = "logs\\install\\log.txt";
    private static final String win_uninlog_subfix = "logs\\uninstall\\log.txt";

    String osName = System.getProperty("os.name"); // get the name of the operating system
    static final String IA_VAR_command4Uninstall = "$command4Uninstall$";
    static final String IA_VAR_logFile4Uninstall = "$logFile4Uninstall$";

    @Override
    protected String[] getCommandForInstall() {
	// Make a directory object to manipulate the value of command4Install
	File setupCmd = new File(command4Install);

	// Case-insensitive match on os.name; any other OS gets the Unix-style relative paths.
	if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) { // Microsoft Windows
	    setupCmd = new File(command4Install, win_inst_subfix);
	} else {
	   setupCmd = new File(command4Install, unix_inst_subfix);
	}
	// Overwrites the field with the joined path, so a second call without resolveProperties in
	// between joins the suffix again, e.g. "/opt/inst" becomes "/opt/inst/WAS/install", then
	// "/opt/inst/WAS/install/WAS/install".
	command4Install = setupCmd.getAbsolutePath();

	// The response file must directly follow "-options".
	String[] cmdarray = { command4Install, "-options", responseFile,
		"-silent" };
	return cmdarray;

    }

    @Override
    protected String[] getCommandForUninstall() {

	// Make a directory object to manipulate the value of command4Uninstall
	File setupCmd = new File(command4Uninstall);

	if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) { // Microsoft Windows
	    setupCmd = new File(command4Uninstall, win_unin_subfix);
	} else {
	    setupCmd = new File(command4Uninstall, unix_unin_subfix);
	}
	command4Uninstall = setupCmd.getAbsolutePath();

	String[] cmdarray = { command4Uninstall, "-silent" };
	return cmdarray;

    }

    @Override
    protected void performActionAfterActualInstall()
	    throws NonfatalInstallException {
	// Check the log file to determine if the installation is successful or
	// not

	if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) { // Microsoft Windows System
	    try {
		// The path is rebuilt from $was.installLocation$ rather than taken from logFile4Install.
		// On non-Windows systems exitValue is left as it was.
		File fLog = new File(VariableManagerProxy.getInstance()
			.getVar("$was.installLocation$"), win_instlog_subfix);

		if (!fLog.exists()) {
		    CommonLogger
			    .log(CommonLogger.LogLevel.ERROR,
				    "WAS installation log file \"" + fLog.getName()
					    + " does not exist.");
		    // A missing log counts as failure, the same code checkLog returns when no marker is
		    // found.
		    exitValue = 1;
		} else {
		    // Scan the content of the log file for the result
		    BufferedReader logFile = new BufferedReader(new FileReader(fLog));
		    	try {
		    	    exitValue = checkLog(logFile);
		    	} finally {
		    	    logFile.close();
		    	}
		    }
		} catch (Exception e) {
		    // Any exception, including one from resolving the variable, is logged with its cause
		    // and rethrown as non-fatal.
		    CommonLogger
		    		    .log(CommonLogger.LogLevel.ERROR,
		    			    String.valueOf(e.getCause() != null ? e.getCause() : e), e);
		    throw new NonfatalInstallException(e.getMessage());
		}
	}

    }

    @Override
    protected void performActionAfterActualUninstall()
	    throws NonfatalInstallException {

	// Check the log file to determine if the uninstallation is successful
		// or
	// not

	if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) { // Microsoft Windows System
	    try {
			File fLog = new File(VariableManagerProxy.getInstance()
					.getVar("$was.installLocation$"), win_uninlog_subfix);
	
			if (!fLog.exists()) {
			    CommonLogger
				    .log(CommonLogger.LogLevel.ERROR,
					    "WAS uninstallation log file \"" + fLog.getName()
						    + " does not exist.");
			    exitValue = 1;
			} else {
				// Scan the content of the log file for the result
			    BufferedReader logFile = new BufferedReader(new FileReader(fLog));
			    try {
			        exitValue = checkLog(logFile);
			    } finally {
			        logFile.close();
			    }
			}
	
	    } catch (Exception e) {
			CommonLogger
					.log(CommonLogger.LogLevel.ERROR,
						String.valueOf(e.getCause() != null ? e.getCause() : e), e);
			throw new NonfatalInstallException(e.getMessage());
		}
	}

    }

    @Override
    protected void performActionBeforeActualInstall() throws InstallException {
	// If operating system is AIX remove the lock file being used. 
	if (osName.matches(".*AIX.*")) { // Aix System
	    removeLockingFile();
	}
    }

    @Override
    protected void performActionBeforeActualUninstall() {
	// If operating system is AIX remove the lock file being used.
	if (osName.matches(".*AIX.*")) { // Aix System
	    removeLockingFile();
	}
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
    protected void verifyInstallation(int exitCode) throws InstallException {

		String message = null;
		// The message key carries the exit code, e.g. exit code 2 gives "WASSetup.errorCode.2".
		// Codes other than 0, 1 and 2 log nothing and do not abort.
		String key = "WASSetup.errorCode." + exitCode;
		
			switch (exitCode) {
		
			case 0:
			    message = Messages.getFormatted(key);
			    CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			    break;
			    
			//  The Errorlevel is "1",fail 
			case 1:
			    message = Messages.getFormatted(key,
				    new String[] { logFile4Install });
			    CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			    // Only code 1 aborts the installation.
			    throw new FatalInstallException(message);
		
			//  The Errorlevel is "2", partial success:
			//  only a warning is logged, the installation is not aborted
			case 2:
			    message = Messages.getFormatted(key,
				    new String[] { logFile4Install });
			    CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			    break;
		
			default:
			    break;
		}

    }

    @Override
    protected void verifyUninstallation(int exitCode) throws InstallException {
    	
		String message = null;
		String key = "WASSetup.uninstall.errorCode." + exitCode;
		
			switch (exitCode) {
		
			case 0:
			    message = Messages.getFormatted(key);
			    CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			    break;
			    
			//   The Errorlevel is "1",fail 
			case 1:
			    message = Messages.getFormatted(key,
				    new String[] { logFile4Uninstall });
			    CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			    throw new FatalInstallException(message);
		
			//   The Errorlevel is "2", partial success:
			//   only a warning is logged, the uninstallation is not aborted
			case 2:
			    message = Messages.getFormatted(key,
				    new String[] { logFile4Uninstall });
			    CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			    break;
		
			default:
			    break;
			}

    }

    @Override
    protected int getEstimatedTimeToInstall() {
    	// Install is weighted five times the replace and uninstall estimates.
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
		//  On Solaris 9 run the Was32 installer instead.
	    if(CheckingWhetherSolaris9.isSolaris9()){
			// On Solaris 9 the installer base directory is the Was32 folder under the launch
			// directory instead of $command4Install$.
			command4Install = VariableManagerProxy.getInstance().getVar(
				"$INSTALLER_LAUNCH_DIR$$/$Was32");
	    }else{
			command4Install = VariableManagerProxy.getInstance().getVar(
				"$command4Install$");
	    }
	    command4Uninstall = VariableManagerProxy.getInstance().getVar(
		    "$command4Uninstall$");
	    responseFile = VariableManagerProxy.getInstance().getVar(
		    "$responseFile$");
	    logFile4Install = VariableManagerProxy.getInstance().getVar(
		    "$was.installLocation$$/$logs$/$install$/$log.txt");
	    logFile4Uninstall = VariableManagerProxy.getInstance().getVar(
		    "$was.installLocation$$/$logs$/$uninstall$/$log.txt");
	    productName = VariableManagerProxy.getInstance().getVar(
		    "$productName$");
	    productVersion = VariableManagerProxy.getInstance().getVar(
		    "$productVersion$");
	    // Saves the uninstall command and log path as variables so resolveProperties4Uninstall can
	    // read them back when uninstalling. This must follow the assignments above.
	    VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_command4Uninstall, command4Uninstall);
	    VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_logFile4Uninstall, logFile4Uninstall);
    }

    @Override
	protected void resolveProperties4Uninstall() {
		// Only these two fields are restored; the others keep their initial values during
		// uninstall.
		command4Uninstall = VariableManagerProxy.getInstance().getVar(
		IA_VAR_command4Uninstall);
		logFile4Uninstall = VariableManagerProxy.getInstance().getVar(
		IA_VAR_logFile4Uninstall);
    }

    private void removeLockingFile() {
	CommonLogger.log(CommonLogger.LogLevel.INFO,
		"Performing AIX lock file check.");
	File aixLockFile = new File("/tmp/.aix_ISMP_lock____");
	// Deletion is only attempted when the file exists. A failed delete is not logged.
	if (aixLockFile.exists() && aixLockFile.delete()) {
	    CommonLogger.log(CommonLogger.LogLevel.INFO,
		    "AIX lock file deleted.");
	}
    }
    
	 /**
	  * The first line holding any marker decides the result. The success text must match exactly,
	  * including the spaces after the commas. Returns 1 when no marker is found or reading fails.
	  */
	 private int checkLog(BufferedReader logFile) {
			int instComplete = 1;// initializing exit code to 1; this will not change unless the installation is successful
			try {
	
			    String logLine;
			    while ((logLine = logFile.readLine()) != null) {
					// Here if the logLine contains [ISMPLogSuccessMessageAction, msg1,INSTCONFSUCCESS]
					// we will consider the installation is successful and exit flag will be set as "0"
					if (logLine.indexOf("ISMPLogSuccessMessageAction, msg1, INSTCONFSUCCESS") >= 0) {
					    instComplete = 0;
					    break;
					}
					else{
						// if the line contains [INSTCONFFAIL] or [INSTCONFFAILED] then installation has been failed
						if ((logLine.indexOf("INSTCONFFAIL") >= 0)
							|| (logLine.indexOf("INSTCONFFAILED") >= 0)) {
							instComplete = 1;
							break;
						}
						else{
							// if the line contains [INSTCONFPARTIALSUCCESS] 
							// then mark this as "2" which means the installation was partial successful, meaning there were some error during the installation
							// the codes below marks "2" only in the case that the
							// the previous line doesn't contains the error code
							if ((logLine.indexOf("INSTCONFPARTIALSUCCESS") >= 0)){
								instComplete = 2;
								break;
							}
						}
					}
			    }
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
	    	return instComplete;
	
	    }

}
