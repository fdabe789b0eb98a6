/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the base of a custom code panel,
 * a Swing panel that the host shows in its wizard window. The host calls setupUI before the panel
 * is first shown (false skips the panel), panelIsDisplayed once it shows, and okToContinue or
 * okToGoPrevious when Next or Previous is pressed.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected CustomCodePanelProxy customCodePanelProxy;

	/** What the panel adds fills the wizard's panel area. */
	public CustomCodePanel() {
		super(new BorderLayout());
	}

	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public void panelIsDisplayed() {
	}

	public boolean okToContinue() {
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	/** The panel's title in the wizard window. */
	public String getTitle() {
		return "";
	}

	public void setCustomCodePanelProxy(CustomCodePanelProxy proxy) {
		customCodePanelProxy = proxy;
	}
}
