package com.velvevan.xml;

public class XmlUTF8Encoder implements XmlEncoder {
		
	static public final String ENCODING = "UTF-8";
	
	/**
	 * _encoding is the name reported to callers. _get_bytes_encoding is the same name with hyphens
	 * removed, for example "UTF-8" becomes "UTF8", and it is what getBytes receives.
	 */
	protected String _encoding = null, _get_bytes_encoding = null;	
	protected java.util.Hashtable _name_cache = new java.util.Hashtable();
	
	public XmlUTF8Encoder()
	{
		setEncoding(ENCODING);
	}
	
	public String getEncoding()
	{
		return _encoding;
	}
	
	public void setEncoding(String s)
	{
		if (s == null) throw new RuntimeException("encoding cannot be null");
		
		// we need to make sure there are no -'s in the encoding string for retrieving bytes
		clearNameCache();
		_encoding = s;
		if (_encoding.indexOf('-') == -1) {
			_get_bytes_encoding = _encoding;
		}
		else {
			StringBuffer sb = new StringBuffer();
			char c;
			int sz = _encoding.length();
			for (int i=0;i < sz;i++) {
				c = _encoding.charAt(i);
				if (c != '-') sb.append(c);
			}
			_get_bytes_encoding = sb.toString();
		}
	}
	
	public void clearNameCache()
	{
		_name_cache.clear();
	}
	
	/**
	* true if the bytes from start (inclusive) to end (exclusive) contain "]]>"
	*/
	private static boolean containsCdataEnd(byte[] b, int start, int end)
	{
		// j + 2 < end keeps the three-byte window inside the range. For example, start 9 and end
		// 12 checks only j = 9.
		for (int j = start; j + 2 < end; j++) {
			if (b[j] == ']' && b[j + 1] == ']' && b[j + 2] == '>') return true;
		}
		return false;
	}
	
	public void encode(String text, java.io.OutputStream stream)
	{	
		if (text == null) return;
		byte[] b;
		try {
			b = text.getBytes(_get_bytes_encoding);
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		
		int i, sz = b.length;
		if (sz == 0) return;
		
		// if this string is just a CDATA section, then write it without escaping
        if (sz > 12 &&
            b[0] == '<' && b[1] == '!' && b[2] == '[' && b[3] == 'C' && b[4] == 'D' &&
            b[5] == 'A' && b[6] == 'T' && b[7] == 'A' && b[8] == '[' &&
            b[sz - 3] == ']' && b[sz - 2] == ']' && b[sz - 1] == '>' &&
            !containsCdataEnd(b, 9, sz - 3))
        {
    	    try {
		        stream.write(b);
            }
            catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
            return;
        }
                
        try {
			i=0;
			// sz is at least 1 here, so b[0] exists on the first pass.
			while (true) {
				{ // check the highest bit, if clear, output escaped or singleton char
					// A negative byte has its high bit set and starts a multibyte sequence. The
					// lead-byte mask gives its length, the whole sequence is copied unescaped, and
					// i is advanced by length - 1 before the ++i below.
					if (b[i] < 0) {
						if ((b[i] & 0xE0) == 0xC0) {
							// write two bytes
							stream.write(b, i, 2); ++i;
						}
						else if ((b[i] & 0xF0) == 0xE0) {
							// write three bytes
							stream.write(b, i, 3); i+=2;
						}
						else if ((b[i] & 0xF8) == 0xF0) {
							// write four bytes
							stream.write(b, i, 4); i+=3;
						}
						else if ((b[i] & 0xFC) == 0xF8) {
							// write 5 bytes
							stream.write(b, i, 5); i+=4;
						}
						else if ((b[i] & 0xFE) == 0xFC) {
							// write 6 bytes
							stream.write(b, i, 6); i+=5;
						}
						else {
							// stray byte, write it unchanged
							stream.write(b[i]);
						}
					}
					else {
						// write the escaped byte directly
						stream.write(ESCAPE_BYTES[b[i]]);
					}
				}
				++i;
				if (i >= sz) break;
			}
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		catch (Exception e) {}
		b = null;
	}
        
    /**
     * Same byte walk as encode, but it uses ATTRIBUTE_ESCAPE_BYTES and never passes a CDATA
     * section through raw.
     */
    public void encodeAttribute(String text, java.io.OutputStream stream)
    {
		if (text == null) return;
		byte[] b;
		
		try {
			b = text.getBytes(_get_bytes_encoding);	
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		
		int i, sz = b.length;
		if (sz == 0) return;
		
		try {			
			for (i=0;i < sz;i++) {
				if (b[i] < 0) {
					if ((b[i] & 0xE0) == 0xC0) {
						// write two bytes
						stream.write(b, i, 2); ++i;
					}
					else if ((b[i] & 0xF0) == 0xE0) {
						// write three bytes
						stream.write(b, i, 3); i+=2;
					}
					else if ((b[i] & 0xF8) == 0xF0) {
						// write four bytes
						stream.write(b, i, 4); i+=3;
					}
					else if ((b[i] & 0xFC) == 0xF8) {
						// write 5 bytes
						stream.write(b, i, 5); i+=4;
					}
					else if ((b[i] & 0xFE) == 0xFC) {
						// write 6 bytes
						stream.write(b, i, 6); i+=5;
					}
					else {
						// stray byte, write it unchanged
						stream.write(b[i]);
					}
				}
				else { // check the highest bit, if clear, output escaped or singleton char
					// write the escaped byte directly
					stream.write(ATTRIBUTE_ESCAPE_BYTES[b[i]]);
				}
			}
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		catch (Exception e) {}
		b = null;
	}
        
	public void encodeName(String text, java.io.OutputStream stream)
	{			
		if (text == null) { // can't do anything they just asked to write nothing
			return;
		}
		// Name bytes are cached per string under the current encoding and written without
		// escaping, so callers must pass well-formed names.
		byte[] names = (byte[])_name_cache.get(text);
		if (names == null) {
			try {
				names = text.getBytes(_get_bytes_encoding);
				_name_cache.put(text, names);
			}
			catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		try {
			stream.write(names);
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		names = null;
	}
    
    public void encodeGreaterThan(java.io.OutputStream stream)
    {
		try {
			stream.write(GREATER_THAN_BYTES);
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}
    
    public void encodeLessThan(java.io.OutputStream stream)
    {
		try {
			stream.write(LESS_THAN_BYTES);
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}
    
    public void encodeStartCloseTag(java.io.OutputStream stream)
    {
		try {
			stream.write(START_CLOSE_TAG_BYTES);
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}
    
    public void encodeEndEmptyTag(java.io.OutputStream stream)
    {
		try {
			stream.write(END_EMPTY_TAG_BYTES);
		}
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}
}
