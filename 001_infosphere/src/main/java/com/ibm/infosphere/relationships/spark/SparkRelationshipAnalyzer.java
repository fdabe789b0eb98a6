package com.ibm.infosphere.relationships.spark;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.spark.SparkColumnAnalyzer;
import com.ibm.infosphere.relationships.DataSetMetaData;
import com.ibm.infosphere.relationships.RelationshipAnalysisResult;
import com.ibm.infosphere.relationships.RelationshipAnalyzer;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.spark.api.java.JavaRDD;

/** 
 * 
 * Wrapper of RelationshipAnalyzer for use of the Java Spark framework, adding the ability of processing Spark RDDs as sources of data. 
 */
public class SparkRelationshipAnalyzer implements Serializable {

	private static final long serialVersionUID = 19161181118512L;
	private final RelationshipAnalyzer relationshipAnalyzer;

	public SparkRelationshipAnalyzer() {
		this(new RelationshipAnalyzer());
	}
	
	protected SparkRelationshipAnalyzer(RelationshipAnalyzer relationshipAnalyzer) {
		this.relationshipAnalyzer = relationshipAnalyzer;
	}
	
	public RelationshipAnalyzer getRelationshipAnalyzer() {
		return this.relationshipAnalyzer;
	}
	
	/**
	 * Creates a a new entry containing an RDD instance into the Relationship Analyzer to be analyzed
	 * 
	 * Column analysis statistics are performed if at least one column metadata does not have them instantiated
	 * 
	 * @param rowsRDD
	 * @param columnMetaData
	 * @return the name of the new data set
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public String newRDD(JavaRDD<Object[]> rowsRDD, ColumnMetaData[] columnMetaData) throws IOException, InterruptedException, ExecutionException {
		
		// Argument errors surface as an ExecutionException whose cause is an
		// IllegalArgumentException.
		if (columnMetaData==null || columnMetaData.length==0) throw new ExecutionException(new IllegalArgumentException("First argument columnMetaData cannot be null or empty")); 
		if (rowsRDD==null) throw new ExecutionException(new IllegalArgumentException("Second argument rowsRDD cannot be null")); 

		// check if the RDD needs or not statistics
		List<ColumnMetaData> columns=new ArrayList<ColumnMetaData>(columnMetaData.length);
		boolean needsStatisticsPass=false;
		for (int col=0; col<columnMetaData.length; col++) {
			columns.add(columnMetaData[col]);
			// One column without results is enough to trigger a statistics pass over all columns.
			// Existing results are then replaced.
			if (columnMetaData[col].getColumnAnalysisResults()==null) needsStatisticsPass=true;
		}
		if (needsStatisticsPass) {
			// The pass computes only the data type distribution and the MinHash signature.
			ColumnAnalysisResults[] results = SparkColumnAnalyzer.analyze(columnMetaData,rowsRDD,new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.BATCH_MODE)
					.disableAll()
					.enableDataTypeDistribution(null,0.95)
					.enableMinHashSignature());

			// Results come back in the order of columnMetaData. The list holds the same objects as
			// the array, so the caller's metadata receives them too.
			for (int col=0; col<results.length; col++) columns.get(col).setColumnAnalysisResults(results[col]);
		}

		// The default name comes from the RDD id, so id 7 gives "RDD7". A non-empty RDD name takes
		// precedence, so two RDDs with the same name produce the same data set name.
		String dataSetName="RDD"+rowsRDD.id();
		if (rowsRDD.name()!=null && !rowsRDD.name().isEmpty()) dataSetName=rowsRDD.name();
		DataSetMetaData dataSet = new DataSetMetaData(dataSetName,columns);

		// allocate a new data set reader based on this RDD
		DataSetReader dataSetReader = new DataSetReaderFromRDD(rowsRDD,dataSet);
		// Registration only; the rows are next read when the analysis runs.
		relationshipAnalyzer.newDataSet(dataSetReader);
		
		return dataSetName;
	}
	
	/**
	 * Starts running the relationship analysis using the default confidence threshold of 0.25. 
	 * @throws InterruptedException 
	 * @throws IOException 
	 * @throws ExecutionException 
	 */
	public RelationshipAnalysisResult analyze() throws IOException, InterruptedException, ExecutionException {
		// 0.25 is the default confidence threshold.
		return this.relationshipAnalyzer.searchPKFKRelationships(RelationshipAnalyzer.DEFAULT_PKFK_CONFIDENCE_THRESHOLD); 
	}

	/**
	 * Starts running the relationship analysis. 
	 * @param pkFKConfidenceThreshold (suggested 0.25)
	 * @throws InterruptedException 
	 * @throws IOException 
	 * @throws ExecutionException 
	 */
	public RelationshipAnalysisResult analyze(double pkFKConfidenceThreshold) throws IOException, InterruptedException, ExecutionException {
		
		return this.relationshipAnalyzer.searchPKFKRelationships(pkFKConfidenceThreshold);
	}

}
