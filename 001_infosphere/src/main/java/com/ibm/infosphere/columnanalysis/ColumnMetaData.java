package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.ColumnQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.constraints.ColumnConstraint;

import java.io.IOError;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Class handling all the knowledge (domain metadata + content metadata) about a
 * data source column for data quality purposes.
 * <p>
 * This object contains the following information about a column: name, column
 * weight, quality problems associated with the column, column analysis results
 * for the column, as well as a {@link Map} to store any additional property.
 */
public class ColumnMetaData implements JSONSerializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Column name, used for identifying columns.
	 */
	private String name;

	/**
	 * RID of the column (some kind of unique identifier or key)
	 */
	private String rid;

	/**
	 * Metadata about the column as collected by analyzing the content of the
	 * column
	 */
	private ColumnAnalysisResults columnAnalysisResults;

	/**
	 * The weight of this column for data quality purposes (must not be
	 * negative)
	 */
	private double columnWeight = 1.;

	/**
	 * The quality problems for the column
	 */
	private Set<ColumnQualityProblemOccurrence> columnProblems;

	/**
	 * List of constraints for the column
	 */
	private List<ColumnConstraint> columnConstraints;

	/**
	 * A 'hit-list' of quality problem type(s) that should be ignored for this
	 * column
	 */
	private Set<String> ignoredQualityProblemTypes;

	/**
	 * The quality problem types to search for this column. If this set is not
	 * <code>null</code>, these types of problems should be the <i>only</i> ones
	 * searched for this column
	 */
	private Set<String> qualityProblemTypesToSearch;

	/**
	 * Everything else: mainly used by applications for storing its specific
	 * properties using simple types:
	 * String/Number/Boolean/null/{@link JSONArray} /{@link JSONObject}.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Default constructor (needed for deserialization)
	 */
	public ColumnMetaData() {
	}

	/**
	 * Create a column with a given name
	 * 
	 * @param name column name or some kind of key/identifier of a column which
	 *            is used to access column meta-data
	 */
	public ColumnMetaData(String name) {
		this.name = name;
	}

	/*
	 * GETTERS & SETTERS
	 */

	/**
	 * Column name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set column name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the RID of a column
	 * 
	 * @see #getRID()
	 */
	public void setRID(String rid) {
		this.rid = rid;
	}

	/**
	 * Get the RID of a column (some kind of unique identifier or key)
	 */
	public String getRID() {
		return rid;
	}

	/**
	 * Get {@link ColumnAnalysisResults} containing the results of the analysis
	 * of the column
	 */
	public ColumnAnalysisResults getColumnAnalysisResults() {
		return columnAnalysisResults;
	}

	/**
	 * Set {@link ColumnAnalysisResults} corresponding to processing the column
	 */
	public void setColumnAnalysisResults(ColumnAnalysisResults columnAnalysisResults) {
		this.columnAnalysisResults = columnAnalysisResults;
	}

	/** Get the weight of this column for data quality purposes */
	public double getColumnWeight() {
		return columnWeight;
	}

	/**
	 * Set the weight of this column for data quality purposes
	 * 
	 * @throws IllegalArgumentException if the columnWeight is negative
	 */
	public void setColumnWeight(double columnWeight) {
		// Zero is accepted. Only strictly negative weights are rejected, and the stored weight is
		// left unchanged when that happens.
		if (columnWeight < 0) {
			throw new IllegalArgumentException("The columnWeight must be >=0.0");
		}
		this.columnWeight = columnWeight;
	}

	/**
	 * Get the data quality problems for this column
	 */
	public Set<ColumnQualityProblemOccurrence> getColumnProblems() {
		return columnProblems;
	}

	/**
	 * Associate the given {@link ColumnQualityProblemOccurrence}s with the
	 * column
	 */
	public void setColumnProblems(Set<ColumnQualityProblemOccurrence> columnProblems) {
		this.columnProblems = columnProblems;
	}

	/**
	 * Get the quality problem types to search for this column.
	 * <p>
	 * If this set is not <code>null</code>, these types of problems should be
	 * the <i>only</i> ones searched for this column.
	 */
	public Set<String> getQualityProblemTypesToSearch() {
		return qualityProblemTypesToSearch;
	}

	/**
	 * Set the quality problem types to search for this column.
	 * <p>
	 * If this set is not <code>null</code>, these types of problems should be
	 * the <i>only</i> ones searched for this column.
	 */
	public void setQualityProblemTypesToSearch(Set<String> qualityProblemTypesToSearch) {
		this.qualityProblemTypesToSearch = qualityProblemTypesToSearch;
	}

	/**
	 * Get the list of constraints for the column
	 */
	public List<ColumnConstraint> getColumnConstraints() {
		return columnConstraints;
	}

	/**
	 * Set the list of column constraints for this column
	 */
	public void setColumnConstraints(List<ColumnConstraint> columnConstraints) {
		this.columnConstraints = columnConstraints;
	}

	/**
	 * Add the given column constraint for this column
	 */
	public void addColumnConstraint(ColumnConstraint columnConstraint) {
		// The list is created lazily. Null means no constraint was ever added or set.
		if (columnConstraints == null) {
			columnConstraints = new ArrayList<ColumnConstraint>();
		}
		columnConstraints.add(columnConstraint);
	}

	/**
	 * Get column constraint of the given type (if registered for this column)
	 * 
	 * @param constraintClass
	 *            the type of constraint to search among all constraints of the
	 *            column
	 * @return the {@link ColumnConstraint} of the given type (-first one found
	 *         if several) or <code>null</code> if the constraint was not found
	 */
	public ColumnConstraint findColumnConstraint(Class<? extends ColumnConstraint> constraintClass) {
		if (columnConstraints == null) {
			return null;
		}
		for (ColumnConstraint constraint : columnConstraints) {
			// Exact class match, so a subclass of constraintClass is not returned.
			if (constraint.getClass().equals(constraintClass)) {
				return constraint;
			}
		}
		return null;
	}

	/**
	 * Get the ignored quality problem type codes
	 */
	public Set<String> getIgnoredQualityProblemTypes() {
		return ignoredQualityProblemTypes;
	}

	/**
	 * Set problem types which should be ignored for this column
	 */
	public void setIgnoredQualityProblemTypes(Set<String> qualityProblemTypesToBeIgnored) {
		// The set is copied, so later changes to the caller's set have no effect here. A null
		// argument throws from the HashSet constructor.
		this.ignoredQualityProblemTypes = new HashSet<String>(qualityProblemTypesToBeIgnored);
	}

	/**
	 * Ignore the given quality problem type for this column (call
	 * {@link #isQualityProblemTypeIgnored(String)} to make sure it is ignored).
	 * 
	 * @param problemTypeCode problem type to be ignored
	 */
	public void ignoreQualityProblemType(String problemTypeCode) {
		if (ignoredQualityProblemTypes == null) {
			ignoredQualityProblemTypes = new HashSet<String>();
		}
		ignoredQualityProblemTypes.add(problemTypeCode);
	}

	/**
	 * A quality problem of the given type <b>should not</b> be detected for the
	 * column
	 * <p>
	 * This only computes the status from the column metadata (list of quality
	 * problem types to search or to ignore). If the
	 * {@link #qualityProblemTypesToSearch} field is not <code>null</code> and
	 * does not contain the problem type code, this problem type is to be
	 * ignored. The {@link #ignoredQualityProblemTypes} field also contains
	 * information about ignored problem types.
	 * 
	 * @param problemTypeCode problem type code
	 * @return <code>true</code> if the quality problem type should be ignored,
	 *         <code>false</code> otherwise
	 */
	public boolean isQualityProblemTypeIgnored(String problemTypeCode) {
		// Not among the problem types to search
		if ((qualityProblemTypesToSearch != null) && (!qualityProblemTypesToSearch.contains(problemTypeCode))) {
			// A non-null whitelist wins first. For example, with a whitelist of {"A"}, type "B" is
			// ignored even if it is absent from the ignored set. An empty, non-null whitelist
			// ignores every type.
			return true;
		}
		// Among the ignored problem types
		if ((ignoredQualityProblemTypes != null) && (ignoredQualityProblemTypes.contains(problemTypeCode))) {
			// A type can be whitelisted and still ignored here. With a whitelist of {"A"} and an
			// ignored set of {"A"}, "A" is ignored.
			return true;
		}
		// With both sets null, no type is ignored.
		return false;
	}

	/**
	 * Tells whether this column and the given column can have common values.
	 * <p>
	 * Returns <code>true</code> if either column has no analysis results.
	 * 
	 * @param otherColumn the other column to be compared with
	 * @param minSimilarityValue an indicative minimum similarity threshold for deciding if the columns have common values
	 * @return <code>true</code> if the columns can have common values or
	 *         <code>false</code> if it is clear they cannot have some values
	 *         intersection
	 */
	public boolean canHaveCommonValuesWith(ColumnMetaData otherColumn, double minSimilarityValue) {
		ColumnAnalysisResults caResults1 = this.getColumnAnalysisResults();
		ColumnAnalysisResults caResults2 = otherColumn.getColumnAnalysisResults();
		// Missing results on either side give no evidence against overlap, so the answer is true.
		if ((caResults1 != null) && (caResults2 != null)) {
			return caResults1.canHaveCommonValuesWith(this.getName(), caResults2, otherColumn.getName(), minSimilarityValue);
		}
		return true;
	}

	/**
	 * Get additional properties for the column. These values could be anything
	 * among {@link String}, {@link Number}, {@link Boolean}, {@link JSONArray},
	 * {@link JSONObject} or <code>null</code> (at deserialization). Is never
	 * <code>null</code>(for simplicity).
	 * <p>
	 * Applications will typically register their own properties using this
	 * {@link Map}.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", getName());
		json.put("columnWeight", getColumnWeight());
		if (rid != null) {
			json.put("rid", rid);
		}
		if (columnAnalysisResults != null) {
			json.put("caResults", columnAnalysisResults.toJSON());
		}
		// Problems
		if (columnProblems != null) {
			JSONArray problemsAsJSON = new JSONArray();
			for (ColumnQualityProblemOccurrence columnProblem : columnProblems) {
				problemsAsJSON.add(columnProblem.toJSON());
			}
			json.put("columnProblems", problemsAsJSON);
		}
		// Constraints
		if (columnConstraints != null) {
			JSONArray constraintsAsJSON = new JSONArray();
			for (ColumnConstraint columnConstraint : columnConstraints) {
				constraintsAsJSON.add(columnConstraint.toJSON());
			}
			json.put("columnConstraints", constraintsAsJSON);
		}
		// 'Hit-list of problems to be ignored'
		if ((ignoredQualityProblemTypes != null) && (ignoredQualityProblemTypes.size() > 0)) {
			JSONArray ignoredProblemTypesAsJSON = new JSONArray();
			ignoredProblemTypesAsJSON.addAll(ignoredQualityProblemTypes);
			json.put("ignoredQualityProblemTypes", ignoredProblemTypesAsJSON);
		}
		// 'Whitelist of problems that should be searched'
		if (qualityProblemTypesToSearch != null) {
			JSONArray problemTypesAsJSON = new JSONArray();
			problemTypesAsJSON.addAll(qualityProblemTypesToSearch);
			json.put("qualityProblemTypesToSearch", problemTypesAsJSON);
		}
		if ((additionalProperties != null) && (additionalProperties.size() > 0)) {
			JSONObject additionalPropertiesJSON = new JSONObject(additionalProperties);
			json.put("additionalProperties", additionalPropertiesJSON);
		}
		return json;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Only a JSON object is accepted. Arrays and other artifacts throw an
		// IllegalArgumentException, not a JSONException.
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException("Cannot deserialize a ColumnMetaData from " + json);
		}
		JSONObject jsonObject = (JSONObject) json;
		// name and columnWeight are read without a has check, unlike every key below. Optional
		// keys that are absent leave the current field values untouched.
		name = jsonObject.getString("name");
		columnWeight = jsonObject.getDouble("columnWeight");
		if (jsonObject.has("rid")) {
			rid = (String) jsonObject.get("rid");
		}
		// Analysis
		if (jsonObject.has("caResults")) {
			// Always rebuilt as SimpleColumnAnalysisResults, whatever implementation was
			// serialized.
			columnAnalysisResults = new SimpleColumnAnalysisResults();
			columnAnalysisResults.fromJSON(jsonObject.getJSONObject("caResults"));
		}
		// Problems
		if (jsonObject.has("columnProblems")) {
			JSONArray problemsAsJSON = jsonObject.getJSONArray("columnProblems");
			columnProblems = new HashSet<ColumnQualityProblemOccurrence>(problemsAsJSON.size());
			for (Object o : problemsAsJSON) {
				ColumnQualityProblemOccurrence pb = new ColumnQualityProblemOccurrence();
				// A non-object array element throws a ClassCastException, which is not caught
				// here.
				pb.fromJSON((JSONObject) o);
				columnProblems.add(pb);
			}
		}
		// Constraints
		if (jsonObject.has("columnConstraints")) {
			JSONArray constraintsAsJSON = jsonObject.getJSONArray("columnConstraints");
			columnConstraints = new ArrayList<ColumnConstraint>(constraintsAsJSON.size());
			try {
				for (Object o : constraintsAsJSON) {
					JSONObject constraintAsJSON = (JSONObject) o;
					// Load without initializing, and only instantiate actual constraint types
					Class<?> constraintClass = Class.forName((String) constraintAsJSON.get("type"), false,
							ColumnMetaData.class.getClassLoader());
					// Class.forName is called with initialize set to false, so no static
					// initializer runs before this check. Non-constraint types are rejected before
					// any instance is created.
					if (!ColumnConstraint.class.isAssignableFrom(constraintClass)) {
						throw new IllegalArgumentException("Not a column constraint type: " + constraintClass.getName());
					}
					// Needs an accessible no-argument constructor. Every failure in this loop,
					// including this one, is rethrown as IOError. IOError is an Error, so callers
					// catching JSONException will not catch it.
					ColumnConstraint constraint = (ColumnConstraint) constraintClass.newInstance();
					constraint.fromJSON(constraintAsJSON);
					columnConstraints.add(constraint);
				}
			} catch (Exception e) {
				throw new IOError(e);
			}
		}
		// 'Hit-list of problems to be ignored'
		if (jsonObject.has("ignoredQualityProblemTypes")) {
			JSONArray ignoredQualityProblemTypesAsJSON = jsonObject.getJSONArray("ignoredQualityProblemTypes");
			ignoredQualityProblemTypes = new HashSet<String>(ignoredQualityProblemTypesAsJSON);
		}
		// 'Whitelist of problems that should be searched'
		if (jsonObject.has("qualityProblemTypesToSearch")) {
			JSONArray qualityProblemTypesAsJSON = jsonObject.getJSONArray("qualityProblemTypesToSearch");
			qualityProblemTypesToSearch = new HashSet<String>(qualityProblemTypesAsJSON);
		}
		// Others (if any)
		if (jsonObject.has("additionalProperties")) {
			JSONObject additionalPropertiesJSON = jsonObject.getJSONObject("additionalProperties");
			// Replaces the map built in the field initializer rather than merging into it.
			additionalProperties = new HashMap<String, Object>(additionalPropertiesJSON);
		}
	}

}
