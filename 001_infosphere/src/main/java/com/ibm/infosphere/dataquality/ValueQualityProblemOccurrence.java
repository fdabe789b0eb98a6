package com.ibm.infosphere.dataquality;

/**
 * Describes an occurrence of a data quality problem for a single value. It has
 * no extra information besides the data quality problem code.
 * 
 */
public class ValueQualityProblemOccurrence extends QualityProblemOccurrence {
    /**
     * There is no no-argument constructor, so every instance gets its code and confidence at
     * construction.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for <code>ValueQualityProblemOccurrence</code>
     * 
     * @param problemCode
     * @param confidence
     */
    public ValueQualityProblemOccurrence(String problemCode, double confidence) {
        // The superclass leaves the description null.
        super(problemCode, confidence);
    }

    /**
     * Contructor for <code>ValueQualityProblemOccurrence</code>, allowing to
     * add a description as well.
     * 
     * @param problemCode
     * @param confidence
     * @param description
     */
    public ValueQualityProblemOccurrence(String problemCode, double confidence,
            String description) {
        // A description over 2048 characters is truncated by the superclass.
        super(problemCode, confidence, description);
    }
}
