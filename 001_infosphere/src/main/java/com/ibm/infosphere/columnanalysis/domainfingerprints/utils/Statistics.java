/*
 * Scores how much two normal distributions overlap. similarity finds where their density curves
 * cross via gaussDistributionsIntersection, then adds up interval areas from gaussSurface, which
 * rests on the erf approximation below. confidence maps a value's distance from a distribution's
 * mean to a two-sided tail probability. All members are static and keep no state.
 */
package com.ibm.infosphere.columnanalysis.domainfingerprints.utils;

import org.apache.commons.math3.distribution.NormalDistribution;

public class Statistics {

	private Statistics() {

	}

	/**
	 * Returns the area under the lower of the two density curves, adding up the piece between each
	 * pair of neighbouring crossings; a NaN crossing or no crossing at all yields 0.
	 */
	public static double similarity(NormalDistribution dist1,
			NormalDistribution dist2) {
		double mean1 = dist1.getMean();
		double sigma1 = dist1.getStandardDeviation();

		double mean2 = dist2.getMean();
		double sigma2 = dist2.getStandardDeviation();

		// Identical parameters make A, B and C all zero in the intersection quadratic, so the
		// overlap is answered directly as 1.0.
		if (mean1 == mean2 && sigma1 == sigma2) {
			return 1.0;
		}

		double[] intersection = gaussDistributionsIntersection(mean1, sigma1,
				mean2, sigma2);

		if (intersection.length == 2) {
			if (Double.isNaN(intersection[0]) || Double.isNaN(intersection[1])) {
				return 0;
			} else {
				// Outside the two crossings the narrower curve is the lower one; between them the
				// wider curve is lower.
				if (sigma1 < sigma2) {
					return gaussSurface(mean1, sigma1, -Double.MAX_VALUE,
							intersection[0])
							+ gaussSurface(mean1, sigma1, intersection[1],
									Double.MAX_VALUE)
							+ gaussSurface(mean2, sigma2, intersection[0],
									intersection[1]);
				} else {
					return gaussSurface(mean2, sigma2, -Double.MAX_VALUE,
							intersection[0])
							+ gaussSurface(mean2, sigma2, intersection[1],
									Double.MAX_VALUE)
							+ gaussSurface(mean1, sigma1, intersection[0],
									intersection[1]);
				}
			}
		} else if (intersection.length == 1) {
			if (Double.isNaN(intersection[0])) {
				return 0;
			} else {
				// Equal sigmas cross once, and the curve with the larger mean is the lower one
				// left of the crossing. Means 0 and 2 with sigma 1 cross at 1, giving an overlap
				// of about 2 × 0.159 = 0.317.
				if (mean1 < mean2) {
					return gaussSurface(mean2, sigma2, -Double.MAX_VALUE,
							intersection[0])
							+ gaussSurface(mean1, sigma1, intersection[0],
									Double.MAX_VALUE);
				} else {
					return gaussSurface(mean1, sigma1, -Double.MAX_VALUE,
							intersection[0])
							+ gaussSurface(mean2, sigma2, intersection[0],
									Double.MAX_VALUE);
				}
			}
		} else {
			return 0;
		}
	}

	public static double square(double n) {
		return n * n;
	}

	/**
	 * Returns the normal mass between two limits. Half of erf here is the mass between the mean
	 * and one limit, which is 0.5 for ±Double.MAX_VALUE.
	 */
	public static double gaussSurface(double mean, double sigma,
			double leftLimit, double rightLimit) {
		if ((leftLimit <= mean && rightLimit <= mean)
				|| (leftLimit >= mean && rightLimit >= mean)) {
			return Math.abs(erf((leftLimit - mean) / sigma)
					- erf((rightLimit - mean) / sigma))
					/ 2.0;
		} else {
			// The limits straddle the mean, so the two half-masses are added instead of
			// subtracted.
			return (erf((leftLimit - mean) / sigma) + erf((rightLimit - mean)
					/ sigma)) / 2.0;
		}
	}

