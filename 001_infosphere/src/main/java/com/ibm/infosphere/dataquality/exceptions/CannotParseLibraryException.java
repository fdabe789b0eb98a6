package com.ibm.infosphere.dataquality.exceptions;

/**
 * In case the data quality library cannot be parsed.
 */
public class CannotParseLibraryException extends DataQualityLibraryException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message
     * @param cause
     */
    public CannotParseLibraryException(String message, Throwable cause)
    {
        // Keeps the underlying cause for exception chaining.
        super(message, cause);
    }

}
