package com.ibm.infosphere.dataquality.correlations;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.NumericDistribution;
import com.ibm.infosphere.dataquality.outliers.NumericDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * represents the bivariate / correlation statistics of a numeric and a numeric variable  
 */
public class NumericNumericBivariateStatistics implements Serializable, BivariateStatistics {
    /**
     * Accumulates global sums plus one PearsonStatistics per non-empty (x bin, y bin) cell.
     * computeSummary then fits y = alpha + beta*x, possibly with some cells left out, and outlier
     * scores are measured against that line.
     */
    public final static Logger LOGGER = LoggerFactory.getLogger(NumericNumericBivariateStatistics.class); 

    private static final long serialVersionUID = 141429221920120l;

    /**
     * Outlier share handed to NumericDomain when marking X and Y bins as outlier bins.
     */
    private static final double maxOutliersPerc = 0.05;
    /**
     * Fitting is skipped once null pairs reach this share of all pairs. For example, 30 nulls
     * against 70 pairs gives 0.3 and skips.
     */
    private static final double maxNullsPerc = 0.3;
    
    /**
     * Chooses the outlier pass in computeSummary: the SRES pass when true, the bin-outlier pass
     * when false.
     */
    private static final boolean enableSRES = false;
    /**
     * A cell is dropped only when its SRES is strictly greater, so the fallback of 3 used for hat
     * values >= 1 never drops a cell.
     */
    private static final double deltaSRES = 3;   // maximum allowed SRES value 
        
    private NumericDistribution distX;
    private NumericDistribution distY;
        
    /**
     * Only cells that received values get an entry. The map is null when either column lacks a
     * numeric distribution, and every cell-based step is then skipped.
     */
    private Map<Integer,PearsonStatistics> statsXY;    // maps indexX*nY+indexY to statistics
    
    private PearsonStatistics stats;                   // global statistics

    private transient Set<Integer> outlierCells;       // cells left out by the last outlier pass
            
    /**
     * Weighted count of pairs where at least one value was null. These pairs never enter stats.
     */
    private long nullXY;

    /*
     * fitting results
     */
    private double correlationFactor;    // current correlation factor

    private double alpha;                // intercept of current formula   (y = alpha + beta * x)
    private double beta;                 // slope of current formula

    private double delta;                // normal quantile for the quality threshold, scales the allowed error
    
    private double errorX;               // error for approximation of x
    private double errorY;               // error for approximation of y
    
    /*
     * intermediate sums of the SRES computation
     */
    double meansqDiffXcalcX;
    double meansqDiffYcalcY;
    double ssqDiffXmeanX;
    double ssqDiffYmeanY;
    
