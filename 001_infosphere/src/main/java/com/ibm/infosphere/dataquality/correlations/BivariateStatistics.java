package com.ibm.infosphere.dataquality.correlations;

import java.io.Serializable;

/**
 * Interface which defines some basic operations required to enable the CorrelationMatrix class
 * to perform its tasks generically.
 */
public interface BivariateStatistics extends Serializable {
	
	/**
	 * Add one row of data to the bivariate statistics.
	 * @param x value of X
	 * @param y value of y
	 * @param count number of rows
	 */
	void addValues(Object x, Object y, long count);
	
	/**
	 * Merge other statistics into this statistics.
	 * @param other The other statistics
	 */
	void merge(BivariateStatistics other);
	
	/**
	 * Compute a summary for the bivariate statistics.
	 * @param p The correlation threshold.
	 */
	void computeSummary(double p);
	
	/**
	 * @return the correlation.
	 */
	double getCorrelation();
	
	/**
	 * Return the formula relating X and Y.
	 * @param xname name of X
	 * @param yname name of Y
	 * @param withDetails Whether to include details in the formula
	 * @return the formula
	 */
	String getFormula(String xname, String yname, boolean withDetails);
	
	/**
	 * Return the outlier probability
	 * @param x value of X
	 * @param y value of Y
	 * @return outlier probability
	 */
	double outlierProbability(Object x, Object y);
	
	/**
	 * Return an outlier explanation
	 * @param xname name of X
	 * @param yname name of Y
	 * @param x value of X
	 * @param y value of Y
	 * @return explanation
	 */
	String outlierExplanation(String xname, String yname, Object x, Object y);
}
