/*
 * Builds the Swing form for the service account: a wrapped, read-only instruction text on top, and
 * below it a titled grid of four label and field pairs for domain, user name, password and
 * confirmation. The grid is created lazily and cached, sized from the installer frame fetched
 * through the panel's GUI access, and its fields are filled from the shared panel object when it
 * is built. exiting() writes all four field values back through the panel's setters. This object
 * listens for focus on every field, selecting the text and swapping in a blue border while the
 * field has focus.
 */
package com.ibm.infosphere.install.wizard.plugin.db2ServicePanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DB2ServiceSwingImpl extends SwingPanel implements FocusListener {

    /**
     * Built once by getDb2ServicesAccount and reused; null means not yet built.
     */
    private JPanel db2ServicesAccount = null;
    private JTextField domainField      = null;
    private JTextField userNameField    = null;
    private JPasswordField passwordField    = null;
    private JPasswordField confirmPasswordField    = null;

    /**
     * Set to the domain field's border just after that field is created; focusLost puts it back on
     * whichever field lost focus.
     */
    private Border focusLostBorder      = null;
    private Border focusGainedBorder    = BorderFactory.createLineBorder(Color.BLUE);
    
    private Frame uiFrame;
    private DB2ServicePanel db2ServicePanel;
    
    /**
     * Shared by both add calls in setupUI; each call overwrites position and weights, and only
     * fill carries over.
     */
    private GridBagConstraints gbc;
    
    public DB2ServiceSwingImpl(DB2ServicePanel db2ServicePanel) {
        this.db2ServicePanel = db2ServicePanel;
    }
    
    protected void setupUI() {
        // Row 0 gets weighty 5 and row 1 weighty 0, so extra vertical space goes to the
        // instructions, while both rows stretch across with fill BOTH.
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        
        add(getInstructions(), gbc, 0, 0, 100, 5);
        add(getDb2ServicesAccount(), gbc, 0, 1, 100, 0);
    }
    
    private JTextArea getInstructions() {
        JTextArea instTextTop = new JTextArea();
        instTextTop.setEditable(false);
        instTextTop.setLineWrap(true);
        instTextTop.setWrapStyleWord(true);

        instTextTop.setText(Messages.getFormatted("db2.instance.caption"));
        // Two newlines between messages leave a blank line between paragraphs.
        instTextTop.append("\n");
        instTextTop.append("\n");
        instTextTop.append(Messages.getFormatted("db2.nt.instance.title"));
        instTextTop.append("\n");
        instTextTop.append("\n");
        instTextTop.append(Messages.getFormatted("db2.nt.instance.same"));
        instTextTop.append("\n");

        // Matching the panel's colours makes the text area read as plain text rather than an input
        // box.
        instTextTop.setBackground(this.getBackground());
        instTextTop.setForeground(this.getForeground());

        return instTextTop;
    }
    
    private JPanel getDb2ServicesAccount() {
        int pWidth; 
        int pHeight;

        // Fields are created only on the first call; later calls return the same panel, so typed
        // text is kept.
        if (null == db2ServicesAccount) {
            uiFrame = getUiFrame();
            // Preferred size is 65% of the frame width and 20% of its height; an 800x600 frame
            // gives 520x120, and integer division drops any fraction.
            pWidth = (uiFrame.getWidth() * 65) / 100;
            pHeight = (uiFrame.getHeight() * 20) / 100;

            // Cells fill left to right, top to bottom, so each label must be added just before its
            // field to share a row.
            db2ServicesAccount = new UnifiedStyleSwingPanel(new GridLayout(4, 2));
            db2ServicesAccount.setBackground(this.getBackground());
            
            db2ServicesAccount.setPreferredSize(new Dimension(pWidth, pHeight));
            db2ServicesAccount.setBorder(
                    BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(), 
                        Messages.getFormatted("DB2ServicesPanelSwingImpl.title")));
            
            JLabel domainLabel = new JLabel(Messages.getFormatted("DB2ServicesPanelSwingImpl.domain"));
            // The mnemonic is the first character of the message; an empty message would make
            // charAt(0) throw StringIndexOutOfBoundsException.
            domainLabel.setDisplayedMnemonic(Messages.getString("DB2ServicesPanelSwingImpl.domain.mnemonic").charAt(0));
            db2ServicesAccount.add(domainLabel);
            domainField = new JTextField(20);
            domainField.setMargin(new Insets(2, 0, 2, 2));
            // Read before the field has ever had focus, so this is its default border.
            focusLostBorder = domainField.getBorder();
            domainField.setText(db2ServicePanel.getDomain());
            domainField.addFocusListener(this);
            // Links the label to the field so that the label's mnemonic moves focus to it.
            domainLabel.setLabelFor(domainField);
            db2ServicesAccount.add(domainField);
            
            JLabel userNameLabel = new JLabel(Messages.getFormatted("DB2ServicesPanelSwingImpl.username"));
            userNameLabel.setDisplayedMnemonic(Messages.getFormatted("DB2ServicesPanelSwingImpl.username.mnemonic").charAt(0));
            db2ServicesAccount.add(userNameLabel);
            userNameField = new JTextField(20);
            userNameField.setMargin(new Insets(2, 0, 2, 2));
            userNameField.setText(db2ServicePanel.getUsername());
            userNameField.addFocusListener(this);
            userNameLabel.setLabelFor(userNameField);
            db2ServicesAccount.add(userNameField);
            
            JLabel passwordLabel = new JLabel(Messages.getFormatted("DB2ServicesPanelSwingImpl.password"));
            passwordLabel.setDisplayedMnemonic(Messages.getFormatted("DB2ServicesPanelSwingImpl.password.mnemonic").charAt(0));
            db2ServicesAccount.add(passwordLabel);
            passwordField = new JPasswordField(20);
            passwordField.setMargin(new Insets(2, 0, 2, 2));
            passwordField.setText(db2ServicePanel.getPassword());
            passwordField.addFocusListener(this);
            passwordLabel.setLabelFor(passwordField);
            db2ServicesAccount.add(passwordField);
                    
            JLabel confirmPasswordLabel = new JLabel(Messages.getFormatted("DB2ServicesPanelSwingImpl.confirmPassword"));
            confirmPasswordLabel.setDisplayedMnemonic(Messages.getFormatted("DB2ServicesPanelSwingImpl.confirmPassword.mnemonic").charAt(0));
            db2ServicesAccount.add(confirmPasswordLabel);
            confirmPasswordField = new JPasswordField(20);
            confirmPasswordField.setMargin(new Insets(2, 0, 2, 2));
            confirmPasswordField.setText(db2ServicePanel.getPassword());
            confirmPasswordField.addFocusListener(this);
            confirmPasswordLabel.setLabelFor(confirmPasswordField);
            db2ServicesAccount.add(confirmPasswordField);
        }
        
        return db2ServicesAccount;
    }

    @Override
    public void exiting() {        
        // Reads all four fields, so getDb2ServicesAccount must have run first or this throws
        // NullPointerException; password char arrays are turned into new Strings.
        db2ServicePanel.setUsername(userNameField.getText());
        db2ServicePanel.setDomain(domainField.getText());
        db2ServicePanel.setPassword(new String(passwordField.getPassword()));
        db2ServicePanel.setConfPassword(new String(confirmPasswordField.getPassword()));
    }
    
    /**
     * Sets the cell and weights on the given constraints, then adds the component with them;
     * GridBagLayout keeps its own copy, so reusing one object is harmless.
     */
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        
        add(c, gbc);
    }
    
    /**
     * Same as add but places the component in jcomp; the constraints take effect only if jcomp
     * uses a GridBagLayout.
     */
    private void addCompOnContainer(Component c, JComponent jcomp, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        
        jcomp.add(c, gbc);
    }

	public void update(Observable o, Object arg) {

	}
	
    /**
     * Reloads the GUI access service on every call, then asks it for the installer frame that
     * sizes the grid.
     */
    public Frame getUiFrame() {
        db2ServicePanel.loadGUIAccess();
        return db2ServicePanel.getGuiAccess().getFrame();
    }
    
    /**
     * JPasswordField extends JTextField, so both password fields get the same select-all and blue
     * border.
     */
    public void focusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JTextField) {
            ((JTextField) evt.getSource()).selectAll();
            ((JTextField) evt.getSource()).setBorder(focusGainedBorder);
        }
    }

    /**
     * Puts back the default border saved from the domain field.
     */
    public void focusLost(FocusEvent evt) {
        if (evt.getSource() instanceof JTextField) {
            ((JTextField) evt.getSource()).setBorder(focusLostBorder);
        }
    }
}
