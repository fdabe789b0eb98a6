package com.ibm.infosphere.relationships;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.JSONSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class represents the meta data of a data set. The meta data include:<br>
 * <ul>
 * <li>A reference string for the data set for future retrieval</li>
 * <li>The simple data set name</li>
 * <li>list of the columns</li>
 * </ul>
 */
public class DataSetMetaData implements Comparable<DataSetMetaData>, JSONSerializable {
	private static final long	 		serialVersionUID = 1L;
	
	private String						rid;
	private String						name;
	private List<DataSetColumn>			columns;
	private List<DataSetColumn>			primaryKey;
	private Map<String, List<DataSetColumn>> foreignKeys;
	
	public DataSetMetaData() {
	}

	/**
	 * Creates a DataSetMetaData
	 *
	 * @param name - the simple name of the data set
	 * @param columns - list of column meta data
	 */
	public DataSetMetaData(String name, List<ColumnMetaData> columns) {
		this.rid = null;
		this.name = name;
		// Each wrapped column gets a back-reference to this data set and its zero-based position.
		// A null list leaves the columns null.
		setColumnMetaDatas(columns);
		this.primaryKey = null;
		this.foreignKeys = null;
	}
		
	/**
	 * Update the data set reference string.
	 *
	 * @param rid the data set reference string
	 */
	public void setRID(String rid) {
		this.rid = rid;
	}

	/**
	 * Return the data set reference string.
	 * 
	 * @return data set reference string
	 */
	public String getRID() {
		return rid;
	}

	/**
	 * Return the simple data set name.
	 *
	 * @return the simple data set name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Update the simple data set name.
	 * 
	 * @param newName the simple data set name
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * Return the data set columns.
	 *
	 * @return list of data set columns 
	 */
	public List<DataSetColumn> getColumns() {
		return columns;
	}

	/**
	 * Update the list of ColumnMetaData, and create list of DataSetColumn accordingly
	 * 
	 * @param columns the list of ColumnMetaData
	 */
	public void setColumnMetaDatas(List<ColumnMetaData> columns) {
		if(columns!=null) {
			// Building new DataSetColumn objects replaces the whole column list. Any earlier key
			// list still points at the previous column objects.
			this.columns = new ArrayList<DataSetColumn>(columns.size());
			int idx =0;
			for(ColumnMetaData c : columns) {
				// The index equals the position in this list, so getColumns().get(i).getIndex() ==
				// i. GroupOfPrimaryKeyCandidates relies on this when it maps BitSet bits back to
				// columns.
				this.columns.add(new DataSetColumn(this, idx++, c));
			}
		} else
			this.columns = null;
	}
	
	/**
	 * Update the data set primary key.
	 * 
	 * @param keyColumns the columns of the data set, which are part of the primary key, 
	 * 			         or null, if no primary key defined
	 */
	public void setPrimaryKey(List<DataSetColumn> keyColumns) {
		if(keyColumns!=null) { //check the columns are from this data set!
			for(DataSetColumn col : keyColumns) {
				// Requires columns to be non-null whenever keyColumns is non-null. An empty
				// keyColumns list is accepted and counts as a defined key.
				if(!columns.contains(col))
					throw new IllegalArgumentException("Column " + col + " does not belong to data set " 
							+ name + " and cannot be defined as a primary ke column for it");
			}
			this.primaryKey = keyColumns;
		} else
			this.primaryKey = null;
	}
	
	/**
	 * @return the data set primary key, or null if none defined
	 */
	public List<DataSetColumn> getPrimaryKey() {
		return primaryKey;
	}
	
