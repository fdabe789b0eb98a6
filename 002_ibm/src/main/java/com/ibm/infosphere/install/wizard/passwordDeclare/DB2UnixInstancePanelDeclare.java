/*
 * Carries annotation metadata for the DB2 instance, fenced and DAS password fields; each getter
 * returns an empty string. Each user has a password and a confirm-password entry that share one
 * encryptedFlag key. Only the first entry of each pair names a plainVariable, and the confirm
 * entries leave it empty.
 */
package com.ibm.infosphere.install.wizard.passwordDeclare;

import com.ibm.infosphere.install.util.annotation.Encrypt;
import com.ibm.infosphere.install.util.annotation.RecordAs;

public class DB2UnixInstancePanelDeclare {
	@Encrypt(encryptedFlag = "DB2INSTANCE_PASSWORD.encrypted", plainVariable = "DB2INSTANCE_PASSWORD_TEMP")
	@RecordAs(title = "DB2 Instance User Panel", key = "DB2INSTANCE_PASSWORD")	
	public String getInPassword(){
		return "";
	}
	
	@Encrypt(encryptedFlag = "DB2INSTANCE_PASSWORD.encrypted", plainVariable = "")
	@RecordAs(title = "DB2 Instance User Panel", key = "DB2INSTANCE_CONPASSWORD")	
	public String getInConPassword(){
		return "";
	}
	
	@Encrypt(encryptedFlag = "DB2FENCE_PASSWORD.encrypted", plainVariable = "DB2FENCE_PASSWORD_TEMP")
	@RecordAs(title = "DB2 Fenced User Panel", key = "DB2FENCE_PASSWORD")	
	public String getFenPassword(){
		return "";
	}
	
	@Encrypt(encryptedFlag = "DB2FENCE_PASSWORD.encrypted", plainVariable = "")
	@RecordAs(title = "DB2 Fenced User Panel", key = "DB2FENCE_CONPASSWORD")	
	public String getFenConPassword(){
		return "";
	}
	
	@Encrypt(encryptedFlag = "DB2DAS_PASSWORD.encrypted", plainVariable = "DB2DAS_PASSWORD_TEMP")
	@RecordAs(title = "DB2 DAS User Panel", key = "DB2DAS_PASSWORD")	
	public String getDASPassword(){
		return "";
	}
	
	@Encrypt(encryptedFlag = "DB2DAS_PASSWORD.encrypted", plainVariable = "")
	@RecordAs(title = "DB2 DAS User Panel", key = "DB2DAS_CONPASSWORD")	
	public String getDASConPassword(){
		return "";
	}
	
}
