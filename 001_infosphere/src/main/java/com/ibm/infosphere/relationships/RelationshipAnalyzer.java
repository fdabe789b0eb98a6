/*
 * Finds likely primary-key/foreign-key relationships between the columns of registered data sets.
 * It builds inclusion dependency candidates (a reference column tuple plus the tuples that may
 * depend on it), loads only the needed column values into a partitioned StorageUnit, and checks
 * value containment one partition at a time. Callers add readers with newDataSet, may set
 * thresholds, then call searchPKFKRelationships. That call may split candidates into groups run in
 * parallel by child analyzers, and each group runs passes of validateCandidates,
 * getRelationshipAnalysisResult and combineCandidates for pass 1 up to maxKeyLength. loadedData is
 * state shared by these steps: load empties and refills it, and validate reads it, so validation
 * needs a prior load or a supplied storage unit.
 */
package com.ibm.infosphere.relationships;

import com.ibm.infosphere.relationships.ind.binder.Partition;
import com.ibm.infosphere.relationships.ind.binder.PersistBucket;
import com.ibm.infosphere.relationships.ind.binder.PersistBucketToDisk;
import com.ibm.infosphere.relationships.ind.binder.StorageUnit;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * RelationshipAnalyzer searches for possible table relationships (with 1 or
 * more columns) within 1 or multiple tables, and returns the most likely
 * relationships.
 */
public class RelationshipAnalyzer implements Serializable {
	public final static Logger LOGGER = Logger.getLogger(RelationshipAnalyzer.class.getName());
	private static final long serialVersionUID = 185121141122526518L;

	/**
	 * Default partition count for the StorageUnit; searchPKFKRelationships also uses the partition
	 * count as the number of column groups above which it regroups candidates by data set.
	 */
	public final static int DEFAULT_NB_OF_PARTITIONS = 10;
	public final static int DEFAULT_MAX_KEY_LENGTH = 1;
	/**
	 * Minimum confidence used by the no-argument searchPKFKRelationships.
	 */
	public final static double DEFAULT_PKFK_CONFIDENCE_THRESHOLD = 0.25;
	/**
	 * Passed to filterOutNonSuitablePK and to DataSetColumnTuple.isPKCandidate at the final pass.
	 */
	public final static double DEFAULT_PK_UNIQUENESS_THRESHOLD = 1.0;
	/**
	 * Largest orphan ratio validate accepts. With 0.0, a single dependent value missing from a
	 * reference column gives a ratio above zero and drops that reference.
	 */
	public final static double DEFAULT_FK_ORPHANS_THRESHOLD = 0.0;
	/**
	 * Used three ways: as the minimum Jaccard coefficient for a result, as the distinct-count
	 * ratio in isDependentColumnCandidate, and as the limit passed to canHaveCommonValuesWith.
	 */
	public final static double DEFAULT_JACCARD_COEFF_THRESHOLD = 0.3;

	private int ID = 0; // Unique identifier to allow to run RA in parallel and
						// split logs and files depending on RA instance
	private Set<DataSetReader> dataSets = new TreeSet<DataSetReader>();
	private int numberOfPartitions = DEFAULT_NB_OF_PARTITIONS;
	/**
	 * Null until load or setLoadedData runs; load creates it on first use and reuses it
	 * afterwards.
	 */
	private StorageUnit loadedData;

	/**
	 * Number of passes. Pass 1 works on single-column tuples, and each later pass works on the
	 * candidates that combineCandidates builds for pass + 1.
	 */
	private int maxKeyLength = DEFAULT_MAX_KEY_LENGTH;
	/**
	 * When true, isRelationshipCandidate rejects pairs whose two tuples come from the same data
	 * set.
	 */
	private boolean crossTableOnly = true;
	/**
	 * When true, user-set primary and foreign keys restrict candidates, and combineCandidates
	 * prunes related tables and mutual candidates.
	 */
	private boolean optimizeForTime = true;
	private double pkUniquenessThreshold = DEFAULT_PK_UNIQUENESS_THRESHOLD;
	private double fkOrphansThreshold = DEFAULT_FK_ORPHANS_THRESHOLD;
	private double jaccardCoeffThreshold = DEFAULT_JACCARD_COEFF_THRESHOLD;

	public RelationshipAnalyzer() {
		this(DEFAULT_NB_OF_PARTITIONS);
	}

	/**
	 * loadedData stays null, so the first load call decides which storage kind to create.
	 */
	public RelationshipAnalyzer(int numberOfPartitions) {
		this.numberOfPartitions = numberOfPartitions;
		this.loadedData = null;
	}

	/**
	 * Adds dataset for relationship analysis
	 * 
	 * @param dataSetReader
	 * @throws IOException
	 */
	public void newDataSet(DataSetReader dataSetReader) throws IOException {
		// The reader, its metadata and its name are all required before anything is stored.
		if (dataSetReader == null || dataSetReader.getMetaData() == null || dataSetReader.getMetaData().getName() == null)
			throw new IllegalArgumentException("RA" + ID + ".newDataSet: the dataSet should not be null and its name should be defined");
		DataSetMetaData dataSet = dataSetReader.getMetaData();
		if (dataSet.getColumns() == null || dataSet.getColumns().size() == 0)
			throw new IllegalArgumentException("RelationshipAnalyzer.newDataSet: the dataSet should have at least one column");
		LOGGER.info("RA" + ID + " gets new data set " + dataSet.getName() + " with " + dataSet.getColumns().size() + " columns: " + dataSet.getColumns());
		// dataSets is a TreeSet, so readers are kept in the set's sort order, and a reader that
		// compares equal to one already present is not added again.
		this.dataSets.add(dataSetReader);
		// A missing RID is numbered by the set size after the add, so the third reader added
		// without an RID gets generated_RID_3. RIDs are the keys used to look up user-set foreign
		// keys.
		if (dataSetReader.getMetaData().getRID() == null || dataSetReader.getMetaData().getRID().isEmpty()) {
			dataSetReader.getMetaData().setRID("generated_RID_" + this.dataSets.size());
		}
	}

