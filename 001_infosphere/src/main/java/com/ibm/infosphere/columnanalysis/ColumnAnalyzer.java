/*
 * Profiles one column by feeding it values one call at a time, each with an occurrence count,
 * through analyzeValue. That method builds per-value properties with computeValueProperties and
 * folds them into the inherited counters, distributions and statistics; computeSummary then trims
 * oversized distributions and hands off to the base summary. The configuration decides which
 * accumulators the constructor allocates, and clear and analyzeValue test the same flags before
 * touching them, so flags and allocated fields must stay in step. In in-memory mode a map keyed by
 * the raw value caches properties so repeats reuse them, while batch mode takes every call as a
 * new distinct value. fromJSON works the other way round, setting the configuration flags from
 * whichever results were loaded.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode;
import com.ibm.infosphere.columnanalysis.DataType.LogicalTypeEnum;
import com.ibm.infosphere.dataquality.ColumnCaseEnum;
import com.ibm.infosphere.dataquality.constraints.ColumnCaseConstraint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;

/**
 * Counters and accumulators such as nbOfDistinctValues, dataTypeDistribution and
 * valuePropertiesMap are not declared here but inherited from the base class; this class allocates
 * and fills them.
 */
public class ColumnAnalyzer extends AbstractColumnAnalysisResults {

	private static final long serialVersionUID = 1L;

	/**
	 * Value format for java.util.Date instances
	 */
	public static final String NATIVE_DEFAULT_FORMAT = "NATIVE/DEFAULT";

	/**
	 * Column analysis configuration (parameters)
	 */
	private ColumnAnalysisConfiguration configuration;
	/**
	 * Associated database column metadata
	 */
	private ColumnMetaData columnMetaData;

	/**
	 * Creates a column analyzer with default configuration
	 */
	public ColumnAnalyzer() {
		// Column metadata stays null until setColumnMetaData is called, and that null is what
		// reaches the classification engine and the base summary.
		this(null, new ColumnAnalysisConfiguration());
	}

	/**
	 * Creates a column analyzer for the specified column metadata with default
	 * configuration
	 * 
	 * @param columnMetaData
	 *            column metadata
	 */
	public ColumnAnalyzer(ColumnMetaData columnMetaData) {
		this(columnMetaData, new ColumnAnalysisConfiguration());
	}

	/**
	 * Creates a column analyzer with default configuration and specified
	 * ColumnAnalysisConfiguration.AnalysisMode
	 * 
	 * @param analysisMode
	 *            ColumnAnalysisConfiguration.AnalysisMode
	 */
	public ColumnAnalyzer(AnalysisMode analysisMode) {
		this(null, new ColumnAnalysisConfiguration(analysisMode));
	}

	/**
	 * Creates a column analyzer for the specified column metadata, analysis
	 * mode and default configuration
	 * 
	 * @param columnMetaData
	 *            column metadata
	 * @param analysisMode
	 *            ColumnAnalysisConfiguration.AnalysisMode
	 */
	public ColumnAnalyzer(ColumnMetaData columnMetaData, AnalysisMode analysisMode) {
		this(columnMetaData, new ColumnAnalysisConfiguration(analysisMode));
	}

	/**
	 * Creates a column analyzer for the specified column metadata and analysis
	 * mode and with the specified data classification and data type inferrence
	 * engines
	 * 
	 * @param columnMetaData
	 *            column metadata
	 * @param analysisMode
	 *            ColumnAnalysisConfiguration.AnalysisMode
	 * @param dataClassificationEngine
	 *            {@link DataClassificationEngine}
	 * @param inferredTypeEngine
	 *            {@link InferredTypeEngine}
	 */
	public ColumnAnalyzer(ColumnMetaData columnMetaData, AnalysisMode analysisMode,
			DataClassificationEngine dataClassificationEngine, InferredTypeEngine inferredTypeEngine) {
		// Without a classification engine the configuration is built with classification disabled,
		// so no data-class accumulators are allocated and computeValueProperties never calls the
		// missing engine.
		this(columnMetaData, (dataClassificationEngine != null ? new ColumnAnalysisConfiguration(analysisMode,
				dataClassificationEngine, inferredTypeEngine) : new ColumnAnalysisConfiguration(analysisMode, null,
				inferredTypeEngine).disableDataClassification()));
	}

	/**
	 * Creates a column analyzer for the specified configuration
	 * 
	 * @param config
	 *            column analysis parameters
	 */
	public ColumnAnalyzer(ColumnAnalysisConfiguration config) {
		this(null, config);
	}

