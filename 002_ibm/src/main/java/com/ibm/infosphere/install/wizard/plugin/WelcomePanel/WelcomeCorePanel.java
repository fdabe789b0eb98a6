/*
 * Core logic of the welcome step; every check passes at once. initial, okToContinue and
 * okToGoPrevious all return true, and observer updates are ignored.
 */
package com.ibm.infosphere.install.wizard.plugin.WelcomePanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CorePanel;

import java.util.Observable;
import java.util.Observer;

public class WelcomeCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {
	private WelcomePanel helper;

	public WelcomeCorePanel(WelcomePanel introductionPanel) {
		helper = introductionPanel;
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	@Override
	public boolean initial() {
		return true;

	}

	@Override
	public boolean okToContinue() {
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

}
