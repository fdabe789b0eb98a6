/*
 * Test method that returns "welcomeyou" only for "beijing2008" and null for other strings.
 */
package com.ibm.infosphere.install.util.service.test;

/**
 * Mock的客户类
 *
 */
public class CustomerMockClass {

    /**
     * 提供一个好理解的跟服务无关的函数
     * @param arg 一个字符串参数
     */
    public String customerTestMethod(final String arg) {
        if (arg.equals("beijing2008"))
            return "welcomeyou";
        return null;
    }
}
