/*
 * Reads a DB2 response file of name=value lines as soon as it is constructed, and keeps the DB2
 * settings it finds: install location, copy name, instance, fenced and DAS users,
 * password-encryption flags and a database name. The constructor stores the file and calls
 * parseRsp, which calls addressTag once for each entry in file order. addressTag compares each
 * name against fixed keys and also records every entry in a map. Instance keys are compared
 * against the prefix taken from the most recent INSTANCE entry, so that entry must come before the
 * keys it governs.
 */
package com.ibm.infosphere.install.wizard.action.commandLine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for working with DB2 response files
 * 
 *
 */
public class Db2RelatedRspFile extends RspFile {

	private String _db2Location = "";
	/**
	 * for response file parsing, record the instance key prefix given by the last "INSTANCE" entry
	 */
	private String _instancePrefix = ""; 

	private String _copyName = "";
	private String _serviceName = "";
	private String _serviceDomain = "";
	private String _instanceUserName = "";
	private String _instanceGroup = "";
	private String _instanceHomeDir = "";
	private String _instancePassword = "";
	private String _fencedUserName = "";
	private String _fencedGroup = "";
	private String _fencedHomeDir = "";
	private String _fencedUserPassword = "";
	private String _instanceName = "";
	private String _dasUserName = "";
	private String _dasUserGroup = "";
	private String _dasHomeDir = "";
	private String _dasPassword = "";
  
	private boolean _isInstancePasswordEncrypted = false;
	private boolean _isDasPasswordEncrypted = false;
	private boolean _isFencedPasswordEncrypted = false;

	private String _dataBaseName = "";

	private String _servicePassword;

	private String _serviceUserName;
	/**
	 * Holds every name and value seen while parsing; a repeated name keeps its last value, and
	 * getValueMap hands out this same map.
	 */
	private Map<String, String> _valueMap = new HashMap<String, String>();

	public String getDataBaseName() {
		return _dataBaseName;
	}

	public void setDataBaseName(String baseName) {
		_dataBaseName = baseName;
	}

	public String getDasUserName() {
		return _dasUserName;
	}

	public String getDasGroup() {
		return _dasUserGroup;
	}

	public String getDasHomeDir() {
		return _dasHomeDir;
	}

	public String getDasPassword() {
		return _dasPassword;
	}

	public String getInstanceName() {
		return _instanceName;
	}

	public String getInstanceUserName() {
		return _instanceUserName;
	}

	public String getInstanceGroup() {
		return _instanceGroup;
	}

	public String getInstanceHomeDir() {
		return _instanceHomeDir;
	}

	public String getInstancePassword() {
		return _instancePassword;
	}

	public String getFencedUserName() {
		return _fencedUserName;
	}

	public String getFencedGroup() {
		return _fencedGroup;
	}

	public String getFencedHomeDir() {
		return _fencedHomeDir;
	}

	public String getFencedUserPassword() {
		return _fencedUserPassword;
	}
	
	public String getServiceDomain() {
		return _serviceDomain;
	}
	
	public String getServicePassword() {
		return _servicePassword;
	}
	
	public String getServiceName() {
		return _serviceName;
	}
	
	public String getServiceUserName() {
		return _serviceUserName;
	}
	
	public Map<String,String> getValueMap() {
		return _valueMap;
	}
	public String getDb2Location() {
		return _db2Location;
	}

	public void setDb2Location(String location) {
		_db2Location = location;
	}

	/**
	 * record the key data of a single name/value entry of the response file
	 * @param name
	 * @param value
	 */
	@Override
	protected  void addressTag(String name, String value) {
		// FILE sets both the inherited install location and the DB2 location, so both getters
		// agree after parsing until setDb2Location is called.
		if ("FILE".equals(name)) {
			setInstallLocation(value);
			_db2Location = value;
		}
		if ("DB2_COPY_NAME".equals(name))
			_copyName = value;
		// The INSTANCE value becomes the prefix for the keys below, compared case-insensitively.
		// For example, INSTANCE=inst1 followed by inst1.NAME=db2inst1 sets the service, instance
		// and instance user names to db2inst1.
		if("INSTANCE".equalsIgnoreCase(name)){
			_instancePrefix = value;
		}
		if((_instancePrefix + ".NAME").equalsIgnoreCase(name)){
			_serviceName = value;
			_instanceName = value;
			_instanceUserName = value;
		}
		if((_instancePrefix + ".USERNAME").equalsIgnoreCase(name)){
			_serviceUserName = value;
		}
		if((_instancePrefix + ".DOMAIN").equalsIgnoreCase(name)){
			_serviceDomain = value;
		}
		// The same PASSWORD key also fills _instancePassword below, so both fields always end up
		// with the same value.
		if((_instancePrefix + ".PASSWORD").equalsIgnoreCase(name)){
			_servicePassword = value;
		}
		if((_instancePrefix + ".GROUP_NAME").equalsIgnoreCase(name)){
			_instanceGroup = value;
		}
		if((_instancePrefix + ".HOME_DIRECTORY").equalsIgnoreCase(name)){
			_instanceHomeDir = value;
		}
		if((_instancePrefix + ".PASSWORD").equalsIgnoreCase(name)){
			_instancePassword = value;
		}
		if((_instancePrefix + ".FENCED_USERNAME").equalsIgnoreCase(name)){
			_fencedUserName = value;
		}
		if((_instancePrefix + ".FENCED_GROUP_NAME").equalsIgnoreCase(name)){
			_fencedGroup = value;
		}
		if((_instancePrefix + ".FENCED_HOME_DIRECTORY").equalsIgnoreCase(name)){
			_fencedHomeDir = value;
		}
		if((_instancePrefix + ".FENCED_PASSWORD").equalsIgnoreCase(name)){
			_fencedUserPassword = value;
		}
		if("DAS_USERNAME".equalsIgnoreCase(name)){
			_dasUserName = value;
		}
		if("DAS_GROUP_NAME".equalsIgnoreCase(name)){
			_dasUserGroup = value;
		}
		if("DAS_HOME_DIRECTORY".equalsIgnoreCase(name)){
			_dasHomeDir = value;
		}
		if("DAS_PASSWORD".equalsIgnoreCase(name)){
			_dasPassword = value;
		}
		// The value of ENCRYPTED names which password is encrypted, compared case-sensitively. For
		// example, with prefix inst1, ENCRYPTED=inst1.FENCED_PASSWORD sets only the fenced flag.
		if("ENCRYPTED".equals(name)){
			if ((_instancePrefix + ".PASSWORD").equals(value))
				_isInstancePasswordEncrypted = true;
			else if ((_instancePrefix + ".FENCED_PASSWORD").equals(value))
				_isFencedPasswordEncrypted = true;
			else if ("DAS_PASSWORD".equals(value))
				_isDasPasswordEncrypted = true;
		}
		// A result greater than zero requires text before ".DATABASE_NAME", so a name that starts
		// with it does not match; if several names match, the last one wins.
		if (name.indexOf(".DATABASE_NAME") > 0) {
			_dataBaseName = value;
		}
		// Every entry is stored here, whether or not it matched a key above.
		_valueMap.put(name, value);
	}

	/**
	 * Constructor
	 * 
	 * @param rspFile
	 * @throws IOException 
	 */
	public Db2RelatedRspFile(File rspFile) throws IOException {
		// The file must be set first because parseRsp reads it; any IOException from reading comes
		// out of this constructor.
		setRspFile(rspFile);
    parseRsp();
	}

	public String getCopyName() {
		return _copyName;
	}

	public void setCopyName(String name) {
		_copyName = name;
	}

}
