package com.ibm.infosphere.install.util.panel.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A sub-panel in the common style of the installer panels: it paints no background of its own,
 * so it always shows the background of the panel it sits in.
 */
public class UnifiedStyleSwingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public UnifiedStyleSwingPanel() {
		super();
		setOpaque(false);
	}

	public UnifiedStyleSwingPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
