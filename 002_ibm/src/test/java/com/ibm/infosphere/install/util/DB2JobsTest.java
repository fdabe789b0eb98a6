package com.ibm.infosphere.install.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.infosphere.install.rule.DB2FeatureInstalled;
import com.ibm.infosphere.install.rule.DB2productInstalled;
import com.ibm.infosphere.install.rule.DasDoseNotExists;
import com.ibm.infosphere.install.rule.DotNetInstalled;
import com.ibm.infosphere.install.rule.ODBOInstalled;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.RuleProxy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;

/**
 * The DB2 detection, selection, user and instance jobs, each run through the launcher (headless:
 * it presses Next on a panel) against the DB2 stand-ins of stubs/bin. A job that ends the JVM on a
 * refusal (System.exit outside the GUI mode) fails its run instead.
 */
public class DB2JobsTest {

	static final String W = "com.ibm.infosphere.install.wizard.";
	/**
	 * Detection and validation actions for the copy selection panel, used together by several
	 * tests.
	 */
	static final String FIND = W + "action.DB2SelectionPanelWizardAction", VALIDATE = W + "action.ValidationForDB2SelectionPanel";

	/**
	 * One folder for the whole class, so preference nodes written by one test, such as MYCOPY, are
	 * still there in later tests.
	 */
	@ClassRule
	public static TemporaryFolder prefs = new TemporaryFolder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root of this test's folder; "$R" in the registry text is replaced by it.
	 */
	String r;

	@BeforeClass
	public static void trapExitAndKeepPreferencesHere() {
		// The JDK's file-based preferences keep system preferences in .systemPrefs under
		// systemRoot, so that folder is made before the property is set.
		new File(prefs.getRoot(), ".systemPrefs").mkdir();
		System.setProperty("java.util.prefs.systemRoot", prefs.getRoot().getPath());
		System.setProperty("java.util.prefs.userRoot", prefs.getRoot().getPath());
		// checkPermission allows everything, and checkExit throws instead of ending the JVM, so a
		// job that calls System.exit fails its run rather than stopping the tests.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		// Removed after the class, so other test classes run with exit allowed again.
		System.setSecurityManager(null);
	}

	@Before
	public void installedDB2() throws Exception {
		r = tmp.getRoot().getPath();
		db2(r, "S,ENTERPRISE_SERVER_EDITION,9.7.0.2,$R/v97\nS,QUERY_PATROLLER,9.7.0.2,$R/v97/\n"
				+ "S,ENTERPRISE_SERVER_EDITION,9.1.0.0,$R/v91\nS,DB2_DOCUMENTATION,9.7.0.0,$R/doc\n"
				+ "S,ADMINISTRATION_CLIENT,8.2.0.4,$R/v8\nI,DB2,9.7.0.2,db2inst1,/home/db2inst1/sqllib,$R/v97\n"
				+ "I,DB2,9.7.0.2,db2inst2,/home/db2inst2/sqllib,$R/v97\nI,DAS,9.7.0.2,dasusr1,/home/dasusr1/das,$R/v97\n",
				"$R/v97:FIRST_STEPS:9.7.0.2\n");
		// A passwd file with db2inst1 in group 1001 and alice in group 100 with r as her home, set
		// on the static field that the user jobs read.
		EtcPasswdUnix.file = write(tmp.newFile(), "db2inst1:x:1001:1001::/home/db2inst1:/bin/sh\nalice:x:1002:100::" + r
				+ ":/bin/sh\n");
		EtcGroupUnix.file = write(tmp.newFile(), "users:x:100:\ndb2iadm1:x:1001:\n");
		// reset runs after the static file field points at the new group file.
		new EtcGroupUnix().reset();
	}

