package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.List;

/**
 * A column of a reference table, written table.column in a data rule.
 * 
 */
public class ReferenceColumn extends Column {
	private static final long serialVersionUID = 0x1L;
	
	private String tableName;
	
	public String getTableName( ) {
		return tableName;
	}
	
	public void setTableName( String tableName ) {
		this.tableName = tableName;
	}
	
	/**
	 * Rendered as table.column when the table name is known, so that the parser reads it back as a reference column.
	 */
	@Override
	public List<Token> toTokens( ) {
		List<Token> tokens = super.toTokens( );
		if ( tableName != null ) {
			tokens.get( 0 ).setStringValue( tableName + "." + getName( ) );
		}
		return tokens;
	}
}
