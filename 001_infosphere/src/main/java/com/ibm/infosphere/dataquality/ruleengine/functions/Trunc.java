package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add Trunc support for TRUNC column function
 *
 */
public class Trunc implements ScalarFunction {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(Trunc.class);

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		// A wrong parameter count is logged and yields null rather than throwing.
		if (parameters.length != 1 && parameters.length != 2) {
			LOGGER.error("Wrong number of parameters "
					+ parameters.length + ". The trunc function"
					+ " requires 1 or 2 parameters.");
			return null;
		}
		Object paramValue = parameters[0];
		if (paramValue == null)
			return null;
		
		int nbDecimals = 0;
		
		if (parameters.length > 1) {
			Object secondParamValue = parameters[1];
			if (secondParamValue == null)
			{
				nbDecimals = 0;
			}
			// A null or non-numeric count keeps 0 decimals. More than 8 decimals returns the input
			// unchanged.
			if (secondParamValue instanceof Number) {
				nbDecimals = ((Number) secondParamValue).intValue();
				if (nbDecimals > 8) {
					return paramValue;
				}
			}
		}
		
		//As paramValue is a float or double, its arithmetic type cannot be cast into a long directly
		//-> must first compute (paramValue*10**nbdecimals) and the convert to type long.
		if (paramValue instanceof Number) {
			double multiplier = Math.pow(10.0, nbDecimals);
			double value = ((Number) paramValue).doubleValue() * multiplier;
			if (value < 0){
				// This is needed to cater for rounding with negative numbers
				// e.g. Math.floor(-7.00232) = -8 instead of expected -7 so we first need
				// truncate then apply negative sign. 
				multiplier = -multiplier;
				value = -value;
			}
			// Example: -7.00232 with 2 decimals scales to 700.232 after the sign flip, floors to
			// 700, then divides by -100 to give -7.0. The result is a Double.
			return (long) Math.floor(value) / multiplier;			
		}
		return null;
	}
	
}
