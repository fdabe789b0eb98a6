package com.ibm.infosphere.install.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * What a WebSphere Application Server copy says of itself in its product file,
 * &lt;install location&gt;/properties/version/WAS.product:
 * 
 * <pre>
 * &lt;product name="IBM WebSphere Application Server"&gt;
 *     &lt;id&gt;BASE&lt;/id&gt;
 *     &lt;version&gt;7.0.0.3&lt;/version&gt;
 * &lt;/product&gt;
 * </pre>
 */
public class WebSphereInfo {

	public static final String PRODUCT_FILE = "properties" + File.separator + "version" + File.separator
			+ "WAS.product";

	/**
	 * The version as the product file writes it, "" when the file or its version is missing.
	 */
	private final String version;

	private WebSphereInfo(String version) {
		this.version = version;
	}

	/**
	 * Reads the product file of the copy installed in the given location. A missing or unreadable
	 * file gives a copy without version.
	 */
	public static WebSphereInfo getInstance(String installLocation) {
		File productFile = new File(installLocation, PRODUCT_FILE);
		String version = "";
		if (productFile.isFile()) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = dbf.newDocumentBuilder().parse(productFile);
				NodeList versions = doc.getDocumentElement().getElementsByTagName("version");
				if (versions.getLength() > 0) {
					version = versions.item(0).getTextContent().trim();
				}
			} catch (Exception e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Unable to read the product file " + productFile, e);
			}
		} else {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "No product file " + productFile);
		}
		return new WebSphereInfo(version);
	}

	/**
	 * The version in four parts, major.minor.maintenance.update, a missing part given as 0: "7.0"
	 * gives "7.0.0.0". "" when the copy has no version.
	 */
	public String getFormattedVersion() {
		if (version.length() == 0) {
			return "";
		}
		String[] parts = version.split("\\.");
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				formatted.append('.');
			}
			formatted.append(i < parts.length && parts[i].trim().length() > 0 ? parts[i].trim() : "0");
		}
		return formatted.toString();
	}
}
