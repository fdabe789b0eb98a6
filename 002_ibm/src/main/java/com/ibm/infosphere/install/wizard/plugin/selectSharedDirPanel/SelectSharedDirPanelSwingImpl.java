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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides swing implementation for SharedDirPanel. It sets a default location from the variable table, depending on whether the user is admin.
 */
public class SelectSharedDirPanelSwingImpl extends SwingPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * This is File.separator, "/" on Unix and "\" on Windows; the constructor compares against "/"
	 * to pick the default root.
	 */
	private static String fileSep = File.separator;
    
    private SelectSharedDirPanel panel;

    private JTextArea panelDesc;
    private JLabel sharedDirLabel;
    private JTextField sharedDirTextField;
    private JButton browse;
    private GridBagConstraints gbc;
    private JFileChooser fileChooser;
    
    private Font defaultFont;

    /**
     * 
     * @param panel
     */
    public SelectSharedDirPanelSwingImpl(SelectSharedDirPanel panel) {
        super();
        this.panel = panel;
        // Admins get a default under IBM in the system programs root; other users get one directly
        // under their home. For example, if $UNIX_OPT$ is /opt and the defaultDir message is X, an
        // admin on Unix gets /opt/IBM/X and a non-admin with home /home/u gets /home/u/X.
        if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
            //ADMIN MODE
            if (fileSep.equalsIgnoreCase("/")) {
            	// Unix box
            	panel.setSharedDir(VariableManagerProxy.getInstance().getVar("$UNIX_OPT$") + fileSep + "IBM" + fileSep + Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
                
            } else {                                                                         
            	// Windows box
            	panel.setSharedDir(VariableManagerProxy.getInstance().getVar("$PROGRAMS_DIR$") + fileSep +"IBM"+fileSep+ Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
                }
           
        } else {
        	// Non-admin mode on Unix or Windows box

        		panel.setSharedDir(VariableManagerProxy.getInstance().getVar("$USER_HOME$") + fileSep +Messages.getFormatted("SelectSharedDirPanel.defaultDir"));
		
            }            
        }
    

    /**
     * @see com.ibm.infosphere.install.util.panel.SwingPanel#setupUI()
     */
    @Override
    protected void setupUI() {

        // The pattern matches "windows" in any letter case anywhere in os.name.
        if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            defaultFont = new Font(null, Font.PLAIN, 11);
        } else {
            defaultFont = new Font(null, Font.PLAIN, 12);
        }
        
        // One GridBagConstraints object is shared and mutated by every add method, so each
        // component inherits the settings the previous call left. The call order below therefore
        // fixes the layout.
        this.setLayout(new GridBagLayout());
        this.gbc = new GridBagConstraints();

        addDescription();
        addSharedDirLabel();
        addSharedDirTextField();
        addBrowseButton();
    }

    /**
     * adds descriptions on the top of the panel
     */
    private void addDescription() {
        panelDesc = setJTextArea(panelDesc, Messages.getFormatted("SelectSharedDirPanel.description"));
        panelDesc.setFont(defaultFont);
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row here, so the description spans the full width above the input
        // row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0,5,0,0);
        add(panelDesc, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    /**
     * adds sharedDirLabel on the panel
     */
    private void addSharedDirLabel() {
        sharedDirLabel = new JLabel(Messages.getFormatted("SelectSharedDirPanel.sharedDirLabel"));
        gbc.fill = GridBagConstraints.NONE;
        // Width 1 puts label, text field and browse button on one row. The label keeps the left
        // inset and anchor left by the description.
        gbc.gridwidth = 1;
        add(sharedDirLabel, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    /**
     * adds sharedDirTextFiled on the panel
     */
    private void addSharedDirTextField() {
        sharedDirTextField = new JTextField(25);
        sharedDirTextField.setEditable(true);
        sharedDirTextField.setText(panel.getSharedDir());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Replaces the inset inherited from the label; the browse button sets its own next.
        gbc.insets = new Insets(0,0,0,5);
        add(sharedDirTextField, gbc, 1, GridBagConstraints.RELATIVE, 100, 5);
        
        sharedDirTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.setSharedDir(sharedDirTextField.getText());
            }
        });
        
        // Typed text reaches the panel on every insert and removal, so the value is current
        // without pressing Enter.
        sharedDirTextField.getDocument().addDocumentListener(new DocumentListener() {
            // Plain text fields fire this only for attribute changes, never for text changes, so
            // there is nothing to copy.
            public void changedUpdate(DocumentEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {
                panel.setSharedDir(sharedDirTextField.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                panel.setSharedDir(sharedDirTextField.getText());
            }
        });
    }

    /**
     * adds browse button on the panel
     */
    private void addBrowseButton() {
        browse = new JButton(Messages.getFormatted("SelectSharedDirPanel.browse"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0,5,0,5);
        add(browse, gbc, 2, GridBagConstraints.RELATIVE, 0, 5);
        
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new chooser per click opens at its own default directory, not at the path in
                // the text field.
                fileChooser = new JFileChooser();
                
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = fileChooser.showOpenDialog(browse);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File sharedDir = fileChooser.getSelectedFile();
                    String sharedDirName = sharedDir.getAbsolutePath();
                    // setText removes the old text and then inserts the new one, so the document
                    // listener briefly sets sharedDir to "" before the path. The next line sets
                    // the same final value.
                    sharedDirTextField.setText(sharedDirName);
                    panel.setSharedDir(sharedDirName);
                }
            }
        });
    }
    
    /**
     * Responds to change from SwingPanelView
     * @param arg the object that calls this method
     * @param o Observable
     */
    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Set JTextArea with given text and look
     * @param textArea JTextArea to set
     * @param text Text for the JTextArea
     * @return the set JTextArea
     */
    private JTextArea setJTextArea(JTextArea textArea, String text) {
        // The passed-in area is replaced, so callers must use the returned object.
        textArea = new JTextArea(text);
        textArea.setFocusable(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Matching the panel's colours makes the read-only area look like a label.
        textArea.setForeground(getForeground());
        textArea.setBackground(getBackground());
        
        return textArea;
    }

    /**
     * adds component to panel according to given positioning
     * @param c the component to add
     * @param gbc gridbagconstraints for defining properties of the component to add
     * @param x column to place the component at
     * @param y row to place the component at
     * @param wx if this value is higher than others, the component will use some of the extra horizontal space that might exist in the panel
     * @param wy if this value is higher than others, the component will use some of the extra vertical space that might exist in the panel
     */
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        // Weights are relative: the browse button uses weightx 0 and keeps its preferred width
        // while the other components share extra horizontal space.
        gbc.weighty = wy;
        this.add(c, gbc);
    }

}
