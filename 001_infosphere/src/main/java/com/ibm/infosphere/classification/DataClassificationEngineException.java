package com.ibm.infosphere.classification;

/**
 * Exception to be thrown if an error with the DataClassificationEngine 
 * occurs
 */
public class DataClassificationEngineException extends Exception {

	/**
	 * Keeps serialized exceptions readable as long as the class shape does not change.
	 */
	private static final long serialVersionUID = 1L;

	public DataClassificationEngineException(String message) {
		super(message);
	}

	public DataClassificationEngineException(Throwable cause) {
		super(cause);
	}

	public DataClassificationEngineException(String message, Throwable cause) {
		super(message, cause);
	}

}
