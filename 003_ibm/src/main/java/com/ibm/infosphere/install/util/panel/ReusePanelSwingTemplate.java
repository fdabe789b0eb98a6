/*
 * Builds an installer panel where the user chooses between creating a new instance and reusing an
 * existing one taken from the helper's CopyInfo records. setupUI lays out the instructions, two
 * radio buttons, the instance list and read-only version, location and status fields in a
 * GridBagLayout, then clicks the button that matches the helper's current mode. Button clicks and
 * list selections write the chosen CopyInfo and the new-instance flag back to the helper. They
 * enable Next only when a chosen existing copy has status AVAILABLE. exiting and panelIsDisplayed
 * bring that state back in line when the wizard leaves or shows the panel.
 */
package com.ibm.infosphere.install.util.panel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Subclasses supply only text and mnemonics through the abstract getters, while all layout and
 * selection handling lives here with the helper as the shared model.
 */
public abstract class ReusePanelSwingTemplate extends SwingPanel implements
        Observer, ActionListener, ListSelectionListener {

    private static final long serialVersionUID = 1L;

    protected JTextArea instruction;

    protected JTextArea selInstanceInstruction;

    protected JRadioButton newButton;

    protected JRadioButton existingButton;

    protected JList instanceList;

    protected ButtonGroup bgrp;

    protected JTextArea ver;

    protected JTextArea loc;

    protected JTextArea status;

    protected JLabel verLabel;

    protected JLabel locLabel;

    protected JLabel statusLabel;

    protected GridBagConstraints gbc;

    /**
     * Shared model that supplies the CopyInfo array and the new/existing flag, and controls the
     * Next button.
     */
    protected ReusePanelSubjectTemplate helper;

    /**
     * Becomes true on the first existing-button click, which selects the top list entry instead of
     * looking up details.
     */
    private boolean anyItemSelected = false;

    /**
     * Set at the start of setupUI, before any text area is built, because setJTextArea applies it.
     */
    private Font defaultFont;

    /**
     * helper must be non-null, since setupUI and every handler call it.
     */
    public ReusePanelSwingTemplate(ReusePanelSubjectTemplate helper) {
        this.helper = helper;
    }

    @Override
    protected void setupUI() {
        // Windows gets a slightly smaller default font
        if (System.getProperty("os.name").matches(
                ".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            defaultFont = new Font(null, Font.PLAIN, 11);
        } else {
            defaultFont = new Font(null, Font.PLAIN, 12);
        }

        // setup the gridbaglayout
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();

        // Order matters: later rows use gridy RELATIVE, so components stack in call order, and
        // updatePanel below needs every widget to exist.
        addTopInst();
        addButtonSet();
        addSelInst();
        addJList();
        addInstanceDetails();

        updatePanel(helper.isNewInstance());

        // doClick fires actionPerformed, so details and the Next state are set as a user click
        // would set them; in existing mode the first click selects index 0, which in turn fires
        // valueChanged.
        if (helper.isNewInstance()) {
            newButton.doClick();
        } else {
            existingButton.doClick();
        }

    }

    private void addTopInst() {
        instruction = setJTextArea(instruction, getTopInstruction());
        // gbc is one shared object, so fields set here carry over to every later add until
        // overwritten; GridBagLayout copies the constraints at add time, so earlier components
        // keep theirs.
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        // Full-width row 0 with weightx 100 and weighty 10 takes the horizontal slack and a small
        // share of the vertical slack.
        add(instruction, gbc, 0, 0, 100, 10);
    }

    private void addButtonSet() {
        bgrp = new ButtonGroup();

        newButton = new JRadioButton(getNewButtonLabel());
        newButton.addActionListener(this);
        newButton.setMnemonic(getMnemonic(true));
        newButton.setBackground(getBackground());
        newButton.setForeground(getForeground());
        // Selected up front so the group never starts empty, because exiting and panelIsDisplayed
        // read bgrp.getSelection without a null check.
        newButton.setSelected(true);
        bgrp.add(newButton);
        gbc.insets = new Insets(0, 20, 0, 0);
        add(newButton, gbc, 0, 1, 100, 0);

        existingButton = new JRadioButton(getExistingButtonLabel());
        existingButton.addActionListener(this);
        existingButton.setMnemonic(getMnemonic(false));
        existingButton.setBackground(getBackground());
        existingButton.setForeground(getForeground());
        bgrp.add(existingButton);
        gbc.insets = new Insets(0, 20, 0, 0);
        // gridy RELATIVE places this button on the row below the new button.
        add(existingButton, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);

    }

    private void addSelInst() {
        selInstanceInstruction = setJTextArea(selInstanceInstruction,
                getInstanceSelInstruction());
        // Starts disabled; updatePanel turns it on and off together with the list.
        selInstanceInstruction.setEnabled(false);
        gbc.insets = new Insets(0, 5, 0, 0);
        add(selInstanceInstruction, gbc, 0, GridBagConstraints.RELATIVE, 100, 0);
    }

    private void addJList() {
        String[] instanceNames = getInstanceNames();
        // Names follow helper.getCopyInfos order, but selections are later matched back to a
        // CopyInfo by name, not by index.
        instanceList = new JList<Object>(instanceNames);
        instanceList.setEnabled(false);
        // Single selection makes getSelectedValue name exactly one copy.
        instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        instanceList.addListSelectionListener(this);
        JScrollPane listScroll = new JScrollPane(instanceList);
        listScroll.setBorder(new EtchedBorder());
        gbc.insets = new Insets(0, 5, 0, 5);
        add(listScroll, gbc, 0, GridBagConstraints.RELATIVE, 100, 30);
    }

    private void addInstanceDetails() {

        verLabel = new JLabel(getVersionLabel());
        verLabel.setFocusable(false);
        // fill NONE keeps the labels and the version field at their preferred width; loc and
        // status switch back to HORIZONTAL.
        gbc.fill = GridBagConstraints.NONE;
        // A RELATIVE width makes the label the next-to-last cell and the following REMAINDER field
        // the last, so each label shares a row with its value.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 20, 0, 0);
        add(verLabel, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);
        ver = setJTextArea(ver, "");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(ver, gbc, GridBagConstraints.RELATIVE,
                GridBagConstraints.RELATIVE, 100, 10);

        locLabel = new JLabel(getLocationLabel());
        locLabel.setFocusable(false);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 20, 0, 0);
        add(locLabel, gbc, 0, GridBagConstraints.RELATIVE, 0, 10);
        loc = setJTextArea(loc, "");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(loc, gbc, GridBagConstraints.RELATIVE,
                GridBagConstraints.RELATIVE, 100, 10);

        statusLabel = new JLabel(getStatusLabel());
        statusLabel.setFocusable(false);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 20, 0, 0);
        // weighty 100 here, against 10 on the top, button and detail rows and 30 on the list,
        // gives the status row most of the leftover vertical space.
        add(statusLabel, gbc, 0, GridBagConstraints.RELATIVE, 0, 100);
        status = setJTextArea(status, "");
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(status, gbc, GridBagConstraints.RELATIVE,
                GridBagConstraints.RELATIVE, 100, 100);

    }

    /**
     * The list, the selection instruction and the three detail rows are enabled only in existing
     * mode; the radio buttons stay enabled so the user can switch back.
     */
    protected void updatePanel(boolean newInstance) {
        instanceList.setEnabled(!newInstance);
        selInstanceInstruction.setEnabled(!newInstance);
        verLabel.setEnabled(!newInstance);
        ver.setEnabled(!newInstance);
        locLabel.setEnabled(!newInstance);
        loc.setEnabled(!newInstance);
        statusLabel.setEnabled(!newInstance);
        status.setEnabled(!newInstance);
    }

    /**
     * Takes the first character of the subclass string, so an empty mnemonic string throws
     * StringIndexOutOfBoundsException.
     */
    private char getMnemonic(boolean newORfalse) {
        return newORfalse ? getNewButtonMnmemonic().charAt(0)
                : getExistingButtonMnmemonic().charAt(0);
    }

    /**
     * Builds a new non-focusable, read-only, word-wrapping area of one row by 25 columns styled
     * like the panel; callers must use the returned area, because the argument is only reassigned
     * locally.
     */
    private JTextArea setJTextArea(JTextArea textArea, String text) {
        textArea = new JTextArea(text, 1, 25);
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
     * Sets grid position and weights on the shared gbc and then adds the component; the int
     * weights widen to the double weight fields.
     */
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx,
            int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, (Object) gbc);
    }

    /**
     * The new button falls back to the helper's default copy info, clears the details and always
     * enables Next; the existing button either reapplies the current list selection or, on first
     * use, selects the top entry and leaves the details to valueChanged.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == newButton) {
            helper.setNewInstance(true);
            updatePanel(helper.isNewInstance());
            helper.setChosen_copy_info(helper.getDefault_copy_info());
            ver.setText("");
            loc.setText("");
            status.setText("");
            selInstanceInstruction.setEnabled(false);
            instanceList.setEnabled(false);
            helper.enableNextButton();
        } else if (ae.getSource() == existingButton) {
            helper.setNewInstance(false);
            updatePanel(helper.isNewInstance());
            // Switching to new mode cleared the detail fields, so they and the Next state are
            // rebuilt from the still-selected list entry.
            if (anyItemSelected) {
                CopyInfo[] copyInfos = helper.getCopyInfos();
                for (CopyInfo copyInfo : copyInfos) {
                    if (((String) instanceList.getSelectedValue())
                            .equals(copyInfo.getName())) {
                        helper.setChosen_copy_info(copyInfo);
                        ver.setText(copyInfo.getVersion());
                        loc.setText(copyInfo.getLocation());
                        // CUSTOMUNSUPPORTEDCOPY gets a message built for that copy, and every
                        // other status gets the helper's message for that status.
                        String statusMsg = copyInfo.getStatus().equals(ReusePanelSubjectTemplate.Status.CUSTOMUNSUPPORTEDCOPY)
                                ? helper.getCustomStatusMessage(copyInfo) : helper.getStatusMessage(copyInfo.getStatus());
                        status.setText(statusMsg);
                        ReusePanelSubjectTemplate.Status copyStatus = copyInfo.getStatus();
                        // Only an AVAILABLE copy lets the user continue; any other status disables
                        // Next.
                        if (!copyStatus.equals(ReusePanelSubjectTemplate.Status.AVAILABLE)) {
                            helper.disableNextButton();
                        } else {
                            helper.enableNextButton();
                        }
                        anyItemSelected = true;
                        return;
                    }
                }
            } else {
                // Selecting index 0 fires valueChanged, which fills the details and sets Next for
                // the first copy.
                instanceList.setSelectedIndex(0);
                anyItemSelected = true;
            }
        }
    }

    /**
     * Finds the CopyInfo whose name equals the selected value, stores it as chosen and shows its
     * version, location and status message; when two copies share a name the first in helper order
     * wins, and a null value (cleared selection) changes nothing.
     */
    public void valueChanged(ListSelectionEvent lse) {
        JList source = (JList) lse.getSource();
        Object value = source.getSelectedValue();
        // The true flag scrolls the list so the selected entry is visible.
        instanceList.setSelectedValue(value, true);
        if (value != null) {
            CopyInfo[] copyInfos = helper.getCopyInfos();
            for (CopyInfo copyInfo : copyInfos) {
                if (((String) value).equals(copyInfo.getName())) {
                    helper.setChosen_copy_info(copyInfo);
                    ver.setText(copyInfo.getVersion());
                    loc.setText(copyInfo.getLocation());
                    String statusMsg = copyInfo.getStatus().equals(ReusePanelSubjectTemplate.Status.CUSTOMUNSUPPORTEDCOPY)
                            ? helper.getCustomStatusMessage(copyInfo) : helper.getStatusMessage(copyInfo.getStatus());
                    status.setText(statusMsg);
                    ReusePanelSubjectTemplate.Status copyStatus = copyInfo.getStatus();
                    if (!copyStatus.equals(ReusePanelSubjectTemplate.Status.AVAILABLE)) {
                        helper.disableNextButton();
                    } else {
                        helper.enableNextButton();
                    }
                    return;
                }
            }

        }
    }

    /**
     * Returns the names in helper order; the name lookups in the handlers cast list values to
     * String, so each name is compared with String.equals.
     */
    protected String[] getInstanceNames() {
        CopyInfo[] infos = helper.getCopyInfos();
        String[] names = new String[helper.getCopyInfos().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = infos[i].getName();
        }
        return names;
    }

    @Override
    public void exiting() {
        ButtonModel selectedButton = bgrp.getSelection();
        // Existing mode is detected by comparing mnemonics rather than button models, so the two
        // mnemonic strings need different first characters.
        if (selectedButton.getMnemonic() != newButton.getMnemonic()) {
            helper.setNewInstance(false);
            CopyInfo[] copyInfos = helper.getCopyInfos();
            for (CopyInfo copyInfo : copyInfos) {
                if (instanceList.getSelectedValue() != null
                        && ((String) instanceList.getSelectedValue())
                        .equals(copyInfo.getName())) {
                    helper.setChosen_copy_info(copyInfo);
                    // If no list entry is selected, the chosen copy info is left unchanged.
                    return;
                }
            }
        } else {
            // New mode resets the choice to the helper's default copy info.
            helper.setNewInstance(true);
            helper.setChosen_copy_info(helper.getDefault_copy_info());
        }
    }

    @Override
    public void panelIsDisplayed() {
        ButtonModel selectedButton = bgrp.getSelection();
        if (selectedButton.getMnemonic() == existingButton.getMnemonic()) {
            Object selectedValue = instanceList.getSelectedValue();
            CopyInfo[] copyInfos = helper.getCopyInfos();
            for (CopyInfo copyInfo : copyInfos) {
                if (selectedValue != null && ((String) selectedValue).equals(copyInfo.getName())) {
                    ReusePanelSubjectTemplate.Status copyStatus = copyInfo.getStatus();
                    if (!copyStatus.equals(ReusePanelSubjectTemplate.Status.AVAILABLE)) {
                        helper.disableNextButton();
                    } else {
                        helper.enableNextButton();
                    }
                    return;
                }
            }
        }

    }

    @Override
    public abstract void update(Observable o, Object arg);

    protected abstract String getTopInstruction();

    protected abstract String getNewButtonLabel();

    /**
     * Only the first character is used as the mnemonic, so this must not return an empty string.
     */
    protected abstract String getNewButtonMnmemonic();

    protected abstract String getExistingButtonLabel();

    protected abstract String getExistingButtonMnmemonic();

    protected abstract String getInstanceSelInstruction();

    protected abstract String getVersionLabel();

    protected abstract String getLocationLabel();

    protected abstract String getStatusLabel();

}
