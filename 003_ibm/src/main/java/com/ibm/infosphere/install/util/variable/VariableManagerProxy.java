/*
 * Sends variable calls to an IA-side manager, built from an IAProxy or given as a VariableManager,
 * or to a customer manager, a CustomerVariableManager by default. getInstance creates or replaces
 * one static instance. One-argument reads go to the IA side when the name contains "$" and
 * otherwise to the customer side; a second argument of "CUSTOMER" or "IA" chooses the side.
 */
package com.ibm.infosphere.install.util.variable;

import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * @category 可扩展的Varible管理类：就目前两种机制IA和由project指派来配置的管理类，而变量隶属这两者取决于是含有“$”
 *           的变量用ia变量管理类，其他用客户变量管理累
 * @explain 该类有两个成员一个是packages中的IA接口类，一个是面向客户的变量管理接口，变量操作方法原型和变量意义不同机制要求不同：1，
 *          Object类型变量字符串类型变量，根据变量名去 相应的Map里面找对应变量。2，字符串消息，不同 语言下用。
 *          后者是供客户使用，前者是既可以IA客户使用，也可以客户用。
 */
public class VariableManagerProxy implements VariableManager {
	private static VariableManagerProxy _variableManager = null;
	private VariableManager customer = new CustomerVariableManager();
	private VariableManager ia;
	public static final String CUSTOMER = "CUSTOMER";
	public static final String IA = "IA";

	/**
	 * With no argument, or one that is neither an IAProxy nor a VariableManager, ia stays null and
	 * any call routed to it throws NullPointerException.
	 */
	private VariableManagerProxy(Object... para) {
		if (para.length > 0 && para[0] instanceof IAProxy) {
			this.ia = new IAVariableManager((IAProxy) para[0]);
		}
		if (para.length > 0 && para[0] instanceof VariableManager) {
			this.ia = (VariableManager) para[0];
		}
	}

	void resetIAProxy(IAProxy ip) {
		// An existing IA side must be an IAVariableManager, or the cast below throws
		// ClassCastException.
		if (ia == null) {
			this.ia = new IAVariableManager(ip);
		} else {
			((IAVariableManager) ia).setProxy(ip);
		}

	}

	/**
	 * 返回实例 para 为IAProxy或者为工程自定义VariableManager类型的对象，当前只用以定义IA，第一次调用
	 * VariableManagerProxy时不能为空
	 */
	public static VariableManagerProxy getInstance(Object... para) {
		// projects提供了我set进去,避免再次重新赋值
		// A given VariableManager becomes the IA side of a new proxy.
		if (para.length > 0 && para[0] instanceof VariableManager) {
			_variableManager = new VariableManagerProxy(para);
		}
		if(para.length > 0 && para[0] instanceof IAProxy && _variableManager != null){
			_variableManager.resetIAProxy((IAProxy)para[0]);
		}
		// The first call creates the instance; later calls without a VariableManager keep it.
		_variableManager = _variableManager == null ? new VariableManagerProxy(
				para) : _variableManager;
		// An uninstall run gets back the variables the install kept with setLocaleVar.
		if (para.length > 0 && para[0] instanceof UninstallerProxy) {
			_variableManager.readLocaleVars();
		}
		return _variableManager;
	}

	public Object getObjVar(String... para) {
		if (para.length == 1) {
			if (para[0].indexOf("$") != -1) {
				return ia.getObjVar(para);
			} else {
				return customer.getObjVar(para);
			}
		} else {
			if (para[1].equals(CUSTOMER)) {
				return customer.getObjVar(para);
			} else if (para[1].equals(IA)) {
				return ia.getObjVar(para);
			} else {
				// Example: getObjVar("name", "OTHER") returns "" rather than null.
				return "";
			}
		}
	}

	public void setObjVar(Object... para) {
		// Two-argument writes use the IA side even when the name has no "$".
		if (para.length == 2) {
			this.ia.setObjVar(para);
		} else {
			if (para[2].equals(CUSTOMER)) {
				customer.setObjVar(para);
			} else if (para[2].equals(IA)) {
				ia.setObjVar(para);
			}
		}
	}

	public String getVar(String... para) {
		if (para.length == 1) {
			if (para[0].indexOf("$") != -1) {
				return ia.getVar(para);
			} else {
				return customer.getVar(para);
			}
		} else {
			if (para[1].equals(CUSTOMER)) {
				return customer.getVar(para);
			} else if (para[1].equals(IA)) {
				return ia.getVar(para);
			} else {
				return "";
			}
		}
	}

	public void setVar(String... para) {
		if (para.length == 2) {
			this.ia.setVar(para);
		} else {
			if (para[2].equals(CUSTOMER)) {
				customer.setVar(para);
			} else if (para[2].equals(IA)) {
				ia.setVar(para);
			}
		}
	}

	public String getValue(String... para) {
		return ia.getValue(para);
	}

	public void setCustomer(VariableManager customer) {
		this.customer = customer;
	}

	public void setIa(VariableManager ia) {
		this.ia = ia;
	}

}
