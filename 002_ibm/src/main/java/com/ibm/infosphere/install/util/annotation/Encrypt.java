package com.ibm.infosphere.install.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter, also annotated with RecordAs, whose value is a password that is kept encrypted
 * in the response file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Encrypt {

	/**
	 * The variable that keeps the clear value when the password gets encrypted; "" for none.
	 */
	String plainVariable();

	/**
	 * The variable that says whether the recorded value is encrypted ("true").
	 */
	String encryptedFlag();
}
