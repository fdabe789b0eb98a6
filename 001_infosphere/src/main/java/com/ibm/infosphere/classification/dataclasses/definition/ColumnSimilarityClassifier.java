package com.ibm.infosphere.classification.dataclasses.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			A set of reference columns metadata and their value of interest, 
 * 			used to identify the columns with similar meta data and content.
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
 *         &lt;element name="ReferenceColumnsMetaData" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <br>
 * 
 * <code>ReferenceColumnsMetaData</code> Json like structured string as follow:<br> 
 * <code>{metadata:\[{column:{metadata:\[{column:\{name:colName,index:columnIndex,shortType:shortType,longType:longType, length:length,scale:scale, nullable:nullable, unique:uniq, minValue:minvalue, maxValue:maxvalue, topFrequentValues=topFrequentValues={ValFrequency:[{count:0, value: "xxx"}]}\}\}\]\}\}<br>
 * <br>
 * <br>
 * <code>column.name</code> name of column, js string<br> 
 * <code>column.index</code> index of column, js number<br> 
 * <code>column.shortType</code> short data type name, js string<br> 
 * <code>column.longType</code> long data type name, js string<br> 
 * <code>column.length</code> length of data type if defined, js number<br> 
 * <code>column.scale</code> scale of data type if defined, js number<br> 
 * <code>column.nullable</code> indicates if value is nullable or not, js boolean<br> 
 * <code>column.minValue<code> min value, js string<br> 
 * <code>column.maxValue<code> max value, js string<br> 
 * <code>column.topFrequentValues<code> top freq values, js array of {value, count) object<br> 
 * <br>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnSimilarityClassifier", propOrder = {
    "referenceColumnsMetaData"
})
public class ColumnSimilarityClassifier
    implements Serializable
{

    // Fixed serial version for serialized copies of the definition.
    private static final long serialVersionUID = 1L;
    // Required in the schema, but stored as one unparsed string in the JSON-like layout described
    // above. This class does not parse or validate that structure. Note that JAXB applies
    // required=true only when a schema is validated, so plain unmarshalling can leave it null.
    @XmlElement(name = "ReferenceColumnsMetaData", required = true)
    protected String referenceColumnsMetaData;

    /**
     * Gets the value of the referenceColumnsMetaData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReferenceColumnsMetaData() {
        return referenceColumnsMetaData;
    }

    /**
     * Sets the value of the referenceColumnsMetaData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReferenceColumnsMetaData(String value) {
        // Replaces the whole reference description. There is no merging with an earlier value.
        this.referenceColumnsMetaData = value;
    }

}
