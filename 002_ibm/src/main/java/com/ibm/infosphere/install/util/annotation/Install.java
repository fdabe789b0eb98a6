package com.ibm.infosphere.install.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public no-argument method of an AbstractPluginAction that runs when the host calls
 * install. Methods of one action run by ascending value; those with equal values in no fixed order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Install {
	int value() default 0;
}
