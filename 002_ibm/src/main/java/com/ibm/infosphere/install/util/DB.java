package com.ibm.infosphere.install.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

/**
 * The database that holds the metadata, as the metadata panel describes it: its type, name, host,
 * port, user and password (and the Informix server or the folder of an embedded database). It
 * gives the JDBC driver and URLs of that database and tests that it answers.
 * <p>
 * The JDBC driver is not part of the installer: it is loaded by name from the class path the
 * installer runs with, so a database whose driver is missing does not answer.
 */
public class DB {

	/**
	 * The kinds of database; each knows its JDBC driver class.
	 */
	public enum DBTYPE {
		/** DB2 for Linux, UNIX and Windows */
		DB2LUW("com.ibm.db2.jcc.DB2Driver"),
		/** DB2 for z/OS */
		DB2Z("com.ibm.db2.jcc.DB2Driver"),
		/** Informix Dynamic Server */
		INFORMIX_JDBC("com.informix.jdbc.IfxDriver"),
		/** A database in the installer's own process (H2), in the folder given as location. */
		EMBEDDED("org.h2.Driver");

		private final String driver;

		DBTYPE(String driver) {
			this.driver = driver;
		}
	}

	/**
	 * The client reroute retry settings of a DB2 URL: a DB2 that does not answer fails the
	 * connection test at once instead of being retried.
	 */
	private static final String DB2_TEST_SETTINGS = ":maxRetriesForClientReroute=1;retryIntervalForClientReroute=1;";

	private final DBTYPE dbType;
	private final String dbName;
	private String port;
	private final String host;
	private final String user;
	private final String password;
	private final String idsServer;
	private final String location;

	/**
	 * Takes the entries dbType (a DBTYPE), dbName, port, host, user, password, idsServer (the
	 * Informix server) and location (the folder of an embedded database); the values other than
	 * dbType are taken as text, a missing one as null.
	 */
	public DB(Map<String, Object> info) {
		dbType = (DBTYPE) info.get("dbType");
		dbName = text(info.get("dbName"));
		port = text(info.get("port"));
		host = text(info.get("host"));
		user = text(info.get("user"));
		password = text(info.get("password"));
		idsServer = text(info.get("idsServer"));
		location = text(info.get("location"));
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The URL of the database, as the product is configured with it: jdbc:db2://host:port/name,
	 * jdbc:informix-sqli://host:port/name:INFORMIXSERVER=server or jdbc:h2:location/name.
	 */
	public String getConnectionURL() {
		switch (dbType) {
		case INFORMIX_JDBC:
			return "jdbc:informix-sqli://" + host + ":" + port + "/" + dbName + ":INFORMIXSERVER=" + idsServer;
		case EMBEDDED:
			return "jdbc:h2:" + location + "/" + dbName;
		default:
			return "jdbc:db2://" + host + ":" + port + "/" + dbName;
		}
	}

	/**
	 * The URL the installer tests the database with: a DB2 URL gets the client reroute retry
	 * settings, an embedded database is only opened, not created, by it.
	 */
	public String getConnectionString() {
		switch (dbType) {
		case INFORMIX_JDBC:
			return getConnectionURL();
		case EMBEDDED:
			return getConnectionURL() + ";IFEXISTS=TRUE";
		default:
			return getConnectionURL() + DB2_TEST_SETTINGS;
		}
	}

	/**
	 * Whether the database answers: a connection with the user and password can be opened (and is
	 * closed again). The reason it does not answer is logged.
	 */
	public boolean testConnection() {
		try {
			Class.forName(getDriverName());
			Connection connection = DriverManager.getConnection(getConnectionString(), user, password);
			connection.close();
			CommonLogger.log(CommonLogger.LogLevel.INFO, "The database " + getConnectionURL() + " answers");
			return true;
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The database " + getConnectionURL() + " does not answer: " + e);
			return false;
		}
	}

	public String getDBName() {
		return dbName;
	}

	/**
	 * The name of the database type, e.g. DB2LUW.
	 */
	public String getDBType() {
		return dbType.name();
	}

	public String getDriverName() {
		return dbType.driver;
	}

	public String getUser() {
		return user;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
