package com.ibm.infosphere.dataquality.ruleengine;

import java.io.Serializable;

/**
 * Marker type grouping cell tests and precomputed tests.
 */
public interface AbstractTest extends Serializable {

	// No methods are declared here, because they are not the same for cell
	// tests and aggregation tests

}
