/*
 * Copies the four service-account values held by the panel object into installer variables when
 * the user moves forward. Every other callback accepts at once or does nothing. The panel passed
 * to the constructor is the only state, and its getters are read at the moment okToContinue runs.
 */
package com.ibm.infosphere.install.wizard.plugin.db2ServicePanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;
import java.util.Observer;

public class DB2ServiceCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {
    DB2ServicePanel db2ServicePanel;
    
    public DB2ServiceCorePanel(DB2ServicePanel db2ServicePanel) {
        this.db2ServicePanel = db2ServicePanel;
    }

    public boolean initial() {
        return true;
    }

    @RunInSilent
    public boolean okToContinue() {
    	// Each variable name matches the key in the RecordAs annotation on the getter it reads,
    	// and the confirmation password is stored alongside the password.
    	VariableManagerProxy.getInstance().setVar("DB2SERVICE_USERNAME", db2ServicePanel.getUsername());
    	VariableManagerProxy.getInstance().setVar("DB2SERVICE_DOMAIN", db2ServicePanel.getDomain());
    	VariableManagerProxy.getInstance().setVar("DB2SERVICE_PASSWORD", db2ServicePanel.getPassword());
    	VariableManagerProxy.getInstance().setVar("DB2SERVICE_CONFPASSWORD", db2ServicePanel.getConfPassword());
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }
    
    public void recordResponseFile() {
        
    }
    
    public void update(Observable o, Object arg) {
        
    }
}