	/** The stand-ins' state: global.reg and features of $DB2_STATE_DIR ($R is root); each copy gets bin/db2ilist. */
	static void db2(String root, String registry, String features) throws IOException {
		// DB2_STATE_DIR has to be set in the environment; without it getenv gives null and the
		// File constructor throws NullPointerException.
		File state = new File(System.getenv("DB2_STATE_DIR"));
		state.mkdirs();
		write(new File(state, "global.reg"), registry.replace("$R", root));
		write(new File(state, "features"), features.replace("$R", root));
		for (String line : registry.replace("$R", root).split("\n")) {
			// The last comma field of each line is the copy path, so instance and DAS lines add no
			// new folders.
			File bin = new File(line.substring(line.lastIndexOf(',') + 1), "bin");
			// mkdirs returns false when bin already exists, so $R/v97 and $R/v97/, which name the
			// same folder, get the db2ilist link once; a second createSymbolicLink would throw.
			if (bin.mkdirs()) {
				Files.createSymbolicLink(new File(bin, "db2ilist").toPath(), new File("../stubs/bin/db2ilist").getAbsoluteFile().toPath());
			}
		}
	}

	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** One host run: InitEnvAction (logging into the test folder), then the given classes and variables. */
	int run(String... args) throws Exception {
		// Same launch order as in the other job tests, but without USER_INSTALL_DIR, which tests
		// pass themselves when they need it.
		return Launcher.run(cat(new String[] { W + "action.InitEnvAction", "log=" + r + "/install.log" }, args));
	}

	static String v(String name) {
		Object value = HostProxy.getVariables().get(name);
		return value == null ? null : value.toString();
	}

	@Test
	public void copiesAreFoundWithoutDocumentationCopiesAndABundledCopyIsTaken() throws Exception {
		// warehouse.ast in v97 names r/prod as the product's install location, which is what makes
		// v97 the bundled copy for USER_INSTALL_DIR r/prod/.
		write(new File(r, "v97/" + "warehouse.ast"), "warehouse.installLocation=" + r + "/prod\n");
		assertEquals(0, run(FIND, "INCREMENTAL_INSTALL_SCENARIO=true", "USER_INSTALL_DIR=" + r + "/prod/"));
		// The documentation copy is left out of the list; v8, v97 and v91 remain, in that order.
		assertEquals("[" + r + "/v8, " + r + "/v97, " + r + "/v91]", Arrays.toString(names((DB2Component[]) HostProxy
				.getVariables().get("RETRIEVED_DB2_COPIES"))));
		assertEquals("true", v("CURRENT_INSTANCE_BUNDLED"));
		assertEquals(r + "/v97", v("DB2_COPY_LOCATION"));

		// A product folder that no copy names gives CURRENT_INSTANCE_BUNDLED false.
		run(FIND, "INCREMENTAL_INSTALL_SCENARIO=true", "USER_INSTALL_DIR=" + r + "/other");
		assertEquals("false", v("CURRENT_INSTANCE_BUNDLED"));
	}

	static String[] names(DB2Component[] components) {
		// Same order as the components.
		String[] names = new String[components.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = components[i].getName();
		}
		return names;
	}

	@Test
	public void selectionPanelTakesANewOrSupportedCopyAndRefusesOldOrForeignOnes() throws Exception {
		String[] ui = { "INSTALLER_UI=swing", "User.isAdmin=true", "CHOSEN_INSTALL_FEATURE_LIST=ESE", "USER_INSTALL_DIR=" + r + "/prod" };
		assertEquals(0, run(cat(ui, FIND, W + "plugin.db2SelectionPanel.DB2SelectionPanel", VALIDATE)));
		// With nothing chosen, a new copy under USER_INSTALL_DIR is proposed and marked as not
		// existing.
		assertEquals(r + "/prod/db2/V9.7", v("DB2_COPY_LOCATION"));
		assertEquals("false", v("CHOSEN_COPY_EXISTING"));

		run(cat(ui, FIND, VALIDATE, "DB2_COPY_LOCATION=" + r + "/v97"));
		assertEquals("true", v("CHOSEN_COPY_EXISTING"));
		assertEquals("9.7.0.2", v("DB2_COPY_VERSION"));
		assertEquals("", v("RESULT"));

		// The older v91 fails the server check, and DB2_COPY is left unset.
		run(cat(ui, FIND, VALIDATE, "DB2_COPY_LOCATION=" + r + "/v91"));
		assertTrue(v("RESULT").startsWith("The server prerequisite check of DB2 failed"));
		assertNull(v("DB2_COPY"));
		// a user who is no administrator may only take the copy in ~/sqllib; silent, a refusal aborts
		run(FIND, VALIDATE, "DB2_COPY_LOCATION=" + r + "/v97", "User.isAdmin=false", "CHOSEN_INSTALL_FEATURE_LIST=ESE");
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
		assertTrue(new String(Files.readAllBytes(new File(r, "install.log").toPath()), StandardCharsets.UTF_8)
				.contains("ERROR A user who is not an administrator can use only the DB2 copy in the folder sqllib"));
	}

