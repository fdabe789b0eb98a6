/*
 * Rounds a java.sql.Time to the nearest hour, minute or second, as chosen by a format string.
 * evaluate checks the argument count, returns null for a null time, defaults the format to "SS"
 * and calls round_TimeFunction with rounding on. Each rounding branch rebuilds the time on
 * 1970-01-01 with the lower fields set to zero.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.Calendar;

public class RoundTime implements ScalarFunction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all calls on this instance. Only the hour branch of round_TimeFunction writes to
	 * it, so each such call changes it.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Constructor of the class
	 */
	public RoundTime() {
	}
	
	@Override
	public Object evaluate(Object[] parameters) 
	{
		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2)
		{
			//This function must have one or two parameter
			//1 parameter if just Time value, and second param if specified the format
			// Thus the first parameter must be of time type
			throw new IllegalArgumentException(
					"Wrong number of parameters "
							+ nbParams
							+ ". The RoundTime function expects between 1 and 2 parameters");
		}
		java.sql.Time time = (java.sql.Time)parameters[0];
		if(time == null)
			return null;
		String format = null;
		if(nbParams > 1)
		{
			// Retrieve string specifying format
			Object param = parameters[1];
			if(param != null)
				format = param.toString();
		} 
		// default format if not specified by user
		if(format == null)
		{
			// "SS" still drops the milliseconds, and rounds the second up from 500.
			format="SS";		// means no change of time
		}
		return round_TimeFunction(time,format, true/*round*/);
	}

	protected java.sql.Time round_TimeFunction(java.sql.Time timeValue, String format, boolean round)
	{
		// Works on a copy, so the object returned is never the one passed in.
		java.sql.Time time = new java.sql.Time(timeValue.getTime());
		if(format.equals("HH")|| format.equals("HH12") || format.equals("HH24"))
		{

			long milliseconds = time.getTime();
			calendar.setTimeInMillis(milliseconds); 
			int hours = calendar.get(Calendar.HOUR_OF_DAY); 	
			int minutes = calendar.get(Calendar.MINUTE);
			if(round)
			{
				// For example, 10:45:20 gives 11:00:00. 23:40 gives hours 24, which wraps to 0, so
				// the result is 00:00:00 and no day is carried.
				if(minutes >= 30)
				{
					hours++;
					if(hours > 23)
						hours = 0;
				}
			}
			// the time is kept on the date Jan 1, 1970
			calendar.set(1970, 0, 1, hours,0,0);
			calendar.set(Calendar.MILLISECOND, 0);
			long afterround = calendar.getTimeInMillis();
			time = new java.sql.Time(afterround);
		}
		else if(format.equals("MI"))
		{
			long milliseconds = time.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			int hours =cal.get(Calendar.HOUR_OF_DAY);
			int seconds = cal.get(Calendar.SECOND);
			int minutes = cal.get(Calendar.MINUTE);
			if(round)
			{
				// Seconds of 30 or more push the minute up and can carry into the hour, so
				// 10:59:30 becomes 11:00:00.
				if(seconds >= 30)
				{
					minutes++;
					if(minutes >59)
					{
						minutes=0; 
						hours++;
						if(hours > 23)
							hours= 0;
					}
				}
			}
			cal.set(1970, 0, 1, hours,minutes,0);
			cal.set(Calendar.MILLISECOND, 0);
			long afterround = cal.getTimeInMillis();
			time = new java.sql.Time(afterround);
		}
		else if(format.equals("SS"))
		{
			long milliseconds = time.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int seconds = cal.get(Calendar.SECOND);
			int minutes = cal.get(Calendar.MINUTE);
			// Holds the MILLISECOND field, 0 to 999. So 10:15:59.500 rounds to 10:16:00.
			int microsecond = cal.get(Calendar.MILLISECOND);
			
			if(round)
			{
				if(microsecond >= 500)
				{
					seconds++;
					if(seconds >59)
					{
						seconds = 0;
						minutes++;
						if(minutes > 59)
						{
							minutes= 0;
							hours++;
							if(hours > 23)
								hours=0;
						}
					}
				}
			}
			cal.set(1970, 0, 1, hours,minutes, seconds);
			cal.set(Calendar.MILLISECOND, 0);
			long afterround = cal.getTimeInMillis();
			time = new java.sql.Time(afterround);
		}
		else
		{
			// Unknown formats return an unchanged copy that keeps any date part, unlike the
			// branches above.
			time = new java.sql.Time(time.getTime());
		}
		return time;
	}
}
