package com.velvevan.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

//---------------------------------------------------------------------------
/**
 *  Xml8859_1Encoder
 *
 *  Requires: java.io.OutputStream;
 *            java.io.IOException;
 *            java.util.Hashtable;
 **/
//---------------------------------------------------------------------------
public class Xml8859_1Encoder
    implements XmlEncoder
{

public static final String ENCODING = "ISO-8859-1";


protected String _encoding = null;
protected Hashtable _name_cache = new Hashtable();



public Xml8859_1Encoder()
{
    setEncoding(ENCODING);    // default
}



public String getEncoding()
{
    return (_encoding);
}

public void setEncoding(String encoding)
{
    if (encoding == null)
        throw new RuntimeException("encoding cannot be null");

    _encoding = encoding;
    clearNameCache();
}



public void clearNameCache()
{
    _name_cache.clear();
}


/**
 *  encode
 *
 *  Encodes src using the current encoding
 *
 *  Note: If the string begins with '<![CDATA[' and ends with ']]>' then it
 *  is considered pre-encoded and is written verbatim with no encoding
 *
 *  @param src The string to encode
 *  @param out The output stream where the encoding will be written
 **/
public void encode(String src, OutputStream out)
{
    if (src == null)
        return;

    byte[] data;
    try     { data = src.getBytes(_encoding); }
    catch (UnsupportedEncodingException e)
        { throw(new RuntimeException(e.getMessage())); }

    int len = data.length;
    if (len == 0)
        return;

    //  We assume CDATA is already encoded and write it verbatim
    if ( (len > 12)
             &&
         (data[0] == '<') && (data[1] == '!') && (data[2] == '[') &&
         (data[3] == 'C') && (data[4] == 'D') && (data[5] == 'A') &&
         (data[6] == 'T') && (data[7] == 'A') && (data[8] == '[') &&
        
         (data[len-3] == ']') && (data[len-2] == ']') &&
                                 (data[len-1] == '>') )
    {
        try { out.write(data); }
        catch (IOException e) { throw(new UncheckedIOException(e)); }
        return;
    }
        
    try
    {
        for (int i = 0; i < len; i++)
        {
            int ch = (int)data[i];

            if (ch < 0)
                out.write(data[i]);        // >= #x80
            else
                out.write(XmlEncoder.ESCAPE_BYTES[ch]);    // < #x80
        }
    }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
    catch (Exception e) {}
}

/**
 *  encodeAttribute
 *
 *  Encodes src using the current encoding
 *
 *  We do not make any assumptions as to whether the text is
 *  CDATA or not.  If it is pre-encoded, it will be re-encoded.
 *
 *  @param src The string to encode
 *  @param out The output stream where the encoding will be written
 **/
public void encodeAttribute(String src, OutputStream out)
{
    if (src == null)
        return;

    byte[] data;
    try     { data = src.getBytes(_encoding); }
    catch (UnsupportedEncodingException e)
        { throw(new RuntimeException(e.getMessage())); }

    int len = data.length;
    if (len == 0)
        return;

    try
    {
        for (int i = 0; i < len; i++)
        {
            int ch = (int)data[i];

            if (ch < 0)
                out.write(data[i]);        // >= #x80
            else
                out.write(XmlEncoder.ATTRIBUTE_ESCAPE_BYTES[ch]);
        }
    }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
    catch (Exception e) {}
}



/**
 *  encodeName
 *
 *  Encodes src using the current encoding.  Encoded names are cached
 *  until the encoding changes.
 *
 *  @param src The string to encode
 *  @param out The output stream where the encoding will be written
 **/
public void encodeName(String src, OutputStream out)
{
    if (src == null)
        return;

    byte[] data = (byte[])_name_cache.get(src);
    if (data == null)
    {
        try     {data = src.getBytes(_encoding);}
        catch (UnsupportedEncodingException e)
            { throw(new RuntimeException(e.getMessage())); }

        _name_cache.put(src, data);
    }

    try { out.write(data); }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
}

public void encodeGreaterThan(OutputStream out)
{
    try  { out.write(XmlEncoder.GREATER_THAN_BYTES); }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
}

public void encodeLessThan(OutputStream out)
{
    try  { out.write(XmlEncoder.LESS_THAN_BYTES); }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
}

public void encodeStartCloseTag(OutputStream out)
{
    try  { out.write(XmlEncoder.START_CLOSE_TAG_BYTES); }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
}

public void encodeEndEmptyTag(OutputStream out)
{
    try  { out.write(XmlEncoder.END_EMPTY_TAG_BYTES); }
    catch (IOException e) { throw(new UncheckedIOException(e)); }
}


}  /*  end of class Xml8859_1Encoder  */
