package com.ibm.infosphere.classification.impl;

/**
 * Classifies American Express credit cards.   Uses the CreditCardClassifier
 * as a base classifier, but performs additional checks first to only consider
 * 15-digit American Express numbers (those starting with '34' or '37').
 *
 */

public class AMEXClassifier extends CreditCardClassifier {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean matchValue(Object value) {
        boolean matchFound = false;

        if (value != null) {
            String trimmedValue = value.toString().trim();
            // Blank input is rejected before the number is cleaned.
            if (trimmedValue.length() == 0) {
                return matchFound;
            }
            String cleanCCNumber = this.getCleanCCNumber(trimmedValue);

            //AMEX numbers have 15 digits and begin with 34 or 37
            if ((cleanCCNumber.length() == 15) && (cleanCCNumber.startsWith("34") || cleanCCNumber.startsWith("37"))) {
                // The length and prefix test only narrows the candidates; the trimmed value, not
                // the cleaned number, is what the base check receives.
                matchFound = super.matchValue(trimmedValue);
            }
        }
        return matchFound;
    }
}
