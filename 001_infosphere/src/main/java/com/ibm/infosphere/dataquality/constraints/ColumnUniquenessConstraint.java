package com.ibm.infosphere.dataquality.constraints;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class represents a uniqueness constraint on a column
 */
public class ColumnUniquenessConstraint extends ColumnConstraint {

    /**
     * serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * is column unique
     */
    private boolean unique = true;

    /**
     * constructor
     */
    public ColumnUniquenessConstraint() {
    }

    /**
     * constructor
     * 
     * @param unique
     *            true if column values have to be unique, false otherwise
     */
    public ColumnUniquenessConstraint(boolean unique) {
        this.unique = unique;
    }

    /**
     * @param unique
     *            the unique to set
     */
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * @return the unique
     */
    public boolean isUnique() {
        return unique;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#toJSON()
     */
    @Override
    public JSONArtifact toJSON() throws JSONException {
        JSONObject json = (JSONObject) super.toJSON();
        // The flag is always written, so a false value survives a round trip.
        json.put("unique", unique);
        return json;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#fromJSON(org.apache.wink.json4j.JSONArtifact)
     */
    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
        super.fromJSON(json);
        JSONObject jsonObject = (JSONObject) json;
        // When the key is absent, the current value is kept, which is true for a new instance.
        if (jsonObject.has("unique")) {
            this.setUnique(jsonObject.getBoolean("unique"));
        }
    }

    /**
     * Compares this object with the specified object for equality.
     * 
     * @param obj
     *            reference object with which to compare.
     */
    @Override
    public boolean equals(Object obj) {
        // The cast is only reached once super.equals has returned true.
        if (super.equals(obj)
                && (this.unique == ((ColumnUniquenessConstraint) obj).unique)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // The hash comes from the class name plus "true" or "false", so equal constraints of one
        // class share a hash.
        return (new StringBuilder().append(getClass().getName()).append(
                this.unique).toString()).hashCode();
    }
}
