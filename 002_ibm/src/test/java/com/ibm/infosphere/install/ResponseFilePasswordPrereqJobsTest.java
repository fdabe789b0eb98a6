/*
 * Runs the installer's response-file, password and OS-prerequisite actions and panels end to end
 * through the stub Launcher, then checks what they leave behind: HostProxy variables, the abort
 * code, the install.log in the temporary folder, or files written there. Every host run starts
 * with InitEnvAction, so its logging and install folder are in place before the classes under test
 * run. Panels that a test builds itself are driven by walking their Swing component tree and
 * clicking or filling components. Mains are started in a child JVM whose working directory is the
 * test folder. The tests that change ia.features or os.version put them back in finally blocks.
 */
package com.ibm.infosphere.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.datatools.common.services.util.crypt.CryptUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.Profile;
import com.ibm.infosphere.install.util.prereq.osprereq.LinuxPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.WindowsPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch;
import com.ibm.infosphere.install.wizard.action.PasswordEntryParser;
import com.ibm.infosphere.install.wizard.action.commandLine.DSRspFile;
import com.ibm.infosphere.install.wizard.plugin.recordRspFileSummaryPanel.RecordRspFileSummaryPanel;
import com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel.ResponseFileSettingPanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.HostProxy;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;
import stubs.launcher.WizardWindow;

/**
 * The jobs of response files, passwords and operating system prerequisite checks, each run as the
 * installer host runs it: through the launcher after InitEnvAction, panels in its headless window,
 * the mains with java -cp.
 */
public class ResponseFilePasswordPrereqJobsTest {

	/**
	 * Prefixes joined to simple class names to form the fully qualified names passed to the
	 * launcher.
	 */
	private static final String ACTION = "com.ibm.infosphere.install.wizard.action.";
	private static final String PLUGIN = "com.ibm.infosphere.install.wizard.plugin.";
	/**
	 * Minimal agent-input document whose DS profile gives /opt/ds as the install location; the
	 * command line test expects that value back in SS_INSTALL_LOC.
	 */
	private static final String DS_XML = "<agent-input><profile id='DS' installLocation='/opt/ds'/></agent-input>";

	/**
	 * A fresh root for each test, used as USER_INSTALL_DIR and as the home of install.log and the
	 * response files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One host run: InitEnvAction, then the given classes and NAME=value variables. */
	private int run(String... args) throws Exception {
		// Order matters: InitEnvAction and its log and USER_INSTALL_DIR variables come first, and
		// the caller's classes and NAME=value pairs follow in the order given.
		List<String> all = new ArrayList<String>();
		all.add(ACTION + "InitEnvAction");
		all.add("log=" + new File(tmp.getRoot(), "install.log"));
		all.add("USER_INSTALL_DIR=" + tmp.getRoot());
		all.addAll(Arrays.asList(args));
		// The launcher's return value is what tests compare with 0 or Launcher.FAILED.
		return Launcher.run(all.toArray(new String[0]));
	}

	private static String var(String name) {
		// Reads what the last run left in the host variables; null when unset, otherwise toString,
		// so non-string values are compared as text.
		Object value = HostProxy.getVariables().get(name);
		return value == null ? null : value.toString();
	}

