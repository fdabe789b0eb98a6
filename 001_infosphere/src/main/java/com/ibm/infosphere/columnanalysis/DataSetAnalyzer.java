package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.DataQualityAnalyzer;
import com.ibm.infosphere.dataquality.QualityProblemOccurrence;
import com.ibm.infosphere.dataquality.RowQualityResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Runs a columnAnalyzer on each column of a DataSet, and saves the results.
 */
public class DataSetAnalyzer
implements JSONSerializable {
	private static final long serialVersionUID=
		1L;
	private Locale locale= Locale.getDefault();		
	private ColumnMetaData[] columnsMetaData;	
	private ColumnAnalyzer[] columnAnalyzers;	
	/**
	 * Every analyzed row is kept in memory until clear, because the quality passes walk them
	 * again.
	 */
	private List<Object[]> rows= new ArrayList<Object[]>();
	private Map<String, ColumnAnalyzer> columnNamesToColumnAnalyzersMap=
		new HashMap<String, ColumnAnalyzer>();
	private DiscreteDistribution<DataType> dataTypesDistribution= new DiscreteDistribution<DataType>(
		DataType.class);
	private DiscreteDistribution<DataType.LogicalTypeEnum> logicalTypesDistribution= new DiscreteDistribution<DataType.LogicalTypeEnum>(
		DataType.LogicalTypeEnum.class);
	private DiscreteDistribution<DataClass> dataClassesDistribution= new DiscreteDistribution<DataClass>(
		DataClass.class);
	/**
	 * Null until computeSummary runs. It stays null if createDataQualityAnalyzer returns null, and
	 * then the quality analysis is skipped.
	 */
	private DataQualityAnalyzer dataQualityAnalyzer;
	/**
	 * Arrays use identity for equals and hashCode, so lookups need the same array instance given
	 * to analyzeRow. Two rows with equal contents are separate keys.
	 */
	private Map<Object[], RowQualityResult> rowQualityResults;
	/**
	 * Null until runDataQualityAnalysis runs; clear resets it to null.
	 */
	private Map<Integer,RowQualityResult> rowQualityResultsByIndex;	

	/**
	 * @param columnsMetaData an array of ColumnMetaData objects describing the columns to analyze
	 */
	public DataSetAnalyzer(ColumnMetaData[] columnsMetaData) {
		this(columnsMetaData, null);
	}

	/**
	 * @param columnsMetaData 
	 * @param colAnalyzers an array of ColumnAnalyzer objects describing the columns to analyze.
	 * Their lengths must be the same, and each pair of items at the same index in the 
	 * columnNames and columnAnalyzers arrays
	 * describe a column to analyze.
	 * If no ColumnAnalyzer is provided for a column, it is not analyzed.
	 */
	public DataSetAnalyzer(ColumnMetaData[] columnsMetaData, ColumnAnalyzer[] colAnalyzers) {
		// The lengths are checked only when analyzers are given. A null columnsMetaData throws
		// NullPointerException here.
		if (colAnalyzers != null && columnsMetaData.length != colAnalyzers.length) {
			throw new IllegalArgumentException("columnNames and columnAnalyzers should have the same length");
		}
		if (colAnalyzers == null) {
			// In this case, initialize colAnalyzers as an array containing
			// a column analyzer for each column.
			colAnalyzers= new ColumnAnalyzer[columnsMetaData.length];
			for (int i= 0; i < columnsMetaData.length; i++) {
				colAnalyzers[i]= new ColumnAnalyzer(columnsMetaData[i]);
			}
			columnAnalyzers= colAnalyzers;
		}
		else {
			// Only the array is copied. The ColumnAnalyzer objects are shared with the caller.
			columnAnalyzers= Arrays.copyOf(colAnalyzers, colAnalyzers.length);
		}

		// The ColumnMetaData objects are shared with the caller, and computeSummaryOnly later
		// writes results into them.
		this.columnsMetaData= Arrays.copyOf(columnsMetaData, columnsMetaData.length);
		
		// With duplicate column names the later index wins. A null analyzer maps to null, which is
		// why getColumnAnalyzer returns null for unanalyzed columns.
		for (int i = 0; i < columnsMetaData.length; i++) {
			columnNamesToColumnAnalyzersMap.put(columnsMetaData[i].getName(), columnAnalyzers[i]);
		}
	}
	
	/**
	 * Creates a DataQualityAnalyzer
	 * @param columnsMetaData
	 * @return the DataQualityAnalyzer, or {@code null} if the DataQualityAnalyzer should not be created.
	 */
	protected DataQualityAnalyzer createDataQualityAnalyzer(ColumnMetaData[] columnsMetaData) {
		DataQualityAnalyzer dataQualityAnalyzer= new DataQualityAnalyzer(columnsMetaData);
		dataQualityAnalyzer.setDataClassificationEngine(ColumnAnalysisConfiguration.getDefaultDataClassificationEngine());
		dataQualityAnalyzer.addDefaultQualityScanners();
		return dataQualityAnalyzer;
	}

	/**
	 * @param locale a {@code Locale} that describes the locale of the input data.
	 * It is used during the data analysis
	 * to interpret some of the values. Set the locale before the data analysis begins.
	 * By default this property is set to the default the locale of the JVM.
	 */
	public void setLocale(Locale locale) {
		// Only analyzers that already exist receive the locale, and they use it while analyzing
		// values, so it must be set before analyzeRow.
		this.locale= locale;
		// Pass it on to the column analyzers:
		for (int i= 0; i < columnAnalyzers.length; i++) {
			if (columnAnalyzers[i] != null) {
				columnAnalyzers[i].setLocale(locale);
			}
		}
	}
	
	/**
	 * @return the Locale that will be passed to the column analzers: this Locale is used
	 * to interpret information marked as locale-dependent.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @return an array of ColumnMetaData objects describing the columns to analyze
	 */
	public ColumnMetaData[] getColumnsMetaData() {
		// Returns the internal array, not a copy.
		return columnsMetaData;
	}
	
	/**
	 * @return an array of ColumnAnalyzer objects. Each items at a given index describes the information
	 * known about the column at the same index in the arrays passed to the constructor. Its
	 * properties are updated with the content of the data to analyze when {@link ColumnAnalyzer#computeSummary()} 
	 * is called.
	 */
	public ColumnAnalyzer[] getColumnAnalyzers() {
		// Returns the internal array, not a copy; replacing entries changes what this analyzer
		// uses.
		return columnAnalyzers;
	}

	/**
	 * @param columnName the name of a column to analyze
	 * @return the ColumnAnalyzer describing the information known about the given column,
	 * or null if the given column is not analyzed.
	 */
	public ColumnAnalyzer getColumnAnalyzer(String columnName) {
		return columnNamesToColumnAnalyzersMap.get(columnName);
	}
	
	/**
	 * @return the DataQualityAnalyzer used to find duplicates and problems
	 */
	public DataQualityAnalyzer getDataQualityAnalyzer() {
		return dataQualityAnalyzer;
	}

	/**
	 * Clears internal storage (collected values or computed summaries) and prepares this DataSetAnalyzer
	 * for further analysis. Same as {@code clear(false)}.
	 * @see #clear(boolean)
	 */
	public void clear() {
		clear(false);
	}

	/**
	 * Clears the stored rows and the data quality results, and clears each
	 * of the column analyzers.
	 * @param keepValueProperties passed on to {@code ColumnAnalyzer.clear(boolean)}
	 * for each of the column analyzers.
	 */
	public void clear(boolean keepValueProperties) {
		// The quality analyzer and the distributions are not reset here. The next computeSummary
		// rebuilds both.
		rows.clear();
		rowQualityResults= null;
		rowQualityResultsByIndex= null;
		for (int i= 0; i < columnAnalyzers.length; i++) {
			if (columnAnalyzers[i] != null) {
				columnAnalyzers[i].clear(keepValueProperties);
			}
		}
	}
	
	/**
	 * @return the number of rows analyzed so far.
	 */
	public long getNumberOfRows() {
		// Just use the number of times values were analyzed by one of the non-null columnAnalyzers.
		for (int i= 0; i < columnAnalyzers.length; i++) {
			if (columnAnalyzers[i] != null) {
				return columnAnalyzers[i].getTotalNumberOfValues();
			}
		}
		return 0;
	}
	
	/**
	 * @return the number of columns for which information is being collected.
	 */
	public int getNumberOfColumns() {
		int result= 0;
		for (int i= 0; i < columnAnalyzers.length; i++) {
			if (columnAnalyzers[i] != null) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Analyzes the content of a given row. There must be as many items in the given row
	 * as columns being analyzed. If some values in row are null, then there should be
	 * as many items in the row item as there are columns analyzed.
	 * The item at a given index in row is considered to be the value of the column present at
	 * the same index in the array passed to the DataSetAnalyzer constructor.
	 * @param row a row in the table being analyzed
	 */
	public void analyzeRow(Object[] row) {
		// The array is stored by reference, so changing it afterwards changes what the quality
		// passes see.
		rows.add(row);	
		// Bounded by row.length: a row longer than the analyzer array throws
		// ArrayIndexOutOfBoundsException, and a shorter one skips the trailing columns.
		for (int i= 0; i < row.length; i++) {
			ColumnAnalyzer columnAnalyzer= columnAnalyzers[i];
			if (columnAnalyzer != null) {
				columnAnalyzer.analyzeValue(row[i], 1L);
			}
		}
	}


	/**
	 * Runs the data quality analysis on the rows passed 
	 * to {@link #analyzeRow(Object[])}.
	 * <p>The Data quality Analyzer must first be created
	 * through {@link #createDataQualityAnalyzer(ColumnMetaData[])}; otherwise nothing is done.
	 */
	protected void runDataQualityAnalysis() {
		if (dataQualityAnalyzer == null) {
			return;
		}
		rowQualityResults= new HashMap<Object[], RowQualityResult>();
		rowQualityResultsByIndex= new HashMap<Integer,RowQualityResult>();
		// Go over the stored rows to detect quality problems, once per required pass
		for (int pass= 1; pass <= dataQualityAnalyzer.getNumberOfRequiredPasses(); pass++) {
			int rowIndex= 0;
			for (Object[] row: rows) {
				RowQualityResult rowQualityResult= dataQualityAnalyzer.analyzeRow(row, 
					rowQualityResults.get(row), pass);
				if (rowQualityResult != null) {
					rowQualityResults.put(row, rowQualityResult);
					// rowIndex advances even when the result is null, so indexes always match the
					// order of analyzeRow calls.
					rowQualityResultsByIndex.put(rowIndex, rowQualityResult);
				}
				rowIndex++;
			}
			dataQualityAnalyzer.computeSummary(pass);
		}
	}
	
	/**
	 * @return the results of {@link #runDataQualityAnalysis()}.
	 */
	public Map<Object[], RowQualityResult> getRowQualityResults() {
		return rowQualityResults;
	}
	
	/**
	 * @return the results of {@link #runDataQualityAnalysis()}, indexed by row index.
	 */
	public Map<Integer,RowQualityResult> getRowQualityResultsByRowIndex() {
		return rowQualityResultsByIndex;
	}
	
	/**
	 * @param columnName must not be null.
	 * @param problemCode must not be null.
	 * @return all the rows which exhibit a data quality problem (according to {@link #runDataQualityAnalysis()})
	 * on the given column, or null if no data quality analysis has been run.
	 */
	public List<Object[]> getRowsWithDataQualityProblem(String columnName, String problemCode) {
		// This check comes first, so without a run the method returns null even for null
		// arguments.
		if (rowQualityResults == null) {
			return null;
		}
		if (columnName == null || problemCode == null) {
			throw new IllegalArgumentException();
		}
		List<Object[]> result= new ArrayList<Object[]>();
		// HashMap order, not row order.
		for (Map.Entry<Object[], RowQualityResult>  entry: rowQualityResults.entrySet()) {
			List<QualityProblemOccurrence> problemsDetectedOnColumn= entry.getValue().getProblemsDetectedForColumn(columnName);
			if (problemsDetectedOnColumn != null) {
				for (QualityProblemOccurrence pb: problemsDetectedOnColumn) {
					if (problemCode.equals(pb.getProblemCode())) {
						// A row is added once per matching occurrence, so two matching problems on
						// one column list the row twice.
						result.add(entry.getKey());
					}
				}
			}
		}
		return result;
	}

	/**
	 * {@link ColumnAnalyzer#computeSummary()} is called on each of the ColumnAnalyzers
	 * that analyze the columns given at construction time.
	 * Then creates a DataQualityAnalyzer and applies {@link #runDataQualityAnalysis()}.
	 */
	public void computeSummary() {
		// Summaries come first so the column metadata already carry their analysis results when
		// handed to createDataQualityAnalyzer.
		computeSummaryOnly();
        // Each call builds a new quality analyzer, replacing the previous one and its results.
        dataQualityAnalyzer= createDataQualityAnalyzer(columnsMetaData);
		runDataQualityAnalysis();
	}

	/**
	 * Same as {@link #computeSummary()}, except that does not call
	 * {@link #runDataQualityAnalysis()}.
	 * Clears the distributions computed by previous calls to
	 * {@link #computeSummary()} or {@code computeSummaryOnly()}.
	 */
	public void computeSummaryOnly() {
		// Remove the old results:
		dataTypesDistribution.clear();
		logicalTypesDistribution.clear();
		dataClassesDistribution.clear();
		for (int i= 0; i < columnAnalyzers.length; i++) {
			ColumnAnalyzer columnAnalyzer= columnAnalyzers[i];
			if (columnAnalyzer != null) {
				columnAnalyzer.computeSummary();
				// Metadata and analyzer are paired by index.
				columnsMetaData[i].setColumnAnalysisResults(columnAnalyzer);
				DataType inferredDataType= columnAnalyzer.getInferredDataType();
				if (inferredDataType != null) {
					dataTypesDistribution.addValue(inferredDataType);
					// The logical type is counted only when a data type was inferred. A column
					// with no inferred type is counted in neither distribution.
					logicalTypesDistribution.addValue(inferredDataType.getLogicalType());
				}
				DataClass inferredDataClass= columnAnalyzer.getInferredDataClass();
				if (inferredDataClass != null) {
					dataClassesDistribution.addValue(inferredDataClass);			
				}
			}
		}
	}

	/**
	 * @return the distribution of the results of calling {@code ColumnAnalyzer.getInferredDataType()} 
	 * on the column analyzers returned by {@link #getColumnAnalyzers()}, empty if
	 * {@link #computeSummary()} has not been called yet.
	 */
	public DiscreteDistribution<DataType> getDataTypesDistribution() {
		return dataTypesDistribution;
	}

	/**
	 * @return The logical types distribution, that is, how many columns
	 * analyzed in the last call to {@link #computeSummary()} have a given 
	 * LogicalType, empty if
	 * {@link #computeSummary()} has not been called yet.
	 */
	public DiscreteDistribution<DataType.LogicalTypeEnum> getLogicalTypesDiscreteDistribution() {
		return logicalTypesDistribution;
	}

	/**
	 * @return The data classes distribution, that is, how many columns
	 * analyzed in the last call to {@link #computeSummary()} have a given data class
	 * as returned by {@code ColumnAnalyzer.getInferredDataClass()},
	 * empty if
	 * {@link #computeSummary()} has not been called yet.
	 */
	public DiscreteDistribution<DataClass> getDataClassesDistribution() {
		return dataClassesDistribution;
	}

	/**
	 * @return a JSON representation of the results of this DataSetAnalyzer.
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#toJSON()
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json= new JSONObject();
		// Counts analyzed columns only, while columnResults lists every column with a null result
		// for the unanalyzed ones.
		json.put("nbColumns", getNumberOfColumns());
		json.put("nbRows", getNumberOfRows());
		json.put("inferredDataTypes", dataTypesDistribution.toJSON());
		json.put("inferredLogicalDataTypes", logicalTypesDistribution.toJSON());
		json.put("inferredDataClasses", dataClassesDistribution.toJSON());
		JSONArray columnResults= new JSONArray();
		json.put("columnResults", columnResults);
		for (int i= 0; i < columnsMetaData.length; i++) {
			ColumnMetaData columnMetaData= columnsMetaData[i];
			JSONObject columnResult= new JSONObject();
			columnResult.put("columnName", columnMetaData.getName());
			columnResult.put("result", columnAnalyzers[i] != null ? columnAnalyzers[i].toJSON(): null);
			columnResults.add(columnResult);
		}
		return json;
	}

	public void fromJSON(JSONArtifact json) throws JSONException {
		throw new IllegalAccessError("Not implemented");
	}
}
