/*
 * Holds character counts for a group of string values and derives fractions from them. The length
 * field is the denominator, and characters that are neither digits nor alphas count as others. The
 * word, bigram and case distributions are created empty and handed out directly for callers to
 * fill in place.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.ColumnCaseEnum;

import java.io.Serializable;

/**
 * Properties and statistics summary about a group of string values
 */
public class StringProperties implements Serializable {
  /* Serial version */
  private static final long                     serialVersionUID = 1L;

  /* Values length, number of digit and alphabetic characters */
  private int                                   length, nbOfDigits, nbOfAlphas;
  /* Words, bigrams and case frequency distributions */
  private DiscreteDistribution<String>          wordsDistribution;
  private DiscreteDistribution<String>          bigramsDistribution;
  private DiscreteDistribution<ColumnCaseEnum>  caseDistribution;

  public StringProperties() {
    this.wordsDistribution = new DiscreteDistribution<String>(String.class);
    this.bigramsDistribution = new DiscreteDistribution<String>(String.class);
    this.caseDistribution = new DiscreteDistribution<ColumnCaseEnum>(ColumnCaseEnum.class);
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getNbOfDigits() {
    return nbOfDigits;
  }

  /**
   * Returns a fraction, not a percentage: with length 8 and 2 digits the result is 0.25. A length
   * of 0 gives 0 instead of dividing by zero.
   */
  public double getPercentOfDigits() {
    return length > 0 ? ((double)nbOfDigits) / length : 0;
  }

  public void setNbOfDigits(int nbOfDigits) {
    this.nbOfDigits = nbOfDigits;
  }

  public int getNbOfAlphas() {
    return nbOfAlphas;
  }

  public double getPercentOfAlphas() {
    return length > 0 ? ((double)nbOfAlphas) / length : 0;
  }

  public void setNbOfAlphas(int nbOfAlphas) {
    this.nbOfAlphas = nbOfAlphas;
  }

  /**
   * Others are the remainder after alphas and digits: length 10, 6 alphas and 3 digits give 1.
   */
  public int getNbOfOthers() {
    return length - nbOfAlphas - nbOfDigits;
  }

  public double getPercentOfOthers() {
    return length > 0 ? ((double)getNbOfOthers()) / length : 0;
  }

  /**
   * Counts words as the summed frequencies of the words distribution, cast down to int.
   */
  public int getNbOfWords() {
    return (int) wordsDistribution.getSumOfFrequencies();
  }

  public final DiscreteDistribution<String> getWordsDistribution() {
    return wordsDistribution;
  }
  
  public final DiscreteDistribution<String> getBigramsDistribution() {
    return bigramsDistribution;
  }
  
  public final DiscreteDistribution<ColumnCaseEnum> getCaseDistribution() {
    return caseDistribution;
  }

}
