package com.ibm.infosphere.dataquality.outliers;

import com.ibm.infosphere.columnanalysis.NumericDistribution;
import com.ibm.infosphere.columnanalysis.NumericDistribution.Bin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an outlier set for a discrete numeric distribution (small number of discrete
 * values).  FIXME This implementation provides a good basis but using this class as is would
 *  definitely require to replace some of the private methods with other ones.
 */
public class DiscreteNumericOutliers implements NumericOutliers {
	public static final Logger LOGGER = LoggerFactory .getLogger(DiscreteNumericOutliers.class);

	private static final long serialVersionUID = 49193142113152120L;
	
    private class OutlierDefinition implements Serializable{
		private static final long serialVersionUID = 15212012456L;
		
		/** Probability of being an outlier (probability of belonging in a set of rows where the outlier value would be frequent) */
    	private double probability;
		/** Why is it an outlier? */
    	private String explanation;
    	/**
    	 * probability lies in [0,1]. A null explanation marks a value seeded as a non-outlier.
    	 */
    	private OutlierDefinition(double prob, String expl){
    		this.probability = prob;
    		this.explanation = expl;
		}
    	private double getProbability() {
    		return this.probability;
    	}
    	private String getExplanation() {
    		return explanation;
    	}
    }


    private class BinFrequencyComparator implements Comparator<Bin> {
    	public BinFrequencyComparator() {
    	}

		@Override
		public int compare(Bin b1, Bin b2) {
			// Orders bins by ascending count, so the rarest come first.
			return(int)(b1.getCount()-b2.getCount());
		}
	}
    
	/**
	 * Keyed by bin value. Lookups use exact double equality, so only an exact key match hits the
	 * map.
	 */
	private Map<Double, OutlierDefinition> outlierMap;
	
	//TODO remove this object when computing the ratio of OOR outliers
	private QuartilesOutliers quartilesOutliers;
    /**
     * Constructor
     * @param dist a numeric distribution object
     * @param perc.  
     *    <ul><li> perc=0 means there are no outliers </li>
     *        <li> perc=x means all outliers present in less than x % of all values can be considered as outliers </li>
     *        <li> perc=1 means all values are outliers. It doesn't make sense but that is what we could call a philosophical view of an attribute.</li></ul>
     *    0 &lt;= perc &lt;= 1.
     */
    public DiscreteNumericOutliers(NumericDistribution dist, double perc)
    {
    	// Every bin is seeded with probability 0, so a known value is not an outlier unless a
    	// later step overwrites it. The steps run as out-of-range, infrequent, non-integer, then
    	// integer ranges, and the last writer wins.
    	outlierMap = new HashMap<Double, OutlierDefinition>();
        
        // Outlier detection algorithm: the values of the bins are checked one bin at a time.
    	// The numerical results are saved as hash map <bin.min, outlier def>
    	for (final Bin bin : dist.getBins()) {
    		outlierMap.put(bin.getMin(), new OutlierDefinition(0, null));
    	}

    	// Stays null when the IQR is zero; unknown values then get probability 1.0.
    	quartilesOutliers=null;
    	//Out-of-range outliers
    	computeOutOfRangeOutliers(dist, perc);
    	
    	//Infrequent outliers
    	final double alpha = 0.05;
    	// Significance level for the infrequency threshold in computeMaxOutlierFrequency.
    	computeInfrequentOutliers(dist, perc, alpha);
    	
    	//Computes outliers regarding integer attributes
    	computeIntegerOutliers(dist, perc);
    }
	
    
	@Override
	public double outlierProbability(double x) {
		// A value that is not a key falls back to the quartile model, or to 1.0 when none exists.
		return outlierMap.containsKey(x) ? outlierMap.get(x).getProbability() : 
				(quartilesOutliers!=null ? quartilesOutliers.outlierProbability(x) : 1.0);
	}
	
	@Override
	public String outlierExplanation(double value, double maxPercentageOfOutliers) {
		// Seeded non-outliers return a null explanation.
		if (outlierMap.containsKey(value)) {
			return outlierMap.get(value).getExplanation();
		} else {
			if (quartilesOutliers!=null) {
				return quartilesOutliers.outlierExplanation(value, maxPercentageOfOutliers);
			}
			return null;
		}
	}
	
	@Override
	public Class<? extends Object> getDistributionClass() {
		return this.getClass();
	}
	

