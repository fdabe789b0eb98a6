package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.relationships.DataSetColumnTuple;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;

/**
 * Abstract class to define the interface for the persistence mechanism of Bucket
 * 
 * For an implementation, see:
 * - com.ibm.infosphere.relationships.ind.binder.PersistBucketToDisk
 *
 */
public abstract class PersistBucket implements Serializable{
	/**
	 * Contract relied on by Bucket: backup may run several times for one bucket, each call keeping
	 * a separate copy; restore returns a new map combining all copies, which the bucket adopts as
	 * its values; free removes every copy. Partition passes itself, so data can be keyed by
	 * partition number and bucket.
	 */
	private static final long serialVersionUID = 1651819221311520L;
	
	/** Save the contents of the bucket to persistent storage.
	 * In the background, the persistent storage should create a place in persistent storage where to store the Bucket information.
	 * There may be multiple backups for the same Bucket in the same Partition.
	 * The backup is read using the restore method. */
	public abstract void backup(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException;
	
	/** Recover the contents of all the backups stored for that place in persistent storage.  
	 */
	public abstract Map<Object, Long> restore(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException;
	
	/** Delete data associated to that Bucket from persistent storage.  
	 * Data structures associated to the Bucket in the backing storage should be deleted. 
	 */
	public abstract void free(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException;
	
	/**
	 * Adds all the content of the other Bucket persistence to this instance.
	 * 
	 * Once the operation is completed, the other instance will still be usable, but its internal data structures will be empty.
	 * @param other a PersistBucket (with the same runtime) to merge with this PersistBucket instance.
	 */
	public abstract void merge(PersistBucket other);
	
	/**
	 * Creates a JSON object to be serialized.
	 * 
	 * Every implementation of this class should implement this method based on the content of their data structures.
	 * 
	 * @param partition the Partition object in which the bucket is stored
	 * @param attribute the tuple for which the creation of the JSON object was requested
	 * @param bucket the Bucket in which the information is stored
	 * @return a JSON object (or a list of JSON objects) that represents the bucket and can be used to recreate it.
	 * @throws JSONException the serialization failed.
	 */
	protected abstract JSONArtifact toJSON(Partition partition, DataSetColumnTuple attribute, Bucket bucket) throws JSONException;
	
	/**
	 * Recreates the input Bucket from the given input JSON
	 * The partition object is only passed as a reference to locate the given entry
	 * @param partition the Partition object in which the bucket is stored
	 * @param attribute the tuple for which the deserialization of the JSON object was requested
	 * @param bucket the Bucket in which the information will be set
	 * @param json the JSON to be deserialized
	 * @throws JSONException the deserialization failed
	 */
	protected abstract void fromJSON(Partition partition, DataSetColumnTuple attribute, Bucket bucket, JSONArtifact json) throws JSONException;
}
