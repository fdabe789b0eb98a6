package com.ibm.infosphere.install.util;

import static com.ibm.infosphere.install.util.DB2JobsTest.cat;
import static com.ibm.infosphere.install.util.DB2JobsTest.write;
import static com.ibm.infosphere.install.util.DB2SetupJobsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.launcher.Launcher;

/**
 * DB2 installed and uninstalled by the setup actions through the launcher, with the setup and
 * uninstall stand-ins of stubs/bin: the response file they are given, the values kept for the
 * uninstallation, the exit codes of the setup program.
 */
public class DB2InstallTest {

	static final String I = DB2SetupJobsTest.I, C = DB2SetupJobsTest.C, P = I + "product.plugin.", UNIX_RSP = C + "eseResponseFileForUnix.EseResponseFileForUnix", ESE = P + "ese.EseSetup";
	/**
	 * Resolved against the working directory when the class loads, so tests have to run from a
	 * folder next to stubs.
	 */
	static final String SETUP = new File("../stubs/bin/db2setup").getAbsolutePath();

	final DB2SetupJobsTest jobs = new DB2SetupJobsTest();

	/**
	 * The same rule object as jobs.tmp, so the folder jobs works in is created and deleted around
	 * each test.
	 */
	@Rule
	public TemporaryFolder tmp = jobs.tmp;

	String r;

	@Before
	public void noDB2() {
		jobs.noDB2();
		// Copied after noDB2(), so r holds the value that call leaves in jobs.r.
		r = jobs.r;
	}

	int run(String... args) throws Exception {
		return jobs.run(args);
	}

	String log() throws Exception {
		return jobs.log();
	}

	String registry() throws Exception {
		return read(jobs.state + "/global.reg");
	}

	/** The variables of a setup action that installs into r/db2 with the given response file. */
	String[] setup(String responseFile) {
		// A setup action that installs into r/db2 and logs to r/db2setup.log; callers append the
		// action class and its further variables with cat.
		return new String[] { "db2InstallerPath=" + SETUP, "responseFile=" + responseFile, "db2InstallationLocation=" + r + "/db2",
				"logFile=" + r + "/db2setup.log", "productName=DB2" };
	}

	@Test
	public void eseIsInstalledFromItsResponseFileAndUninstalledWithItsInstancesAndDas() throws Exception {
		String user = System.getProperty("user.name");
		assertEquals(0, run(cat(setup("$ESEresponseFileName$"), UNIX_RSP, ESE, "product=ENTERPRISE_SERVER_EDITION", "responseFileName=" + r
				+ "/ese.rsp", "file=" + r + "/db2", "installType=TYPICAL", "language=EN", "instanceOption=NO_VALUE", "dasExist=false",
				"instanceName=" + user, "instancePass=secret", "instanceHome=" + r, "dasName=dasusr1", "dasHome=" + r, "removeResponseFile=$ESEresponseFileName$",
				"dropInstancesAtUninstall=true", "dropDASAtUninstall=true")));
		// The user and r are replaced by $U and $R before comparing: one product, an instance with
		// its profile entry, and a DAS with its entry.
		assertEquals("S,ENTERPRISE_SERVER_EDITION,9.7.0.0,$R/db2\nI,DB2,9.7.0.0,$U,$R/sqllib,$R/db2\nV,DB2GPRF,DB2INSTDEF,$U,$R/db2\n"
				+ "I,DAS,9.7.0.0,dasusr1,$R/das,$R/db2\nV,DB2GPRF,DB2ADMINSERVER,dasusr1,$R/db2\n", registry().replace(r, "$R").replace(user, "$U"));
		// The written response file has its password masked.
		assertTrue(read(r + "/ese.rsp").contains(".PASSWORD                       =********\n"));
		// Uninstalling as an administrator with both drop flags set is expected to drop the
		// instance and the DAS, empty the registry and remove r/db2.
		assertEquals(0, run("-uninstall", UNIX_RSP, ESE, "User.isAdmin=true"));
		assertTrue(log().contains("The DB2 instance " + user + " was dropped") && log().contains("administration server of " + r + "/db2 was dropped"));
		assertEquals("", registry());
		assertFalse(new File(r, "db2").exists());
	}

