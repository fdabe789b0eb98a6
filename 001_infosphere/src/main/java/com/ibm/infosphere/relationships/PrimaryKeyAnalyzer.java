package com.ibm.infosphere.relationships;

import com.ibm.infosphere.relationships.ind.binder.UniqueTuplesStorageUnit;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Given a {@link DataSet} and the maximum length of a key,
 * find all the primary key candidates whose length is less than or equal to the maximum length provided. 
 * Use the whole set of data available for the discovery of candidate primary keys.
 * 
 * A primary key is a column or a combination of columns that are candidate keys.
 * A candidate key must uniquely identify a row in a table.
 *
 */
public class PrimaryKeyAnalyzer implements Serializable {
	
	public static final Logger LOGGER = Logger.getLogger(PrimaryKeyAnalyzer.class.getName());

	private static final long serialVersionUID = 1611114112L;
	
	public static final int DEFAULT_MIN_KEY_LENGTH = 1;
	public static final int DEFAULT_MAX_KEY_LENGTH = 2;
	public static final double DEFAULT_PK_UNIQUENESS_THRESHOLD = 1.0;
	
	// ID of this PK analyzer. Identical to the group of candidates on which this PK analyzer is running
	private int ID = 0;
	
	private DataSetReader dataSet;
	private long dataSetSize;
	private int minKeyLength = DEFAULT_MIN_KEY_LENGTH;
	private int maxKeyLength = DEFAULT_MAX_KEY_LENGTH;
	private double pkUniquenessThreshold = DEFAULT_PK_UNIQUENESS_THRESHOLD;
		
	/**
	 * A new {@link PrimaryKeyAnalyzer} instance for the source {@link DataSet}.
	 * 
	 * @param dataSet
	 *            The {@link DataSet} in which the primary keys will be searched for
	 */
	public PrimaryKeyAnalyzer(DataSetReader dataSet) {
		//check if the source dataSet is valid
		if (dataSet == null || dataSet.getMetaData() == null || dataSet.getMetaData().getName() == null) {
			// ID is still 0 here, so this message always names PKA0.
			throw new IllegalArgumentException("PKA" + ID + ": the dataSet should not be null and its name should be defined");
		}
		if (dataSet.getMetaData().getColumns() == null || dataSet.getMetaData().getColumns().size() == 0) {
			throw new IllegalArgumentException("PrimaryKeyAnalyzer.newDataSet: the dataSet should have at least one column");
		}
		this.dataSet = dataSet;
		// The RID is written into the reader's metadata, so a missing or empty one is replaced
		// once and every task built on the same reader sees it.
		if (this.dataSet.getMetaData().getRID() == null || this.dataSet.getMetaData().getRID().isEmpty())
			this.dataSet.getMetaData().setRID("generated_RID_1");
		// Estimate the size of the data set based on number of values per column
		this.dataSetSize = 0;
		// Size is the largest total value count among columns with analysis results, e.g. columns
		// with 980 and 1000 values give 1000.
		for (DataSetColumn col : dataSet.getMetaData().getColumns()) {
			if (col.getColumn() != null && col.getColumn().getColumnAnalysisResults() != null) {
				dataSetSize = Math.max(dataSetSize, col.getColumn().getColumnAnalysisResults().getTotalNumberOfValues());
			}
		}
		// If not possible, use line counting
		if (dataSetSize <= 0L) {
			dataSetSize = dataSet.countLines();
		}
	}
	
