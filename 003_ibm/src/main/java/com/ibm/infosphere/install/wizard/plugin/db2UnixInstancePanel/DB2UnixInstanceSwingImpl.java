/*
 * Builds the wizard panel that chooses the Unix account for a DB2 instance: either a new user with
 * name, group, password, confirmation and home directory, or an existing user picked by name.
 * setupUI builds the layout once, and the two radio buttons switch which set of fields is enabled
 * through itemStateChanged. The "..." buttons open a directory chooser or the user selection
 * dialog, and typing a new user name rewrites the last segment of the home path. exiting copies
 * the chosen values into the DB2UnixInstancePanel model, with the new and existing flags passed as
 * the strings "true" or "false".
 */
package com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel;

import com.ibm.infosphere.install.util.CheckRunningProcesses;
import com.ibm.infosphere.install.util.EtcPasswdUnix;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixUser;
import com.ibm.infosphere.install.util.UserNameSelectionDialog;
import com.ibm.infosphere.install.util.panel.SwingPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * The swing implementation of the DB2UnixInstancePanel panel 
 */
public class DB2UnixInstanceSwingImpl extends SwingPanel implements ItemListener, ActionListener, KeyListener {
	
	/**
	 * Built lazily by getuserAccountPanel; null means the account section has not been created
	 * yet.
	 */
	private JPanel db2UserAccountPanel = null;
	/**
	 * Constraints for the top-level layout only; getuserAccountPanel declares its own local
	 * constraints that shadow this field.
	 */
	private GridBagConstraints gbc;
	private JRadioButton newUser;
	private JRadioButton existingUser;
	
	private JTextField userNameField = null;
	private JTextField existingUserNameField = null;
	
	private JTextField groupNameField = null;
	/**
	 * Filled either from the user selection dialog in actionPerformed or from the passwd lookup in
	 * exiting, which overwrites the dialog value.
	 */
	private String existingGroupName = "";
	
	private JPasswordField passwordField = null;
	private JPasswordField confirmPasswordField = null;
	
	private JTextField homeField = null;
	private String existingHomeName = "";
	
	private JLabel userNameLabel = null;
	private JLabel groupNameLabel = null;
	private JLabel passwordLabel = null;
	private JLabel confirmPasswordLabel = null;
	private JLabel homeLabel = null;
	private JLabel existingUserNameLabel = null;
	
	private JButton homeBrowser = null;
	private JButton userChooser = null;
	
	private UserNameSelectionDialog userNameSelector = null;
	private Frame uiFrame;
	
	private String caption = "";
	private String des = "";
	
	/**
	 * Both offsets are captured once in setupUI, so later moves of the panel do not change where
	 * the user dialog is placed.
	 */
	private int xStart = 0; //x Location on the screen to open informaiton window
	private int yStart = 0; //y Location on the screen to open information window
	
	/**
	 * Supplies the default values shown in the fields and receives the final choice in exiting.
	 */
	private DB2UnixInstancePanel db2UnixInstancePanel;

	//used to determine if NIS is in use
	private static final CheckRunningProcesses checkNIS = new CheckRunningProcesses();
	
	/**
	 * Constructor for our panel. Called with the default values
	 * @param db2UnixInstancePanel default values
	 */
	public DB2UnixInstanceSwingImpl(DB2UnixInstancePanel db2UnixInstancePanel){
		// Only stores the model; no components exist until setupUI runs.
		this.db2UnixInstancePanel = db2UnixInstancePanel;
		
	}
	
	@Override
	protected void setupUI() {
		// getUiFrame loads the GUI access first; the cast needs that frame to be a JFrame,
		// otherwise a ClassCastException is thrown here.
		uiFrame = getUiFrame();
		userNameSelector= UserNameSelectionDialog.getInstance((JFrame) uiFrame, Messages.getFormatted("DB2.user.select.title"), true);
		
        setLayout(new GridBagLayout() );
        gbc = new GridBagConstraints( );
        gbc.fill= GridBagConstraints.BOTH;
        
        // The instruction text gets weighty 5 and the account panel 0, so extra vertical space
        // goes to the text area.
        add( getInstructionTextArea(), gbc, 0, 0, 100, 5 );
        add( getuserAccountPanel(), gbc, 0, 1, 100, 0 );
        xStart = this.getX()+10;
        yStart = this.getY()+10;
	}

