package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ComparableDiscreteDistribution;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.Iterator;
import java.util.Map;

public class BigramsMetric extends AbstractDomainMetric {

	private static final long serialVersionUID =  1L;
	private ComparableDiscreteDistribution<String> bigramsDistribution;
	long maxBigramFrequency;
	
	public BigramsMetric(ColumnAnalysisResults columnAnalysisResults) {
		bigramsDistribution = columnAnalysisResults.getBigramsDistribution();
		// Cached once as the divisor in getSimilarity, so a bigram as frequent as the most
		// frequent one in this column adds 1 to the score.
		maxBigramFrequency = bigramsDistribution != null? bigramsDistribution.getMaxFrequency() : 0;
	}
	
	@Override
	public double getSimilarity(AbstractDomainMetric otherMetric) {
		if (!(otherMetric instanceof BigramsMetric)) {
			throw new IllegalArgumentException("Cannot compare a BigramsMetric with a "+otherMetric.getClass());
		}
		// If either side has no bigrams distribution the result is 0; an argument of another class
		// throws instead.
		if (bigramsDistribution != null && ((BigramsMetric)otherMetric).bigramsDistribution != null) {
			return bigramsDistribution.getSimilarity(((BigramsMetric)otherMetric).bigramsDistribution);
		}
		return 0;
	}

	/**
	 * For example, 150 distinct bigrams give a confidence of 0.5, and 300 or more give 1.
	 */
	@Override
	public double getConfidence() {
		// Confidence grows with the number of distinct bigrams, capped at 1.
		return bigramsDistribution != null? Math.min(bigramsDistribution.size()/300.0, 1) : 0;
	}

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getConfidence(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties)
	 */
	@Override
	public double getConfidence(Object value, ValueProperties valueProperties) {
		// We don't compute a confidence value on a single value.
		if (valueProperties != null && valueProperties.getStringProperties() != null) {
			// Any value with string properties gets full weight, whatever its bigrams are.
			return 1;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.domainfingerprints.AbstractDomainMetric#getSimilarity(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties)
	 */
	@Override
	public double getSimilarity(Object value, ValueProperties valueProperties) {
		if (valueProperties != null && valueProperties.getStringProperties() != null && bigramsDistribution != null) {
			// Iterate over all the bigrams in the given value.
			// Compute a score that is the average of (freq in this distrib / max frequency in this dist)
			DiscreteDistribution<String> bigramsOfValue = valueProperties.getStringProperties().getBigramsDistribution();
			double score = 0;
			Iterator<Map.Entry<String, DiscreteDistribution.FrequencyCount>> bigramsIterator = bigramsOfValue.getValueIterator();
			while (bigramsIterator.hasNext()) {
				String bigram = bigramsIterator.next().getKey();
				score += maxBigramFrequency > 0? (double) bigramsDistribution.getFrequency(bigram) / maxBigramFrequency : 0; 
			}
			int n = bigramsOfValue.size();
			// A value with no bigrams has n = 0 and keeps a score of 0.
			double normalizedScore = (n > 0? (score/n) : score);

			// Rescale the score from <0, 1> to <-1, 3>, centered on 0.25
			normalizedScore = normalizedScore*4 - 1;

			// Compute the sigmoid function to flatten output between -1 and 1
			normalizedScore = Math.tanh(Math.PI * normalizedScore);
			
			// Translate back the normalized score into a value between 0 and 1
			normalizedScore = (normalizedScore + 1) / 2;
			// Worked values: an average of 0.25 maps to 0, then tanh gives 0 and the result is
			// 0.5. An average of 0.5 maps to 1 and gives about 0.998. An average of 0 maps to -1
			// and gives about 0.002.
			return normalizedScore;
		}
		return 0;
	}

}