	/**
	 * Search primary keys candidates of source dataSet.
	 * The whole set of data is used for the key candidates discoveries.
	 * The candidates are searched sequentially or, when split into small enough groups, in parallel.
	 *  
	 * @return the primary keys found
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws ExecutionException 
	 */
	public Set<DataSetColumnTuple> searchPrimaryKeys() 
			throws ExecutionException, InterruptedException, IOException {
		LOGGER.info("PKA" + ID + ".searchPrimaryKeys(" + dataSet.getMetaData().getName() + ")");
		
		// Generate and group initial candidates by key length
		GroupOfPrimaryKeyCandidates initialCandidates = generateInitialPrimaryKeyCandidates();
		LOGGER.info("PKA" + ID + " found initial primary key candidates: " + initialCandidates);
		Set<GroupOfPrimaryKeyCandidates> groupsOfCandidates = null;
		// Candidates are split only for keys longer than one column on readers that allow
		// aggregation; otherwise the single group holds everything, its ratio below is 1.0 and the
		// search runs sequentially.
		if (getMinKeyLength() > 1 && dataSet.allowsAggregation()) {
			groupsOfCandidates = initialCandidates.groupCandidatesByColumns();
		} else {
			groupsOfCandidates = new HashSet<GroupOfPrimaryKeyCandidates>(1);
			groupsOfCandidates.add(initialCandidates);
		}

		// See if there's a big set of candidates
		long maxGroupSize = 0;
		for (GroupOfPrimaryKeyCandidates group : groupsOfCandidates) {
			maxGroupSize = Math.max(maxGroupSize, group.getNumberOfCandidates());
		}
		LOGGER.info("PKA" + ID + " found "+groupsOfCandidates.size()+" groups of candidates with maximum size of "+maxGroupSize +"/"+initialCandidates.getNumberOfCandidates());

		// Do sequential searching in case of big candidate set
		double PARALLEL_SEARCH_THRESHOLD = 0.8;
		// E.g. 100 candidates with a largest group of 85 gives 0.85, so one sequential search is
		// run. With no candidates at all the ratio is NaN, the comparison is false and the empty
		// group goes through the task path.
		if ((double)maxGroupSize / initialCandidates.getNumberOfCandidates() >= PARALLEL_SEARCH_THRESHOLD) {
			return searchPrimaryKeys(initialCandidates);
		}
		
		//Group the initial primary key candidates to multiple runnable tasks
		List<Callable<Set<DataSetColumnTuple>>> tasks = new ArrayList<Callable<Set<DataSetColumnTuple>>>();
		int i = 0;
		for (final GroupOfPrimaryKeyCandidates group : groupsOfCandidates) {
			i++;
			LOGGER.info("PKA" + ID + " creates PKA" + i + ": " + group);
			final GroupOfPrimaryKeyCandidates taskGroup = group;
			final int groupID = i;
			tasks.add(new Callable<Set<DataSetColumnTuple>>() {
				@Override
				public Set<DataSetColumnTuple> call() throws Exception {
					// Each task runs its own analyzer on the shared reader; its ID only labels its
					// log lines.
					PrimaryKeyAnalyzer taskPKA = new PrimaryKeyAnalyzer(dataSet);
					taskPKA.ID = groupID;
					taskPKA.setMinKeyLength(getMinKeyLength());
					taskPKA.setMaxKeyLength(getMaxKeyLength());
					taskPKA.setPKUniquenessThreshold(getPKUniquenessThreshold());
					return taskPKA.searchPrimaryKeys(taskGroup);
				}
			});
		}
		
		// Use executor service to run tasks in parallel
		ExecutorService executorService = Executors.newCachedThreadPool();
		// invokeAll blocks until every task finishes, so shutdown only releases idle threads; a
		// task failure surfaces from get() below as ExecutionException.
		List<Future<Set<DataSetColumnTuple>>> taskResults = executorService.invokeAll(tasks);
		executorService.shutdown();
		
		// Merge result of all tasks
		Set<DataSetColumnTuple> pkResults = new TreeSet<DataSetColumnTuple>();
		for (Future<Set<DataSetColumnTuple>> taskResult : taskResults) {
			for (DataSetColumnTuple pk : taskResult.get()) {
				pkResults.add(pk);
			}
		}
		return pkResults;
	}
	
