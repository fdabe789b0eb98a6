package com.ibm.infosphere.columnanalysis;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * NumericDistribution implements an algorithm for computing summary statistics
 * about a frequency distribution of numeric values.
 */
public class NumericDistribution implements StatisticalSummary, JSONSerializable, Cloneable {

  private static final long serialVersionUID = 1421134101920l;
  private long bins_maxsize;
  /**
   * bins holds the histogram in Bin.compareTo order. distances holds the same bins ordered by gap
   * to their successor, so the pair to merge next comes first. Both sets must be updated together.
   */
  private TreeSet<Bin> bins;
  private TreeSet<Bin> distances;

  private OnlineVariance globalStats;

  /**
   * One histogram cell covering [min;max], holding cnt values whose average is mean.
   * distanceToNext stays -1 while the bin has no successor.
   */
  public static class Bin implements Comparable<Bin>, JSONSerializable {

    private static final long serialVersionUID = 2914L;
    private double            min;
    private double            mean;
    private double            max;
    private long              cnt;
    private double            distanceToNext;

    public Bin(double val, long count) {
      this.min = this.mean = this.max = val;
      this.cnt = count;
      this.distanceToNext = -1;
    }

    /** A copy of from, with its own bounds, mean, count and distance. */
    private Bin(Bin from) {
      this(from.min, from.cnt);
      this.mean = from.mean;
      this.max = from.max;
      this.distanceToNext = from.distanceToNext;
    }

    /**
     * Widens the range to cover both bins and takes the count-weighted mean. An empty bin (cnt 0)
     * takes the other's bounds outright. The distance is reset, so the caller must recompute it
     * and re-add the bin to distances.
     */
    public void merge(Bin from) {
      if (cnt == 0 || from.getMin() < this.min) {
        this.min = from.getMin();
      }
      this.mean = this.cnt + from.cnt > 0 ? (this.mean * this.cnt + from.mean * from.cnt)
          / (this.cnt + from.cnt) : 0.0d;
      if (cnt == 0 || from.getMax() > this.max) {
        this.max = from.getMax();
      }
      this.cnt += from.getCount();
      this.distanceToNext = -1d;
    }

    public double getMin() {
      return min;
    }

    public double getMean() {
      return mean;
    }

    public double getMax() {
      return max;
    }

    public long getCount() {
      return cnt;
    }

    public double getDistanceToNextBin() {
      return distanceToNext;
    }

    public void setDistanceToNextBin(double dist) {
      this.distanceToNext = dist;
    }

    @Override
    public JSONArtifact toJSON() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("min", min);
      json.put("mean", mean);
      json.put("max", max);
      json.put("count", cnt);
      return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
      if (!(json instanceof JSONObject)) {
        throw new IllegalArgumentException(
            "Cannot deserialize a NumericDistribution.Bin from the following JSON:"
                + json);
      }
      JSONObject jsonObj = (JSONObject) json;
      this.min = jsonObj.getDouble("min");
      this.mean = jsonObj.getDouble("mean");
      this.max = jsonObj.getDouble("max");
      this.cnt = jsonObj.getLong("count");
    }

    @Override
    public String toString() {
      return "[" + this.min + ";" + this.max + "]\t" + this.cnt + "*("
          + this.mean + ")";
    }

