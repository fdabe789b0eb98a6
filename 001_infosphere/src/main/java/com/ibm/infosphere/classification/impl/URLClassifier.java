/*
 * Decides whether a value is a URL with one of a fixed list of schemes. The value must be a
 * String, "://" must start at index 3 to 10, and the whole trimmed text must then match the
 * pattern.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = -5326151319968880987L;

	private static final String REGEX = "((about|fax|file|s?ftp|git|gopher|hdfs|https?|irc|jar|mailto|ms-help|nfs|notes|rmi|rtsps?|smb|sms|smtp|svn|udp|telnet)://+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)";
	private Pattern pattern;

	public URLClassifier() {
		pattern = Pattern.compile(REGEX);
	}

	@Override
	public boolean matchValue(Object value) {

		if (!(value instanceof String)) {
			return false;
		}

		String stringValue = (String) value;

		int index = stringValue.indexOf("://");

		if (index < 3 || index > 10) {
			return false;
		}

		Matcher matcher = pattern.matcher(stringValue.trim());
		return matcher.matches();
	}
}
