/*
 * Returns the current instant from the system clock as a java.sql.Timestamp with millisecond
 * resolution; passing any argument throws IllegalArgumentException.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

public class Timestamp implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		if (parameters.length != 0) {
			throw new IllegalArgumentException("Wrong number of parameters" + parameters.length
					+ ". The timestamp function doesn't expect any parameter");
		}
		return new java.sql.Timestamp(System.currentTimeMillis());	}

}
