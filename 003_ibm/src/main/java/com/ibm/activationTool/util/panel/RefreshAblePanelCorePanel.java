package com.ibm.activationTool.util.panel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.panel.PanelSubject;

import java.util.Observer;

/**
 * Core panel whose panel is shown again with fresh content: each time the host sets the panel up,
 * hookInitial gathers the content, and the panel's observers (its RefreshAblePanelUI among them)
 * are told to show it.
 */
public abstract class RefreshAblePanelCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {

	protected PanelSubject panelSubject;

	public RefreshAblePanelCorePanel(PanelSubject panelSubject) {
		this.panelSubject = panelSubject;
	}

	/**
	 * Gathers what the panel shows; false skips the panel.
	 */
	public abstract boolean hookInitial();

	public boolean initial() {
		if (!hookInitial()) {
			return false;
		}
		panelSubject.setChanged();
		panelSubject.notifyObservers();
		return true;
	}
}
