package com.ibm.infosphere.install.wizard.plugin.moveLogFileAction;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 
 * Move temp log file generated during the installation process to the right
 * place.
 * 
 * 
 */
public class MoveLogFileAction extends AbstractPluginAction {
	
	@Override
	public String getInstallStatusMessage(){
		return null;
	}
	
	@Override
	public String getUninstallStatusMessage(){
		return null;
	}

	/**
	 * Move a file to the new place.
	 * 
	 * @param source
	 *            the file will be moved from source position.
	 * @param destination
	 *            the file will be moved to the destination.
	 */
	public void moveFile(String source, String destination){
		// create file object first.
		File filSource = new File(source);
		File filDest = new File(destination);
		
		// rename file to the new place.
		filSource.renameTo(filDest);
	}
	
	/**
	 * Merge a file to another file to the end.
	 * 
	 * @param source
	 *            the file will be moved from source position.
	 * @param destination
	 *            the file will be moved to the destination.
	 */
	public void mergeFile(String source, String destination) throws Exception{
		RandomAccessFile sour = new RandomAccessFile(source, "r");
		try {
			RandomAccessFile dest = new RandomAccessFile(destination, "rw");
			try {
				// Seeking to the end makes the copy append after any existing content. An empty or new
				// file (mode "rw" creates it) is written from offset 0.
				if(dest.length() > 0){
					dest.seek(dest.length());
				}
				
				// write source file to end of destination file.
				int c = 0;
				// Copies one byte per call until read returns -1 at the end of the source.
				while((c = sour.read()) != -1){
					dest.write(c);
				}
			} finally {
				dest.close();
			}
		} finally {
			sour.close();
		}
	}
	
	/**
	 * Generate destination file path from variables.
	 * if action is install, use WH install details log.
	 * if action is uninstall, use WH uninstall log.
	 */
	private String getDesFile(boolean isInstall){
		// get current time for temp log file
		String rightNow = getVariableManager().getVar("$RIGHT_NOW$");
		// For a $RIGHT_NOW$ value of 1234, install gives WHinstall_details_1234.log and uninstall
		// gives WHuninstall_1234.log, both under <$USER_INSTALL_DIR$>/logs.
		String des = isInstall ? "WHinstall_details_"+ rightNow +".log"
				: "WHuninstall_"+ rightNow +".log" ;
		
		// generate destination file
		return getVariableManager().getVar("$USER_INSTALL_DIR$")
				+ File.separator + "logs" + File.separator + des;
	}
	
	private void doMerge(boolean isInstall){
		// get log file
		String source = getVariableManager().getVar("$TEMP_LOG_FILE$");
		
		// calculate the full path of destination.
		String desFile =  getDesFile(isInstall);
		
		// merge them
		try {
			// A failed merge is only logged as a warning, so it never stops the install or
			// uninstall step.
			mergeFile(source, desFile);
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "errors found when moving log file from " + source + " to " + desFile, e);
		}
	}
	
	@Install
	public void doActionDuringInstallation() {
		doMerge(true);
	}
	@Uninstall
	public void doActionDuringUninstallation(){
		doMerge(false);
	}
}
