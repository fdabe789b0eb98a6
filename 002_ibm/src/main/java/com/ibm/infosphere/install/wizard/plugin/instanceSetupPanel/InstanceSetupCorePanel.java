/*
 * Looks for DB2 instances under the installer's DB2 copy location and publishes the instance setup
 * panel's choice, empty flag and instance name as installer variables. initial runs first: it
 * marks the list empty and returns false when no DB2 copy object is recorded or no instance is
 * found, and otherwise hands the instances to the shared panel object. okToContinue publishes the
 * same three values again, so changes made in the UI after initial reach the variables. The class
 * also maps the installer UI variable to a run mode and shows messages either as a dialog or in
 * the log.
 */
package com.ibm.infosphere.install.wizard.plugin.instanceSetupPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Frame;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

public class InstanceSetupCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {

    InstanceSetupPanel instanceSetupPanel;

    private DB2InstanceViper[] db2Instances;

    private String instanceEmpty = "";

    /**
     * Read by displayMessage; it starts at 0, which equals GUI_MODE, until setRunMode changes it.
     */
    private int runMode;

    /**
     * Non-headless run from the GUI.
     */
    public static int GUI_MODE = 0;

    /**
     * Silent installation without GUI or console.
     */
    public static int SILENT_MODE = 1;

    /**
     * Run in console mode.
     */
    public static int CONSOLE_MODE = 2;

    private Frame uiFrame;

    /**
     * The title attribute for message boxes.
     */
    public static final String TITLE = VariableManagerProxy.getInstance().getVar(
            Messages.getFormatted("VALIDATION_TITLE")); //$NON-NLS-1$

    public InstanceSetupCorePanel(InstanceSetupPanel instanceSetupPanel) {
        this.instanceSetupPanel = instanceSetupPanel;
    }

    public boolean initial() {
        // With no DB2 copy object recorded, only the empty flag is published and false is
        // returned, leaving the instance list, choice and name variables untouched.
        if (VariableManagerProxy.getInstance().getObjVar("$DB2_COPY$") == null) {
            instanceEmpty = "true";
            instanceSetupPanel.setInstanceEmpty(instanceEmpty);
            VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_LIST_EMPTY",
                    instanceSetupPanel.getInstanceEmpty());
            return false;
        }
        db2Instances = DB2InstanceViper.getInstances(VariableManagerProxy.getInstance().getVar(
                "$DB2_COPY_LOCATION$"));
        // A DB2 copy with zero instances is handled the same way as a missing copy.
        if (db2Instances.length == 0) {
            instanceEmpty = "true";
            instanceSetupPanel.setInstanceEmpty(instanceEmpty);
            VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_LIST_EMPTY",
                    instanceSetupPanel.getInstanceEmpty());
            return false;
        }
        instanceEmpty = "false";
        instanceSetupPanel.setInstanceEmpty(instanceEmpty);
        instanceSetupPanel.setDb2Instances(db2Instances);

        // All three values are published here, not only the empty flag, so the variables hold the
        // panel's current values before the user moves on.
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_CHOICE", instanceSetupPanel.getChoice());
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_LIST_EMPTY",
                instanceSetupPanel.getInstanceEmpty());
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_NAME",
                instanceSetupPanel.getInstanceName());
        return true;
    }

    @RunInSilent
    public boolean okToContinue() {
        // Publish the panel's values as installer variables.
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_CHOICE", instanceSetupPanel.getChoice());
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_LIST_EMPTY",
                instanceSetupPanel.getInstanceEmpty());
        VariableManagerProxy.getInstance().setVar("INSTANCE_SETUP_INSTANCE_NAME",
                instanceSetupPanel.getInstanceName());
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public void recordResponseFile() {
    }

    public void update(Observable o, Object arg) {
    }

    public int getRunMode() {
        // "SWING" in any case gives GUI_MODE (0); only the exact upper-case "SILENT" gives
        // SILENT_MODE (1); any other value falls through to CONSOLE_MODE (2).
        String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
        if ("SWING".equalsIgnoreCase(runMode)) {
            return GUI_MODE;
        }
        if ("SILENT".equals(runMode)) {
            return SILENT_MODE;
        }
        return CONSOLE_MODE;
    }

    /**
     * @param runMode The runMode to set.
     */
    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    /**
     * @param msg The string to display.
     */
    protected void displayMessage(String msg) {
        displayMessage(msg, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Displays a message to the user.
     * 
     * @param msg - The string for the UI.
     * @param type - The message type.
     */
    protected void displayMessage(String msg, int type) {
        // Uses the runMode field, not getRunMode; in GUI mode a dialog with the class title is
        // shown over uiFrame, otherwise the message is logged at error level whatever type was
        // passed.
        if (GUI_MODE == runMode) {
            JOptionPane.showMessageDialog(uiFrame, msg, TITLE, type);
        } else {
            CommonLogger.log(ERR, "Unexpected error: " + msg);
        }
    }
}
