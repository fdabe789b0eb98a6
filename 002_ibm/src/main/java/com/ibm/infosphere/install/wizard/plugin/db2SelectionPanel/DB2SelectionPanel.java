/*
 * Wires the DB2 copy selection panel: initial creates the core logic panel and the Swing view,
 * both bound to this subject, and custom status text comes from each copy info's status message.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;

public class DB2SelectionPanel extends ReusePanelSubjectTemplate {

	/**
	 * The long version UID.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public void initial() {
		setCorePanel(new DB2SelectionCorePanel(this));
		setSwingPanel(new DB2SelectionPanelSwingImpl(this));
	}

	@Override
	public String getCustomStatusMessage(CopyInfo copyInfo) {
		return copyInfo.getStatusMsg();
	}
}
