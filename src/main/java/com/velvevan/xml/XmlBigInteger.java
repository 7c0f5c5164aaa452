package com.velvevan.xml;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
/**
 *  XmlBigInteger
 *
 *  Requires: java.io.Serializable;
 **/
//---------------------------------------------------------------------------
public class XmlBigInteger
    extends XmlType
    implements Serializable
{


protected BigInteger _value;
protected String _invalid_value = null;



/**
 *  XmlBigInteger
 *
 *  Constructor for object without tag name
 **/
public XmlBigInteger(String data)
{
    fromString(data);
}



/**
 *  XmlBigInteger
 *
 *  Constructor for object with tag name
 **/
public XmlBigInteger(String tag_name, String data)
{
    setXmlTagName(tag_name);
    fromString(data);
}

/**
 *  XmlBigInteger
 *
 *  Constructor for object with tag name
 *
 *  @param tag_name        The actual tag name
 *  @param data            The initial data
 *  @param data_is_literal Set to true if data is to be ignored and
 *                         the class is meant to be used as a literal
 **/
public XmlBigInteger(String tag_name, String data,
                     boolean data_is_literal)
{
    this(tag_name, data);
    _is_empty = data_is_literal;
}



/**
 *  XmlBigInteger
 *
 *  Constructor for object with tag name
 **/
public XmlBigInteger(XmlElement element)
{
    setXmlTagName(element.getName());
    fromString(element.getData());
}



/**
 *  XmlBigInteger
 *
 *  Constructor for object with tag name and default value
 **/
public XmlBigInteger(String tag_name, BigInteger value)
{
    setXmlTagName(tag_name);
    setValue(value);
}



/**
 *  fromString
 *
 *  Initialize object from string encoding
 **/
public void fromString(String data)
{
    if (data == null)
    {
        _value = null;
        _invalid_value = null;
    }
    else
    {
        try     
        {
            _value = new BigInteger(data);
            _invalid_value = null;
        }
        catch (NumberFormatException e)
        {
            _invalid_value = data;
            _value = null;
        }
    }
}



/**
 *  getValue
 *
 *  Returns data value of object
 **/
public BigInteger getValue()
{
    return(_value);
}



/**
 *  setValue
 *
 *  Sets data value to 'value'
 **/
public void setValue(BigInteger value)
{
    _invalid_value = null;
    _value = value;
}



/**
 *  hasData
 *
 *  Returns true if data has been set
 **/
public boolean hasData()
{
    return(_value != null);
}



/**
 *  deleteData
 *
 *  Remove data to indicate no value is set.
 **/
public void deleteData()
{
    _value = null;
    _invalid_value = null;
}



/**
 *  isValid
 *
 *  Returns true if class contains a valid representation of
 *  an integer.  If value was changed with setValue(),
 *  then we assume the caller knew what they were doing.
 *
 *  Always returns true if hasData() == false
 **/
public boolean isValid()
{
    return(_invalid_value == null);
}



/**
 *  getInvalidValue
 *
 *  Returns invalid value string
 **/
public String getInvalidValue()
{
    return(_invalid_value);
}



/**
 *  toString()
 *
 *  This function returns the correct string representation of
 *  the XML data and MUST be XML encoded!
 *
 *  Flag objects do not override this function since here being
 *  tagged as 'true' is different from being False and the
 *  object would not exist.
 *
 *  Return null if the data is not set
 **/
public String toString()
{
    if (_value == null)
        return(null);

    return (_value.toString());
}


}  /*  end of class XmlBigInteger  */
