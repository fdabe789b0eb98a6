package com.ibm.infosphere.classification.dataclasses.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of a rule classifier which checks for the target value to be contained within a given list of values (e.g. continent, female gender).
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValueListClassifier", propOrder = {
    "value"
})
public class ValueListClassifier implements Serializable {
    private static final long serialVersionUID = 1L;

    // JAXB maps each entry of this list to its own Value element, in list order; propOrder makes
    // these the only ordered child elements.
    @XmlElement(name = "Value")
    protected List<String> value;
    @XmlAttribute(name = "caseSensitive")
    protected Boolean caseSensitive;  //Indicates if the value comparison is case sensitive
    @XmlAttribute(name = "squeezeConsecutiveWhiteSpaces")
    protected Boolean squeezeConsecutiveWhiteSpaces; //Indicates if consecutive white spaces are squeezed
    @XmlAttribute(name = "valueList")
    protected String valueList;  //external value list

    /**
    *  Gets the value of the value property.
    *
    */
    public List<String> getValue() {
        // The list is created on first access and the live field is returned, so callers add or
        // remove values through the returned list; there is no setter.
        if (value == null) {
            value = new ArrayList<String>();
        }
        return this.value;
    }

    /**
     * Gets the value of the caseSensitive property.
     */
    public boolean isCaseSensitive() {
        // A missing caseSensitive attribute leaves the field null, which reads as false.
        if (caseSensitive == null) {
            return false;
        } else {
            return caseSensitive;
        }
    }

    /**
     * Sets the value of the caseSensitive property.
     */
    public void setCaseSensitive(Boolean value) {
        this.caseSensitive = value;
    }

    /**
     * Gets the value of the squeezeConsecutiveWhiteSpaces property.
     */
    public boolean isSqueezeConsecutiveWhiteSpaces() {
        // A missing attribute reads as false, so whitespace runs are kept unless the flag is set.
        if (squeezeConsecutiveWhiteSpaces == null) {
            return false;
        } else {
            return squeezeConsecutiveWhiteSpaces;
        }
    }

    /**
     * Sets the value of the squeezeConsecutiveWhiteSpaces property.
     */
    public void setSqueezeConsecutiveWhiteSpaces(Boolean value) {
        this.squeezeConsecutiveWhiteSpaces = value;
    }

    /**
     * Gets the value of the valueList property.
     *
     */
    public String getValueList() {
        return this.valueList;
    }

    /**
     * Sets the value of the valueList property.
     *
     */
    public void setValueList(String value) {
        this.valueList = value;
    }

}
