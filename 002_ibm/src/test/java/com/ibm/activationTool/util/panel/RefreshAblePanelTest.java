/*
 * Checks that a second setupUI call on the same PreSummaryPanel rebuilds its text from the current
 * $PRODUCT_LOCATION$. The host is reset and a WizardWindow is created before the panel. texts
 * walks the whole component tree and joins each text component's content, one per line, so each
 * assertion searches the entire panel and prints it on failure.
 */
package com.ibm.activationTool.util.panel;

import static org.junit.Assert.assertTrue;

import com.ibm.activationTool.ia.plugin.panel.preSummary.PreSummaryPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Component;
import java.awt.Container;

import javax.swing.text.JTextComponent;

import org.junit.Test;

import stubs.launcher.WizardWindow;

/**
 * A refreshable panel that the host sets up again shows the values as they stand then, not those
 * of its first display.
 */
public class RefreshAblePanelTest {

	/**
	 * Depth first: a component's own text comes before its children's, and non-text containers add
	 * only their children's.
	 */
	private static String texts(Component c) {
		String all = c instanceof JTextComponent ? ((JTextComponent) c).getText() + "\n" : "";
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				all += texts(child);
			}
		}
		return all;
	}

	@Test
	public void panelSetUpAgainShowsTheCurrentValues() throws Exception {
		HostProxy.resetHost();
		VariableManagerProxy.getInstance(new InstallerProxy());
		new WizardWindow(true);
		PreSummaryPanel panel = new PreSummaryPanel();
		VariableManagerProxy.getInstance().setVar("$PRODUCT_LOCATION$", "/first/product");
		assertTrue(panel.setupUI(new CustomCodePanelProxy()));
		assertTrue(texts(panel), texts(panel).contains("/first/product"));

		// Only the variable changes between the two setups.
		VariableManagerProxy.getInstance().setVar("$PRODUCT_LOCATION$", "/second/product");
		assertTrue(panel.setupUI(new CustomCodePanelProxy()));
		assertTrue(texts(panel), texts(panel).contains("/second/product"));
	}
}
