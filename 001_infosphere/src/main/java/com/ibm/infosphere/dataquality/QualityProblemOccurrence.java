package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.JSONSerializable;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Abstract class that describes a generic occurrence of some data quality problem.
 */
public abstract class QualityProblemOccurrence implements JSONSerializable
{
    /**
     * Occurrences are serialized with the toJSON/fromJSON pair below, so any new field needs
     * adding to both.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Maximum length of a description; longer descriptions are truncated.
     */
    public final static int MAXIMUM_DESCRIPTION_LENGTH = 2048;
    private String problemCode;         /* The data quality condition that we associate with an antipattern */
    /**
     * Nothing here checks the 0.0 to 1.0 range. The quality scores built from this value assume
     * it.
     */
    private double confidence;          /* Ranges between 0.00 (uncertain) and 1.00 (very certain)*/
    private String description;         /* Human readable, possibly HTML, description of the problem */

    /**
     * Constructs an empty QualityProblemOccurrence
     */
    protected QualityProblemOccurrence()
    {
        
    }
    
    /**
     * Constructor for <code>QualityProblemOccurrence</code>
     * 
     * @param problemCode The code for the data quality problem.
     * @param confidence The confidence in (0.0 = not sure at all, 1.0 = completely sure)
     */
    protected QualityProblemOccurrence(String problemCode, double confidence)
    {
        this.problemCode = problemCode;
        this.confidence = confidence;
        this.description = null;        // The problem occurrence description is optional
    }

    /**
     * Constructor for <code>QualityProblemOccurrence</code>
     * 
     * @param problemCode The code for the data quality problem. 
     * @param confidence The confidence in (0.0 = not sure at all, 1.0 = completely sure)
     * @param description HTML description for the problem occurrence
     */
    protected QualityProblemOccurrence(String problemCode, double confidence, String description)
    {
        // The same truncation rule as setDescription. A 3000-character description keeps its first
        // 2048 characters, and null passes through unchanged.
        this.problemCode = problemCode;
        this.confidence = confidence;
        if (description != null && 
                description.length() > MAXIMUM_DESCRIPTION_LENGTH)
        {
            this.description = description.substring(0, MAXIMUM_DESCRIPTION_LENGTH);
        }
        else
            this.description = description;
    }

    /**
     * Get the code for the problem occurrence.
     * 
     * @return the problem code.
     */
    public String getProblemCode()
    {
        return problemCode;
    }

    /**
     * Set the code for the problem occurrence.
     * 
     * @param problemCode
     */
    public void setProblemCode(String problemCode)
    {
        this.problemCode = problemCode;
    }

    /**
     * Get the confidence for the problem occurrence.
     * 
     * @return the confidence.
     */
    public double getConfidence()
    {
        return confidence;
    }

    /**
     * Set the confidence for the problem occurrence.
     * @param confidence
     */
    public void setConfidence(double confidence)
    {
        this.confidence = confidence;
    }

    /**
     * Get the description of the problem occurrence.
     * 
     * @return the description.
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Set the description of the problem occurrence.
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        // We truncate the description if it is longer than MAXIMUM_DESCRIPTION_LENGTH 
        if (description != null && description.length() > MAXIMUM_DESCRIPTION_LENGTH)
        
            this.description = description.substring(0, MAXIMUM_DESCRIPTION_LENGTH);
        else
            this.description = description;
    }
    
    @Override
    public JSONArtifact toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();
        
        // problemCode and confidence are always written. description is written only when it is
        // non-null, and fromJSON turns its absence back into null.
        json.put("problemCode", getProblemCode());
        json.put("confidence", getConfidence());
        if (getDescription() != null)
            json.put("description", getDescription());
           
        return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException
    {
        // Only a JSONObject is accepted. An array or other artifact fails with
        // IllegalArgumentException rather than JSONException.
        if (json instanceof JSONObject)
        {
            JSONObject jsonObject = (JSONObject) json;
            
            this.problemCode = jsonObject.getString("problemCode");
            this.confidence = jsonObject.getDouble("confidence");
            // Clearing to null when the key is absent keeps a reused instance from holding an
            // earlier description.
            if (jsonObject.containsKey("description"))
                this.description = jsonObject.getString("description");
            else
                this.description = null;
        }
        else
        {
            throw new IllegalArgumentException("Cannot deserialize a QualityProblemOccurrence from " + json);
        }
        
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Equality needs the exact same runtime class, so a value occurrence and a row occurrence
        // with the same code and confidence are not equal. problemCode must be non-null here, and
        // confidence is compared with ==.
        if (obj != null
                && obj.getClass().equals(getClass()) 
                && this.problemCode.equals(((QualityProblemOccurrence) obj).problemCode) 
                && this.confidence == ((QualityProblemOccurrence) obj).confidence
                && (this.description == null ? 
                        ((QualityProblemOccurrence) obj).description == null : 
                            this.description.equals(((QualityProblemOccurrence) obj).description)))
        {// Description is optional, but if one is non-null then the other must match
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
        // Uses only problemCode, which equal objects always share. This throws
        // NullPointerException when problemCode is null.
        return problemCode.hashCode();
    }
    
    public String toString()
    {
        // The description part is left out entirely when it is null.
        return getClass().getName() + " [problemCode=" + problemCode + ", confidence=" + confidence + 
                (description == null ? "" : ", description=" + description) + "]"; 
    }
}
