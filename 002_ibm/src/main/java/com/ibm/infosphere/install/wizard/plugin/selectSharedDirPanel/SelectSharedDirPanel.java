package com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;

import java.io.File;

/**
 * The panel allows user to choose a shared directory used for co-location with the Eclipse package. 
 */
public class SelectSharedDirPanel extends PanelSubject {

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.ibm.infosphere.install.util.panel.PanelSubject#initial()
	 */
	@Override
	protected void initial() {
		// Building the Swing panel already writes a default into sharedDir, so it holds a value
		// from then on.
		setCorePanel(new SelectSharedDirPanelCore(this));
		setSwingPanel(new SelectSharedDirPanelSwingImpl(this));
	}

	/**
	 * fileSep is the system dependent path separator. 
	 */
	static String fileSep = File.pathSeparator;
	
	/**
	 * The shared directory to be set in the variable table, and will be recorded into response file for silent installation.
	 */
	private String sharedDir;
	
	/**
	 * The method is used to pass the string shared directory.  
	 * 
	 * @return sharedDir
	 */
	@RecordAs (title="Select Shared Directory", key="ECLIPSE_SHARED_DIR")
	public String getSharedDir() {
		// The value is recorded under ECLIPSE_SHARED_DIR, the same key the core panel writes into
		// the variable table; keep the two keys in step.
		return sharedDir;
	}

	/**
	 * The method is used to set sharedDir
	 * 
	 * @param sharedDir
	 */
	public void setSharedDir(String sharedDir) {
		this.sharedDir = sharedDir;
	}
	
}