	static String[] cat(String[] first, String... more) {
		// The result is a new array of first followed by more; neither input is changed.
		String[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Test
	public void silentValidationKeepsASupportedCopyAndAbortsOnAnOldOne() throws Exception {
		String silent = W + "action.SilentValidationForDB2SelectionPanel", home = System.getProperty("user.home");
		// Replaces the state from @Before: copies only in r/sqllib and r/v91.
		db2(r, "S,ENTERPRISE_SERVER_EDITION,9.7.0.2,$R/sqllib\nS,ENTERPRISE_SERVER_EDITION,9.1.0.0,$R/v91\n", "");
		try {
			// With user.home set to r, r/sqllib is the user's own ~/sqllib.
			System.setProperty("user.home", r); // ~/sqllib may be used by any user
			run(silent, "DB2_COPY_LOCATION=" + r + "/sqllib", "DB2_COPY_VERSION=9.7.0.2");
			assertEquals(r + "/sqllib", ((DB2Component) HostProxy.getVariables().get("DB2_COPY")).getInstallLocation());
			assertNull(HostProxy.getAbortCode());
			run(silent, "DB2_COPY_LOCATION=" + r + "/v91", "DB2_COPY_VERSION=9.1.0.0");
			assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void copyNameIsCheckedAndRecorded() throws Exception {
		// Panel, validation and recording run in one host run; the copy name is given as a later
		// variable.
		String[] copy = { W + "plugin.copyCreationPanel.CopyCreationPanel", W + "action.ValidateCopyName", "INSTALLER_UI=swing",
				"CHOSEN_COPY_EXISTING=false", "CHOSEN_INSTALL_FEATURE_LIST=ESE" };
		new File(r, "prod").mkdir();
		run(cat(copy, "com.ibm.infosphere.install.product.plugin.common.copyCreationAction.CopyCreationAction",
				"copyName=MYCOPY", "USER_INSTALL_DIR=" + r + "/prod"));
		assertEquals("true", v("VALIDATION_RESULT"));
		assertEquals("MYCOPY", v("DB2_COPY_NAME"));
		// The recording action stores the install folder under the system preference node named by
		// the copy name.
		assertEquals(r + "/prod", Preferences.systemRoot().node("com/ibm/dsw/install/MYCOPY").get("path", null));

		// The same name from another folder is refused with the message naming it, and "my-copy"
		// is refused too, both checked against the node stored above.
		run(cat(copy, "copyName=MYCOPY", "USER_INSTALL_DIR=" + r + "/other"));
		assertEquals("The copy name MYCOPY is already used by another copy. Enter another name.", v("VALIDATION_MESSAGE"));
		run(cat(copy, "copyName=my-copy"));
		assertEquals("false", v("VALIDATION_RESULT"));
	}

	@Test
	public void copyNameOfAnInstallIntoTheSameProductFolderNeedNotMatchTheCopy() throws Exception {
		// version.txt makes r/prod an existing product folder whose name and version match
		// PRODUCT_NAME and PRODUCT_VERSION.
		write(new File(r, "prod/version.txt"), "Product Name: P\nProduct Version: 1\n");
		run(W + "action.InstallLocationValidator", W + "action.ValidateCopyName", "INSTALLER_UI=swing", "USER_INSTALL_DIR=" + r + "/prod",
				"PRODUCT_NAME=P", "PRODUCT_VERSION=1", "CHOSEN_COPY_EXISTING=true", "DB2_COPY_NAME=DB2COPY1", "ISW_COPYNAME=ADDED",
				"CHOSEN_INSTALL_FEATURE_LIST=ESE");
		// Installing into that folder accepts the copy name even though ISW_COPYNAME differs from
		// DB2_COPY_NAME.
		assertEquals("true", v("VALIDATION_RESULT"));
	}

	@Test
	public void aNewFolderChosenAfterTheProductFolderIsNoIncrementalInstall() throws Exception {
		// INCREMENTAL_INSTALL_SCENARIO=true is left by the first choice, the product folder
		run(W + "action.InstallLocationValidator", W + "action.ValidateCopyName", "INSTALLER_UI=swing", "USER_INSTALL_DIR=" + r + "/new",
				"INCREMENTAL_INSTALL_SCENARIO=true", "PRODUCT_NAME=P", "PRODUCT_VERSION=1", "CHOSEN_COPY_EXISTING=true",
				"DB2_COPY_NAME=DB2COPY1", "ISW_COPYNAME=ADDED", "CHOSEN_INSTALL_FEATURE_LIST=ESE");
		// A new folder gives an empty location result, and the copy name check fails even though
		// INCREMENTAL_INSTALL_SCENARIO is still true.
		assertEquals("", v("LOCATION_VALIDATION_RESULT"));
		assertEquals("false", v("VALIDATION_RESULT"));
	}

	@Test
	public void unixUsersAreProposedAndCheckedWithTheirGroups() throws Exception {
		String validate = W + "action.ValidateUnixInstancePanel";
		run(W + "plugin.db2UnixInstancePanel.DB2UnixInstancePanel", validate, "INSTALLER_UI=swing");
		// The panel proposes db2inst2 with its /home folder; with no password given the validation
		// asks for one.
		assertEquals("db2inst2", v("DB2INSTANCE_NAME"));
		assertEquals("/home/db2inst2", v("DB2INSTANCE_HOMEDIR"));
		assertEquals("Enter a valid password.", v("VALIDATION_MESSAGE"));

		// A new user with matching password and confirmation passes.
		run(validate, "INSTALLER_UI=swing", "DB2INSTANCE_NEWUSER=true", "DB2INSTANCE_NAME=db2inst3", "DB2INSTANCE_GROUPNAME=db2iadm1",
				"DB2INSTANCE_HOMEDIR=" + r + "/db2inst3", "DB2INSTANCE_PASSWORD=pw", "DB2INSTANCE_CONPASSWORD=pw");
		assertEquals("true", v("VALIDATION_RESULT"));
		// The fenced user may be the existing db2inst1 in db2iadm1, but the same user in the group
		// users fails the DAS validation.
		assertEquals(0, run(W + "action.ValidateUnixFencePanel", "DB2FENCE_NAME=db2inst1", "DB2FENCE_GROUPNAME=db2iadm1",
				"DB2FENCE_HOMEDIR=/home/db2inst1"));
		assertEquals("true", v("VALIDATION_RESULT"));
		assertEquals(Launcher.FAILED, run(W + "action.ValidateUnixDasPanel", "DB2DAS_NAME=db2inst1", "DB2DAS_GROUPNAME=users",
				"DB2DAS_HOMEDIR=/home/db2inst1"));
	}

	@Test
	public void installingUserMustNotBeInAReservedGroup() throws Exception {
		String name = System.getProperty("user.name");
		try {
			// db2inst1's primary group is 1001, db2iadm1, and it passes; alice's is 100, users,
			// and gets the reserved-group message.
			System.setProperty("user.name", "db2inst1");
			run(W + "action.CheckUserForDB2InstallUnix", "INSTALLER_UI=swing");
			assertEquals("true", v("VALIDATION_RESULT"));
			System.setProperty("user.name", "alice");
			run(W + "action.CheckUserForDB2InstallUnix", "INSTALLER_UI=swing");
			assertEquals("The group is reserved by the system. Choose another group.", v("VALIDATION_MESSAGE"));
		} finally {
			System.setProperty("user.name", name);
		}
	}

	@Test
	public void instancesOfTheCopyAreListedAndAChosenInstanceMustExist() throws Exception {
		String retrieve = "com.ibm.infosphere.install.product.plugin.common.getDB2instances.RetrieveDB2Instances";
		// db2ilist in v97/bin lists the instances of v97 from the registry, each followed by a
		// comma; v91 has none, so the list is "".
		run(retrieve, "db2CopyLocation=" + r + "/v97");
		assertEquals("db2inst1,db2inst2,", v("DB2_INSTANCE_LIST"));
		run(retrieve, "db2CopyLocation=" + r + "/v91");
		assertEquals("", v("DB2_INSTANCE_LIST"));

		// Run alone, the panel marks the instance list as empty.
		run(W + "plugin.instanceSetupPanel.InstanceSetupPanel");
		assertEquals("true", v("INSTANCE_SETUP_INSTANCE_LIST_EMPTY"));
		String[] setup = { W + "action.ValidateInstanceSetupPanel", "DB2_COPY_LOCATION=" + r + "/v97", "INSTANCE_SETUP_CHOICE=CONFIG_INSTANCE",
				"INSTANCE_SETUP_INSTANCE_LIST_EMPTY=false" };
		// DB2INST2 in capitals matches db2inst2; a name not in the list fails the run.
		assertEquals(0, run(cat(setup, "INSTANCE_SETUP_INSTANCE_NAME=DB2INST2")));
		assertEquals(Launcher.FAILED, run(cat(setup, "INSTANCE_SETUP_INSTANCE_NAME=db2inst9")));
	}

	@Test
	public void rulesAnswerFromTheInstalledDB2AndTheWindowsRegistry() throws Exception {
		// Selects v97 and sets the compare version and installed features that the rules below
		// read.
		run(FIND, VALIDATE, "DB2_COPY_LOCATION=" + r + "/v97", "User.isAdmin=true", "INSTALLER_UI=swing", "CHOSEN_INSTALL_FEATURE_LIST=ESE",
				"DB2_COMPARE_COPY_MAJOR=9", "DB2_COMPARE_COPY_MINOR=7", "DB2_INSTALLED_FEATURES=FIRST_STEPS,QUERY_PATROLLER");
		// The rules read the host through this static proxy, so it is set before any rule is
		// evaluated.
		CustomCodeRule.ruleProxy = new RuleProxy();
		VariableManagerProxy vm = VariableManagerProxy.getInstance();
		assertTrue(rule("QP", "AT_LEAST") && rule("ese", null));
		assertFalse(rule("QP", "EXACTLY") || rule("QP", "LESS_THAN") || rule("RCON", null) || rule("ORACLE", null));
		assertTrue(new DB2FeatureInstalled().evaluateRule());
		vm.setVar("DB2_INSTALLED_FEATURES", "FIRST_STEPS,CONTROL_CENTER");
		assertFalse(new DB2FeatureInstalled().evaluateRule());
		// The DAS line in the registry makes the rule false; after the registry is rewritten
		// without it, the rule is true.
		assertFalse(new DasDoseNotExists().evaluateRule());
		db2(r, "S,ENTERPRISE_SERVER_EDITION,9.7.0.2,$R/v97\n", "");
		assertTrue(new DasDoseNotExists().evaluateRule());

		File registry = tmp.newFolder("registry");
		// win32.registry points the registry rules at a folder tree; the keys read as missing
		// until the matching folders are made.
		System.setProperty("win32.registry", registry.getPath());
		try {
			assertFalse(new DotNetInstalled().evaluateRule() || new ODBOInstalled().evaluateRule());
			new File(registry, "4/SOFTWARE/Microsoft/.NETFramework/policy/v3.0").mkdirs();
			new File(registry, "1/IBMDB2WODBO").mkdirs();
			new File(registry, "1/Wow6432Node/IBMDB2WODBO").mkdirs();
			// IBMDB2WODBO is made both directly and under Wow6432Node.
			assertTrue(new DotNetInstalled().evaluateRule() && new ODBOInstalled().evaluateRule());
		} finally {
			System.clearProperty("win32.registry");
		}
	}

	static boolean rule(String product, String operator) {
		VariableManagerProxy.getInstance().setVar("DB2_PRODUCT", product);
		// A null operator is stored as "", so the rule gets no comparison operator.
		VariableManagerProxy.getInstance().setVar("COMPARE_OPERATOR", operator == null ? "" : operator);
		return new DB2productInstalled().evaluateRule();
	}
}