    /**
     * constructor for new empty instance
     * @param resX column analysis + distribution of single column
     * @param resY column analysis + distribution of single column
     */
    public NumericNumericBivariateStatistics(ColumnAnalysisResults resX, ColumnAnalysisResults resY) {

        distX = resX!=null ? resX.getNumericStatistics() : null;
        distY = resY!=null ? resY.getNumericStatistics() : null;
        if (distX != null && distY != null) {
            int nX = distX.getNumberOfBins();
            int nY = distY.getNumberOfBins();
            // This is initial capacity only; the map grows with the non-empty cells, up to nX*nY.
            statsXY = new HashMap<Integer,PearsonStatistics>(nX+nY); 
        } else {
            statsXY = null;
        }
        stats = new PearsonStatistics();
        
        nullXY = 0l;

        correlationFactor = 0.0d;
        alpha = 0.0d;
        beta = 0.0d;
        delta = 0.0d;
        errorX = 0.0d;
        errorY = 0.0d;
        
        meansqDiffXcalcX = 0.0d;
        meansqDiffYcalcY = 0.0d;
        ssqDiffXmeanX = 0.0d;
        ssqDiffYmeanY = 0.0d;
    }
            
    
    /**
     * adds a single column/column value of this bivariate combination
     * @param valX first column value
     * @param valY second column value
     * @param cnt column value occurrences
     */
    @Override
    public void addValues(Object valX, Object valY, long cnt) {
         if (valX != null && valY != null) {
             assert(valX.getClass() == Double.class && valY.getClass() == Double.class);
             double x = (Double)valX;
             double y = (Double)valY;
             
             stats.addValues(x, y, cnt);
               
             // The index is -1 when either distribution is missing, and the pair then counts only
             // toward the global statistics.
             int idx = getIndexXY(x, y);
             if (idx >= 0) {
                 if( ! statsXY.containsKey(idx) ) {
                     statsXY.put(idx, new PearsonStatistics());
                 }
                 statsXY.get(idx).addValues(x, y, cnt);
             }
             
             // invalidate fitting results
             correlationFactor = 0.0d;

         } else {
             // store count of null entries
             nullXY += cnt;
         }
    }
    
    
    /**
     * merges current bivariate combination with an other 
     * bivariate combination based on a different data portion 
     * @param otherStatistics the other bivariate combination
     */
    @Override
    public final void merge(BivariateStatistics otherStatistics) {
        assert(otherStatistics.getClass() == NumericNumericBivariateStatistics.class);
        NumericNumericBivariateStatistics otherStats = (NumericNumericBivariateStatistics)otherStatistics;
        assert( (distX==null && otherStats.distX==null) || distX.equals(otherStats.distX) );
        assert( (distY==null && otherStats.distY==null) || distY.equals(otherStats.distY) );
        
        // merge global statistics
        stats.merge(otherStats.stats);
        
        // merge null counts
        nullXY += otherStats.nullXY;        
        
        // statsXY is null when either distribution is missing, so per-cell merging needs both
        // present.
        if (distX != null && distY != null) {
            
            // merge XY statistics
            for (int i : otherStats.statsXY.keySet()) {
                if(statsXY.containsKey(i)) {
                    statsXY.get(i).merge(otherStats.statsXY.get(i));
                } else {
                    // Stores the other instance's cell object itself. Both instances then share
                    // it, so later merges into this cell also change the other's.
                    statsXY.put(i, otherStats.statsXY.get(i));
                }
            }
        } 
    }
    
    
    /**
     * computes summary values for this bivariate combination after all 
     * bivariate combination instances have been merged 
     * @param threshold quality threshold [0.0..1.0]
     */
    @Override
    public final void computeSummary(double threshold) {
        // get delta threshold
        correlationFactor = 0.0d;
        // delta is the two-sided normal quantile for threshold; 0.95 gives the 0.975 quantile,
        // about 1.96.
        delta  = computeDelta(threshold);        
        errorX = 0.0d;
        errorY = 0.0d;
        
        // skip fitting if dataset has too many null values
        if ((double)nullXY/(nullXY + stats.getCount()) >=  maxNullsPerc) {
            // Leaves the correlation and both errors at 0.
            return;
        }
        
        // try to fit formula (using whole dataset)
        PearsonStatistics bestStatistics = stats;
        correlationFactor = computeCorrelation(bestStatistics);
        computeLinearCoefficients(bestStatistics);
                
        
        if (enableSRES) {
            // try to improve fit by removing outliers from whole distribution domain
            if (statsXY != null && Math.abs(correlationFactor)<1.0d) {
                PearsonStatistics statisticsWithoutOutliers = null;
                double outlierCorrelation = 0.0d;
                statisticsWithoutOutliers = getStatisticsWithoutSRESOutliers();
                // Scaling by the kept share penalizes dropping pairs: r = 0.9 on 900 of 1000 pairs
                // scores 0.81.
                outlierCorrelation = computeCorrelation(statisticsWithoutOutliers) * statisticsWithoutOutliers.getCount() / stats.getCount();
                
                // if new fit improved, remember the new fit with outlier cells removed
                if (Math.abs(outlierCorrelation) > Math.abs(correlationFactor)) {
                    bestStatistics = statisticsWithoutOutliers;
                    correlationFactor = outlierCorrelation;
                    computeLinearCoefficients(statisticsWithoutOutliers);
                }
            }
        } else {
            // try to improve fit by removing xy outliers from within column domain
            if (statsXY != null && Math.abs(correlationFactor)<1.0d) {
                PearsonStatistics statisticsWithoutOutliers = null;
                double outlierCorrelation = 0.0d;
                statisticsWithoutOutliers = getStatisticsWithoutXYOutliers();
                // Same scaling by the kept share as in the SRES branch.
                outlierCorrelation = computeCorrelation(statisticsWithoutOutliers) * statisticsWithoutOutliers.getCount() / stats.getCount();
                
                // if new fit improved, remember the new fit with outlier cells removed
                if (Math.abs(outlierCorrelation) > Math.abs(correlationFactor)) {
                    bestStatistics = statisticsWithoutOutliers;
                    correlationFactor = outlierCorrelation;
                    computeLinearCoefficients(statisticsWithoutOutliers);
                }
            }
        }
                
        // try to improve fit by removing approximate outlier combinations (xy statistics cells)
        // algorithm:
        //   - iterate over all non-empty cells 
        //       - remove "stats+cell" from statistics
        //       - update fit and remember best fit found
        if (statsXY != null && Math.abs(correlationFactor)<1.0d) {
            PearsonStatistics optimizedStatistics = null;
            // Starts at the current score, so only strictly better subsets replace it.
            double optimizedCorrelation = correlationFactor;
            
            // store remaining cell indexes in a sorted list
            List<Integer> sortedIndices = new ArrayList<Integer>(statsXY.keySet());
            // Sorted so cells are visited in a fixed order; HashMap key order alone is
            // unspecified.
            Collections.sort(sortedIndices);
            
            // iterate over all non-empty cells
            for (int idx : sortedIndices) {
                if (bestStatistics != stats && outlierCells.contains(idx)) continue;
                double statsCorrelation;

                // remove next cell from last-removed stats
                if (optimizedStatistics != null) {
                    PearsonStatistics statsWithoutCells = getStatisticsWithoutCell(
                            optimizedStatistics, idx, threshold);
                    if (statsWithoutCells != null) {
                        statsCorrelation = computeCorrelation(statsWithoutCells)
                                * statsWithoutCells.getCount() / stats.getCount();
                        // if new fit improved, remember new stats without cell
                        if (Math.abs(statsCorrelation) > Math
                                .abs(optimizedCorrelation)) {
                            optimizedStatistics = statsWithoutCells;
                            optimizedCorrelation = statsCorrelation;
                        }
                    }
                }

                // remove next cell from best stats
                PearsonStatistics statsWithoutCell = getStatisticsWithoutCell(
                        bestStatistics, idx, threshold);
                if (statsWithoutCell != null) {
                    // get best stats without that cell
                    statsCorrelation = computeCorrelation(statsWithoutCell)
                            * statsWithoutCell.getCount() / stats.getCount();

                    // if new fit improved, remember new stats without cell
                    if (Math.abs(statsCorrelation) > Math
                            .abs(optimizedCorrelation)) {
                        optimizedStatistics = statsWithoutCell;
                        optimizedCorrelation = statsCorrelation;
                    }

                }
            }
                    
            
            // if new fit improved, remember new fit
            if (Math.abs(optimizedCorrelation) > Math.abs(correlationFactor)) {
                correlationFactor = optimizedCorrelation;
                // optimizedStatistics is non-null here, since optimizedCorrelation only changes
                // together with it.
                computeLinearCoefficients(optimizedStatistics);
            }
        }
        
        // calculate standard deviation of X/Y errors
        if (statsXY != null) {
            // Residuals are taken between bin means and weighted by the cell count. x is predicted
            // from the y bin mean, and y from the x bin mean.
            NumericDistribution.OnlineVariance errorsX = new NumericDistribution.OnlineVariance();
            NumericDistribution.OnlineVariance errorsY = new NumericDistribution.OnlineVariance();
            
            int iX = 0;
            for (NumericDistribution.Bin binX : distX.getBins()) {
                iX++;
                int iY = 0;
                for (NumericDistribution.Bin binY : distY.getBins()) {
                    iY++;
                    
                    // for all cell in the xy-stats-grid
                    int idx = getIndexXY(iX - 1, iY - 1);
                    if (statsXY.containsKey(idx)) {
                        long count = statsXY.get(idx).getCount();
                        double predX = getCorrelatedX(binY.getMean());
                        errorsX.addValue(predX - binX.getMean(), count);

                        double predY = getCorrelatedY(binX.getMean());
                        errorsY.addValue(predY - binY.getMean(), count);
                    }
                    
                }
            }
            
            // Sample standard deviation of the weighted residuals.
            errorX = Math.sqrt(errorsX.getSampVariance());
            errorY = Math.sqrt(errorsY.getSampVariance());            
        } else {
            // Without the cell grid, the plain column spreads serve as errors.
            errorX = distX != null ? distX.getStandardDeviation() : 0.0d;
            errorY = distY != null ? distY.getStandardDeviation() : 0.0d; 
        }
        
        // A zero error would make outlierProbability divide by zero. With delta 1.96 the divisor
        // becomes about 3.84 instead.
        if (errorX == 0.0d) errorX = delta;
        if (errorY == 0.0d) errorY = delta;
    }
    
    
    /**
     * returns the correlation factor of this bivariate combination
     * @return the correlation factor [-1..1], 0=none, +/-1=perfect
     */
    @Override
    public double getCorrelation() {
        return correlationFactor;
    }
        
    
    /**
     * returns a formula representation the correlation of this bivariate combination
     * @param nameX name of first column
     * @param nameY name of second column
     * @param withDetails with statistics details of single columns
     * @return the correlation formula
     */
    @Override
    public String getFormula(String nameX, String nameY, boolean withDetails) {
        String formula = "";
        
        // beta 0 cannot be inverted, so the formula is printed as y over x; otherwise it is
        // printed as x over y. For example, alpha 2 and beta 0.5 give X=-4.0+2.0*Y.
        if (beta == 0.0d) {
            formula += nameY + "=" + format(alpha) + (beta >= 0.0d ? "+" : "") + format(beta) + "*" + nameX;
        } else {
            formula += nameX + "=" + format(-1.0d*alpha/beta) + (beta >= 0.0d ? "+" : "") + format(1.0d/beta) + "*" + nameY;
        }

        if (withDetails) {
            formula += "\n   " + nameX + "~" + format(distX.getMean()) + " +/- " + format(distX.getStandardDeviation());
            formula += "\n   " + nameY + "~" + format(distY.getMean()) + " +/- " + format(distY.getStandardDeviation());
        } 
        
        return formula;
    }

    
    /**
     * returns the probability of a column/column value combination being an outlier
     * @param valX first column value
     * @param valY second column value
     * @return the probability [0..1], 0=not an outlier, 1=outlier
     */
    @Override
    public double outlierProbability(Object valX, Object valY) {
        assert(valX != null && valX.getClass() == Double.class);
        assert(valY != null && valY.getClass() == Double.class);
        double x = (Double) valX;
        double y = (Double) valY;
        
        // Each axis distance is the residual in units of delta*error. With delta 1.96 and errorY
        // 2, a y residual of 3.92 gives distanceY 1; with distanceX 0 the average is 0.5.
        double expX = getCorrelatedX(y);  // expected value of x by correlated formula
        double expY = getCorrelatedY(x);  // expected value of y by correlated formula

        // calculate the x/y position within the normal distribution
        double distanceX = Math.abs(expX - x) / (delta * errorX);
        double distanceY = Math.abs(expY - y) / (delta * errorY);
        
        // and take the average as the overall distance
        double distance = (
                distanceX + 
                distanceY
                ) / 2.;

        // normalize
        if (distance>1.0d) distance = 1.0d;
        return distance;
    }