	/**
	 * Creates a column analyzer for the specified column metadata and analysis
	 * configuration
	 * 
	 * @param columnMetaData
	 *            column metadata
	 * @param config
	 *            column analysis parameters
	 */
	public ColumnAnalyzer(ColumnMetaData columnMetaData, ColumnAnalysisConfiguration config) {
		this.columnMetaData = columnMetaData;
		this.configuration = config;
		// Each accumulator is allocated only when its feature flag is set; the others are left
		// unassigned here, which is why every later use first checks the same flag.
		if (config.isDataClassificationEnabled()) {
			this.dataClassesDistribution = new DiscreteDistribution<DataClass>(DataClass.class);
			this.dataClassCandidates = new ArrayList<DataClassification>();
		}

		if (config.isDataTypeDistributionEnabled()) {
			this.dataTypeDistribution = new DiscreteDistribution<DataType>(DataType.class);
			this.logicalTypesDistribution = new DiscreteDistribution<LogicalTypeEnum>(LogicalTypeEnum.class);
			this.lengthDistribution = new DiscreteDistribution<Integer>(Integer.class);
			this.scaleDistribution = new DiscreteDistribution<Integer>(Integer.class);
			this.precisionDistribution = new DiscreteDistribution<Integer>(Integer.class);
		}

		if (config.isFormatDistributionEnabled()) {
			this.formatDistribution = new ComparableDiscreteDistribution<String>(String.class);
		}

		if (config.isDomainFingerPrintsEnabled()) {
			this.wordsDistribution = new ComparableDiscreteDistribution<String>(String.class);
			this.bigramsDistribution = new ComparableDiscreteDistribution<String>(String.class);
			this.percentOfDigitsStatistics = new SummaryStatistics();
			this.percentOfAlphasStatistics = new SummaryStatistics();
			this.percentOfOthersStatistics = new SummaryStatistics();
			this.valueLengthStatistics = new SummaryStatistics();
			this.nbOfWordsStatistics = new SummaryStatistics();
		}

		if (config.isCaseDistributionEnabled()) {
			this.caseDistribution = new DiscreteDistribution<ColumnCaseEnum>(ColumnCaseEnum.class);
		}

		if (config.isNumericDistributionEnabled()) {
			// The numeric distribution is built with the configured maximum number of bins.
			this.numericStatistics = new NumericDistribution(config.getMaxNumberOfBins());
		}

		if (config.isValuesDistributionEnabled()) {
			this.valuesDistribution = new DiscreteDistribution<Object>(Object.class);
		}

		if (config.isMinHashSignatureEnabled()) {
			this.minHashSignature = new MinHashSignature();
		}

		if (config.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
			// The map exists only in in-memory mode, and 10000 is just an initial capacity; any
			// code reaching it must check the mode first, as clear and clearValues do.
			this.valuePropertiesMap = new HashMap<Object, ValueProperties>(10000);
		}
	}

	/**
	 * Computes the summary statistics for this column.
	 */
	public void computeSummary() {
		// During analyzeValue the words and values distributions are trimmed only past twice their
		// limit, so they can hold up to 2x entries; here they are cut to the limit itself, e.g. a
		// limit of 100 may leave 180 words after analysis, trimmed now to 100.
		if (configuration.isDomainFingerPrintsEnabled() && (configuration.getMaxNumberOfWordsToKeepInDistribution() > 0)
				&& (wordsDistribution.size() > configuration.getMaxNumberOfWordsToKeepInDistribution())) {
			wordsDistribution.trim(configuration.getMaxNumberOfWordsToKeepInDistribution());
		}

		if (configuration.isValuesDistributionEnabled() && (configuration.getMaxNumberOfValues() > 0)
				&& (valuesDistribution.size() > configuration.getMaxNumberOfValues())) {
			valuesDistribution.trim(configuration.getMaxNumberOfValues());
		}

		// Call this only after the last analyzeValue call, since the base summary is computed from
		// whatever has been accumulated so far.
		super.computeSummary(this.columnMetaData, configuration);
	}

	public ColumnMetaData getColumnMetaData() {
		return this.columnMetaData;
	}

	public void setColumnMetaData(ColumnMetaData columnMetaData) {
		this.columnMetaData = columnMetaData;
	}

	public ColumnAnalysisConfiguration getColumnAnalysisConfiguration() {
		return this.configuration;
	}

	/**
	 * Clears (resets) the analysis results of this column
	 */
	public void clear() {
		this.clear(false);
	}

