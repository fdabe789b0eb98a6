package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the DataRuleFunctions. A data
 * rule function is associated with an executable JAVA class file that will
 * implement it at runtime. It essentially represents a function that can be
 * used in a data rule definition (which is then executed against the data). It
 * defines the expected parameters to be passed when using the data rule
 * function. The supplied value for parameters controls the functionality of the
 * data rule function. The format of a parameter value may be derived based on
 * the Type of Parameter property. The data rule function may require a batch
 * computation; this is expressed with the RequiredAggregation property. The
 * output of a data rule function is assumed to be a numeric value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRuleFunction", propOrder = {
    "description",
    "parameter",
    "requiredAggregation"
})
public class DataRuleFunction implements Serializable{


    // The fixed serialVersionUID lets Java serialization read instances written before fields were
    // added or removed. Fields missing from the stream are left null instead of the read failing.
    private static final long serialVersionUID = 1L;
    // With FIELD access and no annotation, this maps to a child element named "description".
    // propOrder writes it before the Parameter and RequiredAggregation elements.
    protected String description;
    // Each list entry is written as its own repeated Parameter element with no wrapper element, in
    // list order.
    @XmlElement(name = "Parameter")
    protected List<Parameter> parameter;
    @XmlElement(name = "RequiredAggregation")
    protected List<RequiredAggregation> requiredAggregation;
    // JAXB does not check required=true on unmarshalling unless a schema is set. A document
    // without returnType therefore still yields this field as null.
    @XmlAttribute(name = "returnType", required = true)
    protected Datatype returnType;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "categoryID")
    protected String categoryID;
    @XmlAttribute(name = "className", required = true)
    protected String className;
    // An absent attribute leaves this null. getExecutionType maps that to NORMAL, but the field
    // itself stays null.
    @XmlAttribute(name = "executionType")
    protected Executiontype executionType;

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
     * Gets the value of the parameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the parameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Parameter
     * }
     * 
     * 
     */
    public List<Parameter> getParameter() {
	// The list is created on first call, so this getter never returns null and callers can add to
	// it directly. An empty list marshals as no Parameter elements, the same as null.
	if (parameter == null) {
	    parameter = new ArrayList<Parameter>();
	}
	return this.parameter;
    }

    /**
     * Gets the value of the requiredAggregation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the requiredAggregation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRequiredAggregation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RequiredAggregation }
     * 
     * 
     */
    public List<RequiredAggregation> getRequiredAggregation() {
	// Same lazy creation as getParameter. The returned list is the one that gets marshalled, so
	// changes to it are what gets written.
	if (requiredAggregation == null) {
	    requiredAggregation = new ArrayList<RequiredAggregation>();
	}
	return this.requiredAggregation;
    }

    /**
     * Gets the value of the returnType property.
     * 
     * @return possible object is {@link Datatype }
     * 
     */
    public Datatype getReturnType() {
	return returnType;
    }

    /**
     * Sets the value of the returnType property.
     * 
     * @param value
     *            allowed object is {@link Datatype }
     * 
     */
    public void setReturnType(Datatype value) {
	this.returnType = value;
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
     * Gets the value of the categoryID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCategoryID() {
	return categoryID;
    }

    /**
     * Sets the value of the categoryID property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCategoryID(String value) {
	this.categoryID = value;
    }

    /**
     * Gets the value of the className property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getClassName() {
	return className;
    }

    /**
     * Sets the value of the className property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setClassName(String value) {
	this.className = value;
    }

    /**
     * Gets the value of the executionType property.
     * 
     * @return possible object is {@link Executiontype }
     * 
     */
    public Executiontype getExecutionType() {
	// A missing attribute reads as NORMAL here. The field is not updated, so marshalling still
	// omits the attribute rather than writing "normal".
	if (executionType == null) {
	    return Executiontype.NORMAL;
	} else {
	    return executionType;
	}
    }

    /**
     * Sets the value of the executionType property.
     * 
     * @param value
     *            allowed object is {@link Executiontype }
     * 
     */
    public void setExecutionType(Executiontype value) {
	// Passing null removes the attribute on output and makes the getter report NORMAL again.
	this.executionType = value;
    }
}
