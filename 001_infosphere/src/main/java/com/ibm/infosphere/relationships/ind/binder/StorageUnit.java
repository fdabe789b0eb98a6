package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.JSONSerializable;
import com.ibm.infosphere.relationships.DataSetColumn;
import com.ibm.infosphere.relationships.DataSetColumnTuple;
import com.ibm.infosphere.relationships.DataSetMetaData;
import com.ibm.infosphere.relationships.RelationshipAnalyzer;
import com.ibm.infosphere.relationships.readers.DataSetReader;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Stores the values of column tuples in hash partitions, together with their frequencies. A bucket
 * can be written to persistent storage and read back later.
 */
public class StorageUnit implements JSONSerializable {

	private static final long serialVersionUID = 192015182114920L;

	/** 
	 * The partitions holding the buckets of the column tuples.
	 */
	protected List<Partition> partitions;

	/** 
	 * The persistent storage used for buckets written out of memory.
	 */
	protected PersistBucket persistentStorage;

	/**
	 * Constructor
	 * @param numberOfPartitions the number of partitions in this storage unit
	 * @param persistBucket implements persistent storage
	 */
	public StorageUnit(int numberOfPartitions, PersistBucket persistBucket) {
		// Partition numbers equal their list index; addValue and fromJSON index the list by
		// partition number.
		partitions = new ArrayList<>(numberOfPartitions);
		for (int i = 0; i < numberOfPartitions; i++) {
			partitions.add(new Partition(i));
		}
		persistentStorage = persistBucket;
	}
	
	/**
	 * Iterator over all partitions, possibly splitting them into subpartitions if they are too large.
	 * It also re-partitions the values of column tuples which are already on disk before returning the subpartitions.
	 */
	public class PartitionIterator implements Iterator<Partition> {
		
		/**
		 * Starts at -1 so that the first call to next() moves to index 0.
		 */
		private int part = -1;
		private int subpart;
		private List<Partition> sortedPartitions;
		private List<Partition> subpartitions;
		private Set<DataSetColumnTuple> activeColumns;
				
		/**
		 * Constructor
		 * @param activeColumns the column tuples to check in a partition
		 */
		public PartitionIterator(Set<DataSetColumnTuple> activeColumns) {
			this.activeColumns = activeColumns;
			this.sortedPartitions = sortPartitionsByCheckOrder(partitions, activeColumns);
			this.subpart = -1;
			this.subpartitions = null;
		}
		
		@Override
		public boolean hasNext() {
			if ((this.subpartitions != null && this.subpart < this.subpartitions.size() - 1) ||
				 this.part < this.sortedPartitions.size() - 1)
				return true;
			return false;
		}
		
		@Override
		public Partition next() {
			return this.next(this.activeColumns);
		}
		
		/**
		 * Return the next partition of this iterator, splitting it into subpartitions
		 * if the buckets of the active columns do not fit into the available memory.
		 * @param activeColumns the candidates to check in this pass
		 * @return the next partition from this iterator
		 */
		public Partition next(Set<DataSetColumnTuple> activeColumns) {
			// Remaining subpartitions of the current partition are handed out before moving on to
			// the next partition.
			if (this.subpartitions != null && this.subpart < this.subpartitions.size() - 1) {
				this.subpart++;
				return this.subpartitions.get(this.subpart);
			}
			
			else if (this.part < this.sortedPartitions.size() - 1) {
				this.part++;
				Partition partition = this.sortedPartitions.get(this.part);
				long requiredMemory = partition.getSize(activeColumns);
				long availableMemory = getFreeMemory();
				// The 1.5 factor leaves headroom over the raw bucket size. Example: 600 MB
				// required and 400 MB free gives ceil(2.25) = 3 subpartitions. A partition that
				// needs no memory gives 0 and is returned unsplit by the check below.
				int nbSubPartitions = (int)Math.ceil(1.5 * requiredMemory / availableMemory);
				RelationshipAnalyzer.LOGGER.fine("Required memory=" + requiredMemory
						+ " - available memory = " + availableMemory
						+ " - Refine partition " + this.part + " into " + nbSubPartitions + " subpartition(s)");
				if (nbSubPartitions <= 1) {
					this.subpartitions = null;
					this.subpart = -1;
					return partition;
				}
				
				// Map each value to one of the sub-partitions. The sub-partitions are numbered "factor * part + i"
				// where 0<=i<nbSubPartitions and factor is chosen such that the ranges chosen in different partitions
				// of this PartitionIterator do not overlap. Also, this guarantees value.hashCode() mod nbSubPartitions
				// remains valid for comparison of values of other columns which are in the same partition.
				this.subpartitions = new ArrayList<>(nbSubPartitions);
				// Example: with 8 partitions, log10(8) rounds up to 1 and factor is 100, so
				// partition 3 gets subpartitions numbered 300, 301 and so on. Since part is below
				// 10^ceil(log10(size)), the ranges of different parts stay apart while
				// nbSubPartitions is at most factor.
				int factor = (int)Math.pow(10.0, 1.0 + Math.ceil(Math.log10(this.sortedPartitions.size())));
				for (int i=0; i<nbSubPartitions; ++i) {
					Partition sp = new Partition(factor * this.part + i);
					this.subpartitions.add(sp);
				}

				Map<Object, Long> valueFreqs;
				try {
					for (DataSetColumnTuple col : activeColumns) {
						if (partition.load(persistentStorage, col)) {
							valueFreqs = partition.getColumnValues(col);
							for (Object value : valueFreqs.keySet()) {
								// The whole column is loaded once, and each of its values is moved
								// into one of the subpartitions by a second hash step, so that
								// equal values from different column tuples end up in the same
								// subpartition.
								int subPartIndex= (Math.abs(value.hashCode() % (this.sortedPartitions.size() * nbSubPartitions)) - this.part) / this.sortedPartitions.size();
								this.subpartitions.get(subPartIndex).addValue(col, value, valueFreqs.get(value));
							}
							// Every subpartition is written out before the original bucket is
							// deleted, so the column's values are on disk in one place or the
							// other throughout.
							for (Partition sp : subpartitions) {
								// Note: this writes the complete content of this partition to disk
								sp.unloadAndClear(persistentStorage, col);
							}
							// Only column tuples that load() reports as found are moved; the rest
							// stay in the original partition.
							partition.delete(persistentStorage, col);
							Runtime.getRuntime().gc();
						}
					}
				} catch (IOException e) {
					RelationshipAnalyzer.LOGGER.severe(e.getLocalizedMessage());
					// The failure is logged and passed on to the caller as an unchecked exception.
					throw new RuntimeException(e);
				}
				RelationshipAnalyzer.LOGGER.fine("Repartitioning of partition " + this.part + " done");
				this.subpart = 0;
				// Sorted again because the empty-bucket counts are only known once the values have
				// been redistributed.
				this.subpartitions = sortPartitionsByCheckOrder(this.subpartitions, activeColumns);
				return this.subpartitions.get(this.subpart);
			}
			
			else
				return null;
		}
		
