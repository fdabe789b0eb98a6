package com.ibm.infosphere.dataquality;

/**
 * Describes the occurrence of some data quality problem associated with a data
 * quality row. It has no extra information besides the data quality problem
 * code.
 * 
 */
public class RowQualityProblemOccurrence extends QualityProblemOccurrence
        implements Comparable<RowQualityProblemOccurrence> {
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty RowQualityProblemOccurrence
     */

    public RowQualityProblemOccurrence() {
    }

    /**
     * Constructor for <code>RowQualityProblemOccurrence</code>
     * 
     * @param problemCode
     * @param confidence
     */

    public RowQualityProblemOccurrence(String problemCode, double confidence) {
        // The superclass leaves the description null for this constructor.
        super(problemCode, confidence);
    }

    /**
     * Contructor for <code>RowQualityProblemOccurrence</code>, allowing to add a
     * description as well
     * 
     * @param problemCode
     * @param confidence
     * @param description
     */

    public RowQualityProblemOccurrence(String problemCode, double confidence,
            String description) {
        // A description over 2048 characters is truncated by the superclass.
        super(problemCode, confidence, description);
    }

    @Override
    public int compareTo(RowQualityProblemOccurrence o) {

        // Orders by problem code only. Two occurrences with the same code but different confidence
        // compare as 0 even though equals is false, so a sorted set keeps just one of them.
        return this.getProblemCode().compareTo(o.getProblemCode());
    }

}
