package com.ibm.infosphere.classification;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;

/**
 * Interface for a classifier that classifies columns based on their meta data
 * (and the column name though).
 */
public interface MetaDataBasedClassifier extends ColumnClassifier {

	/**
	 * This method checks whether the meta data of a column matches the classifier.
	 * @param columnMetaData Meta data for the column.
	 * @return A confidence for the match (probability value in the range of 0 to 1). 
	 */
	public double matchColumn(ColumnMetaData columnMetaData);
	
	/**
	 * Get the priority of the classifier as an integer value that can be used for sorting. The higher the value,
	 * the higher the priority. 
	 * @return priority of the Classifier
	 */
	public int getPriority();
}
