/*
 * Scalar absolute-value function over exactly one argument; null gives null, BigDecimal keeps
 * exact precision, any other Number becomes a double.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

public class Abs implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {
		if (arrayVals.length != 1) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + arrayVals.length + ". The abs function requires only 1 parameter.");
		}
		Object val = arrayVals[0];
		if (val == null) {
			return null;
		}
		// BigDecimal is checked first because it is also a Number, and the later branch would pass
		// through double and lose exactness.
		if (val instanceof BigDecimal) {
			return ((BigDecimal) val).abs();
		}
		if (val instanceof Number) {
			return Math.abs(((Number) val).doubleValue());
		}

		throw new IllegalArgumentException("Cannot apply abs function on the value " + val);

	}

}
