/*
 * Holds the option chosen on the introduction panel as a string and connects IntroductionCorePanel
 * and IntroductionPanelUI.
 */
package com.ibm.activationTool.ia.plugin.panel.introduction;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.PanelSubject;

public class IntroductionPanel extends PanelSubject {


	/**
	 * The constant names themselves are stored as the option string, so renaming one changes the
	 * value written to $AMPED_ACTION$.
	 */
	public enum OPTIONS {
		Activation, Deactivation, List
	};

	private String _selectedOption;

	@Override
	protected void initial() {
		setCorePanel(new IntroductionCorePanel(this));

		setSwingPanel(new IntroductionPanelUI(this));
	}

	public String getSelectedOption() {
		return _selectedOption;
	}

	public void setSelectedOption(String option) {
		this._selectedOption = option;
	}

	@Override
	public String getTitle() {
		return Messages.getFormatted("activationTool.introduction");
	}

}