	/**
	 * The multi-pass search for Primary Key Foreign Key Relationships
	 * 
	 * @return possible collections of PK+FK relationship between 2 sets
	 * @throws ExecutionException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public RelationshipAnalysisResult searchPKFKRelationships() throws ExecutionException, InterruptedException, IOException {
		return searchPKFKRelationships(DEFAULT_PKFK_CONFIDENCE_THRESHOLD);
	}

	/**
	 * The multi-pass search for Primary Key Foreign Key Relationships
	 * 
	 * @param pkFKConfidenceThreshold
	 *            minimum confidence threshold to accept PK + FK relationships
	 *            candidate
	 * @return list of possible tableName.columnName <= tableName.colName pairs
	 *         that are candidates for PK FK relationships
	 * @throws ExecutionException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public RelationshipAnalysisResult searchPKFKRelationships(double pkFKConfidenceThreshold) throws ExecutionException, InterruptedException, IOException {
		LOGGER.info("RA" + ID + ".searchPKFKRelationships(" + pkFKConfidenceThreshold + ")");
		// Passing true may return one group of all columns without pairwise candidates when
		// statistics are not yet available.
		GroupOfInclusionDependencyCandidates initialCandidates = generateInitialInclusionDependencyCandidates(true);
		LOGGER.info("RA" + ID + " found initial inclusion dependency candidates: " + initialCandidates);
		Set<GroupOfInclusionDependencyCandidates> groupsOfCandidates = initialCandidates.groupCandidatesByColumns();
		// Regrouping only matters when there is more than one group.
		if (groupsOfCandidates.size() > 1) {
			boolean columnOriented = true;
			for (DataSetReader dataSet : getDataSets()) {
				if (!dataSet.allowsAggregation()) {
					columnOriented = false;
					break;
				}
			}
			// Groups by columns are kept only if every reader allows aggregation and there are no
			// more groups than partitions; otherwise the groups are merged by data set.
			if (columnOriented == false || groupsOfCandidates.size() > numberOfPartitions)
				groupsOfCandidates = GroupOfInclusionDependencyCandidates.groupCandidatesByDataSet(groupsOfCandidates);
		}

		long maxGroupSize = 0;
		for (GroupOfInclusionDependencyCandidates group : groupsOfCandidates) {
			maxGroupSize = Math.max(maxGroupSize, group.getNumberOfCandidates());
		}
		LOGGER.info("RA" + ID + " found " + groupsOfCandidates.size() + " groups of candidates with maximum size of " + maxGroupSize + "/"
				+ initialCandidates.getNumberOfCandidates());
		// When the largest group holds at least 80% of all candidates, splitting would gain
		// little, so the whole search runs in this analyzer. For example, a largest group of 85
		// out of 100 candidates gives 0.85 and runs here in a single thread.
		if (((double) maxGroupSize) / initialCandidates.getNumberOfCandidates() >= 0.8) {
			return searchPKFKRelationships(initialCandidates, pkFKConfidenceThreshold);
		} else {
			List<Callable<RelationshipAnalysisResult>> tasks = new ArrayList<Callable<RelationshipAnalysisResult>>();
			int i = 0;
			for (final GroupOfInclusionDependencyCandidates group : groupsOfCandidates) {
				LOGGER.info("RA" + ID + " creates RA" + (i + 1) + ": " + group);
				// Child IDs start at 1, which keeps them apart from a top-level analyzer that
				// still has its default ID.
				final int groupID = ++i;
				// Final copies captured by the anonymous Callable.
				final GroupOfInclusionDependencyCandidates taskGroup = group;
				final double taskThreshold = pkFKConfidenceThreshold;
				tasks.add(new Callable<RelationshipAnalysisResult>() {
					@Override
					public RelationshipAnalysisResult call() throws Exception {
						// Each task gets its own analyzer with this analyzer's settings, its ID and
						// clones of the readers, so threads share no reader or storage. The
						// distinct ID keeps the logs and files of each task apart.
						RelationshipAnalyzer taskRA = new RelationshipAnalyzer(numberOfPartitions);
						taskRA.ID = groupID;
						taskRA.maxKeyLength = maxKeyLength; taskRA.crossTableOnly = crossTableOnly; taskRA.optimizeForTime = optimizeForTime;
						taskRA.pkUniquenessThreshold = pkUniquenessThreshold; taskRA.fkOrphansThreshold = fkOrphansThreshold; taskRA.jaccardCoeffThreshold = jaccardCoeffThreshold;
						for (DataSetReader reader : getDataSets()) {
							taskRA.newDataSet(reader.clone());
						}
						// The group is passed in, so the child does not generate candidates again
						// and only validates its own group.
						return taskRA.searchPKFKRelationships(taskGroup, taskThreshold);
					}
				});
			}
			// A cached pool may start one thread per group. invokeAll blocks until every task has
			// finished or failed.
			ExecutorService executorService = Executors.newCachedThreadPool();
			List<Future<RelationshipAnalysisResult>> taskResults = executorService.invokeAll(tasks);
			executorService.shutdown();
			RelationshipAnalysisResult raResults = new RelationshipAnalysisResult(pkFKConfidenceThreshold);
			// Future.get rethrows a task's failure as ExecutionException, so one failed group
			// makes the whole search fail. Relations from all groups are merged into one result
			// that uses the same threshold.
			for (Future<RelationshipAnalysisResult> taskResult : taskResults)
				for (PKFKRelationship relation : taskResult.get().getPKFKRelationships())
					raResults.addPKFKRelationship(relation);
			return raResults;
		}
	}

	/**
	 * The multi-pass search for Primary Key Foreign Key Relationships inside a
	 * group of candidates
	 * 
	 * @param indCandidates
	 *            group of inclusion dependency candidates to search inside
	 * @param pkFKConfidenceThreshold
	 *            minimum confidence threshold to accept PK + FK relationships
	 *            candidate
	 * @return list of possible tableName.columnName <= tableName.colName pairs
	 *         that are candidates for PK FK relationships
	 * @throws IOException
	 */
	public RelationshipAnalysisResult searchPKFKRelationships(GroupOfInclusionDependencyCandidates indCandidates, double pkFKConfidenceThreshold)
			throws IOException {
		// A null group means the search starts from the full candidate generation.
		if (indCandidates == null) {
			indCandidates = generateInitialInclusionDependencyCandidates(true);
		}
		LOGGER.info("RA" + ID + " searchPKFKRelationships(" + indCandidates + ", " + pkFKConfidenceThreshold + ")");
		RelationshipAnalysisResult pkFKRelationships = new RelationshipAnalysisResult(pkFKConfidenceThreshold);

		// The loop stops early once a pass leaves no candidates; combineCandidates returns an
		// empty group after the last pass.
		for (int pass = 1; pass <= maxKeyLength && indCandidates.getNumberOfCandidates() > 0; pass++) {
			LOGGER.entering(this.getClass().getName(), "searchPKFKRelationships", pass);
			// Passing null storage makes validateCandidates load the data again for this pass.
			indCandidates = validateCandidates(pass, indCandidates, null);

			RelationshipAnalysisResult passResult = getRelationshipAnalysisResult(pass, indCandidates, pkFKConfidenceThreshold);
			for (PKFKRelationship relation : passResult.getPKFKRelationships()) {
				pkFKRelationships.addPKFKRelationship(relation);
			}

			// The result replaces indCandidates and feeds the next pass.
			indCandidates = combineCandidates(pass, indCandidates);

			LOGGER.exiting(this.getClass().getName(), "searchPKFKRelationships", new Object[] { pass, passResult.getPKFKRelationships().size() });
		}
		return pkFKRelationships;
	}

