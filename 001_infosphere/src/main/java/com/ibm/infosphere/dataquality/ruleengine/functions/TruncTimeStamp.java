/*
 * Truncates a java.sql.Timestamp through the inherited roundTimeStamp with false as the last
 * argument; the format is DD when absent or null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

public class TruncTimeStamp extends RoundTimeStamp {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2){
			throw new IllegalArgumentException("Wrong number of parameters" + nbParams 
					+ ". The RoundDate function expects between 1 and 2 parameters");
		}
		// Null passes this cast and returns null; other types throw ClassCastException.
		java.sql.Timestamp val1 = (java.sql.Timestamp) parameters[0];
		if (val1 == null) return null;
		String format = null;
		if (nbParams > 1){
			Object param = parameters[1];
			if (param != null) {
				format = param.toString();
			}
		}
		if (format == null){
			format = "DD";
		}
		return roundTimeStamp(val1, format, false);
	}
	
}
