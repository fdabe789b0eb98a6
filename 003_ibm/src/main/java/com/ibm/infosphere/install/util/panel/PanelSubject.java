/*
 * Base installer panel that splits work between a CorePanel holding the logic and a SwingPanel
 * holding the view, both of which must be set before setupUI. setupUI runs the subclass's
 * initial() once, asks the core whether to proceed, builds the view on first use and registers
 * both as observers. Moving forward asks the core and, when allowed, stores values from @RecordAs
 * methods as installer variables and registers their keys per title with a service. Messages go to
 * the log in silent mode and to dialogs otherwise.
 */
package com.ibm.infosphere.install.util.panel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.CommonLogger.LogLevel;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JOptionPane;

public abstract class PanelSubject extends CustomCodePanel {
	
	protected CorePanel core;
	protected SwingPanel panel;
	
	/**
	 * Observable's setChanged and clearChanged are protected, so this inner subclass exposes them
	 * for the forwarding methods below.
	 */
	private ObservableHelper observableHelper = new ObservableHelper();
	private boolean init = false;
	/**
	 * Ensures the subclass initial() runs only on the first setupUI call.
	 */
	private boolean subjectPanelInitialization = false;
	
	private class ObservableHelper extends Observable{
		public void clearAllChanged(){
			clearChanged();
		}
		public void change(){
			setChanged();
		}
	}
	
	public boolean isSilent(){
		// A missing variable gives false, since equalsIgnoreCase(null) is false.
		if("silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))){
			return true;
		}else{
			return false;
		}
	}

	public void addObserver(Observer o) {
		observableHelper.addObserver(o);
	}

	public void clearChanged() {
		observableHelper.clearAllChanged();
	}

	public int countObservers() {
		return observableHelper.countObservers();
	}

	public void deleteObserver(Observer o) {
		observableHelper.deleteObserver(o);
	}

	public void deleteObservers() {
		observableHelper.deleteObservers();
	}

	public boolean hasChanged() {
		return observableHelper.hasChanged();
	}

	public void notifyObservers() {
		observableHelper.notifyObservers();
	}

	public void notifyObservers(Object arg) {
		observableHelper.notifyObservers(arg);
	}

	public void setChanged() {
		observableHelper.change();
	}
	
	public void setCorePanel(CorePanel core){
		this.core = core;
	}
	
	public void setSwingPanel(SwingPanel panel){
		this.panel = panel;
	}
	
	protected abstract void initial();

	@Override
	public boolean setupUI(CustomCodePanelProxy arg0) {
		setCustomCodePanelProxy(arg0);
		
		if(!subjectPanelInitialization){
			initial();
			subjectPanelInitialization = true;
		}
		
		init = core.initial();
		// When the core declines, the @RecordAs values are still recorded before setupUI reports
		// false.
		if(!init){
			recordResponseFile();
			return false;
		}
		// The view is sized, initialized with the installer frame and added only once, and later
		// calls reuse it.
		if(!panel.initialized){
			panel.setSize(this.getSize());
			panel.setBackground(getBackground());
			panel.setForeground(getForeground());
			panel.initial(((GUIAccess)customCodePanelProxy.getService(GUIAccess.class)).getFrame());
			this.add(panel);
		}
		
		// Observable.addObserver ignores an observer that is already registered, so repeated
		// setupUI calls do not duplicate notifications.
		addObserver((Observer)core);
		addObserver(panel);
		return init;
	}
	
	@Override
	public boolean okToContinue(){
		// panel.exiting() runs even when the core then refuses.
		panel.exiting();
		if(core.okToContinue()){
			recordResponseFile();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean okToGoPrevious() {
		return core.okToGoPrevious();
	}

	public void displayMessage(CommonLogger.LogLevel level, String title, String key, Object[] args){
		if(isSilent()){
			CommonLogger.log(level, Messages.getFormatted(key, args));
		}else{
			panel.showDialog(level, title, Messages.getFormatted(key, args));
		}
	}
	
	public int displayConfirmMessage(CommonLogger.LogLevel level, String title, String key, Object[] args){
		if(isSilent()){
			CommonLogger.log(level, Messages.getFormatted(key, args));
			// Silent mode logs the text and answers OK, so callers carry on as if the user had
			// confirmed.
			return JOptionPane.OK_OPTION;
		}else{
			return panel.showConfirmDialog(level, title, Messages.getFormatted(key, args));
		}
	}
	
	private void recordResponseFile(){
		// Only methods declared on the concrete subclass are scanned. Each annotated method must
		// take no arguments and return a String; otherwise the call fails, the error is logged and
		// that method is skipped.
		Method[] ms = getClass().getDeclaredMethods();
		Map<String, List<String>> vars = new HashMap<String, List<String>>();
		for(Method m : ms){
			if(m.getAnnotation(RecordAs.class) != null){
				try {
					VariableManagerProxy.getInstance().setVar(m.getAnnotation(RecordAs.class).key(), (String)m.invoke(this));
					// Keys are grouped by the annotation's title, so two methods titled T with
					// keys K1 and K2 give T → [K1, K2].
					if(vars.get(m.getAnnotation(RecordAs.class).title()) == null){
						vars.put(m.getAnnotation(RecordAs.class).title(), new ArrayList<String>());
					}
					vars.get(m.getAnnotation(RecordAs.class).title()).add(m.getAnnotation(RecordAs.class).key());
				} catch (Exception e) {
					CommonLogger.log(LogLevel.ERROR, "Got errors when recording response file:", e);
				}
			}
		}
		
		try {
			Set<Entry<String, List<String>>> entries = vars.entrySet();
			for(Entry<String, List<String>> entry : entries){
				// Makes one registerDecoration call per title, passing its keys as an array; a
				// failure ends the loop for the remaining titles.
				ServiceProxy.getInstance().invoke("registerDecoration", entry.getValue().toArray(new String[0]), entry.getKey());
			}
		} catch (ServiceException e) {
			CommonLogger.log(LogLevel.ERROR, "Got errors when recording response file:", e);
		}
	}
	
	public void hidNextButton(){
		GUIAccess gUIAccess = ((GUIAccess)customCodePanelProxy.getService(GUIAccess.class));
		gUIAccess.setNextButtonVisible(false);
	}
	
	public void goNext(){
		GUIAccess gUIAccess = ((GUIAccess)customCodePanelProxy.getService(GUIAccess.class));
		gUIAccess.goNext();
	}
}