	/**
	 * Compute the point(s) of intersection of two Gaussian distribution curves.
	 * 
	 * @return an array of length 0, 1 or 2 holding the intersection points in
	 *         increasing order. An empty array means that the curves do not
	 *         intersect.
	 */
	public static double[] gaussDistributionsIntersection(final double mean1,
			final double sigma1, final double mean2, final double sigma2) {

		// Setting the two log-densities equal and multiplying by 2·sigma1²·sigma2² gives A·x² +
		// B·x + C = 0 with these coefficients.
		double A = square(sigma1) - square(sigma2);
		double B = 2 * (mean1 * square(sigma2) - mean2 * square(sigma1));
		double C = square(sigma1 * mean2) - square(sigma2 * mean1) - 2
				* square(sigma1 * sigma2) * Math.log(sigma1 / sigma2);

		// Near-equal sigmas drop the x² term, leaving one linear root; means 0 and 2 with sigma 1
		// give B = -4, C = 4 and x0 = 1.
		if (Math.abs(A) < 0.000001) {
			double x0 = -C / B;
			return new double[] { x0 };
		}

		double delta = square(B) - 4 * A * C;
		if (delta < 0) {
			return new double[] {};
		} else if (delta == 0) {
			double x0 = -B / (2 * A);
			return new double[] { x0 };
		} else {
			// delta > 0
			double x1 = (-B - Math.sqrt(delta)) / (2 * A);
			double x2 = (-B + Math.sqrt(delta)) / (2 * A);
			// A negative A reverses the order of the two roots, hence the sort; equal means with
			// sigmas 1 and 2 give x1 ≈ 1.36 and x2 ≈ -1.36.
			if (x1 < x2) {
				return new double[] { x1, x2 };
			} else {
				return new double[] { x2, x1 };
			}
		}
	}

	// Piecewise polynomial approximation of erf(|z| / sqrt(2)).
	public static double erf(double z) {
		z *= (z < 0) ? -.707106781186547524 : .707106781186547524;
		// The scaled argument falls into one of six intervals split at 0.5, 0.99, 1.7, 2.32, 3.08
		// and 4.1, and each interval uses a degree-6 Horner polynomial in z shifted to a point
		// inside it.
		if (z < 1.7) {
			if (z < .5) {
				if (z == 0)
					return 0;
				z -= .245;
				return .2710197331585085 + z
						* (1.062640913650969 + z
								* (-.2603470238444873 + z
										* (-.3116902906557234 + z
												* (.1249644018868219 + z
														* (.0812605758118085 + z * -.03996012086111686)))));
			} else {
				if (z < .99) {
					z -= .745;
					return .7079289200957377 + z
							* (.6477549858644003 + z
									* (-.4825774644689782 + z
											* (.02376181206479241 + z
													* (.1520078798288575 + z
															* (-.05242689180843727 + z * -.02751608982193342)))));
				} else {
					z -= 1.4;
					return .952285119762649 + z
							* (.1589417076772779 + z
									* (-.222518390748189 + z
											* (.1547032621392171 + z
													* (-.03411948658138897 + z
															* (-.02730406615618731 + z * .02184042729459114)))));
				}
			}
		} else {
			if (z < 3.08) {
				if (z < 2.32) {
					z -= 2.;
					return .995322265018953 + z
							* (.02066698535409205 + z
									* (-.04133397070818411 + z
											* (.04822296582621479 + z
													* (-.03444497559015342 + z
															* (.0130890907242583 + z * .0004592663412020453)))));

				} else {
					z -= 2.7;
					return .999865667260059 + z
							* (.0007699247598551424 + z
									* (-.002078796851608885 + z
											* (.003485192746277612 + z
													* (-.004012077923605147 + z
															* (.003287486333610278 + z * -.001888850253954543)))));
				}
			} else {
				if (z < 4.1) {
					z -= 3.6;
					return .999999644137007 + z
							* (2.654596844716583e-06 + z
									* (-9.5565486409797e-06 + z
											* (2.205085112344576e-05 + z
													* (-3.650601580854246e-05 + z
															* (4.595340742726743e-05 + z * -4.540915136377626e-05)))));
				} else {
					// From 4.1 up the result is exactly 1; infinite input ends here too, and so
					// does NaN, which fails every comparison.
					return 1;
				}
			}

		}
	}

	/**
	 * Returns 1 minus twice the mass between the value and the mean, so a value at the mean gives
	 * 1.0 and one 1.96 standard deviations away gives about 0.05.
	 */
	public static final double confidence(double value,
			NormalDistribution normalDistribution) {

		double x1, x2;
		// NormalDistribution.probability(x0, x1) rejects x0 > x1, so the bounds are ordered around
		// the mean first.
		if (value <= normalDistribution.getMean()) {
			x1 = value;
			x2 = normalDistribution.getMean();
		} else {
			x1 = normalDistribution.getMean();
			x2 = value;
		}
		return 1.0 - 2.0 * normalDistribution.probability(x1, x2);
	}
}
