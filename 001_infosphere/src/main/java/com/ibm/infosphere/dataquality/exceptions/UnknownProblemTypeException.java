package com.ibm.infosphere.dataquality.exceptions;

/**
 * In case a data quality scanner refers to a problem type that is not known.
 */
public class UnknownProblemTypeException extends DataQualityLibraryException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message
     */
    public UnknownProblemTypeException(String message)
    {
        super(message);
    }

}
