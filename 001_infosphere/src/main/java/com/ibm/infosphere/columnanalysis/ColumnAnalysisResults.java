package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.ColumnCaseEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;

/**
 * Interface for column analysis results, i.e. data related to a single column.
 * <p>
 * Contains general statistics on column, like number of values and number of
 * distinct values.
 * <p>
 * Note: since this interface extends {@link JSONSerializable}, implementing
 * classes are expected to have a constructor that does not take any argument
 * (will be used for deserialization) -even if the class is expected to be
 * immutable-.
 */
public interface ColumnAnalysisResults extends JSONSerializable {

	/**
	 * Get locale used for analyzing the values
	 */
	public Locale getLocale();

	/**
	 * Minimum numeric value, to be associated with {@link #getMaxNumber()}
	 */
	public BigDecimal getMinNumber();

	/**
	 * Maximum numeric value, to be associated with {@link #getMinNumber()}
	 */
	public BigDecimal getMaxNumber();

	/**
	 * Minimum date value, to be associated with {@link #getMaxDate()}
	 */
	public Date getMinDate();

	/**
	 * Maximum date value, to be associated with {@link #getMinDate()}
	 */
	public Date getMaxDate();

	/**
	 * Minimum string value, to be associated with
	 * {@link #getMaxStringValue()}
	 */
	public String getMinStringValue();

	/**
	 * Maximum string value, to be associated with
	 * {@link #getMinStringValue()}
	 */
	public String getMaxStringValue();

	/**
	 * Get total number of values
	 */
	public long getTotalNumberOfValues();

	/**
	 * Get number of unique values for this column
	 */
	public long getNumberOfUniqueValues();

	/**
	 * Get number of empty values
	 */
	public long getNumberOfEmptyValues();

	/**
	 * Get the number of NULL values
	 */
	public long getNumberOfNullValues();

	/**
	 * Get number of distinct values
	 */
	public long getNumberOfDistinctValues();

	/**
	 * Get the frequency of the most frequent distinct value
	 */
	public long getMaximumDistinctValueFrequency();

	/**
	 * Get the largest precision (number of digits) of the integer values
	 */
	public int getMaxIntegerLength();

	/**
	 * Tells whether this column and the given column can have common values.
	 * <p>
	 * This method first compares the column metadata like min/max dates or
	 * lengths (string/numeric columns). Then the common
	 * {@link MinHashSignature} (aka "MinHash signature") similarity measure is
	 * used if no conclusion can be drawn from other metadata.
	 * 
	 * @param thisColumnName name of this column
	 * @param otherColumnAnalysisResults the {@link ColumnAnalysisResults} for
	 *            the other column
	 * @param otherColumnName name of the other column
	 * @param minSimilarityValue the minimum similarity threshold for considering
	 *            that two columns have at least one common value
	 * @return <code>true</code> if the columns can have common values,
	 *         <code>false</code> otherwise
	 */
	public boolean canHaveCommonValuesWith(String thisColumnName, ColumnAnalysisResults otherColumnAnalysisResults,
			String otherColumnName, double minSimilarityValue);

	/*
	 * DATA CLASS
	 */

	/**
	 * Get inferred data class distribution
	 * 
	 * @return the discrete distribution of {@link DataClass} for the column
	 */
	public DiscreteDistribution<DataClass> getDataClassDistribution();

	/**
	 * Returns the inferred data class distribution as a list of
	 * {@link DataClassification} objects.
	 */
	public List<DataClassification> getDataClassCandidates();

	/**
	 * Get the inferred data class of the column
	 */
	public DataClass getInferredDataClass();

	/*
	 * DATA TYPE
	 */

	/**
	 * Inferred data type distribution
	 * 
	 * @return the discrete distribution of {@link DataType} for the column
	 */
	public DiscreteDistribution<DataType> getDataTypeDistribution();

	/**
	 * Inferred logical types distribution
	 * 
	 * @return the discrete distribution of {@link DataType.LogicalTypeEnum} for
	 *         the column
	 */
	public DiscreteDistribution<DataType.LogicalTypeEnum> getLogicalTypesDiscreteDistribution();

	/**
	 * Distribution of length for the column
	 * 
	 * @return the discrete distribution of length for the column
	 */
    public DiscreteDistribution<Integer> getLengthDistribution();
    
	/**
	 * Distribution of precision for the column
	 * 
	 * @return the discrete distribution of precision for the column
	 */
    public DiscreteDistribution<Integer> getPrecisionDistribution();
    
	/**
	 * Distribution of scale for the column
	 * 
	 * @return the discrete distribution of scale for the column
	 */
    public DiscreteDistribution<Integer> getScaleDistribution();

	/**
	 * Get the inferred data type of the column
	 */
	public DataType getInferredDataType();

	/*
	 * FORMAT
	 */

	/**
	 * Format distribution
	 * 
	 * @return the discrete distribution of String formats for the column
	 */
	public ComparableDiscreteDistribution<String> getFormatDistribution();

	/**
	 * Get the inferred format of the column
	 */
	public String getInferredFormat();

	/*
	 * BI-GRAMS DISTRIBUTION
	 */

	/**
	 * Distribution of bi-grams - aka domain fingerprint
	 */
	public ComparableDiscreteDistribution<String> getBigramsDistribution();

	/**
	 * Word distribution
	 */
	public ComparableDiscreteDistribution<String> getWordsDistribution();

	/**
	 * Distribution of case for values
	 */
	public DiscreteDistribution<ColumnCaseEnum> getCaseDistribution();

	/*
	 * PERCENT DISTRIBUTION
	 */

	/**
	 * Get statistics over the percentage of alphabetical characters
	 */
	public StatisticalSummary getPercentOfAlphasStatistics();

	/**
	 * Get statistics over the percentage of digit characters
	 */
	public StatisticalSummary getPercentOfDigitsStatistics();

	/**
	 * Get statistics over the percentage of other characters
	 */
	public StatisticalSummary getPercentOfOthersStatistics();

	/**
	 * Get statistics over the number of characters for values
	 */
	public StatisticalSummary getValueLengthStatistics();

	/**
	 * Get statistics over the number of words for values
	 */
	public StatisticalSummary getNumberOfWordsStatistics();

	/**
	 * Get the case (case of letters: lower, upper, mixed) inferred from case
	 * distribution
	 * 
	 * @param caseConfidenceThreshold minimum frequency for inferring the case
	 *            of the column (e.g. 0.9 for 90% values with same case)
	 */
	public ColumnCaseEnum getInferredCase(double caseConfidenceThreshold);

	/*
	 * NUMERIC STATISTICS
	 */

	/**
	 * Get numeric statistics
	 */
	public NumericDistribution getNumericStatistics();

	/*
	 * VALUES DISTRIBUTION
	 */

	/**
	 * Get raw values (distinct values) within this column
	 *
	 * @return the distribution of values as a discrete distribution or
	 *         <code>null</code> if not enabled
	 */
	public DiscreteDistribution<Object> getValuesDistribution();

	/**
	 * Get {@link MinHashSignature} of the column values
	 *
	 * @return the {@link MinHashSignature} object or <code>null</code> if
	 *         MinHash signature computation was not requested
	 */
	public MinHashSignature getMinHashSignature();

	/**
	 * Get the entries in the distribution over values (mapping between values
	 * and their properties)
	 */
	public Set<Map.Entry<Object, ValueProperties>> getValues();

	/**
	 * Get the entries in the distribution over values, sorted by their
	 * decreasing frequency value
	 */
	public List<Map.Entry<Object, ValueProperties>> getValuesSortedByFrequency();

}
