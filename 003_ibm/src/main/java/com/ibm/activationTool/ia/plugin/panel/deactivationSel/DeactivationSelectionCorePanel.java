/*
 * Core logic for choosing a feature to deactivate. hookInitial fills the panel's feature list from
 * an engine made by EngineFactory. okToContinue publishes the chosen feature as installer
 * variables. It depends on DeactivationSelectionPanelUI.exiting() having stored the selection
 * first; with no selection it returns false and nothing is published.
 */
package com.ibm.activationTool.ia.plugin.panel.deactivationSel;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.ia.EngineFactory;
import com.ibm.activationTool.util.panel.RefreshAblePanelCorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class DeactivationSelectionCorePanel extends RefreshAblePanelCorePanel {

	DeactivationSelectionPanel deactivationSelectionPanel;

	public DeactivationSelectionCorePanel(
			DeactivationSelectionPanel deactivationSelectionPanel) {
		super(deactivationSelectionPanel);
		this.deactivationSelectionPanel = deactivationSelectionPanel;
	}

	@Override
	public boolean okToContinue() {
		// Publishes the chosen feature as $OPERATION_FEATURE_ID$ and $OPERATION_FEATURE_NAME$.
		// This relies on selectedFeature having been set by
		// DeactivationSelectionPanelUI.exiting(), which leaves it null when no feature is listed.
		if (deactivationSelectionPanel.getSelectedFeature() == null) {
			return false;
		}
		// The id and name are both read from the same selected feature, so the two variables
		// always describe one feature.
		VariableManagerProxy.getInstance().setVar(
				"$OPERATION_FEATURE_ID$",
				deactivationSelectionPanel.getSelectedFeature().getId());

		VariableManagerProxy.getInstance().setVar(
				"$OPERATION_FEATURE_NAME$",
				deactivationSelectionPanel.getSelectedFeature().getName());

		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	@Override
	public boolean hookInitial() {
		// doList fills this list in place. Starting from a new empty list on each call keeps
		// results from an earlier call out of it.
		List<PricedFeature> features = new ArrayList<PricedFeature>();
		
		EngineFactory.getInstance().createEngine().doList(features);
		
		deactivationSelectionPanel.setFeatures(features);

		return true;
	}

}
