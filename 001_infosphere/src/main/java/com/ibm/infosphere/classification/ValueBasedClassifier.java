package com.ibm.infosphere.classification;

/**
 * Interface for a classifier that classifies a value.
 */
public interface ValueBasedClassifier extends ColumnClassifier {
	
	/**
	 * Checks if the column value the classifier should be applied for matches the class.
	 * @param columnValue The column value that was extracted for classification.
	 * @return "true" if the column matches the {@link DataClass}, else "false". 
	 */
	public boolean matchValue(Object columnValue);
	
}