	private String log() throws Exception {
		// The whole log as UTF-8 text; tests only check it with contains, so text from earlier
		// runs in the same test does no harm.
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "install.log").toPath()), StandardCharsets.UTF_8);
	}

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Missing parent folders are made first, so names with a subfolder such as profile/ds.rsp
		// work; an existing file is overwritten, since Files.write truncates by default.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The folder of the prerequisite files as $OSPRECHECK_DEF_FILE$ or $xmlLocation$ names it. */
	private static String precheck() throws Exception {
		// Resolves the /precheck resource through a file URI, so the resource has to be a folder
		// on disk; a resource inside a jar has no file URI and the File constructor rejects it.
		return new File(ResponseFilePasswordPrereqJobsTest.class.getResource("/precheck").toURI()).getPath();
	}

	/** Runs the main of the class with java -cp in the folder; gives what it printed. */
	private static String javaMain(Class<?> main, File dir) throws Exception {
		// The child uses the same java.home and class path, and its working directory is dir, so
		// relative names the main opens resolve inside the test folder; stderr is merged into the
		// captured output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main.getName()).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// The \A delimiter makes the Scanner return the whole stream as one token; with no output
		// at all, hasNext is false and the result is "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String out = s.hasNext() ? s.next() : "";
		// Output is read to the end before waitFor, so a child that fills the pipe cannot block;
		// its exit code is not checked.
		p.waitFor();
		return out;
	}

	/**
	 * Depth-first: each child is added before its own descendants, at any depth.
	 */
	private static List<Component> components(Container c) {
		List<Component> all = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container) {
				all.addAll(components((Container) child));
			}
		}
		return all;
	}

	@Test
	public void responseFileSettingPanelTakesTheChosenOptionAndFile() throws Exception {
		// Sets the UI mode and product name in the host before the panel is built outside the
		// launcher.
		run("INSTALLER_UI=swing", "PRODUCT_NAME=Warehouse");
		new WizardWindow(true);
		ResponseFileSettingPanel panel = new ResponseFileSettingPanel();
		assertTrue(panel.setupUI(new CustomCodePanelProxy()));
		File rsp = new File(tmp.getRoot(), "records/my.rsp");
		// Clicks each radio button whose text starts with "Save" and puts the target path in every
		// text field.
		for (Component c : components(panel)) {
			if (c instanceof JRadioButton && ((JRadioButton) c).getText().startsWith("Save")) {
				((JRadioButton) c).doClick();
			} else if (c instanceof JTextField) {
				((JTextField) c).setText(rsp.getPath());
			}
		}
		assertTrue(panel.okToContinue());
		// The "Save" choice is expected to give option "1", and okToContinue is expected to create
		// the records folder.
		assertEquals("1", var("RESPONSE_FILE_OPTION"));
		assertEquals(rsp.getPath(), var("RESPONSE_FILE_NAME"));
		assertTrue(rsp.getParentFile().isDirectory());
	}

	@Test
	public void aRecordOnlyRunWritesTheFeaturesAndLicenseAndStopsAndTheReplayInstallsThem() throws Exception {
		File rsp = new File(tmp.getRoot(), "rec.rsp");
		// Lists the features as seen by the feature actions; with EXCLUDED_FEATURES=Cubing the
		// recorded list becomes DSW_Main,WHDEV.
		System.setProperty("ia.features", "DSW_Main,WHDEV,Cubing");
		try {
			// Recording run with option 1, ended by AbortInstallation; the abort code 0 shows that
			// this run stops after recording.
			run("INSTALLER_UI=swing", "EXCLUDED_FEATURES=Cubing", "RESPONSE_FILE_OPTION=1", "RESPONSE_FILE_NAME=" + rsp,
					ACTION + "DetachFeaturesFromTree", ACTION + "SelectedFeatureRecordAction",
					ACTION + "LAPVariableRecordAction", ACTION + "ActualResponseFileRecordAction",
					ACTION + "AbortInstallation");
			assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
			List<String> lines = Files.readAllLines(rsp.toPath());
			assertTrue(lines.contains("CUSTOM_CHOSEN_INSTALL_FEATURE_LIST=DSW_Main,WHDEV"));
			assertTrue(lines.contains("LICENSE_ACCEPTED=true"));

			// Replay: the chosen list "Cubing,DSW_Main" comes back as DSW_Main,Cubing, the order
			// of ia.features, and with no RESPONSE_FILE_OPTION given AbortInstallation leaves the
			// abort code null.
			run("CUSTOM_CHOSEN_INSTALL_FEATURE_LIST=Cubing,DSW_Main", ACTION + "DetachFeaturesFromTree",
					ACTION + "AbortInstallation");
			assertEquals("DSW_Main,Cubing", var("CHOSEN_INSTALL_FEATURE_LIST"));
			assertNull(HostProxy.getAbortCode());
		} finally {
			// Cleared so that later tests see no feature list.
			System.clearProperty("ia.features");
		}
	}

	@Test
	public void aResponseFileThatCannotBeWrittenFailsTheRecordingRun() throws Exception {
		// newFile creates a regular file, so the response file's parent is a file rather than a
		// folder and the write has to fail.
		File rsp = new File(tmp.newFile("notAFolder"), "rec.rsp");
		assertEquals(Launcher.FAILED, run("INSTALLER_UI=swing", "RESPONSE_FILE_OPTION=2", "RESPONSE_FILE_NAME=" + rsp,
				ACTION + "ActualResponseFileRecordAction"));
		assertTrue(log().contains("Unable to write response file " + rsp));
	}

	@Test
	public void recordedResponseFileSummaryOnlyLetsTheUserBackWhichRemovesTheFile() throws Exception {
		File rsp = tmp.newFile("PROC_DSW.rsp");
		String summary = PLUGIN + "recordRspFileSummaryPanel.RecordRspFileSummaryPanel";
		// Run headless, the summary panel does not let the run go on, so it fails and the response
		// file stays.
		assertEquals(Launcher.FAILED, run(summary, "RESPONSE_FILE_NAME=" + rsp));
		assertTrue(rsp.exists());
		// With -previous the launcher goes back from the panel, and going back is expected to
		// delete the recorded file.
		run("-previous", summary, "RESPONSE_FILE_NAME=" + rsp);
		assertFalse(rsp.exists());
	}

	@Test
	public void doneOnTheRecordedResponseFileSummaryEndsTheWizard() throws Exception {
		run("INSTALLER_UI=SWING");
		final RecordRspFileSummaryPanel panel = new RecordRspFileSummaryPanel();
		// The window subclass clicks every JButton in the panel once Next visibility is set, by
		// which time the panel's Done button exists.
		WizardWindow window = new WizardWindow(true) {
			public void setNextButtonVisible(boolean visible) {
				super.setNextButtonVisible(visible);
				for (Component c : components(panel)) {
					if (c instanceof JButton) {
						((JButton) c).doClick(); // Done
					}
				}
			}
		};
		// Done is expected to end the wizard as ABORTED with abort code 0.
		assertEquals(WizardWindow.Outcome.ABORTED, window.show(panel, false));
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void commandLineActionTakesTheInstallSettingsFromTheResponseFiles() throws Exception {
		File launch = tmp.newFolder("launch");
		// Package response file: a starred comment line, a new-instance password, and an empty
		// DAS_PASSWORD, which the asserts below turn into DB2INSTANCE_NEWUSER true and
		// DB2DAS_NEWUSER false.
		write(launch, "db2ese.rsp", "* DB2 server\nFILE = /opt/db2\nDB2_COPY_NAME = COPY1\nINSTANCE = inst1\n"
				+ "inst1.NAME = db2inst1\ninst1.PASSWORD = pw\nDAS_PASSWORD =\nDB1.DATABASE_NAME = DWH\n");
		write(launch, "was.rsp", "-OPT installLocation=\"/opt/was\"\n");
		// Profile is pointed at the folder that holds ds.rsp, which is where
		// SS_INSTALL_LOC=/opt/ds comes from.
		Profile.getInstance(write(tmp.getRoot(), "profile/ds.rsp", DS_XML).getParentFile());
		String cli = ACTION + "commandLine.CommandLineAction";
		// The file names are relative and resolved against INSTALLER_LAUNCH_DIR.
		String[] files = { "INSTALLER_LAUNCH_DIR=" + launch, "ese=db2ese.rsp", "was=was.rsp" };

		// BUNDLED_WAS_COPY_LOCATION matches the installLocation in was.rsp, so the package, WAS
		// and DS modes are all accepted.
		run(cli, files[0], files[1], files[2], "BUNDLED_WAS_COPY_LOCATION=/opt/was");
		assertEquals("ESE,WAS,DS", var("COMMAND_LINE_MODE"));
		assertEquals("/opt/db2", var("DB2_COPY_LOCATION"));
		assertEquals("DWH", var("DATABASE_NAME"));
		assertEquals("db2inst1", var("DB2INSTANCE_NAME"));
		assertEquals("true", var("DB2INSTANCE_NEWUSER"));
		assertEquals("false", var("DB2DAS_NEWUSER"));
		assertEquals("/opt/was", var("was.installLocation"));
		assertEquals("/opt/ds", var("SS_INSTALL_LOC"));

		// a response file that puts WAS elsewhere than the bundled copy stops the command line install
		run(cli, files[0], files[1], files[2], "BUNDLED_WAS_COPY_LOCATION=/opt/other");
		// On a mismatch the message is set and COMMAND_LINE_MODE is emptied, so no command line
		// install follows.
		assertEquals(Messages.getFormatted("CommandLine.IncorrectBundledWAS"), var("VALIDATION_MESSAGE"));
		assertEquals("", var("COMMAND_LINE_MODE"));
	}

	@Test
	public void dsRspFileMainReadsTheFileItNames() throws Exception {
		// On a Unix host the backslash is an ordinary name character, so this makes one file whose
		// name is literally d:\responsefile.xml in the child's working directory.
		write(tmp.getRoot(), "d:\\responsefile.xml", DS_XML);
		assertEquals("2", javaMain(DSRspFile.class, tmp.getRoot()).trim());
	}

	@Test
	public void passwordsAreEncryptedInTheWizardRecordedAndDecryptedInASilentReplay() throws Exception {
		// main runs in-process before the password actions run.
		PasswordEntryParser.main(new String[0]);
		File rsp = new File(tmp.getRoot(), "pw.rsp");
		// Encryption actions and maskers run first, and the recorder runs last, after the values
		// have been encrypted.
		run("INSTALLER_UI=swing", "DB2INSTANCE_PASSWORD=secret", "WAS_SECURITY_PASSWORD=was", "RESPONSE_FILE_OPTION=2",
				"RESPONSE_FILE_NAME=" + rsp, ACTION + "SecurityEncryptionCenter2",
				"com.ibm.infosphere.install.product.plugin.passwordMask2.Masker2", ACTION + "WASSecurityEncryption",
				ACTION + "SecurityEncryptionCenter", "com.ibm.infosphere.install.product.plugin.passwordMask.Masker",
				ACTION + "ActualResponseFileRecordAction");
		String db2 = var("DB2INSTANCE_PASSWORD");
		String was = var("WAS_SECURITY_PASSWORD");
		// Each password variable now holds text that CryptUtils decrypts back to the value
		// entered, and the _TEMP copy holds the same encrypted text.
		assertEquals("secret", CryptUtils.decryptString(db2));
		assertEquals(db2, var("DB2INSTANCE_PASSWORD_TEMP"));
		assertEquals("was", CryptUtils.decryptString(was));
		assertEquals(was, var("WAS_SECURITY_PASSWORD_TEMP"));
		assertTrue(Files.readAllLines(rsp.toPath()).contains("WAS_SECURITY_PASSWORD.encrypted=true"));

		// replayed headless with the launcher's own run mode
		run("DB2INSTANCE_PASSWORD=" + db2, "DB2INSTANCE_PASSWORD.encrypted=true", ACTION + "SecurityEncryptionCenter2");
		assertEquals("secret", var("DB2INSTANCE_PASSWORD"));
		run("INSTALLER_UI=SILENT", "WAS_SECURITY_PASSWORD=" + was, "WAS_SECURITY_PASSWORD.encrypted=true",
				ACTION + "SecurityEncryptionCenter");
		assertEquals("was", var("WAS_SECURITY_PASSWORD"));
	}

	@Test
	public void aSilentPasswordMarkedEncryptedThatCannotBeDecryptedFailsTheAction() throws Exception {
		// The plain text "was" is marked as encrypted but cannot be decrypted, so the silent
		// action fails the run.
		assertEquals(Launcher.FAILED, run("INSTALLER_UI=SILENT", "WAS_SECURITY_PASSWORD=was", "WAS_SECURITY_PASSWORD.encrypted=true",
				ACTION + "SecurityEncryptionCenter"));
	}

	@Test
	public void prereqCheckPanelShowsOnlyAFailedCheckAndKeepsNextDisabled() throws Exception {
		String panel = PLUGIN + "prereqCheckPanel.PrereqCheckPanel";
		// The host's own kernel version is expected to pass; the checks below set os.version to
		// choose the case.
		assertEquals(0, run(panel, "xmlLocation=" + precheck()));
		assertTrue(log().contains("The operating system prerequisite check passed."));
		String version = System.getProperty("os.version");
		try {
			System.setProperty("os.version", "2.4.21");
			// Kernel 2.4.21 is reported by its first two parts, 2.4, in the failure message, and
			// DS_IGNORE_OSPREREQ=TRUE lets the same run succeed.
			assertEquals(Launcher.FAILED, run(panel, "xmlLocation=" + precheck()));
			assertTrue(log().contains("The version 2.4 of the operating system Linux is not supported."));
			assertEquals(0, run(panel, "xmlLocation=" + precheck(), "DS_IGNORE_OSPREREQ=TRUE"));
		} finally {
			System.setProperty("os.version", version);
		}
	}

	@Test
	public void silentValidationPassesASupportedSystemAndAbortsOnAnUnsupportedOne() throws Throwable {
		String validation = ACTION + "SilentValidationForOSPrereqCheckPanel";
		String defs = "OSPRECHECK_DEF_FILE=" + precheck();
		run(validation, defs);
		assertNull(HostProxy.getAbortCode());
		// With no features chosen, the server image is assumed.
		assertEquals("true", var("Image.isServer"));
		String version = System.getProperty("os.version");
		try {
			// kernel 2.6: enough for the client image, too old for the server image
			System.setProperty("os.version", "2.6.32");
			// Client features alone pass on kernel 2.6.32; the server image fails with abort code
			// 1 unless DS_IGNORE_OSPREREQ is TRUE.
			run(validation, defs, "CHOSEN_INSTALL_FEATURE_LIST=DSW_Main,WHDEV");
			assertNull(HostProxy.getAbortCode());
			run(validation, defs);
			assertEquals(Integer.valueOf(1), HostProxy.getAbortCode());
			run(validation, defs, "DS_IGNORE_OSPREREQ=TRUE");
			assertNull(HostProxy.getAbortCode());
			// each plugin checks against its own file
			LinuxPrereqCheckPlugin client = new LinuxPrereqCheckPlugin(new File(precheck(), "warehouse_prereq_client.xml").getPath());
			assertFalse(new LinuxPrereqCheckPlugin(new File(precheck(), "warehouse_prereq_server.xml").getPath()).getFlag());
			assertTrue(client.getFlag());
		} finally {
			System.setProperty("os.version", version);
		}
	}

	@Test
	public void prereqMainsTellTheArchitectureAndCheckAWindowsPrereqFile() throws Exception {
		// The child's printed architecture has to equal the in-process value.
		assertEquals(CheckingArch.getArchitecture(), javaMain(CheckingArch.class, tmp.getRoot()).trim());
		// newFolder("D:") makes a folder literally named D: in the child's working directory, and
		// the Windows plugin main reads db2w_prereq.xml from there; the server definitions give
		// the unsupported-system message.
		Files.copy(new File(precheck(), "warehouse_prereq_server.xml").toPath(),
				new File(tmp.newFolder("D:"), "db2w_prereq.xml").toPath());
		String out = javaMain(WindowsPrereqCheckPlugin.class, tmp.getRoot());
		assertTrue(out, out.contains("is not supported. The supported operating systems are:<br>Windows Server 2003, Windows Server 2008"));
	}
}
