/*
 * Copies three installer variables (the chosen action, the product location and the selected
 * feature name) into the owning PreSummaryPanel during hookInitial, so the summary UI can read
 * them from that panel. It always reports that the panel may be shown, and it never blocks moving
 * forward or back.
 */
package com.ibm.activationTool.ia.plugin.panel.preSummary;

import com.ibm.activationTool.util.panel.RefreshAblePanelCorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;

public class PreSummaryCorePanel extends RefreshAblePanelCorePanel {

	PreSummaryPanel preSummaryPanel;
	public PreSummaryCorePanel(PreSummaryPanel preSummaryPanel) {
		super(preSummaryPanel);
		this.preSummaryPanel = preSummaryPanel;
	}

	@Override
	public void update(Observable o, Object arg) {
		
	}

	@Override
	public boolean hookInitial() {
		String action = VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$");
		preSummaryPanel.setAtAction(action);

		preSummaryPanel.setProductLocation(VariableManagerProxy.getInstance().getVar("$PRODUCT_LOCATION$"));
		preSummaryPanel.setSelectedFeatureName(VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_NAME$"));
		return true;
	}

	@Override
	public boolean okToContinue() {
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

}
