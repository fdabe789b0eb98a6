package com.ibm.infosphere.install.wizard.plugin.instanceSetupPanel;

import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.zerog.ia.api.pub.GUIAccess;

/**
 * Holds the instance setup answers that the core and Swing panels share. The defaults are choice
 * CONFIG_INSTANCE, a list that is not empty, and an empty instance name.
 */
public class InstanceSetupPanel extends PanelSubject {

    private DB2InstanceViper chosenInstance;

    /**
     * Starts as an empty array, not null, until the core panel fills it.
     */
    private DB2InstanceViper[] db2Instances = {};

    private String instanceName = "";
    private String choice = "CONFIG_INSTANCE";
    /**
     * Holds "true" or "false" as a string. The core panel sets it and publishes it.
     */
    private String instanceEmpty = "false";

    private GUIAccess guiAccess;

    @Override
    protected void initial() {
        // Loaded before the panels are built, so the Swing panel can reach the installation frame.
        loadGUIAccess();
        setCorePanel(new InstanceSetupCorePanel(this));
        setSwingPanel(new InstanceSetupSwingImpl(this));

    }

    /**
     * Retrieves the {@link GUIAccess} object used to simplify getting a handle to the installation frame.
     */
    public void loadGUIAccess() {
        // Looked up again on every call, which replaces any object set through setGuiAccess.
        guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

    }

    /**
     * Sets the {@link GUIAccess} object used to simplify getting a handle to the installation frame.
     * 
     * @param guiAccess - The object used for frame access.
     */
    protected void setGuiAccess(GUIAccess guiAccess) {
        this.guiAccess = guiAccess;
    }

    /**
     * Returns the {@link GUIAccess} object used for easier access to the installation frame.
     * 
     * @return guiAccess - The object used for frame access.
     */
    public GUIAccess getGuiAccess() {
        return guiAccess;
    }

    @RecordAs(title = "Instance Setup Panel", key = "INSTANCE_SETUP_CHOICE")
    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    @RecordAs(title = "Instance Setup Panel", key = "INSTANCE_SETUP_INSTANCE_LIST_EMPTY")
    public String getInstanceEmpty() {
        return instanceEmpty;
    }

    public void setInstanceEmpty(String instanceEmpty) {
        this.instanceEmpty = instanceEmpty;
    }

    @RecordAs(title = "Instance Setup Panel", key = "INSTANCE_SETUP_INSTANCE_NAME")
    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public DB2InstanceViper getChosenInstance() {
        return chosenInstance;
    }

    public void setChosenInstance(DB2InstanceViper chosenInstance) {
        this.chosenInstance = chosenInstance;
    }

    public DB2InstanceViper[] getDb2Instances() {
        return db2Instances;
    }

    public void setDb2Instances(DB2InstanceViper[] db2Instances) {
        this.db2Instances = db2Instances;
    }
}
