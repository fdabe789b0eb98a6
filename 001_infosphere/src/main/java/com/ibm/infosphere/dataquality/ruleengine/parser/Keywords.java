package com.ibm.infosphere.dataquality.ruleengine.parser;

/**
 * Class for DBMS keywords (tokens), each associated with a DBMS.
 */
public class Keywords{
    
	private String keyWord_;
    private int dbms_;
    
    /**
     * These are the DBMS codes passed as dbms to the constructor. The constructor does not check
     * the value against them.
     */
    public static final int ORACLE = 1;
    public static final int DB2 = 2;
    public static final int SQLSERVER = 3;
    public static final int ANSI = 4;
    public static final int MULTIPLE = 99;
    
    /**
     * @param keyword the keyword
     * @param dbms the DBMS the keyword belongs to
     */
    public Keywords( String keyword, int dbms ) {
        this.keyWord_ = keyword;
        this.dbms_ = dbms;
    }

    /**
     * @return the dbms
     */
    public int getDbms() {
        return dbms_;
    }
    
    /**
     * @return the keyWord
     */
    public String getKeyWord() {
        return keyWord_;
    }
    
}
