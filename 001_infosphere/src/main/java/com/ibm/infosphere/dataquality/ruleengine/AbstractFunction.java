package com.ibm.infosphere.dataquality.ruleengine;

import java.io.Serializable;

/**
 * Marker type grouping scalar and precomputed functions.
 */
public interface AbstractFunction extends Serializable {

	// No methods are declared here, because they are not the same for scalar
	// functions and aggregation functions

}
