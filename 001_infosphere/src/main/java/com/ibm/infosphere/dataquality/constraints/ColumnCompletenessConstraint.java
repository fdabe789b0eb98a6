package com.ibm.infosphere.dataquality.constraints;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Class that encapsulates data completeness constraints for certain column.
 */

public class ColumnCompletenessConstraint extends ColumnConstraint
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Defaults to false, so the no-argument constructor, and fromJSON without the key, mean
     * missing values are not allowed.
     */
    private boolean missingValuesAllowed = false; // Indicates whether missing values are acceptable on the column
    
    /**
     * Creates an empty instance of <code>ColumnCompletenessConstraint</code> object.
     */
    public ColumnCompletenessConstraint()
    {
        
    }

    /**
     * Creates an instance of <code>ColumnCompletenessConstraint</code> object with the given parameter.
     * @param missingValuesAllowed the given <code>boolean</code>
     */
    public ColumnCompletenessConstraint(boolean missingValuesAllowed)
    {
        this.missingValuesAllowed = missingValuesAllowed;
    }
    
    /**
     * Sets the <code>missingValuesAllowed</code> field of the current instance of <code>ColumnCompletenessConstraint</code> object.
     * @param missingValuesAllowed the given <code>boolean</code>
     */
    public void setMissingValuesAllowed(boolean missingValuesAllowed)
    {
        this.missingValuesAllowed = missingValuesAllowed;
    }
    
    /**
     * Gets the boolean value of the current <code>missingValuesAllowed</code> field of the current <code>ColumnCompletenessConstraint</code> instance.
     * @return the boolean value of the current <code>ColumnCompletenessConstraint</code> instance.
     */
    public boolean getMissingValuesAllowed()
    {
        return this.missingValuesAllowed;
    }


    @Override
    public JSONArtifact toJSON() throws JSONException
    {
        JSONObject json = (JSONObject) super.toJSON();
        
        json.put("missingValuesAllowed", this.missingValuesAllowed);
           
        return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException
    {
        super.fromJSON(json);
        
        JSONObject jsonObject = (JSONObject) json;
        // When the key is absent, the current setting is kept.
        if (jsonObject.has("missingValuesAllowed"))
        {
            this.setMissingValuesAllowed(jsonObject.getBoolean("missingValuesAllowed") ? true : false);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // super.equals has already required the same runtime class, so the cast cannot fail.
        if (
                super.equals(obj)
                && this.missingValuesAllowed == ((ColumnCompletenessConstraint) obj).missingValuesAllowed)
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
        // Hashes the class name followed by "true" or "false", so equal instances produce the same
        // string.
        return (this.getClass().getName() + missingValuesAllowed).toString().hashCode();
    }
    
    
}