	@Test
	public void eachSetupInstallsItsProductAndAUserWhoIsNoAdministratorRemovesThemAll() throws Exception {
		String[][] products = { { "dataServerClient.ClientSetup", "CLIENT" }, { "ifs.InfoFederationServer", "II_RELATIONAL_WRAPPERS" },
				{ "queryPatroller.QueryPatrollerSetup", "QUERY_PATROLLER" } };
		String name = System.getProperty("user.name");
		try {
			for (String[] product : products) {
				// Each response file is named by its product code and accepts the license.
				write(new File(r, product[1]), "PROD = " + product[1] + "\nFILE = " + r + "/db2\nLIC_AGREEMENT = ACCEPT\n");
			}
			// Query Patroller alone is installed only by an administrator (root)
			System.setProperty("user.name", "alice");
			// As a user who is not root, Query Patroller alone returns 0 yet installs nothing.
			assertEquals(0, run(cat(setup(r + "/QUERY_PATROLLER"), P + products[2][0])));
			assertFalse(new File(r, "db2").exists());
			System.setProperty("user.name", "root");
			for (String[] product : products) {
				assertEquals(0, run(cat(setup(r + "/" + product[1]), P + product[0])));
			}
		} finally {
			System.setProperty("user.name", name);
		}
		// The registry lists the products in the order the loop installed them.
		assertEquals("S,CLIENT,9.7.0.0,$R/db2\nS,II_RELATIONAL_WRAPPERS,9.7.0.0,$R/db2\nS,QUERY_PATROLLER,9.7.0.0,$R/db2\n",
				registry().replace(r, "$R"));
		// Uninstalling as a user who is not an administrator is expected to use db2_deinstall -a
		// and remove every product.
		assertEquals(0, run("-uninstall", P + "dataServerClient.ClientSetup", "User.isAdmin=false"));
		assertTrue(log().contains("db2_deinstall -a"));
		assertEquals("", registry());
	}

	@Test
	public void setupProgramThatFailsOrIsMissingFailsTheInstallationOnUnixAndWindows() throws Exception {
		write(new File(r, "unaccepted.rsp"), "PROD=ENTERPRISE_SERVER_EDITION\nFILE=" + r + "/db2\n");
		assertEquals(Launcher.FAILED, run(cat(setup(r + "/missing.rsp"), ESE)));
		assertTrue(log().contains("The command returned with exit value: 3"));
		// A second db2InstallerPath, naming a file that does not exist in r, is appended after the
		// one from setup, and the setup command line is then absent from the log.
		assertEquals(Launcher.FAILED, run(cat(setup(r + "/unaccepted.rsp"), ESE, "db2InstallerPath=" + r + "/db2setup")));
		assertFalse(log().contains("db2setup -r " + r + "/unaccepted.rsp"));

		String db2setup = P + "common.db2setup.DB2Setup", os = System.getProperty("os.name");
		jobs.installedCopy(); // processes were started before os.name names Windows
		System.setProperty("os.name", "Windows 7");
		try {
			assertEquals(Launcher.FAILED, run(cat(setup(r + "/unaccepted.rsp"), db2setup)));
			// With os.name naming Windows the setup is called with -u and -l, and an invalid
			// response file gives the message that points to the setup log.
			assertTrue(log().contains("-u " + r + "/unaccepted.rsp -l " + r + "/db2setup.log")
					&& log().contains("The DB2 installation failed: the data is not valid. See the log file " + r + "/db2setup.log"));
			assertEquals(0, run("-uninstall", db2setup, "User.isAdmin=true"));
			assertTrue(log().contains("DB2 Copy has been uninstalled"));
		} finally {
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void olderSetupFormsKeepTheirValuesInTheInstallationUntilUninstalled() throws Exception {
		String unix = P + "common.db2setupForUnix.DB2SetupForUnix", windows = P + "common.db2SetupForWindows.DB2SetupForWindows";
		// The Unix form with NO_INSTANCE and an existing DAS; its response file path is kept in
		// installProperties.properties under the DB2SetupForUnix prefix.
		String[] ese = cat(setup("$ESEresponseFileName$"), UNIX_RSP, unix, "product=ENTERPRISE_SERVER_EDITION", "responseFileName=" + r
				+ "/ese.rsp", "file=" + r + "/db2", "installType=TYPICAL", "language=EN", "instanceOption=NO_INSTANCE", "dasExist=true",
				"dropInstancesAtUninstall=true");
		assertEquals(0, run(ese));
		assertTrue(read(r + "/prod/installProperties.properties").contains("DB2SetupForUnix.responseFile=" + r + "/ese.rsp"));
		assertEquals(0, run("-uninstall", UNIX_RSP, unix));
		// Uninstalling removes both the copy and every DB2SetupForUnix entry from the properties
		// file.
		assertFalse(new File(r, "db2").exists() || read(r + "/prod/installProperties.properties").contains("DB2SetupForUnix"));

		write(new File(r, "client.rsp"), "PROD=CLIENT\nFILE=" + r + "/db2\nLIC_AGREEMENT=ACCEPT\n");
		assertEquals(0, run(cat(setup(r + "/client.rsp"), windows, "productAbbr=CLIENT")));
		// The Windows form is called with -u and -l and keeps productAbbr in the properties file.
		assertTrue(log().contains("db2setup -u " + r + "/client.rsp -l " + r + "/db2setup.log"));
		assertEquals("S,CLIENT,9.7.0.0," + r + "/db2\n", registry());
		assertTrue(read(r + "/prod/installProperties.properties").contains("DB2SetupForWindows.productAbbr=CLIENT"));
	}
}
