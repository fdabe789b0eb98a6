/*
 * Truncates a java.sql.Time through the inherited round_TimeFunction with false as the last
 * argument; the format is SS when absent or null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

public class TruncTime extends RoundTime {

	private static final long serialVersionUID = 1L;

	
	@Override
	public Object evaluate(Object[] parameters) {
		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2) {
			throw new IllegalArgumentException("Wrong number of parameters "
					+ nbParams + ". The RoundTime function"
					+ " expects between 1 and 2 parameters");
		}
		// Null passes this cast and returns null; other types throw ClassCastException.
		java.sql.Time time = (java.sql.Time) parameters[0];
		if (time == null) return null;
		String format = null;
		if (nbParams > 1){
			Object param = parameters[1];
			if (param != null) {
				format = param.toString();
			}
		}
		if (format == null){
			format = "SS";
		}
		return round_TimeFunction(time, format, false);
	}
}
