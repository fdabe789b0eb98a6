/*
 * Adds or removes a single key/value pair in a Java properties file, depending on whether the
 * install or the uninstall entry point runs. On install, the file path, override flag, key, value
 * and comment are read from installer variables and logged. The path, key and comment are then
 * copied into locale variables, so that uninstall can read them back by their
 * $propertiesFile$-style names. Each entry point sets runtimeStatus before calling
 * manipulatePropertiesFile, which branches on that field. That method loads the file, edits it in
 * memory, and rewrites it only when the content changed; any failure is raised as a nonfatal
 * install exception.
 */
package com.ibm.infosphere.install.product.plugin.common.propertiesFileWriter;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesFileWriter extends AbstractPluginAction {
	/**
	 * Each field starts as an empty string and is filled by a resolve method; overrideVariable and
	 * propertyValue are only read on the install path.
	 */
	private String propertiesFile = "";
	private String overrideVariable = "";
	private String propertyKey = "";
	private String propertyValue = "";
	private String propertiesFileComment = "";

	// IA Variable Name
	private static String IA_VAR_propertiesFile = "$propertiesFile$";
	private static String IA_VAR_propertyKey = "$propertyKey$";
	private static String IA_VAR_propertiesFileComment = "$propertiesFileComment$";

	public String getInstallStatusMessage() {
		return "Writing a new key/value pair into Properties File";
	}

	public String getUninstallStatusMessage() {
		return "Removing a key/value pair from Properties File";
	}

	/**
	 * Must run before manipulatePropertiesFile, because it fills the fields that method reads and
	 * records the values that uninstall needs later.
	 */
	protected void resolveInstallProperties() {
		/*
		 * Retrieve properties file
		 */
		this.propertiesFile = this.getVariableManager().getVar("$PROPERTIES_FILE_LOCATION$");
		this.overrideVariable = this.getVariableManager().getVar("$OVERRIDE_EXISTING_KEY$");
		this.propertyKey = this.getVariableManager().getVar("$PROPERTY_KEY$");
		this.propertyValue = this.getVariableManager().getVar("$PROPERTY_VALUE$");
		this.propertiesFileComment = this.getVariableManager().getVar("$PROPERTIES_FILE_COMMENT$");

		CommonLogger.log(DEBUG, "PROPERTIES_FILE_LOCATION=" + propertiesFile);
		CommonLogger.log(DEBUG, "OVERRIDE_EXISTING_KEY=" + overrideVariable);
		CommonLogger.log(DEBUG, "PROPERTY_KEY=" + propertyKey);
		CommonLogger.log(DEBUG, "PROPERTY_VALUE=" + propertyValue);
		CommonLogger.log(DEBUG, "PROPERTIES_FILE_COMMENT=" + propertiesFileComment);

		// Set the variables in VariableManagerProxy
		VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_propertiesFile, this.propertiesFile);
		VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_propertyKey, this.propertyKey);
		VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_propertiesFileComment, this.propertiesFileComment);
	}

	/**
	 * Only the path, key and comment are restored here, because removal never uses the value or
	 * the override flag.
	 */
	protected void resolveUninstallProperties() {
		/*
		 * Retrieve properties file
		 */
		this.propertiesFile = this.getVariableManager().getVar(IA_VAR_propertiesFile);
		this.propertyKey = this.getVariableManager().getVar(IA_VAR_propertyKey);
		this.propertiesFileComment = this.getVariableManager().getVar(IA_VAR_propertiesFileComment);

	}

	@Install
	public void addProperty() throws InstallException {
		CommonLogger.log(DEBUG, "ENTER addProperty function");
		// 5 marks the install (add) run
		this.runtimeStatus = 5;
		this.resolveInstallProperties();
		this.manipulatePropertiesFile();
	}

	@Uninstall
	public void removeProperty() throws InstallException {
		CommonLogger.log(DEBUG, "ENTER removeProperty function");
		// 7 marks the uninstall (remove) run
		this.runtimeStatus = 7;
		this.resolveUninstallProperties();
		this.manipulatePropertiesFile();
	}

	private void manipulatePropertiesFile() throws InstallException {
		// An empty path is rejected before any file access, so no stream is opened for it.
		if ("".equals(propertiesFile)) {
			throw new NonfatalInstallException("Properties File not specified");
		}

		// overrideVariable set as false by default if not specified in the desc
		// file
		if ("".equals(overrideVariable)) {
			overrideVariable = "false";
		}

		// Properties.store writes only the loaded pairs back, behind the comment and a timestamp
		// line, so comment lines already in the file and the original key order are not kept.
		Properties props = new Properties();
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(propertiesFile);
			props.load(fis);

			// Check if the key exists
			if (props.containsKey(propertyKey)) {
				// With the key present, install replaces it only when the flag equals "true",
				// ignoring case ("TRUE" works, "yes" keeps the old value), while uninstall removes
				// it. With the key absent, install adds it and uninstall leaves the file alone.
				// Each early return still passes through finally, which closes the input stream.
				if (this.runtimeStatus == 5) {
					if ("true".equalsIgnoreCase(overrideVariable)) {
						CommonLogger.log(CommonLogger.LogLevel.INFO, "Replacing the property '" + propertyKey + "' with value '" + propertyValue + "'");
						props.setProperty(propertyKey, propertyValue);
					} else {
						// Existing key is kept, file stays untouched
						return;
					}
				} else {
					CommonLogger.log(CommonLogger.LogLevel.INFO, "Removing the property '" + propertyKey + "'");
					props.remove(propertyKey);
				}
			} else if (this.runtimeStatus == 5) {
				CommonLogger.log(CommonLogger.LogLevel.INFO, "Adding the property '" + propertyKey + "' with value '" + propertyValue + "'");
				props.setProperty(propertyKey, propertyValue);
			} else {
				// Nothing to remove, file stays untouched
				return;
			}

			// Save edited properties file
			fos = new FileOutputStream(propertiesFile);
			props.store(fos, propertiesFileComment);
		} catch (FileNotFoundException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Properties File not found", e);
			throw new NonfatalInstallException("Properties File not found");
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "IOException", e);
			throw new NonfatalInstallException("IOException");
		} finally {
			// A failure while closing either stream is logged and reported as a nonfatal
			// ClosingStreamError.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Error occurs during closing stream", e);
				throw new NonfatalInstallException("ClosingStreamError");
			}
		}
	}

}
