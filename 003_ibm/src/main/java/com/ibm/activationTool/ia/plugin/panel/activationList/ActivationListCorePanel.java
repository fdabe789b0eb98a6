/*
 * Core logic for the panel that lists active features. When the panel is initialised, hookInitial
 * reads $PRODUCT_LOCATION$ and has an engine from EngineFactory fill a new feature list, then
 * stores both values on the owning ActivationListPanel for the UI to show. The navigation checks
 * always allow moving forward and back.
 */
package com.ibm.activationTool.ia.plugin.panel.activationList;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.ia.EngineFactory;
import com.ibm.activationTool.util.panel.RefreshAblePanelCorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ActivationListCorePanel extends RefreshAblePanelCorePanel {

	ActivationListPanel activationListPanel;

	public ActivationListCorePanel(ActivationListPanel activationListPanel) {
		super(activationListPanel);
		this.activationListPanel = activationListPanel;

	}

	public boolean okToContinue() {
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public void update(Observable o, Object arg) {
	}

	@Override
	public boolean hookInitial() {
		// set the installed PRODUCT_LOCATION to UI
		String productLocation = VariableManagerProxy.getInstance().getVar(
				"$PRODUCT_LOCATION$");
		activationListPanel.setProductLocation(productLocation);

		// get active features and set them
		List<PricedFeature> features = new ArrayList<PricedFeature>();
		// doList fills the passed list in place, and starting from a new empty list keeps earlier
		// results out of it.
		EngineFactory.getInstance().createEngine().doList(features);
		activationListPanel.setFeatures(features);

		return true;
	}

}
