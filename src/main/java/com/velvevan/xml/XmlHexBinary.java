package com.velvevan.xml;

import com.velvevan.util.HexBinary;

import java.io.Serializable;

/**
 * The XML Schema data type for <code>xsd:hexBinary</code>. A hexBinary value
 * is a string that represents a BLOB using hex encoding.
 */
public class XmlHexBinary extends XmlByteArray implements Serializable
{

public XmlHexBinary(String tag_name) {
  super(tag_name);
}

public XmlHexBinary(String tag_name, String val) {
  super(tag_name,val);
}

public XmlHexBinary(String tag_name, String val, boolean is_empty) {
  super(tag_name,val,is_empty);
}

public XmlHexBinary(String tag_name, byte val[]) {
  super(tag_name,val);
}

public XmlHexBinary(XmlElement elem) {
  super(elem);
}

/**
 * Returns the hex encoding of the underlying byte array, or null if the byte
 * array itself is null.
 */
public String toString() {
  if (_data==null) return null;
  byte encoded[] = HexBinary.encode(_data);
  return new String(encoded);
}

/**
 * Hex decodes val.
 */
public void fromString(String val) {
  if (val==null) {
    _data=null;
    _is_valid=true;
  }
  else {
    _data = HexBinary.decode(val.getBytes());
    if (_data != null)
      _is_valid=true;
    else
      _is_valid=false;
  }
}

}

/* end of file */
