/*
 * JUnit 3 test of name-based invocation: setUp registers CustomerMockService with ServiceProxy,
 * and testInvoke calls "customerTestMethod" through the shared proxy with "beijing2008" and
 * expects "welcomeyou".
 */
package com.ibm.infosphere.install.util.service.test;

import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;

import junit.framework.TestCase;

public class ServiceProxyTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		//请注意该CustomerMockService用于注册某个客户的TestClass,这个TestClass也是位于本Package中
		//参考com.ibm.infosphere.install.util.service.test.CustomerMockService
		//并且在CustomerMockClass有一个Method,叫做customerTestMethod,他注册了customerTestMethod
		//在后面的测试中就是通过ServiceProxy.getInstance().invoke("customerTestMethod",arg)
		//获得执行CustomerMockClass的customerTestMethod的执行结果
		ServiceProxy.registerService(CustomerMockService.class);
	}
	

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testInvoke(){
		// This is the one input for which CustomerMockClass returns a non-null value.
		String arg = "beijing2008";
		String result = null;
		try {
			// A ServiceException is rethrown with its cause, so the test errors and shows
			// the underlying failure.
			result = (String) ServiceProxy.getInstance().invoke("customerTestMethod", arg);
		} catch (ServiceException E){
			throw new RuntimeException(E);
		}
		assertEquals(result,"welcomeyou");
	}
}
