/*
 * Swing view for the feature list. initUI builds a bordered description area, a JList of feature
 * names and a done button that ends the JVM. initEveryTime refreshes the description and the list
 * contents from ActivationListPanel. initUI calls initEveryTime itself, so the first build shows
 * whatever the panel holds at that moment.
 */
package com.ibm.activationTool.ia.plugin.panel.activationList;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.util.panel.RefreshAblePanelUI;
import com.ibm.activationTool.util.panel.ui.BaseStylePanel;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;

public class ActivationListPanelUI extends RefreshAblePanelUI {

	private static final long serialVersionUID = 1L;

	ActivationListPanel activationListPanel;
	JTextArea descTxt = new DisplayTextArea();
	JList featuresList = new JList();

	public ActivationListPanelUI(ActivationListPanel activationListPanel) {
		this.activationListPanel = activationListPanel;
	}

	public ActivationListPanelUI() {
	}

	private void initUI() {

		// Clears any earlier build, so a repeated call doesn't stack duplicate components on the
		// panel.
		removeAll();

		this.setLayout(new BorderLayout());
		BaseStylePanel contentPanel = new BaseStylePanel() {
			public void initlizeUI() {
			}
		};
		add(contentPanel, BorderLayout.CENTER);

		// desc panel
		LineByLineStylePanel descPanel = createLineByLineStylePanel();

		// Fills descTxt and featuresList before they are placed, which needs the panel's features
		// to be set already, because initEveryTime calls size() on them.
		initEveryTime();
		
		descPanel.setBorder(BorderFactory.createEtchedBorder());
		descPanel.addGridBagComp(descTxt, 0, 0, 100, 0);
		contentPanel.addGridBagComp(descPanel);

		// feature list panel
		LineByLineStylePanel listPanel = createLineByLineStylePanel();
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		listPanel.addGridBagComp(featuresList, 0, 0, 60, 0);
		contentPanel.addGridBagComp(listPanel);

		// button panel

		// done button, exits the tool
		JButton doneButton = new JButton();
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the whole process at once, with no further panel navigation.
				System.exit(0);
			}
		});

		LineByLineStylePanel buttonPanel = createLineByLineStylePanel();
		add(buttonPanel, BorderLayout.SOUTH);

		doneButton.setText(Messages.getFormatted("activationTool.done"));
		GridBagConstraints gbc = createConstraints();
		// With these settings the button keeps its natural size and sits in the bottom-right
		// corner of the button panel, with no padding.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		gbc.insets = new Insets(0, 0, 0, 0);
		buttonPanel.addGridBagComp(doneButton, gbc);

	}

	@Override
	public void initlizeUI() {
		initUI();
	}

	@Override
	public void initEveryTime() {
		// desc UI

		descTxt
				.setText(Messages.getFormatted("listActiveFeaturePanel.desc",
						new String[] { activationListPanel
								.getProductLocation() }));

		// feature list UI
		List<PricedFeature> features = activationListPanel.getFeatures();

		// The product location is the single argument of the description message. Names are copied
		// in list order into an array of the same size, so entry i of the JList names
		// features.get(i). An empty list gives an empty JList.
		String[] featureNames = new String[features.size()];
		int count = 0; 
		for (PricedFeature pricedFeature : features) {
			featureNames[count++] = pricedFeature.getName(); 
		}
		
		featuresList.setListData(featureNames);
	}
}
