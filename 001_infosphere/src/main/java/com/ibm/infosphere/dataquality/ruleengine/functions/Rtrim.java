/*
 * Strips trailing whitespace from the string form of one argument. The static rtrim can also be
 * called directly.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Implements the Rtrim function.
 */
public class Rtrim implements ScalarFunction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the class
	 */
	public Rtrim()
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
					"Wrong number of parameters" + parameters.length + ". The Rtrim function requires only 1 parameter.");
		}
		Object val = parameters[0];
		if (val == null)
		{
			return null;
		}
		return rtrim(val.toString());
	}
	
	public static String rtrim(String val) {
		// Walks back from the last char past each Character.isWhitespace match. "ab \t" stops at
		// 'b' (i=1) and gives "ab". An empty or all-blank string leaves i at -1 and yields "".
		int i = val.length()-1;
		while ((i >= 0) && Character.isWhitespace(val.charAt(i))) {
			i--;
		}
		return val.substring(0, i+1);
	}
}
