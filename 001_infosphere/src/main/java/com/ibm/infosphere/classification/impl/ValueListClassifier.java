/*
 * Matches values against a fixed list after one normalisation. Values are trimmed, optionally
 * lowercased, and runs of whitespace are optionally collapsed to one space. initializeSetOfValues
 * must run first; it fills the set and records the shortest and longest normalised lengths, used
 * as a quick reject. compactToBloomFilter may then replace the exact set with a Bloom filter,
 * after which rare false positives occur at about BLOOM_FILTER_FPP.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;
import com.ibm.infosphere.dataquality.utils.BloomFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks whether a value matches an item in valuesList
 * Supports case/white space insensitive matching
 * 
 */
public class ValueListClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;
	
	private static final double BLOOM_FILTER_FPP = 1E-12;

	private Set<String> valuesList = null;

	/**
	 * With MAX_VALUE here and maxValueLength at 0, every value fails the length test until the
	 * list is initialised.
	 */
	private int minValueLength = Integer.MAX_VALUE;

	private int maxValueLength;

	private BloomFilter bloomFilter = null;

	private boolean isCaseSensitive = false;

	private boolean isSqueezeConsecutiveWhiteSpaces = false;

	public void initializeSetOfValues(List<String> values, boolean isCaseSensitive) {
		this.initializeSetOfValues(values, isCaseSensitive, false);
	}

	public void initializeSetOfValues(List<String> values, boolean isCaseSensitive, boolean isSqueezeConsecutiveWhiteSpaces) {

		// A null or empty list returns early and leaves any earlier state as it was.
		if (values == null || values.isEmpty()) {
			return;
		}

		// The set is replaced but the length bounds are not reset, so repeated calls can only
		// widen the range.
		valuesList = new HashSet<String>();
		this.isCaseSensitive = isCaseSensitive;
		this.isSqueezeConsecutiveWhiteSpaces = isSqueezeConsecutiveWhiteSpaces;

		for (String value : values) {
			value = value.trim();
			if (!isCaseSensitive) {
				value = value.toLowerCase();
			}
			if (isSqueezeConsecutiveWhiteSpaces) {
				value = getSqueezedValue(value);
			}

			int length = value.length();

			if (length > maxValueLength) {
				maxValueLength = length;
			}

			if (length < minValueLength) {
				minValueLength = length;
			}

			valuesList.add(value);
		}
	}

	@Override
	public boolean matchValue(Object value) {

		if (value == null) {
			return false;
		}

		// The value is squeezed before its length is taken, matching how the stored values were
		// measured.
		String distinctValue = value.toString().trim();

		if (isSqueezeConsecutiveWhiteSpaces) {
			distinctValue = getSqueezedValue(distinctValue);
		}

		int valueLength = distinctValue.length();

		if (valueLength < minValueLength || valueLength > maxValueLength) {
			return false;
		}

		if (!isCaseSensitive) {
			distinctValue = distinctValue.toLowerCase();
		}

		if ((valuesList != null && valuesList.contains(distinctValue)) || (bloomFilter != null && bloomFilter.contains(distinctValue))) {
			return true;
		}

		return false;
	}

	/**
	 * Needs valuesList to be filled. Afterwards valuesList is null, so only the filter answers
	 * matchValue.
	 */
	public void compactToBloomFilter() {

		bloomFilter = new BloomFilter(valuesList.size(), BLOOM_FILTER_FPP);

		for (String value : valuesList) {
			bloomFilter.add(value);
		}

		valuesList = null;
	}

	public String getSqueezedValue(String value) {
		// For example, "a \t b" becomes "a b".
		return value.replaceAll("(\\s)+", " ");
	}
}
