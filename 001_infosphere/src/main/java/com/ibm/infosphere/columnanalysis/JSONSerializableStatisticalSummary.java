/*
 * Holds the seven figures of a StatisticalSummary as plain fields, either copied from another
 * summary or set one by one, and converts them to and from a JSON object. Doubles not yet set stay
 * NaN and n starts at zero. toJSON writes the statistics only when n is positive and only if they
 * are finite, and it writes n in every case. fromJSON reads back whichever keys are present and
 * leaves the other fields as they were. equals accepts any StatisticalSummary and counts NaN as
 * equal to NaN.
 */
package com.ibm.infosphere.columnanalysis;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A basic implementation of the Apache {@link StatisticalSummary} class that can be serialized to/from JSON. The
 * implementation does not check for consistency between the various statistics it contains (eg min, max, etc)
 */
public class JSONSerializableStatisticalSummary implements StatisticalSummary, JSONSerializable {

	private static final long serialVersionUID = 1L;
	/**
	 * NaN marks a statistic that is not known, and toJSON leaves such fields out.
	 */
	private double mean = Double.NaN;
	private double variance = Double.NaN;
	private double standardDeviation = Double.NaN;
	private double min = Double.NaN;
	private double max = Double.NaN;
	private long n;
	private double sum = Double.NaN;

	public JSONSerializableStatisticalSummary() {
		super();
	}

	/**
	 * Each value is read once from stats, so later changes to stats do not show up here.
	 */
	public JSONSerializableStatisticalSummary(StatisticalSummary stats) {
		mean = stats.getMean();
		variance = stats.getVariance();
		standardDeviation = stats.getStandardDeviation();
		min = stats.getMin();
		max = stats.getMax();
		n = stats.getN();
		sum = stats.getSum();
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	@Override
	public double getMean() {
		return mean;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	@Override
	public double getVariance() {
		return variance;
	}

	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	@Override
	public double getStandardDeviation() {
		return standardDeviation;
	}

	public void setMax(double max) {
		this.max = max;
	}

	@Override
	public double getMax() {
		return max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	@Override
	public double getMin() {
		return min;
	}

	public void setN(long n) {
		this.n = n;
	}

	@Override
	public long getN() {
		return n;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	@Override
	public double getSum() {
		return sum;
	}

	// Serialization methods

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// When n is zero or negative, nothing but n is written, even for statistics that were set.
		// An empty summary therefore serializes as {"n":0}.
		if (n > 0) {
			// NaN and the infinities have no JSON number form, so they are dropped. They come back
			// as NaN on a fresh object.
			if (!Double.isNaN(mean) && !Double.isInfinite(mean))
				json.put("mean", mean);
			if (!Double.isNaN(variance) && !Double.isInfinite(variance))
				json.put("variance", variance);
			if (!Double.isNaN(standardDeviation) && !Double.isInfinite(standardDeviation))
				json.put("stddev", standardDeviation);
			if (!Double.isNaN(min) && !Double.isInfinite(min))
				json.put("min", min);
			if (!Double.isNaN(max) && !Double.isInfinite(max))
				json.put("max", max);
			if (!Double.isNaN(sum) && !Double.isInfinite(sum))
				json.put("sum", sum);
		}
		json.put("n", n);

		return json;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Arrays and other kinds of artifact are rejected before the cast.
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException(
					"Cannot deserialize a JSONSerializableStatisticalSummary from the following JSON:" + json);
		}
		JSONObject jsonObject = (JSONObject) json;
		// A missing key leaves the field unchanged. On a new instance that means NaN, which
		// round-trips the values toJSON left out.
		if (jsonObject.has("mean"))
			mean = jsonObject.getDouble("mean");
		if (jsonObject.has("variance"))
			variance = jsonObject.getDouble("variance");
		if (jsonObject.has("stddev"))
			standardDeviation = jsonObject.getDouble("stddev");
		if (jsonObject.has("min"))
			min = jsonObject.getDouble("min");
		if (jsonObject.has("max"))
			max = jsonObject.getDouble("max");
		if (jsonObject.has("sum"))
			sum = jsonObject.getDouble("sum");
		// n is read without a has() check, and toJSON always supplies it.
		this.n = jsonObject.getLong("n");

	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StatisticalSummary)) {
			return false;
		}
		StatisticalSummary otherStats = (StatisticalSummary) obj;
		// sameValue compares each double. Both-NaN pairs count as equal, and so do 0.0 and -0.0.
		if (sameValue(mean, otherStats.getMean()) && sameValue(variance, otherStats.getVariance())
				&& sameValue(standardDeviation, otherStats.getStandardDeviation()) && sameValue(min, otherStats.getMin())
				&& sameValue(max, otherStats.getMax()) && n == otherStats.getN() && sameValue(sum, otherStats.getSum())) {
			return true;
		}
		return false;

	}

	@Override
	public int hashCode() {
		// Adding 0.0 maps -0.0 to 0.0, which equals compares as equal.
		int result = 17;
		// NaN plus 0.0 stays NaN, and Double.hashCode gives every NaN the same hash, which matches
		// sameValue.
		result = 31 * result + Double.hashCode(mean + 0.0);
		result = 31 * result + Double.hashCode(variance + 0.0);
		result = 31 * result + Double.hashCode(standardDeviation + 0.0);
		result = 31 * result + Double.hashCode(min + 0.0);
		result = 31 * result + Double.hashCode(max + 0.0);
		result = 31 * result + Long.hashCode(n);
		result = 31 * result + Double.hashCode(sum + 0.0);
		return result;
	}

	private static boolean sameValue(double a, double b) {
		// a == b already covers 0.0 against -0.0 but is false for NaN, so NaN needs its own test.
		return a == b || (Double.isNaN(a) && Double.isNaN(b));
	}

}
