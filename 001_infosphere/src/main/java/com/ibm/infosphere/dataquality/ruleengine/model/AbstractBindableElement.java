package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype;

import java.io.Serializable;

/**
 * An abstract bindable element.
 * 
 */
public interface AbstractBindableElement extends Serializable {
	/**
	 * Returns the name of the bindable element.
	 * 
	 * @return The name of the bindable element.
	 */
	public String getName( );
	
	/**
	 * Sets the name of the bindable element.
	 * 
	 * @param name The name of the bindable element.
	 */
	public void setName( String name );
	
	/**
	 * Returns the datatype of the bindable element.
	 * 
	 * @return The datatype of the bindable element.
	 */
	public Datatype getDataType( );
	
	/**
	 * Sets the datatype of the bindable element.
	 * 
	 * @param datatype The datatype of the bindable element.
	 */
	public void setDataType( Datatype datatype );
}
