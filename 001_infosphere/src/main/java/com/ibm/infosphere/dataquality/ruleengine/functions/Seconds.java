/*
 * Extracts the seconds field (0 to 59) of a date or time value as a BigDecimal.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Implements the Seconds function.
 */
public class Seconds implements ScalarFunction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the class
	 */
	public Seconds()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object evaluate(Object[] parameters)
	{
		if (parameters.length != 1)
		{
			throw new IllegalArgumentException(
					"Wrong number of parameters" + parameters.length + ". The seconds function requires only 1 parameter.");
		}
		Object val = parameters[0];
		if (val == null)
		{
			return null;
		}
		// Any java.util.Date subclass, including java.sql Date, Time and Timestamp, is read
		// through a fresh Calendar in the default time zone. For example, 10:15:42 gives 42.
		if (val instanceof java.util.Date) {
			Calendar calendar =  Calendar.getInstance();
			calendar.setTime((java.util.Date)val);
			return new BigDecimal(calendar.get(Calendar.SECOND));
		}
		// Non-null values of any other type, such as strings, are rejected.
		throw new IllegalArgumentException(
                "Invalid parameter type: " + val
       );
	}
}
