package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataClass;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.InferredTypeEngine;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.columnanalysis.domainfingerprints.DomainFingerPrint;
import com.ibm.infosphere.dataquality.ColumnValueQualityScanner;
import com.ibm.infosphere.dataquality.DataQualityAnalyzer;
import com.ibm.infosphere.dataquality.QualityScanner;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.constraints.ColumnDataClassConstraint;
import com.ibm.infosphere.dataquality.constraints.ColumnDataTypeConstraint;
import com.ibm.infosphere.dataquality.constraints.ColumnFormatConstraint;
import com.ibm.infosphere.dataquality.constraints.ColumnValueRangeConstraint;
import com.ibm.infosphere.dataquality.outliers.NumericDomain;
import com.ibm.infosphere.dataquality.utils.StatsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * Scanner identifying values not consistent with each other in a column: <BR>
 * - values of incompatible data types (e.g. dates in a numeric column)<BR>
 * - non numeric values in a predominantly numeric column<BR>
 * - inconsistent format<BR>
 * - values in column X inconsistent with the semantics of other values in column X.
 */
public class DomainValidityScanner extends ColumnValueQualityScanner {

	private static final long serialVersionUID = 1L;
	public static final String PROBLEM_CODE_FORMATVIOLATION = "FormatViolation";
	public static final String PROBLEM_CODE_DATATYPEVIOLATION = "DataTypeViolation";
	public static final String PROBLEM_CODE_DATACLASSVIOLATION = "DataClassViolation";
	public static final String PROBLEM_CODE_VALUERANGEVIOLATION = "ValueRangeViolation";
	public static final String PROBLEM_CODE_SUSPECTVALUES = "SuspectValues";
	/**
	 * Shared by every instance and returned as is by getSearchedDataQualityProblemTypes, so it
	 * lists every code this scanner can report.
	 */
	private static final Set<String> SEARCHED_PROBLEMS = new HashSet<String>();
	static {
		SEARCHED_PROBLEMS.add(PROBLEM_CODE_DATACLASSVIOLATION);
		SEARCHED_PROBLEMS.add(PROBLEM_CODE_DATATYPEVIOLATION);
		SEARCHED_PROBLEMS.add(PROBLEM_CODE_FORMATVIOLATION);
		SEARCHED_PROBLEMS.add(PROBLEM_CODE_SUSPECTVALUES);
		SEARCHED_PROBLEMS.add(PROBLEM_CODE_VALUERANGEVIOLATION);
	}
	
	// Constraints on the column
	private ColumnFormatConstraint columnFormatConstraint;
	private ColumnDataClassConstraint columnDataClassConstraint;
	private ColumnDataTypeConstraint columnDataTypeConstraint;
	private ColumnValueRangeConstraint columnValueRangeConstraint;

	// Flags (set from the data quality analyzer)
	private boolean ignoreDataClassViolations;
	private boolean ignoreDataTypeViolations;
	private boolean ignoreFormatViolations;
	private boolean ignoreSuspectValues;
	private boolean ignoreValueRangeViolations;
	
	/**
	 * Stays 1 for a user-defined data class; otherwise it is the share of non-empty values
	 * matching the inferred class, e.g. 800 matches of 1000 non-empty values give 0.8.
	 */
	protected double confidence = 1.0;
	// Column meta data
	protected ColumnAnalysisResults columnAnalysisResults = null;
	// Column inferred properties
	protected boolean isDomainDefinedByDataClass = false;
	protected DataClass dataClass;
	private com.ibm.infosphere.classification.dataclasses.definition.DataClass dataClassDefinition;
	private DataClassificationEngine dataClassificationEngine;
	private InferredTypeEngine inferredTypeEngine;
	protected DataType dataType;
	protected boolean isNumericDomain;
	protected long nbOfNonEmptyValues;
	protected double percentOfNumbers;
	protected long totalNbOfValues = 0;
	protected DomainFingerPrint domainFingerPrint;
	protected NumericDomain inferredNumericDomain;
	protected double mean;
	protected double stddev;
	/**
	 * Set by computeSummary after pass 1 and read in pass 2; it stays 0.0 until a summary has been
	 * computed.
	 */
	protected double domainValidityScoreThreshold;

