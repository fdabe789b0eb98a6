/*
 * Collects string constants shared by the classification engine: provider names, default data
 * class resource names and a JSON key.
 */
package com.ibm.infosphere.classification.reference;

/**
 * Constants used by the classification engine.
 */
public class DataClassificationEngineConstants {

    public static final String DATACLASS_PROVIDER_IBM     = "IBM";
    
    public static final String DATACLASS_PROVIDER_UNKNOWN = "UNKNOWN";

    public static final String DATACLASS_DEFAULT_CLASSIFICATION_XML      = "DataClasses.xml";
    public static final String DATACLASS_DEFAULT_CLASSIFICATION_RESOURCE = "DataClasses";

    /**
     * Base name of the ResourceBundle from which ClassificationEngineErrorMessage loads its
     * message patterns.
     */
    public static final String DATACLASS_CLASSIFICATION_ERROR_MESSAGES_RESOURCE = "ErrorMessages";
    
    public static final String DATACLASSES_JSON_KEY = "dataClasses";

    
}
