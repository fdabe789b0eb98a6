/*
 * Builds the Swing view of the copy creation panel: a wrapped, read-only description above a label
 * with a mnemonic and a text field holding the copy name. The field is filled from the shared
 * panel when the sub-panel is first built, and exiting writes its text back, so edits reach the
 * shared panel only when the view is left. Layout uses GridBagLayout, through two add helpers that
 * set grid position and weights on a reused constraints object.
 */
package com.ibm.infosphere.install.wizard.plugin.copyCreationPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CopyCreationSwingImpl extends SwingPanel {

	private JPanel db2CopynamePanel = null;
	private JTextField domainField = new JTextField(10); 
	private CopyCreationPanel copyCreationPanel;
	private GridBagConstraints gbc;

	public CopyCreationSwingImpl (CopyCreationPanel copyCreationPanel) {
		this.copyCreationPanel = copyCreationPanel;
	}

	@Override
	protected void setupUI() {
		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		// A single cell at 0,0 with fill BOTH, so the copy name sub-panel stretches over the whole
		// view.
		add(getCopynamePanel(), gbc, 0, 0, 100, 5);
	}

	/**
	 * Mutates the passed constraints before adding, so each later caller inherits whatever fields
	 * earlier calls left set.
	 */
	private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		add(c, gbc);
	}

	private JPanel getCopynamePanel() {
		// Built lazily once, and later calls return the same sub-panel, so the field is filled
		// from the shared copy name only on the first build.
		if ( null == db2CopynamePanel ) { 

			//Copyname panel initialization
			JLabel   objItem = null;
			JTextArea   objDesc = null;

			String strDesc = Messages.getFormatted("CopyCreationPanel.description");
			String strItem = Messages.getFormatted("CopyCreationPanel.name");

			db2CopynamePanel = new UnifiedStyleSwingPanel(new GridBagLayout());
			db2CopynamePanel.setBackground(getBackground());
			GridBagConstraints gbc = new GridBagConstraints();

			objDesc = new JTextArea();
			objDesc.setFocusable(false);
			objDesc.setLineWrap(true);
			objDesc.setWrapStyleWord(true);
			objDesc.setText(strDesc);
			objDesc.setEditable(false);
			objDesc.setBackground(db2CopynamePanel.getBackground());
			objDesc.setForeground(db2CopynamePanel.getForeground());

			objItem = new JLabel(strItem);
			// Only the first character of the mnemonic message is used, so an empty message would
			// make charAt throw.
			objItem.setDisplayedMnemonic(Messages.getFormatted("CopyCreationPanel.name.mnemonic").charAt(0));

			domainField.setText(copyCreationPanel.getCopyName());

			// Add description
			gbc.insets = new Insets(0, 5, 0, 5);		
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.gridwidth = GridBagConstraints.REMAINDER;			
			add(objDesc, db2CopynamePanel, gbc, 0, 1, 2, 1);


			// Add Item 
			gbc.insets = new Insets(5, 0, 0, 0);
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;			
			add(objItem, db2CopynamePanel, gbc, 0, 2, 2, 5);
			// The wide right inset keeps the field short of the panel's edge despite the
			// HORIZONTAL fill.
			gbc.insets = new Insets(0, 40, 0, 130);
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.fill = GridBagConstraints.HORIZONTAL;			
			objItem.setLabelFor(domainField);
			add(domainField, db2CopynamePanel, gbc, 1, 2, 16, 5);
		}
		return db2CopynamePanel;
	}

	private void add(Component c, JComponent jcomp, GridBagConstraints gbc, int x, int y, int wx, int wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		jcomp.add(c, gbc);
	}


	/**
	 * Copies the field text back to the shared panel as typed, including an empty string.
	 */
	@Override
	public void exiting() {		
		//Copyname stuff
		copyCreationPanel.setCopyName(domainField.getText());
	}

	@Override
	public void update(Observable o, Object arg) {
	}
	
	/**
	 * Reloads GUIAccess through the panel before each call, then returns the frame from it.
	 */
	public Frame getUiFrame() {
		copyCreationPanel.loadGUIAccess();
		return copyCreationPanel.getGuiAccess().getFrame();
	}
	
}
