/*
 * Turns the choice made on the introduction panel into installer variables. okToContinue logs the
 * option that IntroductionPanelUI stored, writes it unchanged to $AMPED_ACTION$ and writes its
 * localized name to $I18N_AMPED_ACTION$. The activation-list and deactivation panels use that
 * localized name as their title.
 */
package com.ibm.activationTool.ia.plugin.panel.introduction;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;
import java.util.Observer;

public class IntroductionCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {

	private IntroductionPanel helper;

	public IntroductionCorePanel(IntroductionPanel introductionPanel) {
		helper = introductionPanel;
	}

	/**
	 * Needs no setup, so it always reports success.
	 */
	public boolean initial() {
		return true;
	}

	public boolean okToContinue() {

		String action = helper.getSelectedOption();
		CommonLogger.log(INFO, "selected action:" + action);

		VariableManagerProxy.getInstance().setVar("$AMPED_ACTION$", action);

		// The comparisons match the enum constant names, because IntroductionPanelUI.exiting()
		// stores OPTIONS.toString(). A null or unknown action leaves the localized name as an
		// empty string.
		String i18NAction = "";

		if (IntroductionPanel.OPTIONS.Activation.toString().equals(action))
			i18NAction = Messages.getFormatted("activationTool.activate");
		else if (IntroductionPanel.OPTIONS.Deactivation.toString().equals(action))
			i18NAction = Messages.getFormatted("activationTool.deactivate");
		else if (IntroductionPanel.OPTIONS.List.toString().equals(action))
			i18NAction = Messages.getFormatted("activationTool.list");

		VariableManagerProxy.getInstance().setVar("$I18N_AMPED_ACTION$",
				i18NAction);

		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
	}

}
