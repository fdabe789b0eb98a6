/*
 * Ties the core logic panel and the Swing UI together and holds the kit location that the UI hands
 * over on exit for the core panel to save.
 */
package com.ibm.activationTool.ia.plugin.panel.activationKitSelection;

import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ActivationKitSelectionPanel extends PanelSubject{
	String activationKitLocation;
	@Override
	protected void initial() {
		setCorePanel(new ActivationKitSelectionCorePanel(this));
		setSwingPanel(new ActivationKitSelectionPanelUI(this));
	}

	public String getActivationKitLocation() {
		return activationKitLocation;
	}

	public void setActivationKitLocation(String activationKitLocation) {
		this.activationKitLocation = activationKitLocation;
	}

	@Override
	public String getTitle() {
		// The title comes from $I18N_AMPED_ACTION$, so it follows the action chosen earlier.
		return 	VariableManagerProxy.getInstance().getVar("$I18N_AMPED_ACTION$");
	}

}
