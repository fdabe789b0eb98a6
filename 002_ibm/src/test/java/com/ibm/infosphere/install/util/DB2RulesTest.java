/*
 * Tests the user, group and shadow readers and the DB2 registries against files written into a
 * temporary folder, then checks what they report. The file locations are static fields
 * (EtcPasswdUnix.file, EtcGroupUnix.file, UnixUser.shadowFile), so they are shared across tests:
 * each test writes its own files first and calls reset where a cached table must be dropped. The
 * registry test feeds copy, instance and feature lines through the db2 helper. The Windows test
 * builds a tree of values.properties folders and selects it with the win32.registry property,
 * clearing the property afterwards. The version and password tests need no files.
 */
package com.ibm.infosphere.install.util;

import static com.ibm.infosphere.install.util.DB2JobsTest.db2;
import static com.ibm.infosphere.install.util.DB2JobsTest.names;
import static com.ibm.infosphere.install.util.DB2JobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel.DB2SelectionCorePanel;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.codec.digest.Crypt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the DB2 and user jobs rest on: reading /etc/passwd, /etc/group and /etc/shadow, the
 * copies, products and features that the DB2 stand-ins and the Windows registry give, version
 * comparisons and password complexity.
 */
public class DB2RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void usersComeFromPasswdWithTheirGroupFromGroupAndPasswordFromShadow() throws Exception {
		// The passwd text mixes a comment line, a line without colons and a user whose group id
		// 4242 has no entry in the group file, so that skipping and fallback are exercised.
		EtcPasswdUnix.file = write(tmp.newFile(), "# local users\nroot:x:0:0:root:/root:/bin/bash\nbroken line\n"
				+ "db2inst1:x:1001:1001:DB2 instance:/home/db2inst1:/bin/ksh\nlost:x:1002:4242::/home/lost:/bin/sh\n");
		EtcGroupUnix.file = write(tmp.newFile(), "root:x:0:\ndb2iadm1:x:1001:db2inst1\nsecond:x:1001:\n");
		// Drops any group table cached by an earlier test so the file just written is read.
		new EtcGroupUnix().reset();
		UnixUser user = EtcPasswdUnix.getUserByName("db2inst1");
		assertEquals("db2iadm1", user.getGroupName());
		assertEquals("db2iadm1", user.getPrimaryGroup());
		assertEquals("/home/db2inst1", user.getHomeDirectory());
		// With no group for id 4242, the numeric id itself is returned as the group name.
		assertEquals("4242", EtcPasswdUnix.getUserByName("lost").getGroupName());
		assertNull(EtcPasswdUnix.getUserByName("broken line"));
		assertNull(UserFactory.getInstance().getUser("db2inst9"));

		// The user's group name still comes from the old table until reset and load re-read the
		// file, which shows it is looked up at call time rather than stored in the user.
		EtcGroupUnix.file = write(tmp.newFile(), "renamed:x:1001:\n");
		assertEquals("db2iadm1", user.getGroupName());
		new EtcGroupUnix().reset();
		new EtcGroupUnix().load();
		assertEquals("renamed", user.getGroupName());

