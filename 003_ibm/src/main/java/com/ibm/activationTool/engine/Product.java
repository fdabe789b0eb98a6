/*
 * Declares the one check a product offers: whether a directory holds it.
 */
package com.ibm.activationTool.engine;

public abstract interface Product {
	public abstract boolean validateDir(String dir);
}
