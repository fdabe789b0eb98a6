/*
 * Decrypts or encrypts the installer's password variables depending on run mode, driven by a fixed
 * table of entries that each name the variables involved for one password. In silent mode, on the
 * first run, it sets a marker variable and then, for each entry whose response-file flag is
 * "true", replaces the stored value with its decrypted form. In every other case, for each entry
 * whose record flag is "true", it optionally copies the plain value into a second variable and
 * then overwrites the original with its encrypted form. All reads and writes go through the shared
 * VariableManagerProxy singleton, so later actions see the changed values.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.datatools.common.services.util.crypt.CryptUtils;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;

/**
 * Description: This class                                                                       <br>
 *                                                                                                                   <br>
 *     1. Silent mode                                                                                          <br>
 *         1) Decrypt passwords in response file.                                            <br>
 *                                                                                                                   <br>
 *     2. Normal mode                                                                                        <br>
 *         1) Read user inputs of passwords on panels.                                              <br>
 *         2) Copy those passwords into their plain-text variables.                                   <br>
 *         3) Encrypt those passwords.                                                                    <br>
 */
public class SecurityEncryptionCenter extends CustomCodeAction implements CommonLogger.ILogLevel
{
	/**
	 * One entry per password. The second and third entries share their first and fourth strings,
	 * so the instance password and its confirmation are gated by the same flag variables. Both are
	 * processed in the same pass.
	 */
	EncryptionEntity[] encryptionEntities =
	    {
	        new EncryptionEntity("MetaData.EncryptionFlag",
	        	    "MetaData.database.password",
	        	    "Meta Data Panel",
                "MetaData.database.encrypted",
                ""),
            new EncryptionEntity("DB2UnixInstancePanel.EncryptionFlag",
                    "DB2UnixInstancePanel.password",
                    "DB2 Unix Instance Panel",
                    "DB2UnixInstancePanel.encrypted",
                    "DB2INSTNCE_PASSWORD"),
            new EncryptionEntity("DB2UnixInstancePanel.EncryptionFlag",
                    "DB2UnixInstancePanel.confPassword",
                    "DB2 Unix Instance Panel",
                    "DB2UnixInstancePanel.encrypted",
                    ""),
            new EncryptionEntity("WAS_SECURITY.EncryptionFlag",
                    "WAS_SECURITY_PASSWORD",
                    "WebSphere Security",
                    "WAS_SECURITY_PASSWORD.encrypted",
                    "WAS_SECURITY_PASSWORD_TEMP"),
	    };
	
	// indicates whether passwords were already decrypted in silent mode
	final String SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG = "$SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG$";
	
	@Override
	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

	@Override
	public void install(InstallerProxy proxy) throws InstallException {
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
		
		String decryptionFlag = VariableManagerProxy.getInstance().getVar(SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG);
		
		// The marker is checked and set in the same call, so only the first silent run decrypts. A
		// later silent run, once the marker is "true", falls through to the encrypting branch,
		// just as a non-silent run does.
		if ("SILENT".equals(runMode) && ((decryptionFlag == null) || !("true".equals(decryptionFlag)))){
			// For silent mode, decrypt passwords in response file.
			VariableManagerProxy.getInstance().setVar(SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG, "true");
			
			for(int i=0;i<encryptionEntities.length;i++){
				String encrypted = VariableManagerProxy.getInstance().getVar(encryptionEntities[i].getRspEncryptionFlag());
				
				// The flag is compared after lowercasing, so "TRUE" or "True" also count. A
				// missing flag or any other value leaves that entry's variable untouched.
				if(encrypted==null || !("true".equals(encrypted.toLowerCase()))){
					continue;
				}
				
				String value = VariableManagerProxy.getInstance().getVar(encryptionEntities[i].getRspEncryptedPass());
				
				try {
					// The decrypted text overwrites the same variable it was read from, so nothing
					// keeps the encrypted response-file value after this point.
					value = CryptUtils.decryptString(value);
					VariableManagerProxy.getInstance().setVar(encryptionEntities[i].getRspEncryptedPass(), value);
				} catch (IOException e) {
					e.printStackTrace();
					// A single failed entry stops the whole action, and entries later in the table
					// are not processed.
					throw new InstallException("Unable to decrypt the value of " + encryptionEntities[i].getRspEncryptedPass());
				}
			}
		// For normal mode.
		}else{
			for(int i=0;i<encryptionEntities.length;i++){				
				String encryptionFlag = VariableManagerProxy.getInstance().getVar(encryptionEntities[i].getRecordFlag());
				
				if(encryptionFlag==null || !("true".equals(encryptionFlag.toLowerCase()))){
					continue;
				}
				
				String value = VariableManagerProxy.getInstance().getVar(encryptionEntities[i].getRspEncryptedPass());
				
				// The plain value is copied before encryption, and only for entries with a
				// non-null, non-empty getPlantPass() name. Other entries keep no plain-text copy.
				if(encryptionEntities[i].getPlantPass()!=null && !("".equals(encryptionEntities[i].getPlantPass()))){
					VariableManagerProxy.getInstance().setVar(encryptionEntities[i].getPlantPass(), value);
				}
				
				value = CryptUtils.encryptString(value);
				
				// The encrypted form replaces the panel value under the same name, so anything
				// that reads this variable afterwards gets the encrypted text.
				VariableManagerProxy.getInstance().setVar(encryptionEntities[i].getRspEncryptedPass(), value);
			}
			
			// This runs after the loop, so it reads whatever value the loop left under this name.
			// Only a masked marker is logged, never the value itself.
			String value = VariableManagerProxy.getInstance().getVar("$MetaData.database.password$");
			CommonLogger.log(INFO, "MetaData.database.password=******");
			VariableManagerProxy.getInstance().setVar("$metaDataPanel.jdbc.password.encrypted$", value);
	    }
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {
	    // Do nothing.
	}
}