		/**
		 * Does nothing and throws nothing.
		 */
		@Override
		public void remove() {
			// Removal is not supported
		}

		/**
		 * Sort partitions returned by this iterator depending on the number of tuples without values
		 * so they are compared in the most efficient order.
		 */
		private <T extends Partition> List<T>
		sortPartitionsByCheckOrder(List<T> partitions, Set<DataSetColumnTuple> activeColumns) {
			List<int[]> partitionIndex2NbOfEmptyBuckets = new ArrayList<int[]>(partitions.size());
			for (int i=0; i<partitions.size(); ++i)
				partitionIndex2NbOfEmptyBuckets.add(new int[] {i, partitions.get(i).getNumberOfColumnsWithoutValues(activeColumns)});
			// Collections.sort is stable, so partitions with equal counts keep their original
			// order.
			Collections.sort(partitionIndex2NbOfEmptyBuckets, new Comparator<int[]>() {
				// Partitions with the fewest column tuples without values come first
				public int compare(int[] o1, int[] o2) {
					return o1[1]-o2[1];
				}
			});
			List<T> sortedPartitions = new ArrayList<T>(partitions.size());
			for (int[] entry : partitionIndex2NbOfEmptyBuckets)
				sortedPartitions.add(partitions.get(entry[0]));
			return sortedPartitions;
		}
	}
	
	/**
	 * Returns an iterator over the partitions with respect of the given set of active columns
	 * @param activeColumns the column tuples to check in the iterated partitions
	 * @return an iterator which checks the partitions in the most efficient order
	 */
	public PartitionIterator getPartitionIterator(Set<DataSetColumnTuple> activeColumns) {
		return new PartitionIterator(activeColumns);
	}

	/**
	 * @return persistent storage implemented by a PersistBucket
	 */
	public PersistBucket getPersistentStorage() { return persistentStorage; }

	/**
	 * Get the columns of all values in this storage unit
	 * @return tuples for which there are column values in this storage
	 */
	public Set<DataSetColumnTuple> getColumns() {
		Set<DataSetColumnTuple> allTuples = new HashSet<DataSetColumnTuple>();
		for (Partition partition : partitions)
			allTuples.addAll(partition.getColumns());
		return allTuples;
	}
	
	/**
	 * Reduces the memory footprint by writing Buckets to disk (if they had any values)
	 * and removing references to those buckets from memory.
	 *  @param colset the set of column tuples to unload and to clear from memory
	 * @throws IOException 
	 */
	public void unloadAndClear(Set<DataSetColumnTuple> colset) throws IOException {
		for (Partition partition : this.partitions)
			partition.unloadAndClear(persistentStorage, colset);
	}
	
	/**
	 * Loads a column's buckets from the underlying persistent storage
	 * @param col the column tuple to load in memory
	 * @return true if the column was loaded from somewhere, otherwise false
	 * @throws IOException 
	 */
	public boolean load(DataSetColumnTuple col) throws IOException {
		boolean loaded = false;
		for (Partition partition : partitions)
			loaded = partition.load(persistentStorage, col) || loaded;
		return loaded;
	}
	
	/**
	 * Clears the underlying buckets of the given column, but does _not_ delete them from the underlying persistent storage
	 * @param col the column tuple to unload
	 * @throws IOException 
	 */
	public void clear(DataSetColumnTuple col) throws IOException {
		for (Partition partition : partitions)
			partition.clear(col);
	}

