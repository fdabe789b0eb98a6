package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of an aggregation that must be computed before a data rule function can be executed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequiredAggregation")
public class RequiredAggregation implements Serializable {

    private static final long serialVersionUID = 1L;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
	return name;
    }
}
