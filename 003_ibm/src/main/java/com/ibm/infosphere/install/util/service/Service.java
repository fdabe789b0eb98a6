/*
 * Contract for name-routed services: wire their dependencies, invoke a method by name, and expose
 * the map from names to implementors.
 */
package com.ibm.infosphere.install.util.service;

import java.util.Map;

public interface Service {
	
	enum serviceType {
		CUSTOMER,
		IA
	};

	
	void addDependency(Object... dependence) throws ServiceException;
	
	Object invoke(String method, Object... args) throws ServiceException;
	
	Map<String, Object> getInvoker();
}
