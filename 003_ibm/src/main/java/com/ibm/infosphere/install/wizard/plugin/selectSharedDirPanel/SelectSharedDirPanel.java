/*
 * Holds the shared directory chosen on this page, recorded under the Eclipse.shared.directory key,
 * and wires it to its core and Swing views.
 */
package com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;

import java.io.File;

public class SelectSharedDirPanel extends PanelSubject {
	
	private static final long serialVersionUID = 1L;
	private String sharedDir;
	static String fileSep = File.pathSeparator;

	@Override
	protected void initial() {
		// Both views receive this object, so they read and write sharedDir through it.
		setCorePanel(new SelectSharedDirPanelCore(this));
	    setSwingPanel(new SelectSharedDirPanelSwingImpl(this));
	}

	@RecordAs(title = "Select Shared Directory", key = "Eclipse.shared.directory")
	public String getSharedDir(){
		return sharedDir;
	}
	
	public void setSharedDir(String sharedDir){
		this.sharedDir = sharedDir;
	}
	
}
