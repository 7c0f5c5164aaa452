package com.velvevan.xml;

import java.io.OutputStream;

/**
 * Writes text, names and markup to a stream in one character encoding,
 * escaping what XML requires.
 */
public interface XmlEncoder {

	/**
	 * The escaped form of each character below #x80, indexed by its code:
	 * "&amp;", "&lt;" and "&gt;" for the markup characters, the character
	 * itself for the rest.
	 */
	public static final byte[][] ESCAPE_BYTES = escapes(false);

	/**
	 * As ESCAPE_BYTES, with the quote and the tab, newline and carriage
	 * return escaped too, so attribute values read back unchanged.
	 */
	public static final byte[][] ATTRIBUTE_ESCAPE_BYTES = escapes(true);

	public static final byte[] GREATER_THAN_BYTES = { (byte) '>' };
	public static final byte[] LESS_THAN_BYTES = { (byte) '<' };
	public static final byte[] START_CLOSE_TAG_BYTES = { (byte) '<', (byte) '/' };
	public static final byte[] END_EMPTY_TAG_BYTES = { (byte) '/', (byte) '>' };

	public String getEncoding();

	public void encode(String text, OutputStream out);

	public void encodeAttribute(String text, OutputStream out);

	public void encodeName(String name, OutputStream out);

	public void encodeGreaterThan(OutputStream out);

	public void encodeLessThan(OutputStream out);

	public void encodeStartCloseTag(OutputStream out);

	public void encodeEndEmptyTag(OutputStream out);

	/** Builds the escape tables. */
	private static byte[][] escapes(boolean attribute) {
		byte[][] table = new byte[0x80][];
		for (int ch = 0; ch < 0x80; ch++) {
			String s;
			switch (ch) {
			case '&': s = "&amp;"; break;
			case '<': s = "&lt;"; break;
			case '>': s = "&gt;"; break;
			case '"': s = attribute ? "&quot;" : "\""; break;
			case '\t': s = attribute ? "&#9;" : "\t"; break;
			case '\n': s = attribute ? "&#10;" : "\n"; break;
			case '\r': s = attribute ? "&#13;" : "\r"; break;
			default: s = String.valueOf((char) ch);
			}
			table[ch] = s.getBytes();
		}
		return table;
	}
}
