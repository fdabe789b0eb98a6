package com.ibm.infosphere.relationships;

import com.ibm.infosphere.dataquality.utils.StringUtils;

import java.io.Serializable;

/**
 * Represents statistics used for inspecting and evaluating PKFKRelationship
 *
 */
public class PKFKRelationshipStatistics implements Serializable {

	/**
	 * Serialization version stamp for this class; keep it in step with changes to the serialized
	 * fields.
	 */
	private static final long serialVersionUID = 1611611192012019L;
	
	public enum SelectionStatus { SELECTED, RECOMMENDED, CANDIDATE, EXCLUDED }
	
	/**
	 * Applied by getConfidence to CANDIDATE and EXCLUDED relationships only; at 1.0 every status
	 * reports the same confidence.
	 */
	private static final double DEFAULT_INVALID_FACTOR = 1.0;
	
	private SelectionStatus status;
	
	// PK stats
	private long countPKValues;
	private long countDistinctPKValues;
	private long countUniquePKValues;
	
	// FK stats
	private long countFKValues;
	private long countDistinctFKValues;
	private long countUniqueFKValues;
	
	// FK vs PK
	private long countFKValuesInPK;
	private long countDistinctFKValuesInPK;	
	private long countPKValuesInFK;
	private long countDistinctPKValuesInFK;
	
	// Derived
	private double nameSimilarity;
	private double positionImportanceOfPK;
	/**
	 * Computed once in the constructor; a later setStatus does not recompute it, getConfidence
	 * only applies the status factor on read.
	 */
	private double confidence;

	/**
	 * Builds the statistics from the column statistics of the PK and FK and the inclusion dependency statistics.
	 * 
	 * @param pk
	 * @param fk
	 * @param stats
	 */
	public PKFKRelationshipStatistics(DataSetColumnTuple pk, DataSetColumnTuple fk, InclusionDependencyCandidate.InclusionDependencyStatistics stats) {
		// Value counts leave out null and empty values, so every value percentage below is over
		// non-null, non-empty values only.
		this(pk, fk,
				pk.getStatistics().getTotalNumberOfValues() - pk.getStatistics().getNumberOfNullValues() - pk.getStatistics().getNumberOfEmptyValues(),
				pk.getStatistics().getNumberOfDistinctValues(),
				pk.getStatistics().getNumberOfUniqueValues(),
				fk.getStatistics().getTotalNumberOfValues() - fk.getStatistics().getNumberOfNullValues() - fk.getStatistics().getNumberOfEmptyValues(),
				fk.getStatistics().getNumberOfDistinctValues(),
				fk.getStatistics().getNumberOfUniqueValues(),
				stats.getCountDependentValuesInReferenceColumn(),
				stats.getCountDistinctDependentValuesInReferenceColumn(),
				stats.getCountReferenceValuesInDependentColumn()
				);
	}
	
	public PKFKRelationshipStatistics(DataSetColumnTuple pk, DataSetColumnTuple fk,
			long pkNumberOfValues, long pkNumberOfDistinctValues, long pkNumberOfUniqueValues,
			long fkNumberOfValues, long fkNumberOfDistinctValues, long fkNumberOfUniqueValues, 
			long fkinpk, long distinctfkinpk, long pkinfk
			)
	{
		countPKValues = pkNumberOfValues;
		countDistinctPKValues = pkNumberOfDistinctValues;
		countUniquePKValues = pkNumberOfUniqueValues;		
		countFKValues = fkNumberOfValues;
		countDistinctFKValues = fkNumberOfDistinctValues;		
		countUniqueFKValues = fkNumberOfUniqueValues; 		
		countFKValuesInPK = fkinpk;
		countDistinctFKValuesInPK = distinctfkinpk;
		countPKValuesInFK = pkinfk;
		// the distinct values shared by FK and PK are the same set seen from both sides
		countDistinctPKValuesInFK= distinctfkinpk;
		
		// Name similarity and position importance must be set before calculateConfidence, which
		// reads them together with the counts assigned above.
		nameSimilarity = calculateNameSimilarity(pk, fk);
		positionImportanceOfPK = calculatePositionImportance(pk);
		confidence = calculateConfidence();
		
		// Every new relationship starts as a CANDIDATE; callers promote or exclude it through
		// setStatus.
		status = SelectionStatus.CANDIDATE;
	}
	
