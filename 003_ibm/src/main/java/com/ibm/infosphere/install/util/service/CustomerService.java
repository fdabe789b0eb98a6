/*
 * Customer-kind service whose only invoker is runSimpleCommand, backed by a new CommandInvoker;
 * its static block adds the class to ServiceProxy's list when the class is initialized.
 */
package com.ibm.infosphere.install.util.service;

import com.ibm.infosphere.install.util.CommandInvoker;

public class CustomerService extends CommonService {

	static {
		ServiceProxy.registerService(CustomerService.class);
	}
	
	public CustomerService() {
		super();
	}
	
	public void addDependency(Object... dependence) throws ServiceException {
		registerInvoker("runSimpleCommand", new CommandInvoker());
	}

	protected void setMyType() {
		type = Service.serviceType.CUSTOMER;
	}
}
