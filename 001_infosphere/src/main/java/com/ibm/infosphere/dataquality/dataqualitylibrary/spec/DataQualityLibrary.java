package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Data Quality library.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataQualityLibrary", propOrder = {
	"description",
	"dataQualityProblemTypes",
	"dataQualityScanners"
})
public class DataQualityLibrary
	implements Serializable
{

	// Keeping this fixed lets serialized instances stay readable; change it only when the
	// serialized form changes incompatibly.
	private static final long serialVersionUID = 1L;
	// Without an annotation, FIELD access still binds this as a child element named "description",
	// first in propOrder.
	protected String description;
	// The XML element names are capitalized and independent of the field names, so renaming a
	// field does not change the document format.
	@XmlElement(name = "DataQualityProblemTypes")
	protected DataQualityProblemTypes dataQualityProblemTypes;
	@XmlElement(name = "DataQualityScanners")
	protected DataQualityScanners dataQualityScanners;
	// name, provider and version are attributes, so they are not listed in propOrder; none is
	// required, so each may be null after unmarshalling.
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
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the dataQualityProblemTypes property.
	 * 
	 * @return possible object is {@link DataQualityProblemTypes }
	 * 
	 */
	public DataQualityProblemTypes getDataQualityProblemTypes() {
		return dataQualityProblemTypes;
	}

	/**
	 * Sets the value of the dataQualityProblemTypes property.
	 * 
	 * @param value allowed object is {@link DataQualityProblemTypes }
	 * 
	 */
	public void setDataQualityProblemTypes(DataQualityProblemTypes value) {
		this.dataQualityProblemTypes = value;
	}

	/**
	 * Gets the value of the dataQualityScanners property.
	 * 
	 * @return possible object is {@link DataQualityScanners }
	 * 
	 */
	public DataQualityScanners getDataQualityScanners() {
		// Null when the document has no DataQualityScanners section.
		return dataQualityScanners;
	}

	/**
	 * Sets the value of the dataQualityScanners property.
	 * 
	 * @param value allowed object is {@link DataQualityScanners }
	 * 
	 */
	public void setDataQualityScanners(DataQualityScanners value) {
		this.dataQualityScanners = value;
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
	 * @param value allowed object is {@link String }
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
	 * @param value allowed object is {@link String }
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
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
