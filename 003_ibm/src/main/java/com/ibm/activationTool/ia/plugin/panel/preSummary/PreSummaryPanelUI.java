/*
 * Builds the summary screen shown before the activation or deactivation runs: a description, a
 * bordered block listing the product location and feature name, and an action button at the bottom
 * right that calls goNext on the panel. initlizeUI lays out the components, while initEveryTime
 * refreshes their texts from the values stored in PreSummaryPanel. The same field objects must
 * therefore be kept between the two calls.
 */
package com.ibm.activationTool.ia.plugin.panel.preSummary;

import com.ibm.activationTool.ia.plugin.panel.introduction.IntroductionPanel;
import com.ibm.activationTool.util.panel.RefreshAblePanelUI;
import com.ibm.activationTool.util.panel.ui.BaseStylePanel;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTextArea;

public class PreSummaryPanelUI extends RefreshAblePanelUI {

	private static final long serialVersionUID = 1L;
	JTextArea descTxt = new DisplayTextArea();
	PreSummaryPanel preSummaryPanel;
	private MouseAdapter actionListener;
	JButton actionButton = new JButton(); 
	
	JTextArea proNameTxt = new DisplayTextArea();
	JTextArea feaNameTxt = new DisplayTextArea();
	
	public PreSummaryPanelUI(PreSummaryPanel preSummaryPanel) {
		this.preSummaryPanel = preSummaryPanel;
	}
	@Override
	public void initlizeUI() {
		// Clearing first lets a repeated call rebuild the layout instead of adding a second copy
		// of every component.
		removeAll();
		this.setLayout(new BorderLayout());
		
		BaseStylePanel baseStylePanel = new BaseStylePanel(){
	        @Override
	        public void initlizeUI() {
	        }          
		};
		this.add(baseStylePanel, BorderLayout.CENTER);	
		
		// Texts are set before the fields are placed, so the first display already shows the
		// current action and values.
		initEveryTime();
		baseStylePanel.addGridBagComp(descTxt, 0, 0, 0, 0);
		
		LineByLineStylePanel lineByLineStylePanel = createLineByLineStylePanel();
		lineByLineStylePanel.setBorder(BorderFactory.createEtchedBorder());
		
		JTextArea proTitleTxt = new DisplayTextArea();
		proTitleTxt.setText(Messages.getFormatted("summaryPanel.summary.productInstallation"));
		lineByLineStylePanel.addGridBagComp(proTitleTxt, 0, 0, 0, 0);
		
		lineByLineStylePanel.addGridBagComp(proNameTxt);

		JTextArea feaTitleTxt = new DisplayTextArea();
		feaTitleTxt.setText(Messages.getFormatted("summaryPanel.summary.pricedFeature"));
		lineByLineStylePanel.addGridBagComp(feaTitleTxt, 0, 0, 0, 0);
		
		lineByLineStylePanel.addGridBagComp(feaNameTxt, 5, 5, 100, 5);
		
		baseStylePanel.addGridBagComp(lineByLineStylePanel, 0, 0, 0, 0);
		
		// Removing the previous listener before adding a new one keeps a single click handler
		// across repeated builds. On the first call actionListener is null, which AWT ignores
		// without error.
		actionButton.removeMouseListener(actionListener);
		actionButton.addMouseListener(actionListener = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				preSummaryPanel.goNext();
			}
			
		});
		LineByLineStylePanel buttonPanel = createLineByLineStylePanel();
		this.add(buttonPanel, BorderLayout.SOUTH);
		GridBagConstraints g = createConstraints();
		g.fill = GridBagConstraints.NONE;
		g.anchor =  GridBagConstraints.LAST_LINE_END;
		g.insets = new Insets(0,0,0,0);
		buttonPanel.addGridBagComp(actionButton, g);
	}

	@Override
	public void initEveryTime() {
		String action = preSummaryPanel.getAtAction();
		String strDesc = Messages.getFormatted("summaryPanel.desc.activation");
		String strAction = Messages.getFormatted("activationTool.activate");
		
		// Only the exact Deactivation option switches the texts. Any other action, including null,
		// keeps the activation wording and button label.
		if (IntroductionPanel.OPTIONS.Deactivation.toString().equals(action)){
			strDesc = Messages.getFormatted("summaryPanel.desc.deactivation");
			strAction = Messages.getFormatted("activationTool.deactivate");
		}
		
		descTxt.setText(strDesc);
		actionButton.setText(strAction);
		proNameTxt.setText(preSummaryPanel.getProductLocation());
		feaNameTxt.setText(preSummaryPanel.getSelectedFeatureName());
	}

}