	public boolean isPrimaryKeySetByUser() {
		// "Set by user" only means non-null. Loading from JSON that has a "primaryKey" array also
		// makes this true, even when the array is empty.
		if(primaryKey!=null)
			return true;
		return false;
	}

	
	/**
	 * Update the data set foreign key.
	 * 
	 * @param primaryDataSetRID the data set reference string, where the primary key is defined
	 * @param keyColumns the columns of the data set, which are part of the foreign key, 
	 * 			         or null, if no primary key defined
	 * 
	 * @throws IllegalArgumentException if any of the specified columns is not from the data set
	 */
	public void setForeignKey(String primaryDataSetRID, List<DataSetColumn> keyColumns) {
		// A null reference string is silently ignored. Putting the same reference string again
		// replaces the earlier key. A null keyColumns is stored as a mapping to null, so
		// isForeignKeySetByUser() is true while getForeignKey() returns null.
		if(primaryDataSetRID!=null) {
			if(keyColumns!=null) { //check the columns are from this data set!
				for(DataSetColumn col : keyColumns) {
					if(!columns.contains(col))
						throw new IllegalArgumentException("Column " + col + " does not belong to data set " 
								+ name + " and cannot be defined as a primary ke column for it");
				}
			} 
			if(foreignKeys==null)
				foreignKeys = new HashMap<String, List<DataSetColumn>>();
			foreignKeys.put(primaryDataSetRID, keyColumns);		
		} 
	}

	/**
	 * @param primaryKeyDataSetID - data set ID, where the primary key is defined
	 * 
	 * @return the data set foreign key
	 */
	public List<DataSetColumn> getForeignKey(String primaryKeyDataSetID) {
		return foreignKeys==null? null: foreignKeys.get(primaryKeyDataSetID);
	}
	