	/**
	 * Loads necessary data from all data sources, computes statistics for the
	 * candidate columns and validate the inclusion dependencies for the given
	 * group of inclusion dependency candidates
	 * 
	 * @param pass
	 *            Function's pass number
	 * @param indCandidates
	 *            group of inclusion dependency candidates
	 * @param su
	 *            null to load input data in a new storage unit or a storage
	 *            where data has already been loaded
	 * @return the set of candidate relationships validated
	 * @throws IOException
	 */
	public GroupOfInclusionDependencyCandidates validateCandidates(int pass, GroupOfInclusionDependencyCandidates indCandidates, StorageUnit su)
			throws IOException {
		// An empty group needs no loading, so it is returned unchanged.
		if (indCandidates.getNumberOfCandidates() == 0)
			return indCandidates;

		LOGGER.info("RA" + ID + " Pass " + pass + ": before loading data, " + indCandidates);
		GroupOfInclusionDependencyCandidates nonLoadedCandidates = null;
		if (su == null) {
			// When no storage is supplied, filterOutNonSuitablePK takes candidates out of
			// indCandidates. The group it returns is not loaded or validated here and is merged
			// back at the end.
			nonLoadedCandidates = indCandidates.filterOutNonSuitablePK(pkUniquenessThreshold);
			LOGGER.info("RA" + ID + " Pass " + pass + ": after filtering out PKs not to be loaded, " + indCandidates);
			// If every candidate was set aside, only the set-aside group remains and nothing is
			// loaded.
			if (indCandidates.getNumberOfCandidates() == 0) {
				LOGGER.info("RA" + ID + " Pass " + pass + ": no data loaded, " + nonLoadedCandidates);
				return nonLoadedCandidates;
			}

			long t0 = System.currentTimeMillis();
			this.load(pass, indCandidates);
			long t1 = System.currentTimeMillis();
			LOGGER.info("RA" + ID + " Pass " + pass + ": data loaded in " + (t1 - t0) + " ms");
		} else {
			// A supplied storage unit becomes this analyzer's loadedData, and validate reads it.
			this.loadedData = su;
			LOGGER.info("RA" + ID + " Pass " + pass + ": data already loaded");
		}
		// At pass 1, a group without a candidate list (the all-columns shortcut) is expanded into
		// pairwise candidates now that loading has filled in statistics; otherwise the existing
		// candidates are filtered again with those statistics.
		indCandidates = (pass == 1 && indCandidates.getAllCandidates() == null) ? generateInitialInclusionDependencyCandidates(false)
				: filterInclusionDependencyCandidates(indCandidates, pass);

		LOGGER.info("RA" + ID + " Pass " + pass + ": after loading data statistics, " + indCandidates);
		// If filtering removed everything, the set-aside group is returned, or an empty group when
		// nothing was set aside.
		if (indCandidates.getNumberOfCandidates() == 0) {
			LOGGER.info("RA" + ID + " Pass " + pass + ": no candidates left after loading, " + nonLoadedCandidates);
			return (nonLoadedCandidates != null) ? nonLoadedCandidates : new GroupOfInclusionDependencyCandidates();
		}

		indCandidates = this.validate(indCandidates);
		LOGGER.info("RA" + ID + " Pass " + pass + ": after validation, " + indCandidates);

		if (nonLoadedCandidates != null) {
			// Set-aside candidates rejoin the validated ones, so later passes still see them.
			indCandidates.merge(nonLoadedCandidates);
			LOGGER.info("RA" + ID + " Pass " + pass + ": after merging back PKs not loaded, " + indCandidates);
		}

		return indCandidates;
	}

	/**
	 * @param indCandidates
	 *            validated group of inclusion dependency candidates
	 * @param pkFKConfidenceThreshold
	 *            minimum confidence required to keep it
	 * @return retained PK + FK relationships candidate from the validate set
	 */
	public RelationshipAnalysisResult getRelationshipAnalysisResult(int pass, GroupOfInclusionDependencyCandidates indCandidates, double pkFKConfidenceThreshold) {
		// Counts only the pairs that have statistics recorded, for the log line.
		int numValidCandidates = 0;
		RelationshipAnalysisResult pkFKRelationships = new RelationshipAnalysisResult(pkFKConfidenceThreshold);
		for (InclusionDependencyCandidate indCandidate : indCandidates.getAllCandidates()) {
			DataSetColumnTuple pk = indCandidate.getReferenceColumn();
			for (DataSetColumnTuple fk : indCandidate.getDependentColumns()) {
				InclusionDependencyCandidate.InclusionDependencyStatistics instats = indCandidate.getStatistics(fk);
				// A dependent tuple with no statistics for this reference is skipped and does not
				// count as valid.
				if (instats == null)
					continue;
				numValidCandidates++;
				PKFKRelationshipStatistics stats = new PKFKRelationshipStatistics(pk, fk, instats);

				double confidence = stats.calculateConfidence();
				double jaccardCoeff = stats.calculateJaccardCoefficient();
				// Before the last pass, the reference tuple is tested against the last-pass rules
				// (uniqueness and the full user key). At the last pass this line does not test it
				// again.
				boolean isPKCandidate = (pass < maxKeyLength) ? isReferenceColumnCandidate(maxKeyLength, pk) : true;
				LOGGER.finer("RA" + ID + " Pass " + pass + ": candidate " + pk + " <= " + fk + " with confidence " + confidence + ">="
						+ pkFKConfidenceThreshold + ", jaccard " + jaccardCoeff + ">=" + getJaccardCoefficientThreshold() + " and isPKCandidate="
						+ isPKCandidate);

				// A relation is kept only if it meets the confidence threshold, the Jaccard
				// threshold and the primary key test.
				if (confidence >= pkFKConfidenceThreshold && jaccardCoeff >= getJaccardCoefficientThreshold() && isPKCandidate) {
					pkFKRelationships.addPKFKRelationship(new PKFKRelationship(pk, fk, stats));
				}
			}
		}
		LOGGER.info("RA" + ID + " Pass " + pass + ": retain " + pkFKRelationships.getPKFKRelationships().size() + " confident relations out of "
				+ numValidCandidates + " valid candidates");
		return pkFKRelationships;
	}