    /**
     * returns an expected-value explanation of the double outlier
     * @param nameX name of first column
     * @param nameY name of second column
     * @param valX first column value
     * @param valY second column value
     * @return the explanation text
     */
    @Override
    public final String outlierExplanation(String nameX, String nameY, Object valX, Object valY) {
        assert(valX.getClass() == Double.class && valY.getClass() == Double.class);
        double x = (Double)valX;
        double y = (Double)valY;
        
        return "expected: (" + 
                nameY + "=" + y + " => " + nameX + "~" + getCorrelatedX(y) +  "+/-" + (delta * errorX) + ") OR (" +
                nameX + "=" + x + " => " + nameY + "~" + getCorrelatedY(x) +  "+/-" + (delta * errorY) + ")" ;
    }
    
    
    /**
     * returns a string representation of this bivariate combination instance
     * @return a string representation of this bivariate combination instance
     */
    @Override
    public String toString() {
        return stats.toString() + " => " + getFormula("X", "Y", false);
    }

    
    /**
     * returns whether this object instance is identical to another one
     * @param o the other object
     * @return instances are identical
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof NumericNumericBivariateStatistics)) return false;
        NumericNumericBivariateStatistics otherStats = (NumericNumericBivariateStatistics)o;
        // Equality looks only at the global sums, not at cells or fit results.
        return stats.equals(otherStats.stats);
    }
    
    // index from value
    private int getIndexXY(double valX, double valY) {
        // Returns -1 when either distribution is missing, so no cell is addressed.
        int iX, iY;
        if (distX != null && distY != null) {
            iX = distX.getBinIndex(valX);
            iY = distY.getBinIndex(valY);
            return getIndexXY(iX, iY);
        }
        return -1;
    }

    // index from bin indexes
    private int getIndexXY(int x, int y) {
        // Row-major key, unique only while y stays below nY. With nY = 10, bins (2, 3) give 23.
        if (distY != null) {
            int nY = distY.getNumberOfBins();
            return x*nY + y;
        }
        return -1;
    }
    
    // value of y from given x by formula
    private double getCorrelatedY(double x) {
        return alpha + x * beta;
    }

    // value of x from given y by formula
    private double getCorrelatedX(double y) {
        // beta 0 cannot be inverted, so x falls back to the mean of x, or 0 with no pairs.
        return beta != 0.0d ? (y - alpha)/beta :  stats.getCount()>0 ? stats.getSumX()/stats.getCount() : 0.0d;
    }
    
    // correlation factor for given stats
    private final double computeCorrelation(PearsonStatistics statistics) {
        
        // Pearson r = (N*Sxy - Sx*Sy) / sqrt((N*Sxx - Sx^2)(N*Syy - Sy^2)). For (1,2),(2,4),(3,6):
        // num 12, denX 6, denY 24, so r = 12/12 = 1.
        long N = statistics.getCount();
        double num = statistics.getSumXY()*N - statistics.getSumX()*statistics.getSumY();
        double denX = statistics.getSumOfSquareX()*N - statistics.getSumX()*statistics.getSumX();
        double denY = statistics.getSumOfSquareY()*N - statistics.getSumY()*statistics.getSumY();
        // Both columns constant: r is 1 when both constants are non-zero, else 0.
        if (N>0 && denX==0.0d && denY==0.0d) {
            // special case
            return (statistics.getSumX() != 0.0d && statistics.getSumY() != 0.0d) ? 1.0d : 0.0d;
        } else if (denX <= 0.0d || denY <= 0.0d) {
            // One column constant, or rounding or removed cells pushing a spread term to 0 or
            // below, counts as no correlation.
            return 0.0d;
        } else {
            double den = Math.sqrt(denX) * Math.sqrt(denY);
            return num/den;
        }
    }

    // linear fit coefficients for given stats
    private final void computeLinearCoefficients(PearsonStatistics statistics) {
        
        // Least squares of y on x: beta = num/denX and alpha = (Sy - beta*Sx)/N. The points above
        // give beta 2 and alpha 0.
        long N = statistics.getCount();
        double num = statistics.getSumXY()*N - statistics.getSumX()*statistics.getSumY();
        double denX = statistics.getSumOfSquareX()*N - statistics.getSumX()*statistics.getSumX();
        double denY = statistics.getSumOfSquareY()*N - statistics.getSumY()*statistics.getSumY();
        // Both constant: x always 0 gives the line y = mean y. Otherwise the line goes through the
        // origin; x always 2 and y always 6 give beta 3.
        if (N>0 && denX==0.0d && denY==0.0d) {
            if (statistics.getSumX() == 0.0d) {
                alpha = statistics.getSumY()/statistics.getCount();
                beta = 0.0d;
            } else {
                alpha = 0.0d;
                beta = statistics.getSumY() / statistics.getSumX();
            }
        } else if (denX <= 0.0d || denY <= 0.0d) {
            // With only one column constant, the fit collapses to alpha = beta = 0.
            beta = 0.0d;
            alpha = 0.0d;
        } else {
            beta = num/denX;
            alpha = statistics.getSumY()/N - statistics.getSumX()*beta/N;
        }
    }
    
    /**
     * returns the global statistics without the cells lying in an outlier bin of the X or Y column
     * @return the statistics without outlier cells
     */
    private final PearsonStatistics getStatisticsWithoutXYOutliers() {
        
        // determine X column outlier bins
        NumericDomain domainX = new NumericDomain(distX, 0.9, maxOutliersPerc);
        int iX = 0;
        int nX = distX.getNumberOfBins();
        boolean[] isOutlierX = new boolean[nX];
        for (NumericDistribution.Bin binX : distX.getBins()) {
            // A bin counts as outlier only when both its ends score at least 0.95, the upper end
            // strictly above.
            isOutlierX[iX] = domainX.isOutlier(binX.getMin()) >= 0.95d && domainX.isOutlier(binX.getMax()) > 0.95d;
            iX++;
        }

        // determine Y column outlier bins
        NumericDomain domainY = new NumericDomain(distY, 0.9, maxOutliersPerc);
        int iY = 0;
        int nY = distY.getNumberOfBins();
        boolean[] isOutlierY = new boolean[nY];
        for (NumericDistribution.Bin binY : distY.getBins()) {
            isOutlierY[iY] = domainY.isOutlier(binY.getMin()) >= 0.95d && domainY.isOutlier(binY.getMax()) > 0.95d;
            iY++;
        }
        
        // Works on a copy so the global statistics stay untouched.
        PearsonStatistics statisticsWithoutOutliers = new PearsonStatistics(stats);
        outlierCells = new HashSet<Integer>();
        
        // Each cell is visited once, so a cell in both an outlier row and an outlier column is
        // removed only once.
        for (iX = 0; iX<nX; iX++) {
            for (iY = 0; iY < nY; iY++) {
                if (isOutlierX[iX] || isOutlierY[iY]) {
                    int idx = getIndexXY(iX, iY);
                    if (idx >= 0 && statsXY.containsKey(idx)) {
                        statisticsWithoutOutliers.removeStatistics(statsXY.get(idx));
                        outlierCells.add(idx);
                    }
                }
            }
        }

        return statisticsWithoutOutliers;
    }

