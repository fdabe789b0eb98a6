/*
 * Summarizes how a numeric column Y depends on a string column X. For each distinct X value it
 * keeps a running mean and variance of Y, along with overall Y statistics and a count of pairs
 * that have a null. The constructor decides from the X column analysis whether per-value
 * statistics are worth gathering. addValues and merge feed data, and reduceNumberOfValues keeps
 * the most frequent X values and folds the rest into one shared group. computeSummary must run
 * before outlierProbability, because it sets the spread factor delta and the eta correlation that
 * the later queries use.
 */
package com.ibm.infosphere.dataquality.correlations;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.NumericDistribution.OnlineVariance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Bivariate statistics for string and numeric columns
 *
 */
public class StringNumericBivariateStatistics implements Serializable, BivariateStatistics {
    private static final long serialVersionUID = 191429221920120L;
	/**
	 * Cap on tracked X values; the map may grow to twice this before being trimmed back.
	 */
	private static final int maxStringValues = 200;
    private static final double maxNullsPerc = 0.3;
    private static final double maxOthersPerc = 0.3;
    /**
     * A value counts as well populated when it has at least this many pairs, and such values must
     * cover minExpectedPerc of all complete pairs.
     */
    private static final long minExpectedFrequency = 5L;
    private static final double minExpectedPerc = 0.8;
    /**
     * Y statistics per retained X value; null once gathering has been switched off.
     */
    private Map<String,OnlineVariance> statsXY;
    private OnlineVariance statsY;
    /**
     * Y statistics for all X values trimmed out of statsXY; also used for X values never seen.
     */
    private OnlineVariance otherX;
    /**
     * Weight of pairs where X or Y is null; these never reach statsY.
     */
    private long nullXY;
    /**
     * Once false, statsXY and otherX are not used again, and merge keeps it false if either side
     * is false.
     */
    private boolean gatherStatistics = true;
    private double correlationFactor;
    /**
     * Set only by computeDelta; scales each group's standard deviation in outlierProbability.
     */
    private double delta;
    
    /**
     * Pairs an X value with its Y statistics so values can be ranked by pair count.
     */
    public static class FrequencyOfX implements Serializable, Comparable<FrequencyOfX> {
        private static final long serialVersionUID = 61851724L;
		String value;
        OnlineVariance stats;
        
        public FrequencyOfX(String valX, OnlineVariance stats) {
            this.value = valX;
            this.stats = stats;
        }
        
        public String getValue() {
            return value;
        }
        
        public OnlineVariance getStatistics() {
            return stats;
        }
                
        /**
         * Equal values compare as 0; otherwise a count less than or equal to the other's gives -1,
         * so distinct values with equal counts never collapse into one entry of a TreeSet.
         */
        @Override
        public int compareTo(FrequencyOfX other) {
            if (value.equals(other.getValue())) {
                return 0;
            }
            else if (stats.getCount() <= other.getStatistics().getCount()) {
                return -1;
            }
            
            return 1;
        }
    }
    
    
    
    /**
     * Create bivariate statistics between a string column X and a numeric column Y
     * @param resX results of the analysis of string column X
     * @param resY results of the analysis of numeric column Y
     */
    public StringNumericBivariateStatistics(ColumnAnalysisResults resX, ColumnAnalysisResults resY) {
        // When resX is null no check is made and gathering stays on with the default map capacity.
        if (resX != null) {
            long d = resX.getNumberOfDistinctValues();
            if (d > maxStringValues) {
                // N is the number of non-null, non-empty X values; if it is zero, the double
                // division below is infinite and disables gathering.
                long N = resX.getTotalNumberOfValues() - resX.getNumberOfEmptyValues() - resX.getNumberOfNullValues();
                // stop analysis if other values (beyond the most frequent) are more than a given percentage of X values (nonnull and nonempty)
                if ((double)(d - maxStringValues) / (N) >= maxOthersPerc) {
                    gatherStatistics = false;
                }
                // stop analysis if other values (beyond the most frequent) are more than a given percentage of X values (nonnull and nonempty)
                // method 2
                else if ((double)(N - (maxStringValues * resX.getMaximumDistinctValueFrequency())) / N >= maxOthersPerc) {
                    gatherStatistics = false;
                }
            }
        }
        
        if (gatherStatistics) {
            // Sizes the map to the distinct count when it is at most 200, else to 200.
            int nX = resX != null && resX.getNumberOfDistinctValues() <= (long)maxStringValues? (int)resX.getNumberOfDistinctValues(): maxStringValues;
            this.statsXY = new HashMap<String, OnlineVariance>(nX);
            this.otherX = new OnlineVariance();
        }
        
        this.statsY = new OnlineVariance();
        this.nullXY = 0;
        this.correlationFactor = 0.0;
    }
    
