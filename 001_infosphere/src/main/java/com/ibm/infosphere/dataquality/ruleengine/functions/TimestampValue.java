package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a string into java.sql.Timestamp with an optional PX-style or Java pattern, defaulting to
 * yyyy-MM-dd HH:mm:ss. Formatters are cached per instance and kept between calls.
 */
public class TimestampValue implements ScalarFunction {

	public static final Logger LOGGER = LoggerFactory.getLogger(TimestampValue.class);

	
	private static final long serialVersionUID = 1L;

	private static final int MAX_NB_OF_CACHED_FORMATS = 1000;
	
	private static final int MAX_NB_OF_CACHED_INVALID_FORMATS = 10000;
	
	/**
	 * Formatters are keyed by the converted Java pattern. cachedFormats records insertion order so
	 * the oldest entry is dropped once more than 1000 are held.
	 */
	private Map<String, SimpleDateFormat> formats;
	private List<String> cachedFormats;
	/**
	 * Each invalid pattern is logged only once. After 10000 distinct invalid patterns are
	 * recorded, new ones are neither stored nor logged.
	 */
	private Set<String> invalidFormats;
	
	public TimestampValue(){
		super();
		this.formats = new HashMap<String, SimpleDateFormat>();
		this.cachedFormats = new ArrayList<String>();
		this.invalidFormats = new HashSet<String>();
	}

	@Override
	public Object evaluate(Object[] parameters) {
		int nbParams = parameters.length;
		if (nbParams != 1 && nbParams != 2) {
			throw new IllegalArgumentException("Wrong number of parameters "
					+ nbParams + ". The timestampValue function"
					+ " expects between 1 and 2 parameters");
		}
		Object val1 = parameters[0];
		if (val1 == null)
			return null;

		String format = null;
		if (nbParams > 1){
			Object param = parameters[1];
			if (param != null) {
				format = convertPXTimestampFormatToJava(param.toString());
			}
		}
		if (format == null){
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat timeFormat = this.formats.get(format);
		if (timeFormat == null){
			try{
				timeFormat = new SimpleDateFormat(format);
				// Strict parsing rejects values such as month 13 instead of rolling them into the
				// next year.
				timeFormat.setLenient(false);
				this.formats.put(format, timeFormat);
				this.cachedFormats.add(format);
				if (this.cachedFormats.size() > MAX_NB_OF_CACHED_FORMATS){
					//Remove oldest format to avoid memory leak
					String oldestFormat = this.cachedFormats.get(0);
					this.cachedFormats.remove(0);
					this.formats.remove(oldestFormat);
				}
			}catch(IllegalArgumentException e){
				//Ignore invalid formats, but print an error if the invalid format is not known
				if (this.invalidFormats.size() < MAX_NB_OF_CACHED_INVALID_FORMATS){
					if (this.invalidFormats.add(format)){
						LOGGER.error("Invalid timestamp format :\"" + format + "\"");
					}
				}
				return null;
			}

			
		}
		try {
			return new java.sql.Timestamp(timeFormat.parse(val1.toString()).getTime());
		} catch (ParseException e) {
			//TODO is this the correct behavior in case of parse error
			LOGGER.error("Cannot parse value " + val1 + " with format " + format);
			return null;
		}
	}
	
	/**
	 * This method allows to convert the string format used in PX so that it can be used with Java
	 * and currently supports the following PX format:
	 * dd -> dd for day
	 * mmm -> MMM for month name
	 * mm -> MM for month
	 * yyyy -> yyyy for four digits year
	 * yy -> yy for two digits year
	 * HH -> HH for hour
	 * hh -> HH for hour
	 * nn -> mm for minute
	 * ss -> ss for second
	 * 3 -> SSS for three digits millisecond
	 * 2 -> SS for two digits millisecond
	 * 1 -> S for one digit millisecond
	 * 
	 * @param format The PX format
	 * @return The Java format
	 */
	static String convertPXTimestampFormatToJava(String format){
		if (! format.contains("%")) return format;
		// Order matters. %mmm must precede %mm and %yyyy must precede %yy, or the longer token
		// would be left with a stray letter. In PX patterns %mm is the month and %nn the minute.
		// Example: "%yyyy-%mm-%dd %hh:%nn:%ss" becomes "yyyy-MM-dd HH:mm:ss".
		return format.replaceAll("%dd", "dd")
				.replaceAll("%HH", "HH")
				.replaceAll("%mmm", "MMM")
				.replaceAll("%mm", "MM")
				.replaceAll("%yyyy", "yyyy")
				.replaceAll("%yy", "yy")
				.replaceAll("%hh", "HH")
				.replaceAll("%nn", "mm")
				.replaceAll("%ss", "ss")
				.replaceAll("3", "SSS")
				.replaceAll("2", "SS")
				.replaceAll("1", "S");
	}
}
