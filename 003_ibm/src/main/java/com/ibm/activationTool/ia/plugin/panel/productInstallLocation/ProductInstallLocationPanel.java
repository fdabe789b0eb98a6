package com.ibm.activationTool.ia.plugin.panel.productInstallLocation;

import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

/**
 * Holds the product directory. The UI writes it on exit, and the core panel copies it to
 * $PRODUCT_LOCATION$ on continue.
 */
public class ProductInstallLocationPanel extends PanelSubject {
	String productDir;

	@Override
	protected void initial() {
		setCorePanel(new ProductInstallLocationCorePanel(this));
		setSwingPanel(new ProductInstallLocationPanelUI(this));
	}

	public String getProductDir() {
		return productDir;
	}

	public void setProductDir(String productDir) {
		this.productDir = productDir;
	}

	@Override
	public String getTitle() {
		return VariableManagerProxy.getInstance().getVar("$I18N_AMPED_ACTION$");
	}
}
