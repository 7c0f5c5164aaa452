/*
 * Abstract base for XML writers: subclasses supply raw text output, element writing and tag
 * primitives, and this class layers typed write overloads, "required" variants, prolog output and
 * encoder selection on top. Most typed overloads turn the value into a string and pass it to
 * abstract write(tag, text), so that subclass method decides escaping and layout. printXmlProlog
 * writes the declaration and doctype at most once per stream until reset. The encoder defaults to
 * a static instance built in the static initializer from a configured class name, falling back to
 * UTF-8.
 */
package com.velvevan.xml;

import com.velvevan.util.DateUtilities;
import com.velvevan.util.HexBinary;

import java.util.Date;
import java.util.List;

public abstract class XmlOutputStream implements Constants {

	/**
	 * Set by printXmlProlog and cleared only by reset, which lets one stream write a second
	 * document with its own prolog.
	 */
	protected boolean _prolog_was_output = false;
	/**
	 * -1 omits the standalone attribute, 0 writes "no" and 1 writes "yes".
	 */
	protected int _standalone = -1;
	protected boolean _embed_files = true;
	protected boolean _enable_prolog =
		Config.getInstance().getDefaultEnableProlog();

	public void reset() {
		_prolog_was_output = false;
	}

	public abstract void close();

	public abstract void flush();

	public static void setEnableXmlPrologDefault(boolean enable) {
		Config.getInstance().setDefaultEnableProlog(enable);
	}

	public void setEnableXmlProlog(boolean enable) {
		_enable_prolog = enable;
	}

	protected static XmlEncoder _default_encoder = null;
	/**
	 * Copied from the static default when the stream is constructed, so a later setDefaultEncoder
	 * call does not change existing streams.
	 */
	protected XmlEncoder _encoder = _default_encoder;

	protected XmlDoctype _doctype = null;

	public XmlDoctype getDoctype() {
		return _doctype;
	}

	public void setDoctype(XmlDoctype doctype) {
		_doctype = doctype;
	}

	public abstract void write(String text);

	public abstract void writeln(String text);

	public abstract void write(String tag, String text);

	/**
	 * With required false nothing is written; the value itself is passed on unchecked.
	 */
	public void write(String tag, String text, boolean required) {
		if (required) {
			write(tag, text);
		}
	}

	public void write(String tag, int value, boolean required) {
		if (required) {
			write(tag, value);
		}
	}

	public void write(String tag, long value, boolean required) {
		if (required) {
			write(tag, value);
		}
	}

	public void write(String tag, float value, boolean required) {
		if (required) {
			write(tag, value);
		}
	}

	public void write(String tag, double value, boolean required) {
		if (required) {
			write(tag, value);
		}
	}

	public void write(String tag, boolean value, boolean required) {
		if (required) {
			write(tag, value);
		}
	}

	/**
	 * A null wrapper writes nothing, unlike the primitive overloads, which always write.
	 */
	public void write(String tag, Boolean value) {
		if (value == null) {
			return;
		}

		write(tag, value.toString());
	}

	public void write(String tag, int num) {
		try {
			write(tag, String.valueOf(num));
		}
		catch (NumberFormatException e) {
		}
	}

	public void write(String tag, Number num) {
		if (num == null) {
			return;
		}
		write (tag, num.toString());
	}

	public void write(String tag, long num) {
		try {
			write(tag, String.valueOf(num));
		}
		catch (NumberFormatException e) {
		}
	}

	public void write(String tag, float num) {
		try {
			write(tag, String.valueOf(num));
		}
		catch (NumberFormatException e) {
		}
	}

	public void write(String tag, double num) {
		try {
			write(tag, String.valueOf(num));
		}
		catch (NumberFormatException e) {
		}
	}

	public void write(String tag, boolean bool) {
		String value;
		if (bool) {
			value = "true";
		}
		else {
			value = "false";
		}
		write(tag, value);
	}

	public void write(String tag, Date date) {
		if (date == null) {
			return;
		}
		String date_as_string = DateUtilities.getFormattedDate(date);
		write(tag, date_as_string);
	}

	/**
	 * Both the EPOCH constant (compared by identity) and any Date at zero milliseconds are written
	 * as "-1", so new Date(0) becomes "-1"; the one-argument overload formats such dates normally.
	 */
	public void write(String tag, Date date, String format) {
		if (date == null) {
			return;
		}

		String date_as_string = null;

		if (date == DateUtilities.EPOCH) {
			date_as_string = "-1";
		}
		else if (date.getTime() == 0) {
			date_as_string = "-1";
		}
		else {
			date_as_string = DateUtilities.getFormattedDate(date, format);
		}

		write(tag, date_as_string);
	}

	public abstract void write(String tag, XmlObject object);

	public abstract void write(String tag, List list);

	public abstract void write(String tag, byte buf[], int len);

    /**
     * The hex bytes become a String with the platform default charset; a null buffer or null
     * encoding result writes nothing.
     */
    public void writeBinhex(String tag, byte buf[]) {
        if (buf == null) {
            return;
        }
		byte hex_string[] = HexBinary.encode(buf);
		if (hex_string != null) {
		    write(tag, new String(hex_string));
	    }
    }

	public void write(String tag, XmlObject object, boolean required) {
		if (required) {
			write(tag, object);
		}
	}

	public abstract void writePath(String tag, String path);

