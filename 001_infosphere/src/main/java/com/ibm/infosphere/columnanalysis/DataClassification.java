package com.ibm.infosphere.columnanalysis;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Result of a data classifier: represents the fact that an object is an 
 * instance of a certain {@link DataClass}, with a certain confidence.
 */
public class DataClassification
implements JSONSerializable {
	private static final long serialVersionUID= 1L;
	/**
	 * Null means no class was assigned to the data.
	 */
	private DataClass dataClass;
	/**Confidence level, represented as a {@code double} between 0.0 and 1.0, 
	 * or {@code Double.NaN} if the confidence level is unknown.*/
	private double confidence;
	private int priority= DEFAULT_PRIORITY;
	
	/**
	 * Matches the priority given to simple value classifications.
	 */
	public static final int DEFAULT_PRIORITY= 1;

	/**
	 * Leaves dataClass null, confidence at 0.0 rather than NaN, and priority at DEFAULT_PRIORITY.
	 */
	public DataClassification() {
	}

	/**
	 * @param dataClass the DataClass that is assigned to a piece of data, 
	 * or null if the data should not be assigned any class
	 * @param confidence a confidence level, represented as a {@code double} between 0.0 and 1.0, 
	 * or {@code Double.NaN} if the confidence level is unknown.
	 * @param priority an int used for prioritization: simple value classifications have a priority of 1, 
	 * Data Classes in line with semantic types should have a priority of 10. Data Classes that become obsolete due to profiling should have a priority of 20. Data Classes that are
	 * decommissioned should have a priority or 100. As a general rule, more specific classifications correspond to 
	 * higher priorities.
	 */
	public DataClassification(DataClass dataClass, double confidence, int priority) {
		this.dataClass= dataClass;
		this.confidence= confidence;
		this.priority= priority;
	}

	/**
	 * @return the DataClass that is assigned to a piece of data
	 */
	public DataClass getDataClass() {
		return dataClass;
	}

	/**
	 * @param dataClass
	 */
	public void setDataClass(DataClass dataClass) {
		this.dataClass= dataClass;
	}

	/**
	 * @return the confidence level of a positive classification as a value
	 * between 0.0 and 1.0, or Double.NaN if the confidence level is unknown.
	 * Even if no class (null) was assigned to the given object, an SDC might return a 
	 * confidence level > 0.0 if it is doubtful on all classes.
	 */
	public double getConfidence() {
		return confidence;
	}

	/**
	 * @param confidence a confidence level, represented as a {@code double} between 0.0 and 1.0, 
	 * or {@code Double.NaN} if the confidence level is unknown.
	 */
	public void setConfidence(double confidence) {
		this.confidence= confidence;
	}

	/**
	 * @return priority an int used for prioritization: simple value classifications have a priority of 1, 
	 * Data Classes in line with semantic types should have a priority of 10. Data Classes that become 
	 * obsolete due to profiling should have a priority of 20. Data Classes that are
	 * decommissioned should have a priority or 100. As a general rule, more specific classifications correspond to 
	 * higher priorities.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority an int used for prioritization: simple value classifications have a priority of 1, 
	 * Data Classes in line with semantic types should have a priority of 10. Data Classes that become 
	 * obsolete due to profiling should have a priority of 20. Data Classes that are
	 * decommissioned should have a priority or 100. As a general rule, more specific classifications correspond to 
	 * higher priorities.
	 */
	public void setPriority(int priority) {
		this.priority= priority;
	}
	
	/**
	 * Compares dataClass (by class code) and confidence; priority is ignored. Confidence is
	 * compared with ==, so two NaN confidences never match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataClassification)) {
			return false;
		}
		DataClassification otherClassification= (DataClassification) o;
		boolean sameClass= dataClass != null ? dataClass.equals(otherClassification.dataClass)
			: otherClassification.dataClass == null;
		if (sameClass
			&& confidence == otherClassification.confidence) {
			return true;
		}
		return false;
	}
	/**
	 * Uses only dataClass, so objects that are equal always share a hash.
	 */
	@Override
	public int hashCode() {
		return dataClass == null ? 0 : dataClass.hashCode();
	}

	/**
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#toJSON()
	 */
	public JSONArtifact toJSON() throws JSONException {
		JSONObject jsonObject= new JSONObject();
		if (dataClass != null) {
			jsonObject.put("dataClass", dataClass.toJSON());
		}
		// JSON numbers cannot hold NaN, so an unknown confidence is left out. Reading it back
		// keeps the field's current value, 0.0 on a new instance, so NaN does not round-trip.
		if (! Double.isNaN(confidence)) {
			jsonObject.put("confidence", confidence);
		}
		jsonObject.put("priority", priority);
		return jsonObject;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// A non-object artifact fails here with ClassCastException, whereas DataClass.fromJSON
		// throws IllegalArgumentException.
		JSONObject jsonObject= (JSONObject) json;
		if (jsonObject.has("dataClass")) {
			// The rebuilt DataClass carries only code and name; its threshold is null and its
			// priority is 0.
			dataClass= new DataClass();
			dataClass.fromJSON(jsonObject.getJSONObject("dataClass"));
		}
		// Missing keys keep the current values.
		if (jsonObject.has("confidence")) {
			confidence= jsonObject.getDouble("confidence");
		}
		if (jsonObject.has("priority")) {
			priority= jsonObject.getInt("priority");
		}
	}

}