    /**
     * returns the statistics without the given cell, if the remaining share is at least the given threshold
     * @return stats without cell or null, if the amount of elements reduced too much
     */
    private final PearsonStatistics getStatisticsWithoutCell(
            PearsonStatistics originalStatistics, int cellIdx, double threshold) {

        PearsonStatistics cellStats = statsXY.get(cellIdx);

        long count = originalStatistics.getCount() - cellStats.getCount();

        if ((double) count / stats.getCount() >= threshold) {
            // Returns a copy, leaving originalStatistics unchanged.
            PearsonStatistics statisticsWithoutCell = new PearsonStatistics(
                    originalStatistics);
            statisticsWithoutCell.removeStatistics(cellStats);
            return statisticsWithoutCell;
        }
        return null;
    }
        
    /**
     * returns the global statistics without the cells whose SRES exceeds the allowed value
     * @return the statistics without outlier cells
     */
    private final PearsonStatistics getStatisticsWithoutSRESOutliers() {
       
        // Works on a copy. It is returned unchanged with 2 or fewer pairs or when any spread sum
        // is 0.
        PearsonStatistics statisticsWithoutOutliers = new PearsonStatistics(stats);
        outlierCells = new HashSet<Integer>();
        
        double sumN = stats.getCount();
        // The n - 2 degrees of freedom need more than 2 pairs.
        if (sumN>2) {
        
            calculateSRESsums();
            
            if (meansqDiffXcalcX > 0.0d && meansqDiffYcalcY > 0.0d && 
                    ssqDiffXmeanX > 0.0d && ssqDiffYmeanY > 0.0d) {

                for (int i : statsXY.keySet()) {
                    if (statsXY.get(i).getCount()>0) {
                        double N = statsXY.get(i).getCount();
                        double X = statsXY.get(i).getSumX() / N;
                        double Y = statsXY.get(i).getSumY() / N;
                        double sres = calculateSRES(X, Y, N);
                        // Strictly greater, so cells given the fallback value deltaSRES stay.
                        if (sres>deltaSRES) {
                            statisticsWithoutOutliers.removeStatistics(statsXY.get(i));
                            outlierCells.add(i);
                        }
                    }
                }
                
            }
        }

        return statisticsWithoutOutliers;
    }
    
