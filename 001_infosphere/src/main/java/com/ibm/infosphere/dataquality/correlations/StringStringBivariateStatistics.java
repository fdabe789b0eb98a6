/*
 * Accumulates per-column and joint frequency counts of string value pairs from two categorical
 * columns and turns them into a chi-square based dependency score. Callers feed tuples through
 * addValues, may combine partial results with merge, then call computeSummary before reading
 * getCorrelation, outlierProbability, getFormula or outlierExplanation. Each distinct value gets
 * an integer index in statsX or statsY, and statsXY keys each pair's count by the combined index
 * from getIndexXY, so indices and cell keys must be changed together. reduceNumberOfValues folds
 * the least frequent values into otherXY, and once too large a share of tuples is folded away the
 * detail maps are discarded and only valid and null counts remain.
 */
package com.ibm.infosphere.dataquality.correlations;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * A class keeping correlation summary statistics for a pair of categorical columns. Columns store the values of categorical attributes as strings. 
 */
public class StringStringBivariateStatistics implements Serializable, BivariateStatistics {
	private static final long serialVersionUID = 191429221920120L;
	
	/**
	 * Cap on distinct values kept per column after a reduction; the maps may grow to twice this
	 * before addValues or merge trigger one.
	 */
	private static final int maxStringValues = 200;
	
	/**
	 * The summary is computed only when the share of tuples containing a null is below this
	 * fraction.
	 */
	private static final double maxNullsPerc = 0.30;
	
	/**
	 * Share of ignored values at which gathering is abandoned, used both by the constructor
	 * estimate and after each reduction.
	 */
	private static final double maxOthersPerc = 0.30;
	
	/**
	 * Minimum expected cell count for a cell to count toward minExpectedPerc; also a factor in the
	 * key stride of getIndexXY.
	 */
	private static final long minExpectedFrequency = 5; 
	
	/**
	 * Fraction of tuples that must fall into cells expected at least minExpectedFrequency, else
	 * the correlation is 0.
	 */
	private static final double minExpectedPerc = 0.8;
	
	/**
	 * Running count for one distinct column value, with the index that addresses its row or column
	 * in statsXY.
	 */
	public static class FrequencyOfValue implements Serializable, Comparable<FrequencyOfValue> {
		private static final long serialVersionUID = 61851724L;
		
		String value;
		int index;
		long frequency;
		
		public FrequencyOfValue(String value, int idx, long frequency) {
			this.value = value;
			this.index = idx;
			this.frequency = frequency;
		}
		
		public String getValue() {
			return value;
		}
		
		public int getIndex() {
			return index;
		}
		
		/**
		 * Only reduceNumberOfValues renumbers an index, when it keeps the value after a reduction.
		 */
		public void setIndex(int idx) {
			this.index = idx;
		}
		
		public long getFrequency() {
			return frequency;
		}
		
		/**
		 * Negative amounts occur when a dropped value's cells are removed from the other column's
		 * totals.
		 */
		public long addFrequency(long addedFreq) {
			frequency += addedFreq;
			return frequency;
		}

		// values are ordered by frequency, then by index
		@Override
		public int compareTo(FrequencyOfValue other) {
			// Equal strings give 0, and different strings never do, so a TreeSet of distinct
			// entries never collapses two values; e.g. ("a", index 3, 10) against ("b", index 1,
			// 10) ties on frequency and returns 1 because 3 >= 1.
			if (value.equals(other.getValue())) {
				return 0;
			}
			if (frequency >= other.getFrequency() && (frequency != other.getFrequency() || index >= other.getIndex())) {
				return 1;
			}
			return -1;
		}
	}
	
	/*
	 * the maps of frequencies of x-values, y-values and (x,y)-tuples of values
	 */
	private Map<String, FrequencyOfValue> statsX;
	private Map<String, FrequencyOfValue> statsY;
	private Map<Integer, Long> statsXY;
	
	/*
	 *  the number of tuples of columns values outside the buckets defined by X and Y
	 */
	private long otherXY;
	
	/*
	 * the number of tuples of columns values without any null value
	 */
	private long validXY;
	
	/*
	 * the number of tuples of columns values with at least one null value
	 */
	private long nullXY;

