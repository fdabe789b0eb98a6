/*
 * Installer panel where the user types or browses to the product installation directory.
 * initlizeUI builds a bordered description area, a text field and a directory chooser button.
 * initEveryTime rewrites the description according to the action stored in $AMPED_ACTION$. exiting
 * passes the field's text to the owning ProductInstallLocationPanel, which is set only by the
 * one-argument constructor.
 */
package com.ibm.activationTool.ia.plugin.panel.productInstallLocation;

import com.ibm.activationTool.ia.plugin.panel.introduction.IntroductionPanel;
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

	/**
	 * Owning panel that receives the chosen directory in exiting. It stays null when the
	 * no-argument constructor is used.
	 */
	ProductInstallLocationPanel helper;

	public ProductInstallLocationPanelUI(
			ProductInstallLocationPanel pureQueryInstallLocationPanel) {
		helper = pureQueryInstallLocationPanel;
	}

	public ProductInstallLocationPanelUI() {
		super();
	}

	JTextField productLocation = new JTextField();

	JTextArea descTxt = new DisplayTextArea();

	JButton chooseLocationButton = null;

	private void initDesc() {
		LineByLineStylePanel descTxtPanel = createLineByLineStylePanel();
		descTxtPanel.setBorder(BorderFactory.createEtchedBorder());
		// Fills the description text before the area is placed in its panel, so the first display
		// already shows action-specific text.
		initEveryTime();
		descTxtPanel.addGridBagComp(descTxt, 5, 5, 60, 5);

		addGridBagComp(descTxtPanel);

	}

	private void initLicenseLocation() {
		addGridBagComp(productLocation);

		chooseLocationButton = new JButton(
				Messages.getFormatted("ProductinstallLocationPanel.chooseButton.title"));
		GridBagConstraints gbc = createConstraints();
		// NONE with LINE_END keeps the button at its natural size, aligned to the trailing edge of
		// its cell instead of stretched.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LINE_END;

		addGridBagComp(chooseLocationButton, gbc);

		chooseLocationButton.addMouseListener(new MouseAdapter() {

			JFileChooser fileChooser;

			@Override
			public void mouseClicked(MouseEvent e) {
				// A new chooser is made on each click and limited to directories.
				fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setDialogTitle(Messages.getFormatted("ProductinstallLocationPanel.browserTitle"));

				// When the typed path exists, the dialog opens in its parent folder so the current
				// choice appears as an entry. An empty or nonexistent path leaves the chooser at
				// its default folder.
				File cf = new File(productLocation.getText());
				if (cf.exists() && cf.getParentFile() != null && cf.getParentFile().isDirectory())
					fileChooser.setCurrentDirectory(cf.getParentFile());

				int option = fileChooser.showOpenDialog(chooseLocationButton);
				if (option == JFileChooser.APPROVE_OPTION) {

					File file = fileChooser.getSelectedFile();

					// Only an approved choice replaces the field text; cancelling leaves it
					// unchanged.
					productLocation.setText(file.getAbsolutePath());
				}

			}

		});

	}

	@Override
	public void exiting() {
		// The raw field text is handed over without trimming or checks.
		helper.setProductDir(productLocation.getText());
	}

	@Override
	public void initlizeUI() {
		initDesc();
		initLicenseLocation();

	}

	@Override
	public void initEveryTime() {

	    String action = VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$");
	    
	    
	    String des ="";
	    
	    
	    // List and Activation each get their own text. Any other value, including a null action,
	    // falls through to the deactivate text.
	    if (IntroductionPanel.OPTIONS.List.toString().equals(action))
	        des = Messages.getFormatted("ProductinstallLocationPanel.list.desc",new String[]{Messages.getFormatted("activationTool.short_productName")});
	    else if (IntroductionPanel.OPTIONS.Activation.toString().equals(action))
	        des = Messages.getFormatted("ProductinstallLocationPanel.activate.desc",new String[]{Messages.getFormatted("activationTool.short_productName")});
	    else 
	        des = Messages.getFormatted("ProductinstallLocationPanel.deactivate.desc",new String[]{Messages.getFormatted("activationTool.short_productName")});

	    
		// The standalone notice always comes first, followed by a blank line and then the action
		// text.
		descTxt.setText(Messages.getFormatted("ProductinstallLocationPanel.standaloneNotice") + "\n\n"+ des);
	}

}
