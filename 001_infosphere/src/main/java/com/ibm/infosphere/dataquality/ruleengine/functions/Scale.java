/*
 * Reports how many digits follow the decimal point in the text form of a value, parsed as a
 * BigDecimal.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Implement the Scale function.
 */
public class Scale implements ScalarFunction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the class
	 */
	public Scale()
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
					"Wrong number of parameters" + parameters.length + ". The scale function requires one parameter.");
		}
		Object val = parameters[0];
		if (val == null)
		{
			return null;
		}
		int scale = 0;
		// Any parse or rounding failure, such as non-numeric text, yields 0, the same result as an
		// integer input.
		try {
			// With UNNECESSARY rounding at 128 digits, the parse throws if rounding would be
			// needed. "12.340" gives 3 and "1E+3" gives -3.
			BigDecimal bg = new BigDecimal(val.toString(), new MathContext(128, RoundingMode.UNNECESSARY));
			scale = bg.scale();
		} catch (Exception e) {
			// Nothing. Return zero
			return 0;
		}
		return scale;
	}
}
