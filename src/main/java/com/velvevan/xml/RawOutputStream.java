/*
 * Writes XML as one unbroken run of text with no indentation or line breaks, passing every piece
 * through the inherited encoder. Tags are written complete at once, so unlike the formatted writer
 * there is no pending-tag or newline state. Elements come from strings, object lists, marshalled
 * objects, or base64 bodies taken from byte arrays, files, or inline marked data. I/O errors are
 * swallowed.
 */
package com.velvevan.xml;

import com.velvevan.util.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

public class RawOutputStream extends XmlOutputStream {

	public OutputStream out;

	protected byte[] _newline = Constants.LF_NEWLINE;

	public RawOutputStream() {
		this.out = System.out;
	}

	public RawOutputStream(OutputStream out) {
		this.out = out;
	}

	public RawOutputStream(OutputStream out, XmlEncoder encoder) {
		if (encoder != null)
			this.setEncoder(encoder);
		this.out = out;
	}

	public void write(String text) {
		this._encoder.encode(text, this.out);
	}

	/**
	 * The text reaches `print` as platform-default bytes; the encoder is bypassed and no line
	 * break is added.
	 */
	public void writeln(String text) {
		print(text);
	}

	public void writeln(String name, String value) {
		write(name, value);
	}

	/**
	 * A null value writes nothing, even with a name; a null name writes the encoded value alone,
	 * with no tags.
	 */
	public void write(String name, String value) {
		if (value == null)
			return;

		if (name == null) {
			this._encoder.encode(value, this.out);
			return;
		}

		this._encoder.encodeName("<", this.out);
		this._encoder.encodeName(name, this.out);
		this._encoder.encodeName(">", this.out);

		this._encoder.encode(value, this.out);

		this._encoder.encodeName("</", this.out);
		this._encoder.encodeName(name, this.out);
		this._encoder.encodeName(">", this.out);
	}

	/**
	 * A wrapper element is added when the name differs from the object's tag. An empty name
	 * produces nothing, because the tag writers ignore empty names.
	 */
	public void write(String name, XmlObject obj) {
		if (obj == null)
			return;
		com.velvevan.xml.XmlObjectFactory.checkInstance(obj);

		boolean doClose = false;
		if (name != null && !name.equals(obj.getXmlTagName())) {
			doClose = true;
			writeStartTag(name);
		}

		obj.marshal(this);

		if (doClose)
			writeEndTag(name);
	}

	public void write(String name, List list) {
		if (list == null || list.size() < 1)
			return;

		boolean doClose = false;
		if (name != null && name.length() != 0) {
			writeStartTag(name);
			doClose = true;
		}

		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object oo = list.get(i);

			if (oo instanceof XmlObject)
				write(null, (XmlObject) oo);
		}