    @Override
    public void addValues(Object valX, Object valY, long cnt) {
        // Incomplete pairs only add to nullXY, so statsY counts complete pairs only.
        if (valX == null || valY == null) {
            this.nullXY += cnt;
        }
        else {
            assert valX.getClass() == String.class && valY.getClass() == Double.class;
            String strX = (String)valX;
            double dblY = (double)(Double)valY;
            
            this.statsY.addValue(dblY, cnt);
            
            if (this.gatherStatistics) {
                if (!this.statsXY.containsKey(strX)) {
                    this.statsXY.put(strX, new OnlineVariance());
                }
                this.statsXY.get(strX).addValue(dblY, cnt);
                
                // Trimming waits until 400 entries, so it does not run on every new value.
                if (this.statsXY.size() >= 2*maxStringValues) {
                    this.reduceNumberOfValues();
                }
            }
            
            // Any new data invalidates the last result until computeSummary runs again.
            this.correlationFactor = 0.0;
        }
    }

    @Override
    public final void merge(BivariateStatistics otherStatistics) {
        assert otherStatistics.getClass() == StringNumericBivariateStatistics.class;
        
        StringNumericBivariateStatistics otherStats = (StringNumericBivariateStatistics)otherStatistics;
        
        // If either side had stopped gathering, the merged result stops too.
        this.gatherStatistics &= otherStats.gatherStatistics;
        if (this.gatherStatistics) {
            for (String valX: otherStats.statsXY.keySet()) {
                if (this.statsXY.containsKey(valX)) {
                    this.statsXY.get(valX).merge(otherStats.statsXY.get(valX));
                }
                else {
                    // The other instance's statistics object is inserted as is, so both instances
                    // then hold the same object.
                    this.statsXY.put(valX, otherStats.statsXY.get(valX));
                }
            }
            this.otherX.merge(otherStats.otherX);
            
            if (this.statsXY.size() >= 2*maxStringValues) {
                this.reduceNumberOfValues();
            }
        }
        
        this.statsY.merge(otherStats.statsY);
        this.nullXY += otherStats.nullXY;
    }

    @Override
    public final void computeSummary(double threshold) {
        if (this.gatherStatistics) {
            // Trims first so that otherX holds the tail before coverage is checked; trimming may
            // itself turn gathering off.
            this.reduceNumberOfValues();
            this.correlationFactor = 0.0;
            // Delta is computed before the early returns below, so outlier scoring can still use
            // it when the correlation stays 0.
            this.delta = this.computeDelta(threshold);
            if (!this.gatherStatistics) {
                return;
            }

            // stop analysis if pairs with a null value are more than a given percentage of all pairs
            if ((double)this.nullXY / (this.nullXY + this.statsY.getCount()) >= maxNullsPerc) {
                return;
            }

            // Sums the pair counts of X values seen at least 5 times; the otherX group is not
            // counted.
            long numFreq5 = 0;
            for (String valX: this.statsXY.keySet()) {
                if (this.statsXY.get(valX).getCount() >= minExpectedFrequency) {
                    numFreq5 += this.statsXY.get(valX).getCount();
                }
            }
            // stop analysis if values of X with frequency >= 5 cover less than a given percentage of rows
            if (this.statsY.getCount() <= 0 || ((double)numFreq5 / this.statsY.getCount()) < minExpectedPerc) {
                return;
            }
            
            this.correlationFactor = this.computeETACorrelation();
        }
    }
        
    @Override
    public double getCorrelation() {
        return this.correlationFactor;
    }

