package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.relationships.DataSetColumnTuple;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A data structure to store buckets for a set of columns
 * This data structure is NOT thread-safe
 *
 */
public class Partition implements Serializable{
	private static final long serialVersionUID = 161182092091514L;

	/**
	 * One bucket per column tuple, created on the first addValue or by addBucket.
	 */
	private Map<DataSetColumnTuple, Bucket> buckets;
	private int partitionNumber;
	
	public Partition(int partitionNumber){
		this.buckets = new HashMap<DataSetColumnTuple, Bucket>();
		this.partitionNumber = partitionNumber;
	}
	
	public int getPartitionNumber(){
		return partitionNumber;
	}
	
	public Set<DataSetColumnTuple> getColumns(){
		return buckets.keySet();
	}
	
	public long addValue(DataSetColumnTuple col, Object value, long frequency){
		Bucket bucket = buckets.get(col);
		if(bucket == null){
			bucket = new Bucket();
			buckets.put(col, bucket);
		}
		return bucket.addValue(value, frequency);
	}
	
	/**
	 * Registers a bucket known only by its stored size; its values must be brought in with load
	 * before use.
	 */
	protected void addBucket(DataSetColumnTuple col, long size){
		Bucket bucket = new Bucket(size);
		buckets.put(col, bucket);
	}
	
	/**
	 * A column with no bucket counts as in memory.
	 */
	public boolean isInMemory(DataSetColumnTuple col){
		Bucket bucket = buckets.get(col);
		if (bucket != null && !bucket.isInMemory()) 
			return false;
		else 
			return true;
	}
	
	public void unloadAndClear(PersistBucket persistentStorage, Set<DataSetColumnTuple> currentDataSetColumns) throws IOException{
		for (DataSetColumnTuple col: currentDataSetColumns){
			unloadAndClear(persistentStorage, col);
		}
	}
	
	/** Extract the in-memory bucket information and serialize the bucket to persistent storage, deallocating unused memory.
	 * This method relies on the Bucket quick method clearValues().
	 */
	protected void unloadAndClear(PersistBucket persistentStorage, DataSetColumnTuple col) throws IOException {
		Bucket bucket = buckets.get(col);
		if (bucket != null) {
			bucket.backupAndClear(this, col, persistentStorage);
		}
	}

