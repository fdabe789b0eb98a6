package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the parameters for the data rule function.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Parameter", propOrder = {
    "description"
})
public class Parameter implements Serializable {


    // The fixed serialVersionUID keeps older serialized instances readable after compatible field
    // changes.
    private static final long serialVersionUID = 1L;
    // description is the only child element. All other fields are attributes.
    protected String description;
    // required=true is not checked on unmarshalling without a schema, so getType can return null.
    @XmlAttribute(name = "type", required = true)
    protected Datatype type;
    @XmlAttribute(name = "name")
    protected String name;
    // Boolean wrappers keep "absent" apart from "false" in the stored data. The is-getters
    // collapse both to false, so callers cannot tell them apart.
    @XmlAttribute(name = "column")
    protected Boolean column;
    @XmlAttribute(name = "refcolumn")
    protected Boolean refcolumn;
    @XmlAttribute(name = "optional")
    protected Boolean optional;

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
	return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
	this.description = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link Datatype }
     * 
     */
    public Datatype getType() {
	return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link Datatype }
     * 
     */
    public void setType(Datatype value) {
	this.type = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
	this.name = value;
    }

    /**
     * Gets the value of the column property.
     * 
     */
    public boolean isColumn() {
	// Null means the attribute was absent, and it reads as false.
	if (column == null) {
	    return false;
	} else {
	    return column;
	}
    }

    /**
     * Sets the value of the column property.
     * 
     */
    public void setColumn(Boolean value) {
	// Passing null removes the attribute on output, while isColumn still reports false.
	this.column = value;
    }

    /**
     * Gets the value of the refcolumn property.
     * 
     */
    public boolean isRefcolumn() {
	if (refcolumn == null) {
	    return false;
	} else {
	    return refcolumn;
	}
    }

    /**
     * Sets the value of the refcolumn property.
     * 
     */
    public void setRefcolumn(Boolean value) {
	this.refcolumn = value;
    }

    /**
     * Gets the value of the optional property.
     * 
     */
    public boolean isOptional() {
	// An absent optional attribute reads as false, so a parameter is treated as required unless
	// the XML says optional="true".
	if (optional == null) {
	    return false;
	} else {
	    return optional;
	}
    }

    /**
     * Sets the value of the optional property.
     * 
     */
    public void setOptional(Boolean value) {
	this.optional = value;
    }
}
