package com.ibm.infosphere.relationships;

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
import java.util.TreeSet;

/**
 * 
 * The class represents a group of PK candidates (a tuple of columns from a  
 * single DS) together with their application classifications.<br>
 * It is used for further analysis:<br>
 * <ul>
 * <li>Discovery of the pk groups, where at least one column is used in more than one pk candidate 
 * <li>Split the pk candidates into consecutive passes and combine columns into new pk candidates
 * </ul> 
 */
public class GroupOfPrimaryKeyCandidates implements Serializable {

	private static final long serialVersionUID = 16113114419L;  
	
	private DataSetMetaData pkDS = null;
	/**
	 * Ordering and duplicate detection come from DataSetColumnTuple's own ordering, not from
	 * identity.
	 */
	private Set<DataSetColumnTuple> pkCandidates = new TreeSet<DataSetColumnTuple>();
	
	public GroupOfPrimaryKeyCandidates() {
		this(null);		
	}
	
	/**
	 * Creates new group of the primary key candidates, belonging to the same data set
	 * 
	 * @param pkCandidates 
	 */
	public GroupOfPrimaryKeyCandidates(Collection<DataSetColumnTuple> pkCandidates) {		
		if(pkCandidates!=null && !pkCandidates.isEmpty()) {
			for(DataSetColumnTuple pkCand : pkCandidates) {
				add(pkCand);
			}
		}
	}
	
	/**
	 * Adds a new PK candidate to the current group (this method should be called only after 
	 * the column tuple is analyzed, in order to know the data set classification)
	 * 
	 * @param candidate
	 * 
	 * @throws IllegalArgumentException if the candidate is from different data set
	 */
	public void add(DataSetColumnTuple candidate) {
		if(candidate!=null && !pkCandidates.contains(candidate)) { 
			// The first accepted candidate fixes the group's data set, using
			// DataSetMetaData.equals (name, rid, columns). remove() never resets it, even when the
			// group becomes empty.
			if(pkDS==null) {
				pkDS = candidate.getDataSet();
			} else if(!pkDS.equals(candidate.getDataSet())) {
				throw new IllegalArgumentException("the primary key candidate belongs to data set " 
						 + candidate.getDataSet().getName() + " which is not compatible with current "
						 + "candidate data set " + pkDS.getName());
			}
				
			pkCandidates.add(candidate);
		}
	}
	

	public void remove(DataSetColumnTuple candidate) {
		if(candidate!=null && pkCandidates.contains(candidate)) {
			pkCandidates.remove(candidate);
		}
	}
	
	public Set<DataSetColumnTuple> getAllCandidates() {
		// This returns the live set, so changes made by callers alter the group.
		return pkCandidates;
	}
	
	public long getNumberOfCandidates() {
		return pkCandidates.size();
	}
	
	/**
	 * Merges another group into the current one. No checking for overlapping of the groups is done.
	 * 
	 * @param otherGroup
	 * 
	 * @throws IllegalArgumentException if the candidate is from different data set
	 */
	public void merge(GroupOfPrimaryKeyCandidates otherGroup) {
		if(otherGroup!=null) {
			for(DataSetColumnTuple candidate : otherGroup.getAllCandidates()) {
				add(candidate);
			}
		}
	}
	
	/**
	 * Just prints the number of PK candidates in the group
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(pkCandidates.size()).append(" PK candidates").append("}");
		return sb.toString();
	}
	

	
	/**
	 * Analyzes the current PK candidates group to discover the smaller sub-groups 
	 * which cover independent sets of the columns. I.e. each column belongs only to one such new group.
	 * 
	 * @returns the list of the smaller sub-groups, OR the group
	 */
	public Set<GroupOfPrimaryKeyCandidates> groupCandidatesByColumns() {
		if(pkCandidates != null && pkCandidates.size()!=0) {
			Map<DataSetColumn, GroupOfPrimaryKeyCandidates> col2group = new HashMap<DataSetColumn, GroupOfPrimaryKeyCandidates>();
			Set<GroupOfPrimaryKeyCandidates> groups = new HashSet<GroupOfPrimaryKeyCandidates>();

			for(DataSetColumnTuple candidate : pkCandidates) {
				List<DataSetColumn> cols = candidate.getColumns();
				GroupOfPrimaryKeyCandidates group = null;
				for (DataSetColumn col : cols) {
					GroupOfPrimaryKeyCandidates colgroup = col2group.get(col);
					if(colgroup!=null) {
						if(group == null) {
							group = colgroup;
						} else if(group != colgroup) {
							groups.remove(colgroup);
							for(DataSetColumn key : col2group.keySet()) {
								if (col2group.get(key) == colgroup)
									col2group.put(key, group);
							}
							for(DataSetColumnTuple cand: colgroup.getAllCandidates())
								group.add(cand);
						}
					} else {
						if(group == null) {
							group = new GroupOfPrimaryKeyCandidates();
							groups.add(group);
						}
						col2group.put(col, group);
					}
				} // for
				// The candidate itself is only added here, after all its columns are mapped. The
				// groups set uses identity, because equals is not overridden.
				group.add(candidate); //just in case it wasn't added before!
			} // for
			return groups;
		} 
		
		// An empty group returns itself, not a copy.
		return Collections.singleton(this);
	}
	
