/*
 * Fixed flow for a panel's logic over detected copies, with subclasses filling in the steps.
 * initial() proceeds only when there are copies and every one passes checkCopyInfo. Otherwise it
 * applies default values (no copies) or chosen values (first failing copy), records, and returns
 * false. okToContinue records before validating and applies chosen values only when validation
 * passes.
 */
package com.ibm.infosphere.install.util.panel;

import java.util.Observable;

public abstract class ReusePanelCoreTemplate implements CorePanel {
	
	public boolean initial(){
		boolean result;
		
		initialize();
		Object[] copies = getCopies();
		if(copies.length == 0){
			setDefaultValues();
			recordResponseFile();
			return false;
		}
		
		initialCopyInfos();
		for(Object copy : copies){
			result = checkCopyInfo(copy);
			if(!result){
				setChosenValues();
				recordResponseFile();
				return false;
			}
		}
		return true;
	}
	
	public boolean okToContinue() {
		recordResponseFile();
		boolean result = validateNext();
		if(result){
			setChosenValues();
		}
		return result;
	}

	public boolean okToGoPrevious() {
		return true;
	}
	
	/**
	 * record response file
	 */
	public abstract void recordResponseFile();

	public void update(Observable o, Object arg) {
		System.out.println("Core panel be notified");
	}
	
	public abstract void initialize();
	
	public abstract void initialCopyInfos();
	
	public abstract void setDefaultValues();
	
	public abstract void setChosenValues();
	
	public abstract Object[] getCopies();
	
	public abstract boolean checkCopyInfo(Object copy);
	
	public abstract boolean validateNext();
}
