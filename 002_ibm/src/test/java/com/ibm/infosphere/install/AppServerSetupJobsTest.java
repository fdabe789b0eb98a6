/*
 * SetupWasAction, CreateWasProfile and WasAppDeployment run through Launcher.run after
 * InitEnvAction, both forward and with -uninstall. They act on a server installed under the
 * temporary folder by the install program in AppServerJobsTest.MEDIA. The tests check the files,
 * logs and exit codes left behind. setup writes the response file and installs, so the profile and
 * deployment tests call it first.
 */
package com.ibm.infosphere.install;

import static com.ibm.infosphere.install.AppServerJobsTest.A;
import static com.ibm.infosphere.install.AppServerJobsTest.C;
import static com.ibm.infosphere.install.AppServerJobsTest.var;
import static com.ibm.infosphere.install.AppServerJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.util.WASProfileDetection;

import java.io.File;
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
 * The application server's set-up jobs through the launcher: the installer of stubs/bin/WAS
 * ($command4Install$/WAS/install) installs a copy, whose manageprofiles.sh, wsadmin.sh and
 * uninstaller the jobs run.
 */
public class AppServerSetupJobsTest {

	/**
	 * Package prefix of the server installation plug-ins.
	 */
	static final String WAS = "com.ibm.infosphere.install.product.plugin.appServer.installation.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String r;

	@Before
	public void root() {
		r = tmp.getRoot().getPath();
	}

