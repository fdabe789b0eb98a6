/*
 * Scalar function taking no arguments and returning the current instant as a java.sql.Date, with
 * the time of day kept in its milliseconds.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

public class Date implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {

		if (arrayVals.length != 0) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + arrayVals.length + ". The date function doesn't expect any parameter");
		}
		return new java.sql.Date(System.currentTimeMillis());
	}
}
