/*
 * Collects discovered primary-key/foreign-key relationships and keeps a selection status on each
 * one. addPKFKRelationship stores each relation in a sorted set, indexes it by the data set and
 * column tuple of its primary key, records its foreign-key tuple, and then derives an initial
 * status from the keys declared on the two data sets. The select and unselect overloads let a
 * caller pin or release a single relation or a whole primary key, excluding competing relations
 * between the same data sets. The unselect overloads then recompute recommendations through
 * calculateBest. Statuses live in each relation's statistics object, which
 * getBestPKFKRelationships and toString read back.
 */
package com.ibm.infosphere.relationships;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.ibm.infosphere.relationships.PKFKRelationshipStatistics.SelectionStatus;

/**
 * A set of relationships discovered in a set of data sets. 
 * 
 */

public class RelationshipAnalysisResult implements Serializable {

	
	/** Serial version */
	private static final long serialVersionUID = 1851211411218519L;

	private double pkFKConfidenceThreshold;
	private Set<PKFKRelationship> relations;

	/**
	 * Index from a primary key's data set to each key tuple in that set, and then to the relations
	 * using that tuple; the status logic walks it to find every relation between a given pair of
	 * data sets.
	 */
	Map<DataSetMetaData, Map<DataSetColumnTuple, Set<PKFKRelationship>>> primaryKeyMapping;
	/**
	 * Every tuple used as a foreign key; calculateBest never picks one of these as a data set's
	 * best primary key.
	 */
	Set<DataSetColumnTuple> foreignKeys;
	
	/**
	 * Create an empty series of relations for a given confidence level
	 * @param threshold The confidence threshold
	 */
	public RelationshipAnalysisResult (double threshold) {
		this.pkFKConfidenceThreshold = threshold;
		// A TreeSet with no comparator orders relations by their own compareTo, so a relation that
		// compares equal to one already present is not added again.
		this.relations = new TreeSet<PKFKRelationship>();
		this.primaryKeyMapping = new HashMap<DataSetMetaData, Map<DataSetColumnTuple, Set<PKFKRelationship>>>();
		this.foreignKeys = new HashSet<DataSetColumnTuple>();
	}
	
	/**
	 * Adds a PK/FK relation to the list
	 * @param relation a pk/fk relation
	 */
	public void addPKFKRelationship (PKFKRelationship relation) { 
		this.relations.add(relation);
		DataSetColumnTuple pk = relation.getPrimaryKey();
		DataSetMetaData dataSet = pk.getDataSet();
		if (! this.primaryKeyMapping.containsKey(dataSet)) {
			this.primaryKeyMapping.put(dataSet, 
					new HashMap<DataSetColumnTuple, Set<PKFKRelationship>>());
		}
		Map<DataSetColumnTuple, Set<PKFKRelationship>> tableMap = this.primaryKeyMapping.get(dataSet);
		if (! tableMap.containsKey(pk)) {
			tableMap.put(pk, new TreeSet<PKFKRelationship>());
		}
		tableMap.get(pk).add(relation);
		this.foreignKeys.add(relation.getForeignKey());
		
		// Must run after indexing, because setStatus reads this relation's own entry in
		// primaryKeyMapping to count the relations of its key.
		setStatus(relation);
	}
	
	/**
	 * Get a set of all PK-FK relations
	 * @return the set of all relations
	 */
	public Set<PKFKRelationship> getPKFKRelationships () {
		// Returns the live set, so any change a caller makes here alters this result.
		return this.relations;
	}

	/**
	 * Builds a fresh set on each call; statuses other than SELECTED and RECOMMENDED fall through
	 * the switch and are skipped.
	 */
	public Set<PKFKRelationship> getBestPKFKRelationships () {
		
		Set<PKFKRelationship> bestRels = new TreeSet<PKFKRelationship>();
		
		for (PKFKRelationship relation : this.relations) {
			switch (relation.getStatistics().getStatus()) {
				case SELECTED :
				case RECOMMENDED :
					bestRels.add(relation);
			}
		}
		
		return bestRels;
	}
	
