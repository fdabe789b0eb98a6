/*
 * Runs installer jobs headless through Launcher.run, one host run per call, and checks the exit
 * result, the install log and the variables read back with v. Each run starts with InitEnvAction,
 * which puts the log and installation directory under the temporary folder. The DB2 command-line
 * programs keep their registered copies, features and databases in the directory named by
 * DB2_STATE_DIR, which noDB2 empties before each test. installedCopy runs db2setup to produce a
 * real copy for the jobs that need one. Tests that change system properties or /etc/services undo
 * the change in finally blocks, because the next run in the same JVM would see it.
 */
package com.ibm.infosphere.install.util;

import static com.ibm.infosphere.install.util.DB2JobsTest.cat;
import static com.ibm.infosphere.install.util.DB2JobsTest.v;
import static com.ibm.infosphere.install.util.DB2JobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.infosphere.install.util.test.DBTest;
import com.zerog.ia.api.pub.HostProxy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;

/**
 * The DB2 setup, licence, metadata database and ODBO jobs, each run through the launcher (headless)
 * against the DB2 stand-ins of stubs/bin, and the rules they rest on: the response files' content,
 * database URLs, the .reg files.
 */
public class DB2SetupJobsTest {

	/**
	 * Package prefixes joined to build the fully qualified class names passed to the launcher.
	 */
	static final String I = "com.ibm.infosphere.install.", C = I + "product.plugin.common.", A = I + "wizard.action.";
	static final String SILENT = A + "LogicLauncherDuringSilent", LICENCE = C + "db2RegisterLicense.DB2RegisterLicense";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String r;

	/**
	 * DB2_STATE_DIR must be set; new File(null) throws NullPointerException, which would fail
	 * every test instance.
	 */
	File state = new File(System.getenv("DB2_STATE_DIR"));

	@Before
	public void noDB2() {
		r = tmp.getRoot().getPath();
		// Deleting the state files makes each test start with no DB2 copy, feature or database
		// registered.
		for (String file : new String[] { "global.reg", "features", "databases" }) {
			new File(state, file).delete();
		}
	}

	/** One host run: InitEnvAction (log and installation in the test folder), then the classes and variables. */
	int run(String... args) throws Exception {
		// The launcher returns 0 on success and Launcher.FAILED when a job fails.
		return Launcher.run(cat(new String[] { A + "InitEnvAction", "log=" + r + "/install.log", "USER_INSTALL_DIR=" + r + "/prod" }, args));
	}

	String log() throws Exception {
		return new String(Files.readAllBytes(new File(r, "install.log").toPath()), StandardCharsets.UTF_8);
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}

	/** DB2 installed in r/db2 by the setup stand-in, with the instance of the user running the tests. */
	String installedCopy() throws Exception {
		// The instance is named after the user running the tests, so the instance and database
		// jobs can act on it without switching users.
		write(new File(r, "setup.rsp"), "PROD=ENTERPRISE_SERVER_EDITION\nFILE=" + r + "/db2\nLIC_AGREEMENT=ACCEPT\nINSTANCE=inst\ninst.NAME="
				+ System.getProperty("user.name") + "\nDAS_USERNAME=dasusr1\nDAS_HOME_DIRECTORY=" + r + "/das\n");
		// db2setup must be on the PATH; a nonzero exit fails the test before any job runs.
		assertEquals(0, new ProcessBuilder("db2setup", "-r", r + "/setup.rsp", "-l", r + "/setup.log").start().waitFor());
		return r + "/db2";
	}

	@Test
	public void licenceIsTriedUpToTheRefusalOfTheLicenceToolAndRemovedAtUninstall() throws Exception {
		String lic = write(new File(r, "db2ese_c.lic"), "any licence\n").getPath();
		assertEquals(0, run(LICENCE, "db2CopyLocation=" + installedCopy(), "db2LicFile=" + lic));
		// The licence tool refuses the file with exit value 1, and the job logs this yet still
		// exits 0.
		assertTrue(log().contains("the licence in " + lic + " was not added") && log().contains("exit value: 1"));
		assertEquals(0, run("-uninstall", LICENCE));
		// Uninstall removes the licence by its short name through db2licm -r.
		assertTrue(log().contains("db2licm, -r, db2ese]"));
	}