	/**
	 * Remove the partition buckets from persistent storage and forget the bucket in the partition
	 * @param colset the column tuples to delete from the persistent storage
	 * @throws IOException 
	 */
	public void delete(Set<DataSetColumnTuple> colset) throws IOException {
		for (Partition partition : partitions)
			partition.delete(persistentStorage, colset);
	}
	
	/**
	 * Remove completely this StorageUnit, including the partition buckets from persistent storage
	 * @throws IOException 
	 */
	public void deleteAll() throws IOException {
		// A null set of tuples to keep removes every bucket.
		for (Partition partition : partitions)
			partition.deleteNotIn(persistentStorage, null);
	}
	
	/**
	 * Remove the partition buckets from persistent storage and forget the bucket in the partition.
	 * Only the buckets for the given column tuples are kept.
	 * @param colset the column tuples to keep
	 * @throws IOException 
	 */
	public void deleteNotIn(Set<DataSetColumnTuple> colset) throws IOException {
		for (Partition partition : partitions)
			partition.deleteNotIn(persistentStorage, colset);
	}

	/**
	 * Gets the total memory footprint of this partition for the given columns.
	 * @param colset the column tuples for which the required memory is to be calculated
	 * @return the number of bytes required to hold in memory the given columns without the overhead from Bucket objects 
	 */
	public long getSize(Set<DataSetColumnTuple> colset) {
		long size = 0;
		for (DataSetColumnTuple col : colset)
			size += getSize(col);
		return size;
	}

	/**
	 * @param col the column tuple for which the required memory is to be calculated
	 * @return the number of bytes required to hold in memory just the actual values of the given column
	 */
	public long getSize(DataSetColumnTuple col) {
		long size = 0;
		for (Partition partition : partitions)
			size += partition.getSize(col);
		return size;
	}
	
	/**
	 * @param col the column tuple for which the required memory is to be calculated
	 * @return the number of bytes required to hold in memory the values of the given column and its Bucket  objects
	 */
	public long getSizeInMemory(DataSetColumnTuple col) {
		long size = 0;
		for (Partition partition : partitions)
			size += partition.getSizeInMemory(col);
		return size;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("StorageUnit[" + partitions.size() + " partitions]");
		Set<DataSetMetaData> dataSets = new HashSet<DataSetMetaData>();
		Set<DataSetColumnTuple> tuples = new HashSet<DataSetColumnTuple>();
		// Counts one bucket per tuple per partition, so a tuple spread over several partitions is
		// counted several times.
		long nbBuckets = 0;
		for (Partition part : partitions)
			for (DataSetColumnTuple tuple : part.getColumns()) {
					++nbBuckets;
					tuples.add(tuple);
					dataSets.add(tuple.getDataSet());
			}
		buf.append(" with " + nbBuckets + " parts of " + tuples.size() + " column tuples");
		if (dataSets.size() == 1)
			buf.append(" of data set " + (dataSets.iterator().next()).getName());
		else
			buf.append(" of " + dataSets.size() + " data sets");
		// Keeps only the simple class name; a name without '.' is kept whole, since lastIndexOf
		// returns -1.
		String persistClass = persistentStorage.getClass().getName().substring(persistentStorage.getClass().getName().lastIndexOf('.')+1);
		buf.append(" stored by " + persistClass);
		return buf.toString();
	}
	
	/**
	 * Merges this storage unit with another one one partition after the other.
	 * @param otherSU the other storage unit to merge into this one
	 */
	public void merge(StorageUnit otherSU) {
		// Values are routed by hash modulo the partition count, so partition i of both units
		// covers the same values only when the counts match.
		if (otherSU.partitions.size() != this.partitions.size())
			throw new InvalidParameterException("StorageUnit.merge: the given storage unit cannot be merged"
					+ " because it has " + otherSU.partitions.size() + " partitions instead of the expected " + this.partitions.size());
		for (int i=0; i<this.partitions.size(); ++i)
			this.partitions.get(i).merge(otherSU.partitions.get(i));
		// The persistent storage is merged after all the partitions.
		this.persistentStorage.merge(otherSU.persistentStorage);
	}
	
