/*
 * VariableManager that delegates to an IAProxy. String reads go through substitute, and getValue
 * looks up a resource message, using para[1] as the locale when given, and substitutes it.
 */
package com.ibm.infosphere.install.util.variable;

import com.zerog.ia.api.pub.IAProxy;

import java.util.Locale;

/**
 *用来表示ia变量管理类 作为variableManagerProxy的一部分 第一个参数warning提醒，可忽略 用此类代替IAUtil
 * 
 */
public class IAVariableManager implements VariableManager {
	private IAProxy ip;

	IAVariableManager(IAProxy ip) {
		this.ip = ip;
	}

	public void setProxy(IAProxy ip) {
		this.ip = ip;
	}

	/**
	 * Leaves ip null, so setProxy must be called before any other method.
	 */
	public IAVariableManager() {

	}

	public Object getObjVar(String... para) {
		return ip.getVariable(para[0]);
	}

	public void setObjVar(Object... para) {
		ip.setVariable((String) para[0], para[1]);
	}

	public String getVar(String... para) {
		return ip.substitute(para[0]);
	}

	public void setVar(String... para) {
		ip.setVariable(para[0], para[1]);
	}

	public String getValue(String... para) {
		if (para.length == 1) {
			// return resource message coresponding to current locale
			return ip.substitute(ip.getValue(para[0]));
		} else {
			// return resource message coresponding to localeString
			return ip.substitute(ip.getValue(para[0], new Locale(para[1])));
		}
	}

}
