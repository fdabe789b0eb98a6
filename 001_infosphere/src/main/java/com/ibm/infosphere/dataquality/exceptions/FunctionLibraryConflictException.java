package com.ibm.infosphere.dataquality.exceptions;

/**
 * In case a function or a test with the same name is already loaded in the functions library.
 */
public class FunctionLibraryConflictException extends Exception
{
    private static final long serialVersionUID = 1L;
    /**
     * Name of the function or test that is loaded twice.
     */
    private String name;

    /**
     * Constructor.
     * @param name
     * @param message
     */
    public FunctionLibraryConflictException(String name, String message)
    {
        super(message);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

}
