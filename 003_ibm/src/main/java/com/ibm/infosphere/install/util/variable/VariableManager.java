package com.ibm.infosphere.install.util.variable;

/**
 * 用来定义变量管理接口标准
 * 
 */
public interface VariableManager {

	/**
	 * 获得object类型变量的值
	 * 
	 * @param para
	 *            参数数组：参数个数一个或两个，大于两个失效。 参数1：变量名字。 参数2：若为CUSTOMER为客户自定义变量管理类
	 *            IA为ia变量管理类,IA和其他客户变量管理类混用但key值不能重复。
	 * @return object对象类型变量值，参数2只能使用IA和CUSTOMER
	 */
	public Object getObjVar(String... para);

	/**
	 * 设置object类型object变量的值
	 * 
	 * @param para
	 *            参数数组：参数个数两个或三个，小于两个或大于三个无效。 参数1：变量名字。
	 *            参数2：object类型变量。 参数3：若为CUSTOMER为客户自定义变量管理类 IA为ia变量管理类,IA和其他客户变量管理类混用但key值不能重复。
	 * @return void
	 */
	public void setObjVar(Object... para);

	/**
	 * 获得string类变量的值
	 * 
	 * @param para
	 *            参数数组：参数个数一个或两个，大于两个失效。 参数1：变量名字。 参数2：若为CUSTOMER为客户自定义变量管理类
	 *            IA为ia变量管理类,IA和其他客户变量管理类混用但key值不能重复。
	 * @return 字类型变量值，对于含有“$”的变量用ia变量管理类，其他用客户变量管理累
	 */
	public String getVar(String... para);

	/**
	 * 设置string类型变量的值
	 * 
	 * @param para
	 *            参数数组：参数个数两个或三个，小于两个或大于三个无效。 参数1：变量名字。 参数2：string类型变量。
	 *            参数3：若为CUSTOMER为客户自定义变量管理类 IA为ia变量管理类,IA和其他客户变量管理类混用但key值不能重复。
	 * @return void
	 */
	public void setVar(String... para);

	/**
	 * 获得字符串消息，只限于IA
	 * 
	 * @param para
	 *            参数数组：参数个数一个或两个，大于两个失效。参数1：消息字符串名。 参数2：消息字符串语言。
	 * @return String，返回消息字符串。
	 */
	public String getValue(String... para);

	/**
	 * Sets the variable and keeps its value beside the installation, in localeVars.properties in
	 * $USER_INSTALL_DIR$, so that the uninstall run can read it back with readLocaleVars. The name
	 * may be given with or without the $ signs; a null value is kept as "".
	 */
	public default void setLocaleVar(String name, String value) {
		LocaleVarsFile.set(this, name, value);
	}

	/**
	 * Sets every variable kept with setLocaleVar to its kept value.
	 */
	public default void readLocaleVars() {
		LocaleVarsFile.read(this);
	}

}