	/**
	 * @return the status
	 */
	public SelectionStatus getStatus() {
		return status;
	}
	
	public String getStatusAsString() {
		switch (status) {
			case SELECTED: return "SELECTED";
			case RECOMMENDED: return "RECOMMENDED";
			case CANDIDATE: return "CANDIDATE";
			case EXCLUDED: return "EXCLUDED";
			default: return null; 
		}
	}


	/**
	 * @param status the status to set
	 */
	public void setStatus(SelectionStatus status) {
		this.status = status;
	}	
	
	/**
	 * @return the countPKValues
	 */
	public long getNbOfValuesOfPK() {
		return countPKValues;
	}

	/**
	 * @return the countDistinctPKValues
	 */
	public long getNbOfDistinctValuesOfPK() {
		return countDistinctPKValues;
	}

	/**
	 * @return the countUniquePKValues
	 */
	public long getNbOfUniqueValuesOfPK() {
		return countUniquePKValues;
	}

	/**
	 * @return the countFKValues
	 */
	public long getNbOfValuesOfFK() {
		return countFKValues;
	}

	/**
	 * @return the countDistinctFKValues
	 */
	public long getNbOfDistinctValuesOfFK() {
		return countDistinctFKValues;
	}

	/**
	 * @return the countUniqueFKValues
	 */
	public long getNbOfUniqueValuesOfFK() {
		return countUniqueFKValues;
	}

	/**
	 * This means the number of FK instances that have a matching PK
	 * 
	 * @return the countFKValuesInPK
	 */
	public long getNbOfValuesOfFKInPK() {
		return countFKValuesInPK;
	}

	/**
	 * This means the percentage of FK instances that have a matching PK
	 * 
	 * @return the fkInPK
	 */
	public double getPercOfValuesOfFKInPK() {
		// Guarded so an FK without values gives 0.0 instead of NaN; the matching "not in PK"
		// percentage then reports 1.0.
		return getNbOfValuesOfFK() > 0 ? (double)getNbOfValuesOfFKInPK() / getNbOfValuesOfFK() : 0.0;
	}

	
	/**
	 * This means the number of FK instances that don't have a matching PK
	 * 
	 * @return the countFKValuesNotInPK
	 */
	public long getNbOfValuesOfFKNotInPK() {
		// Derived by subtraction, so it stays non-negative only while the matched count does not
		// exceed the total count.
		return getNbOfValuesOfFK() - getNbOfValuesOfFKInPK();
	}

	/**
	 * This means the percentage of FK instances that don't have a matching PK
	 * 
	 * @return the percOfFKNotInPK
	 */
	public double getPercOfValuesOfFKNotInPK() {
		return 1.0 - getPercOfValuesOfFKInPK();
	}

	/**
	 * This means the number of distinct FK instances that have a matching PK
	 *  
	 * @return the countDistinctFKValuesInPK
	 */
	public long getNbOfDistinctValuesOfFKInPK() {
		return countDistinctFKValuesInPK;
	}

	/**
	 * This means the percentage of distinct FK instances that have a matching PK
	 * 
	 * @return the distinctFKInPK
	 */
	public double getPercOfDistinctValuesOfFKInPK() {
		return getNbOfDistinctValuesOfFK() > 0 ? 
				(double)getNbOfDistinctValuesOfFKInPK() / getNbOfDistinctValuesOfFK() : 0.0;
	}
	
