/*
 * Builds the Swing view where the user picks whether to install only, only save a response file,
 * or both, and where that file goes. setupUI lays out two instruction text areas, three grouped
 * radio buttons and a sub-panel holding a file-name field and a browse button. Every add step
 * mutates one shared GridBagConstraints. Radio clicks push option 0, 1 or 2 to the helper and turn
 * the file controls on or off, the browse dialog writes a chosen path to both the field and the
 * helper, and exiting copies the final selection and field text to the helper.
 */
package com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel;

import com.ibm.infosphere.install.util.FileUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

/**
 * Actual Swing UI related implementation class for ResponseFileSettingPanel.
 * 
 * 
 */
public class ResponseFileSettingPanelSwingImpl extends SwingPanel implements Observer, ActionListener {


	private static final long serialVersionUID = 1L;

	private JTextArea topInst;
	
    private JTextArea instruction;

    private JRadioButton installOnlyButton;
    
    private JRadioButton saveOnlyButton;
    
    private JRadioButton installAndSaveButton;
    
    private ButtonGroup bgrp;
    
    private JLabel responseLabel;
    
    private JTextField textField;
    
    private JFileChooser fileChooser;
    
    private JButton saveButton;
    
    private JPanel subPanel;
    
    private Font defaultFont;
    
    /**
     * One constraints object is reused for every component; each add call resets only position and
     * weights, so anchor, fill, gridwidth and insets carry over from the previous step unless
     * reset, which makes the order of the add methods matter.
     */
    private GridBagConstraints gbc;
    
    private ResponseFileSettingPanel helper;

    public ResponseFileSettingPanelSwingImpl(ResponseFileSettingPanel helper) {
        this.helper = helper;
    }

	@Override
	protected void setupUI() {
        // The OS name is matched against "windows" in any letter case; Windows gets an 11-point
        // font, other systems 12-point, both in the default logical family because the name is
        // null.
        if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            defaultFont = new Font(null, Font.PLAIN, 11);
        } else {
            defaultFont = new Font(null, Font.PLAIN, 12);
        }

        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();