	/**
	 * Clears (resets) the analysis results of this column
	 * 
	 * @param keepValueProperties
	 *            if true, keep the value properties but reset the frequencies
	 */
	public void clear(boolean keepValueProperties) {
		// Counters are reset first; the distributions below are emptied in place rather than
		// reallocated, so the enabled flags must still match what the constructor allocated.
		this.nbOfDistinctValues = 0;
		this.nbOfNullValues = 0;
		this.nbOfEmptyValues = 0;
		this.nbOfUniqueValues = 0;
		this.totalNumberOfValues = 0;
		maxIntegerLength = 0;

		if (configuration.isDataClassificationEnabled()) {
			this.dataClassesDistribution.clear();
			this.dataClassCandidates.clear();
		}

		if (configuration.isDataTypeDistributionEnabled()) {
			this.dataTypeDistribution.clear();
			this.logicalTypesDistribution.clear();
			this.lengthDistribution.clear();
			this.scaleDistribution.clear();
			this.precisionDistribution.clear();
		}

		if (configuration.isFormatDistributionEnabled()) {
			// formatDistribution can be null here because analyzeValue drops it when trimmed
			// formats cover too few values; clearing is the only place it is recreated.
			if (this.formatDistribution != null) {
				this.formatDistribution.clear();
			} else {
				this.formatDistribution = new ComparableDiscreteDistribution<String>(String.class);
			}
		}

		if (configuration.isDomainFingerPrintsEnabled()) {
			this.wordsDistribution.clear();
			this.bigramsDistribution.clear();
			((SummaryStatistics) this.percentOfDigitsStatistics).clear();
			((SummaryStatistics) this.percentOfAlphasStatistics).clear();
			((SummaryStatistics) this.percentOfOthersStatistics).clear();
			((SummaryStatistics) this.valueLengthStatistics).clear();
			((SummaryStatistics) this.nbOfWordsStatistics).clear();
		}

		if (configuration.isCaseDistributionEnabled()) {
			this.caseDistribution.clear();
		}

		if (configuration.isNumericDistributionEnabled()) {
			this.numericStatistics.clear();
		}

		if (configuration.isValuesDistributionEnabled()) {
			this.valuesDistribution.clear();
		}

		valuesSortedByDescendingFrequency = null;

		if (configuration.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
			// Keeping the cached properties avoids recomputing format, type and classes on
			// re-analysis; the zero frequency is the marker analyzeValue uses to count such an
			// entry as new again.
			if (keepValueProperties) {
				for (ValueProperties valueProperties : this.valuePropertiesMap.values()) {
					valueProperties.setFrequency(0);
				}
			} else {
				this.valuePropertiesMap.clear();
			}
		}

		minStringValue = null;
		maxStringValue = null;
		minNumber = null;
		maxNumber = null;
		minDate = null;
		maxDate = null;

		maximumDistinctFrequency = 0;
		inferredDataClass = null;
		// The inferred type is reset to a fresh DataType instead of null, unlike the inferred
		// class and format.
		inferredDataType = new DataType();
		inferredFormat = null;

		// The signature is replaced rather than emptied, and set to null when disabled, which is
		// the condition analyzeValue tests before adding to it.
		if (configuration.isMinHashSignatureEnabled()) {
			this.minHashSignature = new MinHashSignature();
		} else {
			this.minHashSignature = null;
		}
	}

	/**
	 * Clears the underlying value map (in-memory mode only).<br/>
	 * Call this method only if value properties are not needed anymore.
	 */
	public void clearValues() {
		// Does nothing in batch mode. The counters are not reset, so values analyzed after this
		// call that were seen before would be counted as distinct again; call it only once
		// analysis is finished.
		if (configuration.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
			this.valuePropertiesMap.clear();
			this.valuesSortedByDescendingFrequency = null;
		}
	}