	@Override
	public void exiting(){ 
		// Requires setupUI to have run, since newUser and the fields are null before that.
		// Password characters are turned into Strings for the model.
		if(newUser.isSelected()){
			db2UnixInstancePanel.setUserName(userNameField.getText());
    		db2UnixInstancePanel.setGroupName(groupNameField.getText());
    		db2UnixInstancePanel.setPassword(new String(passwordField.getPassword()));
    		db2UnixInstancePanel.setConfPassword(new String(confirmPasswordField.getPassword()));
    		db2UnixInstancePanel.setHomeDir(homeField.getText());
    		db2UnixInstancePanel.setNewUser("true");
    		db2UnixInstancePanel.setExistingUser("false");

		}else{
			// The typed name is resolved against the passwd data, so group and home come from that
			// entry rather than from whatever the dialog last returned.
			UnixUser user = EtcPasswdUnix.getUserByName(existingUserNameField.getText());
			// Unknown name: only the name is pushed and both flags are "false", so the model is
			// told neither a new nor a known existing user; group and home are left as they were.
			if(user == null){
	    		db2UnixInstancePanel.setUserName(existingUserNameField.getText());
	    		db2UnixInstancePanel.setNewUser("false");
	    		db2UnixInstancePanel.setExistingUser("false");
	    	}else{
	    		existingGroupName = user.getGroupName();
	    		existingHomeName = user.getHomeDirectory();
	    		db2UnixInstancePanel.setUserName(existingUserNameField.getText());
	    		db2UnixInstancePanel.setGroupName(existingGroupName);
	    		db2UnixInstancePanel.setHomeDir(existingHomeName);
	    		db2UnixInstancePanel.setNewUser("false");
	    		db2UnixInstancePanel.setExistingUser("true");
			}
    	}
	}

    protected JTextArea getInstructionTextArea( ) {
        caption = Messages.getFormatted("db2.instance.caption");
        des = Messages.getFormatted("db2.instance.description");
        // Three newlines put two blank lines between the caption and the description.
        String msg = caption + "\n" + "\n" + "\n" ;
        msg = msg + des;
		JTextArea instTextTop = new JTextArea();
		instTextTop.setText(msg);
		instTextTop.setFocusable(false);
		instTextTop.setLineWrap(true);
		instTextTop.setWrapStyleWord(true);
		instTextTop.setEditable(false);
		// Matching the panel's colours and disabling focus and editing makes the text area read
		// like a wrapped label.
		instTextTop.setBackground(getBackground());
		instTextTop.setForeground(getForeground());
		return instTextTop;
    }
    
