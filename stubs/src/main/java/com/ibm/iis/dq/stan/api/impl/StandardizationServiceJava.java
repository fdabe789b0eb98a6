// Stand-in for the standardization engine (com.ibm.iis.dq.stan.api.impl), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api.impl;

import com.ibm.iis.dq.stan.api.RuleSetHandle;
import com.ibm.iis.dq.stan.api.StanException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Classifies the tokens of a value by a rule set and gives the value's pattern: one class
 * character per token, written one after the other with nothing between them.
 * <p>
 * Tokens: blanks, commas and periods separate tokens and leave no mark in the pattern; each of
 * {@code - # / &} is a token of its own. Starting at each token, the longest phrase of tokens found
 * in the rule set's table gives its class. A token the table does not know gets a default class:
 * {@code ^} all digits, {@code I} a single letter, {@code +} a word of letters, {@code >} digits then
 * letters, {@code <} letters then digits, {@code @} any other mix; {@code - # / &} stand for themselves.
 * <p>
 * Example with NCLASS: "Dr. Mary Ann van Dyke Jr." is DR MARY ANN VAN DYKE JR, classes
 * P F F L N G, pattern "PFFLNG".
 */
public class StandardizationServiceJava {

	private static final String SEPARATORS = ",.";
	private static final String SINGLE_TOKENS = "-#/&";

	private final RuleSetCatalog catalog = new RuleSetCatalog();

	public RuleSetCatalog getCatalog() {
		return catalog;
	}

	/**
	 * @param handle the rule set to classify by
	 * @param value the value
	 * @return the pattern of the value
	 * @throws StanException if the handle is missing or its rule set cannot be read
	 */
	public String classify(RuleSetHandle handle, String value) throws StanException {
		if (handle == null) {
			throw new StanException("No rule set given");
		}
		RuleSetCatalog.Table table = catalog.table(handle.getName());
		List<String> tokens = tokenize(value.toUpperCase(Locale.ROOT));
		StringBuilder pattern = new StringBuilder(tokens.size());
		int i = 0;
		while (i < tokens.size()) {
			int n = Math.min(table.longest, tokens.size() - i);
			Character cls = null;
			for (; n > 0; n--) {
				cls = table.words.get(String.join(" ", tokens.subList(i, i + n)));
				if (cls != null) {
					break;
				}
			}
			if (cls == null) {
				pattern.append(defaultClass(tokens.get(i)));
				i++;
			}
			else {
				pattern.append(cls.charValue());
				i += n;
			}
		}
		return pattern.toString();
	}

	private static List<String> tokenize(String value) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean single = SINGLE_TOKENS.indexOf(c) >= 0;
			if (Character.isWhitespace(c) || SEPARATORS.indexOf(c) >= 0 || single) {
				if (token.length() > 0) {
					tokens.add(token.toString());
					token.setLength(0);
				}
				if (single) {
					tokens.add(String.valueOf(c));
				}
			}
			else {
				token.append(c);
			}
		}
		if (token.length() > 0) {
			tokens.add(token.toString());
		}
		return tokens;
	}

	private static char defaultClass(String token) {
		if (token.length() == 1 && SINGLE_TOKENS.indexOf(token.charAt(0)) >= 0) {
			return token.charAt(0);
		}
		int digits = 0;
		while (digits < token.length() && Character.isDigit(token.charAt(digits))) {
			digits++;
		}
		int letters = digits;
		while (letters < token.length() && Character.isLetter(token.charAt(letters))) {
			letters++;
		}
		if (letters == token.length()) {
			if (digits == token.length()) {
				return '^';
			}
			if (digits > 0) {
				return '>';
			}
			return token.length() == 1 ? 'I' : '+';
		}
		if (digits == 0) {
			int tail = letters;
			while (tail < token.length() && Character.isDigit(token.charAt(tail))) {
				tail++;
			}
			if (tail == token.length()) {
				return '<';
			}
		}
		return '@';
	}
}
