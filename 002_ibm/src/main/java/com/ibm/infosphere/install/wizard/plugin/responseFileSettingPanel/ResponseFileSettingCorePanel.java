package com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.FileUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * UI independent presentation layer, this class implements the CorePanel interface and defines the core 
 * execution logic when user click the cores buttons such as next, previous panel. 
 * 
 * When ResonseFileSettingPanel initialised, the helper class is passed in. The helper is the actual panel
 * implementation. 
 * 
 * The users input are put into the variable manager. If user input is invalid, return false to stop the GUI from moving 
 * to next panel.
 * 
 */
public class ResponseFileSettingCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel 
{

	private ResponseFileSettingPanel helper; 
	
	/**
	 * Code 2 is the same value the install-and-save radio button sets.
	 */
	private final int DEFAULT_RESPONSE_FILE_OPTION = 2;
	
    /**
     * The default is PROC_DSW.rsp in the user's home directory.
     */
    private final String DEFAULT_RESPONSE_FILE_NAME = FileUtils.appendFileSeparatorSuffix(System.getProperty ("user.home"))+"PROC_DSW.rsp";
	
	public ResponseFileSettingCorePanel(ResponseFileSettingPanel helper)
	{
		this.helper = helper; 
	}
	
	public boolean initial() {
		helper.setResponseFileOption(DEFAULT_RESPONSE_FILE_OPTION);
		helper.setResponseFileName(DEFAULT_RESPONSE_FILE_NAME);
		return true;
	}

	public boolean okToContinue() {
		return validateNext();
	}

	public boolean okToGoPrevious() {		
		return true;
	}
	
	/**
	 * We validate the user input when it click on the next button   
	 * @return false if user input is invalid, else true.
	 */
	private boolean validateNext() {
		
		// Option codes match the Swing panel's radio buttons: 0 is install only, 1 is save only
		// and 2 is install and save. Any other value falls through and returns false, so the
		// wizard stays on this panel.
		switch (helper.getResponseFileOption()) {
			case 0:
				// Install only needs no file, so only the option is stored and RESPONSE_FILE_NAME
				// is left untouched.
				VariableManagerProxy.getInstance().setVar("RESPONSE_FILE_OPTION", new Integer(helper.getResponseFileOption()).toString());
				return true;				
				
			// For options 1 and 2 the option is stored before the file checks, so it is recorded
			// even when a check below keeps the user on this panel.
			case 1:
			case 2:
			    //set response file option
                VariableManagerProxy.getInstance().setVar("RESPONSE_FILE_OPTION", new Integer(helper.getResponseFileOption()).toString());
				
				// check if response file is valid
				if(helper.getResponseFileName() == null || helper.getResponseFileName().equals("")){
					// A null or empty name blocks moving on.
					helper.displayMessage(ERR, VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                            "ResponseFileSettingPanel.rspfile.empty", null);
                    return false;
				}
				String rspfile=helper.getResponseFileName();
				// The path is checked for validity before any file system access.
				if(!FileUtils.isDirectoryPathValid(rspfile)){
					helper.displayMessage(ERR, VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                            "ResponseFileSettingPanel.rspfile.invalid", new String[]{rspfile});
                    return false;
				}
				
				// ask before overwriting an existing file, otherwise check if parent directory is writable
				if(new File(helper.getResponseFileName()).exists()){
					// Only choice 0 accepts the overwrite and records the name. Any other choice
					// keeps the wizard on this panel.
					int userChoice = helper.displayConfirmMessage(WARN, VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                            "ResponseFileSettingPanel.rspfile.exist", null);
					if(userChoice == 0){
						VariableManagerProxy.getInstance().setVar("RESPONSE_FILE_NAME", helper.getResponseFileName());
						return true;
					}
					else
						return false;					
				}
				else{
					File responseFile = new File(helper.getResponseFileName());
					File parentDirectory = responseFile.getParentFile();
					// Missing parent directories are created before the writability check so the
					// service is asked about a real directory. They stay on disk even if
					// validation then fails.
					if(!parentDirectory.exists()){
						parentDirectory.mkdirs();
					}
					
					boolean parentDirectoryWritable = true;
					try {
						// Any exception counts as not writable. This includes a non-Boolean or
						// null result, which fails inside the try during the cast or unboxing.
						parentDirectoryWritable = (Boolean)ServiceProxy.getInstance().invoke("isDirectoryWritable", parentDirectory.getCanonicalPath());
					} catch (Exception e) {
						parentDirectoryWritable = false;					
					}
					
					if(!parentDirectoryWritable){
						helper.displayMessage(ERR, VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                                "ResponseFileSettingPanel.rspfile.isnotWritable", null);
						return false;
					}					
				}	
				// The file name is recorded only after every check above has passed.
				VariableManagerProxy.getInstance().setVar("RESPONSE_FILE_NAME", helper.getResponseFileName());
			    return true;
                
		}
		return false;
		
	}
	
    public void recordResponseFile()
    {
    	
    }
    
	public void update(Observable o, Object arg) {

	}
}
