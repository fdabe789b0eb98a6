/*
 * Holds the prerequisite check state shared by PrereqCheckCorePanel, which fills it in during its
 * initial(), and PrereqCheckPanelSwingImpl, which reads it to build its labels. initial() creates
 * both with this instance, panelIsDisplayed disables Next after an enforced failure, and the
 * @RecordAs getters expose values for the response file.
 */
package com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.GUIAccess;

public class PrereqCheckPanel extends PanelSubject {
	private static final long serialVersionUID = 1L;

    /**
     * Read from the installer variable on each call, so the recorded value is whatever the
     * variable holds at recording time.
     */
    @RecordAs(key = "PRODUCT_NAME", title = "Profile using variables")
    public String getProductName() {
    	return VariableManagerProxy.getInstance().getVar("$PRODUCT_NAME$");
    }

    @RecordAs(key = "EXCLUDED_FEATURES", title = "Profile using variables")
    public String getExcludedFeatures() {
    	return VariableManagerProxy.getInstance().getVar("$EXCLUDED_FEATURES$");
    }

    /**
     * The location of xml file. This value will be set in the corePanel.
     */
    private String xmlLocation;
    /**
     * The check result message.
     */
    private String checkResultMessage;
    /**
     * Store the status of OS prereq check
     */
    private boolean checkFailed;
    /**
     * If disable OS prereq check. This value will be store into response file.
     */
    private boolean prereqCheckDisabled;
    /**
     * Log file path shown when the check failed.
     */
    private String logFile;

    public void setXmlLocation(final String xmlLocation) {
        this.xmlLocation = xmlLocation;
    }

    public String getXmlLocation() {
        return this.xmlLocation;
    }

    public void setCheckResultMessage(final String checkResultMessage) {
        this.checkResultMessage = checkResultMessage;
    }

    public String getCheckResultMessage() {
        return this.checkResultMessage;
    }

    public boolean isCheckFailed() {
        return checkFailed;
    }

    public void setCheckFailed(final boolean failed) {
        checkFailed = failed;
    }
    /**
     * Produces "TRUE" or "FALSE", so a recorded "TRUE" matches the case-sensitive comparison in
     * checkWhetherPrereqCheckDisabled when the response file is read back.
     */
    @RecordAs(title = "Disable OS Pre-requisite checking", key = "DS_IGNORE_OSPREREQ")
    public String getPrereqCheckDisabledString() {
        return String
                .valueOf(this.isPrereqCheckDisabled()).toUpperCase();
    }

    public boolean isPrereqCheckDisabled() {
        return prereqCheckDisabled;
    }

    public void setPrereqCheckDisabled(final boolean prereqCheckDisabled) {
        this.prereqCheckDisabled = prereqCheckDisabled;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(final String logFile) {
        this.logFile = logFile;
    }

    @Override
    protected void initial() {
        setCorePanel(new PrereqCheckCorePanel(this));
        setSwingPanel(new PrereqCheckPanelSwingImpl(this));
    }

    @Override
    public void panelIsDisplayed() {
        // Next is disabled only when the check failed and is enforced; a disabled check lets the
        // user proceed.
        if (isCheckFailed() && !isPrereqCheckDisabled()) {
            disableNextButton();
        }
    }

    public void disableNextButton() {
        // The GUI service is looked up through the inherited customCodePanelProxy on every call
        // rather than cached.
        GUIAccess gui = (GUIAccess) 
        	customCodePanelProxy.getService(GUIAccess.class);
        gui.setNextButtonEnabled(false);
    }

    public void enableNextButton() {
        GUIAccess gui = (GUIAccess) 
        	customCodePanelProxy.getService(GUIAccess.class);
        gui.setNextButtonEnabled(true);
    }
}