		// Crypt.crypt with a "$6$" salt yields a crypt string in the form the shadow check is
		// expected to verify; root's "!" field matches no password.
		UnixUser.shadowFile = write(tmp.newFile(), "root:!:19000::::::\ndb2inst1:" + Crypt.crypt("Secret1", "$6$saltsalt") + ":19000::::::\n"
				+ "lost:$y$j9T$abc$def:19000::::::\n");
		assertTrue(user.hasPassword("Secret1"));
		// The comparison is case sensitive: "secret1" differs from "Secret1" only in its first
		// letter and is refused.
		assertFalse(user.hasPassword("secret1"));
		assertFalse(EtcPasswdUnix.getUserByName("root").hasPassword(""));
		// "lost" has a shadow hash in another form and "nobody" has no shadow line at all; both
		// must raise ERROR_UNKNOWN_ERROR instead of returning false.
		for (String name : new String[] { "lost", "nobody" }) {
			try {
				new UnixUser(name, "0", "/").hasPassword("x");
				fail(name);
			} catch (UserException e) {
				assertEquals(UserException.ERROR_UNKNOWN_ERROR, e.getErrorCode());
			}
		}
	}

	@Test
	public void copiesProductsAndFeaturesAreReadFromDb2lsAndTheGlobalRegistry() throws Exception {
		String r = tmp.getRoot().getPath();
		// The first argument holds S (product) and I (instance) lines and the second holds
		// copy:feature:version lines; the assertions expect $R to come back as the temporary root.
		db2(r, "S,ENTERPRISE_SERVER_EDITION,9.7.0.2,$R/v97/\nS,QUERY_PATROLLER,9.7.0.2,$R/v97\nS,CLIENT,10.1.0.0,$R/v10\n"
				+ "S,ENTERPRISE_SERVER_EDITION,8.2.0.4,$R/v8\nS,ADMINISTRATION_CLIENT,8.1.0.0,$R/v8\nI,DB2,8.2.0.4,db2inst8,/h/sqllib,$R/v8\n"
				+ "I,DAS,8.2.0.4,dasusr8,/h/das,$R/v8\nI,DB2,9.7.0.2,db2inst1,/home/db2inst1/sqllib,$R/v97\n",
				"$R/v97:FIRST_STEPS:9.7.0.2\n$R/v10:FIRST_STEPS:10.1.0.0\n");
		UnixDB2ProductRegistry v9 = UnixDB2ProductRegistry.getInstance();
		DB2Component[] copies = v9.getCopies();
		assertEquals("[" + r + "/v97, " + r + "/v10]", Arrays.toString(names(copies)));
		assertEquals(r + "/v97", copies[0].getInstallLocation());
		assertEquals(0, copies[1].getVersion().compareTo(new SoftwareVersion("10.1")));
		assertEquals("[ENTERPRISE_SERVER_EDITION, QUERY_PATROLLER]", Arrays.toString(names(v9.getProducts(copies[0]))));
		// Features are the copy's products followed by the entries of the feature list for that
		// copy.
		assertEquals("[ENTERPRISE_SERVER_EDITION, QUERY_PATROLLER, FIRST_STEPS]", Arrays.toString(names(v9.getFeatures(copies[0]))));

		UnixDB2V8ProductRegistry v8 = DB2RegistryFactory.getDB2Registry(UnixDB2V8ProductRegistry.class);
		assertEquals("[" + r + "/v8]", Arrays.toString(names(v8.getCopies())));
		assertEquals("[ENTERPRISE_SERVER_EDITION, ADMINISTRATION_CLIENT]", Arrays.toString(names(v8.getProducts(v8.getCopies()[0]))));
		assertEquals("dasusr8", DB2AdministrationServerViper.getInstance().getUserName());
		// Only the version 8 copy has a DAS line, so asking for one in v97 gives null.
		assertNull(DB2AdministrationServerViper.getInstance(r + "/v97"));

		DB2InstanceViper[] instances = DB2InstanceViper.getInstances(r + "/v97");
		assertEquals("db2inst1", instances[0].getName());
		assertEquals(r + "/v97/instance/db2idrop", ((DB2InstanceUnixImpl) instances[0]).DB2IDROP);
		// An unknown copy yields an empty array rather than null.
		assertEquals(0, DB2InstanceViper.getInstances(r + "/nothing").length);

		// products and features are kept until reset
		db2(r, "S,ENTERPRISE_SERVER_EDITION,9.7.0.2,$R/v97\n", "");
		// The registry still answers from the lists it read earlier, although the files now hold a
		// single product.
		assertEquals(2, v9.getProducts(copies[0]).length);
		v9.reset = true;
		assertEquals(1, v9.getProducts(copies[0]).length);
		assertEquals(1, v9.getFeatures(copies[0]).length);
	}

	@Test
	public void windowsCopiesComeFromTheRegistryAndANewInstanceGetsAFreeName() throws Exception {
		String r = tmp.getRoot().getPath();
		// The registry tree is a folder per key, with each key's values in a values.properties
		// file.
		File copy = tmp.newFolder("4", "SOFTWARE", "IBM", "DB2", "InstalledCopies", "DB2COPY1");
		write(new File(copy, "values.properties"), "DB2\\ Path\\ Name=" + r + "/SQLLIB\nVersion=9.7.200.358\nInstalled\\ By=Administrator\n");
		write(new File(copy, "Products/ENTERPRISE_SERVER_EDITION/values.properties"), "Version=9.7.200.358\n");
		write(new File(copy, "Features/FIRST_STEPS/values.properties"), "Version=9.7.200.358\n");
		db2(r, "I,DB2,9.7.200.358,DB2,x,$R/SQLLIB\nI,DB2,9.7.200.358,db201,x,$R/SQLLIB\n", "");
		// Class.forName initialises the class, so its static initialisation runs before
		// ServiceProxy.getInstance is called.
		Class.forName("com.ibm.infosphere.install.util.service.IAService");
		ServiceProxy.getInstance(new InstallerProxy());
		System.setProperty("win32.registry", r);
		try {
			WindowsDB2ProductRegistry registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
			DB2Component[] copies = registry.getCopies();
			assertEquals("DB2COPY1 (" + r + "/SQLLIB, 9.7.200.358)", Arrays.toString(copies).replaceAll("[\\[\\]]", ""));
			assertTrue(copies[0] instanceof WindowsDB2Copy);
			assertEquals("Administrator", copies[0].getUser());
			assertEquals("ENTERPRISE_SERVER_EDITION", registry.getProducts(copies[0])[0].getName());
			assertEquals("FIRST_STEPS", registry.getFeatures(copies[0])[0].getName());
			assertEquals("DB202", DB2WindowsServiceUtil.getAvailableInstanceName());
		} finally {
			System.clearProperty("win32.registry");
		}
		// Without the property no copies are found, so the registry is read again on each call and
		// no copy from the tree survives.
		assertEquals(0, DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class).getCopies().length);
	}

	@Test
	public void versionsCompareToTheDepthAsked() {
		// on Unix the minimum 9.5 holds for any maintenance level; the check for other products asks 9.7.0.0 exactly
		assertTrue(DB2SelectionCorePanel.isVersionValid(copy("9.5.9.0")) && DB2SelectionCorePanel.isVersionValid(copy("10.1.0.0")));
		assertFalse(DB2SelectionCorePanel.isVersionValid(copy("9.1.0.0")) || DB2SelectionCorePanel.isVersionValid(copy("8.2.0.4")));
		assertTrue(DB2SelectionCorePanel.isVersionValid(copy("9.7.3.0"), new SoftwareVersion("9.7.0.0")));
		assertFalse(DB2SelectionCorePanel.isVersionValid(copy("9.7.0.2"), new SoftwareVersion("9.7.0.0")));
	}

	static DB2Component copy(String version) {
		// Only the version is set, which is all isVersionValid needs here.
		DB2Component copy = new UnixDB2Copy();
		copy.setVersion(new SoftwareVersion(version));
		return copy;
	}

	@Test
	public void passwordsNeedThreeKindsOfCharacters() {
		CheckPwdComplexity check = new CheckPwdComplexity();
		// Passing needs at least three of four kinds: upper case, lower case, digit, other.
		// "pass_w0rd" has lower, digit and other; "ÄBC1def" counts the non-ASCII capital as upper
		// case.
		for (String ok : new String[] { "Passw0rd", "pass_w0rd", "PASS-word", "ÄBC1def" }) {
			assertTrue(ok, check.passwordOK(ok));
		}
		// Each of these has at most two kinds: "Password" has upper and lower, "12345678!" has
		// digit and other, and "" has none.
		for (String weak : new String[] { "password", "Password", "passw0rd", "12345678!", "" }) {
			assertFalse(weak, check.passwordOK(weak));
		}
	}
}
