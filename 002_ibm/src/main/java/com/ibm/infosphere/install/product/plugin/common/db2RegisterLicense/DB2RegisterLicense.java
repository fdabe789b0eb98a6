/*
 * Registers a DB2 license file with the db2licm tool inside the DB2 copy directory and saves what
 * is needed to undo that in installer variables. performInstall reads $db2CopyLocation$ and
 * $db2LicFile$ and picks bin\db2licm.exe on Windows or adm/db2licm elsewhere. It adds the license
 * only when the license path is absolute and names an existing file; a missing directory, tool or
 * license is logged as a warning, not thrown. The tool path and a comma-separated list of license
 * names are stored under the two IA_VAR keys, which performUninstall reads back to remove each
 * license.
 */
package com.ibm.infosphere.install.product.plugin.common.db2RegisterLicense;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2LicenseKeysManager;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the configured DB2 license key with the DB2 license manager.
 */
public class DB2RegisterLicense extends AbstractPluginAction {
	private String db2CopyLocation = "";
	public String db2LicFile = "";

	/**
	 * Comma-separated license names built during install. Each name is the file name cut at its
	 * first underscore, or at its first dot when it has no underscore.
	 */
	private String licenseKeyStr = "";
	private String db2licmStr  = "";
	static final String IA_VAR_db2licmStr = "$RegisterDB2Licensedb2licmStr$";
	static final String IA_VAR_licenseKeyStr = "$RegisterDB2LicenselicenseKeyStr$";

	@Install
	public void performInstall() throws InstallException {
		resolveProperties();
		runtimeStatus = 5;

		DB2LicenseKeysManager db2licm = null;
		try {
			File db2CopyDir = new File(db2CopyLocation);

			if (db2CopyDir.isDirectory()) {
				File db2licmFile = null;
				// Any os.name containing "win" in any letter case counts as Windows and selects
				// the .exe under bin.
				if (System.getProperty("os.name").matches(".*[wW][iI][nN].*"))
					db2licmFile = new File(db2CopyDir, "bin\\db2licm.exe");
				else
					db2licmFile = new File(db2CopyDir, "adm/db2licm");


				if (db2licmFile.isFile()){
					List<File> licenseKeys = new ArrayList<File>();
					// Starts empty, so a relative or missing license path leaves the list empty
					// and leads to the warning below rather than to an error.
					File[] list = new File[] {};
					File licFile = new File(db2LicFile);
					if (licFile.isAbsolute() && licFile.isFile())
						list = new File[] { licFile };

					licenseKeys.addAll(Arrays.asList(list));

					Iterator<File> it = licenseKeys.iterator();
					if (!it.hasNext()) {
						CommonLogger.log(WARN, "There is no license key to register!");
					} else {
						File licenseKey;
						int exitCode;

						while (it.hasNext()) {
							licenseKey = it.next();
							if(licenseKeyStr.length() > 0)
								licenseKeyStr += ",";
							
							// For example, a file named db2ese_c.lic adds "db2ese", and db2ese.lic
							// also adds "db2ese".
							if(licenseKey.getName().indexOf("_")>=0)
							      licenseKeyStr += licenseKey.getName().substring(0, licenseKey.getName().indexOf("_"));
							else
							      licenseKeyStr += licenseKey.getName().substring(0,  licenseKey.getName().indexOf("."));
							      
							db2licmStr = db2licmFile.getCanonicalPath();
							db2licm = new DB2LicenseKeysManager(licenseKey
									.getAbsolutePath(), db2licmFile
									.getCanonicalPath());

							CommonLogger.log(INFO, Messages
									.getFormatted(
											"RegisterDB2License.registering",
											new String[] { licenseKey
													.getAbsolutePath() }));

							
							// The exit code is only logged. A non-zero result neither stops the
							// install nor changes the stored variables.
							exitCode = db2licm.add();


							CommonLogger.log(INFO, Messages
									.getFormatted("ProcessUtil.returned",
											new String[] { String
													.valueOf(exitCode) }));
														
						}

						// Written only when at least one license was processed, because this
						// branch runs only when the list is non-empty.
						VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_db2licmStr,
								db2licmStr);
						VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_licenseKeyStr,
								licenseKeyStr);
					}
				} else {
					CommonLogger
							.log(
									WARN,
									"An error occured while registering the product with the "
											+ "DB2 License Manager. Reason: "
											+ "\"" + db2licmFile.getAbsolutePath()
											+ "\" doesn't exist");
				}
			} else {
				CommonLogger
						.log(
								WARN,
								"An error occured while registering the product with the "
										+ "DB2 License Manager. Reason: "
										+ "\"" + db2CopyLocation
										+ "\" doesn't exist");
			}
		} catch (InterruptedException e) {
			CommonLogger
					.log(
							WARN,
							Messages
									.getFormatted(
											"RegisterDB2License.registerFailed",
											new String[] { e
													.getLocalizedMessage() }));
		} catch (IOException e) {
			CommonLogger
					.log(
							WARN,
							Messages
									.getFormatted(
											"RegisterDB2License.registerFailed",
											new String[] { e
													.getLocalizedMessage() }));
		}

	}

	@Uninstall
	public void performUninstall() throws InstallException {
		String licenseKeyStr = VariableManagerProxy.getInstance().getVar(IA_VAR_licenseKeyStr);
		String db2licmStr = VariableManagerProxy.getInstance().getVar(IA_VAR_db2licmStr);

		try{
			// Splits the stored list on commas and calls remove for each name with the stored tool
			// path. Any exception is swallowed so uninstall goes on.
			if (licenseKeyStr.length() > 0) {
				DB2LicenseKeysManager db2licm = null;
				String[] licenseKeyArr = licenseKeyStr.split(",");			      
				for (String license: licenseKeyArr) {
					db2licm = new DB2LicenseKeysManager(license, db2licmStr);				
					CommonLogger.log(INFO, "unregister license:"+license);
					db2licm.remove();
				}			
			}
		} catch(Exception e){
			//ignore any error
		}
	}

	/**
	 * performInstall calls this first, so the copy and license paths are set before they are used.
	 */
	protected void resolveProperties() {
		this.db2CopyLocation = getVariableManager().getVar(
				"$db2CopyLocation$");
		this.db2LicFile = getVariableManager().getVar(
				"$db2LicFile$");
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
