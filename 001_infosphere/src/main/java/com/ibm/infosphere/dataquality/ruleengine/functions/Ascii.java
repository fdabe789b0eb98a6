/*
 * Scalar function returning the code of the first character of its single argument's string form,
 * as a BigDecimal.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

public class Ascii implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {
		int nbParams = arrayVals.length;
		if (nbParams != 1) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + nbParams + ". The Ascii function expects 1 parameter");
		}
		Object val1 = arrayVals[0];

		// If val1 is null or empty, then the result is null
		if (val1 == null || (val1.equals(""))) {
			return null;
		}
		return new BigDecimal(val1.toString().charAt(0));

	}
}
