/*
 * Read-only text area whose long lines wrap at word boundaries instead of mid-word.
 */
package com.ibm.activationTool.util.panel.ui;

import javax.swing.JTextArea;

public class DisplayTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public DisplayTextArea() {
		super();
		this.setEditable(false);
		this.setLineWrap(true);
		this.setWrapStyleWord(true);
	}

}
