package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.classification.DataClassificationEngine;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration of a {@link ColumnAnalysis}. The configuration can also be
 * derived from previous results (see {@link #enableAs(ColumnAnalysisResults)}).
 */
public class ColumnAnalysisConfiguration implements Serializable {

	/**
	 * The way analysis results are persisted
	 */
	public enum AnalysisMode {
		/**
		 * All analysis results are kept in memory
		 */
		IN_MEMORY_MODE,

		/**
		 * Some analysis results are not kept in memory but persisted in files
		 */
		BATCH_MODE
	};

	/**
	 * Static, so the logger is never part of the serialized form.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(ColumnAnalysisConfiguration.class);

	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 * Static fields, including the shared default engines, are never serialized.
	 */
	private static final long serialVersionUID = 3151211411231514697L;

	/**
	 * Default threshold for data class inference.
	 */
	public static final double defaultDataClassificationConfidenceThreshold = 0.75;

	/**
	 * Default threshold for data type inference. By default, we stick to types
	 * matching at least 95% of values.
	 */
	public static final double defaultDataTypeConfidenceThreshold = 0.95;

	/**
	 * Default maximum number of words to record for a column
	 */
	public static final int defaultMaxNumberOfWords = 100;

	/**
	 * Default number of most frequent formats to be stored for each column.
	 */
	public static final int defaultMaxNumberOfFormats = 100;

	/**
	 * Default maximum number of distinct values to record
	 */
	public static final int defaultMaxNumberOfValues = 100;

	/**
	 * Default minimum frequency (=ratio of values matching a format) over which
	 * a format can be considered to be the 'inferred format'.
	 */
	public static final double defaultMinFrequency = 0.5;

	/**
	 * Default maximum number of bins for numeric distribution
	 */
	public static final int defaultMaxNumberOfBins = 200;

	/**
	 * The way analysis results will be persisted
	 */
	private AnalysisMode analysisMode;

	/**
	 * Tells if data classification is enabled
	 */
	private boolean enableDataClassification;

	/**
	 * Default engine for discovering the most likely data class(es) of values
	 * in a column
	 */
	private static DataClassificationEngine defaultDataClassificationEngine = null;

	/**
	 * Engine used to compute data classification distribution of a column
	 */
	private DataClassificationEngine dataClassificationEngine;

	/**
	 * Threshold used for data class inference
	 */
	private double dataClassificationConfidenceThreshold;

	/**
	 * Tells if data type distribution is enabled
	 */
	private boolean enableTypeDistribution;
	
	/**
	 * Default engine for computing data type distribution
	 */
	private static final InferredTypeEngine defaultInferredTypeEngine = new InferredTypeEngine();

	/**
	 * Engine used to compute data type distribution of a column
	 */
	private InferredTypeEngine inferredTypeEngine;

	/**
	 * Threshold used for data type inference
	 */
	private double dataTypeConfidenceThreshold;

	/**
	 * Tells if format distribution is enabled
	 */
	private boolean enableFormatDistribution;

	/**
	 * Maximum number of most frequent formats to be stored for each column.
	 */
	protected int maxNumberOfFormats;

	/**
	 * Minimum threshold over which a format can be considered to be the
	 * 'inferred format'.
	 */
	protected double minInferredFormatFrequency;

	/**
	 * Maximum length of the format to be stored in the results
	 */
	private int maxFormatLength = 255;

	/**
	 * Tells if domain fingerprint computation is enabled
	 */
	private boolean enableDomainFingerPrints;

	/**
	 * The maximum number of words to keep (by decreasing frequency) - keep all
	 * the words if -1
	 */
	private int maxNumberOfWordsToKeepInDistribution;

	/**
	 * Tells if case distribution computation is enabled
	 */
	private boolean enableCaseDistribution;

	/**
	 * Tells if numeric distribution computation is enabled
	 */
	private boolean enableNumericDistribution;

	/**
	 * Maximum number of bins for numeric distribution, in case this kind of
	 * distribution is enabled
	 */
	protected int maxNumberOfBins;

	/**
	 * Tells if distribution over values is enabled
	 */
	private boolean enableValuesDistribution;

	/**
	 * Maximum number of values to keep in results, in case values distribution
	 * is enabled
	 */
	protected int maxNumberOfValues;

	/**
	 * Tells if MinHash signature is enabled (for finding semantically similar
	 * columns)
	 */
	private boolean enableMinHashSignature;

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration() {
		// Defaults to in-memory mode, the shared default engines and every analysis enabled.
		this(AnalysisMode.IN_MEMORY_MODE, null, null, true);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(boolean enabled) {
		this(AnalysisMode.IN_MEMORY_MODE, null, null, enabled);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(AnalysisMode analysisMode) {
		this(analysisMode, null, null, true);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(AnalysisMode analysisMode, boolean enabled) {
		this(analysisMode, null, null, enabled);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(AnalysisMode analysisMode, DataClassificationEngine dataClassificationEngine) {
		this(analysisMode, dataClassificationEngine, null);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(AnalysisMode analysisMode, DataClassificationEngine dataClassificationEngine,
			InferredTypeEngine inferredTypeEngine) {
		this(analysisMode, dataClassificationEngine, inferredTypeEngine, true);
	}

	/**
	 * Constructor
	 */
	public ColumnAnalysisConfiguration(AnalysisMode analysisMode, DataClassificationEngine dataClassificationEngine,
			InferredTypeEngine inferredTypeEngine, boolean enabled) {
		// Set before any enable call. enableAs later reads this field to choose the word limit for
		// fingerprints.
		this.analysisMode = analysisMode;
		if (enabled) {
			// Everything is enabled
			enableDataClassification(dataClassificationEngine, defaultDataClassificationConfidenceThreshold);
			enableDataTypeDistribution(inferredTypeEngine, defaultDataTypeConfidenceThreshold);
			// In batch mode the kept words are capped at defaultMaxNumberOfValues (100). In
			// memory, -1 keeps every word.
			enableDomainFingerPrints((analysisMode == AnalysisMode.BATCH_MODE) ? defaultMaxNumberOfValues : -1);
			enableCaseDistribution();
			enableFormatDistribution(defaultMaxNumberOfFormats, defaultMinFrequency);
			enableNumericDistribution(defaultMaxNumberOfBins);
			enableValuesDistribution();
			enableMinHashSignature();
		} else {
			// disableAll also clears the data classification engine, so
			// getDataClassificationEngine returns null for a configuration built with enabled =
			// false.
			disableAll();
			
			// The inferred type engine is always set, even when everything is disabled
			this.inferredTypeEngine = (inferredTypeEngine != null) ? inferredTypeEngine : getDefaultInferredTypeEngine();
		}

	}

	/**
	 * Get analysis mode, i.e. the way analysis results are persisted
	 */
	public AnalysisMode getAnalysisMode() {
		return analysisMode;
	}

	/**
	 * Enable exactly what is in the given results
	 */
	public ColumnAnalysisConfiguration enableAs(ColumnAnalysisResults columnAnalysisResults) {
		// A null argument leaves the configuration unchanged and still returns this for chaining.
		if (columnAnalysisResults != null) {
			// Each enabled part gets the default parameters, with the engines of the current configuration
			DataClassificationEngine currentDataClassificationEngine = dataClassificationEngine;
			disableAll();
			if (columnAnalysisResults.getDataClassDistribution() != null) {
				enableDataClassification(currentDataClassificationEngine, defaultDataClassificationConfidenceThreshold);
			}
			if (columnAnalysisResults.getDataTypeDistribution() != null) {
				// disableDataTypeDistribution keeps inferredTypeEngine, so the engine already
				// configured is passed on here.
				enableDataTypeDistribution(inferredTypeEngine, defaultDataTypeConfidenceThreshold);
			}
			if (columnAnalysisResults.getBigramsDistribution() != null) {
				enableDomainFingerPrints((analysisMode == AnalysisMode.BATCH_MODE) ? defaultMaxNumberOfValues : -1);
			}
			if (columnAnalysisResults.getCaseDistribution() != null) {
				enableCaseDistribution();
			}
			if (columnAnalysisResults.getFormatDistribution() != null) {
				enableFormatDistribution(defaultMaxNumberOfFormats, defaultMinFrequency);
			}
			if (columnAnalysisResults.getNumericStatistics() != null) {
				enableNumericDistribution(defaultMaxNumberOfBins);
			}
			if (columnAnalysisResults.getMinHashSignature() != null) {
				enableMinHashSignature();
			}
		}
		return this;
	}

	/**
	 * Disable all distribution types for this column analysis. 
	 * This is useful when you want to enable only specific types of distribution
	 * for instance.
	 */
	public ColumnAnalysisConfiguration disableAll() {
		// Each disable call touches only its own state, so the order does not matter. All of them
		// return this, which allows the chain.
		return disableCaseDistribution()
				.disableDataClassification()
				.disableDataTypeDistribution()
				.disableDomainFingerPrints()
				.disableFormatDistribution()
				.disableNumericDistribution()
				.disableMinHashSignature()
				.disableValuesDistribution();
	}

	/*
	 * DATA CLASS
	 */

	/**
	 * Enable computation of data classification with the given engine and
	 * confidence threshold
	 * 
	 * @param dataClassificationEngine the engine to be used
	 * @param confidenceThreshold the confidence threshold for data classes
	 *            inference
	 * @return the {@link ColumnAnalysisConfiguration} object with its
	 *         {@link ColumnAnalysisConfiguration#dataClassificationEngine}
	 *         field(s) updated
	 */
	public ColumnAnalysisConfiguration enableDataClassification(DataClassificationEngine dataClassificationEngine,
			double confidenceThreshold) {
		// Only checked when assertions are enabled. Otherwise an out-of-range threshold is stored
		// as given.
		assert (confidenceThreshold >= 0.) && (confidenceThreshold <= 1.);
		// A null engine falls back to the shared default. That default may itself be null if its
		// creation failed; classification then stays disabled.
		this.dataClassificationEngine = (dataClassificationEngine != null) ? dataClassificationEngine
				: getDefaultDataClassificationEngine();
		this.enableDataClassification = (this.dataClassificationEngine != null);
		this.dataClassificationConfidenceThreshold = confidenceThreshold;
		return this;
	}

	/**
	 * Get the flag saying if data classification is required
	 */
	public boolean isDataClassificationEnabled() {
		return this.enableDataClassification;
	}

	/**
	 * Disable data classification (data class inference): the
	 * {@link ColumnAnalysisResults#getDataClassDistribution()} for the
	 * resulting {@link ColumnAnalysisResults} object will be <code>null</code>
	 */
	public ColumnAnalysisConfiguration disableDataClassification() {
		this.enableDataClassification = false;
		// Clearing the engine keeps getDataClassificationEngine null while disabled. Re-enabling
		// must therefore pass an engine or accept the default.
		this.dataClassificationEngine = null;
		return this;
	}

	/**
	 * Get the engine for data classification (might be <code>null</code> if
	 * disabled)
	 */
	public DataClassificationEngine getDataClassificationEngine() {
		return dataClassificationEngine;
	}

	/**
	 * Get confidence threshold for data class inference
	 */
	public double getDataClassificationConfidenceThreshold() {
		return this.dataClassificationConfidenceThreshold;
	}

	/**
	 * Get the shared default engine for data classification (created on first
	 * call), might be <code>null</code>
	 */
	public static DataClassificationEngine getDefaultDataClassificationEngine() {
		// A null result from a failed creation is not distinguished from "not yet created". Every
		// later call tries the creation again.
		if (defaultDataClassificationEngine == null) {
			defaultDataClassificationEngine = createDataClassificationEngine();
		}
		return defaultDataClassificationEngine;
	}

	/**
	 * Create data classification engine
	 */
	protected static DataClassificationEngine createDataClassificationEngine() {
		try {
			// Any exception from the constructor is logged and turned into null. Callers must
			// handle a null engine.
			return new DataClassificationEngine();
		} catch (Exception e) {
			LOGGER.error("Cannot instanciate classification engine: " + e.getLocalizedMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * DATA TYPE DISTRIBUTION
	 */

	/**
	 * Enable computation of data type distribution with the given engine and
	 * confidence threshold
	 * 
	 * @param inferredTypeEngine the engine to be used
	 * @param confidenceThreshold the confidence threshold for data types
	 *            inference
	 * @return the {@link ColumnAnalysisConfiguration} object with its fields updated
	 */
	public ColumnAnalysisConfiguration enableDataTypeDistribution(InferredTypeEngine inferredTypeEngine,
			double confidenceThreshold) {
		// Unlike the data classification and format thresholds, this threshold carries no range
		// assertion.
		this.enableTypeDistribution = true;
		this.inferredTypeEngine = (inferredTypeEngine != null) ? inferredTypeEngine : getDefaultInferredTypeEngine();
		this.dataTypeConfidenceThreshold = confidenceThreshold;
		return this;
	}

	/**
	 * Get data type distribution status
	 */
	public boolean isDataTypeDistributionEnabled() {
		return this.enableTypeDistribution;
	}

	/**
	 * Disable computation of data type distribution (will be <code>null</code>
	 * in result)
	 */
	public ColumnAnalysisConfiguration disableDataTypeDistribution() {
		// The engine is kept on purpose. The constructor and enableAs rely on inferredTypeEngine
		// staying set while type distribution is disabled.
		this.enableTypeDistribution = false;
		return this;
	}

	/***
	 * Get inferred type engine
	 */
	public InferredTypeEngine getInferredTypeEngine() {
		return this.inferredTypeEngine;
	}

	/**
	 * Get confidence threshold for data type inference
	 */
	public double getDataTypeConfidenceThreshold() {
		return this.dataTypeConfidenceThreshold;
	}

	/**
	 * Get the shared default {@link InferredTypeEngine} object
	 */
	private static InferredTypeEngine getDefaultInferredTypeEngine()
	{
		// One instance, created at class load and shared by every configuration that was given no
		// engine.
		return defaultInferredTypeEngine;
	}


	/*
	 * FORMATS DISTRIBUTION
	 */

	/**
	 * Enable computation of format distribution with the given frequency
	 * threshold for the 'inferred format' and a custom maximum number of formats
	 *
	 * @param maxNumberOfWords
	 *            the maximum number of formats to record in the distribution
	 * @param minFrequencyThreshold
	 *            the minimum ratio of values matching the inferred format over
	 *            which it can be considered to be the 'inferred format'
	 * @return the {@link ColumnAnalysisConfiguration} object with its fields updated
	 */
	public ColumnAnalysisConfiguration enableFormatDistribution(int maxNumberOfWords, double minFrequencyThreshold) {
		// Despite its name, maxNumberOfWords is the maximum number of formats. With assertions
		// off, zero or negative values are stored as given.
		assert (maxNumberOfWords > 0);
		assert (minFrequencyThreshold >= 0.) && (minFrequencyThreshold <= 1.);
		enableFormatDistribution = true;
		this.maxNumberOfFormats = maxNumberOfWords;
		this.minInferredFormatFrequency = minFrequencyThreshold;
		return this;
	}

	/**
	 * Get format distribution status
	 */
	public boolean isFormatDistributionEnabled() {
		return this.enableFormatDistribution;
	}

	/**
	 * Disable computation of format distribution (will be <code>null</code> in
	 * result)
	 */
	public ColumnAnalysisConfiguration disableFormatDistribution() {
		this.enableFormatDistribution = false;
		return this;
	}

	/**
	 * Get max number of formats
	 */
	public int getMaxNumberOfFormats() {
		return this.maxNumberOfFormats;
	}

	/**
	 * Get min threshold for inferred format
	 */
	public double getMinInferredFormatThreshold() {
		return this.minInferredFormatFrequency;
	}

	/**
	 * Get the maximum length for a format to be stored in the results
	 */
	public int getMaxFormatLength() {
		return this.maxFormatLength;
	}

	/**
	 * Set the maximum length for formats to be stored in the results
	 */
	public void setMaxFormatLength(int maxFormatLength) {
		// No range check is made here. The default of 255 applies until this is called.
		this.maxFormatLength = maxFormatLength;
	}

	/*
	 * BIGRAMS DISTRIBUTION (for fingerprint computation)
	 */

	/**
	 * Enable computation of bigrams distribution for fingerprint computation.
	 * <p>
	 * Otherwise, {@link ColumnAnalysisResults#getBigramsDistribution()} will
	 * be <code>null</code> in resulting {@link ColumnAnalysisResults} object
	 * 
	 * @param maxNumberOfWords the maximum number of words to record in the the
	 *            distribution
	 */
	public ColumnAnalysisConfiguration enableDomainFingerPrints(int maxNumberOfWords) {
		// -1 means keep every word. This method accepts it without any check.
		this.enableDomainFingerPrints = true;
		this.maxNumberOfWordsToKeepInDistribution = maxNumberOfWords;
		return this;
	}

	/**
	 * Tell if domain-related fingerprints should be computed for this column
	 */
	public boolean isDomainFingerPrintsEnabled() {
		return this.enableDomainFingerPrints;
	}

	/**
	 * Disable computation of bigram distribution (will be <code>null</code> in
	 * result)
	 */
	public ColumnAnalysisConfiguration disableDomainFingerPrints() {
		this.enableDomainFingerPrints = false;
		return this;
	}

	/**
	 * Get the maximum number of words to keep (by decreasing frequency) - keep
	 * all the words if -1
	 */
	public int getMaxNumberOfWordsToKeepInDistribution() {
		return maxNumberOfWordsToKeepInDistribution;
	}

	/*
	 * CASE DISTRIBUTION
	 */

	/**
	 * Enable computation of case distribution (tells if the majority of the
	 * values are in lower case, title case, upper case...)
	 */
	public ColumnAnalysisConfiguration enableCaseDistribution() {
		this.enableCaseDistribution = true;
		return this;
	}

	/**
	 * Get case distribution status
	 */
	public boolean isCaseDistributionEnabled() {
		return this.enableCaseDistribution;
	}

	/**
	 * Disable computation of case distribution (will be <code>null</code> in
	 * result)
	 */
	public ColumnAnalysisConfiguration disableCaseDistribution() {
		this.enableCaseDistribution = false;
		return this;
	}

	/*
	 * NUMERIC DISTRIBUTION
	 */

	/**
	 * Enable computation of numeric distribution with a custom number of bins
	 */
	public ColumnAnalysisConfiguration enableNumericDistribution(int maxNumberOfBinsValue) {
		// Only checked when assertions are enabled.
		assert (maxNumberOfBinsValue > 0);
		this.enableNumericDistribution = true;
		this.maxNumberOfBins = maxNumberOfBinsValue;
		return this;
	}

	/**
	 * Get numeric distribution status
	 */
	public boolean isNumericDistributionEnabled() {
		return this.enableNumericDistribution;
	}

	/**
	 * Disable computation of numeric distribution (will be <code>null</code> in
	 * {@link ColumnAnalysisResults}).
	 */
	public ColumnAnalysisConfiguration disableNumericDistribution() {
		this.enableNumericDistribution = false;
		return this;
	}

	/**
	 * Get max number of bins
	 */
	public int getMaxNumberOfBins() {
		return this.maxNumberOfBins;
	}

	/*
	 * VALUES DISTRIBUTION
	 */

	/**
	 * Enable computation of values distribution
	 */
	public ColumnAnalysisConfiguration enableValuesDistribution() {
		// Uses defaultMaxNumberOfValues, that is 100 distinct values.
		return enableValuesDistribution(defaultMaxNumberOfValues);
	}

	/**
	 * Enable computation of values distribution with the given maximum number
	 * of distinct values
	 */
	public ColumnAnalysisConfiguration enableValuesDistribution(int maxNumberOfValues) {
		// Unlike the bin and format limits, this value carries no assertion.
		this.enableValuesDistribution = true;
		this.maxNumberOfValues = maxNumberOfValues;
		return this;
	}

	/**
	 * Values distribution status
	 */
	public boolean isValuesDistributionEnabled() {
		return this.enableValuesDistribution;
	}

	/**
	 * Disable computation of values distribution (will be <code>null</code> in
	 * result)
	 */
	public ColumnAnalysisConfiguration disableValuesDistribution() {
		this.enableValuesDistribution = false;
		return this;
	}

	/**
	 * Get max number of distinct values
	 */
	public int getMaxNumberOfValues() {
		return this.maxNumberOfValues;
	}

	/*
	 * MINHASH SIGNATURE
	 */

	/**
	 * Returns true if MinHash signature computation (based on column values)
	 * is enabled
	 */
	public boolean isMinHashSignatureEnabled() {
		return this.enableMinHashSignature;
	}

	/**
	 * Enable computation of MinHash signature, used when computing column
	 * 'similarity' by intersection of their signatures
	 */
	public ColumnAnalysisConfiguration enableMinHashSignature() {
		this.enableMinHashSignature = true;
		return this;
	}

	/**
	 * Disable computation of MinHash signature on column values
	 */
	public ColumnAnalysisConfiguration disableMinHashSignature() {
		this.enableMinHashSignature = false;
		return this;
	}

}
