/*
 * Read-only view of a data quality analysis: column metadata, the number of rows analysed,
 * problems per column, the distribution of row problems and of value problems per column, overall
 * and per-column quality scores, and summary statistics of the scores; it also extends
 * JSONSerializable.
 */
package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.columnanalysis.JSONSerializable;

import java.util.Set;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;

public interface DataQualityAnalysisResults extends JSONSerializable {

	
	ColumnMetaData[] getColumnsMetaData();
	
	ColumnMetaData getColumnMetaData(String columnName);
	
	long getNumberOfAnalyzedRows();
	
	Set<ColumnQualityProblemOccurrence> getColumnProblems(String columnName);
	
	DiscreteDistribution<RowQualityProblemOccurrence> getRowProblemDistribution();
	
	DiscreteDistribution<String> getValueProblemsDistributionForColumn(String columnName);
	
	double getDataSetQualityScore();
	
	double getColumnQualityScore(String columnName);
	
	StatisticalSummary getRowScoreStatistics();
	
	StatisticalSummary getColumnScoreStatistics(String columnName);
}
