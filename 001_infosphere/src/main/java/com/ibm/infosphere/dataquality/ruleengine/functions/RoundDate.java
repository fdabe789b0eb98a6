package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.Calendar;

/**
 * DB2 function Round Date to the nearest day, week, month, quarter, or
 * year.
 */
public class RoundDate implements ScalarFunction 
{
	private static final long serialVersionUID = 1L;
	/**
	 * One Calendar per instance. roundDate resets it with setTime at the start of every call, so
	 * no field value carries over from an earlier call.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Constructor of the class
	 */
	public RoundDate() {
	}
	/**
     * 
     * @param parameters
     * 
     * @return the pointwise round of parameter[0] to the precision expressed by the
     * string parameter [1].
     */
	@Override
	public Object evaluate(Object[] parameters) 
	{

		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2)
		{
			 //This function must have one or two parameter
			 //1 parameter if just Date value, and second param if specified the format
			 // Thus the first parameter must be of date type
			 throw new IllegalArgumentException(
	                    "Wrong number of parameters"
	                            + nbParams
	                            + ". The RoundDate function expects between 1 and 2 parameters");
		}
		// A first argument that is not a java.sql.Date fails here with ClassCastException. A null
		// one yields null.
		java.sql.Date val1 = (java.sql.Date)parameters[0];
		if(val1 == null)
			return null;
		String format = null;
		if(nbParams > 1)
		{
			// Retrieve string specifying format
			Object param = parameters[1];
			// A null second argument falls back to the default format, the same as omitting it.
			if(param != null)
				format = param.toString();
		} 
		// default format if not specified by user
		if(format == null)
		{
			format = "DD";		// means day will not change
		}
		return roundDate(val1,format,true/*round to nearest*/);
	}
	
	// Conversion is based on the DB2 rounding formats
	protected java.sql.Date roundDate(java.sql.Date date, String format, boolean round)
	{	
		
		// Passing round=false truncates to the start of the period instead of going to the nearest
		// boundary. Formats are matched case-sensitively, and any format not listed returns the
		// same Date object unchanged.
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);//1 to 31 
		int currentDayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
		int hours = calendar.get(Calendar.HOUR_OF_DAY);// 0 to 23 base 0
		if (format.equals("CC") || format.equals("SCC")) {
			// Results in the first day of the century that most closely matches the given date and format
			// For calendar, choose the century boundary that is closer to the given date.

			int century = year/100; 
			if(round)
			{
				// Years ending in 51 to 99 move up a century. 1951 gives century 20 and then
				// 2001-01-01; 1950 stays at century 19 and gives 1901-01-01.
				if(year%100 > 50)
					century++;
			}
			// first year of the century
			int centuryYear= (century*100) +1;
			calendar.set(centuryYear, 0, 1, 0, 0, 0); 
			long milliseconds =calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		// Rounds a date up to the next year from July on
		else if (format.equals("SYYYY") || format.equals("YYYY") ||format.equals("YEAR") || format.equals("SYEAR") || 
				format.equals("YYY") || format.equals("YY") ||format.equals("Y"))
		{	
			// Results in the first day of the year that most closely matches the given date and format
			// For calendar the value is the closest beginning-of-year boundary.
			// i.e.:
			//input date of 2001-06-30		ouput=2001-01-01
			// input date of 2001-07-01		output= 2002-01-01
			int m = month + 1;
			if(round && m > 6)
				calendar.set(year+1, 0, 1, 0, 0, 0); 
			else
				calendar.set(year, 0, 1, 0, 0, 0);
			long milliseconds =calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		else if (format.equals("IYYY") || format.equals("IYY") || format.equals("IY") || format.equals("I"))
		{
			// Results in the Monday of the second week of the year, rounding up
			// to the next year after July
			if(round)
			{
				// month is 0-based here, so 6 is July. Only dates from August on move to the next
				// year.
				if(month > 6 )
				{
					year++;
					// Day 2 is Calendar.MONDAY. Week 2 is counted with the Calendar's own week
					// rules.
					calendar.setWeekDate(year, 2, 2);
				}
				else
					calendar.setWeekDate(year, 2, 2);
			}
			else
				calendar.setWeekDate(year, 2, 2);
			long milliseconds =calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		else if (format.equals("Q"))
		{
			// Results in the first day of a quarter that most closely matches the given date and format
			// For calendar, it is the closest month that is a quarter
			//  i.e.:
			// input date is  2010-01-15=> 2010-01-01
			// input date is	2010-02-20=> 2010-04-01
			
			int quarter = month / 3;
			// quarter is 0 to 3 and mod is the month's position inside it. The middle month after
			// the 15th rounds up, and so does the last month. December gives quarter 4, which
			// wraps to January 1 of the next year.
			int mod = month % 3;
		
			if(round)
			{
				if((mod == 1 && day > 15) || mod > 1)
				{
					quarter++;
					if(quarter > 3)
					{
						year++;
						quarter = 0;
					}
				}
			}
			int quatermonth = (3 *quarter) + 1;
			calendar.set(year, (quatermonth-1), 1, 0, 0, 0);
			long milliseconds =calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		else if (format.equals("MONTH") || format.equals("MON")|| format.equals("MM") || format.equals("RM"))
		{
			// Results in the first day of a month that most closely matches the given date and format
			// For calendar, it is the closest month where that date falls.
			// i.e.:
			// input date is  2010-01-15=> 2010-01-01
			// input date is	2010-01-30=> 2010-02-01
			if(round)
			{
				// Day 16 or later rounds up. The 0-based month can reach 12 after December, and
				// the lenient Calendar turns that into January of the next year.
				if(day > 15)
				{
					month++;
					if(month > 12)
					{
						year++;
						month = 1;
					}
				}
			}
			calendar.set(year, month, 1, 0, 0, 0);
			long milliseconds =calendar.getTimeInMillis();
			date = new java.sql.Date(milliseconds);
		}
		else if (format.equals("WW"))
		{
			// Results in the same weekday as the settings of the first day of the year that
			// most closely matches the given date and format
			
			// Get the date of the first day of that year, which is Day1 of first week of the year
			calendar.set(year, 0, 1, 0, 0, 0);
			long milliseconds =calendar.getTimeInMillis();
			java.sql.Date firtDayOfYearDate= new java.sql.Date(milliseconds);
			calendar.setTime(firtDayOfYearDate);
			int firstDayOfYear= calendar.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
			// deltaDays starts in -6..6. Rounding folds it toward the nearest day with January 1's
			// weekday. For example, if January 1 is a Friday (6) and the date is a Sunday (1),
			// delta 5 becomes -2, which goes back two days to Friday.
			int deltaDays = firstDayOfYear- currentDayOfTheWeek;
			if(round)
			{
				if(deltaDays > 4 || (deltaDays == 4 && hours < 12))
				{
					deltaDays -= 7;
				}
				else if(deltaDays < -3 || (deltaDays == -3 && hours >= 12))
				{
					deltaDays += 7;
				}
			}
			else
			{
				// truncate
				if(deltaDays > 0)
					deltaDays-= 7;
			}
			// After folding or truncating, |deltaDays| is at most 6, so the int product stays
			// below 2^31. The input's time of day is kept.
			java.sql.Date finalDate= new java.sql.Date(date.getTime()+ (deltaDays*24*60*60*1000));
			date = finalDate;
		}
		else if (format.equals("IW"))
		{
			// Starting on the weekday of the first day of the ISO year that most closely matches the given date and format.
			// get date of that 1st day of that year
			calendar.setWeekDate(year, 1, 1);
			long milliSeconds =calendar.getTimeInMillis();
			java.sql.Date firtDayOfYearDate= new java.sql.Date(milliSeconds);
			calendar.setTime(firtDayOfYearDate);
			int firstDayOfYear= calendar.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
			// Shift the current day of the week by one before comparing
			currentDayOfTheWeek--;
			int deltaDays = firstDayOfYear-currentDayOfTheWeek;
			if(round)
			{
				if(deltaDays > 4 || (deltaDays == 4 && hours < 12))
				{
					deltaDays -= 7;
				}
				else if(deltaDays < -3 || (deltaDays == -3 && hours >= 12))
				{
					deltaDays += 7;
				}
			}
			else
			{
				// truncate
				if(deltaDays > 0)
					deltaDays-= 7;
			}
			java.sql.Date finalDate= new java.sql.Date(date.getTime()+ (deltaDays*24*60*60*1000));
			date = finalDate;
		}
		else if (format.equals("W"))
		{
			// Results in the same weekday as the settings of the first day of the month that
			// most closely matches the given date and format
			
			// get day 1 of month
			calendar.set(year, month, 1, 0, 0, 0);
			long milliseconds =calendar.getTimeInMillis();
			java.sql.Date dateAfter= new java.sql.Date(milliseconds);
			calendar.setTime(dateAfter);
			int firstDayOfTheMonth= calendar.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
			// This is the same folding as WW, but measured against the weekday of the 1st of the
			// month instead of January 1.
			int deltaDays = firstDayOfTheMonth- currentDayOfTheWeek;
			if(round)
			{
				if(deltaDays > 4 || (deltaDays == 4 && hours < 12))
				{
					deltaDays -= 7;
				}
				else if(deltaDays < -3 || (deltaDays == -3 && hours >= 12))
				{
					deltaDays += 7;
				}
			}
			else
			{
				// truncate
				if(deltaDays > 0)
					deltaDays-= 7;
			}
			
			java.sql.Date finalDate= new java.sql.Date(date.getTime()+ (deltaDays*24*60*60*1000));
			date = finalDate;
		}
		else if (format.equals("DDD")|| format.equals("DD") || format.equals("J"))
		{
			// Moves to the next day when the hour is 12 or more
			if(round)
			{
				if(hours >= 12)	// closest date
				{
					java.sql.Date finalDate= new java.sql.Date(date.getTime()+ (1*24*60*60*1000));
					date = finalDate;
				}
			}
		}
		else if (format.equals("D")|| format.equals("DY") || format.equals("DAY")) 
		{
			// Results in the first day of the week that most closely matches the given date and format
			// when week starts on Sunday.
			// i.e.:
			// input date is 2010-01-19 		output=	2010-01-17
			// input date is 2010-01-22 		output=	2010-01-24
			int currentDayOfTheWeek1 = currentDayOfTheWeek;
			// Subtracting weekday-1 days reaches Sunday of the same week. A Tuesday (3) goes back
			// 2 days.
			currentDayOfTheWeek1--;
			java.sql.Date finalDate= new java.sql.Date(date.getTime()- (currentDayOfTheWeek1*24*60*60*1000));
			
			// date is set to Sunday of the given week, thus to reach the next
			// Sunday, add 604800000 ms for 7 days
			long date1;
			date1 = finalDate.getTime();
			if(round)
			{
				// closest one
				if((currentDayOfTheWeek1 > 3) || (currentDayOfTheWeek1 == 3  && hours >= 12))
				{
					// closer to end of week
					finalDate = new java.sql.Date(date1 +604800000);
				}
				else
					finalDate = new java.sql.Date(date1);
			}
			else
				finalDate = new java.sql.Date(date1);
			date = finalDate;
			
		}
		
		return date;
	}
}
