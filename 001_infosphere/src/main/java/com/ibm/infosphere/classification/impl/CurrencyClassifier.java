/*
 * Builds one anchored pattern for monetary amounts and hands it to the inherited regex
 * initialization. An amount is a currency symbol or ISO-style code either before or after a
 * number. The amount may have a leading minus, optional spaces and parentheses. The number uses
 * either comma grouping with a dot decimal, or dot/space grouping with a comma decimal, plus an
 * optional K, M or B suffix.
 */
package com.ibm.infosphere.classification.impl;

public class CurrencyClassifier extends RegexClassifier {

		private static final long serialVersionUID = 1L;
		
	protected static final String CURRENCY_SYMBOLS_REGEX = "(((C?A|HK|NT|MX|R)?\\$)|[€£₹₫₩฿₪]|(CN)?[¥￥]|AED|ARS|AUD|BRL|CAD|CHF|CNY|CZK|DM|DKK|EGP|EUR|GBP|HKD|KRW|HRK|HUF|IDR|INR|JPY|MXN|MYR|NOK|NZD|PLN|RON|RUB|SAR|SGD|SEK|TRY|UAH|USD|ZAR)";


	//Builds the regex of a number with optional thousands separators and an optional decimal part
	protected static final String getNumberRegex(String thousandsSeparator, String decimalSeparator, int minScale, int maxScale) {	   	   

		// Example with (",", "\\.", 2, 2): matches "1,234,567.89" or "1234.50", and also a number
		// with no decimal part. The grouped form needs at least one separator; otherwise the
		// plain-digits alternative applies.
		return new StringBuilder("([0-9]{1,3}").append(thousandsSeparator).append("([0-9]{3}"). 
		append(thousandsSeparator).append(")*[0-9]{3}|[0-9]+)(").append(decimalSeparator).append("[0-9]{") 
		.append(minScale).append(",").append(maxScale).append("})?").toString();

	}

	private static final String ALL_VARIANTS_NUMBER_REGEX = new StringBuilder("(-?(").  
		append(getNumberRegex(",", "\\.", 2,2)).append("|").append(getNumberRegex("[\\. ]", ",", 2,2)).  
		append(")[KMB]?)").toString();
		
		/**
		 * The closing ")\\)?$" covers both orderings, so "(EUR 12,50)" and "1.234,56 €" each match
		 * as a whole.
		 */
		protected static final String FULL_REGEX =  new StringBuilder("^-? ?\\(?((((C?A|HK|NT|MX|R)?\\$)|[€£₹₫₩฿₪]|(CN)?[¥￥]|AED|ARS|AUD|BRL|CAD|CHF|CNY|CZK|DM|DKK|EGP|EUR|GBP|HKD|KRW|HRK|HUF|IDR|INR|JPY|MXN|MYR|NOK|NZD|PLN|RON|RUB|SAR|SGD|SEK|TRY|UAH|USD|ZAR)\\)? ?\\(?"). 
			append(CurrencyClassifier.ALL_VARIANTS_NUMBER_REGEX).append("\\)?|\\(?").append(CurrencyClassifier.ALL_VARIANTS_NUMBER_REGEX).append("\\)? ?\\(?"). 
			append("(((C?A|HK|NT|MX|R)?\\$)|[€£₹₫₩฿₪]|(CN)?[¥￥]|AED|ARS|AUD|BRL|CAD|CHF|CNY|CZK|DM|DKK|EGP|EUR|GBP|HKD|KRW|HRK|HUF|IDR|INR|JPY|MXN|MYR|NOK|NZD|PLN|RON|RUB|SAR|SGD|SEK|TRY|UAH|USD|ZAR)").append(")\\)?$").toString();

		

	public CurrencyClassifier() {
		// The finished pattern is passed on only once, when the classifier is constructed.
		this.initializeRegularExpression(FULL_REGEX	);
		
	}
}
