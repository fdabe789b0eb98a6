/*
 * Each test drives activation job classes through Launcher.run, which takes class names to run and
 * name=value installer variables, plus flags such as -uninstall or -previous. The run helper
 * always puts InitEnvAction first and the log argument last. It also captures standard output, so
 * panel tests can look for the launcher's NEXT, SKIPPED, REFUSED and PREVIOUS lines, and it
 * returns the host's variable map. Most tests build a minimal product folder with product() and
 * check the flags and messages the action leaves in that map.
 */
package com.ibm.activationTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;

/**
 * The activation tool's jobs, each run through the launcher as the installer host runs them (no
 * display: panels are set up and left by Next, or by Previous with -previous). No activation kit
 * here passes the engine's checks; the product folders hold no activated feature.
 */
public class ActivationToolJobsTest {
	/**
	 * Package prefix of every class the tests name, e.g. PKG + "action.InitEnvAction" gives the
	 * full class name.
	 */
	private static final String PKG = "com.ibm.activationTool.ia.";

	/**
	 * A new temporary folder per test holds the log, product and kit files, so tests never see
	 * each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Standard output of the latest run call; each call replaces it.
	 */
	private String output;

	/** Runs InitEnvAction and then the given classes and variables; returns the variables. */
	private Map<String, Object> run(String... args) throws Exception {
		// InitEnvAction goes ahead of the caller's classes, and the log argument comes after them,
		// so every run writes activation.log in the temporary folder.
		List<String> all = new ArrayList<String>();
		all.add(PKG + "action.InitEnvAction");
		all.addAll(Arrays.asList(args));
		all.add("log=" + new File(tmp.getRoot(), "activation.log"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for an autoflushing in-memory stream and restored in finally, so a
		// launch that throws does not leave later output going into this buffer.
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Launcher.run(all.toArray(new String[0]));
		} finally {
			System.setOut(old);
		}
		output = out.toString();
		// The host's variables as they stand after the launch.
		return HostProxy.getVariables();
	}

	/** A folder that the product factory takes for an installed product. */
	private File product() throws Exception {
		// product/pureQuery gets two empty files, pdq.jar and dspq22.ver; the folder returned is
		// product, the parent of pureQuery.
		File pq = tmp.newFolder("product", "pureQuery");
		new File(pq, "pdq.jar").createNewFile();
		new File(pq, "dspq22.ver").createNewFile();
		return pq.getParentFile();
	}

	@Test
	public void uninstallTakesAnUnknownLogLevelAsInfo() throws Exception {
		File log = new File(tmp.getRoot(), "activation.log");
		// LOGLEVEL is cleared in finally so no other test in the same JVM inherits VERBOSE.
		System.setProperty("LOGLEVEL", "VERBOSE");
		try {
			// Launcher.run is called directly rather than through run because -uninstall has to
			// lead the argument list.
			assertEquals(0, Launcher.run(new String[] { "-uninstall", PKG + "action.InitEnvAction", "log=" + log,
					"USER_INSTALL_DIR=" + tmp.getRoot() }));
		} finally {
			System.clearProperty("LOGLEVEL");
		}
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Log system initial complete"));
	}

	@Test
	public void bundleWithProductFindsTheProductAboveTheLaunchFolder() throws Exception {
		// The launch folder sits inside the product folder, so the expected PRODUCT_LOCATION is
		// its parent.
		File launch = new File(product(), "activation");
		launch.mkdir();
		Map<String, Object> vars = run(PKG + "action.BundleWithProductAction", "INSTALLER_LAUNCH_DIR=" + launch);
		assertEquals("TRUE", vars.get("IS_BUNDLED_MODE"));
		assertEquals(launch.getParent(), vars.get("PRODUCT_LOCATION"));
	}

	@Test
	public void activationKitSelectionRefusesAnInvalidKit() throws Exception {
		File kit = tmp.newFile("kit.jar");
		// Plain text under a .jar name cannot be opened as an archive.
		Files.write(kit.toPath(), "not an archive".getBytes("UTF-8"));
		Map<String, Object> vars = run(PKG + "action.ActivationKitSelectionAction", "INSTALLER_UI=SWING",
				"ACTIVATION_KIT_LOCATION=" + kit);
		assertEquals("TRUE", vars.get("INVALID_ACTIVATION_KIT_FLAG"));
		assertTrue(String.valueOf(vars.get("DIALOG_MESSAGE")).contains(kit.getPath()));
		assertEquals(null, vars.get("LA_ExternalHome"));
	}

	@Test
	public void productInstallLocationTellsAProductFromAnotherFolder() throws Exception {
		// The same action runs twice: a product folder is accepted (FALSE), and then an empty
		// folder named other is refused (TRUE) with a message naming it.
		Map<String, Object> vars = run(PKG + "action.ProductInstallLocationAction", "INSTALLER_UI=SWING",
				"PRODUCT_LOCATION=" + product());
		assertEquals("FALSE", vars.get("INVALID_INSTALL_LOCATION_FLAG"));
		vars = run(PKG + "action.ProductInstallLocationAction", "INSTALLER_UI=SWING",
				"PRODUCT_LOCATION=" + tmp.newFolder("other"));
		assertEquals("TRUE", vars.get("INVALID_INSTALL_LOCATION_FLAG"));
		assertTrue(String.valueOf(vars.get("DIALOG_MESSAGE")).contains("other"));
	}

	@Test
	public void productInstallLocationForDeactivationFindsNoActivatedFeature() throws Exception {
		// In Deactivation mode a valid product folder with nothing activated sets
		// NO_ACTIVATION_FEATURE_FLAG.
		Map<String, Object> vars = run(PKG + "action.ProductInstallLocationAction", "INSTALLER_UI=SWING",
				"AMPED_ACTION=Deactivation", "PRODUCT_LOCATION=" + product());
		assertEquals("FALSE", vars.get("INVALID_INSTALL_LOCATION_FLAG"));
		assertEquals("TRUE", vars.get("NO_ACTIVATION_FEATURE_FLAG"));
	}

	@Test
	public void activationListWritesFeaturesFileInSilentMode() throws Exception {
		// In silent mode the list goes to features.txt in the launch folder; with one product it
		// is a single line containing the product path.
		File launch = tmp.newFolder("launch");
		File product = product();
		run(PKG + "action.ActivationListAction", "INSTALLER_UI=silent", "INSTALLER_LAUNCH_DIR=" + launch,
				"PRODUCT_LOCATION=" + product);
		String list = new String(Files.readAllBytes(new File(launch, "features.txt").toPath()), "UTF-8");
		assertTrue(list, list.contains(product.getPath()));
		assertEquals(1, list.split("\n").length);
	}

	@Test
	public void activationIsRefusedWithoutAValidKit() throws Exception {
		// An empty kit folder makes activation of Runtime end with the formatted failure text for
		// that feature.
		Map<String, Object> vars = run(PKG + "plugin.product.activation.ActivationAction", "AMPED_ACTION=Activation",
				"OPERATION_FEATURE_NAME=Runtime", "PRODUCT_LOCATION=" + product(),
				"ACTIVATION_KIT_DIR_LOCATION=" + tmp.newFolder("emptyKit"));
		assertEquals(message("finshPanel.desc.activation.failed", "Runtime"), vars.get("FINISH_DESPLAY"));
	}

	@Test
	public void deactivationOfAFeatureThatIsNotActivatedFails() throws Exception {
		Map<String, Object> vars = run(PKG + "plugin.product.activation.ActivationAction", "AMPED_ACTION=Deactivation",
				"OPERATION_FEATURE_ID=runtime", "OPERATION_FEATURE_NAME=Runtime", "PRODUCT_LOCATION=" + product());
		assertEquals(message("finshPanel.desc.deactivation.failed", "Runtime"), vars.get("FINISH_DESPLAY"));
	}

	/**
	 * Builds the expected text from the message bundle with one argument, the feature name.
	 */
	private static String message(String key, String arg) {
		return com.ibm.infosphere.install.util.Messages.getFormatted(key, new String[] { arg });
	}

	@Test
	public void sizeIdentifierMainPrintsFalseForANumber() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// main is called with no arguments, and its trimmed output must be exactly "false".
			com.ibm.activationTool.engine.SizeIdentifier.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("false", out.toString().trim());
	}

