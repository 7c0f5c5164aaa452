/*
 * Wraps a long parsed from XML text and tracks whether a value is present and, when parsing fails,
 * the rejected text.
 */
package com.velvevan.xml;

import java.io.Serializable;

/**
 * Wrapper type for the long Java primitive so that we can keep
 *  track of its presence or absence.
 */
public class XmlLong extends XmlType implements Serializable
{
  /*********
   * DATA
   */
  protected long _value;
  protected boolean _has_data = false;
  protected String _invalid_value = null;

  /*********
   * CONSTRUCTION
   */
  public XmlLong(String value) { fromString(value); }

  public XmlLong(String node_name, String value)
  {
    setXmlTagName(node_name);
    fromString(value);
  }

  public XmlLong(String node_name,
                 String value,
                 boolean value_is_null)
  {
    this(node_name, value);
    // Set after the two-argument constructor has parsed the text, so the empty marker does not
    // depend on whether parsing succeeded.
    _is_empty = value_is_null;
  }

  public XmlLong(XmlElement element)
  {
    setXmlTagName(element.getName());
    fromString(element.getData());
  }

  public XmlLong(String node_name, long value)
  {
    setXmlTagName(node_name);
    setValue(value);
  }

  /**
   * Null text means no value and no error. Text that Long.parseLong rejects, such as "12a" or a
   * number beyond the long range, is kept as the invalid value with no data, and the previous
   * _value is left in place.
   */
  public void fromString(String xml_string)
  {
    if (xml_string == null) {
      _has_data = false;
      _invalid_value = null;
      return;
    }

    try {
      _value = Long.parseLong(xml_string);
      _invalid_value = null;
      _has_data = true;

    } catch (NumberFormatException error) {
      _invalid_value = xml_string;
      _has_data = false;

    }
  }

  /*********
   * ACCESS
   */
  public long getValue() { return _value; }

  public void setValue(long value)
  {
    _has_data = true;
    _invalid_value = null;

    _value = value;
  }

  public boolean hasData() { return _has_data; }

  public void deleteData()
  {
    _has_data = false;
    _invalid_value = null;
  }

  public boolean isValid() { return (_invalid_value == null); }

  public String getInvalidValue() { return _invalid_value; }

  public String toString()
  {
    // Returns null rather than text when there is no value, including after a failed parse.
    if (!_has_data)
      return null;
    return Long.toString(_value);
  }
}
