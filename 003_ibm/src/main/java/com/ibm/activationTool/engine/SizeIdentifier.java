/*
 * Checks a key file's byte length against an expected size parsed from an identifier string. The
 * map passed to identify supplies the identifier, the file name and a location that is either a
 * directory or an archive, which is extracted to a temporary directory first and removed
 * afterwards.
 */
package com.ibm.activationTool.engine;

import com.ibm.activationTool.util.FileHelper;
import com.ibm.activationTool.util.JarFileHandler;

import java.io.File;
import java.util.Map;

public class SizeIdentifier extends Identifier {
	private int _expectedSize;

	@Override
	protected void setExpectedValue(Object value) {
		_expectedSize = Integer.parseInt(value.toString());

	}

	@SuppressWarnings("unchecked")
	public boolean identify(Object comparedValue) {

		if (!(comparedValue instanceof Map))
			return false;

		Map<String, String> keyMap = (Map<String, String>) comparedValue;
		String value = keyMap.get("identifier");
		// Keeps the text after the first '=': "size=360" gives 360; with no '=' indexOf is -1 and
		// the whole string is kept.
		int index = value.indexOf("=");
		value = value.substring(index + 1, value.length());
		this.setExpectedValue(value);
		long realSize = 0;
		File keyFile = null;
		try {
			keyFile = getFile(keyMap.get("location"), keyMap.get("name"));
			// File.length returns 0 for a missing file, so the exists check after it decides the
			// result.
			realSize = keyFile.length();
			if(!keyFile.exists()){
				return false;
			}
		} finally {
			// Only a non-directory location was extracted, so only then is the extracted parent
			// directory deleted.
			File lFile = new File(keyMap.get("location"));
			//delete the files which were extracted from the jar
			if (!lFile.isDirectory()) {
				FileHelper.deleteDirectory(keyFile.getParentFile());
			}
		}
	
		// The int widens to long; expected 360 and a 360-byte file give true.
		return this._expectedSize == realSize;
	}

	public File getFile(String location, String name) {
		File lFile = new File(location);
		JarFileHandler handler = new JarFileHandler();
		if (lFile.isDirectory()) {
			return new File(lFile, name);
		}else{
			File temp=handler.extract(location);
			return new File(temp,name);
		}

	}
	
	public static void main(String[] args){
		Identifier identifier=Identifier.getIndetifier("size=360");
		System.out.println(identifier.identify(300));
		
	}
}
