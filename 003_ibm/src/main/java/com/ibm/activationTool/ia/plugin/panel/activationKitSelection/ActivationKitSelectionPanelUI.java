/*
 * Builds the Swing view for choosing an activation kit: a wrapped description box, a text field
 * for the kit path, and a button that opens a file chooser with a .jar filter. A file approved in
 * the chooser replaces the field's text with its absolute path. exiting() copies the field's text
 * into the owning panel, and the core panel later stores it in the installer variable.
 */
package com.ibm.activationTool.ia.plugin.panel.activationKitSelection;

import com.ibm.activationTool.util.panel.ui.BaseStylePanel;
import com.ibm.activationTool.util.panel.ui.DisplayTextArea;
import com.ibm.activationTool.util.panel.ui.LineByLineStylePanel;
import com.ibm.infosphere.install.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ActivationKitSelectionPanelUI extends BaseStylePanel {
	private static final long serialVersionUID = 1L;
	String activationKitLocationTxt = "C:\\datastudio.purequery.runtime.pek_2.1.jar";
	ActivationKitSelectionPanel activationKitSelectionPanel;
	JTextField activationKitLocation = new JTextField();
	
	private void initDesc() {
		LineByLineStylePanel descTxtPanel = createLineByLineStylePanel();
		JTextArea descTxt = new DisplayTextArea();

		descTxtPanel.setBorder(BorderFactory.createEtchedBorder());

		descTxt.setText(Messages
				.getFormatted("activationKitSelectionPanel.desc"));
		descTxt.setLineWrap(true);
		descTxt.setWrapStyleWord(true);

		descTxtPanel.addGridBagComp(descTxt, 5, 5, 60, 5);
		addGridBagComp(descTxtPanel);
	}

	JButton chooseButton = null;

	private void initLicenseLocation() {
		addGridBagComp(activationKitLocation);
		chooseButton = new JButton(Messages
				.getFormatted("activationKitSelectionPanel.chooseButton.title"));
		// The button gets its own constraints with no fill and a LINE_END anchor, so it keeps its
		// preferred size at the end of its row.
		GridBagConstraints gbc = createConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LINE_END;
		addGridBagComp(chooseButton, gbc);
		chooseButton.addMouseListener(new MouseAdapter() {

			JFileChooser fileChooser;

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);

				// Creates a new chooser on each click; if the typed path exists and has a parent
				// directory, browsing starts there.
				fileChooser = new JFileChooser();
				File akf = new File(activationKitLocation.getText());
				if (akf.exists()) {
					if (akf.getParentFile() != null && akf.getParentFile().isDirectory()) {
						fileChooser.setCurrentDirectory(akf.getParentFile());
					}
				}
				FileFilter filter = new FileFilter() {

					@Override
					public boolean accept(File f) {
						// Directories are always accepted so the user can navigate through them.
						if (f.isDirectory()) {
							return true;
						}
						String name = f.getName();
						String suffix = "";
						int index = name.lastIndexOf(".");
						// index > 0 rejects names that start with a dot, and the upper bound
						// rejects a trailing dot: "kit.JAR" gives "jar" and passes, while ".jar"
						// and "kit." leave the suffix empty and are rejected.
						if (index > 0 && index < name.length() - 1) {
							suffix = f.getName().substring(index + 1).toLowerCase();
						}
						if (suffix.equals("jar")) {
							return true;
						}
						return false;
					}

					@Override
					public String getDescription() {
						return ".jar";
					}

				};

				// Adding the filter also makes it the active one; the accept-all filter stays
				// selectable.
				fileChooser.addChoosableFileFilter(filter);

				int option = fileChooser.showOpenDialog(chooseButton);
				// Cancelling or closing the dialog leaves the field's text unchanged.
				if (option == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					activationKitLocation.setText(file.getAbsolutePath());

				}
			}

		});

	}

	public ActivationKitSelectionPanelUI(
			ActivationKitSelectionPanel activationKitSelectionPanel) {
		this.activationKitSelectionPanel = activationKitSelectionPanel;
	}

	/**
	 * Leaves the owning panel unset; exiting() needs it, so only the other constructor suits
	 * normal use.
	 */
	public ActivationKitSelectionPanelUI() {
		super();
	}

	@Override
	public void exiting() {
		// Hands the current text, typed or chosen, to the owning panel for the core panel's
		// okToContinue().
		activationKitSelectionPanel.setActivationKitLocation(activationKitLocation.getText());
	}

	@Override
	public void initlizeUI() {
		initDesc();
		initLicenseLocation();
	}

}
