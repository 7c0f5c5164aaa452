package com.velvevan.xml;

import java.io.Serializable;

//---------------------------------------------------------------------------
/**
 *  XmlDouble
 *
 *  Requires: java.io.Serializable;
 **/
//---------------------------------------------------------------------------
public class XmlDouble
    extends XmlType
    implements Serializable
{


protected double _value;
protected boolean _has_data     = false;
protected String _invalid_value = null;




public XmlDouble(String data)
{
    fromString(data);
}

public XmlDouble(String tag_name, String data)
{
    setXmlTagName(tag_name);
    fromString(data);
}

/**
 *  XmlDouble
 *
 *  Constructor for object with tag name and value
 **/
public XmlDouble(String tag_name, String data, boolean data_is_literal)
{
    this(tag_name, data);
    _is_empty = data_is_literal;
}



public XmlDouble(XmlElement element)
{
    setXmlTagName(element.getName());
    fromString(element.getData());
}



public XmlDouble(String tag_name, double value)
{
    setXmlTagName(tag_name);
    setValue(value);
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
        try
        {
            _value = Double.valueOf(data).doubleValue();
            _invalid_value = null;
            _has_data = true;
        }
        catch (NumberFormatException e)
        {
            _invalid_value = data;
            _has_data = false;
        }
    }
}



public double getValue()
{
    return(_value);
}

public void setValue(double value)
{
    _has_data = true;
    _invalid_value = null;
    _value = value;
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
        
    return(Double.toString(_value));
}


}  /*  end of class XmlDouble  */
