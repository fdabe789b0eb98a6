/**
 * Sets the XML namespace used for this package's schema elements.
 */
@XmlSchema(namespace = "http://www.ibm.com/infosphere/dataquality/dataqualitylibrary")
package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import javax.xml.bind.annotation.XmlSchema;
