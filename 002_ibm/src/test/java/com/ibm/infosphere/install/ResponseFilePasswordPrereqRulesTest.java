/*
 * Tests the rules under the response-file, password and prerequisite jobs directly, without the
 * launcher: parsing of each kind of response file, password masking in place and the password
 * declarations, failure messages built from prereq XML, and the version and patch comparisons.
 * Before each test os.version is set to 2.6.18-8.el5 and restored after it. The OS checks are
 * skipped by an assumption unless the host is Linux with neither /etc/redhat-release nor
 * /etc/SuSE-release, so that only the kernel version decides the result. Prereq XML is built as
 * text by two helpers and parsed with the JDK DOM parser.
 */
package com.ibm.infosphere.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PasswordMasker;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.APrereqCheckingOption;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSPatch;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion;
import com.ibm.infosphere.install.wizard.action.PasswordEntryParser;
import com.ibm.infosphere.install.wizard.action.commandLine.AbxRspFile;
import com.ibm.infosphere.install.wizard.action.commandLine.DSRspFile;
import com.ibm.infosphere.install.wizard.action.commandLine.Db2RelatedRspFile;
import com.ibm.infosphere.install.wizard.action.commandLine.WasRspFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * The rules under the response file, password and prerequisite jobs: response file parsing of each
 * kind, password masking and declaration, prerequisite file parsing and its failure messages, and
 * the version and patch comparisons. The OS checks run on a Linux without a Red Hat or SuSE release
 * file, which is known by its kernel, here set to 2.6.18-8.el5.
 */
public class ResponseFilePasswordPrereqRulesTest {

	/**
	 * Package of the check classes named in the class attributes of the generated prereq XML.
	 */
	private static final String TOOLS = "com.ibm.infosphere.install.util.prereq.osprereq.tools.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The host's real os.version, saved before each test and restored after it.
	 */
	private String osVersion;

	@Before
	public void kernel() {
		osVersion = System.getProperty("os.version");
		System.setProperty("os.version", "2.6.18-8.el5");
	}

	@After
	public void restore() {
		System.setProperty("os.version", osVersion);
	}

	private static void assumeLinuxKnownByItsKernel() {
		// Skips, rather than fails, the test on any other host.
		Assume.assumeTrue(System.getProperty("os.name").equals("Linux") && !new File("/etc/redhat-release").exists()
				&& !new File("/etc/SuSE-release").exists());
	}

	private File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void responseFilesOfEachKindAreParsed() throws Exception {
		// The inst1.NAME line comes before INSTANCE, and a lower-case inst1.name comes after it;
		// the instance name is expected from the later line, db2inst1.
		Db2RelatedRspFile db2 = new Db2RelatedRspFile(file("db2.rsp", "* no entry\nFILE=/opt/db2\n"
				+ "inst1.NAME = before\nINSTANCE = INST1\ninst1.name = db2inst1\nINST1.PASSWORD = a=b\n"
				+ "INST1.FENCED_PASSWORD = f\nDB1.DATABASE_NAME = DWH\n"));
		assertEquals("/opt/db2", db2.getDb2Location());
		assertEquals("db2inst1", db2.getInstanceName());
		// The value is split at the first '=' only, so "a=b" is kept whole, and the service
		// password is expected to be the instance password.
		assertEquals("a=b", db2.getInstancePassword());
		assertEquals("a=b", db2.getServicePassword());
		assertEquals("f", db2.getFencedUserPassword());
		assertEquals("DWH", db2.getDataBaseName());
		assertNull(db2.getServiceUserName());
		assertEquals(7, db2.getValueMap().size());

		// Quotes around the value are removed, and the later lower-case installlocation line does
		// not replace it.
		WasRspFile was = new WasRspFile(file("was.rsp", "-OPT installLocation=\"/opt/was\"\n-OPT installlocation=/x\n"));
		assertEquals("/opt/was", was.getInstallLocation());
		assertEquals("/opt/was", was.getWasLocation());

		DSRspFile ds = new DSRspFile(file("ds.xml", "<agent-input><server><repository location='/repo'/></server>"
				+ "<profile id='DS' installLocation='/opt/ds'><data key='eclipseLocation' value='/opt/ds/eclipse'/>"
				+ "</profile></agent-input>"));
		// eclipseLocation comes from a data element of the profile and repositoryLocation from the
		// server repository; a key absent from the file is absent from the map.
		assertEquals("/opt/ds/eclipse", ds.getRspInfo().get("eclipseLocation"));
		assertEquals("/repo", ds.getRspInfo().get("repositoryLocation"));
		assertFalse(ds.getRspInfo().containsKey("sharedLocation"));

		AbxRspFile abx = new AbxRspFile(file("abx.rsp", "-OPT installLocation=/opt/abx\n"));
		abx.parseRsp();
		// Parsing a line of this form leaves the install location null.
		assertNull(abx.getInstallLocation());
	}