    /*
     * calculates the SRES sums over all xy cells
     */
    private final void calculateSRESsums() {
        // Reset first, so a run with 2 or fewer pairs leaves all sums at 0, which disables SRES
        // removal.
        meansqDiffXcalcX = 0.0d;
        meansqDiffYcalcY = 0.0d;
        ssqDiffXmeanX = 0.0d;
        ssqDiffYmeanY = 0.0d;

        double sumN = stats.getCount();
        if (sumN>2) {

            double meanX = stats.getSumX() / stats.getCount();
            double meanY = stats.getSumY() / stats.getCount();
            double ssqDiffXcalcX = 0.0d;
            double ssqDiffYcalcY = 0.0d;
            for (int i : statsXY.keySet()) {

                if (statsXY.get(i).getCount() > 0) {

                    double N = statsXY.get(i).getCount();
                    double X = statsXY.get(i).getSumX() / N;
                    double Y = statsXY.get(i).getSumY() / N;
                                  
                    // Residuals come from each cell's mean point, weighted by its count. With beta
                    // 0, x is predicted by its mean.
                    double calcX = beta != 0.0d ? (Y - alpha) / beta : meanX;
                    double calcY = alpha + beta * X;

                    ssqDiffXcalcX += N * (X - calcX) * (X - calcX);
                    ssqDiffYcalcY += N * (Y - calcY) * (Y - calcY);
                    ssqDiffXmeanX += N * (X - meanX) * (X - meanX);
                    ssqDiffYmeanY += N * (Y - meanY) * (Y - meanY);
                }
            }
            
            // Square root of the residual sum over n - 2, giving the residual standard error in
            // each direction.
            meansqDiffXcalcX = Math.sqrt(ssqDiffXcalcX / (sumN - 2.0d));
            meansqDiffYcalcY = Math.sqrt(ssqDiffYcalcY / (sumN - 2.0d));
        }         
    }
    
