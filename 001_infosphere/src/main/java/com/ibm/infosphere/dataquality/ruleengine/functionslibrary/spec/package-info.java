/**
 * Sets the package's default JAXB XML namespace, the same one ObjectFactory gives the root
 * element.
 */
@XmlSchema(namespace = "http://www.ibm.com/infosphere/dataquality/datarulefunctionslibrary")
package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import javax.xml.bind.annotation.XmlSchema;
