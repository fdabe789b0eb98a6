/*
 * Swing view of the welcome step: a read-only, word-wrapped text area inside a sub-panel, laid out
 * in a single column with GridBagLayout. setupUI fills the text from the WelcomePanel.desc
 * message, passed through VariableManagerProxy, and setDesc can replace it later. The
 * addGridBagComp helpers match each added component's colors to this panel's, except for buttons.
 */
package com.ibm.infosphere.install.wizard.plugin.WelcomePanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WelcomePanelUI extends SwingPanel {
	private static final long serialVersionUID = 1L;
	private WelcomePanel helper;

	JPanel _inTxtPanel = new UnifiedStyleSwingPanel();
	/**
	 * Field initializers run before the constructor body, so the text area exists before setupUI
	 * or setDesc uses it.
	 */
	JTextArea _introTxt = createDisplayTextArea();

	public WelcomePanelUI(WelcomePanel introductionPanel) {
		helper = introductionPanel;
		setLayout(new GridBagLayout());
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	private void introductionTxtUI() {
		_inTxtPanel.setLayout(new GridBagLayout());
		// The text is set when setupUI runs, not in the constructor.
		_introTxt.setText(VariableManagerProxy.getInstance().getVar(
				Messages.getFormatted("WelcomePanel.desc")));
		// The sub-panel goes onto this panel with a larger bottom gap of 30.
		addGridBagComp(_inTxtPanel, 5, 5, 30, 5);
		_inTxtPanel.setBackground(this.getBackground());
		_introTxt.setBackground(this.getBackground());
		GridBagConstraints constraints = createConstraints();
		// Replaces the default insets only for the text area inside the sub-panel.
		constraints.insets = new Insets(5, 5, 10, 5);
		_inTxtPanel.add(_introTxt, constraints);
	}

	public void setDesc(String text) {
		_introTxt.setText(text);
	}

	/**
	 * Add component to the panel by new GridBagConstraints Setting
	 * 
	 * @param comp
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void addGridBagComp(Component comp, int top, int left, int bottom,
			int right) {
		GridBagConstraints gbc = createConstraints();
		gbc.insets = new Insets(top, left, bottom, right);
		addGridBagComp(comp, gbc);
	}

	/**
	 * Add component to the panel with the given GridBagConstraints, or the
	 * default ones if none are given
	 * 
	 * @param comp
	 * @param gbc
	 */
	public void addGridBagComp(Component comp, GridBagConstraints gbc) {
		// A null constraints argument falls back to the defaults from createConstraints.
		if (gbc == null) {
			gbc = createConstraints();
		}
		// Buttons keep their own colors; every other component takes this panel's colors.
		if (!(comp instanceof JButton)) {
			comp.setBackground(this.getBackground());
			comp.setForeground(this.getForeground());
		}
		add(comp, gbc);
	}

	/**
	 * The basic value of GridBagConstraints
	 */
	public GridBagConstraints createConstraints() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		// Equal weights of 10 with gridx 0 and a RELATIVE gridy stack each component below the
		// previous one in one column, and the components share the extra space.
		gridBagConstraints.weightx = 10;
		gridBagConstraints.weighty = 10;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		return gridBagConstraints;
	}

	private JTextArea createDisplayTextArea() {
		JTextArea displayText = new JTextArea();
		displayText.setEditable(false);
		displayText.setLineWrap(true);
		displayText.setWrapStyleWord(true);
		return displayText;
	}

	@Override
	protected void setupUI() {
		// Builds the content only when the framework calls setupUI; the constructor sets nothing
		// but the layout.
		introductionTxtUI();
	}

}
