/*
 * Writes a version.txt file holding the product name, edition, version and build date into the
 * directory held by $AbsInsatllLocation$, and deletes that file on uninstall. Both entry points
 * call resolveProperties first, so the directory is known before the file path is built. An
 * IOException while writing aborts the install as fatal.
 */
package com.ibm.infosphere.install.product.plugin.common.versionFile;

import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This plugin will generate a version.txt file during installation and delete the file after uninstallation
 *   
 */
public class VersionFile extends AbstractPluginAction {
	
	
	/**
	 * Filled by resolveProperties on each install or uninstall call.
	 */
	private String AbsInsatllLocation = "";

	/*
	 * This function will be called during installation
	 */
	@Install
	public void performInstall() throws InstallException{
		this.resolveProperties();
		
		// 5 marks the install run
		this.runtimeStatus = 5;
		String ProductName = VariableManagerProxy.getInstance().getVar("$PRODUCT_NAME$");
		String ProductEdition = VariableManagerProxy.getInstance().getVar("$PRODUCT_EDITION$");
		String Version = VariableManagerProxy.getInstance().getVar("$PRODUCT_VERSION$");
		String buildDate = VariableManagerProxy.getInstance().getVar("$BUILD_TIME$");
		try
		{
			// Install and uninstall use the same fixed file name in the same directory, so
			// uninstall removes exactly what install wrote.
			File f = new File(AbsInsatllLocation,"version.txt");
			if (f.exists()) {
				f.delete();
			}
		
			// FileWriter creates the file or truncates an existing one, and each println ends its
			// line with the platform line separator.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			pw.println("Product Name : "+ProductName);
			pw.println("Product Edition : "+ProductEdition);
			pw.println("Product Version : "+Version);
			pw.println("Build Date (yyyymmdd) : "+buildDate);
			pw.close();
		}
		catch (IOException exp)
		{
			throw new FatalInstallException(exp.getMessage());
		}
		
	}

	/*
	 * This function will be called during uninstallation
	 */
	@Uninstall
	public void performUninstall() throws InstallException{
		this.resolveProperties();

		// 7 marks the uninstall run
		this.runtimeStatus = 7;
		
		File f = new File(AbsInsatllLocation,"version.txt");
		// A missing file is not an error on uninstall; the result of the delete is not checked.
		if(f.exists())
		{
			f.delete();
		}

	}
		
	protected void resolveProperties()
	{
		this.AbsInsatllLocation = this.getVariableManager().getVar("$AbsInsatllLocation$");
	}


	@Override
		public String getInstallStatusMessage() {
			return null;
		}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

}