    @Override
    public String getFormula(String nameX, String nameY, boolean withDetails) {
        String formula = "";
        
        if (this.gatherStatistics) {
            // The bracket gives the number of groups, with otherX counted as one group when it is
            // non-empty, e.g. "Y=f(X[1;201])".
            formula += nameY + "=f(" + nameX + "[1;" + (this.statsXY.size() + (this.otherX.getCount()>0? 1: 0)) + "])";
            if (withDetails) {
                formula += "\n   " + nameY + "~" + format(this.statsY.getMean()) + " +/- " + format(Math.sqrt(this.statsY.getSampVariance()));
                for (String valX: this.statsXY.keySet()) {
                    formula += "\n   " + nameX + "=" + valX + " => " + nameY + "~" + format(this.statsXY.get(valX).getMean()) + " +/- " + format(Math.sqrt(this.statsXY.get(valX).getSampVariance()));
                }
            }
        }
        
        return formula;
    }

    @Override
    public double outlierProbability(Object valX, Object valY) {
        // Without group statistics, or with a null in the pair, the pair is never treated as an
        // outlier.
        if (!this.gatherStatistics || valX == null || valY == null) {
            return 0.0;
        }
        assert valX.getClass() == String.class && valY.getClass() == Double.class;
        String x = (String)valX;
        double y = (double)(Double)valY;
        
        // X values that are not retained are judged against the pooled tail group.
        OnlineVariance stats = this.otherX;
        if (this.statsXY.containsKey(x)) {
            stats = this.statsXY.get(x);
        }
        
        double mean = stats.getMean();
        double stddev = Math.sqrt(stats.getSampVariance());
        double prob = 0.0;
        // A zero spread, or one that is not a positive number, yields probability 0.
        if (stddev > 0) {
            NormalDistribution norm = new NormalDistribution(mean, this.delta * stddev);
            if (y < mean) {
                // Divides the normal mass between y and the mean by the half mass (0.5) on that
                // side. With delta≈1.96 and y one scaled deviation above the mean, the result is
                // 0.3413/0.5≈0.683.
                prob = norm.probability(y, mean) / norm.cumulativeProbability(mean);
            }
            else if (y > mean) {
                prob = norm.probability(mean, y) / (1 - norm.cumulativeProbability(mean));
            }
            if (prob > 1.0) {
                return 1.0;
            }
        }
        
        return prob;
    }

    @Override
    public final String outlierExplanation(String nameX, String nameY, Object valX, Object valY) {
        assert valX.getClass() == String.class && valY.getClass() == Double.class;
        
        String formula = "";
        
        if (this.gatherStatistics) {
            // Gives both directions: the X whose group mean is closest to valY, and the mean and
            // deviation expected for valX.
            formula += "expected: (" + nameY + "=" + valY + " => " + nameX + "=" + getCorrelatedX((double)(Double)valY) + ") OR (" + nameX + "=" + valX + " => " + nameY + "~";
            if (this.statsXY.containsKey(valX)) {
                formula += this.statsXY.get(valX).getMean() + " +/- " + Math.sqrt(this.statsXY.get(valX).getSampVariance());
            }
            else {
                formula += this.otherX.getMean() + " +/- " + Math.sqrt(this.otherX.getSampVariance());
            }
            formula += ")"; 
        }
        
        return formula;
    }
    