	/**
	 * Computes a value properties object, without updating the column
	 * statistics.
	 * 
	 * @param value
	 *            value to be analyzed
	 * @param count
	 *            number of occurrences of this value
	 * @param columnMetaData
	 *            column metadata
	 * @param config
	 *            column analysis configuration
	 * @return value properties
	 */
	public static ValueProperties computeValueProperties(Object value, long count, ColumnMetaData columnMetaData,
			ColumnAnalysisConfiguration config) {
		ValueProperties valueProperties = new ValueProperties();
		// The frequency starts at the caller's count; analyzeValue later adds repeats to it.
		valueProperties.setFrequency(count);

		// Dates get a fixed format token instead of a character pattern built from their toString.
		if (value instanceof Date) {
			valueProperties.setFormat(NATIVE_DEFAULT_FORMAT);
		} else {
			if (value != null) {
				String stringValue = value.toString();
				// A positive maxFormatLength caps the length: with a cap of 50, a 60-character
				// value gets "NA"; without a cap, getFormat itself returns "NA" beyond 255
				// characters.
				if ((config != null) && (config.getMaxFormatLength() > 0)
						&& (stringValue.length() > config.getMaxFormatLength())) {
					valueProperties.setFormat("NA");
				} else {
					valueProperties.setFormat(getFormat(value.toString()));
				}
			}
		}

		// The inferred type engine receives valueProperties to fill in, and it runs before string
		// analysis and classification, so its results are already there when the classification
		// engine reads valueProperties.
		config.getInferredTypeEngine().computeInferredType(value, valueProperties);

		// String properties are computed only for String values; no string properties are set here
		// for other types, so analyzeValue skips the fingerprint and case statistics for them.
		if (value instanceof String) {
			computeStringProperties((String) value, valueProperties, config);
		}

		if (config.isDataClassificationEnabled()) {
			// The engine answers with class codes; each is resolved to its definition and copied
			// into a DataClass carrying id, name, confidence threshold and priority.
			Set<String> matchedClassCodes = config.getDataClassificationEngine().getClassesMatchedByValue(value,
					valueProperties, columnMetaData);
			Set<DataClass> matchedDataClasses = new HashSet<DataClass>(matchedClassCodes.size());
			for (String classCode : matchedClassCodes) {
				com.ibm.infosphere.classification.dataclasses.definition.DataClass dataClassDefinition = config
						.getDataClassificationEngine().getDataClass(classCode);
				matchedDataClasses.add(new DataClass(dataClassDefinition.getId(), dataClassDefinition.getName(),
						dataClassDefinition.getConfidenceThreshold(), dataClassDefinition.getPriority()));
			}

			// Every classified value carries at least one class, the unknown placeholder when
			// nothing matched.
			if (matchedDataClasses.isEmpty()) {
				matchedDataClasses.add(DataClassificationEngine.UNKNOWN_DATA_CLASS);
			}
			valueProperties.setMatchingDataClasses(matchedDataClasses);
		}

		return valueProperties;
	}

