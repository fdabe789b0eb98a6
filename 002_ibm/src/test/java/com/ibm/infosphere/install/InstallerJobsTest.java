/*
 * Exercises single installer jobs and helper tools, one or two per test. run() puts an optional
 * -uninstall flag, InitEnvAction, a log file and USER_INSTALL_DIR before each job list. var() then
 * reads results from the host's variable map, or the test reads files written into the per-test
 * temporary folder. Tests that change the default locale or the os system properties restore them
 * in finally. Swing panels are driven through WizardWindow and their text is collected by text().
 * The build helpers are called directly: BuildHelper as an Ant task, and the XSL utilities through
 * a Xalan transform.
 */
package com.ibm.infosphere.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.rule.CheckingWhetherSolaris9;
import com.ibm.infosphere.install.util.buildtools.BuildHelper;
import com.ibm.infosphere.install.wizard.plugin.WelcomePanel.WelcomePanel;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.RuleProxy;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;

import javax.swing.JTextArea;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;
import stubs.launcher.WizardWindow;

/**
 * The start-up jobs of the installer plug-ins, each run the way the installer host runs it: through
 * the launcher (InitEnvAction first, as in the installer), a rule through the host API, the build
 * tools as their callers call them.
 */
public class InstallerJobsTest {

	/**
	 * The host's first job; it starts logging, services and the variable system that later jobs
	 * read.
	 */
	private static final String INIT = "com.ibm.infosphere.install.wizard.action.InitEnvAction";
	private static final String ACTION = "com.ibm.infosphere.install.wizard.action.";
	private static final String COMMON = "com.ibm.infosphere.install.product.plugin.common.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * run() reads installDir on each call, so tests reassign it to try other locations.
	 */
	private File installDir;
	private File log;

	@Before
	public void folders() throws Exception {
		// The product folder exists before each test; the log file is created by InitEnvAction,
		// not here.
		installDir = tmp.newFolder("product");
		log = new File(tmp.getRoot(), "install.log");
	}

	/** One host run: InitEnvAction, then the given classes and NAME=value variables. */
	private int run(boolean uninstall, String... args) throws Exception {
		List<String> all = new ArrayList<String>();
		// The uninstall flag must precede InitEnvAction, which logs "Service system initial
		// complete" instead of the variable message in that mode.
		if (uninstall) {
			all.add("-uninstall");
		}
		all.add(INIT);
		all.add("log=" + log);
		all.add("USER_INSTALL_DIR=" + installDir);
		all.addAll(Arrays.asList(args));
		// Returns the launcher's exit code.
		return Launcher.run(all.toArray(new String[0]));
	}

	private static String var(String name) {
		// Returns null for an unset variable, so tests can assert that a job left a variable
		// alone.
		Object value = HostProxy.getVariables().get(name);
		return value == null ? null : value.toString();
	}

	private String logText() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void initEnvActionStartsLogServicesAndVariables() throws Exception {
		assertEquals(0, run(false));
		// RIGHT_NOW is ten digits, and the summary log name is built from it:
		// WHinstall_summary_<RIGHT_NOW>.log.
		assertTrue(var("RIGHT_NOW").matches("\\d{10}"));
		assertEquals(log.getCanonicalPath(), var("TEMP_LOG_FILE"));
		assertEquals(installDir + File.separator + "logs", var("INSTALL_LOG_DESTINATION"));
		assertEquals("WHinstall_summary_" + var("RIGHT_NOW") + ".log", var("INSTALL_LOG_NAME"));
		assertTrue(logText().contains("Variable system initial complete"));
		assertTrue(var("BUILD_TIME").matches("\\d{8}"));

		assertEquals(0, run(true));
		assertEquals(log.getCanonicalPath(), var("TEMP_LOG_FILE"));
		assertTrue(logText().contains("Service system initial complete"));
	}

	@Test
	public void activationToolInitEnvActionStartsTheSameEnvironment() throws Exception {
		// The activation tool's own InitEnvAction is run without the shared run() helper, so its
		// arguments are spelled out here.
		assertEquals(0, Launcher.run(new String[] { "com.ibm.activationTool.ia.action.InitEnvAction", "log=" + log,
				"USER_INSTALL_DIR=" + installDir, "INSTALLER_LOCALE=en" }));
		assertEquals(installDir + File.separator + "logs", var("INSTALL_LOG_DESTINATION"));
		assertTrue(logText().contains("Variable system initial complete"));
	}

