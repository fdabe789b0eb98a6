package com.ibm.infosphere.relationships;

import com.ibm.infosphere.relationships.ind.binder.StorageUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupOfInclusionDependencyCandidates implements Serializable {
	private static final long serialVersionUID = 91443114419L;
	private Set<InclusionDependencyCandidate> allCandidates;
	/**
	 * Counts pairs of reference and dependent tuples, not candidates. It rises by the number of
	 * dependent columns on add and falls by the same amount on remove.
	 */
	private long numCandidates;
	/**
	 * One counter per column tuple, grouped by data set. An entry is dropped once no candidate
	 * uses the tuple as reference and its dependent count is 0.
	 */
	private Map<DataSetMetaData,Map<DataSetColumnTuple,ReferenceCounter>> candidatesPerColumn;

	public GroupOfInclusionDependencyCandidates() {
		allCandidates = new HashSet<InclusionDependencyCandidate>();
		numCandidates = 0;
		candidatesPerColumn = new HashMap<DataSetMetaData,Map<DataSetColumnTuple,ReferenceCounter>>();
	}

	public GroupOfInclusionDependencyCandidates(Collection<DataSetColumnTuple> dataSetColumns) {
		allCandidates = null;
		numCandidates = 0;
		candidatesPerColumn = new HashMap<DataSetMetaData,Map<DataSetColumnTuple,ReferenceCounter>>();
		for (DataSetColumnTuple tuple: dataSetColumns) {
			DataSetMetaData dataSet = tuple.getDataSet();
			if (!candidatesPerColumn.containsKey(dataSet))
				candidatesPerColumn.put(dataSet,new HashMap<DataSetColumnTuple,ReferenceCounter>());
			candidatesPerColumn.get(dataSet).put(tuple,new ReferenceCounter());
			// Every tuple is counted as a dependent of each of the other tuples. For example, 4
			// tuples give each counter 3 and numCandidates 12. allCandidates stays null here, so
			// add and remove do nothing on such a group.
			candidatesPerColumn.get(dataSet).get(tuple).incrementFKCount(dataSetColumns.size() - 1);
			numCandidates += dataSetColumns.size() - 1;
		}
	}

	public void add(InclusionDependencyCandidate candidate) {
		if ((candidate == null)||(allCandidates == null)||(allCandidates.contains(candidate)))
			return;
		allCandidates.add(candidate);
		DataSetColumnTuple pk = candidate.getReferenceColumn();
		DataSetMetaData pkds = pk.getDataSet();
		if (!candidatesPerColumn.containsKey(pkds))
			candidatesPerColumn.put(pkds,new HashMap<DataSetColumnTuple,ReferenceCounter>());
		if (!candidatesPerColumn.get(pkds).containsKey(pk))
			candidatesPerColumn.get(pkds).put(pk,new ReferenceCounter());
		// Only one candidate is indexed per reference tuple. A later candidate on the same tuple
		// replaces the earlier one in this index but stays in allCandidates.
		candidatesPerColumn.get(pkds).get(pk).setPKCandidate(candidate);
		for (DataSetColumnTuple fk: candidate.getDependentColumns()) {
			DataSetMetaData fkds = fk.getDataSet();
			if (!candidatesPerColumn.containsKey(fkds))
				candidatesPerColumn.put(fkds,new HashMap<DataSetColumnTuple,ReferenceCounter>());
			if (!candidatesPerColumn.get(fkds).containsKey(fk))
				candidatesPerColumn.get(fkds).put(fk,new ReferenceCounter());
			candidatesPerColumn.get(fkds).get(fk).incrementFKCount();
		}
		numCandidates += candidate.getDependentColumns().size();
	}

	public void remove(InclusionDependencyCandidate candidate) {
		if ((candidate == null)||(allCandidates == null)||(!allCandidates.contains(candidate)))
			return;
		allCandidates.remove(candidate);
		DataSetColumnTuple pk = candidate.getReferenceColumn();
		DataSetMetaData pkds = pk.getDataSet();
		if (candidatesPerColumn.containsKey(pkds) && candidatesPerColumn.get(pkds).containsKey(pk)) {
			ReferenceCounter counter = candidatesPerColumn.get(pkds).get(pk);
			counter.setPKCandidate(null);
			// The entry is kept while other candidates still list the tuple as a dependent.
			if (counter.getFKCount() == 0)
				candidatesPerColumn.get(pkds).remove(pk);
		}
		for (DataSetColumnTuple fk: candidate.getDependentColumns()) {
			DataSetMetaData fkds = fk.getDataSet();
			if (candidatesPerColumn.containsKey(fkds) && candidatesPerColumn.get(fkds).containsKey(fk)) {
				ReferenceCounter counter = candidatesPerColumn.get(fkds).get(fk);
				counter.decrementFKCount();
				if ((counter.getPKCandidate() == null) && (counter.getFKCount() == 0))
					candidatesPerColumn.get(fkds).remove(fk);
			}
		}
		numCandidates -= candidate.getDependentColumns().size();
	}

	/**
	 * The live set is returned. It is null for a group built from a column collection.
	 */
	public Set<InclusionDependencyCandidate> getAllCandidates() {
		return allCandidates;
	}

	public long getNumberOfCandidates() {
		return numCandidates;
	}

	/**
	 * The live key set is returned, so it reflects later changes.
	 */
	public Set<DataSetMetaData> getDataSets() {
		return candidatesPerColumn.keySet();
	}

	public long getNumberOfDataSets() {
		return candidatesPerColumn.keySet().size();
	}

	public Set<DataSetColumnTuple> getColumnTuples() {
		Set<DataSetColumnTuple> tuples = new HashSet<DataSetColumnTuple>();
		for (DataSetMetaData dataSet : candidatesPerColumn.keySet())
			tuples.addAll(candidatesPerColumn.get(dataSet).keySet());
		return tuples;
	}

	public Set<DataSetColumnTuple> getColumnTuples(DataSetMetaData dataSet) {
		// For a known data set the live key set is returned; otherwise a new empty set is
		// returned.
		if (candidatesPerColumn.containsKey(dataSet))
			return candidatesPerColumn.get(dataSet).keySet();
		else
			return new HashSet<DataSetColumnTuple>();
	}

	public long getNumberOfColumnTuples() {
		long numtuples = 0;
		for (DataSetMetaData dataSet : candidatesPerColumn.keySet())
			numtuples += candidatesPerColumn.get(dataSet).keySet().size();
		return numtuples;
	}

	public long getNumberOfColumnTuples(DataSetMetaData dataSet) {
		if (candidatesPerColumn.containsKey(dataSet))
			return candidatesPerColumn.get(dataSet).keySet().size();
		else
			return 0;
	}

	public InclusionDependencyCandidate getCandidateForReferenceColumn(DataSetColumnTuple refCol) {
		if (!candidatesPerColumn.containsKey(refCol.getDataSet()) || !candidatesPerColumn.get(refCol.getDataSet()).containsKey(refCol))
			return null;
		return candidatesPerColumn.get(refCol.getDataSet()).get(refCol).getPKCandidate();
	}

	public void merge(GroupOfInclusionDependencyCandidates otherGroup) {
		if (otherGroup == null)
			return;
		// Duplicates already in this group are ignored by add.
		for (InclusionDependencyCandidate candidate : otherGroup.getAllCandidates())
			add(candidate);
	}

	public String toString() {
		// Without a candidate set, the first number shows the count of column tuples instead.
		return "{" + (allCandidates!=null?allCandidates.size():getNumberOfColumnTuples()) + " PK <= " + numCandidates + " FK candidates, "
			   + getNumberOfDataSets() + " data sets and " + getNumberOfColumnTuples() + " column tuples}";
	}

	public Set<GroupOfInclusionDependencyCandidates> groupCandidatesByColumns() {
		// A null or empty candidate set returns this group unchanged as the only group.
		if ((allCandidates == null)||(allCandidates.size() == 0))
			return Collections.singleton(this);
		Map<DataSetColumnTuple, GroupOfInclusionDependencyCandidates> col2group = new HashMap<DataSetColumnTuple, GroupOfInclusionDependencyCandidates>();
		Set<GroupOfInclusionDependencyCandidates> groups = new HashSet<GroupOfInclusionDependencyCandidates>();
		for (InclusionDependencyCandidate candidate : allCandidates) {
			Set<DataSetColumnTuple> cols = new HashSet<DataSetColumnTuple>(candidate.getDependentColumns());
			cols.add(candidate.getReferenceColumn());
			GroupOfInclusionDependencyCandidates group = null;
			// Candidates that share any column, whether reference or dependent, end up in the same
			// group. When a column already belongs to another group, that group is folded into
			// this one and every column mapped to it is redirected, so each column maps to exactly
			// one group.
			for (DataSetColumnTuple col : cols) {
				GroupOfInclusionDependencyCandidates colgroup = col2group.get(col);
				if (colgroup == null)
					continue;
				if (group == null)
					group = colgroup;
				else if (group != colgroup) {
					Set<GroupOfInclusionDependencyCandidates> newGroups = new HashSet<GroupOfInclusionDependencyCandidates>();
					for (GroupOfInclusionDependencyCandidates cands : groups) {
						if (cands != colgroup)
							newGroups.add(cands);
					}
					groups = newGroups;
					for (DataSetColumnTuple key : col2group.keySet()) {
						if (col2group.get(key) == colgroup)
							col2group.put(key,group);
					}
					for (InclusionDependencyCandidate cand : colgroup.getAllCandidates())
						group.add(cand);
				}
			}
			if (group == null) {
				group = new GroupOfInclusionDependencyCandidates();
				groups.add(group);
			}
			group.add(candidate);
			for (DataSetColumnTuple col : cols)
				col2group.put(col,group);
		}
		return groups;
	}

	public static Set<GroupOfInclusionDependencyCandidates> groupCandidatesByDataSet(Set<GroupOfInclusionDependencyCandidates> groups) {
		Set<DataSetMetaData> alltablesingroups = new HashSet<DataSetMetaData>();
		int numtables = 0;
		int allCandidates = 0;
		for (GroupOfInclusionDependencyCandidates group : groups) {
			allCandidates += group.getNumberOfCandidates();
			Set<DataSetMetaData> alltablesingroup = group.getDataSets();
			numtables += alltablesingroup.size();
			alltablesingroups.addAll(alltablesingroup);
		}
		int mintables = alltablesingroups.size();
		GroupOfInclusionDependencyCandidates bestgroup1 = null;
		GroupOfInclusionDependencyCandidates bestgroup2 = null;
		long bestGainTables = 0;
		// If the summed data set counts exceed the number of distinct data sets, some data set
		// appears in two groups, so a pair with a positive gain exists. Merging stops when every
		// data set belongs to one group.
		while ((allCandidates > 0)&&(numtables > mintables)) {
			bestgroup1 = null;
			bestgroup2 = null;
			bestGainTables = 0;
			for (GroupOfInclusionDependencyCandidates group1 : groups) {
				Set<DataSetMetaData> tables1 = group1.getDataSets();
				for (GroupOfInclusionDependencyCandidates group2 : groups) {
					if (group2 == group1)
						continue;
					Set<DataSetMetaData> tables2 = group2.getDataSets();
					Set<DataSetMetaData> tables12 = new HashSet<DataSetMetaData>(tables1);
					tables12.addAll(tables2);
					// The gain is the number of shared data sets. For example, groups on {T1,T2}
					// and {T2,T3} gain 1, and the total of 4 falls to the minimum of 3.
					long gainTables = tables1.size()+tables2.size()-tables12.size();
					if (gainTables > bestGainTables) {
						bestgroup1 = group1;
						bestgroup2 = group2;
						bestGainTables = gainTables;
					}
				}
			}
			for (InclusionDependencyCandidate cand : bestgroup2.getAllCandidates())
				bestgroup1.add(cand);
			groups.remove(bestgroup2);
			numtables -= bestGainTables;
		}
		// The set passed in is modified and returned.
		return groups;
	}

	public GroupOfInclusionDependencyCandidates filterOutNonSuitablePK(double pkUniquenessThreshold) {
		GroupOfInclusionDependencyCandidates removedCandidates = new GroupOfInclusionDependencyCandidates();
		if (allCandidates == null)
			return removedCandidates;
		if (allCandidates.size() == 0)
			return removedCandidates;
		for (InclusionDependencyCandidate candidate : allCandidates) {
			DataSetColumnTuple pk = candidate.getReferenceColumn();
			long dataSize = 0;
			long card = 0;
			for (DataSetColumn col : pk.getColumns()) {
				if (col.getColumn().getColumnAnalysisResults() == null)
					continue;
				dataSize = Math.max(dataSize, col.getColumn().getColumnAnalysisResults().getTotalNumberOfValues());
				// The distinct counts are multiplied, and the first factor starts from 1. Columns
				// without analysis results are ignored. For example, 1000 values with 10 and 20
				// distinct give 200, which is removed at threshold 0.9 because 200 < 900.
				card = Math.max(card, 1) * col.getColumn().getColumnAnalysisResults().getNumberOfDistinctValues();
			}
			// Candidates without any statistics keep dataSize or card at 0 and are never removed.
			if ((dataSize > 0) && (card > 0) && (card < dataSize*pkUniquenessThreshold))
				removedCandidates.add(candidate);
		}
		// Removal is deferred so that allCandidates is not changed while it is iterated.
		for (InclusionDependencyCandidate candidate : removedCandidates.getAllCandidates())
			remove(candidate);
		return removedCandidates;
	}

	public void filterOutRelatedTables() {
		// determine all pairs of tables that are related
		Map<DataSetMetaData, Set<DataSetMetaData>> removedPairsOfDataSets = new HashMap<DataSetMetaData, Set<DataSetMetaData>>();
		for (InclusionDependencyCandidate cand : allCandidates) {
			DataSetColumnTuple refCol = cand.getReferenceColumn();
			if ((!refCol.statisticsAreComplete())||(!refCol.isPKCandidate(1.0)))
				continue;
			DataSetMetaData refDS = refCol.getDataSet();
			for (DataSetColumnTuple depCol : cand.getDependentColumns()) {
				InclusionDependencyCandidate.InclusionDependencyStatistics depStats = cand.getStatistics(depCol);
				if (depStats == null)
					continue;
				// A pair of data sets is recorded when the reference tuple is a key and either all
				// of its distinct values occur in the dependent tuple, or the dependent tuple is a
				// key too.
				if ((depStats.getCountDistinctDependentValuesInReferenceColumn() == refCol.getStatistics().getNumberOfDistinctValues())
					|| (depCol.statisticsAreComplete() && depCol.isPKCandidate(1.0))) {
					DataSetMetaData depDS = depCol.getDataSet();
					if (!removedPairsOfDataSets.containsKey(refDS))
						removedPairsOfDataSets.put(refDS, new HashSet<DataSetMetaData>());
					if (!removedPairsOfDataSets.get(refDS).contains(depDS))
						removedPairsOfDataSets.get(refDS).add(depDS);
				}
			}
		}
		if (removedPairsOfDataSets.isEmpty())
			return;
		// find all candidates to be modified by removing columns related to the removed pairs of tables
		List<InclusionDependencyCandidate> changedCandidate = new ArrayList<InclusionDependencyCandidate>();
		List<DataSetColumnTuple> removedColumn = new ArrayList<DataSetColumnTuple>();
		for (InclusionDependencyCandidate cand : allCandidates) {
			DataSetMetaData refDS = cand.getReferenceColumn().getDataSet();
			for (DataSetColumnTuple depCol : cand.getDependentColumns()) {
				DataSetMetaData depDS = depCol.getDataSet();
				// Pairs are matched in both directions.
				if ((removedPairsOfDataSets.containsKey(refDS) && removedPairsOfDataSets.get(refDS).contains(depDS))
					|| (removedPairsOfDataSets.containsKey(depDS) && removedPairsOfDataSets.get(depDS).contains(refDS))) {
					changedCandidate.add(cand);
					removedColumn.add(depCol);
				}
			}
		}
		// modified the candidates
		for (int i = 0; i < changedCandidate.size(); i++)
			remove(changedCandidate.get(i), removedColumn.get(i));
	}

	public void filterOutMutualCandidates() {
		// find all candidates and their inverse that satisfy IND as PK values and have the same size
		List<InclusionDependencyCandidate> changedCandidate = new ArrayList<InclusionDependencyCandidate>();
		List<DataSetColumnTuple> removedColumn = new ArrayList<DataSetColumnTuple>();
		for (DataSetMetaData dataSet1 : getDataSets())
			for (DataSetColumnTuple tuple1 : getColumnTuples(dataSet1)) {
				InclusionDependencyCandidate cand1 = candidatesPerColumn.get(dataSet1).get(tuple1).getPKCandidate();
				if (cand1 == null)
					continue;
				// Both directions of a mutual pair are found, because removal waits until the scan
				// is done. Each candidate therefore loses the other's reference tuple, provided
				// both tuples have the same positive number of values.
				for (DataSetColumnTuple tuple2 : cand1.getDependentColumns()) {
					DataSetMetaData dataSet2 = tuple2.getDataSet();
					if (!candidatesPerColumn.containsKey(dataSet2) || !candidatesPerColumn.get(dataSet2).containsKey(tuple2))
						continue;
					InclusionDependencyCandidate cand2 = candidatesPerColumn.get(dataSet2).get(tuple2).getPKCandidate();
					if ((cand2 == null)||(!cand2.getDependentColumns().contains(tuple1)))
						continue;
					if ((tuple1.getStatistics() == null)||(tuple2.getStatistics() == null))
						continue;
					long size1 = tuple1.getStatistics().getTotalNumberOfValues();
					long size2 = tuple2.getStatistics().getTotalNumberOfValues();
					if ((size1 > 0) && (size2 > 0) && (size1 == size2)) {
						changedCandidate.add(cand1);
						removedColumn.add(tuple2);						
					}
				}
			}
		// modified the candidates
		for (int i = 0; i < changedCandidate.size(); i++)
			remove(changedCandidate.get(i), removedColumn.get(i));
	}

	/**
	 * Rebuilds this group so that it holds only candidates whose reference tuples combine
	 * passNumber columns. The previous candidates are not re-added. passNumber must be at least 1,
	 * because the combination loops index position 0.
	 */
	public void combineCandidates(int passNumber) {
		// mark all reference tuples that are actual, i.e., their all subtuples are not keys. mark all dependent tuples that are actual in a uniform way.
		// record all actual reference and dependent tuples that have at least one actual reference tuple. map each reference tuple to all dependent tuples.
		Set<InclusionDependencyCandidate> prevCandidates = allCandidates;
		Map<DataSetMetaData, Set<DataSetColumnTuple>> prevPKs = new HashMap<DataSetMetaData, Set<DataSetColumnTuple>>(candidatesPerColumn.size());
		for  (DataSetMetaData refDS : candidatesPerColumn.keySet())
			for (Map.Entry<DataSetColumnTuple, ReferenceCounter> entry : candidatesPerColumn.get(refDS).entrySet())
				if (entry.getValue().getPKCandidate() != null) {
					if (!prevPKs.containsKey(refDS))
						prevPKs.put(refDS, new HashSet<DataSetColumnTuple>());
					prevPKs.get(refDS).add(entry.getKey());
				}
		allCandidates = new HashSet<InclusionDependencyCandidate>();
		numCandidates = 0;
		candidatesPerColumn = new HashMap<DataSetMetaData,Map<DataSetColumnTuple,ReferenceCounter>>();
	    // find all combinations of columns that may define impossible key available in reference tuples
		Map<DataSetMetaData, TupleRepository> allCombTuples = new HashMap<DataSetMetaData, TupleRepository>();
		for  (DataSetMetaData refDS : prevPKs.keySet()) {
			// find all columns that appear to be candidate for entities in the reference data set, they can be used in the combined candidate
			Set<DataSetColumnTuple> pureRefTuples = new HashSet<DataSetColumnTuple>();
			BitSet refColIndices = new BitSet(refDS.getColumns().size());
			for (DataSetColumnTuple refTuple : prevPKs.get(refDS))
				if ((refTuple.statisticsAreComplete())&&(refTuple.isPKCandidate(1.0))) {
					// it is possible key, it does not participate in combinations
					pureRefTuples.add(refTuple);
				}
				else {
					// set all columns if the tuple that is not possible key
					for (DataSetColumn refCol : refTuple.getColumns())
						refColIndices.set(refCol.getIndex());
				}

			prevPKs.get(refDS).clear();
			prevPKs.put(refDS,null);// free memory
			// With fewer suitable columns than passNumber, no combination of that size exists.
			if (refColIndices.cardinality() < passNumber)
				// reference data set has less suitable columns that the pass number, it makes no sense to nnaryze the data set
				continue;
			// get reference columns from the data set that are suitable for combining the FKs from different columns
			List<DataSetColumn> refCols = new ArrayList<DataSetColumn>(refColIndices.size());
			for (int refColIndex = 0; refColIndex < refDS.getColumns().size(); refColIndex++)
				if (refColIndices.get(refColIndex))
					refCols.add(refDS.getColumns().get(refColIndex));
			refColIndices = null;// free memory
			
			// for every possible combinations of columns in the reference data set of the size of the pass number record all dependent columns
			// that together with the reference columns have sufficient number of values to play role of possible key. we also record the range of
			// possible number of distinct values for the combined possible key.
			Map<DataSetColumnTuple, Map<DataSetMetaData,List<BitSet>>> refCombTuplesToDepTuples = new HashMap<DataSetColumnTuple, Map<DataSetMetaData,List<BitSet>>>();
			Map<DataSetColumnTuple, long[]> refCombTuplesToCard = new HashMap<DataSetColumnTuple, long[]>();
			int[] idxRefCols = new int[passNumber];
			for (int i = 0; i < passNumber; i++)
				idxRefCols[i] = i;
			// Enumerates every combination of passNumber positions of refCols in ascending order.
			// For example, 4 columns and pass 2 give (0,1),(0,2),(0,3),(1,2),(1,3),(2,3). The loop
			// ends once the first index exceeds the column count minus passNumber.
			while (idxRefCols[0] <= refCols.size()-passNumber) {
				// each combination of columns in the reference data set of the size of the pass number
				List<DataSetColumn> refCombCols = new ArrayList<DataSetColumn>(passNumber);
				for (int i = 0; i < passNumber; i++)
					refCombCols.add(refCols.get(idxRefCols[i]));
				// check if some from the reference combination is a subtuple of some pure reference tuple
				boolean hasPureRefTuple = false;
				for (DataSetColumnTuple pureRefTuple: pureRefTuples) {
					// A combination is skipped if a tuple already known as a possible key is a
					// subtuple of it.
					if (pureRefTuple.subTupleOf(refCombCols)) {
						hasPureRefTuple = true;
						break;
					}
				}
				if (!hasPureRefTuple) {
					// get unique instance of the tuple for the columns
					DataSetColumnTuple refCombTuple = getUniqueTuple(allCombTuples, refDS, refCombCols);
					// record it
					refCombTuplesToDepTuples.put(refCombTuple, new HashMap<DataSetMetaData,List<BitSet>>());
					// The range {0, Long.MAX_VALUE} means no bound is known yet. A combined tuple
					// that keeps this range is never dropped as not actual.
					refCombTuplesToCard.put(refCombTuple, new long[]{0,Long.MAX_VALUE});
				}
				// switch to the ne combination in lexicographic order
				for (int i = passNumber-1; i >= 0; i--) {
					idxRefCols[i]++;
					if (idxRefCols[i] < refCols.size()) {
						// The positions after i restart as consecutive values, so with 5 columns
						// and pass 3 the combination (0,3,4) becomes (1,2,3). If the last position
						// still overflows, the next lower position is advanced instead.
						for (int j = i+1; j < passNumber; j++)
							idxRefCols[j] = idxRefCols[i]+j-i;
						if (idxRefCols[passNumber-1] < refCols.size())
							break;
					}
				}
			}
			refCols.clear();refCols = null;idxRefCols = null;// set to null to free memory
			
			// scan all candidate to fill in the combined reference and dependent tuples
			Set<InclusionDependencyCandidate> nextCandidates = new HashSet<InclusionDependencyCandidate>();
			for (InclusionDependencyCandidate cand : prevCandidates) {
				DataSetColumnTuple refTuple = cand.getReferenceColumn();
				// Candidates on other reference data sets are carried on to later data sets. Those
				// on this data set are consumed here and are not revisited.
				if (!refDS.equals(refTuple.getDataSet())) {
					// the reference table is not invovled in the search then there is nothing to be done
					nextCandidates.add(cand);
					continue;
				}
				// check every combined reference and denepdent tuple that have the actual reference tuple as a subtuple
				for (DataSetColumnTuple refCombTuple : refCombTuplesToDepTuples.keySet())
					if (refTuple.subTupleOf(refCombTuple.getColumns())) {
						// the combined tuple may contain more possible keys, hence, the upper range is the ateoretical maximum
						if (refTuple.statisticsAreComplete()) {
							long[] cards = new long[2];
							cards[0] = refTuple.getStatistics().getNumberOfDistinctValues();
							// The upper bound counts only non-empty, non-null values. The lower
							// bound is the largest distinct count of any contained subtuple.
							cards[1] = refTuple.getStatistics().getTotalNumberOfValues()-refTuple.getStatistics().getNumberOfEmptyValues()-refTuple.getStatistics().getNumberOfNullValues();
							if (refCombTuplesToCard.containsKey(refCombTuple)) {
								cards[0] = Math.max(cards[0], refCombTuplesToCard.get(refCombTuple)[0]);
								cards[1] = Math.min(cards[1], refCombTuplesToCard.get(refCombTuple)[1]);
							}
							refCombTuplesToCard.put(refCombTuple, cards);
						}
						// get the map of data set to the candidate columns of the dependent data set
						Map<DataSetMetaData, List<BitSet>> depTupleMap = refCombTuplesToDepTuples.get(refCombTuple);
						// for every columns of the dependent tuple put each column at the corresponding position of the combined dependent tuple
						for (DataSetColumnTuple depTuple : cand.getDependentColumns()) {
							// Dependent tuples that are possible keys on their own are not
							// combined.
							if (depTuple.statisticsAreComplete() && depTuple.isPKCandidate(1.0))
								// skip pure dependent tuple
								continue;
							// get the data set of the dependent tuple
							DataSetMetaData depDS = depTuple.getDataSet();
							if (!depTupleMap.containsKey(depDS)) {
								// the data set has not been used, start a column for it
								depTupleMap.put(depDS, new ArrayList<BitSet>(passNumber));
								for (int i = 0; i < passNumber; i++)
									depTupleMap.get(depDS).add(new BitSet(depDS.getColumns().size()));
							}
							// get the list of bit sets
							for (int i = 0; i < refTuple.getColumns().size(); i++)
								for (int j = 0; j < refCombTuple.getColumns().size(); j++)
									// put the column to the corresponding position of the combined dependent data
									if (refCombTuple.getColumns().get(j).equals(refTuple.getColumns().get(i)))
										depTupleMap.get(depDS).get(j).set(depTuple.getColumns().get(i).getIndex());
						}
					}// for one reference combined tuple
				Runtime.getRuntime().gc();//free some memory
			}// for all previous candidates
			prevCandidates.clear();prevCandidates = nextCandidates;nextCandidates = new HashSet<InclusionDependencyCandidate>();
			
			// if some combined reference tuple does not define possible keys then it is an actual combined reference tuple
			Set<DataSetColumnTuple> ignoredRefCombTuples = new HashSet<DataSetColumnTuple>();
			for (DataSetColumnTuple refCombTuple : refCombTuplesToDepTuples.keySet()) {
				long maxSubDistinct = refCombTuplesToCard.get(refCombTuple)[0];
				long maxCombinedDistinct = refCombTuplesToCard.get(refCombTuple)[1];
				// A combination cannot have more distinct values than it has non-empty values. For
				// example, a subtuple with 500 distinct values and a bound of 500 values leaves
				// the combination no room to be more unique than its part.
				if (maxCombinedDistinct <= maxSubDistinct)
					// max number of possible combined distinct values does not exceed a separate tuple in the combined tuple then it is not an actual tuple
					ignoredRefCombTuples.add(refCombTuple);
			}
			refCombTuplesToCard.clear();refCombTuplesToCard = null;//free memory after initial filling in
			for (DataSetColumnTuple refCombTuple : ignoredRefCombTuples)
				refCombTuplesToDepTuples.remove(refCombTuple);
			// at this point refCombTuplesToDepTuples contains only pairs of actual combined reference and dependent tuples
			
			// for each pair of actual tuples enumerate and record candidate tuples
			ignoredRefCombTuples.clear();ignoredRefCombTuples = null;
			int idxRefCombTuple = 0;
			for (DataSetColumnTuple refCombTuple : refCombTuplesToDepTuples.keySet()) {
				Set<DataSetColumnTuple> depCombTuples = new HashSet<DataSetColumnTuple>();
				for (DataSetMetaData depCombDS : refCombTuplesToDepTuples.get(refCombTuple).keySet()) {
					if (refCombTuplesToDepTuples.get(refCombTuple).get(depCombDS) == null)
						continue;
					// get the list of candidate columns for each column of the combined dependent tuple
					List<List<DataSetColumn>> depTupleColsCandidates = new ArrayList<List<DataSetColumn>>(passNumber);
					int[] idxDepCols = new int[passNumber];
					for (int i = 0; i < passNumber; i++) {
						BitSet depTupleColCandidatesIndices = refCombTuplesToDepTuples.get(refCombTuple).get(depCombDS).get(i);
						if (depTupleColCandidatesIndices.isEmpty()) {
							// An empty position means no dependent column can fill it. Setting the
							// first index to the size of the first list, or to 1 when there is
							// none, makes the check below skip this data set.
							idxDepCols[0] = depTupleColsCandidates.isEmpty()?1:depTupleColsCandidates.get(0).size();
							break;
						}
						List<DataSetColumn> depTupleColCandidates = new ArrayList<DataSetColumn>();
						for (int j = 0; j < depCombDS.getColumns().size(); j++)
							if (depTupleColCandidatesIndices.get(j))
								depTupleColCandidates.add(depCombDS.getColumns().get(j));
						depTupleColsCandidates.add(depTupleColCandidates);
						idxDepCols[i] = 0;
					}
					if (depTupleColsCandidates.isEmpty() || (idxDepCols[0] >= depTupleColsCandidates.get(0).size()))
						continue;
					// enumerate all combination of the candidates for the columns of the combined dependent tuple in lexicographic order
					while (idxDepCols[0] < depTupleColsCandidates.get(0).size()) {
						List<DataSetColumn> depCombCols = new ArrayList<DataSetColumn>(passNumber);
						// check if there is a duplicated column
						boolean duplicateColumn = false;
						for (int i = 0; i < passNumber; i++) {
							// The check runs before the add, so each column is compared only with
							// the earlier positions of the same combination.
							duplicateColumn |= depCombCols.contains(depTupleColsCandidates.get(i).get(idxDepCols[i]));
							depCombCols.add(depTupleColsCandidates.get(i).get(idxDepCols[i]));
						}
						if (!duplicateColumn) {
							// the combined dependent tuple has no duplicated columns
							// get unique instance for the tuple
							DataSetColumnTuple depCombTuple = getUniqueTuple(allCombTuples, depCombDS, depCombCols);
							// add to the set of dependent tuples for the reference tuple
							depCombTuples.add(depCombTuple);
						}
						// switch to the next combination
						for (int k = passNumber-1; k >= 0; k--) {
							idxDepCols[k]++;
							// Odometer step with the last position turning fastest. Position 0 is
							// never reset, so the while loop ends when it reaches the size of its
							// list.
							if ((idxDepCols[k] < depTupleColsCandidates.get(k).size()) | (k <= 0))
								break;
							else
								idxDepCols[k] = 0;
						}
						// Replacing the value of an existing key is not a structural change, so
						// the iteration over the key set is not disturbed. The null marks the data
						// set as processed and is skipped above.
						refCombTuplesToDepTuples.get(refCombTuple).put(depCombDS, null);// clean up to avoid repeats
					}
					depTupleColsCandidates.clear(); depTupleColsCandidates = null; idxDepCols = null; // set to null to free memory
				}
				// The key is kept, so the progress message below still divides by the full number
				// of combined reference tuples.
				refCombTuplesToDepTuples.put(refCombTuple, null);// clean up to avoid repeats
				
				// add the reference tuple and the set of dependent tuples to the set of next candidates
				idxRefCombTuple++;
				if (!depCombTuples.isEmpty())
					add(new InclusionDependencyCandidate(refCombTuple, depCombTuples));
				depCombTuples.clear(); depCombTuples = null;// free memory
				
				if (StorageUnit.isMemoryExhausted()) {
					// The percentage is rounded to two decimals. For example, 256 MB free of 1024
					// MB maximum gives 25.0%.
					RelationshipAnalyzer.LOGGER.info("Free memory after "+idxRefCombTuple+"/"+refCombTuplesToDepTuples.size()+" reference tuples for "+refDS+", "+getNumberOfCandidates()+" candidates: "+Math.round((10000.0*StorageUnit.getFreeMemory())/Runtime.getRuntime().maxMemory())/100.0+"%");
					Runtime.getRuntime().gc();
					RelationshipAnalyzer.LOGGER.info("Free memory after GC="+Math.round((10000.0*StorageUnit.getFreeMemory())/Runtime.getRuntime().maxMemory())/100.0+"%");
				}
			}// for all combined reference tuples
		}// for all reference data sets
	}

	/**
	 * Returns one shared tuple instance per data set and column list, so equal combinations map to
	 * the same key in the maps above. The repository depth is fixed by the first list stored for a
	 * data set.
	 */
	private DataSetColumnTuple getUniqueTuple(Map<DataSetMetaData, TupleRepository> allCombTuples, DataSetMetaData dataSet, List<DataSetColumn> columns) {
		if (!allCombTuples.containsKey(dataSet))
			allCombTuples.put(dataSet, new TupleRepository(columns.size()));
		return allCombTuples.get(dataSet).getOrStore(columns);
	}

	private class TupleRepository {
		int depth;
		int maxDepth;
		Map<Integer, Object> tuples;
		
		public TupleRepository(int passNumber) {
			this(1, passNumber);
		}
		private TupleRepository(int depth, int maxDepth) {
			this.depth = depth;
			this.maxDepth = maxDepth;
			tuples = new HashMap<Integer, Object>();
		}
		public DataSetColumnTuple getOrStore(List<DataSetColumn> columns) {
			// Level d of the repository is keyed by the index of column d-1. For example, indices
			// (3,7) resolve to tuples[3], then tuples[7]. Column order matters, so (7,3) is a
			// separate tuple.
			int colIdx = columns.get(depth-1).getIndex();
			if (depth < maxDepth) {
				TupleRepository next = (TupleRepository)tuples.get(colIdx);
				if (next == null) {
					next = new TupleRepository(depth+1,maxDepth);
					tuples.put(colIdx, next);
				}
				return next.getOrStore(columns);
			}
			else {
				DataSetColumnTuple tuple = (DataSetColumnTuple)tuples.get(colIdx);
				if (tuple == null) {
					tuple = new DataSetColumnTuple(columns);
					tuples.put(colIdx, tuple);
				}
				return tuple;
			}
		}
	}
	
	private void remove(InclusionDependencyCandidate candidate, DataSetColumnTuple fk) {
		// A candidate listed several times by the filters is skipped once it has been removed as a
		// whole.
		if ((candidate == null)||(allCandidates == null)||(!allCandidates.contains(candidate))||!candidate.getDependentColumns().contains(fk))
			return;
		// Removing the last dependent column drops the whole candidate, so no indexed candidate
		// keeps an empty dependent list.
		if (candidate.getDependentColumns().size() == 1) {
			remove(candidate);
			return;
		}
		candidate.removeDependentColumn(fk);
		DataSetMetaData fkds = fk.getDataSet();
		if (candidatesPerColumn.containsKey(fkds) && candidatesPerColumn.get(fkds).containsKey(fk)) {
			ReferenceCounter counter = candidatesPerColumn.get(fkds).get(fk);
			counter.decrementFKCount();
			if ((counter.getPKCandidate() == null) && (counter.getFKCount() == 0))
				candidatesPerColumn.get(fkds).remove(fk);
		}
		// One reference-dependent pair less.
		numCandidates--;
	}

	/**
	 * Tracks, for one column tuple, the candidate that uses it as reference and how many
	 * candidates list it as a dependent.
	 */
	protected class ReferenceCounter implements Serializable {
		private InclusionDependencyCandidate candidateAsPK = null;
		private long countAsFK = 0;
		
		public ReferenceCounter() {
		}
		
		public void setPKCandidate(InclusionDependencyCandidate pkCandidate) {
			candidateAsPK = pkCandidate;
		}
		
		public InclusionDependencyCandidate getPKCandidate() {
			return candidateAsPK;
		}
		
		public void incrementFKCount() {
			incrementFKCount(1);
		}
		
		public void incrementFKCount(long n) {
			countAsFK += n;
		}
		
		public void decrementFKCount() {
			decrementFKCount(1);
		}
		
		public void decrementFKCount(long n) {
			countAsFK -= n;
		}
		
		public long getFKCount() {
			return countAsFK;
		}
	}
}
