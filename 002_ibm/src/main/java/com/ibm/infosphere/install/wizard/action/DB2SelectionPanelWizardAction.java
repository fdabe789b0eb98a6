package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.UnixDB2V8ProductRegistry;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class DB2SelectionPanelWizardAction extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage()
	{
		return null;
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return null;
	}

	@Override
	public void install(InstallerProxy arg0) throws InstallException
	{
		//cleanup of previous values
		VariableManagerProxy.getInstance().setObjVar("RETRIEVED_DB2_COPIES", new DB2Component[0]);
		// These variables are reset first so copies or a bundled location from an earlier run of
		// this action do not survive.
		VariableManagerProxy.getInstance().setObjVar("BUNDLED_DB2_COPY", null);
		  
		VariableManagerProxy.getInstance().setVar("CURRENT_INSTANCE_BUNDLED","false");
		VariableManagerProxy.getInstance().setVar("BUNDLED_DB2_COPY_LOCATION","");
		
		DB2Component[] db2Copies = getCopies();
		
//set flag if DB2 copy is detected  		
		if(db2Copies.length > 0)
		  VariableManagerProxy.getInstance().setObjVar("DB2_COPY_DETECTED","true");
		else
		  VariableManagerProxy.getInstance().setObjVar("DB2_COPY_DETECTED","false");
				
		// Must be stored before isCurrentInstanceBundled runs, because that method reads
		// $RETRIEVED_DB2_COPIES$.
		VariableManagerProxy.getInstance().setObjVar("RETRIEVED_DB2_COPIES", db2Copies);
//    set state variable CURRENT_INSTANCE_BUNDLED if retrieved DB2 copy is bundled with current instance		 
		if(isCurrentInstanceBundled()){
			VariableManagerProxy.getInstance().setVar("CURRENT_INSTANCE_BUNDLED","true");
			// $BUNDLED_DB2_COPY_LOCATION$ was set by isCurrentInstanceBundled just above, so this
			// call must stay after that check.
			VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION", VariableManagerProxy.getInstance().getVar("$BUNDLED_DB2_COPY_LOCATION$"));
		}
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {
	}
	
	/**
	 * gets DB2 copies from the registry matching the current platform (Windows or UNIX)
	 * @return the retrieved DB2 copies
	 */
	public static DB2Component[] getCopies( ) {
		
		DB2Component[] db2Copies = null;
		
		// A backslash separator is taken to mean Windows. Every other platform uses the UNIX
		// registries.
		if(File.separatorChar == '\\'){
			db2Copies = getWindowsCopies();
		}
		else {
			db2Copies = getUnixCopies();
		}
		
		return db2Copies;
	}

	/**
	 * gets all DB2 copies on Windows
	 * @return the DB2 copies found in the Windows registry
	 */
	private static DB2Component[] getWindowsCopies(){
		
		DB2Component[] copies = null;
		
    	DB2ProductRegistry registry = null;
    	try {
    		registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	copies = registry == null ? new DB2Component[0] : registry.getCopies();
    	
		return copies;
	}
	
	/**
	 * gets all DB2 V8 and V9 copies on UNIX excluding the ones with DOCE productID
	 * @return the DB2 copies without a DOCE product
	 */
	private static DB2Component[] getUnixCopies() {
		
		ArrayList<DB2Component> allCopies = new ArrayList<DB2Component>();
			
		DB2Component[] db2v8Copies  = null;
		DB2Component[] db2v9Copies  = null;
		
		DB2ProductRegistry registry8 = null;
    	try {
    		registry8 = DB2RegistryFactory.getDB2Registry(UnixDB2V8ProductRegistry.class);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
   
    	db2v8Copies = registry8 == null ? new DB2Component[0] : registry8.getCopies();
		// A copy is kept only if none of its products is DOCE. One DOCE product excludes the whole
		// copy.
		for(DB2Component v8copy:db2v8Copies)
				{
					boolean doceFind = false;
					DB2Component[] products = registry8.getProducts(v8copy);
					for(DB2Component product:products)
					{
						if(DB2ProductRegistry.DOCE.equals(product.getName()))
						{
							doceFind = true;
							break;
						}					
					}
					if(!doceFind)
				  	 allCopies.add(v8copy);
				}
		 
		DB2ProductRegistry registry9 = null;
    	try {
    		registry9 = DB2RegistryFactory.getDB2Registry(UnixDB2ProductRegistry.class);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	db2v9Copies = registry9 == null ? new DB2Component[0] : registry9.getCopies();
    	for(DB2Component v9copy:db2v9Copies)
		{
			boolean doceFind = false;
			DB2Component[] products = registry9.getProducts(v9copy);
			for(DB2Component product:products)
			{
				if(DB2ProductRegistry.DOCE.equals(product.getName()))
				{
					doceFind = true;
					break;
				}					
			}
			if(!doceFind)
		  	 allCopies.add(v9copy);
		}		
		
		
		// V8 copies come before V9 copies in the result, in registry order.
		return allCopies.toArray(new DB2Component[allCopies.size()]);
	}
	
	/**
	 * checks if current installation is bundled with a retrieved DB2 copy
	 * @return true if active installation is bundled with a retrieved DB2 copy
	 * note that this procedure should run only during an incremental install
	 */
	public static boolean isCurrentInstanceBundled() {
		
		// Only the exact lowercase string "true" counts. Otherwise this returns false and leaves
		// the BUNDLED_* variables as they are.
		if(!"true".equals(VariableManagerProxy.getInstance().getVar("$INCREMENTAL_INSTALL_SCENARIO$")))
			return false;
			
		boolean isBundled = false;
		DB2Component[] db2Copies = (DB2Component[])VariableManagerProxy.getInstance().getObjVar("$RETRIEVED_DB2_COPIES$");

		if(db2Copies == null || db2Copies.length == 0)
			return isBundled;
		
		// The first matching copy wins. Later copies are not checked, so BUNDLED_DB2_COPY holds at
		// most one copy.
		for (DB2Component db2Copy : db2Copies) {
			if(isBundledWithCurrentCopy(db2Copy)){
				isBundled = true;
				//set the variable to the retrieved bundled instance
				VariableManagerProxy.getInstance().setObjVar("BUNDLED_DB2_COPY", db2Copy);
				//set the variable to the location of bundled instance
				VariableManagerProxy.getInstance().setVar("BUNDLED_DB2_COPY_LOCATION", db2Copy.getInstallLocation());
				break;
			}
		}
		
		return isBundled;
	}

	/**
	 * 
	 * @param copy the DB2 copy whose flag file is checked
	 * @return whether current installation (indicated by the value of the $USER_INSTALL_DIR$ variable)
	 * is bundled with a given DB2Component
	 */
	private static boolean isBundledWithCurrentCopy(DB2Component copy){
		
		boolean isBundled = false;

		String flagFile = copy.getDweFile();
		
		// A copy without a flag file is treated as not bundled.
		if (flagFile != null) {
			Properties prop = new Properties();
			FileInputStream fis = null; 
			try {
				
				fis = new FileInputStream(copy.getDweFile());
				prop.load(fis);
				
				// File.equals compares normalized paths without resolving them. So "/opt/is/"
				// equals "/opt/is", but a relative or symlinked path does not. If the property is
				// missing, the File constructor throws, the error is logged and the result is
				// false.
				if(new File(prop.getProperty("warehouse.installLocation")).equals(new File(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$"))))
				{
					isBundled = true; 
				} 
			} catch (Exception e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Error occurs during checking the DB2 flag file", e);
			} finally {
				// The stream is closed in finally so it is released even when loading or comparing
				// fails.
				try {
					if (fis != null) {
						fis.close();
					}
				}catch(IOException e){
					CommonLogger.log(CommonLogger.LogLevel.ERROR, "Error occurs during closing the DB2 flag file", e);
				}
			}
		}
		
		return isBundled;
	}

}