	/**
	 * Complete the statistics of the given column
	 * @param numberOfRows the total number of rows in the data set in which the given column is defined
	 * @param col the column for which statistics are to be complete
	 * @param loadFirst if true, force loading the buckets that are not in memory
	 * @throws IOException 
	 */
	public void completeStatistics(int ID, long numberOfRows, DataSetColumnTuple col, boolean loadFirst) throws IOException {
		// Complete statistics are kept only if numberOfRows equals either the total count or the
		// total minus nulls and empties. Example: total 100, 5 nulls and 3 empties keeps them for
		// 100 or 92 rows and resets them for any other row count.
		if (col.statisticsAreComplete() &&
				(numberOfRows != col.getStatistics().getTotalNumberOfValues()) &&
				(numberOfRows != col.getStatistics().getTotalNumberOfValues() - col.getStatistics().getNumberOfNullValues() - col.getStatistics().getNumberOfEmptyValues())) {
			RelationshipAnalyzer.LOGGER.warning("SU" + ID + " statistics of column " + col + " changed since they were gathered, calculating them again");
			col.resetStatistics();
		}
		if (! col.statisticsAreComplete()) {
			// Can we complete statistics for that column without having to load anything from disk?
			boolean columnInMemory = true;
			for (Partition partition : partitions) {
				if (!partition.isInMemory(col)) {
					columnInMemory = false;
					break;
				}
			}
			if (columnInMemory) {
				for (Partition partition : partitions)
					if (partition.getColumnValues(col) != null)
						for (Map.Entry<Object, Long> pair : partition.getColumnValues(col).entrySet())
							col.addValue(pair.getKey(), pair.getValue());
				// Null values are never stored in buckets (see addValue), so the rows missing from
				// the counted total are recorded as nulls. Example: 1000 rows with 950 counted
				// values adds 50 nulls.
				col.addValue(null, numberOfRows - col.getStatistics().getTotalNumberOfValues());
				col.completeStatistics();
			}
			
			else if (loadFirst) {
				for (Partition partition : partitions) {
					if (partition.load(persistentStorage, col)) {
						for (Map.Entry<Object, Long> pair : partition.getColumnValues(col).entrySet())
							col.addValue(pair.getKey(), pair.getValue());
					}
					partition.clear(col);
				}
				col.addValue(null, numberOfRows - col.getStatistics().getTotalNumberOfValues());
				col.completeStatistics();
			}
		}
	}
	
	/**
	 * Loads the given column tuples from the given data set into the corresponding buckets of this storage unit
	 * in the most efficient loading order
	 * @param ID an integer identifying this storage unit in log messages
	 * @param passNumber the pass number for which the data set is loaded (>1 if data set and some or no column tuples were loaded previously)
	 * @param dataSetReader the reader initialized with the data set to be loaded
	 * @param tuplesToLoad the column tuples defined in this data set which must be loaded into the buckets of this storage unit
	 * @throws IOException
	 */
	public void loadDataSet(int ID, int passNumber, DataSetReader dataSetReader, Set<DataSetColumnTuple> tuplesToLoad) throws IOException {
		// Aggregated reading, one tuple at a time, is used when the reader supports it and there
		// are fewer than 10 tuples per column. Example: a data set with 5 columns is read by
		// column for up to 49 tuples.
		int factor=10;
		long numtuples = tuplesToLoad.size();
		if (numtuples > 0) {
			// The Spark reader is recognised by its class name, and it takes precedence over both
			// other strategies.
			if (dataSetReader.getClass().getName().equals("com.ibm.infosphere.relationships.spark.DataSetReaderFromRDD"))
				this.loadDataSetRDD(ID, passNumber, dataSetReader, tuplesToLoad);
			else if (dataSetReader.allowsAggregation() &&
					numtuples < factor * dataSetReader.getMetaData().getColumns().size()) {
				this.loadDataSetByColumn(ID, passNumber, dataSetReader, tuplesToLoad);
			}
			else
				this.loadDataSetByRow(ID, passNumber, dataSetReader, tuplesToLoad);
		}
	}
	
	/**
	 * Loads the given column tuples from the given data set
	 * @param ID an integer identifying this storage unit in log messages
	 * @param passNumber the pass number for which the data set is loaded (>1 if data set and some or no column tuples were loaded previously)
	 * @param dataSetReader the reader initialized with the data set to be loaded
	 * @param tuplesToLoad the column tuples defined in this data set which must be loaded into the buckets of this storage unit
	 * @throws IOException if the buckets could not be stored after exhausting available memory
	 */
	private void loadDataSetByRow(int ID, int passNumber, DataSetReader dataSetReader, Set<DataSetColumnTuple> tuplesToLoad) throws IOException {
		long t0 = System.currentTimeMillis();
		if (!dataSetReader.start(null, false))
			throw new InvalidParameterException(
					"RelationshipAnalyzer.loadDataSetByRow: the dataSet " + dataSetReader.getMetaData() + " cannot be read with the given reader");
		
		DataSetReader.Record row = null;
		long nbRows = 0;
		try {
			while ((row = dataSetReader.next()) != null) {
				++nbRows;
				addRowOfValues(ID, passNumber, nbRows, row.getValues(), tuplesToLoad);
			}
		} finally {
			dataSetReader.close();
		}
		long t1 = System.currentTimeMillis();

		// Tuples that checkMemory never evicted still have all their buckets in memory, so their
		// statistics are completed now, before the unload, without reading anything back.
		for (DataSetColumnTuple cand : tuplesToLoad) {
			this.completeStatistics(ID, nbRows, cand, false);
		}
		long t2 = System.currentTimeMillis();

        this.unloadAndClear(tuplesToLoad);
		long t3 = System.currentTimeMillis();
		
		long writeTime = 0;
		// Only tuples that were partly evicted during the read reach this second pass, which loads
		// them back from disk.
		for (DataSetColumnTuple cand : tuplesToLoad) {
			if (!cand.statisticsAreComplete())
				this.completeStatistics(ID, nbRows, cand, true);
		}
		long t4 = System.currentTimeMillis();
		
		RelationshipAnalyzer.LOGGER.info("SU" + ID + " Pass " + passNumber + " loaded data set " + dataSetReader.getMetaData().getName()
				+ " in " + (t4-t0) + " ms: " + nbRows + " rows and " + tuplesToLoad.size() + " column tuples"
				+ "\n(read into memory: " + (t1-t0) + " ms, complete stats: " + (t2-t1) + " ms, write to disk: "
				+ (t3 - t2 + writeTime) + " ms, load from disk and complete stats again: " + (t4-t3-writeTime)
				+ " ms)");
	}

