package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Str implements ScalarFunction {
	public static final Logger LOGGER = LoggerFactory.getLogger(Str.class);
	
	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		//Only 2 parameters are expected
		if (parameters.length != 2) {
			throw new IllegalArgumentException("Wrong number of parameters"
					+ parameters.length
					+ ". The str function requires 2 parameters.");
		}

		//Null checks
		Object param1 = parameters[0];
		// A null in either parameter is logged and yields null instead of throwing.
		if (param1 == null) {
			LOGGER.error("First parameter is null");
			return null;
		}
		
		Object param2 = parameters[1];
		if (param2 == null){
			LOGGER.error("Second parameter is null");
			return null;
		}

		//For invalid parameter, throw an error without seeing the actual string
		//as it may not be of primitive datatypes
		if (!(param1 instanceof String) || !(param2 instanceof Number)) {
			throw new IllegalArgumentException("First and second parameters should be of String and Number respectively");
		}
		
		//Do the actual processing
		String stringValue = param1.toString();
		// A fractional count is truncated by intValue. A count of zero or less produces an empty
		// string. Example: ("ab", 3) gives "ababab".
		int nb = ((Number) param2).intValue();
		StringBuffer newValue = new StringBuffer();
		for (int iIndex = 0; iIndex < nb; iIndex++)
		{
			newValue.append(stringValue);
		}
		return newValue.toString();
	}

}
