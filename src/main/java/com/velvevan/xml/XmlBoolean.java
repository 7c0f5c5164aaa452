package com.velvevan.xml;

import com.velvevan.util.Misc;

import java.io.Serializable;

//---------------------------------------------------------------------------
/**
 *  XmlBoolean
 *
 *  Requires: java.io.Serializable;
 **/
//---------------------------------------------------------------------------
public class XmlBoolean
    extends XmlType
    implements Serializable
{


protected boolean _data = false;
protected boolean _has_data = false;
protected String _invalid_value = null;




public XmlBoolean(String data)
{
    fromString(data);
}

public XmlBoolean(String tag_name, String data)
{
    setXmlTagName(tag_name);
    fromString(data);
}

/**
 *  XmlBoolean
 *
 *  Constructor for object with tag name
 *
 *  @param tag_name        The actual tag name
 *  @param data            The initial data
 *  @param data_is_literal Set to true if data is to be ignored and
 *                         the class is meant to be used as a literal
 **/
public XmlBoolean(String tag_name, String data,
                     boolean data_is_literal)
{
    setXmlTagName(tag_name);
    _is_empty = data_is_literal;
    fromString(data);
}




public XmlBoolean(XmlElement element)
{
    setXmlTagName(element.getName());
    fromString(element.getData());
}



public XmlBoolean(String tag_name, boolean value)
{
    setXmlTagName(tag_name);
    setValue(value);
}




public boolean getValue()
{
    return(_data);
}

public void setValue(boolean value)
{
    _has_data = true;
    _invalid_value = null;
    _data = value;
}



public boolean hasData()
{
    return(_has_data);
}


public void deleteData()
{
    _has_data = false;
    _invalid_value = null;
}



public void fromString(String data)
{
    if (data == null)
    {
        _has_data = false;
        _invalid_value = null;
    }
    else
    {
        if (_is_empty)
        {
            _data = true;
            _has_data = true;
        }
        else
        {
            try
            {
                _data = Misc.parseBoolean(data);
                _invalid_value = null;
                _has_data = true;
            }
            catch (Exception e)
            {
                _invalid_value = data;
                _has_data = false;
            }
        }
    }
}



public boolean isValid()
{
    return(_invalid_value == null);
}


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
        if (! _has_data)
        return(null);
    return(_data ? "true" : "false");  
}


}  /*  end of class XmlBoolean  */
