package com.ibm.infosphere.columnanalysis;

import java.io.Serializable;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;

/**
 * Adds to the Serializable interface the capability to convert to and from the JSONArtifact
 *
 */
public interface JSONSerializable extends Serializable {

	/**
	 * Converts the object it's called on to JSON.
	 * 
	 * @return a JSONArtifact representing a serialized version of this object.
	 * @throws JSONException
	 */
	public JSONArtifact toJSON() throws JSONException;

	/**
	 * Reads the properties of the JSONArtifact object supplied and sets them back on 'this' object.
	 * 
	 * @param json
	 *            is a JSONArtifact that should contain the properties required to recreate the object.
	 * @throws JSONException
	 */
	public void fromJSON(JSONArtifact json) throws JSONException;
}
