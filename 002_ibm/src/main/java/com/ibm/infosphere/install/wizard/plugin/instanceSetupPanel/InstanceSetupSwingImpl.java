/*
 * Builds the Swing view of the instance setup panel: an instruction text at the top and, below it,
 * a bordered group with a radio button for using an existing DB2 instance, a combo box of instance
 * names, and a radio button for configuring no instance. The instances come from the shared panel
 * object, which setupUI reads before building anything. Picking a name in the combo box writes it
 * back to that object at once, while the radio choice is written back only when exiting runs.
 */
package com.ibm.infosphere.install.wizard.plugin.instanceSetupPanel;

import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.panel.ui.UnifiedStyleSwingPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class InstanceSetupSwingImpl extends SwingPanel implements ItemListener {

    private JComboBox instanceList;

    private JPanel instanceSelect = null;
    private JRadioButton newInstance = null;
    private JRadioButton existingInstance = null;
    private JRadioButton noInstance = null;

    private Frame uiFrame;

    /**
     * Array reference taken in setupUI; itemStateChanged searches it by name.
     */
    private DB2InstanceViper[] db2Instances;

    private InstanceSetupPanel instanceSetupPanel;

    private GridBagConstraints gbc;

    public InstanceSetupSwingImpl(InstanceSetupPanel instanceSetupPanel) {
        this.instanceSetupPanel = instanceSetupPanel;
    }

    @Override
    protected void setupUI() {
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        db2Instances = instanceSetupPanel.getDb2Instances();
        // Stores the first instance's name as the default selection, so the array must hold at
        // least one entry when the UI is set up.
        instanceSetupPanel.setInstanceName(db2Instances[0].getName());
        // The instructions get weighty 5 and the selection panel 0, so extra vertical space goes
        // to the instructions row.
        add(getInstructions(), gbc, 0, 0, 100, 5);
        add(getSelection(), gbc, 0, 1, 100, 0);
    }

    private JPanel getInstructions() {

        String para1 = Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.instruction");

        JPanel textPanel = new UnifiedStyleSwingPanel();
        textPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JTextArea instr = new JTextArea();
        instr.setFocusable(false);
        instr.setLineWrap(true);
        instr.setWrapStyleWord(true);
        instr.setText(para1);
        instr.setEditable(false);
        // Matching the panel's colours makes the read-only text area look like a label.
        instr.setBackground(textPanel.getBackground());
        instr.setForeground(textPanel.getForeground());

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.anchor = GridBagConstraints.PAGE_START;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        textPanel.add(instr, gbc);

        return textPanel;
    }

    private JPanel getSelection() {

        GridBagConstraints gbc = new GridBagConstraints();

        // The selection panel is built once and cached in instanceSelect; later calls return the
        // same panel.
        if (instanceSelect == null) {

            uiFrame = getUiFrame();
            // Preferred size is 65% of the frame width and half its height (20/40); an 800x600
            // frame gives 520x300, with integer division applied after the multiplication.
            int pWidth = uiFrame.getWidth() * 65 / 100;
            int pHeight = uiFrame.getHeight() * 20 / 40;

            instanceSelect = new UnifiedStyleSwingPanel(new GridBagLayout());
            instanceSelect.setPreferredSize(new Dimension(pWidth, pHeight));
            instanceSelect.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()));


            existingInstance = new JRadioButton(Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.existingInstance"));
            // The first character of the localized mnemonic text is used, so that text must not be
            // empty.
            existingInstance.setMnemonic(Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.existingInstance.mnemonic").charAt(0));
            gbc.insets = new Insets(0, 5, 0, 0);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(existingInstance, instanceSelect, gbc, 0, 1, 0, 2);

            // The button is selected before the ButtonGroup exists; the group keeps that selection
            // when the button is added to it.
            existingInstance.doClick(); // The default choice is Existing Instance.

            JLabel instanceLabel = new JLabel(Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.instanceLabel"));
            gbc.insets = new Insets(0, 25, 0, 0);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridwidth = 1;
            add(instanceLabel, instanceSelect, gbc, 0, 2, 100, 2);

            instanceList = new JComboBox();
            instanceList.removeAllItems();

            // Items follow the array order, so the first entry shown matches the name setupUI
            // already stored.
            for (int i =  0 ; i < db2Instances.length ; i++) {
                DB2InstanceViper tmp = db2Instances[i];
                instanceList.addItem(tmp.getName());
            }

            instanceLabel.setLabelFor(instanceList);

            // The listener is attached after the items, so filling the list does not call
            // itemStateChanged.
            instanceList.addItemListener(this);
            gbc.insets = new Insets(0, 20, 0, 5);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;

            add(instanceList, instanceSelect, gbc, 1, 2, 250, 2);

            // add another radio button for not configuring an instance.
            noInstance = new JRadioButton(Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.noInstance"));
            noInstance.setMnemonic(Messages.getFormatted("DB2InstanceSetupPanelSwingImpl.noInstance.mnemonic")
                    .charAt(0));
            gbc.insets = new Insets(0, 5, 0, 0);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.NONE;
            add(noInstance, instanceSelect, gbc, 0, 3, 0, 2);
            noInstance.setEnabled(true);

            // The empty label takes weighty 20, pushing the controls above it to the top of the
            // bordered panel.
            add(new JLabel(), instanceSelect, gbc, 0, 4, 0, 20); // filler

            ButtonGroup group = new ButtonGroup();
            group.add(noInstance);
            group.add(existingInstance);
            group.add(newInstance);
        }
        return instanceSelect;
    }

    /**
     * Fetches the installation frame from the environment.
     * 
     * @return The installation frame.
     */
    public Frame getUiFrame() {
        // Reloads the GUIAccess service from the panel on every call before asking it for the
        // frame.
        instanceSetupPanel.loadGUIAccess();
        return (instanceSetupPanel.getGuiAccess().getFrame());
    }

    /**
     * Adds a component to a panel using the grid bag constraints.
     */
    private void add(Component c, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        // Both helpers overwrite position and weights on the shared constraints object;
        // GridBagLayout copies constraints when a component is added, so each component keeps the
        // values set for it.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, gbc);
    }

    /**
     * Adds a component to a panel using the grid bag constraints.
     */
    private void add(Component c, JComponent jcomp, GridBagConstraints gbc, int x, int y, int wx, int wy) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        jcomp.add(c, gbc);
    }

    @Override
    public void exiting() {
        // The selected button maps to CONFIG_INSTANCE or NO_INSTANCE; if neither is selected, the
        // choice keeps its previous value.
        if (existingInstance.isSelected()) {
            instanceSetupPanel.setChoice("CONFIG_INSTANCE");
        } else if (noInstance.isSelected()) {
            instanceSetupPanel.setChoice("NO_INSTANCE");
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    public void itemStateChanged(ItemEvent e) {
        // The name is taken from the combo box's current selection rather than the event, and only
        // a name found in the array is stored.
        String name = (String) instanceList.getSelectedItem();
        for (int i = 0 ; i < this.db2Instances.length ; i++) {
            if (name.equals(db2Instances[i].getName())) {
                instanceSetupPanel.setInstanceName(db2Instances[i].getName());
            }
        }
    }
}