	/**
	 * Generate from these high quality candidators, a set of new candidates for
	 * the next passes.
	 * 
	 * @param pass
	 *            Function's pass number
	 * @param indCandidates
	 *            group of inclusion dependency candidates
	 * @return a new set of candidate relationships to be checked by the next
	 *         pass
	 * @throws IOException
	 */
	public GroupOfInclusionDependencyCandidates combineCandidates(int pass, GroupOfInclusionDependencyCandidates indCandidates) throws IOException {
		// After the last pass, or when nothing is left, an empty group is returned, which ends the
		// pass loop in searchPKFKRelationships.
		if (indCandidates.getNumberOfCandidates() > 0 && pass < maxKeyLength) {
			if (optimizeForTime) {
				// Both filters change indCandidates in place before candidates are combined.
				indCandidates.filterOutRelatedTables();
				LOGGER.info("RA" + ID + " Pass " + pass + ": after cleansing related tables, " + indCandidates);
				indCandidates.filterOutMutualCandidates();
				LOGGER.info("RA" + ID + " Pass " + pass + ": after cleansing mutual candidates, " + indCandidates);
			}
			// Builds the candidates for the next pass inside the same group object, which is then
			// returned.
			indCandidates.combineCandidates(pass + 1);
			LOGGER.info("RA" + ID + " Pass " + pass + ": after combining candidates for next pass, " + indCandidates);
			return indCandidates;
		} else {
			return new GroupOfInclusionDependencyCandidates();
		}
	}

	public Set<DataSetReader> getDataSets() {
		return dataSets;
	}

	public int getNumberOfPartitions() {
		return numberOfPartitions;
	}

	public int getMaxKeyLength() {
		return maxKeyLength;
	}

	public void setMaxKeyLength(int maxKeyLength) {
		this.maxKeyLength = maxKeyLength;
	}

	public boolean isCrossTableOnly() {
		return crossTableOnly;
	}

	public void setCrossTableOnly(boolean crossTableOnly) {
		this.crossTableOnly = crossTableOnly;
	}

	public boolean isOptimizedForTime() {
		return optimizeForTime;
	}

	public void setOptimizeForTime(boolean optimize) {
		this.optimizeForTime = optimize;
	}

	public double getPKUniquenessThreshold() {
		return pkUniquenessThreshold;
	}

	public void setPKUniquenessThreshold(double threshold) {
		this.pkUniquenessThreshold = threshold;
	}

	public double getFKOrphansThreshold() {
		return fkOrphansThreshold;
	}

	public void setFKOrphansThreshold(double threshold) {
		this.fkOrphansThreshold = threshold;
	}

	public double getJaccardCoefficientThreshold() {
		return jaccardCoeffThreshold;
	}

	public void setJaccardCoefficientThreshold(double threshold) {
		this.jaccardCoeffThreshold = threshold;
	}

	/**
	 * Always builds the full pairwise candidate set.
	 */
	public GroupOfInclusionDependencyCandidates generateInitialInclusionDependencyCandidates() {
		return generateInitialInclusionDependencyCandidates(false);
	}

	public GroupOfInclusionDependencyCandidates generateInitialInclusionDependencyCandidates(boolean noFullMatrix) {
		// One single-column tuple per column of every reader.
		List<DataSetColumnTuple> dataSetColumns = getDataSetColumns();

		// With fewer than two columns that have complete statistics and no column outside a
		// user-set primary key, pairwise filtering could remove almost nothing. In that case a
		// group of all columns is returned, and validateCandidates expands it after loading.
		if (noFullMatrix) {
			int numCompletedColumns = 0;
			int numAvoidedPKColumns = 0;
			for (DataSetColumnTuple refCol : dataSetColumns) {
				if (refCol.statisticsAreComplete())
					numCompletedColumns++;
				// Counts columns that a user-set primary key excludes from being references.
				if (isOptimizedForTime() && refCol.getDataSet().isPrimaryKeySetByUser()
						&& refCol.getDataSet().getPrimaryKey().contains(refCol) == false)
					numAvoidedPKColumns++;
			}
			if (numCompletedColumns < 2 && numAvoidedPKColumns == 0) {
				return new GroupOfInclusionDependencyCandidates(dataSetColumns);
			}
		}

		int colmax = dataSetColumns.size();
		long errCols = 0;
		long errRefCols = 0;
		long allRelCols = 0;
		long errRelCols = 0;
		long errDepCols = 0;

		// Indexed by column position; an entry stays null until that column becomes the reference
		// of some pair.
		List<InclusionDependencyCandidate> depCols = new ArrayList<InclusionDependencyCandidate>(colmax);
		for (int i = 0; i < colmax; i++)
			depCols.add(null);

		// Each unordered pair is visited once (i2 > i1), and both directions are tried inside.
		// Three columns give the pairs (0,1), (0,2) and (1,2).
		for (int i1 = 0; i1 < colmax; i1++) {
			DataSetColumnTuple col1 = dataSetColumns.get(i1);
			if (isColumnCandidate(1, col1)) {
				boolean isRef1 = isReferenceColumnCandidate(1, col1);
				errRefCols += ((isRef1) ? 0 : 1);

				for (int i2 = i1 + 1; i2 < colmax; i2++) {
					DataSetColumnTuple col2 = dataSetColumns.get(i2);
					if (isColumnCandidate(1, col2)) {
						boolean isRef2 = isReferenceColumnCandidate(1, col2);
						// A pair is worth testing only if at least one side can be a reference.
						if (isRef1 || isRef2) {
							++allRelCols;

							if (!isRelationshipCandidate(1, col1, col2)) {
								++errRelCols;
							} else {
								// col1 as reference and col2 as dependent; the first such pair
								// creates the candidate, and later pairs add dependents to it.
								if (isRef1 && isDependentColumnCandidate(1, col2, col1)) {
									if (depCols.get(i1) == null) {
										Set<DataSetColumnTuple> depCols2 = new HashSet<DataSetColumnTuple>();
										depCols2.add(col2);
										depCols.set(i1, new InclusionDependencyCandidate(col1, depCols2));
									} else {
										depCols.get(i1).addDependentColumn(col2);
									}
								} else {
									// Counted as a non-dependent rejection only when col1 could be
									// a reference.
									errDepCols += ((isRef1) ? 1 : 0);
								}
								// The mirror case: col2 as reference and col1 as dependent.
								if (isRef2 && isDependentColumnCandidate(1, col1, col2)) {
									if (depCols.get(i2) == null) {
										Set<DataSetColumnTuple> depCols1 = new HashSet<DataSetColumnTuple>();
										depCols1.add(col1);
										depCols.set(i2, new InclusionDependencyCandidate(col2, depCols1));
									} else {
										depCols.get(i2).addDependentColumn(col1);
									}
								} else {
									errDepCols += ((isRef2) ? 1 : 0);
								}
							}
						}
					}
				}
			} else {
				++errCols;
			}
		}
		// Each related pair is tested in two directions, so the denominator for non-dependent
		// columns is twice the number of related pairs.
		LOGGER.info("RA" + ID + " Pass 1: generateInitialCandidates filtered out " + errCols + "/" + colmax + " invalid columns, " + errRefCols + "/"
				+ (colmax - errCols) + " non-reference columns, " + errRelCols + "/" + allRelCols + " non-related columns and " + errDepCols + "/"
				+ (2 * (allRelCols - errRelCols)) + " non-dependent columns");
		GroupOfInclusionDependencyCandidates candidates = new GroupOfInclusionDependencyCandidates();
		// Candidates are added in column order; columns that never became a reference add nothing.
		for (int i = 0; i < colmax; i++) {
			if (depCols.get(i) != null)
				candidates.add(depCols.get(i));
		}
		return candidates;
	}

