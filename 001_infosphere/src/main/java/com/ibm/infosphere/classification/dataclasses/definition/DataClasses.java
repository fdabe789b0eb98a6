package com.ibm.infosphere.classification.dataclasses.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 			A set of data class definitions.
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
 *         &lt;element ref="{http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition}DataClass" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataClasses", propOrder = {
    "dataClass"
})
public class DataClasses
    implements Serializable
{

    // Fixed serial version for serialized copies of the whole set.
    private static final long serialVersionUID = 1L;
    // The schema demands at least one DataClass. Nothing here enforces that, and an empty list is
    // marshalled with no entries.
    @XmlElement(name = "DataClass", required = true)
    protected List<DataClass> dataClass;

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
        // Created lazily so the getter never returns null. Callers must add to this live list,
        // since no setter exists.
        if (dataClass == null) {
            dataClass = new ArrayList<DataClass>();
        }
        return this.dataClass;
    }

}
