/*
 * Reads the DB2 service port from the operating system services file and updates the shared DB
 * connection object to match. setPortNumber uses the service name variable on Windows or the
 * instance name elsewhere, then looks up the "db2c_<name>" entry. When that port differs from the
 * port of the $DB$ object, it sets the new port and republishes the JDBC URL. Any failure is
 * logged and rethrown as a nonfatal install exception.
 */
package com.ibm.infosphere.install.product.plugin.common.db2ServicePort;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DB2ServicePortNumberGetter extends AbstractPluginAction {

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Install
	public void setPortNumber() throws NonfatalInstallException {

		String varName = System.getProperty("os.name").matches(
				".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*") ? "$DB2SERVICE_NAME$"
				: "$DB2INSTANCE_NAME$";
		String instanceName = VariableManagerProxy.getInstance().getVar(
				varName);

		DB db = (DB) VariableManagerProxy
				.getInstance().getObjVar("$DB$");

		try {
			String port = getServicePortNumber(instanceName);
			// Compared case-insensitively as text. When the two match, neither the DB object nor
			// the URL variable is touched.
			if(port.equalsIgnoreCase(db.getPort()))
				CommonLogger.log(CommonLogger.ILogLevel.INFO, "same port number, do not need to reset");			
			else{
				db.setPort(port);
				CommonLogger.log(CommonLogger.ILogLevel.INFO, "reset DB port number to:"+port);
				// The URL is read after setPort, so it carries the new port.
				VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dburl", db.getConnectionURL());
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.ILogLevel.ERR,
					"found error when reset port number", e);
			throw new NonfatalInstallException(e.getMessage());
		}

	}

	public static String getServicePortNumber(String instanceName)
			throws Exception {
		// On Windows the path is built from %WINDIR% as expanded through cmd; otherwise it is
		// /etc/services.
		String path = System.getProperty("os.name").matches(
				".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*") ? getEnvVar("%WINDIR%")
				+ "/system32/drivers/etc/services" : "/etc/services";
		BufferedReader br = new BufferedReader(new FileReader(path));
		try {
		String line = br.readLine();
		String portNumber = null;

		final String PREFIX = "db2c_";
		while (line != null) {
			// The first line starting with db2c_ plus the name wins. The port is the text between
			// the name and the first slash; for example, "db2c_DB2  50000/tcp" gives "50000" for
			// instance DB2.
			if (line.startsWith(PREFIX + instanceName)) {
				portNumber = line.substring((PREFIX + instanceName).length(),
						line.indexOf("/")).trim();// for example, portNumber =
													// "50001"
				break;
			}
			line = br.readLine();
		}
		// Null when no line matches.
		return portNumber;
		} finally {
			br.close();
		}
	}

	/**
	 * Expands a Windows environment reference by running "cmd /c echo" and returning its first
	 * output line, or an empty string when the command prints nothing. The reader is closed and
	 * the child process destroyed in the finally block.
	 */
	private static String getEnvVar(String envKey) {
		Process process = null;
		BufferedReader br = null;
		try {
			String osName = System.getProperty("os.name").toLowerCase();
			if (osName.indexOf("windows") > -1) {
				process = Runtime.getRuntime().exec("cmd /c echo " + envKey);
			}
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			if ((line = br.readLine()) == null) {
				return "";
			}
			return line;
		} catch (Exception e) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

	}
}