	/**
	 * Adds the given row of values to the buckets of the candidate columns
	 * @param ID an integer identifying this storage unit in log messages
	 * @param passNumber the pass number for which the data set is loaded (>1 if data set and some or no column tuples were loaded previously)
	 * @param nbrows the number of rows read so far, used in warning messages
	 * @param row the values in the row to analyze
	 * @param tuplesToLoad the candidates for which buckets must be filled
	 * @throws IOException if the buckets could not be stored after exhausting available memory
	 */
	protected void addRowOfValues(int ID, int passNumber, long nbrows, Object[] row, Set<DataSetColumnTuple> tuplesToLoad) throws IOException {
		for (DataSetColumnTuple cand : tuplesToLoad) {
			this.addValue(cand, cand.calculateValue(row, null), 1L);
		}
		// Memory is checked after every row. -1 leaves the candidate count out of the warning
		// message.
		this.checkMemory(ID, tuplesToLoad, -1, nbrows);
	}
	
	/**
	 * While the free memory is below 10% of the maximum memory, writes the buckets of the
	 * column tuple using the most memory to disk and clears them from memory.
	 *  
	 * @param ID an integer identifying this storage unit in log messages
	 * @param tuplesToLoad the column tuples whose buckets may be cleared if necessary
	 * @param nbattrs number of column tuples to count in warning messages
	 * @param nbrows number of rows to count in warning messages
	 * @throws IOException
	 */
	protected void checkMemory(int ID, Set<DataSetColumnTuple> tuplesToLoad, long nbattrs, long nbrows) throws IOException {
		// Evicts one column tuple per round, the one holding the most memory, until at least 10%
		// of the maximum heap is free again. When none of the tuples holds memory, it gives up
		// with an OutOfMemoryError.
		while (isMemoryExhausted()) {
			// Find the column tuple using the most memory
			DataSetColumnTuple largestAttr = null;
			long memoryOfLargestAttr = 0;
			for (DataSetColumnTuple cand : tuplesToLoad) {
				long mem = this.getSizeInMemory(cand);
				if (mem > memoryOfLargestAttr) {
					largestAttr = cand;
					memoryOfLargestAttr = mem;
				}
			}
			if (memoryOfLargestAttr == 0) // Nothing left to clear from memory
				throw new OutOfMemoryError("Running low of memory: cannot delete statistics of any column tuples...");

			String warnstr = "SU" + ID + " running low of memory after ";
			if (nbattrs > 0)
				warnstr += nbattrs + " candidates and ";
			// Rows are shown in millions with three decimals (1,234,567 rows shows as 1.235), the
			// size in Mb with three decimals, and the share of the maximum heap as a percentage
			// with two decimals.
			warnstr += Math.round(nbrows/1000.0)/1000.0 + " M rows, write " + largestAttr + " to disk: "
					 + Math.round(1000.0 * memoryOfLargestAttr / 1024 / 1024)/1000.0 + " Mb or "
					 + Math.round(10000.0 * memoryOfLargestAttr / Runtime.getRuntime().maxMemory())/100.0 + "%";
			RelationshipAnalyzer.LOGGER.warning(
					warnstr + "\nFree memory before GC=" + Math.round(10000.0 * getFreeMemory() / Runtime.getRuntime().maxMemory())/100.0 + "%");

			this.unloadAndClear(Collections.singleton(largestAttr));
			boolean gcDone=false;
			// The garbage collector is tried up to three times, 10 s apart, and the third
			// OutOfMemoryError is rethrown to the caller.
			for (int trynum = 1; !gcDone && trynum <= 3; ++trynum) {
				try {
					Runtime.getRuntime().gc();
					gcDone=true;
				} catch (OutOfMemoryError e) {
					RelationshipAnalyzer.LOGGER.warning("SU" + ID + "Garbage Collector failed during try #" + trynum + " with: " + e);
					if (trynum == 3) // Give up
						throw e;
					// Leave to Garbage Collector some time to do its job, wait 10 s
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
			}
			RelationshipAnalyzer.LOGGER.info("SU" + ID + "Free memory after GC=" + Math.round(10000.0 * getFreeMemory() / Runtime.getRuntime().maxMemory())/100.0 + "%");
		}
	}

	/**
	 * Add a value to a bucket for the given column tuple
	 * @param col the column tuple to which the value belongs
	 * @param value the column value
	 * @param frequency its frequency
	 */
	protected void addValue(DataSetColumnTuple col, Object value, long frequency) {
		if (value == null)
			return;
		// The partition is picked from the value's hash, so equal values of different column
		// tuples always share a partition number. Null values are dropped here and counted later
		// by completeStatistics.
		int partitionNumber = Math.abs(value.hashCode() % partitions.size());
		partitions.get(partitionNumber).addValue(col, value, frequency);
	}
	
	/**
	 * Loads the given column tuples from the given data set, one after the other
	 * @param ID an integer identifying this storage unit in log messages
	 * @param passNumber the pass number for which the data set is loaded (>1 if data set and some or no column tuples were loaded previously)
	 * @param dataSetReader the reader initialized with the data set
	 * @param candidates the column tuples defined in this data set which must be loaded into the buckets of this storage unit
	 */
	private void loadDataSetByColumn(int ID, int passNumber, DataSetReader dataSetReader, Set<DataSetColumnTuple> candidates) throws IOException {
		long t0 = System.currentTimeMillis();
		Set<DataSetColumnTuple> loadedTuples = new HashSet<DataSetColumnTuple>();
		long maxRows = 0;
		long t1,t2,t3,t4,t5;
		long tmem = 0, tstat = 0, tdisk = 0;
		long nbtuples = 0;
		for (DataSetColumnTuple tuple : candidates) {
			++nbtuples;
			t1 = System.currentTimeMillis();
			// The data set is compared by reference, and tuples of other data sets are skipped but
			// still counted in nbtuples.
			if (tuple.getDataSet() != dataSetReader.getMetaData() || loadedTuples.contains(tuple))
				continue;
				
			loadedTuples.add(tuple);
			// The reader is restarted for just this tuple's columns in aggregated mode. Each
			// record then stands for getFrequency() rows, which are summed into nbrows.
			if (!dataSetReader.start(new HashSet(tuple.getColumns()), true)) // Start reading the given tuple only
				throw new InvalidParameterException(
						"RelationshipAnalyzer.loadDataSetByColumn: the dataSet " + dataSetReader.getMetaData()
						+ " cannot be read with the given reader for columns " + tuple);
			
			// Find position of column values in whole row starting from 0
			int[] indexInRow = new int[tuple.getColumns().size()];
			// Columns are matched by reference, giving the position of each tuple column within
			// the reduced row the reader returns.
			for (int i=0; i<tuple.getColumns().size(); ++i)
				for (int j=0; j<dataSetReader.getColumnsToRead().size(); ++j)
					if (dataSetReader.getColumnsToRead().get(j) == tuple.getColumns().get(i)) {
						indexInRow[i] = j;
						break;
					}
	
			long nbrows = 0;
			DataSetReader.Record row = null;
			try {
				while ((row = dataSetReader.next()) != null) {
					this.addValue(tuple, tuple.calculateValue(row.getValues(), indexInRow), row.getFrequency());
					nbrows += row.getFrequency();
					
					this.checkMemory(ID, candidates, nbtuples, nbrows);
				}
			} finally {
				dataSetReader.close();
			}
			maxRows = Math.max(maxRows, nbrows);
			t2 = System.currentTimeMillis();	
			tmem += t2-t1;
			this.completeStatistics(ID, maxRows, tuple, false);
			t3 = System.currentTimeMillis();
			tstat += t3-t2;
			// Each tuple is written out right after its statistics, so the next tuple starts with
			// its buckets in memory released.
			this.unloadAndClear(Collections.singleton(tuple));
			t4 = System.currentTimeMillis();
			tdisk += t4-t3;
			// A tuple partly evicted by checkMemory is loaded back to complete its statistics.
			if (!tuple.statisticsAreComplete())
				this.completeStatistics(ID, maxRows, tuple, true);
			tstat += System.currentTimeMillis() - t4;
		}
		t5 = System.currentTimeMillis();
		RelationshipAnalyzer.LOGGER.info("SU" + ID + " Pass " + passNumber + " loaded data set " + dataSetReader.getMetaData().getName()
				+ " in " + (t5-t0) + " ms: " + maxRows + " rows and " + loadedTuples.size() + " column tuples " + loadedTuples
				+ "\n(read into memory: " + tmem + " ms, complete stats: " + tstat + " ms, write to disk: "
				+ tdisk + " ms)");  
	}
	

	public void loadDataSetRDD(int ID, int passNumber, DataSetReader dataSetReader, Set<DataSetColumnTuple> tuplesToLoad) throws IOException {
		long t0 = System.currentTimeMillis();

		Set<DataSetColumnTuple> dsCands = new HashSet<DataSetColumnTuple>(tuplesToLoad);
		Map<Integer, Map<String, Long>> bucketsToCreate = null;
		try {
			// The persistent storage loads the data set itself and returns the buckets to create per partition
			bucketsToCreate = 
					(Map<Integer, Map<String, Long>>)persistentStorage.getClass()
					.getDeclaredMethod("loadDataSet", Integer.class, dataSetReader.getClass(), Set.class)
					.invoke(persistentStorage, partitions.size(), dataSetReader, dsCands);
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure, including one thrown inside loadDataSet, reaches the caller
			// as an IOException that keeps only the message.
			throw new IOException(e.getMessage());
		}
		
		int nbbuckets = 0;
		if (bucketsToCreate != null) {
			// This map is necessary to quickly identify the column tuple from its name
			Map<String, DataSetColumnTuple> string2tuple = new HashMap<String, DataSetColumnTuple>();
			for (DataSetColumnTuple cand : tuplesToLoad)
				string2tuple.put(cand.getName(), cand);
			
			// Create missing buckets for each column
			for (Integer part : bucketsToCreate.keySet()) {
				Map<String, Long> columnsWithSize = bucketsToCreate.get(part);
				Partition partition = this.partitions.get(part);
				if (columnsWithSize != null)
					for (String colname : columnsWithSize.keySet()) {
						DataSetColumnTuple col = string2tuple.get(colname);
						long memorySize = columnsWithSize.get(colname);
						partition.addBucket(col, memorySize);
						RelationshipAnalyzer.LOGGER.info("SU" + ID + " Partition " + part + " creates bucket for column "
								+ col + " with estimated size " + memorySize);
						++nbbuckets;
					}
			}
		}
		long t1 = System.currentTimeMillis();

		long nbrows=-1;
		// The row count is taken once, from the first tuple, and reused for all the others. A
		// single column uses its complete statistics or else counts the lines; a multi-column
		// tuple uses its first column's analysis results.
		for (DataSetColumnTuple cand : tuplesToLoad) {
			if (nbrows < 0)
				if (cand.getColumns().size() == 1)
					if (cand.statisticsAreComplete())
						nbrows = cand.getStatistics().getTotalNumberOfValues();
					else
						nbrows = dataSetReader.countLines();
				else
					nbrows = cand.getColumns().get(0).getColumn().getColumnAnalysisResults().getTotalNumberOfValues();
			this.completeStatistics(ID, nbrows, cand, true);
		}
		long t2 = System.currentTimeMillis();

		RelationshipAnalyzer.LOGGER.info("SU" + ID + " Pass " + passNumber + " loaded data set " + dataSetReader.getMetaData().getName()
				+ " in " + (t2-t0) + " ms: " + nbrows + " rows and " + tuplesToLoad.size() + " column tuples"
				+ "\n(create " + nbbuckets + " empty buckets: " + (t1-t0) + " ms and complete stats: " + (t2-t1) + " ms)");
	}
			
	/**
	 * @return the number of bytes available in JVM
	 */
	public final static long getFreeMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Heap the JVM has not reserved yet counts as free. Example: max 4 GB and total 2 GB with
		// 0.5 GB free inside it gives 1.5 GB allocated and 2.5 GB available.
		long allocatedMemory = runtime.totalMemory() - runtime.freeMemory();
		return (runtime.maxMemory() - allocatedMemory);
	}
	
