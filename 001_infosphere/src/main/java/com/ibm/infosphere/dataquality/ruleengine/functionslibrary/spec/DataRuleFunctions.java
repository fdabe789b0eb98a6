package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the Data rule functions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRuleFunctions", propOrder = {
    "dataRuleFunction"
})
public class DataRuleFunctions implements Serializable{


    // The fixed serialVersionUID keeps older serialized instances readable after compatible field
    // changes.
    private static final long serialVersionUID = 1L;
    // Each function is a repeated DataRuleFunction element directly under this element, with no
    // extra wrapper.
    @XmlElement(name = "DataRuleFunction")
    protected List<DataRuleFunction> dataRuleFunction;

    /**
     * Gets the value of the dataRuleFunction property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the dataRuleFunction property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDataRuleFunction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRuleFunction }
     * 
     * 
     */
    public List<DataRuleFunction> getDataRuleFunction() {
	// This never returns null. For an instance read from XML with no DataRuleFunction children,
	// the first call allocates the empty live list.
	if (dataRuleFunction == null) {
	    dataRuleFunction = new ArrayList<DataRuleFunction>();
	}
	return this.dataRuleFunction;
    }
}
