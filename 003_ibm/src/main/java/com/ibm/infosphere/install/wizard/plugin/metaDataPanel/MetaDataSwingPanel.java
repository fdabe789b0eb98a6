/*
 * A Swing form where the user picks a database type and enters host, port, location or server,
 * database name, user and password. createUI stacks a wrapped description above a titled 7x2 grid.
 * The selectedIndex map ties each combo position to a product key, which lets the Informix entry
 * be optional. Changing the selection runs a listener that calls enable and disable to reset
 * fields to per-product defaults and toggle the location field. exiting copies the field text and
 * the selected key back into the MetaDataPanel, where MetaDataCorePanel validates it.
 */
package com.ibm.infosphere.install.wizard.plugin.metaDataPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MetaDataSwingPanel extends SwingPanel {
	private static final long serialVersionUID = 1L;

	JLabel _labHost;
	JTextField _txtHost;
	JLabel _labUser;
	JTextField _txtUser;
	JLabel _labpasswd;
	JPasswordField _txtPasswd;
	JLabel _labPort;
	JTextField _txtPort;
	JLabel _labDBName;
	JTextField _txtDBName;
	JLabel _labServer;
	JTextField _txtServer;
	JLabel _labDBType;
	JComboBox _cbDBType;

	JPanel content = new JPanel();

	private MetaDataPanel helper;
	/**
	 * Maps combo position to product key. The keys become the database type, which the core panel
	 * passes to DB.DBTYPE.valueOf, so they must match constant names.
	 */
	private Map<Integer, String> selectedIndex = new HashMap<Integer, String>();

	public MetaDataSwingPanel(MetaDataPanel subject) {
		this.helper = subject;
	}

	public MetaDataSwingPanel() {

	}

	/**
	 * Each text field, the password field included since it extends JTextField, is cleared and set
	 * in an italic 12-point font. Every component is then disabled.
	 */
	private void disable(JComponent[] components) {
		Font font = new Font(null, Font.ITALIC, 12);
		for (JComponent component : components) {
			if (component instanceof JTextField) {
				component.setFont(font);
				((JTextField) component).setText("");
			}
			component.setEnabled(false);
		}
	}

	/**
	 * Host, password and database name are always reset to defaults, whichever components are
	 * passed. For each text field in the array, the user, port and, where set, server defaults of
	 * the selected product are applied; repeating this per field gives the same result. For
	 * example, DB2Z gives db2inst1, 446 and an empty server. The font is reset to null.
	 */
	private void enable(JComponent[] components) {
		_txtHost.setText("localhost");
		_txtPasswd.setText("");
		_txtDBName.setText("SQWCTRL");
		for (JComponent component : components) {
			component.setFont(null);
			if (component instanceof JTextField) {
				String productName = selectedIndex.get(_cbDBType
						.getSelectedIndex());
				// For DB2LUW the server field is left alone here; callers disable and clear it
				// afterwards.
				if ("DB2LUW".equals(productName)) {
					_txtUser.setText("db2admin");
					_txtPort.setText("50000");
				} else if ("DB2Z".equals(productName)) {
					_txtUser.setText("db2inst1");
					_txtPort.setText("446");
					_txtServer.setText("");
				} else if ("INFORMIX_JDBC".equals(productName)) {
					_txtUser.setText("informix");
					_txtPort.setText("9090");
					_txtServer.setText("SQWCTRL");
				}
			}
			component.setEnabled(true);
		}

	}

	@Override
	protected void setupUI() {
		createUI();
	}

	private void createUI() {
		setPanelGridBagStyle(this);
		setPanelGridBagStyle(this.content);
		// GridBagConstraints.RELATIVE as gridy places each added component below the previous one.
		addComp(this, this.content, 0, GridBagConstraints.RELATIVE, 10, 10);
		content.add(Box.createRigidArea(new Dimension(0, 20)));
		addTitle();
		content.add(Box.createRigidArea(new Dimension(0, 70)));
		addDbInformation();
	}

	private void addTitle() {
		JPanel title = new JPanel();
		setPanelGridBagStyle(title);
		addComp(content, title, 0, GridBagConstraints.RELATIVE, 10, 10);
		JTextArea text = new JTextArea(Messages.getFormatted("MetaDataPanel.text"));
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		addComp(title, text, 0, GridBagConstraints.RELATIVE, 10, 10);
	}

	private void addDbInformation() {

		JPanel dbInfo = new JPanel();
		dbInfo
				.setBorder(BorderFactory
						.createTitledBorder(
								BorderFactory.createEtchedBorder(),
								Messages.getFormatted("MetaDataPanel.title")));
		// Seven rows of two columns hold the seven label and field pairs added below, in that
		// order.
		dbInfo.setLayout(new GridLayout(7, 2));
		addComp(content, dbInfo, 0, GridBagConstraints.RELATIVE, 10, 10);
		_labHost = new JLabel(Messages.getFormatted("MetaDataPanel.databaseHost")
				+ ":");
		_txtHost = new JTextField();
		_labUser = new JLabel(Messages.getFormatted("MetaDataPanel.databaseUser")
				+ ":");
		_txtUser = new JTextField();
		_labpasswd = new JLabel(Messages.getFormatted(
				"MetaDataPanel.databasePassword")
				+ ":");
		_txtPasswd = new JPasswordField();
		_labPort = new JLabel(Messages.getFormatted("MetaDataPanel.databasePort")
				+ ":");
		_txtPort = new JTextField();
		_labServer = new JLabel(Messages.getFormatted("MetaDataPanel.location") + ":");
		_txtServer = new JTextField();
		_labDBName = new JLabel(Messages.getFormatted("MetaDataPanel.databaseName")
				+ ":");
		_txtDBName = new JTextField();

		_labDBType = new JLabel(Messages.getFormatted("MetaDataPanel.databaseType")
				+ ":");
		_cbDBType = new JComboBox();

		int i = 0;
		_cbDBType.addItem(Messages.getFormatted("MetaDataPanel.DB2LUW"));
		selectedIndex.put(i++, "DB2LUW");
		_cbDBType.addItem(Messages.getFormatted("MetaDataPanel.DB2Z"));
		selectedIndex.put(i++, "DB2Z");
		// The Informix entry takes index 2 and appears only when $EXCLUDED_FEATURES$ contains
		// "CUBING_SERVICES".
		if (VariableManagerProxy.getInstance().getVar("$EXCLUDED_FEATURES$").indexOf(
				"CUBING_SERVICES") != -1) {
			_cbDBType.addItem(Messages.getFormatted("MetaDataPanel.IDS"));
			selectedIndex.put(i++, "INFORMIX_JDBC");
		}
		// The listener is added after the items, so adding them fires no event. Each event
		// rebuilds the component arrays and dispatches on the product key.
		_cbDBType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComponent[] coms = new JComponent[] { _labHost, _txtHost,
						_labUser, _txtUser, _labpasswd, _txtPasswd, _labPort,
						_txtPort, _labDBName, _txtDBName, _txtServer,
						_labServer, };
				JComponent[] disableComs = new JComponent[] { _txtServer,
						_labServer };
				String productName = selectedIndex.get(((JComboBox) e
						.getSource()).getSelectedIndex());
				// DB2LUW enables everything, then disables and clears the location pair.
				if ("DB2LUW".equals(productName)) {
					enable(coms);
					disable(disableComs);
					_labDBName.setText(Messages
							.getFormatted("MetaDataPanel.databaseName")
							+ ":");
				} else if ("DB2Z".equals(productName)) {
					// DB2Z keeps the location pair enabled under the "location" label. Informix
					// relabels it "server" and restores the database name label.
					enable(coms);
					_labServer.setText(Messages
							.getFormatted("MetaDataPanel.location")
							+ ":");
				} else if ("INFORMIX_JDBC".equals(productName)) {
					enable(coms);
					_labDBName.setText(Messages
							.getFormatted("MetaDataPanel.databaseName")
							+ ":");
					_labServer.setText(Messages
							.getFormatted("MetaDataPanel.server")
							+ ":");
				} 
			}
		});

		dbInfo.add(_labDBType);
		dbInfo.add(_cbDBType);
		dbInfo.add(_labHost);
		dbInfo.add(_txtHost);
		dbInfo.add(_labPort);
		dbInfo.add(_txtPort);
		dbInfo.add(_labServer);
		dbInfo.add(_txtServer);
		dbInfo.add(_labDBName);
		dbInfo.add(_txtDBName);
		dbInfo.add(_labUser);
		dbInfo.add(_txtUser);
		dbInfo.add(_labpasswd);
		dbInfo.add(_txtPasswd);

		// default
		JComponent[] disableComs = new JComponent[] { _labServer, _txtServer };
		JComponent[] enableComs = new JComponent[] { _labDBType, _cbDBType,
				_labHost, _txtHost, _labPort, _txtPort, _labDBName,
				_txtDBName, _labUser, _txtUser, _labpasswd,_txtPasswd };
		// No event has fired yet, so the DB2LUW state for index 0 is applied by hand: location
		// disabled, every other field enabled with DB2LUW defaults.
		disable(disableComs);
		enable(enableComs);

	}

	private GridBagConstraints createStyle() {
		GridBagConstraints constraints = new GridBagConstraints();
		// The values are GridBagConstraints FIRST_LINE_START, HORIZONTAL and REMAINDER. With
		// gridwidth REMAINDER, each component ends its row, so components stack vertically and
		// stretch across.
		constraints.anchor = 23;
		constraints.fill = 2;
		constraints.gridwidth = 0;
		return constraints;
	}

	private void addComp(JPanel parent, Component comp, int x, int y, int wx,
			int wy) {
		// Each child takes its parent's background before it is added.
		comp.setBackground(parent.getBackground());
		addComponentToPanelGridBagStyle(createStyle(), parent, comp, x, y, wx,
				wy);
	}

	private void setPanelGridBagStyle(JPanel panel) {
		panel.setLayout(new GridBagLayout());
	}

	private void addComponentToPanelGridBagStyle(GridBagConstraints constraints,
			JPanel panel, Component comp, int x, int y, int wx, int wy) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.weightx = wx;
		constraints.weighty = wy;
		panel.add(comp, constraints);
	}

	@Override
	protected void exiting() {
		// Text is copied untrimmed. The disabled location field was cleared, so for DB2LUW it
		// contributes "". The password's char array is turned into a String.
		this.helper.setHost(this._txtHost.getText());
		this.helper.setUser(this._txtUser.getText());
		this.helper.setPassword(new String(this._txtPasswd.getPassword()));
		this.helper.setPort(this._txtPort.getText());
		this.helper.setDatabaseName(this._txtDBName.getText());
		this.helper.setIdsServer(this._txtServer.getText());
		// The product key, not the displayed label, is stored as the database type.
		this.helper
				.setDatabaseType(selectedIndex.get(_cbDBType.getSelectedIndex()));
	}

	@Override
	public void update(Observable arg0, Object arg1) {
	}
}
