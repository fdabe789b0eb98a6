package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;
import com.ibm.infosphere.classification.utils.StreetMapper;

public class StreetClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean matchValue(Object value) {
		String columnValue = value != null ? value.toString() : null;
		return analyzeValue(columnValue);
	}

	private boolean analyzeValue(String value) {
	
		// Null passes through here. hasValidLength must stay the first check because it is the
		// only one that handles null.
		value = value != null ? value.trim():null;
			
		//the whole string should be of reasonable length for a valid street address
		if(!hasValidLength(value))
			return false;
		
		if(!hasValidCharacters(value))
			return false;
		
		//Different formats for address: P.O Box number, rural address, Geographic directions, Normal street address, unit designators
		if(isPOBox(value) || isRuralAddress(value) || hasGeographicalDirections(value) || hasValidStreetSuffix(value) || hasUnitDesignators(value) )
		{ return true;
		}
		return false;
		
	}	
	
	/**
	 * Length is counted after trimming, from 8 to 50 characters inclusive.
	 */
	private boolean hasValidLength(String value)
	{
		// should be between 8 and 50 and should not be null
		if((value!=null)&&((value.length() > 7)&&(value.length() <= 50)))
			return true;
		
		return false;
	}
	
	private boolean hasValidCharacters(String value)
	{
		/*
		 * should have atleast one alphabet and one numeric character */
		String regEx = "(?i:^(?=.*[a-zA-Z])(?=.*[\\d]).*$)";
		return value.matches(regEx);
	}

	/*
	 * Determines whether or not the PO Box is given. 
	 * String begins with P or p, optionally followed by "ost" or a dot, then any number of whitespace characters and an O,
	 * an optional office and box part, and a number.
	 * */
	private boolean isPOBox(String value)
	{
		// matches() requires the whole value to be a PO box, such as "P.O. Box 123" or "po box
		// 12".
		String regEx= 	"(?i:(p(ost|\\.)?\\s*o\\.?(ff(ice|\\.)?)?)"+
						"\\s*(b(ox|in|\\.)?)?\\s*\\d+)";		
		return value.matches(regEx);	
	}
	
	/*
	 * Determines whether or not the format of the value is that of a rural address
	 * Example format: "R 1, Box 32" 
	 * It takes optional whitespace after the comma
	 **/
	private boolean isRuralAddress(String value)
	{
		// The value must start with a single letter or dot, then a space and digits, as in "R 1,
		// Box 32".
		String regEx= 	"(?i:[a-zA-Z\\.]\\s\\d+,?\\s*box\\s*\\d+$)";
		return value.matches(regEx);
	}
	
	/*
	 * Determines whether a geographical direction follows the leading number
	 * Example format: 1500 W. DEVON AVE.
	 **/
	private boolean hasGeographicalDirections(String value)
	{
		String regEx="(?i:^\\d+\\s*(E|E.|EAST|W|W.|WEST|N|N.|NORTH|S|S.|SOUTH|NORTHEAST|NE|SOUTHEAST|NORTHWEST|NW|SOUTHWEST|SW)\\s+.*$)";
		return value.matches(regEx);
	}
	
	/*
	 * Determine if the string provided has a known street suffix 
	 * Case 1: suffix as last word, e.g. 5133 W Edward Lane
	 * Case 2: suffix followed or preceded by a geographical word, e.g. 5133 Edward Ln West
	*/
	private boolean hasValidStreetSuffix(String value)
	{
		// Without a space, lastIndexOf returns -1 and the whole value is taken as the last word.
		String lastWord=value.substring(value.lastIndexOf(" ")+1);
		
		/* Case1*/
		if (!StreetMapper.INSTANCE.checkIfValidSuffix(lastWord.toLowerCase()))
		{
			/*Case2*/ /*assuming there is only one street suffix*/
			String[] strs = value.split("\\s+");
			Boolean found =  false;
			
			// Starts at 1 and stops before the last word so both neighbours exist. For example,
			// "Ln" in "5133 Edward Ln West" is followed by "West".
			for(int i=1;i<strs.length-1;i++)
			{
				if(StreetMapper.INSTANCE.checkIfValidSuffix(strs[i].toLowerCase())
						&&(StreetMapper.INSTANCE.checkIfValidGeography(strs[i+1].toLowerCase().trim()) || StreetMapper.INSTANCE.checkIfValidGeography(strs[i-1].toLowerCase().trim()))){
					found=true;
					break;
				}
			}
			
			return found;
		}
		
		return true;
	}
	
	/*
	 * Determine if the string provided has a unit designator followed by a number
	 * 
	*/
	private boolean hasUnitDesignators(String value)
	{
		/*assuming there is only one unit designator*/
		String[] strs = value.split("\\s+");
		Boolean found =  false;
		
		for(int i=0;i<strs.length-1;i++)
		{
			// The next word must be digits only, so "Apt 12" matches but "Apt 12B" does not.
			if(StreetMapper.INSTANCE.checkIfValidUnitDesignator(strs[i].toLowerCase())&&(strs[i+1].matches("^\\d+"))){
				found=true;
				break;
			}
		}
		
		return found;
		
	}
}
