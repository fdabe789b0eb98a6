package com.ibm.infosphere.classification.impl;

public class TemperatureClassifier extends RegexClassifier {

	private static final long serialVersionUID = 1L;

	private static final String ALL_VARIANTS_NUMBER_REGEX = "[-+]?("
			+ CurrencyClassifier.getNumberRegex(",", "\\.", 1, 5) + "|"
			+ CurrencyClassifier.getNumberRegex("[. ]", ",", 1, 5) + ")"; // US
																			// or
																			// European
																			// number
																			// formats
	protected static final String FULL_REGEX = "^" + ALL_VARIANTS_NUMBER_REGEX
			+ " ?[\\[\\(]?" + "\u00B0?[CFK][\\]\\)]?$"; // optional space and
															// brackets, optional
															// degree sign, then
															// unit C, F or K

	public TemperatureClassifier() {
		// FULL_REGEX is anchored because RegexClassifier uses find(). Unit letters must be upper
		// case, and the opening and closing brackets are each optional.
		initializeRegularExpression(FULL_REGEX);
	}
}
