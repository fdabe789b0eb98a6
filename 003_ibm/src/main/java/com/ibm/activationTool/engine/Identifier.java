package com.ibm.activationTool.engine;

/**
 * Recognises a key file. An identifier is written "kind=value", for example "size=360": the kind
 * picks the implementation and the value is what the key file must show.
 */
public abstract class Identifier {

	/**
	 * Returns the identifier for the kind before the first '=', with the text after it as expected
	 * value; null for a kind this engine does not know.
	 */
	public static Identifier getIndetifier(String identifier) {
		int index = identifier.indexOf("=");
		String kind = index < 0 ? identifier : identifier.substring(0, index);
		Identifier result = null;
		if ("size".equals(kind)) {
			result = new SizeIdentifier();
		}
		if (result != null) {
			result.setExpectedValue(identifier.substring(index + 1));
		}
		return result;
	}

	protected abstract void setExpectedValue(Object value);

	/**
	 * True when comparedValue, the key file attributes of a priced feature, matches.
	 */
	public abstract boolean identify(Object comparedValue);
}
