package com.ibm.infosphere.relationships.ind.binder;

import com.ibm.infosphere.relationships.DataSetColumnTuple;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;

/**
 * Class implementing backup of a Bucket to a file.
 * Any file created through this mechanism is deleted at the end of the JVM, by default.
 * 
 *
 */
public class PersistBucketToDisk extends PersistBucket implements Serializable {
	private static final long serialVersionUID = 16518192491911L;
	/**
	 * Partition number to bucket to the files written for it, in backup order. Bucket does not
	 * override equals or hashCode, so buckets are matched by identity.
	 */
	private Map<Integer, Map<Bucket, List<File>>> diskFiles;
	/**
	 * Null makes createTempFile use the default temporary-file directory.
	 */
	private File directory;
	private boolean deleteOnExit;

	public PersistBucketToDisk(){
		// Defaults to the default temporary-file directory, with files deleted at JVM exit.
		this(null, true);
	}
	
	public PersistBucketToDisk(boolean deleteOnExit){
		this(null, deleteOnExit);
	}
	
	public PersistBucketToDisk(String path, boolean deleteOnExit){
		this.diskFiles = new HashMap<Integer, Map<Bucket, List<File>>>();
		this.directory = (path != null ? new File(path) : null);
		this.deleteOnExit = deleteOnExit;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#backup(com.ibm.infosphere.relationships.ind.binder.Partition, com.ibm.infosphere.relationships.DataSetColumnTuple, com.ibm.infosphere.relationships.ind.binder.Bucket)
	 */
	@SuppressWarnings("resource")
	@Override
	public void backup(Partition partition, DataSetColumnTuple tuple,
			Bucket bucket) throws IOException {
		// Verify the state of the disk cache for the current partition and for the current bucket
		int part = partition.getPartitionNumber();
		if (!diskFiles.containsKey(part)) {
			diskFiles.put(part, new HashMap<Bucket, List<File>>());
		}
		if (!diskFiles.get(part).containsKey(bucket)) {
			diskFiles.get(part).put(bucket, new ArrayList<File>());
		}
		// Create a temporary file
		File diskFile = File.createTempFile("ia_ind", ".bucket", directory);
		if (deleteOnExit) {
			diskFile.deleteOnExit();  //Execution of the file deletion is only performed once the JVM terminates
		}
		//Backup the bucket contents to file
		FileOutputStream fileOut = new FileOutputStream(diskFile);
		boolean written = false;
		try {
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			// Writes only the values currently in memory. Two backups with no clear in between hold
			// the same counts twice, and restore adds both.
			out.writeUnshared(bucket.getValuesWithFrequencies());
			out.close();
			written = true;
		} finally {
			if (!written) {
				try {
					fileOut.close();
				} finally {
					diskFile.delete();
				}
			}
		}
		// Track the file into the list associated with the current partition and bucket
		diskFiles.get(part).get(bucket).add(diskFile);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#restore(com.ibm.infosphere.relationships.ind.binder.Partition, com.ibm.infosphere.relationships.DataSetColumnTuple, com.ibm.infosphere.relationships.ind.binder.Bucket)
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	@Override
	public Map<Object, Long> restore(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException{
		// Verify the state of the disk cache for the current partition and for the current bucket
		int part = partition.getPartitionNumber();
		// Fails when the bucket was never backed up or has been freed.
		if (!diskFiles.containsKey(part) || 
			!diskFiles.get(part).containsKey(bucket) ||
			diskFiles.get(part).get(bucket).isEmpty()) throw new IllegalStateException("Bucket: cannot read from empty files list");
		
		// Sum the frequencies of the values found in all backup files
		Map<Object, Long> bucketValues = new HashMap<Object, Long>();
		for (File diskFile: diskFiles.get(part).get(bucket)){
			if (diskFile != null && diskFile.canRead()){
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(diskFile));
				try {
					// Each backup followed by a clear leaves disjoint batches, so summing rebuilds
					// the full counts; e.g. {a=2} and {a=1, b=1} restore to {a=3, b=1}.
					Map<Object, Long> otherValues = (Map<Object, Long>) in.readUnshared(); 
					for (Object value: otherValues.keySet()){
						if (bucketValues.containsKey(value)) {
							bucketValues.put(value, bucketValues.get(value) + otherValues.get(value));
						} else {
							bucketValues.put(value, otherValues.get(value));
						}
					}
				} catch (ClassNotFoundException e) {
					// Keeps the method's IOException-only signature.
					throw new IOException(e);
				} finally {
					in.close(); //Close in all cases
				}
			} else {
				// One missing or unreadable file aborts the whole restore, discarding what was
				// already summed.
				throw new IllegalStateException("Bucket: cannot read from the file "+diskFile);
			}
		}
		return bucketValues;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.relationships.ind.binder.PersistBucket#free(com.ibm.infosphere.relationships.ind.binder.Partition, com.ibm.infosphere.relationships.DataSetColumnTuple, com.ibm.infosphere.relationships.ind.binder.Bucket)
	 */
	@Override
	public void free(Partition partition, DataSetColumnTuple tuple, Bucket bucket) throws IOException{
		// Verify the state of the disk cache for the current partition and for the current bucket
		int part = partition.getPartitionNumber();
		// Nothing tracked is a no-op. The result of delete is ignored, and the partition's entry
		// stays even when it becomes empty.
		if (!diskFiles.containsKey(part) || !diskFiles.get(part).containsKey(bucket)) return;
		for (File diskFile: diskFiles.get(part).get(bucket)){
			diskFile.delete();
		}
		diskFiles.get(part).remove(bucket);
	}
	
	public int getNumberOfFiles(Partition partition, DataSetColumnTuple tuple, Bucket bucket){
		// Verify the state of the disk cache for the current partition and for the current bucket
		int part = partition.getPartitionNumber();
		// 0 when nothing was backed up for this bucket.
		return (diskFiles.containsKey(part) && diskFiles.get(part).containsKey(bucket) ? diskFiles.get(part).get(bucket).size() : 0); 
	}

	@Override
	public void merge(PersistBucket otherPersist) {
		// The exact class is required, so subclasses are rejected too. The directory is not
		// compared.
		if (otherPersist.getClass() != PersistBucketToDisk.class)
			throw new InvalidParameterException("PersistBucketToDisk.merge: the given PersistBucket instance cannot be merged because it is of class "+otherPersist.getClass().getName());
		PersistBucketToDisk otherDisk = (PersistBucketToDisk) otherPersist;
		if (otherDisk.deleteOnExit != this.deleteOnExit)
			throw new InvalidParameterException("PersistBucketToDisk.merge: the given PersistBucket instance cannot be merged because it has option deleteOnExit="+otherDisk.deleteOnExit+" instead of the expected "+this.deleteOnExit);
		for (Integer part: otherDisk.diskFiles.keySet()){
			// Inner maps are moved, not copied; an entry for the same bucket object replaces this
			// instance's file list.
			if (this.diskFiles.containsKey(part))
				this.diskFiles.get(part).putAll(otherDisk.diskFiles.get(part));
			else
				this.diskFiles.put(part, otherDisk.diskFiles.get(part));
		}
		otherDisk.diskFiles.clear();
	}
	
	@Override
	protected JSONArtifact toJSON(Partition partition,
			DataSetColumnTuple tuple, Bucket bucket) throws JSONException {
		//Only retrieve the list of files in which the requested bucket has been serialized
		int part = partition.getPartitionNumber();
		// Needs at least one backup, otherwise IllegalStateException.
		if (!diskFiles.containsKey(part) || 
			!diskFiles.get(part).containsKey(bucket) ||
			diskFiles.get(part).get(bucket).isEmpty()) throw new IllegalStateException("Bucket: cannot read from empty files list");
		JSONArray filesJSON = new JSONArray();
		// Only absolute paths are stored; the files must still exist when restore runs.
		for (File diskFile: diskFiles.get(part).get(bucket)){
			filesJSON.add(diskFile.getAbsolutePath());
		}
		return filesJSON;
	}
	
	
	@Override
	protected void fromJSON(Partition partition, DataSetColumnTuple tuple,
			Bucket bucket, JSONArtifact json) throws JSONException {
		if (!(json instanceof JSONArray))
			throw new IllegalArgumentException("Cannot deserialize a PersistBucketToFile entry from the following JSON:"+json);
		//Create a list of files out of the given JSON
		JSONArray filesJSON = (JSONArray) json;
		List<File> files = new ArrayList<File>();
		for (int i=0; i<filesJSON.size(); i++){
			files.add(new File(filesJSON.getString(i)));
		}
		//Associate the list of files to the given bucket in the given partition
		int part = partition.getPartitionNumber();
		if (!diskFiles.containsKey(part)) {
			diskFiles.put(part, new HashMap<Bucket, List<File>>());
		}
		// Replaces any list already tracked for this bucket. These files are not registered for
		// deletion at exit, whatever deleteOnExit says.
		diskFiles.get(part).put(bucket, files);
	}
	
}
