package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Hides the passwords that a product response file holds once the product is installed.
 */
public class PasswordMasker {

	private static final String MASK = "********";

	private PasswordMasker() {
	}

	/**
	 * Replaces the value of every password entry of the response file with asterisks: each
	 * "name = value" line whose name contains PASSWORD in any case, such as
	 * "INST1.PASSWORD = secret" or "DAS_PASSWORD=secret". Empty values and all other lines stay as
	 * they are. An action that has no response file names none that exists, and nothing is done.
	 * 
	 * @param responseFile the response file, rewritten in place
	 * @throws IOException when the file cannot be read or written; its cause is the failure
	 */
	public static void maskPasswords(File responseFile) throws IOException {
		if (!responseFile.isFile()) {
			return;
		}
		try {
			List<String> lines = Files.readAllLines(responseFile.toPath(), Charset.defaultCharset());
			List<String> masked = new ArrayList<String>(lines.size());
			for (String line : lines) {
				int equals = line.indexOf('=');
				if (equals > 0 && line.substring(0, equals).toUpperCase().contains("PASSWORD")
						&& line.substring(equals + 1).trim().length() != 0) {
					line = line.substring(0, equals + 1) + MASK;
				}
				masked.add(line);
			}
			Files.write(responseFile.toPath(), masked, Charset.defaultCharset());
		} catch (IOException e) {
			throw new IOException("Cannot mask the passwords in " + responseFile, e);
		}
	}
}
