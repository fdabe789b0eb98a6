package com.ibm.infosphere.classification;

import com.ibm.infosphere.classification.dataclasses.definition.ColumnNameFilter;
import com.ibm.infosphere.classification.dataclasses.definition.DataClass;
import com.ibm.infosphere.classification.impl.ValueListClassifier;
import com.ibm.infosphere.classification.reference.ClassificationEngineErrorMessage;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.dataquality.constraints.ColumnDataClassConstraint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Utility class for Data Classes.
 * </p>
 */
public class DataClassUtils {
	
	/**
	 * enum to record the validation state of a meta data instance 
	 * to a data class definition
	 */
	public enum validationState {
		/**
		 * Used when no Boolean is stored under the key for this classifier class and data class
		 * id.
		 */
		NOT_VALIDATED,
		VALIDATED_TRUE,
		VALIDATED_FALSE
	};
	
	/**
	 * Full key is "<calling class name>:<data class id>:metaDataValidationState". Two instances of
	 * the same classifier class therefore share one entry per data class.
	 */
	private static final String KEY_SUFFIX = ":metaDataValidationState";
	
	/**
	 * Logger for logging error,
	 * debug or info messages
	 */
	final public static Logger LOGGER = LoggerFactory.getLogger(DataClassUtils.class);
	
	/**
	 * returns if the meta data already got matched to a data class definition or not
	 * and returns in 2 values if the result was negative or positive to the data class definition
	 * 
	 * @param columnMetaData ColumnMetaData instance where the result should be stored
	 * @param dataClassID String with the ID to the data class who was used
	 * @param callingClass Object that is typically /this/ to identify the source classifier
	 * @return enum constant
	 */
	public static validationState getMetaDataValidationState(ColumnMetaData columnMetaData, String dataClassID, Object callingClass) {
		// A null column never counts as validated.
		if (columnMetaData == null) return validationState.NOT_VALIDATED;
		String additionalPropertiesKey = callingClass.getClass().getName() + ":" + dataClassID + KEY_SUFFIX;
		Object isColumnCandidateValue = columnMetaData.getAdditionalProperties().get(additionalPropertiesKey);
		// Any value that is not a Boolean, including no entry at all, is reported as
		// NOT_VALIDATED.
		if (isColumnCandidateValue instanceof Boolean) {
			if (((Boolean)isColumnCandidateValue).booleanValue()) {
				return validationState.VALIDATED_TRUE;
			}
			return validationState.VALIDATED_FALSE;
		}
		return validationState.NOT_VALIDATED;
	}
	
	/**
	 * sets the meta data already got matched to a data class definition or not
	 * 
	 * @param columnMetaData ColumnMetaData instance where the result should be stored
	 * @param dataClassID String with the ID to the data class who was used, null should set it as not validated
	 * @param isColumnCandidate Boolean where to store if it macthes to the data class
	 * @param callingClass Object that is typically /this/ to identify the source classifier
	 */
	public static void setMetaDataValidationState(ColumnMetaData columnMetaData, String dataClassID, boolean isColumnCandidate, Object callingClass) {
		// The key must be built exactly as in getMetaDataValidationState, or stored results are
		// never found again.
		String additionalPropertiesKey = callingClass.getClass().getName() + ":" + dataClassID + KEY_SUFFIX;
		// With no column metadata the result is silently not stored.
		if (columnMetaData != null) {
			columnMetaData.getAdditionalProperties().put(additionalPropertiesKey,isColumnCandidate);
		}
	}
	
	/**
	 * Checks if the column meta data instance has a column data class constraint attached that 
	 * contains the same class id to be also printed as a highly matched.
	 * 
	 * @param columnMetaData ColumnMetaDat Instance to check if it has a Data class constraint
	 * @param dataClassID String with the id to test for
	 * @return ture if there is a constraint with the class id or false
	 */
	public static boolean doesColumnDataClassConstraintMatch( ColumnMetaData columnMetaData, String dataClassID) {
		if (columnMetaData != null) {
			// Only the first constraint of this type returned by findColumnConstraint is checked.
			ColumnDataClassConstraint columnDataClassConstraint = (ColumnDataClassConstraint)columnMetaData.findColumnConstraint(ColumnDataClassConstraint.class);
			if (columnDataClassConstraint != null)
			{
				// The comparison ignores case. When a constraint is present, dataClassID must not
				// be null.
				if (dataClassID.equalsIgnoreCase(columnDataClassConstraint.getClassCode())) {
					return true;
		        }
			}
		}
		return false;
	}
	
