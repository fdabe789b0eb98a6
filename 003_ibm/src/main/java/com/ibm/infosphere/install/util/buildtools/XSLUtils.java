/*
 * Tests whether an item occurs in a delimited list, comma by default, and returns Boolean objects.
 * contains needs an exact token match after both sides are trimmed. match lowercases each token,
 * looks for the item as a substring, and first replaces any item whose trimmed text starts with
 * "nt" by "windows".
 */
package com.ibm.infosphere.install.util.buildtools;

import java.util.StringTokenizer;

public class XSLUtils {

	public static Boolean contains(String list, String item, String delimiter){
		StringTokenizer strTk = new StringTokenizer(list, delimiter);
		while(strTk.hasMoreTokens()){
			String tk = strTk.nextToken().trim();
			if(tk.equals(item.trim())){
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static Boolean contains(String list, String item){
		return contains(list, item, ",");
	}

	public static Boolean match(String list, String item, String delimiter) {
		if(item.trim().matches("nt.*")){
			item = "windows";
		}
		StringTokenizer strTK = new StringTokenizer(list, delimiter);
		while(strTK.hasMoreTokens()){
			String tk = strTK.nextToken().toLowerCase().trim();
			if(tk.indexOf(item) != -1){
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	public static Boolean match(String list, String item){
		return match(list, item, ",");
	}
}
