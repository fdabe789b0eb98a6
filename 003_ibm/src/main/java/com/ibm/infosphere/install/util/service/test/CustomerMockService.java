/*
 * Customer-type test service: setMyType marks it CUSTOMER, and addDependency registers a
 * CustomerMockClass instance under the name "customerTestMethod", whatever arguments it gets.
 */
package com.ibm.infosphere.install.util.service.test;

import com.ibm.infosphere.install.util.service.CommonService;
import com.ibm.infosphere.install.util.service.Service;
import com.ibm.infosphere.install.util.service.ServiceException;

/**
 * 假定的客户扩展服务类,在该类中显示的注册了CustomerMockClass这个类
 * 可以使得Client在后面根据名字直接获取该类的某个函数并执行
 * 
 *
 */
public class CustomerMockService extends CommonService {

	@Override
	protected void setMyType() {
		type = Service.serviceType.CUSTOMER;
	}

	public void addDependency(Object... dependence) throws ServiceException{
		super.registerInvoker("customerTestMethod", new CustomerMockClass());
	}
	
    
}