	/**
	 * @return true if free memory < 10% of max memory
	 */
	public final static boolean isMemoryExhausted() {
		if ( (double) getFreeMemory() / Runtime.getRuntime().maxMemory() < 0.1)
			return true;
		else
			return false;
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		return toJSON(getColumns());
	}

	public JSONArtifact toJSON(Set<DataSetColumnTuple> allTuples) throws JSONException {
		JSONObject storageJSON = new JSONObject();
		storageJSON.put("numPartitions", partitions.size());
		storageJSON.put("persistClass", persistentStorage.getClass().getName());
		JSONArray partitionsJSON = new JSONArray();
		for (Partition partition : partitions) {
			JSONObject partitionJSON = new JSONObject();
			partitionJSON.put("partitionNumber",partition.getPartitionNumber());
			
			// Save description of the PersistBuckets used in the buckets of this partition
			JSONArray tuplesJSON = new JSONArray();
			for (DataSetColumnTuple tuple : partition.getColumns()) {
				JSONObject tupleJSON = new JSONObject();
				// The RID is written when present, and the name otherwise. searchTuple matches on
				// whichever of the two is present.
				if (tuple.getDataSet().getRID() != null && ! tuple.getDataSet().getRID().isEmpty())
					tupleJSON.put("dataSetRID", tuple.getDataSet().getRID());
				else
					tupleJSON.put("dataSet", tuple.getDataSet().getName());
				JSONArray columnsJSON = new JSONArray();
				for (DataSetColumn column : tuple.getColumns())
					columnsJSON.add(column.getColumn().getName());
				tupleJSON.put("columnNames", columnsJSON);
				tupleJSON.put("size", partition.getSize(tuple));

				// Ask underlying persistent storage how it will serialize this bucket in persistent storage
				tupleJSON.put("persistedIn", partition.toJSON(persistentStorage, tuple));
				tuplesJSON.add(tupleJSON);
			}
			partitionJSON.put("buckets", tuplesJSON);
			partitionsJSON.add(partitionJSON);
		}
		storageJSON.put("partitions", partitionsJSON);
		
		// Save statistics of all column tuples
		JSONArray tuplesJSON = new JSONArray();
		for (DataSetColumnTuple tuple : allTuples) {
			JSONObject tupleJSON = new JSONObject();
			if (tuple.getDataSet().getRID() != null && ! tuple.getDataSet().getRID().isEmpty())
				tupleJSON.put("dataSetRID", tuple.getDataSet().getRID());
			else
				tupleJSON.put("dataSet", tuple.getDataSet().getName());
			JSONArray columnsJSON = new JSONArray();
			for (DataSetColumn column : tuple.getColumns())
				columnsJSON.add(column.getColumn().getName());
			tupleJSON.put("columnNames", columnsJSON);

			ColumnAnalysisResults stats = tuple.getStatistics();
			tupleJSON.put("statistics", stats.toJSON());
			tuplesJSON.add(tupleJSON);
		}
		storageJSON.put("tuples", tuplesJSON);
		
		return storageJSON;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		fromJSON(json, null);
	}
	