	/**
     * Computes and fills in the outlier list regarding the values unlikely to belong to the distribution.
     * 
     * IQR approach.
     * 
     * @param dist
     *            the numeric distribution
     * @param perc
     *            outliers percentage.
     */
    private void computeOutOfRangeOutliers(NumericDistribution dist, double perc){
        // Initial outlier list: contains outliers outside of the IQR
        final double Q1 = dist.approximateQuantile(0.25);
        final double Q3 = dist.approximateQuantile(0.75);
        // The IQR is zero when the quartiles coincide, for example when one value fills the middle
        // half; the quartile test is then skipped.
        final double IQR = Q3 - Q1;

        // Outlier detection algorithm: each value is checked.
        if (IQR > 0.0) {
            quartilesOutliers = new QuartilesOutliers(Q1, Q3);
            //Puts the outliers in the list only if their probabilty to be real values is high enough.
            for (final Bin bin : dist.getBins()) {
            	double prob = quartilesOutliers.outlierProbability(bin.getMin());
        		// Example: perc 0.05 keeps only values whose outlier probability is at least 0.95.
        		if (prob>=1-perc) {
        			outlierMap.put(bin.getMin(), new OutlierDefinition(prob, quartilesOutliers.outlierExplanation(bin.getMin(), 1-perc)));
        			// These bounds are computed only for the log message; the actual test is
        			// inside QuartilesOutliers.
        			LOGGER.debug("IQR OUTLIER: "+bin.getMin()+" not in ["+(Q1 - 2 * IQR)+","+(Q3 + 2 * IQR)+"]");
            	}
        	}

        }
    }
    
    /**
     * Computes and fills in the outlier list with the values that appear infrequently.
     * 
     * Infrequent value algorithm.
     * NB: we assume that out-of-range outliers have been computed before
     * 
     * @param dist
     *            the numeric distribution
     * @param perc
     *            outliers percentage.
     * @param alpha 
     */
    private void computeInfrequentOutliers(NumericDistribution dist,
    		double perc, double alpha)
    {
    	long maxOutlierFrequency = computeMaxOutlierFrequency(dist,perc,alpha);
    	//We have to check the values in increasing order in order to compute their probability.
    	//Thus, we need the bins in increasing order in order to sum the frequencies along the way.
    	List<Bin> sortedBins = new ArrayList<Bin>(dist.getBins());
    	//Sort bins in increasing order of frequency...
    	Collections.sort(sortedBins, new BinFrequencyComparator());
    	// Held as a double so that cumCount/maxfreq divides in floating point.
    	double maxfreq = dist.getN();
    	
    	long cumCount = 0;
    	// Probability is 1 minus the share of rows in bins this rare or rarer. Example: N=100 with
    	// sorted counts 1 and 2 gives 0.99, then 1-3/100=0.97. Bins with equal counts get
    	// different values depending on sort order.
    	for (final Bin bin : sortedBins) {
    		cumCount += bin.getCount();
    		// This can overwrite an entry written by the out-of-range step.
    		if (bin.getCount() <= maxOutlierFrequency) {
    			// The bin is less frequent than a given threshold that depends on the percentage of tolerated outliers.
    			outlierMap.put(bin.getMin(), new OutlierDefinition(1-cumCount/maxfreq, "expected: value present in more than "+maxOutlierFrequency + " rows"));
    			LOGGER.debug("infrequent OUTLIER: "+ bin.getMin() + ": "+ bin.getCount() + " <= " + maxOutlierFrequency);
    		}
    	}
    }


    private long computeMaxOutlierFrequency(NumericDistribution dist,
    		double perc, double alpha)
    {
    	// Checked only when assertions are enabled; otherwise a larger perc passes through.
    	assert perc>=0 && perc<=0.2; //We shouldn't expect more than 20% of the values to be out-of-range outliers.
    	//FIXME Dump these numbers somewhere in a configuration file. If they are modified, lower limits should be revised (development purpose).
    	
    	//Base limit for infrequency.
    	//We use this bound in "extrem" cases (small values of N or number of bins...) and in any case because it is the easiest value to compute.
    	long maxfreq = (long)(Math.floor(perc*dist.getN()/(double)dist.getNumberOfBins()));
    	LOGGER.debug("infrequency limit: "+maxfreq+"="+perc+"*"+ dist.getN()+"/"+dist.getNumberOfBins());
    	// Returning 0 means only a bin with a zero count could qualify.
    	if (maxfreq<1) return 0;
    	
			// Per-bin probability 1-(1-alpha)^(1/k), chosen so that all k bins together have
			// probability alpha. Example: k=10 and alpha 0.05 give about 0.0051.
			double prob = 1- Math.exp(Math.log(1-alpha)/dist.getNumberOfBins());//proba to be in an "unlikely" interval (aka infrequent outlier)
			//Critical value for a normal distribution
    	NormalDistribution gaussian = new NormalDistribution();
    	// Note: in the formulation 0-gaussian.inverseCumulativeProbability(prob(top?)), result is symmetric
			double zalpha = gaussian.inverseCumulativeProbability(prob); 
			//Probability limit for infrequent outliers (or, in other words, for infrequent outliers to be less probable than set constant perc)  
			double perc2 = 1 +  zalpha * Math.sqrt((dist.getNumberOfBins()-1)/ (double) dist.getN());
			//Is it better than old "maxfreq" estimation?
    	long maxfreq2 = (long)(Math.floor((perc2)*dist.getN()/(double)dist.getNumberOfBins()));
    	LOGGER.debug("infrequency limit: min("+maxfreq+","+maxfreq2+")");
    	// Keeps the stricter (smaller) of the two limits.
    	if (maxfreq2<maxfreq) maxfreq=maxfreq2;
    	
    	return maxfreq;
    }
    

