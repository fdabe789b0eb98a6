package com.ibm.infosphere.dataquality.outliers;

public class QuartilesOutliers implements NumericOutliers {

	private static final long serialVersionUID = 172111820152120L;

	/**
	 * Q3 must exceed Q1, since both probability and explanation divide by Q3 - Q1.
	 */
	private double Q1, Q3;

	public QuartilesOutliers(double q1, double q3) {
		super();
		Q1 = q1;
		Q3 = q3;
	}

	@Override
	public double outlierProbability(double x) {
		double prob = 0;
		// outside the interquartile range, the probability starts at 0.75 and
		// grows by 0.08 per interquartile range away from the nearest
		// quartile, capped at 1
		if (x <= Q1) {
			// probability that the value is an outlier
			prob = 0.75 + 0.08 * (Q1 - x) / (Q3 - Q1);
			// For example, Q1=10, Q3=20 and x=0 give 0.75 + 0.08*10/10 = 0.83. The cap of 1 is
			// reached about 3.1 interquartile ranges away.
			prob = (prob > 1) ? 1 : prob;
		} else if (x <= Q3)
			// value is in the interquartile range => good value
			prob = 0;
		else {
			prob = 0.75 + .08 * (x - Q3) / (Q3 - Q1);
			prob = (prob > 1) ? 1 : prob;
		}
		return (prob);
	}

	@Override
	public String outlierExplanation(double valueToEvaluate, double maxPercentageOfOutliers) {
		// interquartile is used whenever the maxPercentageOfOutliers is in
		// range 0-25%
		if ((maxPercentageOfOutliers < 0) || (maxPercentageOfOutliers > 0.25))
			return (null);
		else {

			// the bounds lie (0.25 - maxPercentageOfOutliers) / 0.08
			// interquartile ranges (IQR=Q3-Q1) away from the quartiles
			double min = Q1 - (Q3 - Q1) * (0.25 - maxPercentageOfOutliers) / 0.08;
			// These bounds invert outlierProbability: at each bound the probability equals 1 -
			// maxPercentageOfOutliers. For example, 0.02 with Q1=10 and Q3=20 gives -18.75 and
			// 48.75.
			double max = Q3 + (Q3 - Q1) * (0.25 - maxPercentageOfOutliers) / 0.08;
			return ("expected: value between " + min + " and " + max);
		}
	}

	@Override
	public Class<? extends Object> getDistributionClass() {
		return (this.getClass());
	}

}
