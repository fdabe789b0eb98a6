package com.ibm.infosphere.dataquality.utils;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A Bloom filter is a data structure which tests a value membership in a large set with limited storage capabilities.
 */
public class BloomFilter implements Serializable{

  /**
   * Default serial ID.
   */
  private static final long serialVersionUID = 4050242667736906370L;

  /**
   * Bit positions come from getHashCodes modulo this count, so they always lie in [0, nbOfBits).
   */
  private int nbOfBits;

  private int nbOfHashFunctions;

  private BitSet bits;

  /**
   * Reusable array to store hash codes
   */
  private int[] hashCodes;

  /**
   * Construct a Bloom filter ready to contain a given amount of values
   * @param nbOfExpectedDistinctValues The amount of distinct values expected to be contained in the filter.
   * @param probabilityOfFalsePositive The probability that a test on a value yields a false positive result.
   */
  public BloomFilter(int nbOfExpectedDistinctValues, double probabilityOfFalsePositive) {
    // A probability of exactly 1 passes this check and gives zero bits and zero hash functions;
    // contains then returns true for every value.
    if ( nbOfExpectedDistinctValues<=0 || probabilityOfFalsePositive<=0 || probabilityOfFalsePositive>1 ) {
      throw new IllegalArgumentException();
    }

    // Optimal number of bits and of hash functions for the expected values
    // and the requested false positive probability
    nbOfBits = (int)Math.ceil( -nbOfExpectedDistinctValues*Math.log(probabilityOfFalsePositive)/(Math.log(2)*Math.log(2)) );
    // For 1000 expected values and p = 0.01 the line above gives ceil(9585.1) = 9586 bits and this
    // one gives ceil(6.64) = 7 hash functions.
    nbOfHashFunctions = (int)Math.ceil(-Math.log(probabilityOfFalsePositive)/Math.log(2));
    // There is one shared array per filter. Each getHashCodes call overwrites it, so calls on the
    // same filter must not overlap.
    hashCodes = new int[nbOfHashFunctions];
    bits = new BitSet(nbOfBits);
  }

  /**
   * Add a value to the filter
   * @param value The added value
   * @return <code>true</code> if the value was already contained in the filter (a false positive can happen)
   */
  public boolean add(Object value) {
    int[] hashCodes = getHashCodes(value);
    // Membership is tested before the bits are set, so the result reflects the filter as it was
    // before this value was added.
    boolean isInFilter = contains(hashCodes); 

    for (int i=0; i<hashCodes.length; i++) {
      bits.set(hashCodes[i]);
    }
    return isInFilter;
  }

  /**
   * Test the membership to the set designed by the filter
   * @param value The value to test
   * @return <code>true</code> if the value would have been added to the filter (a false positive can happen)
   */
  public boolean contains(Object value) {
    return this.contains(this.getHashCodes(value));
  }
  /**
   * Test the value addressed by the given hash codes is contained in the filter 
   * @param hashCodes The hash codes of the value to test
   * @return <code>true</code> if the value would have been added to the filter (a false positive can happen)
   */
  private boolean contains(int[] hashCodes) {
    for (int i=0; i<hashCodes.length; i++) {
      if ( !bits.get( hashCodes[i] ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compute the hash codes of a value. Several hash codes are derived from a single 64 bits long hash code.
   * @param value The value
   * @return As many hash codes as specified by {@link #nbOfHashFunctions}.
   */
  protected int[] getHashCodes(Object value) {

    // A null value throws from toString inside hash64.
    long hash64 = hash64(value);
    int hash1 = (int)hash64;
    int hash2 = (int)(hash64 >>> 32);

    for (int i=0; i<nbOfHashFunctions; i++) {
      // This is double hashing: code i is hash1 + (i+1)*hash2 with int wraparound. For example
      // hash1 = 5, hash2 = 3 and 10 bits give 8, 1, 4.
      int hash = hash1 + (i+1)*hash2;
      if (hash<0) {
        // For a negative hash, flipping all bits gives -hash-1, which is non-negative (-5 becomes
        // 4), so the remainder is a valid index.
        hash = hash ^ 0xFFFFFFFF;
      }
      hashCodes[i] = hash % nbOfBits;
    }
    return hashCodes;
  }

  /**
   * Compute a 64 bits hash code of the string representation of a value.
   * @param value The value
   * @return The 64 bits hash code
   */
  public static long hash64(Object value) {
    // Mixing constants
    final long C1 = -1597848008843383271L;
    final long C2 = -3616214811776793075L;
    final int R1 = 15;
    final int R2 = 13;
    final int M = 5;
    final int N = 0xe6546b64;
    final int SEED = 2030240167;

    // Hash the byte representation of the object (as returned by the toString method)
    byte[] bytes = value.toString().getBytes();

    long hash = ((long)SEED) & 0xffffffffl;  

    // Compute the hash using blocks (long = 64 bits)
    int nbOfBlocks = (bytes.length>>3);
    for (int i=0; i<nbOfBlocks; i++) {
      // Blocks are read little-endian: the first of each 8 bytes goes into the lowest bits.
      int index = (i<<3);
      long k = (bytes[index] & 0xffl) |
          ((bytes[index+1] & 0xffl)<<8) |
          ((bytes[index+2] & 0xffl)<<16) |
          ((bytes[index+3] & 0xffl)<<24) |
          ((bytes[index+4] & 0xffl)<<32) |
          ((bytes[index+5] & 0xffl)<<40) |
          ((bytes[index+6] & 0xffl)<<48) |
          ((bytes[index+7] & 0xffl)<<56);

          // Mix the block and the current hash
          k *= C1;
          k = Long.rotateLeft(k, R1);
          k *= C2;
          hash = hash ^ k;
          hash = (Long.rotateLeft(hash, R2) * M) + N;
    }

    // Hash the remaining bytes (7 maximum)
    long remainingBytes = 0;
    int startOfRemainingBytes = (nbOfBlocks<<3);
    int nbOfRemainingBytes = bytes.length - startOfRemainingBytes;
    // The 0 to 7 trailing bytes are packed the same little-endian way, and unused high bytes stay
    // zero.
    for (int i=nbOfRemainingBytes; i>0; i--) {
      remainingBytes ^= (bytes[startOfRemainingBytes+i-1] & 0xffl)<<((i-1)*8);
    }
    hash ^= remainingBytes;

    // Mixing in the length keeps apart inputs that differ only by trailing zero bytes.
    hash ^= bytes.length;
    // The right shifts fold high bits into the low 32 bits, which getHashCodes uses as hash1.
    hash ^= hash >>> 16;
    hash *= -1830438312063265234L;
    hash ^= hash >>> 13;
    hash *= -8868225538927637233L;
    hash ^= hash >>> 16;

    return hash;
  }
}
