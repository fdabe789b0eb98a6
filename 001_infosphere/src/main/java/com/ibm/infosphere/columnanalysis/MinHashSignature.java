/*
 * Summarizes a set of values as a MinHash signature. Each slot keeps the smallest of one derived
 * hash over all values added, and the similarity of two sets is estimated as the share of slots
 * that agree. By default signatureID is a 64-bit hash of the class name and slot count, and
 * getSimilarity refuses signatures whose IDs or lengths differ. Signatures from separate samples
 * can be merged slot by slot. They round-trip through JSON as the ID plus the array of slot
 * values.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.infosphere.dataquality.utils.BloomFilter;

import java.util.Arrays;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class MinHashSignature implements JSONSerializable {

	private static final long serialVersionUID = -9101393607011050757L;

	/**
	 * Only the default array size is set here. Arrays installed by fromJSON or a setter may have
	 * another length, and every loop uses minHashValues.length.
	 */
	private final int NB_OF_HASH_FUNCTIONS = 200;

	private long signatureID;

	private int[] minHashValues = new int[NB_OF_HASH_FUNCTIONS];

	/***
	 * Empty constructor for JSON
	 */
	public MinHashSignature() {
		// Every slot starts at Integer.MAX_VALUE so that the first value added sets it.
		Arrays.fill(minHashValues, Integer.MAX_VALUE);
		signatureID = BloomFilter.hash64(getClass().getName() + String.valueOf(NB_OF_HASH_FUNCTIONS));
	}

	/**
	 * The given array replaces the default one and is used directly rather than copied. The int ID
	 * is widened to long.
	 */
	public MinHashSignature(int signatureID, int[] minHashValue) {
		this();
		this.signatureID = signatureID;
		this.minHashValues = minHashValue;

	}

	/**
	 * @return the signatureID
	 */
	public long getSignatureID() {
		return signatureID;
	}

	/**
	 * @param signatureID
	 *            the signatureID to set
	 */
	public void setSignatureID(long signatureID) {
		this.signatureID = signatureID;
	}

	/**
	 * @return the minHashValues
	 */
	public int[] getMinHashValues() {
		return minHashValues;
	}

	public void setMinHashValues(int[] value) {
		minHashValues = value;
	}

	public void addValue(Object value) {
		long hash64 = BloomFilter.hash64(value);
		// The low and high 32 bits serve as the two base hashes h1 and h2 of the double-hashing
		// scheme.
		int hash1 = (int) hash64;
		int hash2 = (int) (hash64 >>> 32);
		for (int i = 0; i < minHashValues.length; i++) {
			// use Double-Hashing for computing the hashcode
			// h(x, i)=h1(x)+(i+1)*h2(x)
			int hash = hash1 + (i + 1) * hash2;
			// XOR with all ones maps x to -x-1 and makes the hash non-negative. For example, -1
			// becomes 0 and Integer.MIN_VALUE becomes Integer.MAX_VALUE. Overflow in (i+1)*hash2
			// wraps before this step.
			if (hash < 0) {
				hash ^= 0xFfffFfff;
			}
			minHashValues[i] = Math.min(minHashValues[i], hash);
		}
	}

	/**
	 * Computes and returns the similarity of the sample on which this was called to the sample summarized by the
	 * otherSignature
	 * 
	 * @param otherSignature
	 * @return a similarity coefficient between 0 and 1.
	 */
	public double getSimilarity(MinHashSignature otherSignature) throws IllegalArgumentException {
		if (otherSignature.signatureID != this.signatureID
				|| otherSignature.minHashValues.length != this.minHashValues.length) {
			throw new IllegalArgumentException("Cannot compare 2 MinHashSignatures having different signatureIDs");
		}
		int nbCommonValues = 0;
		for (int i = 0; i < minHashValues.length; i++) {
			if (minHashValues[i] == otherSignature.minHashValues[i]) {
				nbCommonValues++;
			}
		}
		// For example, 50 matching slots out of 200 give 0.25. Two signatures that have had
		// nothing added match in every slot and give 1.0.
		return (double) nbCommonValues / minHashValues.length;
	}

	/**
	 * The minimum of two slot minima is the minimum over the union of both samples. The result is
	 * therefore the signature of the combined data. The asserts run only when assertions are
	 * enabled.
	 */
	public void merge(MinHashSignature otherMinHashSignature) {
		assert (this.signatureID == otherMinHashSignature.getSignatureID());
		assert (this.minHashValues.length == otherMinHashSignature.getMinHashValues().length);
		for (int i = 0; i < this.minHashValues.length; i++) {
			this.minHashValues[i] = Math.min(this.minHashValues[i], otherMinHashSignature.getMinHashValues()[i]);
		}
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("signatureID", signatureID);
		JSONArray valuesJSON = new JSONArray();
		// With a null array, "values" is left out, and fromJSON then keeps its current array.
		if (minHashValues != null) {
			for (int i = 0; i < minHashValues.length; i++) {
				valuesJSON.add(minHashValues[i]);
			}
			json.put("values", valuesJSON);
		}
		return json;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// The cast is unchecked, so an artifact that is not an object throws ClassCastException.
		JSONObject jsonObject = (JSONObject) json;
		this.signatureID = jsonObject.getLong("signatureID");
		if (jsonObject.containsKey("values")) {
			JSONArray valuesJSON = jsonObject.getJSONArray("values");
			// The length comes from the JSON and need not be 200.
			this.minHashValues = new int[valuesJSON.size()];
			for (int i = 0; i < minHashValues.length; i++) {
				this.minHashValues[i] = valuesJSON.getInt(i);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same two fields as equals, so equal signatures hash alike.
		result = prime * result + Arrays.hashCode(minHashValues);
		result = prime * result + (int) (signatureID ^ (signatureID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MinHashSignature other = (MinHashSignature) obj;
		if (!Arrays.equals(minHashValues, other.minHashValues))
			return false;
		if (signatureID != other.signatureID)
			return false;
		return true;
	}

}
