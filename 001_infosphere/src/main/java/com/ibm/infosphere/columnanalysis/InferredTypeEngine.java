package com.ibm.infosphere.columnanalysis;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine computing inferred types for values
 */
public class InferredTypeEngine implements Serializable {
	public static final Logger LOGGER = LoggerFactory.getLogger(InferredTypeEngine.class);
	private static final long serialVersionUID = 1L;

	protected List<InferredDateTimeFormat> dateFormats;
	protected List<InferredDateTimeFormat> timeFormats;
	protected List<InferredDateTimeFormat> timestampFormats;
	/**
	 * Transient, so it is null after deserialization; getNumberFormats() rebuilds it on first use.
	 */
	protected transient List<InferredNumberFormat> numberFormats;
	private String charsetName = "UTF-8";
	/**
	 * Transient; getCharset() recreates it from charsetName after deserialization.
	 */
	private transient Charset charset=Charset.forName(charsetName);
	private boolean computeStringSizeInBytes=false;

	/**
	 * Constructor
	 */
	public InferredTypeEngine() {
		this(null);

	}

	/**
	 * Constructor
	 */
	public InferredTypeEngine(Set<String> dateTimeFormats) {
		initializeDateTimeFormats(dateTimeFormats);
		initializeNumberFormats();

	}