	@Test
	public void passwordValuesAreMaskedAndThePasswordClassesDeclaredOnceInBothDefinitions() throws Exception {
		// The padded key shows that only the text after '=' is replaced, by eight asterisks; empty
		// values and the ENCRYPTED line, whose value is a key name, stay as they are.
		File rsp = file("ese.rsp", "INST1.PASSWORD                 =secret\nDAS_PASSWORD=\nINST1.NAME = db2inst1\n"
				+ "ENCRYPTED = INST1.PASSWORD\n");
		PasswordMasker.maskPasswords(rsp);
		assertEquals(Arrays.asList("INST1.PASSWORD                 =********", "DAS_PASSWORD=", "INST1.NAME = db2inst1",
				"ENCRYPTED = INST1.PASSWORD"), Files.readAllLines(rsp.toPath()));
		// an action without a response file (CreateWasProfile names "") has nothing to mask
		PasswordMasker.maskPasswords(new File(""));

		// The list is copied, so the comparison after init2 checks that init2 adds no entry a
		// second time.
		List<String> fromPwd = new ArrayList<String>(PasswordEntryParser.getInstance().getPasswordEntries());
		assertTrue(fromPwd.contains("com.ibm.infosphere.install.wizard.passwordDeclare.DB2UnixInstancePanelDeclare"));
		PasswordEntryParser.getInstance().init2();
		assertEquals(fromPwd, PasswordEntryParser.getInstance().getPasswordEntries());
	}

