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
 * 
 * 			A data class defines logically related data.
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
 *         &lt;choice>
 *           &lt;element ref="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}JavaClassifier" minOccurs="0"/>
 *           &lt;element ref="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}RegexClassifier" minOccurs="0"/>
 *           &lt;element ref="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}ValueListClassifier" minOccurs="0"/>
 *           &lt;element ref="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}ColumnSimilarityClassifier" minOccurs="0"/>
 *         &lt;/choice>
 *         &lt;element name="DataTypeFilter" type="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}DataTypeFilter" maxOccurs="2" minOccurs="0"/>
 *         &lt;element name="DataLengthFilter" type="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}DataLengthFilter" minOccurs="0"/>
 *         &lt;element name="ColumnNameFilter" type="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}ColumnNameFilter" minOccurs="0"/>
 *         &lt;element name="DataClass" type="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}DataClass" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="example" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="confidenceThreshold" type="{http://www.w3.org/2001/XMLSchema}float" /&gt;
 *       &lt;attribute name="priority" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="active" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="parentDataClassId" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="provider" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataClass", propOrder = {
    "javaClassifier",
    "regexClassifier",
    "valueListClassifier",
    "columnSimilarityClassifier",
    "dataTypeFilter",
    "dataLengthFilter",
    "columnNameFilter",
    "dataClass"
})
public class DataClass
    implements Serializable
{

    // Fields are bound directly because access is by FIELD. The defaults applied in getPriority,
    // isActive and getProvider therefore never reach the XML, and unset attributes stay absent
    // when marshalled.
    private static final long serialVersionUID = 1L;
    // The schema allows at most one of these four classifier elements. The setters do not check
    // that, so several may be set in Java.
    @XmlElement(name = "JavaClassifier")
    protected JavaClassifier javaClassifier;
    @XmlElement(name = "RegexClassifier")
    protected RegexClassifier regexClassifier;
    @XmlElement(name = "ValueListClassifier")
    protected ValueListClassifier valueListClassifier;
    @XmlElement(name = "ColumnSimilarityClassifier")
    protected ColumnSimilarityClassifier columnSimilarityClassifier;
    // The schema allows at most two type filters. The list itself has no such limit.
    @XmlElement(name = "DataTypeFilter")
    protected List<DataTypeFilter> dataTypeFilter;
    @XmlElement(name = "DataLengthFilter")
    protected DataLengthFilter dataLengthFilter;
    @XmlElement(name = "ColumnNameFilter")
    protected ColumnNameFilter columnNameFilter;
    // Nested child data classes use the same element name as this type, so definitions can form a
    // tree of any depth.
    @XmlElement(name = "DataClass")
    protected List<DataClass> dataClass;
    // The id and name attributes are required only in the schema. Without schema validation,
    // unmarshalling can leave them null.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "example")
    protected String example;
    @XmlAttribute(name = "description")
    protected String description;
    // No default is applied, so callers get null when the attribute is absent.
    @XmlAttribute(name = "confidenceThreshold")
    protected Float confidenceThreshold;
    @XmlAttribute(name = "priority")
    protected Integer priority;
    @XmlAttribute(name = "active")
    protected Boolean active;
    @XmlAttribute(name = "parentDataClassId")
    protected String parentDataClassId;
    @XmlAttribute(name = "provider")
    protected String provider;

    /**
     * Gets the value of the javaClassifier property.
     * 
     * @return
     *     possible object is
     *     {@link JavaClassifier }
     *     
     */
    public JavaClassifier getJavaClassifier() {
        return javaClassifier;
    }

    /**
     * Sets the value of the javaClassifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link JavaClassifier }
     *     
     */
    public void setJavaClassifier(JavaClassifier value) {
        this.javaClassifier = value;
    }

    /**
     * Gets the value of the regexClassifier property.
     * 
     * @return
     *     possible object is
     *     {@link RegexClassifier }
     *     
     */
    public RegexClassifier getRegexClassifier() {
        return regexClassifier;
    }

    /**
     * Sets the value of the regexClassifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link RegexClassifier }
     *     
     */
    public void setRegexClassifier(RegexClassifier value) {
        this.regexClassifier = value;
    }

    /**
     * Gets the value of the valueListClassifier property.
     * 
     * @return
     *     possible object is
     *     {@link ValueListClassifier }
     *     
     */
    public ValueListClassifier getValueListClassifier() {
        return valueListClassifier;
    }

    /**
     * Sets the value of the valueListClassifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link ValueListClassifier }
     *     
     */
    public void setValueListClassifier(ValueListClassifier value) {
        this.valueListClassifier = value;
    }

    /**
     * Gets the value of the columnSimilarityClassifier property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnSimilarityClassifier }
     *     
     */
    public ColumnSimilarityClassifier getColumnSimilarityClassifier() {
        return columnSimilarityClassifier;
    }

    /**
     * Sets the value of the columnSimilarityClassifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnSimilarityClassifier }
     *     
     */
    public void setColumnSimilarityClassifier(ColumnSimilarityClassifier value) {
        this.columnSimilarityClassifier = value;
    }

    /**
     * Gets the value of the dataTypeFilter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataTypeFilter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataTypeFilter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataTypeFilter }
     * 
     * 
     */
    public List<DataTypeFilter> getDataTypeFilter() {
        // The list is created on first access, so this getter never returns null and callers add
        // to it directly.
        if (dataTypeFilter == null) {
            dataTypeFilter = new ArrayList<DataTypeFilter>();
        }
        return this.dataTypeFilter;
    }

    /**
     * Gets the value of the dataLengthFilter property.
     * 
     * @return
     *     possible object is
     *     {@link DataLengthFilter }
     *     
     */
    public DataLengthFilter getDataLengthFilter() {
        return dataLengthFilter;
    }

    /**
     * Sets the value of the dataLengthFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataLengthFilter }
     *     
     */
    public void setDataLengthFilter(DataLengthFilter value) {
        this.dataLengthFilter = value;
    }

    /**
     * Gets the value of the columnNameFilter property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnNameFilter }
     *     
     */
    public ColumnNameFilter getColumnNameFilter() {
        return columnNameFilter;
    }

    /**
     * Sets the value of the columnNameFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnNameFilter }
     *     
     */
    public void setColumnNameFilter(ColumnNameFilter value) {
        this.columnNameFilter = value;
    }

    /**
     * Gets the value of the dataClass property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataClass property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataClass().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataClass }
     * 
     * 
     */
    public List<DataClass> getDataClass() {
        // Created on first access like the filter list. An empty list is marshalled as no child
        // elements.
        if (dataClass == null) {
            dataClass = new ArrayList<DataClass>();
        }
        return this.dataClass;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the example property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExample() {
        return example;
    }

    /**
     * Sets the value of the example property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExample(String value) {
        this.example = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the confidenceThreshold property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    /**
     * Sets the value of the confidenceThreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setConfidenceThreshold(Float value) {
        this.confidenceThreshold = value;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     the priority, or -1 if not set
     *     
     */
    public int getPriority() {
    	// An unset priority reads as -1, so an explicit -1 cannot be told apart from a missing
    	// attribute.
    	if (priority == null) return -1;
    	return priority.intValue();
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPriority(Integer value) {
        this.priority = value;
    }

    /**
     * Gets the value of the active property.
     * 
     * @return
     *     the active flag, true if not set
     *     
     */
    public boolean isActive() {
        // A missing attribute counts as active. Only an explicit false disables the class.
        if (active == null) {
            return true;
        } else {
            return active;
        }
    }

    /**
     * Sets the value of the active property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

    /**
     * Gets the value of the parentDataClassId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentDataClassId() {
        return parentDataClassId;
    }

    /**
     * Sets the value of the parentDataClassId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentDataClassId(String value) {
        this.parentDataClassId = value;
    }

    /**
     * Gets the value of the provider property.
     * 
     * @return
     *     the provider, or "UNKNOWN" if not set
     *     
     */
    public String getProvider() {
        // A null provider reads as "UNKNOWN", so setting null restores that default.
        if (provider == null) return "UNKNOWN";
        return provider;
    }

    /**
     * Sets the value of the provider property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvider(String value) {
        this.provider = value;
    }

}
