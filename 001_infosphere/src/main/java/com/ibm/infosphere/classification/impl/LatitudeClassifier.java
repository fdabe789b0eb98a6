package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A classifier for identifying LATITUDE values based on both
 * value and column metadata.
 */
public class LatitudeClassifier implements ValueAndMetaDataBasedClassifier
    {
        private static final long serialVersionUID = 1L;
                    
	/**
	 * Only the magnitude is compared against this bound, so a sign or a direction letter never
	 * affects the result.
	 */
	private static final double max_lat = 90.0;
	/**
	 * A numeric value whose scale exceeds this is rejected before any range check.
	 */
	private static final long max_precision = 10;
	
	/**
	 * Some other parts of the regex definition
	*/
	private static final String SIGNED_PREFIX = "[+-]?";
	private static final String DEGREES = "\\s*°\\s*";
    private static final String MINUTES = "\\s*'\\s*";
    /**
     * Either a double quote or two single quotes closes the seconds part.
     */
    private static final String SECONDS = "\\s*(?:\"|'')\\s*";
    private static final String DIRECTION_SUFFIX = "\\s*[NBSZ]";
    private static final String DIRECTION_PREFIX = "[NBSZ]\\s*";
    /**
     * Either '.' or ',' is accepted as the decimal separator; parseDouble turns ',' into '.'
     * before parsing.
     */
    private static final String NUM_SEPARATOR = "[.,]";

    /**
     * Accepted formats, each either signed, prefixed or suffixed with a direction letter:
	 *  D.DDDDDD  - decimal degrees
	 *  D.DDDDDD° - decimal degrees with a degree sign
	 *  DD°MM'    - degrees and (decimal) minutes
	 *  DD°MM'SS" - degrees, minutes and (decimal) seconds
	 */

    private static final String DECIMAL_REGEX = "([0-9]{1,2}"+NUM_SEPARATOR+"[0-9]{6,10})";	
	private static final String DEGREE_REGEX  = DECIMAL_REGEX+DEGREES;	
	/**
	 * Minutes are limited to 0-59 with an optional 4-8 digit fraction. For example, "45°30'" gives
	 * 45 + 30/60 = 45.5.
	 */
	private static final String DEGMIN_REGEX  = "([0-9]{1,2})"+DEGREES+"([0-5]?[0-9](?:"+NUM_SEPARATOR+"[0-9]{4,8})?)"+MINUTES;	
	/**
	 * Seconds take an optional 2-6 digit fraction. For example, "45°30'36\"" gives 45 + 30/60 +
	 * 36/3600 = 45.51.
	 */
	private static final String DEGMINSEC_REGEX= "([0-9]{1,2})"+DEGREES+"([0-5]?[0-9])"+MINUTES+"([0-5]?[0-9](?:"+NUM_SEPARATOR+"[0-9]{2,6})?)"+SECONDS;
	/**
	 * Each format has three alternatives: signed, direction prefix and direction suffix. Each
	 * alternative adds its own capture groups, so the groups run 1-3 for decimal, 4-6 for degrees,
	 * pairs 7-12 for minutes and triples 13-21 for seconds. Adding or reordering an alternative
	 * shifts every later group number used in matchValue. The groups capture digits only, so the
	 * sign and the direction letter are dropped.
	 */
	private static final String VALUE_REGEX =
		"^(?:" + SIGNED_PREFIX + DECIMAL_REGEX + //Groups 1-3 for decimal
				 ")|(?:"
						 + DIRECTION_PREFIX + DECIMAL_REGEX +
				 ")|(?:"
						 + DECIMAL_REGEX + DIRECTION_SUFFIX + 
			     ")|(?:"
		                 + SIGNED_PREFIX + DEGREE_REGEX + //Groups 4-6 for Degrees Only
			     ")|(?:"
				         + DIRECTION_PREFIX + DEGREE_REGEX +
			     ")|(?:"
		                 + DEGREE_REGEX + DIRECTION_SUFFIX + 
	             ")|(?:" + SIGNED_PREFIX + DEGMIN_REGEX + //Groups 7-12 for Decimal Minutes
	                     ")|(?:" + DIRECTION_PREFIX + DEGMIN_REGEX + 
	                     ")|(?:" + DEGMIN_REGEX + DIRECTION_SUFFIX + 
	             ")|(?:" + SIGNED_PREFIX + DEGMINSEC_REGEX + //Groups 13-21 for Decimal Seconds
	                     ")|(?:" + DIRECTION_PREFIX + DEGMINSEC_REGEX + 
	                     ")|(?:" + DEGMINSEC_REGEX + DIRECTION_SUFFIX + 
	        ")$";
	
	private static final Pattern valuePattern =
		Pattern.compile(VALUE_REGEX, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    
    /**
     * The fall-through branch throws only when assertions are enabled. Otherwise decimalValue
     * stays 0 and passes the range check.
     */
    private static final boolean assertionsOff = !LatitudeClassifier.class.desiredAssertionStatus();
   
	@Override
	public boolean matchValue(Object fieldValue, ValueProperties vProperties, ColumnMetaData columnMetaData)
	{
		if(fieldValue == null)
			return false;
		
		double decimalValue = 0; 
		
		/*
		 * Numeric values are checked directly
		 */
		if(vProperties != null &&
		   vProperties.getDataType() != null &&
		   vProperties.getDataType().getLogicalType() != null &&
		   vProperties.getDataType().getLogicalType().equals(DataType.LogicalTypeEnum.NUMERIC))
		{
			// A NUMERIC value is judged only by its numeric value; the string form of fieldValue
			// is not parsed.
			if(vProperties.getNumericValue().scale() > max_precision)
				return false;			
			decimalValue = vProperties.getNumericValue().doubleValue();
		}
		else
		{
			/*
		     * Check the value to see if it matches one of our 
	         * 4 expected types of representation
		     */
			String value = fieldValue.toString().trim().toUpperCase();
		
		    Matcher matcher = valuePattern.matcher(value);

		    // matches() needs the whole string to match, so the anchors on the first and last
		    // alternatives are not what bounds the other alternatives.
		    if (false == matcher.matches()) 
			   return false;    
		
		    // Exactly one alternative can match, so the first non-null group picks the format.
		    if(matcher.group(1) != null)
		    { //Decimal lat 
			   decimalValue = parseDouble(matcher.group(1));
		    }
			else
		    if(matcher.group(2) != null)
		    { //Decimal lat 
			   decimalValue = parseDouble(matcher.group(2));
		    }
			else
		    if(matcher.group(3) != null)
		    { //Decimal lat 
			   decimalValue = parseDouble(matcher.group(3));
		    }
			else 
		    if(matcher.group(4) != null)
		    { //Degree lat 
				decimalValue = parseDouble(matcher.group(4));
		    }
			else 
		    if(matcher.group(5) != null)
		    { //Degree lat 
				decimalValue = parseDouble(matcher.group(5));
		    }
			else 
		    if(matcher.group(6) != null)
		    { //Degree lat 
				decimalValue = parseDouble(matcher.group(6));
		    }
			else
		    if((matcher.group(7) != null) &&  (matcher.group(8) != null))
		   	{ //Degree Decimal Minute Format
				// Minutes add value/60. For example, 12°15.5000' gives 12 + 15.5/60 = 12.258333.
				decimalValue = parseDouble(matcher.group(7)) + parseDouble(matcher.group(8))/60.0D;
			}
			else
		    if((matcher.group(9) != null) &&  (matcher.group(10) != null))
		   	{ //Degree Decimal Minute Format
				decimalValue = parseDouble(matcher.group(9)) + parseDouble(matcher.group(10))/60.0D;
			}
			else
		    if((matcher.group(11) != null) &&  (matcher.group(12) != null))
		   	{ //Degree Decimal Minute Format
				decimalValue = parseDouble(matcher.group(11)) + parseDouble(matcher.group(12))/60.0D;
			}
			else
		    if((matcher.group(13) != null) &&  (matcher.group(14) != null) && (matcher.group(15) != null)) 
		   	{ //Degree Decimal Seconds Format
				decimalValue = parseDouble(matcher.group(13)) + parseDouble(matcher.group(14))/60.0D + parseDouble(matcher.group(15))/3600.0D;
			}
			else
		    if((matcher.group(16) != null) &&  (matcher.group(17) != null) && (matcher.group(18) != null)) 
		   	{ //Degree Decimal Seconds Format
				decimalValue = parseDouble(matcher.group(16)) + parseDouble(matcher.group(17))/60.0D + parseDouble(matcher.group(18))/3600.0D;
			}
			else
			if((matcher.group(19) != null) &&  (matcher.group(20) != null) && (matcher.group(21) != null)) 
		   	{ //Degree Decimal Seconds Format
				decimalValue = parseDouble(matcher.group(19)) + parseDouble(matcher.group(20))/60.0D + parseDouble(matcher.group(21))/3600.0D;
			}
			else
			{
				// A successful match always sets one of the groups above
				if (!assertionsOff)
					throw new AssertionError();
			}
		}
		
		// DECIMAL_REGEX allows up to 99 whole degrees, so this check is what rejects values from
		// just above 90 up to 99.
		if(Math.abs(decimalValue) <= max_lat) //In range for latitude
		    return true;
		
        return false;
	}

	/**
	 * Shared with LongitudeClassifier. The string must already be digits with at most one '.' or
	 * ',', as captured by the pattern.
	 */
	static double parseDouble(String dblStr)
	{
	    // Double.parseDouble ignores the locale and expects '.', so ',' is replaced. For
	    // example, "12,345678" parses as 12.345678.
	    return Double.parseDouble( dblStr.replaceAll("\\,", ".") );
	}
}
