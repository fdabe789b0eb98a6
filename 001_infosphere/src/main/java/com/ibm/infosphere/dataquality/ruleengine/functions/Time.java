/*
 * Returns the current time of day as a java.sql.Time whose date part is set to 1970-01-01 in the
 * default time zone, keeping the current hours, minutes, seconds and milliseconds.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.Calendar;

public class Time implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		// Any argument at all is rejected.
		if (parameters.length != 0) {
			throw new IllegalArgumentException("Wrong number of parameters" + parameters.length
					+ ". The time function doesn't expect any parameter");
		}
		Calendar calendar = Calendar.getInstance();
		//Must set Year to 1970, Month to 1, Date to 1 
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 1970);
		return new java.sql.Time(calendar.getTimeInMillis());
	}

}
