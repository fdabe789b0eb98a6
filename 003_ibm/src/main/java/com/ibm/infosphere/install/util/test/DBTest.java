/*
 * Checks DB.getConnectionString for three database types, each built from a map with dbType,
 * dbName, port, host, user and password. Both DB2 cases expect the same jdbc:db2 URL form with
 * client-reroute options. The Informix case adds idsServer, which appears in the URL as
 * INFORMIXSERVER.
 */
package com.ibm.infosphere.install.util.test;

import com.ibm.infosphere.install.util.DB;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * DB连接字符串测试用例
 *
 */
public class DBTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }
    
    public void testGetConnectionString() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
        
    	
    	Map<String, Object> zInfo = new HashMap<String, Object>();
        zInfo.put("dbType", DB.DBTYPE.DB2Z);
        zInfo.put("dbName", "STLEC1");
        zInfo.put("port", "446");
        zInfo.put("host", "dbhost01.example");
        zInfo.put("user", "abc");
        zInfo.put("password", "abc");
        DB dbz = new DB(zInfo);
        String url = dbz.getConnectionString();
        
        assertEquals(url, "jdbc:db2://dbhost01.example:446/STLEC1:maxRetriesForClientReroute=1;retryIntervalForClientReroute=1;");
        
        Map<String, Object> luwInfo = new HashMap<String, Object>();
        luwInfo.put("dbType", DB.DBTYPE.DB2LUW);
        luwInfo.put("dbName", "JZB");
        luwInfo.put("port", "50001");
        luwInfo.put("host", "203.0.113.10");
        luwInfo.put("user", "db2admin");
        luwInfo.put("password", "<password>");
        DB dbluw = new DB(luwInfo);
        url = dbluw.getConnectionString();
        assertEquals(url, "jdbc:db2://203.0.113.10:50001/JZB:maxRetriesForClientReroute=1;retryIntervalForClientReroute=1;");
        
        Map<String, Object> idsInfo = new HashMap<String, Object>();
        idsInfo.put("dbType", DB.DBTYPE.INFORMIX_JDBC);
        idsInfo.put("dbName", "stores_demo");
        idsInfo.put("port", "9090");
        idsInfo.put("host", "203.0.113.20");
        idsInfo.put("user", "informix");
        idsInfo.put("password", "test");
        // Only the Informix map carries this key, and the URL ends with INFORMIXSERVER=demo_on.
        idsInfo.put("idsServer", "demo_on");
        DB dbids = new DB(idsInfo);
        url = dbids.getConnectionString();
        assertEquals(url, "jdbc:informix-sqli://203.0.113.20:9090/stores_demo:INFORMIXSERVER=demo_on");
    }

}
