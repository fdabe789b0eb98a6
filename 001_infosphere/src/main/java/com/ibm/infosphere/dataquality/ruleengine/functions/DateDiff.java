/*
 * Scalar function giving the whole number of days from the second date to the first as a Long; a
 * null in either argument gives null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.concurrent.TimeUnit;

public class DateDiff implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {
		int nbParams = arrayVals.length;
		if (nbParams != 2) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + nbParams + ". The datediff function expects 2 parameters");
		}
		Object val1 = arrayVals[0];

		// If val1 is null, then the result is null
		if (val1 == null) {
			return null;
		}

		Object val2 = arrayVals[1];
		if (val2 == null) {
			return null;
		}
		// Any java.util.Date subclass is accepted, including java.sql.Date and Timestamp; other
		// types fall through to the exception below.
		if ((val1 instanceof java.util.Date) & (val2 instanceof java.util.Date)) {
			// TimeUnit.convert truncates toward zero, so 36 hours gives 1 and minus 36 hours gives
			// -1.
			return TimeUnit.DAYS.convert(((java.util.Date) val1).getTime() - ((java.util.Date) val2).getTime(),
					TimeUnit.MILLISECONDS);
		}
		throw new IllegalArgumentException("Invalid input: " + val1.getClass() + val2.getClass());
	}
}
