/*
 * Registers one DB2 license key file with db2licm at install time, and records what it registered
 * so that uninstall can remove it. performInstall resolves the two variables and picks db2licm
 * under bin on Windows or adm elsewhere. It calls add only when the key path is absolute and names
 * an existing file. It then stores the key's base name and the canonical db2licm path in the
 * shared properties store under two keys. performUninstall reads those keys back, calls remove for
 * each comma-separated name, and deletes both keys, so it acts only on what install recorded.
 */
package com.ibm.infosphere.install.product.plugin.common.db2RegisterLicense;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2LicenseKeysManager;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PropertiesUtil;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Register DB2 license using db2licm
 * <p>
 * This plugin requires the following variables to be campfired in its conf.xml: <b>db2CopyLocation and db2LicFile</b>
 * Let variable "db2CopyLocation" point to the root path of DB2 ese install image and variable "db2LicFile" point to the license key file.
 * <br/>
 * Only an absolute path to an existing file is registered.
 * </p>
 * 
 * <b>After install</b>:
 * <p>
 * The registered license names and the db2licm path are stored so that the licenses can be removed at uninstall.
 */

public class DB2RegisterLicense extends AbstractPluginAction {

	private String db2CopyLocation = "";
	public String db2LicFile = "";
	/**
	 * Comma-separated base names of the keys registered in this run; built in performInstall and
	 * persisted for uninstall.
	 */
	private String licenseKeyStr = "";
	/**
	 * Canonical path of the db2licm used for the last add; persisted next to the names.
	 */
	private String db2licmStr = "";
	private PropertiesUtil pUtil = new PropertiesUtil();
	
	@Install
	public void performInstall() throws InstallException {
		this.resolveProperties();
		this.runtimeStatus = 5;
		DB2LicenseKeysManager db2licm = null;
		try {
			File db2CopyDir = new File(db2CopyLocation);
			File db2licmFile = null;
			if (db2CopyDir.isDirectory()) {
				// A case-insensitive match on "win" anywhere in os.name: "Windows 10" picks
				// bin\db2licm.exe, while "Linux" falls to adm/db2licm.
				if (System.getProperty("os.name").matches(".*[wW][iI][nN].*")) {
					db2licmFile = new File(db2CopyDir,"bin\\db2licm.exe");
				} else {
					db2licmFile = new File(db2CopyDir,"adm/db2licm");
				}
				if (db2licmFile.isFile()) {
					List<File> licenseKeys = new ArrayList<File>();
					// The array holds zero or one file. A relative path or a missing file leaves
					// it empty, which leads to the warning below instead of any db2licm call.
					File[] list = new File[0];
					File licFile = new File(db2LicFile);
					if (licFile.isAbsolute() && licFile.isFile()) {
						list = new File[1];
						list[0] = licFile;
					}
					licenseKeys.addAll(Arrays.asList(list));
					Iterator<File> it = licenseKeys.iterator();
					if (!it.hasNext())
						CommonLogger.log(CommonLogger.LogLevel.WARN, "There is no license key to register!");
					else {
						while (it.hasNext()) {
							File licenseKey = it.next();
							// The separator is added only before the second and later names, so
							// the string never starts with a comma.
							if (licenseKeyStr.length() > 0)
								licenseKeyStr += ",";
							// Keeps only the text before the first dot of the file name, e.g.
							// "db2ese_c.lic" becomes "db2ese_c". This name, not the path, is what
							// uninstall passes to remove.
							licenseKeyStr += licenseKey.getName().substring(0, licenseKey.getName().indexOf("."));
							db2licmStr = db2licmFile.getCanonicalPath();
							db2licm = new DB2LicenseKeysManager(licenseKey.getAbsolutePath(), db2licmFile.getCanonicalPath());
							CommonLogger.log(
								CommonLogger.LogLevel.INFO,
								Messages.getFormatted("RegisterDB2License.registering", new String[] {licenseKey.getAbsolutePath()}));
							// The exit code is only logged. The name is already appended and is
							// stored below whatever add returns.
							int exitCode = db2licm.add();
							CommonLogger.log(
								CommonLogger.LogLevel.INFO,
								Messages.getFormatted("ProcessUtil.returned", new String[] {String.valueOf(exitCode)}));
						}
						String[] keyValuePairs={
								"RegisterDB2License.db2licmStr=" + db2licmStr,
								"RegisterDB2License.licenseKeyStr=" + licenseKeyStr};
						// Written only after the loop and only on this branch, so nothing is
						// stored when no key or no db2licm is found, or when an exception leaves
						// the loop.
						pUtil.addProperties(keyValuePairs);
					}
				} else {
					CommonLogger
						.log(
							CommonLogger.LogLevel.WARN,
							"An error occured while registering the product with the DB2 License Manager. Reason: \""
								+ db2licmFile.getAbsolutePath() + "\" doesn't exist");
				}
			} else {
				CommonLogger.log(CommonLogger.LogLevel.WARN,
					"An error occured while registering the product with the DB2 License Manager. Reason: \"" + db2CopyLocation
						+ "\" doesn't exist");
			}
		} catch (InterruptedException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN,
				Messages.getFormatted("RegisterDB2License.registerFailed", new String[] {e.getLocalizedMessage()}));
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN,
				Messages.getFormatted("RegisterDB2License.registerFailed", new String[] {e.getLocalizedMessage()}));
		}
	}
	
	@Uninstall
	public void performUninstall() throws InstallException {
		// These locals shadow the fields; uninstall works only from the values install stored.
		String db2licmStr=pUtil.getProperty("RegisterDB2License.db2licmStr");
		String licenseKeyStr=pUtil.getProperty("RegisterDB2License.licenseKeyStr");
		DB2LicenseKeysManager db2licm = null;
		try {
			if (licenseKeyStr.length() > 0) {
				// Each name gets its own remove call with the stored db2licm path; "a,b" yields
				// two calls.
				String[] licenseKeyArr = licenseKeyStr.split(",");
				for (String license : licenseKeyArr) {
					db2licm = new DB2LicenseKeysManager(license, db2licmStr);
					CommonLogger.log(CommonLogger.LogLevel.INFO,"unregister license:"+license);
					db2licm.remove();
				}
			}
			String[] keys={
				"RegisterDB2License.db2licmStr",
				"RegisterDB2License.licenseKeyStr"
			};
			// Runs only after every remove call returns. An exception before this line skips it
			// and is dropped by the empty catch, leaving the stored values in place.
			pUtil.removeProperties(keys);
		} catch (Exception e) {

		}
	}

	/**
	 * This method resolves properties in conf.xml
	 */
	protected void resolveProperties() {
		db2CopyLocation = getVariableManager().getVar("$db2CopyLocation$");
		db2LicFile = getVariableManager().getVar("$db2LicFile$");
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

}
