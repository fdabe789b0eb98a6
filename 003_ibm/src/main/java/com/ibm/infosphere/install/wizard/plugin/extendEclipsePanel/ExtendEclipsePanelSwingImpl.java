/*
 * Builds the Swing form of the extend-Eclipse panel: a description, a checkbox to extend an
 * existing Eclipse, a read-only directory field with a Browse button, and a read-only JVM field.
 * Initial values come from the shared panel object, and user actions write back to it. The
 * checkbox writes through actionPerformed; Browse writes through its own listener, which also
 * reads the JVM path from the chosen directory's eclipse.ini. Layout uses one GridBagConstraints
 * object that the add methods change in turn, so their call order in setupUI decides each
 * component's row and column.
 */
package com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ExtendEclipsePanelSwingImpl extends SwingPanel implements Observer, ActionListener {
    private static final long serialVersionUID = 1L;
    private static String fileSep = File.separator;
    private ExtendEclipsePanel helper;

    private JTextArea panelDescription;
    private JCheckBox extendEclipse;
    private JLabel eclipseIde;
    private JTextField eclipseIdeLoc;
    private JButton browse;
    private JLabel eclipseJvm;
    private JTextField eclipseJvmLoc;
    /**
     * Shared by every add method; any value a method does not reset carries over from the method
     * called before it.
     */
    private GridBagConstraints gbc;
    private JFileChooser fileChooser;
    private Font defaultFont;

    public ExtendEclipsePanelSwingImpl(ExtendEclipsePanel helper) {
        this.helper = helper;
    }

    @Override
    protected void setupUI() {
        // The character classes match "windows" in any letter case, giving an 11-point font there
        // and a 12-point font elsewhere.
        if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
        {
            defaultFont = new Font(null, Font.PLAIN, 11);
        }
        else
            defaultFont = new Font(null, Font.PLAIN, 12);
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        // Order matters. Each method relies on gbc settings left by the one before, and a
        // REMAINDER width ends a row. The rows are: description; checkbox; directory label, field
        // and Browse; and JVM label and field.
        addPanelDescription();
        addExtendEclipseOption();
        addEclipseIdeLabel();
        addEclipseIdeloc();
        addBrowseButton();
        addEclipseJvmLabel();
        addEclipseJvmLoc();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    public void actionPerformed(ActionEvent e) {
        // Only the checkbox registers this listener. Unticking disables Browse and empties both
        // paths, so a later tick starts with no directory until Browse is used again.
        if (e.getSource() == extendEclipse) {
            if (extendEclipse.isSelected()) {
                browse.setEnabled(true);
            }
            else {
                browse.setEnabled(false);
                eclipseIdeLoc.setText("");
                eclipseJvmLoc.setText("");
            }
        }
        // Runs for every event and copies the whole form into the shared object; the checkbox
        // state becomes "true" or "false", the form the core panel compares with "true".
        helper.setExtendEclipse(new Boolean(extendEclipse.isSelected()).toString());
        helper.setEclipseDir(eclipseIdeLoc.getText());
        helper.setEclipseJvm(eclipseJvmLoc.getText());
    }

    private void addPanelDescription() {
        panelDescription = setJTextArea(panelDescription, 
                Messages.getFormatted("ExtendEclipsePanel.description"));
        panelDescription.setFont(defaultFont);
        // The anchor is set only here and stays FIRST_LINE_START for every later component.
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(panelDescription, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    private void addExtendEclipseOption() {
        extendEclipse = new JCheckBox(Messages.getFormatted("ExtendEclipsePanel.extendOption"), 
                new Boolean(helper.isExtendEclipse()).booleanValue());
        extendEclipse.addActionListener(this);
        extendEclipse.setBackground(getBackground());
        extendEclipse.setForeground(getForeground());
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(extendEclipse, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    private void addEclipseIdeLabel() {
        eclipseIde = new JLabel(Messages.getFormatted("ExtendEclipsePanel.IDE"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(eclipseIde, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    private void addEclipseIdeloc() {
        eclipseIdeLoc = new JTextField(25);
        // Not editable, so Browse is the only way to set the directory.
        eclipseIdeLoc.setEditable(false);
        eclipseIdeLoc.setText(helper.getEclipseDir());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 0, 5);
        add(eclipseIdeLoc, gbc, 1, GridBagConstraints.RELATIVE, 100, 5);
    }

    private void addBrowseButton() {
        browse = new JButton(Messages.getFormatted("ExtendEclipsePanel.browse"));
        browse.setEnabled( new Boolean(helper.isExtendEclipse()));
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(browse, gbc, 2, GridBagConstraints.RELATIVE, 100, 5);
        // A separate listener, so actionPerformed above does not run for Browse clicks.
        browse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileChooser = new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = fileChooser.showOpenDialog(browse);
                //after having chosen a directory
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File eclipseDir = fileChooser.getSelectedFile();
                    String eclipseDirName = eclipseDir.getAbsolutePath();
                    eclipseIdeLoc.setText(eclipseDirName);
                    helper.setEclipseDir(eclipseDirName);
                    //parse through eclipse.ini file
                    File eclipseIni = new File(eclipseDir, "eclipse.ini");
                    try {
                        Scanner iniFile = new Scanner(eclipseIni);
                        // Reads eclipse.ini line by line; the line after a "-vm" line is the JVM
                        // path, and if there are several, the last one wins.
                        iniFile.useDelimiter(System.getProperty("line.separator"));
                        String jvmLocation = "";
                        while (iniFile.hasNext()) {
                            if (iniFile.next().equalsIgnoreCase("-vm")) {
                                jvmLocation = iniFile.next();
                            }
                        }
                        iniFile.close();
                        // A leading dot is resolved against the chosen directory: /opt/eclipse
                        // with "./jre/bin" gives /opt/eclipse/jre/bin.
                        if (jvmLocation.length() > 0 && jvmLocation.charAt(0) == '.') {
                            jvmLocation = eclipseDir + jvmLocation.substring(1);
                        }
                        eclipseJvmLoc.setText(jvmLocation);
                        helper.setEclipseDir(eclipseDirName);
                        helper.setEclipseJvm(jvmLocation);
                        
                    } catch (FileNotFoundException e1) {
                        // Without eclipse.ini the directory stays set, but the JVM field and the
                        // stored JVM value are cleared.
                        e1.printStackTrace();
                        eclipseJvmLoc.setText("");
                        helper.setEclipseJvm("");
                    }
                }
            }
        });
    }

    private void addEclipseJvmLabel() {
        eclipseJvm = new JLabel(Messages.getFormatted("ExtendEclipsePanel.JVM"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(eclipseJvm, gbc, 0, GridBagConstraints.RELATIVE, 100, 5);
    }

    private void addEclipseJvmLoc() {
        eclipseJvmLoc = new JTextField(25);
        eclipseJvmLoc.setEditable(false);
        eclipseJvmLoc.setText(helper.getEclipseJvm());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // This right inset makes the field end 65 pixels short of its cell's right edge, where the
        // directory field ends 5 pixels short.
        gbc.insets = new Insets(0, 5, 0, 65);
        add(eclipseJvmLoc, gbc, 1, GridBagConstraints.RELATIVE, 100, 5);
    }

    private JTextArea setJTextArea(JTextArea textArea, String text) {
        // The passed area is replaced, not reused, so the caller must keep the returned one. The
        // text cannot take focus, wraps at word boundaries and uses the panel's colours.
        textArea = new JTextArea(text);
        textArea.setFocusable(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setForeground(getForeground());
        textArea.setBackground(getBackground());
        return textArea;
    }

    /**
     * Changes the shared gbc before adding. This works because GridBagLayout keeps its own copy of
     * the constraints when a component is added.
     */
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, gbc);
    }

}
