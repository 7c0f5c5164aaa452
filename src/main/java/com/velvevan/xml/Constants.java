package com.velvevan.xml;

/**
 * Values shared by the output streams and the validators.
 */
public interface Constants {

	/** A single line feed, the newline written when no other is set. */
	public static final byte[] LF_NEWLINE = { (byte) '\n' };
}
