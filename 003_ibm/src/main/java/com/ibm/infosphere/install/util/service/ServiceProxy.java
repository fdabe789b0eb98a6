/*
 * Front service that merges the invokers of the registered CommonService subclasses into one map
 * from names to services and forwards invoke calls by name. Classes join the static list when
 * their static initializers run, so only classes that have been initialized take part. getInstance
 * keeps one shared instance, and building one creates each listed class and wires it with the
 * given arguments.
 */
package com.ibm.infosphere.install.util.service;

import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProxy implements Service {
	
	private static Service _service;
	private Map<String, Service> invokerMap = new HashMap<String, Service>();
	
	private static List<Class<? extends CommonService>> serviceList = new ArrayList<Class<? extends CommonService>>();
	
	/**
	 * Registers a service class to be instantiated by each proxy.
	 * 
	 * @param service the service class
	 */
	public static void registerService(Class<? extends CommonService> service){		
		serviceList.add(service);
	}
	
	private ServiceProxy(Object... args) {
		try {
			addDependency(args);
		} catch (ServiceException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Service getInstance(Object... args) {
		// A Service passed as the first argument replaces the shared instance outright, with no
		// wiring.
		if(args.length > 0 && args[0] instanceof Service){
			_service = (Service) args[0];
		}else{
			if(args.length > 0 && args[0] instanceof IAProxy){
				// A new IAProxy always rebuilds the proxy
				_service = new ServiceProxy(args);
			}
			_service= _service == null ? new ServiceProxy(args) : _service;
		}
		return _service;
	}
	
	public Object invoke(String method, Object... args) throws ServiceException {
		Service service = invokerMap.get(method);
		if(service == null){
			throw new ServiceException("Can not find Service to invoke method:" + method);
		}
		Object retValue = service.invoke(method, args);
		return retValue;
	}
    
    public void addDependency(Object... dependency) throws ServiceException {
    	int customerServiceSize = 0;
    	int iaServiceSize = 0;
    	InstallerProxy ip = null;
    	UninstallerProxy up = null;
    	for(Class<? extends CommonService> cla : serviceList){
    		try {
    			CommonService service = cla.newInstance();
    			if(Service.serviceType.CUSTOMER.equals(service.getType())){
    				service.addDependency();
    				customerServiceSize += service.getServiceInvoker().size();
        			invokerMap.putAll(service.getServiceInvoker());
    			} else if(dependency.length > 0 && !"CUSTOMER".equals(dependency[0]) && Service.serviceType.IA.equals(service.getType())){
    				for(Object o : dependency){
    					if(o instanceof InstallerProxy){
    						ip = (InstallerProxy)o;
    						break;
    					} else if(o instanceof UninstallerProxy){
    						up = (UninstallerProxy)o;
    					}
    				}
    				if(ip != null){
    					service.addDependency(ip);
    				} else if(up != null){
    					service.addDependency(up);
    				}
        			iaServiceSize += service.getServiceInvoker().size();
        			invokerMap.putAll(service.getServiceInvoker());
    			}
			} catch (Exception e) {
				throw new ServiceException(e);
			}
    	}
    	// Names that collide across services overwrite each other, which shrinks the map below the
    	// summed counts. For example, one customer name plus 22 IA names must give 23 entries, so
    	// an IA class that also registered runSimpleCommand would leave 22 and throw.
    	if(invokerMap.size() != customerServiceSize + iaServiceSize){
    		throw new ServiceException("CobraService size is not equal with the sum for each service, Service invoker may lost during merge.");
    	}
	}

	public Map<String, Object> getInvoker() {
		Map<String, Object> allInvoker = new HashMap<String, Object>();
		// This local list shadows the static serviceList; it records services already merged,
		// since several names point at the same service.
		List serviceList = new ArrayList();
		for(Service service : invokerMap.values()){
			//Make sure just add once.
			if(!serviceList.contains(service)){
				allInvoker.putAll(service.getInvoker());
				serviceList.add(service);
			}
		}
		return allInvoker;
	}
	
}