	/*
	 * the statistics are gathered as long as the share of ignored values stays below maxOthersPerc.
	 * After that, they are dropped and only the counts of valid and null tuples are kept.
	 */
	private boolean gatherStatistics = true;
	
	// the value that indicates how predictable the correlation between X and Y is
	private double correlationFactor;
	
	// the normal distribution of the chi-square cell values, computed together with the correlation
	private NormalDistribution chi2Distr;
	
	/**
	 * Uses the column profile results to decide up front whether gathering is worthwhile; a null
	 * result skips the check for that column.
	 */
	public StringStringBivariateStatistics(ColumnAnalysisResults resX, ColumnAnalysisResults resY) {
		if (resX != null) {
			long d = resX.getNumberOfDistinctValues();
			if (d > maxStringValues) {
				// N counts the values that are neither null nor empty.
				long N = resX.getTotalNumberOfValues() - resX.getNumberOfEmptyValues() - resX.getNumberOfNullValues();
				// First test: values beyond the 200 kept exceed 30% of N even if each occurs once,
				// e.g. d = 500, N = 1000 gives 0.3. Second test assumes each of the 200 kept
				// values reaches the highest frequency; d = 300, N = 1000, max frequency 3 leaves
				// (1000 - 600) / 1000 = 0.4 outside, so gathering stops.
				if ((d - maxStringValues) / (double)N >= maxOthersPerc) {
					gatherStatistics = false;
				} else if ((N - maxStringValues * resX.getMaximumDistinctValueFrequency()) / (double)N >= maxOthersPerc) {
					gatherStatistics = false;
				}
			}
		}
		// Y gets the same two tests, only if X did not already disable gathering.
		if (gatherStatistics && resY != null) {
			long d = resY.getNumberOfDistinctValues();
			if (d > maxStringValues) {
				long N = resY.getTotalNumberOfValues() - resY.getNumberOfEmptyValues() - resY.getNumberOfNullValues();
				if ((d - maxStringValues) / (double)N >= maxOthersPerc) {
					gatherStatistics = false;
				} else if ((N - maxStringValues * resY.getMaximumDistinctValueFrequency()) / (double)N >= maxOthersPerc) {
					gatherStatistics = false;
				}
			}
		}

		if (gatherStatistics) {
			// Initial capacities are the profiled distinct counts capped at 200, or 200 when no
			// profile is given.
			int nX = (resX == null || resX.getNumberOfDistinctValues() > maxStringValues ? maxStringValues : (int)resX.getNumberOfDistinctValues());
			int nY = (resY == null || resY.getNumberOfDistinctValues() > maxStringValues ? maxStringValues : (int)resY.getNumberOfDistinctValues());
			statsX = new HashMap<String, FrequencyOfValue>(nX);
			statsY = new HashMap<String, FrequencyOfValue>(nY);
			statsXY = new HashMap<Integer, Long>(nX + nY);
		}
		otherXY = 0;
		validXY = 0;
		nullXY = 0;
		correlationFactor = 0.0;
	}
	
	/**
	 * A null in either column only counts toward nullXY; otherwise the pair raises both marginal
	 * counts and its cell. Each call resets correlationFactor, so computeSummary must run again
	 * before getCorrelation reflects the new data.
	 */
	@Override
	public void addValues(Object valX, Object valY, long cnt) {
		if (valX == null || valY == null) {
			nullXY += cnt;
		} else {			
			if (gatherStatistics) {
				assert (valX.getClass() == String.class && valY.getClass() == String.class);
				String strX = (String)valX;
				String strY = (String)valY;
				
				if (gatherStatistics) {
					if (!statsX.containsKey(strX)) {
						// A new value's index is the map size before insertion, keeping indices
						// dense from 0.
						statsX.put(strX, new FrequencyOfValue(strX, statsX.size(), cnt));
					} else {
						statsX.get(strX).addFrequency(cnt);
					}
					if (!statsY.containsKey(strY)) {
						statsY.put(strY, new FrequencyOfValue(strY, statsY.size(), cnt));
					} else {
						statsY.get(strY).addFrequency(cnt);
					}
					int idx = getIndexXY(statsX.get(strX).getIndex(), statsY.get(strY).getIndex());
					// Pairs never seen have no key, so an absent cell means a count of zero.
					statsXY.put(idx, (statsXY.containsKey(idx) ? statsXY.get(idx) : 0l) + cnt);
					
					// allow the number of elements to double before resizing
					if (statsX.size() >= 2 * maxStringValues || statsY.size() >= 2 * maxStringValues) {
						// Trimming back to 200 per column lets the maps swing between 200 and 400
						// entries instead of sorting on every new value.
						reduceNumberOfValues();
					}
					correlationFactor = 0.0;
				} else {
					if (statsX.containsKey(strX)) {
						statsX.get(strX).addFrequency(cnt);
					}
					if (statsY.containsKey(strY)) {
						statsY.get(strY).addFrequency(cnt);
					}
					
					if (statsX.containsKey(strX) && statsY.containsKey(strY)) {
						int idx = getIndexXY(statsX.get(strX).getIndex(), statsY.get(strY).getIndex());
						statsXY.put(idx, (statsXY.containsKey(idx) ? statsXY.get(idx) : 0l) + cnt);
					} else {
						otherXY += cnt;
					}
				}
			}
			
			// validXY counts every tuple without nulls, including those folded into otherXY and
			// those seen while gathering is off.
			validXY += cnt;
			correlationFactor = 0.0;
		}
	}
	
