package com.ibm.infosphere.classification.stan;

import com.ibm.iis.dq.stan.api.EngineType;
import com.ibm.iis.dq.stan.api.RuleSetHandle;
import com.ibm.iis.dq.stan.api.StanException;
import com.ibm.iis.dq.stan.api.StandardizationServiceFactory;
import com.ibm.iis.dq.stan.api.impl.StandardizationServiceJava;
import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifier that is based on checking the pattern produced for the value by STAN.
 */
public abstract class PatternClassifier implements ValueBasedClassifier {
	
	/**
	 * Created by the first classifier constructed (or first used, after deserialization) and shared by every instance of every subclass.
	 */
	private static StandardizationServiceJava service = null;
	private RuleSetHandle handle = null;
	
	
	/**
	 * Compiled built-in patterns for fast checking at value match time. 
	 */
	protected List<Pattern> compiledPatterns = null;

	public PatternClassifier() {
		try{
			if(service == null){
				service = (StandardizationServiceJava)StandardizationServiceFactory.createService(EngineType.JAVA_ENGINE);
			}	
			handle = service.getCatalog().getRuleSet(getRuleSetName());
		}
		catch(StanException e){
			// On a lookup failure the handle stays null and construction continues; the patterns
			// are still compiled.
			e.printStackTrace();
		}
		// Calls the subclass's getDomainPatterns() before the subclass constructor body runs, so
		// that method may rely only on static fields.
		setDomainPatterns();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.classification.ValueBasedClassifier#matchValue(java.lang.Object)
	 */
	@Override
	public boolean matchValue(Object value) {
		if(compiledPatterns == null || value == null){
			return false;
		}
		String valueStr = value.toString().trim();
		if(valueStr.length() == 0)
			return false;
		// A cheap regex check runs first, so values that cannot belong to the class skip the rule
		// set call.
		if(!matchFilter(valueStr))
			return false;
		try {
			if(service == null) // a classifier deserialized in a fresh JVM (e.g. a Spark executor)
				service = (StandardizationServiceJava)StandardizationServiceFactory.createService(EngineType.JAVA_ENGINE);
			if(handle == null)
				handle = service.getCatalog().getRuleSet(getRuleSetName());
			String valuePattern = service.classify(handle, valueStr);
			for(Pattern compiledPattern : compiledPatterns){
				Matcher match = compiledPattern.matcher(valuePattern);
				// matches() requires the whole classified pattern to match, not just a substring.
				if(match.matches())
					return true;
			}
			return false;
		} catch (StanException e) {
			return false;
		}
	}
	
	// compiled the domain pattern contained in the list to improve the classifier run time performance
	private void setDomainPatterns() {	 
		List<String> patterns = getDomainPatterns();
		compiledPatterns = new ArrayList<Pattern>(patterns.size());
    	for (String pattern : patterns) // the engine writes one class per token with no separator, so "F F" reads "FF"
    		compiledPatterns.add(Pattern.compile(pattern.replace(" ", "")));
    }
	/**
	 * Check to see if the value matches the filter regex for this data class.  
	 * @param value the value to check.
	 * @return a boolean indicating if a match occurred or not. 
	 */
 	protected boolean matchFilter(String value){
		return true;
	}
 	
	/**
	 * Get the name of the specific rule set. 
	 */	
	protected abstract String getRuleSetName();
	/**
	 *Get the list of built-in patterns for this data class.
	 */
	protected abstract List<String> getDomainPatterns();

}
