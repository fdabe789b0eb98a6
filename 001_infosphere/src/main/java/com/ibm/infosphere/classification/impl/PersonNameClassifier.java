package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.utils.BloomFilter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonNameClassifier implements ValueAndMetaDataBasedClassifier {
	private static final long serialVersionUID = 6438407880110459389L;

	private static final String FIRST_NAMES_SIGNATURE_FILE = "reference/givenNames.clsbin";
	/**
	 * Shared by all instances. It is built on first use under the class lock, so concurrent first
	 * calls load it once.
	 */
	private static AbstractBloomFilterClassifier firstNamesClassifier = null;
	
	static synchronized AbstractBloomFilterClassifier getFirstNamesClassifier() {
		// lazily loaded, shared first names store
		if (null == firstNamesClassifier) {
			AbstractBloomFilterClassifier classifier = new AbstractBloomFilterClassifier();
			try {
				classifier.load(PersonNameClassifier.class.getClassLoader().getResourceAsStream(FIRST_NAMES_SIGNATURE_FILE));
			} catch (IOException iOException) {
				throw new InternalError("Cannot load PersonNameClassifier data:" + iOException.getMessage());
			}
			firstNamesClassifier = classifier;
		}
		return firstNamesClassifier;
	}
	
					
	/**
	 * Scratch state reused by every call on this instance, so calls on one instance must not
	 * overlap.
	 */
	private StringBuffer buffer = new StringBuffer();
	private List<NameToken> tokens = new ArrayList<NameToken>();
	private BloomFilter firstNamesBloomFilter = getFirstNamesClassifier().getBloomFilter();

	/**
	 * Pick up those values which are most likely person names. This classifier matches names in formats like: "First Last Name", "Last-Name,
	 * First", "Sfirst sfirst first Last Name" etc. The following heuristics are used to pick up these values: - Names should contain only
	 * letters, with at most one leading digit - Names should be composed of 1 to 7 different tokens, where a token is defined as a sequence of
	 * letters only, separated by a comma, a dash, a dot, a tab or a space - At least 75% of the value length should be made of letters
	 * - If any token of 2 or more characters is a common first name, the value matches - Otherwise there must be at least one abbreviation
	 * and at least one capitalised word with a length greater than 1 character
	 */
	@Override
	public boolean matchValue(Object value, ValueProperties valueProperty, ColumnMetaData metaData) {
		if(!(value instanceof String))
			return false;
		String string = value.toString().trim();
		int length = string.length();
		if (length==0)
			return false;
		
		boolean digitFound = false;
		int nbOfLetters = 0;
		// Reset here because the buffer and list still hold the previous call's data.
		buffer.setLength(0);
		tokens.clear();
		
		for (int i=0;i<length;i++) {
			char c = string.charAt(i);
			
			//decompose the string to an array of tokens
			if (Character.isLetter(c)) {
				buffer.append(c);
				nbOfLetters++;
			} else if (Character.isDigit(c)) {
				// a single digit only, not following letters
				if (buffer.length()>0)
					return false;
				// Only one digit is allowed in the whole value, and never after letters in the
				// current token. "3 Smith" passes this step, while "Smith3" and "33 Smith" do not.
				if (digitFound)
					return false;
				digitFound = true;
			}
			else
				switch (c) {
				case ' ':
				case '\t':
				case '.':
				case '-':
					int tokenLength = buffer.length(); 
					// A dot or dash must end a non-empty token, so "J..Smith" or a leading dash is
					// rejected. Whitespace may follow an empty token.
					if ((tokenLength==0) && !Character.isWhitespace(c))
						return false;
					// fall through
				case ',':
					// Commas and whitespace can add empty tokens: "Smith, John" gives "Smith", ""
					// and "John". Empty tokens count toward the limit of 7.
					tokens.add(new NameToken(buffer.toString(),c));
					buffer.setLength(0);
					break;
					
				default:
					//unrecognized character
					return false; 
				}
		}
		
		// the value must not end with a comma or a dash
		char lastChar = string.charAt(length-1);
		if (lastChar==',' || lastChar=='-')
			return false;
		
		// The final token is always added, even when empty, and carries '\n' as its separator.
		tokens.add(new NameToken(buffer.toString(),'\n'));
		
		int nbOfTokens = tokens.size();
		if (nbOfTokens>7)
			return false;
		
		// at least 75% of the value length should be made of alphabetic characters
		if (((double)nbOfLetters/length) < 0.75)
			return false;
		
		// Abbreviations are tokens ending in a dot, or single uppercase letters. Full words are
		// tokens of 2 or more letters starting with an uppercase letter.
		int nbOfAbbreviations = 0;
		int nbOfFullWords = 0;
		for (Iterator<NameToken> iter = tokens.iterator();iter.hasNext();) {
			NameToken token = iter.next();
			
			switch (token.separator) {
			case '.':
				nbOfAbbreviations++;
				break;
			default:
				if ((token.value.length()==1) && Character.isUpperCase(token.value.charAt(0)))
					nbOfAbbreviations++;
				
				if (token.value.length()>=2) {
					// A Bloom filter can report false positives, so a token that is not a name may
					// also be accepted here. Lookups are lower-cased.
					if (firstNamesBloomFilter.contains(token.value.toLowerCase())) // if a token is part of the frequent first name list then accept the column
						return true;
					if (Character.isUpperCase(token.value.charAt(0)))
					    nbOfFullWords++;
				}
				break;
			}
		}
		
		// For example, in "J Smith", "J" is an abbreviation and "Smith" a full word.
		if (nbOfAbbreviations>0 && nbOfFullWords>0)
			return true;
		
		return false;
	}
	
	private static class NameToken implements Serializable {
		private static final long serialVersionUID = 1L;
		
		String value;
		char separator;
		
		NameToken(String value, char separator) {
			this.value = value;
			this.separator = separator;
		}
	}
}
