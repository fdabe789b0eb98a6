/*
 * Swing view for the introduction: a bordered description text and three radio buttons in one
 * ButtonGroup, one for each IntroductionPanel.OPTIONS value. On exiting(), the name of the option
 * for the selected button is written to IntroductionPanel, where IntroductionCorePanel reads it.
 */
package com.ibm.activationTool.ia.plugin.panel.introduction;

import com.ibm.activationTool.util.panel.ui.BaseStylePanel;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class IntroductionPanelUI extends BaseStylePanel {

	private static final long serialVersionUID = 1L;

	private IntroductionPanel helper;
	private JRadioButton _activateButton = new JRadioButton();
	private JRadioButton _deActivateButton = new JRadioButton();
	private JRadioButton _listFeatureButton = new JRadioButton();

	public IntroductionPanelUI(IntroductionPanel introductionPanel) {
		helper = introductionPanel;

		_activateButton.setText(Messages
				.getFormatted("introductionPanel.activateRadio.title"));
		_deActivateButton.setText(Messages
				.getFormatted("introductionPanel.deactivateRadio.title"));
		_listFeatureButton.setText(Messages
				.getFormatted("introductionPanel.listRadio.title"));
	}

	private void introductionTxtUI() {
		LineByLineStylePanel inTxtPanel = this.createLineByLineStylePanel();

		JTextArea introTxt = new DisplayTextArea();
		inTxtPanel.setBorder(BorderFactory.createEtchedBorder());

		// A null family name makes Font fall back to its default family, in plain style at 13
		// points.
		Font txtFont = new Font(null, Font.PLAIN, 13);

		introTxt.setFont(txtFont);

		// The description message gets the full and short product names as its two arguments.
		introTxt.setText(Messages.getFormatted("introductionPanel.desc",
				new String[] {
						Messages.getFormatted("activationTool.productName"),
						Messages
								.getFormatted("activationTool.short_productName") }));

		inTxtPanel.addGridBagComp(introTxt, 5, 5, 10, 5);

		this.addGridBagComp(inTxtPanel, 5, 5, 30, 5);
	}

	private void initActionUI() {
		JPanel actionPanel = new JPanel();
		actionPanel.setBackground(this.getBackground());
		actionPanel.setForeground(this.getForeground());

		// Three rows in one column, so each button gets its own row.
		actionPanel.setLayout(new GridLayout(3, 1));

		// Grouping makes the buttons mutually exclusive, so exiting() sees at most one of them
		// selected.
		ButtonGroup actionGroup = new ButtonGroup();

		// Activation is preselected, and inside a ButtonGroup the user can't clear the choice, so
		// once this has run a selection always exists.
		_activateButton.setSelected(true);

		AbstractButton[] buttons = { _activateButton, _deActivateButton,
				_listFeatureButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackground(this.getBackground());
			buttons[i].setForeground(this.getForeground());
			actionGroup.add(buttons[i]);
			actionPanel.add(buttons[i]);
		}

		this.addGridBagComp(actionPanel, true);
	}

	public void initlizeUI() {
		introductionTxtUI();
		initActionUI();
	}

	@Override
	protected void exiting() {
		// These are separate ifs rather than else-ifs. Because the group allows only one selected
		// button, the option is set once.
		if (_activateButton.isSelected())
			helper.setSelectedOption(IntroductionPanel.OPTIONS.Activation.toString());
		if (_deActivateButton.isSelected())
			helper.setSelectedOption(IntroductionPanel.OPTIONS.Deactivation.toString());
		if (_listFeatureButton.isSelected())
			helper.setSelectedOption(IntroductionPanel.OPTIONS.List.toString());
	}
}