	/**
	 * Search primary keys among the given candidates of source dataSet.
	 * The whole set of data is used for the key candidates discoveries.
	 * According to the results of the pass, the list of primary key candidates is then filtered.
	 *  
	 * @param candidates
	 *            The primary key candidates already generated,
	 *            in order to avoid regeneration. Can be null to force regeneration
	 * @return the primary keys found
	 * @throws IOException 
	 */
	public Set<DataSetColumnTuple> searchPrimaryKeys(
			GroupOfPrimaryKeyCandidates candidates) throws IOException {
		
		GroupOfPrimaryKeyCandidates pkCandidates = candidates;
		if (pkCandidates == null) {
			pkCandidates = generateInitialPrimaryKeyCandidates();
		}
		LOGGER.info("PKA" + ID + " searchPrimaryKeys(" + pkCandidates + ")");
		Set<DataSetColumnTuple>  pkResult = new TreeSet<DataSetColumnTuple>();
		
		// Runs one pass per key length from min to max, stopping early once no candidates remain;
		// combineCandidates returns an empty group after the last pass.
		for (int pass = minKeyLength; pass <= maxKeyLength && pkCandidates.getNumberOfCandidates() > 0; pass++) {
			LOGGER.entering(getClass().getName(), "searchPrimaryKeys", pass);
						
			// Load candidate PK values into memory 
			Set<DataSetColumnTuple> passResult = getPrimaryKeys(pass, pkCandidates);
			pkResult.addAll(passResult);
			
			//Combine pkCandidates for the next pass in order to find primary keys of length pass+1
			pkCandidates = combineCandidates(pass, pkCandidates);			
			
			LOGGER.exiting(getClass().getName(), "searchPrimaryKeys", new Object[] { pass, passResult.size() });
		}
		
		return pkResult;
	}
		
	public Set<DataSetColumnTuple> getPrimaryKeys(int pass, GroupOfPrimaryKeyCandidates pkCandidates) throws IOException
	{
		Set<DataSetColumnTuple> primaryKeys = new TreeSet<DataSetColumnTuple>();

		if (pkCandidates.getNumberOfCandidates() == 0) {
			return primaryKeys;
		}
		
		LOGGER.info("PKA" + ID + " Pass " + pass	+ ": before loading data, " + pkCandidates);

		GroupOfPrimaryKeyCandidates nonLoadedCandidates = null;
		
		// Filter out non suitable PK candidates (greater than maximum size denoted by PK uniqueness threshold)
		// Do not try to load values for candidates that won't be valid PKs
		nonLoadedCandidates = pkCandidates.filterOutNonSuitablePK(pkUniquenessThreshold);
		
		LOGGER.info("PKA" + ID + " Pass " + pass	+ ": after filtering out PK candidates not to be loaded, " + pkCandidates);

		if (pkCandidates.getNumberOfCandidates() == 0) {
			// Filtered candidates are put back even when nothing was loaded, so the next pass can
			// still combine them into longer keys.
			pkCandidates.merge(nonLoadedCandidates);
			LOGGER.info("PKA" + ID + " Pass " + pass	+ ": no data loaded, " + pkCandidates);
			return primaryKeys;
		}
		
		// Load data from dataSet into memory
		long t0 = System.currentTimeMillis();
		load(pass, pkCandidates);
		long t1 = System.currentTimeMillis();
		LOGGER.info("PKA" + ID + " Pass " + pass	+ ": data loaded in " + (t1-t0) + " ms");
		
		// Validate candidates
		primaryKeys = validate(pkCandidates);
		LOGGER.info("PKA" + ID + " Pass " + pass	+ ": after validation, found " + primaryKeys.size() + " PKs");
		
		if (nonLoadedCandidates != null) {
			// Put back candidates which were filter out, before returning
			pkCandidates.merge(nonLoadedCandidates);
			LOGGER.info("PKA" + ID + " Pass " + pass	+ ": after merging back PK candidates not loaded, " + pkCandidates);
		}
		
		return primaryKeys;
	}
	
	public GroupOfPrimaryKeyCandidates combineCandidates(int pass, GroupOfPrimaryKeyCandidates pkCandidates) throws IOException
	{
		// Combines in place and returns the same group; at the last pass a fresh empty group is
		// returned, which ends the pass loop.
		if (pkCandidates.getNumberOfCandidates() > 0 && pass < maxKeyLength) {		
			//Combine pkCandidates for the next pass in order to find primary keys of length pass+1
			pkCandidates.combineCandidates(pass + 1);
			LOGGER.info("PKA" + ID + " Pass " + pass + ": after combining candidates for next pass, " + pkCandidates);
			return pkCandidates;
		}
				
		return new GroupOfPrimaryKeyCandidates();
	}