	@Test
	public void failedSetupNamesItsFailure() throws Exception {
		// The response file names no PROD, which makes the setup program exit with code 13.
		String rsp = write(new File(r, "noprod.rsp"), "FILE=" + r + "/db2\nLIC_AGREEMENT=ACCEPT\n").getPath();
		assertEquals(Launcher.FAILED, run(I + "product.plugin.ese.EseSetup", "db2InstallerPath=" + new File("../stubs/bin/db2setup").getAbsolutePath(), "responseFile=" + rsp,
				"logFile=" + r + "/setup.log"));
		assertTrue(log().contains("ERROR The DB2 setup failed (exit code 13): its response file names no product"));
	}

	@Test
	public void metadataDatabaseMustAnswerOrBeNewAndIsCheckedInSilentMode() throws Exception {
		// An H2 in-memory database lives only while a connection is open, so this connection keeps
		// SQWCTRL alive across the runs and is closed last.
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:/SQWCTRL", "meta", "secret");
		try {
			// idsServer "mem:" and name SQWCTRL make the job build jdbc:h2:mem:/SQWCTRL, the
			// database opened above.
			String[] meta = { SILENT, "CHOSEN_INSTALL_FEATURE_LIST=DSWeb", "MetaData.database.type=EMBEDDED", "MetaData.database.idsServer=mem:",
					"MetaData.database.user=meta", "MetaData.database.password=secret" };
			run(cat(meta, "MetaData.database.name=SQWCTRL", "MetaData.database.dbStatus=REUSEESE_REUSEDB"));
			assertNull(HostProxy.getAbortCode());
			assertEquals("jdbc:h2:mem:/SQWCTRL", v("metaDataPanel.jdbc.dburl"));
			assertEquals("org.h2.Driver", v("metaDataPanel.jdbc.driver"));
			// Asking to create a database that already exists aborts silent mode with code 0.
			run(cat(meta, "MetaData.database.name=SQWCTRL", "MetaData.database.dbStatus=CREATE_NEW_FOR_LOCAL_DB"));
			assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
			assertTrue(log().contains("The database SQWCTRL already exists"));
			// A name that does not answer may be created, so DB_RESULT keeps the chosen status and
			// nothing aborts.
			run(cat(meta, "MetaData.database.name=NEWDB", "MetaData.database.dbStatus=CREATE_NEW_FOR_LOCAL_DB"));
			assertEquals("CREATE_NEW_FOR_LOCAL_DB", v("DB_RESULT"));
			assertNull(HostProxy.getAbortCode());
			// a DB2 database is asked through the DB2 JDBC driver, which is not on this class path
			run(SILENT, "CHOSEN_INSTALL_FEATURE_LIST=DSWeb", "MetaData.database.type=DB2LUW", "MetaData.database.host=localhost",
					"MetaData.database.port=50000", "MetaData.database.name=SQWCTRL", "MetaData.database.user=db2inst1",
					"MetaData.database.password=pw");
			assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
			// Without the DB2 driver on the class path the check fails with
			// ClassNotFoundException, and the job aborts.
			assertTrue(log().contains("jdbc:db2://localhost:50000/SQWCTRL does not answer: java.lang.ClassNotFoundException: com.ibm.db2.jcc.DB2Driver"));
			run(cat(meta, "INSTALLER_UI=swing"));
			assertNull(v("DB"));
		} finally {
			h2.close();
		}
	}

	@Test
	public void silentCheckThatFailsWithAnErrorAbortsTheInstallation() throws Exception {
		// An unknown database type is an error in the silent check, and the installation aborts
		// with code 0.
		run(SILENT, "CHOSEN_INSTALL_FEATURE_LIST=DSWeb", "MetaData.database.type=NOSUCHTYPE", "MetaData.database.name=SQWCTRL");
		assertEquals(Integer.valueOf(0), HostProxy.getAbortCode());
	}

	@Test
	public void metadataPanelChecksItsFieldsUnlessTheCheckIsPassed() throws Exception {
		String panel = I + "wizard.plugin.metaDataPanel.MetaDataPanel";
		// Without a password the panel's check fails the run and logs the message.
		assertEquals(Launcher.FAILED, run(panel));
		assertTrue(log().contains("Enter a valid password."));
		// PASS_DBCHECKING skips the check, and the panel fills in the default URL and user.
		assertEquals(0, run(panel, "PASS_DBCHECKING=true"));
		assertEquals("jdbc:db2://localhost:50000/SQWCTRL", v("metaDataPanel.jdbc.dburl"));
		assertEquals("db2admin", v("MetaData.database.user"));
	}

