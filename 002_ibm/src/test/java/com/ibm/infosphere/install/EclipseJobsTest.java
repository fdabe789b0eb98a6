/*
 * Tests the Installation Manager and Eclipse package jobs from start to finish. Each test builds a
 * throwaway installation image in a temporary folder, runs chains of jobs through the launcher,
 * and then checks the host variables and files they leave behind. image() lays out the image: a
 * copied Installation Manager kit, a silent-install ini aimed at the temporary registry, a
 * DSWEclipse offering with one properties file and three feature jars, and two placeholder
 * response files. run() puts InitEnvAction and a fixed non-administrator environment before every
 * job list, and the tests rely on later NAME=value arguments taking effect over those defaults.
 * read() swaps the temporary root for $R so assertions can spell paths literally.
 */
package com.ibm.infosphere.install;

import static com.ibm.infosphere.install.AppServerJobsTest.var;
import static com.ibm.infosphere.install.AppServerJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel.ExtendEclipsePanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;
import stubs.launcher.WizardWindow;

/**
 * The Installation Manager and Eclipse package jobs, each run through the launcher after
 * InitEnvAction as a user who is no administrator (registry $USER_HOME$/var/ibm/InstallationManager).
 * The installation image $EXTRACTOR_DIR$ holds the Installation Manager kit of
 * stubs/bin/InstallationManager and the package's repository DSWEclipse; $TEMP_DIR$/DSWEclipse
 * holds the package's response files.
 */
public class EclipseJobsTest {

	/**
	 * Package prefixes joined to a simple class name to form the class argument that the launcher
	 * expects.
	 */
	static final String A = "com.ibm.infosphere.install.wizard.action.", P = "com.ibm.infosphere.install.wizard.plugin.";
	/**
	 * Profile id that the edited response files and the registry use for the package group;
	 * EXISTING_PKGS and PROFILE_ID are compared against it.
	 */
	static final String PKG = "IBM Software Delivery Platform";

	/**
	 * A new folder per test, so each test starts with no registry, no installed manager and
	 * untouched response files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * r is the temporary root, which run() also passes as USER_HOME, so registry is the
	 * $USER_HOME$/var/ibm/InstallationManager location the jobs compute.
	 */
	String r, registry;