	@Test
	public void featureAndDialogNamesComeFromTheMessages() throws Exception {
		assertEquals(0, run(false, ACTION + "setNLVVariablesAction", ACTION + "SetODBOWizardVariables"));
		assertEquals("WebSphere Application Server", var("WAS_FEATURE_NAME"));
		assertEquals("Miningblox", var("MBX_FEATURE_NAME"));
		assertEquals("Error", var("odbo.dialog.title.error"));
		// Checks every host variable, not only the three named ones.
		for (Object value : HostProxy.getVariables().values()) {
			assertFalse(value.toString(), value.toString().startsWith("!"));
		}
	}

	@Test
	public void db2LanguageFollowsTheSystemLocale() throws Exception {
		// The JVM default locale is saved and restored so later tests are unaffected;
		// Locale.TAIWAN gives DB2_LANG "TW".
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.TAIWAN);
			run(false, ACTION + "DB2LanguageDetection");
			assertEquals("TW", var("DB2_LANG"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void userHandlerSendsANonAdministratorHome() throws Exception {
		// A non-administrator in the swing UI is moved to ISWarehouse under the user's home, told
		// so, and not aborted.
		run(false, ACTION + "UserHandler", "User.isAdmin=false", "INSTALLER_UI=swing");
		String home = new File(System.getProperty("user.home"), "ISWarehouse").getCanonicalPath();
		assertEquals(home, var("USER_INSTALL_DIR"));
		assertTrue(var("User.nonadmin.message").endsWith(home));
		assertNull(HostProxy.getAbortCode());

		// silent, and not the home location: the installation stops
		run(false, ACTION + "UserHandler", "User.isAdmin=false");
		// The same user in a silent run aborts the installation with code 0.
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void installLocationValidatorAcceptsAFreshFolderAndRefusesALongPath() throws Exception {
		// A folder that does not exist yet is accepted: the result is empty and the path is kept
		// as CUSTOM_USER_INSTALL_DIR.
		installDir = new File(tmp.getRoot(), "new");
		run(false, ACTION + "InstallLocationValidator", "INSTALLER_UI=swing");
		assertEquals("", var("LOCATION_VALIDATION_RESULT"));
		assertEquals(installDir.getPath(), var("CUSTOM_USER_INSTALL_DIR"));

		// A deep path is refused as too long, and in silent mode the installation also aborts.
		installDir = new File(tmp.getRoot(), "a/location/far/too/long/for/the/installer");
		run(false, ACTION + "InstallLocationValidator", "INSTALLER_UI=SILENT");
		assertTrue(var("LOCATION_VALIDATION_RESULT").contains("too long"));
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void moveLogFileActionAppendsTheLogToTheInstallation() throws Exception {
		// The action writes into installDir/logs, so the folder is created first.
		new File(installDir, "logs").mkdirs();
		run(false, "com.ibm.infosphere.install.wizard.plugin.moveLogFileAction.MoveLogFileAction");
		// The details log is named from RIGHT_NOW set by InitEnvAction in the same run.
		File moved = new File(installDir, "logs/WHinstall_details_" + var("RIGHT_NOW") + ".log");
		assertTrue(new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8)
				.contains("Log system initial complete"));
	}

	@Test
	public void logActionMarksTheStartOfAComponent() throws Exception {
		// COMPONENT_NAME names a variable, PRODUCT.SHORTNAME, whose value InfoSphere Warehouse
		// appears in the start banner.
		run(false, COMMON + "logAction.LogAction", "COMPONENT_NAME=PRODUCT.SHORTNAME", "IS_BEGIN=true");
		assertTrue(logText().contains("#### INSTALLING:InfoSphere Warehouse ####"));
	}

	@Test
	public void versionFileIsWrittenAtInstallAndRemovedAtUninstall() throws Exception {
		// The same arguments serve the install run and the uninstall run.
		String[] vars = { COMMON + "versionFile.VersionFile", "AbsInsatllLocation=" + installDir,
				"PRODUCT_NAME=Warehouse", "PRODUCT_VERSION=9.7" };
		run(false, vars);
		File version = new File(installDir, "version.txt");
		List<String> lines = Files.readAllLines(version.toPath());
		assertEquals("Product Name : Warehouse", lines.get(0));
		// The third line holds the version; the line between the two is not checked.
		assertEquals("Product Version : 9.7", lines.get(2));
		run(true, vars);
		assertFalse(version.exists());
	}

	@Test
	public void stringToolsWritesTheResultToTheNamedVariable() throws Exception {
		// Action 1 replaces each PARAM1 in INPUT with PARAM2 and stores the result in the variable
		// named by OUTPUT: a-b-c becomes a_b_c.
		run(false, COMMON + "stringTools.StringTools", "ACTIONS=1", "INPUT=a-b-c", "PARAM1=-", "PARAM2=_",
				"OUTPUT=RESULT");
		assertEquals("a_b_c", var("RESULT"));
	}

	@Test
	public void propertiesFileWriterAddsOverridesAndRemovesAKey() throws Exception {
		File file = tmp.newFile("app.properties");
		// ISO-8859-1 matches the encoding Properties.load uses for streams.
		Files.write(file.toPath(), "a=1\n".getBytes(StandardCharsets.ISO_8859_1));
		String writer = COMMON + "propertiesFileWriter.PropertiesFileWriter";
		String location = "PROPERTIES_FILE_LOCATION=" + file;
		run(false, writer, location, "PROPERTY_KEY=b", "PROPERTY_VALUE=2");
		// Without OVERRIDE_EXISTING_KEY=true the existing key a could not be changed to 9.
		run(false, writer, location, "PROPERTY_KEY=a", "PROPERTY_VALUE=9", "OVERRIDE_EXISTING_KEY=true");
		assertEquals("9", load(file).getProperty("a"));
		assertEquals("2", load(file).getProperty("b"));
		// the uninstall knows the file and key only from what the last install kept
		run(true, writer);
		// The uninstall removes only a, the key of the last install, and leaves b in place.
		assertNull(load(file).getProperty("a"));
		assertEquals("2", load(file).getProperty("b"));
	}

	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		// The stream is closed in finally, even when load throws.
		FileInputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	@Test
	public void xmlValueRetrieverReadsAnAttribute() throws Exception {
		File xml = tmp.newFile("server.xml");
		Files.write(xml.toPath(), "<config><server name='main' port='50000'/></config>".getBytes(StandardCharsets.UTF_8));
		// Reads the port attribute of the server element into the variable named by
		// VALUE_RETRIEVED_VARIABLE_NAME.
		run(false, COMMON + "valueRetriever.XMLValueRetriever", "NODE_TO_SEARCH=server", "NAME_TO_SEARCH=port",
				"XML_FILE_LOCATION=" + xml, "VALUE_RETRIEVED_VARIABLE_NAME=PORT");
		assertEquals("SUCCESSFUL", var("PLUGIN_RC"));
		assertEquals("50000", var("PORT"));
	}

	@Test
	public void profileHandlerLoadsAProfileFolder() throws Exception {
		// Profile folder layout: license and precheck folders, features.properties whose keys
		// become variables, and an itlm.sys file.
		File profile = tmp.newFolder("profile");
		new File(profile, "license").mkdir();
		new File(profile, "precheck").mkdir();
		Files.write(new File(profile, "features.properties").toPath(), "DSW_Main=true\n".getBytes(StandardCharsets.ISO_8859_1));
		new File(profile, "itlm.sys").createNewFile();
		run(false, "com.ibm.infosphere.install.rule.ProfileHandler", "profile=" + profile);
		assertEquals("true", var("DSW_Main"));
		assertEquals(new File(profile, "license").getCanonicalPath(), var("LA_ExternalHome"));
		assertEquals(new File(profile, "itlm.sys").getCanonicalPath(), var("ITLM_FILE"));

		// A missing profile folder sets OSPRECHECK_DEF_FILE to ERROR.
		run(false, "com.ibm.infosphere.install.rule.ProfileHandler", "profile=" + new File(tmp.getRoot(), "none"));
		assertEquals("ERROR", var("OSPRECHECK_DEF_FILE"));
	}

	@Test
	public void solaris9RuleAsksTheOperatingSystem() {
		String name = System.getProperty("os.name");
		String version = System.getProperty("os.version");
		try {
			// The rule is evaluated through the static proxy, so a RuleProxy is assigned before
			// any call.
			CustomCodeRule.ruleProxy = new RuleProxy();
			System.setProperty("os.name", "SunOS");
			// SunOS 5.9 counts as Solaris 9, and 5.10 does not.
			System.setProperty("os.version", "5.9");
			assertTrue(new CheckingWhetherSolaris9().evaluateRule());
			System.setProperty("os.version", "5.10");
			assertFalse(new CheckingWhetherSolaris9().evaluateRule());
		} finally {
			System.setProperty("os.name", name);
			System.setProperty("os.version", version);
		}
	}

	@Test
	public void welcomePanelShowsTheProductAndLetsTheUserGoOn() throws Exception {
		// This run only sets PRODUCT_NAME for the panel.
		run(false, "PRODUCT_NAME=InfoSphere Warehouse");
		WelcomePanel panel = new WelcomePanel();
		assertEquals(WizardWindow.Outcome.NEXT, new WizardWindow(true).show(panel, false));
		assertTrue(text(panel).contains("InfoSphere Warehouse"));
		// With the second argument true the window returns PREVIOUS instead of NEXT.
		assertEquals(WizardWindow.Outcome.PREVIOUS, new WizardWindow(true).show(panel, true));
	}

	/**
	 * Depth-first concatenation of every JTextArea's text. Because JTextArea is tested first, the
	 * areas' own children are not walked.
	 */
	private static String text(Container c) {
		StringBuilder s = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea) {
				s.append(((JTextArea) child).getText());
			} else if (child instanceof Container) {
				s.append(text((Container) child));
			}
		}
		return s.toString();
	}

	@Test
	public void buildHelperPacksEachPluginAsAnAntTask() throws Exception {
		File root = tmp.newFolder("build");
		File props = tmp.newFolder("props");
		new File(root, "com/acme/plugin").mkdirs();
		new File(root, "com/acme/plugin/Main.class").createNewFile();
		Files.write(new File(props, "plugin.properties").toPath(),
				"plugin.main.class=com.acme.plugin.Main\n".getBytes(StandardCharsets.ISO_8859_1));
		new File(props, "plugin.htm").createNewFile();
		// a second plugin without help, whose properties file name holds dots
		new File(root, "com/acme/tool").mkdirs();
		new File(root, "com/acme/tool/Main.class").createNewFile();
		Files.write(new File(props, "acme.tool.properties").toPath(),
				"plugin.main.class=com.acme.tool.Main\n".getBytes(StandardCharsets.ISO_8859_1));
		// Each properties file becomes one jar named after its last dot-separated part before
		// .properties: plugin.properties gives plugin.jar, acme.tool.properties gives tool.jar. A
		// matching .htm becomes help.htm.
		BuildHelper task = new BuildHelper(root.getPath(), props.getPath());
		// As an Ant task, BuildHelper needs a project set before perform().
		task.setProject(new Project());
		task.perform();
		JarFile jar = new JarFile(new File(root, "plugin.jar"));
		JarFile tool = new JarFile(new File(root, "tool.jar"));
		try {
			assertTrue(jar.getEntry("com/acme/plugin/Main.class") != null);
			assertTrue(jar.getEntry("customcode.properties") != null);
			assertTrue(jar.getEntry("help.htm") != null);
			assertTrue(tool.getEntry("com/acme/tool/Main.class") != null);
			assertTrue(tool.getEntry("customcode.properties") != null);
			assertNull(tool.getEntry("help.htm"));
		} finally {
			jar.close();
			tool.close();
		}
	}

	@Test
	public void xslUtilsServeAsXsltExtensionFunctions() throws Exception {
		// Xalan is instantiated directly so its extension-function support handles the stylesheet,
		// whatever TransformerFactory the classpath would pick.
		Transformer t = new org.apache.xalan.processor.TransformerFactoryImpl().newTransformer(
				new StreamSource(getClass().getResource("/buildtools/features.xsl").toString()));
		StringWriter out = new StringWriter();
		t.transform(new StreamSource(getClass().getResource("/buildtools/features.xml").toString()), new StreamResult(out));
		// The transform of features.xml yields the single line "DSW_Main Cubing |true".
		assertEquals("DSW_Main Cubing |true", out.toString().trim());
	}
}
