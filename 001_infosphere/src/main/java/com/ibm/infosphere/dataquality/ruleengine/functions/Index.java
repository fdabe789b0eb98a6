/*
 * Finds where the second string first occurs in the first and returns that zero-based position as
 * an Integer, or -1 when it is absent. A null in either parameter yields null. Non-string
 * arguments are logged and rejected with an exception.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scalar function to calculate Index of a character.
 * 
 */

public class Index implements ScalarFunction {
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = LoggerFactory.getLogger(Index.class);

	@Override
	public Object evaluate(Object[] parameters) {
		int startIndex = 0;
		if (parameters.length != 2) {
			throw new IllegalArgumentException("Wrong number of parameters"
					+ parameters.length + ". The Index function requires 2 parameters.");
		}
		Object firstParam = parameters[0];
		if (firstParam == null) {
			return null;
		}
		String stringValue = firstParam.toString();
		Object secondParam = parameters[1];
		if (secondParam == null) {
			return null;
		}
		String subString = secondParam.toString();
		// Both values must be String instances, so a number such as 42 is refused even though its
		// text could be searched.
		if ((firstParam instanceof java.lang.String)
				&& (secondParam instanceof java.lang.String)) {
			// For example, "banana" and "an" give 1, and "banana" and "x" give -1.
			startIndex = stringValue.indexOf(subString);
		} else {
			LOGGER.error("Invalid input : The given input is not the instanceof String."
					+ "First parameter  "
					+ stringValue
					+ " and Second parameter "
					+ subString);
			throw new IllegalArgumentException("Invalid input: "
					+ firstParam.getClass() + secondParam.getClass());
		}

		return startIndex;
	}

}
