/*
 * Decides whether a String value is a date, either by asking a lazily built InferredTypeEngine to
 * infer its type when no format is given, or by strictly parsing it with a SimpleDateFormat built
 * from the given format. Formats written with '%' tokens are first rewritten by
 * pxFormatToJavaFormat into Java pattern letters, with any year start carried as a trailing "|[N]"
 * suffix that evaluate strips and applies as the two-digit year start. Built formatters are cached
 * per instance under the rewritten format string, and formats that fail to build are logged once
 * each, up to a cap.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.InferredDateTimeFormat;
import com.ibm.infosphere.columnanalysis.InferredTypeEngine;
import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsDateTest implements Test {

	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = LoggerFactory.getLogger(IsDateTest.class);

	/**
	 * Cache size limit; when a new formatter pushes the count past 1000, the earliest inserted one
	 * is evicted.
	 */
	private static final int MAX_NB_OF_CACHED_FORMATS = 1000;

	/**
	 * Cap on remembered invalid formats; once reached, further new invalid formats still return
	 * false but are neither recorded nor logged.
	 */
	private static final int MAX_NB_OF_CACHED_INVALID_FORMATS = 10000;

	/**
	 * Built formatters keyed by the rewritten format including any "|[N]" suffix, so the same
	 * pattern with different year starts caches separately.
	 */
	private Map<String, SimpleDateFormat> formats = new HashMap<String, SimpleDateFormat>();

	/**
	 * Keys of the formats map in insertion order; index 0 is the eviction victim, and cache hits
	 * do not move a key, so eviction is first-in first-out.
	 */
	private List<String> cachedFormats = new ArrayList<String>();

	/**
	 * Formats already logged as invalid; used only to suppress repeat log lines, not to skip
	 * rebuilding on later calls.
	 */
	private Set<String> invalidFormats = new HashSet<String>();

	private InferredTypeEngine inferredTypeEngine;

	/**
	 * Builds the engine on first use and registers seven extra date descriptors fixed at 6 or 8
	 * characters of digits, e.g. pattern "ddMMyyyy" for "15012024"; later calls return the same
	 * instance.
	 */
	protected InferredTypeEngine getInferredTypeEngine() {
		if (inferredTypeEngine == null) {
			inferredTypeEngine = new InferredTypeEngine();
			try {
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%yy%mm%dd\", \"pattern\":\"yyMMdd\", \"minLength\":6, \"maxLength\":6, "
										+ "\"minNbOfDigits\":6, \"maxNbOfDigits\":6, "
										+ "\"minNbOfDigitsAtBeginning\":6, \"maxNbOfDigitsAtBeginning\":6, "
										+ "\"minNbOfConsecutiveDigits\":6, \"maxNbOfConsecutiveDigits\":6, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%dd%mm%yyyy\", \"pattern\":\"ddMMyyyy\", \"minLength\":8, \"maxLength\":8, "
										+ "\"minNbOfDigits\":8, \"maxNbOfDigits\":8, "
										+ "\"minNbOfDigitsAtBeginning\":8, \"maxNbOfDigitsAtBeginning\":8, "
										+ "\"minNbOfConsecutiveDigits\":8, \"maxNbOfConsecutiveDigits\":8, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%dd%mm%yy\", \"pattern\":\"ddMMyy\", \"minLength\":6, \"maxLength\":6, "
										+ "\"minNbOfDigits\":6, \"maxNbOfDigits\":6, "
										+ "\"minNbOfDigitsAtBeginning\":6, \"maxNbOfDigitsAtBeginning\":6, "
										+ "\"minNbOfConsecutiveDigits\":6, \"maxNbOfConsecutiveDigits\":6, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%mm%dd%yyyy\", \"pattern\":\"MMddyyyy\", \"minLength\":8, \"maxLength\":8, "
										+ "\"minNbOfDigits\":8, \"maxNbOfDigits\":8, "
										+ "\"minNbOfDigitsAtBeginning\":8, \"maxNbOfDigitsAtBeginning\":8, "
										+ "\"minNbOfConsecutiveDigits\":8, \"maxNbOfConsecutiveDigits\":8, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%mm%dd%yy\", \"pattern\":\"MMddyy\", \"minLength\":6, \"maxLength\":6, "
										+ "\"minNbOfDigits\":6, \"maxNbOfDigits\":6, "
										+ "\"minNbOfDigitsAtBeginning\":6, \"maxNbOfDigitsAtBeginning\":6, "
										+ "\"minNbOfConsecutiveDigits\":6, \"maxNbOfConsecutiveDigits\":6, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%yyyy%dd%mm\", \"pattern\":\"yyyyddMM\", \"minLength\":8, \"maxLength\":8, "
										+ "\"minNbOfDigits\":8, \"maxNbOfDigits\":8, "
										+ "\"minNbOfDigitsAtBeginning\":8, \"maxNbOfDigitsAtBeginning\":8, "
										+ "\"minNbOfConsecutiveDigits\":8, \"maxNbOfConsecutiveDigits\":8, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
				inferredTypeEngine.getDateFormats().add(
						new InferredDateTimeFormat((JSONObject) JSON
								.parse("{\"displayName\":\"%yy%dd%mm\", \"pattern\":\"yyddMM\", \"minLength\":6, \"maxLength\":6, "
										+ "\"minNbOfDigits\":6, \"maxNbOfDigits\":6, "
										+ "\"minNbOfDigitsAtBeginning\":6, \"maxNbOfDigitsAtBeginning\":6, "
										+ "\"minNbOfConsecutiveDigits\":6, \"maxNbOfConsecutiveDigits\":6, "
										+ "\"minNbOfGroupsOfDigits\":1, \"maxNbOfGroupsOfDigits\":1}")));
			} catch (JSONException je) {
				// The failure is only printed; descriptors added before the failing one stay
				// registered and the engine is still returned.
				je.printStackTrace();
			}
		}

		return inferredTypeEngine;
	}

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		// Only String values can be checked
		if (leftValue instanceof String) {
			// The format is either absent or given as a String
			if ((rightValue == null) || (rightValue instanceof String)) {
				// If no format has been specified, we use the infered type
				// engine to guess if it's a Date or not (without knowing the
				// precise date format that would be necessary for validation).
				if (rightValue == null) {
					DataType inferredType = getInferredTypeEngine().computeInferredType(leftValue);
					if (inferredType == null)
						return false;
					else {
						if (inferredType.getDataTypeEnum() == DataType.DataTypeEnum.DATE)
							return true;
						else
							return false;
					}
				}
				// Else, it means that the format has been specified. so, we
				// use it to parse the value, and if successful, then, we return
				// true, else false
				else {
					// Example: "%dd/%mm/%yyyy" becomes "dd/MM/yyyy", while a format with no '%' is
					// used as a Java pattern unchanged.
					String formatAsString = pxFormatToJavaFormat((String) rightValue);
					SimpleDateFormat dateFormat = formats.get(formatAsString);
					if (dateFormat == null) {
						// Cache under the full format, including any century part
						String formatKey = formatAsString;
						try {
							// Example: "yyMMdd|[1950]" gives centuryIndex 6; the text between "|["
							// and the final ']' is "1950", and the pattern left is "yyMMdd".
							int centuryIndex = formatAsString.indexOf("|[");
							int century = -1;
							// If a century is specified in the date format
							if ((centuryIndex > 0) && (formatAsString.endsWith("]"))) {
								String centurySpec = formatAsString
										.substring(centuryIndex + 2, formatAsString.length() - 1);
								try {
									century = Integer.parseInt(centurySpec);
								}
								catch (NumberFormatException nfe) {
									// Wrapping a non-numeric year start sends it down the same
									// invalid-format path as a bad pattern.
									throw new IllegalArgumentException(nfe);
								}
								formatAsString = formatAsString.substring(0, centuryIndex);
							}
							// The SimpleDateFormat constructor throws IllegalArgumentException for
							// an illegal pattern, which lands in the catch below.
							dateFormat = new SimpleDateFormat(formatAsString);
							// Strict mode rejects out-of-range fields, so "2024-13-01" fails
							// against "yyyy-MM-dd" instead of rolling into the next year.
							dateFormat.setLenient(false);
							if (century >= 0) {
								Calendar cal = Calendar.getInstance();
								// January 1 of year N at the current time of day; with N = 1950,
								// "yy" values resolve within the hundred years starting then, so
								// 49 reads as 2049 and 51 as 1951.
								cal.set(century, 0, 1);
								dateFormat.set2DigitYearStart(cal.getTime());
							}
							// The key is the unstripped format, matching what the lookup above
							// uses on the next call.
							formats.put(formatKey, dateFormat);
							cachedFormats.add(formatKey);
							if (cachedFormats.size() > MAX_NB_OF_CACHED_FORMATS) {
								String oldestFormat = cachedFormats.get(0);
								cachedFormats.remove(0);
								formats.remove(oldestFormat);
							}
						}
						catch (IllegalArgumentException iae) {
							if (invalidFormats.size() < MAX_NB_OF_CACHED_INVALID_FORMATS) {
								if (invalidFormats.add(formatAsString)) {
									LOGGER.error("Invalid date format :\"" + formatAsString + "\"");
								}
							}
							// Nothing is cached on failure, so the same invalid format is rebuilt
							// and rejected on every call.
							return false;
						}
					}
					try {
						// Only a parse that consumes the whole value counts. The resulting Date is
						// discarded.
						ParsePosition position = new ParsePosition(0);
						// This overload does not throw; it signals failure through the position's
						// error index.
						dateFormat.parse((String) leftValue, position);
						if ((position.getErrorIndex() >= 0)
								|| (position.getIndex() != ((String) leftValue).length())) {
							// Thrown only to reach the catch below; e.g. "2024-01-15x" against
							// "yyyy-MM-dd" stops at index 10, not 11, and yields false.
							throw new ParseException((String) leftValue, position.getIndex());
						}
						return true;
					}
					catch (ParseException pe) {
						return false;
					}
				}
			}
		}
		// Non-String values, and formats that are neither null nor a String, end here.
		return false;
	}

	/**
	 * Rewrites '%' tokens into SimpleDateFormat letters and moves a number written between '%' and
	 * "yy" into a trailing "|[N]" suffix that evaluate reads back.
	 */
	protected static String pxFormatToJavaFormat(String format) {
		if (!format.contains("%")) {
			return format;
		}
		format = format.replace("%yyyy", "yyyy").replace("%yy", "yy");
		// Two-letter tokens are replaced first; the reverse order would turn "%mm" into "Mm".
		format = format.replace("%mm", "MM").replace("%m", "M");
		format = format.replace("%dd", "dd").replace("%d", "d");
		// Only the first "yy" is considered; it must sit at index 3 or later to leave room for '%'
		// and a number before it.
		int yyIndex = format.indexOf("yy");
		int percentIndex = -1;
		if (yyIndex > 2) {
			// Scans backward over digits only; any other character met before a '%' means there is
			// no year prefix.
			for (int i = yyIndex - 1; i >= 0; i--) {
				char c = format.charAt(i);
				if (c == '%') {
					percentIndex = i;
					break;
				}
				if (!Character.isDigit(c)) {
					break;
				}
			}
		}
		// Example: "%1950yy%mm%dd" keeps "%1950yy" untouched by the token replacement, becomes
		// "%1950yyMMdd", percentIndex is 0, centuryBegin is "1950", and the result is
		// "yyMMdd|[1950]".
		if (percentIndex >= 0) {
			String centuryBegin = format.substring(percentIndex + 1, yyIndex);
			String newFormat = format.substring(yyIndex);
			if (percentIndex > 0) {
				// Text before the '%' is kept, so "dd-%1950yy" becomes "dd-yy|[1950]".
				newFormat = format.substring(0, percentIndex).concat(newFormat);
			}
			format = newFormat + "|[" + centuryBegin + "]";
		}
		return format;
	}

}
