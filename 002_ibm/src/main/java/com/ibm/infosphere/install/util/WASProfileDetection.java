package com.ibm.infosphere.install.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The profiles of a WebSphere Application Server copy, as its profile registry
 * &lt;install location&gt;/properties/profileRegistry.xml lists them:
 * 
 * <pre>
 * &lt;profiles&gt;
 *     &lt;profile name="AppSrv01" path="/opt/IBM/WebSphere/AppServer/profiles/AppSrv01" template="..."/&gt;
 * &lt;/profiles&gt;
 * </pre>
 * 
 * manageprofiles adds a profile there when it creates one.
 */
public class WASProfileDetection {

	private final File profileRegistry;

	public WASProfileDetection(String wasHome) {
		this.profileRegistry = new File(wasHome, "properties" + File.separator + "profileRegistry.xml");
	}

	/**
	 * Whether the registry lists a profile of that name. A folder of the name that the registry
	 * does not list is no profile. A missing or unreadable registry lists none.
	 */
	public boolean isProfileExisted(String profileName) {
		if (!profileRegistry.isFile()) {
			return false;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList profiles = dbf.newDocumentBuilder().parse(profileRegistry).getDocumentElement()
					.getElementsByTagName("profile");
			for (int i = 0; i < profiles.getLength(); i++) {
				if (profileName.equals(((Element) profiles.item(i)).getAttribute("name"))) {
					return true;
				}
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Unable to read the profile registry " + profileRegistry, e);
		}
		return false;
	}
}