	/**
	 * 
	 * @param candidates
	 *            set of candidate
	 * @param passNumber
	 * @return the candidates whose reference and dependent columns pass the
	 *         column, reference, relationship and dependency filters
	 */
	protected GroupOfInclusionDependencyCandidates filterInclusionDependencyCandidates(GroupOfInclusionDependencyCandidates candidates, int passNumber) {
		GroupOfInclusionDependencyCandidates newCandidates = new GroupOfInclusionDependencyCandidates();
		long maxcand = candidates.getNumberOfCandidates();
		long errRefCols = 0;
		long errRefDepCols = 0;
		long errRelCols = 0;
		long errDepCols = 0;
		for (InclusionDependencyCandidate candidate : candidates.getAllCandidates()) {
			DataSetColumnTuple refCol = candidate.getReferenceColumn();
			// If the reference tuple fails, all of its dependents are dropped with it and counted
			// in errRefDepCols.
			if (isColumnCandidate(passNumber, refCol) && isReferenceColumnCandidate(passNumber, refCol)) {
				InclusionDependencyCandidate newCand = new InclusionDependencyCandidate(refCol, new HashSet<DataSetColumnTuple>());
				for (DataSetColumnTuple depCol : candidate.getDependentColumns()) {
					// A dependent that fails the column or relationship test counts as
					// non-related; one that passes those but fails the dependency test counts as
					// non-dependent.
					if (isColumnCandidate(passNumber, depCol) && isRelationshipCandidate(passNumber, depCol, refCol)) {
						if (isDependentColumnCandidate(passNumber, depCol, refCol)) {
							newCand.addDependentColumn(depCol);
						} else {
							++errDepCols;
						}
					} else {
						++errRelCols;
					}
				}
				// Candidates left with no dependents are dropped.
				if (newCand.getDependentColumns().size() > 0)
					newCandidates.add(newCand);
			} else {
				++errRefCols;
				errRefDepCols += candidate.getDependentColumns().size();
			}
		}
		LOGGER.info("RA" + ID + " Pass " + passNumber + ": filterINDCandidates filtered out " + errRefCols + "+" + errRefDepCols + "/" + maxcand
				+ " non-reference candidates, " + errRelCols + "/" + (maxcand - errRefDepCols) + " non-related candidates and " + errDepCols + "/"
				+ (maxcand - errRefDepCols - errRelCols) + " non-dependent candidates");

		return newCandidates;
	}

	private boolean isColumnCandidate(int passNumber, DataSetColumnTuple col) {
		// A tuple whose statistics are incomplete is kept, because it cannot be judged yet.
		// Otherwise it needs at least one value that is neither null nor empty: 10 values with 4
		// nulls and 6 empties leave 0, so it is rejected.
		if (!col.statisticsAreComplete() ||
				col.getStatistics().getTotalNumberOfValues() - col.getStatistics().getNumberOfNullValues() - col.getStatistics().getNumberOfEmptyValues() > 0) {
			return true;
		} else {
			LOGGER.finest("RA" + ID + " column " + col + " is loaded but empty");
			return false;
		}
	}

	private boolean isReferenceColumnCandidate(int passNumber, DataSetColumnTuple col) {
		// A user-set primary key restricts reference tuples to columns of that key.
		if (isOptimizedForTime() && col.getDataSet().isPrimaryKeySetByUser()) {
			List<DataSetColumn> key = col.getDataSet().getPrimaryKey();
			for (DataSetColumn coli : col.getColumns()) {
				if (key.contains(coli) == false) {
					LOGGER.finest("RA" + ID + " column tuple " + col + " contains column " + coli + " that is not part of the primary key set by the user: "
							+ key);
					return false;
				}
			}
			// At the last pass a tuple must cover the whole user key. With a key (A,B) and
			// maxKeyLength 1, the tuple (A) is rejected.
			if (passNumber == getMaxKeyLength() && col.getColumns().size() < key.size()) {
				LOGGER.finest("RA" + ID + " column tuple " + col + " is only a part of the primary key set by the user: " + key);
				return false;
			}
		}
		// Uniqueness is required only at the last pass, so shorter tuples that are not unique can
		// still be combined into unique multi-column keys.
		if (passNumber == getMaxKeyLength() && !col.isPKCandidate(getPKUniquenessThreshold())) {
			LOGGER.finest("RA" + ID + " column " + col + " has not uniqueness purity of " + getPKUniquenessThreshold());
			return false;
		}
		return true;
	};