    /**
     * Bins with the same bounds compare equal, so a TreeSet keeps only one of them. A single-value
     * bin [v;v] lying inside a bin compares higher than it, which lets bins.floor find the
     * enclosing bin.
     */
    @Override
    public int compareTo(Bin otherBin) {
      if (this == otherBin || (this.min == otherBin.min && this.max == otherBin.max))
        return 0;
      else {
        if (this.min >= otherBin.min && this.max <= otherBin.max) {
          // This bin is totally included in the other one: in that case,
          // consider the narrower bin to be the higher one
          return 1;
        } else if (this.min <= otherBin.min && this.max >= otherBin.max) {
          return -1;
        } else if (this.min <= otherBin.max) {
          return -1;
        } else {
          return 1;
        }
      }
    }

  }

  public static class BinDistanceComparator implements Serializable,
      Comparator<Bin> {

    private static final long serialVersionUID = 29144919203151216l;

    @Override
    public int compare(Bin b1, Bin b2) {

      // Bins without a distance (the last bin) sort after all others. Two of them compare equal,
      // so distances holds only one such bin.
      if (b1.getDistanceToNextBin() >= 0) {
        if (b2.getDistanceToNextBin() >= 0) {
          if (b1.getDistanceToNextBin() < b2.getDistanceToNextBin()) {
            return -1;
          }
          if (b1.getDistanceToNextBin() > b2.getDistanceToNextBin()) {
            return 1;
          }
          // Same distance between this bin and next one;
          // Order them by natural order
          return b1.compareTo(b2);
        } else
          return -1;
      } else {
        if (b2.getDistanceToNextBin() >= 0) {
          return 1;
        }
        // Both bins have no computed distance
        return 0;
      }
    }

  }

  /**
   * maxbins caps the number of bins. Past it, the two bins with the closest means are merged.
   */
  public NumericDistribution(long maxbins) {
    bins_maxsize = maxbins;
    bins = new TreeSet<Bin>();
    distances = new TreeSet<Bin>(new BinDistanceComparator());
    globalStats = new OnlineVariance();
  }

  public void clear() {
    bins.clear();
    distances.clear();
    globalStats = new OnlineVariance();
  }

  public final void addValue(double val) {
    addValue(val, 1);
  }

  /**
   * Example with maxbins 2: adding 1 and 5 gives [1] and [5] at distance 4. Adding 6 makes three
   * bins. [5] is closest to its successor (1), so [5] and [6] become [5;6] with mean 5.5 and count
   * 2, and [1] gets distance 4.5.
   */
  public final void addValue(double val, long count) {
    // Add a new value to the distribution
    Bin addedBin = new Bin(val, count);
    Bin prevBin = bins.floor(addedBin);
    if (prevBin != null
        && prevBin.getMin() <= val
        && prevBin.getMax() >= val) {
      // The bin already exists ==> merge
      mergeAndUpdateDistance(prevBin, addedBin);
    } else {
      // The bin doesn't exist ==> create it
      addAndUpdateDistance(prevBin, addedBin);
      if (bins.size() > bins_maxsize) {
        // Number of bins has been exceeded. Merge the two closest ones
        Bin lBin = distances.pollFirst();
        Bin rBin = bins.higher(lBin);
        // rBin leaves both sets before the merge changes lBin's bounds and distance, which are the
        // keys both sets are ordered by.
        bins.remove(rBin);
        distances.remove(rBin);
        mergeAndUpdateDistance(lBin, rBin);
      }
    }
    // Update global statistics
    globalStats.addValue(val, count);
  }

  public final int getNumberOfBins() {
    return bins.size();
  }

  public final long getMaxNumberOfBins() {
    return bins_maxsize;
  }

  /**
   * Existing bins are not trimmed here. addValue merges at most one pair per new bin, while
   * merge() trims fully down to the limit.
   */
  public final void setMaxNumberOfBins(long maxNumberOfBins) {
    this.bins_maxsize = maxNumberOfBins;
  }

  public final SortedSet<Bin> getBins() {
    return bins;
  }

  /**
   * Returns the bin's position in ascending order. Returns -1 when value falls before the first
   * bin, in a gap between bins, or after the last.
   */
  public final int getBinIndex(double value) {
    int i = 0;
    for (Bin bin : bins) {
      if (value >= bin.getMin() && value <= bin.getMax()) {
        return i;
      }
      if (value < bin.getMax()) {
        return -1;
      }
      i++;
    }
    return -1;
  }

  /**
   * perc is a fraction of N, e.g. 0.5 for the median. Example: N=10, bins [0;2]x4 and [3;9]x6,
   * perc 0.5 gives rank 5, which is in the second bin: 3 + 6*(5-4)/6 = 4. Returns NaN when there
   * are no bins.
   */
  public final double approximateQuantile(double perc) {
    long percIdx = (long) Math.ceil(perc * getN());
    long prevCnt;
    long cnt = 0;
    for (Bin bin : bins) {
      prevCnt = cnt;
      cnt += bin.getCount();
      if (cnt >= percIdx) {
        // We have found the bin where quantile appears.
        // Interpolate bin location to find the approximate quantile
        return bin.getMin() + (bin.getMax() - bin.getMin()) * (percIdx - prevCnt) / (cnt - prevCnt);
      }
    }
    return Double.NaN;
  }

  private final double computeDistance(Bin lBin, Bin rBin) {
    assert (lBin != null && rBin != null);
    // Distance is measured between bin means, not between bin edges.
    return rBin.getMean() - lBin.getMean();
  }

  /**
   * Neighbours are looked up before the merge changes curBin's bounds. curBin must leave distances
   * before merge resets its distance to -1, since removal finds it by that distance.
   */
  private final void mergeAndUpdateDistance(Bin curBin, Bin addedBin) {
    // Merge the added bin with the current one
    Bin prevBin = bins.lower(curBin);
    Bin nextBin = bins.higher(curBin);
    if (nextBin != null) {
      distances.remove(curBin);
    }
    curBin.merge(addedBin);
    if (nextBin != null) {
      curBin.setDistanceToNextBin(computeDistance(curBin, nextBin));
      distances.add(curBin);
    }
    if (prevBin != null) {
      distances.remove(prevBin);
      prevBin.setDistanceToNextBin(computeDistance(prevBin, curBin));
      distances.add(prevBin);
    }
  }

  /**
   * prevBin is taken out of distances while its distance changes, because the distance is that
   * set's sort key. curBin joins distances even when it is last, as the single bin without a
   * distance.
   */
  private final void addAndUpdateDistance(Bin prevBin, Bin curBin) {
    // Create a new bin for the value and update distances
    Bin nextBin = bins.higher(curBin);
    if (prevBin != null) {
      distances.remove(prevBin);
      prevBin.setDistanceToNextBin(computeDistance(prevBin, curBin));
      distances.add(prevBin);
    }
    if (nextBin != null) {
      curBin.setDistanceToNextBin(computeDistance(curBin, nextBin));
    }
    bins.add(curBin);
    distances.add(curBin);
  }

  /**
   * Precondition: the other distribution has no more bins than this one's limit. Walks both bin
   * sets in ascending order and merges overlapping bins into this distribution's bins in place.
   * Bins of otherDistribution that overlap nothing go into the result as copies, so
   * otherDistribution is left as it was.
   */
  public void merge(NumericDistribution  otherDistribution) {
    assert (otherDistribution.getNumberOfBins() <= bins_maxsize);
    TreeSet<Bin> newBins = new TreeSet<Bin>();
    Iterator<Bin> it1 = bins.iterator();
    Iterator<Bin> it2 = otherDistribution.getBins().iterator();
    Bin bin1 = it1.hasNext() ? it1.next() : null;
    Bin bin2 = it2.hasNext() ? it2.next() : null;
    while (bin1 != null && bin2 != null) {
      if (bin1.getMax() < bin2.getMin()) {
        // bin1 < bin2
        newBins.add(bin1);
        bin1 = it1.hasNext() ? it1.next() : null;
      } else if (bin1.getMin() > bin2.getMax()) {
        // bin2 < bin1
        newBins.add(new Bin(bin2));
        bin2 = it2.hasNext() ? it2.next() : null;
      } else {
        // bin1 and bin2 overlap
        if (bin1.getMax() >= bin2.getMax()) {
          // bin1 ends after bin2 and may overlap further bins of the
          // other distribution
          bin1.merge(bin2);
          bin2 = it2.hasNext() ? it2.next() : null;
        } else {
          // bin2 will overlap several smaller bins in bins1
          bin1.merge(bin2);
          bin2 = it2.hasNext() ? it2.next() : null;
          Bin nextBin1 = it1.hasNext() ? it1.next() : null;
          // Absorb each following bin of either distribution that starts within bin1's widened
          // range.
          while (nextBin1 != null && nextBin1.getMin() <= bin1.getMax()
              || bin2 != null && bin2.getMin() <= bin1.getMax()) {
            if (nextBin1 != null && nextBin1.getMin() <= bin1.getMax()) {
              // nextBin1 is included in the new bin
              bin1.merge(nextBin1);
              nextBin1 = it1.hasNext() ? it1.next() : null;
            } else {
              bin1.merge(bin2);
              bin2 = it2.hasNext() ? it2.next() : null;
            }
          }
          if (nextBin1 == null) {
            // bin1 is definitively the latter bin to be added
            newBins.add(bin1);
            bin1 = null;
          } else {
            // bin1 is complete, continue with the first bin it does not cover
            newBins.add(bin1);
            bin1 = nextBin1;
          }
        }
      }
    }
    if (bin1 != null) {
      // bin1 and its remaining series are the latter added bins
      newBins.add(bin1);
      while (it1.hasNext()) {
        newBins.add(it1.next());
      }
    } else if (bin2 != null) {
      // bin2 and its remaining series are the latter added bins
      newBins.add(new Bin(bin2));
      while (it2.hasNext()) {
        newBins.add(new Bin(it2.next()));
      }
    }
    // Replace bins
    bins.clear();
    bins = newBins;

    // Recompute bin distances
    distances.clear();
    it1 = bins.iterator();
    Bin  prevBin1 = null;
    while(it1.hasNext()) {
      bin1 = it1.next();
      if (prevBin1 != null) {
        prevBin1.setDistanceToNextBin(computeDistance(prevBin1, bin1));
        distances.add(prevBin1);
      }
      prevBin1 = bin1;
    }
    // The last bin keeps distance -1.
    if (prevBin1 != null)
      distances.add(prevBin1);
    
    // Remove extra bins if necessary
    while (bins.size() > bins_maxsize) {
      Bin lBin = distances.pollFirst();
      Bin rBin = bins.higher(lBin);
      bins.remove(rBin);
      distances.remove(rBin);
      mergeAndUpdateDistance(lBin, rBin);
    }
    
    // Merge global stats
    globalStats.merge(otherDistribution.globalStats);
  }


  @Override
  protected Object clone() {
    // The sets are new and hold copies of the bins, so adding values to either instance leaves
    // the other as it was. Global stats are copied by merging them into an empty OnlineVariance.
    NumericDistribution clone = new NumericDistribution(bins_maxsize);
    for (Bin bin : bins) {
      Bin copy = new Bin(bin);
      clone.bins.add(copy);
      clone.distances.add(copy);
    }
    clone.globalStats = new OnlineVariance();
    clone.globalStats.merge(this.globalStats);
    return clone;
  }

  @Override
  public JSONArtifact toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    JSONArray jsonArr = new JSONArray();
    for (Bin bin : bins) {
      jsonArr.add(bin.toJSON());
    }
    json.put("bins", jsonArr);
    json.put("stats", globalStats.toJSON());
    return json;
  }

  @Override
  public void fromJSON(JSONArtifact json) throws JSONException {
    if (!(json instanceof JSONObject)) {
      throw new IllegalArgumentException(
          "Cannot deserialize a NumericDistribution from the following JSON:"
              + json);
    }
    bins.clear();
    distances.clear();
    Bin prevBin = null, curBin = null;
    JSONObject jsonObj = (JSONObject) json;
    JSONArray jsonArray = jsonObj.getJSONArray("bins");
    for (Object obj : jsonArray) {
      // Placeholder values, overwritten by Bin.fromJSON.
      curBin = new Bin(0d, 0);
      curBin.fromJSON((JSONObject) obj);
      bins.add(curBin);
      if (prevBin != null) {
        prevBin.setDistanceToNextBin(computeDistance(prevBin, curBin));
        distances.add(prevBin);
      }
      prevBin = curBin;
    }
    if (prevBin != null) {
      distances.add(prevBin);
    }
    globalStats = new OnlineVariance();
    globalStats.fromJSON(jsonObj.getJSONObject("stats"));
  }

  /**
   * Compares bins only. The bin limit and the global statistics are not part of equality.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NumericDistribution)) {
      return false;
    }
    NumericDistribution otherDist = (NumericDistribution) o;
    Iterator<Bin> it = bins.iterator();
    Iterator<Bin> otherIt = otherDist.getBins().iterator();
    while (it.hasNext() && otherIt.hasNext()) {
      Bin bin = it.next();
      Bin otherBin = otherIt.next();
      if (bin.getMin() != otherBin.getMin()
          || bin.getMean() != otherBin.getMean()
          || bin.getMax() != otherBin.getMax()
          || bin.getCount() != otherBin.getCount()) {
        return false;
      }
    }
    return !(it.hasNext() || otherIt.hasNext());
  }

  @Override
  public String toString() {
    StringBuffer txt = new StringBuffer();
    for (Bin bin : bins) {
      txt.append(bin.toString() + "\n");
    }
    return txt.toString();
  }

  @Override
  public double getMean() {
    return globalStats.getMean();
  }

  @Override
  public double getVariance() {
    // Population variance (M2 / N), not sample variance.
    return globalStats.getPopVariance();
  }

  @Override
  public double getStandardDeviation() {
    return Math.sqrt(globalStats.getPopVariance());
  }

  @Override
  public double getMax() {
    // Returns 0 for an empty distribution, not NaN.
    return bins.size() > 0 ? bins.last().getMax() : 0;
  }

  @Override
  public double getMin() {
    return bins.size() > 0 ? bins.first().getMin() : 0;
  }

  @Override
  public long getN() {
    return globalStats.getCount();
  }

  @Override
  public double getSum() {
    // Derived from mean and count, so it carries the mean's rounding.
    return globalStats.getMean() * globalStats.getCount();
  }

  /**
   * Running count, mean and M2 (sum of squared deviations from the mean) of all added values,
   * independent of binning.
   */
  public static class OnlineVariance implements JSONSerializable {
    private static final long serialVersionUID = 2914L;

    private long              cnt;
    private double            mean = 0d;
    private double            M2;

    public OnlineVariance() {
      cnt = 0;
      M2 = 0d;
    }

    // Welford online algorithm for computing variances
    public void addValue(double val, long count) {
      double delta;
      for (int i = 0; i < count; i++) {
        cnt++;
        delta = val - mean;
        mean += delta / cnt;
        M2 += delta * (val - mean);
      }
    }

    /**
     * Example: {1,3} has N 2, sum 4, M2 2, so its sum of squares is 2 + 16/2 = 10; {5} gives 25.
     * The combined mean is 9/3 = 3 and M2 is 35 - 81/3 = 8, which matches (1-3)^2 + (3-3)^2 +
     * (5-3)^2.
     */
    public void merge(OnlineVariance otherStats) {
      // Merge two Welford online variance objects through their sums
      // and sums of squares
      if (cnt + otherStats.cnt > 0) {
        long Nt = this.cnt;
        long No = otherStats.cnt;
        double sumt = this.mean * Nt;
        double sumo = otherStats.mean * No;
        // Recovers the raw sum of squares as M2 + sum^2/N.
        double ssqt = Nt > 0 ? this.M2 + sumt * sumt / Nt : 0;
        double ssqo = No > 0 ? otherStats.M2 + sumo * sumo / No : 0;
        mean = (sumt + sumo) / (Nt + No);
        M2 = ssqt + ssqo - (sumt + sumo) * (sumt + sumo) / (Nt + No);
      } else {
        mean = M2 = 0;
      }
      cnt += otherStats.cnt;
    }

    public long getCount() {
      return cnt;
    }

    public double getMean() {
      return mean;
    }

    public double getPopVariance() {
      return cnt > 0 ? M2 / cnt : 0.0d;
    }
    
    public double getSampVariance() {
      return cnt > 1 ? M2 / (cnt-1) : 0.0d;
    }
    
    /**
     * Stores population variance rather than M2; fromJSON multiplies it back by count. Infinite
     * values are omitted.
     */
    @Override
    public JSONArtifact toJSON() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("count", cnt);
      if (!Double.isInfinite(mean)) {
        json.put("mean", this.getMean());
      }
      if (!Double.isInfinite(M2)) {
        json.put("variance", this.getPopVariance());
      }
      return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
      if (!(json instanceof JSONObject)) {
        throw new IllegalArgumentException(
            "Cannot deserialize a NumericDistribution.OnlineVariance from the following JSON:"
                + json);
      }
      JSONObject jsonObj = (JSONObject) json;
      cnt = jsonObj.getLong("count");
      if (jsonObj.containsKey("mean") && jsonObj.get("mean") != null) {
        mean = jsonObj.getDouble("mean");
      } else {
        // A missing mean or variance becomes +infinity, which toJSON omits again, so the absence
        // survives a round trip.
        mean = Double.POSITIVE_INFINITY;
      }
      if (jsonObj.containsKey("variance") && jsonObj.get("variance") != null) {
        M2 = jsonObj.getDouble("variance") * cnt;
      } else {
        M2 = Double.POSITIVE_INFINITY;
      }
    }

    @Override
    public String toString() {
      return this.cnt + "*(" + this.mean + "), var=" + this.getPopVariance();
    }

  }



}
