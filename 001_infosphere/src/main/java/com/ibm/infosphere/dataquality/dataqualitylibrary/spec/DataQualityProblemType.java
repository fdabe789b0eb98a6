package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/*
 * Data quality problem type definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataQualityProblemType", propOrder = {
	"description"
})
public class DataQualityProblemType
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	// A plain text element; may be a "%key" of the library's resource bundle.
	protected String description;
	@XmlAttribute(name = "id", required = true)
	protected String id;
	@XmlAttribute(name = "name")
	protected String name;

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
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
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

}
