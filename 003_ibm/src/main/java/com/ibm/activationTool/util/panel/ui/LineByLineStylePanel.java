/*
 * Stacks components vertically in one grid column, each below the last, on a white background.
 * Every add path builds default constraints through createConstraints and ends in
 * addGridBagComp(comp, gbc), which gives non-button components the panel's current colours before
 * adding them.
 */
package com.ibm.activationTool.util.panel.ui;

import com.ibm.infosphere.install.util.panel.SwingPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.JButton;

public class LineByLineStylePanel extends SwingPanel {
	private static final long serialVersionUID = 1L;
	int compPose = 0;

	public LineByLineStylePanel() {
		super();
		this.setBackground(Color.WHITE);
		this.setLayout(this.createGridBagLayut());
	}

	public void addGridBagComp(Component comp) {
		GridBagConstraints gbc = this.createConstraints();
		this.addGridBagComp(comp, gbc);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	@Override
	protected void setupUI() {
	}

	public void addGridBagComp(Component comp, boolean noInsets) {
		GridBagConstraints gbc = this.createConstraints();
		if (noInsets) {
			gbc.insets = new Insets(0, 0, 0, 0);
		}
		this.addGridBagComp(comp, gbc);
	}

	public void addGridBagComp(Component comp, int top, int left, int bottom,
			int right) {
		GridBagConstraints gbc = this.createConstraints();
		gbc.insets = new Insets(top, left, bottom, right);
		this.addGridBagComp(comp, gbc);
	}

	/**
	 * A null gbc falls back to the defaults. Colours are copied once here, so a later
	 * setBackground on this panel does not recolour children that were already added.
	 */
	public void addGridBagComp(Component comp, GridBagConstraints gbc) {
		if (gbc == null) {
			gbc = this.createConstraints();
		}

		if (!(comp instanceof JButton)) {
			comp.setBackground(this.getBackground());
			comp.setForeground(this.getForeground());
		}

		this.add(comp, gbc);
	}

	/**
	 * BaseStylePanel uses this factory for its inner panel, and subclasses may override it to
	 * supply a different panel type.
	 */
	public LineByLineStylePanel createLineByLineStylePanel() {
		return new LineByLineStylePanel();
	}

	public GridBagLayout createGridBagLayut() {
		return new GridBagLayout();
	}

	public GridBagConstraints createConstraints() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints.weightx = 10.0D;
		gridBagConstraints.weighty = 10.0D;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.gridx = 0;
		// -1 equals GridBagConstraints.RELATIVE, so with gridx 0 each component lands in the row
		// after the previously added one.
		gridBagConstraints.gridy = 0-1;
		return gridBagConstraints;
	}

}
