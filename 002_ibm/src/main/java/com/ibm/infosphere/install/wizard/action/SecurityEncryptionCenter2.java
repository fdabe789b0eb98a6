/*
 * Walks the password entry classes from PasswordEntryParser and switches the password variables
 * they name between plain and encrypted form. Each class is loaded and instantiated by name, and
 * its declared methods carrying Encrypt are scanned; the RecordAs key on the same method gives the
 * variable name. In a silent run where the flag has not yet been set, marked variables are
 * decrypted; in every other run, all non-empty ones are encrypted. Classes that fail to load are
 * logged and skipped, while a decryption failure stops the action with an InstallException.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.datatools.common.services.util.crypt.CryptUtils;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.annotation.Encrypt;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class SecurityEncryptionCenter2 extends CustomCodeAction  implements CommonLogger.ILogLevel
{
	@Override
	public String getInstallStatusMessage()
	{
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}

	/**
	 * Variable name recording that silent decryption has already run in this session.
	 */
	final String SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG = "$SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG$";
	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		PasswordEntryParser passwordEntryParser = PasswordEntryParser.getInstance();
		if (passwordEntryParser == null) CommonLogger.log(INFO, "passwordEntryParser is null, SecurityEncryptionCenter2 can not be continued");
		List list = passwordEntryParser.getPasswordEntries();
		String runMode=VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
				
		String decryptionFlag = VariableManagerProxy.getInstance().getVar(SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG);
		
		// The mode check is case-sensitive, so only the exact value SILENT takes the decryption
		// branch.
		if("SILENT".equals(runMode) && (decryptionFlag==null || !"true".equals(decryptionFlag)) )
		{
			// Set before the loop, so a later run of this action in the same session finds the
			// flag true and takes the encryption branch instead.
			VariableManagerProxy.getInstance().setVar(SILENT_ENCRYPTION_CENTER_DENCRYPTION_FLAG, "true");
	       	
	       	for (int i = 0; i < list.size(); i++)
	        {
	        	Method[] ms=null;
	        	String clazzName="";
	        	try
	        	{
	        		// load each password entry defined in the shared resource file;
	        		clazzName  = list.get(i).toString();
	        		// Needs a no-argument constructor; any class that fails to load or instantiate
	        		// is logged and skipped.
	        		ms = Class.forName(clazzName).newInstance().getClass().getDeclaredMethods();
	        	} catch (Exception e1)
	        	{
	        		e1.printStackTrace();
	        		CommonLogger.log(DEBUG, " can not load declare class ", e1);
	        		CommonLogger.log(INFO, "can not load declare class of password encryption:"+clazzName);
	        		continue;
	        	}
	        	for ( Method m : ms)
	        	{
	        		if (m.getAnnotation( Encrypt.class ) != null)
	        		{
	        			// Assumes each method carrying Encrypt also carries RecordAs.
	        			String encryptedPassVariable = "$" + m.getAnnotation( RecordAs.class ).key() + "$";
	        			// a flag that indicate if the password is already encrypted in response file.
	            		String encrypted = VariableManagerProxy.getInstance().getVar("$" + m.getAnnotation( Encrypt.class ).encryptedFlag()+ "$");
	            		// A variable is decrypted only when its flag variable reads true in any
	            		// letter case; otherwise it is left as is.
	            		if(encrypted==null || !"true".equals(encrypted.toLowerCase()) )	continue;
	            		
	            		String value = VariableManagerProxy.getInstance().getVar( encryptedPassVariable );
	            		try {
							value = CryptUtils.decryptString(value);
							VariableManagerProxy.getInstance().setVar( encryptedPassVariable, value );
						} catch (IOException e) {
							CommonLogger.log(WARN, " can not encrypt " + encryptedPassVariable);
							e.printStackTrace();
							// Variables decrypted earlier in this pass stay in plain form when
							// this stops the action.
							throw new InstallException(" can not decrypt " + encryptedPassVariable);
						}
	        		}//if (m.getAnnotation( Encrypt.class ) != null)
	        	}//for ( Method m : ms)
	        }//for (int i = 0; i < list.size(); i++)
		}
       	else
       	{
	       	for (int i = 0; i < list.size(); i++)
	        {
	        	Method[] ms=null;
	        	String clazzName="";
	        	try
	        	{
	        		// load each password entry defined in the shared resource file;
	        		clazzName  = list.get(i).toString();
	        		ms = Class.forName(clazzName).newInstance().getClass().getDeclaredMethods();
	        	}
	        	catch (Exception e1)
	        	{
	        		CommonLogger.log(DEBUG, " can not load declare class ", e1);
	        		CommonLogger.log( INFO, " can not load declare class " + clazzName );
	        		continue;
	        	}
	        	for ( Method m : ms)
	        	{
	        		if (m.getAnnotation( Encrypt.class ) != null)
	        		{
	        			String encryptedPassVariable = "$" + m.getAnnotation( RecordAs.class ).key() + "$";
	        			
	        			String value = VariableManagerProxy.getInstance().getVar( encryptedPassVariable );
	        			// Null or empty passwords are left untouched.
	        			if (value == null || "".equals( value ) )	continue;
		        		
		        		if ( m.getAnnotation(Encrypt.class).plainVariable() != null && ! "".equals( m.getAnnotation(Encrypt.class).plainVariable() ) ) 
		        		{
		        			// The plain value is copied out before the next steps overwrite this
		        			// variable with its encrypted form.
		        			VariableManagerProxy.getInstance().setVar( "$" + m.getAnnotation(Encrypt.class).plainVariable() + "$", value );
		        		}
		        		
	        			value = CryptUtils.encryptString( value );
	        			VariableManagerProxy.getInstance().setVar( encryptedPassVariable, value );
	        		}//if (m.getAnnotation( Encrypt.class ) != null)
	        	}//for ( Method m : ms)
	        }//for (int i = 0; i < list.size(); i++)
       	}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}
}
