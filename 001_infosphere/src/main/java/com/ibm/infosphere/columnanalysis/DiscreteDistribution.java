package com.ibm.infosphere.columnanalysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A set of values, with their frequency. Frequency is the number of time the value appears.
 * <p>
 * This class is used to identify a fixed number of values in a large set of data.
 * To avoid an out of memory error, the values with the lowest frequencies can be removed from the distribution
 * when its size becomes too large. The set of values kept in the distribution in those cases are not guaranteed
 * to be the top frequent values.
 * <p>
 * The method <i>addValue()</i> alters the distribution by adding values to it, while the method <i>merge()</i>
 * adds the counts of another distribution to this one.
 * <p>
 * <i>toString()</i> output the distribution sorted from the most to the less frequent values.
 * @param <T> The type of the values of the distribution
 */
public class DiscreteDistribution<T> implements JSONSerializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/** Count and nb of distinct values corresponding to a value in a frequency distribution */
	public static class FrequencyCount implements Serializable {
	    private static final long serialVersionUID = 1L;
	    /** Number of times the value appears in the distribution */
	    long count = 0;
	    /** Number of distinct values that this value represent in the distribution */ 
	    long nbOfDistinctValues = 0;
	    /**
	     * @return The number of time the value appears in the distribution
	     */
		public final long getCount() {
			return count;
		}
		/**
		 * @return The number of distinct values that this value represent in the distribution
		 */
		public final long getNbOfDistinctValues() {
			return nbOfDistinctValues;
		}
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof FrequencyCount)) {
				return false;
			}
			FrequencyCount otherFrequencyCount = (FrequencyCount)obj;
			if ((count == otherFrequencyCount.count) &&
				(nbOfDistinctValues == otherFrequencyCount.nbOfDistinctValues)) {
				return true;
			}
			return false;
		}
	}
	
	/** All the distinct values found in the distribution and their count */
	private Map<T,FrequencyCount> frequencies;
	/** The class of the values */ 
	private Class<T> valueClass;
	
	public DiscreteDistribution(Class<T> valueClass) {
	    frequencies = new HashMap<T,FrequencyCount>();
	    this.valueClass = valueClass;
	}
	
	public Class<T> getValueClass() {
        return valueClass;
    }
	
	public void clear() {
	    frequencies.clear();
	}
	
    /**
     * Add one occurrence of the value to the distribution
     */
	public final void addValue(T value) {
		// The one- and two-argument forms never raise nbOfDistinctValues; only callers passing
		// incrNbOfDistinctValues do.
		addValue(value, 1, 0);
	}
	
    /**
     * Add to the distribution, {@code occCount} occurrences of the given {@code value}.<br/> 
     * Nb of occurrences is added to the nb of occurrences of this value that are already in the distribution.
     * A new value/occurrences pair is added to the distribution if the value was not in the distribution.
     * @param value The value that we want to update.
     * @param occCount The number of occurrences of this value to add to the distribution
     */
	public final void addValue(T value, long occCount) {
	    addValue(value, occCount, 0);
	}
	
	/**
	 * Creates the entry on first use, so even an occCount of 0 adds the value and raises size().
	 * Both fields are summed as given: addValue("a", 3, 1) then addValue("a", 2, 0) leaves count 5
	 * and nbOfDistinctValues 1.
	 */
	public void addValue(T value, long occCount, long incrNbOfDistinctValues) {
		FrequencyCount frequencyCount = frequencies.get(value);
		if (frequencyCount == null) {
			frequencyCount = new FrequencyCount();
			frequencies.put(value, frequencyCount);
		}
		frequencyCount.count += occCount;
		frequencyCount.nbOfDistinctValues += incrNbOfDistinctValues;
	}
	
	/**
	 * @param value
	 * @return <tt>value</tt> frequency in the distribution or 0 if <tt>value</tt> is not in the distribution
	 */
	public final long getFrequency(T value) {
        FrequencyCount frequencyCount = getFrequencyCount(value);
        return (frequencyCount == null)?0:frequencyCount.count;
    }
	
    /**
     * Get the frequency count of a value
     * @return The FrequencyCount linked to the given value in the distribution or null if there is no such value
     * in the distribution
     */
    public final FrequencyCount getFrequencyCount(T value) {
        return frequencies.get(value);
    }
	
	/**
	 * @return the number of distinct values in the distribution
	 */
	public int size() {
		return frequencies.size();
	}
	
    /**
     * @return The maximum frequency of all the values of the distribution.<br/> 
     * Return 0 if the distribution is empty.
     */
	public long getMaxFrequency() {
		// Starts at 0, so the result stays 0 when every count is 0 or negative.
		long maxFrequency = 0;
		
		Iterator<Entry<T,FrequencyCount>> valueIter = frequencies.entrySet().iterator();
		FrequencyCount count = null;
		Entry<T, FrequencyCount> curEntry = null;
		while (valueIter.hasNext()) {
			curEntry = valueIter.next();
			count = curEntry.getValue();
            maxFrequency = Math.max(maxFrequency, count.count);
		}
		return maxFrequency;
	}
	
    /**
     * Compute the sum of the frequencies of the <i>N</i> most frequent values, where <i>N</i> is the <tt>topN</tt> parameter.
     * @param topN The number of frequencies having to count for the sum
     * @return The sum of the frequencies of the <i>N</i> most frequent values.
     */
	public long getSumOfFrequencies(int topN) {
        // A topN of 0 or less returns every value, so the result then equals
        // getSumOfFrequencies(). Every call does a full sort.
        long result = 0;
        Iterator<Entry<T,FrequencyCount>> topValues = getTopNValues(topN).iterator();
        Entry<T,FrequencyCount> entry = null;
        while (topValues.hasNext()) {
            entry = topValues.next();
            result += entry.getValue().count;
        }
        return result;
    }
	
	/**
     * Compute the sum of the frequencies of all the values of the distribution.
     * @return The sum of the frequencies of all the values.
     */
    public long getSumOfFrequencies() {
        long result = 0;
        Iterator<Entry<T,FrequencyCount>> iter = frequencies.entrySet().iterator();
        Entry<T,FrequencyCount> entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            result += entry.getValue().count;
        }
        return result;
    }
    
    /**
     * Get the most frequent value found in the distribution.
     * @return The most frequent value found in the distribution.<br/>
     * In case of ties, only one of the tied values is returned.
     * If the distribution does not contain any value, return null.
     */
    public Entry<T,FrequencyCount> getMostFrequentValue() {
        Entry<T,FrequencyCount> mostFrequentEntry = null;
		Iterator<Entry<T,FrequencyCount>> iter = frequencies.entrySet().iterator();
		Entry<T, FrequencyCount> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			// The strict comparison keeps the first entry met on ties, and HashMap order decides
			// which one that is.
			if ((mostFrequentEntry == null) || (entry.getValue().count > mostFrequentEntry.getValue().count)) {
			    mostFrequentEntry = entry;
			}
		}
		return mostFrequentEntry;
	}
	
    /**
     * Get an ordered list of the <i>N</i> most frequent values, where <i>N</i> is the <tt>topN</tt> parameter.
     * @param topN The number of values to return, or 0 or less to return all the values
     * @return An ordered list of the <i>N</i> most frequent values.
     * Returns all the values found in the distribution if the number of distinct values is lower than <tt>topN</tt>.
     */
	public List<Entry<T,FrequencyCount>> getTopNValues(int topN) {
        List<Entry<T,FrequencyCount>> list = new ArrayList<Entry<T,FrequencyCount>>(frequencies.entrySet());
        Comparator<Entry<T,FrequencyCount>> frequencyComparator = new Comparator<Entry<T,FrequencyCount>>() {
            @Override
            public int compare(Entry<T,FrequencyCount> o1, Entry<T,FrequencyCount> o2) {
                long count1 = o1.getValue().count;
                long count2 = o2.getValue().count;
                if (count1 > count2) {
                    return -1; // In reverse order, you want the most frequent values first 
                }
                else if (count1 < count2) {
                    return 1;
                }
                return 0;
            }
        };
        // Collections.sort is stable, but the list starts in HashMap order, so values with equal
        // counts have no fixed order. The cut at topN can keep any of them.
        Collections.sort(list, frequencyComparator);
        if ((topN > 0) && (list.size() > topN)) {
            // The list holds the map's own Entry objects, so their FrequencyCount values change
            // with later addValue calls. The subList view is backed by this local copy only, never
            // by the map.
            list = list.subList(0, topN);
        }
        return list;
    }
    
    /**
     * Create an Iterator over the values of this distribution in a sorted order.
     * The sort order is by count in descending order; it is the same for the toJSON and toString methods.
     * 
     * @return an Iterator over the values in the distribution sorted in decreasing order of occurrence
     */
    public final Iterator<Entry<T,FrequencyCount>> getValueIteratorSortedByFrequency() {
        return getTopNValues(0).iterator();
    }
    
    /** Iterator over the values of the distribution, in no particular order. */
    public final Iterator<Entry<T,FrequencyCount>> getValueIterator() {
        return frequencies.entrySet().iterator();
    }
    
    /**
     * Add the count of occurrence of each value of a distribution.
     * @param otherDistribution A distribution to merge with this distribution.
     */
    public void merge(DiscreteDistribution<T> otherDistribution) {
        if (otherDistribution == null) {
            return;
        }
	    // Merging a distribution into itself doubles every count: all keys already exist, so no
	    // put happens while iterating.
	    Iterator<Entry<T,FrequencyCount>> valueIter = otherDistribution.getValueIterator();
        while (valueIter.hasNext()) {
            Entry<T,FrequencyCount> entry = valueIter.next();
            T value = entry.getKey();
            FrequencyCount otherFrequencyCount = entry.getValue(); 
            // Entries with a count of 0 or less are skipped, so they neither create a key here nor
            // carry over their nbOfDistinctValues.
            if (otherFrequencyCount.count > 0) {
                FrequencyCount frequencyCount = frequencies.get(value);
                if (frequencyCount == null) {
                    frequencyCount = new FrequencyCount();
                    frequencies.put(value, frequencyCount);
                }
                frequencyCount.count += otherFrequencyCount.count;
                frequencyCount.nbOfDistinctValues += otherFrequencyCount.nbOfDistinctValues;
            }
        }
    }

    /**
     * Remove all the values except the <i>N</i> most frequent values in order to reduce the size of the distribution to <tt>n</tt>. 
     * <i>N</i> is represented by the parameter <tt>n</tt>.
     * @param n The size wanted. The size of the distribution won't exceed <tt>n</tt> after calling this method. Must be positive.
     */
    public void trim(int n) {
        // Sorting first makes the kept entries the n highest counts, with ties at the cut resolved
        // by HashMap order. With counts a=5, b=3, c=3, trim(2) keeps a and one of b or c. An n of
        // 0 empties the distribution.
        List<Entry<T,FrequencyCount>> entriesSortedByFrequency = getTopNValues(0);
        if (entriesSortedByFrequency.size() > n) {
            for (int i = n; i < entriesSortedByFrequency.size(); ++i) {
                Entry<T,FrequencyCount> entryToDelete = entriesSortedByFrequency.get(i);
                // Removing from the map is allowed while looping because the loop walks the sorted
                // copy, not the map's entry set.
                frequencies.remove(entryToDelete.getKey()); 
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Object clone() {
        DiscreteDistribution<T> clone = new DiscreteDistribution<T>(getValueClass());
        clone.frequencies = new HashMap<T,FrequencyCount>(frequencies);
        for (Entry<T,FrequencyCount> entry : clone.frequencies.entrySet()) {
            FrequencyCount copy = new FrequencyCount();
            copy.count = entry.getValue().count;
            copy.nbOfDistinctValues = entry.getValue().nbOfDistinctValues;
            entry.setValue(copy);
        }
        return clone;
    }
	
    @Override
    public JSONArtifact toJSON() throws JSONException {
	    // No practical limit: every entry is written, most frequent first.
	    return toJSON(Integer.MAX_VALUE);
	}
	
	/**
	 * 
	 * @param maxNumberOfEntries Maximum number of entries added to the resulting JSONArray 
	 * @return A JSONArray that contain all the frequencies and all their values
     * @throws JSONException 
	 */
	public JSONArtifact toJSON(int maxNumberOfEntries) throws JSONException {
		JSONArray json = new JSONArray();
		
		Iterator<Entry<T,FrequencyCount>> valueIter = getValueIteratorSortedByFrequency();
		Entry<T, FrequencyCount> entry = null;
		// Entries come out by descending count, so a limit keeps the top values: toJSON(2) on
		// counts 5, 3, 1 writes only the 5 and 3 entries.
		for (int counter = 0; valueIter.hasNext() & counter < maxNumberOfEntries; counter++) {
			entry = valueIter.next();
			JSONObject jsonObj = new JSONObject();
			T key = entry.getKey();
			// Branch order matters: an enum that is JSONSerializable is written through toJSON,
			// not by name, matching the order of the checks in fromJSON.
			if (key instanceof JSONSerializable) {
                JSONSerializable srzValue = (JSONSerializable)key;
                jsonObj.put("value", srzValue.toJSON());
            }
            else if (key instanceof Enum<?>) {
                String enumString = ((Enum<?>)key).name();
                jsonObj.put("value", enumString);
            }
			else if (key instanceof Number || key instanceof Date) {
			    jsonObj.put("value", key);
			}
			else {
			    jsonObj.put("value", key.toString());
			}
			jsonObj.put("count", entry.getValue().getCount());
			jsonObj.put("distinctCount", entry.getValue().getNbOfDistinctValues());
			json.add(jsonObj);
		}
		return json;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
	    if (!(json instanceof JSONArray)) {
	        throw new IllegalArgumentException("Cannot deserialize a DiscreteDistribution from the following JSON:" + json);
	    }
	    JSONArray jsonArray = (JSONArray)json;
	    // Entries go through addValue, so reading into a non-empty distribution adds to the
	    // existing counts rather than replacing them.
	    for (Object entryObj : jsonArray) {
	        // Each element must be a JSONObject holding "value", "count" and "distinctCount"; any
	        // other element type fails this cast.
	        JSONObject jsonEntry = (JSONObject)entryObj;
	        T deserializedValue = (T)jsonEntry.get("value");
            Class<?> valueClass = getValueClass();
            if (JSONSerializable.class.isAssignableFrom(valueClass)) {
                JSONArtifact valueAsJSON = (JSONArtifact)deserializedValue; 
                try {
                    // valueClass needs an accessible no-argument constructor; a failure to create
                    // it surfaces as InternalError.
                    JSONSerializable serializableValue = (JSONSerializable)valueClass.newInstance();
                    serializableValue.fromJSON(valueAsJSON);
                    deserializedValue = (T) serializableValue;
                } catch (InstantiationException ie) {
                    throw new InternalError(ie.getLocalizedMessage());
                } catch (IllegalAccessException iae) {
                    throw new InternalError(iae.getLocalizedMessage());
                }
            }
            // An Enum that implements JSONSerializable is handled by the branch above.
            else if (valueClass.isEnum()) {
                // Enums are serialized by name; the double cast through Enum to T avoids a type mismatch.
                Enum<?> deserializedEnum = Enum.valueOf((Class<Enum>)valueClass, (String)deserializedValue);
                deserializedValue = (T)deserializedEnum;
            }
            // JSON numbers are not read back as Integer, so convert them back when the values are Integers.
            else if (Integer.class.equals(valueClass)) {
                Integer converted = new Integer(((Number)deserializedValue).intValue());
                deserializedValue = (T)converted;
            }
	        long count = jsonEntry.getLong("count");
            long distinctCount = jsonEntry.getLong("distinctCount");
	        addValue(deserializedValue, count, distinctCount);
	    }
	}
	
	/**
	 * This equals method only compares the distribution content: each value and its frequency count.
	 */
	@Override
	public boolean equals(Object o) {
	    if (!(o instanceof DiscreteDistribution)) {
	        return false;
	    }
	    
	    @SuppressWarnings("unchecked")
	    DiscreteDistribution<T> otherDist = (DiscreteDistribution<T>)o;
	    // Equal sizes plus every key found with an equal FrequencyCount in the other is enough,
	    // since keys are distinct. A missing key gives null, which FrequencyCount.equals rejects.
	    // valueClass is not compared.
	    if (size() != otherDist.size()) {
	        return false;
	    }
	    
	    Iterator<Entry<T,FrequencyCount>> iter = getValueIterator();
	    while (iter.hasNext()) {
	        Entry<T,FrequencyCount> entry = iter.next();
	        FrequencyCount otherFrequencyCount = otherDist.getFrequencyCount(entry.getKey());
	        if (!entry.getValue().equals(otherFrequencyCount)) {
	            return false;
	        }
	    }
        
	    return true;
	}
	
	@Override
	public String toString() {
		StringBuffer txt = new StringBuffer();
		txt.append("{\n");
		// Only the count is printed; nbOfDistinctValues is left out.
		Iterator<Entry<T,FrequencyCount>> valueIter = getValueIteratorSortedByFrequency();
		Entry<T, FrequencyCount> entry = null;
		while (valueIter.hasNext()) {
			entry = valueIter.next();
			txt.append(" - ").append(entry.getKey()).append(": ").append(entry.getValue().count).append("\n");
		}
		txt.append("}");
		return txt.toString();
	}
}