	/**
	 * Each element is cast to String and written as its own tag; a null list writes nothing.
	 */
	public void writePathList(String tag, List list) {
		if (list == null) {
			return;
		}

		int count = list.size();
		for (int i = 0; i < count; i++) {
			writePath(tag, (String)list.get(i));
		}
	}

	public void writeEmptyTag(String tag) {
		writeStartTag(tag,true);
	}

	/**
	 * With empty false nothing at all is written, not even a start tag.
	 */
	public void writeEmptyTag(String tag, boolean empty) {
		if (empty) {
			writeStartTag(tag, true);
		}
	}

	public void writeStartTag(String tag) {
		writeStartTag (tag, false);
	}

	public abstract void writeStartTag(String tag, boolean is_empty);


	public void writeStartTag(String tag, XmlAttributeList alist) {
		writeStartTag (tag, alist, false);
	}

	public abstract void writeStartTag(String tag,
	                                   XmlAttributeList alist,
	                                   boolean is_empty);

	public abstract void writeEndTag(String tag);

	public void incrementIndent() {
	}

	public void decrementIndent() {
	}

	/**
	 * Returns early when disabled or already printed. With encoding "UTF-8" and standalone 1 the
	 * line is <?xml version="1.0" encoding="UTF-8" standalone="yes"?>. A null or empty encoding
	 * drops that attribute, and the doctype text, if any, follows the declaration.
	 */
	public void printXmlProlog() {
		if (!_enable_prolog) {
			return;
		}
		if (_prolog_was_output) {
			return;
		}
		_prolog_was_output = true;

		String encoding = getEncoding();

		if (_standalone == -1) {
			if (encoding != null && encoding.length() > 0) {
				writeln("<?xml version=\"" +
				                getVersion() + "\" encoding=\"" +
				                encoding + "\"?>");
			}
			else {
				writeln("<?xml version=\"" + getVersion() + "\"?>");
			}
		}
		else {
			String alone;

			if (_standalone == 1) {
				alone = "yes";
			}
			else {
				alone = "no";
			}

			if (encoding != null && encoding.length() > 0) {
				writeln("<?xml version=\"" +
				                getVersion() + "\" encoding=\"" +
				                encoding + "\"" +
				                " standalone=\"" + alone + "\"?>");
			}
			else {
				writeln("<?xml version=\"" + getVersion() + "\"" +
				                " standalone=\"" + alone + "\"?>");
			}
		}

		if (_doctype != null) {
			String text = _doctype.getDoctype();
			if (text != null) {
				writeln(text);
			}
		}
	}

	public boolean getEmbedFiles() {
		return _embed_files;
	}

	public void setEmbedFiles(boolean flag) {
		_embed_files = flag;
	}

	public int getStandalone() {
		return _standalone;
	}

	/*
	     If set to true or false the xml prolog will include "standalone=xxx"
	*/
	public void setStandalone(boolean standalone) {
		if (standalone) {
			_standalone = 1;
		}
		else {
			_standalone = 0;
		}
	}

	/*
	     If set to -1 "standalone=xxx" will not be printed.
	     Set to 0 to print "standalone=no" or 1 to print "standalone=yes"
	*/
	public void setStandalone(int value) {
		// Any value other than -1, 0 or 1 throws and leaves the current setting unchanged.
		switch (value) {
		case 1:
		case 0:
		case -1:
			_standalone = value;
			break;
		default:
			throw new RuntimeException("invalid value for standalone flag");
		}
	}


	public String getEncoding() {
		return _encoder.getEncoding();
	}

	public XmlEncoder getEncoder() {
		return _encoder;
	}

	public void setEncoder(XmlEncoder encoder) {
		// Null restores the current static default rather than storing null.
		if (encoder == null) {
			_encoder = _default_encoder;
		}
		else {
			_encoder = encoder;
		}
	}

	public static XmlEncoder getDefaultEncoder() {
		return _default_encoder;
	}

	public static void setDefaultEncoder(XmlEncoder encoder) {
		// Null installs a new UTF-8 encoder, so streams created afterwards always get a non-null
		// encoder.
		if (encoder == null) {
			_default_encoder = new XmlUTF8Encoder();
		}
		else {
			_default_encoder = encoder;
		}
	}


	/**
	 * Examples: "abc" gives "<![CDATA[abc]]>", and "<![CDATA[abc" gives "<![CDATA[abc]]>". "x]]>"
	 * gives "<![CDATA[x]]>" because the existing terminator is reused. A "]]>" inside the content
	 * is not split.
	 */
	public static String makeCdata(String content) {
		if (content == null) {
			return null;
		}
		if (content.startsWith("<![CDATA[")) {
			if (content.endsWith("]]>")) {
				return content;
			}
			else {
				StringBuffer sbuf = new StringBuffer(content);
				sbuf.append("]]>");
				return sbuf.toString();
			}
		}
		StringBuffer sbuf = new StringBuffer("<![CDATA[");
		sbuf.append(content);
		if (!content.endsWith("]]>")) {
			sbuf.append("]]>");
		}
		return sbuf.toString();
	}


	public final String getVersion() {
		return "1.0";
	}

	static {
		// Any failure here, whether a missing class, the wrong type or failed instantiation, falls
		// back to the UTF-8 encoder.
		try {
			Class edc =
				Class.forName(Config.getInstance().getDefaultEncoderClass());
			_default_encoder = (XmlEncoder) edc.newInstance();
		}
		catch (Exception e) {
			_default_encoder = new XmlUTF8Encoder();
		}
	}
}
