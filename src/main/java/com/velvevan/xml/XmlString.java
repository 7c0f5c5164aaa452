package com.velvevan.xml;

public class XmlString extends XmlType implements java.io.Serializable {

	protected StringBuffer _data = new StringBuffer();
	protected boolean _has_data = false;
	
	public XmlString(String value)
	{
		fromString(value);
	}
	
	public XmlString(XmlElement e) {
		setXmlTagName(e.getName());
		fromString(e.getData());
	}
	
	public XmlString( String name, String value)
	{
		setXmlTagName(name);
		fromString(value);
	}
	
	public XmlString( String name, String value, boolean empty)
	{
		this(name, value);		
		_is_empty = empty;
	}
	
	public String getValue()
	{
		if (_has_data) {
			return _data.toString();
		}
		return null;
	}
	
	public void setValue(String value)
	{
		// A null value clears the data, and getValue and toString then return null rather than "".
		_data.setLength(0);
		if (value == null) {
			_has_data = false;
		}
		else {
			_has_data = true;
			_data.append(value);
		}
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
		_data.setLength(0);
	}
	
	/**
	* True if components of this element are intentional and valid.
	* XmlString is always valid
	*/
	public boolean isValid()
	{
		return true;
	}
	
	public int length()
	{
		// Returns 0 both when there is no data and when the data is an empty string.
		if (_has_data == false) {
			return 0;
		}
		return _data.length();
	}
	
	/**
	 * Matches anything whose toString() has the same text, such as a String or another XmlString.
	 * Without data, only null is equal.
	 */
	public boolean equals(Object o)
	{
		if (_has_data == false || o == null) {
			return (o == null) && (_has_data == false);
		}
		return _data.toString().equals(o.toString());
	}
	
	public String toString()
	{
		if (_has_data == false) return null;
		
		return _data.toString();
	}
	
	public void fromString(String s)
	{
		_data.setLength(0);
		if (s == null) {
			_has_data = false;
		}
		else {
			_has_data = true;
			_data.append(s);
		}
	}
}
