/*
 * Swing view of the DB2 copy selection panel, built by DB2SelectionPanel with that subject passed
 * to the template. Each label, mnemonic and instruction text comes from the message bundle, and
 * panelIsDisplayed adds one platform rule on top of the template's display.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.ReusePanelSwingTemplate;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;

public class DB2SelectionPanelSwingImpl extends ReusePanelSwingTemplate {

	/**
	 * The long version UID.
	 */
	private static final long serialVersionUID = 1L;

	public DB2SelectionPanelSwingImpl(DB2SelectionPanel helper) {
		super(helper);
	}

	@Override
	protected String getExistingButtonLabel() {
		return Messages.getFormatted("DB2Selection.existingButton");

	}

	@Override
	protected String getExistingButtonMnmemonic() {
		return Messages.getFormatted("DB2Selection.existingButton.mnemonic");
	}

	@Override
	protected String getInstanceSelInstruction() {
		// The formatted instruction is used as a variable expression, and the variable manager's
		// result is what gets shown.
		return VariableManagerProxy.getInstance().getVar(
				Messages.getFormatted("DB2Selection.db2copy.instruction"));
	}

	@Override
	protected String getLocationLabel() {
		return Messages.getFormatted("DB2Selection.DB2location");
	}

	@Override
	protected String getNewButtonLabel() {
		return Messages
				.getFormatted("DB2Selection.newButton");
	}

	@Override
	protected String getNewButtonMnmemonic() {
		return Messages
				.getFormatted("DB2Selection.newButton.mnemonic");
	}

	@Override
	protected String getStatusLabel() {
		return Messages.getFormatted("DB2Selection.DB2Sstatus");
	}

	@Override
	protected String getTopInstruction() {
		return Messages
				.getFormatted("DB2Selection.instruction");
	}

	@Override
	protected String getVersionLabel() {
		return Messages
				.getFormatted("DB2Selection.DB2version");
	}

	@Override
	public void update(Observable o, Object arg) {
		// This observer callback only prints a line and changes no state.
		System.out.println("Swing panel be notified");
	}

	@Override
	public void panelIsDisplayed() {
		super.panelIsDisplayed();
		// Under the $Platform.isSLES9orRHEL4$ flag a new copy cannot be chosen, in line with the
		// core panel, which offers no new instance there.
		if (VariableManagerProxy.getInstance()
				.getVar("$Platform.isSLES9orRHEL4$").equalsIgnoreCase("true")) {
			super.newButton.setEnabled(false);
		}
	}
}