	/**
	 * If either side stopped gathering, the merged result stops too and drops its maps. Values new
	 * to this instance get fresh indices, so the other's cells are translated pair by pair rather
	 * than copied by key.
	 */
	@Override
	public final void merge(BivariateStatistics otherStatistics) {
		assert (otherStatistics.getClass() == StringStringBivariateStatistics.class);
		StringStringBivariateStatistics otherStats = (StringStringBivariateStatistics)otherStatistics;
		
		gatherStatistics &= otherStats.gatherStatistics;
		
		if (gatherStatistics) {
			for (String valX : otherStats.statsX.keySet()) {
				if (statsX.containsKey(valX)) {
					statsX.get(valX).addFrequency(otherStats.statsX.get(valX).getFrequency());
				} else {
					statsX.put(valX, new FrequencyOfValue(valX, statsX.size(), otherStats.statsX.get(valX).getFrequency()));
				}
			}
			for (String valY : otherStats.statsY.keySet()) {
				if (statsY.containsKey(valY)) {
					statsY.get(valY).addFrequency(otherStats.statsY.get(valY).getFrequency());
				} else {
					statsY.put(valY, new FrequencyOfValue(valY, statsY.size(), otherStats.statsY.get(valY).getFrequency()));
				}
			}
			
			// Every X and Y value of the other instance was added just above, so lookups with this
			// instance's indices find an entry; only pairs with a cell in the other map add a
			// count.
			for (String valX : otherStats.statsX.keySet()) {
				for (String valY : otherStats.statsY.keySet()) {
					int otherIdx = otherStats.getIndexXY(otherStats.statsX.get(valX).getIndex(), otherStats.statsY.get(valY).getIndex());
					if (otherStats.statsXY.containsKey(otherIdx)) {
						int idx = getIndexXY(statsX.get(valX).getIndex(), statsY.get(valY).getIndex());
						statsXY.put(idx, (statsXY.containsKey(idx) ? statsXY.get(idx) : 0l) + otherStats.statsXY.get(otherIdx));
					}
				}
			}
			otherXY += otherStats.otherXY;
			
			if (statsX.size() >= 2 * maxStringValues || statsY.size() >= 2 * maxStringValues) {
				reduceNumberOfValues();
			}
		} else {
			// The maps may already be null when this side stopped gathering earlier.
			if (statsX != null) { statsX.clear(); } statsX = null;
			if (statsY != null) { statsY.clear(); } statsY = null;
			if (statsXY != null) { statsXY.clear(); } statsXY = null;
			otherXY = 0;
		}

		// Valid and null totals are merged in both modes.
		validXY += otherStats.validXY;
		nullXY += otherStats.nullXY;
	}
	
	/**
	 * Reduces each column to at most 200 values before scoring. With no tuples at all the null
	 * share is 0/0, a NaN, so the comparison fails and no score is computed.
	 */
	@Override
	public final void computeSummary(double threshold) {
		if (gatherStatistics) {
			reduceNumberOfValues();
			if (((double)nullXY) / (nullXY + validXY) < maxNullsPerc) {
				correlationFactor = computeChiSquareCorrelation();
			}
		}
	}
	
