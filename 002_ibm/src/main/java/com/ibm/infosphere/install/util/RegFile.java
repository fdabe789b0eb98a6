package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A Windows registry file (.reg, as regedit imports it) made from a template: a header line, then
 * [key] lines each followed by its "name"="value" lines. Every occurrence of a key of the
 * replacement map in the template is replaced by its value; on the value lines the value is
 * written as a .reg string needs it, with \ and " escaped by \. The file is written in the
 * encoding of the template: UTF-16LE when it starts with that byte order mark, else UTF-8.
 */
public class RegFile {

	private final List<String> lines = new ArrayList<String>();

	private final Charset charset;

	/**
	 * The template as it is, with nothing replaced.
	 */
	public RegFile(InputStream template) throws IOException {
		this(template, Collections.<String, String> emptyMap());
	}

	public RegFile(InputStream template, Map<String, String> replacements) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n = template.read(buffer); n >= 0; n = template.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			template.close();
		}
		byte[] content = bytes.toByteArray();
		charset = content.length >= 2 && (content[0] & 0xff) == 0xff && (content[1] & 0xff) == 0xfe
				? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), charset));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (lines.isEmpty() && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			boolean keyLine = line.startsWith("[");
			for (Map.Entry<String, String> replacement : replacements.entrySet()) {
				String value = keyLine ? replacement.getValue()
						: replacement.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
				line = line.replace(replacement.getKey(), value);
			}
			lines.add(line);
		}
	}

	/**
	 * Writes the filled template: importing it adds its keys and values to the registry.
	 */
	public void exportToRegFile(File file) throws IOException {
		write(file, lines);
	}

	/**
	 * Writes the delete form of the template: its header and a [-key] line for each of its keys,
	 * so importing it removes those keys with their values and subkeys.
	 */
	public void exportDeleteAllRegFile(File file) throws IOException {
		List<String> delete = new ArrayList<String>();
		if (!lines.isEmpty()) {
			delete.add(lines.get(0));
		}
		for (String line : lines) {
			if (line.startsWith("[") && !line.startsWith("[-")) {
				delete.add("");
				delete.add("[-" + line.substring(1));
			}
		}
		write(file, delete);
	}

	private void write(File file, List<String> content) throws IOException {
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
		try {
			if (charset == StandardCharsets.UTF_16LE) {
				out.write('\uFEFF');
			}
			for (String line : content) {
				out.write(line);
				out.write("\r\n");
			}
		} finally {
			out.close();
		}
	}
}
