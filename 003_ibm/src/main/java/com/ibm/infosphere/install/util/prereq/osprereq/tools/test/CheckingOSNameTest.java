/*
 * Picks the expected name by matching os.name case-insensitively against Windows, Linux, AIX and
 * Sun, in that order. It asserts that CheckingOSName.check accepts that name, and on an unmatched
 * system it asserts nothing.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools.test;

import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSName;

import junit.framework.TestCase;

public class CheckingOSNameTest extends TestCase {

    private CheckingOSName check;

    public void setUp() throws Exception {
        check = new CheckingOSName();
    }

    public void tearDown() throws Exception {

    }

    public void testCheckingOSName() {
        String osName = System.getProperty("os.name");
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            boolean bool = check.check("Windows");
            assertTrue(bool);
        } else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
            boolean bool = check.check("Linux");
            assertTrue(bool);
        } else if (osName.matches(".*[Aa][Ii][Xx].*")) {
            boolean bool = check.check("Aix");
            assertTrue(bool);
        } else if (osName.matches(".*[Ss][Uu][Nn].*")) {
            boolean bool = check.check("Sun");
            assertTrue(bool);
        }
    }

}
