/*
 * Writes XML as indented, line-broken text to a byte stream, passing tag names, text and attribute
 * values through the inherited encoder. A start tag is left open without its closing '>' and
 * `_need_close_tag` is set, so the next content write first emits '>', while `writeEndTag`
 * collapses an element with no content into an empty tag. `_need_newline_cnt` counts open start
 * tags still waiting for a line break, which lets short text stay on the tag's line. Base64 bodies
 * come from byte arrays, files, or inline marked data. I/O errors are swallowed throughout.
 */
package com.velvevan.xml;

import com.velvevan.util.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

public class FormattedOutputStream extends XmlOutputStream {

	protected boolean _auto_flush = false;
	protected boolean _indent = true;
	protected byte[] _indent_bytes = "\t".getBytes();
	protected boolean _format_attributes = false;
	protected int _indent_level = 0;
	protected int _need_newline_cnt = 0;
	protected boolean _need_close_tag = false;
	/**
	 * Shared by all instances; filled once from the platform line separator, falling back to LF
	 * when the property is absent.
	 */
	protected static byte[] _default_newline;

	/**
	 * Per-instance line break written by `newLine`; starts as the platform default and can be
	 * replaced by `setNewLine`.
	 */
	protected byte[] _newline;

	static {
		String tmp = System.getProperty("line.separator");
		if (tmp != null) {
			_default_newline = tmp.getBytes(); /* e.g. \n or \r\n */
		} else {
			_default_newline = Constants.LF_NEWLINE;
		}
	}

	public FormattedOutputStream() {
		this._newline = _default_newline;
		this.out = System.out;
	}

	public FormattedOutputStream(OutputStream out) {
		this._newline = _default_newline;
		this.out = out;
	}

	public FormattedOutputStream(OutputStream out, XmlEncoder encoder) {
		this._newline = _default_newline;
		if (encoder != null)
			this.setEncoder(encoder);
		this.out = out;
	}

	public FormattedOutputStream(OutputStream out, boolean auto_flush) {
		this._newline = _default_newline;
		this.out = out;
		this._auto_flush = auto_flush;
	}

	public FormattedOutputStream(OutputStream out, boolean auto_flush,
			XmlEncoder encoder) {
		this._newline = _default_newline;
		if (encoder != null)
			this.setEncoder(encoder);
		this.out = out;
		this._auto_flush = auto_flush;
	}

	/**
	 * The symbol is converted with the platform default charset, not the encoder.
	 */
	public void setNewLine(String nlsym) {
		_newline = nlsym.getBytes();
	}

	public void writeln(String text) {
		println(text);
	}

	/**
	 * Null text writes nothing, and does not even close a pending start tag; otherwise the text is
	 * encoded and always followed by a line break.
	 */
	public void write(String text) {
		if (text == null)
			return;
		if (_need_close_tag) {
			_encoder.encodeGreaterThan(this.out);
			_need_close_tag = false;
		}
		
		this._encoder.encode(text, this.out);
		newLine();
		
	}

	/**
	 * With a null name the value goes inline with no indent or newline, and the counter is
	 * restored to at least one. For example, after `writeStartTag("a")`, `write(null, "x")` and
	 * `writeEndTag("a")`, the output is `<a>x</a>` followed by one line break.
	 */
	public void write(String name, String value) {
		if (name == null) {
			if (_need_close_tag) {
				_encoder.encodeGreaterThan(this.out);
				_need_close_tag = false;
			}

			if (_need_newline_cnt > 0)
				_need_newline_cnt--;

			if (value != null)
				this._encoder.encode(value, this.out);
			_need_newline_cnt++;
			
			return;
		}

		// A named element with a null value is omitted entirely.
		if (value == null)
			return;

		// A pending line break from an enclosing start tag is spent here, so the element begins on
		// its own indented line.
		if (_need_newline_cnt > 0) {
			if (_need_close_tag) {
				_encoder.encodeGreaterThan(this.out);
				_need_close_tag = false;
			}
			newLine();
			_need_newline_cnt--;
		}

		writeIndent();
		_encoder.encodeLessThan(this.out);
		_encoder.encodeName(name, this.out);
		_encoder.encodeGreaterThan(this.out);

		_encoder.encode(value, this.out);
		_encoder.encodeStartCloseTag(this.out);
		_encoder.encodeName(name, this.out);
		_encoder.encodeGreaterThan(this.out);
		newLine();
	}