	/**
	 * Computes and fills in the outlier list with the non-integer values or values lower/greater than the common integer values.
	 * Also, checks if we have measured values (not an integer distribution)
	 * 
	 * @param dist
	 *            the numeric distribution
	 * @param perc
	 *            outliers percentage.
	 */
	private void computeIntegerOutliers(NumericDistribution dist,	double perc)
    {
        //Counts integer bins
        long NI=0;
        // Counts rows, not bins, whose bin mean is an integer.
        for (final Bin bin : dist.getBins()) {
        	if (isInteger(bin.getMean())) {
        		NI+=bin.getCount();
        	}
		}
        // The range step runs second, so it can overwrite the non-integer entries.
        computeNonIntegerOutliers(dist, NI, perc);
        computeOutliersIntegerRanges(dist, NI, perc);
	}



	/**
	 * Marks the non-integer values as outliers when most values are integers.
	 * @param dist
	 * @param NI
	 * @param perc
	 */
	private void computeNonIntegerOutliers(NumericDistribution dist, double NI, double perc)
    {
		long N = dist.getN();
			//If most values are integers, we can list not-integer values as outliers.
			if (NI/N >= 1-perc) {
				for (final Bin bin : dist.getBins()) {
					if (!isInteger(bin.getMean())) {
						//Bins with a non-integer mean are outliers
						outlierMap.put(bin.getMin(), new OutlierDefinition(1.0,"expected: integer value"));
						LOGGER.debug("not an integer OUTLIER: "+ bin.getMin()+ " in "+NI+"/"+N+" values");
					}
				}
			}		
	}

