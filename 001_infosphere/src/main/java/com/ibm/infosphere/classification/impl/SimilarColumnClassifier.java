package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.MetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.domainfingerprints.DomainFingerPrint;

import java.util.List;

/**
 * Scores a column by its average domain fingerprint similarity to the reference columns.
 */
public class SimilarColumnClassifier implements MetaDataBasedClassifier {

	/**
	 * This classifier is used to make a best guess of data class assignment for
	 * a given metadata based on similarity to existing metadata which have
	 * already had data classes assigned*
	 * 
	 * It maintains a local list of metadata, with data classes assigned, to
	 * compare against
	 * 
	 * It is matching profiled rather than raw data based on similarity of domain
	 * fingerprints
	 * 
	 * The same instance of cached metadata is reused for each comparison.
	 */

	private static final long serialVersionUID = 1L;

	private List<ColumnMetaData> referenceColumnsMetaData;

	/**
	 * Sets the reference columns to compare against
	 * 
	 * @param referenceColumns
	 */
	public void setReferenceColumnsMetaData(
			List<ColumnMetaData> referenceColumns) {
		// The list is kept as given, so later changes by the caller affect matching.
		this.referenceColumnsMetaData = referenceColumns;
	}

	public List<ColumnMetaData> getReferenceColumnsMetaData() {
		return referenceColumnsMetaData;
	}

	/**
	 * This is the main entry point for this classifier
	 */
	@Override
	public double matchColumn(ColumnMetaData metaData) {
		// check if we can do matching
		if (null == referenceColumnsMetaData)
			return 0.0;

		// we can - we have a reference set and data to match
		DomainFingerPrint thisFingerPrint = new DomainFingerPrint(
				metaData.getColumnAnalysisResults());
		double similarity = 0;
		int n = 0;
		// Reference columns without analysis results are skipped and not counted. For example,
		// similarities 0.8 and 0.4 with one column skipped average 0.6.
		for (ColumnMetaData referenceColMetaData : referenceColumnsMetaData) {
			ColumnAnalysisResults registeredCAResults = referenceColMetaData
					.getColumnAnalysisResults();
			if(null != registeredCAResults) {
			DomainFingerPrint registeredFingerPrint = new DomainFingerPrint(
					registeredCAResults);	

			similarity += thisFingerPrint
					.getSimilarity(registeredFingerPrint);
			n++;				
			}
		}

		if (n > 0)
			return similarity / n; // average similarity

		return 0.0; // no reference column had analysis results
	}

	@Override
	public int getPriority() {
		return 2; 
	}


}
