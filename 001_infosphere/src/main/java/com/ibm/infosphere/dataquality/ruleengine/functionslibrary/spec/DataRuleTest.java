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
 * This interface defines the specification of the DataRuleTest, used to validate the data rule function library itself.
 * For example, it can express when a RegExMatcher can be executed as a data rule 
 * function on a first operand instance; as an example, a numeric field cannot be 
 * validated against a particular RegEx while a string field can.   Or the type of the 
 * output operand for a particular function can only be numercal, where it can be a 
 * number or a data for another.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRuleTest", propOrder = {
    "description",
    "testOperand"
})
public class DataRuleTest implements Serializable {


    // The fixed serialVersionUID keeps older serialized instances readable after compatible field
    // changes.
    private static final long serialVersionUID = 1L;
    protected String description;
    // required=true only shapes the schema. A document with no TestOperand element is not rejected
    // unless a schema is set, and getTestOperand then returns an empty list.
    @XmlElement(name = "TestOperand", required = true)
    protected List<TestOperand> testOperand;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "categoryID")
    protected String categoryID;
    // Attribute order here differs from DataRuleFunction. XML attributes are unordered, so this
    // does not affect reading or writing.
    @XmlAttribute(name = "executionType")
    protected Executiontype executionType;
    // Like name, this required attribute can still be null after unmarshalling without schema
    // validation.
    @XmlAttribute(name = "className", required = true)
    protected String className;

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
     * Gets the value of the testOperand property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the testOperand property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTestOperand().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TestOperand }
     * 
     * 
     */
    public List<TestOperand> getTestOperand() {
	// The list is created on first call, so the result is never null and changes to it are what
	// gets marshalled.
	if (testOperand == null) {
	    testOperand = new ArrayList<TestOperand>();
	}
	return this.testOperand;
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
     * Gets the value of the executionType property.
     * 
     * @return possible object is {@link Executiontype }
     * 
     */
    public Executiontype getExecutionType() {
	// A missing attribute reads as NORMAL, while the field stays null and the attribute stays
	// omitted on output.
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
	// Passing null removes the attribute and restores the NORMAL default for the getter.
	this.executionType = value;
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
}
