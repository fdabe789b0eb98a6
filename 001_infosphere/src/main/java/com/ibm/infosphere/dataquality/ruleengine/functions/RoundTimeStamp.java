package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.Calendar;

/*
 * Rounds a timestamp to the nearest century, year, quarter, month, week or day.
 */
public class RoundTimeStamp implements ScalarFunction
{
	private static final long serialVersionUID = 1L;
	/**
	 * roundTimeStamp resets this Calendar with setTimeInMillis on every call.
	 */
	private Calendar cal = Calendar.getInstance();
	
	/**
	 * Constructor of the class
	 */
	public RoundTimeStamp() {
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
			 //1 parameter if just Timestamp value, and second param if specified the format
			 // Thus the first parameter must be of timestamp type
			 throw new IllegalArgumentException(
	                    "Wrong number of parameters"
	                            + nbParams
	                            + ". The RoundDate function expects between 1 and 2 parameters");
		}
		
		// A first argument that is not a java.sql.Timestamp fails here with ClassCastException.
		java.sql.Timestamp val1 = (java.sql.Timestamp)parameters[0];
		if(val1 == null)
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
			// With DD, the result is always moved to a midnight, either today's or the next day's.
			format="DD";		// means day for DB2
		}
		return roundTimeStamp(val1,format,true/*round to nearest*/);
	}
	protected java.sql.Timestamp roundTimeStamp(java.sql.Timestamp timeStamp, String format, boolean round)
	{
		cal.setTimeInMillis(timeStamp.getTime());
		cal.set(Calendar.MILLISECOND, 0);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);//1 to 31
		int currentDayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
		// This is the 24-hour field, so the noon tests below do take effect for afternoon values.
		int hours= cal.get(Calendar.HOUR_OF_DAY);
		if (format.equals("CC") || format.equals("SCC")) 
		{
			// Results in the first day of the century that most closely matches the given date and format
			// For calendar, choose the century boundary that is closer to the given date.
			int century = year/100; 
			if(round)
			{
				// 1951 rounds to 2001-01-01 and 1950 to 1901-01-01.
				if(year%100 > 50)
					century++;
			}
			// first year of the century
			int centuryYear= (century*100) +1;
			cal.set(centuryYear, 0, 1, 0, 0, 0); 
			long milliseconds =cal.getTimeInMillis();
			timeStamp = new java.sql.Timestamp(milliseconds);
		}
		else if (format.equals("SYYYY") || format.equals("YYYY") ||format.equals("YEAR") || format.equals("SYEAR") || 
				format.equals("YYY") || format.equals("YY") ||format.equals("Y"))
		{
			// Results in the first day of the year that most closely matches the given date and format
			// For calendar the value is the closest beginning-of-year boundary and time is set to 0
			if(round)
			{
				// month is 0-based, so July onward moves to next January. 2010-07-15 gives
				// 2011-01-01.
				if(month >= 6)
					year++;
			}
			cal.set(year, 0, 1, 0, 0, 0); 
			long milliseconds =cal.getTimeInMillis();
			timeStamp = new java.sql.Timestamp(milliseconds);
		}
		else if (format.equals("Q"))
		{
			// Results in the first day of a quarter that most closely matches the given date and format
			// For calendar, it is the closest month that is a quarter
			//  i.e.:
			// input date is  2010-01-15=> 2010-01-01
			// input date is	2010-02-20=> 2010-04-01
		
			int quarter = month / 3;
			int mod = month % 3;
		
			if(round)
			{
				// Feb 20 gives Apr 1. Any December date goes past quarter 3 and becomes January 1
				// of the next year.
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
			cal.set(year, (quatermonth-1), 1, 0, 0, 0);
			long milliseconds =cal.getTimeInMillis();
			timeStamp = new java.sql.Timestamp(milliseconds);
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
				if(day > 15)
				{
					month++;
					// Month 12 reaches the lenient Calendar and normalizes to January of the next
					// year.
					if(month > 12)
					{
						year++;
						month = 1;
					}
				}
			}
			cal.set(year, month, 1, 0, 0, 0);
			long milliseconds =cal.getTimeInMillis();
			timeStamp = new java.sql.Timestamp(milliseconds);
		}
		else if (format.equals("WW"))
		{
			// Results in the same weekday as the settings of the first day of the year that
			// most closely matches the given date and format
			
			// Get the date of the first day of that year, which is Day1 of first week of the year
			// when week start on Sunday.
			cal.set(year, 0, 1, 0, 0, 0);
			long milliseconds =cal.getTimeInMillis();
			java.sql.Date firtDayOfYearDate= new java.sql.Date(milliseconds);
			cal.setTime(firtDayOfYearDate);
			int firstDayOfYear= cal.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
			// If January 1 is a Friday and the value is a Monday, delta is 4. Before noon it goes
			// back 3 days; from noon it goes forward 4.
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
			// |deltaDays| is at most 6, so the int product fits. The time of day is kept, so this
			// branch does not return midnight.
			java.sql.Timestamp finalDate= new java.sql.Timestamp(timeStamp.getTime()+ (deltaDays*24*60*60*1000));
			timeStamp = finalDate;
		}
		else if (format.equals("IW"))
		{
			// Results in the same weekday as the settings of the first day of the ISO year that
			// most closely matches the given date and format
			// get date of that 1st day of that year in ISO.
			cal.setWeekDate(year, 1, 1); // set time to 00:00
			long milliSeconds =cal.getTimeInMillis();
			java.sql.Date firtDayOfYearDate= new java.sql.Date(milliSeconds);
			cal.setTime(firtDayOfYearDate);
			int firstDayOfYear= cal.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
			// Shift the current day of the week by one before comparing, so weeks start on Monday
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
			java.sql.Timestamp finalDate= new java.sql.Timestamp(timeStamp.getTime()+(deltaDays*24*60*60*1000));
			timeStamp = finalDate;
		}
		else if (format.equals("W"))
		{
			// Results in the same weekday as the settings of the first day of the month that
			// most closely matches the given date and format
			// get date of month
			cal.set(year, month, 1, 0, 0, 0);
			long milliseconds =cal.getTimeInMillis();
			java.sql.Date dateAfter= new java.sql.Date(milliseconds);
			cal.setTime(dateAfter);
			int firstDayOfTheMonth= cal.get(Calendar.DAY_OF_WEEK); // 1 to 7 where 1 is Sunday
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
			
			java.sql.Timestamp finalDate= new java.sql.Timestamp(timeStamp.getTime() + (deltaDays*24*60*60*1000));
			timeStamp = finalDate;
		}
		else if (format.equals("DDD")|| format.equals("DD") || format.equals("J"))
		{
			// Results in the closest day at 00:00
			// i.e. Jan 5th 2010 @ 1:00pm => Jan 6th
			if(round && hours >= 12)	// closest date
			{
				// input: 2010-7-1 at 14H00 => 2010-7-2 0:00
				cal.set(year, month, day, 0, 0, 0);
				long milliseconds =cal.getTimeInMillis();
				// 86,400,000 ms is one day, so this gives the next midnight.
				java.sql.Timestamp finalDate= new java.sql.Timestamp(milliseconds +86400000);
				timeStamp = finalDate;
			}
			else // date is truncated to today 00:00
			{
				cal.set(year, month, day, 0, 0, 0);
				long milliseconds =cal.getTimeInMillis();
				java.sql.Timestamp finalDate= new java.sql.Timestamp(milliseconds);
				timeStamp = finalDate;
			}
		}
		else if (format.equals("D")|| format.equals("DY") || format.equals("DAY")) 
		{
			// Results in the first day of the week that most closely matches the given date and format 
			// when week starts on Sunday.
			// i.e.:
			// input date is 2010-01-19 		output=	2010-01-17
			// input date is 2010-01-22 		output=	2010-01-24
			int currentDayOfTheWeek1=currentDayOfTheWeek;
			currentDayOfTheWeek1--;
			// This steps back weekday-1 days to Sunday. The following lines re-read that date only
			// to zero its time.
			java.sql.Date finalDate= new java.sql.Date(timeStamp.getTime() - (currentDayOfTheWeek1 *24*60*60*1000));
			cal.setTime(finalDate);
			cal.set(Calendar.MILLISECOND, 0);
			int year1= cal.get(Calendar.YEAR);
			int day1= cal.get(Calendar.DAY_OF_MONTH);//1 to 31
			int month1=cal.get(Calendar.MONTH);
			cal.set(year1, month1, day1, 0, 0, 0);
			long milliseconds =cal.getTimeInMillis();
			java.sql.Timestamp finalDate1= new java.sql.Timestamp(milliseconds);
			timeStamp=finalDate1;
			// 7 days is 604800000ms
			if(round)
			{
				// Thursday to Saturday, and Wednesday from noon, go to the next Sunday.
				// 2010-01-22, a Friday, gives 2010-01-24.
				if((currentDayOfTheWeek1 > 3) || (currentDayOfTheWeek1 == 3  && hours >= 12))
				{
					// closer to end of week
					// date is set to Sunday of the given week, thus to reach the next
					// Sunday, add 604800000 ms for 7 days
					cal.set(year1, month1, day1, 0, 0, 0);
					long milliseconds1 =cal.getTimeInMillis();
					java.sql.Timestamp finalDate2= new java.sql.Timestamp(milliseconds1 + 604800000);
					timeStamp=finalDate2;
				}
				else
				{
					cal.set(year1, month1, day1, 0, 0, 0);
					long milliseconds1 =cal.getTimeInMillis();
					java.sql.Timestamp finalDate2= new java.sql.Timestamp(milliseconds1);
					timeStamp=finalDate2;
				}
			}
			else
			{
				cal.set(year1, month1, day1, 0, 0, 0);
				long milliseconds1 =cal.getTimeInMillis();
				java.sql.Timestamp finalDate2= new java.sql.Timestamp(milliseconds1);
				timeStamp=finalDate2;
			}
		}
		return timeStamp;
	}
}
