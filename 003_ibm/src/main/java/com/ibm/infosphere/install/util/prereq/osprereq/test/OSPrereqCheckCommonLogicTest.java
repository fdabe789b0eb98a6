/*
 * Tests OSPrereqCheckCommonLogic against a small prereq XML document that setUp writes to disk and
 * parses into a DOM. Each test reads os.name, picks the platform element for the host OS, and
 * passes it to the logic under test. The generated XML holds only a WINDOWS platform with three
 * prereq entries. On a Linux or AIX host the lookup therefore returns null unless an existing file
 * on disk supplies that platform. Hosts matching none of the three patterns run no assertions.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.test;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;

import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OSPrereqCheckCommonLogicTest extends TestCase {

	/**
	 * Parsed in setUp before each test and searched by getSpecifiedPlatformNode.
	 */
	Document doc;
	
	@Override
	public void setUp() throws Exception {
		// The logger is initialised at a fixed absolute path with all levels enabled, before any
		// code under test can log.
		CommonLogger.init("D:/test.log", Level.ALL);
		
		// A relative path, so the file is created in, and read from, the JVM's working directory.
		File f = new File("db2w_prereq.xml");		
		// Two prereqs share the id "Windows Server 2003" and differ only in the patch value.
		// Version values carry a leading comparison operator, and the arch value lists accepted
		// architectures separated by semicolons.
		String inputSource="<prereq_root><prereqs id=\"osprereqs\">" +
							"<platform id=\"WINDOWS\">" +
								"<prereq id=\"Windows Server 2003\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSName\">" +
									"<param name=\"arch\" value=\"x86\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch\"/>" +
									"<param name=\"version\" value=\"=5.2\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion\"/>" +
									"<param name=\"patch\" value=\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CSDVersion;1;Service Pack 1\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSPatch\"/>" +
								"</prereq>" +
								"<prereq id=\"Windows Server 2003\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSName\">" +
									"<param name=\"arch\" value=\"x86\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch\"/>" +
									"<param name=\"version\" value=\"=5.2\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion\"/>" +
									"<param name=\"patch\" value=\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CSDVersion;2;Service Pack 2\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSPatch\"/>" +
								"</prereq>" +
								"<prereq id=\"Windows Server 2008\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSName\">" +
									"<param name=\"arch\" value=\"em64t;amd64\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch\"/>" +
									"<param name=\"version\" value=\"=6.0\" class=\"com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion\"/>" +
								"</prereq>" +
							"</platform>" +
						"</prereqs>" +
						"</prereq_root>";	
		// The XML is written only when the file is missing. An existing file is parsed as it
		// stands, and deleteOnExit is registered only for a file created here.
		if (!f.exists()) {
			f.createNewFile();
			f.deleteOnExit();
			FileWriter fw = new FileWriter(f);
			fw.write(inputSource);
			fw.flush();
			fw.close();
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation is off, so the document is parsed without checking it against a DTD.
		factory.setValidating(false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		doc = builder.parse(f);

		}	

	@Override
	public void tearDown() throws Exception {
	}

	public void testParsePrereqXML() throws Throwable {		
		Node platformNode;
		String osName = System.getProperty("os.name");
		// This is a case-insensitive match anywhere in os.name. Only the three listed OS families
		// reach an assertion.
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			platformNode = getSpecifiedPlatformNode("WINDOWS");
			boolean bool =  OSPrereqCheckCommonLogic.parsePrereqXML(platformNode);
			assertTrue("Assert Failed on WINDOWS",bool);
		} else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
			// The generated XML has no LINUX platform, so this branch passes null unless the file
			// on disk already held one.
			platformNode = getSpecifiedPlatformNode("LINUX");
			boolean bool =  OSPrereqCheckCommonLogic.parsePrereqXML(platformNode);
			assertTrue("Assert Failed on LINUX",bool);
		} else if (osName.matches(".*[Aa][Ii][Xx].*")) {
			platformNode = getSpecifiedPlatformNode("AIX");
			boolean bool =  OSPrereqCheckCommonLogic.parsePrereqXML(platformNode);
			assertTrue("Assert Failed on AIX",bool);
		}		
	}
	
	/**
	 * Returns the first platform element whose id equals the argument, ignoring case, or null if
	 * none matches. A platform element without an id attribute makes getNamedItem return null and
	 * the lookup throw NullPointerException.
	 */
	public Node getSpecifiedPlatformNode(String platform) {
		Node platformNode = null;
		NodeList platformNodes = doc.getElementsByTagName("platform");
		for (int i=0;i<platformNodes.getLength(); i++) {
			String s = platformNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
			if (s.equalsIgnoreCase(platform)) {
				platformNode = platformNodes.item(i);
				break;
			}
		}
		
		return platformNode;
	}

	/**
	 * The expected strings embed a specific detected OS description, and the check is exact string
	 * equality. The assertion holds only when the host produces exactly that text.
	 */
	public void testGetFailureMessage() {
		Node platformNode;
		String osName = System.getProperty("os.name");
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			platformNode = getSpecifiedPlatformNode("WINDOWS");
			String s1 = "<html><li>Your Operation System is not at the recommended level. " +
						"Detected Windows XP 5.1 build 2600 Service Pack 2, but the following operating system patches are missing:" +
						"<br>Level: 1 Description:Service Pack 2</br></html>";			
			String s2 = OSPrereqCheckCommonLogic.getFailureMessage(platformNode);
			// Printing the actual message lets a mismatch be compared by eye with the expected
			// text.
			System.out.println(s2);
			assertTrue("unanticipated return value of getFailureMessage()",s1.equals(s2));
		} else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
			platformNode = getSpecifiedPlatformNode("LINUX");
			String s1 = "<html><li>Linux is detected on your system. This operating system is not be supported by the installation program. " +
						"One of the following operating systems should be required:<br> ";			
			String s2 = OSPrereqCheckCommonLogic.getFailureMessage(platformNode);
			System.out.println(s2);
			assertTrue("unanticipated return value of getFailureMessage()",s1.equals(s2));
		} else if (osName.matches(".*[Aa][Ii][Xx].*")) {
			// The AIX branch only looks up the node and makes no assertion.
			platformNode = getSpecifiedPlatformNode("AIX");			
		}
	}
}
