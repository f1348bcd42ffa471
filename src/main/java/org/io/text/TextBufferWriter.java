/*
 * Collects every character written or appended into one in-memory StringBuilder, and toString
 * returns the text gathered so far. close and flush do nothing, so the text can still be read and
 * extended after the writer is closed.
 */
package org.io.text;

import java.io.Serializable;
import java.io.Writer;

/**
 * 
 * A Writer to capture the text written to the Writer
 * 
 * 
 */
public class TextBufferWriter extends Writer implements Serializable {
	private final StringBuilder buffer;

	public TextBufferWriter() {
		buffer = new StringBuilder();
	}

	public TextBufferWriter(int size) {
		buffer = new StringBuilder(size);
	}

	@Override
	public Writer append(char c) {
		buffer.append(c);
		return this;
	}

	@Override
	public Writer append(CharSequence c) {
		buffer.append(c);
		return this;
	}

	@Override
	public Writer append(CharSequence c, int start, int end) {
		buffer.append(c, start, end);
		return this;
	}

	@Override
	public void close() {

	}

	@Override
	public void flush() {

	}

	@Override
	public void write(String str) {
		// A null string or array is skipped, whereas the append methods pass null on to
		// StringBuilder, which adds the text "null".
		if(str != null)
			buffer.append(str);
	}

	@Override
	public void write(char cbuf[], int off, int len) {
		if(cbuf != null)
			buffer.append(cbuf, off, len);
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