	/**
	 * Every relation from pkDS to fkDS, whatever its key tuple, becomes EXCLUDED except the input,
	 * which becomes SELECTED.
	 */
	public void select (PKFKRelationship inputRelation) {
		DataSetColumnTuple pk = inputRelation.getPrimaryKey();
		DataSetMetaData pkDS = pk.getDataSet();
		DataSetColumnTuple fk = inputRelation.getForeignKey();
		DataSetMetaData fkDS = fk.getDataSet();

		if (this.primaryKeyMapping.containsKey(pkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(pkDS).keySet()) {
				for (PKFKRelationship relation : this.primaryKeyMapping.get(pkDS).get(tuple)) {
					// Data sets and relations are compared by reference, so the input must use the
					// same instances that were added.
					if (relation.getForeignKey().getDataSet() == fkDS) {
						relation.getStatistics().setStatus(
								relation == inputRelation ? SelectionStatus.SELECTED : SelectionStatus.EXCLUDED);
					}
				}
			}
		}

		// Relations in the reverse direction are excluded too, so a pair of data sets ends with
		// one chosen direction.
		if (this.primaryKeyMapping.containsKey(fkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(fkDS).keySet()) {
				for (PKFKRelationship relation : this.primaryKeyMapping.get(fkDS).get(tuple)) {
					if (relation.getForeignKey().getDataSet() == pkDS) {
						relation.getStatistics().setStatus(SelectionStatus.EXCLUDED);
					}
				}
			}
		}
	}
	
	public void unselect (PKFKRelationship inputRelation) {
		
		// Only a SELECTED relation is released; any other status leaves everything unchanged.
		if (inputRelation.getStatistics().getStatus() != SelectionStatus.SELECTED) {
			return;
		}
		
		DataSetColumnTuple pk = inputRelation.getPrimaryKey();
		DataSetMetaData pkDS = pk.getDataSet();
		DataSetColumnTuple fk = inputRelation.getForeignKey();
		DataSetMetaData fkDS = fk.getDataSet();

		if (this.primaryKeyMapping.containsKey(pkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(pkDS).keySet()) {
				for (PKFKRelationship relation : this.primaryKeyMapping.get(pkDS).get(tuple)) {
					if (relation.getForeignKey().getDataSet() == fkDS) {
						relation.getStatistics().setStatus(SelectionStatus.CANDIDATE);
					}
				}
			}
		}

		if (this.primaryKeyMapping.containsKey(fkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(fkDS).keySet()) {
				for (PKFKRelationship relation : this.primaryKeyMapping.get(fkDS).get(tuple)) {
					if (relation.getForeignKey().getDataSet() == pkDS) {
						relation.getStatistics().setStatus(SelectionStatus.CANDIDATE);
					}
				}
			}
		}
		
		// The status of both data sets is rebuilt from the remaining candidates after the pair is
		// reset.
		calculateBest(pkDS);
		calculateBest(fkDS);
	}
	
	public void select (DataSetColumnTuple selectedPK) {
		DataSetMetaData pkDS = selectedPK.getDataSet();
		
		if (this.primaryKeyMapping.containsKey(pkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(pkDS).keySet()) {
				// Tuples are matched by reference, so only the stored tuple instance counts as
				// selected; every other key of the same data set is excluded.
				SelectionStatus status = (tuple == selectedPK) ? SelectionStatus.SELECTED : SelectionStatus.EXCLUDED;
				for (PKFKRelationship relation : this.primaryKeyMapping.get(pkDS).get(tuple)) {
					relation.getStatistics().setStatus(status);
				}
			}
		}
	}
	
	/**
	 * Unlike unselect of a relation, this resets the data set unconditionally before recomputing
	 * its best key.
	 */
	public void unselect (DataSetColumnTuple selectedPK) {
		DataSetMetaData pkDS = selectedPK.getDataSet();
		
		if (this.primaryKeyMapping.containsKey(pkDS)) {
			for (DataSetColumnTuple tuple : this.primaryKeyMapping.get(pkDS).keySet()) {
				for (PKFKRelationship relation : this.primaryKeyMapping.get(pkDS).get(tuple)) {
					relation.getStatistics().setStatus(SelectionStatus.CANDIDATE);
				}
			}
		}
		
		calculateBest(pkDS);
	}
	