	private boolean isDependentColumnCandidate(int passNumber, DataSetColumnTuple depCol, DataSetColumnTuple refCol) {
		// A user-set foreign key toward the reference data set, looked up by its RID, restricts
		// dependent tuples the same way a user primary key restricts references.
		if (isOptimizedForTime() && depCol.getDataSet().isForeignKeySetByUser(refCol.getDataSet().getRID())) {
			List<DataSetColumn> key = depCol.getDataSet().getForeignKey(refCol.getDataSet().getRID());
			for (DataSetColumn coli : depCol.getColumns()) {
				if (key.contains(coli) == false) {
					LOGGER.finest("RA" + ID + " column tuple " + depCol + " contains column " + coli + " that is not part of the foreign key set by the user: "
							+ key);
					return false;
				}
			}
			if (passNumber == getMaxKeyLength() && depCol.getColumns().size() < key.size()) {
				LOGGER.finest("RA" + ID + " column tuple " + depCol + " is only a part of the foreign key set by the user: " + key);
				return false;
			}
		}
		if (depCol.statisticsAreComplete() && refCol.statisticsAreComplete()) {
			long numDepDistinctValues = depCol.getStatistics().getNumberOfDistinctValues();
			// Before the last pass the reference's total value count is used instead of its
			// distinct count, which gives a looser bound while tuples may still grow.
			long maxRefDistinctValues = (passNumber < getMaxKeyLength()) ? refCol.getStatistics().getTotalNumberOfValues()
					: refCol.getStatistics().getNumberOfDistinctValues();
			// The reference needs at least threshold times as many values as the dependent has
			// distinct values. With 0.3 and 1000 dependent distinct values, 299 fails and 300
			// passes.
			if (maxRefDistinctValues < getJaccardCoefficientThreshold() * numDepDistinctValues) {
				LOGGER.finest("RA" + ID + " candidate " + refCol + " <= " + depCol + " has less distinct values in the Primary Key than in the Reference Key");
				return false;
			}
		}
		return true;
	}

	private boolean isRelationshipCandidate(int passNumber, DataSetColumnTuple depCol, DataSetColumnTuple refCol) {
		// A tuple cannot depend on itself.
		if (refCol.equals(depCol)) {
			LOGGER.finest("RA" + ID + " candidate " + refCol + " <= " + depCol + " has the same column left and right");
			return false;
		}
		if (isCrossTableOnly() && refCol.getDataSet().equals(depCol.getDataSet())) {
			LOGGER.finest("RA" + ID + " candidate " + refCol + " <= " + depCol + " has columns of the same table where it is not allowed");
			return false;
		}
		// When both tuples have complete statistics, canHaveCommonValuesWith can reject the pair
		// before any data is read.
		if (depCol.statisticsAreComplete() && refCol.statisticsAreComplete()
				&& !depCol.getStatistics().canHaveCommonValuesWith(depCol.getName(), refCol.getStatistics(), refCol.getName(), getJaccardCoefficientThreshold())) {
			LOGGER.finest("RA" + ID + " candidate " + refCol + " <= " + depCol + " cannot have common values");
			return false;
		}
		LOGGER.finer("RA" + ID + " CANDIDATE: " + refCol + " <= " + depCol);
		return true;
	}

