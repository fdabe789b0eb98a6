/*
 * Contract for a panel's logic: observer updates, a setup check, and the forward and back
 * navigation checks.
 */
package com.ibm.infosphere.install.util.panel;

import java.util.Observable;

public interface CorePanel {
	
	public abstract void update(Observable o, Object arg);
	
	public abstract boolean initial();
	
	public abstract boolean okToContinue();
	
	public abstract boolean okToGoPrevious();
	
}
