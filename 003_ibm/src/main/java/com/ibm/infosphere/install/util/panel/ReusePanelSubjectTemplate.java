/*
 * Panel base for choosing among detected copies. It holds the copy list, the default and chosen
 * copies and a new-instance flag, maps each Status to a localized message, and toggles the Next
 * button through the installer's GUI service.
 */
package com.ibm.infosphere.install.util.panel;

import com.ibm.infosphere.install.util.Messages;
import com.zerog.ia.api.pub.GUIAccess;

public abstract class ReusePanelSubjectTemplate extends PanelSubject {
	
	/**
	 * Each constant needs a branch in getStatusMessage; otherwise its message is empty.
	 * CUSTOMUNSUPPORTEDCOPY has none: its message is the copy's own, from getCustomStatusMessage.
	 */
	public enum Status{
		AVAILABLE,
		UNSUPPORTEDCOPY,
		BUNDLEDCOPY,
		COPYINSTALLEDBYOTHERS,
		CUSTOMUNSUPPORTEDCOPY;
	}
	
	/**
	 * Must be set before either lookup, because both loop over it directly and a null array makes
	 * them throw.
	 */
	private CopyInfo[] copyInfos;
	private CopyInfo default_copy_info;
	private CopyInfo chosen_copy_info;
	
	private boolean newInstance;
	
	public CopyInfo[] getCopyInfos() {
		return copyInfos;
	}

	public void setCopyInfos(CopyInfo[] copyInfos) {
		this.copyInfos = copyInfos;
	}

	public CopyInfo getDefault_copy_info() {
		return default_copy_info;
	}

	public void setDefault_copy_info(CopyInfo default_copy_info) {
		this.default_copy_info = default_copy_info;
	}

	public CopyInfo getChosen_copy_info() {
		return chosen_copy_info;
	}

	public void setChosen_copy_info(CopyInfo chosen_copy_info) {
		this.chosen_copy_info = chosen_copy_info;
	}

	public boolean isNewInstance() {
		return newInstance;
	}

	public void setNewInstance(boolean newInstance) {
		this.newInstance = newInstance;
	}

	public CopyInfo getCopyInfoByName(String name){
		for(CopyInfo info : copyInfos){
			// Returns the first copy with an equal name, or null; duplicates after the first are
			// never reached.
			if(info.getName().equals(name)){
				return info;
			}
		}
		return null;
	}	

	public CopyInfo getCopyInfoByLocation(String location){
		for(CopyInfo info : copyInfos){
			// Uses the same first-match rule by location, compared with equals, so case and
			// trailing separators must match exactly.
			if(info.getLocation().equals(location)){
				return info;
			}
		}
		return null;
	}
	
	public void disableNextButton(){
		// Disabling lasts until enableNextButton is called; this class has no other call that
		// re-enables it.
		GUIAccess gui = ((GUIAccess)customCodePanelProxy.getService(GUIAccess.class));
		gui.setNextButtonEnabled(false);
	}
	
	public void enableNextButton(){
		GUIAccess gui = ((GUIAccess)customCodePanelProxy.getService(GUIAccess.class));
		gui.setNextButtonEnabled(true);
	}
	
	public String getStatusMessage(Status copyStatus){
		// copyStatus must be non-null, because equals is called on it.
		String statusMsg = "";
		if(copyStatus.equals(Status.AVAILABLE)){
			statusMsg = Messages.getFormatted("ReusePanel.available");
		}else if(copyStatus.equals(Status.BUNDLEDCOPY)){
			statusMsg = Messages.getFormatted("ReusePanel.bundledCopy");
		}else if(copyStatus.equals(Status.UNSUPPORTEDCOPY)){
			statusMsg = Messages.getFormatted("ReusePanel.unsupportedCopy");
		}else if(copyStatus.equals(Status.COPYINSTALLEDBYOTHERS)){
			statusMsg = Messages.getFormatted("ReusePanel.copyInstalledByOthers");
		}
		return statusMsg;
	}

	/**
	 * The message shown for a copy whose status is CUSTOMUNSUPPORTEDCOPY. Panels that give copies
	 * that status override this; here it is the message of the copy's status.
	 */
	public String getCustomStatusMessage(CopyInfo copyInfo){
		return getStatusMessage(copyInfo.getStatus());
	}
	
	@Override
	public void panelIsDisplayed(){
		// Forwards the display event to the view, so panel must already be set.
		panel.panelIsDisplayed();
	}
}
