/*
 * The application server wizard actions and plug-ins run through Launcher.run after InitEnvAction.
 * USER_HOME is the temporary folder, so the installation registry that copies() writes under
 * .ibm/.nif is the one the actions read. The tests check the variables and abort codes the host
 * records. WebSphereInfo, WASSelectionCorePanel.isVersionValid and WASProfileDetection are also
 * called directly. The security test installs a server with the install program under MEDIA and
 * creates profile AppSrv01 before running WasSecurity.
 */
package com.ibm.infosphere.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.util.WASProfileDetection;
import com.ibm.infosphere.install.util.WebSphereInfo;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate.Status;
import com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel.WASSelectionCorePanel;
import com.zerog.ia.api.pub.HostProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;

/**
 * The application server jobs, each run through the launcher after InitEnvAction: the copies are
 * found through the installation registry of $USER_HOME$ and the server's programs are the
 * stand-ins of stubs/bin/WAS, installed into a copy by their own installer.
 */
public class AppServerJobsTest {

	/**
	 * A prefixes wizard action classes and C common plug-in classes; AppServerSetupJobsTest
	 * imports both.
	 */
	static final String A = "com.ibm.infosphere.install.wizard.action.", C = "com.ibm.infosphere.install.product.plugin.common.";
	/**
	 * Resolved against user.dir, so the tests have to start in a folder whose sibling
	 * stubs/bin/WAS holds the install program.
	 */
	static final File MEDIA = new File(System.getProperty("user.dir"), "../stubs/bin/WAS");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path of the temporary folder, set again before each test because the rule makes a new folder
	 * per test.
	 */
	String r;

	@Before
	public void root() {
		r = tmp.getRoot().getPath();
	}

