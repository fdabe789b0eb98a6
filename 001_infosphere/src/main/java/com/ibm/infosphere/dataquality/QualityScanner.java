package com.ibm.infosphere.dataquality;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
  * Abstract class to be used to hold the parameters and functionalities required to implement a specific 
  * instance of a data quality scanner, that is, an object that finds one or more data quality problems
  * in a data collection.
  */
public abstract class QualityScanner implements Serializable
{
    /**
     * Because the class is Serializable, serializing a scanner also serializes the analyzer it
     * refers to.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until setDataQualityAnalyzer is called, so scanner code that reaches back to the
     * analyzer must allow for that.
     */
    private DataQualityAnalyzer dataQualityAnalyzer;  // Reference to the data quality analyzer that
    // created the quality scanner
    
    /**
     * The threshold in (0, 1.0] required for the scanner to detect a data quality condition.
     */
    private double qualityThreshold = 0.95;     // Default value
    
    /**
     * Get a reference to the <code>DataQualityAnalyzer</code> object that originated the <code>QualityScanner</code>.
     * 
     * @return the data quality analyzer object.
     */
    public DataQualityAnalyzer getDataQualityAnalyzer()
    {
        return this.dataQualityAnalyzer;
    }
    
    /**
     * Set the reference to the <code>DataQualityAnalyzer</code> object that originated the <code>QualityScanner</code>.
     * 
     * @param dataQualityAnalyzer 
     */
    public void setDataQualityAnalyzer(DataQualityAnalyzer dataQualityAnalyzer)
    {
        // Replaces any earlier reference, and null is accepted.
        this.dataQualityAnalyzer = dataQualityAnalyzer;
    }
    
    /**
     * Set the quality threshold to be used to detect a data quality condition.
     * 
     * @param threshold (0,1.0]. The threshold required for the scanner to report the existence of a data quality
     * condition.
     */
    public void setThreshold(double threshold)
    {
        // Stored as given, with no range check. Keeping the value in (0, 1.0] is up to the caller.
        this.qualityThreshold = threshold;
    }

    /**
     * Get the quality threshold used by this scanner.
     * 
     * @return (0,1.0].
     */
    public double getThreshold()
    {
        // Returns 0.95 unless setThreshold has been called.
        return this.qualityThreshold;
    }

    //Abstract methods
    /**
     *  Determines the data quality problem types searched by the scanner.
     *  
     * @return a set of <code>String</code> objects representing the problem codes that are searched
     * by the quality scanner. Null indicates that the scanner interested in knowing about all data 
     * quality events.
     */
    protected abstract Set<String> getSearchedDataQualityProblemTypes();
     
    /**
     *  Returns the total number of passes required for the scanner to detect all the relevant 
     * data quality events.
     * @return the number of passes required. Defaults to <code>1</code>.
     */
    protected int getNumberOfRequiredPasses()
    {
        // Default behavior: we are able to find all data quality problems by looking at the data once
        return 1;
    }
    
    /**
     * Returns the list of precomputations that need to be performed before the scanner executes.
     * @return list of <code>Precomputation</code> objects; null indicates no precomputation
     * is required. Defaults to null.
     */
    protected List<Precomputation> getRequiredPrecomputations()
    {
        // Default behavior: do not require precomputations
        return null;
    }
    
    /**
     * The data quality analyzer invokes this method once per pass, after all the quality analyzers 
     * have been executed locally.
     * Quality scanners that require merging and interpreting partial results need to override
     * this method to perform their task. The default implementation does nothing. The default
     * implementation eliminates the need for defining an empty computeSummary() method in
     * scanners that do not require summarizing results.
     * 
     * @param passNumber the current data-scanning pass (starting from zero).
     */
    public void computeSummary(int passNumber)
    {
    }
    
    /**
     * Method invoked by the data quality analyzer when merging partial results.
     * The default behavior is do nothing. The default implementation eliminates the
     * need for defining an empty merge method for all the scanners that do not
     * require summarizing results after scanning the data.
     * @param otherQualityScanner 
     * @param passNumber
     */
    public void merge (QualityScanner otherQualityScanner, int passNumber)
    {
    }
}
