package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DomainFingerPrint implements Serializable {
	private static final long serialVersionUID =  1L;

	private List<AbstractDomainMetric> domainMetrics = new ArrayList<AbstractDomainMetric>();

	/**
	 * Each metric class is added once, because getMetric returns the first match only. The top-N
	 * sizes are 5 formats and 50 words.
	 */
	public DomainFingerPrint(ColumnAnalysisResults columnAnalysisResults) {
		domainMetrics.add(new StringStatisticsMetric(columnAnalysisResults));
		domainMetrics.add(new BigramsMetric(columnAnalysisResults));
		domainMetrics.add(new MostFrequentFormatsMetric(columnAnalysisResults, 5));
		domainMetrics.add(new MostFrequentWordsMetric(columnAnalysisResults, 50));
	}

	protected AbstractDomainMetric getMetric(Class<? extends AbstractDomainMetric> metricClass) {
		for (AbstractDomainMetric domainMetric : domainMetrics) {
			// isInstance also matches subclasses, so a subclass instance in the other fingerprint
			// is paired with this metric.
			if (metricClass.isInstance(domainMetric)) {
				return domainMetric;
			}
		}
		return null;
	}

	/**
	 * Return the confidence we have in this domain fingerprint
	 */
	public double getConfidence() {
		// Returns the max of the confidences of all models
		double confidence = 0;
		for (AbstractDomainMetric domainMetric : domainMetrics) {
			// Uses the maximum, so one confident metric is enough to give the fingerprint full
			// confidence.
			confidence = Math.max(domainMetric.getConfidence(), confidence);
		}
		return confidence;
	}

	/**
	 * Return similarity between this domain fingerprint and another domain fingerprint.
	 * @param otherDomainFingerprint
	 * @return a value between 0 and 1
	 */
	public double getSimilarity(DomainFingerPrint otherDomainFingerprint) {
		if (otherDomainFingerprint == null) {
			return 0;
		}

		double score = 0;
		double totalWeigth = 0;
		for (AbstractDomainMetric metric : domainMetrics) {
			// Match on the same class of metric
			AbstractDomainMetric otherMetric = otherDomainFingerprint.getMetric(metric.getClass());
			// A metric that has no counterpart on the other side adds neither score nor weight.
			if (otherMetric == null) {
				// No metric of the same class available in other domain fingerprint.
				continue;
			}
			double similarity = metric.getSimilarity(otherMetric);
			double confidence = metric.getConfidence();
			score += similarity*confidence;
			totalWeigth += confidence;
		}
		// This is a confidence-weighted mean. For example, similarity 0.8 with weight 1 and 0.2
		// with weight 0.5 give (0.8 + 0.1) / 1.5 = 0.6; if every weight is 0 the result is 0.
		return (totalWeigth > 0? (score/totalWeigth) : 0);
	}

	public double getSimilarity(Object value, ValueProperties valueProperties) {
		double score = 0;
		double sumOfConfidence = 0;
		for (AbstractDomainMetric domainMetric : domainMetrics) {
			double confidence = domainMetric.getConfidence(value, valueProperties);
			score += domainMetric.getSimilarity(value, valueProperties) * confidence;
			sumOfConfidence += confidence;
		}
		// getSimilarity is called for every metric, including those whose confidence for this
		// value is 0.
		return (sumOfConfidence > 0? (score/sumOfConfidence) : 0);
	}

}