    /**
     * Each call after the first returns the same panel. The one local constraints object is reused
     * for every component, so each label, field and button resets insets, anchor, gridwidth and
     * fill before it is added, since values carry over from the previous component.
     */
    private JPanel getuserAccountPanel(){
    	GridBagConstraints gbc = new GridBagConstraints(); 
    	gbc.insets = new Insets(0,5,0,0);
    	gbc.anchor = GridBagConstraints.LINE_START;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
    	gbc.fill = GridBagConstraints.BOTH;
    	if( null == db2UserAccountPanel ) {
    		db2UserAccountPanel = new JPanel(new GridBagLayout()); /* setup panel */
    		db2UserAccountPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), Messages.getFormatted("DB2UserConfigUnixSwingImpl.title")));
    		
    		/* create new user button */
    		newUser = new JRadioButton(Messages.getFormatted("DB2UserConfigUnixSwingImpl.newuser"));
    		// charAt(0) needs a non-empty mnemonic message; an empty string throws
    		// StringIndexOutOfBoundsException. The same holds for every mnemonic below.
    		newUser.setMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.newuser.mnemonic").charAt(0));
    		addCompOnContainer( newUser, db2UserAccountPanel, gbc, 0, 0, 0, 2 );
    		newUser.addItemListener(this);
    		
    		/* create user name label and text */
    		userNameLabel = new  JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.username"));
    		userNameLabel.setDisplayedMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.username.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer( userNameLabel, db2UserAccountPanel, gbc, 0, 1, 100, 0 );
    		userNameField = new JTextField(20);
    		userNameField.setMargin( new Insets(2,0,2,2));
    		// The new-user name, group and home fields start from the model's values; the password
    		// fields are not prefilled.
    		userNameField.setText(db2UnixInstancePanel.getUserName());
    		// This listener drives the home path update in keyReleased.
    		userNameField.addKeyListener(this);
    		userNameLabel.setLabelFor(userNameField);
    		
    		// The 90-pixel left inset pushes the field to the right of the label column.
    		gbc.insets = new Insets(0,90,0,5);
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		gbc.anchor = GridBagConstraints.LINE_END;
            
            gbc.fill = GridBagConstraints.HORIZONTAL;
    		addCompOnContainer ( userNameField, db2UserAccountPanel, gbc, 1, 1, 0, 2);

    		/* create group name label and text */
    		groupNameLabel = new  JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.groupname"));
    		groupNameLabel.setDisplayedMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.groupname.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer( groupNameLabel, db2UserAccountPanel, gbc, 0, 2, 100, 0 );
    		groupNameField = new JTextField(20);
    		groupNameField.setMargin( new Insets(2,0,2,2));
    		groupNameField.setText(db2UnixInstancePanel.getGroupName());
    		groupNameLabel.setLabelFor(groupNameField);
    		
    		gbc.insets = new Insets(0,90,0,5);
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		gbc.anchor = GridBagConstraints.LINE_END;
        	gbc.fill = GridBagConstraints.HORIZONTAL;
    		addCompOnContainer ( groupNameField, db2UserAccountPanel, gbc, 1, 2, 0, 2);
    		
    		/* create password label and password field */
    		passwordLabel = new  JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.password"));
    		passwordLabel.setDisplayedMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.password.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer( passwordLabel, db2UserAccountPanel, gbc, 0, 3, 100, 0 );
    		passwordField = new JPasswordField(20);
    		passwordField.setMargin( new Insets(2,0,2,2));
    		passwordLabel.setLabelFor(passwordField);
    		
    		gbc.insets = new Insets(0,90,0,5);
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		gbc.anchor = GridBagConstraints.LINE_END;
        	gbc.fill = GridBagConstraints.HORIZONTAL;
    		addCompOnContainer ( passwordField, db2UserAccountPanel, gbc, 1, 3, 0, 2);

    		/* create confirm password label and password field */
    		confirmPasswordLabel = new  JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.confirmPassword"));
    		confirmPasswordLabel.setDisplayedMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.confirmPassword.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer( confirmPasswordLabel, db2UserAccountPanel, gbc, 0, 4, 100, 0 );
    		confirmPasswordField = new JPasswordField(20);
    		confirmPasswordField.setMargin( new Insets(2,0,2,2));
    		confirmPasswordLabel.setLabelFor(confirmPasswordField);
    		
    		gbc.insets = new Insets(0,90,0,5);
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		gbc.anchor = GridBagConstraints.LINE_END;
            
            gbc.fill = GridBagConstraints.HORIZONTAL;
    		addCompOnContainer ( confirmPasswordField, db2UserAccountPanel, gbc, 1, 4, 0, 2);
    		
    		/* create home directory label and text field */
    		homeLabel = new JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.home"));
    		homeLabel.setDisplayedMnemonic(Messages.getFormatted(
					"DB2UserConfigUnixSwingImpl.home.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer(homeLabel, db2UserAccountPanel, gbc, 0, 5, 100, 2);
    		// Narrower than the other fields because this row also holds the browse button in
    		// column 2.
    		homeField = new JTextField(16);
    		homeField.setMargin(new Insets(2, 0, 2, 2));
    		homeField.setText(db2UnixInstancePanel.getHomeDir());
    		homeLabel.setLabelFor(homeField);
    		
    		gbc.insets = new Insets(0, 90, 0, 0);
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.EAST;
			// gridwidth 1, unlike the other fields, leaves column 2 free for the "..." button, and
			// weightx 200 gives the field most of the row's spare width.
			addCompOnContainer(homeField, db2UserAccountPanel, gbc, 1, 5, 200,2);
    		
			homeBrowser = new JButton("...");
    		gbc.insets = new Insets(0, 0, 0, 5);
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		addCompOnContainer(homeBrowser, db2UserAccountPanel, gbc, 2, 5,
    				0, 0);
    		homeBrowser.addActionListener(this);
    		
    		/* create select existing button */
    		existingUser = new JRadioButton(Messages.getFormatted("DB2UserConfigUnixSwingImpl.existinguser"));
    		existingUser.setMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.existinguser.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		gbc.anchor = GridBagConstraints.LINE_START;
    		addCompOnContainer( existingUser, db2UserAccountPanel, gbc, 0, 6, 0, 2 );
    		existingUser.addItemListener(this);

    		/* create existing user name label and text */
    		existingUserNameLabel = new  JLabel(Messages.getFormatted("DB2UserConfigUnixSwingImpl.username"));
    		existingUserNameLabel.setDisplayedMnemonic(Messages.getFormatted("DB2UserConfigUnixSwingImpl.username.mnemonic").charAt(0));
    		gbc.insets = new Insets(0,5,0,0);
    		gbc.anchor = GridBagConstraints.LINE_START;
    		gbc.gridwidth = 1;
        	gbc.fill = GridBagConstraints.NONE;
    		addCompOnContainer( existingUserNameLabel, db2UserAccountPanel, gbc, 0, 7, 100, 2 );
    		existingUserNameField = new JTextField(16);
    		// Editable, so a name can be typed directly as well as chosen with the "..." button.
    		existingUserNameField.setEditable(true);
    		existingUserNameField.setMargin( new Insets(2,0,2,2));
    		existingUserNameLabel.setLabelFor(existingUserNameField);
    		
    		gbc.insets = new Insets(0, 90, 0, 0);
    		gbc.gridwidth = 1;
    		gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.EAST;
			addCompOnContainer ( existingUserNameField, db2UserAccountPanel, gbc, 1, 7, 200, 2);
			
			userChooser = new JButton("...");
    		gbc.insets = new Insets(0, 0, 0, 5);
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridwidth = GridBagConstraints.REMAINDER;
    		addCompOnContainer(userChooser, db2UserAccountPanel, gbc, 2, 7, 0,
					0);
    		userChooser.addActionListener(this);

    		/* Group the two options */
    		ButtonGroup bg = new ButtonGroup();
    		// The group makes the two options exclusive: selecting one sends a DESELECTED event
    		// for the other, which itemStateChanged ignores.
    		bg.add(newUser);
    		bg.add(existingUser);
    		
    		
    		
    		//If NIS is running then select existing user and disable create new user
    		if(checkNIS.isRunning()) {
    			existingUser.doClick();
    			// Disabled after existing user is selected, so the user cannot switch back to
    			// creating a new account.
    			newUser.setEnabled(false);
    		} else {
    			newUser.doClick();
    		}

    		

    	}
    	return db2UserAccountPanel;
    }
    
    /**
     * Sets the grid cell and weights on the given constraints, changing them for the caller too,
     * then adds the component to this panel.
     */
    private void add( Component c, GridBagConstraints gbc, int x, int y, int wx, int wy ) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add( c, gbc );
    }
    
    /**
     * Same as add, but places the component on the given child container instead of this panel.
     */
    private void addCompOnContainer( Component c, JComponent jcomp, GridBagConstraints gbc, int x, int y, int wx, int wy ) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        jcomp.add( c, gbc );
    }

	/**
	 * The panel does not react to observable updates.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Nothing to do
	}

	
	/**
	 * Acts only on SELECTED; any source other than newUser is taken to be existingUser. For
	 * example, choosing existing user disables the five new-user fields, their labels and the
	 * browse button, and enables the existing name field, its label and the chooser.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getSource() == newUser) {
                userNameField.setEnabled(true);                
                groupNameField.setEnabled(true);
                passwordField.setEnabled(true);
                confirmPasswordField.setEnabled(true);
                homeField.setEnabled(true);
                userNameLabel.setEnabled(true);
                groupNameLabel.setEnabled(true);
                passwordLabel.setEnabled(true);
                confirmPasswordLabel.setEnabled(true);
                homeLabel.setEnabled(true);
                homeBrowser.setEnabled(true);
                existingUserNameLabel.setEnabled(false);     
                existingUserNameField.setEnabled(false);
                userChooser.setEnabled(false);
			} else {
                userNameField.setEnabled(false);                
                groupNameField.setEnabled(false);
                passwordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
                homeField.setEnabled(false);
                userNameLabel.setEnabled(false);
                groupNameLabel.setEnabled(false);
                passwordLabel.setEnabled(false);
                confirmPasswordLabel.setEnabled(false);
                homeLabel.setEnabled(false);
                homeBrowser.setEnabled(false);
                existingUserNameLabel.setEnabled(true);
                existingUserNameField.setEnabled(true);
                userChooser.setEnabled(true);
			}
		}

	}

	/**
	 * Deal with the gui events
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == homeBrowser) {
			
			// The accept override lets directories and files through. The setCurrentDirectory
			// override clears the file name box on each navigation, but only when the UI is a
			// BasicFileChooserUI.
			JFileChooser fc = new JFileChooser() {

				@Override
				public boolean accept(File f) {
					return f.isDirectory() || f.isFile();
				}

				@Override
				public void setCurrentDirectory(File f) {
					super.setCurrentDirectory( f );
					FileChooserUI ui = getUI();
					if ( ui instanceof BasicFileChooserUI ) {
						(( BasicFileChooserUI )ui).setFileName( "" );
					}
				}
			};

			// Only directories can be returned, even though accept also lets files through.
			fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			// Reading and then setting the preferred size fixes it at its current computed value.
			Dimension prefSize = fc.getPreferredSize(); 
			fc.setPreferredSize(prefSize);
			
			// Canonical path resolves relative and "." or ".." segments. On IOException the home
			// field keeps its old text.
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					homeField.setText(fc.getSelectedFile().getCanonicalPath());
				} catch (IOException e1) {
					//Nothing to do
				}
			}
		} else if (e.getSource() == userChooser) {
			// A dialog is fetched on each click, and isOkCancel is read right after setVisible
			// returns. Name, group and home are copied only when it returns true.
			userNameSelector = UserNameSelectionDialog.getInstance((JFrame) uiFrame, Messages.getFormatted("DB2.user.select.title"), true);
			userNameSelector.setLocationRelativeTo(uiFrame);
			userNameSelector.setVisible(true);
			userNameSelector.setLocation(xStart,yStart);
			if(userNameSelector.isOkCancel()){
				existingUserNameField.setText(userNameSelector.getUserName());
				existingGroupName = userNameSelector.getGroupName();
				existingHomeName = userNameSelector.getHomeName();
			}
			
		}
		
	}

	/**
	 * Handles key released events
	 */
	public void keyReleased(KeyEvent e) {
		// Keeps everything up to and including the last '/' of the home path and appends the
		// trimmed user name. Example: home "/home/db2inst1" and name "abc" give "/home/abc". If
		// home has no '/', lastIndexOf gives -1, so the prefix is empty and home becomes just
		// "abc". This runs on every key release in the name field, including arrow keys.
		if (e.getSource() == userNameField) {
			String username = userNameField.getText().trim();
			String homename = homeField.getText().trim();
			homename = homename.substring(0,homename.lastIndexOf('/')+1)+username;
			homeField.setText(homename);
		}	
    }

	
	/**
	 * Not used; required by KeyListener.
	 */
	public void keyPressed(KeyEvent e) {
		//Nothing to do
    }

	/**
	 * Not used; required by KeyListener.
	 */
	public void keyTyped(KeyEvent e) {
		//Nothing to do
    }
    
    /**
	 * Helper method to get hold of the UI frame
	 * 
	 * @return the frame of the GUI access
	 */
	public Frame getUiFrame() {		
		// GUI access must be loaded before its frame can be read; setupUI calls this before
		// anything is built.
		db2UnixInstancePanel.loadGUIAccess();
		return db2UnixInstancePanel.getGuiAccess().getFrame();
	}
}
