/*
 * Holds the profiling statistics gathered for one column and derives summary judgements from them,
 * namely the inferred format, data type and data class, plus a test of whether two columns can
 * share values. computeSummary must run after the collectors have filled the counts, distributions
 * and the value-properties map. It sorts the distinct values by frequency and fills the inferred
 * fields, computing the format before the data class. canHaveCommonValuesWith reads those inferred
 * fields, and reads the same fields from the other column's results. toJSON and fromJSON move the
 * counts, min/max bounds, inferred results and most distributions in and out of a JSON object.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution.FrequencyCount;
import com.ibm.infosphere.dataquality.ColumnCaseEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ColumnAnalysisResults implementation that stores its own valueProperties frequency map
 */
public abstract class AbstractColumnAnalysisResults implements ColumnAnalysisResults {
	public static final Logger LOGGER = LoggerFactory.getLogger(AbstractColumnAnalysisResults.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Written under the "version" key by toJSON.
	 */
	public static final String JSON_FORMAT_VERSION = "1.4";

	/**
	 * Returned by computeInferredFormat when there is no format distribution or no format is
	 * frequent enough.
	 */
	public static final String NA_FORMAT = "NA";
	public static final String EMPTY_FORMAT = "[EMPTY]";

	/**
	 * Reported by getLocale; only setLocale changes it, and neither toJSON nor fromJSON carries
	 * it.
	 */
	protected Locale locale = Locale.getDefault();
	protected String minStringValue = null;
	protected String maxStringValue = null;
	protected BigDecimal minNumber = null;
	protected BigDecimal maxNumber = null;
	protected Date minDate = null;
	protected Date maxDate = null;
	/**
	 * Used by computeInferredDataType to widen the precision of an inferred DECIMAL so that the
	 * longest integer part still fits beside the scale.
	 */
	protected int maxIntegerLength = 0;
	protected long nbOfDistinctValues = 0;
	protected long nbOfNullValues = 0;
	protected long nbOfEmptyValues = 0;
	protected long nbOfUniqueValues = 0;
	protected long totalNumberOfValues = 0;
	protected long maximumDistinctFrequency = 0;

	protected DiscreteDistribution<DataClass> dataClassesDistribution;
	protected List<DataClassification> dataClassCandidates;
	protected DataClass inferredDataClass;
	protected DiscreteDistribution<DataType> dataTypeDistribution;
	protected DiscreteDistribution<DataType.LogicalTypeEnum> logicalTypesDistribution;
	protected DiscreteDistribution<Integer> lengthDistribution;
	protected DiscreteDistribution<Integer> scaleDistribution;
	protected DiscreteDistribution<Integer> precisionDistribution;
	protected DataType inferredDataType; //the inferred datatype (resulting from a more complex algorithm than the statistic itself)

	protected ComparableDiscreteDistribution<String> formatDistribution;
	protected String inferredFormat;
	protected ComparableDiscreteDistribution<String> wordsDistribution;
	protected ComparableDiscreteDistribution<String> bigramsDistribution;
	protected DiscreteDistribution<ColumnCaseEnum> caseDistribution;

	protected StatisticalSummary percentOfDigitsStatistics;
	protected StatisticalSummary percentOfAlphasStatistics;
	protected StatisticalSummary percentOfOthersStatistics;
	protected StatisticalSummary valueLengthStatistics;
	protected StatisticalSummary nbOfWordsStatistics;

	protected NumericDistribution numericStatistics;

	protected DiscreteDistribution<Object> valuesDistribution;
	/**
	 * Compared with the other column's signature in canHaveCommonValuesWith when the threshold is
	 * above zero and both signatures share an ID.
	 */
	protected MinHashSignature minHashSignature;

	/** the properties (frequency etc.) of each distinct value */
	protected Map<Object, ValueProperties> valuePropertiesMap = null;
	/**
	 * Transient and absent from the JSON form, so after deserialization it stays null until
	 * computeSummary is run again; getValuesSortedByFrequency returns it as is.
	 */
	protected transient List<Entry<Object, ValueProperties>> valuesSortedByDescendingFrequency = null;

	/**
	 * Must run after the statistics are collected and before the inferred getters or
	 * canHaveCommonValuesWith are used. The order inside matters: the format is inferred before
	 * the data class, and the data class may need the format. The value-properties map is pruned
	 * in place, so a map handed in through setCachedValueProperties is changed too.
	 */
	public void computeSummary(ColumnMetaData colMetaData, final ColumnAnalysisConfiguration config) {
		// Clears the previous sort so a second call never keeps entries from an earlier run.
		this.valuesSortedByDescendingFrequency = null;
		if (valuePropertiesMap != null && valuePropertiesMap.size() > 0) {
			this.valuesSortedByDescendingFrequency = new ArrayList<Map.Entry<Object, ValueProperties>>(valuePropertiesMap.size());
			// Zero-frequency keys are only collected here and removed after the loop, because
			// removing from the map while iterating its entry set would break the iteration.
			List<Object> valuesWithZeroFrequency = new java.util.ArrayList<Object>();
			for (Entry<Object, ValueProperties> entry : valuePropertiesMap.entrySet()) {
				Object value = entry.getKey();
				ValueProperties valueProperties = entry.getValue();
				if (valueProperties.getFrequency() > 0) {
					this.valuesSortedByDescendingFrequency.add(entry);
				} else {
					valuesWithZeroFrequency.add(value);
				}
			}

			// Orders entries by descending frequency, so for frequencies 5, 9 and 2 the order
			// becomes 9, 5, 2.
			Comparator<Entry<Object, ValueProperties>> comparator = new Comparator<Map.Entry<Object, ValueProperties>>() {
				@Override
				public int compare(Entry<Object, ValueProperties> o1, Entry<Object, ValueProperties> o2) {
					long freq1 = o1.getValue().getFrequency();
					long freq2 = o2.getValue().getFrequency();
					if (freq1 > freq2) {
						return -1;
					} else if (freq1 < freq2) {
						return 1;
					} else {
						// Equal frequencies fall back to the entries' string forms in reverse
						// order, which makes the order of ties repeatable instead of depending on
						// map iteration order.
						return -o1.toString().compareTo(o2.toString());
					}
				}
			};
			Collections.sort(this.valuesSortedByDescendingFrequency, comparator);

			//remove the valueproperties of values with zero frequency
			for (Object valueWithZeroFrequency : valuesWithZeroFrequency) {
				// After this the map holds only values seen at least once, which matches the
				// sorted list built above.
				valuePropertiesMap.remove(valueWithZeroFrequency);
			}
		} else {
			// A missing or empty map still yields an empty list rather than null, so callers of
			// getValuesSortedByFrequency can iterate without a check.
			valuesSortedByDescendingFrequency = new ArrayList<Map.Entry<Object, ValueProperties>>();
		}

		// The format is also inferred when only classification is enabled, so that these results
		// expose an inferred format while the classification engine runs.
		if (config.isFormatDistributionEnabled() || config.isDataClassificationEnabled()) {
			this.inferredFormat = computeInferredFormat(config);
		}

		if (config.isDataTypeDistributionEnabled()) {
			this.inferredDataType = computeInferredDataType(config.getDataTypeConfidenceThreshold());
		}

		// colMetaData may be null here; computeInferredDataClass then supplies a bare one.
		if (config.isDataClassificationEnabled()) {
			this.inferredDataClass = computeInferredDataClass(colMetaData, config);
			// A format computed only for the classifier's sake is dropped again, so the results
			// report no format when the format distribution is disabled.
			if (!config.isFormatDistributionEnabled()) {
				this.inferredFormat = null;
			}
		}
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public Date getMaxDate() {
		return maxDate;
	}

	@Override
	public BigDecimal getMaxNumber() {
		return maxNumber;
	}

	@Override
	public String getMaxStringValue() {
		return maxStringValue;
	}

	@Override
	public Date getMinDate() {
		return minDate;
	}

	@Override
	public BigDecimal getMinNumber() {
		return minNumber;
	}

	@Override
	public String getMinStringValue() {
		return minStringValue;
	}

	@Override
	public long getNumberOfDistinctValues() {
		return nbOfDistinctValues;
	}

	@Override
	public long getNumberOfEmptyValues() {
		return nbOfEmptyValues;
	}

	@Override
	public long getNumberOfNullValues() {
		return nbOfNullValues;
	}

	@Override
	public long getNumberOfUniqueValues() {
		return nbOfUniqueValues;
	}

	@Override
	public long getMaximumDistinctValueFrequency() {
		return maximumDistinctFrequency;
	}

	@Override
	public long getTotalNumberOfValues() {
		return totalNumberOfValues;
	}

	@Override
	public int getMaxIntegerLength() {
		return maxIntegerLength;
	}

	/**
	 * Applies cheap filters in turn and returns false at the first that fails: at least one
	 * non-missing value on each side, shared data types, overlapping min/max ranges, shared
	 * formats, and finally the minHash similarity. Each ratio is measured against the non-missing
	 * values of its own column, and the same threshold applies at every step. With a threshold of
	 * 0 only the zero-count checks can reject, and the minHash step is skipped.
	 */
	@Override
	public boolean canHaveCommonValuesWith(String colName, ColumnAnalysisResults otherResults, String otherColName, double threshold) {
		// Null and empty values are left out of every ratio below. For example, 1000 rows with 50
		// nulls and 50 empties give 900.
		long nbOfNonMissingValues1 = getTotalNumberOfValues()
				- getNumberOfNullValues()
				- getNumberOfEmptyValues();
		long nbOfNonMissingValues2 = otherResults.getTotalNumberOfValues()
				- otherResults.getNumberOfNullValues()
				- otherResults.getNumberOfEmptyValues();

		// With no real values on either side there is nothing to share, which also keeps the later
		// divisions away from a zero denominator.
		if (nbOfNonMissingValues1 == 0 || nbOfNonMissingValues2 == 0) {
			LOGGER.debug("column "+colName+" or column "+otherColName+" has only null or missing values");
			return false;
		}

		// The data-type comparison runs only when both distributions exist and the inferred types
		// are missing or differ; when both inferred types are equal, the columns pass this step at
		// once.
		DataType inferredType1 = getInferredDataType();
		DataType inferredType2 = otherResults.getInferredDataType();

		DiscreteDistribution<DataType> dataTypes1 = getDataTypeDistribution();
		DiscreteDistribution<DataType> dataTypes2 = otherResults.getDataTypeDistribution();
		//check the overlap in different value types between the 2 columns
		if (dataTypes1 != null
				&& dataTypes2 != null
				&& (inferredType1 == null || inferredType2 == null || !inferredType1.equals(inferredType2))) {
			//check that they have common values of the same data type
			long nbOfValuesOfCol1WithDataTypePresentInCol2 = 0;
			long nbOfValuesOfCol2WithDataTypePresentInCol1 = 0;

			// Sums, for both columns, the values whose data type also occurs in the other column;
			// types found only on one side add nothing.
			Iterator<Entry<DataType, FrequencyCount>> it = dataTypes1.getValueIterator();
			while (it.hasNext()) {
				Entry<DataType,FrequencyCount> entry = it.next();
				DataType dataType = entry.getKey();
				long count1 = entry.getValue().count;
				long count2 = dataTypes2.getFrequency(dataType);
				// A type present in only one of the two columns contributes to neither sum.
				if (count1 == 0 || count2 == 0) {
					continue;
				} else {
					nbOfValuesOfCol1WithDataTypePresentInCol2 += count1;
					nbOfValuesOfCol2WithDataTypePresentInCol1 += count2;
				}
			}

			if (nbOfValuesOfCol1WithDataTypePresentInCol2 == 0 || nbOfValuesOfCol2WithDataTypePresentInCol1 == 0) {
				//this means none of the data types of values in the first column were present as data types in the other column (or viceversa)
				LOGGER.debug("column "+colName+" and column "+otherColName+" have no values of the same data type");
				return false;
			}

			// Both columns must meet the threshold. For example, with a threshold of 0.8, 900 of
			// 1000 values (0.9) on one side passes, but 700 of 1000 (0.7) on the other side
			// rejects the pair.
			if (nbOfValuesOfCol1WithDataTypePresentInCol2/((double)nbOfNonMissingValues1) < threshold ||
					nbOfValuesOfCol2WithDataTypePresentInCol1/((double)nbOfNonMissingValues2) < threshold) {
				LOGGER.debug("column "+colName+" has only "+nbOfValuesOfCol1WithDataTypePresentInCol2+"/"+nbOfNonMissingValues1
						+" and column "+otherColName+" has "+nbOfValuesOfCol2WithDataTypePresentInCol1+"/"+nbOfNonMissingValues2
						+" values of the same data type present in the other column (below threshold="+threshold+")");
				return false;
			}
		}

		//check the overlap in value ranges
		String minString1 = getMinStringValue();
		String maxString1 = getMaxStringValue();
		String minString2 = otherResults.getMinStringValue();
		String maxString2 = otherResults.getMaxStringValue();
		BigDecimal minNumber1 = getMinNumber();
		BigDecimal maxNumber1 = getMaxNumber();
		BigDecimal minNumber2 = otherResults.getMinNumber();
		BigDecimal maxNumber2 = otherResults.getMaxNumber();
		Date minDate1 = getMinDate();
		Date maxDate1 = getMaxDate();
		Date minDate2 = otherResults.getMinDate();
		Date maxDate2 = otherResults.getMaxDate();

		// Each flag is set only when all four bounds of its kind exist on both sides.
		boolean hasStringMinMaxOverlap = false;
		boolean hasNumericMinMaxOverlap = false;
		boolean hasDateMinMaxOverlap = false;
		// The two closed ranges overlap when one range's maximum lies within the other range. For
		// example, ["b","k"] and ["f","z"] overlap because "k" lies in ["f","z"], while ["a","c"]
		// and ["d","z"] do not.
		if (minString1 != null && maxString1 != null &&
				minString2 != null && maxString2 != null &&
				(((minString1.compareTo(maxString2) <= 0) && (maxString1.compareTo(maxString2) >= 0))
						|| ((minString2.compareTo(maxString1) <= 0) && (maxString2.compareTo(maxString1) >= 0)))) {
			hasStringMinMaxOverlap = true;
		}

		if (minNumber1 != null && maxNumber1 != null &&
				minNumber2 != null && maxNumber2 != null &&
				(((minNumber1.compareTo(maxNumber2) <= 0) && (maxNumber1.compareTo(maxNumber2) >= 0))
						|| ((minNumber2.compareTo(maxNumber1) <= 0) && (maxNumber2.compareTo(maxNumber1) >= 0)))) {
			hasNumericMinMaxOverlap = true;
		}

		if (minDate1 != null && maxDate1 != null &&
				minDate2 != null && maxDate2 != null &&
				(((minDate1.compareTo(maxDate2) <= 0) && (maxDate1.compareTo(maxDate2) >= 0))
						|| ((minDate2.compareTo(maxDate1) <= 0) && (maxDate2.compareTo(maxDate1) >= 0)))) {
			hasDateMinMaxOverlap = true;
		}

		// When both columns have counted data types, the range overlap is weighed per type;
		// otherwise any overlap of any kind is enough (see the else branch).
		if (dataTypes1 != null
				&& dataTypes1.getSumOfFrequencies() > 0
				&& dataTypes2 != null
				&& dataTypes2.getSumOfFrequencies() > 0) {
			//min-max overlap check by data type
			long nbOfValuesOfCol1WithMinMaxOverlap = 0;
			long nbOfValuesOfCol2WithMinMaxOverlap = 0;
			// Each type of the first column adds its counts from both columns when the range of
			// its logical kind overlaps. Types missing from the second column add 0 there through
			// getFrequency.
			Iterator<Entry<DataType, FrequencyCount>> it = dataTypes1.getValueIterator();
			while (it.hasNext()) {
				// for each data type get the overlap in min/max values
				Entry<DataType,FrequencyCount> entry = it.next();
				DataType dataType = entry.getKey();
				long count1 = entry.getValue().count;
				long count2 = dataTypes2.getFrequency(dataType);

				// DATE, TIME and TIMESTAMP all share the date bounds, since only one min/max date
				// pair is kept.
				switch (dataType.getLogicalType()) {
				case NUMERIC:
					if (hasNumericMinMaxOverlap) {
						nbOfValuesOfCol1WithMinMaxOverlap += count1;
						nbOfValuesOfCol2WithMinMaxOverlap += count2;
					}
					break;
				case STRING:
					if (hasStringMinMaxOverlap) {
						nbOfValuesOfCol1WithMinMaxOverlap += count1;
						nbOfValuesOfCol2WithMinMaxOverlap += count2;
					}
					break;
				case DATE:
				case TIME:
				case TIMESTAMP:
					if (hasDateMinMaxOverlap) {
						nbOfValuesOfCol1WithMinMaxOverlap += count1;
						nbOfValuesOfCol2WithMinMaxOverlap += count2;
					}
					break;
				// UNKNOWN types never count toward the overlap; continue moves on to the next
				// type.
				case UNKNOWN:
					continue;
				}
			}

			// A zero sum on either side and a ratio under the threshold both reject; the nested
			// check only chooses which message is logged.
			if (nbOfValuesOfCol1WithMinMaxOverlap == 0 || nbOfValuesOfCol2WithMinMaxOverlap == 0
					|| nbOfValuesOfCol1WithMinMaxOverlap/((double)nbOfNonMissingValues1) < threshold
					|| nbOfValuesOfCol2WithMinMaxOverlap/((double)nbOfNonMissingValues2) < threshold) {
				if (nbOfValuesOfCol1WithMinMaxOverlap == 0 || nbOfValuesOfCol2WithMinMaxOverlap == 0) {
					LOGGER.debug("column "+colName+" and column "+otherColName+" have no overlap of their min/max values");
					return false;
				} else {
					LOGGER.debug("column "+colName+" has only "+nbOfValuesOfCol1WithMinMaxOverlap+"/"+nbOfNonMissingValues1
							+" and column "+otherColName+" has "+nbOfValuesOfCol2WithMinMaxOverlap+"/"+nbOfNonMissingValues2
							+" values whose min/max values overlap with the other column (below threshold="+threshold+")");
					return false;
				}
			}
		} else {
			//no dominant types - simply check to see if there is an overall overlap for any type
			if (!hasStringMinMaxOverlap && !hasNumericMinMaxOverlap && !hasDateMinMaxOverlap) {
				// Reached when at least one column has no type counts: the pair survives only if
				// strings, numbers or dates overlap somewhere.
				LOGGER.debug("column "+colName+" and column "+otherColName+" have no dominant type and no overlap of min/max values in any type");
				return false;
			}
		}
		//check for the overlap in formats
		DiscreteDistribution<String> formats1 = getFormatDistribution();
		DiscreteDistribution<String> formats2 = otherResults.getFormatDistribution();
		// Works like the data-type check: it is skipped when both inferred formats exist and are
		// equal, and it needs both format distributions to be non-empty.
		if (formats1 != null
				&& formats1.getSumOfFrequencies() > 0
				&& formats2 != null
				&& formats2.getSumOfFrequencies() > 0
				&& (getInferredFormat() == null || otherResults.getInferredFormat() == null || !getInferredFormat().equals(otherResults.getInferredFormat()))) {
			//check that they have common values of the same format present on both columns
			long nbOfValuesOfCol1WithFormatPresentInCol2 = 0;
			long nbOfValuesOfCol2WithFormatPresentInCol1 = 0;
			// Sums the values of each column whose format also appears in the other column.
			Iterator<Entry<String, FrequencyCount>> it = formats1.getValueIterator();
			while (it.hasNext()) {
				Entry<String,FrequencyCount> entry = it.next();
				String format = entry.getKey();
				long count1 = entry.getValue().count;
				long count2 = formats2.getFrequency(format);
				if (count1 == 0 || count2 == 0)
					continue;
				nbOfValuesOfCol1WithFormatPresentInCol2 += count1;
				nbOfValuesOfCol2WithFormatPresentInCol1 += count2;
			}
			// No shared format means no common values are possible, whatever the threshold.
			if (nbOfValuesOfCol1WithFormatPresentInCol2 == 0 || nbOfValuesOfCol2WithFormatPresentInCol1 == 0) {
				//this means none of the formats of values in the first column were present as formats in the other column (or viceversa)
				LOGGER.debug("column "+colName+" and column "+otherColName+" have no values of the same format");
				return false;
			}
			if ((nbOfValuesOfCol1WithFormatPresentInCol2/((double)nbOfNonMissingValues1) < threshold) ||
					(nbOfValuesOfCol2WithFormatPresentInCol1/((double)nbOfNonMissingValues2) < threshold)) {
				LOGGER.debug("column "+colName+" has only "+nbOfValuesOfCol1WithFormatPresentInCol2+"/"+nbOfNonMissingValues1
						+" and column "+otherColName+" has "+nbOfValuesOfCol2WithFormatPresentInCol1+"/"+nbOfNonMissingValues2
						+" values of the same format in the other column (below threshold="+threshold+")");
				return false;
			}
		}

		//check for the overlap in content, but only if the threshold is > 0
		if (threshold > 0) {
			// The similarity is compared only when both signatures exist and share an ID;
			// signatures with different IDs are treated as not comparable, and this step then
			// passes.
			MinHashSignature minHashSignature1 = getMinHashSignature();
			MinHashSignature minHashSignature2 = otherResults.getMinHashSignature();
			if (minHashSignature1 != null &&
					minHashSignature2 != null &&
					minHashSignature1.getSignatureID() == minHashSignature2.getSignatureID()) {
				// For example, a similarity of 0.4 against a threshold of 0.6 rejects the pair.
				if (minHashSignature1.getSimilarity(minHashSignature2) < threshold) {
					LOGGER.debug("column "+colName+" and column "+otherColName+" have a minHash similarity of "+minHashSignature1.getSimilarity(minHashSignature2)+" (below threshold="+threshold+")");
					return false;
				}
			}
		}
		// Every applicable filter passed. This means the columns may share values, not that they
		// do.
		return true;
	}


	/**
	 * Rebuilds dataClassCandidates from the class distribution and the engine's metadata matches.
	 * It sorts them by descending priority, then by descending confidence, and returns the first
	 * known class whose confidence reaches its threshold. It returns null when a distribution or
	 * the candidate list is missing, or when no known candidate qualifies.
	 */
	protected DataClass computeInferredDataClass(ColumnMetaData colMetaData, final ColumnAnalysisConfiguration config) {
		if (dataClassesDistribution == null || dataClassCandidates == null)
			return null;
		// The existing list is reused, so candidates from an earlier call are discarded and
		// getDataClassCandidates sees only the new ones.
		dataClassCandidates.clear();
		double dataClassificationConfidenceThreshold = config.getDataClassificationConfidenceThreshold();

		// Without an engine the cleared list stays empty, so the loop below finds nothing and null
		// is returned.
		if (config.getDataClassificationEngine() != null) {

			Iterator<Entry<DataClass, FrequencyCount>> dataClassIt = dataClassesDistribution.getValueIterator();
			while (dataClassIt.hasNext()) {
				Entry<DataClass, FrequencyCount> dataClassEntry = dataClassIt.next();
				DataClass dataClass = dataClassEntry.getKey();
				// The unknown class is measured against all rows and given priority -1000, which
				// sorts it below every other class in practice.
				if (dataClass.equals(DataClassificationEngine.UNKNOWN_DATA_CLASS)) {
					double confidence = dataClassEntry.getValue().count / (double) totalNumberOfValues;
					dataClassCandidates.add(new DataClassification(dataClass, confidence, -1000));
					continue;
				} else {
					// Known classes are measured against the non-missing values only. For example,
					// with 100 rows, 10 nulls, 10 empties and 72 matches the confidence is 72/80 =
					// 0.9.
					double confidence = dataClassEntry.getValue().count / (double) (totalNumberOfValues - nbOfEmptyValues - nbOfNullValues);
					// A priority of -1 stands for "not set" and is replaced with 10.
					int priority = dataClass.getPriority() != -1 ? dataClass.getPriority() : 10;
					dataClassCandidates.add(new DataClassification(dataClass, confidence, priority));
				}
			}

			// When no metadata is supplied, a bare ColumnMetaData is passed to the metadata matcher;
			// metadata that does not point at any results yet is pointed back at these results.
			if (colMetaData == null) {
				colMetaData = new ColumnMetaData();
			}
			if (colMetaData.getColumnAnalysisResults() == null) {
				colMetaData.setColumnAnalysisResults(this);
			}
			// Candidates found by the engine's metadata matching are added beside the value-based
			// ones and ranked with them by the same comparator.
			List<DataClassification> matchingMetaDataBasedDataClasses = config.getDataClassificationEngine().getClassesMatchedByMetadata(colMetaData);
			for (DataClassification dataClassification : matchingMetaDataBasedDataClasses) {
				dataClassCandidates.add(dataClassification);
			}

			// Higher priority comes first. Within equal priority, higher confidence comes first;
			// for example, (10, 0.9) sorts before (10, 0.7), and both sort before (5, 0.99).
			Comparator<DataClassification> classificationComparator = new Comparator<DataClassification>() {
				@Override
				public int compare(DataClassification dc1, DataClassification dc2) {

					if (dc1.getPriority() == dc2.getPriority()) {
						double conf1 = dc1.getConfidence();
						double conf2 = dc2.getConfidence();
						if (conf1 == conf2) {
							return 0;
						}
						if (conf1 < conf2) return 1;

						return -1;
					} else {
						return dc2.getPriority() - dc1.getPriority();
					}

				}
			};

			Collections.sort(dataClassCandidates, classificationComparator);
		}

		// The list is now ranked, so the first known class that meets its threshold wins, even
		// when a lower-ranked class has a higher confidence.
		for (DataClassification dataClassCandidate : dataClassCandidates) {
			DataClass dataClass = dataClassCandidate.getDataClass();
			if (!dataClass.equals(DataClassificationEngine.UNKNOWN_DATA_CLASS)) {

				double dataClassConfidenceThreshold = dataClassificationConfidenceThreshold;
				// A class's own threshold replaces the configured one. For example, a class
				// threshold of 0.95 rejects a confidence of 0.9 even when the configured value is
				// 0.8.
				if (dataClass.getConfidenceThreshold() != null) {
					dataClassConfidenceThreshold = dataClass.getConfidenceThreshold().floatValue();
				}
				if (dataClassCandidate.getConfidence() >= dataClassConfidenceThreshold)
					return dataClass;
			}
		}

		return null;
	}

	@Override
	public DiscreteDistribution<DataClass> getDataClassDistribution() {
		return dataClassesDistribution;
	}

	@Override
	public List<DataClassification> getDataClassCandidates() {
		return dataClassCandidates;
	}

	@Override
	public DataClass getInferredDataClass() {
		return inferredDataClass;
	}

	/**
	 * Groups the counted data types by logical kind and merges the types within each kind with
	 * getCommonDataType. It picks the numeric or temporal merge when that kind reaches the
	 * threshold share and outnumbers each other kind. Otherwise it falls back to a string-like
	 * merge of all known kinds, or to a merge that also includes the unknown types. The chosen
	 * type is then widened to the largest length, precision and scale seen.
	 */
	protected DataType computeInferredDataType(double threshold) {
		if (dataTypeDistribution == null)
			return null;
		long countNumericType = 0;
		DataType inferredNumericType = null;
		long countTimestampType = 0;
		DataType inferredTimestampType = null;
		long countStringType = 0;
		DataType inferredStringType = null;
		DataType inferredUnknownType = null;
		// The denominator counts every value in the distribution, the unknown types included.
		long countAllTypes = dataTypeDistribution.getSumOfFrequencies();

		Iterator<Entry<DataType, FrequencyCount>> it = dataTypeDistribution.getValueIterator();
		while (it.hasNext()) {
			Entry<DataType,FrequencyCount> entry = it.next();
			DataType dataType = entry.getKey();
			long cnt = entry.getValue().getCount();
			// Within each kind the first type is taken as is, and each later type is merged into
			// it. The result is a type wide enough for all types of that kind.
			switch (dataType.getLogicalType()) {
			case DATE:
			case TIME:
			case TIMESTAMP:
				countTimestampType += cnt;
				if (inferredTimestampType == null)
					inferredTimestampType = dataType;
				else
					inferredTimestampType = inferredTimestampType.getCommonDataType(dataType);
				break;
			case NUMERIC:
				countNumericType += cnt;
				if (inferredNumericType == null)
					inferredNumericType = dataType;
				else
					inferredNumericType = inferredNumericType.getCommonDataType(dataType);
				break;
			case STRING:
				countStringType += cnt;
				if (inferredStringType == null)
					inferredStringType = dataType;
				else
					inferredStringType = inferredStringType.getCommonDataType(dataType);
				break;
			default:
				// Unknown types are merged but not counted, so they only matter in the last
				// fallback.
				assert(dataType.getLogicalType() == DataType.LogicalTypeEnum.UNKNOWN);
				if (inferredUnknownType == null)
					inferredUnknownType = dataType;
				else
					inferredUnknownType = inferredUnknownType.getCommonDataType(dataType);
				break;
			}

		}

		DataType inferredType = null;
		// Numeric wins only with the threshold share and a strict lead over both temporal and
		// string. For example, 70 numeric, 20 string and 10 unknown out of 100 with a threshold of
		// 0.6 gives 0.7 and picks the numeric type.
		if (countNumericType / (double) countAllTypes >= threshold
				&& countNumericType > countTimestampType
				&& countNumericType > countStringType) {
			inferredType = inferredNumericType;
		} else if (countTimestampType / (double) countAllTypes >= threshold
				&& countTimestampType > countNumericType
				&& countTimestampType > countStringType) {
			// For example, 65 dates and 35 strings out of 100 with a threshold of 0.6 picks the
			// merged temporal type.
			inferredType = inferredTimestampType;
		} else {
			// no dominant numeric or temporal type: fall back to a common string-like type
			if (inferredStringType == null) {
				// Folds numeric and then temporal types into the string-side type. Each merge is
				// done only when both sides exist, and otherwise the non-null side is kept.
				inferredStringType = inferredNumericType;
			} else if (inferredNumericType != null){
				inferredStringType = inferredStringType.getCommonDataType(inferredNumericType);
			}

			if (inferredStringType == null) {
				inferredStringType = inferredTimestampType;
			} else if (inferredTimestampType != null) {
				inferredStringType = inferredStringType.getCommonDataType(inferredTimestampType);
			}

			// Numeric and temporal counts join the string count. For example, 50 numeric, 30
			// string and 20 date out of 100 give 100/100, so the merged string-side type is
			// chosen.
			countStringType += countNumericType + countTimestampType;
			if (countStringType / (double) countAllTypes >= threshold) {
				inferredType = inferredStringType;
			} else {
				// Below the threshold even after that, the answer exists only when unknown types
				// were seen; the result then merges them with the string-side type.
				if (inferredUnknownType != null) {
					if (inferredStringType == null) {
						inferredType = inferredUnknownType;
					} else {
						inferredType = inferredUnknownType.getCommonDataType(inferredStringType);
					}
				}
			}
		}

		// When no type was chosen, the length, precision and scale steps below are skipped.
		if (inferredType == null)
			return null;
		//TODO: in the future see if we want to add a more refined - on the set of values with the inferred data type only and not all as we do here,
		//but this should do for now.
		Iterator<Entry<Integer, FrequencyCount>> it1 = lengthDistribution.getValueIterator();
		// Each of these three loops raises the inferred type to the largest key in its
		// distribution, across all values rather than only those of the chosen type.
		while (it1.hasNext()) {
			Integer length = it1.next().getKey();
			if (length > inferredType.getLength())
				inferredType.setLength(length);
		}
		//TODO: in the future see if we want to add a more refined - on the set of values with the inferred data type only and not all as we do here,
		//but this should do for now.
		Iterator<Entry<Integer, FrequencyCount>> it2 = precisionDistribution.getValueIterator();
		while (it2.hasNext()) {
			Integer precision = it2.next().getKey();
			if (precision > inferredType.getPrecision())
				inferredType.setPrecision(precision);
		}
		//TODO: in the future see if we want to add a more refined - on the set of values with the inferred data type only and not all as we do here,
		//but this should do for now.
		Iterator<Entry<Integer, FrequencyCount>> it3 = scaleDistribution.getValueIterator();
		while (it3.hasNext()) {
			Integer scale = it3.next().getKey();
			if (scale > inferredType.getScale())
				inferredType.setScale(scale);
		}

		// take into account the maxIntegerLength when deciding the precision too.
		if (inferredType != null && inferredType.getDataTypeEnum() == DataType.DataTypeEnum.DECIMAL) {
			// For example, precision 5 and scale 2 leave 3 integer digits; with maxIntegerLength 6
			// the precision becomes 6 + 2 = 8.
			if (maxIntegerLength > inferredType.getPrecision() - inferredType.getScale()) {
				inferredType.setPrecision(maxIntegerLength + inferredType.getScale());
			}
		}

		return inferredType;
	}

	@Override
	public DiscreteDistribution<DataType> getDataTypeDistribution() {
		return dataTypeDistribution;
	}

	@Override
	public DiscreteDistribution<DataType.LogicalTypeEnum> getLogicalTypesDiscreteDistribution() {
		return logicalTypesDistribution;
	}

	@Override
	public DiscreteDistribution<Integer> getLengthDistribution() {
		return lengthDistribution;
	}

	@Override
	public DiscreteDistribution<Integer> getPrecisionDistribution() {
		return precisionDistribution;
	}

	@Override
	public DiscreteDistribution<Integer> getScaleDistribution() {
		return scaleDistribution;
	}

	@Override
	public DataType getInferredDataType() {
		return inferredDataType;
	}

	/**
	 * Returns the most frequent format when its share of non-missing values is strictly above the
	 * configured minimum, and NA_FORMAT otherwise. For example, 60 of 80 values gives 0.75 and
	 * passes a minimum of 0.7, but a share of exactly 0.7 would not.
	 */
	protected String computeInferredFormat(ColumnAnalysisConfiguration config) {
		if (formatDistribution == null)
			return NA_FORMAT;

		long nbOfNonMissingValues = getTotalNumberOfValues()
				- getNumberOfEmptyValues()
				- getNumberOfNullValues();
		Entry<String, FrequencyCount> mostFrequentFormat = formatDistribution.getMostFrequentValue();
		// The share excludes null and empty values, like the other ratios in this class.
		if (mostFrequentFormat != null
				&& mostFrequentFormat.getValue().getCount() /((double)nbOfNonMissingValues)
				> config.getMinInferredFormatThreshold()) {
			return mostFrequentFormat.getKey();
		} else {
			return NA_FORMAT;
		}
	}

	@Override
	public ComparableDiscreteDistribution<String> getFormatDistribution() {
		return formatDistribution;
	}

	@Override
	public String getInferredFormat() {
		return inferredFormat;
	}

	/**
	 * The AnyCase count serves as the total. The most frequent other case is returned when its
	 * share reaches the threshold. For example, 90 upper-case values out of an AnyCase total of
	 * 100 return that case for a threshold of 0.9, and null for 0.95.
	 */
	@Override
	public ColumnCaseEnum getInferredCase(double threshold) {
		if (caseDistribution == null)
			return null;
		long totalFrequency = caseDistribution.getFrequency(ColumnCaseEnum.AnyCase);
		long maxFrequency = 0;
		ColumnCaseEnum mostFrequentCase = ColumnCaseEnum.AnyCase;

		// The comparison is strict, so on a tie the case listed first in the enum keeps the lead.
		// When no other case is counted, the share is 0, and the method returns null unless the
		// threshold is 0 or below, in which case it returns AnyCase.
		for (ColumnCaseEnum ccase : ColumnCaseEnum.values()) {
			if (ccase != ColumnCaseEnum.AnyCase) {
				if (caseDistribution.getFrequency(ccase) > maxFrequency) {
					maxFrequency = caseDistribution.getFrequency(ccase);
					mostFrequentCase = ccase;
				}
			}
		}
		if (maxFrequency / (double) totalFrequency >= threshold) {
			return mostFrequentCase;
		}
		return null;
	}

	@Override
	public ComparableDiscreteDistribution<String> getBigramsDistribution() {
		return bigramsDistribution;
	}

	@Override
	public ComparableDiscreteDistribution<String> getWordsDistribution() {
		return wordsDistribution;
	}

	@Override
	public DiscreteDistribution<ColumnCaseEnum> getCaseDistribution() {
		return caseDistribution;
	}

	@Override
	public StatisticalSummary getPercentOfAlphasStatistics() {
		return percentOfAlphasStatistics;
	}

	@Override
	public StatisticalSummary getPercentOfDigitsStatistics() {
		return percentOfDigitsStatistics;
	}

	@Override
	public StatisticalSummary getPercentOfOthersStatistics() {
		return percentOfOthersStatistics;
	}

	@Override
	public StatisticalSummary getValueLengthStatistics() {
		return valueLengthStatistics;
	}

	@Override
	public StatisticalSummary getNumberOfWordsStatistics() {
		return nbOfWordsStatistics;
	}

	@Override
	public NumericDistribution getNumericStatistics() {
		return numericStatistics;
	}

	/**
	 * Get a distribution with a discrete representation of values.
	 * @return the distribution
	 */
	@Override
	public DiscreteDistribution<Object> getValuesDistribution() {
		return valuesDistribution;
	}

	/**
	 * Get the minHash signature of the column values.
	 * @return the signature of the minHash.
	 */
	@Override
	public MinHashSignature getMinHashSignature() {
		return minHashSignature;
	}

	@Override
	public Set<Entry<Object, ValueProperties>> getValues() {
		// Returns the map's live entry view, so changes made through an entry's setValue reach the
		// stored map.
		return valuePropertiesMap != null ? valuePropertiesMap.entrySet() : null;
	}

	@Override
	public List<Entry<Object, ValueProperties>> getValuesSortedByFrequency() {
		// Null until computeSummary has run on this instance.
		return valuesSortedByDescendingFrequency;
	}

	public Map<Object, ValueProperties> getCachedValueProperties() {
		return valuePropertiesMap;
	}

	/**
	 * The map is stored by reference; computeSummary later removes the zero-frequency entries from
	 * this same map.
	 */
	public void setCachedValueProperties(Map<Object, ValueProperties> map) {
		valuePropertiesMap = map;
	}

	/**
	 * Writes the counts, the string bounds and the maximum integer length every time. Every other
	 * section is written only when its value is present, and fromJSON reads each optional section
	 * only if its key exists. The minNumber and maxNumber pair is written together when maxNumber
	 * exists, and the two dates are written together when minDate exists.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// Always written, whatever fields are present.
		json.put("version", JSON_FORMAT_VERSION);
		json.put("nbRows", getTotalNumberOfValues());
		json.put("nbDistinctValues", getNumberOfDistinctValues());
		json.put("nbOfNullValues", getNumberOfNullValues());
		json.put("nbOfEmptyValues", getNumberOfEmptyValues());
		json.put("maxDistinctFrequency", getMaximumDistinctValueFrequency());
		json.put("nbOfUniqueValues", getNumberOfUniqueValues());
		json.put("minStringValue", getMinStringValue());
		json.put("maxStringValue", getMaxStringValue());

		if (getInferredDataClass() != null) {
			json.put("inferredDataClass", getInferredDataClass().toJSON());
		}

		if (getInferredDataType() != null) {
			json.put("inferredDataType", getInferredDataType().toJSON());
		}

		if (getInferredFormat() != null) {
			json.put("inferredFormat", getInferredFormat());
		}

		if (getMaxNumber() != null) {
			json.put("minNumber", getMinNumber().toString());
			json.put("maxNumber", getMaxNumber().toString());
		}

		if (getMinDate() != null) {
			// Dates are stored as epoch milliseconds and rebuilt with new Date(long) in fromJSON.
			json.put("minDate", getMinDate().getTime());
			json.put("maxDate", getMaxDate().getTime());
		}

		if (getDataTypeDistribution() != null) {
			json.put("dataTypeDistribution", getDataTypeDistribution().toJSON());
		}

		if (getLogicalTypesDiscreteDistribution() != null) {
			json.put("logicalTypeDistribution", getLogicalTypesDiscreteDistribution().toJSON());
		}

		if (getFormatDistribution() != null) {
			json.put("formatDistribution", getFormatDistribution().toJSON());
		}

		if (getDataClassDistribution() != null) {
			json.put("dataClassDistribution", getDataClassDistribution().toJSON());
		}

		if (getBigramsDistribution() != null) {
			json.put("bigramsDistribution", getBigramsDistribution().toJSON());
		}

		if (getDataClassCandidates() != null) {
			JSONArray dataClassCandidatesAsJSON = new JSONArray();
			// Serializes the candidate list as it stands, which is the ranked order when
			// computeSummary ran with a classification engine.
			for (DataClassification dataClassCandidate : dataClassCandidates) {
				dataClassCandidatesAsJSON.add(dataClassCandidate.toJSON());
			}
			json.put("dataClassCandidates", dataClassCandidatesAsJSON);
		}

		if (getLengthDistribution() != null) {
			json.put("lengthDistribution", getLengthDistribution().toJSON());
		}

		// Always written, while fromJSON falls back to 0 when the key is missing.
		json.put("maxIntegerLength", maxIntegerLength);

		if (getPrecisionDistribution() != null) {
			json.put("precisionDistribution", getPrecisionDistribution().toJSON());
		}

		if (getScaleDistribution() != null) {
			json.put("scaleDistribution", getScaleDistribution().toJSON());
		}

		if (getNumericStatistics() != null) {
			json.put("numericStats", getNumericStatistics().toJSON());
		}

		if (getPercentOfAlphasStatistics() != null) {
			json.put("percentOfAlphasStats", new JSONSerializableStatisticalSummary(getPercentOfAlphasStatistics()).toJSON());
		}
		if (getPercentOfDigitsStatistics() != null) {
			json.put("percentOfDigitsStats", new JSONSerializableStatisticalSummary(getPercentOfDigitsStatistics()).toJSON());
		}
		if (getPercentOfOthersStatistics() != null) {
			json.put("percentOfOthersStats", new JSONSerializableStatisticalSummary(getPercentOfOthersStatistics()).toJSON());
		}
		if (getValueLengthStatistics() != null) {
			json.put("valueLengthStats", new JSONSerializableStatisticalSummary(getValueLengthStatistics()).toJSON());
		}
		if (getNumberOfWordsStatistics() != null) {
			json.put("nbOfWordsStats", new JSONSerializableStatisticalSummary(getNumberOfWordsStatistics()).toJSON());
		}
		if (getWordsDistribution() != null) {
			json.put("wordsDistribution", getWordsDistribution().toJSON());
		}

		if (getCaseDistribution() != null) {
			json.put("caseDistribution", getCaseDistribution().toJSON());
		}

		if (getValuesDistribution() != null) {
			json.put("valuesDistribution", getValuesDistribution().toJSON());
		}

		if (getMinHashSignature() != null) {
			json.put("minHashSignature", getMinHashSignature().toJSON());
		}
		return json;
	}

	/**
	 * Replaces the fields found in the JSON and sets each optional field to null when its key is
	 * absent. The percent, value-length and word-count statistics, the locale, the
	 * value-properties map and the sorted value list are not read here, so they keep their current
	 * values.
	 */
	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Only a JSON object is accepted; arrays and other artifacts raise
		// IllegalArgumentException.
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException("Cannot deserialize a ColumnAnalysisResult from the following JSON:" + json);
		}
		JSONObject jsonObject = (JSONObject)json;

		// These six counts are read without a presence check.
		totalNumberOfValues = jsonObject.getLong("nbRows");
		nbOfDistinctValues = jsonObject.getLong("nbDistinctValues");
		nbOfNullValues = jsonObject.getLong("nbOfNullValues");
		nbOfEmptyValues = jsonObject.getLong("nbOfEmptyValues");
		nbOfUniqueValues = jsonObject.getLong("nbOfUniqueValues");
		maximumDistinctFrequency = jsonObject.getLong("maxDistinctFrequency");
		minStringValue = (String)jsonObject.get("minStringValue");
		maxStringValue = (String)jsonObject.get("maxStringValue");

		if (jsonObject.has("inferredDataClass")) {
			this.inferredDataClass = new DataClass();
			inferredDataClass.fromJSON(jsonObject.getJSONObject("inferredDataClass"));
		} else {
			this.inferredDataClass = null;
		}

		if (jsonObject.has("inferredDataType")) {
			this.inferredDataType = new DataType();
			inferredDataType.fromJSON(jsonObject.getJSONObject("inferredDataType"));
		} else {
			this.inferredDataType = null;
		}

		if (jsonObject.has("inferredFormat")) {
			this.inferredFormat = (String)jsonObject.get("inferredFormat");
		} else {
			this.inferredFormat = null;
		}

		if (jsonObject.has("minNumber")) {
			minNumber = new BigDecimal(jsonObject.getString("minNumber"));
		} else {
			minNumber = null;
		}

		if (jsonObject.has("maxNumber")) {
			maxNumber = new BigDecimal(jsonObject.getString("maxNumber"));
		} else {
			maxNumber = null;
		}

		if (jsonObject.has("minDate")) {
			minDate = new Date(jsonObject.getLong("minDate"));
		} else {
			minDate = null;
		}

		if (jsonObject.has("maxDate")) {
			maxDate = new Date(jsonObject.getLong("maxDate"));
		} else {
			maxDate = null;
		}

		if (jsonObject.has("dataTypeDistribution")) {
			this.dataTypeDistribution = new DiscreteDistribution<DataType>(DataType.class);
			dataTypeDistribution.fromJSON((JSONArtifact)jsonObject.get("dataTypeDistribution"));
		} else {
			this.dataTypeDistribution = null;
		}

		if (jsonObject.has("logicalTypeDistribution")) {
			this.logicalTypesDistribution = new DiscreteDistribution<DataType.LogicalTypeEnum>(DataType.LogicalTypeEnum.class);
			logicalTypesDistribution.fromJSON((JSONArtifact)jsonObject.get("logicalTypeDistribution"));
		} else {
			this.logicalTypesDistribution = null;
		}

		if (jsonObject.has("formatDistribution")) {
			this.formatDistribution = new ComparableDiscreteDistribution<String>(String.class);
			formatDistribution.fromJSON((JSONArtifact)jsonObject.get("formatDistribution"));
		} else {
			this.formatDistribution = null;
		}

		if (jsonObject.has("dataClassDistribution")) {
			this.dataClassesDistribution = new DiscreteDistribution<DataClass>(DataClass.class);
			dataClassesDistribution.fromJSON((JSONArtifact)jsonObject.get("dataClassDistribution"));
		} else {
			this.dataClassesDistribution = null;
		}

		if (jsonObject.has("bigramsDistribution")) {
			this.bigramsDistribution = new ComparableDiscreteDistribution<String>(String.class);
			bigramsDistribution.fromJSON((JSONArtifact)jsonObject.get("bigramsDistribution"));
		} else {
			this.bigramsDistribution = null;
		}

		if (jsonObject.has("dataClassCandidates")) {
			this.dataClassCandidates = new ArrayList<DataClassification>();
			JSONArray dataClassCandidatesAsJSON = jsonObject.getJSONArray("dataClassCandidates");
			for (Object o : dataClassCandidatesAsJSON) {
				DataClassification dataClassCandidate = new DataClassification();
				dataClassCandidate.fromJSON((JSONObject) o);
				dataClassCandidates.add(dataClassCandidate);
			}
		} else {
			this.dataClassCandidates = null;
		}


		if (jsonObject.has("lengthDistribution")) {
			this.lengthDistribution = new DiscreteDistribution<Integer>(Integer.class);
			lengthDistribution.fromJSON((JSONArtifact)jsonObject.get("lengthDistribution"));
		} else {
			this.lengthDistribution = null;
		}

		if (jsonObject.has("maxIntegerLength")) {
			// The value is read as a generic Number, so it works whichever numeric type the JSON
			// parser produced.
			this.maxIntegerLength = ((Number)jsonObject.get("maxIntegerLength")).intValue();
		} else {
			this.maxIntegerLength = 0;
		}

		if (jsonObject.has("precisionDistribution")) {
			this.precisionDistribution = new DiscreteDistribution<Integer>(Integer.class);
			precisionDistribution.fromJSON((JSONArtifact)jsonObject.get("precisionDistribution"));
		} else {
			this.precisionDistribution = null;
		}

		if (jsonObject.has("scaleDistribution")) {
			this.scaleDistribution = new DiscreteDistribution<Integer>(Integer.class);
			scaleDistribution.fromJSON((JSONArtifact)jsonObject.get("scaleDistribution"));
		} else {
			this.scaleDistribution = null;
		}


		if (jsonObject.has("wordsDistribution")) {
			this.wordsDistribution = new ComparableDiscreteDistribution<String>(String.class);
			wordsDistribution.fromJSON((JSONArtifact)jsonObject.get("wordsDistribution"));
		} else {
			this.wordsDistribution = null;
		}

		if (jsonObject.has("caseDistribution")) {
			this.caseDistribution = new DiscreteDistribution<ColumnCaseEnum>(ColumnCaseEnum.class);
			caseDistribution.fromJSON((JSONArtifact)jsonObject.get("caseDistribution"));
		} else {
			this.caseDistribution = null;
		}

		if (jsonObject.has("numericStats")) {
			// Keeps the bin limit of an existing numeric distribution and otherwise uses the
			// configured default; the stored values are then loaded into the new object.
			this.numericStatistics = new NumericDistribution(numericStatistics != null ? numericStatistics.getMaxNumberOfBins() : ColumnAnalysisConfiguration.defaultMaxNumberOfBins);
			numericStatistics.fromJSON((JSONArtifact)jsonObject.get("numericStats"));
		} else {
			this.numericStatistics = null;
		}

		if (jsonObject.has("valuesDistribution")) {
			this.valuesDistribution = new DiscreteDistribution<Object>(Object.class);
			valuesDistribution.fromJSON((JSONArtifact)jsonObject.get("valuesDistribution"));
		} else {
			this.valuesDistribution = null;
		}

		if (jsonObject.has("minHashSignature")) {
			// A fresh signature is filled from the JSON; its ID decides later whether
			// canHaveCommonValuesWith compares it with another column's signature.
			this.minHashSignature = new MinHashSignature();
			minHashSignature.fromJSON((JSONArtifact)jsonObject.get("minHashSignature"));
		} else {
			this.minHashSignature = null;
		}
	}
}
