/*
 * Models the string shape of a column as five normal distributions: share of digits, share of
 * alphabetic characters, share of other characters, value length and number of words. Each is
 * built from the summary statistics in column analysis results. Comparing two metrics averages the
 * per-distribution similarities from Statistics. Scoring a single value averages how well each of
 * its measures fits the matching distribution. In both cases length and word count weigh three
 * times as much as each character share. A distribution is null when its statistics are absent and
 * then adds nothing to the weighted average. Confidence is 1 when any character-share distribution
 * exists and 0 otherwise.
 */
package com.ibm.infosphere.columnanalysis.domainfingerprints;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.StringProperties;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.columnanalysis.domainfingerprints.utils.Statistics;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.descriptive.StatisticalSummary;

public class StringStatisticsMetric extends AbstractDomainMetric {
	private static final long serialVersionUID =  1L;
	
	/**
	 * Each distribution is null when the matching statistic was absent from the column analysis
	 * results; every method below tests for null before using it.
	 */
	private NormalDistribution percentOfDigitsDistribution;
	private NormalDistribution percentOfAlphasDistribution;
	private NormalDistribution percentOfOthersDistribution;
	private NormalDistribution valueLengthDistribution;
	private NormalDistribution nbOfWordsDistribution;
	

	public StringStatisticsMetric(ColumnAnalysisResults columnAnalysisResults) {
		// Construct distributions for: 
		// percent of digits
		StatisticalSummary percentOfDigitsStatistics = columnAnalysisResults.getPercentOfDigitsStatistics();
		if (percentOfDigitsStatistics != null) {
			double mean = percentOfDigitsStatistics.getMean();
			double stddev = percentOfDigitsStatistics.getStandardDeviation();
			// A zero standard deviation, as when every value has the same share of digits, is
			// replaced by 0.001 because NormalDistribution rejects a non-positive deviation; the
			// result is a very narrow curve around the mean.
			percentOfDigitsDistribution = new NormalDistribution(mean, (stddev != 0? stddev : 0.001)); 
		} else {
			percentOfDigitsDistribution = null;
		}

		// percent of alphas
		StatisticalSummary percentOfAlphasStatistics = columnAnalysisResults.getPercentOfAlphasStatistics();
		if (percentOfAlphasStatistics != null) {
			double mean = percentOfAlphasStatistics.getMean();
			double stddev = percentOfAlphasStatistics.getStandardDeviation();
			percentOfAlphasDistribution = new NormalDistribution(mean, (stddev != 0? stddev : 0.001));
		} else {
			percentOfAlphasDistribution = null;
		}

		// percent of others
		StatisticalSummary percentOfOthersStatistics = columnAnalysisResults.getPercentOfOthersStatistics();
		if (percentOfOthersStatistics != null) {
			double mean = percentOfOthersStatistics.getMean();
			double stddev = percentOfOthersStatistics.getStandardDeviation();
			percentOfOthersDistribution = new NormalDistribution(mean, (stddev != 0? stddev : 0.001));
		} else {
			percentOfOthersDistribution = null;
		}

		// value length
		StatisticalSummary valueLengthStatistics = columnAnalysisResults.getValueLengthStatistics();
		if (valueLengthStatistics != null) {
			double mean = valueLengthStatistics.getMean();
			double stddev = valueLengthStatistics.getStandardDeviation();
			// Same fallback for value length: a column whose values all have length 8 gives a
			// curve with mean 8 and deviation 0.001.
			valueLengthDistribution = new NormalDistribution(mean, (stddev != 0? stddev : 0.001));
		} else {
			valueLengthDistribution = null;
		}

		// number of words
		StatisticalSummary nbOfWordsStatistics = columnAnalysisResults.getNumberOfWordsStatistics();
		if (nbOfWordsStatistics != null) {
			double mean = nbOfWordsStatistics.getMean();
			double stddev = nbOfWordsStatistics.getStandardDeviation();
			nbOfWordsDistribution = new NormalDistribution(mean, (stddev != 0? stddev : 0.001));
		} else {
			nbOfWordsDistribution = null;
		}

	}
	
