package com.ibm.infosphere.dataquality.constraints;

import java.util.HashSet;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A Constraint on a column that specifies the valid and/or invalid formats
 * (format is represented as a string).
 */
public class ColumnFormatConstraint extends ColumnConstraint {

    /**
     * Type of format constraint for a column
     * 
     */
    public enum FormatConstraintType {
        /**
         * For this constraint the set of formats specified are valid. Any
         * non-specified formats are considered invalid.
         */
        ValidFormats,
        /**
         * For this constraint the set of formats specified are invalid. Any
         * non-specified formats are considered valid.
         */
        InvalidFormats
    }
    
    /**
     * serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * The type of format constraint.
     */
    private FormatConstraintType type;

    /**
     * The set of formats.
     */
    private Set<String> formats = new HashSet<String>();

    /**
     * constructor
     */
    public ColumnFormatConstraint() {
    }

    /**
     * Constructor
     * @param type type of format constraint (valid or invalid)
     * @param formats set of formats, each string describes a format
     */
    public ColumnFormatConstraint(FormatConstraintType type, Set<String> formats) {
        this.type = type;
        // setFormats copies the set, so later changes to the caller's set do not reach this
        // constraint. A null set throws NullPointerException here.
        setFormats(formats);
    }

    /**
     * @return the type of format constraint
     */
    public FormatConstraintType getType() {
        return type;
    }

    /**
     * Type of format constraint (valid or invalid)
     * @param type the type to set
     */
    public void setType(FormatConstraintType type) {
        this.type = type;
    }

    /**
     * @return the formats
     */
    public Set<String> getFormats() {
        // This returns the internal set itself, so changes made by the caller alter the
        // constraint.
        return formats;
    }

    /**
     * Set the formats for this constraint.
     * 
     * @param formats
     *            the formats to set
     */
    public void setFormats(Set<String> formats) {
        this.formats = new HashSet<String>(formats);
    }

    /**
     * Returns true if the given format is valid for this constraint.
     * 
     * @param format
     *            a format for a value
     * @return true if the given format is valid, false otherwise
     */
    public boolean isValidFormat(String format) {
        // A null type throws NullPointerException here. Type is null after the no-arg constructor
        // until setType or fromJSON sets it. With only two constants, the default branch is
        // unreachable.
        switch (type) {
        case ValidFormats:
            return formats.contains(format);
        case InvalidFormats:
            return !formats.contains(format);
        default:
            // should never happen
            return true;
        }
    }

    /**
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#toJSON()
     */
    @Override
    public JSONArtifact toJSON() throws JSONException {
        JSONObject json = (JSONObject) super.toJSON();
        // The enum name is what fromJSON reads back with valueOf, so renaming a constant breaks
        // stored JSON. An unset type throws NullPointerException.
        json.put("formatConstraintType", type.name());
        JSONArray formatsJSON = new JSONArray();
        // Array order follows HashSet iteration, not insertion order.
        formatsJSON.addAll(formats);
        json.put("formats", formatsJSON);
        return json;
    }

    /**
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#fromJSON(org.apache.wink.json4j.JSONArtifact)
     */
    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
        super.fromJSON(json);
        JSONObject jsonObject = (JSONObject) json;
        if (jsonObject.has("formatConstraintType")) {
            // An unknown name throws IllegalArgumentException.
            this.type = FormatConstraintType.valueOf(jsonObject
                    .getString("formatConstraintType"));
        }
        if (jsonObject.has("formats")) {
            JSONArray formatsJSON = jsonObject.getJSONArray("formats");
            // The old formats are cleared only when the key is present; otherwise they are kept. A
            // non-string entry throws ClassCastException, and duplicates collapse into one.
            formats.clear();
            for (Object format : formatsJSON) {
                formats.add((String) format);
            }
        }
    }
}
