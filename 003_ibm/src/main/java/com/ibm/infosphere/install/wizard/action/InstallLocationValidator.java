/*
 * Checks the install directory held in $USER_INSTALL_DIR$ and stores the first problem found as a
 * message in $LOCATION_VALIDATION_RESULT$. That variable stays empty when the location passes. The
 * checks run in a fixed order: empty, longer than 40 characters, bad path syntax, then occupied by
 * other content. Each failure also goes through addressInSilent, which aborts silent installs. A
 * directory already holding this same product and version is accepted.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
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

public class InstallLocationValidator extends CustomCodeAction {


	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		ip.setVariable("$DESTINATION_ERROR_TITLE$", Messages.getFormatted("errorTitle", new String[]{""}));
		ip.setVariable("$DESTINATION_DIALOG_ERROR_TITLE$", ip.getValue("InstallDirAction.stepTitle"));
		
		// Cleared first so that a result from an earlier run does not survive when every check
		// passes.
		ip.setVariable("$LOCATION_VALIDATION_RESULT$","");
		String location = ip.substitute("$USER_INSTALL_DIR$");
		String message = null;

		if(location == null || location.equals("")){
			message = Messages.getFormatted("ISWDestinationPanel.hasInvalidChar");
			addressInSilent(message);
			ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
		}else{
			// Measured after trimming, so leading or trailing blanks do not count; a 41-character
			// path fails here before its syntax is checked.
			if(location.trim().length() > 40){
				// The install location is restricted to 40 chars.
                message =  Messages.getFormatted("ISWDestinationPanel.tooLong");
                addressInSilent(message);
                ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
			}else{
				if(isInvalidPath(location.trim())){
					message =  ip.getValue("InstallDirActionPanel.alertDialog.invalidPath");
					addressInSilent(message);
					ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
				}else{
					if(!isAvailable(location.trim(),ip)){
						message =  Messages.getFormatted("ISWDestinationPanel.notEmpty");
						addressInSilent(message);
						ip.setVariable("$LOCATION_VALIDATION_RESULT$", message);
					}
				}
			}
		}
	}
	/**
	 * Keeps the text starting two characters after the first colon on lines mentioning Product
	 * Name or Product Version, so "Product Name: Foo" gives "Foo". Any read error, including a
	 * missing file, returns what was collected so far, possibly an empty map.
	 */
	private Map<String, String> readVersionFile(File fileName){
        Map<String, String> retMap = new HashMap<String, String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String line = br.readLine();
            String key = null;
            while (line != null) {
                key = null;

                if (line.indexOf("Product Name") != -1) {
                    key = "ProductName";
                }
                else if (line.indexOf("Product Version") != -1) {
                    key = "ProductVersion";
                }

                if (key != null) {
                    int beginPos = line.indexOf(":") + 2;
                    retMap.put(key, line.substring(beginPos, line.length()));
                }
                line = br.readLine();
            }
            br.close();
            return retMap;

        }catch(Exception e){
            return retMap;
        }finally{
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	
	/**
	 * Only silent installs are logged and aborted here; otherwise the caller just stores the
	 * message in the variable.
	 */
	private void addressInSilent(String message){
	     if (isSilent()) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			try {
				ServiceProxy.getInstance().invoke("abortInstallation", 0);
			} catch (ServiceException e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "exception:", e);
			}
		}
	}
	
	/**
	 * A plain file at the path is rejected, and a path that does not exist yet, or an empty
	 * directory, is accepted.
	 */
	private boolean isAvailable(String path, InstallerProxy ip){
		File f = new File (path);
		if(f.isFile()){
			return false;
		}
		if(!f.exists())
			return true;
		File[] subF = f.listFiles();
		// A null from listFiles, meaning the path could not be listed, is handled like a non-empty
		// directory. Without a readable version.txt both lookups are null, so the location is
		// rejected.
		if(subF == null || subF.length > 0){
			// A non-empty directory is accepted only if it holds the same product and version
			Map<String, String> ret = readVersionFile(new File(path,"version.txt"));
			if(ip.substitute("$PRODUCT_NAME$").equals(ret.get("ProductName")) && ip.substitute("$PRODUCT_VERSION$").equals(ret.get("ProductVersion"))){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	/**
	 * On Windows the path needs a drive letter, a colon and at least one segment of letters,
	 * digits, underscores, hyphens or whitespace, so "C:\" alone fails. Elsewhere it must be
	 * absolute with segments of letters, digits, dots, underscores or hyphens, so "/opt/my dir"
	 * fails.
	 */
	private static boolean isInvalidPath(String newPath){
		if(System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")){
			return !newPath.matches("[a-zA-Z]:((\\\\|/)[a-zA-Z0-9_\\-\\s]+)+(\\\\|/){0,1}$");
		}else{
			return !newPath.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$");
		}
	}
	public boolean isSilent(){
		return "silent".equals(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"));
	}
}
