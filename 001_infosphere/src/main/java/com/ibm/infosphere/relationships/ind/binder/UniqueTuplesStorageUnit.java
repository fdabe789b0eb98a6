package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.columnanalysis.JSONSerializable;
import com.ibm.infosphere.relationships.DataSetColumnTuple;
import com.ibm.infosphere.relationships.PrimaryKeyAnalyzer;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public class UniqueTuplesStorageUnit extends StorageUnit implements JSONSerializable {
	private static final long serialVersionUID = 314202114917215L;
	/**
	 * Largest allowed count of non-unique rows, total minus unique, before a tuple is dropped.
	 */
	private long maxNonUnique;
	
	public UniqueTuplesStorageUnit(long max) {
		super(1, new PersistBucketToDisk());
		maxNonUnique = max;
	}

	@Override
	public void loadDataSet(int ID, int passNumber, DataSetReader dataSetReader, Set<DataSetColumnTuple> tuplesToLoad) throws IOException{
		Partition partition0 = partitions.get(0);
		
		long t0, t1, t2;
		//Start reading the dataset
		t0 = System.currentTimeMillis();
		boolean open = dataSetReader.start(null, false);
		
		if(!open){
			
			throw new InvalidParameterException("PrimaryKeyAnalyzer.loadDataSet: the dataSet "+ dataSetReader.getMetaData() + " cannot be read with the given reader");
		} 
		
		// TupleStatistics keeps default equality, so each tuple gets its own entry; iteration
		// order is unspecified.
		Set<TupleStatistics> tuplesStats = new HashSet<TupleStatistics>(tuplesToLoad.size());
		for (DataSetColumnTuple tuple: tuplesToLoad){
			tuplesStats.add(new TupleStatistics(tuple));
		}
		
		DataSetReader.Record row = null;
		long nbRows=0;
		
		try {
		while((row = dataSetReader.next()) != null){
			nbRows++;
			long numTuplesAlive = 0; 
			//add all the values in the assigned partition
			for (TupleStatistics tupleStats: tuplesStats){
				tupleStats.addValue(row, partition0);
				if (tupleStats.isValid()) numTuplesAlive++;
			}
			// Every tuple has passed the threshold, and the non-unique count never falls, so none
			// can recover. With no tuples to load this stops after the first row.
			if (numTuplesAlive == 0) { //Not necessary to continue
				break;
			}
			checkMemory(ID, tuplesToLoad, -1, nbRows);
		}
		} finally {
			dataSetReader.close();
		}
		t1 = System.currentTimeMillis(); //Checkpoint for load time gathering

		boolean omitNonunique;
		
		for (TupleStatistics tupleStats: tuplesStats){
			if (tupleStats.isValid()){
				// A bucket flushed during loading holds only part of its values in memory; the
				// rest is pushed to storage before the statistics are completed.
				if (partition0.isInMemory(tupleStats.tuple)){
					omitNonunique=false;  
					super.completeStatistics(ID, nbRows, tupleStats.tuple, omitNonunique);
				} else {
					partition0.unloadAndClear(persistentStorage, tupleStats.tuple);
					omitNonunique=true; //not all values have been loaded
					super.completeStatistics(ID, nbRows, tupleStats.tuple, omitNonunique);
				}
			}
		}
		super.deleteAll();
		t2 = System.currentTimeMillis(); //Checkpoint for load time gathering
		
		PrimaryKeyAnalyzer.LOGGER.info("SU"+ID+" Pass "+passNumber+" loaded data set "+dataSetReader.getMetaData().getName() + " in "+(t2-t0)+" ms: "+nbRows+" rows and "+tuplesToLoad.size()+" column tuples"
		+"\n(read into memory: "+(t1-t0)+" ms, complete stats: "+(t2-t1)+" ms)");
	
	}
	
	/** TupleStatistics class for calculation of uniqueness for a given DataSetColumnTuple.
	 * In this implementation of the TupleStatistics class, tuples are excluded if the total number of non-unique values exceeds a threshold. 
	 *
	 */
	private class TupleStatistics {
		private DataSetColumnTuple tuple;
		private long totalValues;
		private long uniqueValues;
 		
		public TupleStatistics (DataSetColumnTuple tuple){
			this.tuple = tuple;
			this.uniqueValues = 0;
			this.totalValues = 0;
		}
		
		public void addValue(DataSetReader.Record row, Partition partition0) {
			// Each row raises total by 1 and unique by at most 1, so the non-unique count never
			// decreases and an invalid tuple stays invalid.
			if (!this.isValid()) return; // Stop calculating statistics for this tuple 
			// Counted before the null and empty checks, so null and empty values count as
			// non-unique.
			totalValues++;
			Object value = tuple.calculateValue(row.getValues(),null);
			if (value == null) return;
			if (value instanceof String && ((String) value).isEmpty()) return;
			
			long freq = partition0.addValue(tuple, value, 1);
			// Example: a, b, a, a gives unique 1, 2, 1, 1 with total 4, so 3 non-unique.
			// Frequencies come from the bucket, so after a flush a repeated value reads 1 again
			// and counts as unique.
			if(freq == 1) uniqueValues++;
			else if(freq == 2) uniqueValues--;
		}
		
		/**Checks that the number of non unique values for this tuple does not exceed the threshold
		 * @return true if the number of non unique values is at most maxNonUnique
		 */
		public boolean isValid(){
			if (totalValues-uniqueValues <= maxNonUnique)
				return true;
			else 
				return false;
		}

		@Override
		public String toString() {
			return tuple.toString() + " " + totalValues + "-" + uniqueValues+" => isValid("+maxNonUnique+")="+isValid();
		}
	}
}
