package com.ibm.infosphere.install.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a panel getter whose value is kept as the installer variable <code>key</code> and
 * recorded in the response file under the section <code>title</code>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RecordAs {

	/**
	 * The variable name, without the $ signs.
	 */
	String key();

	/**
	 * The response file section the variable belongs to.
	 */
	String title();
}
