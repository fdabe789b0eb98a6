package com.ibm.infosphere.dataquality.exceptions;

/**
 * In case a data quality problem type with the same ID is already loaded.
 */
public class DataQualityProblemTypeConflictException extends DataQualityLibraryException
{
    private static final long serialVersionUID = 1L;
    /**
     * ID of the problem type that is loaded twice.
     */
    private String problemTypeId;

    /**
     * Constructor.
     * @param problemTypeId
     * @param message
     */
    public DataQualityProblemTypeConflictException(String problemTypeId, String message)
    {
        super(message);
        this.problemTypeId = problemTypeId;
    }

    public String getProblemTypeId()
    {
        return problemTypeId;
    }

}
