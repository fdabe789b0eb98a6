package com.ibm.infosphere.install.util;

/**
 * The implementor that the customer service registers under the method name "runSimpleCommand".
 * No plug-in invokes that method, so it has none; the programs the utilities of this package run
 * go through ProgramRunner.
 */
public class CommandInvoker {
}
