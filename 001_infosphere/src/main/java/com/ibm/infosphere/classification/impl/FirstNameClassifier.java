/*
 * Decides whether a string looks like a first name. It trims and lowercases the value, splits it
 * into letter-only words on spaces, hyphens and dots, and checks each distinct word against a
 * shared first-name Bloom filter. Any other character, or more than three words, rejects the
 * value. The buffer and token set are shared by all calls on one instance and cleared at the start
 * of each.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches values made of at most three words that are mostly known first names.
 */

public class FirstNameClassifier  implements ValueAndMetaDataBasedClassifier {

    private static final long serialVersionUID = 4495661833931791232L;
    
    /**
     * These fields are not serialized, so the constructor and readObject both rebuild them.
     */
    private transient AbstractBloomFilterClassifier firstNamesBloomFilter;
    private transient StringBuffer buffer;
    private transient Set<String> tokens;
    
    public FirstNameClassifier() {
        buffer = new StringBuffer();
        tokens = new HashSet<String>();
        firstNamesBloomFilter = PersonNameClassifier.getFirstNamesClassifier();
    }

    /**
     * Restores the transient fields after deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Without rebuilding these after the default fields, matchValue would dereference a null
        // buffer on a deserialized instance.
        in.defaultReadObject();
        buffer = new StringBuffer();
        tokens = new HashSet<String>();
        firstNamesBloomFilter = PersonNameClassifier.getFirstNamesClassifier();
    }

    @Override
    public boolean matchValue(Object value, ValueProperties valueProperties,
            ColumnMetaData columnMetaData) {
        
        if (!(value instanceof String)) {
            return false;
        }
        String string = value.toString().trim().toLowerCase();
        int length = string.length();
        if (length < 2) {
            return false;
        }
        buffer.setLength(0);
        tokens.clear();
        int nbOfMatchingWords = 0;
        int totalNbOfWords = 0;
        int matchingLength = 0;
        int relevantLength = 0;
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            if (Character.isLetter(c)) {
                buffer.append(c);
                continue;
            }
            switch (c) {
            case ' ':
            case '-':
            case '.':
                int tokenLength = buffer.length();
                // Words under two letters are dropped and count toward neither the word total nor
                // the letter total.
                if (tokenLength < 2) {
                    buffer.setLength(0);
                    break;
                }
                ++totalNbOfWords;
                relevantLength += tokenLength;
                tokens.add(buffer.toString());
                buffer.setLength(0);
                break;

            default:
                return false;
            }

        }
        // The last word has no trailing separator, so it is flushed here.
        int tokenLength = buffer.length();
        if (tokenLength >= 2) {
            ++totalNbOfWords;
            relevantLength += tokenLength;
            tokens.add(buffer.toString());
        }

        if (totalNbOfWords > 3) {
            return false;
        }

        // Tokens is a set, so a repeated word counts once here but every time in the totals: "paul
        // paul" gives 1 of 2 words, 0.5, no match.
        for (String token : tokens) {
            if (firstNamesBloomFilter.getBloomFilter().contains(token)) {
                ++nbOfMatchingWords;
                matchingLength += token.length();
            }

        }
        // If no word reached two letters, as in "a.", both ratios are 0/0, which is NaN, so the
        // test fails. "jean xy" with only jean known gives 1/2 words and 4/6 letters and fails.
        if (nbOfMatchingWords / (double) totalNbOfWords > 0.6
                && matchingLength / (double) relevantLength > 0.6) {
            return true;
        }

        return false;
    }

}
