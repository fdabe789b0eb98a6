package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the root element, which is the data rule function library. 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRuleFunctionsLibrary", propOrder = {
    "description",
    "categories",
    "dataRuleFunctions",
    "dataRuleTests"
})
public class DataRuleFunctionsLibrary implements Serializable {

    // The class has no @XmlRootElement. Marshalling it as the document root goes through
    // ObjectFactory.createDataRuleFunctionsLibrary(value), which wraps it in a JAXBElement.
    private static final long serialVersionUID = 1L;
    // propOrder fixes the child order as description, Categories, DataRuleFunctions, then
    // DataRuleTests.
    protected String description;
    // Unlike the list getters elsewhere, these single-element containers are never created lazily.
    // Each one is null when its element is absent.
    @XmlElement(name = "Categories")
    protected Categories categories;
    @XmlElement(name = "DataRuleFunctions")
    protected DataRuleFunctions dataRuleFunctions;
    @XmlElement(name = "DataRuleTests")
    protected DataRuleTests dataRuleTests;
    // name, provider and version are optional attributes and stay null when absent. Nothing here
    // parses version; it is kept as a plain string.
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "provider")
    protected String provider;
    @XmlAttribute(name = "version")
    protected String version;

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
     * Gets the value of the categories property.
     * 
     * @return possible object is {@link Categories }
     * 
     */
    public Categories getCategories() {
	// This may return null; set a Categories instance before adding to it.
	return categories;
    }

    /**
     * Sets the value of the categories property.
     * 
     * @param value
     *            allowed object is {@link Categories }
     * 
     */
    public void setCategories(Categories value) {
	this.categories = value;
    }

    /**
     * Gets the value of the dataRuleFunctions property.
     * 
     * @return possible object is {@link DataRuleFunctions }
     * 
     */
    public DataRuleFunctions getDataRuleFunctions() {
	// This returns null when the document has no DataRuleFunctions element. Create one with
	// setDataRuleFunctions before adding functions.
	return dataRuleFunctions;
    }

    /**
     * Sets the value of the dataRuleFunctions property.
     * 
     * @param value
     *            allowed object is {@link DataRuleFunctions }
     * 
     */
    public void setDataRuleFunctions(DataRuleFunctions value) {
	this.dataRuleFunctions = value;
    }

    /**
     * Gets the value of the dataRuleTests property.
     * 
     * @return possible object is {@link DataRuleTests }
     * 
     */
    public DataRuleTests getDataRuleTests() {
	// This returns null when the document has no DataRuleTests element, so callers must check for
	// null before reading tests.
	return dataRuleTests;
    }

    /**
     * Sets the value of the dataRuleTests property.
     * 
     * @param value
     *            allowed object is {@link DataRuleTests }
     * 
     */
    public void setDataRuleTests(DataRuleTests value) {
	this.dataRuleTests = value;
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
     * Gets the value of the provider property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProvider() {
	return provider;
    }

    /**
     * Sets the value of the provider property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setProvider(String value) {
	this.provider = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
	return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
	this.version = value;
    }
}
