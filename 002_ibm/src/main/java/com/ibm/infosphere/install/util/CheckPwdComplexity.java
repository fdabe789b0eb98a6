package com.ibm.infosphere.install.util;

/**
 * The password complexity rule of Windows: a password must hold characters of at least three of
 * the four kinds uppercase letters, lowercase letters, digits and other characters. The length is
 * the caller's to check.
 */
public class CheckPwdComplexity {

	private static final int KINDS_NEEDED = 3;

	public boolean passwordOK(String password) {
		boolean upper = false;
		boolean lower = false;
		boolean digit = false;
		boolean other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isUpperCase(c)) {
				upper = true;
			} else if (Character.isLowerCase(c)) {
				lower = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				other = true;
			}
		}
		int kinds = (upper ? 1 : 0) + (lower ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		return kinds >= KINDS_NEEDED;
	}
}
