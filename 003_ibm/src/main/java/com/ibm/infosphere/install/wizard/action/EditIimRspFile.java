package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fills in the Installation Manager response files under $TEMP_DIR$/<offering label>. A fresh
 * install edits both the install and the uninstall file. When $MODIFY$ is true, only the install
 * file is edited and it is marked modify="true".
 */
public class EditIimRspFile extends CustomCodeAction implements CommonLogger.ILogLevel {
	private static String fileSep = File.separator;
	/**
	 * This label is used as a directory name under both $TEMP_DIR$ and $EXTRACTOR_DIR$, so both
	 * trees must use the same name.
	 */
	private String dswEclipseInstImg = Messages.getFormatted("EclipseOfferingLabel");

	/**
	 * The constants
	 * 
	 * <pre>
	 * INST int - hold the value of INST.
	 * UNINST int - hold the value of UNINST.
	 * MOD int - hold the value of MOD.
	 * </pre>
	 * 
	 */
	private static final int INST = 1;
	/**
	 * These codes pick the branch in modifyRspFile. INST and UNINST also write the shared cache
	 * preference; MOD does not.
	 */
	private static final int UNINST = 2;
	private static final int MOD = 3;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.
	 * InstallerProxy)
	 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {

		String eclipseSharedForConfigIni_1;
		String eclipseSharedForConfigIni_2;

		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		
		// Get the TEMP_DIR install variable
		String rspFile = VariableManagerProxy.getInstance().getVar("$TEMP_DIR$")
				+ fileSep + dswEclipseInstImg + fileSep + "responsefile.xml";

		// In modify mode only this document is edited, and no shared directory is resolved or
		// created.
		Document doc = parseXmlFile(dom, rspFile);
		if (VariableManagerProxy.getInstance().getVar("$MODIFY$")
				.equalsIgnoreCase("true")) {
			modifyRspFile(MOD, doc, rspFile, "", ip);
		} else {

			// Get the installer variables and xmlfiles required
			String uninstRspFile = VariableManagerProxy.getInstance().getVar("$TEMP_DIR$")
					+ fileSep + dswEclipseInstImg + fileSep + "uninstrspfile.xml";
			String imRegistryFile = ip.substitute("$IM_REGISTRY_PATH$") + fileSep + "installRegistry.xml";
			String eclipseShared = "";

			// Get document model from input files
			doc = parseXmlFile(dom, rspFile);
			Document doc1 = parseXmlFile(dom1, imRegistryFile);
			Document doc2 = parseXmlFile(dom2, uninstRspFile);

			// Without an explicit shared directory, use the cache location from the IM registry.
			if (ip.substitute("$ECLIPSE_SHARED_DIR$").isEmpty()) {
				// This is empty when the registry has no cacheLocation property, and that empty
				// value is then written to the eclipseCache preference.
				if (doc1 == null) {
					throw new FatalInstallException("Cannot read the Installation Manager registry " + imRegistryFile);
				}
				eclipseShared = getEclipseShared(doc1, imRegistryFile);
			} else {
				eclipseShared = ip.substitute("$ECLIPSE_SHARED_DIR$");
			}

			// Get the shared resource directory in the correct format to set in
			// config.ini
			if (!fileSep.equalsIgnoreCase("/")) {
				// On Windows, config.ini needs forward slashes and an escaped colon, so
				// C:\IBM\Shared becomes C:/IBM/Shared and then C\:/IBM/Shared. The first pattern
				// is a regex matching one backslash, and the replacement "\\\\:" yields a literal
				// backslash before the colon.
				eclipseSharedForConfigIni_1 = eclipseShared.replaceAll("\\\\", "/");
				eclipseSharedForConfigIni_2 = eclipseSharedForConfigIni_1.replaceAll(
						":", "\\\\:");
				VariableManagerProxy.getInstance().setVar("ECLIPSE_SHARED_CONFIGINI",
						eclipseSharedForConfigIni_2);
			} else {
				VariableManagerProxy.getInstance().setVar("ECLIPSE_SHARED_CONFIGINI",
						eclipseShared);
			}
			// The shared directory is created only for the first product installed. A mkdirs
			// failure is logged and the response files are still written.
			if ("true".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$FIRST_PROD_INSTALLED$"))) {
				File eclipseSharedDir = new File(eclipseShared);
				if (!eclipseSharedDir.exists()) {
					CommonLogger.log(CommonLogger.LogLevel.INFO, " Shared directory " + eclipseSharedDir.getAbsolutePath() + " does not exist, and will be created.");
					if (eclipseSharedDir.mkdirs()) {
						CommonLogger.log(CommonLogger.LogLevel.INFO, " Shared directory " + eclipseSharedDir.getAbsolutePath() + " is created.");
					} else {
						CommonLogger.log(CommonLogger.LogLevel.ERROR, " Shared directory "
								+ eclipseSharedDir.getAbsolutePath()
								+ " is not created successfully.");
					}
				} else {
					CommonLogger.log(CommonLogger.LogLevel.INFO, " Shared directory " + eclipseSharedDir.getAbsolutePath() + " exists.");
				}
			}

			// Modify the install response file
			modifyRspFile(INST, doc, rspFile, eclipseShared, ip);

			// Modify the uninstall response file
			modifyRspFile(UNINST, doc2, uninstRspFile, eclipseShared, ip);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.
	 * UninstallerProxy)
	 */
	@Override
	public void uninstall(UninstallerProxy up) {
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	@Override
	public String getInstallStatusMessage() {
		String s = "";
		return s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	@Override
	public String getUninstallStatusMessage() {
		String s = "";
		return s;
	}

	/**
	 * 
	 * parseXmlFile
	 * 
	 * @param dom
	 * @param xmlFile
	 * @return
	 */
	private Document parseXmlFile(Document dom, String xmlFile) {
		// get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Do not resolve external entities or DTDs
		try {
			// These settings turn off external entities and external DTD loading. If one feature
			// is rejected, the ones after it in this block are skipped, and parsing still goes
			// ahead.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		try {
			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			dom = db.parse(xmlFile);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// On any parser or I/O error the stack trace is printed and the dom argument is returned
		// unchanged. Every caller passes null, so a failed parse returns null, which the users of
		// the document turn into a FatalInstallException.
		return dom;
	}

	/**
	 * getEclipseShared.
	 * 
	 * @param doc
	 * @param xmlFilePath
	 * @return eclipseSharedDir
	 */
	public static String getEclipseShared(final Document doc, final String xmlFilePath) {
		// doc must not be null. This takes the first property element anywhere in the document
		// whose name is cacheLocation, ignoring case, and returns "" when none matches.
		String eclipseSharedDir = "";
		Element docRoot = doc.getDocumentElement();
		NodeList docRootList = docRoot.getElementsByTagName("property");

		for (int i = 0; i < docRootList.getLength(); i++) {
			Element propElem = (Element) docRootList.item(i);
			if (propElem.getAttribute("name").equalsIgnoreCase("cacheLocation")) {
				eclipseSharedDir = propElem.getAttribute("value");
				break;
			}
		}
		return eclipseSharedDir;
	}

	/**
	 * Gets the selected features for installation
	 * 
	 * @param ip installerProxy
	 * @return selectedFeatures the selected features
	 */
	private String[] getSelectedFeatures(final InstallerProxy ip) {

		String[] selectedFeatures = new String[10];
		for (int i = 0; i < selectedFeatures.length; i++) {
			selectedFeatures[i] = "";
		}
		String chosenFeatures = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$");
		// The result is exactly the split of $CHOSEN_INSTALL_FEATURE_LIST$. An empty list gives
		// one empty element, which matches no feature later.
		selectedFeatures = chosenFeatures.split(",");
		return selectedFeatures;
	}

	/**
	 * returnChosenFeatures
	 * 
	 * @param ip
	 * @return
	 */
	private String returnChosenFeatures(InstallerProxy ip) {
		String chosenFeatures = "";
		String[] featuresSelected = new String[20];
		for (int i = 0; i < featuresSelected.length; i++) {
			featuresSelected[i] = "";
		}

		// Gets the selected features for installation
		featuresSelected = getSelectedFeatures(ip);

		// Returns a string array with the valid IIM feature names for the selected panel feature names
		for (int i = 0; i < featuresSelected.length; i++) {
			// Panel names map to IIM feature ids; unknown names are skipped and repeated names are
			// appended again. For example, "DSW_Main,SQW_Z" gives
			// "com.ibm.dwb.core,sqw_common,sqw_runtime,sqw_zsupport".
			if (featuresSelected[i].equals("DSW_Main")) {
				if (chosenFeatures.isEmpty()) {
					chosenFeatures = chosenFeatures + "com.ibm.dwb.core,sqw_common,sqw_runtime";
				} else {
					chosenFeatures = chosenFeatures + "," + "com.ibm.dwb.core,sqw_common,sqw_runtime";
				}
			} else if (featuresSelected[i].equals("SQW_Z")) {
				if (chosenFeatures.isEmpty()) {
					chosenFeatures = chosenFeatures + "sqw_zsupport";
				} else {
					chosenFeatures = chosenFeatures + "," + "sqw_zsupport";
				}
			} else if (featuresSelected[i].equals("SQW_IDS")) {
				if (chosenFeatures.isEmpty()) {
					chosenFeatures = chosenFeatures + "ids_support";
				} else {
					chosenFeatures = chosenFeatures + "," + "ids_support";
				}
			} else if (featuresSelected[i].equals("OLAP_Z")) {
				if (chosenFeatures.isEmpty()) {
					chosenFeatures = chosenFeatures + "olap_z";
				} else {
					chosenFeatures = chosenFeatures + "," + "olap_z";
				}
			}
		}
		return chosenFeatures;
	}
	
	/**
	 * Modifies the response files for IIM
	 * 
	 * @param type integer (1 = install, 2 = uninstall, 3 = modify)
	 * @param dom Document for document model
	 * @param rspFile response file
	 * @param eclipseCache top level eclipse shared resources directory
	 * @param ip installerProxy
	 */
	private void modifyRspFile(final int type, final Document dom, final String rspFile,
			final String eclipseCache, final InstallerProxy ip) throws InstallException {
		String featuresToInstall;
		String xmlString;
		byte[] buf;
		OutputStream out;

		// Get the document element
		if (dom == null) {
			throw new FatalInstallException("Cannot read the response file " + rspFile);
		}
		Element root = dom.getDocumentElement();

		// Pass the full file path to the download location for IIM
		NodeList rootList = root.getElementsByTagName("server");

		// Only the first server and repository elements are edited, and a response file without
		// them fails with NullPointerException. The repository location becomes
		// $EXTRACTOR_DIR$/<offering label>.
		Element serverElem = (Element) rootList.item(0);
		NodeList serverList = serverElem.getElementsByTagName("repository");
		Element repoElem = (Element) serverList.item(0);
		repoElem.setAttribute("location", ip.substitute("$EXTRACTOR_DIR$")
				+ fileSep + dswEclipseInstImg);
		
		if (type == INST) {
			// Pass the panel selected features to the IIM response file
			featuresToInstall = returnChosenFeatures(ip);
	
			NodeList profileList = root.getElementsByTagName("profile");
			Element profileElem = (Element) profileList.item(0);
	
			// With shell-share off, install into $USER_INSTALL_DIR$/ds under $PROFILE_ID$, or
			// under the default package profile when that id is empty. With shell-share on,
			// install into $SS_INSTALL_LOC$ with $PROFILE_ID$ as given.
			if (VariableManagerProxy.getInstance().getVar("$SHELLSHARE$")
					.equalsIgnoreCase("false")) {
				profileElem.setAttribute(
						"installLocation",
						ip.substitute("$USER_INSTALL_DIR$") + fileSep + "ds");
				if (VariableManagerProxy.getInstance().getVar("$PROFILE_ID$")
						.equalsIgnoreCase("")) {
					profileElem.setAttribute("id", Messages.getFormatted("SelectInstallPackagePanel.default"));
				} else {
					profileElem.setAttribute("id", VariableManagerProxy.getInstance()
							.getVar("$PROFILE_ID$"));
				}
				VariableManagerProxy.getInstance().setVar(
						"DSTDIO_INSTALL_LOC",
						VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$")
								+ fileSep + "ds");
			} else {
				profileElem
						.setAttribute("installLocation", VariableManagerProxy
								.getInstance().getVar("$SS_INSTALL_LOC$"));
				VariableManagerProxy.getInstance().setVar(
						"DSTDIO_INSTALL_LOC",
						VariableManagerProxy.getInstance().getVar("$SS_INSTALL_LOC$"));
				profileElem.setAttribute("id", VariableManagerProxy.getInstance()
						.getVar("$PROFILE_ID$"));
			}
	
			NodeList dataList = profileElem.getElementsByTagName("data");
			for (int i = 0; i < dataList.getLength(); i++) {
				Element dataElem = (Element) dataList.item(i);
				// A non-empty $EXTEND_ECLIPSE_LOCATION$ wins for eclipseLocation. Because it is
				// set after the profile branch above, it also overrides DSTDIO_INSTALL_LOC.
				if (dataElem.getAttribute("key").equals("eclipseLocation")) {
					if (ip.substitute("$EXTEND_ECLIPSE_LOCATION$").isEmpty()) {
						
						if (VariableManagerProxy.getInstance().getVar("$SHELLSHARE$")
								.equalsIgnoreCase("true")) {
							dataElem.setAttribute(
									"value",
									VariableManagerProxy.getInstance().getVar(
											"$SS_INSTALL_LOC$"));
						} else {
							dataElem.setAttribute(
									"value",
									ip.substitute("$USER_INSTALL_DIR$") + fileSep + "ds");
						}
					} else {
						dataElem.setAttribute(
								"value",
								ip.substitute("$EXTEND_ECLIPSE_LOCATION$"));
						VariableManagerProxy.getInstance().setVar(
								"DSTDIO_INSTALL_LOC",
								VariableManagerProxy.getInstance().getVar(
										"$EXTEND_ECLIPSE_LOCATION$"));
					}
				} else if (dataElem.getAttribute("key").equals("cic.selector.nl")) {
					// The language list always starts with en. "en" stays "en", any locale
					// starting with zh gives "en,zh,zh_HK,zh_TW", and "de" gives "en,de".
					if (VariableManagerProxy.getInstance().getVar("$INSTALLER_LOCALE$")
							.equalsIgnoreCase("en")) {
						dataElem.setAttribute("value", VariableManagerProxy.getInstance()
								.getVar("$INSTALLER_LOCALE$"));
					} else if (VariableManagerProxy.getInstance()
							.getVar("$INSTALLER_LOCALE$").matches("zh.*")) {
						dataElem.setAttribute("value", "en,zh,zh_HK,zh_TW");
	
					} else {
						dataElem.setAttribute("value", "en,"
								+ VariableManagerProxy.getInstance().getVar(
										"$INSTALLER_LOCALE$"));
					}
				}
			}
	
			NodeList installList = root.getElementsByTagName("install");
			Element installElem = (Element) installList.item(0);
			NodeList offeringList = installElem.getElementsByTagName("offering");
			Element offeringElem = (Element) offeringList.item(0);
			// The offering profile must match the profile id chosen above, so it follows the same
			// shell-share and empty-id rules.
			if (VariableManagerProxy.getInstance().getVar("$SHELLSHARE$")
					.equalsIgnoreCase("true")) {
				offeringElem.setAttribute(
						"profile",
						VariableManagerProxy.getInstance().getVar(
								"$PROFILE_ID$"));
			} else if (VariableManagerProxy.getInstance().getVar("$PROFILE_ID$")
					.equalsIgnoreCase("")) {
				offeringElem.setAttribute("profile", Messages.getFormatted("SelectInstallPackagePanel.default"));
			} else {
				offeringElem.setAttribute("profile", VariableManagerProxy
						.getInstance().getVar("$PROFILE_ID$"));
			}
	
			offeringElem.setAttribute("features", featuresToInstall);
		} else if (type == UNINST) {
			NodeList uninstallList = root.getElementsByTagName("uninstall");
			Element uninstallElem = (Element) uninstallList.item(0);
			NodeList offeringList = uninstallElem.getElementsByTagName("offering");
			Element offeringElem = (Element) offeringList.item(0);
			if (VariableManagerProxy.getInstance().getVar("$SHELLSHARE$")
					.equalsIgnoreCase("true")) {
				offeringElem.setAttribute("profile", VariableManagerProxy
						.getInstance().getVar("$PROFILE_ID$"));
			} else if (VariableManagerProxy.getInstance().getVar("$PROFILE_ID$")
					.equalsIgnoreCase("")) {
				offeringElem.setAttribute("profile", Messages.getFormatted("SelectInstallPackagePanel.default"));
			} else {
				offeringElem.setAttribute("profile", VariableManagerProxy
						.getInstance().getVar("$PROFILE_ID$"));
			}
		} else if (type == MOD) {
			// Modify mode only replaces the feature list and flags the install as a modification.
			// The profile and cache settings already in the file stay as they are.
			featuresToInstall = returnChosenFeatures(ip);

			NodeList installList = root.getElementsByTagName("install");
			Element installElem = (Element) installList.item(0);
			installElem.setAttribute("modify", "true");
			NodeList offeringList = installElem.getElementsByTagName("offering");
			Element offeringElem = (Element) offeringList.item(0);
			offeringElem.setAttribute("features", featuresToInstall);

		}
		// Pass the eclipse shared resource to the IIM response file
		if (type == INST || type == UNINST) {
			// Only the first matching eclipseCache preference is updated.
			NodeList prefList = root.getElementsByTagName("preference");
			for (int i = 0; i < prefList.getLength(); i++) {
				Element prefElem = (Element) prefList.item(i);
				if (prefElem.getAttribute("name").equals(
						"com.ibm.cic.common.core.preferences.eclipseCache")) {
					prefElem.setAttribute("value", eclipseCache);
					break;
				}
			}
		}
		
		// Set back to the responsefile for install
		try {
			// Convert document object model to string
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(dom);
			trans.transform(source, result);
			xmlString = sw.toString();

			// Write file back to response file
			buf = xmlString.getBytes("UTF-8");
			// The XML text is encoded as UTF-8 and overwrites the response file. Transform and
			// write errors are printed and then thrown, so the installer does not continue.
			out = new FileOutputStream(rspFile);
			try {
				for (int i = 0; i < buf.length; i++) {
					out.write(buf[i]);
				}
			} finally {
				out.close();
			}
			buf = null;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw new FatalInstallException(e.toString());
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new FatalInstallException(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new FatalInstallException(e.toString());
		}
	}
}
