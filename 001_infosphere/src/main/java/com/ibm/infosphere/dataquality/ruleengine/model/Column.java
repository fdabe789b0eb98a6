/*
 * Represents a reference to a named column, the leaf that binds rule text to data through a name
 * and a datatype. It keeps the base isConstant, which returns false, so optimize never folds it.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A column.
 * 
 */
public class Column extends DataRuleExpression implements AbstractBindableElement {
	private static final long serialVersionUID = 0x1L;
	
	private String name;
	private Datatype dataType;
	
	public String getName( ) {
		return name;
	}
	
	public void setName( String name ) {
		this.name = name;
	}

	public Datatype getDataType( ) {
		return dataType;
	}
	
	public void setDataType( Datatype dataType ) {
		this.dataType = dataType;
	}
	
	@Override
	public List<Token> toTokens( ) {
		List<Token> tokens = new ArrayList<Token>( );
		
		// The column name itself becomes the token text, with the column role so it can be told
		// apart from other words.
		Token token = new Token( Token.TT_WORD, getName( ) );
		token.setRole( Token.ROLE_COLUMN );
		tokens.add( token );
		
		return tokens;
	}
}