	/**
	 * Unlike AppServerJobsTest.run, this sets neither USER_HOME nor User.isAdmin.
	 */
	int run(String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(A + "InitEnvAction", "log=" + r + "/i.log",
				"USER_INSTALL_DIR=" + r + "/prod"));
		all.addAll(Arrays.asList(args));
		return Launcher.run(all.toArray(new String[0]));
	}

	/**
	 * Reads a file under the temporary folder as UTF-8 text.
	 */
	String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(r, path).toPath()), StandardCharsets.UTF_8);
	}

	int setup(String... options) throws Exception {
		// Every response file installs into r/was, followed by each given option on its own line.
		// command4Install is the parent of MEDIA, the folder that holds WAS.
		write(new File(r, "was.rsp"), "-OPT installLocation=\"" + r + "/was\"\n" + String.join("\n", options) + "\n");
		return run(WAS + "setupWasAction.SetupWasAction", "command4Install=" + AppServerJobsTest.MEDIA.getParent(),
				"responseFile=" + r + "/was.rsp", "was.installLocation=" + r + "/was", "command4Uninstall=" + r + "/was",
				"productName=WebSphere Application Server", "productVersion=7.0.0.3");
	}

	@Test
	public void serverIsInstalledWithTheResponseFileAndUninstalled() throws Exception {
		// With the licence accepted, the install leaves an executable manageprofiles.sh and a
		// success line in both logs.
		assertEquals(0, setup("-OPT silentInstallLicenseAcceptance=\"true\""));
		assertTrue(new File(r, "was/bin/manageprofiles.sh").canExecute());
		assertTrue(read("was/logs/install/log.txt").contains("ISMPLogSuccessMessageAction, msg1, INSTCONFSUCCESS"));
		assertTrue(read("i.log").contains("WebSphere Application Server was installed successfully."));

		// the uninstallation knows the uninstaller only from what the installation kept
		assertEquals(0, Launcher.run(new String[] { "-uninstall", A + "InitEnvAction", "log=" + r + "/i.log",
				"USER_INSTALL_DIR=" + r + "/prod", WAS + "setupWasAction.SetupWasAction" }));
		assertFalse(new File(r, "was/bin").exists());
		assertTrue(read("was/logs/uninstall/log.txt").contains("INSTCONFSUCCESS"));
	}

	@Test
	public void aRefusedInstallationFailsTheAction() throws Exception {
		// the installer stand-in refuses without the licence acceptance: exit code 1
		assertEquals(Launcher.FAILED, setup("-OPT silentInstallLicenseAcceptance=\"false\""));
		assertTrue(read("was/logs/install/log.txt").contains("INSTCONFFAILED"));
		assertTrue(read("i.log").contains("The WebSphere Application Server installation failed. See the log file " + r
				+ "/was/logs/install/log.txt"));
	}

	@Test
	public void profileIsCreatedOnceAndKeptAtUninstallation() throws Exception {
		setup("-OPT silentInstallLicenseAcceptance=\"true\"");
		String[] create = { WAS + "createWasProfileAction.CreateWasProfile", "wasInstallLocation=" + r + "/was", "profileName=AppSrv01",
				"profilePath=" + r + "/was/profiles/AppSrv01" };
		// The first create succeeds; a second create for the same name fails and leaves
		// INSTCONFFAILED in AppSrv01_create.log.
		assertEquals(0, run(create));
		assertTrue(new WASProfileDetection(r + "/was").isProfileExisted("AppSrv01"));
		assertTrue(new File(r, "was/profiles/AppSrv01/bin/wsadmin.sh").canExecute());
		assertTrue(read("i.log").contains("The WebSphere profile AppSrv01 was created successfully."));

		assertEquals(Launcher.FAILED, run(create));
		assertTrue(read("was/logs/manageprofiles/AppSrv01_create.log").contains("INSTCONFFAILED"));

		// Uninstalling CreateWasProfile leaves the profile's files in place.
		assertEquals(0, run(concat("-uninstall", create)));
		assertTrue(new File(r, "was/profiles/AppSrv01/bin").exists());
	}

	/**
	 * Puts first ahead of rest, e.g. -uninstall before the class name.
	 */
	static String[] concat(String first, String[] rest) {
		List<String> all = new ArrayList<String>(Arrays.asList(rest));
		all.add(0, first);
		return all.toArray(new String[0]);
	}

	@Test
	public void applicationIsDeployedWithWsadminAndRemoved() throws Exception {
		setup("-OPT silentInstallLicenseAcceptance=\"true\"");
		run(WAS + "createWasProfileAction.CreateWasProfile", "wasInstallLocation=" + r + "/was", "profileName=AppSrv01",
				"profilePath=" + r + "/was/profiles/AppSrv01");
		// All three scripts print the cell name, so the same content serves install, uninstall and
		// cell lookup.
		for (String script : new String[] { "deploy.py", "undeploy.py", "cell.py" }) {
			write(new File(r, script), "print AdminControl.getCell()\n");
		}
		String deployment = C + "wasAppDeployment.WasAppDeployment";
		assertEquals(0, run(deployment, "wasLocation=" + r + "/was", "webAppLocation=" + r + "/console.war", "appName=console",
				"logFile=" + r + "/deploy.trace", "productName=Console", "installScript=" + r + "/deploy.py", "uninstallScript="
						+ r + "/undeploy.py", "getCellScript=" + r + "/cell.py", "serverName=server1", "contextRoot=/console"));
		// The cell name comes from running cell.py; the trace records deploy.py with the war, app
		// name, server and context root in that order.
		assertTrue(var("WAS_CELL_NAME").matches(".+Node01Cell"));
		assertTrue(read("deploy.trace").contains("-f " + r + "/deploy.py " + r + "/console.war console server1 /console"));

		// The uninstall run passes no variables, yet undeploy.py is called with the app name
		// console.
		assertEquals(0, run("-uninstall", deployment));
		assertTrue(read("deploy.trace").contains("-f " + r + "/undeploy.py console"));

		// wsadmin fails on a missing script (exit code 105): the deployment fails
		assertEquals(Launcher.FAILED, run(deployment, "wasLocation=" + r + "/was", "webAppLocation=" + r + "/console.war", "appName=console",
				"logFile=" + r + "/deploy.trace", "productName=Console", "installScript=" + r + "/missing.py", "uninstallScript="
						+ r + "/undeploy.py", "getCellScript=" + r + "/cell.py", "serverName=server1", "contextRoot=/console"));
	}
}
