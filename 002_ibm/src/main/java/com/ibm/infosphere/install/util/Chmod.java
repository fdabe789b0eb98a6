package com.ibm.infosphere.install.util;

import java.io.IOException;

/**
 * Changes the permissions of a file on Unix, with the system's chmod.
 */
public class Chmod {

	public static Chmod newInstance() {
		return new Chmod();
	}

	/**
	 * Sets the permission bits (such as 0644) of the file; returns the exit code of chmod, 0 when
	 * it worked.
	 */
	public int chmod(int permissions, String path) throws IOException, InterruptedException {
		return ProgramRunner.run(null, "chmod", Integer.toOctalString(permissions), path);
	}
}
