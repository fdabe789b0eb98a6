package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification for the DataRuleTests.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRuleTests", propOrder = {
    "dataRuleTest"
})
public class DataRuleTests implements Serializable {


    // The fixed serialVersionUID keeps older serialized instances readable after compatible field
    // changes.
    private static final long serialVersionUID = 1L;
    // Each test is a repeated DataRuleTest element directly under this element, with no extra
    // wrapper.
    @XmlElement(name = "DataRuleTest")
    protected List<DataRuleTest> dataRuleTest;

    /**
     * Gets the value of the dataRuleTest property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the dataRuleTest property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDataRuleTest().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRuleTest }
     * 
     * 
     */
    public List<DataRuleTest> getDataRuleTest() {
	// This never returns null. The first call on an instance without DataRuleTest children
	// allocates the empty live list.
	if (dataRuleTest == null) {
	    dataRuleTest = new ArrayList<DataRuleTest>();
	}
	return this.dataRuleTest;
    }
}
