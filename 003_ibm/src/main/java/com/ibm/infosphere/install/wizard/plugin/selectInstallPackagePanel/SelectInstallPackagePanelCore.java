/*
 * Decides whether the package-selection page is needed and, on continue, writes the chosen profile
 * id, shell-share flag and shared install location to installer variables. initial scans the
 * existing package list for the current install directory to detect a modify run. okToContinue
 * takes values from the panel model in interactive mode, or from recorded variables in silent
 * mode. In either mode it refuses a shell-shared install under a default-named profile.
 */
package com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

public class SelectInstallPackagePanelCore implements CorePanel, Observer {

	private static String fileSep = File.separator;
	
    private SelectInstallPackagePanel panel;
    
    /**
     * Read once, at construction; initial trims entries in place and treats the entry just before
     * a matching location as that location's profile id.
     */
    private String[] installedPkgs = VariableManagerProxy.getInstance().getVar("$EXISTING_PKGS$").split(",");
    
    public SelectInstallPackagePanelCore(SelectInstallPackagePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean initial() {
    	// Worked case: with USER_INSTALL_DIR /opt/is and an existing list "GroupA, /opt/is/ds",
    	// entry 1 trims to /opt/is/ds and matches in any case, so PROFILE_ID becomes GroupA and
    	// MODIFY becomes true.
    	String dstdioLocation = (VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep + "ds").trim();
    	boolean modify = false;
    	
    	for( int i = 0; i < installedPkgs.length; i++){
    		installedPkgs[i] = installedPkgs[i].trim();
    		if (dstdioLocation.equalsIgnoreCase(installedPkgs[i])) {
    			modify = true;
    			VariableManagerProxy.getInstance().setVar("PROFILE_ID", installedPkgs[i-1]);
    			VariableManagerProxy.getInstance().setVar("MODIFY", "true");
    			CommonLogger.log(CommonLogger.LogLevel.INFO, "Profile being modified is " + installedPkgs[i-1]);
    			break;
    		}
    	}

    	// A first product install takes precedence over modify; both cases turn shell sharing off
    	// and return false, and only the remaining case marks the page active and returns true.
    	if(VariableManagerProxy.getInstance().getVar("$FIRST_PROD_INSTALLED$").equalsIgnoreCase("true"))  {
    		CommonLogger.log(CommonLogger.LogLevel.INFO, "This is the first IM based product to be installed.");
			VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
    		VariableManagerProxy.getInstance().setVar("ExtendEclipsePanel.active", "true");
    		return false;
    	} else if (modify) {
    		VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
    		VariableManagerProxy.getInstance().setVar("ExtendEclipsePanel.active", "false");
    		return false;
    	} else {
    		VariableManagerProxy.getInstance().setVar("SelectInstallPackagePanel.active", "true");
    		return true;
		}
       
    }

    public void update(Observable o, Object arg) {
    }
    @RunInSilent
    public boolean okToContinue() {
    	// Interactive path: values come from the panel model.
    	if(!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))){
    		VariableManagerProxy.getInstance().setVar("PROFILE_ID", panel.getInstallPkgName());
    		if(panel.isShellShare().equalsIgnoreCase("true")) {
    			VariableManagerProxy.getInstance().setVar("SHELLSHARE", "true");

    			VariableManagerProxy.getInstance().setVar("SS_INSTALL_LOC", panel.getInstallationDir());
    		} else {
				VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
			}
    		// The pattern is the default name, then zero or more underscores, then anything, so it
    		// matches the default name itself and any name starting with it; such a profile cannot
    		// be shell-shared.
    		if(VariableManagerProxy.getInstance().getVar("$PROFILE_ID$").matches(Messages.getFormatted("SelectInstallPackagePanel.default")+"_*.*") && panel.isShellShare().equalsIgnoreCase("true")){
        		// The first "Eclipse" or "eclipse" in the message text is removed before the
        		// dialog shows it.
        		JOptionPane.showMessageDialog(null,
        				Messages.getFormatted("InvalidEclipse.message").replaceFirst("[Ee]clipse", ""),
    					"Alert",
    					JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
    	} else {
    		// Silent path: when initial reports the page is not needed, COUNT is cleared and the
    		// recorded package values are not applied.
    		if(!initial()) {
    			VariableManagerProxy.getInstance().setVar("COUNT", "");
    			return true;
    		}
    		// The recorded answers Shellshare, Package.name and Install.directory become
    		// SHELLSHARE, PROFILE_ID and SS_INSTALL_LOC.
    		VariableManagerProxy.getInstance().setVar("SHELLSHARE", VariableManagerProxy.getInstance().getVar("$Shellshare$"));
    		VariableManagerProxy.getInstance().setVar("PROFILE_ID", VariableManagerProxy.getInstance().getVar("$Package.name$"));
    		VariableManagerProxy.getInstance().setVar("SS_INSTALL_LOC", VariableManagerProxy.getInstance().getVar("$Install.directory$"));
			VariableManagerProxy.getInstance().setVar("COUNT", "");
        	// Applies the same default-name rule as the interactive branch, but logs the error
        	// instead of showing a dialog.
        	if(VariableManagerProxy.getInstance().getVar("$PROFILE_ID$").matches(Messages.getFormatted("SelectInstallPackagePanel.default")+"_*.*") && VariableManagerProxy.getInstance().getVar("$SHELLSHARE$").equalsIgnoreCase("true")){
        		CommonLogger.log(CommonLogger.LogLevel.ERROR, "This package is already installed in the selected package group.");
        		return false;
        	}
    	}
    	return true;
    }

    /**
     * Going back is never blocked.
     */
    @Override
    public boolean okToGoPrevious() {
        return true;
    }

}
