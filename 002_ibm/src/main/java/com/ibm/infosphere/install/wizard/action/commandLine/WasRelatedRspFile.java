package com.ibm.infosphere.install.wizard.action.commandLine;

/**
 * Simple class to work with the WAS response file.
 * 
 *
 */
public abstract class WasRelatedRspFile extends RspFile {
	/**
	 * Holds the location only. Subclasses supply the parsing through addressTag.
	 */
	private String _wasLocation;

	public String getWasLocation() {
		return _wasLocation;
	}

	public void setWasLocation(String location) {
		_wasLocation = location;
	}
	
}
