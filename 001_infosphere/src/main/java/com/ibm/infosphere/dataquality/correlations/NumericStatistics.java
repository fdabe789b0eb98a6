package com.ibm.infosphere.dataquality.correlations;

import java.io.Serializable;

/**
 * represents the singular statistics of a numeric variable  
 */
public class NumericStatistics implements Serializable {

    private static final long serialVersionUID = 1421131920120l;
    
    /**
     * Count, sum and sum of squares suffice to rebuild mean and variance, and to merge or remove
     * by plain addition.
     */
    private long   cntX;
    private double sumX;
    private double ssqX;
        
    /**
     * constructor for new empty instance
     */
    public NumericStatistics() {
        cntX = 0;
        sumX = 0;
        ssqX = 0;
    }

    /**
     * copy constructor
     * @param stats source to be copied
     */
    public NumericStatistics(NumericStatistics stats) {
        // Copies the three sums, so the copy evolves independently.
        cntX = stats.getCount();
        sumX = stats.getSumX();
        ssqX = stats.getSumOfSquareX();
    }

    /**
     * returns the count of samples
     * @return the count of samples
     */
    public long getCount() {
        return cntX;
    }

    /**
     * returns the sum of values
     * @return the sum of values
     */
    public double getSumX() {
        return sumX;
    }

    /**
     * returns the sum of squared values
     * @return the sum of squared values
     */
    public double getSumOfSquareX() {
        return ssqX;
    }

    /**
     * adds a single bin value
     * @param valX value
     * @param cnt value occurrences
     */
    public void addValues(double valX, long cnt) {
        cntX += cnt;
        sumX += valX * cnt;
        ssqX += valX * valX * cnt;
    }
    
    /**
     * merges current single bin statistics with an other single bin combination 
     * @param otherStats the other single bin statistics
     */
    public void merge(NumericStatistics otherStats) {
        
        // merge global statistics
        cntX += otherStats.cntX;
        sumX += otherStats.sumX;
        ssqX += otherStats.ssqX;
    }
    
    /**
     * removes the given statistics from the current statistics
     * @param stats the given statistics
     */
    public void removeStatistics(NumericStatistics stats) {
        
        // decrement global statistics by given stats
        cntX -= stats.getCount();
        // Only meaningful when the given statistics were added to this one before; otherwise
        // counts and sums can go negative.
        sumX -= stats.getSumX();
        ssqX -= stats.getSumOfSquareX();
    }
    
    @Override
    public String toString() {
        return (cntX+"*["+sumX+"/"+ssqX + "]");
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof NumericStatistics)) return false;
        NumericStatistics otherStats = (NumericStatistics)o;
        // Exact double comparison, so equal data merged in a different order may compare unequal.
        if(
            cntX != otherStats.cntX ||
                sumX != otherStats.sumX ||
                ssqX != otherStats.ssqX) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals
        long bits = Double.doubleToLongBits(sumX + 0.0) * 31 + Double.doubleToLongBits(ssqX + 0.0);
        bits = bits * 31 + cntX;
        return (int)(bits ^ (bits >>> 32));
    }

}
