package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Problem searched by a scanner.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchedProblemTypes", propOrder = {
	"problemTypeID"
})
public class SearchedProblemTypes
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	// Each repeated ProblemTypeID element is kept as a plain string, in document order.
	@XmlElement(name = "ProblemTypeID")
	protected List<String> problemTypeID;

	/**
	 * Gets the value of the problemTypeID property.
	 * 
	 * (Returns a live object, to do this a property getter is returned to provide access to the
	 * internal list object directly. This is why there not a method for setting the property in the
	 * class. </p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProblemTypeID().add(newItem);
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getProblemTypeID() {
		// The getter never returns null, and callers add through the returned live list.
		if (problemTypeID == null) {
			problemTypeID = new ArrayList<String>();
		}
		return this.problemTypeID;
	}

}
