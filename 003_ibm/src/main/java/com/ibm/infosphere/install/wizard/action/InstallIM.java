package com.ibm.infosphere.install.wizard.action;

import com.ibm.dwe.install.win32.Shell;
import com.ibm.infosphere.install.util.action.EnhancedExecuteTargetFile;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Overview: what this class will do: <br/>
 * This class will invoke the processcmd method of EnhancedExecuteTarget File
 * with arguments to install the Installation Manager, then records its
 * location and registry path in installer variables. <br/>
 * Uninstallation of this object does nothing.
 * 
 */
@SuppressWarnings("serial")
public class InstallIM extends EnhancedExecuteTargetFile {
	// Get the operating system dependent path separator character
	static String fileSep = File.separator;

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		// The admin flag decides which Installation Manager launcher and ini file are used.
		super.setCmdToExec(populateCmdArray(ip));
		super.install(ip);
		
		// IIM_LOCATION and IM_REGISTRY_PATH are set below whatever validate returns.
		validate(ip);
		String installRegistryPath = "";
		String imInstallLoc = DetectIim.getImLocation(ip);
		
		// An admin gets the common app data folder on Windows and /var/ibm/InstallationManager
		// elsewhere. Other users get their own app data folder, or the same path under USER_HOME,
		// e.g. /home/u/var/ibm/InstallationManager.
		if (!fileSep.equalsIgnoreCase("/")) {
			// If the Operating system is Windows
			String comAppDataPath = "";
		    if(VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")){
		    	comAppDataPath = Shell.getInstance().getCommonAppData();
		    }else{
		    	comAppDataPath = Shell.getInstance().getAppData();
		    }
		    installRegistryPath = comAppDataPath + fileSep + "IBM" + fileSep + "Installation Manager";
		} else {
		    if(VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")){
		    	installRegistryPath = "/var/ibm/InstallationManager";
		    }else{
		    	installRegistryPath = VariableManagerProxy.getInstance().getVar("$USER_HOME$") + "/var/ibm/InstallationManager"; 
		    }
		}
		// InstallEclipseFeatures builds its launcher path from IIM_LOCATION.
		ip.setVariable("IIM_LOCATION", imInstallLoc);
		ip.setVariable("IM_REGISTRY_PATH", installRegistryPath);		
	}
	
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	/*
	 * Get install status Message
	 */
	@Override
	public String getInstallStatusMessage() {
		return "Installing Installation Manager...";
	}

	/*
	 * Get uninstall status Message
	 */
	@Override
	public String getUninstallStatusMessage() {
		return "Uninstalling Installation Manager...";
	}

	/*
	 * Validate that the Installation Manager install is successful or not
	 */
	private boolean validate(InstallerProxy ip) {
		// Validate if the Exit code has an error
		if (!(ip.substitute("$CC_EXIT_CODE$")).equals("0")) {

			return false;
		}
		return true;
	}

	/*
	 * Populate the Command array for executing the IM command
	 */
	private String[] populateCmdArray(InstallerProxy ip) {
		// Three slots: launcher, --launcher.ini, ini file. Admin uses installc on Windows and
		// install elsewhere, with silent-install.ini. Non-admin uses userinst on every OS, with
		// user-silent-install.ini.
		String cmdArray[] = new String[3];
		if(VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")){
			if (!fileSep.equalsIgnoreCase("/")) {
				// If the Operating system is Windows
				cmdArray[0] = ip.substitute("$EXTRACTOR_DIR$") + fileSep
						+ "InstallationManager" + fileSep + "installc";
			} else {
				cmdArray[0] = ip.substitute("$EXTRACTOR_DIR$") + fileSep
						+ "InstallationManager" + fileSep + "install";
			}
			cmdArray[2] = "silent-install.ini";
		}else{
			cmdArray[0] = ip.substitute("$EXTRACTOR_DIR$") + fileSep
					+ "InstallationManager" + fileSep + "userinst";
			cmdArray[2] = "user-silent-install.ini";
		}
		cmdArray[1] = "--launcher.ini";
		return cmdArray;
	}
}
