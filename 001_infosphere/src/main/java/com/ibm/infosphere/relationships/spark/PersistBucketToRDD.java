package com.ibm.infosphere.relationships.spark;

import com.ibm.infosphere.relationships.DataSetColumnTuple;
import com.ibm.infosphere.relationships.DataSetMetaData;
import com.ibm.infosphere.relationships.ind.binder.Bucket;
import com.ibm.infosphere.relationships.ind.binder.Partition;
import com.ibm.infosphere.relationships.ind.binder.PersistBucket;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.storage.StorageLevel;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

import scala.Tuple2;

/**
 * A persistence class for buckets in Spark
 * 
 * This class maintains a separate RDD for each DataSet read by the Relationship Analyzer using the DataSetReaderFromRDD class (with which it is coupled)
 * One such RDD is organized as a flat key-value RDD with key (i,T) and value (v,f) for partition i, tuple name T, value v and frequency f.
 * 
 * JavaPairRDD<Tuple2<Integer,String>, Tuple2<Object, Long>>: 
 * Partition Number: 
 * 		int (in [0,numberOfPartitions-1])
 * DataSetColumnTuple name:
 * 		String
 * value + Frequency:
 * 		Tuple2<Object, Long>
 * 			Object 				(the tuple value)
 * 			Long 				(frequency)
 */
public class PersistBucketToRDD extends PersistBucket implements Serializable {
	
	private static final long serialVersionUID = 165181921844L;
	/**
	 * Holds one RDD per loaded data set, keyed by its metadata. free() replaces the entry with a
	 * filtered RDD.
	 */
	private Map<DataSetMetaData,JavaPairRDD<Tuple2<Integer,String>, Tuple2<Object, Long>>> rdds;
	
	/**
	 * Constructor
	 */
	public PersistBucketToRDD() {
		this.rdds=new HashMap<DataSetMetaData,JavaPairRDD<Tuple2<Integer,String>, Tuple2<Object, Long>>>();
	}
	
	/* (non-Javadoc)
	 * The bucket state is kept in the RDD of the loaded data set, so this only checks that the data set has been loaded
	 */
	@Override
	public void backup(Partition partition, DataSetColumnTuple columnTuple,	Bucket bucket) throws IOException {
		// No write is needed because loadDataSet already holds every bucket. The check runs only
		// when JVM assertions are enabled.
		assert (this.rdds.containsKey(columnTuple.getDataSet()));
	}