	@Override
	public double getSimilarity(AbstractDomainMetric otherMetric) {
		if (!(otherMetric instanceof StringStatisticsMetric)) {
			throw new IllegalArgumentException("Cannot compare a StringStatisticsMetric with a "+otherMetric.getClass());
		}
		StringStatisticsMetric otherStatsMetric = (StringStatisticsMetric)otherMetric;
		// similarity collects the weighted scores, and denominator collects the total weight of
		// the distributions present on this side.
		double similarity = 0;
		int denominator = 0;
		
		// Compute similarity between all distributions
		if (percentOfDigitsDistribution != null) {
			// A distribution present here but absent in the other metric still adds its weight to
			// the denominator, which pulls the average down. One present only in the other metric
			// is ignored, so a.getSimilarity(b) and b.getSimilarity(a) can differ.
			if (otherStatsMetric.percentOfDigitsDistribution != null) {
				similarity += Statistics.similarity(percentOfDigitsDistribution, otherStatsMetric.percentOfDigitsDistribution);
			}
			denominator += 1;
		}

		if (percentOfAlphasDistribution != null) {
			if (otherStatsMetric.percentOfAlphasDistribution != null) {
				similarity += Statistics.similarity(percentOfAlphasDistribution, otherStatsMetric.percentOfAlphasDistribution);
			}
			denominator += 1;
		}

		if (percentOfOthersDistribution != null) {
			if (otherStatsMetric.percentOfOthersDistribution != null) {
				similarity += Statistics.similarity(percentOfOthersDistribution, otherStatsMetric.percentOfOthersDistribution);
			}
			denominator += 1;
		}

		if (valueLengthDistribution != null) {
			if (otherStatsMetric.valueLengthDistribution != null) {
				// Length and word count carry weight 3. Example: with all five distributions on
				// both sides and similarities 1, 1, 1, 0.5 and 0.5, the result is (3 + 1.5 + 1.5)
				// / 9 = 0.667.
				similarity += 3*Statistics.similarity(valueLengthDistribution, otherStatsMetric.valueLengthDistribution);
			}
			denominator += 3;
		}

		if (nbOfWordsDistribution != null) {
			if (otherStatsMetric.nbOfWordsDistribution != null) {
				similarity += 3*Statistics.similarity(nbOfWordsDistribution, otherStatsMetric.nbOfWordsDistribution);
			}
			denominator += 3;
		}

		// With no distribution on this side the denominator stays 0, and 0 is returned instead of
		// dividing by zero.
		return (denominator > 0 ? (similarity/denominator) : 0);
		
	}

	/**
	 * Only the three character-share distributions decide this confidence; the length and
	 * word-count distributions do not affect it.
	 */
	@Override
	public double getConfidence() {
		// Full confidence as soon as any character-class distribution is available.
		if (percentOfAlphasDistribution == null && percentOfDigitsDistribution == null && percentOfOthersDistribution == null) {
			return 0;
		}
		return 1;
	}

	/**
	 * Return the confidence that this metric is relevant to compute the similarity with a given value.
	 * @return a value between 0 and 1
	 */
	@Override
	public double getConfidence(Object value, ValueProperties valueProperties) {
		// Return 0 if the value can't be interpreted as String
		if (valueProperties == null || valueProperties.getStringProperties() == null) {
			return 0;
		}
		// For a value with string properties, relevance follows the same rule as getConfidence():
		// 1 if any character-share distribution exists.
		if (percentOfAlphasDistribution != null || percentOfDigitsDistribution != null || percentOfOthersDistribution != null) {
			return 1;
		}
		return 0;
	}

	/**
	 * Return the similarity between this metric and given value.
	 * @param value
	 * @param valueProperties
	 * @return a value between 0 and 1
	 */
	@Override
	public double getSimilarity(Object value, ValueProperties valueProperties) {
		// Return 0 if the value can't be interpreted as String
		if (valueProperties == null || valueProperties.getStringProperties() == null) {
			return 0;
		}
		StringProperties stringProperties = valueProperties.getStringProperties();
		double similarity = 0;
		int denominator = 0;
		
		// Compute similarity between all distributions
		if (percentOfDigitsDistribution != null) {
			// Statistics.confidence rates how well this value's own measure fits the column's
			// distribution; each distribution present adds its weight to the denominator.
			similarity += Statistics.confidence(stringProperties.getPercentOfDigits(), percentOfDigitsDistribution);
			denominator += 1;
		}

		if (percentOfAlphasDistribution != null) {
			similarity += Statistics.confidence(stringProperties.getPercentOfAlphas(), percentOfAlphasDistribution);
			denominator += 1;
		}

		if (percentOfOthersDistribution != null) {
			similarity += Statistics.confidence(stringProperties.getPercentOfOthers(), percentOfOthersDistribution);
			denominator += 1;
		}

		if (valueLengthDistribution != null) {
			// Example: with all five distributions present and fits of 0.9, 0.8, 0.7, 0.2 and 0.6,
			// the score is (2.4 + 0.6 + 1.8) / 9 = 0.533.
			similarity += 3*Statistics.confidence(stringProperties.getLength(), valueLengthDistribution);
			denominator += 3;
		}

		if (nbOfWordsDistribution != null) {
			similarity += 3*Statistics.confidence(stringProperties.getNbOfWords(), nbOfWordsDistribution);
			denominator += 3;
		}

		// If no distribution was built, the result is 0 rather than a division by zero.
		return (denominator > 0 ? (similarity/denominator) : 0);
	}

}