	@Override
	public double getCorrelation() {
		return correlationFactor;
	}
	
	/**
	 * The header shows the kept value counts, e.g. Y[1;12]=f(X[1;5]); details pair each value with
	 * its most frequent partner and the share of that value's tuples the pair holds.
	 */
	@Override
	public String getFormula(String nameX, String nameY, boolean withDetails) {
		String formula = "";
		if (gatherStatistics) {
			formula = nameY + "[1;" + statsY.size() + "]=f(" + nameX + "[1;" + statsX.size() + "])";
			if (withDetails) {
				for (String valX : statsX.keySet()) {
					int iX = statsX.get(valX).getIndex();
					long wX = statsX.get(valX).getFrequency();
					String valY = getCorrelatedY(valX);
					// getCorrelatedY returns null when no cell in valX's row is positive, so no
					// index is found and no percentage is printed.
					int iY = (statsY.containsKey(valY) ? statsY.get(valY).getIndex() : -1);
					formula += "\n   " +  nameX + "=" + valX + " => " + nameY + "=" + valY;
					if (iY >= 0) {
						int idx = getIndexXY(iX, iY);
						long wXY = statsXY.get(idx);
						// Percentage to one decimal: wXY = 37, wX = 120 gives round(308.33) / 10 =
						// 30.8%.
						formula += " (" + Math.round(1000.0 * wXY / wX) / 10.0 + "%)";
					}
				}
				for (String valY : statsY.keySet()) {
					int iY = statsY.get(valY).getIndex();
					long wY = statsY.get(valY).getFrequency();
					String valX = getCorrelatedX(valY);
					int iX = (statsX.containsKey(valX) ? statsX.get(valX).getIndex() : -1);
					formula += "\n   " + nameY + "=" + valY + " => " + nameX + "=" + valX;
					if (iX >= 0) {
						int idx = getIndexXY(iX, iY);
						long wXY = statsXY.get(idx);
						formula += " (" + Math.round(1000.0 * wXY / wY) / 10.0 + "%)";
					}
				}
			}
		}
		return formula;
	}

	/**
	 * Only under-represented pairs score: the expected count is wX * wY / validXY, and when the
	 * observed cell is lower its chi-square term is placed on the normal distribution fitted by
	 * computeChiSquareCorrelation. E.g. wX = 50, wY = 40, validXY = 200 expect 10; observing 2
	 * yields (2 - 10)^2 / 10 = 6.4.
	 */
	@Override
	public double outlierProbability(Object valX, Object valY) {
		if (!gatherStatistics || valX == null || valY == null || validXY <= 0) {
			return 0.0;
		} else {
			assert (valX.getClass() == String.class && valY.getClass() == String.class);
			
			String strX = (String)valX;
			String strY = (String)valY;
			// Values folded away or never seen get 0.
			if (!statsX.containsKey(strX) || !statsY.containsKey(strY)) {
				return 0.0;
			}
			
			long wX = (statsX.containsKey(strX) ? statsX.get(strX).getFrequency() : 0l);
			long wY = (statsY.containsKey(strY) ? statsY.get(strY).getFrequency() : 0l);
			
			int idx = getIndexXY(statsX.get(strX).getIndex(), statsY.get(strY).getIndex());
			double wXY = (statsXY.containsKey(idx) ? statsXY.get(idx) : 0l);

			double expXY = (((double)wX) * wY) / validXY;
			// chi2Distr is null before computeSummary or when the last computation returned 0, so
			// no probability is given then.
			if (expXY < 1.0 || wXY >= expXY || chi2Distr == null) {
				return 0.0;
			} else {
				double chi2cell = (wXY - expXY) * (wXY - expXY) / expXY;
				return chi2Distr.cumulativeProbability(chi2cell);
			}
		}
	}

	/**
	 * Describes the expected pairing as the most frequent X for valY or the most frequent Y for
	 * valX; either may print as null when no positive cell exists.
	 */
	@Override
	public final String outlierExplanation(String nameX, String nameY, Object valX, Object valY) {
		assert (valX.getClass() == String.class && valY.getClass() == String.class);
		
		String formula = "";
		if (gatherStatistics) {
			formula = "expected: (" + nameY + "=" + valY + " => " + nameX + "=" + getCorrelatedX((String)valY) + ") OR" +
		           " (" +nameX + "=" + valX + " => " + nameY + "=" + getCorrelatedY((String)valX) + ")";
		}
		return formula;
	}

