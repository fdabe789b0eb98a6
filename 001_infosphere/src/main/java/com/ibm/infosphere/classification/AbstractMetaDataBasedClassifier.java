package com.ibm.infosphere.classification;

/**
 * Base class for MetaData based classifiers 
 */
public abstract class AbstractMetaDataBasedClassifier implements MetaDataBasedClassifier {
		
	/**
	 * UID of the Serializable Classifier class
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Get the priority of the classifier as an integer value that can be used for sorting. The higher the value
	 * the higher the priority. 
	 * @return priority of the Classifier
	 */
	public int getPriority() {
		// Default priority. Higher values rank first, so subclasses override this to be sorted
		// ahead of classifiers that keep 0.
		return 0;
	}

}
