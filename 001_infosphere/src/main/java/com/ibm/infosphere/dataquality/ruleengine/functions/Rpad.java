/*
 * Appends a given number of spaces to the text form of its first argument.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Implements the Rpad function.
 */
public class Rpad implements ScalarFunction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the class
	 */
	public Rpad()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object evaluate(Object[] parameters)
	{
		if (parameters.length != 2)
		{
			throw new IllegalArgumentException(
					"Wrong number of parameters" + parameters.length + ". The rpad function requires 2 parameters.");
		}
		Object val = parameters[0];
		if (val == null)
		{
			return null;
		}
		Object param2 = parameters[1];
		if (param2 == null)
		{
			return null;
		}
		// Only the count matters, not a target length: ("ab", 3) gives "ab   ". intValue truncates
		// a Number such as 2.7 to 2.
		if (param2 instanceof Number)
		{
			int n = ((Number) param2).intValue();
			// A negative count gives null rather than an error. A count of zero returns the text
			// unchanged.
			if (n < 0) {
				return null;
			}
			StringBuffer sb = new StringBuffer(val.toString());
			for (int i=0; i<n; i++) {
				sb.append(' ');
			}
			return sb.toString();
		} else {
			throw new IllegalArgumentException(
	                "Invalid parameter: " + param2 + 
	                ". The rpad function requires as number as second parameter.");
		}
	}
}