	/**
	 * We need to store a SummaryStatistics object for each partition
	 * because the partitions are profiled in parallel, and we might have
	 * values out of order
	 */
	private List<SummaryStatistics> allPartitionsDomainValidityScoreStatistics;
	
	/**
	 * Summary Statistics (describes the distribution of domain validity scores)
	 */
	protected SummaryStatistics domainValidityScoreStatistics = new SummaryStatistics();
	
	/**
	 * Constructor
	 */
	public DomainValidityScanner() {
		// This scanner's own statistics are always the first entry; merge appends the other
		// partitions' statistics, so the aggregate covers every partition.
		allPartitionsDomainValidityScoreStatistics = new ArrayList<SummaryStatistics>();
		// We always need the summary 
		allPartitionsDomainValidityScoreStatistics.add(domainValidityScoreStatistics);
	}
	

	/**
	 * Get to code(s) of the problem(s) detected by the current quality scanner
	 */
	@Override
	protected Set<String> getSearchedDataQualityProblemTypes() {
		return SEARCHED_PROBLEMS;
	}

	@Override
	public void setColumnMetaData(ColumnMetaData columnMetaData) {
		super.setColumnMetaData(columnMetaData);
		// Must be read before updateColumnInferredProperties below, which returns early when it is
		// null.
		columnAnalysisResults = getColumnMetaData().getColumnAnalysisResults();
		columnFormatConstraint = (ColumnFormatConstraint) columnMetaData.findColumnConstraint(ColumnFormatConstraint.class);
		columnDataClassConstraint = (ColumnDataClassConstraint) columnMetaData.findColumnConstraint(ColumnDataClassConstraint.class);
		columnDataTypeConstraint = (ColumnDataTypeConstraint) columnMetaData.findColumnConstraint(ColumnDataTypeConstraint.class);
		columnValueRangeConstraint = (ColumnValueRangeConstraint) columnMetaData.findColumnConstraint(ColumnValueRangeConstraint.class);
		// Check if we should ignore some types of domain violations
		DataQualityAnalyzer dataQualityAnalyzer = getDataQualityAnalyzer();
		// Without an analyzer the ignore flags stay false, so every problem type is reported.
		if (dataQualityAnalyzer != null) {
			ignoreDataClassViolations = dataQualityAnalyzer.isQualityProblemTypeIgnoredForColumn(columnMetaData.getName(), PROBLEM_CODE_DATACLASSVIOLATION);
			ignoreDataTypeViolations = dataQualityAnalyzer.isQualityProblemTypeIgnoredForColumn(columnMetaData.getName(), PROBLEM_CODE_DATATYPEVIOLATION);
			ignoreFormatViolations = dataQualityAnalyzer.isQualityProblemTypeIgnoredForColumn(columnMetaData.getName(), PROBLEM_CODE_FORMATVIOLATION);
			ignoreSuspectValues = dataQualityAnalyzer.isQualityProblemTypeIgnoredForColumn(columnMetaData.getName(), PROBLEM_CODE_SUSPECTVALUES);
			ignoreValueRangeViolations = dataQualityAnalyzer.isQualityProblemTypeIgnoredForColumn(columnMetaData.getName(), PROBLEM_CODE_VALUERANGEVIOLATION);
		}
		// Runs last because it reads the constraints found above.
		updateColumnInferredProperties();
	}

	
	/**
	 * Update the several properties of this scanner based on column meta data complemented with inferred information:
	 * - isDomainDefinedByDataClass
	 * - isNumericDomain
	 * - dataType
	 * - domainFingerPrint
	 * - inferredNumericDomain
	 * These properties decide the number of analysis passes, and are used by analyzeValue to detect domain violations
	 */
	public void updateColumnInferredProperties() {

		// Without analysis results the inferred properties keep their previous values;
		// getNumberOfRequiredPasses then returns 0 and analyzeValue returns at once.
		if (columnAnalysisResults == null) {
			return;
		}
				
		// Total number of values
		totalNbOfValues = columnAnalysisResults.getTotalNumberOfValues();
		
		// Number of values to consider (i.e. not null, not empty), and ratio of numeric values in this set
		nbOfNonEmptyValues = columnAnalysisResults.getTotalNumberOfValues() - columnAnalysisResults.getNumberOfNullValues() - columnAnalysisResults.getNumberOfEmptyValues();
		StatisticalSummary numericStatistics = columnAnalysisResults.getNumericStatistics();
		if (numericStatistics != null && nbOfNonEmptyValues > 0) {
			// Example: 1000 values with 50 null and 50 empty leave 900; if 855 are numeric the
			// ratio is 0.95.
			percentOfNumbers = numericStatistics.getN() / (double) nbOfNonEmptyValues;
		}
		else {
			percentOfNumbers = 0;
		}
		// Strictly greater, so a ratio equal to the threshold is not a numeric domain.
		isNumericDomain = percentOfNumbers > getThreshold();

		// Get data type set by user, if defined.
		if (columnDataTypeConstraint != null) {
			dataType = columnDataTypeConstraint.getDataType();
		}
		
		// Data Class
		// Assumptions: confidence of 1 for user defined data class, and the ratio of values matching the inferred data class otherwise
		isDomainDefinedByDataClass = false;
		if (columnDataClassConstraint != null && columnDataClassConstraint.getClassCode() != null)
		{
			// A user-defined class is given confidence 1 and is not checked against the data.
			dataClass = new DataClass(columnDataClassConstraint.getClassCode(), "", Float.valueOf(1), 0);
			isDomainDefinedByDataClass = true;
			confidence = 1;
		}
		else
		{
			dataClass = columnAnalysisResults.getInferredDataClass();
			if (dataClass != null)
			{
				long inferredDataClassFrequency = columnAnalysisResults.getDataClassDistribution().getFrequency(dataClass);
				if (inferredDataClassFrequency > 0)
				{
					isDomainDefinedByDataClass = true;
					// Example: 720 matching values out of 900 non-empty values give 0.8.
					confidence = inferredDataClassFrequency / (double) nbOfNonEmptyValues;
				}
			}
		}
		// The first successful call also looks up dataClassDefinition from the current dataClass.
		// dataClass must therefore be set before this call.
		if (isDomainDefinedByDataClass && getDataClassificationEngine() == null) {
			// If we can't do domain validity check based on data classes, we have no other way than to do a simple type based check
			isDomainDefinedByDataClass = false; 
		}
		
		// Mean and standard deviation of the numeric values, if present
		if (numericStatistics != null) {
			mean = numericStatistics.getMean();
			stddev = numericStatistics.getStandardDeviation();
		}
		else {
			// Numeric range is invalid
			mean = Double.NaN;
			stddev = Double.NaN;
		}
		
		// Instantiate an inferred numeric domain
		inferredNumericDomain = null;
		if (isNumericDomain) {
			// Built only for numeric domains; everywhere else inferredNumericDomain is null.
			inferredNumericDomain = new NumericDomain(
					columnAnalysisResults.getNumericStatistics(), 
					0.9, 
					0.05);
		}

		// A fingerprint exists only when the domain is neither class-based nor numeric. Every
		// later use of domainFingerPrint is guarded by this same condition.
		if (!isDomainDefinedByDataClass && !isNumericDomain) {

			// Initialize the domain fingerprint
			domainFingerPrint = new DomainFingerPrint(columnAnalysisResults);

		}
		else {
			domainFingerPrint = null;
		}

	}

	
	/**
	 * The format distribution is always required; data types and domain fingerprints are required depending on how the domain is defined.
	 */
	@Override
	public ColumnAnalysisConfiguration getRequiredValueProperties(ColumnAnalysisConfiguration config, int passNumber) {
		// The format distribution is enabled for every pass, before the pass-specific properties.
		config = config.enableFormatDistribution(config.getMaxNumberOfFormats(), config.getMinInferredFormatThreshold());
		switch (passNumber) {
			case 1:
				// In 1st pass, if we do a datatype domain we gather data types
				if (isDomainDefinedByDataClass) {
					if (!ignoreDataClassViolations) {
						// If the domain is defined by a data class, we may compare values against the data class.
						config.enableDataTypeDistribution(config.getInferredTypeEngine(), 0.95);
					}
				}
				// If we do a basic domain validity domain
				else {
					// Gather data types to detect incompatible data types.
					config.enableDataTypeDistribution(config.getInferredTypeEngine(), 0.95);
					// Gather the frequency of words in order to detect outliers
					config.enableDomainFingerPrints(config.getMaxNumberOfWordsToKeepInDistribution());
				}
				break;
			case 2:
				// In 2nd pass, rely on the domain fingerprint to compute a similarity score, 
				// and thereby identify suspect values (not belonging to the domain)
				if (!isDomainDefinedByDataClass && !isNumericDomain && !ignoreSuspectValues) {
					config.enableDomainFingerPrints(config.getMaxNumberOfWordsToKeepInDistribution());
				}
				break;
		}
		return config;
	}

