package com.ibm.infosphere.dataquality.exceptions;

/**
 * In case the data quality scanner could not be loaded.
 */
public class CannotLoadDataQualityScannerException extends DataQualityLibraryException
{
    private static final long serialVersionUID = 1L;
    /**
     * May be null if the caller passes none.
     */
    private String scannerClassName;

    /**
     * Constructor.
     * @param message
     * @param scannerClassName 
     * @param cause
     */
    public CannotLoadDataQualityScannerException(String message, String scannerClassName, Throwable cause)
    {
        super(message, cause);
        // The class name is kept so callers can report which scanner failed without parsing the
        // message.
        this.scannerClassName = scannerClassName;
    }

    public String getScannerClassName()
    {
        return scannerClassName;
    }

}