	/**
	 * This means the number of distinct FK instances that don't have a matching PK
	 * 
	 * @return the countDistinctFKValuesNotInPK
	 */
	public long getNbOfDistinctValuesOfFKNotInPK() {
		return getNbOfDistinctValuesOfFK() - getNbOfDistinctValuesOfFKInPK();
	}
	
	/**
	 * This means the percentage of distinct FK instances that don't have a matching PK
	 * 
	 * @return the distinctFKNotInPK
	 */
	public double getPercOfDistinctValuesOfFKNotInPK() {
		return 1.0 - getPercOfDistinctValuesOfFKInPK();
	}
	
	/**
	 * This means the number of PK instances that have a matching FK
	 *  
	 * @return the countPKValuesInFK
	 */
	public long getNbOfValuesOfPKInFK() {
		return countPKValuesInFK;
	}

	/**
	 * This means the percentage of PK instances that have a matching FK
	 * 
	 * @return the pkInFK
	 */
	public double getPercOfValuesOfPKInFK() {
		return getNbOfValuesOfPK() > 0 ? 
				(double)getNbOfValuesOfPKInFK() / getNbOfValuesOfPK() : 0.0;
	}
	
	/**
	 * This means the number of PK instances that don't have a matching FK
	 * 
	 * @return the countPKValuesNotInFK
	 */
	public long getNbOfValuesOfPKNotInFK() {
		return getNbOfValuesOfPK() - getNbOfValuesOfPKInFK();
	}
	
	/**
	 * This means the percentage of PK instances that don't have a matching FK
	 * 
	 * @return the percOfPKNotInFK
	 */
	public double getPercOfValuesOfPKNotInFK() {
		return 1.0 - getPercOfValuesOfPKInFK();
	}
		
	/**
	 * This means the number of distinct PK instances that have a matching FK
	 *  
	 * @return the countDistinctPKValuesInFK
	 */
	public long getNbOfDistinctValuesOfPKInFK() {
		return countDistinctPKValuesInFK;
	}

	/**
	 * This means the percentage of distinct PK instances that have a matching FK
	 * 
	 * @return the distinctPKInFK
	 */
	public double getPercOfDistinctValuesOfPKInFK() {
		return getNbOfDistinctValuesOfPK() > 0 ? 
				(double)getNbOfDistinctValuesOfPKInFK() / getNbOfDistinctValuesOfPK() : 0.0;
	}
	
	/**
	 * This means the number of distinct PK instances that don't have a matching FK
	 * 
	 * @return the countDistinctPKValuesNotInFK
	 */
	public long getNbOfDistinctValuesOfPKNotInFK() {
		return getNbOfDistinctValuesOfPK() - getNbOfDistinctValuesOfPKInFK();
	}

	/**
	 * This means the percentage of distinct PK instances that don't have a matching FK
	 * 
	 * @return the distinctPKNotInFK
	 */
	public double getPercOfDistinctValuesOfPKNotInFK() {
		return 1.0 - getPercOfDistinctValuesOfPKInFK();
	}

	/**
	 * It means the percentage of instances of PK that are unique.
	 * 
	 * @return percPKPurity
	 */
	public double getPurityOfPK() {
		// Share of PK values that occur once, e.g. 100 values with 90 unique gives 0.9.
		return getNbOfValuesOfPK() > 0 ? 
				(double)getNbOfUniqueValuesOfPK() / getNbOfValuesOfPK() : 0.0;
	}
	
	/**
	 * It means the similarity between PK and FK column names
	 * 
	 * @return
	 */
	public double getColumnNamesSimilarity() {
		return nameSimilarity;
	}
	
	/**
	 * It means the importance of position of PK columns
	 * 
	 * @return
	 */
	public double getPositionImportanceOfPK() {
		return positionImportanceOfPK;
	}
	
	/**
	 * It means the confidence of this relationship
	 * 
	 * @return
	 */
	public double getConfidence() {
		switch (status) {
		case SELECTED:
		case RECOMMENDED:						
			return confidence;
		}
		// Only SELECTED and RECOMMENDED skip the factor; with a factor of 1.0 the result is the
		// same for every status.
		return confidence * PKFKRelationshipStatistics.DEFAULT_INVALID_FACTOR;
	}

