/*
 * Checks the DB2 copy named in a silent-install response file and aborts the install if the copy
 * is not acceptable. It first compares the response-file version against a shared minimum version
 * and rejects anything lower. Next it looks for an installed copy at the given location in the
 * platform's DB2 registries. If one is found, it checks that the current user may use it; if none
 * is found, it builds a new copy description from the response variables. The accepted copy is
 * stored as the object variable DB2_COPY.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.UnixDB2V8ProductRegistry;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;

/*
 * Validation of the DB2 selection panel values in silent installation.
 */
public class SilentValidationForDB2SelectionPanel extends CustomCodeAction
{
	/**
	 * Filled by the "isCurrentUserAdmin" service call during install. If that call throws, the
	 * value stays false and the user is treated as a non-administrator.
	 */
	private boolean isAdminUser = false;
	/**
	 * Static and shared by every instance. On Unix, validate() overwrites its maintenance field on
	 * each call, so its value depends on the last version checked.
	 */
	public static final transient SoftwareVersion MINIMUM_SUPPORTED = new SoftwareVersion();
	
	static{
        // On Windows the minimum sets the formatted field to "0", while on Unix it sets the update
        // field instead. Both use version 9.5.
        if (File.separatorChar == '\\')
        {
            MINIMUM_SUPPORTED.setMajor("9");
            MINIMUM_SUPPORTED.setMinor("5");
            MINIMUM_SUPPORTED.setFormatted("0");
        }else{
            MINIMUM_SUPPORTED.setMajor("9");
            MINIMUM_SUPPORTED.setMinor("5");
            MINIMUM_SUPPORTED.setUpdate("0");
        }
	}
	
	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy proxy) throws InstallException {
		if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$").equalsIgnoreCase("SILENT"))
	    {
		    try
		    {					
		        isAdminUser =  (Boolean) ServiceProxy.getInstance().invoke("isCurrentUserAdmin");
		    }
		    catch (Exception e)
		    {
			    e.printStackTrace();
		    }	
		    
	        if(!validate()){
	            // Any failed check ends the installation with exit code 0.
	            proxy.abortInstallation(0);
	        }
	    }
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		
	}

	protected DB2Component[] db2Copies;
	protected DB2Component[] db2v8Copies;
	protected DB2Component[] db2v9Copies;
	
	/**
	 * Returns false at the first check that fails, after logging an error. It stores DB2_COPY only
	 * when every check passes.
	 */
	private boolean validate(){
		//Check the version is supported or not
        SoftwareVersion actualVersion = new SoftwareVersion(VariableManagerProxy.getInstance().getVar("$DB2_COPY_VERSION$"));
        
        // Unix compares to update depth. Windows compares one level deeper, to maintenance.
        int comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
        
        if (File.separatorChar == '/') 
        {
            // Copying the actual maintenance value into the minimum means the maintenance level
            // never makes the minimum rank higher than the actual version on Unix.
            MINIMUM_SUPPORTED.setMaintenance(actualVersion.getMaintenance());
        }
        else
        {
            comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
        }
        
        // A positive result means the minimum is newer than the requested version, so the version
        // is rejected. For example, "9.1" fails against the 9.5 minimum.
        if (MINIMUM_SUPPORTED.compareTo(actualVersion, comparisonDepth) > 0)
        {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, "The version number specified in the response file is not supported");
            return false;
        }
        
        
        //Check whether the DB2 copy location exist or not
        String sLocation = VariableManagerProxy.getInstance().getVar("$DB2_COPY_LOCATION$");
        
		if (File.separatorChar == '\\')
        {
            db2Copies = getWindowsCopies();
        }
        else
        {
            db2Copies = getUnixCopies();
        }

        DB2Component db2Copy = new DB2Component();
        
		boolean copyExisted =false;
        // The first registered copy whose location matches wins. The match uses compareFilePath,
        // which ignores one trailing separator.
        for(DB2Component copy : db2Copies){
        	if(compareFilePath(sLocation, copy.getInstallLocation())){
        		db2Copy = copy;
        		copyExisted = true;
        		break;
        	}
        }
        
        // A location with no registered copy is still accepted. Its component is filled from the
        // response variables, with the current OS user as owner.
        if (!copyExisted)
        {
        	db2Copy.setInstallLocation(sLocation);
        	db2Copy.setName(VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$"));
        	db2Copy.setVersion(new SoftwareVersion(VariableManagerProxy.getInstance().getVar("$DB2_COPY_VERSION$")));
        	db2Copy.setUser(System.getProperty("user.name"));
        }else{
        	//compare the user:
            
            //on Windows
            if (File.separatorChar == '\\')
            {
                String user = System.getProperty("user.name");
                String osName = System.getProperty("os.name");
                //on Windows Vista platform
                if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Vv][Ii][Ss][Tt][Aa].*"))
                {
                    if (!user.equalsIgnoreCase(db2Copy.getUser()))
                    {
                        CommonLogger.log(CommonLogger.LogLevel.ERROR, Messages.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
                        return false;
                    }
                }
                //on other Windows platform
                else
                {
                    //if current user is administrator
                    if (isAdminUser)
                    {
                        //if db2 copy is not installed by administrator
                        if (!db2Copy.getUser().equalsIgnoreCase("administrator"))
                        {
                            CommonLogger.log(CommonLogger.LogLevel.ERROR, Messages.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
                            return false;
                        }
                    }
                    //if current user is not administrator
                    else
                    {
                        if (!user.equalsIgnoreCase(db2Copy.getUser()))
                        {
                            CommonLogger.log(CommonLogger.LogLevel.ERROR, Messages.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
                            return false;
                        }
                    }
                }
                
               
            }
            //on UNIX
            else
            {
                //A non-admin user must use the DB2 copy under his own home directory
				String home = System.getProperty("user.home");
               	// The location must equal the home directory plus "/sqllib", compared without
               	// regard to case. For example, home "/home/db2inst1" requires
               	// "/home/db2inst1/sqllib". Administrators skip this check.
               	if ((!db2Copy.getInstallLocation().equalsIgnoreCase(home+"/sqllib"))
						&& (!isAdminUser))
				{
					CommonLogger
							.log(
									CommonLogger.LogLevel.ERROR,
									Messages
											.getFormatted("DB2SelectionPanel.invalidCopyInstallLocation"));
					return false;
				}
            } 
            
        }
        // Later steps read the chosen or newly described copy from this object variable.
        VariableManagerProxy.getInstance().setObjVar("DB2_COPY",db2Copy);
		return true;
	}
	
	/**
	 * Returns an empty array when the registry cannot be obtained, so the caller's lookup finds no
	 * match rather than failing.
	 */
	private DB2Component[] getWindowsCopies()
	{
	    DB2Component[] copies = null;
        DB2ProductRegistry registry = null;
        
        try
        {
            registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
        }
        catch (Exception e)
        {
            
            e.printStackTrace();
        }
        copies = (registry == null) ? new DB2Component[0] : registry.getCopies();
        
        
        
        return copies;
	}
	
	/**
	 * Combines version 8 copies followed by version 9 copies into one array. It leaves out any
	 * copy that has a product named DOCE, and as a side effect fills db2v8Copies and db2v9Copies.
	 */
	private DB2Component[] getUnixCopies()
	{
        ArrayList<DB2Component> allCopies = new ArrayList<DB2Component>();
        
        DB2ProductRegistry registry8 = null;
        try
        {
            registry8 = DB2RegistryFactory.getDB2Registry(UnixDB2V8ProductRegistry.class);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }        
        db2v8Copies = (registry8 == null) ? new DB2Component[0] : registry8.getCopies();
        
        for (DB2Component v8copy : db2v8Copies)
        {
            boolean doceFind = false;
            // Reached only when db2v8Copies is non-empty, which requires registry8 to be non-null,
            // so getProducts always has a registry here.
            DB2Component[] products = registry8.getProducts(v8copy);
            for (DB2Component product : products)
            {
                if (DB2ProductRegistry.DOCE.equals(product.getName()))
                {                    
                    doceFind = true;
                    break;
                }
            }
            //if it there is no DOCE under this copy, it can be listed as one copy.
            if (doceFind == false)
            {
                allCopies.add(v8copy);
            }
        }
        
        DB2ProductRegistry registry9 = null;
        try
        {
            registry9 = DB2RegistryFactory.getDB2Registry(UnixDB2ProductRegistry.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
        db2v9Copies = (registry9 == null) ? new DB2Component[0] : registry9.getCopies();

        for (DB2Component v9copy : db2v9Copies)
        {
            boolean doceFind = false;
            // As with version 8, a non-empty db2v9Copies implies registry9 was obtained, so this
            // call has a registry.
            DB2Component[] products = registry9.getProducts(v9copy);
            for (DB2Component product : products)
            {
                if (DB2ProductRegistry.DOCE.equals(product.getName()))
                {                    
                    doceFind = true;
                    break;
                }
            }
            //if it there is no DOCE under this copy, it can be listed as one copy.
            if (doceFind == false)
            {
                allCopies.add(v9copy);
            }
        }

        return allCopies.toArray(new DB2Component[allCopies.size()]);
		
	}
    
    /**
     * Compares the two paths exactly, with case mattering, after stripping one trailing separator
     * from each. For example, "/opt/db2/" matches "/opt/db2", but "/opt/db2//" does not.
     */
    private boolean compareFilePath(String path1, String path2)
    {
        String path1F = removeTheLastFileSeparator(path1);
        String path2F = removeTheLastFileSeparator(path2);
        
        return path1F.equals(path2F);
    }

    private String removeTheLastFileSeparator(String path)
    {
        // Only one separator is removed. Paths with several trailing separators keep the rest.
        if (path.endsWith(File.separator))
        {
            return path.substring(0, path.length() - 1);
        }
        else
        {
            return path;
        }
    }
    
}
