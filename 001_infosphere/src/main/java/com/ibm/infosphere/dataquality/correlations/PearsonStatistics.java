package com.ibm.infosphere.dataquality.correlations;

import java.io.Serializable;

/**
 * represents the bivariate statistics of 2 numeric variables x/y 
 */
public class PearsonStatistics implements Serializable {

    private static final long serialVersionUID = 1651181915141920120l;
    
    /**
     * The count and five sums determine the Pearson correlation and the least-squares line, and
     * make merge and removal simple addition and subtraction.
     */
    private long   cntXY;
    
    private double sumX;
    private double ssqX;
    
    private double sumY;
    private double ssqY;
    
    private double sumXY;
        
    /**
     * constructor for new empty instance
     */
    public PearsonStatistics() {
        cntXY = 0;
        
        sumX = 0;
        ssqX = 0;
        
        sumY = 0;
        ssqY = 0;
        
        sumXY = 0;
    }

    /**
     * copy constructor
     * @param stats source to be copied
     */
    public PearsonStatistics(PearsonStatistics stats) {
        // Independent copy: callers remove cells from copies while the source stays intact.
        cntXY = stats.getCount();
        
        sumX = stats.getSumX();
        ssqX = stats.getSumOfSquareX();
        sumY = stats.getSumY();
        ssqY = stats.getSumOfSquareY();
        sumXY = stats.getSumXY();
    }

    /**
     * returns the count of 2-dimensional samples
     * @return the count of 2-dimensional samples
     */
    public long getCount() {
        return cntXY;
    }

    /**
     * returns the sum of X-values
     * @return the sum of X-values
     */
    public double getSumX() {
        return sumX;
    }

    /**
     * returns the sum of squared X-values
     * @return the sum of squared X-values
     */
    public double getSumOfSquareX() {
        return ssqX;
    }

    /**
     * returns the sum of Y-values
     * @return the sum of Y-values
     */
    public double getSumY() {
        return sumY;
    }

    /**
     * returns the sum of squared Y-values
     * @return the sum of squared Y-values
     */
    public double getSumOfSquareY() {
        return ssqY;
    }

    /**
     * returns the sum of xy-products
     * @return the sum of xy-products
     */
    public double getSumXY() {
        return sumXY;
    }
    
    /**
     * adds a single bin value combination
     * @param valX x-value
     * @param valY y-value
     * @param cnt value occurrences
     */
    public void addValues(double valX, double valY, long cnt) {
        // Each value is weighted by cnt. For example, (2, 3) with cnt 4 adds 8 to sumX, 16 to
        // ssqX, 12 to sumY, 36 to ssqY and 24 to sumXY.
        cntXY += cnt;
        
        sumX += valX * cnt;
        ssqX += valX * valX * cnt;

        sumY += valY * cnt;
        ssqY += valY * valY * cnt;

        sumXY += valX * valY * cnt;
    }
    
    /**
     * merges current bivariate bin combination with an other 
     * bivariate bin combination based on a different data portion 
     * @param otherStats the other bivariate bin combination
     */
    public void merge(PearsonStatistics otherStats) {
        
        // merge global statistics
        cntXY += otherStats.cntXY;
        
        sumX += otherStats.sumX;
        ssqX += otherStats.ssqX;

        sumY += otherStats.sumY;
        ssqY += otherStats.ssqY;

        sumXY += otherStats.sumXY;
    }

    /**
     * removes the given statistics from the current statistics
     * @param stats the given statistics
     */
    public void removeStatistics(PearsonStatistics stats) {
        
        // decrement global statistics by given stats
        cntXY -= stats.getCount();
        
        // Removal only undoes sums added earlier. Floating-point rounding can leave small
        // residues, so spread terms derived from the result may come out slightly off or
        // non-positive.
        sumX -= stats.getSumX();
        ssqX -= stats.getSumOfSquareX();

        sumY -= stats.getSumY();
        ssqY -= stats.getSumOfSquareY();

        sumXY -= stats.getSumXY();
    }

    @Override
    public String toString() {
        return (cntXY+"*[X:"+sumX+"/"+ssqX + "][Y:" + sumY + "/" + ssqY +"]:" + sumXY);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof PearsonStatistics)) return false;
        PearsonStatistics otherStats = (PearsonStatistics)o;
        // Exact comparison of all six fields; sums built in a different order can differ in the
        // last bits.
        if(cntXY != otherStats.cntXY 
                || sumX != otherStats.sumX
                || sumY != otherStats.sumY
                || sumXY != otherStats.sumXY
                || ssqX != otherStats.ssqX
                || ssqY != otherStats.ssqY) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals.
        long bits = cntXY;
        bits = 31 * bits + Double.doubleToLongBits(sumX + 0.0);
        bits = 31 * bits + Double.doubleToLongBits(sumY + 0.0);
        bits = 31 * bits + Double.doubleToLongBits(sumXY + 0.0);
        bits = 31 * bits + Double.doubleToLongBits(ssqX + 0.0);
        bits = 31 * bits + Double.doubleToLongBits(ssqY + 0.0);
        return (int)(bits ^ (bits >>> 32));
    }

}
