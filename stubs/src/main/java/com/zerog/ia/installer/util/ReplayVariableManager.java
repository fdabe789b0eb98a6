/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer.util): records the
 * response file. e() is the host's instance, setOutputFile names the file and b() writes the
 * registered variables with their current values, one "# title" group each. add is the
 * stand-in's own, used by ReplayVariableService.register.
 */
package com.zerog.ia.installer.util;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplayVariableManager {

	private static final ReplayVariableManager instance = new ReplayVariableManager();

	private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

	private String outputFile;

	public static ReplayVariableManager e() {
		return instance;
	}

	public void setOutputFile(String file) {
		outputFile = file;
	}

	public synchronized void add(String[] variables, String title) {
		if (!groups.containsKey(title)) {
			groups.put(title, new ArrayList<String>());
		}
		for (String v : variables) {
			String n = v.replaceAll("^\\$|\\$$", "");
			if (!groups.get(title).contains(n)) {
				groups.get(title).add(n);
			}
		}
	}

	public synchronized void b() throws IOException {
		InstallerProxy values = new InstallerProxy();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
		try {
			for (Map.Entry<String, List<String>> group : groups.entrySet()) {
				out.println("# " + group.getKey());
				for (String n : group.getValue()) {
					out.println(n + "=" + values.substitute("$" + n + "$").replace("\\", "\\\\"));
				}
				out.println();
			}
		} finally {
			out.close();
		}
	}
}
