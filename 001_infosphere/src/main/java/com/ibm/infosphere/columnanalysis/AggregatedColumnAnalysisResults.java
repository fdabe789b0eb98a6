/*
 * Accumulates the analysis results of many columns into one result, with one merge call per
 * column. Each merge folds the column's distributions into this object's, creating each
 * distribution on first use. It also adds counts, widens min and max bounds, and tracks distinct
 * and unique values, either exactly through a shared map of cloned value properties or by summing
 * per-column counts. Per-column text statistics are kept in lists and re-aggregated after every
 * merge, and an aggregation passed to merge contributes its lists rather than its summaries.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.ColumnCaseEnum;
import com.ibm.infosphere.dataquality.utils.StatsUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * 
 * AggregatedColumnAnalysisResults is the subclass of AbstractColumnAnalysisResults that represents the aggregated results
 * of a list of columns. Results of further columns, in the form of ColumnAnalysisResults instances, are added to the
 * aggregation through the merge() method.
 *
 * @see AbstractColumnAnalysisResults, ColumnAnalysisResults
 */
public class AggregatedColumnAnalysisResults extends AbstractColumnAnalysisResults {

  /**
   * Serial Version ID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Per-column SummaryStatistics are the source of the five aggregated text statistics; merge
   * appends to these lists and rebuilds the aggregates from them.
   */
  private List<SummaryStatistics> allPercentOfDigitsStatistics = new ArrayList<SummaryStatistics>();
  private List<SummaryStatistics> allPercentOfAlphasStatistics = new ArrayList<SummaryStatistics>();
  private List<SummaryStatistics> allPercentOfOthersStatistics = new ArrayList<SummaryStatistics>();
  private List<SummaryStatistics> allValueLengthStatistics = new ArrayList<SummaryStatistics>();
  private List<SummaryStatistics> allNbOfWordsStatistics = new ArrayList<SummaryStatistics>();

  /**
   * Default constructor.
   */
  public AggregatedColumnAnalysisResults() {
    //..init of specific members of AggregatedColumnAnalysisResults
    dataClassesDistribution = null;
    dataClassCandidates = null;
    dataTypeDistribution = null;
    logicalTypesDistribution = null;
    lengthDistribution = null;
    scaleDistribution = null;
    precisionDistribution = null;
    // Only the format distribution starts non-null, because it survives only while every non-empty
    // merged column supplies one; the null-initialized distributions are created by the first
    // column that has them.
    formatDistribution = new ComparableDiscreteDistribution<String>(String.class);
    wordsDistribution = null;
    bigramsDistribution = null;
    caseDistribution = null;
    numericStatistics = null;
    valuesDistribution = null;
    minHashSignature = null;
    valuePropertiesMap = null;
    valuesSortedByDescendingFrequency = null;
  }
  
  /**
   * Constructor that receives a list of ColumnAnalysisResults instances and merges each of them into this aggregation.
   * @param columnAnalysisResults may represent analysis results for columns of multiple tables.
   * @see AggregatedColumnAnalysisResults#merge(ColumnAnalysisResults)
   */
  public AggregatedColumnAnalysisResults(List<ColumnAnalysisResults> columnAnalysisResults) {
    // this() must run first so every distribution starts null (format empty) before the columns
    // are merged in list order.
    this();
    //preserve the order!
    for (ColumnAnalysisResults res: columnAnalysisResults) {
      this.merge(res);
    }
  }

