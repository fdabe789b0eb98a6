package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ComparableDiscreteDistribution;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MostFrequentFormatsMetric extends AbstractDomainMetric {
	
	private static final long serialVersionUID =  1L;
	private ComparableDiscreteDistribution<String> formatsDistribution;
	private Set<String> topNValues;
	private int topN;
	
	public MostFrequentFormatsMetric(ColumnAnalysisResults columnAnalysisResults, int topN) {
		formatsDistribution = columnAnalysisResults.getFormatDistribution();
		this.topN = topN;
		// Without a distribution topNValues stays null, and getSimilarity for a value then returns
		// 0.
		if (formatsDistribution != null) {
			// Construct the set of topN most frequent values. We'll use this for the matching.
			topNValues = new HashSet<String>(topN);
			// Only the format keys are kept, so value matching ignores their frequencies.
			for (Map.Entry<String, DiscreteDistribution.FrequencyCount> entry : formatsDistribution.getTopNValues(topN)) {
				topNValues.add(entry.getKey());
			}
		}
	}
	
	@Override
	public double getSimilarity(AbstractDomainMetric otherMetric) {
		if (!(otherMetric instanceof MostFrequentFormatsMetric)) {
			throw new IllegalArgumentException("Cannot compare a MostFrequentFormatsMetric with a "+otherMetric.getClass());
		}
		MostFrequentFormatsMetric otherFormatMetric = (MostFrequentFormatsMetric)otherMetric;
		if (formatsDistribution != null && otherFormatMetric != null && otherFormatMetric.formatsDistribution != null) {
			return formatsDistribution.getSimilarity(otherFormatMetric.formatsDistribution);
		}
		return 0;
	}

	/**
	 * -1 means the value is not computed yet, since real ratios lie between 0 and 1. Once computed
	 * it is kept, and later changes to the distribution are not reflected.
	 */
	private double confidence = -1;
	
	@Override
	public double getConfidence() {
		// Share of all occurrences covered by the top-N formats, computed once.
		if (formatsDistribution == null || formatsDistribution.size() == 0 || formatsDistribution.getSumOfFrequencies() <= 0) {
			return 0;
		}
		if (confidence < 0) {
			// For example, if the top 5 formats cover 800 of 1000 occurrences, the confidence is
			// 0.8.
			confidence =  (double)formatsDistribution.getSumOfFrequencies(topN) / formatsDistribution.getSumOfFrequencies(); 
		}
		return confidence;
	}

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getConfidence(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties)
	 */
	@Override
	public double getConfidence(Object value, ValueProperties valueProperties) {
		// The confidence doesn't depend on any specific value.
		if (valueProperties == null || valueProperties.getStringProperties() == null || valueProperties.getStringProperties().getLength() == 0) {
			// Values without string properties and zero-length strings get no weight here.
			return 0;
		}
		return getConfidence();
	}

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getSimilarity(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties)
	 */
	@Override
	public double getSimilarity(Object value, ValueProperties valueProperties) {
		// The result is 1 only if the value's format is exactly one of the top-N formats,
		// otherwise 0.
		if (topNValues == null || valueProperties == null) {
			return 0;
		}
		// Compute the similarity as a match or not to the formats distribution.
		// Use only the top N several values for the computation.
		return (topNValues.contains(valueProperties.getFormat())? 1 : 0);
	}

}