	/**
	 * Analyzes this value, updating the column statistics accordingly, and
	 * returns the resulting value properties. Warning: this is not a
	 * thread-safe method.
	 * 
	 * @param value
	 *            the value to be analyzed
	 * @param count
	 *            number of occurrences of this value
	 * @return value properties
	 */
	public ValueProperties analyzeValue(Object value, long count) {
		boolean isEmptyValue = false;
		// The total includes null and empty values, so it counts every occurrence passed in.
		totalNumberOfValues += count;

		// The untrimmed value is kept as the key for the map and the values distribution, while
		// properties come from the trimmed text; "abc " and "abc" are therefore separate keys and
		// separate distinct values.
		Object originalValue = value;
		// Nulls count only toward the total, the null count and the unknown data class, and return
		// null, so callers must handle a null result.
		if (value == null) {
			nbOfNullValues += count;
			if (configuration.isDataClassificationEnabled()) {
				dataClassesDistribution.addValue(DataClassificationEngine.UNKNOWN_DATA_CLASS, count);
			}
			return null;
		}

		// Trim the trailing whitespace of the value
		if (value instanceof String) {
			value = trimTrailing((String) value);
			// Whitespace-only strings trim to "" and count as empty, e.g. "  " adds count to
			// nbOfEmptyValues and is never counted as distinct.
			if (((String) value).length() == 0) {
				nbOfEmptyValues += count;
				isEmptyValue = true;
			}
		}

		// Batch mode has no map, so each non-empty call counts as one new distinct value, and as
		// unique when count is 1; the counts are right only if each distinct value is passed once
		// with its total count.
		if ((!isEmptyValue) && (configuration.getAnalysisMode() == AnalysisMode.BATCH_MODE)) {
			nbOfDistinctValues++;
			if (count == 1) {
				nbOfUniqueValues++;
			}
		}

		ValueProperties valueProperties = null;
		boolean isNewValue = true;

		if (configuration.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
			// The lookup uses the untrimmed value, matching the key used by put below.
			valueProperties = valuePropertiesMap.get(originalValue);
		}

		// In batch mode valueProperties is always null here, so every call takes this path.
		if (valueProperties == null) {
			// first appearance of this value
			valueProperties = computeValueProperties(value, count, columnMetaData, configuration);

			if (minHashSignature != null) {
				// The signature receives the trimmed value once per new value, not once per
				// occurrence.
				minHashSignature.addValue(value);
			}

			if (configuration.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
				valuePropertiesMap.put(originalValue, valueProperties);
				if (!isEmptyValue) {
					nbOfDistinctValues++;
					if (count == 1) {
						nbOfUniqueValues++;
					}
				}
			}
		} else {
			// repeat
			isNewValue = false;

			if (configuration.getAnalysisMode() == AnalysisMode.IN_MEMORY_MODE) {
				long freq = valueProperties.getFrequency();

				// A frequency of 0 only arises from clear(true). The value is counted as distinct
				// (and unique when count is 1) again and treated as new in the distributions and
				// the signature.
				if (freq == 0) // value kept by clear(true) with its frequency reset
				{
					if (!isEmptyValue) {
						++nbOfDistinctValues;
						if (count == 1) {
							++nbOfUniqueValues;
						}
					}
					if (minHashSignature != null) {
						minHashSignature.addValue(value);
					}
					isNewValue = true;
				} else if ((freq == 1) && (count > 0)) {
					if (!isEmptyValue) {
						--nbOfUniqueValues;
					}
				}
			}

			// Done after the checks above, which need the frequency from before this call.
			valueProperties.incrementFrequency(count);
		}

		// Update maximum distinct frequency
		if (!isEmptyValue) {
			// In in-memory mode this is the accumulated frequency of the value; in batch mode it
			// is only this call's count.
			long newCount = valueProperties.getFrequency();
			if ((maximumDistinctFrequency == 0) || (newCount > maximumDistinctFrequency)) {
				maximumDistinctFrequency = newCount;
			}
		}

		// The distributions track both occurrences and distinct values per bucket; e.g. in
		// in-memory mode "ab" analyzed twice with count 1 gives format "aa" a frequency of 2 but
		// one distinct value.
		int nbOfDistinctValuesIncr = isNewValue ? 1 : 0;

		// compute formatDistribution
		if ((configuration.isFormatDistributionEnabled()) && (formatDistribution != null)) {
			formatDistribution.addValue(valueProperties.getFormat(), count, nbOfDistinctValuesIncr);
			// Trimming waits until the size doubles the limit to avoid trimming on every new
			// format; with a limit of 10, the 21st distinct format triggers a trim back to 10.
			if (formatDistribution.size() > 2 * configuration.getMaxNumberOfFormats()) {
				formatDistribution.trim(configuration.getMaxNumberOfFormats());

				// check whether the trimmed distribution still covers 95% of the values
				long sumOfFrequencies = formatDistribution.getSumOfFrequencies();
				// The distribution is dropped when the kept formats cover too few values. For
				// example, with 1000 non-null values seen, less than 950 remaining means it is
				// dropped. Once it is null it stays null until clear() recreates it.
				if (sumOfFrequencies < 0.95 * (getTotalNumberOfValues() - nbOfNullValues)) {
					// do not keep the (partial) format distribution
					formatDistribution = null;
				}
			}
		}

		// compute dataTypeDistribution
		if (configuration.isDataTypeDistributionEnabled()) {
			DataType dataType = valueProperties.getDataType();

			// Integer types feed maxIntegerLength with their precision; every other type leaves it
			// unchanged.
			switch (dataType.getDataTypeEnum()) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				maxIntegerLength = Math.max(maxIntegerLength, dataType.getPrecision());
				break;
			default:
				break;
			}

			// All five type distributions receive the same count and distinct increment, so their
			// totals agree.
			dataTypeDistribution.addValue(dataType, count, nbOfDistinctValuesIncr);
			logicalTypesDistribution.addValue(dataType.getLogicalType(), count, nbOfDistinctValuesIncr);
			lengthDistribution.addValue(dataType.getLength(), count, nbOfDistinctValuesIncr);
			scaleDistribution.addValue(dataType.getScale(), count, nbOfDistinctValuesIncr);
			precisionDistribution.addValue(dataType.getPrecision(), count, nbOfDistinctValuesIncr);
		}

		// numeric distribution
		if (configuration.isNumericDistributionEnabled()) {
			BigDecimal numericValue = valueProperties.getNumericValue();
			// Only values whose properties hold a numeric value feed the numeric distribution,
			// converted to double.
			if (numericValue != null) {
				numericStatistics.addValue(numericValue.doubleValue(), count);
			}
		}