	/** Load back into memory a serialized bucket
	 * @param col
	 * @return false if the column does not exist
	 * @throws IOException
	 */
	public boolean load(PersistBucket persistentStorage, DataSetColumnTuple col) throws IOException{
		Bucket bucket = buckets.get(col);
		if (bucket != null) {
			// Throws IllegalStateException when the bucket was never backed up.
			bucket.restore(this, col, persistentStorage);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the bucket's live map, or null when the column has no bucket.
	 */
	public Map<Object, Long> getColumnValues(DataSetColumnTuple col){
		Bucket bucket = buckets.get(col);
		if (bucket != null){
			return bucket.getValuesWithFrequencies();
		}
		return null;
	}
	
	public void clear(DataSetColumnTuple col) throws IOException{
		Bucket bucket = buckets.get(col);
		if (bucket != null) {
			// Drops in-memory values only; storage and the size estimate are kept.
			bucket.clearValues();
		}
	}

	public void delete (PersistBucket persistentStorage, Set<DataSetColumnTuple> colset) throws IOException{
		for (DataSetColumnTuple col: colset){
			delete(persistentStorage, col);
		}
	}
	
	public void deleteNotIn (PersistBucket persistentStorage, Set<DataSetColumnTuple> colset) throws IOException{
		// Gathered first because delete removes keys from buckets while its keySet would still be
		// iterated. A null colset deletes every bucket.
		Set<DataSetColumnTuple> colsetToDelete = new HashSet<DataSetColumnTuple>(); 
		for (DataSetColumnTuple col: buckets.keySet()){
			if (colset == null || !colset.contains(col))
				colsetToDelete.add(col);
		}
		if (colsetToDelete.size() > 0)
			delete(persistentStorage, colsetToDelete);
	}
	
	/** Free both the memory and the persistent storage used by the bucket */
	protected void delete(PersistBucket persistentStorage, DataSetColumnTuple col) throws IOException{
		Bucket bucket = buckets.get(col);
		if (bucket != null) {
			// Clearing before free makes free reset dataSize to 0.
			bucket.clearValues();
			bucket.free(this, col, persistentStorage);
			buckets.remove(col);
		}
	}
	
	public long getSize(Set<DataSetColumnTuple> activeColumns){
		long size = 0;
		// A null set sums every bucket. The total counts flushed data too, not only what is in
		// memory.
		for (DataSetColumnTuple col: activeColumns != null ? activeColumns: buckets.keySet()){
			size += getSize(col);
		}
		return size;
	}
	
	public long getSize(DataSetColumnTuple attribute){
		Bucket bucket = buckets.get(attribute);
		if (bucket != null) return bucket.getDataSize();
		return 0;
	}
	
	public long getSizeInMemory(DataSetColumnTuple attribute){
		Bucket bucket = buckets.get(attribute);
		if (bucket != null) return bucket.getDataSizeInMemory();
		return 0;
	}
	
	public int getNumberOfColumnsWithoutValues(Set<DataSetColumnTuple> activeColumns){
		int nbEmptyBuckets = 0;
		// activeColumns must not be null. A column without a bucket counts as empty.
		for (DataSetColumnTuple col: activeColumns){
			Bucket bucket = buckets.get(col);
			if (bucket == null || bucket.getDataSize() == 0) {
				nbEmptyBuckets += 1;
			}
		}
		return nbEmptyBuckets;
	}
	
	/**
	 * Adds all the content of the other partition.
	 * The other partition must have the same index. 
	 * The two partition must not have tuples in common. If that is the case, an exception will be triggered. 
	 * Once the operation is completed, the other partition will still be usable, but its buckets will be empty.
	 * 
	 * @param otherPart a Partition to merge with this partition instance.
	 */
	public void merge(Partition otherPart){
		if (otherPart.partitionNumber != this.partitionNumber)
			throw new InvalidParameterException("Partition.merge: the given partition cannot be merged because it has index "+otherPart.partitionNumber+" instead of the expected "+this.partitionNumber);
		for (Map.Entry<DataSetColumnTuple, Bucket> otherEntry: otherPart.buckets.entrySet()){
			DataSetColumnTuple otherTuple = otherEntry.getKey();
			Bucket otherBucket = otherEntry.getValue();
			// On a duplicate tuple the exception comes mid-loop: earlier buckets are already here,
			// and otherPart keeps all of its own because the clear below is not reached.
			if (!buckets.containsKey(otherTuple))
				buckets.put(otherTuple, otherBucket); //Note: this does not make a copy, simply makes the otherBucket reachable through this partition
			else
				throw new InvalidParameterException("Partition.merge: the given partition cannot be merged because it contains tuple "+otherTuple+" that already exists.");
		}
		// The buckets are shared, not copied, so otherPart must not keep using them.
		otherPart.buckets.clear();
	}
	
	protected JSONArtifact toJSON(PersistBucket persistentStorage, DataSetColumnTuple attribute) throws JSONException{
		Bucket bucket = buckets.get(attribute);
		if (bucket != null) 
			return persistentStorage.toJSON(this, attribute, bucket);
		// A column without a bucket serializes as an empty object.
		return new JSONObject();
	}
	
	protected void fromJSON(PersistBucket persistentStorage, DataSetColumnTuple attribute, JSONArtifact json) throws JSONException{
		Bucket bucket = buckets.get(attribute);
		// Ignored when the column has no bucket, so the bucket must exist, for example through
		// addBucket, before this call.
		if (bucket != null) 
			persistentStorage.fromJSON(this, attribute, bucket, json);
	}
}
