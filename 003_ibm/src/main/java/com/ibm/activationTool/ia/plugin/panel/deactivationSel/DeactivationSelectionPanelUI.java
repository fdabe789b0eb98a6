/*
 * Swing view for picking one feature. initEveryTime rebuilds a combo box of feature names from
 * DeactivationSelectionPanel. exiting() maps the chosen combo index back to the matching
 * PricedFeature and stores it on the panel.
 */
package com.ibm.activationTool.ia.plugin.panel.deactivationSel;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.util.panel.RefreshAblePanelUI;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

public class DeactivationSelectionPanelUI extends RefreshAblePanelUI {

	private static final long serialVersionUID = 1L;

	DeactivationSelectionPanel deactivationSelectionPanel;
	JComboBox featuresCb = new JComboBox();

	public DeactivationSelectionPanelUI(
			DeactivationSelectionPanel deactivationSelectionPanel) {
		this.deactivationSelectionPanel = deactivationSelectionPanel;
	}

	public DeactivationSelectionPanelUI() {
	}

	private void initUI() {
		// Fills the combo box before layout, which requires the panel's features to be set
		// already.
		initEveryTime();

		// description panel
		LineByLineStylePanel descPanel = createLineByLineStylePanel();
		GridBagConstraints gbcPanel = createConstraints();
		gbcPanel.insets = new Insets(10, 10, 10, 10);
		JTextArea descTxt = new DisplayTextArea();
		descTxt.setText(Messages
				.getFormatted("deactivationFeatureSelectionPanel.desc"));
		descPanel.setBorder(BorderFactory.createEtchedBorder());
		descPanel.addGridBagComp(descTxt, 0, 0, 60, 0);
		addGridBagComp(descPanel, gbcPanel);

		// features UI
		addGridBagComp(featuresCb, 30, 40, 10, 40);
	}

	@Override
	public void exiting() {
		List<PricedFeature> features = deactivationSelectionPanel.getFeatures();
		int index = featuresCb.getSelectedIndex();
		// The combo box was filled in list order, so index i names features.get(i).
		// getSelectedIndex returns -1 when nothing is selected, for example when the list is
		// empty, and null is stored in that case.
		PricedFeature feature = index >= 0 ? features.get(index) : null;
		deactivationSelectionPanel.setSelectedFeature(feature);
	}

	@Override
	public void initlizeUI() {
		initUI();
	}

	@Override
	public void initEveryTime() {
		// add the feature names to comboBox
		featuresCb.removeAllItems();
		List<PricedFeature> features = deactivationSelectionPanel.getFeatures();
		for (PricedFeature pricedFeature : features) {
			featuresCb.addItem(pricedFeature.getName());
		}

	}

}