	/**
	 * Simple check to discard PK candidates of columns, which have much less distinct values then the data set size (threshold)
	 * 
	 * @param pkUniquenessThreshold
	 * @return a group of removed PK candidates (if any)
	 */
	public GroupOfPrimaryKeyCandidates filterOutNonSuitablePK(double pkUniquenessThreshold) {
		GroupOfPrimaryKeyCandidates removedCandidates = new GroupOfPrimaryKeyCandidates();
		if(pkCandidates==null)
			return removedCandidates;
		if(pkCandidates.size()==0)
			return removedCandidates;
		
		for (DataSetColumnTuple pk : pkCandidates) {
			long dataSize = 0;
			long card = 0;
			for (DataSetColumn col : pk.getColumns()) {
				if(col.getColumn().getColumnAnalysisResults() != null) {
					dataSize = Math.max(dataSize, col.getColumn().getColumnAnalysisResults().getTotalNumberOfValues());
					// card becomes the product of the distinct counts. Math.max(card,1) lets the
					// first column start the product from 1. Example: distinct counts 10 and 20
					// with 1000 values and threshold 0.5 give 200 < 500, so the candidate is
					// removed. Columns without analysis results are skipped; if none have results,
					// the candidate is kept.
					card = Math.max(card, 1) * col.getColumn().getColumnAnalysisResults().getNumberOfDistinctValues();
				} 
			} // for
			if(dataSize>0 && card>0 && card < (dataSize*pkUniquenessThreshold) ) {
				removedCandidates.add(pk);
			}
		} // for
		
		// Removal happens after the scan, because removing from the TreeSet while iterating it
		// would throw ConcurrentModificationException.
		for(DataSetColumnTuple candidate : removedCandidates.getAllCandidates()) {
			remove(candidate);
		}
		
		return removedCandidates;
	}	
	
