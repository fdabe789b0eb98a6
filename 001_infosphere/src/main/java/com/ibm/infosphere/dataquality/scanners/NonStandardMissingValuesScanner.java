package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.ColumnValueQualityScanner;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scanner identifying missing values in a column not following the standard representation of missing values: <BR>
 * - NULL value
 * - zero length strings
 */
public class NonStandardMissingValuesScanner extends ColumnValueQualityScanner {

	private static final long serialVersionUID = 1L;

	// Non standard problem code
	public static final String PROBLEM_CODE = "NonStandardMissingValue";

	/**
	 * Shared static set returned by getSearchedDataQualityProblemTypes.
	 */
	private static final Set<String> SEARCHED_PROBLEMS;
	static {
		SEARCHED_PROBLEMS = new HashSet<String>();
		SEARCHED_PROBLEMS.add(PROBLEM_CODE);
	}
	
	// Column meta data
	protected ColumnAnalysisResults columnAnalysisResults = null;
	
	// Standard representation for missing values in the profiled column
	private Object expectedMissingValueRepresentation = null;

	/**
	 * Get to code(s) of the problem(s) detected by the current quality scanner
	 */
	@Override
	protected Set<String> getSearchedDataQualityProblemTypes() {
		return SEARCHED_PROBLEMS;
	}

	@Override
	public void setColumnMetaData(ColumnMetaData columnMetaData) {
		super.setColumnMetaData(columnMetaData);
		columnAnalysisResults = getColumnMetaData().getColumnAnalysisResults();
		if (columnAnalysisResults != null) {
			// Ties, including no missing values at all, make NULL the standard representation.
			// Example: 10 empty and 3 null values make "" the standard, and each null is flagged.
			if (columnAnalysisResults.getNumberOfEmptyValues() > columnAnalysisResults.getNumberOfNullValues()) {
				// The number of empty values is higher than the number of null values: the standard representation is the empty value
				expectedMissingValueRepresentation = "";
			} else {
				expectedMissingValueRepresentation = null; // Standard representation is being NULL
			}
		}
	}

	
	@Override
	public ColumnAnalysisConfiguration getRequiredValueProperties(ColumnAnalysisConfiguration config, int passNumber) {
		// Only the format distribution is requested, for every pass.
		return config.enableFormatDistribution(config.getMaxNumberOfFormats(), config.getMinInferredFormatThreshold());
	}

	
	@Override
	public List<ValueQualityProblemOccurrence> analyzeValue(Object value, ValueProperties valueProperties,
			List<ValueQualityProblemOccurrence> identifiedProblems, int passNumber) {
		
		// Only pass 1 is analysed.
		if (passNumber != 1 || columnAnalysisResults == null) {
			// Only executed during the first analysis pass
			return identifiedProblems;
		}

		// A NULL or empty value different from the expected representation of missing values was detected: non standard missing value
		if ((value == null && expectedMissingValueRepresentation != null) || // Here it is sufficient to check if expectedMissingValueRepresentation != null because was either "" (empty string) or null
			(value != null && valueProperties != null && valueProperties.isEmptyValue() && !value.equals(expectedMissingValueRepresentation))) {
			// Reached for a null when the standard is "", or for an empty non-null value that does
			// not equal the standard. When the standard is NULL, every empty non-null value is
			// flagged.
			if (identifiedProblems == null) {
				identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
			}
			identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE, 1));
		}
		
		return identifiedProblems;
	}

	
}
