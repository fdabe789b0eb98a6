/*
 * Wires up the panel by creating its core logic and its Swing view, each given this panel as their
 * shared helper.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;

public class DB2SelectionPanel extends ReusePanelSubjectTemplate
{

	private static final long serialVersionUID = 1L;

	@Override
	public void initial()
	{
		this.setCorePanel(new DB2SelectionCorePanel(this));
		this.setSwingPanel(new DB2SelectionPanelSwingImpl(this));
	}

}
