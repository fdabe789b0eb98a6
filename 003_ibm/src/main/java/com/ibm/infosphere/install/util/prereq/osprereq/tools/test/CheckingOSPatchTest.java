/*
 * Asserts that CheckingOSPatch.check accepts a patch-level spec chosen for the running platform.
 * On Windows the spec is a registry value spec, and on Linux it depends on which release file
 * exists. Systems that match neither branch, and Linux hosts with neither file, run no assertion.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools.test;

import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSPatch;

import java.io.File;

import junit.framework.TestCase;

public class CheckingOSPatchTest extends TestCase {

    private CheckingOSPatch check;

    /*
     * @see TestCase#setUp()
     */
    public void setUp() throws Exception {
        check = new CheckingOSPatch();
    }

    /*
     * @see TestCase#tearDown()
     */
    public void tearDown() throws Exception {
    }

    public void testCheckingOSPatchTest() {
        String osName = System.getProperty("os.name");
        System.out.println(osName);
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            boolean bool = check.check("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CSDVersion;2;Service Pack 2");
            assertTrue(bool);
        } else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
            // The Red Hat file is checked first, so a host that has both release files only gets
            // the Update spec.
            File redhatFile = new File("/etc/redhat-release");
            File suseFile = new File("/etc/SuSE-release");
            if (redhatFile.exists()) {
                boolean bool = check.check("Update;2;Update 2");
                assertTrue(bool);
            } else if (suseFile.exists()) {
                boolean bool = check.check("SP;5;SP5");
                assertTrue(bool);
            }
        }
    }

}
