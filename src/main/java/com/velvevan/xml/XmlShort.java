package com.velvevan.xml;

public class XmlShort extends XmlType implements java.io.Serializable {
	
	protected short _value;
	protected boolean _has_data = false;
	protected String _invalid_value = null;
	
	public XmlShort(String value)
	{
		fromString(value);
	}
	
	public XmlShort( String name, String value)
	{
		setXmlTagName(name);
		fromString(value);
	}
	
	public XmlShort( String name, String value, boolean empty)
	{
		this(name, value);		
		_is_empty = empty;
	}
		
	public XmlShort(XmlElement e) {
		setXmlTagName(e.getName());
		fromString(e.getData());
	}
	
	public XmlShort(String name, short value)
	{
		setXmlTagName(name);
		setValue(value);
	}
	
	/**
	 * A null string clears the data but is not invalid. Unparseable text is kept as the invalid
	 * value, and the previous _value is left in place.
	 */
	public void fromString(String s)
	{
		if (s == null) {
			_has_data = false;
			_invalid_value = null;
			return;
		}

		// try to parse the string
		try {
			_value = Short.parseShort(s);
			_invalid_value = null;
			_has_data = true;
		}
		catch (NumberFormatException e) {
			_invalid_value = s;
			_has_data = false;
		}
	}
	
	/**
	* The value.
	*/
	public short getValue()
	{
		// Returns _value even when hasData() is false: 0 on a fresh object, or the last value
		// after deleteData or a failed parse.
		return _value;
	}
	
	/**
	* The value.
	*/
	public void setValue( short value)
	{
		_has_data = true;
		_invalid_value = null;
		_value = value;
	}
	
	/**
	* True if this item has some data. e.g. not null. Might be invalid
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
		// Null here makes marshal write nothing for this element.
		if (_has_data == false) return null;
		
		return Short.toString(_value);
	}
}
