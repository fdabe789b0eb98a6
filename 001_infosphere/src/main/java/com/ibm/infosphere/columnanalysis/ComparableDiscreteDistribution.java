package com.ibm.infosphere.columnanalysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * A discrete distribution of values which implement the Comparable interface
 * 
 * @param <T> the type of items to analyze. T must extend Comparable.
 */
public class ComparableDiscreteDistribution<T extends Comparable<T>>
extends DiscreteDistribution<T> {
	private static final long serialVersionUID= 1L;

	public ComparableDiscreteDistribution(Class<T> valueClass
		) {
		super(valueClass);
	}

	/**
	 * Pearson correlation of the counts, taken over the union of keys from both distributions. A
	 * key missing on one side counts as 0 there. The result is kept in [0, 1], and it is 0.0 when
	 * either distribution is empty.
	 */
	public double getSimilarity(DiscreteDistribution<T> otherDistribution) {
		List<Entry<T, FrequencyCount>> entries1= new ArrayList<Entry<T, FrequencyCount>>(size());
		Iterator<Entry<T, FrequencyCount>> entriesIterator= getValueIterator();
		while (entriesIterator.hasNext()) {
			entries1.add(entriesIterator.next());
		}
		List<Entry<T, FrequencyCount>> entries2= new ArrayList<Entry<T, FrequencyCount>>(otherDistribution.size());
		Iterator<Entry<T, FrequencyCount>> entriesIterator1= otherDistribution.getValueIterator();
		while (entriesIterator1.hasNext()) {
			entries2.add(entriesIterator1.next());
		}

		Comparator<Entry<T, FrequencyCount>> comparator= new Comparator<Entry<T, FrequencyCount>>() {
			public int compare(Entry<T, FrequencyCount> entry1, Entry<T, FrequencyCount> entry2) {
				return entry1.getKey().compareTo(entry2.getKey());
			}
		};

		// Call correlation on the two arrays:

		if (entries1.size() == 0 || entries2.size() == 0) {
			return 0.0;
		}
		// Both lists are sorted by key so the loop below can merge them in one pass, like merging
		// two sorted lists.
		Collections.sort(entries1, comparator);
		Collections.sort(entries2, comparator);

		// Simultaneously iterate over the two sets:
		List<double[]> pairsOfFrequencies= new ArrayList<double[]>(Math.max(entries1.size(), entries2.size()));
		int index1= 0;
		int index2= 0;
		Entry<T, FrequencyCount> entry1= entries1.get(index1);
		Entry<T, FrequencyCount> entry2= entries2.get(index2);
		// A null entry marks a list that is used up. It compares as larger, so the other list
		// drains. Example: {a:3, b:1} and {b:2, c:5} give the pairs (3,0), (1,2), (0,5).
		while (index1 < entries1.size() || index2 < entries2.size()) { // while there is some element left in either iterator
			int keyComparison;
			if (entry1 == null) {
				keyComparison= 1; // entry2 < entry1
			} else if (entry2 == null) {
				keyComparison= -1; // entry1 < entry2
			} else {
				keyComparison= entry1.getKey().compareTo(entry2.getKey());
			}
			if (keyComparison < 0) { // i1 < i2
				pairsOfFrequencies.add(new double[] {entry1.getValue().getCount(), 0.0});

				// Set up to get next item:
				index1++;
				if (index1 < entries1.size()) {
					entry1= entries1.get(index1);
				} else {
					entry1= null;
				}
			} else if (keyComparison == 0) { // i1 == i2
				pairsOfFrequencies.add(new double[] {entry1.getValue().getCount(), entry2.getValue().getCount()});

				// Set up to get next items:
				index1++;
				index2++;
				if (index1 < entries1.size()) {
					entry1= entries1.get(index1);
				} else {
					entry1= null;
				}
				if (index2 < entries2.size()) {
					entry2= entries2.get(index2);
				} else {
					entry2= null;
				}
			} else { // i1 > i2
				pairsOfFrequencies.add(new double[] {0.0, entry2.getValue().getCount()});

				// Set up to get next item:
				index2++;
				if (index2 < entries2.size()) {
					entry2= entries2.get(index2);
				} else {
					entry2= null;
				}
			}
		}

		double[] freqs1= new double[pairsOfFrequencies.size()];
		double[] freqs2= new double[pairsOfFrequencies.size()];
		for (int i= 0; i < pairsOfFrequencies.size(); i++) {
			double[] pairOfFreq= pairsOfFrequencies.get(i);
			freqs1[i]= pairOfFreq[0];
			freqs2[i]= pairOfFreq[1];
		}

		PearsonsCorrelation correlation= new PearsonsCorrelation();
        // With a single pair there is no variance. Commons Math rejects arrays shorter than two,
        // so a lone shared point counts as identical.
        if (freqs1.length == 1) {
            return 1d; // case with one point 
        }
		double result= correlation.correlation(freqs1, freqs2);
		// NaN comes from a constant array (zero variance), for example when every pair is (1,1).
		// It is treated as full similarity.
		if (Double.isNaN(result)) {
			result= 1.0;
		}
		if (result < 0.0) {
			// It doesn't make sense to return a negative result, so simply use 0.
			result= 0.0;
		}
		return result;
	}
}
