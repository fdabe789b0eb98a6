/*
 * Subtracts the second java.sql.Time from the first field by field and returns the remainder as a
 * time on 1970-01-01; a null input gives null and non-Time inputs throw.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.Calendar;

public class TimeDiff implements ScalarFunction {

	private static final long serialVersionUID = 1L;
	/**
	 * Both calendars belong to the instance and are overwritten by every call.
	 */
	private Calendar cal1;
	private Calendar cal2;
	
	public TimeDiff() {
		super();
		this.cal1 = Calendar.getInstance();
		this.cal2 = Calendar.getInstance();
	}

	@Override
	public Object evaluate(Object[] parameters) {
		int nbParams = parameters.length;
		if (nbParams != 2){
			throw new IllegalArgumentException("Wrong number of parameters" + nbParams 
					+ ". The timediff function expects 2 parameters");
		}
		Object val1 = parameters[0];
		if (val1 == null) return null;
		Object val2 = parameters[1];
		if (val2 == null) return null;
		if (! (val1 instanceof java.sql.Time) | ! (val2 instanceof java.sql.Time)){
			throw new IllegalArgumentException("Invalid input: " + val1.getClass() + val2.getClass());
		}
		java.sql.Time time1 = (java.sql.Time) val1;
		java.sql.Time time2 = (java.sql.Time) val2;
		cal1.setTime(time1);
		cal2.setTime(time2);
		//time2 needs to be substracted from time1
		cal1.add(Calendar.HOUR_OF_DAY, -cal2.get(Calendar.HOUR_OF_DAY));
		cal1.add(Calendar.MINUTE, -cal2.get(Calendar.MINUTE));
		cal1.add(Calendar.SECOND, -cal2.get(Calendar.SECOND));
		cal1.add(Calendar.MILLISECOND, -cal2.get(Calendar.MILLISECOND));
		//Set date to 1970-01-01
		cal1.set(Calendar.YEAR, 1970);
		cal1.set(Calendar.MONTH, 0);
		cal1.set(Calendar.DAY_OF_MONTH, 1);
		return new java.sql.Time(cal1.getTimeInMillis());
	}

}
