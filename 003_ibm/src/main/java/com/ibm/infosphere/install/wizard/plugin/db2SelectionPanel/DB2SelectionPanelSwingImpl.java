/*
 * Supplies the localized labels, mnemonics and instructions for the DB2 copy selection view by
 * looking up message keys. Layout and behaviour come from the inherited Swing template, which
 * receives the shared panel helper. Its observer callback only writes a line to standard output.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.ReusePanelSwingTemplate;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;

/**
 * Swing view of the panel that lets the user choose a DB2 copy.
 */
public class DB2SelectionPanelSwingImpl extends ReusePanelSwingTemplate
{

	private static final long serialVersionUID = 1L;

	public DB2SelectionPanelSwingImpl(final DB2SelectionPanel helper)
	{
		super(helper);
	}

	@Override
	protected String getExistingButtonLabel()
	{
		return Messages.getFormatted("DB2Selection.existingButton");
	}

	@Override
	protected String getExistingButtonMnmemonic()
	{
		return Messages.getFormatted("DB2Selection.existingButton.mnemonic");
	}

	@Override
	protected String getInstanceSelInstruction()
	{
		// The formatted message is used as a variable name, so the text shown is that variable's
		// resolved value rather than the message itself.
		return VariableManagerProxy.getInstance().getVar(
				Messages.getFormatted("DB2Selection.db2copy.instruction"));
	}

	@Override
	protected String getLocationLabel()
	{
		return Messages.getFormatted("DB2Selection.DB2location");
	}

	@Override
	protected String getNewButtonLabel()
	{
		return Messages.getFormatted("DB2Selection.newButton");
	}

	@Override
	protected String getNewButtonMnmemonic()
	{
		return Messages.getFormatted("DB2Selection.newButton.mnemonic");
	}

	@Override
	protected String getStatusLabel()
	{
		return Messages.getFormatted("DB2Selection.DB2Sstatus");
	}

	@Override
	protected String getTopInstruction()
	{

		return Messages.getFormatted("DB2Selection.instruction");
	}

	@Override
	protected String getVersionLabel()
	{

		return Messages.getFormatted("DB2Selection.DB2version");
	}

	@Override
	public void update(Observable o, Object arg)
	{
		System.out.println("Swing panel be notified");

	}

}
