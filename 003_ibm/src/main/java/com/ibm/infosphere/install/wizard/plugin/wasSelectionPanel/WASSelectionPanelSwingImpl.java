/*
 * Gives the shared Swing template its WAS-specific labels, mnemonics and instructions, each read
 * by key from the WASSelection messages.
 */
package com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.ReusePanelSwingTemplate;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;

public class WASSelectionPanelSwingImpl extends ReusePanelSwingTemplate {

    private static final long serialVersionUID = 1L;

    public WASSelectionPanelSwingImpl(WASSelectionPanel helper) {
        super(helper);
    }

    protected String getExistingButtonLabel() {
        return Messages.getFormatted("WASSelection.existingButton");
    }

    protected String getExistingButtonMnmemonic() {
        return Messages.getFormatted("WASSelection.existingButton.mnemonic");
    }

    /**
     * Unlike the other getters, this one passes the formatted message to the variable manager's
     * getVar and returns that result instead of the message itself.
     */
    protected String getInstanceSelInstruction() {
        return VariableManagerProxy.getInstance()
            .getVar(Messages.getFormatted("WASSelection.selectWAS"));
    }

    protected String getLocationLabel() {
        return Messages.getFormatted("WASSelection.WASlocation");
    }

    protected String getNewButtonLabel() {
        return Messages.getFormatted("WASSelection.newButton");
    }

    protected String getNewButtonMnmemonic() {
        return Messages.getFormatted("WASSelection.newButton.mnemonic");
    }

    protected String getStatusLabel() {
        return Messages.getFormatted("WASSelection.WASstatus");
    }

    protected String getTopInstruction() {
        return Messages.getFormatted("WASSelection.instSelection");
    }

    protected String getVersionLabel() {
        return Messages.getFormatted("WASSelection.WASversion");
    }

    @Override
    public void update(Observable o, Object arg) {
        System.out.println("Swing panel be notified");
    }
};