	/**
	 * A non-empty name that differs from the object's own tag adds a wrapper element, indented one
	 * level deeper than its parent.
	 */
	public void write(String name, XmlObject obj) {
		if (obj == null)
			return;
		com.velvevan.xml.XmlObjectFactory.checkInstance(obj);
		boolean doClose = false;

		if (name != null && name.length() > 0 && !name.equals(obj.getXmlTagName())) {
			doClose = true;
			writeStartTag(name);
			this.incrementIndent();
		} else if (obj instanceof XmlType) {
			String tag = obj.getXmlTagName();

			if (tag != null) {
				if (_need_newline_cnt > 0) {
					if (_need_close_tag) {
						_encoder.encodeGreaterThan(this.out);
						_need_close_tag = false;
					}
					newLine();
					_need_newline_cnt--;
				}

				obj.marshal(this);
			} else {
				if (_need_close_tag) {
					_encoder.encodeGreaterThan(this.out);
					_need_close_tag = false;
				}

				this._encoder.encode(obj.toString(), this.out);

			}
			return;
		}

		obj.marshal(this);

		if (doClose) {
			this.decrementIndent();
			writeEndTag(name);
		}
	}

	/**
	 * Only entries that are `XmlObject`s are written, each under its own tag. Null or empty lists
	 * produce no wrapper element at all.
	 */
	public void write(String name, List list) {
		if (list == null || list.size() < 1)
			return;

		boolean doClose = false;

		if (name != null && name.length() > 0) {
			writeStartTag(name);
			this.incrementIndent();
			doClose = true;
		}

		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object oo = list.get(i);

			if (oo instanceof XmlObject)
				write(null, (XmlObject) oo);
		}