	public DataSetReader getDataSet() {
		return dataSet;
	}

	public int getMinKeyLength() {
		return minKeyLength;
	}

	public void setMinKeyLength(int minKeyLength) {
		this.minKeyLength = minKeyLength;
	}

	public int getMaxKeyLength() {
		return maxKeyLength;
	}

	public void setMaxKeyLength(int maxKeyLength) {
		this.maxKeyLength = maxKeyLength;
	}

	public double getPKUniquenessThreshold() {
		return pkUniquenessThreshold;
	}

	public void setPKUniquenessThreshold(double threshold) {
		this.pkUniquenessThreshold = threshold;
	}

	public GroupOfPrimaryKeyCandidates generateInitialPrimaryKeyCandidates() {
		// Create one candidate per column of the dataSet's meta data 
		GroupOfPrimaryKeyCandidates candidates = new GroupOfPrimaryKeyCandidates();
		for (DataSetColumn col : dataSet.getMetaData().getColumns()) {
			DataSetColumnTuple colTuple = new DataSetColumnTuple(Collections.singletonList(col));
			if (isValidColumn(colTuple)) {
				candidates.add(colTuple);
			}
		}
		// For a minimum length above 1, single columns are combined straight into candidates of
		// that length, so shorter keys are never tested.
		if (getMinKeyLength() > 1) {
			//generate the pkCandidates for pass minPKLength
			candidates.combineCandidates(getMinKeyLength());
		}
		return candidates;
	}
	
	private boolean isValidColumn(DataSetColumnTuple col) {
		// A column is dropped only when complete statistics show no non-null, non-empty value;
		// columns with incomplete statistics are kept.
		if (col.statisticsAreComplete() && (col.getStatistics().getTotalNumberOfValues() - col.getStatistics().getNumberOfNullValues() - col.getStatistics().getNumberOfEmptyValues() <= 0)) {
			return false;
		}
		return true;
	}
	
	private boolean isValidPrimaryKey(DataSetColumnTuple col) {
		// Only candidates with complete statistics that qualify as PK are valid
		if (col.statisticsAreComplete() && col.isPKCandidate(getPKUniquenessThreshold())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Validate the candidates based on the collected statistics.
	 * 
	 * @param candidates
	 * @return the set of valid PKs
	 * @throws IOException 
	 */	
	private Set<DataSetColumnTuple> validate(GroupOfPrimaryKeyCandidates candidates) throws IOException
	{
		Set<DataSetColumnTuple> primaryKeys = new TreeSet<DataSetColumnTuple>();
	
		for (DataSetColumnTuple candidate : candidates.getAllCandidates())
		{
			// filter out all columns which have no non-null, non-empty value
			if (isValidColumn(candidate)) {
				if (isValidPrimaryKey(candidate))
				{
					primaryKeys.add(candidate);
				}
			}
		}
		return primaryKeys;
	}	
	
	protected void load() throws IOException {
		// Loads the initial candidates of minimum key length.
		load(getMinKeyLength(), generateInitialPrimaryKeyCandidates());
	}
	
	/**
	 * Load the values of the PK candidates into a unique tuples storage unit.
	 * 
	 * @throws IOException 
	 */
	protected void load(int passNumber, GroupOfPrimaryKeyCandidates candidates) throws IOException {
		assert candidates != null;
		// Number of repeated values tolerated before a candidate fails, e.g. 1000 rows at
		// threshold 0.95 gives floor(50.00…) = 50; the default threshold 1.0 allows none.
		long maxNonUnique = (long)Math.floor(dataSetSize * (1.0 - getPKUniquenessThreshold()));
		UniqueTuplesStorageUnit storage = new UniqueTuplesStorageUnit(maxNonUnique);
		storage.loadDataSet(ID, passNumber, dataSet, candidates.getAllCandidates());
	}
	
}
