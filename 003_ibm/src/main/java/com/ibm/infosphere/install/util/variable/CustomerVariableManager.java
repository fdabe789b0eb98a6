/*
 * In-memory VariableManager. Object and string variables live in two static maps keyed by para[0],
 * so all instances share them, and getValue always returns an empty string.
 */
package com.ibm.infosphere.install.util.variable;

import java.util.HashMap;
import java.util.Map;

/**
 *用来表示客户自己的变量管理类 作为variableManagerProxy的一部分
 * 
 */
public class CustomerVariableManager implements VariableManager {
	private static Map<String, Object> variables = new HashMap<String, Object>();
	private static Map<String, String> strVariables=new HashMap<String, String>();

	/**
	 * Package-private, so only code in this package can create one.
	 */
	CustomerVariableManager() {
	}

	public Object getObjVar(String... para) {
		return variables.get(para[0]);
	}

	public void setObjVar(Object... para) {
		variables.put((String) para[0], para[1]);
	}

	public String getVar(String... para) {
		return strVariables.get(para[0]);
	}

	public void setVar(String... para) {
		strVariables.put(para[0], para[1]);
	}

	public String getValue(String... para) {
		return "";
	}

}
