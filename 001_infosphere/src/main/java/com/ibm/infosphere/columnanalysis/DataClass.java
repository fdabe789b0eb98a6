package com.ibm.infosphere.columnanalysis;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Business term or data classification applicable to a piece of data
 */
public class DataClass
implements JSONSerializable, Comparable<DataClass> {
	private static final long serialVersionUID= 1L;
	private String classCode;
	private String className;
	private Float confidenceThreshold;
	private int priority;

	public DataClass() {
	}

	/**
	 * @param classCode the internal code for the DataClass
	 * @param className a user-visible name for this DataClass
	 * @param confidenceThreshold the confidence level a DataClassifier must reach in order to assign this DataClass.
	 * Can be set to null if this DataClass can't be directly assigned (for example a composite class).
	 */
	public DataClass(String classCode, String className,
		Float confidenceThreshold) {
		this(classCode, className, confidenceThreshold, 10); //by default, use a priority of 10 for data classes
	}

	/**
	 * @param classCode the internal code for the DataClass
	 * @param className a user-visible name for this DataClass
	 * @param confidenceThreshold the confidence level a DataClassifier must reach in order to assign this DataClass.
	 * If set to null, data classifiers will only return an objects of this data class if directly decided by the Data Classifier
	 * (for example a composite class).
	 * @param priority an int used for prioritization: data classes in line with semantic types should have a priority
	 * of 10. Data Classes that become obsolete due to profiling should have a priority of 20. Data Classes that are
	 * decommissioned should have a priority or 100.
	 */
	public DataClass(String classCode, String className,
		Float confidenceThreshold, int priority) {
		this.classCode= classCode;
		this.className= className;
		this.confidenceThreshold= confidenceThreshold;
		this.priority= priority;
	}

	/**
	 * @return this DataClass's code
	 */
	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode= classCode;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * @param className a user-visible name for this DataClass
	 */
	public void setClassName(String className) {
		this.className= className;
	}

	/**
	 * @return the confidence level a DataClassifier must reach in order to assign this DataClass.
	 * null means that this DataClass can't be directly assigned (example: a composite class),
	 * so data classifiers will only return an objects of this data class if directly decided by themselves.
	 */
	public Float getConfidenceThreshold() {
		return confidenceThreshold;
	}

	/**
	 * @return 
	 * an int used for prioritization: data classes in line with semantic types should have a priority
	 * of 10. Data Classes that become obsolete due to profiling should have a priority of 20. Data Classes that are
	 * decommissioned should have a priority or 100.
	 */
	public int getPriority() {
		return priority;
	}

	public void setConfidenceThreshold(Float confidenceThreshold) {
		this.confidenceThreshold= confidenceThreshold;
	}

	public void setPriority(int priority) {
		this.priority= priority;
	}

	/**
	 * @param obj
	 * @return if obj is a DataClass with the same classCode.
	 */
	@Override
	public boolean equals(Object obj) {
		// Only classCode decides equality; name, threshold and priority are ignored. A null code
		// on either side always gives false.
		if (obj instanceof DataClass) {
			DataClass otherClass= (DataClass)obj;
			if (classCode != null && otherClass.classCode != null) {
				return classCode.equals(otherClass.classCode);
			}
			// Hmm, here we could maybe compare the Java references,
			// because perhaps the classes don't have a classCode.
			return false;
		} else {
			return false;
		}
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses only classCode, matching equals. A null code hashes to 0.
		if (classCode == null) {
			return 0;
		} else {
			return classCode.hashCode();
		}
	}

	/**
	 * @return a representation of this DataClass, including its code and name.
	 */
	@Override
	public String toString() {
		StringBuffer txt= new StringBuffer("DataClass[");
		txt.append("code=").append(classCode);
		txt.append("; name=").append(className).append("]");
		return txt.toString();
	}

	/**
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#toJSON()
	 */
	public JSONArtifact toJSON() throws JSONException {
		// Only code and name are written. After fromJSON on a new instance, the threshold stays
		// null and the priority stays 0.
		JSONObject json= new JSONObject();
		if (classCode !=null) {
			json.put("classCode", classCode);
		}
		if (className !=null) {
			json.put("className", className);
		}
		return json;
	}

	/**
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#fromJSON(org.apache.wink.json4j.JSONArtifact)
	 */
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Arrays and other non-object artifacts are rejected.
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException("Cannot deserialize a DataClass from the following JSON:"+json);
		}
		JSONObject jsonObject= (JSONObject)json;
		// A missing key leaves the current field value unchanged.
		if (jsonObject.has("classCode")) {
			classCode= jsonObject.getString("classCode");
		}
		if (jsonObject.has("className")) {
			className= jsonObject.getString("className");
		}
	}

	@Override
	public int compareTo(DataClass o) {
		// Orders by classCode alone, consistent with equals for non-null codes. Both codes must be
		// non-null, otherwise String.compareTo throws NullPointerException.
		return classCode.compareTo(o.classCode);
	}

}
