package com.ibm.infosphere.classification;

import java.io.Serializable;

/**
 * Base interface for a column classifier
 */
public interface ColumnClassifier extends Serializable {
}
