package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.List;
import java.util.Set;

/**
 * The abstract class that must be extended in order to create a data quality scanner that scans for data quality problems in
 * values.
 * 
 * A column value data quality scanner is always instantiated before being used, and can store intermediate 
 * results in its fields.
 * 
 */
public abstract class ColumnValueQualityScanner extends ColumnQualityScanner {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Complete a column analysis configuration with the value properties
	 * that this plugin needs for analysing values. 
	 * @param currentColumnAnalysis 	the ColumnAnalysisConfiguration that this data quality plugin is asked to complete.
	 * @param columnIndex				the index of the column that is being analysed.
	 * @return the completed (or not) currentColumnAnalysis configuration
	 */
	public abstract ColumnAnalysisConfiguration getRequiredValueProperties(ColumnAnalysisConfiguration currentColumnAnalysis, int columnIndex);

	/** 
	 * Analyses a value of the column.
	 * @param value						the value being analysed.
	 * @param previousValueProperties	the value properties
	 * @param previousValueQualityProblems	the data quality problem occurrences
	 * @param valueIndex				the index of the value being analyzed.
	 * @return the data quality problem occurrences for this value.
	 */
	public abstract List<ValueQualityProblemOccurrence> analyzeValue(Object value, ValueProperties previousValueProperties, List<ValueQualityProblemOccurrence> previousValueQualityProblems, int valueIndex);

	/**
	 * Returns the given set of detected data quality problems unchanged.
	 * @param detectedProblems	a set of data quality problem occurrences.
	 * @return the data quality problems detected for this column.
	 */
	@Override
	public Set<ColumnQualityProblemOccurrence> getDetectedColumnQualityProblems(Set<ColumnQualityProblemOccurrence> detectedProblems) {	
		// Value scanners report problems per value through analyzeValue, so this default adds
		// nothing. It returns the caller's own set, not a copy. Override it to add column-level
		// findings.
		return detectedProblems;
	}
}