    /**
    * Applies the meta data filters defined for the data class against the column. 
    * Provide "null" for metadata if no metadata is available
    * @param columnMetaData metadata for the column to be classified
    * @param dataClass the EMF DataClass class definition
    * @return true when column matches the defined column meta data filter criteria
    */
    public static boolean applyMetaDataFilters (ColumnMetaData columnMetaData, DataClass dataClass) {
    	// Only the column name filter is applied here. Data type and length filters are checked by
    	// separate methods.
    	return applyColumnNameFilter(columnMetaData, dataClass.getColumnNameFilter());
    }

    /**
     * Applies the column name as a filter, i.e., checks whether the column name matches the pattern, that is defined in the filter. 
     * @param columnMetaData metadata for the column to be classified
     * @param columnNameFilter Column filter to be applied
     * @return true if column name matches the pattern or the columnNameFilter is empty
     */
    public static boolean applyColumnNameFilter (ColumnMetaData columnMetaData, ColumnNameFilter columnNameFilter) {
    	// column name filter
    	if (columnNameFilter == null) return true;
		// A filter that exists but has a null or blank expression rejects every column. A missing
		// filter, checked above, accepts every column.
		String colNameRegEx = columnNameFilter.getColumnNameRegularExpression();
		if (columnMetaData == null || columnMetaData.getName() == null || colNameRegEx == null || colNameRegEx.trim().isEmpty()) return false;
		// Matching ignores case and uses find, so the expression may match anywhere in the trimmed
		// name. For example, "ID" matches "customer_id" unless the expression is anchored.
		Pattern colNamePattern = Pattern.compile(colNameRegEx, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return colNamePattern.matcher(columnMetaData.getName().trim()).find();
    }

    /**
	 * Applies the data length filter defined for the {@link DataClass} against
	 * the column value. Returns true when filter is not defined for the class
	 * 
	 * @param value
	 *            the value to be classified
	 * @param dataClass
	 *            the EMF DataClass class definition
	 * @param classifier
	 *            for knowing the value of the squeezeConsecutiveWhiteSpaces
	 *            property of parent ValueListClassifier
	 * @return true when value matches the defined column meta data filter
	 *         criteria or filter is not defined for class
	 */
    public static boolean applyDataLengthFilter (Object value, DataClass dataClass, ColumnClassifier classifier) {
		// apply data length filter
		if (dataClass.getDataLengthFilter() != null) {
			// a max length of 0 or less disables the filter
			int maxLength = dataClass.getDataLengthFilter().getMaxLength();
			// Both bounds are inclusive. With min 2 and max 5, a trimmed length of 2 or 5 passes
			// and 6 fails.
			if (maxLength > 0) {
				int minLength = dataClass.getDataLengthFilter().getMinLength();
				// get length of supplied value
				int valLen = value.toString().trim().length();
				// if the value qualifies for squeezing white spaces, then calculate its length by squeezing white spaces
				if ((classifier instanceof ValueListClassifier)
						&& valLen > maxLength
						&& dataClass.getValueListClassifier().isSqueezeConsecutiveWhiteSpaces())
				{
					valLen = ((ValueListClassifier) classifier)
							.getSqueezedValue(value.toString().trim()).length();
				}

				// Values shorter than minLength are judged on their trimmed, unsqueezed length.
				if (valLen < minLength || valLen > maxLength) {
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Applies the column data length as filter. Filter checks if the column data length is 
     * between the minLength and the maxLength defined in the filter. 
     * @param metadata metadata for the column to be classified
     * @param emfDataClass the EMF DataClass class definition
     * @return false if column data length is outside the min and max length of the filter, else true 
     */
    public static boolean applyInferredDataLengthFilter (ColumnMetaData metadata, DataClass emfDataClass) {
    	// apply data length filter
    	if (emfDataClass.getDataLengthFilter()!=null 
    			&& metadata.getColumnAnalysisResults()!=null
    			&& metadata.getColumnAnalysisResults().getInferredDataType()!=null)
    	{
    		// a max length of 0 or less disables the filter
    		int maxLength = emfDataClass.getDataLengthFilter().getMaxLength();
    		// A missing analysis result or inferred type skips the check and the column passes.
    		if (maxLength > 0) {
    			int minLength = emfDataClass.getDataLengthFilter().getMinLength();
    			// get length of the inferred data type
    			int valLen = metadata.getColumnAnalysisResults().getInferredDataType().getLength();

    			// Compares the inferred type length, not a value length. With min 1 and max 10, an
    			// inferred length of 12 fails.
    			if (valLen < minLength || valLen > maxLength) return false;
    		}
    	}
    	return true;
    }

	/**
	 * Clones an Object using serialization and returns the Object copy. Attention the method throws 
	 * exceptions if the objects are not cloneable. 
	 * Don't call this too often as it will decrease performance
	 * 
	 * @param objectToClone the Object that should be cloned
	 * @return return the object copy 
	 * @throws Exception when the Object cannot be cloned
	 */
	public static Object cloneObject(Object objectToClone) throws Exception {
		// Gives a deep copy. Every object reachable from objectToClone must be Serializable, or
		// writeObject throws NotSerializableException.
		ObjectOutputStream ooStream = null;
		ObjectInputStream oiStream = null;
		try {
			ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
			ooStream = new ObjectOutputStream(baoStream);
			ooStream.writeObject(objectToClone);
			// The flush must happen before toByteArray, or buffered object data is missing from
			// the copied bytes.
			ooStream.flush();
            ByteArrayInputStream bin= new ByteArrayInputStream(baoStream.toByteArray());
            oiStream = new ObjectInputStream(bin);
            return oiStream.readObject();
		} catch (Exception e) {
			// The exception is logged and then rethrown unchanged to the caller.
			LOGGER.error("Exception in cloneObject = " + e.getMessage(),e);
			throw e;
		} finally {
			if (ooStream != null) ooStream.close();
			if (oiStream != null) oiStream.close();
		}
	}
	
	/**
	 * Load a value list from a resource. It does not throw any
	 * exception. Error is written to log if resource cannot be found.
	 * @param dataClassID The uuid of the data class
	 * @param values The list to load the values into
	 * @param valuesFileName The resource name to be loaded
	 */
	public static void loadValuesFromFileToList(String dataClassID, List<String> values, String valuesFileName) {
		try {
			// Any loading failure is logged and swallowed. The list may then hold only some of the
			// lines, or none.
			loadValuesFromFileToList(dataClassID, values, valuesFileName, DataClassUtils.class.getClassLoader() );
		} catch (DataClassificationEngineException e) {
			LOGGER.error(e.getLocalizedMessage(),e);
		}
	}
	
	/**
	 * Load a value list from a resource.
	 * @param dataClassID The uuid of the data class
	 * @param values The list to load the values into
	 * @param valuesFileName The resource name to be loaded
	 * @param classLoader The class loader to use for loading the resource
	 * @throws DataClassificationEngineException
	 */
	public static void loadValuesFromFileToList(String dataClassID, List<String> values, String valuesFileName, ClassLoader classLoader) throws DataClassificationEngineException {
		// A null file name leaves the list unchanged and reports no error.
		if (valuesFileName == null) return;
		InputStream is = null;
		BufferedReader lineReader = null;
		try {
			try {
				is = new URL(valuesFileName).openStream();
			} catch (MalformedURLException e) {
				if (classLoader != null) {
					is = classLoader.getResourceAsStream(valuesFileName);
				} else {
					throw new DataClassificationEngineException(ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_GETTING_RESOURCE.getMessage(dataClassID, valuesFileName), e);
				}
			}
			// A resource the class loader cannot find returns null rather than throwing.
			if (is == null) {
				throw new DataClassificationEngineException(ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_GETTING_RESOURCE.getMessage(dataClassID, valuesFileName));
			}			
			// Lines are read as UTF-8 and appended after any existing entries. Blank lines and
			// surrounding spaces are kept.
			lineReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = lineReader.readLine()) != null) {
				values.add(line);
			}
		} catch (Exception exception) {
			// The resource errors thrown above are caught here as well, so callers always get the
			// loading error with the original exception as its cause.
			throw new DataClassificationEngineException(ClassificationEngineErrorMessage.CLASSIFICATION_ENGINE_ERROR_LOADING_CLASSIFIER.getMessage(dataClassID, valuesFileName),exception);
    	} finally {
    	    //Close the InputStream
    		try {
    			// Closing the underlying stream is enough here. An IOException during close is
    			// ignored so it cannot hide the result.
    			if (is != null) is.close();
        	} catch (IOException ioe) {
        		// ignore 
        	}
    	}			
	}
	
	/**
	 * Returns the converted list of data class names into a string in JSON format for output 
	 * @param dataClasses list of data class names
	 * @return list of data class names as string value
	 */
	public static String stringListAsJsonString(List<String> dataClasses){
		StringBuffer jsonString = new StringBuffer("{\"dataClasses\": [ ");
		// Entries are joined with commas exactly as given, without quoting or escaping. Entries
		// "\"A\"" and "\"B\"" give {"dataClasses": [ "A","B"] }. An empty list gives
		// {"dataClasses": [ ] }.
		String jsonDataClasses = StringUtils.join(dataClasses,",");
		jsonString.append(jsonDataClasses);
		jsonString.append("] }");
		return jsonString.toString();
	}
	
}