		// Update the statistics on the structural properties of the value
		StringProperties stringProperties = valueProperties.getStringProperties();
		// Empty strings and non-string values have no length to add here, and the loop adds the
		// same properties count times, so its cost grows with count: a count of 1000 merges the
		// word distribution 1000 times.
		if ((stringProperties != null) && (stringProperties.getLength() > 0)
				&& (configuration.isDomainFingerPrintsEnabled() || configuration.isCaseDistributionEnabled())) {
			for (int i = 0; i < count; i++) // update statistics 'count' times
			{
				if (configuration.isDomainFingerPrintsEnabled()) {
					((SummaryStatistics) percentOfAlphasStatistics).addValue(stringProperties.getPercentOfAlphas());
					((SummaryStatistics) percentOfDigitsStatistics).addValue(stringProperties.getPercentOfDigits());
					((SummaryStatistics) percentOfOthersStatistics).addValue(stringProperties.getPercentOfOthers());
					((SummaryStatistics) valueLengthStatistics).addValue(stringProperties.getLength());
					((SummaryStatistics) nbOfWordsStatistics).addValue(stringProperties.getNbOfWords());

					wordsDistribution.merge(stringProperties.getWordsDistribution());
					bigramsDistribution.merge(stringProperties.getBigramsDistribution());
				}

				if (configuration.isCaseDistributionEnabled()) {
					caseDistribution.merge(stringProperties.getCaseDistribution());
				}
			}
		}

		// check the size of the words distribution
		if (configuration.isDomainFingerPrintsEnabled() && (configuration.getMaxNumberOfWordsToKeepInDistribution() > 0)
				&& ((wordsDistribution.size()) > (2 * configuration.getMaxNumberOfWordsToKeepInDistribution()))) {
			// Same doubling rule as the format distribution, but with no coverage check: the words
			// distribution is trimmed and kept.
			wordsDistribution.trim(configuration.getMaxNumberOfWordsToKeepInDistribution());
		}

		// values distribution
		if (configuration.isValuesDistributionEnabled() && (!valueProperties.isEmptyValue())) {
			// Keyed by the untrimmed value, like the in-memory map, and skipped for values whose
			// properties mark them empty.
			valuesDistribution.addValue(originalValue, count);

			if ((configuration.getMaxNumberOfValues() != -1) && (configuration.getMaxNumberOfValues() > 0)
					&& ((valuesDistribution.size()) > (2 * configuration.getMaxNumberOfValues()))) {
				valuesDistribution.trim(configuration.getMaxNumberOfValues());
			}
		}

		// update min & max
		updateMinMax(value, valueProperties);
		// update data class distribution
		if (configuration.isDataClassificationEnabled()) {
			Set<DataClass> matchingDataClasses = valueProperties.getMatchingDataClasses();
			if (matchingDataClasses != null) {
				for (DataClass dataClass : matchingDataClasses) {
					// Each matched class receives the full count, so class frequencies can add up
					// to more than the number of values when a value matches several classes.
					dataClassesDistribution.addValue(dataClass, count);
				}
			}
		}

