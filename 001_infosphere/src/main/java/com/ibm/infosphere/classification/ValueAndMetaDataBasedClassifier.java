package com.ibm.infosphere.classification;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

/**
 * Interface for a classifier that classifies columns based on their meta data
 * (and the column name though) and values.
 */
public interface ValueAndMetaDataBasedClassifier extends ColumnClassifier {
	
	/**
	 * Checks if the column value the classifier should be applied for matches the class.
	 * @param columnValue The column value that was extracted for classification.
	 * @param columnAnalysisResults results of column analysis of this column
	 * @param columnMetaData Meta data about the column (e.g. column name). Might not be resolved 
	 * (= be "null") if meta data is not present or has not been retrieved.
	 * @return "true" if the column matches the {@link DataClass}, else "false". 
	 */
	public boolean matchValue(Object columnValue, ValueProperties columnAnalysisResults, ColumnMetaData columnMetaData);
	
}
