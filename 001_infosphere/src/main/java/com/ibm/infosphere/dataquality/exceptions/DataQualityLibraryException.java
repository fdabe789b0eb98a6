package com.ibm.infosphere.dataquality.exceptions;

/**
 * Generic parsing exception.
 */
public class DataQualityLibraryException extends Exception
{

    /**
     * Subclasses declare their own serialVersionUID, so changing this one does not affect theirs.
     */
    private static final long serialVersionUID = 3134202818551664325L;

    /**
     * Default constructor.
     */
    public DataQualityLibraryException()
    {
        super();
    }

    /**
     * Constructor.
     *
     * @param message
     */
    public DataQualityLibraryException( String message )
    {
        super( message );
    }

    /**
     * Constructor.
     * @param message
     * @param cause
     */
    public DataQualityLibraryException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