    /*
     * calculate SRES for given bin X/Y means
     */
    private final double calculateSRES(double X, double Y, double N) {
        double sres = 0.0d;
        
        double sumN = stats.getCount();
        if (sumN>0 && meansqDiffXcalcX > 0.0d && meansqDiffYcalcY > 0.0d &&
              ssqDiffXmeanX > 0.0d && ssqDiffYmeanY > 0.0d) {
            double meanX = stats.getSumX() / sumN;
            double meanY = stats.getSumY() / sumN;

            double calcX = beta != 0.0d ? (Y - alpha) / beta : meanX;
            // The hat value grows with the cell mean's distance from the overall mean. At 1 or
            // more the residual cannot be studentized, so deltaSRES is used.
            double hX    = (Y - meanY) * (Y - meanY) / (ssqDiffYmeanY) + 1.0d / sumN; // HAT value

            double sresX = (hX < 1.0d) ? (X - calcX) / (meansqDiffXcalcX) / Math.sqrt(1.0d - hX) : deltaSRES;
                        
            double calcY = alpha + beta * X;
            double hY    = (X - meanX) * (X - meanX) / (ssqDiffXmeanX) + 1.0d / sumN; // HAT value

            double sresY = (hY < 1.0d) ? (Y - calcY) / (meansqDiffYcalcY) / Math.sqrt(1.0d - hY) : deltaSRES;
            
            // The larger of the two directions decides.
            sres = Math.max(Math.abs(sresX), Math.abs(sresY));
        }
        return sres;
    }
    
