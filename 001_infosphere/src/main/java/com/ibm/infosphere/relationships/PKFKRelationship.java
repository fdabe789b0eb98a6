package com.ibm.infosphere.relationships;

import com.ibm.infosphere.columnanalysis.JSONSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A primary key-foreign key relationship: a set of columns from a primary key uniquely identifies records in a table
 * (master table) while a set of columns in another data set is used to store these unique identifiers and relate back
 * to a record.
 */
public class PKFKRelationship implements Comparable<PKFKRelationship>, JSONSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns set uniquely identifying each record
	 */
	private DataSetColumnTuple primaryKey;
	/**
	 * Columns set that are used to store primary key unique identifiers and relate back to the records in the primary
	 * key columns set.
	 */
	private DataSetColumnTuple foreignKey;

	/**
	 * hashCode, equals, toString and compareTo all dereference this, and the default constructor
	 * leaves it null until fromJSON sets it.
	 */
	private PKFKRelationshipStatistics statistics;

	/**
	 * Default constructor.
	 */
	public PKFKRelationship() {
		super();
	}

	/**
	 * Creates a primary key-foreign key relationship with the given primary key and other columns set.
	 * 
	 * @param primaryKey
	 *            - columns set uniquely identifying each record.
	 * @param foreignKey
	 *            - columns set storing the primary key values and to relate back to the records that use those values.
	 */
	public PKFKRelationship(DataSetColumnTuple primaryKey, DataSetColumnTuple foreignKey,
			PKFKRelationshipStatistics stats) {
		super();
		this.primaryKey = primaryKey;
		this.foreignKey = foreignKey;
		statistics = stats;
	}

	public DataSetColumnTuple getPrimaryKey() {
		return primaryKey;
	}

	public DataSetColumnTuple getForeignKey() {
		return foreignKey;
	}

	public PKFKRelationshipStatistics getStatistics() {
		return statistics;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Confidence is part of identity: the same PK/FK pair with a different confidence is not
		// equal. It is hashed the same way equals compares it.
		temp = Double.doubleToLongBits(statistics.getConfidence());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((foreignKey == null) ? 0 : foreignKey.hashCode());
		result = prime * result + ((primaryKey == null) ? 0 : primaryKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PKFKRelationship other = (PKFKRelationship) obj;
		// The bitwise comparison matches hashCode. NaN equals NaN, while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(statistics.getConfidence()) != Double.doubleToLongBits(other.statistics.getConfidence())) {
			return false;
		}
		if (foreignKey == null) {
			if (other.foreignKey != null) {
				return false;
			}
		} else {
			if (!foreignKey.equals(other.foreignKey)) {
				return false;
			}
		}
		if (primaryKey == null) {
			if (other.primaryKey != null) {
				return false;
			}
		} else {
			if (!primaryKey.equals(other.primaryKey)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("{PK=").append(primaryKey).append(" referenced in FK=").append(foreignKey).append(", ")
				.append(statistics.getStatusAsString()).append("(").append(statistics.getConfidence()).append(")}")
				.toString();
	}

	@Override
	public int compareTo(PKFKRelationship otherPKFK) {
		// Order of comparison:
		// 1- status order
		// 2- high confidence before
		// 3- PK data sets alphabetical order
		// 4- PK columns name alphabetical order
		// 5- PK columns count: the shorter before.
		// 6- FK data sets alphabetical order
		// 7- FK columns name alphabetical order
		// 8- FK columns count: the shorter before.
		if (statistics.getStatus() != otherPKFK.statistics.getStatus()) {
			// Relationships are grouped by the natural order of status values before anything
			// else.
			return statistics.getStatus().compareTo(otherPKFK.statistics.getStatus());
		}

		if (statistics.getConfidence() != otherPKFK.statistics.getConfidence()) {
			// The subtraction is reversed so that higher confidence sorts first, and signum keeps
			// the result in -1..1. Example: this 0.9, other 0.7 gives signum(-0.2) = -1, so this
			// comes first.
			return (int) Math.signum(otherPKFK.statistics.getConfidence() - statistics.getConfidence());
		}

		if (!primaryKey.getDataSet().getName().equals(otherPKFK.getPrimaryKey().getDataSet().getName())) {
			return getPrimaryKey().getDataSet().getName().compareTo(otherPKFK.primaryKey.getDataSet().getName());
		}

		// Names are compared pairwise up to the shorter length. A list that is a prefix of the
		// other is then ordered by size.
		for (int i = 0; i < primaryKey.getColumns().size() && i < otherPKFK.getPrimaryKey().getColumns().size(); i++) {
			if (!primaryKey.getColumns().get(i).getColumn().getName()
					.equals(otherPKFK.getPrimaryKey().getColumns().get(i).getColumn().getName())) {
				return getPrimaryKey().getColumns().get(i).getColumn().getName()
						.compareTo(otherPKFK.primaryKey.getColumns().get(i).getColumn().getName());
			}
		}

		if (primaryKey.getColumns().size() != otherPKFK.getPrimaryKey().getColumns().size()) {
			// Example: [A] against [A,B] gives 1 - 2 = -1, so the shorter key comes first.
			return primaryKey.getColumns().size() - otherPKFK.getPrimaryKey().getColumns().size();
		}

		if (!foreignKey.getDataSet().getName().equals(otherPKFK.getForeignKey().getDataSet().getName())) {
			return getForeignKey().getDataSet().getName().compareTo(otherPKFK.foreignKey.getDataSet().getName());
		}

		for (int i = 0; i < foreignKey.getColumns().size() && i < otherPKFK.getForeignKey().getColumns().size(); i++) {
			if (!foreignKey.getColumns().get(i).getColumn().getName()
					.equals(otherPKFK.getForeignKey().getColumns().get(i).getColumn().getName())) {
				return getForeignKey().getColumns().get(i).getColumn().getName()
						.compareTo(otherPKFK.foreignKey.getColumns().get(i).getColumn().getName());
			}
		}

		return foreignKey.getColumns().size() - otherPKFK.getForeignKey().getColumns().size();
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject relationJSON = new JSONObject();
		// Data sets are written by RID here, unlike InclusionDependencyCandidate, and fromJSON
		// looks them up by RID.
		relationJSON.put("pkDataSet", primaryKey.getDataSet().getRID());

		JSONArray pkColumnNamesJSON = new JSONArray();
		for (DataSetColumn pkcol : primaryKey.getColumns()) {
			pkColumnNamesJSON.add(pkcol.getColumn().getName());
		}
		relationJSON.put("pkColumnNames", pkColumnNamesJSON);
		relationJSON.put("fkDataSet", foreignKey.getDataSet().getRID());

		JSONArray fkColumnNamesJSON = new JSONArray();
		for (DataSetColumn fkcol : foreignKey.getColumns()) {
			fkColumnNamesJSON.add(fkcol.getColumn().getName());
		}
		relationJSON.put("fkColumnNames", fkColumnNamesJSON);

		// statistics
		// The confidence level is not saved
		relationJSON.put("numpk", Long.valueOf(statistics.getNbOfValuesOfPK()));
		relationJSON.put("numdistinctpk", Long.valueOf(statistics.getNbOfDistinctValuesOfPK()));
		relationJSON.put("numuniquepk", Long.valueOf(statistics.getNbOfUniqueValuesOfPK()));
		relationJSON.put("numfk", Long.valueOf(statistics.getNbOfValuesOfFK()));
		relationJSON.put("numdistinctfk", Long.valueOf(statistics.getNbOfDistinctValuesOfFK()));
		relationJSON.put("numuniquefk", Long.valueOf(statistics.getNbOfUniqueValuesOfFK()));
		relationJSON.put("numfkinpk", Long.valueOf(statistics.getNbOfValuesOfFKInPK()));
		relationJSON.put("numdistinctfkinpk", Long.valueOf(statistics.getNbOfDistinctValuesOfFKInPK()));
		relationJSON.put("numpkinfk", Long.valueOf(statistics.getNbOfValuesOfPKInFK()));

		return relationJSON;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Column lookup needs the list of data sets, so only the overload taking that list can
		// rebuild a relationship.
		throw new IllegalArgumentException("Cannot deserialize a PKFKRelationship without the data sets metadata");
	}

	public void fromJSON(JSONArtifact json, List<DataSetMetaData> dataSets) throws JSONException {
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize a PKFKRelationship from the following JSON:").append(json)
							.toString());
		}
		JSONObject relationJSON = (JSONObject) json;

		// Primary key
		String pkDataSetRID = relationJSON.getString("pkDataSet");
		// An unknown data set always throws; there is no option to skip it.
		DataSetMetaData pkDS = searchDataSet(dataSets, pkDataSetRID);
		if (pkDS == null) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize a PKFKRelationship because Primary Key data set ").append(
							pkDataSetRID).append(" is not found").toString());
		}
		Object[] pkColNames = relationJSON.getJSONArray("pkColumnNames").toArray();
		List<DataSetColumn> pkCols = searchColumns(pkDS, pkColNames);
		if (pkCols == null) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize a PKFKRelationship because Primary Key columns ").append(
							Arrays.toString(pkColNames)).append(" are not found").toString());
		}
		// A new tuple is built on every call, so tuples from different relationships are not
		// shared instances and must be compared with equals.
		primaryKey = new DataSetColumnTuple(pkCols);

		// Foreign key
		String fkDataSetRID = relationJSON.getString("fkDataSet");
		DataSetMetaData fkDS = searchDataSet(dataSets, fkDataSetRID);
		if (fkDS == null) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize a PKFKRelationship because Foreign Key data set ").append(
							fkDataSetRID).append(" is not found").toString());
		}
		Object[] fkColNames = relationJSON.getJSONArray("fkColumnNames").toArray();
		List<DataSetColumn> fkCols = searchColumns(fkDS, fkColNames);
		if (fkCols == null) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize a PKFKRelationship because Foreign Key columns ").append(
							Arrays.toString(fkColNames)).append(" are not found").toString());
		}
		foreignKey = new DataSetColumnTuple(fkCols);

		// Statistics
		long numpk = relationJSON.getLong("numpk");
		long numdistinctpk = relationJSON.getLong("numdistinctpk");
		long numuniquepk = relationJSON.getLong("numuniquepk");
		long numfk = relationJSON.getLong("numfk");
		long numdistinctfk = relationJSON.getLong("numdistinctfk");
		long numuniquefk = relationJSON.getLong("numuniquefk");
		long numfkinpk = relationJSON.getLong("numfkinpk");
		long numdistinctfkinpk = relationJSON.getLong("numdistinctfkinpk");
		long numpkinfk = relationJSON.getLong("numpkinfk");

		// All nine count keys are required, and a missing one makes getLong throw JSONException.
		// No confidence value is read from the JSON.
		statistics = new PKFKRelationshipStatistics(primaryKey, foreignKey, numpk, numdistinctpk, numuniquepk, numfk,
				numdistinctfk, numuniquefk, numfkinpk, numdistinctfkinpk, numpkinfk);
	}

	/**
	 * Search in a list of data sets the data set with the given RID. The returned data set is the one in the list.
	 * 
	 * @param dataSets
	 *            - the list of data sets.
	 * @param dataSetRID
	 *            - RID of the data set to look for.
	 * @return the matching data set found in the list, or null if no matching data set was found.
	 */
	private DataSetMetaData searchDataSet(List<DataSetMetaData> dataSets, String dataSetRID) {
		for (DataSetMetaData dataSet : dataSets) {
			// The first data set with a matching RID wins.
			if (dataSet.getRID().equals(dataSetRID)) {
				return dataSet;
			}
		}
		return null;
	}

	/**
	 * Search in a given data set for a set of columns with the given names. The returned columns are the ones in the
	 * data set.
	 * 
	 * @param dataSet
	 *            - the data set to search the columns into.
	 * @param colNames
	 *            - array of column names.
	 * @return a list with the matching columns found in the data set, or null if at least one column was not found in
	 *         the data set.
	 */
	private List<DataSetColumn> searchColumns(DataSetMetaData dataSet, Object[] colNames) {
		// A null data set is not checked here; both callers check it before calling. Result order
		// follows colNames, and a non-string entry yields null.
		List<DataSetColumn> cols = new ArrayList<DataSetColumn>(colNames.length);
		for (Object colName : colNames) {
			if (!(colName instanceof String)) {
				return null;
			}
			boolean found = false;
			for (DataSetColumn col : dataSet.getColumns()) {
				if (col.getColumn().getName().equals((String) colName)) {
					cols.add(col);
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}
		}
		return cols;
	}

}