  /**
   * Merges the results of another column into this aggregation.
   */
  public void merge(ColumnAnalysisResults otherCAResults) {
    //skip obviously empty columns
    if (otherCAResults.getTotalNumberOfValues() == 0) {
      // A column with zero values returns here, so it neither nulls the format distribution nor
      // changes counts, bounds or statistics.
      return;
    }

    //..format distributions
    DiscreteDistribution<String> otherFormatDistribution = otherCAResults.getFormatDistribution();
    // One column without a format distribution sets this to null, and the null then sticks for all
    // later merges; e.g. columns A, B (without one), C give null.
    if ((formatDistribution != null) && (otherFormatDistribution != null)) {
      formatDistribution.merge(otherFormatDistribution);
    }
    else {
      formatDistribution = null;
    }
    if (otherCAResults.getDataClassDistribution() != null) {

      // The classes distribution and an empty candidates list are created together by the first
      // column that has data classes.
      if (dataClassesDistribution == null) {
        //data classes distribution
        dataClassesDistribution = new DiscreteDistribution<DataClass>(DataClass.class);

        //data class candidates
        dataClassCandidates = new ArrayList<DataClassification>();
      }
      dataClassesDistribution.merge(otherCAResults.getDataClassDistribution());
    }

    //..data types distributions
    if (otherCAResults.getDataTypeDistribution() != null) {
      // The five type-related distributions are created together, keyed on the data type
      // distribution alone.
      if (dataTypeDistribution == null) {
        dataTypeDistribution = new DiscreteDistribution<DataType>(DataType.class);
        logicalTypesDistribution = new DiscreteDistribution<DataType.LogicalTypeEnum>(DataType.LogicalTypeEnum.class);
        lengthDistribution = new DiscreteDistribution<Integer>(Integer.class);
        scaleDistribution = new DiscreteDistribution<Integer>(Integer.class);
        precisionDistribution = new DiscreteDistribution<Integer>(Integer.class);
      }
      // The four companion distributions are merged whenever the data type distribution is
      // present, with no null check of their own, so such a column must supply all five.
      dataTypeDistribution.merge(otherCAResults.getDataTypeDistribution());
      logicalTypesDistribution.merge(otherCAResults.getLogicalTypesDiscreteDistribution());
      lengthDistribution.merge(otherCAResults.getLengthDistribution());
      scaleDistribution.merge(otherCAResults.getScaleDistribution());
      precisionDistribution.merge(otherCAResults.getPrecisionDistribution());
    }
    
    //..comparable distributions
    if (otherCAResults.getWordsDistribution() != null) {
      // Words and bigrams are created and merged as a pair, keyed on the words distribution.
      if (wordsDistribution == null) {
        wordsDistribution = new ComparableDiscreteDistribution<String>(String.class);
        bigramsDistribution = new ComparableDiscreteDistribution<String>(String.class);
      }
      wordsDistribution.merge(otherCAResults.getWordsDistribution());
      bigramsDistribution.merge(otherCAResults.getBigramsDistribution());
    }
    
    //..case stats
    if(otherCAResults.getCaseDistribution() != null) {
      if (this.caseDistribution == null) {
        this.caseDistribution = new DiscreteDistribution<ColumnCaseEnum>(ColumnCaseEnum.class);
      }
      this.caseDistribution.merge(otherCAResults.getCaseDistribution());
    }
    
    //..numeric stats
    NumericDistribution otherNumericStatistics = otherCAResults.getNumericStatistics();
    if (otherNumericStatistics != null) {
      if(this.numericStatistics == null) {
        // The new distribution takes its bin limit from the first column that has numeric
        // statistics; later columns' limits are not consulted here.
        this.numericStatistics = new NumericDistribution(otherNumericStatistics.getMaxNumberOfBins());
      }
      this.numericStatistics.merge(otherNumericStatistics);
    }

    //..values and patterns stats
    if(otherCAResults.getValuesDistribution() != null) {
      if(this.valuesDistribution == null) {
        this.valuesDistribution = new DiscreteDistribution<Object>(Object.class);
      }
      this.valuesDistribution.merge(otherCAResults.getValuesDistribution());
    }

    //..tokens and phonetics stats (MinHash)
    if (otherCAResults.getMinHashSignature() != null) {
      if(this.minHashSignature == null) {
        this.minHashSignature = new MinHashSignature();
      }
      this.minHashSignature.merge(otherCAResults.getMinHashSignature());
    }
    
    if (otherCAResults.getMinHashSignature() != null) {

      if(this.minHashSignature == null) {
        this.minHashSignature = new MinHashSignature();
      }
      this.minHashSignature.merge(otherCAResults.getMinHashSignature());
    }
    //..numbers of values
    this.totalNumberOfValues += otherCAResults.getTotalNumberOfValues();
    // Null and empty counts add up across columns, like the total above.
    this.nbOfNullValues += otherCAResults.getNumberOfNullValues();
    this.nbOfEmptyValues += otherCAResults.getNumberOfEmptyValues();

    //..string stats
    this.maxIntegerLength = Math.max(maxIntegerLength, otherCAResults.getMaxIntegerLength());
    
    String minStr = otherCAResults.getMinStringValue();
    String maxStr = otherCAResults.getMaxStringValue();
    // Only minStr is null-checked, so a column with a minimum string must also have a maximum.
    // String.compareTo sorts 'Zoo' before 'apple'; e.g. current 'b'..'m' against 'a'..'k' gives
    // 'a'..'m'.
    if (minStr != null)  {
      if ((this.minStringValue == null) || (minStr.compareTo(this.minStringValue) < 0)) this.minStringValue = minStr;
      if ((this.maxStringValue == null) || (maxStr.compareTo(this.maxStringValue) > 0)) this.maxStringValue = maxStr;
    }

    //..min max values
    BigDecimal minNb = otherCAResults.getMinNumber();
    BigDecimal maxNb = otherCAResults.getMaxNumber();
    // BigDecimal.compareTo ignores scale, so 2.0 against a current minimum of 2.00 is not lower
    // and the existing value is kept.
    if (minNb != null)  {
      if ((this.minNumber == null) || (minNb.compareTo(this.minNumber) < 0))  this.minNumber = minNb;
      if ((this.maxNumber == null) || (maxNb.compareTo(this.maxNumber) > 0))  this.maxNumber = maxNb;
    }

    //..timestamps stats
    Date minD = otherCAResults.getMinDate();
    Date maxD = otherCAResults.getMaxDate();
    // Dates follow the same rule: both bounds are updated only when the column has a minimum date.
    if (minD != null)  {
      if ((this.minDate == null) || (minD.compareTo(this.minDate) < 0))  this.minDate = minD;
      if ((this.maxDate == null) || (maxD.compareTo(this.maxDate) > 0))  this.maxDate = maxD;
    }
    
    //at this point, otherCAResults is assumed to be valid
    if ((valuePropertiesMap == null) && (otherCAResults.getValues() != null)) {
      // The map is created once, sized for 10000 entries, by the first column that exposes its
      // values; columns merged before that contributed only counts through the else branch below.
      valuePropertiesMap = new HashMap<>(10000);
    }

    // On this path, a value seen in several columns is counted once as distinct.
    if ((valuePropertiesMap != null) && (otherCAResults.getValues() != null)) {
      long freq;

      //..value properties
      for (Map.Entry <Object, ValueProperties> newValuePropertiesEntry : otherCAResults.getValues()) {
        // Values are matched through the key's equals and hashCode, so equal values from different
        // columns share one entry.
        ValueProperties currentValueProperties = valuePropertiesMap.get(newValuePropertiesEntry.getKey());
        // As in ColumnAnalyzer, empty values are kept but not counted as distinct or unique values.
        boolean isEmptyValue = newValuePropertiesEntry.getValue().isEmptyValue();

        //..new value
        if (currentValueProperties == null) {
          // A copy is stored, so later merges update its frequency without changing the merged
          // results.
          valuePropertiesMap.put(newValuePropertiesEntry.getKey(), newValuePropertiesEntry.getValue().clone());

          //..new distinct or unique value
          freq = newValuePropertiesEntry.getValue().getFrequency(); //---- should be >= 1 !!!

          //..new distinct value
          if(freq > 0 && !isEmptyValue) this.nbOfDistinctValues ++;
          
          //..new unique value
          if(freq == 1 && !isEmptyValue) this.nbOfUniqueValues ++;

          //..maximum distinct value frequency
          if(freq > this.maximumDistinctFrequency && !isEmptyValue) this.maximumDistinctFrequency = freq;
        }
        //..update existing value
        else {
          // For an existing value, the frequency is summed on the stored copy. E.g. 'x' once in
          // column A, then once in B: after A, distinct 1 and unique 1; after B, frequency 2,
          // unique drops to 0, distinct stays 1 and the maximum becomes 2.
          long oldFreq = currentValueProperties.getFrequency();
          long newFreq = oldFreq + newValuePropertiesEntry.getValue().getFrequency();
          currentValueProperties.setFrequency(newFreq);
          
          //..new distinct value
          if(oldFreq==0 && newFreq>0 && !isEmptyValue) this.nbOfDistinctValues ++;
          
          //..new unique value
          if(oldFreq==1 && newFreq>1 && !isEmptyValue) this.nbOfUniqueValues --;
          
          //..maximum distinct value frequency
          if((this.maximumDistinctFrequency==0 || newFreq>this.maximumDistinctFrequency) && !isEmptyValue) this.maximumDistinctFrequency = newFreq;

        }
      }
    }
    else {
      //..distinct and unique values
      this.nbOfDistinctValues += otherCAResults.getNumberOfDistinctValues();
      // Columns without values take this path even when the map exists, and their counts are
      // summed; e.g. two columns with 3 distinct values each, 2 of them shared, add 6.
      this.nbOfUniqueValues += otherCAResults.getNumberOfUniqueValues();

	  //..maximum number of occurrences of a distinct value
      long maxFrequency = otherCAResults.getMaximumDistinctValueFrequency();
      // Frequencies are not combined across columns here, so a value found 4 times in each of two
      // columns leaves a maximum of 4, not 8.
      if ((this.maximumDistinctFrequency == 0) || (maxFrequency > this.maximumDistinctFrequency))
        this.maximumDistinctFrequency = maxFrequency;
    }

    // An aggregation passes on its lists of column statistics, not its own summaries, so the
    // rebuilt aggregates stay based on the original columns.
    if (otherCAResults instanceof AggregatedColumnAnalysisResults) {
    	allPercentOfAlphasStatistics.addAll(((AggregatedColumnAnalysisResults) otherCAResults).allPercentOfAlphasStatistics);
    	allPercentOfDigitsStatistics.addAll(((AggregatedColumnAnalysisResults) otherCAResults).allPercentOfDigitsStatistics);
    	allPercentOfOthersStatistics.addAll(((AggregatedColumnAnalysisResults) otherCAResults).allPercentOfOthersStatistics);
        allValueLengthStatistics.addAll(((AggregatedColumnAnalysisResults) otherCAResults).allValueLengthStatistics);
        allNbOfWordsStatistics.addAll(((AggregatedColumnAnalysisResults) otherCAResults).allNbOfWordsStatistics);
    }
    else {
		// A single column adds its own statistics and null ones are skipped; each getter result is
		// cast to SummaryStatistics, so the column must hold that type.
		SummaryStatistics otherPercentOfAlphaStatistics = (SummaryStatistics) otherCAResults.getPercentOfAlphasStatistics();
		if (otherPercentOfAlphaStatistics != null) {
			allPercentOfAlphasStatistics.add(otherPercentOfAlphaStatistics);
		}

		SummaryStatistics otherPercentOfDigitsStatistics = (SummaryStatistics) otherCAResults.getPercentOfDigitsStatistics();
		if (otherPercentOfDigitsStatistics != null) {
			allPercentOfDigitsStatistics.add(otherPercentOfDigitsStatistics);
		}

		SummaryStatistics otherPercentOfOthersStatistics = (SummaryStatistics) otherCAResults.getPercentOfOthersStatistics();
		if (otherPercentOfOthersStatistics != null) {
			allPercentOfOthersStatistics.add(otherPercentOfOthersStatistics);
		}

		SummaryStatistics otherValueLengthStatistics = (SummaryStatistics) otherCAResults.getValueLengthStatistics();
		if (otherValueLengthStatistics != null) {
			allValueLengthStatistics.add(otherValueLengthStatistics);
		}

		SummaryStatistics otherNbOfWordsStatistics = (SummaryStatistics) otherCAResults.getNumberOfWordsStatistics();
		if (otherNbOfWordsStatistics != null) {
			allNbOfWordsStatistics.add(otherNbOfWordsStatistics);
		}
    }
    
    // All five aggregates are recomputed by StatsUtils.aggregate from the complete lists after
    // every merge, including the merges the list constructor makes, rather than updated from the
    // previous aggregate.
    percentOfAlphasStatistics = StatsUtils.aggregate(allPercentOfAlphasStatistics);
    percentOfDigitsStatistics = StatsUtils.aggregate(allPercentOfDigitsStatistics);
    percentOfOthersStatistics = StatsUtils.aggregate(allPercentOfOthersStatistics);
    valueLengthStatistics = StatsUtils.aggregate(allValueLengthStatistics);
    nbOfWordsStatistics = StatsUtils.aggregate(allNbOfWordsStatistics);
  }
}