		return valueProperties;
	}

	/**
	 * Works on the trimmed value. String bounds use String.compareTo, which orders by UTF-16 code
	 * units, so "10" sorts before "9"; empty strings return early and never become a bound.
	 */
	void updateMinMax(Object value, ValueProperties valueProperties)
	{
		String stringValue = value.toString();

		if (stringValue.length() == 0) {
			return;
		}

		if (minStringValue == null) {
			minStringValue = stringValue;
		} else if (stringValue.compareTo(minStringValue) < 0) {
			minStringValue = stringValue;
		}

		if (maxStringValue == null) {
			maxStringValue = stringValue;
		} else if (stringValue.compareTo(maxStringValue) > 0) {
			maxStringValue = stringValue;
		}

		// Numeric and date bounds come only from values whose properties hold a parsed number or
		// date, so a column of text leaves them null.
		BigDecimal numericValue = valueProperties.getNumericValue();
		if (numericValue != null) {
			if (minNumber == null) {
				minNumber = numericValue;
			} else if (numericValue.compareTo(minNumber) < 0) {
				minNumber = numericValue;
			}

			if (maxNumber == null) {
				maxNumber = numericValue;
			} else if (numericValue.compareTo(maxNumber) > 0) {
				maxNumber = numericValue;
			}
		}

		Date dateValue = valueProperties.getDateValue();
		if (dateValue != null) {
			if (minDate == null) {
				minDate = dateValue;
			} else if (dateValue.compareTo(minDate) < 0) {
				minDate = dateValue;
			}

			if (maxDate == null) {
				maxDate = dateValue;
			} else if (dateValue.compareTo(maxDate) > 0) {
				maxDate = dateValue;
			}
		}
	}

	/**
	 * Words and bigrams come from the lowercased text, while case tracking reads the original
	 * characters. The length is that of the lowercased string, which can differ from the
	 * original's for some characters; the guard inside the loop and the second loop let case
	 * tracking cover exactly the original's characters either way.
	 */
	public static final StringProperties computeStringProperties(String originalValue, ValueProperties valueProperties,
			ColumnAnalysisConfiguration config) {
		StringProperties stringProperties = new StringProperties();

		String value = originalValue.toLowerCase();
		int length = value.length();

		if (config.isDomainFingerPrintsEnabled() || config.isCaseDistributionEnabled()) {
			int nbOfDigits = 0;
			int nbOfAlphas = 0;

			// The case state is carried from one character to the next through searchCase, which
			// also records into the case distribution.
			int caseState = 0;
			StringBuffer word = new StringBuffer();

			for (int i = 0; i < length; i++) {
				char c = value.charAt(i);

				if (config.isDomainFingerPrintsEnabled()) {
					boolean isDigit = Character.isDigit(c);
					boolean isAlpha = Character.isLetter(c);
					// Any non-letter, digits included, ends a word, so "ab-12cd" yields words "ab"
					// and "cd" with 2 digits and 4 letters.
					boolean isSeparator = !isAlpha;

					if (isDigit) {
						nbOfDigits++;
					} else if (isAlpha) {
						nbOfAlphas++;
					}

					if (isSeparator) {
						if (word.length() > 0) {
							stringProperties.getWordsDistribution().addValue(word.toString());
							word.setLength(0);
						}
					} else {
						word.append(c);
					}
				}

				// case distribution
				if (i < originalValue.length()) {
					caseState = ColumnCaseConstraint.searchCase(originalValue.charAt(i), caseState,
							stringProperties.getCaseDistribution());
				}
			}

			// Runs only when the original is longer than its lowercased form, covering the
			// characters the first loop did not reach.
			for (int i = length; i < originalValue.length(); i++) {
				caseState = ColumnCaseConstraint.searchCase(originalValue.charAt(i), caseState,
						stringProperties.getCaseDistribution());
			}

			if (config.isDomainFingerPrintsEnabled()) {
				// Flushes the last word, since a value ending in a letter never meets a closing
				// separator.
				if (word.length() > 0) {
					stringProperties.getWordsDistribution().addValue(word.toString());
					word.setLength(0);
				}

				stringProperties.setNbOfAlphas(nbOfAlphas);
				stringProperties.setNbOfDigits(nbOfDigits);

				Iterator<Map.Entry<String, DiscreteDistribution.FrequencyCount>> wordsIterator = stringProperties
						.getWordsDistribution().getValueIterator();

				while (wordsIterator.hasNext()) {
					Map.Entry<String, DiscreteDistribution.FrequencyCount> wordEntry = wordsIterator.next();

					String w = wordEntry.getKey().toString();
					long freq = wordEntry.getValue().count;

					// Bigrams are adjacent letter pairs inside each word, weighted by that word's
					// frequency: a word "abc" seen twice adds "ab" and "bc" twice each.
					for (int i = 0; i < w.length() - 1; i++) {
						String bigram = w.substring(i, i + 2);
						if (Character.isLetter(bigram.charAt(0)) && Character.isLetter(bigram.charAt(1))) {
							stringProperties.getBigramsDistribution().addValue(bigram, freq);
						}
					}
				}
			}
		}

		// The length is set even when both features are disabled, since analyzeValue tests it to
		// decide whether to update the string statistics.
		stringProperties.setLength(length);

		if (valueProperties != null) {
			valueProperties.setStringProperties(stringProperties);
		}

		return stringProperties;
	}

	/**
	 * Maps lowercase letters to 'a', uppercase to 'A', ideographs to 'I' and digits to '9', and
	 * keeps every other character, e.g. "Ab-12" becomes "Aa-99". Null gives null, "" gives
	 * "[EMPTY]", and more than 255 UTF-16 units give "NA".
	 */
	public static final String getFormat(String value) {
		if (value == null) {
			return null;
		}
		if (value.isEmpty()) {
			return "[EMPTY]";
		}
		if (value.length() > 255) {
			return "NA"; // Value too long
		}
		int codePoint;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			// A supplementary character is read whole through codePointAt at its high surrogate,
			// so its low surrogate is skipped to avoid emitting it twice.
			if (Character.isLowSurrogate(value.charAt(i))) {
				continue;
			}
			codePoint = value.codePointAt(i);
			if (Character.isLowerCase(codePoint)) {
				sb.append('a');
			} else if (Character.isUpperCase(codePoint)) {
				sb.append('A');
			} else if (Character.isIdeographic(codePoint)) {
				sb.append("I");
			} else if (Character.isDigit(codePoint)) {
				sb.append('9');
			} else {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}

	public static final String trimTrailing(String value) {
		// Scans from the end for the first character above 32 that is not whitespace, so control
		// characters at the end are removed too; leading whitespace is kept.
		int i = value.length() - 1;

		for (; i >= 0; i--) {
			char c = value.charAt(i);
			// ASCII 32 is the 'space' character
			if ((c > 32) && (!Character.isWhitespace(c))) {
				i++;
				break;
			}
		}

		// Nothing to trim returns the same instance; e.g. "ab \t" stops at 'b' with i set to 2 and
		// gives "ab". A break always leaves i at least 1, so the last branch is reached only when
		// every character was trimmed.
		if (i == value.length()) {
			return value;
		} else if (i > 0) {
			return value.substring(0, i);
		} else {
			return "";
		}
	}

	/**
	 * The separators are inserted into the pattern as given, so regex metacharacters must arrive
	 * escaped; with "," and "\\." and a scale range of 0 to 2 the pattern matches "1,234,567.5"
	 * and "42".
	 */
	public static final String getNumberRegex(String thousandsSeparator, String decimalSeparator, int minScale,
			int maxScale) {
		return "([0-9]{1,3}" + thousandsSeparator + "([0-9]{3}" + thousandsSeparator + ")*[0-9]{3}|[0-9]+)("
				+ decimalSeparator + "[0-9]{" + minScale + "," + maxScale + "})?";
	}

	/**
	 * Reads the JSON representation of the ColumnAnalyzer results and adjusts
	 * the configuration to the results that are present.
	 */
	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// After loading, each feature is switched on or off according to whether its result was
		// present, reusing the current engines, thresholds and limits, so later clear and
		// analyzeValue calls see flags that match the loaded fields. The values distribution and
		// the analysis mode are left as configured.
		super.fromJSON(json);

		// Classification counts as present if either the class distribution or the candidate list
		// was loaded.
		if ((this.getDataClassDistribution() == null) && (this.getDataClassCandidates() == null)) {
			this.configuration.disableDataClassification();
		} else {
			this.configuration.enableDataClassification(this.configuration.getDataClassificationEngine(),
					this.configuration.getDataClassificationConfidenceThreshold());
		}

		if ((this.getDataTypeDistribution() == null) && (this.getLogicalTypesDiscreteDistribution() == null)
				&& (this.getLengthDistribution() == null) && (this.getScaleDistribution() == null)
				&& (this.getPrecisionDistribution() == null)) {
			this.configuration.disableDataTypeDistribution();
		} else {
			this.configuration.enableDataTypeDistribution(this.configuration.getInferredTypeEngine(),
					this.configuration.getDataTypeConfidenceThreshold());
		}

		if (this.getFormatDistribution() != null) {
			this.configuration.enableFormatDistribution(this.configuration.getMaxNumberOfFormats(),
					this.configuration.getMinInferredFormatThreshold());
		} else {
			this.configuration.disableFormatDistribution();
		}

		if ((this.getWordsDistribution() == null) && (this.getBigramsDistribution() == null)) {
			this.configuration.disableDomainFingerPrints();
		} else {
			this.configuration.enableDomainFingerPrints(this.configuration.getMaxNumberOfWordsToKeepInDistribution());
		}

		if (this.getCaseDistribution() != null) {
			this.configuration.enableCaseDistribution();
		} else {
			this.configuration.disableCaseDistribution();
		}

		if (this.getNumericStatistics() != null) {
			// The bin count is taken from the loaded statistics rather than from the current
			// configuration.
			this.configuration.enableNumericDistribution((int) this.getNumericStatistics().getMaxNumberOfBins());
		} else {
			this.configuration.disableNumericDistribution();
		}

		if (this.getMinHashSignature() != null) {
			this.configuration.enableMinHashSignature();
		} else {
			this.configuration.disableMinHashSignature();
		}
	}
}
