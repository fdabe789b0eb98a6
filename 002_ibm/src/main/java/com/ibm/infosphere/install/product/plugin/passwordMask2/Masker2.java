/*
 * Encrypts, in place, installer variables that password entry classes name through Encrypt
 * annotations on their methods. mask loads each class listed by PasswordEntryParser, scans its
 * declared methods for Encrypt, and reads each named variable through VariableManagerProxy. A
 * non-empty value is encrypted with CryptUtils and written back under the same name. A class that
 * cannot be loaded or instantiated is logged and skipped, and the rest of the list is still
 * processed.
 */
package com.ibm.infosphere.install.product.plugin.passwordMask2;

import com.ibm.datatools.common.services.util.crypt.CryptUtils;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Encrypt;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.action.PasswordEntryParser;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Encrypts the plain password variables declared by the password entry classes
 * 
 */
public class Masker2 extends AbstractPluginAction implements CommonLogger.ILogLevel {

	/**
	 * Encrypts the values of the variables named by the {@link Encrypt}
	 * annotations of the password entry classes
	 */
	@Install
	public void mask() {

		PasswordEntryParser passwordEntryParser = PasswordEntryParser.getInstance();
		List list = passwordEntryParser.getPasswordEntries();

		for (int i = 0; i < list.size(); i++) {
			Method[] ms = null;

			String clazzName = "";
			try {
				// The entry's toString() is used as a fully qualified class name.
				clazzName = list.get(i).toString();
				// newInstance() needs an accessible no-argument constructor; any failure here
				// reaches the catch and moves on to the next class.
				ms = Class.forName(clazzName).newInstance().getClass().getDeclaredMethods();
			} catch (Exception e1) {
				e1.printStackTrace();
				CommonLogger.log(DEBUG, " can not load declare class ", e1);
				CommonLogger.log(INFO, " can not load declare class " + clazzName);
				continue;
			}

			for (Method m : ms) {
				if (m.getAnnotation(Encrypt.class) != null) {
					String plainVar = m.getAnnotation(Encrypt.class).plainVariable();
					if (!(plainVar == null || "".equals(plainVar))) {
						// Variables are looked up by their reference form; for example, a
						// plainVariable of PWD is read and written as $PWD$.
						String plainVaraible = "$" + plainVar + "$";
						String value = VariableManagerProxy.getInstance().getVar(
								plainVaraible);
						// Unset or empty values are left alone, so an empty password is never
						// encrypted.
						if (!(value == null || "".equals(value))) {
							value = CryptUtils.encryptString(value);
							// The encrypted text replaces the plain value, so later reads of this
							// variable return the encrypted form.
							VariableManagerProxy.getInstance().setVar(plainVaraible, value);
						}
					}
				}
			}
		}
	}

	/**
	 * @return install success message
	 */
	public String getInstallStatusMessage() {
		return "";
	}

	/**
	 * @return uninstall success message
	 */
	public String getUninstallStatusMessage() {
		return "";
	}
}
