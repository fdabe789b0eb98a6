package com.ibm.infosphere.install.wizard.action;

import com.ibm.dwe.install.win32.Shell;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This action detects whether IBM Installation Manager is installed on the machine
 */
public class DetectIim extends CustomCodeAction {
	static String fileSep = File.separator;
	static String requiredImVersion = "1.2.1";

	/**
	 * Derives the IM registry directory from the platform and admin rights, then records IM's
	 * location, installed packages and whether any product is already registered.
	 */
	public void install(InstallerProxy ip)
	{
		String fileSep = File.separator;
		String imInstallLoc = getImLocation(ip);
		String installRegistryPath = "";
		String installedPkgs = "";
		
		// An empty location means IM was not found or is older than requiredImVersion.
		if (!imInstallLoc.equalsIgnoreCase("")) {
			// A separator other than "/" is taken to mean Windows. There, the registry sits under
			// common application data for admins, and per-user application data otherwise.
			if (!fileSep.equalsIgnoreCase("/")) {
				String comAppDataPath = "";
				if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")){
					comAppDataPath  = Shell.getInstance().getCommonAppData();
				} else {
					comAppDataPath  = Shell.getInstance().getAppData();
				}
				installRegistryPath = comAppDataPath + fileSep + "IBM" + fileSep + "Installation Manager";
			} else {
				if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
					installRegistryPath = "/var/ibm/InstallationManager";
				} else {
					installRegistryPath = VariableManagerProxy.getInstance().getVar("$USER_HOME$") + "/var/ibm/InstallationManager";
				}
			}

			// Detect packages installed through IM
			installedPkgs = detectInstallPkgs(installRegistryPath + fileSep +"installed.xml");

			// Set variables
			ip.setVariable("IIM_LOCATION", imInstallLoc);
			ip.setVariable("IM_REGISTRY_PATH",installRegistryPath);