	@Override
	public String toString() {
		return getFormula("X", "Y", false);
	}

	/**
	 * Equal means same mode, same value sets with equal frequencies, equal pair counts, and equal
	 * valid and null totals. Pair counts are looked up by value with each side's own indices, so
	 * identical data indexed in another order still compares equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StringStringBivariateStatistics)) {
			return false;
		}

		StringStringBivariateStatistics otherStats = (StringStringBivariateStatistics)o;
		
		if (gatherStatistics && !otherStats.gatherStatistics ||
			!gatherStatistics && otherStats.gatherStatistics) {
			return false;
		}
		
		if (gatherStatistics) {
			// The cell count check is a quick mismatch test before the pairwise loop.
			if (statsXY.size() != otherStats.statsXY.size() ||
				!statsX.keySet().equals(otherStats.statsX.keySet()) ||
				!statsY.keySet().equals(otherStats.statsY.keySet())) {
				return false;
			}
			
			for (String valX : statsX.keySet()) {
				if (!otherStats.statsX.containsKey(valX) ||
					statsX.get(valX).getFrequency() != otherStats.statsX.get(valX).getFrequency()) {
					return false;
				}
			}			
			for (String valY : statsY.keySet()) {
				if (!otherStats.statsY.containsKey(valY) ||
					statsY.get(valY).getFrequency() != otherStats.statsY.get(valY).getFrequency()) {
					return false;
				}
			}			
			for (String valX : statsX.keySet()) {
				for (String valY : statsY.keySet()) {
					int otherIdx = otherStats.getIndexXY(otherStats.statsX.get(valX).getIndex(), otherStats.statsY.get(valY).getIndex());
					int idx = getIndexXY(statsX.get(valX).getIndex(), statsY.get(valY).getIndex());
					if (!Objects.equals(statsXY.get(idx), otherStats.statsXY.get(otherIdx))) {
						return false;
					}
				}
			}
		}
		
		if (validXY != otherStats.validXY ||
			nullXY != otherStats.nullXY) {
			return false;
		}
		
		return true;
	}

	/**
	 * The key is iX * 1000 + iY (200 times 5), e.g. (2, 7) maps to 2007; keys stay distinct while
	 * every Y index is below 1000.
	 */
	private int getIndexXY(int iX, int iY) {
		return iX * maxStringValues * (int)minExpectedFrequency + iY;
	}

	/**
	 * Return the most correlated value of the column X of a column Y value valY.
	 * @param valY the supplied column value
	 * @return the most correlated column value
	 */
	private String getCorrelatedX(String valY) {
		// Scans every X value for the largest positive cell in valY's column; ties keep the first
		// value in HashMap iteration order, and null is returned when no cell is positive.
		if (!gatherStatistics || !statsY.containsKey(valY)) {
			return null;
		}
		
		int iY = statsY.get(valY).getIndex();
		long maxFreq = 0;
		String maxX = null;
		for (String valX : statsX.keySet()) {
			int idx = getIndexXY(statsX.get(valX).getIndex(), iY);
			if (statsXY.containsKey(idx) && statsXY.get(idx) > maxFreq) {
				maxFreq = statsXY.get(idx);
				maxX = valX;
			}
		}
		
		return maxX;
	}
	
	/**
	 * Return the most correlated value of the column Y of a column X value valX.
	 * @param valX the supplied column value
	 * @return the most correlated column value
	 */
	private String getCorrelatedY(String valX) {
		// Mirrors getCorrelatedX, scanning valX's row instead.
		if (!gatherStatistics || !statsX.containsKey(valX)) {
			return null;
		}
		
		int iX = statsX.get(valX).getIndex();
		long maxFreq = 0;
		String maxY = null;
		for (String valY : statsY.keySet()) {
			int idx = getIndexXY(iX, statsY.get(valY).getIndex());
			if (statsXY.containsKey(idx) && statsXY.get(idx) > maxFreq) {
				maxFreq = statsXY.get(idx);
				maxY = valY;
			}
		}
		
		return maxY;
	}

