/*
 * Builds the Swing page where the user chooses to only install, only save a response file, or do
 * both, and enters or browses for the response file path. setupUI lays out all rows on one
 * GridBagLayout through a single shared GridBagConstraints. Each add step therefore inherits
 * whatever settings the step before it left behind. A radio click sends an option code (0, 1 or 2)
 * to the helper and enables or disables the path fields. exiting sends the selected option and the
 * text field's path to the helper once more.
 */
package com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel;

import com.ibm.infosphere.install.util.FileUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ResponseFileSettingPanelSwingImpl extends SwingPanel implements Observer, ActionListener {

	private static final long serialVersionUID = 1L;

	private JTextArea topInst, instruction;

	private JRadioButton installOnlyButton, saveOnlyButton, installAndSaveButton;

	private ButtonGroup bgrp;

	private JLabel responseLabel;

	private JTextField textField;

	private JFileChooser fileChooser;

	private JButton saveButton;

	private JPanel subPanel;

	private Font defaultFont;

	/**
	 * Shared by every layout step; the add helpers overwrite only position and weights, so anchor,
	 * fill, gridwidth and insets carry over from earlier calls.
	 */
	private GridBagConstraints gbc;

	/**
	 * Receives the option code and the response file name; it is set once, in the constructor.
	 */
	private ResponseFileSettingPanel helper;

	public ResponseFileSettingPanelSwingImpl (ResponseFileSettingPanel helper) {
		this.helper = helper;
	}

	/**
	 * Components are built in display order; the font must exist before the text areas, because
	 * setJTextArea reads defaultFont.
	 */
	@Override
	protected void setupUI()
	{

		// Setup defaultFont
		if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			// Any os.name containing "windows" in any letter case gets an 11-point font; all other
			// systems get 12.
			defaultFont = new Font (null, Font.PLAIN, 11);
		} else {
			defaultFont = new Font (null, Font.PLAIN, 12);

		}

		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		// Rows are numbered as they are added: grid rows 0 and 1 hold the two texts, then RELATIVE
		// rows hold the radio buttons and the path subpanel.
		addTopInst();
		addInstruction();
		addButtonSet();
		// addSelectedText creates textField and saveButton, and the closing updatePanel(false)
		// disables them to match the initially selected install-only option.
		addSelectedText();
		// now disable response file fields
		updatePanel(false);
	}

	private void addTopInst() {
		topInst = setJTextArea(topInst, Messages.getFormatted("ResponseFileSettingPanel.topInstruction"));
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets (0, 5, 0, 0);
		// Weights of 100 and 10 matter only relative to other cells in the same grid.
		add(topInst, gbc, 0, 0, 100, 10);
	}

	private void addInstruction() {
		instruction = setJTextArea(instruction, Messages.getFormatted("ResponseFileSettingPanel.instruction"));
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets (0, 5, 0, 0);
		add(instruction, gbc, 0, 1, 100, 10);
	}

	/**
	 * Option codes sent by actionPerformed are: install only 0, save only 1, install and save 2.
	 * No anchor, fill or gridwidth is set here, so the buttons keep the values left by
	 * addInstruction.
	 */
	private void addButtonSet() {
		bgrp = new ButtonGroup();

		installOnlyButton = new JRadioButton (
				VariableManagerProxy.getInstance().getVar (Messages.getFormatted("ResponseFileSettingPanel.installOnlyButton.label")), true);
		installOnlyButton.addActionListener(this);
		installOnlyButton.setMnemonic(Messages.getFormatted(
				"ResponseFileSettingPanel.installOnlyButton.mnemonic").charAt(0));
		installOnlyButton.setBackground(getBackground());
		installOnlyButton.setForeground(getForeground() );
		bgrp.add(installOnlyButton);
		gbc.insets = new Insets(0, 20, 0, 0);
		add(installOnlyButton, gbc, 0, 2, 10, 10);

		saveOnlyButton = new JRadioButton(Messages.getFormatted("ResponseFileSettingPanel.saveOnlyButton.label"));
		saveOnlyButton.addActionListener(this);
		saveOnlyButton.setMnemonic(Messages.getFormatted(
				"ResponseFileSettingPanel.saveOnlyButton.mnemonic").charAt(0));
		saveOnlyButton.setBackground(getBackground());
		saveOnlyButton.setForeground(getForeground() );
		bgrp.add(saveOnlyButton);
		gbc.insets = new Insets(0, 20, 0, 0);
		// gridy RELATIVE places this button on the row below the component added just before it;
		// weightx 0 keeps the cell from taking extra width.
		add(saveOnlyButton, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);

		installAndSaveButton = new JRadioButton (
				VariableManagerProxy.getInstance().getVar (
						Messages.getFormatted("ResponseFileSettingPanel.installAndSaveButton.label")));
		installAndSaveButton.addActionListener(this);
		installAndSaveButton.setMnemonic(Messages.getFormatted(
				"ResponseFileSettingPanel.installAndSaveButton.mnemonic").charAt(0));
		installAndSaveButton.setBackground(getBackground());
		installAndSaveButton.setForeground(getForeground() );
		// ButtonGroup.add deselects a button that is already selected when the group already holds
		// a selection, so this true is cleared on the next line and installOnlyButton stays the
		// initial choice.
		installAndSaveButton.setSelected(true);
		bgrp.add(installAndSaveButton);
		gbc.insets = new Insets(0, 20, 0, 0);
		add(installAndSaveButton, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);
	}

	/**
	 * Builds a nested grid inside the main one: the label sits in subpanel row 0, and the text
	 * field sits in row 1 with the browse button to its right.
	 */
	private void addSelectedText() {
		subPanel = new JPanel();
		subPanel.setBackground(getBackground());
		subPanel.setLayout(new GridBagLayout());
		gbc.insets = new Insets(0, 20, 0, 0);
		add(subPanel, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);

		responseLabel = new JLabel(Messages.getFormatted("ResponseFileSettingPanel.responseLabel"));
		responseLabel.setFocusable(false);
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// A RELATIVE width makes the label and the text field end one column before the last,
		// leaving that column for saveButton.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 10, 0, 0);
		add(subPanel, responseLabel, gbc, 0, 0, 100, 10);

		// The default path is the user's home directory, with a separator ensured at its end,
		// followed by the default file name from messages.
		textField = new JTextField(FileUtils.appendFileSeparatorSuffix(System.getProperty("user.home"))
				+ Messages.getFormatted("ResponseFileSettingPanel.defaultResponseFileName"), 20);
		textField.setBorder(BorderFactory.createLoweredBevelBorder());
		gbc.insets = new Insets(0, 10, 0, 0);
		add(subPanel, textField, gbc, 0, 1, 100, 10);

		saveButton = new JButton(Messages.getFormatted("ResponseFileSettingPanel.saveButton.label"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new chooser is built on every click, so it does not keep the last directory or
				// filter.
				fileChooser = new JFileChooser();
				FileFilter filter = new FileFilter() {
					// Accepts folders and any name whose text after the last dot is rsp in any
					// case: report.RSP passes, while .rsp (dot at index 0) and report. (dot last)
					// yield no suffix and fail.
					public boolean accept(File f) {
						if (f.isDirectory())
							return true;
						String suffix = null;
						String s = f.getName();
						int i = s.lastIndexOf(".");
						if (i > 0 && i < s.length() - 1) {
							suffix = f.getName().substring(i + 1).toLowerCase();
						}
						if (suffix != null) {
							if (suffix.equals("rsp"))
								return true;
						}
						return false;
					}

					public String getDescription() {
						return Messages.getFormatted("ResponseFileSettingPanel.saveButton.description");
					}
				};
				fileChooser.addChoosableFileFilter(filter);
				int option = fileChooser.showSaveDialog(saveButton);
				// On approval the absolute path goes to both the field and the helper; cancel
				// leaves both unchanged.
				if (option == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					textField.setText(file.getAbsolutePath());
					helper.setResponseFileName(file.getAbsolutePath());
				}
			}});
		// REMAINDER ends row 1 with the button, and fill NONE keeps it at its preferred size.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
		add(subPanel, saveButton, gbc, GridBagConstraints.RELATIVE, 1, 100, 10);

	}

	/**
	 * The incoming ta is not used; a fresh read-only, unfocusable, word-wrapping area is returned,
	 * so callers must assign the result.
	 */
	private JTextArea setJTextArea(JTextArea ta, String text) {
		ta = new JTextArea(text);
		ta.setFont(defaultFont);
		ta.setFocusable(false);
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setForeground(getForeground() );
		ta.setBackground(getBackground());
		return ta;
	}

	/**
	 * Writes position and weights into the shared constraints before adding; GridBagLayout copies
	 * the constraints on add, so later edits do not move earlier components.
	 */
	private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		this.add(c, gbc);
	}

	private void add(Container cont, Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		cont.add(c, gbc);
	}

	/**
	 * Only the path field and the browse button change; the radio buttons stay active.
	 */
	private void updatePanel(boolean enable) {
		textField.setEditable(enable);
		textField.setEnabled(enable);
		saveButton.setEnabled(enable);
	}

	/**
	 * Observer callback; notifications are ignored.
	 */
	public void update(Observable o, Object arg) {

	}

	/**
	 * Runs on each radio click; save-only and install-and-save both need a path, so those two
	 * enable the fields.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == installOnlyButton) {
			helper.setResponseFileOption(0);
			updatePanel(false);
		} else if (e.getSource() == saveOnlyButton) {
			helper.setResponseFileOption(1);
			updatePanel(true);
		} else if (e.getSource() == installAndSaveButton) {
			helper.setResponseFileOption(2);
			updatePanel(true);
		}
	}

	/**
	 * Stores the currently selected option and the response file name
	 * in the helper when leaving the panel.
	 */
	public void exiting() {
		// The selected model is matched to a button by mnemonic, which relies on the three
		// mnemonic characters from messages being distinct; on a tie, the earlier branch wins.
		ButtonModel selectedButton = bgrp.getSelection();
		if (selectedButton.getMnemonic() == installOnlyButton.getMnemonic()) {
			helper.setResponseFileOption(0);
		} else if (selectedButton.getMnemonic() == saveOnlyButton.getMnemonic()) {
			helper.setResponseFileOption(1);
		} else if (selectedButton.getMnemonic() == installAndSaveButton.getMnemonic()) {
			helper.setResponseFileOption(2);
		}
		// The path is taken from the text field even when install only is chosen, so a typed or
		// default path still reaches the helper.
		helper.setResponseFileName(textField.getText());
	}


}
