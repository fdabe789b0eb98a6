package com.ibm.infosphere.dataquality;

/**
 * The case of a string
 *
 */
public enum ColumnCaseEnum {
	/**
	 * Declaration order fixes ordinal() and values(), so append new constants at the end.
	 */
	AnyCase,
	UpperCase,
	LowerCase,
	NameCase,
	SentenceCase
}
