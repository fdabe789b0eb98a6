/*
 * Builds the product location screen: a bordered notice explaining the step, a text field for the
 * directory, and a button that opens a directory chooser and writes the chosen absolute path into
 * that field. The field's text reaches the panel only in exiting(), and
 * ProductInstallLocationCorePanel publishes it from there. initEveryTime rebuilds the notice from
 * the current action.
 */
package com.ibm.activationTool.ia.plugin.panel.productInstallLocation;

import com.ibm.activationTool.util.panel.RefreshAblePanelUI;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ProductInstallLocationPanelUI extends RefreshAblePanelUI {
	private static final long serialVersionUID = 1L;
	ProductInstallLocationPanel helper;
	JTextField productLocation = new JTextField();
	JTextArea descTxt =  new DisplayTextArea();
	JButton chooseLocationButton = null;
	
	public ProductInstallLocationPanelUI(ProductInstallLocationPanel pureQueryInstallLocationPanel) {
		this.helper = pureQueryInstallLocationPanel;
	}
	
	public ProductInstallLocationPanelUI() {
	}
	
	private void initDesc(){		
		LineByLineStylePanel descTxtPanel = createLineByLineStylePanel();
		descTxtPanel.setBorder(BorderFactory.createEtchedBorder());
		initEveryTime();
		descTxtPanel.addGridBagComp(descTxt, 5, 5, 60, 5);
		
		addGridBagComp(descTxtPanel);
	}
	
	private void initLicenseLocation(){
		addGridBagComp(productLocation);
		// The button is kept in a field because the chooser dialog uses it as its parent
		// component.
		chooseLocationButton = new JButton(Messages.getFormatted("ProductinstallLocationPanel.chooseButton.title"));
		GridBagConstraints g = createConstraints();
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.LINE_END;
		
		addGridBagComp(chooseLocationButton, g);
		
		chooseLocationButton.addMouseListener(new MouseAdapter() {
			JFileChooser fileChooser;
			@Override
			public void mouseClicked(MouseEvent e) {
				// A new chooser is made on each click, so no folder is remembered from an earlier
				// pick; the start folder depends only on the typed path below.
				fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// The dialog opens in the parent of the typed path only when that path exists and has a parent. For
				// example, /opt/app/prod opens in /opt/app. Otherwise the chooser's default start
				// directory is used.
				File cf = new File(productLocation.getText());
				if(cf.exists() && cf.getParentFile() != null && cf.getParentFile().isDirectory()){
					fileChooser.setCurrentDirectory(cf.getParentFile());
				}
				int option = fileChooser.showOpenDialog(chooseLocationButton);
		        // Cancelling or closing the dialog leaves the typed text unchanged.
		        if (option == JFileChooser.APPROVE_OPTION) {
		        	File file = fileChooser.getSelectedFile();
		        	productLocation.setText(file.getAbsolutePath());
		        }
			}			
		});
	}
	

	@Override
	public void exiting() {
		// Copies the field text as it stands, including an empty string, into the panel for
		// ProductInstallLocationCorePanel to publish.
		helper.setProductDir(productLocation.getText());
	}

	@Override
	public void initlizeUI() {
		initDesc();
		initLicenseLocation();
	}
	
	@Override
	public void initEveryTime() {
		String action = VariableManagerProxy.getInstance().getVar("$I18N_AMPED_ACTION$");
		// For the List action, the list message replaces the translated action name taken from
		// $I18N_AMPED_ACTION$.
		if ("List".equals(VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$"))) {
			action = Messages.getFormatted("activationTool.action.list");			
		}
		// The action name and the short product name fill the two placeholders of the description,
		// which follows the standalone notice and a blank line.
		descTxt .setText(Messages.getFormatted("ProductinstallLocationPanel.standaloneNotice")
				+ "\n\n"
				+ Messages.getFormatted("ProductinstallLocationPanel.desc", new String[]{action, Messages.getFormatted("activationTool.short_productName")}));
	}
}
