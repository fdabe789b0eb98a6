package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.dataquality.ColumnQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.ColumnQualityScanner;
import com.ibm.infosphere.dataquality.constraints.ColumnUniquenessConstraint;

import java.util.HashSet;
import java.util.Set;

/**
 * Scanner computing the column quality score for uniqueness problems, based on a column uniqueness constraint, 
 * or on the column uniqueness factor.
 */
public class UniquenessViolationsScanner extends ColumnQualityScanner {

	private static final long serialVersionUID = 1L;
	public static final String PROBLEM_CODE = "UniquenessViolation";
	private static final Set<String> SEARCHED_PROBLEMS = new HashSet<String>();
	static {
		SEARCHED_PROBLEMS.add(PROBLEM_CODE);
	}
	
	private ColumnUniquenessConstraint columnUniquenessConstraint;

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
		columnUniquenessConstraint = (ColumnUniquenessConstraint) columnMetaData.findColumnConstraint(ColumnUniquenessConstraint.class);
	}

	
	// We can call getDetectedColumnQualityProblems because no value level analysis is needed
	@Override
	protected int getNumberOfRequiredPasses() {
		// No value pass is needed; the result comes only from column statistics.
		return 0;
	}

	@Override
	public Set<ColumnQualityProblemOccurrence> getDetectedColumnQualityProblems(Set<ColumnQualityProblemOccurrence> detectedProblems) {
		// A constraint that explicitly declares the column non-unique disables this check.
		if (columnUniquenessConstraint != null && !columnUniquenessConstraint.isUnique()) {
			return detectedProblems; // No uniqueness violation expected
		}

		// Nothing to do if there are no column statistics
        ColumnAnalysisResults columnAnalysisResults = getColumnMetaData().getColumnAnalysisResults(); 
		if (columnAnalysisResults == null) {
			return detectedProblems;
		}
		
		// Analysis of actual uniqueness
		long totalNumberOfValues = columnAnalysisResults.getTotalNumberOfValues();
		long nbOfNonEmptyValues = totalNumberOfValues - columnAnalysisResults.getNumberOfEmptyValues() - columnAnalysisResults.getNumberOfNullValues();
		long nbOfUniqueValues = columnAnalysisResults.getNumberOfUniqueValues(); 
		// Example: 990 unique values among 1000 non-empty values give 0.99.
		double uniquenessFactor = nbOfUniqueValues / (double) nbOfNonEmptyValues;
		boolean uniquenessFlagSet = (columnUniquenessConstraint != null && columnUniquenessConstraint.isUnique()); 
		// Non trivially unique (still to be validated or partially unique)
		if (uniquenessFactor >= getThreshold() || uniquenessFlagSet) {
			// Example: 1000 non-empty and 990 unique values give 10 duplicates.
			long nbOfProblems = nbOfNonEmptyValues - nbOfUniqueValues; 
			if (nbOfProblems > 0) { // There are duplicate values 
				if (detectedProblems == null) {
					detectedProblems = new HashSet<ColumnQualityProblemOccurrence>();
				}
				// Confidence is 1 if the column is declared unique, the uniqueness factor otherwise
				double confidence = uniquenessFlagSet ? 1 : uniquenessFactor;
				// The share is taken over all values, nulls and empties included, e.g. 10 / 1050 ≈
				// 0.0095.
				detectedProblems.add(new ColumnQualityProblemOccurrence(PROBLEM_CODE, confidence, nbOfProblems / (double) totalNumberOfValues));
			}
		}
		
		return detectedProblems;
	}

}
