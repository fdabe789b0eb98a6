package com.ibm.infosphere.dataquality.outliers;

import com.ibm.infosphere.columnanalysis.NumericDistribution;

import java.io.Serializable;
import java.util.Vector;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * This value class represents a numeric domain inferred from a distribution of
 * values. Outliers can be detected inside the domain thanks to a probabilistic
 * model. <ul> <li>Discrete domains are built for distributions on limited
 * number of values <li>Low probability outliers are detected for known
 * distributions <li>Interquartile range is used otherwise </ul>
 * 
 */
public class NumericDomain implements Serializable {

	private static final long serialVersionUID = 14211341513L;

	private NumericDistribution actualDistribution;
	private NumericOutliers model;

	/**
	 * New numeric domain for the specified distribution
	 */
	public NumericDomain(NumericDistribution dist, double minProb, double maxOutlier) {

		this.actualDistribution = dist;
		// The distribution must be stored before inferModel runs, because inferModel reads it; the
		// model is built once and later calls only read it.
		this.model = inferModel(minProb, maxOutlier);

	}

	/**
	 * @return class of the distribution model used for outlier detection, or
	 *         null if there is no model
	 */
	public final Class<? extends Object> getDistributionModelClass() {
		return (this.model != null) ? this.model.getDistributionClass() : null;
	}

	/**
	 * Return the probability/degree of outlier (range 0-1) if the value is an
	 * outlier, 0 if it is not an outlier
	 */
	public final double isOutlier(double val) {
		// With the default tolerance of 2%, a value is reported only when its outlier probability
		// is at least 0.98.
		return (isOutlier(val, 0.02));
	}

	public final double isOutlier(double val, double maxPercentageOfOutliers) {
		if (this.model != null) {
			double prob = this.model.outlierProbability(val);
			// For example, maxPercentageOfOutliers 0.02 gives a threshold of 0.98, so a
			// probability of 0.97 is returned as 0.
			if (prob >= (1 - maxPercentageOfOutliers))
				return (prob);
			else
				return (0);
		} else
			// null model for outlier detection, assume no detection
			return (0);
	}

	/**
	 * Return the interval of non outliers. Can return null if there is no way
	 * to establish a range for values.
	 */
	public final String outlierExplanation(double val) {
		return (this.outlierExplanation(val, 0.02));
	}

	public final String outlierExplanation(double val, double maxPercentageOfOutliers) {
		if (this.model != null)
			return (this.model.outlierExplanation(val, maxPercentageOfOutliers));
		else
			return (null);
	}

	/**
	 * Return a score (value within [0-1]) that represents how the value
	 * complies with the domain.
	 */
	public final double score(double val) {
		// With no model every value scores 0, the same as a certain outlier.
		if (this.model != null)
			return (1 - this.model.outlierProbability(val));
		else
			return (0);
	}

	/**
	 * Infers a model for the numeric domain
	 */
	private final NumericOutliers inferModel(double minProb, double maxOutlier) {
		// there is no model if no actual observations exist
		if (this.actualDistribution != null) {
			// discrete model (list of value)
			boolean isDiscrete = true;
			// The domain is discrete only if every bin holds a single value (min == max); an empty
			// bin list also counts as discrete.
			for (NumericDistribution.Bin bin : this.actualDistribution.getBins())
				if (bin.getMin() != bin.getMax()) {
					isDiscrete = false;
					break;
				}
			if (isDiscrete) {
				// This check runs before the bin count test, so a single one-value bin gets a
				// discrete model instead of null.
				return (new DiscreteNumericOutliers(this.actualDistribution, maxOutlier));
			}

			// we need at least 2 different values to infer a distribution
			// model or interquartile range
			if (actualDistribution.getNumberOfBins() > 1) {
				// continuous model (interval of value)
				return (inferContinuousModel(minProb, maxOutlier));
			} else
				// most often there is only one value, no model
				return (null);
		} else
			return (null);
	}

