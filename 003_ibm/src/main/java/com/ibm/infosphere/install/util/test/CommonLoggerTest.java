/*
 * JUnit 3 tests of CommonLogger that log a message at each level and check the log file
 * afterwards. One test logs without init and checks the file CommonLogger reports; the other
 * deletes a temp-dir file, inits the logger on it at Level.ALL, logs the same messages and checks
 * that file. checkResult requires the file to exist and be longer than logSize, then stores the
 * new length.
 */
package com.ibm.infosphere.install.util.test;

import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;
import java.util.logging.Level;

import junit.framework.TestCase;

/**
 * Logger Test Class
 */
public class CommonLoggerTest extends TestCase {

    private CommonLogger cl = null;
    /**
     * Resolves under java.io.tmpdir, for example /tmp/testlog.log on a typical Linux JVM.
     */
    private String logFileName = new File(System.getProperty("java.io.tmpdir"), "testlog.log").getPath();
    /**
     * JUnit 3 builds a new instance for each test method, so this starts at 0 in every test and
     * the first check only needs a non-empty file.
     */
    private long logSize = 0;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testGetLoggerWithoutInit() {
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "this is a DEBUG test log");
        CommonLogger.log(CommonLogger.LogLevel.WARN, "this is a WARNING test log");
        CommonLogger.log(CommonLogger.LogLevel.INFO, "this is a INFO test log");
        CommonLogger.log(CommonLogger.LogLevel.ERROR, "this is a ERROR test log", new Exception("This is a ERROR test exception"));
        CommonLogger.log(CommonLogger.parseLevel("DEBUG"), "this is a WARNING test log");

        System.setProperty("java.util.logging.FileHandler.count", "1024000");
        System.setProperty("java.util.logging.FileHandler.pattern", "d:/mytest.log");
        checkResult(new File(CommonLogger.getLogFile()));

    }

    public void testGetLoggerWithInit() {
        File logFile = new File(logFileName);
        // Deleting first means the length check sees only this run's output; deleteOnExit removes
        // the file when the JVM exits.
        logFile.delete();
        logFile.deleteOnExit();
        CommonLogger.init(logFileName, Level.ALL);
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "this is a DEBUG test log");
        CommonLogger.log(CommonLogger.LogLevel.WARN, "this is a WARNING test log");
        CommonLogger.log(CommonLogger.LogLevel.INFO, "this is a INFO test log");
        CommonLogger.log(CommonLogger.LogLevel.ERROR, "this is a ERROR test log", new Exception("This is a ERROR test exception"));
        CommonLogger.log(CommonLogger.parseLevel("DEBUG"), "this is a WARNING test log");

        System.setProperty("java.util.logging.FileHandler.count", "1024000");
        System.setProperty("java.util.logging.FileHandler.pattern", "d:/mytest.log");
        checkResult(new File(logFileName));

    }

    private void checkResult(File logFile) {
        assertTrue(logFile.exists());
        assertTrue(logFile.length() > logSize);
        logSize = logFile.length();
    }

}