	/**
	 * Combines the controller naive tuples with min required passNumber columns per composite column tuple.
	 *   
	 * @param passNumber
	 */
	public void combineCandidates(int passNumber) {		
		Set<DataSetColumnTuple> prevCandidates = pkCandidates;
		// The previous candidates are replaced, not extended. Pure candidates are not carried
		// over, so afterwards the group holds only the new combined tuples. passNumber must be at
		// least 1.
		pkCandidates = new TreeSet<DataSetColumnTuple>(); // to be filled by new pass tuples, composite PK candidates
		
		TupleRepository allCombTuples = new TupleRepository(passNumber);
				
		if(prevCandidates.size()>0) { // this is a controlling step with combined snapshot columns groups up to passNumber columns per group!
			Set<DataSetColumnTuple> pureTuples = new HashSet<DataSetColumnTuple>();
			BitSet pkColIndices = new BitSet(pkDS.getColumns().size());
			for (DataSetColumnTuple pk : prevCandidates) {
				// Candidates that are unique on complete statistics are kept out of the column
				// pool. Any combination containing one is skipped below.
				if(pk.statisticsAreComplete() && pk.isPKCandidate(1.0)) //this "pure" PK candidates should not jump into combinations
					pureTuples.add(pk);
				else
					for(DataSetColumn refCol : pk.getColumns())
						pkColIndices.set(refCol.getIndex());
			} //for	

			if(pkColIndices.cardinality()>=passNumber) { //otherwise nothing to combine
				List<DataSetColumn> pkCols = new ArrayList<DataSetColumn>(pkColIndices.size());
				// Walking indices in ascending order keeps pkCols ordered by column index.
				// TupleRepository needs this order to return one tuple per combination.
				for(int refColIndex = 0; refColIndex < pkDS.getColumns().size(); refColIndex ++) {
					if(pkColIndices.get(refColIndex))
						pkCols.add(pkDS.getColumns().get(refColIndex));
				}
				pkColIndices = null;
				Map<DataSetColumnTuple, long[]> pkCombTuplesToCard = new HashMap<DataSetColumnTuple, long[]>();
				// combine tuples independent on the order of ColumnSets in them
				int[] idxPKCols = new int[passNumber];
				for(int i=0; i < passNumber; i++)  
					idxPKCols[i] = i;
				
				while(idxPKCols[0]<=pkCols.size()-passNumber) {			
					List<DataSetColumn> pkCombCols = new ArrayList<DataSetColumn>(passNumber);
					for(int i = 0; i < passNumber; i ++) {
						pkCombCols.add(pkCols.get(idxPKCols[i]));
					}
					
					//Build and check only tuples which do not include smaller PK candidates
					boolean hasPureTuple = false;
					for(DataSetColumnTuple pureTuple : pureTuples) {
						if(pureTuple.subTupleOf(pkCombCols)) { //this PK candidate includes already found "pure" PK as part, so we drop it off
							hasPureTuple = true;
							break;
						}
					} 
					if(!hasPureTuple) {
						DataSetColumnTuple pkCombTuple = allCombTuples.getOrStore(pkCombCols);
						pkCombTuplesToCard.put(pkCombTuple, new long[] {-1, Long.MAX_VALUE});
					}
					// get next set of indices
					for(int i = passNumber-1; i >= 0; i--) {
						idxPKCols[i] ++;
						if(idxPKCols[i] >= pkCols.size())
							continue;
						for(int j = i+1; j < passNumber; j++)
							idxPKCols[j] = idxPKCols[i] + j - i;
						if(idxPKCols[passNumber-1] < pkCols.size()) // else – end of all tuples of length passNumber
							break;
					} //for 
				} // while
				pkCols.clear();
				pkCols = null;
				idxPKCols = null;	
						
				//Check which tuples are unique, i.e. include a controlling tuple of length less than passNumber 
				for (DataSetColumnTuple pk : prevCandidates) {
					// careful: a smaller pass tuple may be part of the very many composite tuples, which are processed!   
					for(DataSetColumnTuple pkCombTuple : pkCombTuplesToCard.keySet()) {
						if(pk.subTupleOf(pkCombTuple.getColumns()) && pk.statisticsAreComplete()) {
							// cards[0] is the largest distinct count of any complete contained
							// candidate, starting at -1. cards[1] is the smallest count of
							// non-empty, non-null values, starting at Long.MAX_VALUE.
							long[] cards = new long[2];
							cards[0] = Math.max(pkCombTuplesToCard.get(pkCombTuple)[0], pk.getStatistics().getNumberOfDistinctValues());
							cards[1] = Math.min(pkCombTuplesToCard.get(pkCombTuple)[1], 
									pk.getStatistics().getTotalNumberOfValues() - pk.getStatistics().getNumberOfEmptyValues() - pk.getStatistics().getNumberOfNullValues());
							pkCombTuplesToCard.put(pkCombTuple, cards);
						}
					}
				} // for
				Runtime.getRuntime().gc();
				for(DataSetColumnTuple pkCombTuple : pkCombTuplesToCard.keySet()) {
					long maxSubDistinct = pkCombTuplesToCard.get(pkCombTuple)[0];
					long maxCombinedDistinct = pkCombTuplesToCard.get(pkCombTuple)[1];
					// The combination is dropped when a contained candidate already has at least
					// as many distinct values as there are usable rows. Example: 950 distinct
					// against 1000 - 30 empty - 20 null = 950 rows. Combinations left at the
					// initial markers are always added.
					if (maxSubDistinct >= 0 && maxCombinedDistinct != Long.MAX_VALUE && maxCombinedDistinct <= maxSubDistinct)
						continue;
					add(pkCombTuple);
				} // for
				pkCombTuplesToCard.clear();
				pkCombTuplesToCard = null;
			}
			prevCandidates.clear();
		}
	}
	
	/**
	 * Hierarchical key-value container for the "array" of DataSetColumnTuple, storing the smallest index of ColumnSet in the array in the current node. 
	 * It ensures that no duplicates happen (for unordered keys) provided that combined keys in the getOrStore() method are called in nondecreasing order.
	 */
	private class TupleRepository {
		int depth; 
		int maxDepth;
		Map<Integer, Object> tuples;
		
		public TupleRepository(int combLength) {
			this(1, combLength);
		} 
		private TupleRepository(int level, int maxDepth) {
			this.depth = level;
			this.maxDepth = maxDepth;
			tuples = new HashMap<Integer, Object>();
		}
		
		/**
		 * Returns the tuple for the given list of ColumnSets if exists in the map or the passed one creating new repositories if needed 
		 * 
		 * @param columns list of ColumnSets
		 * @return unique tuple for the non-decreasing list of ColumnSets
		 * 
		 * @throws ClassCastException if the depth of the columns list does not correspond the depth of the map
		 */
		public DataSetColumnTuple getOrStore(List<DataSetColumn> columns) { 
			// Only the first maxDepth columns are used, and the list must have at least that many.
			// Example: indices 1,4,7 with depth 3 go root[1] → [4] → [7] → tuple.
			int colIdx = columns.get(depth-1).getIndex();
			if(depth < maxDepth) { // new TupleRepository
				TupleRepository next = (TupleRepository) tuples.get(colIdx);
				if ( next == null) {
					next = new TupleRepository(depth+1, maxDepth); //the new TupleRepository contains index of the new column
					tuples.put(colIdx, next);
				}
				return next.getOrStore(columns);
			} else {//add new tuple to the current segment (with no additional index)
				DataSetColumnTuple tuple = (DataSetColumnTuple) tuples.get(colIdx);
				if (tuple == null) {
					tuple = new DataSetColumnTuple(columns);
					tuples.put(colIdx, tuple);
				}
				return tuple;
			}
		}
	}
}
