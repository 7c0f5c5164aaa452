package com.velvevan.xml;

public class XmlTime extends XmlType implements java.io.Serializable {

	protected java.util.Date _value;
	protected boolean _has_data = false;
	protected String _invalid_value = null;
	/**
	 * -1 is passed to DateUtilities when no format was given. The same value is used for parsing
	 * and for output.
	 */
	protected int _format = -1;
	
	public XmlTime(String value)
	{
		fromString(value);
	}
	
	public XmlTime(String name, int format, String value)
	{
		setXmlTagName(name);
		_format = format;
		fromString(value);
	}
	
	public XmlTime(String name, String value)
	{
		setXmlTagName(name);
		fromString(value);
	}
	
	public XmlTime(XmlElement e) {
		setXmlTagName(e.getName());
		fromString(e.getData());
	}
	
	public XmlTime(String name, java.util.Date value)
	{
		setXmlTagName(name);
		setValue(value);
	}
	
	public void fromString(String s)
	{
		if (s == null) {
			_has_data = false;
			_invalid_value = null;
			return;
		}
		
		// try to parse the string
		_value = com.velvevan.util.DateUtilities.stringToDate(s, _format);
		// A null result from stringToDate marks the text as unparseable. Unlike XmlShort, _value
		// is overwritten with null on failure.
		_has_data = _value != null;

		if (_has_data == false) {
			_invalid_value = s;
		}
		else {
			_invalid_value = null;
		}
	}
	
	/**
	* The value.
	*/
	public java.util.Date getValue()
	{
		return _value;
	}
	
	/**
	* The value.
	*/
	public void setValue( java.util.Date tm)
	{
		// setValue(null) leaves the object with no data and valid, the same state deleteData
		// gives.
		_value = tm;
		_has_data = _value != null;
		_invalid_value = null;
	}
	
	/**
	* True if this item has some data. e.g. not null
	*/
	public boolean hasData()
	{
		return _has_data;
	}
	
	/**
	* Deletes data for this tag, does not delete content
	*/
	public void deleteData()
	{
		_has_data = false;
		_invalid_value = null;
		_value = null;
	}
	
	/**
	* True if components of this element are intentional and valid.
	*/
	public boolean isValid()
	{
		return _invalid_value == null;
	}
	
	/**
	* returns the value actually originally in the reflected string, if invalid
	*/
	public String getInvalidValue()
	{
		return _invalid_value;
	}
	
	public String toString()
	{
		if (_has_data == false) return null;
		
		// Formats with the same _format used to parse, so the text can be read back by fromString.
		return com.velvevan.util.DateUtilities.getFormattedDate(_value, _format);
	}
}
