/*
 * Checks the installer plug-in framework through its public calls. It covers how
 * VariableManagerProxy routes names with and without $ marks, how locale variables written in an
 * install come back in a later uninstall, how Messages formats and marks keys, how CommonLogger
 * filters by level, and how AbstractPluginAction picks, orders and wraps annotated methods.
 * Messages, CommonLogger and the host hold static state, so tests reset or restore it.
 */
package com.ibm.infosphere.install.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the installer plug-ins rest on: variable routing and substitution, locale variables,
 * message lookup, log levels and the dispatch of annotated action methods.
 */
public class FrameworkRulesTest {

	/**
	 * JUnit gives each test its own folder and removes it afterwards, so the install directory and
	 * log file never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void newRun() {
		// Runs before every test, so variables a test leaves on the host cannot show up in the
		// next one.
		HostProxy.resetHost();
	}

	@Test
	public void variablesWithDollarSignsGoToTheInstallerAndTheRestStayCustomer() {
		VariableManagerProxy vm = VariableManagerProxy.getInstance(new InstallerProxy());
		vm.setVar("PRODUCT_NAME", "Warehouse");
		assertEquals("Warehouse/bin", vm.getVar("$PRODUCT_NAME$/bin"));
		// A plain name is looked up among customer variables, where PRODUCT_NAME was never set, so
		// the lookup gives null.
		assertNull(vm.getVar("PRODUCT_NAME"));
		vm.setVar("answer", "42", VariableManagerProxy.CUSTOMER);
		assertEquals("42", vm.getVar("answer"));
		// Texts the panels pass through getVar must hold a $ reference, or the lookup gives null.
		assertEquals("Warehouse - Validation", vm.getVar(Messages.getFormatted("VALIDATION_TITLE")));
		// Each of these panel texts must mention the product variable; finding "Warehouse" in the
		// result proves the $ reference was substituted.
		for (String key : new String[] { "WelcomePanel.desc", "DB2Selection.db2copy.instruction",
				"RecordRspFileSummaryPanel.instruction", "WASSelection.selectWAS",
				"ResponseFileSettingPanel.installOnlyButton.label",
				"ResponseFileSettingPanel.installAndSaveButton.label" }) {
			assertTrue(key, vm.getVar(Messages.getFormatted(key)).contains("Warehouse"));
		}
	}

	@Test
	public void localeVariablesOfTheInstallComeBackInTheUninstall() throws Exception {
		String installDir = tmp.newFolder("product").getPath();
		VariableManagerProxy vm = VariableManagerProxy.getInstance(new InstallerProxy());
		// The install directory is set before any locale variable, because the uninstall below
		// finds the saved values again only by being given this same directory.
		vm.setVar("$USER_INSTALL_DIR$", installDir);
		vm.setLocaleVar("db2InstallationLocation", "/opt/db2");
		// setLocaleVar takes a name with or without $ marks; both forms read back under the
		// $-marked name.
		vm.setLocaleVar("$removeResponseFile$", "true");
		assertEquals("/opt/db2", vm.getVar("$db2InstallationLocation$"));

		// Clears the host to stand for a separate uninstall run, so the values below cannot come
		// from memory of the install.
		HostProxy.resetHost();
		UninstallerProxy up = new UninstallerProxy();
		up.setVariable("$USER_INSTALL_DIR$", installDir);
		vm = VariableManagerProxy.getInstance(up);
		assertEquals("/opt/db2", vm.getVar("$db2InstallationLocation$"));
		assertEquals("true", vm.getVar("$removeResponseFile$"));

		// readLocaleVars reloads the saved values over what the host holds, so "changed" is
		// replaced by "/opt/db2".
		up.setVariable("$db2InstallationLocation$", "changed");
		vm.readLocaleVars();
		assertEquals("/opt/db2", vm.getVar("$db2InstallationLocation$"));
	}

	@Test
	public void messagesFormatTheirArgumentsAndMarkMissingKeys() {
		Messages.init("en");
		assertEquals("Executing command: ls -l", Messages.getFormatted("CommonSetup.ProcessUtil.executing", "ls -l"));
		// A missing key comes back wrapped in ! marks, and any arguments are ignored.
		assertEquals("!no.such.key!", Messages.getFormatted("no.such.key", "x"));
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
		assertEquals("D", Messages.getString("DB2ServicesPanelSwingImpl.domain.mnemonic"));

		// With extra bundle paths given, the activationTool keys resolve as well.
		Messages.init("en", "Warehouse/pqat", "Warehouse/none");
		assertEquals("pureQuery", Messages.getFormatted("activationTool.short_productName"));
		assertEquals("Activate", Messages.getFormatted("activationTool.activate"));
		// Messages keeps its locale statically, so it is set back here and later tests' lookups
		// stay as before.
		Messages.init("");
	}

	@Test
	public void logKeepsOnlyMessagesAtOrAboveTheLevel() throws Exception {
		File log = tmp.newFile("install.log");
		// With the JDK level WARNING as threshold, WARN and ERROR lines are written and INFO is
		// dropped.
		CommonLogger.init(log.getPath(), Level.WARNING);
		assertEquals(log.getAbsolutePath(), CommonLogger.getLogFile());
		CommonLogger.log(CommonLogger.LogLevel.INFO, "info line");
		CommonLogger.log(CommonLogger.LogLevel.WARN, "warn line");
		CommonLogger.log(CommonLogger.LogLevel.ERROR, "error line", new IllegalStateException("cause"));
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertFalse(text.contains("info line"));
		assertTrue(text.contains("WARN warn line"));
		assertTrue(text.contains("ERROR error line"));
		assertTrue(text.contains("java.lang.IllegalStateException: cause"));

		// Re-initialising with the debug level lets DEBUG lines through; parseLevelByString takes
		// lower case and parseLevel upper case.
		CommonLogger.init(log.getPath(), CommonLogger.parseLevelByString("debug"));
		CommonLogger.log(CommonLogger.parseLevel("DEBUG"), "debug line");
		text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("DEBUG debug line"));

		assertEquals(Level.ALL, CommonLogger.parseLevelByString("all"));
		assertEquals(Level.INFO, CommonLogger.parseLevelByString("verbose"));
		// Restores the INFO threshold so later logging is not left at debug.
		CommonLogger.init(log.getPath(), Level.INFO);
	}

	@Test
	public void installAndUninstallRunOnlyTheirAnnotatedMethods() throws Exception {
		Recorder action = new Recorder();
		// Only @Install methods run on install; notAnnotated is never called by either dispatch.
		action.install(new InstallerProxy());
		assertEquals("[install]", action.calls.toString());
		action.uninstall(new UninstallerProxy());
		assertEquals("[install, uninstall]", action.calls.toString());

		try {
			// A FatalInstallException thrown by an action method reaches the caller unchanged.
			new Failing(new FatalInstallException("fatal")).install(new InstallerProxy());
			fail();
		} catch (FatalInstallException e) {
			assertEquals("fatal", e.getMessage());
		}
		try {
			// Any other exception is wrapped in a NonfatalInstallException that keeps its message.
			new Failing(new IllegalStateException("broken")).install(new InstallerProxy());
			fail();
		} catch (NonfatalInstallException e) {
			assertEquals("broken", e.getMessage());
		}
	}

	@Test
	public void annotatedMethodsRunByTheirInstallValue() throws Exception {
		Ordered action = new Ordered();
		action.install(new InstallerProxy());
		// The plain @Install of Recorder runs first, then @Install(1) before @Install(2), whatever
		// the order of declaration.
		assertEquals("[install, validate, set]", action.calls.toString());
	}

	/**
	 * set is declared before validate, so the test sees the order come from the annotation values,
	 * not from declaration order.
	 */
	public static class Ordered extends Recorder {
		@Install(2)
		public void set() {
			calls.add("set");
		}

		@Install(1)
		public void validate() {
			calls.add("validate");
		}
	}

	/**
	 * Records the name of each method the dispatch calls, in call order; the status messages are
	 * null because no test reads them.
	 */
	public static class Recorder extends AbstractPluginAction {
		final List<String> calls = new ArrayList<String>();

		@Install
		public void doInstall() {
			calls.add("install");
		}

		@Uninstall
		public void doUninstall() {
			calls.add("uninstall");
		}

		public void notAnnotated() {
			calls.add("other");
		}

		public String getInstallStatusMessage() {
			return null;
		}

		public String getUninstallStatusMessage() {
			return null;
		}
	}

	public static class Failing extends Recorder {
		private final Exception failure;

		Failing(Exception failure) {
			this.failure = failure;
		}

		@Install
		public void fail() throws Exception {
			throw failure;
		}
	}
}
