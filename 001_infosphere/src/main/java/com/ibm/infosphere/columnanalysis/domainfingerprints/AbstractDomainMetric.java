package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.io.Serializable;

/**
 * A metric is compared only with a metric of its own class. DomainFingerPrint averages the
 * similarities of all metrics, each weighted by its confidence.
 */
public abstract class AbstractDomainMetric implements Serializable {
	private static final long serialVersionUID =  1L;

	/**
	 * Return the similarity of this metric to another metric of the same class.
	 * @param otherMetric
	 * @return a value between 0 and 1
	 */
	public abstract double getSimilarity(AbstractDomainMetric otherMetric);

	/**
	 * Return the confidence in this metric, i.e. an indication of the significance of this domain metric
	 */
	public abstract double getConfidence();

	/**
	 * Return the confidence that this metric is relevant to compute the similarity with a given value.
	 * @return a value between 0 and 1
	 */
	public abstract double getConfidence(Object value, ValueProperties valueProperties);

	/**
	 * Return the similarity between this metric and given value.
	 * @param value
	 * @param valueProperties
	 * @return a value between 0 and 1
	 */
	public abstract double getSimilarity(Object value, ValueProperties valueProperties);
}
