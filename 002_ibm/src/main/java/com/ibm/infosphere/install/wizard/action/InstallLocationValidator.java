package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.FileUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks $USER_INSTALL_DIR$ and leaves the first failing check's message in
 * $LOCATION_VALIDATION_RESULT$. An empty result means the location passed.
 */
public class InstallLocationValidator extends CustomCodeAction
{    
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
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    	
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
    	/*
    	 *  set the dialog error title
    	 */
		ip.setVariable("$DESTINATION_ERROR_TITLE$",Messages.getFormatted("errorTitle", new String[]{""}));
		
		/*
		 * modify the error title text
		 */
		ip.setVariable("$DESTINATION_DIALOG_ERROR_TITLE$", ip.getValue("InstallDirAction.stepTitle"));
		
		// Cleared first so that a message from an earlier run does not linger after a location
		// that now passes.
		ip.setVariable("$LOCATION_VALIDATION_RESULT$", "");
		ip.setVariable("INCREMENTAL_INSTALL_SCENARIO", "false");
		
        String location = ip.substitute("$USER_INSTALL_DIR$");
        
        /*
         * Error message
         */
        String message = null;
        
        /*
         *  If the location is null or blank
         */
        if(location == null || location.equals(""))
        {
            // The checks run in order and stop at the first failure, so only one message is ever
            // set.
            message = Messages.getFormatted("ISWDestinationPanel.hasInvalidChar");
            
            addressInSilent(message);
            
            ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
        }
        else if (location.trim().length() > 40)
        {
        	// Length is measured after trimming: a path of 41 or more characters fails, and
        	// leading or trailing spaces do not count.
        	message = Messages.getFormatted("ISWDestinationPanel.tooLong");
            addressInSilent(message);
            ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
        }
        //If the location is an invalid path
        else if(isInvalidPath(location.trim()))
        {
            message = ip.getValue("InstallDirActionPanel.alertDialog.invalidPath");
            addressInSilent(message);
            ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
        }
        //If the location is not an available folder to install (not files, not prime products)
        else if(! isAvailable(location.trim(), ip))
        {
            message = Messages.getFormatted("ISWDestinationPanel.notEmpty");
            
            addressInSilent(message);
            ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
        }
        
        /*
         * Store the install dir with its file separators replaced
         */
        ip.setVariable("CUSTOM_USER_INSTALL_DIR", FileUtils.replaceFileSeparator(ip.substitute("$USER_INSTALL_DIR$")));
    }

    /**
     * Maps lines containing "Product Name" or "Product Version" to the keys ProductName and
     * ProductVersion. A later matching line overwrites an earlier one. Any read error, including a
     * missing file, returns whatever was collected so far, which may be an empty map.
     */
    private Map<String,String> readVersionFile(File fileName)
    {
        Map<String,String> retMap = new HashMap<String,String>();
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(fileName));
          
            //read from filereader till the end of file  
            String line = br.readLine();
            
            String key = null;
            while(line != null)  
            {
                key = null;
                
                if(line.indexOf("Product Name") != -1)
                {
                    key = "ProductName";
                }
                else if(line.indexOf("Product Version") != -1)
                {
                    key = "ProductVersion";
                }
                if(key != null)
                {
                    // Skips the first colon and the one character after it, so "Product Name: Foo"
                    // gives "Foo".
                    int beginPos = line.indexOf(":") + 2;
                    retMap.put(key, line.substring(beginPos, line.length()));
                }
                
                //read the next line  
                line = br.readLine();  
            }
            
        }
        catch(Exception e)
        {
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        
        return retMap;
    }
    
    /**
     * Only in silent mode is the message logged and an abort requested. In other modes nothing
     * happens here, and the message reaches the panel through the result variable.
     */
    private void addressInSilent(String message)
    {
        if (isSilent())
        {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
            
            try
            {
				ServiceProxy.getInstance().invoke("abortInstallation", 0);
			}
            catch (ServiceException e) 
            {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "exception:",e);
			}
        }
    }

    /**
     * Determine the given path is a valid path for installation.
     * 
     * @param path the path to check
     * @return 
     * 		<code>false</code> if the path already exisit or can not be use
     * 		<code>true</code> if valid
     */
    private boolean isAvailable(String path, InstallerProxy ip)
    {
    	// Returns false for an existing file and true for a missing path or an empty directory. A
    	// non-empty directory passes if it holds the same product name and version. Otherwise it
    	// passes only when $DS_IGNORE_PREREQ$ is true.
    	File f = new File(path);
    	if (f.isFile())
    	{
    		return false;
    	}
    	else if (!f.exists())
		{
			return true;
		}
    	else
    	{
    		File[] subF = f.listFiles();
    		if (subF == null || subF.length > 0)
    		{
    			//Read the version file to check whether it holds the same product and version
    			Map<String, String> ret =
    					readVersionFile(new File(path,"version.txt"));
    			if(ip.substitute("$PRODUCT_NAME$").
    				equals(ret.get("ProductName"))
    				&& ip.substitute("$PRODUCT_VERSION$").
    				equals(ret.get("ProductVersion")))
    			{
    				// The same product and version are already installed here, so the directory is
    				// accepted as an incremental install.
    				ip.setVariable("INCREMENTAL_INSTALL_SCENARIO", "true");
    			}
    			else
    			{
    				// Boolean.valueOf is true only for "true" in any letter case; null gives
    				// false.
    				if(Boolean.valueOf(VariableManagerProxy.getInstance().
    						getVar("$DS_IGNORE_PREREQ$")))
    				{
    					return true;
    				}
    				return false;
    			}
    		}
    		return true;
    		
    	}
    }

    /**
     * Determine the given path matches some regular expressions for
     * 		(windows and linux)
     * 
     * @param newPath the path to determine
     * @return
     * 		<code>false</code> : if the path matches the regular expressions
     * 		<code>true</code> : if it does not match
     */
    private static boolean isInvalidPath(String newPath) 
    {
        //Regular expression for Windows
        if (System.getProperty("os.name")
                .matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) 
        {
            // Windows form is a drive letter and colon, then one or more segments of letters,
            // digits, underscore, hyphen or whitespace, with an optional trailing separator.
            // "C:\My dir" passes; "C:\" and dotted names fail.
            return !newPath.matches("[a-zA-Z]:((\\\\|/)[a-zA-Z0-9_\\-\\s]+)+(\\\\|/){0,1}$");
        }
        
        //Regular expression for Linux
        return !newPath.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$");
    }
    
    /**
     * Case-insensitive match on "silent".
     */
    public boolean isSilent()
    {
        return "silent".equalsIgnoreCase(VariableManagerProxy.
                getInstance().getVar("$INSTALLER_UI$"));
    }
}