	/**
	 * @param dateTimeFormats
	 */
	protected void initializeDateTimeFormats(Set<String> dateTimeFormats) {
		// Any failure here, including a missing resource, a missing array key or a wrong JSON
		// type, ends in the catch and is rethrown as IOError.
		InputStream formatSpecsInputStream = ColumnAnalyzer.class.getClassLoader().getResourceAsStream(
				"DateTimeFormats.json");
		dateFormats = new ArrayList<InferredDateTimeFormat>();
		timeFormats = new ArrayList<InferredDateTimeFormat>();
		timestampFormats = new ArrayList<InferredDateTimeFormat>();
		try {
			// initialize datetime formats
			JSONObject json = (JSONObject) JSON.parse(formatSpecsInputStream);

			JSONArray dateFormatsAsJSON = (JSONArray) json.get("dateFormats");
			for (int i = 0; i < dateFormatsAsJSON.size(); i++) {
				InferredDateTimeFormat format = new InferredDateTimeFormat((JSONObject) dateFormatsAsJSON.get(i));
				// A null set keeps every format, a non-empty set keeps only formats whose
				// displayformat it contains, and an empty set keeps none.
				if (dateTimeFormats == null || dateTimeFormats.contains(format.displayformat)) {
					dateFormats.add(format);
				}
			}
			JSONArray timeFormatsAsJSON = (JSONArray) json.get("timeFormats");
			for (int i = 0; i < timeFormatsAsJSON.size(); i++) {
				InferredDateTimeFormat format = new InferredDateTimeFormat((JSONObject) timeFormatsAsJSON.get(i));
				if (dateTimeFormats == null || dateTimeFormats.contains(format.displayformat)) {
					timeFormats.add(format);
				}
			}
			JSONArray timestampFormatsAsJSON = (JSONArray) json.get("timestampFormats");
			for (int i = 0; i < timestampFormatsAsJSON.size(); i++) {
				InferredDateTimeFormat format = new InferredDateTimeFormat((JSONObject) timestampFormatsAsJSON.get(i));
				if (dateTimeFormats == null || dateTimeFormats.contains(format.displayformat)) {
					timestampFormats.add(format);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Cannot load the date time formats specification: " + e.getLocalizedMessage(), e);
			throw new IOError(e);
		} finally {
			if (formatSpecsInputStream != null) {
				try {
					formatSpecsInputStream.close();
				} catch (IOException e) {
					// nothing more to do once the formats are read
				}
			}
		}
	}

	/**
	 * Initializes the locale specific number formats
	 */
	protected void initializeNumberFormats() {
		numberFormats = new ArrayList<InferredNumberFormat>();

		// US number format
		numberFormats.add(new InferredNumberFormat("-?([0-9]{1,3},([0-9]{3},)*[0-9]{3}|[0-9]+)(\\.[0-9]{0,10})?",
				new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US))));
		// German number
		numberFormats.add(new InferredNumberFormat("-?([0-9]{1,3}\\.([0-9]{3}\\.)*[0-9]{3}|[0-9]+)(,[0-9]{0,10})?",
				new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY))));

	}

	/**
	 * @return the dateFormats
	 */
	public List<InferredDateTimeFormat> getDateFormats() {
		return dateFormats;
	}

	/**
	 * @return the timeFormats
	 */
	public List<InferredDateTimeFormat> getTimeFormats() {
		return timeFormats;
	}

	/**
	 * @return the timestampFormats
	 */
	public List<InferredDateTimeFormat> getTimestampFormats() {
		return timestampFormats;
	}

	/**
	 * @return the numberFormats
	 */
	public List<InferredNumberFormat> getNumberFormats() {
		// Needed because numberFormats is transient; computeInferredType reaches it only through
		// this getter.
		if (numberFormats == null) {
			initializeNumberFormats();
		}
		return numberFormats;
	}

	/**
	 * Computes the inferred type
	 * 
	 * @param value
	 * @return
	 */
	public final DataType computeInferredType(Object value) {
		return computeInferredType(value, null);
	}

	/**
	 * Computes the inferred type and records properties of the value in 'valueProperties' if not null
	 * 
	 * @param value
	 * @param valueProperties
	 * @return
	 */
	public DataType computeInferredType(Object value, ValueProperties valueProperties) {
		if (value == null) {
			return null;
		}

		// Values of other types (e.g. Boolean) return a DataType with only the length set.
		DataType dataType = new DataType();
		// if value is a BigDecimal number or a Long/Integer/Float/etc., value will be typed as an integer or a decimal
		if (value instanceof Number) {
			/**
			 * scale is the number of digits to the right of the decimal point, eg 0.005 has a scale of 3. Precision is
			 * the total number of digits, eg the value 3453456.67 has a precision of 9
			 */
			BigDecimal decimalValue = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(
					value.toString());
			// test if it has a fractional part
			if (decimalValue.scale() > 0) {
				// remove trailing 0's and treat as an integer if no fraction part (except trailing 0's)
				decimalValue = decimalValue.stripTrailingZeros();
				// stripTrailingZeros can give a negative scale, e.g. 100.00 becomes 1E+2 with
				// scale -2; rebuilding from the BigInteger gives 100 with scale 0.
				if (decimalValue.scale() < 0) {
					decimalValue = new BigDecimal(decimalValue.toBigInteger());
				}
			}
			if (valueProperties != null) {
				valueProperties.setNumericValue(decimalValue);
			}
			int scale = decimalValue.scale();
			int precision = decimalValue.precision();

			// E.g. 0.005 has unscaled value 5, so precision 1 and scale 3; precision becomes 4.
			if (scale > precision) { // precision must always be greater than scale
				precision = scale + 1;
			}
			dataType.setScale(scale);
			dataType.setPrecision(precision);
			boolean isInteger = false;
			long longValue = 0;
			// longValueExact throws for a fractional part or a value outside the long range, so
			// integers wider than 64 bits are typed DECIMAL.
			try {
				longValue = decimalValue.longValueExact();
				isInteger = true;
			} catch (ArithmeticException e) {
				// isInteger is false
			}

			if (isInteger) {
				// Picks the smallest integer type that holds the value, e.g. 200 is INT16 and
				// 40000 is INT32.
				if (longValue >= Byte.MIN_VALUE && longValue <= Byte.MAX_VALUE) {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.INT8);
				} else if (longValue >= Short.MIN_VALUE && longValue <= Short.MAX_VALUE) {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.INT16);
				} else if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.INT32);
				} else {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.INT64);
				}
			} else {
				dataType.setDataTypeEnum(DataType.DataTypeEnum.DECIMAL);
			}

		} else if (value instanceof String) {
			// STRING stays unless a numeric parse or a date/time match below replaces it.
			dataType.setDataTypeEnum(DataType.DataTypeEnum.STRING);
			String stringValue = (String) value;
			// try to parse the value as a BigDecimal number
			try {
				BigDecimal decimalValue = new BigDecimal(stringValue);
				// Test that the scale and precision of the value are in the supported ranges:
				// max precision of 254, max scale of 254; precision is tested < 255 because scale+1 digits
				// may have to be stored
				if (decimalValue.precision() < 255 && decimalValue.scale() > -254 && decimalValue.scale() < 255) {
					dataType = computeInferredType(decimalValue, valueProperties);
				}
			} catch (NumberFormatException nfe) {
				// not a valid decimal value
				// try local numbers with locale
				for (InferredNumberFormat format : getNumberFormats()) {
					// There is no break, so when both formats parse a value, the one later in
					// numberFormats decides the type.
					Number nb = format.parse(stringValue);
					if (nb != null) {
						dataType = computeInferredType(nb, valueProperties);
					}
				}
			}

			// DatetimeFormats specify all in upper case, so change first to upper to avoid multiplying cases
			stringValue = stringValue.toUpperCase();
			InferredDateTimeFormat.DateTimeCandidateValueProperties dateTimeCandidateValueProperties = InferredDateTimeFormat
					.preAnalyzeValue(stringValue);

			// One Date instance is shared by all three loops and handed to valueProperties when a
			// pattern matches.
			Date parsedDate = new Date(0);
			for (InferredDateTimeFormat dateFormat : dateFormats) {
				String matchingPattern = dateFormat.matchesValue(stringValue, dateTimeCandidateValueProperties,
						parsedDate);
				if (matchingPattern == null) {
					continue;
				} else {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.DATE);
					if (valueProperties != null) {
						valueProperties.setDateValue(parsedDate);
						valueProperties.setFormat(matchingPattern);
						// The first matching pattern is recorded; without valueProperties the loop
						// runs on, which leaves the type unchanged.
						break;
					}
				}
			}

			// Runs after the date loop, so a TIME match overrides DATE, and a TIMESTAMP match
			// below overrides both.
			for (InferredDateTimeFormat timeFormat : timeFormats) {
				String matchingPattern = timeFormat.matchesValue(stringValue, dateTimeCandidateValueProperties,
						parsedDate);
				if (matchingPattern == null) {
					continue;
				} else {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.TIME);
					if (valueProperties != null) {
						valueProperties.setDateValue(parsedDate);
						valueProperties.setFormat(matchingPattern);
						break;
					}
				}
			}

			for (InferredDateTimeFormat timestampFormat : timestampFormats) {
				String matchingPattern = timestampFormat.matchesValue(stringValue, dateTimeCandidateValueProperties,
						parsedDate);
				if (matchingPattern == null) {
					continue;
				} else {
					dataType.setDataTypeEnum(DataType.DataTypeEnum.TIMESTAMP);
					if (valueProperties != null) {
						valueProperties.setDateValue(parsedDate);
						valueProperties.setFormat(matchingPattern);
						break;
					}
				}
			}

		} else if (value instanceof java.sql.Date) {
			dataType.setDataTypeEnum(DataType.DataTypeEnum.DATE);
			if (valueProperties != null) {
				valueProperties.setDateValue((Date) value);
			}
		} else if (value instanceof Timestamp) {
			dataType.setDataTypeEnum(DataType.DataTypeEnum.TIMESTAMP);
			if (valueProperties != null) {
				valueProperties.setDateValue((Date) value);
			}
		} else if (value instanceof Time) {
			dataType.setDataTypeEnum(DataType.DataTypeEnum.TIME);
			if (valueProperties != null) {
				valueProperties.setDateValue((Date) value);
			}
		}
		// length in bytes of the encoded value, or in characters
		if (computeStringSizeInBytes){
			dataType.setLength(value.toString().getBytes(getCharset()).length);
		} else{
			dataType.setLength(value.toString().length());
		}
		if (valueProperties != null) {
			valueProperties.setDataType(dataType);
		}
		return dataType;
	}

	/**
	 * @return the charset
	 */
	public Charset getCharset() {
		if (charset==null && charsetName!=null){
			charset = Charset.forName(charsetName); 
		}
		return charset;
	}

	/**
	 * @param charset
	 *            the charset to set
	 */
	public void setCharset(Charset charset) {
		// charset must not be null. Its name is kept so the transient charset can be rebuilt after
		// deserialization.
		this.charset = charset;
		this.charsetName = charset.name();
	}

	/**
	 * @return the computeStringSizeInBytes
	 */
	public boolean isComputeStringSizeInBytes() {
		return computeStringSizeInBytes;
	}

	/**
	 * @param computeStringSizeInBytes
	 *            the computeStringSizeInBytes to set
	 */
	public void setComputeStringSizeInBytes(boolean computeStringSizeInBytes) {
		this.computeStringSizeInBytes = computeStringSizeInBytes;
	}

}
