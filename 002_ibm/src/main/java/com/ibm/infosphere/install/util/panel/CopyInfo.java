package com.ibm.infosphere.install.util.panel;

/**
 * One existing copy of a product (a DB2 copy, a WebSphere installation) as a reuse panel lists
 * it: its name, location and version, whether it can be used, and the copy object itself.
 */
public class CopyInfo {

	private String name;
	private String location;
	private String version;
	private ReusePanelSubjectTemplate.Status status;
	/**
	 * The text shown for a CUSTOMUNSUPPORTEDCOPY status.
	 */
	private String statusMsg;
	private Object copy;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ReusePanelSubjectTemplate.Status getStatus() {
		return status;
	}

	public void setStatus(ReusePanelSubjectTemplate.Status status) {
		this.status = status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public Object getCopy() {
		return copy;
	}

	public void setCopy(Object copy) {
		this.copy = copy;
	}
}
