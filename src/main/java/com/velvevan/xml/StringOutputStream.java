/*
 * A formatted writer backed by an in-memory buffer; `toString` drains what has been written as a
 * string.
 */
package com.velvevan.xml;

public class StringOutputStream extends FormattedOutputStream {

	public StringOutputStream(java.io.ByteArrayOutputStream out) {
		super(out);
	}

	public static StringOutputStream createInstance() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		return new StringOutputStream(out);
	}

	public static StringOutputStream createInstance(String in_prolog, String in_doctype) {
		StringOutputStream xmlOut = createInstance();

		xmlOut.setDoctype(new XmlDoctype(in_prolog, in_doctype));
		
		return xmlOut;
	}
		
	/**
	 * Returns all output written since the previous call, then clears both the formatting state
	 * and the buffer, so a second immediate call yields an empty string.
	 */
	public String toString() {
		if (! (this.out instanceof java.io.ByteArrayOutputStream))
			throw new RuntimeException("out must be a ByteArrayOutputStream");
		
		java.io.ByteArrayOutputStream tmp = (java.io.ByteArrayOutputStream) this.out;
		try {
			tmp.flush();
		} catch (java.io.IOException ignore) {
		}
		String ret = tmp.toString();
		reset();
		tmp.reset();
		
		return ret;
	}
}