	/**
	 * Every run fixes the log at i.log, USER_INSTALL_DIR at prod, a non-admin user and USER_HOME
	 * at the temporary folder. It returns the launcher's code: 0, or Launcher.FAILED when an
	 * action fails.
	 */
	int run(String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(A + "InitEnvAction", "log=" + r + "/i.log",
				"USER_INSTALL_DIR=" + r + "/prod", "User.isAdmin=false", "USER_HOME=" + r));
		all.addAll(Arrays.asList(args));
		return Launcher.run(all.toArray(new String[0]));
	}

	static String var(String name) {
		// Variables may hold non-strings, so the value is turned into text; an unset one gives
		// null.
		Object value = HostProxy.getVariables().get(name);
		return value == null ? null : value.toString();
	}

	static void write(File f, String text) throws Exception {
		// Parent folders are created first, so callers can write deep paths such as
		// was/properties/profileRegistry.xml.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A copy of the given version in $R/<name>, recorded in the installation registry with the given entries. */
	void copies(String... nameAndVersion) throws Exception {
		StringBuilder registry = new StringBuilder("<nif-registry>");
		for (int i = 0; i < nameAndVersion.length; i += 2) {
			if (nameAndVersion[i + 1] != null) {
				write(new File(r, nameAndVersion[i] + "/properties/version/WAS.product"), "<product name='WAS'><id>BASE</id><version>"
						+ nameAndVersion[i + 1] + "</version></product>");
			}
			registry.append("<product name='WAS' installLocation='" + r + "/" + nameAndVersion[i] + "'/>");
		}
		write(new File(r, ".ibm/.nif/.nifregistry"), registry + "</nif-registry>");
	}

	static int exec(File dir, String... cmd) throws Exception {
		// Runs a command in dir with the test's own console, and waits for its exit code.
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor();
	}

	@Test
	public void copiesAreFoundWithTheirVersionsAndThePanelRatesThem() throws Exception {
		// The copy named removed is registered but has no product file, so only two copies are
		// found.
		copies("was7", "7.0.0.5", "was61", "6.1.0.9", "removed", null);
		assertEquals(0, run(A + "WASSelectionPanelWizardAction", "com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel.WASSelectionPanel",
				"INSTALLER_UI=swing"));
		CopyInfo[] found = (CopyInfo[]) HostProxy.getVariables().get("RETRIEVED_WAS_COPIES");
		assertEquals(2, found.length);
		assertEquals(r + "/was7", found[0].getLocation());
		assertEquals("7.0.0.5", found[0].getVersion());
		assertEquals(Status.AVAILABLE, found[0].getStatus());
		assertEquals("6.1.0.9", found[1].getVersion());
		assertEquals(Status.UNSUPPORTEDCOPY, found[1].getStatus());
		// Next without a choice: a new copy in the product's folder
		assertEquals(r + "/prod/appServer", var("was.installLocation"));
		assertEquals("false", var("was.installed"));
		assertEquals("false", var("CURRENT_INSTANCE_BUNDLED_FOR_WAS"));
	}

	@Test
	public void validationTakesASupportedCopyAndStopsAtATooOldOne() throws Exception {
		copies("was7", "7.0.0.5", "was61", "6.1.0.9");
		// A supported copy is taken: no abort, and its version is recorded.
		run(A + "WASSelectionPanelWizardAction", A + "ValidationForWASSelectionPanel", "was.installLocation=" + r + "/was7");
		assertNull(HostProxy.getAbortCode());
		assertEquals("true", var("was.installed"));
		assertEquals("7.0.0.5", var("was.version"));

		assertEquals(0, run(A + "WASSelectionPanelWizardAction", A + "ValidationForWASSelectionPanel", "was.installLocation=" + r + "/was61"));
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void profileDetectionStopsASilentInstallOnAnUnregisteredProfileFolder() throws Exception {
		// AppSrv01 is registered in profileRegistry.xml, so it counts as existing and nothing
		// stops.
		write(new File(r, "was/properties/profileRegistry.xml"), "<profiles><profile name='AppSrv01' path='" + r + "/was/profiles/AppSrv01'/></profiles>");
		run(A + "WASProfileDetectionWizardAction", "was.installLocation=" + r + "/was");
		assertEquals("true", var("PROFILE_APPSRV01_EXISTED"));
		assertNull(HostProxy.getAbortCode());

		// This folder holds a profile directory but no registry entry, which gives a conflict
		// message and abort code 0.
		new File(r, "other/profiles/AppSrv01").mkdirs();
		run(A + "WASProfileDetectionWizardAction", "was.installLocation=" + r + "/other");
		assertEquals("false", var("PROFILE_APPSRV01_EXISTED"));
		assertTrue(var("APPSRV01_PROFILE_FOLDER_CONFLICT_MESSAGE").contains(r + "/other/profiles/AppSrv01"));
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void securityStartsTheServerOrSetsSecurityAndRestartsIt() throws Exception {
		// The response file accepts the licence and installs into r/was; a profile AppSrv01 is
		// then created from the default template.
		write(new File(r, "was.rsp"), "-OPT silentInstallLicenseAcceptance=\"true\"\n-OPT installLocation=\"" + r + "/was\"\n");
		assertEquals(0, exec(MEDIA, MEDIA + "/install", "-options", r + "/was.rsp", "-silent"));
		assertEquals(0, exec(tmp.getRoot(), r + "/was/bin/manageprofiles.sh", "-create", "-profileName", "AppSrv01", "-profilePath",
				r + "/was/profiles/AppSrv01", "-templatePath", r + "/was/profileTemplates/default"));
		write(new File(r, "security.py"), "AdminTask.setAdminActiveSecuritySettings('-enableGlobalSecurity true')\n");
		// Arguments shared by the three WasSecurity runs; each adds startWASOnly.
		String[] security = { C + "wasSecurity.WasSecurity", "wasLocation=" + r + "/was", "appName=console", "serverName=server1",
				"securityScript=" + r + "/security.py", "roleName=admin", "userName=root" };
		File pid = new File(r, "was/profiles/AppSrv01/logs/server1/server1.pid");

		// startWASOnly=true only starts server1, which leaves a pid file behind.
		assertEquals(0, run(concat(security, "startWASOnly=true")));
		assertTrue(pid.exists());
		// startWASOnly=false runs the script through wsadmin with app, server, role and user in
		// that order. It then stops the server (stopServer.log) and starts it again (pid file
		// present).
		assertEquals(0, run(concat(security, "startWASOnly=false")));
		assertTrue(pid.exists());
		String trace = new String(Files.readAllBytes(new File(r, "was/profiles/AppSrv01/logs/wsadmin.traceout").toPath()));
		assertTrue(trace.contains(r + "/security.py console server1 admin root"));
		assertTrue(new File(r, "was/profiles/AppSrv01/logs/server1/stopServer.log").exists());

		// startServer.sh refuses a running server (exit code 255): the action fails
		assertEquals(Launcher.FAILED, run(concat(security, "startWASOnly=true")));
		assertTrue(new String(Files.readAllBytes(new File(r, "i.log").toPath())).contains("Unable to start WAS, rc=255"));
	}

	/**
	 * Appends b after a into a new array.
	 */
	static String[] concat(String[] a, String... b) {
		List<String> all = new ArrayList<String>(Arrays.asList(a));
		all.addAll(Arrays.asList(b));
		return all.toArray(new String[0]);
	}

	@Test
	public void userValidatorChecksTheSecurityUser() throws Exception {
		// The static field file of EtcPasswdUnix is pointed at r/passwd by reflection, so user
		// lookups read the test's file. The field keeps that value for later tests in the same
		// JVM.
		Field users = Class.forName("com.ibm.infosphere.install.util.EtcPasswdUnix").getDeclaredField("file");
		users.setAccessible(true);
		users.set(null, new File(r, "passwd"));
		write(new File(r, "passwd"), "wasadmin:x:1001:1001::/home/wasadmin:/bin/sh\n");
		run(A + "UserValidator", "WAS_SECURITY_USER=wasadmin", "INSTALLER_UI=swing");
		// A known user gives an empty result. An unknown one gives a message and, in the swing UI,
		// no abort; in silent mode it aborts with code 0.
		assertEquals("", var("USER_VALIDATION_RESULT"));
		run(A + "UserValidator", "WAS_SECURITY_USER=no-such-user", "INSTALLER_UI=swing");
		assertEquals("The user no-such-user does not exist.", var("USER_VALIDATION_RESULT"));
		assertNull(HostProxy.getAbortCode());
		run(A + "UserValidator", "WAS_SECURITY_USER=no-such-user", "INSTALLER_UI=SILENT");
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void productFileVersionsAreFormattedAndCompared() throws Exception {
		copies("a", "7.0", "b", " 6.1.0.100 ");
		assertEquals("7.0.0.0", WebSphereInfo.getInstance(r + "/a").getFormattedVersion());
		assertEquals("6.1.0.100", WebSphereInfo.getInstance(r + "/b").getFormattedVersion());
		assertEquals("", WebSphereInfo.getInstance(r + "/none").getFormattedVersion());
		String[] supported = { "6.1.0.23", "6.1.0.100", "6.2", "7.0.0.3", "8.0" };
		String[] unsupported = { "", "6.1.0.22", "6.0.2.9", "7.0.0.0", "7.0.0.2" };
		assertArrayEquals(new boolean[] { true, true, true, true, true }, valid(supported));
		assertArrayEquals(new boolean[] { false, false, false, false, false }, valid(unsupported));
	}

	static boolean[] valid(String[] versions) {
		// Each version is wrapped in a new CopyInfo, because isVersionValid takes a copy.
		boolean[] valid = new boolean[versions.length];
		for (int i = 0; i < versions.length; i++) {
			CopyInfo copy = new CopyInfo();
			copy.setVersion(versions[i]);
			valid[i] = WASSelectionCorePanel.isVersionValid(copy);
		}
		return valid;
	}

	@Test
	public void aProfileExistsOnlyInTheProfileRegistry() throws Exception {
		// Existence comes from the registry alone: AppSrv02 is registered at a path that does not
		// exist, while AppSrv01's folder exists but is not registered.
		write(new File(r, "was/properties/profileRegistry.xml"), "<profiles><profile name='AppSrv02' path='" + r + "/p'/></profiles>");
		new File(r, "was/profiles/AppSrv01").mkdirs();
		assertTrue(new WASProfileDetection(r + "/was").isProfileExisted("AppSrv02"));
		assertFalse(new WASProfileDetection(r + "/was").isProfileExisted("AppSrv01"));
	}
}