    /**
     * returns a string of a number in format(0, 0.0, 0.0E0)
     * @param val the numeric value to be formatted
     * @return the formatted number string
     */
    private String format(double val) {
        // Negative values give NaN here, which converts to 0, so they always take the 3-decimal
        // branch. Zero gives the smallest int and prints "0.0".
        int exponent = (int) Math.floor(Math.log10(val));

        // For example, 3.14159 gives 3.142, 0.01234 gives 0.012, and 12345.678 gives 1.235E4.
        if (exponent >= 0 && exponent <= 2) {
            return "" + Math.round(val * 1000 ) / 1000.;
        } else if (exponent >= -2 && exponent < 0) {
            return "" + Math.round(val * 1000 ) / 1000.;
        } else if (exponent <= -13) {
            return "0.0";
        } else
            return Math.round(val * Math.pow(10, -exponent) * 1000 ) / 1000. + "E" + exponent;
    }

    private double computeDelta(double threshold) {
        NormalDistribution norm = new NormalDistribution(0.0, 1.0);
        // Two-sided quantile: threshold 0.9 maps to 0.95 and delta about 1.645, while threshold 0
        // gives 0.
        double threshold_total = 0.5 + 0.5 * (threshold);
        return norm.inverseCumulativeProbability(threshold_total);
    }
}