        // defaultFont must exist before the text areas are built, and addSelectedText must run
        // before updatePanel, which dereferences textField and saveButton.
        addTopInst();
        addInstruction();
        addButtonSet();
        addSelectedText();
        // The file name field and browse button start disabled.
        updatePanel(false);
        
	}
	
	/**
	 * Row 0 spanning the full width (REMAINDER), weights 100 by 10, with a 5-pixel left inset.
	 */
	private void addTopInst() {
        topInst = setJTextArea(topInst, Messages.getFormatted("ResponseFileSettingPanel.topInstruction"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(topInst, gbc, 0, 0, 100, 10);		
	}
	
	private void addInstruction() {
        instruction = setJTextArea(instruction, Messages.getFormatted("ResponseFileSettingPanel.instruction"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(instruction, gbc, 0, 1, 100, 10);
	}
	
	private void addButtonSet() {
        bgrp = new ButtonGroup();
        
        installOnlyButton = new JRadioButton(VariableManagerProxy.getInstance().getVar(Messages.getFormatted("ResponseFileSettingPanel.installOnlyButton.label")), true);
        installOnlyButton.addActionListener(this);
        // The mnemonics T, M and S are also how exiting tells which button is selected, so they
        // must stay distinct.
        installOnlyButton.setMnemonic(KeyEvent.VK_T);
        installOnlyButton.setBackground(getBackground());
        installOnlyButton.setForeground(getForeground());        
        bgrp.add(installOnlyButton);
        gbc.insets = new Insets(0, 20, 0, 0);
        add(installOnlyButton, gbc, 0, 2, 10, 10);
        
        installAndSaveButton = new JRadioButton(VariableManagerProxy.getInstance().getVar(Messages.getFormatted("ResponseFileSettingPanel.installAndSaveButton.label")));
        installAndSaveButton.addActionListener(this);
        installAndSaveButton.setMnemonic(KeyEvent.VK_M);
        installAndSaveButton.setBackground(getBackground());
        installAndSaveButton.setForeground(getForeground());
        // A ButtonGroup keeps one selection, so this moves it off installOnlyButton, which was
        // created selected.
        installAndSaveButton.setSelected(true);
        bgrp.add(installAndSaveButton);
        gbc.insets = new Insets(0, 20, 0, 0);
        // A RELATIVE gridy puts each button on the row after the previously added component.
        add(installAndSaveButton, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);

        saveOnlyButton = new JRadioButton(Messages.getFormatted("ResponseFileSettingPanel.saveOnlyButton.label"));
        saveOnlyButton.addActionListener(this);
        saveOnlyButton.setMnemonic(KeyEvent.VK_S);
        saveOnlyButton.setBackground(getBackground());
        saveOnlyButton.setForeground(getForeground());
        bgrp.add(saveOnlyButton);
        
        gbc.insets = new Insets(0, 20, 0, 0);
        add(saveOnlyButton, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);
	}
	
	

	/**
	 * The sub-panel takes the next row of the outer grid and has its own grid: label at (0,0),
	 * field at (0,1), and the browse button after the field on row 1.
	 */
	private void addSelectedText() {		
        subPanel = new UnifiedStyleSwingPanel();
        subPanel.setBackground(getBackground());
        subPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(0, 20 ,0, 0);
        add(subPanel, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);
        
        
        responseLabel = new JLabel(Messages.getFormatted("ResponseFileSettingPanel.responseLabel"));
        responseLabel.setFocusable(false);
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // RELATIVE gridwidth leaves the last column of each row for a following component, where
        // the browse button lands.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 10, 0, 0);
        add(subPanel, responseLabel, gbc, 0, 0, 100, 10);
        

        // Home directory with a trailing separator plus a localized file name, such as "/home/u/"
        // followed by that name; 20 is the field width in columns.
        String responseFileName = FileUtils.appendFileSeparatorSuffix(System.getProperty ("user.home"))+ Messages.getFormatted("ResponseFileSettingPanel.defaultResponseFileName");
        textField = new JTextField(responseFileName,20);
        textField.setBorder(BorderFactory.createLoweredBevelBorder());
        gbc.insets = new Insets(0, 10, 0, 0);
        add(subPanel,textField, gbc, 0, 1, 100, 10);
        
          
        
       
        saveButton = new JButton(Messages.getFormatted("ResponseFileSettingPanel.saveButton.label"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A new chooser is created on each click, so the last folder and filter are not
                // kept between clicks.
                fileChooser = new JFileChooser();
                // Directories are always shown so the user can navigate; files pass only with an
                // "rsp" extension in any case. "Setup.RSP" gives i=5 and passes; ".rsp" fails i>0
                // and "name." fails the length check, both leaving the extension empty and
                // rejected.
                FileFilter filter = new FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }
                        String s = f.getName();
                        String extension = "";
                        int i = s.lastIndexOf(".");
                        if (i > 0 && i < s.length() - 1) {
                            extension = f.getName().substring(i + 1).toLowerCase();
                        }
                        if(extension.equals("rsp"))
                        {
                            return true;
                        }
                        return false;
                    }

                    public String getDescription() {
                        return Messages.getFormatted("ResponseFileSettingPanel.saveButton.description");
                    }
                };
                fileChooser.addChoosableFileFilter(filter);
                // Only an approved choice changes anything; cancelling leaves the field and helper
                // as they were. The absolute path goes to both so they agree before exiting runs.
                int option = fileChooser.showSaveDialog(saveButton);
                
                if(option == JFileChooser.APPROVE_OPTION )
                {
                    File file = fileChooser.getSelectedFile();
                    textField.setText(file.getAbsolutePath());
                    helper.setResponseFileName(file.getAbsolutePath());
                }
            }
        });
        
        // REMAINDER closes the row after the button, and NONE keeps it at its natural size.
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 10, 0, 0);
        add(subPanel,saveButton, gbc, GridBagConstraints.RELATIVE,1,100,10);
	}
	

	// Method to simplify components addition
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        // Only position and weights are overwritten; GridBagLayout copies the constraints when the
        // component is added, so later changes to gbc don't move components already placed.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, gbc);
    }
    
	/**
	 * Same as the other add helper, but puts the child into the given container instead of this
	 * panel.
	 */
	private void add(Container parent, Component child, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        parent.add(child, gbc);
    }

	 
        /**
         * The passed-in area is ignored and a fresh one is always returned, so callers must assign
         * the result. It is read-only, unfocusable, word-wrapped and colored like the panel so it
         * reads as plain text.
         */
        private JTextArea setJTextArea(JTextArea textArea, String text) {
            textArea = new JTextArea(text);
            textArea.setFont(defaultFont);
            textArea.setFocusable(false);
            textArea.setEditable(false);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setForeground(getForeground());
            textArea.setBackground(getBackground());
            return textArea;
        }
        
        /**
         * Editable and enabled are toggled together so a disabled field also rejects typing.
         */
        private void updatePanel(boolean enable)
        {
            textField.setEditable(enable);
            textField.setEnabled(enable);
            saveButton.setEnabled(enable);
        }

        public void update(Observable o, Object arg) {

        }
        
        /**
         * Install only maps to option 0 and disables the file controls; save only (1) and install
         * and save (2) enable them because a file will be written.
         */
        public void actionPerformed(ActionEvent e)
        {
            if(e.getSource()== installOnlyButton)
            {
                helper.setResponseFileOption(0);  
                updatePanel(false);
            }
            else if(e.getSource()== saveOnlyButton)
            {
                helper.setResponseFileOption(1);   
                updatePanel(true);
            }
            else if(e.getSource()== installAndSaveButton)
            {
                helper.setResponseFileOption(2);    
                updatePanel(true);
            }
            
        }
        
        /**
         * The group returns a ButtonModel rather than the button, so the selection is found by
         * comparing mnemonics; the field text is then copied so typed edits reach the helper even
         * without using the browse dialog.
         */
        @Override
        public void exiting()
        {
            // update the response file related variable
            ButtonModel selectedButton = bgrp.getSelection();
            
            //set the response option 
            if(selectedButton.getMnemonic() == installOnlyButton.getMnemonic())
                helper.setResponseFileOption(0);
            else if(selectedButton.getMnemonic() == saveOnlyButton.getMnemonic())
                helper.setResponseFileOption(1);
            else if (selectedButton.getMnemonic() == installAndSaveButton.getMnemonic())
                helper.setResponseFileOption(2)      ;   
         
            //set the response file name
            helper.setResponseFileName(textField.getText());
        }
        
}
