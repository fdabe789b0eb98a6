package com.ibm.infosphere.classification.dataclasses.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			A filter on data type.
 * 		
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="LogicalDataType" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="2"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataTypeFilter", propOrder = {
    "logicalDataType"
})
public class DataTypeFilter
    implements Serializable
{

    // Fixed serial version for serialized copies.
    private static final long serialVersionUID = 1L;
    // Enum values are written as plain strings in the XML. The schema allows at most two per
    // filter, but the list has no limit.
    @XmlElement(name = "LogicalDataType", required = true)
    @XmlSchemaType(name = "string")
    protected List<LogicalDataType> logicalDataType;

    /**
     * Gets the value of the logicalDataType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the logicalDataType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLogicalDataType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogicalDataType }
     * 
     * 
     */
    public List<LogicalDataType> getLogicalDataType() {
        // Created on first access, so callers never see null and can add entries directly.
        if (logicalDataType == null) {
            logicalDataType = new ArrayList<LogicalDataType>();
        }
        return this.logicalDataType;
    }

}
