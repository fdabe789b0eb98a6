package com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel;

import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Copies the helper's answers into installer variables when the user moves on. It keeps no state
 * of its own.
 */
public class ExtendEclipsePanelCore implements CorePanel, Observer {

    /**
     * File separator.
     */
    final static String fileSep = File.separator;

    private ExtendEclipsePanel helper;

    public ExtendEclipsePanelCore(ExtendEclipsePanel helper) {
        this.helper = helper;
    }

    /**
     * initial for core panel class.
     * 
     * @return - Will always return true.
     */
    @Override
    public boolean initial() {

        return true;

    }

    /**
     * In silent mode, core panel class can update helper object value and complete some one off assignments to the
     * variables.
     * 
     * @return - Will always return true.
     */
    @RunInSilent
    @Override
    public boolean okToContinue() {

        // Publish the helper's values as installer variables.
        VariableManagerProxy.getInstance().setVar("EXTEND_ECLIPSE_OPTION", helper.isExtendEclipse());
        VariableManagerProxy.getInstance().setVar("EXTEND_ECLIPSE_LOCATION", helper.getEclipseDir());
        // The JVM is published as EXTEND_ECLIPSE_JVM, while its getter is recorded under the key
        // Eclipse.JVM. In silent mode that getter reads $Eclipse.JVM$.
        VariableManagerProxy.getInstance().setVar("EXTEND_ECLIPSE_JVM", helper.getEclipseJvm());
        // Never blocks the user: neither the directory nor the JVM is checked here.
        return true;
    }

    /**
     * Allows the user to go to the previous panel.
     * 
     * @return - Will always return true.
     */
    @Override
    public boolean okToGoPrevious() {
        return true;
    }

    /**
     * Generic update method.
     */
    @Override
    public void update(Observable o, Object arg) {

    }
}
