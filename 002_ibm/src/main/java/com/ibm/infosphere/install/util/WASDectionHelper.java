package com.ibm.infosphere.install.util;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds the WebSphere Application Server copies installed on this computer. Their installers
 * record each copy in the installation registry .nifregistry:
 * 
 * <pre>
 * &lt;nif-registry&gt;
 *     &lt;product name="WAS" version="7.0.0.3" installLocation="/opt/IBM/WebSphere/AppServer"/&gt;
 * &lt;/nif-registry&gt;
 * </pre>
 * 
 * An administrator's registry is /opt/.ibm/.nif/.nifregistry (%WINDIR%\.nifregistry on
 * Windows), another user's is $USER_HOME$/.ibm/.nif/.nifregistry.
 */
public class WASDectionHelper {

	/**
	 * The install locations of the registry's entries that still hold a copy (its product file,
	 * see WebSphereInfo), each once, in registry order. None when there is no registry.
	 */
	public String[] getAllInstalledWASLocations() {
		File registry = getRegistry();
		Set<String> locations = new LinkedHashSet<String>();
		if (registry.isFile()) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				NodeList products = dbf.newDocumentBuilder().parse(registry).getDocumentElement()
						.getElementsByTagName("product");
				for (int i = 0; i < products.getLength(); i++) {
					String location = ((Element) products.item(i)).getAttribute("installLocation");
					if (location.length() > 0 && new File(location, WebSphereInfo.PRODUCT_FILE).isFile()) {
						locations.add(location);
					} else {
						CommonLogger.log(CommonLogger.LogLevel.DEBUG, "No WebSphere Application Server in \"" + location + "\"");
					}
				}
			} catch (Exception e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Unable to read the installation registry " + registry, e);
			}
		}
		CommonLogger.log(CommonLogger.LogLevel.INFO, "WebSphere Application Server copies found in " + registry + ": "
				+ locations);
		return locations.toArray(new String[locations.size()]);
	}

	private File getRegistry() {
		if ("true".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$User.isAdmin$"))) {
			if (File.separator.equals("/")) {
				return new File("/opt/.ibm/.nif/.nifregistry");
			}
			return new File(System.getenv("WINDIR"), ".nifregistry");
		}
		return new File(VariableManagerProxy.getInstance().getVar("$USER_HOME$"), ".ibm" + File.separator + ".nif"
				+ File.separator + ".nifregistry");
	}
}