	/**
	 * Computes the domain validity score for a value provided a domain definition based on data classes or value distribution as follows:
	 * <ul>
	 * <li>If a domain is defined by a data class: matching data class or not</li>
	 * <li>if a domain is defined by numeric statistics: the score of the value in the inferred numeric domain</li>
	 * <li>if a domain of character values: the word signature similarity score</li>
	 * </ul>
	 */
	public double getDomainValidityScore(Object value, ValueProperties valueProperties) {
		
		// Null values and missing properties always score 0.
		if (value == null || valueProperties == null) {
			return 0;
		}
		
		// Domain defined based on data classes ?
		if (isDomainDefinedByDataClass) {
			// Check if value matches the requested category/abstraction
			if (getDataClassificationEngine().isValueMatchingClass(value, valueProperties, getColumnMetaData(), dataClassDefinition)) {
				return 1;
			} else {
				return 0; // Domain not validated
			}
		}
		
		// Is domain defined based on numeric statistics 
		else if (isNumericDomain) {
			if (valueProperties.getNumericValue() == null) {
				// Non numeric values score as the ratio of non numeric values in the column
				return 1 - percentOfNumbers;
			}
			double numericValue = valueProperties.getNumericValue().doubleValue(); 
			// Numeric outlier detection
			if (inferredNumericDomain != null) {
					return inferredNumericDomain.score( numericValue );
			}
			else {
				// Default, dumb outlier detection (only the mean is a valid value in the domain)
				StatisticalSummary numericStatistics = columnAnalysisResults.getNumericStatistics();
				// Exact double equality, so only a value equal to the mean scores 1.
				if (numericStatistics != null && numericValue == numericStatistics.getMean()) {
					return 1;
				}
				else {
					return 0;
				}
			}
		}
		
		// Other domains (dates, random sequence of characters, user defined format, ...)
		else {
			// Reached only when neither a data class nor a numeric domain applies, which is when
			// updateColumnInferredProperties built a fingerprint.
			return domainFingerPrint.getSimilarity(value, valueProperties);
		}
		
	}

