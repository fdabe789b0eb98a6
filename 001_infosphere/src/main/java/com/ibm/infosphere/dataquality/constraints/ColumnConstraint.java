/*
 * Base for column constraints: it writes only the concrete class name under "type", reads nothing
 * back, and treats two constraints as equal when their runtime classes match, so subclasses build
 * on toJSON, fromJSON and equals through super.
 */
package com.ibm.infosphere.dataquality.constraints;

import com.ibm.infosphere.columnanalysis.JSONSerializable;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Abstract class that encapsulates constraints over a certain column.
 */
abstract public class ColumnConstraint implements JSONSerializable
{
    private static final long serialVersionUID = 1L;
    
    @Override
    public JSONArtifact toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();
        
        // Stores the runtime subclass name, e.g. the fully qualified name of
        // ColumnCompletenessConstraint.
        json.put("type", this.getClass().getName());

        return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException
    {
        // No generic fields to be contributed by a column constraint
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument gives false; subclasses cast obj only after this class check passes.
        return (obj != null ? this.getClass().equals(obj.getClass()) : false);
    }

    @Override
    public int hashCode()
    {
        // Hashing by class alone stays consistent with equals, since equal objects share a class.
        return this.getClass().hashCode();
    }
}
