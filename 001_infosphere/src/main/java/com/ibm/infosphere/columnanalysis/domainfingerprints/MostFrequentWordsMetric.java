/*
 * Scores how well a column, or a single value, fits a word profile taken from column analysis
 * results. The constructor keeps the column's word distribution and the set of its topN most
 * frequent words. Comparing two metrics hands off to the distribution's own similarity. A single
 * value scores 1 if any of its words is among the top words and 0 otherwise. Confidence is the
 * share of all word occurrences covered by the top words; it is cached after its first computation
 * and is zero for values without string properties or with zero length.
 */
package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ComparableDiscreteDistribution;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.columnanalysis.StringProperties;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MostFrequentWordsMetric extends AbstractDomainMetric {
	
	private static final long serialVersionUID =  1L;
	private ComparableDiscreteDistribution<String> wordsDistribution;
	private Set<String> topNValues;
	private int topN;

	public MostFrequentWordsMetric(ColumnAnalysisResults columnAnalysisResults, int topN) {
		wordsDistribution = columnAnalysisResults.getWordsDistribution();
		this.topN = topN;
		// Construct the set of topN most frequent values. We'll use this for the matching.
		topNValues = new HashSet<String>(topN);
		// topNValues is created even when the distribution is null, so getSimilarity(value) can
		// call contains without a null check; in that case the set stays empty and every value
		// scores 0.
		if (wordsDistribution != null) {
			for (Map.Entry<String, DiscreteDistribution.FrequencyCount> entry : wordsDistribution.getTopNValues(topN)) {
				// Only the keys are kept and their frequencies are dropped, so matching a value is
				// a pure membership test.
				topNValues.add(entry.getKey());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getSimilarity(com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric)
	 */
	@Override
	public double getSimilarity(AbstractDomainMetric otherMetric) {
		if (!(otherMetric instanceof MostFrequentWordsMetric)) {
			throw new IllegalArgumentException("Cannot compare a MostFrequentWordsMetric with a "+otherMetric.getClass());
		}
		// A null local distribution gives 0 whatever the other metric holds.
		if (wordsDistribution == null) {
			return 0;
		}
		return wordsDistribution.getSimilarity(((MostFrequentWordsMetric)otherMetric).wordsDistribution);
	}

	/**
	 * -1 marks the confidence as not yet computed; any value below zero triggers the computation
	 * in getConfidence().
	 */
	private double confidence = -1;

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getConfidence()
	 */
	@Override
	public double getConfidence() {
		// Share of all word occurrences covered by the top-N words, computed once.
		if (confidence < 0) {
			// When the distribution is missing or its total is not positive, 0 is returned without
			// being cached, so this check runs again on each call.
			if (wordsDistribution == null || wordsDistribution.getSumOfFrequencies() <= 0) {
				return 0;
			}
			// For example, if the top 50 words account for 800 of 1000 word occurrences, the
			// confidence is 800 / 1000 = 0.8.
			confidence =  (double)wordsDistribution.getSumOfFrequencies(topN) / wordsDistribution.getSumOfFrequencies(); 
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
			return 0;
		}
		// Every value with non-empty string properties gets the same column-level confidence.
		return getConfidence();
	}

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getSimilarity(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties)
	 */
	@Override
	public double getSimilarity(Object value, ValueProperties valueProperties) {
		// Retrieve the Words distribution of the value
		StringProperties stringProperties = valueProperties != null ? valueProperties.getStringProperties() : null;
		if (stringProperties == null) {
			return 0;
		}
		// Search for any of the top words in this value's word distribution.
		Iterator<Map.Entry<String, DiscreteDistribution.FrequencyCount>> wordsIterator = stringProperties.getWordsDistribution().getValueIterator();
		// Returns on the first word found among the top words; a value with no words, or with none
		// in the set, falls through to 0.
		while (wordsIterator.hasNext()) {
			String word = wordsIterator.next().getKey();
			if (topNValues.contains(word)) {
				return 1;
			}
		}
		return 0;
	}
	
}