	@Test
	public void introductionPanelStoresTheChosenAction() throws Exception {
		// With no variables preset the panel is left by Next and stores Activation.
		Map<String, Object> vars = run(PKG + "plugin.panel.introduction.IntroductionPanel");
		assertTrue(output, output.contains("IntroductionPanel: NEXT"));
		assertEquals("Activation", vars.get("AMPED_ACTION"));
	}

	@Test
	public void activationKitSelectionPanelShowsForAnInvalidPresetKit() throws Exception {
		// The preset kit file does not exist; the panel still shows, and the location is cleared
		// to "".
		Map<String, Object> vars = run(PKG + "plugin.panel.activationKitSelection.ActivationKitSelectionPanel",
				"ACTIVATION_KIT_LOCATION=" + new File(tmp.getRoot(), "missing.jar"));
		assertTrue(output, output.contains("ActivationKitSelectionPanel: NEXT"));
		assertEquals("", vars.get("ACTIVATION_KIT_LOCATION"));
	}

	@Test
	public void productInstallLocationPanelIsSkippedInBundledModeOnly() throws Exception {
		// With IS_BUNDLED_MODE=TRUE the panel is skipped; without it the panel shows and the
		// preset location /somewhere is cleared to "".
		run(PKG + "plugin.panel.productInstallLocation.ProductInstallLocationPanel", "IS_BUNDLED_MODE=TRUE");
		assertTrue(output, output.contains("ProductInstallLocationPanel: SKIPPED"));
		Map<String, Object> vars = run(PKG + "plugin.panel.productInstallLocation.ProductInstallLocationPanel",
				"PRODUCT_LOCATION=/somewhere");
		assertTrue(output, output.contains("ProductInstallLocationPanel: NEXT"));
		assertEquals("", vars.get("PRODUCT_LOCATION"));
	}