		if (doClose) {
			this.decrementIndent();
			writeEndTag(name);
		}
	}

	/**
	 * A length of zero, or null data, writes nothing. Otherwise the first `length` bytes are
	 * base64-encoded in one piece and written directly to the stream, bypassing the encoder.
	 */
	public void write(String name, byte[] data, int length) {
		if (data == null || length == 0)
			return;

		if (name != null) {
			if (_need_close_tag) {
				_encoder.encodeGreaterThan(this.out);
				_need_close_tag = false;
			}
			writeIndent();
			_encoder.encodeLessThan(this.out);

			this._encoder.encodeName(name + " "
					+ "xmlns:tbf=\"http://www.types.example/binding-types\""
					+ " tbf:encoding=\"base64\"", this.out);
			_encoder.encodeGreaterThan(this.out);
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
	 * The value is the 22-character marker, a file name, a line break and then the data. For
	 * example, `<%embed-data-as-file%>a.txt\nabc` gives idx 27, fname `a.txt` and data `abc`. The
	 * data text itself is base64-encoded; no file is read.
	 */
	protected void embedAsFile(String name, String value) {
		int idx = value.indexOf('\n');
		if (idx == -1)
			idx = value.indexOf('\r');
		
		String fname;
		String data;
		int len = "<%embed-data-as-file%>".length();
		// This also rejects values with no line break (idx -1) and line breaks inside the marker.
		if (idx < len) {
			return;
		}
		fname = value.substring(len, idx).trim();
		data = value.substring(idx + 1).trim();

		if (name != null) {
			if (_need_close_tag) {
				_encoder.encodeGreaterThan(this.out);
				_need_close_tag = false;
			}
			writeIndent();
			try {
				_encoder.encodeLessThan(this.out);

				this._encoder.encodeName(name + " "
						+ "xmlns:tbf=\"http://www.types.example/binding-types\""
						+ " tbf:encoding=\"base64\" ", this.out);

				if (_format_attributes) {
					newLine();
					if (_indent) {
						writeIndent();
						this.out.write(_indent_bytes);
					}
				}
			} catch (java.io.IOException ioe) {
			}

			File f = new File(fname);

			_encoder.encode("tbf:filename=\"", this.out);
			// Only the last path segment goes into the attribute.
			_encoder.encode(f.getName() + "\"", this.out);

			_encoder.encodeGreaterThan(this.out);
			newLine();
		}
		

		ByteArrayInputStream fin = new ByteArrayInputStream(data.getBytes());
		
		try {
			com.velvevan.util.Base64Codec.encode(fin, out);
			out.flush();
		} catch (Exception ex) {
		}
		newLine();

		
		if (name != null)
			writeEndTag(name);
	}

	/**
	 * Marked values are handled as inline data. When file embedding is off, the path is written as
	 * a plain text element. Otherwise the named file's bytes are base64-encoded into the element
	 * body.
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
				if (_need_close_tag) {
					_encoder.encodeGreaterThan(this.out);
					_need_close_tag = false;
				}

				writeIndent();
				_encoder.encodeLessThan(this.out);

				this._encoder.encodeName(name + " "
						+ "xmlns:tbf=\"http://www.types.example/binding-types\""
						+ " tbf:encoding=\"base64\" ", this.out);

				if (_format_attributes) {
					newLine();
					if (_indent) {
						writeIndent();
						this.out.write(_indent_bytes);
					}
				}

				_encoder.encode("tbf:filename=\"", this.out);
				_encoder.encode(file.getName() + "\"", this.out);

				_encoder.encodeGreaterThan(this.out);
				newLine();
			}

			fis = new java.io.FileInputStream(file);

			com.velvevan.util.Base64Codec.encode(fis, out);
			out.flush();
		} catch (Exception ex) {
			// ignored; the tag is still closed below
		} finally {
			newLine();

			if (name != null)
				writeEndTag(name);

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Non-empty tags stay open: one pending line break is counted and '>' is deferred until
	 * content or the end tag decides the form.
	 */
	public void writeStartTag(String name, boolean emptytag) {
		if (name == null || name.length() == 0)
			return;

		printXmlProlog();

		if (_need_close_tag) {
			_encoder.encodeGreaterThan(this.out);
			_need_close_tag = false;
		}

		if (_need_newline_cnt > 0) {
			newLine();
			_need_newline_cnt--;
		}

		writeIndent();
		_encoder.encodeLessThan(this.out);
		_encoder.encodeName(name, this.out);

		if (emptytag) {
			this._encoder.encodeEndEmptyTag(this.out);
			newLine();
		} else {
			_need_newline_cnt++;
			_need_close_tag = true;
		}
	}

	/**
	 * The pending tag and line break are settled before the zero-attribute check. The delegated
	 * call therefore finds both flags already cleared.
	 */
	public void writeStartTag(String name, XmlAttributeList attrs,
			boolean emptytag) {
		if (attrs == null) {
			writeStartTag(name, emptytag);
			return;
		}

		if (name == null || name.length() == 0)
			return;

		if (_need_close_tag) {
			_encoder.encodeGreaterThan(this.out);
			_need_close_tag = false;
		}

		if (_need_newline_cnt > 0) {
			newLine();
			_need_newline_cnt--;
		}

		int cnt = attrs.getLength();
		if (cnt == 0) {
			writeStartTag(name, emptytag);
			return;
		}

		printXmlProlog();

		writeIndent();

		_encoder.encodeLessThan(this.out);
		_encoder.encodeName(name, this.out);

		for (int i = 0; i < cnt; i++) {
			XmlAttribute attr = attrs.getAttributeAt(i);

			String attr_name = attr.getQName();
			if (attr_name == null)
				continue;

			String attr_value = attr.getValue();
			if (attr_value == null)
				continue;

			try {
				// The first attribute is separated by a single space (byte 32). With attribute
				// formatting on, later attributes each start a new line indented one extra level.
				if (_format_attributes && i != 0) {
					newLine();
					if (_indent) {
						this.writeIndent();
						this.out.write(_indent_bytes);
					}
				} else {
					out.write(32);
				}

				_encoder.encodeName(attr_name + "=\"", this.out);
				_encoder.encodeAttribute(attr_value, this.out);
				_encoder.encodeName("\"", this.out);
			} catch (java.io.IOException ioe) {
			}
		}

		if (emptytag) {
			this._encoder.encodeEndEmptyTag(this.out);
			newLine();
		} else {
			_need_newline_cnt++;
			_need_close_tag = true;
		}
	}

	public void writeEndTag(String name) {
		if (name == null || name.length() == 0)
			return;

		// No content has been written since the start tag, so it is finished as an empty tag
		// instead of getting a separate end tag.
		if (_need_close_tag) {
			_need_close_tag = false;
			this._encoder.encodeEndEmptyTag(this.out);
			newLine();
			if (_need_newline_cnt > 0)
				_need_newline_cnt--;
			return;
		}

		// A zero count means children ended with their own line breaks, so the end tag needs its
		// own indentation. Otherwise it follows inline text on the same line.
		if (_need_newline_cnt == 0) {
			writeIndent();
		} else
			_need_newline_cnt--;

		_encoder.encodeStartCloseTag(this.out);
		_encoder.encodeName(name, this.out);
		_encoder.encodeGreaterThan(this.out);
		newLine();
	}

	public void incrementIndent() {
		_indent_level++;
	}

	/**
	 * The level is clamped at zero, so unbalanced decrements never produce negative indentation.
	 */
	public void decrementIndent() {
		_indent_level--;
		if (_indent_level < 0)
			_indent_level = 0;
	}

	protected void writeIndent() {
		if (!this._indent)
			return;

		try {
			for (int x = 0; x < _indent_level; x++)
				this.out.write(this._indent_bytes);
		} catch (java.io.IOException ioe) {
		}
	}

	/**
	 * Null gives an empty indent string, so levels are still tracked but nothing is written.
	 */
	public void setIndentString(String indent) {
		if (indent == null)
			this._indent_bytes = new byte[0]; // no indent text
		else
			this._indent_bytes = indent.getBytes();
	}

	public void setEnableIndent(boolean enabled) {
		this._indent = enabled;
	}

	public void setFormatAttributes(boolean enabled) {
		this._format_attributes = enabled;
	}

	public void println() {
		if (_need_close_tag) {
			_need_close_tag = false;
			_encoder.encodeGreaterThan(this.out);
		}

		newLine();
	}

	/**
	 * Raw bytes in the platform default charset bypass the encoder.
	 */
	public void println(String text) {
		println(text.getBytes());
	}

	public void print(String text) {
		print(text.getBytes());
	}

	public void print(byte[] data) {
		
		
		
		if (_need_close_tag) {
			_need_close_tag = false;
			_encoder.encodeGreaterThan(this.out);
		}

		try {
			this.out.write(data);
		} catch (java.lang.Exception ioe) {
		}
	}

	public void println(byte[] data) {
		if (_need_close_tag) {
			_need_close_tag = false;
			_encoder.encodeGreaterThan(this.out);
		}
		try {
			this.out.write(data);
			newLine();
		} catch (java.lang.Exception ioe) {
		}
	}

	/**
	 * The formatting flags are cleared before the superclass reset, so a reused stream does not
	 * emit a stray '>' or line break.
	 */
	public void reset() {
		_need_close_tag = false;
		_need_newline_cnt = 0;
		super.reset();
	}

	/**
	 * With auto-flush on, every line break also flushes the underlying stream.
	 */
	protected void newLine() {
		try {
			out.write(_newline);
			if (_auto_flush)
				out.flush();
		} catch (java.io.IOException ioe) {
		}
	}

	public OutputStream out;
	private boolean _closing = false;

	/**
	 * The flag makes repeated or recursive calls return at once; the stream is closed only once
	 * and then dropped.
	 */
	public void close() {
		synchronized (this) {
			if (_closing)
				return; // Already closing (reentrant flag for recursions).

			_closing = true; // Set reentrant flag
			try {
				out.close();
			} catch (java.io.IOException ex) {
				// Ignore
			}
			out = null;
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
