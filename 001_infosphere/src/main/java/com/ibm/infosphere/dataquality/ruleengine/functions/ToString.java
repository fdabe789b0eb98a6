package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.IllegalFormatConversionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToString implements ScalarFunction {
	
	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = LoggerFactory.getLogger(ToString.class);

	@Override
	public Object evaluate(Object[] parameters) {
		if (parameters.length < 1 || parameters.length > 2) {
			throw new IllegalArgumentException("Wrong number of parameters"
					+ parameters.length + ". The tostring function"
					+ " requires one or two parameters.");
		}
		//Return on missing first parameter
		Object val = parameters[0];
		if (val == null){
			return null;
		}
		
		//Try to convert numbers as BigDecimal
		if (val instanceof Number && ! (val instanceof java.math.BigDecimal)){
			// Going through toString keeps the printed digits, so Double 0.1 becomes BigDecimal
			// 0.1. Integer types also become BigDecimal, which %d rejects, and that triggers the
			// long retry below.
			val = new BigDecimal(val.toString());
		}
		
		String format = null;
		
		//Get second parameter if it exists
		if (parameters.length > 1) {
			Object param2 = parameters[1];
			if (param2 != null) {
				if (! (param2 instanceof String)){
					throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The tostring function requires a string as a second parameter.");
				}
				format = param2.toString();
			}
		}
		
		//Don't do any conversion if no format was specified
		if (format == null) {
			return val.toString();
		}
		
		//Convert to java format string
		format = format.replace("%i", "%1$d");
		format = format.replace("%yyyy", "%1$tY");
		format = format.replace("%yy", "%1$ty");
		format = format.replace("%mmm", "%1$tb");
		format = format.replace("%mm", "%1$tm");
		format = format.replace("%dd", "%1$td");
		format = format.replace("%hh", "%1$tH");
		format = format.replace("%nn", "%1$tM");
		format = format.replace("%ss.1", "%1$tS.%1$tL");
		format = format.replace("%ss.2", "%1$tS.%1$tL");
		format = format.replace("%ss.3", "%1$tS.%1$tL");
		format = format.replace("%ss.4", "%1$tS.%1$tN");
		format = format.replace("%ss.5", "%1$tS.%1$tN");
		format = format.replace("%ss.6", "%1$tS.%1$tN");
		format = format.replace("%ss", "%1$tS");
		
		//Try to convert to string, first use given value
		//And then use long value if it's a bigdecimal
		//(for case when java has failed to pick up the java format)
		try{
			try{
				return String.format(format, val);
			}catch(IllegalFormatConversionException ifce){
				// The retry uses longValue, which drops any fraction. For example, 12.7 with "%i"
				// prints 12.
				if (val instanceof java.math.BigDecimal){
					return String.format(format, ((BigDecimal)val).longValue());
				}
				throw ifce;
			}
		}catch(Exception e){
			// Any formatting failure, including a rethrown conversion error, is logged and yields
			// null.
			LOGGER.error("Cannot convert value " + val + " with format " + format + ": " + e.getLocalizedMessage(), e);
			return null;
		}
	}
	
}