	private double calculateNameSimilarity(DataSetColumnTuple pk, DataSetColumnTuple fk)
	{
		// Columns are paired by position, so both tuples must list the same number of columns in
		// matching order; the assert only runs when assertions are enabled.
		assert pk.getColumns().size() == fk.getColumns().size();
		
		double colNameSimilarity = 0.0;
		for (int i = 0; i < pk.getColumns().size(); i++)
		{
			String pkColName = pk.getColumns().get(i).getColumn().getName(); 			
			String fkColName = fk.getColumns().get(i).getColumn().getName();
		
			int editDistanceColNames = StringUtils.levenshteinDistance(pkColName, fkColName);
			int maxColName = Math.max(pkColName.length(), fkColName.length());
			// Per-column similarity is (longest length - edit distance) / longest length, e.g.
			// "custid" vs "cust_id": (7 - 1) / 7 ≈ 0.857.
			colNameSimilarity += (maxColName - editDistanceColNames)*1.0/maxColName;
		}
		colNameSimilarity /= (double)pk.getColumns().size();
		// The average is snapped to 1.0 above 0.5, so the result is either at most 0.5 or exactly
		// 1.0.
		if (colNameSimilarity > 0.5)
			colNameSimilarity = 1.0;
		
		return colNameSimilarity;
	}
	
	/**
	 * The importance of PK column positions - PKs near the margins have a higher importance than PKs
	 * near the middle  
	 * 
	 * @return
	 */
	private double calculatePositionImportance(DataSetColumnTuple pk)
	{
		double pkPositionScore = 0.0;
		int lastPosition = 0;
		int nbColsOnPkDataSet = pk.getDataSet().getColumns().size();
		
		for (DataSetColumn col : pk.getColumns())
		{
			int pkPosition = col.getIndex();
			if (pkPosition >= 0)
			{						
				// Distance is the smaller of the gap since the previous PK column and the distance
				// to the last column. With 10 columns, index 0 gives min(0, 9) = 0 and scores 1.0;
				// index 4 gives min(4, 5) = 4 and scores 0.6.
				int minDistFromSide = Math.min(Math.abs(pkPosition - lastPosition), 
											   nbColsOnPkDataSet - pkPosition - 1);
				pkPositionScore += 1.0 - minDistFromSide * 1.0 / nbColsOnPkDataSet; 
				// The next column is measured from just past this one, so adjacent key columns
				// such as 0 and 1 both score 1.0.
				lastPosition = pkPosition + 1;
			}
		}
		// Divides by all key columns, so columns skipped for a negative index count as zero.
		return pkPositionScore /= pk.getColumns().size();
	}
	
	/**
	 * Formula which particularly highlights the % of distinct PK in FK matches of PK in FK
	 * 
	 * @return
	 */
	public double calculateConfidence()
	{
		// Weights 0.5 + 0.4 + 0.1 sum to 1, and purity and FK coverage scale the whole result, so
		// either being 0 gives 0. E.g. (0.5*0.8 + 0.4*1.0 + 0.1*0.6) * 1.0 * 0.9 = 0.774.
		return (0.5*getPercOfDistinctValuesOfPKInFK() + 0.4*getColumnNamesSimilarity() + 0.1*getPositionImportanceOfPK())
							*getPurityOfPK()*getPercOfDistinctValuesOfFKInPK();
	}
	
	/**
	 * Typical joint value ratio formula
	 * 
	 * @return
	 */
	public double calculateJaccardCoefficient()
	{
		// Shared distinct values over the union of distinct values, e.g. 50 FK, 100 PK, 40 shared:
		// 40 / (50 + 100 - 40) ≈ 0.364.
		return (double) countDistinctFKValuesInPK / 
				(countDistinctFKValues + countDistinctPKValues - countDistinctFKValuesInPK); 
	}
}
