/*
 * Checks that the WebSphere security user name entered in the installer names an existing user,
 * and reports the outcome through $USER_VALIDATION_RESULT$. install clears that variable, then
 * sets it to a localized message when the name is empty or getUser finds no user, and leaves it
 * empty otherwise. When a check fails in silent mode, addressInSilent also logs the message and
 * asks the service layer to abort the installation.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserException;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class UserValidator extends CustomCodeAction {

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
		
		CommonLogger.log(CommonLogger.LogLevel.DEBUG, "ENTER userChecking function");
		// Both error-title variables get the same text, the "errorTitle" message formatted with
		// one empty argument.
		ip.setVariable("$USERVAL_ERROR_TITLE$", Messages.getFormatted("errorTitle", new String[]{""}));
		
		ip.setVariable("$USERVAL_DIALOG_ERROR_TITLE$", Messages.getFormatted("errorTitle", new String[]{""}));
		
		// The result is reset first so that a message from an earlier run is not left behind; it
		// stays empty when the user is found.
		ip.setVariable("$USER_VALIDATION_RESULT$", "");
		
		String username = ip.substitute("$WAS_SECURITY_USER$");
		String message = null;
		// A null or empty name takes the "user.empty" path, so getUser is never called with it.
		if(null == username || username.equals("")){
			CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Empty user name.");
			
			message = Messages.getFormatted("user.empty");
			addressInSilent(message);
			ip.setVariable("$USER_VALIDATION_RESULT$", message);
		}else{
			
			// getUser returns null both when no such user exists and when the lookup throws, so
			// either case gets the "user.do.not.exist" message.
			User user = getUser(username);

			if(null == user){
				CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Not a valid user name");

				Object[] messageArguments = { username };
				
				message = Messages.getFormatted("user.do.not.exist", messageArguments);
				addressInSilent(message);
				ip.setVariable("$USER_VALIDATION_RESULT$", message);
			}
		}
		
		CommonLogger.log(CommonLogger.LogLevel.DEBUG, "EXIT userChecking function");
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {

	}
	/**
	 * Does nothing outside silent mode. In silent mode it calls abortInstallation with argument 0,
	 * and a failed call is only logged, so install still goes on to set the result variable.
	 */
	private void addressInSilent(String message){
		if(isSilent()){
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			try {
				ServiceProxy.getInstance().invoke( "abortInstallation", 0);
			} catch (ServiceException e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "exception:", e);
			}
		}
	}
	
	public boolean isSilent() {
		// Case-insensitive match on "silent".
		return "silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"));
	}
	
	/**
	 * Fetches the factory on each call; every exception, checked or not, is logged by its message
	 * only and turned into a null result.
	 */
	public User getUser(String userName) {
		CommonLogger.log(CommonLogger.LogLevel.DEBUG, "ENTER getUser function");
		User user = null;
		UserFactory uf = null;

		try {
			uf = UserFactory.getInstance();
			user = uf.getUser(userName);
			return user;
		} catch (ClassNotFoundException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			return null;
		} catch (InstantiationException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			return null;
		} catch (UserException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
			return null;
        } catch (Exception e) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
            return null;
		}
	}
}
