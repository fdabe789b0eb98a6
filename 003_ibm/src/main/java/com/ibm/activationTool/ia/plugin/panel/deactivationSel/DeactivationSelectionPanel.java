/*
 * Holds the shared state of the deactivation step: the feature list loaded by
 * DeactivationSelectionCorePanel and the feature picked in DeactivationSelectionPanelUI. initial()
 * connects those two objects.
 */
package com.ibm.activationTool.ia.plugin.panel.deactivationSel;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.List;

public class DeactivationSelectionPanel extends PanelSubject {

	List<PricedFeature> features;
	/**
	 * Set by the UI's exiting() from the combo box index. It is null when nothing is selected.
	 */
	PricedFeature selectedFeature;

	public List<PricedFeature> getFeatures() {
		return features;
	}

	public void setFeatures(List<PricedFeature> features) {
		this.features = features;
	}

	@Override
	protected void initial() {
		setCorePanel(new DeactivationSelectionCorePanel(this));
		setSwingPanel(new DeactivationSelectionPanelUI(this));
	}

	public PricedFeature getSelectedFeature() {
		return selectedFeature;
	}

	public void setSelectedFeature(PricedFeature selectedFeature) {
		this.selectedFeature = selectedFeature;
	}
	
	@Override
	public String getTitle() {
		// The title is the localized action name stored by IntroductionCorePanel.
		return VariableManagerProxy.getInstance().getVar(
				"$I18N_AMPED_ACTION$");
	}
}