	/**
	 * Derives the initial status of a new relation from the keys declared on its data sets
	 */
	private void setStatus (PKFKRelationship relation) {
		
		DataSetColumnTuple pk = relation.getPrimaryKey();
		DataSetMetaData pkDS = pk.getDataSet();
		DataSetColumnTuple fk = relation.getForeignKey();
		DataSetMetaData fkDS = fk.getDataSet();
		// The first branch handles a foreign key declared from fkDS to pkDS: the relation is
		// SELECTED only if its columns match that declaration in order and its key matches pkDS's
		// declared primary key. For example, declared [a,b] with relation foreign key [a,b] but no
		// declared primary key gives EXCLUDED.
		List<DataSetColumn> selectedFKCols = fkDS.getForeignKey(pkDS.getRID());
		
		if (selectedFKCols != null) {
			boolean selected = (selectedFKCols.size() == fk.getColumns().size());
			for (int i=0; selected && i<fk.getColumns().size(); i++) {
				if (! selectedFKCols.get(i).equals(fk.getColumns().get(i))) {
					selected = false;
				}
			}
			
			if (selected) {
				List<DataSetColumn> selectedPKCols = pkDS.getPrimaryKey();
				if (selectedPKCols == null || selectedPKCols.size() != pk.getColumns().size()) {
					selected = false;
				}
				for (int i=0; selected && i<pk.getColumns().size(); i++) {
					if (! selectedPKCols.get(i).equals(pk.getColumns().get(i))) {
						selected = false;
					}
				}
			}
			
			relation.getStatistics().setStatus(selected ? SelectionStatus.SELECTED : SelectionStatus.EXCLUDED);
			return;
		}
		
		// With no declared foreign key but a declared primary key, the relation is recommended
		// when its key matches that primary key and its foreign-key tuple is not itself a key of
		// fkDS.
		List<DataSetColumn> selectedPKCols = pkDS.getPrimaryKey();
		if (selectedPKCols != null) {
			boolean recommended = (selectedPKCols.size() == pk.getColumns().size());
			for (int i=0; recommended && i<pk.getColumns().size(); i++) {
				if (! selectedPKCols.get(i).equals(pk.getColumns().get(i))) {
					recommended = false;
				}
			}
			
			if (recommended) {
				selectedFKCols = fkDS.getPrimaryKey();
				if (selectedFKCols != null) {
					boolean fkAsPK = (selectedFKCols.size() == fk.getColumns().size());
					for (int i=0; fkAsPK && i<fk.getColumns().size(); i++) {
						if (! selectedFKCols.get(i).equals(fk.getColumns().get(i))) {
							fkAsPK = false;
						}
					}
					recommended = ! fkAsPK;
				}
				else {
					// With no declared key on fkDS, the foreign-key tuple counts as a key there if
					// it is indexed as a primary key of fkDS.
					recommended = (!this.primaryKeyMapping.containsKey(fkDS))
							|| (! this.primaryKeyMapping.get(fkDS).containsKey(fk));
				}
			}
			
			// Ties with other recommended relations from the same key into fkDS are settled by
			// higher confidence, then more relations, then the smaller foreign key by compareTo.
			// For example, 0.9 against 0.8 demotes the other relation to CANDIDATE; losing ends
			// the loop.
			if (recommended) {
				double conf = relation.getStatistics().getConfidence();
				long card = this.primaryKeyMapping.get(pkDS).get(pk).size();
				for (PKFKRelationship otherrel : this.primaryKeyMapping.get(pkDS).get(pk)) {
					if (! relation.equals(otherrel) 
							&& otherrel.getForeignKey().getDataSet().equals(fkDS)
							&& otherrel.getStatistics().getStatus() == SelectionStatus.RECOMMENDED) {
						double otherconf = otherrel.getStatistics().getConfidence();
						long othercard = this.primaryKeyMapping.get(otherrel.getPrimaryKey().getDataSet())
								.get(otherrel.getPrimaryKey()).size();
						if (conf > otherconf
								|| (conf == otherconf && card > othercard)
								|| (conf == otherconf && card == othercard && fk.compareTo(otherrel.getForeignKey()) < 0)) {
							otherrel.getStatistics().setStatus(SelectionStatus.CANDIDATE);
						}
						else {
							recommended = false;
							break;
						}
					}
				}
			}
			
			relation.getStatistics().setStatus(recommended ? SelectionStatus.RECOMMENDED : SelectionStatus.CANDIDATE);
			return;
		}
		
		// Reached only when neither key is declared, so both data sets are recomputed from
		// scratch.
		calculateBest(pkDS);
		calculateBest(fkDS);
	}
	
