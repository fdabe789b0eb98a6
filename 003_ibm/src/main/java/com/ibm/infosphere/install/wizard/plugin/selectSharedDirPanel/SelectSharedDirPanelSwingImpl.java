/*
 * Builds the Swing page for choosing the shared directory, which the user can change only through
 * a directory chooser. The constructor writes a default path into the SelectSharedDirPanel before
 * setupUI runs, so the read-only text field shows that default. Each approved browse then replaces
 * both the field text and the panel value.
 */
package com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SelectSharedDirPanelSwingImpl extends SwingPanel {
	private static final long serialVersionUID = 1L;
	private static String fileSep = File.separator;
	private SelectSharedDirPanel panel;
	private JTextArea panelDesc;
	private JLabel sharedDirLabel;
	private JTextField sharedDirTextField;
	private JButton browse;
	private GridBagConstraints gbc;
	private JFileChooser fileChooser;
	private Font defaultFont;

	public SelectSharedDirPanelSwingImpl(SelectSharedDirPanel panel) {
		this.panel = panel;
		// Administrators get a system-wide default and other users get one under their home
		// directory. A "/" separator selects $UNIX_OPT$ and any other separator $PROGRAMS_DIR$.
		// With "/" and $UNIX_OPT$ set to /opt, the path is /opt/IBM/ followed by the defaultDir
		// message.
		if (VariableManagerProxy.getInstance()
				.getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
			if (fileSep.equalsIgnoreCase("/")) {
				panel.setSharedDir(VariableManagerProxy.getInstance().getVar(
						"$UNIX_OPT$")+fileSep+"IBM"+fileSep+Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
			} else {
				panel.setSharedDir(VariableManagerProxy.getInstance().getVar(
						"$PROGRAMS_DIR$")+fileSep+"IBM"+fileSep+Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
			}
		} else {
			panel.setSharedDir(VariableManagerProxy.getInstance().getVar(
					"$USER_HOME$")+fileSep+"IBM"+fileSep+Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
		}
	}

	@Override
	protected void setupUI() {
		// When os.name contains "windows" in any letter case the font is 11-point plain, and 12
		// points otherwise; only the description uses it.
		if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			defaultFont = new Font(null, Font.PLAIN, 11); 
		else
			defaultFont = new Font(null, Font.PLAIN, 12);
			
		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		addDescription();
		addSharedDirLabel();
		addSharedDirTextField();
		addBrowseButton();
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	private void addDescription() {
		panelDesc = setJTextArea(panelDesc,
				Messages.getFormatted("SelectSharedDirPanel.description"));
		panelDesc.setFont(defaultFont);
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 5, 0, 0);
		// gbc is shared, so the anchor and insets set here carry into the later add methods unless
		// they reset them.
		add(panelDesc, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
	}

	private void addSharedDirLabel() {
		sharedDirLabel = new JLabel(
				Messages.getFormatted("SelectSharedDirPanel.sharedDirLabel"));
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		add(sharedDirLabel, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
	}

	private void addSharedDirTextField() {
		sharedDirTextField = new JTextField(25);
		// Not editable, so the browse dialog is the only way this page changes the path.
		sharedDirTextField.setEditable(false);
		sharedDirTextField.setText(panel.getSharedDir());
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 5);
		add(sharedDirTextField, gbc, 1, GridBagConstraints.RELATIVE, 100, 5);
	}

	private void addBrowseButton() {
		browse = new JButton(
				Messages.getFormatted("SelectSharedDirPanel.browse"));
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 5, 0, 5);
		add(browse, gbc, 2, GridBagConstraints.RELATIVE, 0, 5);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fileChooser.showOpenDialog(browse);
				// A cancelled dialog leaves both the field and the panel unchanged.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File sharedDir = fileChooser.getSelectedFile();
					String sharedDirName = sharedDir.getAbsolutePath();
					sharedDirTextField.setText(sharedDirName);
					panel.setSharedDir(sharedDirName);
				}
			}
		});
	}

	/**
	 * The textArea argument is replaced by a new area, so callers must use the return value; the
	 * area is read-only, unfocusable and word-wrapped in the panel's colours.
	 */
	private JTextArea setJTextArea(JTextArea textArea, String text) {
		textArea = new JTextArea(text);
		textArea.setFocusable(false);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setForeground(this.getForeground());
		textArea.setBackground(this.getBackground());		
		return textArea;
	}

	/**
	 * GridBagLayout keeps a copy of the constraints, so reusing gbc after this call does not
	 * affect components already added.
	 */
	private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		add(c, gbc);
	}

}
