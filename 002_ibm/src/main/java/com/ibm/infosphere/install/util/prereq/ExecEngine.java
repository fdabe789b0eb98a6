package com.ibm.infosphere.install.util.prereq;

import com.ibm.infosphere.install.util.AsynchronousLineReader;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.CommonLogger.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command of a prerequisite check and keeps what it writes to standard output.
 */
public class ExecEngine {

    private String processStdOut = "";

    /**
     * Runs the command (program and arguments) and waits for it at most nTimeOut milliseconds; a
     * command still running then is stopped. Standard output is kept for getProcessStdOut,
     * standard error goes to the log. A command that cannot be started leaves the output empty.
     */
    public void executeIncomingArguments(String[] sArgs, int nTimeOut) {
        processStdOut = "";
        try {
            Process process = new ProcessBuilder(sArgs).start();
            final InputStream stdOut = process.getInputStream();
            final StringBuilder output = new StringBuilder();
            // Both pipes are drained on their own threads so the command cannot block on a full one.
            Thread outReader = new Thread(new Runnable() {
                public void run() {
                    Reader reader = new InputStreamReader(stdOut);
                    char[] buffer = new char[1024];
                    try {
                        for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
                            output.append(buffer, 0, n);
                        }
                        reader.close();
                    } catch (IOException e) {
                        CommonLogger.log(LogLevel.WARN, "Process output could not be read: " + e.getMessage());
                    }
                }
            });
            Thread errReader = new Thread(new AsynchronousLineReader(process.getErrorStream()));
            outReader.start();
            errReader.start();
            if (!process.waitFor(nTimeOut, TimeUnit.MILLISECONDS)) {
                CommonLogger.log(LogLevel.WARN, Arrays.toString(sArgs) + " did not end within " + nTimeOut + " ms and was stopped");
                process.destroy();
            }
            outReader.join();
            errReader.join();
            processStdOut = output.toString();
        } catch (IOException e) {
            CommonLogger.log(LogLevel.WARN, "Cannot run " + Arrays.toString(sArgs) + ": " + e.getMessage());
        } catch (InterruptedException e) {
            CommonLogger.log(LogLevel.WARN, "Interrupted while running " + Arrays.toString(sArgs));
        }
    }

    /**
     * Runs the command given as a vector of program and arguments, see
     * executeIncomingArguments(String[], int).
     */
    public void executeIncomingArguments(Vector<String> vArgs, int nTimeOut) {
        executeIncomingArguments(vArgs.toArray(new String[vArgs.size()]), nTimeOut);
    }

    /**
     * The standard output of the last command run, empty when it wrote none or could not run.
     */
    public String getProcessStdOut() {
        return processStdOut;
    }
}
