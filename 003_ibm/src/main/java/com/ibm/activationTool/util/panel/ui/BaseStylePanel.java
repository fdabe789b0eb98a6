/*
 * Wraps everything added to it in an inner line-by-line panel, which sits in the outer grid with
 * gridheight REMAINDER. Both addGridBagComp overrides send every component except that inner panel
 * into it, and colour changes are forwarded to it. Subclasses build their UI in initlizeUI, which
 * setupUI calls.
 */
package com.ibm.activationTool.util.panel.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;

public abstract class BaseStylePanel extends LineByLineStylePanel {
	private static final long serialVersionUID = 1L;
	LineByLineStylePanel contentPanel = null;

	public BaseStylePanel() {
		super();
		this.contentPanel = this.createLineByLineStylePanel();

		GridBagConstraints gbc = this.createConstraints();
		gbc.gridheight = GridBagConstraints.REMAINDER;
		this.addGridBagComp(this.contentPanel, gbc);
	}

	public abstract void initlizeUI();

	@Override
	protected void setupUI() {
		this.initlizeUI();
	} // setupUI

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// contentPanel is still null when the superclass constructor calls setBackground, because
		// this class's fields are assigned only after super() returns.
		if (this.contentPanel != null) {
			this.contentPanel.setBackground(bg);
		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (this.contentPanel != null) {
			this.contentPanel.setForeground(fg);
		}
	}

	public void addGridBagComp(Component comp) {
		if(comp == this.contentPanel){
			super.addGridBagComp(comp);
		}else{
			this.contentPanel.addGridBagComp(comp);
		}
	}

	/**
	 * The inherited overloads that take a flag or insets call addGridBagComp(comp, gbc) on this
	 * object, so they end up here and are routed as well.
	 */
	public void addGridBagComp(Component comp, GridBagConstraints gbc) {

		if(comp == this.contentPanel){
			super.addGridBagComp(comp,gbc);
		}else{
			this.contentPanel.addGridBagComp(comp, gbc);
		}

	}

}
