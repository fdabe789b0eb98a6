/*
 * Builds the Swing page where the user either keeps an existing package group or creates a new
 * one, and pushes the user's choices into the SelectInstallPackagePanel it was given. Rows of
 * existing groups come from the comma-separated $EXISTING_PKGS$ variable, read as name/directory
 * pairs while the object is built. setupUI then stacks a description, two grouped radio buttons,
 * the package table and a details line in one GridBagLayout. Selecting a row, switching radio
 * button or browsing for a directory writes the package name and installation directory back to
 * the panel, and the radio buttons also swap the table contents and set the new-package and
 * shell-share flags.
 */
package com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectInstallPackagePanelSwingImpl extends SwingPanel implements Observer, ActionListener {
	private static final long serialVersionUID = 1L;
	private JRadioButton existingPkg;
	private JRadioButton newPkg;
	private ButtonGroup buttonGrp;
	private JTable installedPkges;
	private JLabel pkgGroupName;
	private JLabel installDir;
	private JLabel details;
	private JLabel detailsLabel;
	private JLabel detailsValue;
	private JTextField pkgGroupNameValue;
	private JTextField installDirValue;
	private JTextArea detailsArea;
	private JButton browse;
	private GridBagConstraints gbc;
	private JScrollPane jsp;
	private SelectInstallPackagePanel panel;
	private MyTableModel tableModel;
	private String[] installedPkgs = VariableManagerProxy.getInstance().getVar("$EXISTING_PKGS$").split(",");
	/**
	 * Field initializers run in declaration order, so installedPkgs must stay above this line
	 * because existingData is built from it during construction.
	 */
	Object[][] existingData = populateDataArray(installedPkgs);
	Object[][] newData = MyTableModel.initializeArray();

	public SelectInstallPackagePanelSwingImpl(SelectInstallPackagePanel panel) {
		this.panel = panel;
	}

	@Override
	protected void setupUI() {
		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		// Every component goes in with gridy RELATIVE, so this call order is the top-to-bottom
		// order on screen; gbc is shared, so fill and insets left by one method carry over to the
		// next unless it resets them.
		addDescription();
		addNewPkgButton();
		addExistingPkgButton();
		buttonGrp = new ButtonGroup();
		buttonGrp.add(existingPkg);
		buttonGrp.add(newPkg);
        addPkgList();
        addDetails();
        addDetailsLabel();
        addDetailsArea(); 
		
	}
		
	@Override
	public void update(Observable o, Object arg) {
	}
	
	/**
	 * The anchor set here is kept by every later component, since no other method changes it.
	 */
	private void addDescription(){
		detailsArea = new JTextArea(Messages.getFormatted("SelectInstallPackagePanel.description"));
		detailsArea.setLineWrap(true);
		detailsArea.setWrapStyleWord(true);
		detailsArea.setForeground(this.getForeground());
		detailsArea.setBackground(this.getBackground());
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,0,0);
		add(detailsArea,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
	
	private void addExistingPkgButton(){
		boolean existingPkgButtonEnabled = true;
		// The two buttons start in opposite states: when isNewPkgSelected() is "true" in any
		// letter case this one starts cleared and the new-package button starts selected,
		// otherwise the reverse.
		existingPkg = new JRadioButton(Messages.getFormatted("SelectInstallPackagePanel.existingPkgButton"), !(panel.isNewPkgSelected().equalsIgnoreCase("true")));
		// While $FIRST_PROD_INSTALLED$ is "true" the button is shown but disabled.
		if(VariableManagerProxy.getInstance().getVar("$FIRST_PROD_INSTALLED$").equalsIgnoreCase("true"))
			existingPkgButtonEnabled = false;
		existingPkg.setEnabled(existingPkgButtonEnabled);
		existingPkg.setForeground(this.getForeground());
		existingPkg.setBackground(this.getBackground());
		existingPkg.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5,5,0,0);
		add(existingPkg,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
	
	private void addNewPkgButton(){
		newPkg = new JRadioButton(Messages.getFormatted("SelectInstallPackagePanel.newPkgButton"), panel.isNewPkgSelected().equalsIgnoreCase("true"));
		newPkg.setForeground(this.getForeground());
		newPkg.setBackground(this.getBackground());
		newPkg.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5,5,0,0);
		add(newPkg,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
	
	private void addPkgList(){
		tableModel = new MyTableModel();
		installedPkges = new JTable(tableModel);
		
		// With single selection, getMinSelectionIndex in the listener is the one selected row.
		installedPkges.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel rowSM = installedPkges.getSelectionModel();
		
		// setRowSelectionInterval throws IllegalArgumentException on an empty table, so the model
		// must supply at least one row. The listener is added only afterwards, so this
		// preselection does not reach it, and row 0 is copied into the panel by hand.
		installedPkges.setRowSelectionInterval(0, 0);
		panel.setInstallPkgName((String)installedPkges.getValueAt(0, 0));
		panel.setInstallationDir((String)installedPkges.getValueAt(0, 1));
		
		rowSM.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
		    	ListSelectionModel lsm =(ListSelectionModel)e.getSource();
		    	
		    	// An empty selection only logs to standard output and leaves the panel's last name
		    	// and directory in place.
		    	if(lsm.isSelectionEmpty())
		    		System.out.println("No rows are selected.");
		    	else{
		    		int selectedRow = lsm.getMinSelectionIndex();
		    		System.out.println("Row " + selectedRow + " is now selected."); 
		    		
		    		panel.setInstallPkgName((String)installedPkges.getValueAt(selectedRow, 0));
		    		panel.setInstallationDir((String)installedPkges.getValueAt(selectedRow, 1));
		    	}	
		    }
		});
		
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10,5,10,0);
		jsp = new JScrollPane(installedPkges);
		// Fill BOTH and weightx 100 let the scroll pane take spare width, starting from 450 by 200
		// pixels.
		jsp.setPreferredSize(new Dimension(450,200));
		installedPkges.setFillsViewportHeight(true);
		add(jsp,gbc,0,GridBagConstraints.RELATIVE,100,0);
	}
	
	private void addPkgGrpNameLabel(){
		pkgGroupName = new JLabel(Messages.getFormatted("SelectInstallPackagePanel.pkgGrpNameLbl"));
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0,5,0,0);
		add(pkgGroupName,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
	
	/**
	 * Read-only field filled once from the panel's package name when it is created.
	 */
	private void addPkgGroupNameValue(){
		pkgGroupNameValue = new JTextField(panel.getInstallPkgName());
		pkgGroupNameValue.setEditable(false);
		pkgGroupNameValue.setForeground(this.getForeground());
		pkgGroupNameValue.setBackground(this.getBackground());
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5,5,0,0);
		add(pkgGroupNameValue,gbc,1,GridBagConstraints.RELATIVE,0,0);
	}
	
	private void addInstallDirLabel(){
		installDir = new JLabel(Messages.getFormatted("SelectInstallPackagePanel.installDirLabel"));
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5,5,0,0);
        add(installDir,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
	
	private void addInstallDirLabelValue(){
		installDirValue = new JTextField(panel.getInstallationDir());
		installDirValue.setEditable(false);
		installDirValue.setForeground(this.getForeground());
		installDirValue.setBackground(this.getBackground());
		// gridwidth is not set here, so after addInstallDirLabel the field keeps width 1, leaving
		// column 2 free for the browse button.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,5,0,0);
		add(installDirValue,gbc,1,GridBagConstraints.RELATIVE,100,0);
	}
	
	private void addBrowseButton(){
		browse = new JButton(Messages.getFormatted("SeletctInstallPackagePanel.browse"));
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5,5,0,0);
		add(browse,gbc,2,GridBagConstraints.RELATIVE,0,0);
		// installDirValue must already exist before a click, so addInstallDirLabelValue has to run
		// first. An approved choice writes its absolute path to the field, to table row 0 column 1
		// whatever row is selected, and to the panel.
		browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = fileChooser.showOpenDialog(browse);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File installDir = fileChooser.getSelectedFile();
                    String installDirName = installDir.getAbsolutePath();
                    installDirValue.setText(installDirName);
                    installedPkges.setValueAt(installDirName, 0, 1);
                    panel.setInstallationDir(installDirName);
                }
            }
         });	
	}
	
    private void addDetails(){
		details = new JLabel(Messages.getFormatted("SeletctInstallPackagePanel.details"));
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10,5,0,0);
		add(details,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
     
	private void addDetailsLabel(){
		detailsLabel = new JLabel(Messages.getFormatted("SeletctInstallPackagePanel.detailsLabel"));
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5,5,0,0);
		add(detailsLabel,gbc,0,GridBagConstraints.RELATIVE,0,0);
	}
    
	private void addDetailsArea(){
		// A non-empty $ECLIPSE_SHARED_DIR$ is shown; when it is empty, $CACHE_LOCATION$ is shown
		// instead.
		if(VariableManagerProxy.getInstance().getVar("$ECLIPSE_SHARED_DIR$").equalsIgnoreCase(""))
			detailsValue = new JLabel(VariableManagerProxy.getInstance().getVar("$CACHE_LOCATION$"));
		else
			detailsValue = new JLabel(VariableManagerProxy.getInstance().getVar("$ECLIPSE_SHARED_DIR$"));
		gbc.insets = new Insets(5,5,0,0);
		add(detailsValue,gbc,1,GridBagConstraints.RELATIVE,0,0);
	}
	
	/**
	 * GridBagLayout stores a copy of the constraints, so changing gbc afterwards does not move
	 * components already added.
	 */
	private void add(Component c,GridBagConstraints gbc,int x,int y,int wx,int wy){
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = wx;
		gbc.weighty = wy;
		add(c,gbc);
	}

	public void actionPerformed(ActionEvent e) {
		
		// Switching to existing groups copies existingData into the table, reselects row 0 and
		// records that row as the chosen group, with shell share on.
		if(e.getSource() == existingPkg){
			for(int row = 0; row < existingData.length; row++){
				for(int col = 0; col < 2; col++)
					tableModel.setValueAt(existingData[row][col], row, col);
			}
			// The selection listener fires only when the selection actually changes, so the panel
			// values are also set explicitly below.
			installedPkges.setRowSelectionInterval(0, 0);
			panel.setNewPkgSelected("false");
			panel.setInstallPkgName((String)installedPkges.getValueAt(0, 0));
    		panel.setInstallationDir((String)installedPkges.getValueAt(0, 1));
    		panel.setShellShare("true");
		}
		else if(e.getSource() == newPkg){
			// Switching to a new package fills the table from newData, sets the new flag to "true"
			// and shell share to "false", and records row 0.
			for(int row = 0; row < existingData.length; row++){
				for(int col = 0; col < 2; col++)
					tableModel.setValueAt(newData[row][col], row, col);
			}
			installedPkges.setRowSelectionInterval(0, 0);
			panel.setNewPkgSelected("true");
			panel.setShellShare("false");
			panel.setInstallPkgName((String)installedPkges.getValueAt(0, 0));
    		panel.setInstallationDir((String)installedPkges.getValueAt(0, 1));
		}
	}
	
	/**
	 * Pairs consecutive entries into name/directory rows: "a,/opt/a,b,/opt/b" gives {a,/opt/a} and
	 * {b,/opt/b}. The row count is length/2 rounded down, so an odd trailing entry is dropped, and
	 * an empty variable, which splits into one empty string, gives zero rows.
	 */
	private String[][] populateDataArray(String[] installedPkgs){
		String[][] dataArray = new String[installedPkgs.length/2][2];
		int k = 0;
		for(int row = 0; row < installedPkgs.length/2; row++){
			if( k < (installedPkgs.length)){
				dataArray[row][0] = installedPkgs[k];
				dataArray[row][1] = installedPkgs[k+1];
		    	k += 2;
		    }	 
		}
		return dataArray;
}}
