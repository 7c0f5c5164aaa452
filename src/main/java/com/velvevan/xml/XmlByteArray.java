package com.velvevan.xml;

import com.velvevan.util.Base64Codec;

import java.io.Serializable;

//---------------------------------------------------------------------------
/**
 *  XmlByteArray
 *
 *  Requires: java.io.Serializable
 *            com.velvevan.util.Base64Codec
 **/
//---------------------------------------------------------------------------
public class XmlByteArray
    extends XmlType
    implements Serializable
{


protected byte[] _data = null;
protected boolean _is_valid = true;




public XmlByteArray(String data)
{
    fromString(data);
}

public XmlByteArray(String tag_name, String data)
{
    setXmlTagName(tag_name);
    fromString(data);
}

/**
 *  XmlByteArray
 *
 *  Constructor for object with tag name
 *
 *  @param tag_name        The actual tag name
 *  @param data            The initial data
 *  @param data_is_literal Set to true if data is to be ignored and
 *                         the class is meant to be used as a literal
 **/
public XmlByteArray(String tag_name, String data,
                     boolean data_is_literal)
{
    this(tag_name, data);
    _is_empty = data_is_literal;
}




public XmlByteArray(String tag_name, byte[] value)
{
    setXmlTagName(tag_name);
    setValue(value);
}




public XmlByteArray(XmlElement element)
{
    setXmlTagName(element.getName());
    fromString(element.getData());
}



public boolean hasData()
{
    return(_data != null);
}


public void deleteData()
{
    _data = null;
}



public int length()
{
    return( (_data == null) ? 0 : _data.length);
}




/**
 *  toString()
 *
 *  This function returns the correct string representation of
 *  the XML data and MUST be XML encoded!
 *
 *  @return null if hasData() == false
 **/
public String toString()
{
    if (_data == null)
        return(null);
    byte[] out = Base64Codec.encode(_data);
    return(new String(out));    // use platform default
}



public void fromString(String data)
{
    if (data == null)
    {
        _data = null;
        _is_valid = true;
    }
    else
    {
        _data = Base64Codec.decode(data.getBytes());
        if (_data != null)
            _is_valid = true;
        else  // decode failed
            _is_valid = false;  
    }
}



public byte[] getValue()
{
    return(_data);
}

public void setValue(byte[] value)
{
    _data = value;
    _is_valid = true;
}



public boolean isValid()
{
    return(_is_valid);
}



}  /*  end of class XmlByteArray  */
