/*
 * Holds the install-package page's values as strings and creates the page's core logic and Swing
 * view, both of which share this object. initial seeds defaults and then builds the two parts;
 * setters take user input, and the annotated getters expose each value under a record key.
 */
package com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

/**
 * set the install package name panel
 */

public class SelectInstallPackagePanel extends PanelSubject {

    private static final long serialVersionUID = 1L;

    /**
     * Flag values here and in shellShare are kept as the strings "true" or "false"; the core tests
     * shellShare with equalsIgnoreCase.
     */
    private String newPkgSelected = "";

    private String installPkgName = "";

    private String installationDir = "";
    
    private String shellShare = "";

    /**
     * Defaults are set before the core and view are built, so both see a filled model: a new
     * package, the default package name, the user install directory and no shell sharing.
     */
    protected void initial() {
    	newPkgSelected = "true";
    	installPkgName = Messages.getFormatted("SelectInstallPackagePanel.default");
    	installationDir = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
    	shellShare = "false";
        setCorePanel(new SelectInstallPackagePanelCore(this));
        setSwingPanel(new SelectInstallPackagePanelSwingImpl(this));
    }

    @RecordAs(title = "Select Install Package", key = "New.install.package")
    public String isNewPkgSelected() {
        return newPkgSelected;
    }

    public void setNewPkgSelected(String newPkgSelected) {
        this.newPkgSelected = newPkgSelected;
    }

    /**
     * The keys Package.name, Install.directory and Shellshare also appear as the variable names
     * the core reads in silent mode.
     */
    @RecordAs(title = "Select Install Package", key = "Package.name")
    public String getInstallPkgName() {
        return installPkgName;
    }

    public void setInstallPkgName(String installPkgName) {

        this.installPkgName = installPkgName;
    }

    @RecordAs(title = "Select Install Package", key = "Install.directory")
    public String getInstallationDir() {
        return installationDir;
    }

    public void setInstallationDir(String installationDir) {
        this.installationDir = installationDir;
    }

    @RecordAs(title = "Select Install Package", key = "Shellshare")
    public String isShellShare() {
        return shellShare;
    }

    public void setShellShare(String shellShare) {
        this.shellShare = shellShare;
    }
    


}
