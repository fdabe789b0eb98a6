package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.utils.OrgTokenStandardizer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.io.IOException;

public class OrganisationClassifier extends AbstractBloomFilterClassifier {

	private static final long serialVersionUID = 1L;
	private static final String SIGNATURE_FILE = "reference/organisation.clsbin";

	/**
	 * The Bloom filter is loaded per instance from the classpath. An IOException becomes an
	 * InternalError, so construction fails.
	 */
	public OrganisationClassifier() {
		try {
			this.load(OrganisationClassifier.class.getClassLoader().getResourceAsStream(SIGNATURE_FILE));
		} catch (IOException iOException) {
			throw new InternalError("Cannot load OrganisationClassifier data:" + iOException.getMessage());
		}
	}

	@Override
	public boolean matchValue(Object value, ValueProperties valueProperty, ColumnMetaData metaData) {

		if (value == null)
			return false;

		if (!(value instanceof String))
			return false;

		String inputString = value.toString();
		int i = 0;

		// If org name does not have any character, return false.
		for (i = 0; i < inputString.length(); i++) {
			if (Character.isLetter(inputString.charAt(i)))
				break;
		}

		// i reaches the length only when no letter was found, which includes the empty string.
		if (i == inputString.length())
			return false;

		// Lower-case is as Bloom filter is case-sensitive and contain lower-case strings
		// Remove domain names if exist
		String stdValue = OrgTokenStandardizer.removeDomainNames(inputString.toLowerCase());
		// Remove commas and dots
		stdValue = stdValue.replace(",", "");
		stdValue = stdValue.replace(".", "");
		// Empty tokens from repeated spaces still count toward totalWord.
		String[] values = stdValue.split(" ");

		// if last word is an organisation term, treat it as positive match. 
		if (OrgTokenStandardizer.standardizedTokensMap.keySet().contains(values[values.length - 1]))
			return true;

		double sequenceMatched = 0;
		String match = "";
		double totalWord = values.length;
		// If the org name has at most two terms, treat it as short names. 
		// Treat it as positive match if this phase is found in the Bloom filter.
		// Otherwise, treat it as negative match regardless of its individual term found.
		if (totalWord < 3) {			
			if (this.bloomFilter.contains(stdValue)) {
				return true;
			}
			return false;
		}
		// The value with three or more terms is checked sequentially. 
		// A sequential match is found if two consecutive terms are matched exactly. 
		else {
			// For n words there are n-1 adjacent pairs. With 4 words all 3 pairs must match,
			// because 2/3 is below 0.75. With 5 words, 3 of 4 pairs are enough.
			for (int j = 1; j < values.length; j++) {
				match = values[j - 1] + " " + values[j];
				if (this.bloomFilter.contains(match)) {
					sequenceMatched++;
				}
			}

			// If matched, 75% membership threshold is used as an trigger criterion.
			if (!(sequenceMatched > 0))
				return false;
			else if ((sequenceMatched / (totalWord - 1)) < 0.75)
				return false;
			else
				return true;
		}
	} // end of matchValue
} // end of OrganisationClassifier
