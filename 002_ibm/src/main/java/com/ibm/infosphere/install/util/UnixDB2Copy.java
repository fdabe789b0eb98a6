package com.ibm.infosphere.install.util;

/**
 * A DB2 copy on Unix: it is known by its install location, and carries the fix pack level that
 * db2ls reports for it.
 */
public class UnixDB2Copy extends DB2Component {

	private String fixpack;

	public void setFixpack(String fixpack) {
		this.fixpack = fixpack;
	}
}
