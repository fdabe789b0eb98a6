package com.ibm.infosphere.dataquality.outliers;

import java.io.Serializable;

/**
 * Interface for a single model (or single set of rules) for identifying
 * outliers for NumericDomain
 * 
 */
public interface NumericOutliers extends Serializable {

	/**
	 * Compute the probability of the value to be an outlier
	 * 
	 * @param value
	 * @return the probability of the value to be an outlier
	 */
	public double outlierProbability(double value);

	/**
	 * Return a human readable explanation of the expected range of values
	 */
	public String outlierExplanation(double valueToEvaluate, double maxPercentageOfOutliers);

	/**
	 * @return class of the distribution model used for outlier detection
	 */
	public Class<? extends Object> getDistributionClass();

}
