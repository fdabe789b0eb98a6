package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Subset of a string based on a start index (starting at 1) and the length to extract.
 *
 */
public class Substring implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		if (parameters.length != 3) {
			throw new IllegalArgumentException("Wrong number of parameters" + parameters.length
					+ ". The substring function requires 3 parameters.");
		}
		Object val = parameters[0];
		
		//Return on null
		if (val == null){
			return null;
		}
		
		String stringValue = val.toString();
		int valueLength = stringValue.length();
		int beginIndex;
		int endIndex;
		Object param2 = parameters[1];
		if (param2 == null){
			// A null start means the first character.
			beginIndex = 0;
		}else{
			if (! (param2 instanceof Number)){
				throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The pad function requires as number as second parameter.");
			}
			
			//Parameter is in originial datastage job, so needs to be adjusted to 0-indexed
			beginIndex = ((Number)param2).intValue() - 1;
			
			// Start positions of 0 or below are treated as position 1.
			if (beginIndex < 0){
				beginIndex = 0;
			}
		}
		
		Object param3 = parameters[2];
		if (param3 == null){
			//Assign to value length as default
			endIndex = valueLength;
		}else{
			if (! (param3 instanceof Number)){
				throw new IllegalArgumentException("Invalid parameter: " + param3 + ". The pad function requires as number as third parameter.");
			}
			
			//endIndex doesn't need to be adjusted in this case
			endIndex = beginIndex + ((Number)param3).intValue();
			
			// Example: "abcdef" with start 2 and length 3 gives indexes 1 to 4, which is "bcd". A
			// length running past the end is clipped to the string, and a negative length yields
			// "".
			if (endIndex > valueLength){
				endIndex = valueLength;
			}else if (endIndex < beginIndex){
				return "";
			}
		}
		
		//Start index beyond the end of the string
		if (beginIndex > endIndex){
			return "";
		}
		
		return stringValue.substring(beginIndex, endIndex);
	}

}