	/*
	 * (non-Javadoc)
	 * Performs a lookup of the bucket state for the given partition and tuple stored on the Spark RDD. 
	 * @throws IOException 
	 * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#restore(com.ibm.infosphere.relationships.ind.binder.Partition, com.ibm.infosphere.relationships.DataSetColumnTuple, com.ibm.infosphere.relationships.ind.binder.Bucket)
	 */
	@Override
	public Map<Object,Long> restore(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException {
		int part=partition.getPartitionNumber();
		final String tuplename=tuple.getName();
		DataSetMetaData dataSet=tuple.getDataSet();

		// Only data sets passed to loadDataSet, or taken over by merge, can be read.
		if (!this.rdds.containsKey(dataSet)) throw new IllegalStateException("Bucket: cannot read from non loaded data set");

		// Filter the Spark RDD,
		JavaPairRDD<Tuple2<Integer,String>, Tuple2<Object, Long>> filteredRDD
		 	= this.rdds.get(dataSet)
		 		.filter(new Function<Tuple2<Tuple2<Integer,String>, Tuple2<Object, Long>> ,Boolean>(){
		 			private static final long serialVersionUID = 1L;
		 			
					@Override
					public Boolean call(Tuple2<Tuple2<Integer, String>, Tuple2<Object, Long>> t) throws Exception {
						// Every restore scans the whole data set RDD and keeps only the entries of
						// this partition and tuple.
						if (t._1._1.intValue()==part && t._1._2.equals(tuplename)) return true; else return false;
					}
		});

		// map to the (value,freq) pairs
		JavaPairRDD<Object,Long> mapRDD = filteredRDD.mapToPair(new PairFunction<Tuple2<Tuple2<Integer,String>, Tuple2<Object, Long>>, Object, Long>() {
			private static final long serialVersionUID = 81198131161844L;
			@Override
			public Tuple2<Object, Long> call(Tuple2<Tuple2<Integer, String>, Tuple2<Object, Long>> t) throws Exception {
				return t._2;
			}
		});
		
		// collect the value-frequency map to the driver
		return mapRDD.collectAsMap(); // Map local
	}
	
    /*
     * (non-Javadoc)
     * Removes the bucket state for the given partition and tuple from the data set RDDs cache
     * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#free(com.ibm.infosphere.relationships.ind.binder.Partition, com.ibm.infosphere.relationships.DataSetColumnTuple, com.ibm.infosphere.relationships.ind.binder.Bucket)
     */
    @Override
    public void free(Partition partition, DataSetColumnTuple columnTuple, Bucket bucket)throws IOException {
	    
	    int part=partition.getPartitionNumber();
		final String tuplename=columnTuple.getName();
		DataSetMetaData dataSet=columnTuple.getDataSet();
		
		if (!this.rdds.containsKey(dataSet)) throw new IllegalStateException("Bucket: cannot read from non loaded data set");
		
		JavaPairRDD<Tuple2<Integer,String>, Tuple2<Object, Long>> filteredRDD
			= this.rdds.get(dataSet).filter(new Function<Tuple2<Tuple2<Integer,String>, Tuple2<Object, Long>> ,Boolean>(){
				private static final long serialVersionUID = 1L;

				@Override
				public Boolean call(Tuple2<Tuple2<Integer, String>, Tuple2<Object, Long>> t) throws Exception {
					// This is the inverse of the restore filter: it keeps every entry except those
					// of the freed bucket.
					if (t._1._1.intValue()==part && t._1._2().equals(tuplename)) return false;
					else return true;
				}
			}
		);
		// cache this filtered RDD
		// replace in this.rdds dataSet association to the modified RDD
		this.rdds.get(dataSet).unpersist();
		// The replacement is computed lazily, on the next action over this data set.
		this.rdds.put(dataSet,filteredRDD.persist(StorageLevel.MEMORY_AND_DISK()));
    }
    
    /**
     * Load a data set into a single JavaPairRDD keyed by (partition, tuple name) and holding (value, frequency) pairs
     * @param numberOfPartitions
     * @param dataSetReader
     * @param dataSetCandidates
     * @return the estimated size of each bucket, by partition number and tuple name
     * @throws IOException 
     */
    public Map<Integer,Map<String,Long>> loadDataSet(final Integer numberOfPartitions, DataSetReaderFromRDD dataSetReader, final Set<DataSetColumnTuple> dataSetCandidates) throws IOException {
	    
    	// Each row yields ((tuple name, value), 1) for each candidate tuple. Null tuple values are
    	// skipped, so they are never counted.
    	JavaPairRDD<Tuple2<String,Object>,Long> colval = dataSetReader.getRDD().flatMapToPair(new PairFlatMapFunction<Object[],Tuple2<String,Object>,Long>(){
			private static final long serialVersionUID = 131164193201512L;
			
			@Override
			public Iterator<Tuple2<Tuple2<String,Object>,Long>> call(Object[] values) throws Exception {
				List<Tuple2<Tuple2<String,Object>,Long>> list = new ArrayList<Tuple2<Tuple2<String,Object>,Long>>();
				for (DataSetColumnTuple cand : dataSetCandidates) {
					Object val = cand.calculateValue(values, null);
					if (val!=null) {
						Tuple2<String,Object> value = new Tuple2<String,Object>(cand.getName(),val);
						list.add(new Tuple2(value,1L));
					}
				}
				return list.iterator();
			}
		});
    	
    	// Note that the partition is not yet present in the RDD
    	JavaPairRDD<Tuple2<String,Object>,Long> colval2freq = colval.reduceByKey(new Function2<Long, Long, Long>() {
			private static final long serialVersionUID = 18544193201512L;
			@Override
			public Long call(Long a, Long b) { return a + b; }
		});
    	
    	// We need to colapse the partition number and the col-list as a single key
    	JavaPairRDD<Tuple2<Integer,String>,Tuple2<Object,Long>> partcol2valfreq = colval2freq.mapToPair(new PairFunction<  Tuple2< Tuple2<String,Object> , Long>     ,Tuple2<Integer,String>,Tuple2<Object,Long>>(){
			private static final long serialVersionUID = 131161541932012L;
			@Override
			// ((column,value),frequency) to ((partition,column),(value,frequency)), the partition being the value hash modulo the number of partitions
			public Tuple2<Tuple2<Integer,String>, Tuple2<Object,Long>> call(Tuple2<Tuple2<String,Object>,Long> t) throws Exception {
				Tuple2<Object,Long> t2 = new Tuple2<Object,Long>(t._1._2,t._2);
				// Equal values have equal hash codes, so they get the same partition number in
				// every tuple and data set. For example, hash 17 or -17 with 4 partitions gives 1.
				int partitionNumber=Math.abs(t._1._2.hashCode()%numberOfPartitions.intValue());
				Tuple2<Integer,String> t1 = new Tuple2<Integer,String>(partitionNumber,t._1._1);
				return new Tuple2(t1,t2);
			}
    	}); 
		// The RDD is persisted because the size estimate below and later restore and free calls
		// all reuse it. Tuples passed to them must return this metadata from getDataSet().
		this.rdds.put(dataSetReader.getMetaData(),partcol2valfreq.persist(StorageLevel.MEMORY_AND_DISK()));
	    
		// estimate the size of each (partition, tuple) bucket
		partcol2valfreq = this.rdds.get(dataSetReader.getMetaData());
    	// This sums the estimated size of each distinct value, starting from 0. Frequencies do not
    	// add to the size.
    	JavaPairRDD<Tuple2<Integer,String>,Long> partcol2aggrsize = partcol2valfreq.aggregateByKey(0L,new Function2<Long, Tuple2<Object,Long>, Long>() {
			private static final long serialVersionUID = 18544193201512191L;
			@Override
			public Long call(Long a, Tuple2<Object, Long> t) { return a + Bucket.estimateSizeOfValue(t._1); }
		},
		new Function2<Long, Long, Long>() {
			private static final long serialVersionUID = 18544193201512192L;
			@Override
			public Long call(Long a, Long b) { return a + b; }
		});
    	
    	// Collect to the driver and parse partitions -> column -> size
		Map<Integer,Map<String,Long>> buckets = new HashMap<Integer,Map<String,Long>>();
		// Only (partition, tuple) pairs holding at least one value appear, so empty partitions are
		// absent from the result.
		for (Tuple2<Tuple2<Integer,String>,Long> t : partcol2aggrsize.collect()) {
			int part = t._1._1.intValue();
			if (!buckets.containsKey(part)) buckets.put(part,new HashMap<String,Long>());
			buckets.get(part).put(t._1._2,t._2);
		}
		return buckets;
    }

	/* (non-Javadoc. 
	 * Throws an Invalid Parameter Runtime Exception if otherPersist is not of type PersistBucketToRDD or if it contains a data set already in this.rdds
	 * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#merge(com.ibm.infosphere.relationships.ind.binder.PersistBucket)
	 */
	@Override
	public void merge(PersistBucket otherPersist) {
		// The check requires the exact class, so subclasses are rejected too.
		if (otherPersist.getClass()!=PersistBucketToRDD.class) throw new InvalidParameterException("PersistBucketToRDD.merge: the given PersistBucket instance cannot be merged because it is of class "+otherPersist.getClass().getName());
		PersistBucketToRDD otherRDD=(PersistBucketToRDD)otherPersist;
		for (DataSetMetaData rdd : otherRDD.rdds.keySet()) {
			// On a duplicate, data sets already copied from the other instance stay in this map.
			if (this.rdds.containsKey(rdd)) throw new InvalidParameterException("PersistBucketToRDD.merge: the given PersistBucket instance cannot be merged because it contains data set "+rdd+" that is already defined");
			// The RDD reference is shared with the other instance, not copied.
			this.rdds.put(rdd,otherRDD.rdds.get(rdd));
		}
	}

	@Override
	protected JSONArtifact toJSON(Partition partition,
			DataSetColumnTuple columnTuple, Bucket bucket)
			throws JSONException {
		// Bucket contents live in the RDDs, so the JSON form is always an empty object.
		return new JSONObject();
	}

	@Override
	protected void fromJSON(Partition partition,
			DataSetColumnTuple columnTuple, Bucket updatedBucket,
			JSONArtifact json) throws JSONException {
		if (!(json instanceof JSONObject)) throw new IllegalArgumentException("Cannot deserialize a PersistBucketToRDD entry from the following JSON:"+json);
		JSONObject emptyJSON = (JSONObject)json;
		// Only the empty object written by toJSON is accepted.
		if (!emptyJSON.isEmpty()) throw new IllegalArgumentException("Cannot deserialize a PersistBucketToRDD entry from the no empty JSON:"+json);
	}
	
}
