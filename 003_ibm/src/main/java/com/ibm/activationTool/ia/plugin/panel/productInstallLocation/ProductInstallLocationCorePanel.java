/*
 * Decides whether the product location step is offered and publishes its result. hookInitial
 * returns false when $IS_BUNDLED_MODE$ is TRUE and true otherwise, logging which mode applies.
 * okToContinue copies the panel's directory into $PRODUCT_LOCATION$, the variable
 * PreSummaryCorePanel later reads.
 */
package com.ibm.activationTool.ia.plugin.panel.productInstallLocation;

import com.ibm.activationTool.util.panel.RefreshAblePanelCorePanel;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;

public class ProductInstallLocationCorePanel extends RefreshAblePanelCorePanel {

	ProductInstallLocationPanel helper;
	
	public ProductInstallLocationCorePanel(ProductInstallLocationPanel pureQueryInstallLocationPanel) {
		super(pureQueryInstallLocationPanel);
		this.helper = pureQueryInstallLocationPanel;
	}

	@Override
	public boolean okToContinue() {
		// The value is whatever getProductDir holds; ProductInstallLocationPanelUI.exiting copies
		// the text field into it.
		VariableManagerProxy.getInstance().setVar("$PRODUCT_LOCATION$", helper.getProductDir());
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
		// The comparison is case-sensitive, so only TRUE selects bundled mode; a missing variable
		// means standalone.
		if ("TRUE".equals(VariableManagerProxy.getInstance().getVar("$IS_BUNDLED_MODE$"))) {
			CommonLogger.log(INFO, "Activation Tool is running as bundled mode, product location panel will not dispaly.");
			return false;
		}

		CommonLogger.log(INFO, "Activation Tool is running as standalone mode, Panel will display.");
		return true;
	}

}
