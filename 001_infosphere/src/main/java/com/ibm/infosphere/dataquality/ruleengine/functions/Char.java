/*
 * Scalar function turning one numeric code into a one-character string.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

public class Char implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {
		int nbParams = arrayVals.length;
		if (nbParams != 1) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + nbParams + ". The Char function expects 1 parameters");
		}
		Object val1 = arrayVals[0];

		// The number is truncated to int, then to char keeping its low 16 bits; e.g. 65 gives "A";
		// null or non-numbers give null.
		if (val1 instanceof Number) {
			return Character.valueOf((char) ((Number) val1).intValue()).toString();
		} else {
			return null;
		}

	}

}