	/** A LINUX platform node holding the given prereq elements. */
	private static Node platform(String... prereqs) throws Exception {
		// The values are joined into XML text and parsed, and the root platform element is
		// returned as the node the check logic reads.
		StringBuilder xml = new StringBuilder("<platform id='LINUX'>");
		for (String p : prereqs) {
			xml.append(p);
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.append("</platform>").toString().getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * Values go in verbatim, so '>' may appear as is while "&gt;=3.10" parses to ">=3.10"; with a
	 * null patch the patch param is left out.
	 */
	private static String prereq(String os, String arch, String version, String patch) {
		return "<prereq id='" + os + "' class='" + TOOLS + "CheckingOSName'>"
				+ "<param name='arch' value='" + arch + "' class='" + TOOLS + "CheckingArch'/>"
				+ "<param name='version' value='" + version + "' class='" + TOOLS + "CheckingOSVersion'/>"
				+ (patch == null ? "" : "<param name='patch' value='" + patch + "' class='" + TOOLS + "CheckingOSPatch'/>")
				+ "</prereq>";
	}

	@Test
	public void aPrereqFileTellsTheFirstStageNoSupportedSystemPasses() throws Throwable {
		assumeLinuxKnownByItsKernel();
		String arch = CheckingArch.getArchitecture();
		// Architectures are separated by ';', so "sparc;" plus the host architecture accepts the
		// host; the patch text has three ';'-separated fields.
		String supported = prereq("Linux", "sparc;" + arch, ">=2.6", "2.6.18-;8;errata 8");
		// An AIX prereq fails and the supported one passes; one passing prereq is enough for true
		// and an empty failure message.
		assertTrue(OSPrereqCheckCommonLogic.parsePrereqXML(platform(prereq("AIX", arch, ">=1", null), supported)));
		assertEquals("", OSPrereqCheckCommonLogic.getFailureMessage(platform(supported)));

		// Each failure message names the stage at which no prereq passes: OS name, then
		// architecture, version and patch, followed by the supported values of that stage.
		assertEquals("<html><li>" + Messages.getFormatted("osPrereqCheck.failureOSMessage", "Linux")
				+ "<br>AIX, SUSE Linux Enterprise Server</br></html>", OSPrereqCheckCommonLogic.getFailureMessage(
				platform(prereq("AIX", arch, ">=1", null), prereq("SUSE Linux Enterprise Server", arch, ">=1", null))));
		assertEquals("<html><li>" + Messages.getFormatted("osPrereqCheck.failureArchitectureMessage", "Linux", arch)
				+ "<br>sparc, ppc64</br></html>", OSPrereqCheckCommonLogic.getFailureMessage(
				platform(prereq("Linux", "sparc", ">=1", null), prereq("Linux", "ppc64", ">=1", null))));
		String tooOld = prereq("Linux", arch, "&gt;=3.10", null);
		assertFalse(OSPrereqCheckCommonLogic.parsePrereqXML(platform(tooOld)));
		// The version message gives the host version as 2.6, the first two numbers of
		// 2.6.18-8.el5, and lists the required 3.10.
		assertEquals("<html><li>" + Messages.getFormatted("osPrereqCheck.failureOSVersionMessage", "Linux", "2.6")
				+ "<br>3.10</br></html>", OSPrereqCheckCommonLogic.getFailureMessage(platform(tooOld)));
		String unpatched = prereq("Linux", arch, "=2.6", "2.6.18-;9;errata 9");
		assertFalse(OSPrereqCheckCommonLogic.parsePrereqXML(platform(unpatched)));
		// The patch message shows the full kernel and the last two fields of the patch text, "9
		// errata 9", since the kernel carries patch 8.
		assertEquals("<html><li>" + Messages.getFormatted("osPrereqCheck.failureOSPatchMessage", "2.6.18-8.el5")
				+ "<br>9 errata 9</br></html>", OSPrereqCheckCommonLogic.getFailureMessage(platform(unpatched)));
	}

	@Test
	public void versionsAndPatchesCompareNumberByNumber() {
		assumeLinuxKnownByItsKernel();
		// Parts compare as numbers: 9 against 10 gives -1, where text order would put "5.9" last;
		// 6 and 6.0 compare equal.
		assertEquals(-1, APrereqCheckingOption.compareVersions("5.9", "5.10"));
		assertEquals(0, APrereqCheckingOption.compareVersions("6", "6.0"));
		assertEquals("2.6", CheckingOSVersion.getOSVersion());
		CheckingOSVersion version = new CheckingOSVersion();
		// An operator is needed and spaces after it are allowed: 2.6 against <2.10 compares 6 with
		// 10, and "=2" fails because 2.6 is not 2.
		assertTrue(version.check(">=2.6") && version.check("<2.10") && version.check("= 2.6"));
		assertFalse(version.check(">2.6") || version.check("=2") || version.check("2.6"));
		assertEquals("6.0", CheckingOSVersion.getSupportedVersionNumber(">=6.0"));
		// The plain form only strips an operator, so "6.0 or later" gives "", while the Extend
		// form also reads the number from this wording.
		assertEquals("", CheckingOSVersion.getSupportedVersionNumber("6.0 or later"));
		assertEquals("6.0", CheckingOSVersion.getSupportedVersionNumberExtend("6.0 or later"));

		CheckingOSPatch patch = new CheckingOSPatch();
		// The kernel's patch level is 8, so level 8 passes and 10 fails; an Update level of 0
		// passes here and 1 does not.
		assertTrue(patch.check("2.6.18-;8;errata 8") && patch.check("Update;0;GA"));
		assertFalse(patch.check("2.6.18-;10;errata 10") || patch.check("Update;1;Update 1"));
		assertArrayEquals(new String[] { "2", "Service Pack 2" }, CheckingOSPatch.getSupportedOSPatch("CSDVersion;2;Service Pack 2"));
	}
}
