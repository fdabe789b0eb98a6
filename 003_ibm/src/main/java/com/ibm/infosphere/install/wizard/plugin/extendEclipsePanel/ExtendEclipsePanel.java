/*
 * Holds the three choices of the extend-Eclipse panel (whether to extend, the Eclipse directory
 * and its JVM) and hands them to the core and Swing panels created in initial(). The Swing panel
 * writes the fields through the setters. When $INSTALLER_UI$ is "silent" in any letter case, each
 * getter instead reads its matching variable from the variable manager, so the setter values are
 * ignored then.
 */
package com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ExtendEclipsePanel extends PanelSubject {
	private static final long serialVersionUID = 1L;
	private String extendEclipse = "";
	private String eclipseDir = "";
	private String eclipseJvm ="";

	
	@RecordAs(title = "Extend Existing Eclipse", key = "Eclipse.JVM")
	public String getEclipseJvm() {
		if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
			 return eclipseJvm;
		}
		
		return VariableManagerProxy.getInstance().getVar("$Eclipse.JVM$");
	}


	public void setEclipseJvm(String eclipseJvm) {
		this.eclipseJvm = eclipseJvm;
	}


	@RecordAs(title = "Extend Existing Eclipse", key = "Eclipse.directory")
	public String getEclipseDir() {
	    if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance() .getVar("$INSTALLER_UI$"))) {
            return eclipseDir;
        }
	    return VariableManagerProxy.getInstance().getVar("$Eclipse.directory$");
	}


	public void setEclipseDir(String eclipseDir) {
		this.eclipseDir = eclipseDir;
	}

	
	/**
	 * Returns a string, not a boolean; callers compare it with "true" ignoring case.
	 */
	@RecordAs(title = "Extend Existing Eclipse", key = "Extend.eclipse.option")
	public String isExtendEclipse() {
		if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
			return extendEclipse;
		}

		return VariableManagerProxy.getInstance().getVar("$Extend.eclipse.option$");
	}


	public void setExtendEclipse(String extendEclipse) {
		this.extendEclipse = extendEclipse;
	}
	
	@Override
    protected void initial() {
        // Both panels receive this same object, so the values the Swing panel stores are the ones
        // the core panel validates.
        setCorePanel(new ExtendEclipsePanelCore(this));
        setSwingPanel(new ExtendEclipsePanelSwingImpl(this));
    }

	
}
