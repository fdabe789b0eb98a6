/*
 * Holds the answers of the panel that extends an existing Eclipse: whether to extend it, its
 * directory and its JVM, each kept as a string and exposed through getters marked with RecordAs
 * keys. initial wires a core panel and a Swing panel that both receive this object, so all three
 * share these values.
 */
package com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ExtendEclipsePanel extends PanelSubject {

    private static final long serialVersionUID = 1L;

    private String extendEclipse = "";

    private String eclipseDir = "";

    private String eclipseJvm = "";

    @RecordAs(title = "Extend Existing Eclipse", key = "Eclipse.JVM")
    public String getEclipseJvm() {
        // When the installer UI variable equals "silent" in any letter case, the JVM comes from
        // the $Eclipse.JVM$ variable and the stored field is ignored; otherwise the value set
        // through setEclipseJvm is returned.
        if ("silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar(
                "$INSTALLER_UI$"))) {
            return VariableManagerProxy.getInstance().getVar("$Eclipse.JVM$");
        } else {
            return eclipseJvm;
        }

    }

    public void setEclipseJvm(String eclipseJvm) {
        this.eclipseJvm = eclipseJvm;
    }

    @RecordAs(title = "Extend Existing Eclipse", key = "EXTEND_ECLIPSE_LOCATION")
    public String getEclipseDir() {
        return eclipseDir;
    }

    public void setEclipseDir(String eclipseDir) {
        this.eclipseDir = eclipseDir;
    }

    @RecordAs(title = "Extend Existing Eclipse", key = "EXTEND_ECLIPSE_OPTION")
    public String isExtendEclipse() {
        return extendEclipse;
    }

    public void setExtendEclipse(String extendEclipse) {
        this.extendEclipse = extendEclipse;
    }

    /**
     * Sets up the core and swing panel classes.
     */
    @Override
    protected void initial() {
        setCorePanel(new ExtendEclipsePanelCore(this));
        setSwingPanel(new ExtendEclipsePanelSwingImpl(this));
    }
}
