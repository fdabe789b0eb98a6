package com.ibm.infosphere.dataquality;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Represents an occurrence of a data quality problem associated to a data quality problem type id, a 
 * confidence in this problem, and a prevalence.
 * 
 */
public class ColumnQualityProblemOccurrence extends QualityProblemOccurrence
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not range-checked; any double is stored and serialized as given.
	 */
	private double prevalence;

	/** 
	 * Default constructor.
	 */
	public ColumnQualityProblemOccurrence() {
	}
	
	/**
	 * Constructs a column quality problem occurrence.
	 *  
	 * @param problemCode	the ID of the problem type of this problem occurrence
	 * @param confidence	the confidence for the occurrence of this problem
	 * @param prevalence	the prevalence of this problem
	 */
	public ColumnQualityProblemOccurrence(String problemCode, double confidence, double prevalence) {
		super(problemCode, confidence);
		this.prevalence = prevalence;
	}

	public double getPrevalence() {
		return prevalence;
	}

	public void setPrevalence(double prevalence) {
		this.prevalence = prevalence;
	}
	
	/**
	 * Extends the parent's JSON. The cast requires super.toJSON() to return a JSONObject.
	 */
	public JSONArtifact toJSON() throws JSONException {
		
		JSONObject json = (JSONObject)super.toJSON();
		json.put("prevalence", prevalence);
		return json;
	}

	/**
	 * The parent reads its fields first. The input must be a JSONObject with a numeric
	 * "prevalence" entry.
	 */
	public void fromJSON(JSONArtifact json) throws JSONException {
		
		super.fromJSON(json);
		JSONObject jsonObject = (JSONObject)json;
		this.prevalence = jsonObject.getDouble("prevalence");
	}
}
