/*
 * Holds the metadata database settings entered on the wizard as strings. initial wires up the
 * validating core half and the Swing form half, passing this object to both so they read and write
 * the same fields. Getters tagged RecordAs expose each value under a MetaData.database.* key with
 * one shared title. toMap converts the fields into the key layout that the DB constructor is
 * given, and fromMap reloads them from such a map.
 */
package com.ibm.infosphere.install.wizard.plugin.metaDataPanel;

import com.ibm.infosphere.install.util.DB;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;

import java.util.HashMap;
import java.util.Map;

public class MetaDataPanel extends PanelSubject {
	private String databaseName;
	private String port;
	private String host;
	private String user;
	private String password;
	private String databaseType;
	private String idsServer;
	/**
	 * Starts as "true" and changes only through setEncrypted.
	 */
	private String encrypted = "true";

	private static final long serialVersionUID = 1L;

	@Override
	protected void initial() {
		setCorePanel(new MetaDataCorePanel(this));
		setSwingPanel(new MetaDataSwingPanel(this));
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.encrypted")
	public String getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.name")
	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.port")
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.host")
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.user")
	public String getUser() {
		return user;
	}

	public void setUser(String name) {
		this.user = name;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.password")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.type")
	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	@RecordAs(title = "Meta Data Panel", key = "MetaData.database.idsServer")
	public String getIdsServer() {
		return idsServer;
	}

	public void setIdsServer(String idsServer) {
		this.idsServer = idsServer;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The map carries the enum, not the string, so a null or unknown databaseType throws here
		// rather than in DB.
		map.put("dbType", DB.DBTYPE.valueOf(this.databaseType));
		map.put("dbName", this.databaseName);
		map.put("port", this.port);
		map.put("host", this.host);
		map.put("user", this.user);
		map.put("password", this.password);
		map.put("idsServer", this.idsServer);
		// The same idsServer value is stored under both "idsServer" and "location".
		map.put("location", this.idsServer);
		return map;
	}

	public void fromMap(Map<String, Object> map) {
		// Every key except idsServer must be present and non-null, or toString throws
		// NullPointerException. A missing idsServer becomes an empty string instead.
		this.setDatabaseType(map.get("dbType").toString());
		this.setDatabaseName(map.get("dbName").toString());
		this.setPort(map.get("port").toString());
		this.setHost(map.get("host").toString());
		this.setUser(map.get("user").toString());
		this.setPassword(map.get("password").toString());
		this.setIdsServer(map.get("idsServer") == null ? "" : map.get(
				"idsServer").toString());
	}
}
