package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.relationships.DataSetColumnTuple;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*****
 * A data structure to store the unique values for a given column
 * This data structure is NOT thread-safe
 *
 */
public class Bucket implements Serializable{
	private static final long serialVersionUID = 1L;

	private Map<Object, Long> values;
	/**
	 * Estimated bytes of every unique value added over the bucket's life, including values since
	 * flushed to storage; clearing never lowers it.
	 */
	private long dataSize;
	/**
	 * Value of dataSize at the last clear; zero means everything counted is in memory. dataSize
	 * minus this gives the size added since that clear.
	 */
	private long dataSizeSinceLastFlush;
	
	public Bucket(){
		this.values = new HashMap<Object, Long>();
		this.dataSize = 0;
		this.dataSizeSinceLastFlush = 0;
	}
	
	/**
	 * Describes a bucket whose data of the given size lives only in storage: nothing is in memory,
	 * and isInMemory is false unless size is 0.
	 */
	protected Bucket(long size){
		this.values = new HashMap<Object, Long>();
		this.dataSize = size;
		this.dataSizeSinceLastFlush = size;
	}
	
	/******
	 * Adds a value to this Bucket
	 * @param value The value to be added
	 * @param frequency The number of occurrences of this value in the data set being analyzed
	 * @return the current frequency of this value after adding it
	 */
	public long addValue(Object value, long frequency){
		Long freq = values.get(value);
		// Only a value absent from the map adds to dataSize; a value added again after clearValues
		// counts as new once more.
		if(freq == null){
			values.put(value,frequency);
			this.dataSize += estimateSizeOfValue(value);
			freq = frequency;
		}
		else{
			freq = freq + frequency;
			values.put(value,freq);
		}
		return freq;
	}
	
	/**
	 * Estimates the amount of memory used by the given value.
	 * The estimate is based on the length of the value's string representation and might underestimate the real usage.
	 * 
	 * @param value the object for which the memory usage needs to be estimated.
	 * @return an estimate of the number of bytes used by the given value.
	 */
	public static long estimateSizeOfValue(Object value) {
		//result: rough estimates
		if (value == null) {
			return 0;
		} else {
			long valueSize;
			long charSizeInBytes = 2;
			int overhead = 24;
			int arrayOverheadInBytes = 8;
			int charOverheadInBytes = 64; 
			// Example: "abc" gives 64 + 2*3 = 70, 70/8 = 8 by integer division, 8*(1+8) = 72, plus
			// 24 = 96; the 40 added below makes 136.
			valueSize = overhead + arrayOverheadInBytes * (1 + (charOverheadInBytes + charSizeInBytes * value.toString().length()) / arrayOverheadInBytes); 
			int elementOverheadInBytes = 40;
			return elementOverheadInBytes + valueSize;
		}
	}
	
	/******
	 * Get the set of unique values for this bucket
	 * @return the set of unique values for this bucket
	 */
	public Set<Object> getValues(){
		return values.keySet();
	}
	
	/******
	 * Get the set of unique values with their frequencies for this bucket
	 * @return the unique values with their frequencies for this bucket
	 */
	public Map<Object, Long> getValuesWithFrequencies(){
		// Returns the live map, not a copy: changes made through it change the bucket without
		// updating dataSize.
		return values;
	}
	
	/** Sets the values with their frequencies for this bucket
	 * Allows setting the map at once, without calling addValue many times
	 * @param newValues the unique values with their frequencies for this bucket
	 */
	public void setValuesWithFrequencies(Map<Object, Long> newValues){
		// The map is used as given; dataSize and the flush mark stay unchanged.
		this.values = newValues;
	}
	
	/******
	 * Get the frequencies for a given value in this bucket
	 * @param value the value of interest
	 * @return the number of occurrences of this value in the dataSet that has been analyzed and added
	 */
	public Long getValueFrequency(Object value){
		return values.get(value);
	}
	
	/*****
	 * Clears the values kept in memory by this bucket
	 * The bucket's data size is not affected: at this point subsequent calls to restore have to be performed to be able to access the values.
	 * 
	 * This method performs quickly, without freeing the memory at this point. 
	 * NOTE: The freed memory will be reclaimed by the Garbage Collector at a later time, asynchronously.
	 * 
	 */
	public void clearValues(){
		this.values = new HashMap<Object, Long>();	//JVM may not free the memory of the previous object at this point
		// Marks all counted data as flushed, so getDataSizeInMemory becomes 0 and isInMemory turns
		// false unless dataSize is 0.
		this.dataSizeSinceLastFlush = dataSize;
	}
	
	/**
	 * @return the dataSize
	 */
	public long getDataSize() {
		return dataSize;
	}
	
	/**
	 * Estimates the size of the data stored in the bucket that has been recently loaded
	 * @return the dataSize
	 */
	public long getDataSizeInMemory() {
		return dataSize - dataSizeSinceLastFlush;
	}

	/**
	 * Backup the bucket while keeping the values in memory.
	 * 
	 * @throws IOException if there is an error writing the bucket.
	 */
	public void backup(Partition partition, DataSetColumnTuple tuple, PersistBucket persistentStorage) throws IOException{
		persistentStorage.backup(partition, tuple, this);
	}
	
	/**
	 * Back up the bucket and then clear the values from memory.
	 * This call is equivalent to backup(), then clearValues(). 
	 */
	public void backupAndClear(Partition partition, DataSetColumnTuple tuple, PersistBucket persistentStorage) throws IOException{
		backup(partition, tuple, persistentStorage);
		clearValues();
	}

	/**
	 * Restore bucket from persistent storage.
	 * Always clears the original in-memory values before restoring.
	 * Always use backup to save the contents of this Bucket before calling restore.
	 * The bucket's data size remains the same.
	 * 
	 * @throws IOException if there is an error reading the bucket.
	 */
	public void restore(Partition partition, DataSetColumnTuple tuple, PersistBucket persistentStorage) throws IOException {
		clearValues();
		// The restored map combines all backups and becomes the bucket's map; zeroing the mark
		// makes the bucket count as fully in memory again.
		values = persistentStorage.restore(partition, tuple, this);
		this.dataSizeSinceLastFlush = 0;
	}

	
	/**
	 * Frees any temporary memory and disk used by this bucket.
	 * This operation deletes any intermediate files that contain a serialized version of the bucket.
	 * 
	 * @throws IOException 
	 */
	public void free(Partition partition, DataSetColumnTuple tuple, PersistBucket persistentStorage) throws IOException {
		persistentStorage.free(partition, tuple, this);
		// Keeps only the size added since the last clear; Partition.delete clears first, so there
		// dataSize becomes 0.
		this.dataSize = getDataSizeInMemory();
		this.dataSizeSinceLastFlush = 0;
	}
	
	public boolean isInMemory(){
		if (this.dataSizeSinceLastFlush == 0L) return true;
		else return false;
	}

}