		if (doClose)
			writeEndTag(name);
	}

	public void write(String name, byte[] data, int length) {
		if (data == null || length == 0)
			return;

		if (name != null) {
			this._encoder.encodeName("<", this.out);
			this._encoder.encodeName(name, this.out);
			this._encoder.encodeName(" xmlns:tbf=\"http://www.types.example/binding-types\"", this.out);
			this._encoder.encodeName(" tbf:encoding=\"base64\">", this.out);
		}

		byte[] encoded = Base64Codec.encode(data, length);
		if (encoded != null) {
			try {
				this.out.write(encoded, 0, encoded.length);
				this.out.flush();
			} catch (java.io.IOException ioe) {
			}
		}

		if (name != null)
			writeEndTag(name);
	}

	/**
	 * The value is expected as the marker, a file name, a line break and then the data text. A
	 * value shorter than that, or one with no line break, writes nothing. The data text is
	 * base64-encoded; no file is read.
	 */
	protected void embedAsFile(String name, String value)
	{
		int idx = value.indexOf('\n');
		if (idx == -1)
			idx = value.indexOf('\r');

		String fname;
		String data;
		int len = "<%embed-data-as-file%>".length();
		
		if (idx < len)
		{
			return;
		}
		fname = value.substring(len, idx).trim();
		data = value.substring(idx + 1).trim();

		if (name != null) {
			File file = new File(fname);
			
			this._encoder.encodeName("<", this.out);
			this._encoder.encodeName(name, this.out);

			this._encoder.encodeName(" xmlns:tbf=\"http://www.types.example/binding-types\"", this.out);

			this._encoder.encodeName(" tbf:encoding=\"base64\" tbf:filename=\"", this.out);
			// Only the last path segment is used, escaped as an attribute value.
			this._encoder.encodeAttribute(file.getName(), this.out);
			this._encoder.encodeName("\">", this.out);
		}

		ByteArrayInputStream fin = new ByteArrayInputStream(data.getBytes());
		try {
				
				com.velvevan.util.Base64Codec.encode(fin, out);
				out.flush();
			} catch (Exception ex) {
				// try to fail gracefully
			}
		if (name != null)
			writeEndTag(name);
	}

	/**
	 * Marked values are embedded inline. With file embedding off, the path becomes plain element
	 * text. Otherwise the file's bytes are base64-encoded, and the end tag is written in `finally`
	 * even if reading fails.
	 */
	public void writePath(String name, String value) {
		if (value == null)
			return;

		if (value.startsWith("<%embed-data-as-file%>"))
		{
			embedAsFile(name, value);
			return;
		}

		if (!getEmbedFiles()) {
			write(name, value);
			return;
		}

		File file = new File(value);
		FileInputStream fis = null;

		try {
			if (name != null) {
				this._encoder.encodeName("<", this.out);
				this._encoder.encodeName(name, this.out);
				this._encoder.encodeName(" xmlns:tbf=\"http://www.types.example/binding-types\"", this.out);
				this._encoder.encodeName(" tbf:encoding=\"base64\" tbf:filename=\"", this.out);

				this._encoder.encodeAttribute(file.getName(), this.out);
				this._encoder.encodeName("\">", this.out);
			}

			fis = new java.io.FileInputStream(file);

			com.velvevan.util.Base64Codec.encode(fis, out);
			out.flush();
		} catch (java.lang.Exception ioe) {
			// try to fail gracefully
		} finally {
			if (name != null)
				writeEndTag(name);

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * The prolog is requested before any tag text, so the first tag written can be preceded by it.
	 */
	public void writeStartTag(String name, boolean emptyTag) {
		if (name == null || name.length() == 0)
			return;

		printXmlProlog();

		if (emptyTag) {
			this._encoder.encodeName("<", out);
			this._encoder.encodeName(name, out);
			this._encoder.encodeName(" />", out);
		} else {
			this._encoder.encodeName("<", out);
			this._encoder.encodeName(name, out);
			this._encoder.encodeName(">", out);
		}
	}

	public void writeStartTag(String name, XmlAttributeList attrs, boolean emptyTag) {
		if (attrs == null) {
			writeStartTag(name, emptyTag);
			return;
		}

		if (name == null || name.length() == 0)
			return;

		printXmlProlog();

		_encoder.encodeName("<", this.out);
		_encoder.encodeName(name, this.out);

		int cnt = attrs.getLength();

		// Attributes with a null name or null value are skipped; each written attribute is
		// preceded by one space.
		for (int i = 0; i < cnt; i++) {
			XmlAttribute attr = attrs.getAttributeAt(i);

			String attr_name = attr.getQName();
			if (attr_name == null)
				continue;

			String attr_value = attr.getValue();
			if (attr_value == null)
				continue;

			_encoder.encodeName(" " + attr_name + "=\"", this.out);
			_encoder.encodeAttribute(attr_value, this.out);
			_encoder.encodeName("\"", this.out);
		}

		if (emptyTag) {
			this._encoder.encodeName(" />", this.out);
		} else {
			this._encoder.encodeName(">", this.out);
		}
	}

	public void writeEndTag(String name) {
		if (name == null || name.length() == 0)
			return;

		this._encoder.encodeName("</", out);
		this._encoder.encodeName(name, out);
		this._encoder.encodeName(">", out);
	}

	public void print(String text) {
		print(text.getBytes());
	}

	public void print(byte[] data) {
		try {
			this.out.write(data);
		} catch (java.lang.Exception ioe) {
		}
	}

	protected void newLine() {
		try {
			out.write(_newline);
		} catch (java.io.IOException ioe) {
		}
	}

	/**
	 * Unlike the formatted writer, nothing guards against closing twice, and `out` is kept.
	 */
	public void close() {
		try {
			out.close();
		} catch (java.io.IOException ex) {
			// Ignore
		}
	}

	public void flush() {
		try {
			out.flush();
		} catch (java.io.IOException ex) {
			// Ignore
		}
	}
}
