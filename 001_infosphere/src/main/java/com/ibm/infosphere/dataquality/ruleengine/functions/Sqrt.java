package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

/**
 * Implement the sqrt function.
 */
public class Sqrt implements ScalarFunction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the class
	 */
	public Sqrt()
	{
	}

	/**
	 * 
	 * @param parameters
	 * 
	 * @return the square root of the parameter
	 */
	@Override
	public Object evaluate(Object[] parameters)
	{
		if (parameters.length != 1)
		{
			throw new IllegalArgumentException(
					"Wrong number of parameters" + parameters.length + ". The sqrt function requires only 1 parameter.");
		}
		Object val = parameters[0];
		if (val == null)
		{
			return null;
		}
		if (val instanceof Number)
		{
			// Callers get either a Double or a BigDecimal. new BigDecimal(double) keeps the exact
			// binary value, so sqrt(4) gives 2 but sqrt(2) gives a long expansion.
			double result = Math.sqrt(((Number)val).doubleValue());
			// NaN is returned as a double
			if (Double.isNaN(result)) {
				// BigDecimal has no NaN, so a negative input comes back as a Double, not a
				// BigDecimal.
				return result;
			}
			// Convert the double into BigDecimal
			return new BigDecimal(result);
		}
		throw new IllegalArgumentException("Cannot apply sqrt function on the value " + val);
	}
}
