package com.ibm.activationTool.util.panel;

import com.ibm.activationTool.util.panel.ui.BaseStylePanel;

import java.util.Observable;

/**
 * Panel UI that is built once (initlizeUI) and brought up to date each time its panel is shown
 * again (initEveryTime), when its RefreshAblePanelCorePanel notifies it.
 */
public abstract class RefreshAblePanelUI extends BaseStylePanel {
	private static final long serialVersionUID = 1L;

	public abstract void initEveryTime();

	@Override
	public void update(Observable o, Object arg) {
		initEveryTime();
	}
}