	/**
	 * Given a set of candidates, search through candidate's values
	 * 
	 * @param candidates
	 * @return a subset of candidates which satisfy the validation algorithm
	 * @throws IOException
	 */
	protected GroupOfInclusionDependencyCandidates validate(GroupOfInclusionDependencyCandidates candidates) throws IOException {
		boolean validate_debug = false;
		assert (loadedData != null);
		// Maps each dependent tuple to its remaining reference tuples and the orphan count
		// gathered for each so far. A reference is removed once its orphans pass the threshold.
		Map<DataSetColumnTuple, Map<DataSetColumnTuple, Long>> depcol2refcols = new HashMap<DataSetColumnTuple, Map<DataSetColumnTuple, Long>>();
		Set<DataSetColumnTuple> dependentColumns;
		Set<DataSetColumnTuple> activeColumns;
		// initialize depcol2refcols
		for (InclusionDependencyCandidate candidate : candidates.getAllCandidates()) {
			DataSetColumnTuple refCol = candidate.getReferenceColumn();
			for (DataSetColumnTuple depCol : candidate.getDependentColumns()) {
				if (!depcol2refcols.containsKey(depCol))
					depcol2refcols.put(depCol, new HashMap<DataSetColumnTuple, Long>());
				depcol2refcols.get(depCol).put(refCol, 0L);
				if (validate_debug)
					LOGGER.info("VALIDATE " + refCol + " <= " + depCol);
			}
		}

		// A copy of the keys, because depcol2refcols loses entries while partitions are processed.
		dependentColumns = new HashSet<DataSetColumnTuple>(depcol2refcols.keySet());
		activeColumns = candidates.getColumnTuples();
		// Storage is cut down to the tuples the candidates still use, before any partition is
		// read.
		loadedData.deleteNotIn(activeColumns);

		// Per partition: each loaded tuple mapped to its values and their frequencies. value2attrs
		// is the reverse index, from a value to the tuples that hold it in this partition.
		Map<DataSetColumnTuple, Map<Object, Long>> attr2values = new HashMap<DataSetColumnTuple, Map<Object, Long>>();
		Map<Object, Set<DataSetColumnTuple>> value2attrs = new HashMap<Object, Set<DataSetColumnTuple>>();

		StorageUnit.PartitionIterator partitionIterator = loadedData.getPartitionIterator(activeColumns);
		while (partitionIterator.hasNext()) {
			Partition partition = partitionIterator.next(activeColumns);

			partition.deleteNotIn(loadedData.getPersistentStorage(), activeColumns);

			LOGGER.finer("RA" + ID + " reading partition " + partition.getPartitionNumber() + ": " + activeColumns.size() + " active fields=" + activeColumns);

			for (DataSetColumnTuple col : activeColumns) {
				// load returns false when this partition holds nothing for the tuple; the tuple
				// then has no entry in attr2values for this partition.
				if (partition.load(loadedData.getPersistentStorage(), col)) {
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + ": loaded column " + col);
					Map<Object, Long> valuesWithFrequency = partition.getColumnValues(col);
					// Copied, because the partition's column is cleared at the end of this
					// iteration.
					attr2values.put(col, new HashMap<Object, Long>(valuesWithFrequency));
					for (Object value : valuesWithFrequency.keySet()) {
						if (validate_debug)
							LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + ": loaded column " + col + " value " + value);
						Set<DataSetColumnTuple> attrs4value = value2attrs.get(value);
						if (attrs4value == null) {
							attrs4value = new HashSet<DataSetColumnTuple>();
							value2attrs.put(value, attrs4value);
						}
						attrs4value.add(col);
					}
				} else {
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + ": not loaded column " + col);
				}
				partition.clear(col);
			}

			LOGGER.finer("RA" + ID + " is done reading partition " + partition.getPartitionNumber());
			// Asks for collection after each partition so that free memory in the next log line
			// reflects the cleared data.
			Runtime.getRuntime().gc();
			LOGGER.finer("      Free memory =" + Math.round(10000.0 * StorageUnit.getFreeMemory() / Runtime.getRuntime().maxMemory()) / 100.0 + "%");
			LOGGER.finer("RA" + ID + " checks " + candidates.getNumberOfCandidates() + " candidates");

			// Containment is checked within the current partition only, so a dependent value
			// counts as present only if the reference holds it in the same partition.
			for (DataSetColumnTuple dependentColumn : dependentColumns) {
				if (validate_debug)
					LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn);
				Map<DataSetColumnTuple, Long> refcols4dependentColumn = depcol2refcols.get(dependentColumn);
				if (refcols4dependentColumn == null || refcols4dependentColumn.isEmpty()) {
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " NO CANDIDATE PKs");
					continue;
				}
				Map<Object, Long> valuesOfDependentColumn = attr2values.get(dependentColumn);
				if (valuesOfDependentColumn == null) {
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " NO VALUES");
					continue;
				}
				for (Object valueOfDependentColumn : valuesOfDependentColumn.keySet()) {
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn);
					// A null entry means an earlier dependent tuple already handled this value in
					// this partition.
					Set<DataSetColumnTuple> refcols4value = value2attrs.get(valueOfDependentColumn);
					if (refcols4value == null) {
						if (validate_debug)
							LOGGER.info(
									"VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " ALREADY CHECKED");
						continue;
					}
					// Every tuple holding the value that is itself a dependent is charged here,
					// not only the current dependentColumn. Each of its references that lacks the
					// value gains the value's frequency in that tuple as orphans.
					for (DataSetColumnTuple refcol4value : refcols4value) {
						if (validate_debug)
							LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " refcol "
									+ refcol4value);
						Map<DataSetColumnTuple, Long> refcols4refcol4value = depcol2refcols.get(refcol4value);
						if (refcols4refcol4value == null) {
							if (validate_debug)
								LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " refcol "
										+ refcol4value + " NO CANDIDATE PKs");
							continue;
						}
						// Iterates over a copy because references are removed from the map inside
						// the loop.
						Set<DataSetColumnTuple> candidateColumns4value = new HashSet<DataSetColumnTuple>(refcols4refcol4value.keySet());
						for (DataSetColumnTuple candidateColumn4value : candidateColumns4value) {
							if (validate_debug)
								LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " refcol "
										+ refcol4value + " refcol " + candidateColumn4value);
							if (!refcols4value.contains(candidateColumn4value)) {
								// Orphan ratio example: a tuple with 1000 values holds v 3 times
								// and a reference lacks v. With threshold 0.0 the ratio 3/1000
								// removes the reference; with 0.01 the count 3 is kept, since it
								// is no more than 10.
								long error = refcols4refcol4value.get(candidateColumn4value) + attr2values.get(refcol4value).get(valueOfDependentColumn);
								if (((double) error / refcol4value.getStatistics().getTotalNumberOfValues()) <= fkOrphansThreshold) {
									refcols4refcol4value.put(candidateColumn4value, error);
									if (validate_debug)
										LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn
												+ " refcol " + refcol4value + " refcol " + candidateColumn4value + " error " + error + "/"
												+ refcol4value.getStatistics().getTotalNumberOfValues());
								} else {
									refcols4refcol4value.remove(candidateColumn4value);
									if (validate_debug)
										LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn
												+ " refcol " + refcol4value + " refcol " + candidateColumn4value + " REMOVED!");
								}
							}
						}
						// A dependent with no references left is dropped, and later values will
						// skip it.
						if (refcols4refcol4value.isEmpty()) {
							if (validate_debug)
								LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " refcol "
										+ refcol4value + " REMOVED!");
							depcol2refcols.remove(refcol4value);
						}
					}
					// Removing the value ensures each value is charged only once per partition,
					// across all dependents.
					value2attrs.remove(valueOfDependentColumn);
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " REMOVED!");

					// refcols4dependentColumn is the same map object that the loop above shrinks,
					// so once it is empty no later value can change anything.
					if (refcols4dependentColumn.isEmpty()) {
						if (validate_debug)
							LOGGER.info(
									"VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " value " + valueOfDependentColumn + " NO CANDIDATE PKs");
						break;
					}
				}
				// Statistics add up across partitions, starting from the values stored for earlier
				// partitions. With dependent {a:2, b:1} and reference {a:1, c:4}, the counts gain
				// 2, 1 and 1.
				for (DataSetColumnTuple refCol : refcols4dependentColumn.keySet()) {
					InclusionDependencyCandidate candidate = candidates.getCandidateForReferenceColumn(refCol);
					InclusionDependencyCandidate.InclusionDependencyStatistics temp_stats = candidate.getStatistics(dependentColumn);
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " refcol " + refCol + " stats " + temp_stats);
					long countFKinPK = (temp_stats != null) ? temp_stats.getCountDependentValuesInReferenceColumn() : 0;
					long distinctCountFKinPK = (temp_stats != null) ? temp_stats.getCountDistinctDependentValuesInReferenceColumn() : 0;
					long countPKinFK = (temp_stats != null) ? temp_stats.getCountReferenceValuesInDependentColumn() : 0;
					if (attr2values.get(refCol) != null) {
						for (Object value : valuesOfDependentColumn.keySet()) {
							if (attr2values.get(refCol).containsKey(value)) {
								countFKinPK += valuesOfDependentColumn.get(value);
								distinctCountFKinPK++;
								countPKinFK += attr2values.get(refCol).get(value);
							}
						}
					}
					candidate.setStatistics(dependentColumn, countFKinPK, distinctCountFKinPK, countPKinFK);
					if (validate_debug)
						LOGGER.info("VALIDATE part " + partition.getPartitionNumber() + " depcol " + dependentColumn + " refcol " + refCol + " => stats "
								+ candidate.getStatistics(dependentColumn));
				}
			}
			LOGGER.finer("RA" + ID + " is done checking " + candidates.getNumberOfCandidates() + " candidates");

			// Both maps are emptied so the next partition starts with nothing from this one.
			attr2values.clear();
			value2attrs.clear();

			// Stored data for this partition is deleted tuple by tuple once it has been checked.
			for (DataSetColumnTuple col : activeColumns)
				partition.delete(loadedData.getPersistentStorage(), Collections.singleton(col));

			// Active tuples are read again from the candidate group before the next partition.
			activeColumns = candidates.getColumnTuples();
			LOGGER.finer("RA" + ID + " has " + activeColumns.size() + " active columns after partition " + partition.getPartitionNumber());
		}

		// convert depcol2refcols that was reversed to reference the dependent
		// columns into a candidate set that reference the main column
		GroupOfInclusionDependencyCandidates newCandidates = new GroupOfInclusionDependencyCandidates();
		// Collects every reference tuple that still has at least one dependent tuple.
		Set<DataSetColumnTuple> refCols = new HashSet<DataSetColumnTuple>();
		for (Map<DataSetColumnTuple, Long> entries : depcol2refcols.values())
			refCols.addAll(entries.keySet());
		for (DataSetColumnTuple refCol : refCols) {
			Set<DataSetColumnTuple> depCols = new HashSet<DataSetColumnTuple>();
			for (DataSetColumnTuple depCol : depcol2refcols.keySet())
				if (depcol2refcols.get(depCol).containsKey(refCol))
					depCols.add(depCol);
			InclusionDependencyCandidate candidate = candidates.getCandidateForReferenceColumn(refCol);
			InclusionDependencyCandidate newCandidate = new InclusionDependencyCandidate(refCol, depCols);
			// Copies the statistics gathered during the partition scan into the new candidate.
			for (DataSetColumnTuple depCol : depCols)
				newCandidate.setStatistics(depCol, candidate.getStatistics(depCol));
			newCandidates.add(newCandidate);
			if (validate_debug) {
				LOGGER.info("VALIDATE " + newCandidate);
			}
		}

		return newCandidates;
	}

	/**
	 * Loads all tables into the storage unit
	 * 
	 * @throws IOException
	 */
	protected void load() throws IOException {
		// Loads the columns of the group from the initial generation, as at pass 1.
		load(1, generateInitialInclusionDependencyCandidates(true));
	}

	/**
	 * Loads necessary columns into the storage unit
	 * 
	 * @param candidates
	 * @throws IOException
	 */
	protected void load(int passNumber, GroupOfInclusionDependencyCandidates candidates) throws IOException {
		assert (candidates != null);
		// Data from an earlier load is deleted, but the storage unit object is reused.
		if (loadedData != null)
			loadedData.deleteAll();
		for (DataSetReader dataSetReader : dataSets) {
			// The storage unit is created for the first reader, and that reader's class decides
			// the bucket type for every reader.
			if (loadedData == null) {
				// A reader of the named class gets a bucket created by reflection from the class
				// named next; any other reader gets a disk bucket.
				if ("com.ibm.infosphere.relationships.spark.DataSetReaderFromRDD".equals(dataSetReader.getClass().getName())) {
					try {
						loadedData = new StorageUnit(numberOfPartitions,
								(PersistBucket) Class.forName("com.ibm.infosphere.relationships.spark.PersistBucketToRDD").newInstance());
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure to create the bucket is rethrown as an IOException that
						// keeps only the message.
						throw new IOException(e.getMessage());
					}
				} else {
					loadedData = new StorageUnit(numberOfPartitions, new PersistBucketToDisk());
				}
			}
			// Only the tuples of this reader's data set are loaded, tagged with this analyzer's ID
			// and the pass number.
			loadedData.loadDataSet(ID, passNumber, dataSetReader, candidates.getColumnTuples(dataSetReader.getMetaData()));
		}
	}

	public StorageUnit getLoadedData() {
		return loadedData;
	}

	/**
	 * Lets a caller supply storage, as validateCandidates does when it is given a storage unit.
	 */
	public void setLoadedData(StorageUnit data) {
		this.loadedData = data;
	}

	protected List<DataSetColumnTuple> getDataSetColumns() {
		// Tuples follow the readers' set order, then each reader's column order.
		List<DataSetColumnTuple> tuples = new ArrayList<DataSetColumnTuple>();
		for (DataSetReader dataSetReader : dataSets) {
			for (DataSetColumn col : dataSetReader.getMetaData().getColumns()) {
				tuples.add(new DataSetColumnTuple(Collections.singletonList(col)));
			}
		}
		return tuples;
	}

	protected static Set<DataSetColumn> getActiveColumns(DataSetMetaData dataSet, Set<DataSetColumnTuple> candidates) {
		// A null set gives null, not an empty set.
		if (candidates == null)
			return null;
		Set<DataSetColumn> activeColumns = new HashSet<DataSetColumn>();
		for (DataSetColumnTuple candidate : candidates)
			if (candidate.getDataSet() == dataSet)
				activeColumns.addAll(candidate.getColumns());
		return activeColumns;
	}

	protected static Set<DataSetColumnTuple> getActiveColumnTuples(List<InclusionDependencyCandidate> candidates) {
		Set<DataSetColumnTuple> activeColumns = new HashSet<DataSetColumnTuple>();
		for (InclusionDependencyCandidate candidate : candidates) {
			// Candidates without dependents add nothing, not even their reference tuple.
			if (candidate.getDependentColumns().size() > 0) {
				activeColumns.add(candidate.getReferenceColumn());
				activeColumns.addAll(candidate.getDependentColumns());
			}
		}
		return activeColumns;
	}

	protected static Set<DataSetMetaData> getActiveDataSets(List<InclusionDependencyCandidate> candidates) {
		Set<DataSetMetaData> activeDataSets = new HashSet<DataSetMetaData>();
		for (InclusionDependencyCandidate candidate : candidates) {
			// As above, candidates without dependents contribute no data set.
			if (candidate.getDependentColumns().size() > 0) {
				activeDataSets.add(candidate.getReferenceColumn().getDataSet());
				for (DataSetColumnTuple tuple : candidate.getDependentColumns()) {
					activeDataSets.add(tuple.getDataSet());
				}
			}
		}
		return activeDataSets;
	}
}
