package com.ibm.infosphere.columnanalysis;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/**
 * Holds aggregated properties for a given value:
 * - frequency
 */
public class ValueProperties implements Serializable, Cloneable {

    /**
     * The serialized form is tied to this fixed id, so instances written earlier stay readable
     * only while the fields remain compatible with it.
     */
    private static final long serialVersionUID =  1L;
    /**
     * Counts number of occurrences for the value
     */
    private long frequency = 0;

    /**
     * A format version of the value 
     */
    private String format;

    /**
     * Detected DataType
     */
    private DataType dataType;
    
    /**
     * Value interpreted as a number, if applicable
     */
    private BigDecimal numericValue;
    
    /**
     * Value interpreted as a date, if applicable
     */
    private Date dateValue;

    /**
     * Value interpreted as a string
     */
	private StringProperties stringProperties;

	/**
	 * Domain match score for this value (can be relative to a domain fingerprint)
	 */
	private double domainMatchScore = 1;

	/**
	 * Set of DataClasses that match this value
	 */
	private Set <DataClass> matchingDataClasses;
	
	
    /**
     * @return Returns the frequency.
     */
    public long getFrequency() {
        return frequency;
    }
    
    /**
     * @param frequency
     *            The frequency to set.
     */
    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
    
    /**
     * incrementFrequency.
     */
    public void incrementFrequency(long freq) {
        // Adds the given count instead of one, so partial counts can be merged into this one; a
        // negative argument lowers the count.
        frequency += freq;
    }
    
    /**
     * @return a shallow copy, sharing the string properties and the set of matching data classes
     */
    @Override
    public ValueProperties clone() {
        try {
            return (ValueProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * isEmptyValue.
     * @return Returns true if the value represents a NULL or empty value
     */
    public boolean isEmptyValue() {
		// A null format counts as not empty. Only the "[EMPTY]" marker or a zero-length string
		// does, and the null test must come first to avoid a NullPointerException.
		if ((format != null) && (format.equals("[EMPTY]") || format.length() == 0)) {
			return true;
		}
		return false;
	}

    /**
     * @return Returns the format pattern.
     */
    public String getFormat() {
        return format;
    }
    
    /**
     * @param format
     *            The format pattern to set.
     */
    public void setFormat(String format) {
        // The format string also decides whether the value is empty and whether it matches the top
        // formats in MostFrequentFormatsMetric.
        this.format = format;
    }
    
    /**
     * @return Returns the dataType.
     */
    public DataType getDataType() {
        return dataType;
    }
    
    /**
     * @param dataType
     *            The dataType to set.
     */
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
    
    /**
     * @return Returns the numericValue.
     */
    public BigDecimal getNumericValue() {
        return numericValue;
    }
    
    /**
     * @param numericValue
     *            The numericValue to set.
     */
    public void setNumericValue(BigDecimal numericValue) {
        this.numericValue = numericValue;
    }
    
    /**
     * @return Returns the dateValue.
     */
    public Date getDateValue() {
        return dateValue;
    }
    
    /**
     * @param dateValue
     *            The dateValue to set.
     */
    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }
        
	/**
	 * @return the stringProperties
	 */
	public StringProperties getStringProperties() {
		return stringProperties;
	}

	/**
	 * @param stringProperties the stringProperties to set
	 */
	public void setStringProperties(StringProperties stringProperties) {
		this.stringProperties = stringProperties;
	}

	/**
	 * @return the domainMatchScore
	 */
	public double getDomainMatchScore() {
		// Stays 1 until set; no range is enforced on the stored score.
		return domainMatchScore;
	}

	/**
	 * @param domainMatchScore the domainMatchScore to set
	 */
	public void setDomainMatchScore(double domainMatchScore) {
		this.domainMatchScore = domainMatchScore;
	}

	/**
	 * @return the matchingDataClasses
	 */
	public Set<DataClass> getMatchingDataClasses() {
		// Returns the stored set itself, so changes made by the caller show up here; it is null
		// until set.
		return matchingDataClasses;
	}

	/**
	 * @param matchingDataClasses the matchingDataClasses to set
	 */
	public void setMatchingDataClasses(Set<DataClass> matchingDataClasses) {
		// Keeps the given reference as is, null included.
		this.matchingDataClasses = matchingDataClasses;
	}

}