	/**
	 * Keeps the 200 most frequent values per column and folds the rest into otherXY, removing each
	 * dropped value's cells from the other column's marginals so kept marginals count only tuples
	 * inside kept cells. Kept values are then renumbered from 0 and statsXY rebuilt with new keys.
	 */
	private void reduceNumberOfValues() {
		assert (gatherStatistics);
		int nX = statsX.size();
		int nY = statsY.size();
		
		// Nothing to do when both columns already fit.
		if (nX <= maxStringValues && nY <= maxStringValues) {
			return;
		}

		Map<String, Integer> newXIndices = new HashMap<String, Integer>(maxStringValues);
		
		if (nX > maxStringValues) {
			// The set orders by ascending frequency, ties by index, so the descending iterator
			// yields the most frequent first.
			TreeSet<FrequencyOfValue> frequentXIndices = new TreeSet<FrequencyOfValue>();
			for (String valX : statsX.keySet()) {
				frequentXIndices.add(statsX.get(valX));
			}
			statsX.clear();
			
			Iterator<FrequencyOfValue> it = frequentXIndices.descendingIterator();
			int x = 0;
			while (it.hasNext()) {
				FrequencyOfValue frequentX = it.next();
				// The 201st and later values are dropped; their pair counts are subtracted from
				// each Y value's frequency while indices are still the old ones matching the
				// statsXY keys.
				if (x >= maxStringValues) {
					for (String valY : statsY.keySet()) {
						int idx = getIndexXY(frequentX.getIndex(), statsY.get(valY).getIndex());
						if (statsXY.containsKey(idx)) {
							statsY.get(valY).addFrequency(-statsXY.get(idx));
						}
					}
					otherXY += frequentX.getFrequency(); 
				} else {
					statsX.put(frequentX.getValue(), frequentX);
					// x is the new dense index, recorded here but applied only after statsXY is
					// rebuilt so old keys stay addressable.
					newXIndices.put(frequentX.getValue(), x);
				}
				++x;
			}
		}
		
		Map<String, Integer> newYIndices = new HashMap<String, Integer>(maxStringValues);
		if (nY > maxStringValues) {
			TreeSet<FrequencyOfValue> frequentYIndices = new TreeSet<FrequencyOfValue>();
			for (String valY : statsY.keySet()) {
				frequentYIndices.add(statsY.get(valY));
			}
			statsY.clear();
			
			Iterator<FrequencyOfValue> it = frequentYIndices.descendingIterator();
			int y = 0;
			while (it.hasNext()) {
				FrequencyOfValue frequentY = it.next();
				if (y >= maxStringValues) {
					// statsX now holds only kept X values, still with old indices, so tuples
					// pairing this Y with a dropped X, already removed from its frequency, are not
					// counted again in otherXY.
					for (String valX : statsX.keySet()) {
						int idx = getIndexXY(statsX.get(valX).getIndex(), frequentY.getIndex());
						if (statsXY.containsKey(idx)) {
							statsX.get(valX).addFrequency(-statsXY.get(idx));
						}
					}
					otherXY += frequentY.getFrequency();
				} else {
					statsY.put(frequentY.getValue(), frequentY);
					newYIndices.put(frequentY.getValue(), y);
				}
				++y;
			}
		}
		
		// re-index the (x,y) frequencies of the kept values using their new indices
		Map<Integer, Long> newStatsXY = new HashMap<Integer, Long>(2 * maxStringValues);
		// Each kept pair's count moves from its old key to the key built from the new indices; a
		// column that was not reduced keeps its indices, and cells of dropped values are never
		// visited and vanish.
		for (String valX : statsX.keySet()) {
			int iX = statsX.get(valX).getIndex();
			int newXIdx = (newXIndices.containsKey(valX) ? newXIndices.get(valX) : iX);
			for (String valY : statsY.keySet()) {
				int iY = statsY.get(valY).getIndex();
				int idx = getIndexXY(iX, iY);
				int newYIdx = (newYIndices.containsKey(valY) ? newYIndices.get(valY) : iY);
				int newIdx = getIndexXY(newXIdx, newYIdx);
				if (statsXY.containsKey(idx)) {
					newStatsXY.put(newIdx, statsXY.get(idx));
				}
			}
			// The X index is updated only after its row is rebuilt, and Y indices after the whole
			// loop, since the inner loop still reads old Y indices.
			statsX.get(valX).setIndex(newXIdx);
		}
		
		for (String valY : newYIndices.keySet()) {
			statsY.get(valY).setIndex(newYIndices.get(valY));
		}
		
		statsXY = newStatsXY;
		
		// if too many data are ignored, cancel the gathering of statistics
		if (validXY > 0 && ((double)otherXY) / validXY >= maxOthersPerc) {
			// E.g. validXY = 1000 and otherXY = 300 reach the 0.3 limit, so the maps are released
			// and gathering stays off, since merge only ANDs the flag.
			statsX.clear(); statsX = null;
			statsY.clear(); statsY = null;
			statsXY.clear(); statsXY = null;
			otherXY = 0;
			gatherStatistics = false;
		}
	}
	
