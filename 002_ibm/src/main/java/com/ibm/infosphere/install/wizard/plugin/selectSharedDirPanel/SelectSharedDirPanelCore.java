package com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel;

import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;
import java.util.Observer;

/**
 * The SelectSharedDirPanelCore sets the chosen shared directory as a variable.
 */
public class SelectSharedDirPanelCore implements CorePanel,Observer {

	private SelectSharedDirPanel panel;
	
	/**
	 * @param panel
	 */
	public SelectSharedDirPanelCore(SelectSharedDirPanel panel) {
		this.panel = panel;
	}

	/**
	 * @see com.ibm.infosphere.install.util.panel.CorePanel#initial()
	 */
	public boolean initial() {
		// Nothing to prepare here; the default shared directory is filled in by the Swing panel's
		// constructor.
		return true;
	}

	/**
	 * This method will be executed by running the installer in silent mode.
	 * It sets the variable for the shared directory into the VariableTable.
	 */
	@RunInSilent
	public boolean okToContinue() {

	    VariableManagerProxy variables = VariableManagerProxy.getInstance();
	    // Whatever text the panel holds is stored as is, including an empty string left by
	    // clearing the text field.
	    variables.setVar("ECLIPSE_SHARED_DIR", panel.getSharedDir());
		
		return true;		
	}
		

	/**
	 * @see com.ibm.infosphere.install.util.panel.CorePanel#okToGoPrevious()
	 */
	public boolean okToGoPrevious() {
		return true;
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		
	}
}
