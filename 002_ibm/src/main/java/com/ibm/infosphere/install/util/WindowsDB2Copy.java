package com.ibm.infosphere.install.util;

/**
 * A DB2 copy on Windows: it has a copy name of its own (such as DB2COPY1), under which it is
 * registered in the Windows registry.
 */
public class WindowsDB2Copy extends DB2Component {
}
