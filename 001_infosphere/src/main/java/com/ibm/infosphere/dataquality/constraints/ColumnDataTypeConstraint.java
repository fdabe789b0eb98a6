package com.ibm.infosphere.dataquality.constraints;

import com.ibm.infosphere.columnanalysis.DataType;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class specifies a type constraint on a given column
 */
public class ColumnDataTypeConstraint extends ColumnConstraint {
    
    /**
     * serial version ID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * the required column data type
     */
    private DataType dataType;
    
    /**
     * constructor
     */
    public ColumnDataTypeConstraint() {
    }
    
    /**
     * constructor
     * @param dataType required column data type
     */
    public ColumnDataTypeConstraint(DataType dataType) {
        this.dataType = dataType;
    }
    
    /**
     * @param dataType the dataType to set
     */
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * @return the dataType
     */
    public DataType getDataType() {
        return dataType;
    }

    /* (non-Javadoc)
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#toJSON()
     */
    @Override
    public JSONArtifact toJSON() throws JSONException {
        // The cast expects the base class to return a JSONObject. The "dataType" key is left out
        // when no type is set, so a round trip through fromJSON keeps whatever type the target
        // already holds.
        JSONObject json = (JSONObject) super.toJSON();
        if (dataType != null) {
            json.put("dataType", dataType.toJSON());
        }
        return json;
    }

    /* (non-Javadoc)
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#fromJSON(org.apache.wink.json4j.JSONArtifact)
     */
    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
        super.fromJSON(json);
        JSONObject jsonObject = (JSONObject) json;
        if (jsonObject.has("dataType")) {
            JSONObject dataTypeJSON = jsonObject.getJSONObject("dataType");
            // A fresh DataType is filled from the nested object. When the key is absent, the
            // current dataType is kept rather than reset to null.
            DataType dataType = new DataType();
            dataType.fromJSON(dataTypeJSON);
            this.setDataType(dataType);
        }
    }

    /**
     * Compares this object with the specified object for equality.
     * 
     * @param obj reference object with which to compare.
     */
    @Override
    public boolean equals(Object obj) {
        // The cast is only reached once super.equals has returned true, so it relies on that check
        // excluding other classes. Two null data types count as equal.
        if (super.equals(obj) && (this.dataType == null ? ((ColumnDataTypeConstraint)obj).dataType == null :
                                          this.dataType.equals(((ColumnDataTypeConstraint)obj).dataType))) {
            return true;
        }
        return false;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // The hash is built from the class name plus dataType's string form, with null printing as
        // "null". It stays consistent with equals only while equal DataType values print the same
        // text.
        return (new StringBuilder().append(getClass().getName())
           .append(this.dataType)
           .toString()).hashCode();
    }
}