	/**
	 * Outlier range computation (for agregate ranges).
	 * This part detects for intervals of consecutive integer values where values are missing while other values are expected.
	 * @param dist
	 * @param NI
	 * @param perc
	 */
	private void computeOutliersIntegerRanges(NumericDistribution dist, double NI, double perc)
    {
 		// Outlier detection algorithm
 		// The values of the bins are checked in ascending order, one range at a time.
 		// The numerical results are saved as hash map <value, outlier definition>
 		
		/*
		 * This section dedicated to outlier computation of represented integer ranges.
		 * E.g. NUMVALUE=2 for 95 rows, NUMVALUE=3 for 87 rows, but NUMVALUE=2----4 for only 1 row.
		 */
		long N = dist.getN();
		// NI is a double, so this compares the average number of integer rows per bin with 5.
		if (NI/dist.getNumberOfBins() > 5) { //More than 5 integer values per bin on average. Checks integer ranges.
			//Computes the global bin length
			// TODO could be optimized later
			int minGap = (int) Math.ceil(dist.getMax()-dist.getMin());
			boolean setFirst = true;
			int lastInt = (int) dist.getMin();
			for (Bin bin : dist.getBins()) {
				double val = bin.getMax();
				if (isInteger(val)) {
					if (!setFirst && val > lastInt) {
						int gap = (int) val - lastInt;
						if (gap < minGap) {
							minGap = gap;
						}
					}
					lastInt = (int) bin.getMax();
					setFirst = false;
				}
			}
			
			//Computes possible contiguous ranges
			List<Bin> intBins = new ArrayList<Bin>();
			Bin intBin = null;
			for (Bin bin : dist.getBins()) {
				if (intBin != null) {
					// A new range starts at 3*minGap past the current range's maximum. Example:
					// with minGap 1 and a range ending at 4, 7 starts a new range while 6 joins
					// the current one.
					long firstIntAfterGap = (long) intBin.getMax() + 3 * minGap;
					if (bin.getMax()>=firstIntAfterGap) {
						intBins.add(intBin);
						intBin=null;
						if (isInteger(bin.getMax())) { //Exclude non-integer values from the study of gaps
							intBin = new Bin(0, 0);
							intBin.merge(bin);
						}
						continue;
					}
					if (isInteger(bin.getMax())) { //Exclude non-integer values from the study of gaps
						intBin.merge(bin);
					}
				} else {
					if (isInteger(bin.getMax())) { //Exclude non-integer values from the study of gaps
						intBin = new Bin(0, 0);
						intBin.merge(bin);
					}
				}
			}
			if (intBin != null) { 
				intBins.add(intBin);
				intBin=null;
			}
			// At least two ranges are needed to compare one against another.
			if (intBins.size() < 2) { //This analysis requires that the distribution has at least two ranges where it's possible to detect outliers...
				return;
			}

			//There are too many contiguous ranges in comparison to the maximum number of frequency bins.
			//The silliest condition is probably enough, consider checking if we have many levels in the frequent bins.
			while (intBins.size() > 10) { //Large gap minimum 1%. Note: here is a rough estimation of what to expect.
				// Merge the contiguous ranges to avoid slowing down the algorithm.
				double minLargeGap = 0;
				int minIndex = -1; 
				for (int i=0; i<intBins.size()-1;i++) {
					//FIXME should take len(intBins[i].min) into account?
					double gap = intBins.get(i + 1).getMin() - intBins.get(i).getMax(); //intBins are automatically ordered following their indices
					if (minIndex<0 || gap<minLargeGap) {
						minIndex = i;
						minLargeGap = gap;
					}
				}
				intBins.get(minIndex).merge(intBins.get(minIndex+1));
				intBins.remove(minIndex+1);
			}

			//Computes the outliers
			//Simultaneous research for contiguous ranges of absent integer values before/after existing contiguous areas of integer values.;
			//NB values outside of the integer-values areas are not taken into account
			int intIdx = 0;
			for (final Bin bin : dist.getBins()) {
				//Detects the region where the current value x lies...
				double val = bin.getMax();
				// Advances at most one range per bin.
				if (val > intBins.get(intIdx).getMax()) {
					intIdx++;
					//last element of intBins and "after" the current bin.
					if (intIdx >= intBins.size()) {
						break;
					}
				}
				//Our estimates must not contain outliers values at the moment of their estimation (but we can replace them later if they fall in our intervals :-)
				if (!isInteger(val) && val >= intBins.get(intIdx).getMin() && val <= intBins.get(intIdx).getMax()) {
					intBins.get(intIdx).merge(bin);
				}
			}

			intIdx = 0;
			for (final Bin bin : dist.getBins()) {
				//Detects the region where the current value x lies...
				double val = bin.getMax();
				if (intIdx >= intBins.size()) {
					return; //We have arrived to the end when analyzing the distribution bins, but not when analyzing range bins till this moment.
				}//Find next interval
				intBin = intBins.get(intIdx);
				if (intBin!=null && val > intBin.getMax()) {
					intIdx++;
					if (intIdx >= intBins.size()) break;
					intBin = intBins.get(intIdx);
				}

				//If the examined region is infrequent (with regards to the maximum desired number of outliers in the whole dataset),
				//its values lying in the region are reported as outliers...
				if (intBin.getCount()<=0.5*perc*NI && val >= intBin.getMin() && val <= intBin.getMax()) {
					String explanation = "expected: value present in a frequent integer interval like ";
					int numIntervals = 0;
					// The explanation names the nearest frequent range before and after, if either
					// exists.
					for (int idx = intIdx - 1; idx >= 0; idx--) {
						if (intBins.get(idx).getCount() > 0.5*perc*NI) {
							//Found frequent range preceding intIdx
							explanation += "["+(long) intBins.get(idx).getMin()
									+ ";" + (long) intBins.get(idx).getMax() + "]";
							numIntervals++;
							break;
						}
					}
					for (int idx = intIdx + 1; idx < intBins.size(); idx++) {
						if (intBins.get(idx).getCount() > 0.5*perc*NI) {
							//Found frequent range succeeding intIdx
							if (numIntervals>0) explanation += " or ";
							explanation += "["+(long) intBins.get(idx).getMin()
									+ ";" + (long) intBins.get(idx).getMax() + "]";
							numIntervals++;
							break;
						}
					}
					//Computes result validity
					outlierMap.put(val, new OutlierDefinition(1-((double)intBin.getCount())/(N), explanation));
					LOGGER.debug("infrequent range OUTLIER: " + val);
				}
			}
		}
	}


	/**
	 * @param x
	 * @return true iff x is considered an integer with a precision of 1e-9.
	 */
	private boolean isInteger(double x) {
		// The tolerance scales with |x|. Example: for x=1e6, a value up to 0.001 above the whole
		// number still counts as an integer.
		if(Math.abs(x-Math.floor(x)) <= Math.abs(1e-9 * x)){
			return true;
		}
		return false;
	}

}
