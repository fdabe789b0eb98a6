/*
 * Runs a configured command as a child process on both install and uninstall. It publishes the
 * command's standard error, standard output and exit code as the installer variables CC_STD_ERR,
 * CC_STD_OUT and CC_EXIT_CODE. No exception leaves launchProcess, so this action never fails the
 * install itself.
 */
package com.ibm.infosphere.install.util.action;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class EnhancedExecuteTargetFile extends CustomCodeAction {
	
	/**
	 * Static, so every instance runs the command last set through any instance; if it is never
	 * set, launchProcess ends in its catch block.
	 */
	static String[] cmdToExec;
	
	public String[] getCmdToExec() {
		return cmdToExec;
	}
	
	/**
	 * Copies the elements, so later changes to the caller's array do not alter the stored command.
	 */
	public void setCmdToExec(String[] cmdArray) {
		cmdToExec = new String[cmdArray.length];
		for(int i=0; i<cmdArray.length; i++) {
			cmdToExec[i] = cmdArray[i];
		}
	}
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		launchProcess();
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		launchProcess();
	}

	@Override
	public String getInstallStatusMessage() {
		return "Execute Target File";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "Execute Target File";
	}


	private void launchProcess() {
		
		// A command that cannot be run has no exit code: CC_EXIT_CODE is emptied and CC_STD_ERR
		// holds the error, so later actions that check them see the failure.
		try
		{
			// The working directory is the parent folder of element 0; a bare name has no parent,
			// so the child inherits the installer's working directory.
			final Process p = Runtime.getRuntime().exec(getCmdToExec(), null, new File(cmdToExec[0]).getParentFile());
			final StringWriter errWriter = new StringWriter();
			final StringWriter outWriter = new StringWriter();
			
			
			// Captures stderr character by character. A read error silently ends the capture.
			Thread thread = new Thread(){
				public void run()
				{
					int c;
					InputStreamReader err = new InputStreamReader(p.getErrorStream());
					try{
						while ((c = err.read()) >= 0)
							errWriter.write(c);
					}catch (IOException ioe){  // An error occurred while reading the error stream
					}
				}
			};
			// Same capture for standard output, so both pipes are drained while waitFor blocks.
			Thread thread2 = new Thread(){
				public void run()
				{
					int c;
					InputStreamReader out = new InputStreamReader(p.getInputStream());
					try{
						while ((c = out.read()) >= 0)
							outWriter.write(c);
					}catch (IOException ioe){  // An error occurred while reading the output stream
					}
				}
			};
			thread.start();
			thread2.start();
			
			
			p.waitFor();
			// Joining after waitFor ensures both writers hold all output before they are read.
			thread.join();
			thread2.join();
			String stdErr = errWriter.toString();
			String stdOut = outWriter.toString();
			String exitCode = new Integer(p.exitValue()).toString();
			
			System.out.println("StdErr Output: " + stdErr);
			System.out.println("StdOut Output: " + stdOut);
			System.out.println("Exit Code: " + exitCode);
			
			VariableManagerProxy.getInstance().setVar("CC_STD_ERR", stdErr);
			VariableManagerProxy.getInstance().setVar("CC_STD_OUT", stdOut);
			VariableManagerProxy.getInstance().setVar("CC_EXIT_CODE", exitCode);
			
		}catch(Exception e){
			VariableManagerProxy.getInstance().setVar("CC_STD_ERR", e.toString());
			VariableManagerProxy.getInstance().setVar("CC_STD_OUT", "");
			VariableManagerProxy.getInstance().setVar("CC_EXIT_CODE", "");
		}
		
		
		
		
		
	}
	
}
