/*
 * Scalar function that shifts a java.sql.Timestamp by whole months, taking the timestamp and an
 * optional month count; a null timestamp gives null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

public class AddMonthsTimeStamp implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * One Calendar per instance is reused by every call, each call overwriting its time through
	 * setTime before adding months.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	public Object evaluate(Object[] arrayVals) {

		int nbParams = arrayVals.length;
		if (nbParams != 1 && nbParams != 2) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + nbParams + ". The AddMonthsTimeStamp function expects between 1 and 2 parameters");
		}
		java.sql.Timestamp val1 = (java.sql.Timestamp) arrayVals[0];

		// If val1 is null, then the result is null
		if (val1 == null) {
			return null;
		}

		// the number of months is optional
		Object numberOfMonths1 = nbParams > 1 ? arrayVals[1] : null;
		int numberOfMonths = 0;
		// A missing or non-numeric count leaves 0; BigDecimal also matches the Number test below,
		// both truncating, e.g. -1.5 gives -1.
		if (numberOfMonths1 instanceof BigDecimal) {
			numberOfMonths = ((BigDecimal) numberOfMonths1).intValue();
		}
		if (numberOfMonths1 instanceof Number) {
			numberOfMonths = ((Number) numberOfMonths1).intValue();
		}

		return addMonthsTimeStamp(val1, numberOfMonths);

	}

	private Object addMonthsTimeStamp(java.sql.Timestamp timeStamp, int numberOfMonths) {
		calendar.setTime(timeStamp);
		// A zero count returns the input unchanged; otherwise the result is rebuilt from
		// milliseconds, so nanoseconds below one millisecond are dropped.
		if (numberOfMonths != 0) {
			calendar.add(Calendar.MONTH, numberOfMonths);
			long milliseconds = calendar.getTimeInMillis();
			timeStamp = new java.sql.Timestamp(milliseconds);
		}
		return timeStamp;
	}

}