	public void fromJSON(JSONArtifact json, Collection<DataSetColumnTuple> tuples) throws JSONException {
		if (! (json instanceof JSONObject))
			throw new IllegalArgumentException("Cannot deserialize a StorageUnit from the following JSON: " + json);
		JSONObject storageJSON = (JSONObject)json;
				
		// The partition list is rebuilt from the JSON count and replaces the one made by the
		// constructor. The persistent storage set by the constructor is kept, and its fully
		// qualified class name must equal the stored one.
		int numPartitions = storageJSON.getInt("numPartitions");
		partitions = new ArrayList<>(numPartitions);
		for (int i = 0; i < numPartitions; i++) {
			partitions.add(new Partition(i));
		}
		
		String persistClass = storageJSON.getString("persistClass");
		if (! persistClass.equals(persistentStorage.getClass().getName()))
			throw new IllegalArgumentException("Cannot deserialize a StorageUnit because the class of PersistBucket is not "
					+ persistClass);
		JSONArray partitionsJSON = storageJSON.getJSONArray("partitions");
		for (int part = 0; part < partitionsJSON.size(); part++) {
			JSONObject partitionJSON = partitionsJSON.getJSONObject(part);
			// partitionNumber is used as the list index, so it must be below numPartitions.
			Partition partition = partitions.get(partitionJSON.getInt("partitionNumber"));
			JSONArray bucketsJSON = partitionJSON.getJSONArray("buckets");
			for (int b=0; b<bucketsJSON.size(); ++b) {
				JSONObject bucketJSON = bucketsJSON.getJSONObject(b);
				String dataSetRID = bucketJSON.containsKey("dataSetRID") ? bucketJSON.getString("dataSetRID") : null;
				String dataSetName = bucketJSON.containsKey("dataSet") ? bucketJSON.getString("dataSet") : null;
				Object[] colNames = bucketJSON.getJSONArray("columnNames").toArray();

				DataSetColumnTuple tuple = searchTuple(tuples, dataSetRID, dataSetName, colNames);
				if (tuple == null)
					throw new IllegalArgumentException("Cannot deserialize a StorageUnit because columns "
							+ bucketJSON.getJSONArray("columnNames").toString() + " in data set "
							+ (dataSetRID != null ? "RID " + dataSetRID : dataSetName) + " are not found");
					
					long size = bucketJSON.getLong("size");
					// The bucket must exist before the partition can restore where it was
					// persisted.
					partition.addBucket(tuple, size);
					partition.fromJSON(persistentStorage, tuple, (JSONArtifact)bucketJSON.get("persistedIn"));
			}
		}
		
		// Restore statistics of all column tuples
		if (tuples != null) {
			JSONArray tuplesJSON = storageJSON.getJSONArray("tuples");
			for (int i=0; i<tuplesJSON.size(); ++i) {
				JSONObject tupleJSON = tuplesJSON.getJSONObject(i);
				String dataSetRID = tupleJSON.containsKey("dataSetRID") ? tupleJSON.getString("dataSetRID") : null;
				String dataSetName = tupleJSON.containsKey("dataSet") ? tupleJSON.getString("dataSet") : null;
				Object[] colNames = tupleJSON.getJSONArray("columnNames").toArray();

				DataSetColumnTuple tuple = searchTuple(tuples, dataSetRID, dataSetName, colNames);
				if (tuple == null)
					throw new IllegalArgumentException("Cannot deserialize a StorageUnit because columns "
							+ tupleJSON.getJSONArray("columnNames").toString() + " in data set "
							+ (dataSetRID != null ? " RID " + dataSetRID : dataSetName) + " are not found");
				JSONObject statsJSON = tupleJSON.getJSONObject("statistics");
				ColumnAnalyzer colA = new ColumnAnalyzer();
				colA.fromJSON(statsJSON);
				tuple.setStatistics(colA);
			}
		}
	}
	
