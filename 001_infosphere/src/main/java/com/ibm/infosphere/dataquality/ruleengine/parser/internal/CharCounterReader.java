package com.ibm.infosphere.dataquality.ruleengine.parser.internal;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that counts the characters read through it, so that the tokenizer can tell the position of each token in the expression.
 */
public class CharCounterReader extends Reader {

	private final Reader reader;
	private int currentPosition = 0;

	public CharCounterReader(Reader reader) {
		this.reader = reader;
	}

	/**
	 * @return the number of characters read so far
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int nbRead = reader.read(cbuf, off, len);
		if (nbRead > 0) {
			currentPosition += nbRead;
		}
		return nbRead;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
