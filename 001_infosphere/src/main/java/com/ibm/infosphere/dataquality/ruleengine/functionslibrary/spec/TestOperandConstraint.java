package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the TestOperandConstraint used in the TestOperand. OperandConstraintType defines the behaviour expected for this operand. 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestOperandConstraint")
public class TestOperandConstraint implements Serializable {


    /**
     * The fixed serialVersionUID keeps older serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    @XmlAttribute(name = "type", required = true)
    protected OperandConstraintType type;
    /**
     * stringValue and numericValue are both optional. Nothing here ties either one to the
     * constraint type, so both may be set or both null.
     */
    @XmlAttribute(name = "stringValue")
    protected String stringValue;
    /**
     * This is a Double wrapper so that an absent attribute stays null rather than 0.0.
     */
    @XmlAttribute(name = "numericValue")
    protected Double numericValue;

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link OperandConstraintType }
     * 
     */
    public OperandConstraintType getType() {
	return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link OperandConstraintType }
     * 
     */
    public void setType(OperandConstraintType value) {
	this.type = value;
    }

    /**
     * Gets the value of the stringValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStringValue() {
	return stringValue;
    }

    /**
     * Sets the value of the stringValue property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStringValue(String value) {
	this.stringValue = value;
    }

    /**
     * Gets the value of the numericValue property.
     * 
     * @return possible object is {@link Double }
     * 
     */
    public Double getNumericValue() {
	// This returns null when the attribute is absent. Assigning the result to a double unboxes it
	// and throws NullPointerException.
	return numericValue;
    }

    /**
     * Sets the value of the numericValue property.
     * 
     * @param value
     *            allowed object is {@link Double }
     * 
     */
    public void setNumericValue(Double value) {
	this.numericValue = value;
    }
}