    @Override
    public String toString() {
        return this.getFormula("X", "Y", false);
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringNumericBivariateStatistics)) {
            return false;
        }
        
        StringNumericBivariateStatistics otherStats = (StringNumericBivariateStatistics)o;
        // Instances differ when exactly one of them still gathers per-value statistics.
        if ((this.gatherStatistics && !otherStats.gatherStatistics) || (!this.gatherStatistics && otherStats.gatherStatistics)) {
            return false;
        }
        
        if (this.gatherStatistics) {
            if (this.statsXY.size() != otherStats.statsXY.size() || !this.statsY.equals(otherStats.statsY)) {
                return false;
            }

            for (String valX: this.statsXY.keySet()) {
                if (!otherStats.statsXY.containsKey(valX) || !this.statsXY.get(valX).equals(otherStats.statsXY.get(valX))) {
                    return false;
                }
            }
            
            if (!this.otherX.equals(otherStats.otherX)) {
                return false;
            }
        }
        
        if (!this.statsY.equals(otherStats.statsY) || this.nullXY != otherStats.nullXY) {
            return false;
        }
        
        return true;
    }

    
    /**
     * Keeps the 200 values with the most pairs and merges all others into otherX, then gives up
     * when that tail is too large.
     */
    private void reduceNumberOfValues() {
        assert(this.gatherStatistics);
        
        // With 200 or fewer entries nothing is merged, so otherX is unchanged.
        if (this.statsXY.size() > maxStringValues) {
            // put into a sorted container
            TreeSet<FrequencyOfX> frequentIndices = new TreeSet<FrequencyOfX>();
            for (String valX: this.statsXY.keySet()) {
                frequentIndices.add(new FrequencyOfX(valX, this.statsXY.get(valX)));
            }
            
            // rebuild statsXY
            this.statsXY.clear();
            
            // reduce number of values of X
            Iterator<FrequencyOfX> it = frequentIndices.descendingIterator();
            int x = 0;
            // The descending iterator visits the highest counts first, so the first 200 visited
            // are kept.
            while (it.hasNext()) {
                FrequencyOfX frequentX = it.next();
                if (x < maxStringValues) {
                    this.statsXY.put(frequentX.getValue(), frequentX.getStatistics());
                }
                else {
                    this.otherX.merge(frequentX.getStatistics());
                }
                x++;
            }
            
            // stop analysis if other values are more than a given percentage of X
            if (this.statsY.getCount() > 0 && ((double)this.otherX.getCount() / this.statsY.getCount()) >= maxOthersPerc) {
                this.statsXY.clear();
                this.statsXY = null;
                this.otherX = null;
                this.gatherStatistics = false;
            }
        }
    }
    
    /**
     * Returns null when there are no groups or gathering is off.
     */
    private String getCorrelatedX(double valY) {
        String bestX = null;
        if (this.gatherStatistics) {
            double bestY = 0.0;
            for (String valX: this.statsXY.keySet()) {
                double mean = this.statsXY.get(valX).getMean();
                // The bestX null check ensures the first group is taken whatever bestY's starting
                // value.
                if (bestX == null || Math.abs(valY - mean) < Math.abs(valY - bestY)) {
                    bestX = valX;
                    bestY = mean;
                }
            }
        }
        return bestX;
    }
    
    /**
     * Computes eta, the correlation ratio, from the within-group sum of squares over the total sum
     * of squares.
     */
    private final double computeETACorrelation() {
        if (!this.gatherStatistics || this.statsY.getCount() <= 0 || !(this.statsY.getPopVariance() > 0)) {
            return 0.0;
        }
        
        // here we use unbiased mean squared deviation
        double eta = 0.0;
        // Each (n-1)·sample variance equals the group's sum of squared deviations; groups of one
        // contribute nothing.
        for (OnlineVariance varY: this.statsXY.values()) {
            if (varY.getCount() > 1 && varY.getSampVariance() > 0) {
                eta += (varY.getCount() - 1) * varY.getSampVariance();
            }
        }
        // The tail group counts as one more group.
        if (this.otherX.getCount() > 0) {
            eta += (this.otherX.getCount() - 1) * this.otherX.getSampVariance();
        }
        
        // The total sum of squares is N times the population variance. For example N=10, variance
        // 4 gives 40, and a within-group sum of 10 gives sqrt(1-0.25)≈0.866.
        eta /= this.statsY.getCount() * this.statsY.getPopVariance();
        // 1 - eta = R^2
        return Math.sqrt(1 - eta);
    }
    
    
    private String format(double val) {
        // For 0 the log is -Infinity and the cast gives the smallest int, which prints "0.0"; for
        // negative values the log is NaN, which casts to 0 and takes the rounding branch.
        int exponent = (int)Math.floor(Math.log10(val));
        if (exponent >= 0 && exponent <= 2) {
            return ""+((double)Math.round(val*1000.0)/1000.0);
        }
        if (exponent >= -2 && exponent < 0) {
            return ""+(double)Math.round(val*1000.0)/1000.0;
        }
        // Magnitudes below 1E-12 print as zero.
        if (exponent <= -13) {
            return "0.0";
        }
        // Scales to a mantissa in [1,10). For example 12345 has exponent 4, becomes 1.2345, and
        // prints "1.235E4".
        val *= Math.pow(10, -exponent);
        return ""+(double)Math.round(val*1000.0)/1000.0+"E"+exponent;
    }
    
    /**
     * Returns the two-sided standard normal quantile for threshold, e.g. 0.95 gives the 0.975
     * quantile ≈1.96.
     */
    private double computeDelta(double threshold) {
        NormalDistribution norm = new NormalDistribution(0, 1);
        double threshold_total = 0.5 + 0.5 * threshold;
        return norm.inverseCumulativeProbability(threshold_total);
    }
}
