/*
 * Unit tests that store a string and an object through VariableManagerProxy and read them back.
 * The constructor builds an in-memory IAVariableManager and passes it to
 * VariableManagerProxy.getInstance before the tests call getInstance() without arguments.
 */
package com.ibm.infosphere.install.util.variable.test;

import com.ibm.infosphere.install.util.variable.IAVariableManager;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class VariableManagerProxyTest extends TestCase {

	/**
	 * Variable mock
	 */
	public VariableManagerProxyTest() {
		// The mock keys on the first argument only and keeps strings and objects in separate maps,
		// so a name set with setVar is not visible to getObjVar.
		IAVariableManager mock = new IAVariableManager()
		{
			private Map<String,Object> variables = new HashMap<String,Object>(); 
			private Map<String,String> strVariables = new HashMap<String,String>(); 

			public Object getObjVar(String... para) {
						return variables.get(para[0]);
					}
					public void setObjVar(Object ... para) {
						variables.put((String) para[0], para[1]);
					}
					
					public String getVar(String... para) {
						return strVariables.get(para[0]);
					}
					public void setVar(String ... para) {
						strVariables.put(para[0], para[1]);
					}
				};
		VariableManagerProxy.getInstance(mock);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetSetCustomerVar() {
		
		VariableManagerProxy.getInstance().setVar("test", "123456", "CUSTOMER");
		String tested = VariableManagerProxy.getInstance().getVar("test", "CUSTOMER");
		assertEquals(tested, "123456");
	}
	
	public void testGetSetObjCustomerVar() {
		String[] oldStr=new String[]{"aaa","bbb","ccc","ddd"};
		Object oldObj = oldStr; 
		VariableManagerProxy.getInstance().setObjVar("obj", oldObj, "CUSTOMER");
		Object newObj =VariableManagerProxy.getInstance().getObjVar("obj", "CUSTOMER");
		// assertEquals on an array falls back to reference equality, so this passes only if the
		// very same array object comes back.
		assertEquals(oldObj, newObj);
	}
}
