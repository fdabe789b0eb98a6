/*
 * Decides whether a field value can be a longitude, meaning its magnitude is at most 180 degrees.
 * Values whose logical type is numeric are judged by their numeric value and scale. Any other
 * value is trimmed, upper-cased and matched against one combined pattern covering decimal degrees,
 * degrees with a degree sign, degrees and minutes, and degrees, minutes and seconds; each form may
 * be signed, or prefixed or suffixed by a direction letter. The captured parts are converted to
 * decimal degrees with the parse helper in LatitudeClassifier, which accepts a comma or a dot as
 * the decimal separator, and the result is range-checked.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A classifier for identifying LONGITUDE values based on both
 * value and column metadata.
 */
public class LongitudeClassifier implements ValueAndMetaDataBasedClassifier
    {
        private static final long serialVersionUID = 1L;
        
	/**
	 * Inclusive bound on the absolute value. The pattern alone admits integer parts up to 199, so
	 * this check is what rejects 181 to 199.
	 */
	private static final double max_long = 180.0;
	/**
	 * Largest scale accepted for numeric values; a value with 11 or more fractional digits is
	 * rejected before any conversion.
	 */
	private static final long max_precision = 10;

	/**
	 * Some other parts of the regex definition
	*/
	private static final String SIGNED_PREFIX = "[+-]?";
	private static final String DEGREES = "\\s*°\\s*";
    private static final String MINUTES = "\\s*'\\s*";
    /**
     * Seconds end with either a double quote or two single quotes.
     */
    private static final String SECONDS = "\\s*(?:\"|'')\\s*";
    private static final String DIRECTION_SUFFIX = "\\s*[EOW\u00D8\u0391\u0394U]";
    private static final String DIRECTION_PREFIX = "[EOW\u00D8\u0391\u0394U]\\s*";
    private static final String NUM_SEPARATOR = "[.,]";
    /**
     * The integer part has one to three digits, and a three-digit one must start with 0 or 1; then
     * come 6 to 10 fractional digits. So 179.123456 matches, but 179.12 and 250.123456 do not.
     */
    private static final String DECIMAL_REGEX = "((?:[0-1]?[0-9]{1,2})"+NUM_SEPARATOR+"[0-9]{6,10})";	
	private static final String DEGREE_REGEX  = DECIMAL_REGEX+DEGREES;	
	private static final String DEGMIN_REGEX  = "([0-1]?[0-9]{1,2})"+DEGREES+"([0-5]?[0-9](?:"+NUM_SEPARATOR+"[0-9]{4,8})?)"+MINUTES;	
	private static final String DEGMINSEC_REGEX= "([0-1]?[0-9]{1,2})"+DEGREES+"([0-5]?[0-9])"+MINUTES+"([0-5]?[0-9](?:"+NUM_SEPARATOR+"[0-9]{2,6})?)"+SECONDS;
	/**
	 * Twelve alternatives, each capturing only numeric parts and never the sign or direction
	 * letter. Decimal and degree forms capture one group each, minutes forms two and seconds forms
	 * three, giving groups 1 to 21 in the order signed, prefixed, suffixed within each form.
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
     * True when assertions are disabled for this class. In that case the final else branch does
     * not throw and leaves decimalValue at 0, which then passes the range check.
     */
    private static final boolean assertionsOff = !LongitudeClassifier.class.desiredAssertionStatus();
   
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
			// Numeric values bypass the pattern entirely, so their sign is kept and only this
			// scale test and the range check apply.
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
			
		    // matches() requires the whole trimmed string to fit one alternative, not just a
		    // prefix of it.
		    if (false == matcher.matches()) 
			   return false;    
		
		    // Only the groups of the alternative that matched are non-null, so the first non-null
		    // group identifies the form and its position.
		    if(matcher.group(1) != null)
		    { //Decimal long 
			   decimalValue = LatitudeClassifier.parseDouble(matcher.group(1));
		    }
			else
		    if(matcher.group(2) != null)
		    { //Decimal long 
			   decimalValue = LatitudeClassifier.parseDouble(matcher.group(2));
		    }
			else
		    if(matcher.group(3) != null)
		    { //Decimal long 
			   decimalValue = LatitudeClassifier.parseDouble(matcher.group(3));
		    }
			else 
		    if(matcher.group(4) != null)
		    { //Degree long 
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(4));
		    }
			else 
		    if(matcher.group(5) != null)
		    { //Degree long 
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(5));
		    }
			else 
		    if(matcher.group(6) != null)
		    { //Degree long 
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(6));
		    }
			else
		    if((matcher.group(7) != null) &&  (matcher.group(8) != null))
		   	{ //Degree Decimal Minute Format
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(7)) + LatitudeClassifier.parseDouble(matcher.group(8))/60.0D;
			}
			else
		    if((matcher.group(9) != null) &&  (matcher.group(10) != null))
		   	{ //Degree Decimal Minute Format
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(9)) + LatitudeClassifier.parseDouble(matcher.group(10))/60.0D;
			}
			else
		    if((matcher.group(11) != null) &&  (matcher.group(12) != null))
		   	{ //Degree Decimal Minute Format
				// For example, 12°30'E matches the suffixed minutes form and gives 12 + 30/60 =
				// 12.5.
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(11)) + LatitudeClassifier.parseDouble(matcher.group(12))/60.0D;
			}
			else
		    if((matcher.group(13) != null) &&  (matcher.group(14) != null) && (matcher.group(15) != null)) 
		   	{ //Degree Decimal Seconds Format
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(13)) + LatitudeClassifier.parseDouble(matcher.group(14))/60.0D + LatitudeClassifier.parseDouble(matcher.group(15))/3600.0D;
			}
			else
		    if((matcher.group(16) != null) &&  (matcher.group(17) != null) && (matcher.group(18) != null)) 
		   	{ //Degree Decimal Seconds Format
				// For example, W 120°15'36" matches the prefixed seconds form and gives 120 +
				// 15/60 + 36/3600 = 120.26.
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(16)) + LatitudeClassifier.parseDouble(matcher.group(17))/60.0D + LatitudeClassifier.parseDouble(matcher.group(18))/3600.0D;
			}
			else
			if((matcher.group(19) != null) &&  (matcher.group(20) != null) && (matcher.group(21) != null)) 
		   	{ //Degree Decimal Seconds Format
				decimalValue = LatitudeClassifier.parseDouble(matcher.group(19)) + LatitudeClassifier.parseDouble(matcher.group(20))/60.0D + LatitudeClassifier.parseDouble(matcher.group(21))/3600.0D;
			}
			else
			{
				// A successful match always sets one of the groups above
				if (!assertionsOff)
					throw new AssertionError();
			}
		}
		
		// Parsed text is never negative because the sign is not captured, so abs only matters for
		// numeric input such as -75.5.
		if(Math.abs(decimalValue) <= max_long) //In range for longitude
		    return true;
		
        return false;
	}
}