	/**
	 * With no tuples given, builds a new data set and tuple from the stored RID, name and column
	 * names, a fresh object on every call. Otherwise a tuple matches on RID or name, the same
	 * column count and equal names in the same order. A non-string name fails the whole search.
	 */
	private DataSetColumnTuple searchTuple(Collection<DataSetColumnTuple> tuples, String dataSetRID, String dataSetName, Object[] colNames) {
		if (tuples == null) {
			DataSetMetaData dataSet = new DataSetMetaData();
			dataSet.setRID(dataSetRID);
			dataSet.setName(dataSetName);
			List<DataSetColumn> columns = new ArrayList<DataSetColumn>();
			for (int i=0; i<colNames.length; ++i)
				columns.add(new DataSetColumn(dataSet, i, new ColumnMetaData((String)colNames[i])));
			return new DataSetColumnTuple(columns);
		}
		
		for (DataSetColumnTuple tuple : tuples) {
			if (((dataSetRID != null && dataSetRID.equals(tuple.getDataSet().getRID()))
				|| (dataSetName != null && dataSetName.equals(tuple.getDataSet().getName())))
				 && colNames.length == tuple.getColumns().size()) {
				int numsame = 0;
				for (Object colName : colNames) {
					if (! (colName instanceof String))
						return null;
					if (((String)colName).equals(tuple.getColumns().get(numsame).getColumn().getName()))
						++numsame;
					else
						break;
				}
				if (numsame == colNames.length)
					return tuple;
			}
		}
		return null;
	}
}
