package com.ibm.infosphere.classification.dataclasses.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			A regular expression filter, that gets applied on the column name and 
 * 			making it possible to filter on the column name.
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
 *         &lt;element name="ColumnNameRegularExpression" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnNameFilter", propOrder = {
    "columnNameRegularExpression"
})
public class ColumnNameFilter
    implements Serializable
{

    // Fixed serial version, so copies made through serialization, for example by
    // DataClassUtils.cloneObject, stay compatible.
    private static final long serialVersionUID = 1L;
    // Optional element, so this may be null. DataClassUtils.applyColumnNameFilter rejects every
    // column when the value is null or blank.
    @XmlElement(name = "ColumnNameRegularExpression")
    protected String columnNameRegularExpression;

    /**
     * Gets the value of the columnNameRegularExpression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColumnNameRegularExpression() {
        // Returns the raw expression. It is not compiled or checked here.
        return columnNameRegularExpression;
    }

    /**
     * Sets the value of the columnNameRegularExpression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColumnNameRegularExpression(String value) {
        this.columnNameRegularExpression = value;
    }

}