	@Override
	protected int getNumberOfRequiredPasses() {
		// No statistics means there is nothing to compare values against, so no pass is requested.
		if (columnAnalysisResults == null) {
			return 0;
		}
		else if (isDomainDefinedByDataClass || isNumericDomain || ignoreSuspectValues) {
			// No fingerprint based detection of suspect values: a single pass is enough
			return 1; 
		}
		else {
			return 2; 
		}
	}

	
	@Override
	public List<ValueQualityProblemOccurrence> analyzeValue(Object value, ValueProperties valueProperties,
			List<ValueQualityProblemOccurrence> identifiedProblems, int passNumber) {

		// Null and empty values are skipped. When nothing is found, the incoming list, possibly
		// null, is returned unchanged.
		if (columnAnalysisResults == null || value == null || (valueProperties != null && valueProperties.isEmptyValue())) {
			return identifiedProblems;
		}
		
		// Execute the correct number of passes (1st or 2nd) based on the domain definition
		switch (passNumber)	{
		case 1:
			if (isDomainDefinedByDataClass && !ignoreDataClassViolations) {
				if (!getDataClassificationEngine().isValueMatchingClass(value, valueProperties, getColumnMetaData(), dataClassDefinition)) {
					// Each check creates the list only when it has a problem to add.
					if (identifiedProblems == null) {
						identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
					}
					identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_DATACLASSVIOLATION, confidence, "expected: "+dataClassDefinition.getName()));
				}
			}
			if (columnFormatConstraint != null && !ignoreFormatViolations && !columnFormatConstraint.isValidFormat(valueProperties.getFormat())) {
				if (identifiedProblems == null) {
					identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
				}
				identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_FORMATVIOLATION, 1));
			}
			if (dataType != null && !ignoreDataTypeViolations && !dataType.isCompatibleWithValue(value, valueProperties, getInferredTypeEngine())) {
				if (identifiedProblems == null) {
					identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
				}
				identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_DATATYPEVIOLATION, 1, "expected: "+dataType.toString()));
			}
			if (columnValueRangeConstraint != null && !ignoreValueRangeViolations && !columnValueRangeConstraint.isValueInRange(value, valueProperties)) {
				if (identifiedProblems == null) {
					identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
				}
				identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_VALUERANGEVIOLATION, 1, columnValueRangeConstraint.outlierExplanation()));
			}
			if (isNumericDomain && valueProperties != null) {
				// Check the data type (based on statistics from entire column)
				if (valueProperties.getNumericValue() == null) {
					// Non numeric value in a numeric domain
					if (!ignoreDataTypeViolations) {
						if (identifiedProblems == null) {
							identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
						}
						// The confidence is the numeric ratio, e.g. 0.95 when 95% of the non-empty
						// values are numbers.
						identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_DATATYPEVIOLATION, percentOfNumbers, "expected: numeric"));
					}
				} else {
					double numericValue = valueProperties.getNumericValue().doubleValue(); 
					if (!ignoreSuspectValues) {
						// Numeric outlier detection
						if (inferredNumericDomain != null) {
							double outlierProbability = inferredNumericDomain.isOutlier(numericValue);
							// Only a positive outlier probability is reported.
							if (outlierProbability > 0) {
								if (identifiedProblems == null) {
									identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
								}
								identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_SUSPECTVALUES, outlierProbability, inferredNumericDomain.outlierExplanation(numericValue)));
							}
						}
					}
				}
			}
			// Scores are collected in pass 1 so that computeSummary can set the threshold before
			// pass 2 runs.
			if (!isDomainDefinedByDataClass && !isNumericDomain) {
				// Collect the domain validity scores to compute the threshold for suspect values
				double score = domainFingerPrint.getSimilarity(value, valueProperties);
				domainValidityScoreStatistics.addValue(score);
			}
			
			break; // End of pass 1

		case 2:
			if (!isDomainDefinedByDataClass && !isNumericDomain && !ignoreSuspectValues) {
				double score = domainFingerPrint.getSimilarity(value, valueProperties);
				// Strictly below the threshold. The confidence is 1 - score, e.g. a score of 0.3
				// gives 0.7.
				if (score < domainValidityScoreThreshold) {
					if (identifiedProblems == null) {
						identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();
					}
					identifiedProblems.add(new ValueQualityProblemOccurrence(PROBLEM_CODE_SUSPECTVALUES, 1 - score));
				}
			}
			break; // End of pass 2
		
		}

		return identifiedProblems;
	}

	
	@Override
	public void computeSummary(int passNumber) {
		switch (passNumber)	{
			case 1:
				// Must match the condition under which analyzeValue fills the score statistics in
				// pass 1.
				if (!isDomainDefinedByDataClass && !isNumericDomain) {
					// The threshold is derived from the distribution of similarity scores for the whole column (we filter outlying domain values!).
					// We don't want values *similar* to the average to be raising questions: we will define the threshold at 3 standard deviations away 
					// from the mean of the Summary Statistics aggregated across all the parallel columns partitions
					// TODO: consider using the median instead of the mean as an estimate of the distribution center, if the distribution has too long a tail
					StatisticalSummary aggregatedDomainScoreStatistics = StatsUtils.aggregate(allPartitionsDomainValidityScoreStatistics);
					
					// With no aggregate, the threshold keeps its previous value.
					if (aggregatedDomainScoreStatistics != null) {
						double min = aggregatedDomainScoreStatistics.getMin();
						double max = aggregatedDomainScoreStatistics.getMax();
						double mean = aggregatedDomainScoreStatistics.getMean();
						// Make sure mean is in acceptable range (it might be different due to rounding issues)
						if (mean < min) {
							mean = min;
						}
						if (mean > max) {
							mean = max;
						}
						// Example: mean 0.8 and standard deviation 0.1 give a threshold of 0.5.
						domainValidityScoreThreshold = mean - 3 * aggregatedDomainScoreStatistics.getStandardDeviation();
					}
				}
				else {
					// nothing to do: no summary is computed during pass 1 of a numeric/datatype domain
				}
				break; // End of Section summary computation
		}

	}
	
	
	/**
	 * Merges objects which were computed by running the analysis on partial data (across multiple processes or clusters). This is useful to consolidate scanners having processed different partitions of a column. 
	 * @param otherQualityScanner the other quality scanner having processed another partition of the same column
	 * @param passNumber the current pass number
	 */
	@Override
	public void merge(QualityScanner otherQualityScanner, int passNumber) {
		if (columnAnalysisResults == null) {
			return;
		}
		switch (passNumber)	{
			case 1:
				// After each merge the summary is recomputed, so the threshold reflects every
				// partition merged so far.
				if (!isDomainDefinedByDataClass && !isNumericDomain) {
					// Aggregate the domainValidityScoreStatistics!
					if (otherQualityScanner instanceof DomainValidityScanner) {
						// Store the statistics to compute the quality score summary later
						allPartitionsDomainValidityScoreStatistics.add(((DomainValidityScanner) otherQualityScanner).domainValidityScoreStatistics);
						// Aggregate all partitions to compute in advance the summary
						computeSummary(passNumber);
					} else {
						// Thrown only in pass 1 for fingerprint domains; in other cases the other
						// scanner is ignored.
						throw new java.lang.IllegalArgumentException("DomainValidityScanner.merge(otherQualityScanner) has been called on a scanner of wrong type");
					}
				}
				break;

		}
	}
	
	
	
	/**
	 * The engine is cached after the first successful lookup, and dataClassDefinition is resolved
	 * only at that moment.
	 */
	protected DataClassificationEngine getDataClassificationEngine() {
		if (dataClassificationEngine == null) {
			if (getDataQualityAnalyzer() != null) {
				// Get it from the analyzer
				dataClassificationEngine = getDataQualityAnalyzer().getDataClassificationEngine();
			}
			// Get the data class definition that was matched above
			if (dataClassificationEngine != null && dataClass != null) {
				dataClassDefinition = dataClassificationEngine.getDataClass(dataClass.getClassCode());
			}
		}
		return dataClassificationEngine;
	}

	protected InferredTypeEngine getInferredTypeEngine() {
		if (inferredTypeEngine == null) {
			if (getDataQualityAnalyzer() != null) {
				// Get it from the analyzer
				inferredTypeEngine = getDataQualityAnalyzer().getInferredTypeEngine();
			}
		}
		// Falls back to a new engine whenever the analyzer is absent or supplies none, so this
		// method never returns null.
		if (inferredTypeEngine == null) { // if not available from the analyzer
			// Instantiate it here
			inferredTypeEngine = new InferredTypeEngine();
		}
		return inferredTypeEngine;
	}
	
	protected NumericDomain getInferredNumericDomain() {
		return inferredNumericDomain;
	}
	
}
