/*
 * Base for services that route calls by method name. A subclass registers an implementor object
 * for each name, and invoke uses reflection to find a public method of that name on the
 * implementor and call it. The constructor calls setMyType, so each subclass sets its kind during
 * construction. getServiceInvoker maps every registered name back to this service, so a proxy can
 * route to it.
 */
package com.ibm.infosphere.install.util.service;

import com.ibm.infosphere.install.util.CommonLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonService implements Service {
	
	private Map<String, Object> invoker = new HashMap<String, Object>();
	
	protected serviceType type = Service.serviceType.CUSTOMER;
	
	public serviceType getType() {
		return type;
	}
	
	public CommonService(){
		// This runs after this class's field initializers, so the CUSTOMER default is set first
		// and the subclass value replaces it; subclass fields are not yet initialized at this
		// point.
		setMyType();
	}
	
	public Map<String, Service> getServiceInvoker() {
		Map<String, Service> serviceMap = new HashMap<String, Service>();
		for(String method : getInvoker().keySet()){
			serviceMap.put(method, this);
		}
		return serviceMap;
	}

	public Map<String, Object> getInvoker() {
		return invoker;
	}
	
	public void registerInvoker(String method, Object implementor) throws ServiceException {
		if(invoker.get(method) != null){
			throw new ServiceException("Duplicate method invoker:" + method);
		}
        invoker.put(method, implementor);
    }
	
	public Object invoke(String method, Object... args) throws ServiceException {
		Object implementor = invoker.get(method);
		Class impClass = implementor.getClass();
		Class[] para = new Class[args.length];
		Class[] priPara = new Class[args.length];
		int i = 0;
		for(Object o : args){
			para[i] = o.getClass();
			priPara[i++] = getPrimitiveClass(o); 
		}
		try{
			Method exe = null;
			// The boxed signature is tried first, Integer.class for an Integer argument, and
			// int.class is tried only when that lookup fails. A signature that mixes boxed and
			// primitive types is never tried, and any reflection failure comes back wrapped in
			// ServiceException.
			try{
				exe = impClass.getMethod(method, para);
			}catch(NoSuchMethodException e){
				// Retry with primitive parameter types
				try {
					exe = impClass.getMethod(method, priPara);
				} catch (NoSuchMethodException ex) {
					CommonLogger.log(CommonLogger.LogLevel.ERROR, "Can not find method:" + method);
					throw ex;
				}
			}
			return exe.invoke(implementor, args);
		}catch(Exception e){
			throw new ServiceException(e);
		}
    }
	
	private Class getPrimitiveClass(Object o) {
		if (o instanceof Boolean) {
			return Boolean.TYPE;
		}

		else if (o instanceof Number) {
			if (o instanceof Integer) {
				return Integer.TYPE;
			} else if (o instanceof Float) {
				return Float.TYPE;
			} else if (o instanceof Double) {
				return Double.TYPE;
			} else if (o instanceof Byte) {
				return Byte.TYPE;
			} else if (o instanceof Long) {
				return Long.TYPE;
			} else if (o instanceof Short) {
				return Short.TYPE;
			}
		}
		return o.getClass();
	}
	
	protected abstract void setMyType();
}