			// FIRST_PROD_INSTALLED is true only when installRegistry.xml has no profile of kind
			// product.
			ip.setVariable("FIRST_PROD_INSTALLED", isFirstInstalledWithIm(installRegistryPath + fileSep + "installRegistry.xml"));
			VariableManagerProxy.getInstance().setVar("EXISTING_PKGS", installedPkgs);
			// Get the packages Eclipse Shared location
			if (!isFirstInstalledWithIm(installRegistryPath + fileSep + "installRegistry.xml")) {
				// Parse installRegistry.xml to find location of eclipseShared.ini
				Document doc = parseXmlFile(installRegistryPath + fileSep + "installRegistry.xml");
				// Only reached when a product profile exists, so ECLIPSE_SHARED_DIR stays unset
				// for a first install.
				String eclipseSharedDir = EditIimRspFile.getEclipseShared(doc, installRegistryPath + fileSep + "installRegistry.xml");
				VariableManagerProxy.getInstance().setVar("ECLIPSE_SHARED_DIR", eclipseSharedDir);
			}
		} else {
			// Without a usable IM, the message and flags come only from a DSW_Main selection.
			// Otherwise nothing is set here.
			if (isDswEclipseSelected(ip)) {
				// Silent installs log the message instead of opening a dialog that nobody is there
				// to close.
				if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
					JOptionPane.showMessageDialog(null, Messages
							.getFormatted("InstallationManagerRequired.message"));
				} else {
					CommonLogger.log(CommonLogger.LogLevel.INFO,
					Messages.getFormatted("InstallationManagerRequired.message"));
				}
				ip
						.setVariable("IM_REQUIRED",
								"true");
				ip.setVariable("FIRST_PROD_INSTALLED", "true");

			}
		}

		VariableManagerProxy.getInstance().setVar("DEVELOPER_DISK_SPACE_ADDITIONAL", "601747456");

	}

	public void uninstall(UninstallerProxy up)
	{
	}

	public String getInstallStatusMessage()
	{
		String s = "";
		return s;
	}


	public String getUninstallStatusMessage()
	{
		String s = "";
		return s;
	}
	
	//Returns the location where Installation Manager is installed
	public static String getImLocation(InstallerProxy ip)
	{
		// Stays "" unless a version at or above requiredImVersion is found.
		String imLocation = "";
		String imVersion = "";
		int hive =0;
		
		if(!(fileSep.equalsIgnoreCase("/"))) {
			Win32RegistryService rs = (Win32RegistryService)ip.getService(Win32RegistryService.class);

			//If admin, use HKEY_LOCAL_MACHINE.
			//If not, use HKEY_CURRENT_USER.
			//Hive constants are defined in Win32RegistryService.java
			if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
				hive = 4;
			} else {
				hive = 3;
			}
			try {
				// File.separator on Windows is the backslash that registry key paths use.
				imVersion = rs.getStringValue(hive,"SOFTWARE" + fileSep + "IBM" + fileSep + "Installation Manager","Version", true);
				// Versions are compared numerically, part by part. Only versions ordering before
				// requiredImVersion are rejected, so an equal version is accepted.
				if (new SoftwareVersion(imVersion).compareTo(new SoftwareVersion(requiredImVersion)) < 0) {
					CommonLogger.log(CommonLogger.LogLevel.ERROR,
								"Minimum required version of Installation Manager is not met.");
				} else {
					// "eclipse" is appended to the registry Location, e.g. C:\IBM\IM becomes
					// C:\IBM\IM\eclipse.
					imLocation = rs.getStringValue(hive,"SOFTWARE" +fileSep + "IBM" + fileSep + "Installation Manager","Location", true) +fileSep+ "eclipse";
				}

			}
			catch (ServiceException e) {
				//IM is not installed
				CommonLogger.log(CommonLogger.LogLevel.WARN,
						"Installation Manager is not found.  It will be installed.");
			}

		} else {
			//OS is not windows, look for /var/ibm/InstallationManager/installed.xml
			File imReg = null;
			if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
				imReg = new File("/var/ibm/InstallationManager/installed.xml");
			} else {
				imReg = new File(VariableManagerProxy.getInstance().getVar("$USER_HOME$") +
						"/var/ibm/InstallationManager/installed.xml"); 
			}

			if (imReg.exists()) {
				// Parse installed.xml and look if a version of IM >= 1.2.1 is installed
				// and exit
				Document doc = null;

				doc = parseXmlFile(imReg.getAbsolutePath());

				if (doc == null) {
					return imLocation;
				}

				Element root= doc.getDocumentElement();

				NodeList locationList = root.getElementsByTagName("location");

				location_loop:
					for (int i=0; i < locationList.getLength(); i++) {
						Element locationListElem = (Element) locationList.item(i);

						if (locationListElem.getAttribute("id").equalsIgnoreCase("IBM Installation Manager")) {
							// Found IM. Check for version
							NodeList pkgList = locationListElem.getElementsByTagName("package");
							for (int n=0; n<pkgList.getLength(); n++) {
								Element pkgListElem = (Element) pkgList.item(n);

								// The first package whose version is at or above
								// requiredImVersion wins, and its location path is returned
								// unchanged.
								if (new SoftwareVersion(pkgListElem.getAttribute("version")).compareTo(new SoftwareVersion(requiredImVersion)) >=0) {
									// Good version found. Exit 

									imLocation = locationListElem.getAttribute("path");
									break location_loop; 
								} 
							}
							break location_loop;
						} 
					}

			}
		} 

		return imLocation;
	}

	/**
	 * Returns "" when the file does not exist. Otherwise product and existingEclipse locations are
	 * joined as id,path pairs with a trailing comma, e.g. "p1,/opt/a,p2,/opt/b,".
	 */
	private String detectInstallPkgs(String imRegistryFile) {
		String installedPkgs = "";

		File imReg = new File(imRegistryFile); 

		if (imReg.exists()) {
			// Parse installed.xml for the cache location and the installed locations
			Document doc = null;

			doc = parseXmlFile(imReg.getAbsolutePath());

			if (doc == null) {
				return installedPkgs;
			}

			Element root= doc.getDocumentElement();

			NodeList propertyList = root.getElementsByTagName("property");
		    for (int i=0; i<propertyList.getLength(); i++) {
		    	Element propertyElem = (Element) propertyList.item(i);
		    	
		    	if (propertyElem.getAttribute("name").equalsIgnoreCase("cacheLocation")) {
		    		// If several cacheLocation properties are present, the last one wins.
		    		VariableManagerProxy.getInstance().setVar("CACHE_LOCATION", propertyElem.getAttribute("value"));
		    	}
		    }
		    
			NodeList locationList = root.getElementsByTagName("location");
			for (int i=0; i<locationList.getLength(); i++) {
				Element locationListElem = (Element) locationList.item(i);

				// Collect product locations and existing Eclipse locations as "id,path,"
				if (locationListElem.getAttribute("kind").equalsIgnoreCase("product") || locationListElem.getAttribute("kind").equalsIgnoreCase("existingEclipse"))  {
					installedPkgs += locationListElem.getAttribute("id") + "," + locationListElem.getAttribute("path") + ",";
				} 
			}
		}

		return installedPkgs;
	}

	/**
	 * DSW_Main is matched case-insensitively. An empty feature list splits into one empty entry
	 * and gives false.
	 */
	private boolean isDswEclipseSelected(InstallerProxy ip) {

		boolean isSelected = false;

		String[] selectedFeatures = new String[10];
		for (int i=0; i<selectedFeatures.length;i++) {
			selectedFeatures[i] = "";
		}
		//Get the list of chosen features and split using the delimiter
		String chosenFeatures = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$");
		selectedFeatures = chosenFeatures.split(",");
		for (int i=0; i<selectedFeatures.length; i++) {
			if(selectedFeatures[i].equalsIgnoreCase("DSW_Main")) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	/**
	 * Returns false as soon as any profile has kind product (case-insensitive).
	 */
	private boolean isFirstInstalledWithIm(String imRegistryPath) {

		// Parse installRegistry.xml and look for any packages installed (kind of policy:product)
		Document doc = null;

		doc = parseXmlFile(imRegistryPath);
		if (doc == null) {
			return true;
		}

		Element root= doc.getDocumentElement();

		NodeList profileList = root.getElementsByTagName("profile");
		for (int i=0; i<profileList.getLength(); i++) {
			Element profileElem = (Element) profileList.item(i);

			if (profileElem.getAttribute("kind").equalsIgnoreCase("product")) {
				return false;
			}
		}

		return true;
	}
	
	   	
	/**
	 * Returns null when the parser cannot be configured or the file cannot be read or parsed. The
	 * exception is printed to stderr.
	 */
	private static Document parseXmlFile(String xmlFile){
		Document dom=null;
		
		//get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references are kept as nodes instead of being replaced by their text.
			dbf.setExpandEntityReferences(false);
			//Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			dom = db.parse(xmlFile);
		}

		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return dom;
	}		

}
