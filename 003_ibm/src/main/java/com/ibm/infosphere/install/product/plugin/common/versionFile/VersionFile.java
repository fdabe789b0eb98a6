/*
 * Writes a version.txt file into the install location during install, holding the product name,
 * version and build date read from installer variables, and deletes that file during uninstall.
 * Both entry points call resolveProperties first, so the location field is set before any path is
 * built. An IOException while writing is swallowed, so the install step does not fail on it.
 */
package com.ibm.infosphere.install.product.plugin.common.versionFile;

import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class VersionFile extends AbstractPluginAction {
	/**
	 * Install location read from $AbsInsatllLocation$; it stays empty until resolveProperties
	 * runs.
	 */
	private String AbsInsatllLocation = "";
	
	@Install
	public void performInstall() throws InstallException {		
		resolveProperties();
		runtimeStatus = INSTALLING;
		
		String ProductName =  VariableManagerProxy.getInstance().getVar("$PRODUCT_NAME$");
		String Version = VariableManagerProxy.getInstance().getVar("$PRODUCT_VERSION$");
	    String buildDate = VariableManagerProxy.getInstance().getVar("$BUILD_TIME$");
	    
	    try{
	      	File f = new File(AbsInsatllLocation, "version.txt");
	    	if(f.exists()){
	    		f.delete();
	    	}
	    	PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
	    	pw.println("Product Name : " + ProductName);
	    	pw.println("Product Version : " + Version);
	    	pw.println("Build Date (yyyymmdd) : " + buildDate);
	    	pw.close();
	    	
	    }catch(IOException exp)
	    {
	    	//do nothing!
	    }
	}
	
	@Uninstall
	public void performUninstall() throws InstallException {
		resolveProperties();
		runtimeStatus = UNINSTALLING; 
		// Builds the same path as the install step, so only the file written there is removed;
		// nothing happens if it is absent.
		File f = new File(AbsInsatllLocation, "version.txt");
    	if(f.exists()){
    		f.delete();
    	}
	}
	
    protected void resolveProperties(){
    	AbsInsatllLocation = getVariableManager().getVar("$AbsInsatllLocation$");
    }
	
	@Override
	public String getInstallStatusMessage()
    {
        return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return null;
    }
	

}