	@Test
	public void firstCommitDBTestPasses() {
		// DBTest is a JUnit 3 suite, so it runs through the text runner and only its overall
		// result is checked.
		TestResult result = junit.textui.TestRunner.run(new junit.framework.TestSuite(DBTest.class));
		assertTrue(result.wasSuccessful());
	}

	@Test
	public void servicePortOfTheInstanceReplacesThePortOfTheDatabase() throws Exception {
		File services = new File("/etc/services");
		// Skipped unless /etc/services is writable, normally only when the tests run as root.
		assumeTrue(services.canWrite());
		// The service name is db2c_ followed by the instance name, which the job looks up to find
		// the instance's port.
		String entry = "db2c_db2test9\t50009/tcp\n";
		String[] job = { SILENT, C + "db2ServicePort.DB2ServicePortNumberGetter", "CHOSEN_INSTALL_FEATURE_LIST=DSWeb", "PASS_DBCHECKING=true",
				"MetaData.database.type=DB2LUW", "MetaData.database.host=localhost", "MetaData.database.name=SQWCTRL",
				"MetaData.database.port=50000", "DB2INSTANCE_NAME=db2test9" };
		try {
			Files.write(services.toPath(), entry.getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
			assertEquals(0, run(job));
			// Port 50009 from the services entry replaces the 50000 given for the database.
			assertEquals("jdbc:db2://localhost:50009/SQWCTRL", v("metaDataPanel.jdbc.dburl"));
		} finally {
			removeEntry(services, entry); // only the entry added here
		}
		// With the entry gone the port lookup fails, and so does the job.
		assertEquals(Launcher.FAILED, run(job));
	}

	/**
	 * Every occurrence of the exact entry text is removed. An IOException is printed rather than
	 * thrown, so inside a finally block it cannot replace the test's own failure.
	 */
	static void removeEntry(File services, String entry) {
		try {
			String text = new String(Files.readAllBytes(services.toPath()), StandardCharsets.ISO_8859_1);
			Files.write(services.toPath(), text.replace(entry, "").getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void localDatabaseIsCreatedOnceInTheInstance() throws Exception {
		String[] job = { C + "dbCreation.DBCreationAction", "DB_RESULT=CREATE_NEW_FOR_LOCAL_DB", "DB2_COPY_LOCATION=" + installedCopy(),
				"metaDataPanel.jdbc.dbname=meta", "metaDataPanel.jdbc.user=" + System.getProperty("user.name"), "MetaData.database.password=pw" };
		assertEquals(0, run(job));
		// The databases state file records the instance owner and the database name in upper case.
		assertEquals(System.getProperty("user.name") + ",META\n", read(state + "/databases"));
		// A second creation of META in the same instance fails.
		assertEquals(Launcher.FAILED, run(job));
		// With CREATE_NEW_FOR_NEW_DB the job still exits 0 although META exists.
		assertEquals(0, run(cat(job, "DB_RESULT=CREATE_NEW_FOR_NEW_DB")));
	}

	/** The .reg file that the last run handed to regedit (not on this system: the run logs its failure and fails). */
	String regFile() throws Exception {
		// The loop keeps the last match, so a test that runs the job twice reads the file of its
		// second run; the log must hold at least one regedit command, or read gets a null path.
		Matcher m = Pattern.compile("'regedit /s (\\S+) '").matcher(log());
		String file = null;
		while (m.find()) {
			file = m.group(1);
		}
		return read(file);
	}

	@Test
	public void odboRegistryFileIsFilledFromItsTemplateAndRemovedWithItsDeleteForm() throws Exception {
		String odbo = I + "product.plugin.client.InstallODBO";
		// replacedValueSet holds NAME=value pairs split at ';' and at the first '=', so "9.7=GA"
		// keeps its second '='.
		assertEquals(Launcher.FAILED, run(odbo, "templateRegFile=odbo/IBMDB2WODBO.reg", "replacedValueSet=ODBO_DIR=C:\\IBM\\\"odbo\";ODBO_VERSION=9.7=GA"));
		// In the .reg text each backslash of a value is doubled and each quote becomes \", with
		// CRLF line ends.
		assertEquals("Windows Registry Editor Version 5.00\r\n\r\n[HKEY_CLASSES_ROOT\\IBMDB2WODBO]\r\n@=\"IBM OLE DB Provider for Cubing Services\"\r\n\r\n"
				+ "[HKEY_CLASSES_ROOT\\IBMDB2WODBO\\Settings]\r\n\"Path\"=\"C:\\\\IBM\\\\\\\"odbo\\\"\\\\IBMDB2WODBO.ini\"\r\n\"Version\"=\"9.7=GA\"\r\n", regFile());
		assertEquals(Launcher.FAILED, run("-uninstall", odbo));
		// Uninstall writes the same keys in their delete form, each prefixed with '-'.
		assertEquals("Windows Registry Editor Version 5.00\r\n\r\n[-HKEY_CLASSES_ROOT\\IBMDB2WODBO]\r\n\r\n[-HKEY_CLASSES_ROOT\\IBMDB2WODBO\\Settings]\r\n", regFile());

		String check = A + "CheckWhetherODBOInstalledByCurrentInstance";
		// The record's path lies under this run's installation directory
		// (USER_INSTALL_DIR=r/prod).
		write(new File(r, "ia.reg"), "3db2f2fc-1ef0-11b2-802e-e5aa60cd9494|9.7.0.0|" + r + "/prod/CubingServices/odbo/IBMDB2WODBO.ini\n");
		System.setProperty("ia.registry", r + "/ia.reg");
		try {
			run(check, "ODBO_INSTALLED=TRUE", "INCREMENTAL_INSTALL_SCENARIO=true");
			assertEquals("TRUE", v("ODBO_INSTALLED_BY_CURRENT_INSTANCE"));
			run(check, "ODBO_INSTALLED=TRUE", "INCREMENTAL_INSTALL_SCENARIO=false");
			assertEquals("FALSE", v("ODBO_INSTALLED_BY_CURRENT_INSTANCE"));
		} finally {
			System.clearProperty("ia.registry");
		}
	}

	@Test
	public void intelligentMinerIsSetUpAsEachInstanceOwnerAfterCleanConfigurationSteps() throws Exception {
		// Runs only as root, because the setup switches to each instance owner and root is the
		// only instance listed.
		assumeTrue("root".equals(System.getProperty("user.name")));
		String[] job = { A + "SetupIMUnixDB2Instances", "DB2_COPY_LOCATION=" + installedCopy(), "DB2_INSTANCE_LIST=root" };
		assertEquals(0, run(job));
		assertEquals("root\n", read(r + "/db2/idm/instances"));
		assertEquals("0", v("CC_EXIT_CODE"));
		// Any text in CONFIG_LIB64_STDERR fails the job.
		assertEquals(Launcher.FAILED, run(cat(job, "CONFIG_LIB64_STDERR=lib64: no such directory")));
	}

	/** The response file the job writes (or its uninstall rewrites), without its date line and the padding around =. */
	String rsp(String job, String... vars) throws Exception {
		assertEquals(0, run(cat(new String[] { job, "responseFileName=" + r + "/rsp/db2.rsp", "product=ENTERPRISE_SERVER_EDITION",
				"language=EN", "installType=TYPICAL" }, vars)));
		// The first line is removed only if it starts with "***", and spaces around every '=' are
		// dropped so expected text can be written as NAME=value.
		return read(r + "/rsp/db2.rsp").replaceFirst("^\\*\\*\\*.*\n", "").replaceAll(" *= *", "=");
	}

	@Test
	public void uninstallTakesAnUnknownLogLevelAsInfo() throws Exception {
		// VERBOSE is not a level the logger knows; uninstall must still exit 0 and start logging.
		System.setProperty("LOGLEVEL", "VERBOSE");
		try {
			assertEquals(0, run("-uninstall"));
		} finally {
			System.clearProperty("LOGLEVEL");
		}
		assertTrue(log().contains("Log system initial complete"));
	}

	@Test
	public void responseFileThatCannotBeWrittenFailsTheJob() throws Exception {
		// A plain file named rsp stops the rsp folder from being created, so the response file
		// cannot be written.
		write(new File(r, "rsp"), "a file, not a folder\n");
		assertEquals(Launcher.FAILED, run(C + "eseResponseFileForUnix.EseResponseFileForUnix", "responseFileName=" + r + "/rsp/db2.rsp",
				"product=ENTERPRISE_SERVER_EDITION", "file=" + r + "/db2", "language=EN", "installType=TYPICAL", "instanceOption=NO_INSTANCE",
				"dasExist=true"));
		// The job sets no response file name when writing fails.
		assertNull(v("ESEresponseFileName"));
	}

	@Test
	public void responseFilesFollowTheProductAndTheChoicesAndUninstallFindsThem() throws Exception {
		// users is split on spaces into NAME=value assignments for the launcher.
		String unix = C + "eseResponseFileForUnix.EseResponseFileForUnix", users = "instanceName=inst9 instanceGroup=grp instanceHome=/h/i "
				+ "instancePass=ipw fenceName=fenc9 fenceGroup=fgrp fenceHome=/h/f fencePass=fpw dasName=das9 dasGroup=dgrp dasHome=/h/d dasPass=dpw";
		String[] u = cat(users.split(" "), "file=" + r + "/db2", "updateInstanceName=upd9");
		String instance = "INSTANCE=db2inst1\ndb2inst1.NAME=inst9\ndb2inst1.GROUP_NAME=grp\ndb2inst1.HOME_DIRECTORY=/h/i\ndb2inst1.PASSWORD=ipw\n"
				+ "db2inst1.AUTHENTICATION=SERVER\n", fenced = "db2inst1.FENCED_USERNAME=fenc9\ndb2inst1.FENCED_GROUP_NAME=fgrp\n"
				+ "db2inst1.FENCED_HOME_DIRECTORY=/h/f\ndb2inst1.FENCED_PASSWORD=fpw\ndb2inst1.HEALTH_MON=OFF\n",
				das = "DAS_USERNAME=das9\nDAS_GROUP_NAME=dgrp\nDAS_HOME_DIRECTORY=/h/d\nDAS_PASSWORD=dpw\n";
		String head = "PROD=ENTERPRISE_SERVER_EDITION\nFILE=" + r + "/db2\nLIC_AGREEMENT=ACCEPT\nINSTALL_TYPE=TYPICAL\nLANG=EN\n";
		// A new instance (NO_VALUE), no existing DAS and a new database give the instance, fenced,
		// DAS and database blocks plus AUTOSTART.
		assertEquals(head + instance + fenced + das + "DATABASE=databas1\ndatabas1.DATABASE_NAME=SQWCTRL\ndatabas1.INSTANCE=db2inst1\n"
				+ "db2inst1.AUTOSTART=YES\n", rsp(unix, cat(u, "instanceOption=NO_VALUE", "dasExist=false", "DB_RESULT=CREATE_NEW_FOR_NEW_DB",
				"metaDataPanel.jdbc.dbname=SQWCTRL")));
		// CONFIG_INSTANCE names the instance from updateInstanceName with no group, home or
		// password. dasExist=TRUE is taken regardless of case and drops the DAS block, and
		// CREATE_NEW_FOR_LOCAL_DB adds no database block.
		assertEquals(head + "INSTANCE=db2inst1\ndb2inst1.NAME=upd9\ndb2inst1.AUTHENTICATION=SERVER\n" + fenced,
				rsp(unix, cat(u, "instanceOption=CONFIG_INSTANCE", "dasExist=TRUE", "DB_RESULT=CREATE_NEW_FOR_LOCAL_DB")));
		// "no_instance" in lower case still drops both instance blocks.
		assertEquals(head + das, rsp(unix, cat(u, "instanceOption=no_instance", "dasExist=false")));
		// CUSTOM changes INSTALL_TYPE and adds a components section listing each COMP.
		assertEquals(head.replace("TYPICAL\n", "CUSTOM\n** Components section\n** ------------------\nCOMP=CONTROL_CENTER\n"
				+ "COMP=DB2_DATA_SOURCE_SUPPORT\nCOMP=DB2_SAMPLE_DATABASE\nCOMP=FIRST_STEPS\nCOMP=INSTANCE_SETUP_SUPPORT\nCOMP=LDAP_EXPLOITATION\n"
				+ "COMP=INFORMIX_DATA_SOURCE_SUPPORT\nCOMP=DB2_UPDATE_SERVICE\n"),
				rsp(unix, cat(u, "instanceOption=NO_INSTANCE", "dasExist=true", "installType=CUSTOM")));
		// Uninstall rewrites the file as REMOVE_PROD lines only.
		assertEquals("REMOVE_PROD=ENTERPRISE_SERVER_EDITION\nREMOVE_PROD=QUERY_PATROLLER\nREMOVE_PROD=II_RELATIONAL_WRAPPERS\n",
				rsp("-uninstall", unix));

		String windows = C + "eseResponseFileForWindows.EseResponseFileForWindows";
		String[] w = { "installDir=" + r + "\\SQLLIB", "copyName=DB2COPY2", "instanceName=DB2", "instanceUser=db2admin", "instancePassword=pw" };
		String instanceAndDas = "INSTANCE=DB2\nDEFAULT_INSTANCE=DB2\nDB2.NAME=DB2\nDB2.USERNAME=db2admin\nDB2.DOMAIN=CORP\nDB2.PASSWORD=pw\n"
				+ "DB2.TYPE=ESE\n** Administration Server Creation Settings\n** ---------------------------------------\n"
				+ "DAS_USERNAME=db2admin\nDAS_DOMAIN=CORP\nDAS_PASSWORD=pw\n";
		assertTrue(rsp(windows, cat(w, "instanceDomain=CORP", "creatingDAS=true")).endsWith("DB2_COPY_NAME=DB2COPY2\nMIGRATE_PRIOR_VERSIONS=NO\n"
				+ "KILL_PROCESSES=YES\n** Instance/Node Creation Settings\n** -------------------------------\n** Instance Creation Settings\n"
				+ "** --------------------------\n" + instanceAndDas));
		// ESE on a client: the instance is the copy's default instance (DB2INSTDEF)
		assertTrue(rsp(windows, cat(w, "installESEonClient=true", "selectedCopyLocation=" + installedCopy(), "creatingDAS=false"))
				.endsWith("DB2.NAME=" + System.getProperty("user.name") + "\nDB2.USERNAME=db2admin\nDB2.PASSWORD=pw\nDB2.TYPE=ESE\n"
						+ "** Administration Server Creation Settings\n** ---------------------------------------\n"));
		// With REG_QPS_COUNT=0 QUERY_PATROLLER is left out, while REG_RCON_COUNT=1 keeps
		// II_RELATIONAL_WRAPPERS.
		assertEquals("REMOVE_PROD=ENTERPRISE_SERVER_EDITION\nREMOVE_PROD=II_RELATIONAL_WRAPPERS\n",
				rsp("-uninstall", windows, "REG_QPS_COUNT=0", "REG_RCON_COUNT=1"));
	}

	@Test
	public void serviceAccountPanelCreatesADasOnlyWhenNoCopyNamesOne() throws Exception {
		String[] job = { A + "ValidateDB2ServicePanel", "INSTALLER_UI=swing", "DB2SERVICE_USERNAME=db2svc", "DB2SERVICE_DOMAIN=",
				"DB2SERVICE_PASSWORD=Passw0rd", "DB2SERVICE_CONFPASSWORD=Passw0rd" };
		File registry = tmp.newFolder("registry");
		// The registry tree names a copy, so the panel expects an existing DAS.
		write(new File(registry, "4/SOFTWARE/IBM/DB2/InstalledCopies/DB2COPY1/values.properties"), "DB2\\ Path\\ Name=" + installedCopy()
				+ "\nVersion=9.7.0.0\nInstalled\\ By=db2admin\n");
		System.setProperty("win32.registry", registry.getPath());
		try {
			run(job);
			assertEquals("true", v("VALIDATION_RESULT"));
			assertEquals("false", v("DB2SERVICE_CREATEDAS"));
			assertEquals("DB2", v("DB2SERVICE_NAME"));
			// A confirmation that differs from the password fails validation.
			run(cat(job, "DB2SERVICE_CONFPASSWORD=other"));
			assertEquals("false", v("VALIDATION_RESULT"));
		} finally {
			System.clearProperty("win32.registry");
		}
		// Without the registry property no copy is found, so the panel asks for a DAS to be
		// created.
		run(job);
		assertEquals("true", v("DB2SERVICE_CREATEDAS"));
	}
}
