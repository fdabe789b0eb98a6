/*
 * Scalar function that shifts a java.sql.Date by whole months, taking the date and an optional
 * month count; a null date gives null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

public class AddMonthsDate implements ScalarFunction {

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
					"Wrong number of parameters" + nbParams + ". The AddMonthsDate function expects between 1 and 2 parameters");
		}
		// A non-null argument that is not a java.sql.Date makes this cast throw
		// ClassCastException.
		java.sql.Date val1 = (java.sql.Date) arrayVals[0];

		// If val1 is null, then the result is null
		if (val1 == null) {
			return null;
		}

		// the number of months is optional
		Object numberOfMonths1 = nbParams > 1 ? arrayVals[1] : null;
		int numberOfMonths = 0;
		// A missing or non-numeric count leaves 0; BigDecimal also matches the Number test below,
		// both truncating, e.g. 2.7 gives 2.
		if (numberOfMonths1 instanceof BigDecimal) {
			numberOfMonths = ((BigDecimal) numberOfMonths1).intValue();
		}
		if (numberOfMonths1 instanceof Number) {
			numberOfMonths = ((Number) numberOfMonths1).intValue();
		}

		return addMonthsDate(val1, numberOfMonths);

	}

	private java.sql.Date addMonthsDate(java.sql.Date date, int numberOfMonths) {
		calendar.setTime(date);
		// A zero count returns the input object itself; Calendar.add clamps the day, so January 31
		// plus 1 month gives the last day of February.
		if (numberOfMonths != 0) {
			calendar.add(Calendar.MONTH, numberOfMonths);
			long milliseconds = calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		return date;
	}
}
