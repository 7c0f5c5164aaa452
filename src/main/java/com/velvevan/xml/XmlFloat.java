/*
 * Holds a float parsed from XML text, tracking two states: whether a usable value is present and,
 * after a failed parse, the rejected text. fromString, setValue and deleteData set both; isValid
 * and hasData report them.
 */
package com.velvevan.xml;

import java.io.Serializable;

/**
 * Wrapper class for XML float value.
 */
public class XmlFloat extends XmlType implements Serializable {

public XmlFloat(String val) {
  fromString(val);
}

public XmlFloat(String tag_name, String val) {
  setXmlTagName(tag_name);
  fromString(val);
}

public XmlFloat(String tag_name, String val, boolean is_empty) {
  this(tag_name, val);
  _is_empty = is_empty;
}

public XmlFloat(XmlElement elem) {
  setXmlTagName(elem.getName());
  fromString(elem.getData());
}

public XmlFloat(String tag_name, float val) {
  setXmlTagName(tag_name);
  setValue(val);
}

/**
 * Parses val; a value that cannot be parsed is kept as the invalid value.
 */
public void fromString(String val) {
  // Null text clears both flags but leaves the old _value in place, so null counts as valid with
  // no data.
  if (val == null) {
    _has_data = false;
    _invalid_value = null;
  } else {
    try {
      _value = Float.parseFloat(val);
      _invalid_value = null;
      _has_data = true;
    } catch (NumberFormatException e) {
      // On failure _value keeps its previous number; only the rejected text is stored.
      _invalid_value = val;
      _has_data = false;
    }
  }
}

public float getValue() {
  return _value;
}

public void setValue(float val) {
  _has_data = true;
  _invalid_value = null;
  _value = val;
}

public boolean hasData() {
  return _has_data;
}

public void deleteData() {
  _has_data = false;
  _invalid_value = null;
}

public boolean isValid() {
  return _invalid_value == null;
}

public String getInvalidValue() {
  return _invalid_value;
}

public String toString() {
  if (!_has_data) return null;
  return Float.toString(_value);
}

protected float _value;
protected boolean _has_data = false;
protected String _invalid_value = null;

} // end class
