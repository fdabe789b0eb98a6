/*
 * Installer action that creates a WebSphere Application Server profile by running manageprofiles
 * with -create and then judges the result from the profile's create log. resolveProperties reads
 * the server location, profile name and profile path from installer variables and derives the
 * default template path. getCommandForInstall builds the command from those fields, so
 * resolveProperties has to run first. After the command runs, exitValue is overwritten with the
 * status found in the log. verifyInstallation then turns status 1 into a fatal error. Uninstall is
 * marked as skipped, and its hooks do nothing.
 */
package com.ibm.infosphere.install.product.plugin.appServer.installation.createWasProfileAction;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CreateWasProfile extends AbstractProductInstallAction {
	
	private String wasInstallLocation = "";
	private String profileName = "";
	private String profilePath = "" ;
	private String templatePath = "";
	
	private static final String win_cmd_subfix = "bin\\manageprofiles.bat" ;
	private static final String unix_cmd_subfix = "bin/manageprofiles.sh";
	/**
	 * Read once per instance. It decides between the batch file and the shell script.
	 */
	String osName = System.getProperty("os.name");


	/**
	 * the profile creation log file
	 */
	private File createLogFile;
	
	private final String create_log_suffix = "_create.log";	

	@Override
	protected String[] getCommandForInstall() {
		
		File profileCmd = new File (wasInstallLocation);
		// Any os.name containing "windows" in any letter case selects the batch file. Every other
		// value uses the shell script.
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")){
			/*
			 * the location of the manage-profile batch file
			 */
			profileCmd = new File(wasInstallLocation, win_cmd_subfix);			
		} else {		
			profileCmd = new File(wasInstallLocation, unix_cmd_subfix);			
		}
		String command4Install = profileCmd.getAbsolutePath();
		
		// Example: with location /opt/WAS, name AppSrv01 and path /opt/WAS/profiles/AppSrv01, the
		// array is /opt/WAS/bin/manageprofiles.sh -create -profileName AppSrv01 -profilePath
		// /opt/WAS/profiles/AppSrv01 -templatePath /opt/WAS/profileTemplates/default.
		String[] cmdarray = { command4Install, "-create",
				"-profileName", profileName, "-profilePath",
				profilePath, "-templatePath", templatePath };
		return cmdarray;
	}

	@Override
	protected String[] getCommandForUninstall() {
		return new String[]{""};
	}

	@Override
	protected void performActionAfterActualInstall() throws InstallException {
	    try {
	        /*
	         * locates the manageprofiles\profile_name_create.log
	         */
	        File manageProfilesDir = new File(wasInstallLocation, 
	        	"logs"+File.separator+"manageprofiles");
	        // For profile AppSrv01 the log is expected at
	        // <wasInstallLocation>/logs/manageprofiles/AppSrv01_create.log.
	        createLogFile = new File(manageProfilesDir, profileName+create_log_suffix);
	        
	        if (!createLogFile.exists()){
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Profile Creation log file " 
						+ "\"" + createLogFile.getCanonicalPath() + "\"" 
						+ " does not exist.");
	        	// A missing log is given status 1, the same value checkLog gives a failed
	        	// creation.
	        	exitValue = 1;
	        } else {
		        /*
		         * parses the log file, gets the profile creation status code
		         */

	   			BufferedReader logFile = new BufferedReader( new FileReader(createLogFile) );
	   			try {
	   				// The status in the log, not the process exit code, decides the result. The
	   				// reader is closed even if parsing throws.
	   				exitValue = checkLog( logFile );
	   			} finally {
	   				logFile.close();
	   			}
	        }
	    } catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, 
					e.toString(), e);
			// Any failure here, such as getCanonicalPath throwing or the log being unreadable, is
			// logged with its stack trace and rethrown as nonfatal.
			throw new NonfatalInstallException(e.getMessage());
		}
	}

	@Override
	protected void performActionAfterActualUninstall() throws InstallException {
		return;
	}

	@Override
	protected void performActionBeforeActualInstall() throws InstallException {		
		File profileFolder = new File(profilePath);
		// An existing profile folder only produces an error log entry, and the creation still
		// proceeds.
		if (profileFolder.exists()){
			try {
				CommonLogger.log(CommonLogger.LogLevel.ERROR,
						"The Folder: " + "\"" + 
						profileFolder.getCanonicalPath() + "\"" 
							+ " is not empty, the profile creation may be failed");
			}
			catch (Exception e) {
				// Reached when building the message fails, for example when getCanonicalPath
				// throws IOException.
				throw new NonfatalInstallException (e.getMessage());
			}
		}	
	}

	@Override
	protected void performActionBeforeActualUninstall()
			throws InstallException {
		return;
	}

	@Override
	protected String resolveProductName() {
		return "WebSphere Application Server Profile";
	}

	@Override
	protected String resolveProductVersion() {
		return "";
	}

	@Override
	protected void resolveProperties() {
		wasInstallLocation = VariableManagerProxy.getInstance().getVar("$wasInstallLocation$");
		profileName = VariableManagerProxy.getInstance().getVar("$profileName$");
		profilePath = VariableManagerProxy.getInstance().getVar("$profilePath$");
		// For example, /opt/WAS gives /opt/WAS/profileTemplates/default on Unix.
		templatePath = wasInstallLocation 
			+ File.separator + "profileTemplates" + File.separator + "default";
	}

	@Override
	protected void resolveProperties4Uninstall() {
		// Sets the base-class flag that skips uninstall. The matching uninstall command is a
		// single empty string.
		skipUninstallation = true;

	}

	@Override
	protected String resolveResponseFile() {
		return "";
	}

	@Override
	protected void verifyInstallation(int exitCode) throws InstallException {
		String message = "";
		// The message key is built from the code, for example WASProfileCreation.returnCode.1.
		String key = "WASProfileCreation.returnCode." + exitCode;
		switch (exitCode){
		case 0:
			message = Messages.getFormatted(key, new String[] {profileName});
			
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		// Code 1 includes the create log path in the message, so createLogFile must already be set
		// by performActionAfterActualInstall. Codes other than 0 and 1 produce no message and no
		// exception.
		case 1:
			message = Messages.getFormatted(key, 
					new String[] { profileName, createLogFile.getAbsolutePath() });
			
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			throw new FatalInstallException(message);

		}
	}

	@Override
	protected void verifyUninstallation(int exitCode) throws InstallException {
		return;
	}

	@Override
	protected int getEstimatedTimeToInstall() {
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

	@Override
	public String getInstallStatusMessage() {
		return "Creating WebSphere Application Server profile --" +
			" " +profileName;
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

	/**
	 * Reads lines until the first status marker. INSTCONFSUCCESS gives 0, and INSTCONFFAIL,
	 * INSTCONFFAILED or INSTCONFPARTIALSUCCESS give 1. An empty log, a log without any marker, or
	 * a read error leaves the default of 1. A line with INSTCONFPARTIALSUCCESS does not match the
	 * success test, because PARTIAL splits the INSTCONFSUCCESS text.
	 */
	private int checkLog(BufferedReader logFile) {
		int instComplete = 1;

		try {
			String logLine;
			while ((logLine = logFile.readLine()) != null) {
				if (logLine.indexOf("INSTCONFSUCCESS") >= 0) {
					instComplete = 0;
					break;
				} else if (logLine.indexOf("INSTCONFFAIL") >= 0
						|| logLine.indexOf("INSTCONFFAILED") >= 0
						|| logLine.indexOf("INSTCONFPARTIALSUCCESS") >= 0) {
					instComplete = 1;
					break;
				}
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR,"Error occurs during parsing the log file of profile", e);
		}
		return instComplete;
	}
	

}
