/*
 * Truncates a java.sql.Date by passing it and a format to the inherited roundDate with false as
 * the last argument; the format is DD when absent or null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

/**
 * Allows to truncate a date using a given date format
 *
 */
public class TruncDate extends RoundDate {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Object evaluate(Object[] parameters) {
		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2){
			throw new IllegalArgumentException("Wrong number of parameters" + nbParams 
					+ ". The TruncDate function expects between 1 and 2 parameters");
		}
		// Null passes this cast and returns null; any other non-Date type throws
		// ClassCastException.
		java.sql.Date val1 = (java.sql.Date) parameters[0];
		if (val1 == null) return null;
		
		String format = null;
		if (nbParams > 1){
			Object param = parameters[1];
			if (param != null){
				format = param.toString();
			}
		}
		if (format == null){
			format = "DD";
		}
		return roundDate(val1, format, false);
	}

}
