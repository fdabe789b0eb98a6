/*
 * Holds the copy name shared by the copy creation panel's core logic and Swing view. Each of them
 * receives this object and reads or writes the name through its getter and setter. The getter's
 * RecordAs annotation ties the value to the ISW_COPYNAME key.
 */
package com.ibm.infosphere.install.wizard.plugin.copyCreationPanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.GUIAccess;

public class CopyCreationPanel extends PanelSubject {
	private String copyName = "";
	private GUIAccess guiAccess;
	@Override
	protected void initial() {
		
		loadGUIAccess();
		
		copyName = VariableManagerProxy.getInstance().getVar("$copyName$");
		// A null or empty $copyName$ falls back to ISWCOPY01, so the name is never null or empty
		// when the sub-panels are created.
		if (copyName == null || copyName.equalsIgnoreCase("")) {
			copyName = "ISWCOPY01";
		}
		
		setCorePanel(new CopyCreationCorePanel(this));
		setSwingPanel(new CopyCreationSwingImpl(this));
	}
	
	public void loadGUIAccess() {
		guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
	}

	public GUIAccess getGuiAccess() {
		return guiAccess;
	}

	protected void setGuiAccess(GUIAccess guiAccess) {
		this.guiAccess = guiAccess;
	}

	/**
	 * @return the copyName
	 */
	@RecordAs (title = "Copy Creation Panel", key = "ISW_COPYNAME")
	public String getCopyName() {
		return copyName;
	}

	/**
	 * @param copyName the copyName to set
	 */
	public void setCopyName(String copyName) { 
		this.copyName = copyName;
	}
	
}
