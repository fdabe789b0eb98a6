package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;

import java.util.Set;

/**
 * The abstract class that must be extended in order to create a data quality scanner that scans
 * for data quality problems at column scope.
 * 
 * A column data quality scanner is always instantiated before being used, and can store intermediate 
 * results in its fields.
 * 
 */
public abstract class ColumnQualityScanner extends QualityScanner {
	
	private static final long serialVersionUID = 1L;
	
	/** 
	 * The metadata of the column being analyzed.
	 */
	private ColumnMetaData columnMetaData;
	
	/**
	 * A public no-argument constructor is needed because
	 * DataQualityLibrary.createDataQualityScanner instantiates scanners through
	 * Class.newInstance().
	 */
	public ColumnQualityScanner() {
	}
	
	public ColumnMetaData getColumnMetaData() {
		return columnMetaData;
	}
	
	/**
	 * Not set by any constructor; the metadata stays null until this is called.
	 */
	public void setColumnMetaData(ColumnMetaData columnMetaData) {
		this.columnMetaData = columnMetaData;
	}

	/**
	 * Returns the detected data quality problems for this column.
	 * @param detectedProblems	a set of data quality problem occurrences to which the detected problems are added.
	 * @return the data quality problems detected for this column.
	 */
	public abstract Set<ColumnQualityProblemOccurrence> getDetectedColumnQualityProblems(Set<ColumnQualityProblemOccurrence> detectedProblems);
}
