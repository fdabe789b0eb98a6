package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.ColumnValueQualityScanner;
import com.ibm.infosphere.dataquality.Precomputation;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.constraints.ColumnCompletenessConstraint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data quality scanner for the data quality problem {@value #PROBLEM_CODE}, which occurs when the value is null or
 * empty.
 * 
 */
public class ColumnCompletenessScanner extends ColumnValueQualityScanner {

    /**
	 * The serial UID
	 */
	private static final long serialVersionUID = 1L;

	/**
     * The data quality problem code assigned to the {@value #PROBLEM_CODE} code by this scanner.
     */
    public static final String PROBLEM_CODE = "MissingValue";

    /**
     * The set of searched data quality problem types.
     */
    private final static Set<String> SEARCHED_PROBLEMS = new HashSet<String>();

    static {
        SEARCHED_PROBLEMS.add(PROBLEM_CODE);
    }

    /**
     * Returns the data confidence, computing it on first use (the field is negative when not yet computed).
     * The data confidence is the probability of the value to be of proper data quality (not missing), 
     * which basically can be computed as the complement of the probability to be a problem, 
     * in this case the percentage of standard null and empty values in the column.
     */
    double getConfidence() {
        // The confidence is computed once and cached; a negative value marks it as not yet
        // computed.
        if(confidence < 0.0) {
        	// When the constraint forbids missing values, every null or empty value is a certain
        	// problem, so 1.0 is used without reading analysis results.
        	if (columnCompletenessConstraint != null && !columnCompletenessConstraint.getMissingValuesAllowed()) {
        		confidence = 1.0;
        	} else {
        		ColumnMetaData columnMetaData = getColumnMetaData();
    	        if (columnMetaData == null) {
                    // Precondition: setColumnMetaData must have been called, and the metadata must
                    // carry column analysis results. Otherwise the first call throws.
                    throw new java.lang.IllegalStateException(
                            "Cannot invoke ColumnCompletenessScanner.analyzeValue if the column metadata has not been set with setColumnMetaData");
                }
    	        ColumnAnalysisResults caResults = columnMetaData.getColumnAnalysisResults();
    	        if (caResults == null) {
    	            throw new IllegalStateException("Cannot invoke ColumnCompletenessScanner.analyzeValue if the column metadata do not contain column analysis results");
    	        }
    	        // Example: 1000 values with 30 nulls and 20 empties give 1 - 50/1000 = 0.95. With
    	        // no values this is 0.0/0.0 = NaN, which is cached because NaN < 0.0 is false.
    	        confidence = 1.0 - ((double) (caResults.getNumberOfNullValues() + caResults
                    .getNumberOfEmptyValues()))
                    / (double) caResults.getTotalNumberOfValues();
        	}
        }
        return confidence;
    }

    /**
     * The data confidence (default -1.0) - negative when not yet computed.
     */
    private double confidence = -1.0;

    /**
     * The column's completeness constraint.
     */
    private ColumnCompletenessConstraint columnCompletenessConstraint;

    /**
     * Constructs a new ColumnCompletenessScanner.
     */
    public ColumnCompletenessScanner() {
        super();
    }

    /**
     * @see com.ibm.infosphere.dataquality.QualityScanner#setColumnMetaData(com.ibm.infosphere.columnanalysis.ColumnMetaData)
     */
    @Override
    public void setColumnMetaData(ColumnMetaData columnMetaData) {
        super.setColumnMetaData(columnMetaData);
        // This is null when the column has no completeness constraint; one pass then runs and
        // confidence comes from the analysis results.
        columnCompletenessConstraint = (ColumnCompletenessConstraint) columnMetaData
                .findColumnConstraint(ColumnCompletenessConstraint.class);
    }
    
    
    /**
     * @see com.ibm.infosphere.dataquality.ColumnValueQualityScanner#getNumberOfRequiredPasses()
     */
    @Override
    protected int getNumberOfRequiredPasses() {
    	// If there is a column constraint for completeness, and it
    	// allows missing values, no point in doing an analysis, otherwise
    	// do one pass to evaluate the values for null or empty.
    	if (columnCompletenessConstraint != null && columnCompletenessConstraint.getMissingValuesAllowed()) {
    		return 0;
    	} else {
    		return 1;
    	}
    }
    
	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#getRequiredValueProperties(com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration, int)
	 */
	@Override
	public ColumnAnalysisConfiguration getRequiredValueProperties(ColumnAnalysisConfiguration config, int passNumber) {
		return config.enableFormatDistribution(config.getMaxNumberOfFormats(), config.getMinInferredFormatThreshold());
	}

    /**
     * @see com.ibm.infosphere.dataquality.QualityScanner#getSearchedDataQualityProblemTypes()
     */
    @Override
    protected Set<String> getSearchedDataQualityProblemTypes() {
        return SEARCHED_PROBLEMS;
    }

    /**
     * @see com.ibm.infosphere.dataquality.QualityScanner#getRequiredPrecomputations()
     */
    @Override
    protected List<Precomputation> getRequiredPrecomputations() {
        return super.getRequiredPrecomputations();
    }

    /**
     * @see com.ibm.infosphere.dataquality.QualityScanner#analyzeValue(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties, java.util.List, int)
     */
    @Override
    public List<ValueQualityProblemOccurrence> analyzeValue(
            Object value,
            ValueProperties valueProperties,
            List<ValueQualityProblemOccurrence> identifiedProblems, int passNumber) {
        if (passNumber == 1) {
                // Null values are always reported. Empty values are reported only when
                // valueProperties is given and confidence is above 0.0. In a column whose values
                // are all null or empty, confidence is 0.0, so its empties are skipped while its
                // nulls are still reported.
                if (value == null || 
                    		(valueProperties != null && valueProperties.isEmptyValue() && 
                    				getConfidence() > 0.0)) {
                	// The list is created only when a problem is found, keeping null for clean
                	// values when none was passed in.
                	if (identifiedProblems == null)
						identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
                    identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE,
                            getConfidence()));
                }
        }
        return identifiedProblems;
    }
}