	public boolean isForeignKeySetByUser(String primaryDataSetRID) {
		if(foreignKeys!=null && foreignKeys.containsKey(primaryDataSetRID))
			return true;
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the name feeds the hash. This stays consistent with equals, because equal objects
		// always have equal names.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSetMetaData other = (DataSetMetaData) obj;
		if (name == null && other.name != null) {
			return false;
		} else if (name != null && other.name == null) {
			return false;
		} else if (name != null && !name.equals(other.name)) {
			return false;
		}
		if (rid == null && other.rid != null) {
			return false;
		} else if (rid != null && other.rid == null) {
			return false;
		} else if (rid != null && !rid.equals(other.rid)) {
			return false;					
		}
		
		if (columns == null && other.columns != null) {
			return false;
		} else if (columns != null && other.columns == null) {
			return false;
		} else if (columns != null && other.columns != null) {
			if (columns.size() != other.columns.size()) {
				return false;
			}
			for (DataSetColumn col : columns) {
				if (!other.columns.contains(col)) {
					return false;
				}
			}
		}
			
		return true;
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.getName();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#toJSON()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();

		if (rid != null)
			json.put("rid", rid);
		json.put("name", name);
		JSONArray columnsJSON = new JSONArray();
		// Columns must be non-null here. Key columns below are written by column name only, and
		// fromJSON resolves them back by name.
		for(DataSetColumn col : columns) {
			columnsJSON.add(col.getColumn().toJSON());
		}
		json.put("columns", columnsJSON);

		if (primaryKey != null) {
			JSONArray pkJSON = new JSONArray();
			for (DataSetColumn col : primaryKey) {
				pkJSON.add(col.getColumn().getName());
			}
			json.put("primaryKey", pkJSON);
		}

		if (foreignKeys != null) {
			JSONArray fksJSON = new JSONArray();
			for (String pkRID : foreignKeys.keySet()) {
				JSONObject fkJSON = new JSONObject();
				fkJSON.put("primaryRID", pkRID);
				JSONArray fkColsJSON = new JSONArray();
				if (getForeignKey(pkRID) != null)
					for (DataSetColumn col : getForeignKey(pkRID))
						fkColsJSON.add(col.getColumn().getName());
				fkJSON.put("foreignKey", fkColsJSON);
				fksJSON.add(fkJSON);
			}
			json.put("foreignKeys", fksJSON);
		}

		return json;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.infosphere.columnanalysis.JSONSerializable#fromJSON(org.apache.wink.json4j.JSONArtifact)
	 */
	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		JSONObject jsonObject = (JSONObject) json;
		// When "rid" is absent, the current rid is kept rather than cleared.
		if (jsonObject.has("rid")) {
			rid = (String) jsonObject.get("rid");			
		}
		name = jsonObject.getString("name");
		
		//Get the columns
		JSONArray columnsJSON = jsonObject.getJSONArray("columns");
		List<ColumnMetaData> columnMetaData = new ArrayList<ColumnMetaData>(columnsJSON.size());
		for (int i = 0; i < columnsJSON.size(); i++) {
			ColumnMetaData colMetaData = new ColumnMetaData();
			colMetaData.fromJSON(columnsJSON.getJSONObject(i));
			columnMetaData.add(colMetaData);				
		}
		// Columns must be rebuilt before the keys, because the key lookups below match names
		// against these new column objects.
		setColumnMetaDatas(columnMetaData);
		
		//Get the primary key
		if (jsonObject.has("primaryKey")) {				
			JSONArray pkJSON = jsonObject.getJSONArray("primaryKey");
			primaryKey = new ArrayList<DataSetColumn>(pkJSON.size());
			for (int i = 0; i < pkJSON.size(); i++) {
				String colName = pkJSON.getString(i);
				for (DataSetColumn col : columns) {
					// Every column with a matching name is added, so duplicate column names yield
					// duplicate key entries. Unknown names are dropped without error.
					if (colName.equals(col.getColumn().getName())) {
						primaryKey.add(col);
					}
				}
			}
		} else {
			primaryKey = null;
		}
		
		//Get the foreign keys
		if (jsonObject.has("foreignKeys")) {
			JSONArray fksJSON = jsonObject.getJSONArray("foreignKeys");
			foreignKeys = new HashMap<String, List<DataSetColumn>>(fksJSON.size());
			for (int j = 0; j < fksJSON.size(); j++) {
				JSONObject fkJSON = fksJSON.getJSONObject(j);
				String pkRID = fkJSON.getString("primaryRID");
				JSONArray fkColsJSON = fkJSON.getJSONArray("foreignKey");
				List<DataSetColumn> fk = new ArrayList<DataSetColumn>(fkColsJSON.size());
				for (int i = 0; i < fkColsJSON.size(); i++) {
					String colName = fkColsJSON.getString(i);
					for (DataSetColumn col : columns) {
						if (colName.equals(col.getColumn().getName())) {
							fk.add(col);
						}
					}
				}
				foreignKeys.put(pkRID, fk);
			}
		} else {
			foreignKeys = null;
		}							
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(DataSetMetaData other) {
		// A null argument sorts after any instance, and a null name or rid sorts after a non-null
		// one.
		if (other == null)
			return -1;
		if (name == null && other.name != null) {
			return 1;
		} else if (name != null && other.name == null) {
			return -1;
		} else if (name != null && !name.equals(other.name)) {
			return name.compareTo(other.name);
		}
		if (rid == null && other.rid != null) {
			return 1;
		} else if (rid != null && other.rid == null) {
			return -1;
		} else if (rid != null && !rid.equals(other.rid)) {
			return rid.compareTo(other.rid);					
		}

		if (columns == null && other.columns != null) {
			return 1;
		} else if (columns != null && other.columns == null) {
			return -1;
		} else if (columns != null && other.columns != null) {
			for (int i = 0; i < columns.size(); i++) {
				if (i >= other.columns.size()) {
					return 1;
				}
				if (!columns.get(i).getColumn().getName().equals(other.columns.get(i).getColumn().getName())) {
					return columns.get(i).getColumn().getName().compareTo(other.columns.get(i).getColumn().getName());
				}
			}
			// With equal column names in the shared prefix, the longer list sorts after. Example:
			// [a,b] versus [a,b,c] gives -1.
			if (columns.size() < other.columns.size()) {
				return -1;
			}
		}

		return 0;
	}
}