	@Before
	public void image() throws Exception {
		r = tmp.getRoot().getPath();
		registry = r + "/var/ibm/InstallationManager";
		Path kit = new File(r, "image/InstallationManager").toPath();
		// The stub kit is found relative to the working directory, so the tests must run from the
		// module folder next to stubs.
		Path stubs = new File(System.getProperty("user.dir"), "../stubs/bin/InstallationManager").toPath();
		// Only the parent is created: Files.walk yields the stubs root first and visits
		// directories before their contents, so copying that root creates kit itself and each
		// subfolder exists before its files are copied.
		kit.getParent().toFile().mkdirs();
		try (Stream<Path> files = Files.walk(stubs)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// COPY_ATTRIBUTES keeps file permissions such as the execute bit of the stub
				// programs.
				Files.copy(f, kit.resolve(stubs.relativize(f).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		// -dataLocation sends the silent install's registry to the temporary registry, and
		// -installationDirectory yields the r/IM/eclipse location that DetectIim later reports as
		// IIM_LOCATION.
		write(kit.resolve("user-silent-install.ini").toFile(), "-silent\n-input\ninstall.xml\n-dataLocation\n" + registry
				+ "\n-installationDirectory\n" + r + "/IM/eclipse\n");
		String offering = "image/DSWEclipse/Offerings/com.ibm.dwe.ds_9.7.0/";
		// The repository's only marker file; aFailedPackageInstallationIsAFatalError deletes it to
		// make the package install fail.
		write(new File(r, "image/DSWEclipse/repository.config"), "LayoutPolicy=Composite\n");
		write(new File(r, offering + "com.ibm.dwb.core/dstdio.properties"), "version=9.7\n");
		// One jar per SQW feature, so the installed product can be checked for a feature-specific
		// file such as sqw_zsupport.jar.
		for (String feature : new String[] { "sqw_common", "sqw_runtime", "sqw_zsupport" }) {
			write(new File(r, offering + feature + "/plugins/" + feature + ".jar"), "");
		}
		// Templates whose every value is a placeholder 'x'; EditIimRspFile rewrites them, and the
		// rewritten attributes come back in double quotes.
		write(new File(r, "tmp/DSWEclipse/responsefile.xml"), "<agent-input><server><repository location='x'/></server>"
				+ "<profile id='x' installLocation='x'><data key='eclipseLocation' value='x'/><data key='cic.selector.nl' value='x'/>"
				+ "</profile><install><offering id='com.ibm.dwe.ds' profile='x' features='x'/></install>"
				+ "<preference name='com.ibm.cic.common.core.preferences.eclipseCache' value='x'/></agent-input>");
		write(new File(r, "tmp/DSWEclipse/uninstrspfile.xml"), "<agent-input><server><repository location='x'/></server>"
				+ "<uninstall><offering id='com.ibm.dwe.ds' profile='x'/></uninstall>"
				+ "<preference name='com.ibm.cic.common.core.preferences.eclipseCache' value='x'/></agent-input>");
	}

	int run(String... args) throws Exception {
		// InitEnvAction must come first. The defaults select two features (DSW_Main, SQW_Z) and
		// locale de, which becomes the "en,de" language selector in the edited response file.
		List<String> all = new ArrayList<String>(Arrays.asList(A + "InitEnvAction", "log=" + r + "/i.log",
				"USER_INSTALL_DIR=" + r + "/prod", "User.isAdmin=false", "USER_HOME=" + r, "EXTRACTOR_DIR=" + r + "/image",
				"TEMP_DIR=" + r + "/tmp", "CHOSEN_INSTALL_FEATURE_LIST=DSW_Main,SQW_Z", "INSTALLER_LOCALE=de"));
		all.addAll(Arrays.asList(args));
		// Returns the launcher's exit code; tests compare it with 0 or Launcher.FAILED.
		return Launcher.run(all.toArray(new String[0]));
	}


	String read(String path) throws Exception {
		// Replacing the temporary root with $R makes paths inside the file independent of where
		// the test runs.
		return new String(Files.readAllBytes(new File(r, path).toPath()), StandardCharsets.UTF_8).replace(r, "$R");
	}

	@Test
	public void installationManagerIsRequiredThenInstalledAndFound() throws Exception {
		// On a fresh registry the manager is reported as required and no location is set.
		run(A + "DetectIim");
		assertEquals("true", var("IM_REQUIRED"));
		assertNull(var("IIM_LOCATION"));

		// One run installs the manager and detects it. A new manager with no packages gives
		// EXISTING_PKGS as an empty string rather than unset, and FIRST_PROD_INSTALLED as true.
		run(A + "InstallIM", A + "DetectIim");
		assertEquals("0", var("CC_EXIT_CODE"));
		assertEquals(r + "/IM/eclipse", var("IIM_LOCATION"));
		assertEquals(registry, var("IM_REGISTRY_PATH"));
		assertEquals("true", var("FIRST_PROD_INSTALLED"));
		assertEquals("", var("EXISTING_PKGS"));
		assertTrue(new File(r, "IM/eclipse/IBMIM").canExecute());
	}

	@Test
	public void thePackageIsInstalledWithTheEditedResponseFileAndRemoved() throws Exception {
		// Full install chain. On success ECLIPSEPKG_INSTALL_SUCCESS stays unset, and the product
		// lands in prod/ds.
		run(A + "InstallIM", A + "DetectIim", A + "EditIimRspFile", A + "InstallEclipseFeatures", "ECLIPSE_SHARED_DIR=" + r + "/shared");
		assertNull(var("ECLIPSEPKG_INSTALL_SUCCESS"));
		assertTrue(new File(r, "shared").isDirectory());
		assertTrue(new File(r, "prod/ds/dstdio.properties").isFile());
		assertTrue(new File(r, "prod/ds/plugins/sqw_zsupport.jar").isFile());
		assertEquals(r + "/prod/ds", var("DSTDIO_INSTALL_LOC"));

		// the next run finds the package in its own folder: a modification
		run(A + "DetectIim");
		// EXISTING_PKGS lists id,location pairs, each followed by a comma, so one package ends
		// with a trailing comma.
		assertEquals(PKG + "," + r + "/prod/ds,", var("EXISTING_PKGS"));
		assertEquals(r + "/shared", var("ECLIPSE_SHARED_DIR"));
		assertEquals("true", var("MODIFY"));
		assertEquals(PKG, var("PROFILE_ID"));

		// The uninstall reads its response file from the product folder, so it is copied there;
		// prod/DSWEclipse is created only so the test can see the uninstall remove it.
		Files.copy(new File(r, "tmp/DSWEclipse/uninstrspfile.xml").toPath(), new File(r, "prod/ds/uninstrspfile.xml").toPath());
		new File(r, "prod/DSWEclipse").mkdirs();
		// -uninstall goes before InitEnvAction, and the manager location is passed explicitly.
		run("-uninstall", A + "InstallEclipseFeatures", "IIM_LOCATION=" + r + "/IM/eclipse");
		assertEquals("SUCCESS", var("ECLIPSEPKG_UNINST_SUCCESS"));
		assertFalse(new File(r, "prod/ds/dstdio.properties").exists());
		assertFalse(new File(r, "prod/DSWEclipse").exists());
		assertFalse(read("var/ibm/InstallationManager/installRegistry.xml").contains(PKG));
	}

	@Test
	public void theResponseFilesAreEditedForTheChosenFeaturesAndFolders() throws Exception {
		// SHELLSHARE=false: the profile and install location come from PKG and r/prod/ds, not from
		// SS_INSTALL_LOC.
		run(A + "EditIimRspFile", "ECLIPSE_SHARED_DIR=" + r + "/shared", "SHELLSHARE=false");
		String install = read("tmp/DSWEclipse/responsefile.xml");
		assertTrue(install, install.contains("<repository location=\"$R/image/DSWEclipse\"/>"));
		assertTrue(install.contains("<profile id=\"" + PKG + "\" installLocation=\"$R/prod/ds\">"));
		assertTrue(install.contains("<data key=\"eclipseLocation\" value=\"$R/prod/ds\"/><data key=\"cic.selector.nl\" value=\"en,de\"/>"));
		// DSW_Main expands to com.ibm.dwb.core,sqw_common,sqw_runtime and SQW_Z to sqw_zsupport,
		// joined in the order chosen; the offering's attributes come out alphabetically (features,
		// id, profile).
		assertTrue(install.contains("features=\"com.ibm.dwb.core,sqw_common,sqw_runtime,sqw_zsupport\" id=\"com.ibm.dwe.ds\" profile=\"" + PKG + "\""));
		assertTrue(install.contains("name=\"com.ibm.cic.common.core.preferences.eclipseCache\" value=\"$R/shared\""));
		String uninstall = read("tmp/DSWEclipse/uninstrspfile.xml");
		assertTrue(uninstall, uninstall.contains("<offering id=\"com.ibm.dwe.ds\" profile=\"" + PKG + "\"/>"));

		// shell sharing into another package group's Eclipse, then a modification: only the features change
		run(A + "EditIimRspFile", "ECLIPSE_SHARED_DIR=" + r + "/shared", "SHELLSHARE=true", "PROFILE_ID=Group", "SS_INSTALL_LOC=" + r + "/sdp",
				"EXTEND_ECLIPSE_LOCATION=" + r + "/eclipse");
		// With shell sharing, the profile id and install location come from PROFILE_ID and
		// SS_INSTALL_LOC, while eclipseLocation and DSTDIO_INSTALL_LOC both take
		// EXTEND_ECLIPSE_LOCATION.
		install = read("tmp/DSWEclipse/responsefile.xml");
		assertTrue(install.contains("<profile id=\"Group\" installLocation=\"$R/sdp\">"));
		assertTrue(install.contains("<data key=\"eclipseLocation\" value=\"$R/eclipse\"/>"));
		assertEquals(r + "/eclipse", var("DSTDIO_INSTALL_LOC"));
		// This run edits the file the previous run wrote, so the profile stays Group. MODIFY adds
		// modify="true", and the feature list is replaced by OLAP_Z's single feature olap_z.
		run(A + "EditIimRspFile", "MODIFY=true", "CHOSEN_INSTALL_FEATURE_LIST=OLAP_Z");
		install = read("tmp/DSWEclipse/responsefile.xml");
		assertTrue(install.contains("<install modify=\"true\"><offering features=\"olap_z\" id=\"com.ibm.dwe.ds\" profile=\"Group\"/>"));
	}

	@Test
	public void theMainFeatureChosenAfterAnotherIsSeparatedByAComma() throws Exception {
		// Reversed choice order: sqw_zsupport comes first, and a comma still separates it from the
		// three DSW_Main features.
		run(A + "EditIimRspFile", "ECLIPSE_SHARED_DIR=" + r + "/shared", "SHELLSHARE=false", "CHOSEN_INSTALL_FEATURE_LIST=SQW_Z,DSW_Main");
		String install = read("tmp/DSWEclipse/responsefile.xml");
		assertTrue(install, install.contains("features=\"sqw_zsupport,com.ibm.dwb.core,sqw_common,sqw_runtime\""));
	}

	@Test
	public void theRegistryFilesGiveLocationPackagesAndSharedFolder() throws Exception {
		// A registry naming manager version 1.2.9 leaves both IIM_LOCATION and IM_REQUIRED unset.
		write(new File(registry, "installed.xml"), "<installInfo><location id='IBM Installation Manager' kind='self' path='/old'>"
				+ "<package id='com.ibm.cic.agent' version='1.2.9'/></location></installInfo>");
		run(A + "DetectIim", "CHOSEN_INSTALL_FEATURE_LIST=SQW_Z");
		assertNull(var("IIM_LOCATION"));
		assertNull(var("IM_REQUIRED"));

		// Manager 1.3.1 is found. Only the product and existingEclipse locations enter
		// EXISTING_PKGS, while the self and other kinds are left out. The cacheLocation property
		// /c1 fills both CACHE_LOCATION and ECLIPSE_SHARED_DIR.
		write(new File(registry, "installed.xml"), "<installInfo><location id='IBM Installation Manager' kind='self' path='/im'>"
				+ "<package id='com.ibm.cic.agent' version='1.3.1'/></location><location id='G1' kind='product' path='/g1'/>"
				+ "<location id='E' kind='existingEclipse' path='/e'/><location id='X' kind='other' path='/x'/>"
				+ "<property name='cacheLocation' value='/c1'/></installInfo>");
		// With package profiles in installRegistry.xml, FIRST_PROD_INSTALLED stays unset and
		// MODIFY is false, since no package sits in r/prod.
		write(new File(registry, "installRegistry.xml"), "<installRegistry><profile id='IBM Installation Manager' kind='self'/>"
				+ "<profile id='G1' kind='product'><property name='installLocation' value='/g1'/><property name='cacheLocation' value='/c1'/>"
				+ "</profile><profile id='G2' kind='product'><property name='cacheLocation' value='/c2'/></profile></installRegistry>");
		run(A + "DetectIim");
		assertEquals("/im", var("IIM_LOCATION"));
		assertEquals("G1,/g1,E,/e,", var("EXISTING_PKGS"));
		assertEquals("/c1", var("CACHE_LOCATION"));
		assertEquals("/c1", var("ECLIPSE_SHARED_DIR"));
		assertEquals("false", var("MODIFY"));
		assertNull(var("FIRST_PROD_INSTALLED"));
	}

	@Test
	public void aManagerWithATwoDigitMinorVersionIsFoundWithoutAnInstallRegistry() throws Exception {
		// Minor version 10 must compare as a number: as text, 1.10.0 would sort below an accepted
		// 1.3.1.
		write(new File(registry, "installed.xml"), "<installInfo><location id='IBM Installation Manager' kind='self' path='/im'>"
				+ "<package id='com.ibm.cic.agent' version='1.10.0'/></location></installInfo>");
		assertEquals(0, run(A + "DetectIim"));
		assertEquals("/im", var("IIM_LOCATION"));
		assertEquals("true", var("FIRST_PROD_INSTALLED"));

		// an installed.xml that cannot be parsed: the manager counts as missing
		write(new File(registry, "installed.xml"), "<installInfo>");
		// A truncated installed.xml still gives exit code 0, but the manager counts as required
		// again.
		assertEquals(0, run(A + "DetectIim"));
		assertNull(var("IIM_LOCATION"));
		assertEquals("true", var("IM_REQUIRED"));
	}

	@Test
	public void aFailedPackageInstallationIsAFatalError() throws Exception {
		// Without repository.config the package install fails: exit code 1, FATAL_ERROR, and the
		// repository error in the product's log folder.
		new File(r, "image/DSWEclipse/repository.config").delete();
		run(A + "InstallIM", A + "DetectIim", A + "EditIimRspFile", A + "InstallEclipseFeatures", "ECLIPSE_SHARED_DIR=" + r + "/shared");
		assertEquals("1", var("CC_EXIT_CODE"));
		assertEquals("FATAL_ERROR", var("ECLIPSEPKG_INSTALL_SUCCESS"));
		assertTrue(read("prod/logs/install_eclipsepkg_log.xml").contains("<error>No repository at $R/image/DSWEclipse</error>"));
	}

	@Test
	public void aMissingFileOrKitFailsTheJobInsteadOfPassingItOn() throws Exception {
		// no registry to take the shared folder from, then no uninstall response file
		assertEquals(Launcher.FAILED, run(A + "EditIimRspFile", "SHELLSHARE=false"));
		// The second run supplies the shared folder, so only the missing uninstall response file
		// can make it fail.
		new File(r, "tmp/DSWEclipse/uninstrspfile.xml").delete();
		assertEquals(Launcher.FAILED, run(A + "EditIimRspFile", "ECLIPSE_SHARED_DIR=" + r + "/shared", "SHELLSHARE=false"));
		// a kit without the Installation Manager leaves no earlier exit code behind
		run(A + "InstallIM", "EXTRACTOR_DIR=" + r + "/nowhere", "CC_EXIT_CODE=0");
		// The preset exit code 0 is cleared to an empty string, and stderr names the userinst path
		// under the given EXTRACTOR_DIR.
		assertEquals("", var("CC_EXIT_CODE"));
		assertTrue(var("CC_STD_ERR"), var("CC_STD_ERR").contains(r + "/nowhere/InstallationManager/userinst"));
	}

	@Test
	public void packageGroupPanelOffersANewGroupBesideTheInstalledOnes() throws Exception {
		// An existing group at r/sdp that holds dstdio.properties makes the panel propose PKG with
		// suffix _1, turn shell sharing off and refuse validation.
		write(new File(r, "sdp/dstdio.properties"), "");
		run(P + "selectInstallPackagePanel.SelectInstallPackagePanel", A + "ValidateSelectInstallPkgPanel", "INSTALLER_UI=swing",
				"EXISTING_PKGS=" + PKG + "," + r + "/sdp,", "FIRST_PROD_INSTALLED=false", "SS_INSTALL_LOC=" + r + "/sdp");
		assertEquals("true", var("SelectInstallPackagePanel.active"));
		assertEquals(PKG + "_1", var("PROFILE_ID"));
		assertEquals("false", var("SHELLSHARE"));
		assertEquals("false", var("VALIDATION_RESULT"));
		assertTrue(var("VALIDATION_MESSAGE").length() > 0);

		// the first product: the panel is skipped
		assertEquals(0, run(P + "selectInstallPackagePanel.SelectInstallPackagePanel", "INSTALLER_UI=swing", "FIRST_PROD_INSTALLED=true"));
		// With FIRST_PROD_INSTALLED=true the package panel stays inactive and the
		// Eclipse-extension panel is activated instead.
		assertEquals("true", var("ExtendEclipsePanel.active"));
		assertNull(var("SelectInstallPackagePanel.active"));
	}

	@Test
	public void sharedFolderPanelProposesAFolderThatMustLieOutsideTheProduct() throws Exception {
		// The proposed shared folder is IBMIMShared under USER_HOME, here r.
		run(P + "selectSharedDirPanel.SelectSharedDirPanel", A + "ValidateSelectSharedDirPanel", "INSTALLER_UI=swing");
		assertEquals(r + "/IBMIMShared", var("ECLIPSE_SHARED_DIR"));
		assertEquals("true", var("VALIDATION_RESULT"));

		// A shared folder inside USER_INSTALL_DIR (r/prod) is refused with a subdirectory message.
		run(A + "ValidateSelectSharedDirPanel", "INSTALLER_UI=swing", "ECLIPSE_SHARED_DIR=" + r + "/prod/shared");
		assertEquals("false", var("VALIDATION_RESULT"));
		assertTrue(var("VALIDATION_MESSAGE").contains("subdirectory"));
	}

	@Test
	public void extendEclipsePanelTakesAnEclipseOfTheBundledVersion() throws Exception {
		// An Eclipse whose .eclipseproduct says 3.4.2 matches the bundled platform feature folder
		// org.eclipse.platform_3.4.2.R34x, so validation accepts it.
		write(new File(r, "eclipse/eclipse"), "");
		write(new File(r, "eclipse/.eclipseproduct"), "name=Eclipse Platform\nid=org.eclipse.platform\nversion=3.4.2\n");
		new File(r, "image/DSWEclipse/features/org.eclipse.platform_3.4.2.R34x").mkdirs();
		// This run only sets up the environment with the swing UI before the panel is built
		// directly.
		run("INSTALLER_UI=swing");
		ExtendEclipsePanel panel = new ExtendEclipsePanel();
		panel.setExtendEclipse("true");
		panel.setEclipseDir(r + "/eclipse");
		panel.setEclipseJvm(r + "/jre/bin/java");
		// Leaving the panel with NEXT stores its fields as EXTEND_ECLIPSE_OPTION and
		// EXTEND_ECLIPSE_JVM.
		assertEquals(WizardWindow.Outcome.NEXT, new WizardWindow(true).show(panel, false));
		assertEquals("true", var("EXTEND_ECLIPSE_OPTION"));
		assertEquals(r + "/jre/bin/java", var("EXTEND_ECLIPSE_JVM"));
		run(A + "ValidateExtendEclipsePanel", "INSTALLER_UI=swing", "EXTEND_ECLIPSE_LOCATION=" + r + "/eclipse", "EXTEND_ECLIPSE_JVM=j");
		assertEquals("true", var("VALIDATION_RESULT"));

		// Version 3.5.0 no longer matches the bundled 3.4.2, so the same validation now fails with
		// a message.
		write(new File(r, "eclipse/.eclipseproduct"), "version=3.5.0\n");
		run(A + "ValidateExtendEclipsePanel", "INSTALLER_UI=swing", "EXTEND_ECLIPSE_LOCATION=" + r + "/eclipse", "EXTEND_ECLIPSE_JVM=j");
		assertEquals("false", var("VALIDATION_RESULT"));
		assertTrue(var("VALIDATION_MESSAGE").length() > 0);
	}
}
