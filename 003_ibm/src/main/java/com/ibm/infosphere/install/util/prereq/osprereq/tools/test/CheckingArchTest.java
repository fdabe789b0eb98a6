/*
 * Reads the os.name system property and matches it case-insensitively against Windows, Linux and
 * AIX. For the matching platform it asserts that CheckingArch.check accepts the architecture
 * string given for it. On any other system no assertion runs and the test passes.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools.test;

import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch;

import junit.framework.TestCase;

public class CheckingArchTest extends TestCase {

    private CheckingArch check;

    public void setUp() throws Exception {
        check = new CheckingArch();
    }

    public void tearDown() throws Exception {

    }

    public void testCheckingArchTest() {
        String osName = System.getProperty("os.name");
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            boolean bool = check.check("x86");
            assertTrue(bool);
        } else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
            boolean bool = check.check("x86_64;i686");
            assertTrue(bool);
        } else if (osName.matches(".*[Aa][Ii][Xx].*")) {
            boolean bool = check.check("ppc64");
            assertTrue(bool);
        }
    }

}