	/**
	 * Resets all relations of a data set to candidates, then recommends those of its best primary key
	 */
	private void calculateBest (DataSetMetaData dataSet) {
		
		DataSetColumnTuple bestpk = null;
		double bestConfidence = 0;
		long bestpkCard = 0;
		
		// A data set that is never on the primary-key side has nothing to recompute.
		if (! this.primaryKeyMapping.containsKey(dataSet)) {
			return;
		}
		
		for (DataSetColumnTuple pk : this.primaryKeyMapping.get(dataSet).keySet()) {
			for (PKFKRelationship relation : this.primaryKeyMapping.get(dataSet).get(pk)) {
				relation.getStatistics().setStatus(SelectionStatus.CANDIDATE);
			}
			
			if (! this.foreignKeys.contains(pk)) {
				Set<PKFKRelationship> colrels = this.primaryKeyMapping.get(dataSet).get(pk);

				// The confidence of a tuple is taken from the first relation in its sorted set;
				// the set is never empty, since it is created only when a relation is added.
				double conf = colrels.iterator().next().getStatistics().getConfidence();
				long card = colrels.size();
				
				// A higher confidence wins, and a tie goes to the tuple with more relations. For
				// example, tuple A at 0.9 with 2 relations loses to tuple B at 0.9 with 3. A full
				// tie keeps the tuple met first in HashMap order.
				if (conf > bestConfidence || (conf == bestConfidence && card > bestpkCard)) {
					bestpk = pk;
					bestConfidence = conf;
					bestpkCard = card;
				}
			}
		}
		
		if (bestpk != null) {
			// For the best key, the relation with the highest confidence into each foreign-key
			// data set becomes RECOMMENDED. Equal confidences both stay recommended, because only
			// a strictly higher one demotes the earlier relation. For example, 0.7 then 0.9 leaves
			// the first relation as CANDIDATE.
			Map<DataSetMetaData, PKFKRelationship> bestRelations = new HashMap<DataSetMetaData, PKFKRelationship>();
			
			for (PKFKRelationship relation : this.primaryKeyMapping.get(dataSet).get(bestpk)) {
				DataSetColumnTuple fk = relation.getForeignKey();
				DataSetMetaData fkDS = fk.getDataSet();
				
				if (bestRelations.containsKey(fkDS)) {
					double conf = relation.getStatistics().getConfidence();
					double bestConf = bestRelations.get(fkDS).getStatistics().getConfidence();
					if (conf > bestConf) {
						bestRelations.get(fkDS).getStatistics().setStatus(SelectionStatus.CANDIDATE);
					}
					if (conf >= bestConf) {
						relation.getStatistics().setStatus(SelectionStatus.RECOMMENDED);
						bestRelations.put(fkDS, relation);
					}
				}
				else {
					relation.getStatistics().setStatus(SelectionStatus.RECOMMENDED);
					bestRelations.put(fkDS, relation);
				}
			}
		}
		
	}
	
	
	@Override
	public String toString() {
		
		int recommended = 0;
		// A histogram of primary-key column counts indexed by count minus one, which assumes each
		// key has between 1 and 64 columns.
		long[] numRelations = new long[64];
		for (int i=0; i<numRelations.length; i++) {
			numRelations[i] = 0L;
		}
		int maxSize = 0;
		
		for (PKFKRelationship relation : this.relations) {
			switch (relation.getStatistics().getStatus()) {
				case SELECTED:
				case RECOMMENDED:
					recommended++;
			}
			int size = relation.getPrimaryKey().getColumns().size();
			if (size > maxSize) maxSize = size;
			numRelations[size-1]++;
		}

		String res = "{";
		// The plural appears only above one, so an empty result reads "0 PK-FK relation".
		res += this.relations.size() + " PK-FK relation" + (this.relations.size() > 1 ? "s" : "");
		res += ", " + recommended + " recommended";
		// Prints every slot up to the widest key, including zero counts. For example, key sizes 1,
		// 1 and 2 give "{3 PK-FK relations, 1 recommended, 2*[1 column], 1*[2 columns]}" when one
		// relation is recommended.
		for  (int i=0; i<maxSize; i++) {
			res += ", " + numRelations[i] + "*[" + (i+1) + " column" + (i > 0 ? "s]" : "]");
		}
		res += "}";
		
		return res;
	}

}
