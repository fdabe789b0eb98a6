package com.ibm.infosphere.dataquality.outliers;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

public class RealDistributionOutliers implements NumericOutliers {

	private static final long serialVersionUID = 491920152120L;

	private AbstractRealDistribution realDistribution;

	/**
	 * The offset is added to input values before the distribution is evaluated, and subtracted
	 * from quantiles to map them back.
	 */
	private double valueOffsetInModel;

	public RealDistributionOutliers(AbstractRealDistribution dist, double offset) {
		super();
		this.realDistribution = dist;
		this.valueOffsetInModel = offset;
	}

	@Override
	public double outlierProbability(double x) {
		double prob = 0;
		// up to the mean, probability of being an outlier declines according
		// with a function on [0-1] to 0
		// beyond the mean, probability of being an outlier increases with a
		// function on [0-1] to 1
		double mean = realDistribution.getNumericalMean();
		if ((x + valueOffsetInModel) < mean) {
			// coef transforms y range of the real distribution from [0,
			// Probability(mean)] to [0, 1]
			double coef = (1 / this.realDistribution.cumulativeProbability(mean));
			// Below the mean, this is the mass between x and the mean divided by the mass below
			// the mean. For a normal model, x at mean-1.96sd gives about 0.475/0.5 = 0.95.
			prob = coef * this.realDistribution.probability((x + valueOffsetInModel), mean);
		} else if ((x + valueOffsetInModel) == mean) {
			prob = 0;
		} else {
			// coef transforms y range of the real distribution from [mean, 1]
			// to [0, 1]
			double coef = (1 / (1 - this.realDistribution.cumulativeProbability(mean)));
			// Above the mean, this is the mass between the mean and x divided by the mass above
			// the mean, so it reaches 1 at the far tail.
			prob = coef * this.realDistribution.probability(mean, (x + valueOffsetInModel));
		}
		// The clamp keeps rounding in the ratios from exceeding 1.
		if (prob > 1)
			return (1);
		else
			return (prob);
	}

	@Override
	public String outlierExplanation(double valueToEvaluate, double maxPercentageOfOutliers) {

		double mean = this.realDistribution.getNumericalMean();
		// Both bounds are quantiles taken on each side of the mean in proportion to that side's
		// mass, then shifted back by the offset.
		double pmean = realDistribution.cumulativeProbability(mean);
		// the proportion of outliers is distributed on each side of the mean :
		// - the min value is the value whose cumulative probability is
		// maxPercentageOfOutliers*Prob(mean)
		double min = this.realDistribution.inverseCumulativeProbability(maxPercentageOfOutliers * pmean)
				- valueOffsetInModel;
		// - the max value is defined so that
		// Prob(max) = 1 - maxPercentageOfOutliers*(1-Prob(mean))
		double max = this.realDistribution
				.inverseCumulativeProbability(pmean + (1 - pmean) * (1 - maxPercentageOfOutliers)) - valueOffsetInModel;

		return ("expected: value between " + min + " and " + max);
	}

	@Override
	public Class<? extends Object> getDistributionClass() {
		return (this.realDistribution.getClass());
	}

}
