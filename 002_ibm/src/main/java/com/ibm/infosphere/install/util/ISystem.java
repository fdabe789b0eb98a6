package com.ibm.infosphere.install.util;

/**
 * Marks a user whose account lives in the operating system's own user store and is reached
 * through native code (on Windows).
 */
public interface ISystem {
}
