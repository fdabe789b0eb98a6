/*
 * Serves as the base for every node of a parsed data rule expression tree, holding the parent
 * link, an optional display name and a result-caching flag. Subclasses that have children override
 * searchOperandsOfType, replace, isConstant and optimize to recurse; this class supplies the leaf
 * behaviour and the constant folding. equals, hashCode and toString are all derived from toTokens,
 * so nodes are compared by their token form rather than by their fields.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParser;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Something that can be find somewhere in a data rule definition.
 * 
 */
public abstract class DataRuleExpression implements Serializable, Cloneable {
	private static final long serialVersionUID = 0x1L;
	
	private String displayName = null;
	private boolean cacheResult = false;
	
	/**
	 * Set by the owning node's setOperands, setParameters or replace; null for a root.
	 */
	private DataRuleExpression parent;
	
	public DataRuleExpression getParent( ) {
		return parent;
	}
	
	public void setParent( DataRuleExpression parent ) {
		this.parent = parent;
	}
	
	public String getDisplayName( ) {
		return displayName;
	}
	
	public void setDisplayName( String displayName ) {
		this.displayName = displayName;
	}
	
	public boolean isResultCached( ) {
		return cacheResult;
	}
	
	public void setCacheResult( boolean cacheResult ) {
		this.cacheResult = cacheResult;
	}
	
	/**
	 * Leaf version: returns a list holding this node only if it is an instance of the searched
	 * type; subclasses append their children's matches to this list.
	 */
	public List< DataRuleExpression > searchOperandsOfType( Class<?> searchedType ) {
		List< DataRuleExpression > list = new ArrayList< DataRuleExpression >( );
		if ( searchedType.isInstance( this ) ) {
			list.add( this );
		}
		return list;
	}
	
	/**
	 * Matches by identity and returns the replacement when this node is the target, otherwise
	 * this; callers store the result back into their child slot.
	 */
	public DataRuleExpression replace( DataRuleExpression originalOperand, DataRuleExpression newOperand ) {
		if ( this == originalOperand ) {
			return newOperand;
		}
		
		return this;
	}
	
	public abstract List< Token > toTokens( );
	
	public boolean isConstant( ) {
		return false;
	}
	
	public DataRuleExpression optimize( DataQualityRuleEngine ruleEngine ) {
		if ( isConstant( ) ) {
			// Evaluated once with an empty values map; the Java type of the result picks the
			// constant node that replaces this subtree.
			Object value = ruleEngine.evaluate( this, new HashMap< String, Object >( ) );
			Constant< ? > constant = null;
			
			if ( value == null ) {
				constant = new NullValue( );
			} else if ( value instanceof String ) {
				constant = new StringConstant( ( String ) value );
			} else if ( value instanceof BigDecimal ) {
				constant = new NumericConstant( ( BigDecimal ) value );
			} else if ( value instanceof Number ) {
				constant = new NumericConstant( new BigDecimal( value.toString( ) ) );
			} else if ( value instanceof Date ) {
				constant = new DateConstant( ( Date ) value );
			} else if ( value instanceof Time ) {
				constant = new TimeConstant( ( Time ) value );
			} else if ( value instanceof Timestamp ) {
				constant = new TimeStampConstant( ( Timestamp ) value );
			} else if ( value instanceof Boolean ) {
				constant = new BooleanConstant( ( Boolean ) value );
			} else {
				// A result of any type not listed above leaves the subtree unfolded.
				return this;
			}
			
			// The new constant takes this node's parent and display name so the caller can put it
			// into the same slot.
			constant.setParent( getParent( ) );
			constant.setDisplayName( getDisplayName( ) );
			
			return constant;
		}
		
		return this;
	}
	
	/**
	 * Check if the DataRuleExpression object is equal to the other.
	 * 
	 */
	@Override
	public boolean equals( Object obj ) {
		// The classes must match exactly, so an instance of a subclass never equals an instance of
		// its superclass.
		if ( obj == null || !obj.getClass( ).equals( this.getClass( ) ) ) {
			return false;
		}
		
		List< Token > tokens1 = this.toTokens( );
		List< Token > tokens2 = ( ( DataRuleExpression ) obj ).toTokens( );
		
		if ( tokens1.size( ) != tokens2.size( ) ) {
			return false;
		}
		
		for ( int i = 0; i < tokens1.size( ); i++ ) {
			Token token1 = tokens1.get( i );
			Token token2 = tokens2.get( i );
			// Operator nodes add parentheses depending on their parent, so the result also
			// reflects where each node sits in its tree.
			if ( !token1.isEquivalentTo( token2 ) ) {
				return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Calculate hash code of the DataRuleExpression object.
	 * 
	 */
	@Override
	public int hashCode( ) {
		// Hashes the untokenized text produced by toString.
		return toString( ).hashCode( );
	}
	
	@Override
	public String toString( ) {
		return new DataRuleParser( ).untokenize( this.toTokens( ) );
	}
}