	@Test
	public void activationListPanelListsNoFeatureAndHidesNext() throws Exception {
		// A product with no activated feature leaves the list empty; Next is hidden and the
		// attempt to leave by Next is refused.
		run(PKG + "plugin.panel.activationList.ActivationListPanel", "PRODUCT_LOCATION=" + product());
		assertTrue(output, output.contains("Next button hidden"));
		assertTrue(output, output.contains("ActivationListPanel: REFUSED"));
	}

	@Test
	public void deactivationSelectionPanelIsShownAndLeftBackwards() throws Exception {
		// -previous makes the launcher leave the panel by Previous, which is accepted even with no
		// feature listed.
		run("-previous", PKG + "plugin.panel.deactivationSel.DeactivationSelectionPanel", "PRODUCT_LOCATION=" + product());
		assertTrue(output, output.contains("DeactivationSelectionPanel: PREVIOUS"));
	}

	@Test
	public void deactivationSelectionPanelWithNoFeatureRefusesNext() throws Exception {
		run(PKG + "plugin.panel.deactivationSel.DeactivationSelectionPanel", "PRODUCT_LOCATION=" + product());
		assertTrue(output, output.contains("DeactivationSelectionPanel: REFUSED"));
	}

	@Test
	public void preSummaryPanelHidesNextForItsOwnButton() throws Exception {
		// The panel hides Next in favour of its own button, so the launcher's Next is refused.
		run(PKG + "plugin.panel.preSummary.PreSummaryPanel", "AMPED_ACTION=Deactivation", "PRODUCT_LOCATION=/p",
				"OPERATION_FEATURE_NAME=Runtime");
		assertTrue(output, output.contains("Next button hidden"));
		assertTrue(output, output.contains("PreSummaryPanel: REFUSED"));
	}
}
