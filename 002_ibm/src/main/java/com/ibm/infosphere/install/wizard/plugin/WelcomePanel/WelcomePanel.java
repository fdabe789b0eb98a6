/*
 * Sets up the welcome step by pairing a WelcomeCorePanel with a WelcomePanelUI, both built from
 * this panel.
 */
package com.ibm.infosphere.install.wizard.plugin.WelcomePanel;

import com.ibm.infosphere.install.util.panel.PanelSubject;

public class WelcomePanel extends PanelSubject{

	@Override
	protected void initial() {
		setCorePanel(new WelcomeCorePanel(this));
		setSwingPanel(new WelcomePanelUI(this));
	}

	
	
}
