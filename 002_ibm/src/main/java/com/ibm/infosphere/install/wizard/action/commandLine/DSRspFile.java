package com.ibm.infosphere.install.wizard.action.commandLine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DSRspFile extends RspFile {
	private Map<String, String> _info = null;

	@Override
	protected void addressTag(String name, String value) {
		
	}

	/**
	 * Values read from the response file, such as the eclipse, shared and
	 * install locations and the profile id.
	 * return The map keyed by value name, or null if parsing failed.
	 * 
	 */
	public Map<String, String> getRspInfo() {
		return _info;
	}

	public DSRspFile(File rspFile) {
		
		setRspFile(rspFile);
		// Each entry maps a result key to {XPath expression, attribute to read}, e.g.
		// installLocation is the installLocation attribute of the node found by "//profile".
		Map<String, String[]> works = new HashMap<String,String[]>();
		String[] sharedLocation ={"//preference[@name='com.ibm.cic.common.core.preferences.eclipseCache']","value"};
		works.put("sharedLocation", sharedLocation);
		String[] eclipseLocation = {"//data[@key='eclipseLocation']","value"};
		works.put("eclipseLocation", eclipseLocation);
		String[] repositoryLocation = {"//repository","location"};
		works.put("repositoryLocation", repositoryLocation);
		String[] profileID = {"//profile","id"};
		works.put("profileID", profileID);
		String[] installLocation = {"//profile","installLocation"};
		works.put("installLocation", installLocation);
		try {
			_info = parseXML(works);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		DSRspFile rsp = new DSRspFile(new File("d:\\responsefile.xml"));
		Map<String,String>map = rsp.getRspInfo();
		System.out.println(map.size());
	}

}
