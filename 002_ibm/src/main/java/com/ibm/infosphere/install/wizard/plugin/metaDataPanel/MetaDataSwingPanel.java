/*
 * Builds a wizard page that collects database connection settings (type, host, port, location or
 * server, database name, user and password) and copies them into the helper MetaDataPanel when the
 * page is left. createUI first creates the widgets, then fills _comStatus with four enable/disable
 * sets keyed by status strings. changeFields picks one set from the radio choice and
 * $CHOSEN_COPY_EXISTING$, records that key on the helper, applies it and then applies
 * variable-driven overrides. setDefault fills values from the selected type and the recorded
 * status, so it must run after changeFields. The radio and combo listeners rerun these steps.
 */
package com.ibm.infosphere.install.wizard.plugin.metaDataPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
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

	JCheckBox _chkCreateDB;

	JCheckBox _chkCreateDB4New;

	JRadioButton _r1;

	JRadioButton _r2;

	JPanel content = new UnifiedStyleSwingPanel();

	ButtonGroup _bg = new ButtonGroup();

	private MetaDataPanel helper;

	/**
	 * Maps each combo position to a type key. The third entry is added only conditionally, so this
	 * map, not a fixed index, turns a position into a key; for example, position 1 gives "DB2Z".
	 */
	private Map<Integer, String> selectedIndex = new HashMap<Integer, String>();

	/**
	 * Holds the widgets to enable and to disable for one status. Both arrays stay null until
	 * createUI fills them, and enable/disable loop over them without a null check.
	 */
	private class ComponentStatus{

		public JComponent[] disabledComs = null;
		public JComponent[] enabledComs = null;
	}
	/**
	 * Keyed by the four strings pickStatus can return, and empty until createUI runs.
	 */
	private Map<String, ComponentStatus> _comStatus = new HashMap<String, ComponentStatus>();


	/**
	 * Widgets are not created here but in setupUI. The no-argument constructor leaves helper null,
	 * so setupUI and exiting need this constructor.
	 */
	public MetaDataSwingPanel(MetaDataPanel subject) {
		helper = subject;
	}

	/**
	 * Maps two booleans to four keys. ESE counts as new unless $CHOSEN_COPY_EXISTING$ equals
	 * exactly "true". For example, copy-existing "true" with a new database gives
	 * CREATE_NEW_FOR_LOCAL_DB. The key is stored with setDBStatus before returning, so later
	 * getDBStatus calls see it.
	 */
	private ComponentStatus pickStatus(boolean isCreateNewDB){

		boolean isCreateNewESE = !VariableManagerProxy.getInstance().getVar("$CHOSEN_COPY_EXISTING$").equals("true");
		if (isCreateNewESE && isCreateNewDB){
			this.helper.setDBStatus("CREATE_NEW_FOR_NEW_DB");
			return this._comStatus.get("CREATE_NEW_FOR_NEW_DB") ;
		}
		else if(isCreateNewESE && !isCreateNewDB){
			this.helper.setDBStatus("NEWESE_REUSEDB");
			return this._comStatus.get("NEWESE_REUSEDB");
		}
		else if(!isCreateNewESE && isCreateNewDB){
			this.helper.setDBStatus("CREATE_NEW_FOR_LOCAL_DB");
			return this._comStatus.get("CREATE_NEW_FOR_LOCAL_DB");
		}
		else{
			this.helper.setDBStatus("REUSEESE_REUSEDB");
			return this._comStatus.get("REUSEESE_REUSEDB");
		}
	}

	/**
	 * Enabled widgets are set before disabled ones, so a widget in both lists ends up disabled.
	 * The overrides below run in order, and the last step can undo the password disabling done
	 * earlier.
	 */
	void changeFields(boolean isCreateNewDB){

		ComponentStatus status = pickStatus(isCreateNewDB);

		enable(status.enabledComs);
		disable(status.disabledComs);

		// creating a new database is only offered when the ESE feature is chosen
		if (VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$").indexOf("ESE") <0) {
			this._r1.setEnabled(false);					
		}
		else{
			// Don't allow creating local DB on a host which have db2 client installed on. 
			// On Unix, if there are instances on this host, creating local DB is not allowed as well.
			if(Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$DB2_CLIENT_INSTALLED$"))){
				if(isWindows()){
					_r1.setEnabled(false);
				}else{
					if(!Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$INSTANCE_SETUP_INSTANCE_LIST_EMPTY$"))){
						_r1.setEnabled(false);
					}
				}
			}else {
				this._r1.setEnabled(true);
			}
		}

		// When a new database is chosen, the status can only be CREATE_NEW_FOR_NEW_DB or
		// CREATE_NEW_FOR_LOCAL_DB. This test therefore disables the password only in the new-DB
		// case when the instance user is not an existing one.
		if(!"CREATE_NEW_FOR_LOCAL_DB".equals(helper.getDBStatus()) 
				&& isCreateNewDB
				&& !Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$DB2INSTANCE_EXISTINGUSER$")) ){
			this._labpasswd.setEnabled(false);
			this._txtPasswd.setEnabled(false);	
		}

		// a configured database name is fixed when creating a new database
		String dbName = VariableManagerProxy.getInstance().getVar("$DATABASE_NAME$");

		// Reads the radio button, not the parameter. In the _r1 listener the button is already
		// selected when this runs.
		if(this._r1.isSelected() && !"".equals(dbName))
			this._txtDBName.setEnabled(false);
		else
			this._txtDBName.setEnabled(true);

		// Runs last, so command-line mode containing "ESE" re-enables the password that the
		// earlier step may have disabled.
		if ("CREATE_NEW_FOR_NEW_DB".equals(helper.getDBStatus())
				&& VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$").indexOf("ESE") != -1) {
			this._labpasswd.setEnabled(true);
			this._txtPasswd.setEnabled(true);	
		}
	}



	/**
	 * Recomputes the state from the current radio selection.
	 */
	void changeFields(){
		changeFields(this._r1.isSelected());
	}

	public MetaDataSwingPanel() {
	}

	/**
	 * Order matters: common values first, then type-specific ones, then status overrides. The
	 * database name is set last, so it wins over the earlier "SQWCTRL" assignments. The status is
	 * read from the helper, so changeFields must already have recorded it.
	 */
	public void setDefault() {

		// Common defaults
		this._txtHost.setText("localhost");
		this._txtPasswd.setText("");
		// default database name
		this._txtDBName.setText("SQWCTRL");

		// Gives null when nothing is selected (index -1), and then no type branch below matches.
		String productName = this.selectedIndex.get(this._cbDBType.getSelectedIndex());

		if ("DB2LUW".equals(productName)) {          
			this._txtUser.setText("db2admin");
			this._txtPort.setText("50000");
		}

		if ("DB2Z".equals(productName)) {        
			this._txtUser.setText("db2inst1");	
			this._txtPort.setText("446");
			this._txtServer.setText("");//no default	
		}

		if ("INFORMIX_JDBC".equals(productName)) {        
			this._txtUser.setText("informix");	
			this._txtPort.setText("9090");
			this._txtDBName.setText("SQWCTRL");
		}
		/*
		 * To local DB.
		 */
		if("CREATE_NEW_FOR_NEW_DB".equals(helper.getDBStatus())) {
			this._txtHost.setText("localhost");
			this._txtPort.setText("");
			// Instance credentials apply only when the instance name is non-empty. On Windows the
			// service credentials below overwrite them regardless.
			if (!VariableManagerProxy.getInstance().getVar("$DB2INSTANCE_NAME$").equals("")) {
				this._txtUser.setText(VariableManagerProxy.getInstance().getVar("$DB2INSTANCE_NAME$"));	
				this._txtPasswd.setText(VariableManagerProxy.getInstance().getVar("$DB2INSTANCE_PASSWORD$"));
			}
			if(isWindows()){
				this._txtUser.setText(VariableManagerProxy.getInstance().getVar("$DB2SERVICE_USERNAME$"));	
				this._txtPasswd.setText(VariableManagerProxy.getInstance().getVar("$DB2SERVICE_PASSWORD$"));


			}		
			// Runs after both credential blocks, so in command-line ESE mode the password is
			// always left empty here.
			if(VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$").indexOf("ESE") != -1) this._txtPasswd.setText("");		
		}
		/*
		 * When creating a new database, use the configured database name if there is one
		 */
		String dbName = VariableManagerProxy.getInstance().getVar("$DATABASE_NAME$");
		if(this._r1.isSelected() && !"".equals(dbName))
			this._txtDBName.setText(dbName);
		else
			this._txtDBName.setText("SQWCTRL");
	}
	/**
	 * Throws on a null array, so every ComponentStatus passed in needs both arrays set.
	 */
	private void disable(JComponent[] components) {
		for (JComponent com : components) {
			com.setEnabled(false);
		}
	}
	/**
	 * setFont(null) makes the widget inherit its parent's font before it is re-enabled.
	 */
	private void enable(JComponent[] components) {
		for (JComponent com : components) {
			com.setFont(null);
			com.setEnabled(true);
		}
	}

	@Override
	protected void setupUI() {
		createUI();
	}

	/**
	 * The widgets must exist before the status arrays capture their references, so addCreateDBInfo
	 * and addDbInformation run first. The closing changeFields(false) matches the default
	 * selection of the reuse button.
	 */
	private void createUI() {

		setPanelGridBagStyle(this);
		setPanelGridBagStyle(this.content);
		addComp(this, content, 0, -1, 10, 10);

		this.content.add(Box.createRigidArea(new Dimension(0, 20)));

		addTitle();

		this.content.add(Box.createRigidArea(new Dimension(0, 70)));

		addCreateDBInfo();

		addDbInformation();


		// In this status only the name and password are editable; the host and user come from
		// setDefault.
		ComponentStatus status1 = new ComponentStatus();
		status1.enabledComs = new JComponent[]{	_labDBName, _txtDBName, _labpasswd, _txtPasswd};
		status1.disabledComs = new JComponent[]{_labDBType, _cbDBType, _labHost, _txtHost,_labPort, _txtPort,
				_labServer, _txtServer,_labUser, _txtUser}; 
		this._comStatus.put("CREATE_NEW_FOR_NEW_DB",status1);

		ComponentStatus status2 = new ComponentStatus();
		status2.enabledComs = new JComponent[]{_labDBType, _cbDBType, _labDBName, _txtDBName, _labHost, _txtHost, _labUser,
				_txtUser,  _labpasswd,_txtPasswd, _labPort, _txtPort, _txtServer, _labServer};
		// The server widgets are also in the enabled list, but disable runs second, so they end up
		// disabled.
		status2.disabledComs = new JComponent[]{_txtServer, _labServer};
		this._comStatus.put("NEWESE_REUSEDB",status2);

		ComponentStatus status3 = new ComponentStatus();
		status3.enabledComs = new JComponent[]{_labDBType, _labDBName, _txtDBName,  _labDBType,  _cbDBType,
				_labUser, _txtUser,  _labpasswd,_txtPasswd, _labPort, _txtPort};
		status3.disabledComs = new JComponent[]{_labHost, _txtHost,_labServer, _txtServer};
		this._comStatus.put("CREATE_NEW_FOR_LOCAL_DB",status3);

		ComponentStatus status4 = new ComponentStatus();
		status4.enabledComs = new JComponent[]{_labDBType, _cbDBType, _labDBName, _txtDBName, _labHost, _txtHost, _labUser,
				_txtUser,  _labpasswd,_txtPasswd, _labPort, _txtPort};
		status4.disabledComs = new JComponent[]{_txtServer, _labServer};
		this._comStatus.put("REUSEESE_REUSEDB",status4);


		//set all components according to status
		this.changeFields(false);
		//set some default valus
		this.setDefault();



	}

	/**
	 * Must run before the status sets are built, because they reference _r1 indirectly through
	 * changeFields.
	 */
	private void addCreateDBInfo() {			

		// The helper flag matches the default selection, which is the reuse radio button.
		this.helper.setCreateNewDB("false");
		this._r1 = new JRadioButton(Messages.getFormatted("MetaDataPanel.createNew"));
		this._r2 = new JRadioButton(Messages.getFormatted("MetaDataPanel.reUse"), true);

		this._bg.add(this._r1);
		this._bg.add(this._r2);

		addComp(this.content, this._r1, 0, -1, 10, 10);
		addComp(this.content, this._r2, 0, -1, 10, 10);

		// The flag is set first, then changeFields records the status that setDefault reads, then
		// the status is remembered. The host is forced back to "localhost" after the defaults.
		this._r1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MetaDataSwingPanel.this.helper.setCreateNewDB("true");
				MetaDataSwingPanel.this.changeFields(true);
				MetaDataSwingPanel.this.setDefault();
				MetaDataSwingPanel.this.helper.setLastDBStatus(MetaDataSwingPanel.this.helper.getDBStatus());
				MetaDataSwingPanel.this._txtHost.setText("localhost");
			}
		});
		this._r2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MetaDataSwingPanel.this.helper.setCreateNewDB("false");
				// Resetting to position 0 means setDefault sees "DB2LUW". Any enabling done by the
				// combo's own listener is then overridden by changeFields.
				MetaDataSwingPanel.this._cbDBType.setSelectedIndex(0);
				MetaDataSwingPanel.this.changeFields(false);
				MetaDataSwingPanel.this.setDefault();
				MetaDataSwingPanel.this.helper.setLastDBStatus(MetaDataSwingPanel.this.helper.getDBStatus());
			}
		});
	}

	private void addTitle() {

		JPanel title = new UnifiedStyleSwingPanel();
		setPanelGridBagStyle(title);
		addComp(this.content, title, 0, -1, 10, 10);
		JTextArea text = new JTextArea(Messages.getFormatted("MetaDataPanel.text"));
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		addComp(title, text, 0, -1, 10, 10);
	}

	private void addDbInformation() {

		JPanel dbInfo = new UnifiedStyleSwingPanel();
		dbInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getFormatted("MetaDataPanel.title")));
		// Seven rows of two cells fit the seven label/field pairs added at the end of this method.
		dbInfo.setLayout(new GridLayout(7,2));
		addComp(this.content, dbInfo, 0, -1, 10, 10);

		this._labHost = new JLabel(Messages.getFormatted("MetaDataPanel.databaseHost") + ":");
		this._txtHost = new JTextField();

		this._labUser = new JLabel(Messages.getFormatted("MetaDataPanel.databaseUser")+ ":");
		this._txtUser = new JTextField();

		this._labpasswd = new JLabel(Messages.getFormatted("MetaDataPanel.databasePassword") + ":");
		this._txtPasswd = new JPasswordField();

		this._labPort = new JLabel(Messages.getFormatted("MetaDataPanel.databasePort") + ":");
		this._txtPort = new JTextField();

		this._labServer = new JLabel(Messages.getFormatted("MetaDataPanel.location") + ":");
		this._txtServer = new JTextField();

		this._labDBName = new JLabel(Messages.getFormatted("MetaDataPanel.databaseName") + ":");
		this._txtDBName = new JTextField(); 

		this._labDBType = new JLabel(Messages.getFormatted("MetaDataPanel.databaseType") + ":");
		this._cbDBType = new JComboBox();
		int i = 0;
		this._cbDBType.addItem(Messages.getFormatted("MetaDataPanel.DB2LUW"));
		this.selectedIndex.put(i++, "DB2LUW");
		this._cbDBType.addItem(Messages.getFormatted("MetaDataPanel.DB2Z"));
		this.selectedIndex.put(i++, "DB2Z");

		// The third type, at position 2, is offered only when "CUBING_SERVICES" appears in the
		// excluded feature list.
		if(VariableManagerProxy.getInstance().getVar("$EXCLUDED_FEATURES$").indexOf("CUBING_SERVICES") != -1){
			this._cbDBType.addItem(Messages.getFormatted("MetaDataPanel.IDS"));
			this.selectedIndex.put(i++, "INFORMIX_JDBC");
		}

		// This listener enables widgets directly and does not consult _comStatus, so it can enable
		// fields that the current status disabled until changeFields runs again.
		this._cbDBType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComponent[] coms = new JComponent[] { 
						_labHost, _txtHost, _labUser, _txtUser, _labpasswd, _txtPasswd, 
						_labPort, _txtPort, _labDBName, _txtDBName, 
						_txtServer, _labServer};

				JComponent[] disableComs = new JComponent[] { 
						_txtServer, _labServer };
				String productName = MetaDataSwingPanel.this.selectedIndex.get(((JComboBox)e.getSource()).getSelectedIndex());

				// For "DB2LUW" the server widgets stay disabled. When creating a new database the
				// host is locked to "localhost"; otherwise it is cleared for input.
				if ("DB2LUW".equals(productName)) {

					enable(coms);
					disable(disableComs);
					_labDBName.setText(Messages.getFormatted("MetaDataPanel.databaseName") + ":");

					if (_r1.isSelected()) {
						_txtHost.setText("localhost");
						_txtHost.setEnabled(false);
					}
					else {
						_txtHost.setText("");
						_txtHost.setEnabled(true);
					}

				}
				// For "DB2Z" the server field stays enabled and is labelled as a location.
				if ("DB2Z".equals(productName)) {

					enable (coms);
					_labServer.setText(Messages.getFormatted("MetaDataPanel.location") + ":");

					if (_r1.isSelected()) {
						_txtHost.setText("localhost");
						_txtHost.setEnabled(false);
					}
					else {
						_txtHost.setText("");
						_txtHost.setEnabled(true);
					}
				}

				// For "INFORMIX_JDBC" every widget is enabled and the server row is relabelled,
				// with no host handling.
				if ("INFORMIX_JDBC".equals(productName)) {
					enable(coms);
					_labDBName.setText(Messages.getFormatted("MetaDataPanel.databaseName") + ":");
					_labServer.setText(Messages.getFormatted("MetaDataPanel.server") + ":");
				}
			}
		});	

		// Add them nice and even
		dbInfo.add(this._labDBType);
		dbInfo.add(this._cbDBType);
		dbInfo.add(this._labHost);
		dbInfo.add(this._txtHost);
		dbInfo.add(this._labPort);
		dbInfo.add(this._txtPort);
		dbInfo.add(this._labServer);
		dbInfo.add(this._txtServer);
		dbInfo.add(this._labDBName);
		dbInfo.add(this._txtDBName);
		dbInfo.add(this._labUser);
		dbInfo.add(this._txtUser);
		dbInfo.add(this._labpasswd);
		dbInfo.add(this._txtPasswd);

	}

	/**
	 * Fresh constraints are made on each call because addComponentToPanelGridBagStyle changes
	 * them. REMAINDER ends the row after each component, and the callers' y of -1 equals
	 * GridBagConstraints.RELATIVE, so components stack vertically.
	 */
	private GridBagConstraints createStyle() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		return constraints;
	}

	private void addComp(JPanel parent, Component comp, int x, int y, int wx, int wy) {
		// The child takes its parent's background before it is added.
		comp.setBackground(parent.getBackground());
		addComponentToPanelGridBagStyle(createStyle(), parent, comp, x, y, wx, wy);
	}

	private void setPanelGridBagStyle(JPanel panel) {
		panel.setLayout(new GridBagLayout());
	}

	private void addComponentToPanelGridBagStyle(GridBagConstraints constraints, JPanel panel, Component comp, int x, int y, int wx, int wy) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.weightx = wx;
		constraints.weighty = wy;
		panel.add(comp, constraints);
	}

	/**
	 * The type is saved as its key, not the display text, and is null when nothing is selected.
	 * The password char array is turned into a String for the helper.
	 */
	@Override
	protected void exiting() {

		this.helper.setHost(this._txtHost.getText());
		this.helper.setUser(this._txtUser.getText());
		this.helper.setPassword(new String(this._txtPasswd.getPassword()));
		this.helper.setPort(this._txtPort.getText());
		this.helper.setDatabaseName(this._txtDBName.getText());
		this.helper.setIdsServer(this._txtServer.getText());
		this.helper.setDatabaseType( this.selectedIndex.get(this._cbDBType.getSelectedIndex()));

	}



	/**
	 * Observable notifications are ignored by this panel.
	 */
	@Override
	public void update(Observable o, Object arg) {
	}

	private boolean isWindows(){
		// Matches "windows" in any letter case anywhere in os.name, for example "Windows 10".
		return System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*");
	}
}
