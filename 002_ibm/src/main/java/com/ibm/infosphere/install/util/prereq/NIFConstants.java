package com.ibm.infosphere.install.util.prereq;

/**
 * Constants of the prerequisite checking processes.
 */
public class NIFConstants {

    /**
     * How long a command of a prerequisite check may run, in milliseconds, before ExecEngine
     * stops it.
     */
    public static final int N_DEFAULT_PROCESS_TIME_OUT_TIME = 60000;
}
