package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.AbstractColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.columnanalysis.InferredTypeEngine;
import com.ibm.infosphere.columnanalysis.JSONSerializableStatisticalSummary;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityScanner;
import com.ibm.infosphere.dataquality.dataqualitylibrary.spec.DataQualityScannerScope;
import com.ibm.infosphere.dataquality.utils.StatsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link DataQualityAnalyzer} is the class used to perform data
 * quality scanning on a set of records. It will :
 * <ul>
 * <li>Analyze input data with a set of data quality scanners
 * (see {@link #addDefaultQualityScanners()} and
 * {@link #addColumnQualityScanner(String, ColumnQualityScanner)});</li>
 * <li>Quantify the quality of input records and return quality information
 * (quality scores and detected data quality problems).</li>
 * </ul>
 * <p>
 * <code>DataQualityAnalyzer</code> is analyzing complete records. A data 
 * set will have one column per field in the records, hence a 
 * <code>DataQualityAnalyzer</code> object is associated with the
 * {@link ColumnMetaData} of each column of the dataset.
 * </p> 
 * <p>
 * The analysis is performed in one or several sequential passes over the 
 * data; each {@link QualityScanner} is working in the context of a given 
 * {@link DataQualityScannerScope}: 
 * </p>
 * <ul>
 * <li>"Row" scope of a data set is the complete records</li>
 * <li>"Column" scope of a data set is the set of values (from each of the
 * records) for a given column</li>
 * <li>"DataSet" scope is the complete data set, which combines all 
 * columns (i.e. all records) together</li>
 * </ul> 
 * <p>
 * <code>DataQualityAnalyzer.analyzeRow()</code> will apply its set of 
 * {@link QualityScanner} listed in {@link #rowQualityScanners} and for each
 * column the list of {@link ColumnQualityScanner} registered in {@link #columnQualityScanners}.
 * </p>
 * 
 * @see ColumnQualityScanner
 * @see RowQualityScanner
 *
 */
public class DataQualityAnalyzer implements DataQualityAnalysisResults {
	/**
	 * This class' logger.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(DataQualityAnalyzer.class);

	
	/** Version number for the DataQualityAnalyzer serialization format */
	private static final long serialVersionUID = 1L;

	/**
	 * maximum percentage of distinct values to enable value properties caching algorithm
	 */
	private static double maxPercOfDistinctValues = 0.1;

	/**
	 * The version number of the JSON format used for serialization to JSON
	 */
	public static final String JSON_FORMAT_VERSION = "1.0"; 
	
	/** maximum number of value properties to cache */
	private int maxNumberOfCachedValueProperties = 10240;
	/** meta information (such as type and inferred type) provided for each column */
	private ColumnMetaData[] columnsMetaData;
	/** maximum size of the cache of value properties for each column */
	private int[] columnsValuePropertiesCacheSize;
	
	/**
	 * The same array as {@link #columnsMetaData} but indexed using column names
	 */
	private Map<String, ColumnMetaData> columnsMetaDataMap;

	/**
	 * Names of data quality problems that are ignored (not searched for 
	 * during data quality analysis).
	 * 
	 * @see #isQualityProblemTypeIgnored(String)
	 * @see #canIgnoreQualityScanner(QualityScanner)
	 */
	private Set<String> ignoredQualityProblemTypes;

	/**
	 * If set, this is the whitelist of quality problems that are interesting
	 * during data quality analysis. All problems not in this white list 
	 * are ignored.
	 *
	 */
	private Set<String> qualityProblemTypesToSearch;

	/** number of passes required for the analysis */
	private int nbOfRequiredPasses = 0;
	/** number of analyzed records */
	private long nbOfAnalyzedRows = 0;
	/**
	 * index of the current pass  
	 * (initially 0 for analyzers that did not analyze anything yet)
	 *  
	 * */
	private int currentPassIndex = 0;
		
  /**
   * The engine used for inferring the semantic type of columns
   * @see #setDataClassificationEngine(DataClassificationEngine)
   */
	private DataClassificationEngine dataClassificationEngine;
	
	/**
	 * The engine used for inferring data types of columns
	 * @see #setInferredTypeEngine(InferredTypeEngine)
	 */
	private InferredTypeEngine inferredTypeEngine;

	/**
	 * column analysis configuration used for the current pass of analysis
	 */
	private ColumnAnalysisConfiguration[] columnAnalysisConfigurations;

	/**
	 * All row quality scanners for this analyzer 
	 */
	private List<RowQualityScanner> rowQualityScanners = new ArrayList<RowQualityScanner>();
	/**
	 * Object responsible for assessing quality of each column
	 */
	private Map<String, List<ColumnQualityScanner>> columnQualityScanners = new TreeMap<String, List<ColumnQualityScanner>>(String.CASE_INSENSITIVE_ORDER);
	
	/** statistics summary for the final result of the data quality analysis */
	private SummaryStatistics rowQualityResultsStatistics;
	/** statistics summary of each data set partition, only used when aggregating multiple partitions */
	private List<SummaryStatistics> allPartitionsRowQualityResultsStatistics;
	/**
	 * Distribution of row-level problems detected in the records 
	 * analyzed by this {@link DataQualityAnalyzer}.
	 */
	private DiscreteDistribution<RowQualityProblemOccurrence> rowProblemsDistribution = new DiscreteDistribution<RowQualityProblemOccurrence>(RowQualityProblemOccurrence.class);
	/** statistics summary aggregating multiple parallel tasks, null unless results were merged or read from JSON */
	private StatisticalSummary aggregatedRowQualityResultsStatistics = null;
	/** statistics summary for each column final result */
	private Map<String, SummaryStatistics> columnQualityResultsStatistics;
	/** statistics summary of each column in each data set partition, only used when aggregating multiple partitions */
	private Map<String, List<SummaryStatistics>> allPartitionsColumnQualityResultsStatistics;  
	/** statistics summary of each column aggregating multiple parallel tasks */
	private Map<String, StatisticalSummary> aggregatedColumnQualityResultsStatistics = null; 
	/** table of distributions of problem codes of each column */
	private Map<String, DiscreteDistribution<String>> columnValueProblemsDistributions;
	
	/** statistics about cache of value properties used during the run */
	private long numVPsearch, numCachedVPsearch, numCachedVPfound, numVPcreated, numCachedVPadded,  numCachedVPdeleted;

	
	/**
	 * Creates a DataQualityAnalyzer for the specified columns.
	 * Invoke {@link #addDefaultQualityScanners()} or 
	 * {@link #addColumnQualityScanner(String, ColumnQualityScanner)} 
	 * to add {@link QualityScanner} that will assess the quality of these columns.
	 * <p>
	 * <b>WARNING</b>: columnsMetaData array must not contain twice the same {@link ColumnMetaData}.
	 * </p>
	 * 
	 * @param columnsMetaData metadata for all columns that must be analyzed by this analyzer
	 */
	public DataQualityAnalyzer(ColumnMetaData[] columnsMetaData) {
		// Null entries inside the array are allowed. They keep positions aligned with the values
		// passed to analyzeRow, and every loop skips them.
		if (columnsMetaData==null) {
			throw new IllegalArgumentException("columnsMetaData cannot be null");
		}
		this.columnsMetaData = columnsMetaData;
		//no cache is used by default -- cache size is computed at runtime with level of disorder 
		this.columnsValuePropertiesCacheSize = null;
		//table of column analysis configurations
		this.columnAnalysisConfigurations = new ColumnAnalysisConfiguration[columnsMetaData.length];
		// The setter replaces null with a new engine, so the inferred type engine is never null.
		setInferredTypeEngine(new InferredTypeEngine());
		// The shared default engine, also used by column analysis, is set before scanners are
		// added, since DomainValidityScanner checks data classes only when it finds an engine then.
		setDataClassificationEngine(ColumnAnalysisConfiguration.getDefaultDataClassificationEngine());
		//summary objects
		columnsMetaDataMap = new TreeMap<String, ColumnMetaData>(String.CASE_INSENSITIVE_ORDER);
		// All name-keyed maps ignore case, so names differing only in case share one entry, and
		// the later column in the array wins.
		columnQualityResultsStatistics = new TreeMap<String, SummaryStatistics>(String.CASE_INSENSITIVE_ORDER);
		columnValueProblemsDistributions = new TreeMap<String, DiscreteDistribution<String>>(String.CASE_INSENSITIVE_ORDER);
		allPartitionsColumnQualityResultsStatistics = new TreeMap<String, List<SummaryStatistics>>(String.CASE_INSENSITIVE_ORDER);
		aggregatedColumnQualityResultsStatistics = new TreeMap<String, StatisticalSummary>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData columnMetaData = columnsMetaData[i];
			if (columnMetaData!=null) {
				String colName = columnMetaData.getName();
				columnsMetaDataMap.put(colName, columnMetaData);
				SummaryStatistics colStats = new SummaryStatistics();
				columnQualityResultsStatistics.put(colName, colStats);
				columnValueProblemsDistributions.put(colName, new DiscreteDistribution<String>(String.class));
				//summary objects for hierarchical merging of task results
				List<SummaryStatistics> allPartitionsColStats = new ArrayList<SummaryStatistics>();
				// The same statistics object sits in both structures, so scores added by
				// analyzeRow are included when merge aggregates the partition list.
				allPartitionsColStats.add(colStats);
				allPartitionsColumnQualityResultsStatistics.put(colName, allPartitionsColStats);
			}
		}
		rowQualityResultsStatistics = new SummaryStatistics();
		//summary objects for hierarchical merging of task results
		allPartitionsRowQualityResultsStatistics = new ArrayList<SummaryStatistics>();
		// Likewise, the live row statistics are the first partition of the list aggregated in
		// merge.
		allPartitionsRowQualityResultsStatistics.add(rowQualityResultsStatistics);
	}
	
	/**
	 * Gets the engine used for inferring the semantic type of columns
	 * @return the engine used for inferring the semantic type of columns
	 */
	public DataClassificationEngine getDataClassificationEngine() {
		return dataClassificationEngine;
	}

	/**
	 * Sets the {@link DataClassificationEngine} used 
	 * for inferring the semantic type of columns contents.
	 *  
	 * @param dataClassificationEngine engine to attach to this dataQualityAnalyzer
	 */
	public void setDataClassificationEngine(DataClassificationEngine dataClassificationEngine) {
		this.dataClassificationEngine = dataClassificationEngine;
	}

	/**
	 * Gets the engine used for inferring the type of columns
	 * @return the engine used for inferring the type of columns
	 */
	public InferredTypeEngine getInferredTypeEngine() {
		return inferredTypeEngine;
	}

	/**
	 * Sets the {@link InferredTypeEngine} used 
	 * for inferring the (primitive) data type of columns.
	 *  
	 * @param inferredTypeEngine engine to attach to this dataQualityAnalyzer.
	 * A new {@link InferredTypeEngine} is installed if this parameter is <code>null</code>.
	 */
	public void setInferredTypeEngine(InferredTypeEngine inferredTypeEngine) {
		this.inferredTypeEngine = inferredTypeEngine!=null?inferredTypeEngine:new InferredTypeEngine();
	}

	/**
	 * All input columns are defined in this array
	 * @return all input columns metadata
	 */
	@Override
	public ColumnMetaData[] getColumnsMetaData() {
		return columnsMetaData;
	}

	/**
	 * The complete list of quality problems that have been ignored by this 
	 * {@link DataQualityAnalyzer}
	 * 
	 * @see #ignoreQualityProblemType(String)
	 * @return the complete list of quality problems that have been ignored by this 
	 * {@link DataQualityAnalyzer}, or <code>null</code> if none has been set.
	 */
	public Set<String> getIgnoredQualityProblemTypes() {
		return ignoredQualityProblemTypes;
	}

	/**
	 * Replaces the set of data quality problems that are 
	 * ignored by this {@link DataQualityAnalyzer} (a copy of the set is kept).
	 * <p>
	 * The following example allows you to create a data quality analyzer that ignores all detected issues other than duplicates:
	 * <pre>
	 *   Set<String> ignore = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	 *   for (String problemType: allProblemTypes) {
	 *     if (!"DUPLICATION".equals(problemType))
	 *       ignore.add(problemType);
	 *   }
	 *   dataQualityAnalyzer.setIgnoredQualityProblemTypes(ignore);
	 * </pre>
	 * </p>
	 * <p>
	 * <b>CAUTION</b>: problem types set using {@link #setQualityProblemTypesToSearch(Set)}
	 * are combined with this list.
	 * </p>
	 * 
	 * @see #ignoreQualityProblemType(String)
	 * @see #isQualityProblemTypeIgnored(String)
	 * @param ignoredQualityProblemTypes set of problem types that are ignored
	 * by this {@link DataQualityAnalyzer}
	 */
	public void setIgnoredQualityProblemTypes(Set<String> ignoredQualityProblemTypes) {
		// The copy is a HashSet, so membership becomes case-sensitive even when a case-insensitive
		// set is passed.
		this.ignoredQualityProblemTypes = ignoredQualityProblemTypes!=null?new HashSet<String>(ignoredQualityProblemTypes):null;
	}

	/**
	 * The whitelist of quality problems searched by this
	 * {@link DataQualityAnalyzer} or <code>null</code> if all 
	 * data quality problems associated with added {@link QualityScanner}
	 * are of interest.
	 * <p>
	 * This set can be used together with {@link #isQualityProblemTypeIgnored(String)}
	 * to detect outside of {@link QualityScanner} whether a given problem
	 * type has to be detected during data analysis.
	 * </p>
	 * 
	 * @return the complete list of quality problems that must be searched
	 * by this {@link DataQualityAnalyzer} or <code>null</code> if all 
	 * data quality problems managed by added {@link QualityScanner}
	 * are of interest.
	 */
	public Set<String> getQualityProblemTypesToSearch() {
		return qualityProblemTypesToSearch;
	}
	
	/**
	 * This {@link Set} of strings allows to define that data quality
	 * problems listed in this set have to be detected during the execution
	 * of data quality analysis and ignore all other problems. 
	 * <p>
	 * <b>CAUTION</b>: problem types set using {@link #setIgnoredQualityProblemTypes(Set)} 
	 * are ignored even if they are listed in this set.
	 * </p>
	 * <p>
	 * Use <code>null</code> parameter if you want to remove the whitelist
	 * and let all problems be discovered.
	 * </p>
	 * <p>
	 * Quality scanners that only search for ignored problem types are
	 * skipped by {@link #prepareForNewPass(int)} and 
	 * {@link #analyzeRow(Object[], RowQualityResult, int)}, so that no
	 * value properties are computed only for them.
	 * </p>
	 * 
	 * @param qualityProblemTypesToSearch {@link Set} of strings allowing to define 
	 * that only data quality problems listed in this collection have to be detected 
	 * during the execution of data quality analysis and all other problems have to be ignored
	 * 
	 * @see #getQualityProblemTypesToSearch()
	 * @see #isQualityProblemTypeIgnored(String)
	 * @see #prepareForNewPass(int)
	 * @see #canIgnoreQualityScanner(QualityScanner)
	 */
	public void setQualityProblemTypesToSearch(Set<String> qualityProblemTypesToSearch) {
		// The set is kept by reference, so later changes by the caller affect every following
		// check.
		this.qualityProblemTypesToSearch = qualityProblemTypesToSearch;
	}
	
	/**
	 * Ignore the specified data quality problem type, so that it is
	 * not searched for during the analysis.
	 * 
	 * @see #setIgnoredQualityProblemTypes(Set)
	 * @see #setQualityProblemTypesToSearch(Set)
	 * @see #canIgnoreQualityScanner(QualityScanner)
	 * @param problemTypeCode code of the {@link QualityProblemType} that 
	 * will be ignored (not searched for in data) 
	 */
	public void ignoreQualityProblemType(String problemTypeCode) {
		if (ignoredQualityProblemTypes==null) 
			ignoredQualityProblemTypes = new HashSet<String>();
		ignoredQualityProblemTypes.add(problemTypeCode);
	}
	
	/**
	 * Returns {@code true} if the specified quality problem
	 * has not to be searched during analysis of records
	 * received by this {@link DataQualityAnalyzer}.
	 * 
	 * @see #getIgnoredQualityProblemTypes()
	 * @see #getQualityProblemTypesToSearch()
	 * @see #setQualityProblemTypesToSearch(Set)
	 * @see #ignoreQualityProblemType(String)
	 * @see #isQualityProblemTypeIgnoredForColumn(String, String)
	 * @param problemTypeCode the code for the quality problem type
	 * @return {@code true} if the specified quality problem type has not
	 * to be searched during analysis of records received by this 
	 * {@link DataQualityAnalyzer}
	 */
	public boolean isQualityProblemTypeIgnored(String problemTypeCode) {
		// The whitelist is checked first and the ignore set second. With search {A, B} and ignored
		// {B}, only A is searched, and C is ignored.
		if (qualityProblemTypesToSearch!=null && !qualityProblemTypesToSearch.contains(problemTypeCode)) {
			return true;
		}
		return ignoredQualityProblemTypes!=null? ignoredQualityProblemTypes.contains(problemTypeCode) : false;
	}
	
	/**
	 * Returns <code>true</code> if the specified quality scanner
	 * can be ignored by 
	 * {@link DataQualityAnalyzer#analyzeRow(Object[], RowQualityResult, int)}
	 * and {@link DataQualityAnalyzer#addRowQualityScanner(RowQualityScanner)}.
	 * <p>
	 * See {@link #setQualityProblemTypesToSearch(Set)} for more details.
	 * </p>
	 * 
	 * @param qualityScanner a scanner that search for one or several 
	 * {@link QualityProblemType}.
	 * @return {@code true} if the scanner declares the problems it is 
	 * looking for and all of them are ignored according to
	 * {@link #isQualityProblemTypeIgnored(String)}; {@code false} if
	 * {@link QualityScanner#getSearchedDataQualityProblemTypes} returns
	 * <code>null</code>
	 *   
	 * @see DataQualityAnalyzer#analyzeRow(Object[], RowQualityResult, int)
	 * @see DataQualityAnalyzer#ignoredQualityProblemTypes
	 * @see #ignoreQualityProblemType(String)
	 * @see #setQualityProblemTypesToSearch(Set)
	 */
	protected boolean canIgnoreQualityScanner(QualityScanner qualityScanner) {
		// A scanner declaring null problem types is never ignorable. One declaring an empty
		// collection always is, since the loop finds nothing to keep it.
		if (qualityScanner.getSearchedDataQualityProblemTypes()==null)
			return false;
		for (String problemTypeCode: qualityScanner.getSearchedDataQualityProblemTypes()) {
			if (!isQualityProblemTypeIgnored(problemTypeCode)) {
				return false;
			} 
		}
		return true;
	}
	
	/**
	 * Returns {@code true} if the specified quality problem
	 * has not to be searched in the specified column during analysis 
	 * of records received by this {@link DataQualityAnalyzer}.
	 * 
	 * @see #getIgnoredQualityProblemTypes()
	 * @see #getQualityProblemTypesToSearch()
	 * @see #setQualityProblemTypesToSearch(Set)
	 * @see #isQualityProblemTypeIgnored(String)
	 * @see ColumnMetaData#isQualityProblemTypeIgnored(String)
	 * 
	 * @param columnName the name of the column for which the quality problem code must be checked
	 * @param problemTypeCode the code for the quality problem type
	 * @return {@code true} if the specified quality problem type has not
	 * to be searched during analysis of records received by this 
	 * {@link DataQualityAnalyzer}
	 * @throws IllegalArgumentException if the specified columnName is unknown in the 
	 * columns metadata of this analyzer 
	 */
	public boolean isQualityProblemTypeIgnoredForColumn(String columnName, String problemTypeCode) {
		// An unknown column name throws only when the problem type is not already ignored
		// globally.
		if (isQualityProblemTypeIgnored(problemTypeCode)) {
			return true;
		}
		ColumnMetaData col = getColumnMetaData(columnName);
		if (col!=null) {
			return col.isQualityProblemTypeIgnored(problemTypeCode);
		} else {
			throw new IllegalArgumentException("Unknown column name: "+columnName);
		}
	}
	
	/**
	 * Returns <code>true</code> if the specified quality scanner
	 * can be ignored by 
	 * {@link DataQualityAnalyzer#prepareForNewPass(int)} for the specified
	 * column, where "ignored" means that it's execution on the specified 
	 * column would be a waste of computing resources: it would 
	 * only result in problem codes that are ignored for this column.
	 * <p>
	 * See {@link #setQualityProblemTypesToSearch(Set)} for more details.
	 * </p>
	 * 
	 * @param columnName the name of the column for which we want to 
	 * check if we can ignore (skip) the real-time execution of the specified
	 * quality scanner
	 * @param qualityScanner a scanner that search for one or several 
	 * {@link QualityProblemType}.
	 * @return {@code true} if the scanner declares the problems it is 
	 * looking for and all of them are ignored according to
	 * {@link #isQualityProblemTypeIgnoredForColumn(String, String)};
	 * {@code false} if {@link QualityScanner#getSearchedDataQualityProblemTypes} 
	 * returns <code>null</code>
	 *   
	 * @see DataQualityAnalyzer#prepareForNewPass(int) 
	 * @see DataQualityAnalyzer#ignoredQualityProblemTypes
	 * @see DataQualityAnalyzer#isQualityProblemTypeIgnored(String)
	 * @see DataQualityAnalyzer#canIgnoreQualityScanner(QualityScanner)
	 */
	protected boolean canIgnoreQualityScannerForColumn(String columnName, ColumnQualityScanner qualityScanner) {
		// Same rule as canIgnoreQualityScanner, but using the column's own ignored types as well.
		if (qualityScanner.getSearchedDataQualityProblemTypes()==null)
			return false;
		for (String problemTypeCode: qualityScanner.getSearchedDataQualityProblemTypes()) {
			if (!isQualityProblemTypeIgnoredForColumn(columnName, problemTypeCode)) {
				return false;
			} 
		}
		return true;
	}

	/**
	 * Returns the column meta data for the provided column name
	 * @param columnName The column name (case insensitive)
	 * @return the column meta data or <code>null</code>
	 * if the columnName is not found in {@link #columnsMetaData}
	 */
	@Override
	public ColumnMetaData getColumnMetaData(String columnName) {
		return columnsMetaDataMap.get(columnName);
	}

	/**
	 * Add a {@link QualityScanner} of type {@link DataQualityScannerScope#ROW} that 
	 * will be invoked on each row of the dataset
	 *  
	 * @param scanner a {@link QualityScanner} of type {@link DataQualityScannerScope#ROW} 
	 */
	public void addRowQualityScanner(RowQualityScanner scanner) {
		// A row scanner whose problem types are all ignored at registration is dropped and not
		// kept for later.
		if (canIgnoreQualityScanner(scanner))
			return;
		scanner.setDataQualityAnalyzer(this);
		scanner.setColumnsMetaData(columnsMetaData);
		rowQualityScanners.add(scanner);
		// Zero marks the cached pass count as stale, so getNumberOfRequiredPasses recomputes it.
		nbOfRequiredPasses = 0;
	}
	
	/**
	 * All {@link RowQualityScanner} declared for this dataQualityAnalyzer
	 * @return {@link List} of {@link RowQualityScanner}. Never return <code>null</code>
	 * 
	 * @see #addRowQualityScanner(RowQualityScanner)
	 */
	public List<RowQualityScanner> getRowQualityScanners() {
		return rowQualityScanners;
	}

	/**
	 * Instantiates and adds the default {@link QualityScanner}s.
	 */
	public void addDefaultQualityScanners() {
		// Failures are printed and not rethrown, so the analyzer may keep only some of the default
		// scanners.
		try {
			addQualityScanners(DataQualityLibrary.createDefaultLibrary(Locale.getDefault()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads and adds QualityScanners from either system or user-defined scanner set
	 * @param dataQualityLibrary defined library to add quality scanners to
	 *
	 * @throws IllegalAccessException if the constructor of the scanner is not accessible
	 * @throws InstantiationException if one of the specified {@link QualityScanner} cannot be instantiated
	 */
	public void addQualityScanners(DataQualityLibrary dataQualityLibrary) throws IllegalAccessException, InstantiationException {
		for (DataQualityScanner scannerMetadata: dataQualityLibrary.getDataQualityScanners()) {
			if (scannerMetadata.isActive()) {
				switch (scannerMetadata.getScope()) {
					case COLUMN: addColumnQualityScanner(dataQualityLibrary.getDataQualityScannerClass(scannerMetadata).asSubclass(ColumnQualityScanner.class)); break;
					// A row scanner is created once from the library. A column scanner class is
					// instantiated once per column that has analysis results.
					case ROW: addRowQualityScanner((RowQualityScanner)dataQualityLibrary.createDataQualityScanner(scannerMetadata)); break;
					// An active dataset-scope scanner stops the loading; scanners added before it
					// stay registered.
					case DATASET: throw new UnsupportedOperationException(); 
				}
			}
		}
	}
	
	/**
	 * Instantiates a class of type {@link ColumnQualityScanner} and adds it to
	 * quality scanning for each column of data, where
	 * {@link ColumnMetaData#getColumnAnalysisResults()} is not <code>null</code>
	 *
	 *
	 * @throws IllegalAccessException if the constructor of the scanner is not accessible
	 * @throws InstantiationException if the specified {@link QualityScanner} cannot be instantiated
	 */
	public void addColumnQualityScanner(Class<? extends ColumnQualityScanner> scannerClass) throws IllegalAccessException, InstantiationException {
		for (ColumnMetaData col : columnsMetaData) {
			// Columns without analysis results get no instance of the scanner.
			if (col != null && col.getColumnAnalysisResults()!=null) {
				ColumnQualityScanner scanner = scannerClass.newInstance();
				addColumnQualityScanner(col.getName(), scanner);
			}
		}
	}
	
	/**
	 * Add a {@link QualityScanner} that will be invoked on
	 * all assessed (analyzed by this {@link DataQualityAnalyzer}
	 * values of the specified column.
	 * 
	 * @param columnName name of the column of interest
	 * @param scanner scanner associated with this column
	 * 
	 * @see #getColumnQualityScanners(String)
	 */
	public void addColumnQualityScanner(String columnName, ColumnQualityScanner scanner) {
		ColumnMetaData columnMetaData = getColumnMetaData(columnName);
		if (columnMetaData==null) {
			throw new IllegalArgumentException("The column "+columnName+" is undefined in this DataQualityAnalyzer");
		}
		List<ColumnQualityScanner> scannersForThisColumn = columnQualityScanners.get(columnName);
		if (scannersForThisColumn==null) {
			scannersForThisColumn = new ArrayList<ColumnQualityScanner>();
			columnQualityScanners.put(columnName, scannersForThisColumn);
		}
		// Unlike row scanners, column scanners are stored even when ignorable; prepareForNewPass
		// removes them later.
		scanner.setDataQualityAnalyzer(this);
		scanner.setColumnMetaData(columnMetaData);
		scannersForThisColumn.add(scanner);
		if (!canIgnoreQualityScannerForColumn(columnName, scanner)) {
			// Column-level problems are computed when the scanner is added, each scanner starting
			// from the problems set by the previous ones.
			columnMetaData.setColumnProblems(
					scanner.getDetectedColumnQualityProblems(
							columnMetaData.getColumnProblems()));
		}
		nbOfRequiredPasses = 0;
	}
	

	/**
	 * Add all <code>columnQualityScanners</code> and 
	 * <code>rowQualityScanners</code> of 
	 * <code>otherDataQualityAnalyzer</code> to this dataQualityAnalyzer,
	 * using {@link #addRowQualityScanner(RowQualityScanner)} and
	 * {@link #addColumnQualityScanner(String, ColumnQualityScanner)}.
	 * 
	 * @param otherDataQualityAnalyzer dataQualityAnalyzer whose 
	 * quality scanners must be added to this dataQualityAnalyzer
	 */
	public void addQualityScannersFrom(DataQualityAnalyzer otherDataQualityAnalyzer) {
		//for each data quality scanner of the other data analyzer
		for (RowQualityScanner scanner : otherDataQualityAnalyzer.rowQualityScanners) {
			// The same scanner objects are shared, and each is rebound to this analyzer and its
			// metadata.
			addRowQualityScanner(scanner);
		}
		//for each column quality scanner of the other data analyzer
		for (Map.Entry<String, List<ColumnQualityScanner>> columnQualityScannerEntry : otherDataQualityAnalyzer.columnQualityScanners.entrySet()) {
			String columnName = columnQualityScannerEntry.getKey(); 
			for (ColumnQualityScanner scanner : columnQualityScannerEntry.getValue()) {
				addColumnQualityScanner(columnName, scanner);
			}
		}
		nbOfRequiredPasses = 0;
	}
	
	/**
	 * Gets all data quality scanners associated with the specified column
	 * @param columnName name of the interesting column 
	 * @return data quality scanners associated with the specified column 
	 * (returns <code>null</code> if no scanner has been declared for the
	 * specified column).
	 * 
	 * @see #addColumnQualityScanner(String, ColumnQualityScanner)
	 */
	public List<ColumnQualityScanner> getColumnQualityScanners(String columnName) {
		return columnQualityScanners.get(columnName);
	}
	
	/**
	 * The number of passes over records that will be required by 
	 * {@link #analyzeRow(Object[], RowQualityResult, int)} to validate 
	 * quality of each record analyzed by this dataQualityAnalyzer: 
	 * the maximum number of passes required by the row and column 
	 * {@link QualityScanner}s, and at least 1.
	 * <p>
	 * The value is computed on first call and recomputed after 
	 * scanners are added.
	 * </p>
	 * 
	 * @return number of required passes over records for 
	 * {@link #analyzeRow(Object[], RowQualityResult, int)} method.
	 * 
	 * @see #analyzeRow(Object[], RowQualityResult, int)
	 */
	public final int getNumberOfRequiredPasses() {
		// Zero means not yet computed. The result is at least 1, even with no scanners.
		if (nbOfRequiredPasses>0)
			return nbOfRequiredPasses;
		nbOfRequiredPasses = 1;
		for (RowQualityScanner rowQualityScanner : rowQualityScanners) {
			nbOfRequiredPasses = Math.max(rowQualityScanner.getNumberOfRequiredPasses(), nbOfRequiredPasses);
		}
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> scanners = columnQualityScanners.get(columnName);
				if (scanners!=null) {
					for (ColumnQualityScanner scanner : scanners) {
						nbOfRequiredPasses = Math.max(scanner.getNumberOfRequiredPasses(), nbOfRequiredPasses);
					}
				}
			}
		}
		return nbOfRequiredPasses;
	}
	
	/**
	 * Gets all precomputations required by the 
	 * {@link RowQualityScanner} and {@link ColumnQualityScanner}
	 * on all columns of this {@link DataQualityAnalyzer}.
	 * 
	 * @return all required pre-computations, or <code>null</code> 
	 * if no scanner requires any
	 */
	public List<Precomputation> getRequiredPrecomputations() {
		// Precomputations are concatenated in scanner order without removing duplicates.
		List<Precomputation> result = null;
		for (RowQualityScanner rowQualityScanner : rowQualityScanners) {
			List<Precomputation> precomputationsRequiredByThisScanner = rowQualityScanner.getRequiredPrecomputations();
			if (precomputationsRequiredByThisScanner!=null) {
				if (result==null) result = new ArrayList<Precomputation>();
				result.addAll(precomputationsRequiredByThisScanner);
			}
		}
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> scanners = columnQualityScanners.get(columnName);
				if (scanners!=null) {
					for (ColumnQualityScanner scanner : scanners) {
						List<Precomputation> precomputationsRequiredByThisScanner = scanner.getRequiredPrecomputations();
						if (precomputationsRequiredByThisScanner!=null) {
							if (result==null) result = new ArrayList<Precomputation>();
							result.addAll(precomputationsRequiredByThisScanner);
						}			
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * @return maximum number of cached value properties over all columns; 
	 * property objects of frequent values are cached for each column. 
	 * Attribute is defined as the number of value
	 * properties of <i>all</i> columns, and value properties allocated for each column 
	 * depend on the number of distinct values of each column.  
	 *
	 * @see #prepareForNewPass(int)
	 * @see #setMaxNumberOfCachedValueProperties(int)
	 */
	public int getMaxNumberOfCachedValueProperties() {
		return maxNumberOfCachedValueProperties;
	}

	/**
	 * Sets the maximum number of cached value properties over all columns; default value is 10240.
	 *
	 * @see #prepareForNewPass(int)
	 * @see #getMaxNumberOfCachedValueProperties()
	 */
	public void setMaxNumberOfCachedValueProperties(int maxNumberOfCachedValueProperties) {
		// Only read when the cache sizes are first allocated.
		this.maxNumberOfCachedValueProperties = maxNumberOfCachedValueProperties;
	}
	
	/**
	 * Prepares this dataQualityAnalyzer for a new pass over analyzed records
	 * <p>
	 * This method sets up computation of {@link ValueProperties} of column
	 * values based on the properties required by the column value quality scanners,
	 * drops the column scanners that can be ignored and, the first time, 
	 * allocates the cache of value properties.
	 * </p>
	 * 
	 * @param passNumber index of the new pass (starting at 1)
	 * @see #getNumberOfRequiredPasses()
	 * @see #canIgnoreQualityScannerForColumn(String, ColumnQualityScanner)
	 */
	public void prepareForNewPass(int passNumber) {
		// The row counter restarts, so getNumberOfAnalyzedRows reports the rows of the current
		// pass only.
		currentPassIndex = passNumber;
		nbOfAnalyzedRows = 0;
		for (int i = 0; i < columnsMetaData.length; i++) {
			// Every pass starts from a configuration with all value properties disabled. Only
			// scanners still active in this pass enable what they need, so properties needed only
			// by earlier passes stop being computed.
			columnAnalysisConfigurations[i] = new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.IN_MEMORY_MODE, getDataClassificationEngine(), getInferredTypeEngine()).disableAll();
			// disableAll clears the configuration's engine, so an analyzer whose engine was set to
			// null keeps none and its scanners skip the data class checks.
			if (dataClassificationEngine==null) dataClassificationEngine = columnAnalysisConfigurations[i].getDataClassificationEngine();
			if (inferredTypeEngine==null) inferredTypeEngine = columnAnalysisConfigurations[i].getInferredTypeEngine();
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> scanners = columnQualityScanners.get(columnName);
				if (scanners!=null) {
					// Building a new list avoids changing the list while it is being iterated.
					List<ColumnQualityScanner> notIgnoredScanners = new ArrayList<ColumnQualityScanner>();
					for (ColumnQualityScanner scanner : scanners) {
						if (!canIgnoreQualityScannerForColumn(columnName, scanner)) {
							notIgnoredScanners.add(scanner);
							if (scanner instanceof ColumnValueQualityScanner) {
								if (passNumber <= scanner.getNumberOfRequiredPasses()) {
									// The returned configuration replaces the stored one, and the
									// next scanner builds on it.
									columnAnalysisConfigurations[i] = ((ColumnValueQualityScanner)scanner).getRequiredValueProperties(columnAnalysisConfigurations[i], passNumber);
								}
							}
						}
					}
					// Ignorable scanners are removed from the column for good. Widening the
					// searched problem types afterwards does not bring them back.
					columnQualityScanners.put(columnName, notIgnoredScanners);
				}
			}
		}
		//allocate cache to the adequate amout of columns with the cache concept
		if (columnsValuePropertiesCacheSize==null && columnsMetaData.length>0) {
			columnsValuePropertiesCacheSize = new int[columnsMetaData.length];
			// share of the cache that each column is guaranteed to get
			int maxVPperCol = maxNumberOfCachedValueProperties / columnsMetaData.length;
			int totalVP = 0;
			LOGGER.debug("maximum cache places per column: "+maxNumberOfCachedValueProperties+" / "+columnsMetaData.length+" = "+maxVPperCol);
			for (int i = 0; i < columnsMetaData.length; i++) {
				int numVP = 0; // size of the cache of value properties for this column
				if (columnsMetaData[i]!=null && columnsMetaData[i].getColumnAnalysisResults()!=null 
						&& columnsMetaData[i].getColumnAnalysisResults() instanceof AbstractColumnAnalysisResults) {
					AbstractColumnAnalysisResults result = (AbstractColumnAnalysisResults)columnsMetaData[i].getColumnAnalysisResults();
					// A column whose results already hold a non-empty cache keeps size 0 here.
					// getValueProperties still looks values up in that cache, but neither adds
					// entries nor increments frequencies.
					if (result.getCachedValueProperties()==null || result.getCachedValueProperties().size()==0) {
						long numvalues = result.getTotalNumberOfValues()-(result.getNumberOfNullValues()+result.getNumberOfEmptyValues());
						long numdistinct = result.getNumberOfDistinctValues();
						// Columns holding only null or empty values, or reporting no distinct
						// values, get no cache.
						if (numvalues>0 && numdistinct>0) {
							// Sizes up to the share are granted at once. Each is at most the
							// share, so their sum never exceeds the overall maximum.
							if (numdistinct<=maxVPperCol) {
								// if the column has less values than the maximum size of the cache, just allocate a cache of this size
								numVP = (int)numdistinct;
								LOGGER.debug("Column "+columnsMetaData[i].getName()+" has "+numdistinct+" different values, less than "+maxVPperCol);
							} else {
								double perc = (double)numdistinct/(double)numvalues;
								// Prints the share as a percentage with one decimal, e.g. 0.05234
								// gives 52.34, rounded to 52, then 5.2%.
								LOGGER.debug("Column "+columnsMetaData[i].getName()+" has "+numdistinct+" different values among "+numvalues+", = "+(Math.round(perc*1000)/10.0)+"%");
								// A column beyond its share only asks for a cache when at most 10%
								// of its non-null, non-empty values are distinct and the whole
								// cache could hold it. For example, 3000 distinct among 50000
								// values (6%) qualifies, while 30000 among 100000 (30%) does not.
								if (perc<=maxPercOfDistinctValues && numdistinct<=maxNumberOfCachedValueProperties) {
									// negative number means that the column gets a cache only if there is room left
									numVP = (int)-numdistinct;
								}
							}
						}
					}
					columnsValuePropertiesCacheSize[i] = numVP;
					if (numVP>0) {
						// Sizes granted at once get a fresh map, with the granted count as initial
						// capacity.
						result.setCachedValueProperties(new HashMap<Object, ValueProperties>(numVP));
						totalVP += numVP;
					}
				}
			}
			int maxi, max;
			// Grants the pending (negative) cache sizes greedily, smallest first, as long as they
			// fit in maxNumberOfCachedValueProperties. With the default 10240 and 4 columns, each
			// column is guaranteed 2560 places. A column with 1000 distinct values takes 1000 at
			// once. One with 5000 distinct among 100000 values (5%) is pending at -5000 and is
			// granted, since 1000+5000 fits. A further one pending at -8000 no longer fits (14000)
			// and gets 0.
			while(true) {
				maxi = -1;
				max = 0;
				for (int i = 0; i < columnsValuePropertiesCacheSize.length; i++) {
					if (columnsValuePropertiesCacheSize[i]<0) {
						// Among negative sizes, the largest value is the one closest to zero, i.e.
						// the smallest requested cache. On ties, the lowest column index wins.
						if (maxi<0 || max < columnsValuePropertiesCacheSize[i]) {
							maxi = i;
							max = columnsValuePropertiesCacheSize[i];
						}
					}
				}
				// max holds the smallest pending cache size, with a negative sign
				if (maxi<0 || totalVP + (-max) > maxNumberOfCachedValueProperties) {
					// The smallest pending request is tried first, so once it does not fit, none
					// of the larger ones can. All remaining pending sizes are therefore zeroed
					// together and the loop ends. Each other iteration grants one column, so the
					// loop runs at most once per pending column plus one.
					for (int i = 0; i < columnsValuePropertiesCacheSize.length; i++) {
						if (columnsValuePropertiesCacheSize[i]<0) {
							columnsValuePropertiesCacheSize[i]=0;
						}
					}
					break;
				} else {
					columnsValuePropertiesCacheSize[maxi] = -max;
					totalVP += (-max);
				}
			}
			LOGGER.debug(getValuePropertiesCacheDescription());
		}
		// Cache counters are per pass; computeSummary logs those of the last prepared pass.
		numVPsearch = 0;
		numCachedVPsearch=0;
		numCachedVPfound=0;
		numVPcreated=0;
		numCachedVPadded=0;
		numCachedVPdeleted=0;
	}

	/**
	 * @return description of cache of value properties
	 */
	public String getValuePropertiesCacheDescription() {
		if (columnsValuePropertiesCacheSize!=null) {
			int numColsWithVP = 0;
			int totalVP = 0;
			for (int i = 0; i < columnsValuePropertiesCacheSize.length; i++) {
				if (columnsValuePropertiesCacheSize[i]>0) {
					numColsWithVP++;
					totalVP += columnsValuePropertiesCacheSize[i];
				}
			}
			return "cache of size "+totalVP+" for "+numColsWithVP+"/"+columnsValuePropertiesCacheSize.length+" columns.";			
		} else {
			return "no cache...";
		}

	}
	
	/**
	 * Gets value properties attached to <code>value</code> 
	 * computed with the configuration in {@link #columnAnalysisConfigurations} at 
	 * <code>colIdx</code> column position.
	 * 
	 * @param colIdx index of the column
	 * @param value value used as key in the cache of value properties 
	 * @param trimmedValue value whose {@link ValueProperties} are computed
	 * when they are not found in the cache
	 * @return {@link ValueProperties} of <code>value</code>
	 * for the specified column configuration
	 * 
	 * @see #columnAnalysisConfigurations
	 */
	protected ValueProperties getValueProperties(int colIdx, Object value, Object trimmedValue) {
		// Precondition: prepareForNewPass has run, since it fills columnAnalysisConfigurations and
		// the cache size table read below. The column at colIdx must not be null.
		numVPsearch++;
		ColumnAnalysisResults caResults = columnsMetaData[colIdx].getColumnAnalysisResults();
		ValueProperties valueProperties = null;
		Map<Object, ValueProperties> VPs = null;
		if (caResults instanceof AbstractColumnAnalysisResults) {
			if (((AbstractColumnAnalysisResults)caResults).getCachedValueProperties()!=null) {
				numCachedVPsearch++;
				VPs = ((AbstractColumnAnalysisResults)caResults).getCachedValueProperties();
				// The cache is keyed on the raw value, while properties are computed from the
				// trimmed value. Values differing only in trailing blanks therefore get separate
				// entries with the same properties.
				valueProperties = VPs.get(value);
				numCachedVPfound+=valueProperties!=null?1:0;
			}
		}
		// On a cache hit in a column with a granted size, the stored frequency is incremented
		// instead of recomputing the properties.
		if (valueProperties==null) {
			numVPcreated++;
			valueProperties = ColumnAnalyzer.computeValueProperties(trimmedValue, 1, null, columnAnalysisConfigurations[colIdx]);
			// New entries are added only in columns granted a positive size. A pre-existing cache
			// in a column with size 0 is read but never grown.
			if (VPs!=null && columnsValuePropertiesCacheSize[colIdx]>0) {
				assert VPs.size()<=columnsValuePropertiesCacheSize[colIdx];
				numCachedVPadded++;
				VPs.put(value, valueProperties);
			}
		} else if (columnsValuePropertiesCacheSize[colIdx]>0){
			// found in cache, increase frequency
			valueProperties.setFrequency(valueProperties.getFrequency()+1);
		}
		return valueProperties;
	}

	/**
	 * Analyzes quality of the specified row and generates {@link QualityProblemOccurrence} for the dataSet.
	 * According to the {@link #getNumberOfRequiredPasses()} implementation, callers may need to call this
	 * method several times for the analysis to complete.
	 * <p>
	 * The {@link #computeSummary(int)} method must be called before starting to retrieve metrics 
	 * on quality of the dataSet.
	 * </p>
	 * 
	 * @param values contents of the record. It is an array of values (<code>values[0]</code> is the value 
	 * for the first field).
	 * @param result a valid result of quality analysis of this row (any value or null returned by a previous 
	 * call to this method)
	 * @param passNumber index of the pass (starting to 1), must be smaller or equal to the value returned by 
	 * {@link #getNumberOfRequiredPasses()}
	 * @return the {@link RowQualityResult} associated with this row or <code>null</code>
	 * if no data quality problem has been detected for this row.
	 * @see #getNumberOfRequiredPasses()
	 * @see #computeSummary(int)
	 */	
	public RowQualityResult analyzeRow(Object[] values, RowQualityResult result, int passNumber) {
		if (values==null || columnsMetaData==null || values.length!=columnsMetaData.length) {
			throw new IllegalArgumentException("The length of the array of values passed as parameter in DataQualityAnalyzer.analyzeRow does not match the number of columns declared in the metadata");
		}
		// A pass number different from the last one re-prepares the analyzer, so all rows of one
		// pass must be sent before the next pass starts. Pass numbers start at 1; the index starts
		// at 0, so 0 never triggers preparation.
		if (passNumber!=currentPassIndex) {
			prepareForNewPass(passNumber);
		}
		nbOfAnalyzedRows++;
		
		// Row scanners are checked again here, since ignored or searched problem types may have
		// changed after the scanner was added.
		for (RowQualityScanner rowQualityScanner : rowQualityScanners) {
			// skip scanners whose problem types are all ignored
			if (canIgnoreQualityScanner(rowQualityScanner))
				continue;
			if (passNumber<=rowQualityScanner.getNumberOfRequiredPasses()) {
				result = rowQualityScanner.analyzeRow(values, result, passNumber);
			}
		}
		
		// analyze each column separately, check the cache if available
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> scanners = columnQualityScanners.get(columnName);
				if (scanners!=null) {
					Object value = values[i];
					Object trimmedValue = value;
					ValueProperties valueProperties = null;
					// Only strings are trimmed, and only at the end; other values are passed
					// unchanged.
					if (value instanceof String)
						trimmedValue = ColumnAnalyzer.trimTrailing((String)value);
					List<ValueQualityProblemOccurrence> valueQualityProblemOccurrences = null;
					for (ColumnQualityScanner scanner : scanners) {
						// Column scanners that do not check values contribute only through the
						// column problems set when they were added.
						if (scanner instanceof ColumnValueQualityScanner) {
							if (passNumber<=scanner.getNumberOfRequiredPasses()) {
								// Value properties are computed at most once per value per row and
								// shared by all value scanners of the column. Null values get no
								// properties, and scanners then receive null.
								if (value!=null && valueProperties==null) {
									valueProperties = getValueProperties(i, value, trimmedValue);
								}
								valueQualityProblemOccurrences = ((ColumnValueQualityScanner)scanner).analyzeValue(trimmedValue, valueProperties, valueQualityProblemOccurrences, passNumber);
							}
						}
					}
					if (valueQualityProblemOccurrences!=null) {
						if (result==null) result = new RowQualityResult();
						result.addDetectedProblemsForColumn(columnName, valueQualityProblemOccurrences);
					}
				}
			}
		}
		
		// Scores and distributions are recorded only on the final pass, so each row counts once in
		// the statistics whatever the number of passes.
		if (passNumber==getNumberOfRequiredPasses()) {
			for (int i = 0; i < columnsMetaData.length; i++) {
				ColumnMetaData colMetaData = columnsMetaData[i];
				if (colMetaData!=null) {
					String colName = colMetaData.getName();
					double columnValueQualityScore;
					// A row without any detected problem still gets a column score reflecting that
					// column's column-level problems.
					if (result==null) {
						columnValueQualityScore = RowQualityResult.computeValueQualityScore(null, colMetaData.getColumnProblems());
					} else {
						columnValueQualityScore = result.computeValueQualityScoreForColumn(colMetaData.getName(), colMetaData.getColumnProblems());
					}
					SummaryStatistics colStats = columnQualityResultsStatistics.get(colMetaData.getName());
					if (colStats!=null) {
						colStats.addValue(columnValueQualityScore);
					}
					// value/problem distribution
					DiscreteDistribution<String> columnValueProblemsDistribution = columnValueProblemsDistributions.get(colName);
					if (result!=null) {
						List<QualityProblemOccurrence> problemsDetectedForColumn = result.getProblemsDetectedForColumn(colName);
						if (problemsDetectedForColumn!=null) {
							for (QualityProblemOccurrence pb : problemsDetectedForColumn) {
								// Only value-level occurrences are counted in the column
								// distribution.
								if (pb instanceof ValueQualityProblemOccurrence)
									columnValueProblemsDistribution.addValue(pb.getProblemCode());
							}						
						}
					}
				}
			}
			double rowQualityScore = RowQualityResult.computeRowQualityScore(result, columnsMetaData);
			rowQualityResultsStatistics.addValue(rowQualityScore);
			// problem/problem distribution
			if (result!=null) {
				Set<RowQualityProblemOccurrence> problemsDetectedForRow = result.getProblemsDetectedForRow();
				if (problemsDetectedForRow!=null) {
					for (RowQualityProblemOccurrence rowPb : problemsDetectedForRow) {
						rowProblemsDistribution.addValue(rowPb);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Merges the specified DataQualityAnalyzer with <code>this</code>
	 *   
	 * @param otherDataQualityAnalyzer additional results that must be 
	 * taken into account in the current results 
	 * @param passNumber index of the current pass
	 * @see #computeSummary(int)
	 */
	public void merge(DataQualityAnalyzer otherDataQualityAnalyzer, int passNumber) {
		// A new pass number replaces the row count with the other analyzer's; the same pass adds
		// to it. Merging partitions of 400 and 600 rows in the same pass gives 1000. The first
		// merge of a new pass replaces this analyzer's own count.
		if (passNumber!=currentPassIndex) {
			currentPassIndex = passNumber;
			nbOfAnalyzedRows = otherDataQualityAnalyzer.nbOfAnalyzedRows;
		} else {
			nbOfAnalyzedRows += otherDataQualityAnalyzer.nbOfAnalyzedRows;
		}
		
		//merge row quality scanners
		Map<Class<?>, QualityScanner> scannersMap = new HashMap<Class<?>, QualityScanner>();
		// Scanners are paired by class. If several scanners of one class are held here, only the
		// last of them receives the merges.
		for (RowQualityScanner scanner : getRowQualityScanners()) {
			scannersMap.put(scanner.getClass(), scanner);
		}
		for (RowQualityScanner otherScanner : otherDataQualityAnalyzer.getRowQualityScanners()) {
			QualityScanner scanner = scannersMap.get(otherScanner.getClass());
			if (scanner!=null) {
				scanner.merge(otherScanner, passNumber);
			}
		}
		
		//merge column quality scanners
		for (int i = 0; i < columnsMetaData.length; i++) {
			//re-used from row quality scanners
			scannersMap.clear();
			ColumnMetaData colMetaData = this.columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> columnQualityScanners = this.getColumnQualityScanners(columnName);
				List<ColumnQualityScanner> otherColumnQualityScanners = otherDataQualityAnalyzer.getColumnQualityScanners(columnName);
				// Columns that have scanners in only one of the two analyzers are left unmerged.
				if (columnQualityScanners!=null && otherColumnQualityScanners!=null) {
					for (ColumnQualityScanner scanner : columnQualityScanners) {
						scannersMap.put(scanner.getClass(), scanner);
					}
					for (ColumnQualityScanner otherScanner : otherColumnQualityScanners) {
						QualityScanner scanner = scannersMap.get(otherScanner.getClass());
						if (scanner!=null) {
							scanner.merge(otherScanner, passNumber);
						}
					}
				}
			}
		}
		// Score statistics and distributions are combined only on or after the final pass,
		// matching analyzeRow, which records them only then.
		if (passNumber>=getNumberOfRequiredPasses()) {
			// summary statistics
			allPartitionsRowQualityResultsStatistics.addAll(otherDataQualityAnalyzer.allPartitionsRowQualityResultsStatistics);
			// From now on getRowScoreStatistics returns this aggregate rather than
			// rowQualityResultsStatistics.
			aggregatedRowQualityResultsStatistics = StatsUtils.aggregate(allPartitionsRowQualityResultsStatistics);

			for (ColumnMetaData col : columnsMetaData) {
				if (col==null)
					continue;
				String colName = col.getName();
				List<SummaryStatistics> allPartitionsColStats = allPartitionsColumnQualityResultsStatistics.get(colName);
				List<SummaryStatistics> otherAllPartitionsColStats = otherDataQualityAnalyzer.allPartitionsColumnQualityResultsStatistics.get(colName);
				if (allPartitionsColStats!=null && otherAllPartitionsColStats!=null) {
					allPartitionsColStats.addAll(otherAllPartitionsColStats);
				}
				aggregatedColumnQualityResultsStatistics.put(colName, StatsUtils.aggregate(allPartitionsColStats));
				
				// distribution of problems for column
				DiscreteDistribution<String> columnProblemsDistribution = columnValueProblemsDistributions.get(colName);
				DiscreteDistribution<String> otherColumnProblemsDistribution = otherDataQualityAnalyzer.columnValueProblemsDistributions.get(colName);
				if (columnProblemsDistribution!=null && otherColumnProblemsDistribution!=null) {
					columnProblemsDistribution.merge(otherColumnProblemsDistribution);
				}
			}			
		}
	}
	
	/**
	 * Computes the data quality analysis summary of all quality scanners 
	 * after records are analyzed with 
	 * {@link #analyzeRow(Object[], RowQualityResult, int)}
	 * 
	 * @param passNumber index of the current pass
	 * @see #analyzeRow(Object[], RowQualityResult, int)
	 */
	public void computeSummary(int passNumber) {
		for (RowQualityScanner scanner : getRowQualityScanners()) {
			scanner.computeSummary(passNumber);
		}
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				String columnName = colMetaData.getName();
				List<ColumnQualityScanner> columnQualityScanners = this.getColumnQualityScanners(columnName);
				if (columnQualityScanners!=null) {
					for (ColumnQualityScanner scanner : columnQualityScanners) {
						scanner.computeSummary(passNumber);
					}
				}
			}
		}
		// With no lookups the ratio is 0/0, i.e. NaN, which Math.round turns into 0, so an idle
		// pass logs 0%.
		LOGGER.debug((numVPcreated+"/"+numVPsearch+"="+Math.round(100.0*(double)numVPcreated/(double)numVPsearch)+"% ValueProperties created"));
		LOGGER.debug((numCachedVPfound+"/"+numCachedVPsearch+"="+Math.round(100.0*(double)numCachedVPfound/(double)numCachedVPsearch)+"% ValueProperties found in the cache"));
		LOGGER.debug((numCachedVPadded+" additions and "+numCachedVPdeleted+" deletions in the ValueProperties cache"));
	}
	
	/**
	 * Aggregates data quality analysis results on different partitions of the same dataset.
	 * This method will produce the same effect as calling {@link #merge(DataQualityAnalyzer, int)} for all
	 * {@link DataQualityAnalyzer} in parameters other than <code>this</code>.
	 * 
	 * @param partitionedDataQualityResults {@link List} of {@link DataQualityAnalyzer} containing
	 * the result of data quality analysis on a different partition of the <i>same</i> dataset. All partitions
	 * must use the same configuration (same operators in the same order).
	 * @param passNumber index of the pass (starting from 1) 
	 */
	public void aggregateQualityResults(List<DataQualityAnalyzer> partitionedDataQualityResults, int passNumber) {
		for (DataQualityAnalyzer dqAnalyzer : partitionedDataQualityResults) { 
			// The list may contain this analyzer itself. It is skipped so its own rows are not
			// counted twice.
			if (dqAnalyzer!=this) {
				merge(dqAnalyzer, passNumber);
			}
		}
	}
	
	/**
	 * Summary statistics of data quality scores of all rows analyzed by this 
	 * DataQualityAnalyzer.
	 * Note: its mean is {@link #getDataSetQualityScore()}
	 * @return Summary statistics of data quality scores of all rows analyzed by this 
	 * DataQualityAnalyzer
	 */
	@Override
	public StatisticalSummary getRowScoreStatistics() {
		if (aggregatedRowQualityResultsStatistics!=null)
			return aggregatedRowQualityResultsStatistics;
		return rowQualityResultsStatistics;
	}

	/**
	 * Gets index of the specified column
	 * @param columnName name of the column whose index must be retrieved
	 * @return index of the specified column in the {@link #columnsMetaData} 
	 * array or <code>-1</code> if the specified column is not found
	 * in this {@link DataQualityAnalyzer}
	 */
	protected int getIndexOfColumn(String columnName) {
		int index = -1;
		for (int i = 0; i < columnsMetaData.length; i++) {
			ColumnMetaData colMetaData = columnsMetaData[i];
			if (colMetaData!=null) {
				// Unlike the name-keyed maps, this match is case-sensitive, so getColumnProblems
				// and fromJSON need the exact stored name.
				if (columnName.equals(colMetaData.getName())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Summary statistics of data quality scores of the specified column
	 * for all rows analyzed by this DataQualityAnalyzer
	 * @param columnName name of the column of interest
	 * @return Summary statistics of data quality scores of the specified column
	 * for all rows analyzed by this DataQualityAnalyzer
	 */
	@Override
	public StatisticalSummary getColumnScoreStatistics(String columnName) {
		// Loaded or merged statistics take precedence over the live ones.
		StatisticalSummary result = aggregatedColumnQualityResultsStatistics.get(columnName);
		if (result==null)
			result = columnQualityResultsStatistics.get(columnName);
		return result;
	}

	/**
	 * @return Quality score of this analyzer's dataset
	 */
	@Override
	public double getDataSetQualityScore() {
		// With no rows scored, the mean is NaN, as SummaryStatistics reports for an empty sample.
		return getRowScoreStatistics().getMean();
	}

	/**
	 * @return Quality score of the specified column for this analyzer' dataset
	 */
	@Override
	public double getColumnQualityScore(String columnName) {
		// The column must be known to this analyzer.
		return getColumnScoreStatistics(columnName).getMean();
	}

	/**
	 * Gets the distribution of value problem codes detected in the specified column
	 * @param columnName name of the column of interest
	 * @return distribution of value problem codes, or <code>null</code> for an unknown column
	 */
	@Override
	public DiscreteDistribution<String> getValueProblemsDistributionForColumn(String columnName) {
		return columnValueProblemsDistributions.get(columnName);
	}
	
	/**
	 * Gets all column quality problems the specified column is affected with
	 * @return all column quality problems the specified column is affected with
	 * @param columnName name of the column of interest
	 * @throws IllegalArgumentException if the specified column is unknown in the 
	 * list of columns of this {@link DataQualityAnalyzer}
	 * @see ColumnMetaData#getColumnProblems()
	 */
	@Override
	public Set<ColumnQualityProblemOccurrence> getColumnProblems(String columnName) {
		int index = getIndexOfColumn(columnName);
		if (index<0)
			throw new IllegalArgumentException("Unknown column "+columnName);
		ColumnMetaData colMetaData = columnsMetaData[index];
		return colMetaData!=null? colMetaData.getColumnProblems() : null;
	}

	/**
	 * Gets statistics on row-level problems attached to all analyzed rows by 
	 * this {@link DataQualityAnalyzer}
	 * @return statistics on row-level problems attached to all analyzed rows 
	 * @see #getColumnProblems(String)
	 */
	@Override
	public DiscreteDistribution<RowQualityProblemOccurrence> getRowProblemDistribution() {
		return rowProblemsDistribution;
	}

	
	
	/**
	 * @return number of rows analyzed by this DataQualityAnalyzer
	 */
	@Override
	public long getNumberOfAnalyzedRows() {
		return nbOfAnalyzedRows;
	}

	/**
	 * Serializes the results of this analyzer to JSON, in the format read by {@link #fromJSON(JSONArtifact)}
	 * @return JSON object representing the results of this analyzer
	 * @throws JSONException
	 * @see #fromJSON(JSONArtifact)
	 */
	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("version", JSON_FORMAT_VERSION);
		json.put("numRows", nbOfAnalyzedRows);
		// Row statistics come from the aggregate when one exists, so serialized results include
		// merged partitions.
		if (getRowScoreStatistics()!=null) 
			json.put("rowStatistics", new JSONSerializableStatisticalSummary(getRowScoreStatistics()).toJSON());
		if (rowProblemsDistribution!=null) {
			json.put("rowProblemsDistribution", rowProblemsDistribution.toJSON());
		}
		// Column sections are written only for non-null columns, and an empty array is left out
		// entirely.
		if (columnsMetaData!=null && columnsMetaData.length>0) {
			JSONArray allstats = new JSONArray();
			for (ColumnMetaData colmd : columnsMetaData) {
				if (colmd==null)
					continue;
				String columnName = colmd.getName();
				StatisticalSummary stats = getColumnScoreStatistics(columnName);
				if (stats!=null) {
					JSONObject colstats = new JSONObject();
					colstats.put("name", columnName);
					colstats.put("columnStatistics", new JSONSerializableStatisticalSummary(stats).toJSON());
					allstats.add(colstats);
				}
			}
			if (allstats.size()>0) {
				json.put("columnsStatistics", allstats);
			}
		}
		if (columnsMetaData!=null && columnsMetaData.length>0) {
			JSONArray alldists = new JSONArray();
			for (ColumnMetaData colmd : columnsMetaData) {
				if (colmd==null)
					continue;
				String columnName = colmd.getName();
				DiscreteDistribution<String> dist = getValueProblemsDistributionForColumn(columnName);
				if (dist!=null) {
					JSONObject coldist = new JSONObject();
					coldist.put("name", columnName);
					coldist.put("columnProblemsDistribution", dist.toJSON());
					alldists.add(coldist);
				}
			}
			if (alldists.size()>0) {
				json.put("columnsProblemsDistribution", alldists);
			}
		}
		if (columnsMetaData!=null && columnsMetaData.length>0) {
			JSONArray allpbs = new JSONArray();
			for (ColumnMetaData colmd : columnsMetaData) {
				if (colmd==null)
					continue;
				String columnName = colmd.getName();
				Set<ColumnQualityProblemOccurrence> pbs = getColumnProblems(columnName);
				if (pbs!=null) {
					JSONObject colpb = new JSONObject();
					colpb.put("name", columnName);
					JSONArray colpbs = new JSONArray();
					for(ColumnQualityProblemOccurrence pb : pbs) {
						colpbs.add(pb.toJSON());
					}
					colpb.put("columnProblems", colpbs);
					allpbs.add(colpb);
				}
			}
			if (allpbs.size()>0) {
				json.put("columnsProblems", allpbs);
			}
		}
		return json;
	}

	/**
	 * Initializes this {@link DataQualityAnalyzer} from a JSON object (of class {@link JSONObject}).  
	 * @param json with {@link #JSON_FORMAT_VERSION JSON format version} 1.0
	 * @see #toJSON()
	 */
	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Only a JSONObject, as written by toJSON, is accepted.
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException("Cannot deserialize a DataQualityAnalysisResult from the following JSON:"+json);
		}
		JSONObject jsonObject = (JSONObject)json;
		// The row count is read as a long, as it is written.
		nbOfAnalyzedRows = jsonObject.getLong("numRows");
		if (jsonObject.containsKey("rowStatistics")) {
			JSONSerializableStatisticalSummary stats = new JSONSerializableStatisticalSummary(new SummaryStatistics());
			stats.fromJSON(jsonObject.getJSONObject("rowStatistics"));
			// Loaded statistics become the aggregate and the live row statistics are dropped, so
			// this analyzer then reports loaded results only.
			aggregatedRowQualityResultsStatistics = stats;
			rowQualityResultsStatistics = null;
		}
		if (jsonObject.containsKey("rowProblemsDistribution")) {
			rowProblemsDistribution.fromJSON(jsonObject.getJSONArray("rowProblemsDistribution"));
		}
		// Without columns, all column sections are left unread.
		if (columnsMetaData==null || columnsMetaData.length<=0) {
			return;
		}
		if (jsonObject.containsKey("columnsStatistics")) {
			JSONArray allstats = jsonObject.getJSONArray("columnsStatistics");
			columnQualityResultsStatistics = null;
			// This map ignores case, like the one built by the constructor.
			aggregatedColumnQualityResultsStatistics = new TreeMap<String, StatisticalSummary>(String.CASE_INSENSITIVE_ORDER);
			for(int i=0;i<allstats.length();i++) {
				JSONObject stats = allstats.getJSONObject(i);
				String colname = stats.getString("name");
				// The name check only runs when assertions are enabled.
				assert (getIndexOfColumn(colname)>=0);
				JSONSerializableStatisticalSummary colstats = new JSONSerializableStatisticalSummary(new SummaryStatistics());
				colstats.fromJSON(stats.getJSONObject("columnStatistics"));
				aggregatedColumnQualityResultsStatistics.put(colname, colstats);
			}
		}
		if (jsonObject.containsKey("columnsProblemsDistribution")) {
			JSONArray alldists = jsonObject.getJSONArray("columnsProblemsDistribution"); 
			// Distributions of columns absent from the JSON are dropped along with the old map.
			columnValueProblemsDistributions = new TreeMap<String, DiscreteDistribution<String>>(String.CASE_INSENSITIVE_ORDER);
			for(int i=0;i<alldists.length();i++) {
				JSONObject dist = alldists.getJSONObject(i);
				String colname = dist.getString("name");
				assert (getIndexOfColumn(colname)>=0);
				DiscreteDistribution<String> coldist = new DiscreteDistribution<String>(String.class);
				coldist.fromJSON(dist.getJSONArray("columnProblemsDistribution"));
				columnValueProblemsDistributions.put(colname, coldist);
			}
		}
		if (jsonObject.containsKey("columnsProblems")) {
			JSONArray allpbs = jsonObject.getJSONArray("columnsProblems");
			for(int i=0;i<allpbs.length();i++) {
				JSONObject pb = allpbs.getJSONObject(i);
				String colname = pb.getString("name");
				int index = getIndexOfColumn(colname);
				assert (index>=0);
				JSONArray pbarr = pb.getJSONArray("columnProblems");
				Set<ColumnQualityProblemOccurrence> colpbs = new HashSet<ColumnQualityProblemOccurrence>();
				for(int j=0;j<pbarr.length();j++) {
					ColumnQualityProblemOccurrence colpb = new ColumnQualityProblemOccurrence();
					colpb.fromJSON(pbarr.getJSONObject(j));
					colpbs.add(colpb);
				}
				// The loaded problems replace those held by the column metadata object, which the
				// scanners of that column also reference.
				columnsMetaData[index].setColumnProblems(colpbs);
			}
		}
	}
	
	
}
