/*
 * Asserts that CheckingOSVersion.check accepts a version condition chosen for the running
 * platform. Windows gets one fixed condition, and Linux gets one picked by whether the Red Hat or
 * the SuSE release file exists, Red Hat first. Other systems, and Linux hosts with neither file,
 * assert nothing.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools.test;

import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion;

import java.io.File;

import junit.framework.TestCase;

public class CheckingOSVersionTest extends TestCase {

    /**
     * setUp recreates this before each test method, so no state carries over between tests.
     */
    CheckingOSVersion check;

    /*
     * @see TestCase#setUp()
     */
    public void setUp() throws Exception {
        check = new CheckingOSVersion();
    }

    /*
     * @see TestCase#tearDown()
     */
    public void tearDown() throws Exception {
    }

    public void testCheckingOSVersion() {
        String osName = System.getProperty("os.name");
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            boolean bool = check.check("<5.2");
            assertTrue(bool);
        } else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
            File redhatFile = new File("/etc/redhat-release");
            File suseFile = new File("/etc/SuSE-release");
            if (redhatFile.exists()) {
                boolean bool = check.check(">4");
                assertTrue(bool);
            } else if (suseFile.exists()) {
                boolean bool = check.check(">9");
                assertTrue(bool);
            }
        }
    }

}
