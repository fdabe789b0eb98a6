/*
 * Holds the feature-list panel's state: the product location and the feature list that
 * ActivationListCorePanel sets and ActivationListPanelUI reads. initial() connects those two
 * objects.
 */
package com.ibm.activationTool.ia.plugin.panel.activationList;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.List;

public class ActivationListPanel extends PanelSubject {

	String productLocation;
	List<PricedFeature> features;

	public String getProductLocation() {
		return productLocation;
	}

	public void setProductLocation(String productLocation) {
		this.productLocation = productLocation;
	}

	public List<PricedFeature> getFeatures() {
		return features;
	}

	public void setFeatures(List<PricedFeature> features) {
		this.features = features;
	}

	@Override
	protected void initial() {
		setCorePanel(new ActivationListCorePanel(this));
		setSwingPanel(new ActivationListPanelUI(this));
	}

	@Override
	public void panelIsDisplayed() {
		// This runs each time the panel is shown, so the UI's done button, which exits the
		// process, is the way to leave this panel.
		hidNextButton();
	}

	@Override
	public String getTitle() {
		// The title reuses the localized action name that IntroductionCorePanel stores in
		// $I18N_AMPED_ACTION$.
		return VariableManagerProxy.getInstance().getVar(
				"$I18N_AMPED_ACTION$");
	}

}
