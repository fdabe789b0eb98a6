package com.ibm.infosphere.dataquality.constraints;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Class that encapsulates the data class constraint (semantic type) for certain column.
 */
public class ColumnDataClassConstraint extends ColumnConstraint
{
    private static final long serialVersionUID = 1L;
    
    private String classCode; // The code for the universally unique identification of the semantic type to be matched
    
    /**
     * Creates an empty instance of <code>ColumnDataClassConstraint</code> object.
     */
    public ColumnDataClassConstraint()
    {
        
    }
    
    /**
     * Creates an instance of <code>ColumnDataClassConstraint</code> object with the given universal unique identifier
     * associated to the semantic type (data class) that it represents.
     * @param classCode a given data class code (different, yet universal unique identifier).
     */
    public ColumnDataClassConstraint(String classCode)
    {
        this.classCode = classCode;
    }
    
    /**
     * Sets the universal unique identification associated to the data class represented by the current 
     * <code>ColumnDataClassConstraint</code> object.
     * @param classCode universal unique identifier.
     */
    public void setClassCode(String classCode)
    {
        this.classCode = classCode;
    }
    
    /**
     * Gets the universal unique identification associated to the data class represented by the current 
     * <code>ColumnDataClassConstraint</code> object.
     * @return the universal unique identification associated to the data class represented by the current 
     * <code>ColumnDataClassConstraint</code> object (different, yet universal unique identifier).
     */
    public String getClassCode()
    {
        return this.classCode;
    }

    @Override
    public JSONArtifact toJSON() throws JSONException
    {
        JSONObject json = (JSONObject) super.toJSON();
        
        json.put("classCode", this.classCode);
           
        return json;
    }
    @Override
    public void fromJSON(JSONArtifact json) throws JSONException
    {
        super.fromJSON(json);
        JSONObject jsonObject = (JSONObject) json;
        // When the key is absent, the current class code is kept.
        if (jsonObject.has("classCode"))
        {
            // A stored value that is not a String fails with ClassCastException.
            this.setClassCode((String) jsonObject.get("classCode"));
        }
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (
                super.equals(obj)
                && (this.classCode == null ? ((ColumnDataClassConstraint) obj).classCode == null : this.classCode.equals(((ColumnDataClassConstraint) obj).classCode)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // A null class code becomes "null" in the concatenation, so the hash is still defined.
        return (this.getClass().getName() + this.classCode).toString().hashCode();
    }
}
