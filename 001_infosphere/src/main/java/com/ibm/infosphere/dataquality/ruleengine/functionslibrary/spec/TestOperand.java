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
 * This interface defines the specification of TestOperand. Determining the behavior of a data rule function based on its first operand.
 * Define the behaviour of a data rule function based on parameters provided
 * by the operand. A first operand behaviour is defined by a set of operand
 * constraints that must all be evaluated to be consistent. A constraint is
 * a fixed expectation type (expression independant, like mustBeEmpty), parameter
 * based (expectation expressed as a parameter value, like RegEx Matching) or
 * constraints based (expectation is based on other testOperandConstraints, like 
 * Optional or MinimumValue). The TestOperand Type defines the type of the operand; it can be 
 * Bundle, Column or any other general fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestOperand", propOrder = {
    "description",
    "testOperandConstraint"
})
public class TestOperand implements Serializable {


    // The fixed serialVersionUID keeps older serialized instances readable after compatible field
    // changes.
    private static final long serialVersionUID = 1L;
    protected String description;
    // Constraints keep document order, and duplicates are not merged. Two entries of the same
    // OperandConstraintType both stay in the list.
    @XmlElement(name = "TestOperandConstraint")
    protected List<TestOperandConstraint> testOperandConstraint;
    // required=true is not checked on unmarshalling without a schema, so type can be null.
    @XmlAttribute(name = "type", required = true)
    protected Datatype type;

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
     * Gets the value of the testOperandConstraint property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the testOperandConstraint property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTestOperandConstraint().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TestOperandConstraint }
     * 
     * 
     */
    public List<TestOperandConstraint> getTestOperandConstraint() {
	// The list is created on first call, so the result is never null. An empty list is written as
	// no TestOperandConstraint elements.
	if (testOperandConstraint == null) {
	    testOperandConstraint = new ArrayList<TestOperandConstraint>();
	}
	return this.testOperandConstraint;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link Datatype }
     * 
     */
    public Datatype getType() {
	// This may return null when the attribute is missing and no schema validation was applied.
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
}
