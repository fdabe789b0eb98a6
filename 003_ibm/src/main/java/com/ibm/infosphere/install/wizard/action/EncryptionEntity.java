/*
 * Holds five strings passed in through the constructor, each with a getter and a setter. The
 * getters for the encrypted password, the encryption flag and the record flag wrap the stored
 * value in dollar signs. The title and plain password getters return their values unchanged. The
 * setters store values exactly as given, so the wrapping exists only in what the getters return.
 */
package com.ibm.infosphere.install.wizard.action;

/**
 * The class shown as a middle data pool.
 * 
 */
class EncryptionEntity {
	String rspEncryptedPass = "";
	String rspTitle = "";
	String rspEncryptionFlag = "";
	String plantPass = "";
	String recordFlag = "";

	public EncryptionEntity(final String recordFlag, final String rspPass, final String rspTitle, final String rspFlag,
			final String productPass) {
		this.recordFlag = recordFlag;
		this.rspEncryptedPass = rspPass;
		this.rspTitle = rspTitle;
		this.rspEncryptionFlag = rspFlag;
		this.plantPass = productPass;
	}

	/**
	 * Wraps the stored value in dollar signs, so a stored "PASS" is returned as "$PASS$" and an
	 * empty field gives "$$".
	 */
	public String getRspEncryptedPass() {
		return "$" + rspEncryptedPass + "$";
	}

	public void setRspEncryptedPass(final String rspPass) {
		this.rspEncryptedPass = rspPass;
	}

	public String getRspTitle() {
		return rspTitle;
	}

	public void setRspTitle(final String desc) {
		this.rspTitle = desc;
	}

	public String getRspEncryptionFlag() {
		return "$" + rspEncryptionFlag + "$";
	}

	public void setRspEncryptionFlag(final String flag) {
		this.rspEncryptionFlag = flag;
	}

	public String getPlantPass() {
		return this.plantPass;
	}

	public void setPlantPass(final String pass) {
		this.plantPass = pass;
	}

	public String getRecordFlag() {
		return "$" + this.recordFlag + "$";
	}

	public void setRecordFlag(final String flag) {
		this.recordFlag = flag;
	}
}
