/*
 * Holds the action, product location and feature name that PreSummaryCorePanel fills in, and wires
 * that core panel and PreSummaryPanelUI to itself in initial(). The title comes from an installer
 * variable.
 */
package com.ibm.activationTool.ia.plugin.panel.preSummary;

import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class PreSummaryPanel extends PanelSubject {

	String atAction;
	String productLocation;
	String selectedFeatureName;
	
	public String getSelectedFeatureName() {
		return selectedFeatureName;
	}

	public void setSelectedFeatureName(String selectedFeatureName) {
		this.selectedFeatureName = selectedFeatureName;
	}

	public String getProductLocation() {
		return productLocation;
	}

	public void setProductLocation(String productLocation) {
		this.productLocation = productLocation;
	}

	public String getAtAction() {
		return atAction;
	}

	public void setAtAction(String atAction) {
		this.atAction = atAction;
	}

	@Override
	protected void initial() {
		setCorePanel(new PreSummaryCorePanel(this));
		setSwingPanel(new PreSummaryPanelUI(this));
	}

	@Override
	public void panelIsDisplayed() {
		// The UI supplies its own action button that calls goNext, so the standard next button is
		// hidden whenever this panel is shown.
		hidNextButton();
	}

	@Override
	public String getTitle() {
		return VariableManagerProxy.getInstance().getVar("$I18N_AMPED_ACTION$");
	}

}