	/**
	 * Compute the value of the statistics used to compute the correlation between the two columns X and Y.
	 * Currently, the quality of prediction of columns values using a dependency function reflecting correlation is tested using a chi-square test.
	 * @return 1.0 means the column X is a function of column Y; 0.0 means columns range independently from each other 
	 */
	private final double computeChiSquareCorrelation() {
		// Sums per-cell chi-square terms over cells expected at least 1, tracks their mean and
		// variance, and converts the total into a score from 0 to 1. N counts only tuples inside
		// kept cells, matching the kept marginals used for expected counts.
		long numExpXY5 = 0;
		double chi2sum = 0.0;
		double chi2ssq = 0.0;
		long chi2num = 0;
		long N = validXY - otherXY;
		if (N == 0 || !gatherStatistics) {
			return 0.0;
		}

		for (String valX : statsX.keySet()) {
			int iX = statsX.get(valX).getIndex();
			long wX = statsX.get(valX).getFrequency();
			for (String valY : statsY.keySet()) {
				int iY = statsY.get(valY).getIndex();
				long wY = statsY.get(valY).getFrequency();
				int idx = getIndexXY(iX, iY);
				double wXY = (statsXY.containsKey(idx) ? statsXY.get(idx) : 0l);

				double expXY = (((double)wX) * wY) / N;
				// Cells expected below 1 are skipped entirely and do not enter the sums or the
				// cell count.
				if (expXY >= 1.0) {
					// prediction value is correctly estimated for a value tuple only if wXY cell would not be ignored from ChiSquare computation
					if (expXY >= minExpectedFrequency) {
						numExpXY5 += wXY;
					}
					double chi2 = (wXY - expXY) * (wXY - expXY) / expXY;
					chi2sum += chi2;
					chi2ssq += chi2 * chi2;
					++chi2num;
				}
			}
		}
			
		// If cells expected at least 5 hold under 80% of N, the score is 0; e.g. N = 1000 with 750
		// such tuples gives 0.75. Passing also ensures chi2num > 0 below, since a positive
		// numExpXY5 needs a counted cell.
		if (N <= 0 || ((double)numExpXY5) / N < minExpectedPerc) {
			chi2Distr = null;
			return 0.0;
		}
		double chi2mean = chi2sum / chi2num;
		// Variance as (sum of squares - sum^2 / n) / (n + 1); zero or less, as when every cell has
		// the same term, clears the distribution and returns 0.
		double chi2var = chi2ssq / (chi2num + 1) - (chi2sum * chi2sum) / (chi2num) / (chi2num + 1);
		if (chi2var <= 0.0) {
			chi2Distr = null;
			return 0.0;
		}
		chi2Distr = new NormalDistribution(chi2mean, Math.sqrt(chi2var));
		// Exponential CDF with mean N * ln 2 / ln(nX + nY) at the chi-square total, i.e. 1 -
		// exp(-chi2sum * ln(nX + nY) / (N * ln 2)); larger totals relative to N push it toward 1.
		double prob = new ExponentialDistribution((N * Math.log(2)) / Math.log(statsX.size() + statsY.size())).cumulativeProbability(chi2sum);
		// Scaled by the share of valid tuples inside kept cells, e.g. N = 900 of validXY = 1000
		// multiplies by 0.9.
		prob *= ((double)N) / validXY;
		return prob;
	}
}