	/**
	 * Infers a model for outlier for continuous values
	 */
	private final NumericOutliers inferContinuousModel(double minProb, double maxOutlier) {
		// list of actual candidate real distributions for outlier detection
		Vector<AbstractRealDistribution> modelCandidates = new Vector<AbstractRealDistribution>();
		// Addendum on the value for the model distribution
		Vector<Double> modelOffsets = new Vector<Double>();

		// Exponential distribution
		if (actualDistribution.getMean() > actualDistribution.getMin()) {
			// The exponential candidate is fitted to data shifted so its minimum is 0. For
			// example, min 10 and mean 15 give an exponential of mean 5, and the value 12 is
			// evaluated at 2.
			modelOffsets.addElement(-actualDistribution.getMin());
			modelCandidates.addElement(
					new ExponentialDistribution(actualDistribution.getMean() - actualDistribution.getMin()));
		}

		// log-normal distribution
		if ((actualDistribution.getMean() != 0.0) && (actualDistribution.getVariance() != 0.0)) {
			// mu = log(mean / sqrt(1+(SD/mean)*(SD/mean)))
			double mu = Math.log(actualDistribution.getMean()
					/ Math.sqrt(1 + actualDistribution.getVariance() / actualDistribution.getMean()
							/ actualDistribution.getMean()));
			// sigma = sqrt(log(1+(SD/mean)*(SD/mean)))
			double sigma = Math.sqrt(Math.log(
					1 + actualDistribution.getVariance() / actualDistribution.getMean()
							/ actualDistribution.getMean()));
			// sigma must be strictly positive
			if (sigma > 0) {
				// The log-normal parameters come from matching the sample mean and variance, with
				// no shift of the values.
				modelOffsets.addElement(0.0);
				modelCandidates.addElement(new LogNormalDistribution(mu, sigma));
			}
		}

		// normal distribution
		modelOffsets.addElement(0.0);
		// The normal candidate is always added, so at least one model is scored.
		modelCandidates.addElement(
				new NormalDistribution(actualDistribution.getMean(), actualDistribution.getStandardDeviation()));

		// Each bin from the histogram computed on the current sample of data is
		// used as a known point of cumulative distribution
		double[] modelQuality = new double[modelCandidates.size()];
		for (int i = 0; i < modelCandidates.size(); i++)
			modelQuality[i] = 0;
		long cumCount = 0;
		long maxCount = actualDistribution.getN();
		for (NumericDistribution.Bin bin : actualDistribution.getBins()) {
			cumCount = cumCount + bin.getCount();
			double max = bin.getMax();
			// Each bin's upper bound is compared with the observed cumulative fraction. For
			// example, counts 2, 3 and 5 with N=10 give 0.2, 0.5 and 1.0.
			double actualCumProb = (double) cumCount / maxCount;
			// Evaluate the degree of fit of the current data with the known
			// distribution
			for (int modelIdx = 0; modelIdx < modelCandidates.size(); modelIdx++) {
				double expectedCumProb = modelCandidates.get(modelIdx)
						.cumulativeProbability(max + modelOffsets.get(modelIdx));
				// NB: we exclude the discrete case of fitting a bin to a beta
				// between 0 and 0

				// We add 1 - deviation for the current point to the global
				// deviation for the curve
				if (expectedCumProb > 0) {
					// Each point adds 1 minus the relative error, which can be negative. Points
					// where the model CDF is 0 add nothing but still count in the divisor.
					modelQuality[modelIdx] = modelQuality[modelIdx]
							+ (1 - Math.abs(expectedCumProb - actualCumProb) / expectedCumProb);
				}
			}
		}

		// decides which one of the distributions fits best the current data
		int bestModelIdx = -1;
		// Starting at 0 means only a strictly positive quality can win. On ties the earlier
		// candidate is kept, in the order exponential, log-normal, normal.
		double bestQuality = 0;
		for (int i = 0; i < modelQuality.length; i++) {
			// normalize the model resulting from the sum from each point
			// (consider each point with the same
			// weight)
			modelQuality[i] = modelQuality[i] / actualDistribution.getNumberOfBins();
			// keep this model only if its quality reaches the user-defined
			// threshold and is higher than the previous ones
			if ((modelQuality[i] >= minProb) && (modelQuality[i] > bestQuality)) {
				bestQuality = modelQuality[i];
				bestModelIdx = i;
			}
		}

		if (bestModelIdx >= 0) {
			// returns a model based on a known distribution
			return (new RealDistributionOutliers(modelCandidates.get(bestModelIdx),
					modelOffsets.get(bestModelIdx).doubleValue()));
		} else {
			// alternatively we use the interquartile range as a model
			// we gradually reduce the quartile range (factor determines final
			// tuple percentage)
			double factor = .25d;
			// The quantile pairs (0.25, 0.75), (0.20, 0.80) and so on are tried, moving toward the
			// extremes, until the two values differ.
			while (factor > 0) {
				double Q1 = actualDistribution.approximateQuantile(factor);
				double Q3 = actualDistribution.approximateQuantile(1 - factor);
				double IQR = Q3 - Q1;
				if (IQR > 0) {
					return (new QuartilesOutliers(Q1, Q3));
				}
				factor = factor - 0.05;
			}
			// Every tried quantile pair coincided, so no range can be established.
			return (null);
		}
	}
}
